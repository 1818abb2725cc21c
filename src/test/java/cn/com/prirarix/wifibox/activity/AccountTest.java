/*
 * Runs the account screens against a local server that the TestServer rule starts for each test
 * and points the app at. signUp goes through UserActivity and RegisterEnActivity, waits for the
 * server to hold a verification code for the address, types it in and waits for the screen to
 * finish. The tests then check the stored user read back from the app's saved data, and the
 * screens' labels, toasts and finishing. The static helpers poll on the main looper with a time
 * limit, so every server round trip is awaited rather than assumed to be done.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.TestServer;

/** Account (drawer header): sign up by e-mail, the account screen's counts, log out, a refused and an accepted log-in, password change and reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The one address used for sign-up, log-in and reset; the server's verification code is looked
     * up by this same key.
     */
    private static final String MAIL = "ann@example.com";
    /**
     * As a per-test rule, a new server is started before each test and stopped after it, and
     * records and codes are read back from it.
     */
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls done through WifiCheckTestSupport.runUntil with a 5000 ms limit and fails if it never
     * becomes true; the failure message shows the latest toast text, which is where these screens
     * report a refused request.
     */
    static void await(Callable<Boolean> done) throws Exception {
        boolean ok = WifiCheckTestSupport.runUntil(done, 5000);
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), ok);
    }

    /**
     * Waits until the activity has called finish(), which each screen here is expected to do after
     * a successful request; package-visible and static so other tests can reuse it.
     */
    static void finished(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
    }

    /**
     * Passes once the latest toast equals text exactly; if the toast before already had the same
     * text it would pass at once, so each awaited message must differ from the previous one.
     */
    static void toast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    /**
     * Fills a field by id; the view must be a TextView or a subclass such as EditText, or the cast
     * throws.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the saved user anew on each call, so every assertion sees the state left by the last
     * request.
     */
    private OldUserNameData user() {
        return new OldUserNameData().readUserName(app);
    }

    private MyAccountActivity account() {
        return Robolectric.buildActivity(MyAccountActivity.class, new Intent(app, MyAccountActivity.class)).setup().get();
    }

    private UserActivity userScreen() {
        return Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup().get();
    }

    /** Signs up through UserActivity's "register" button; returns when the portal account exists too. */
    private void signUp(String pwd) throws Exception {
        UserActivity u = userScreen();
        u.findViewById(R.id.button_register).performClick();
        // The register button starts the sign-up screen for a result, and its intent is reused to
        // build RegisterEnActivity so its extras carry over.
        Intent intent = shadowOf(u).getNextStartedActivityForResult().intent;
        ActivityController<RegisterEnActivity> controller = Robolectric.buildActivity(RegisterEnActivity.class, intent).setup();
        type(controller.get(), R.id.editText_email, MAIL);
        controller.get().findViewById(R.id.button_send_code).performClick();
        // Sending the code completes later; the test waits until the server holds a code for MAIL
        // before it goes on.
        await(new Callable<Boolean>() {
            public Boolean call() { return server.code(MAIL) != null; }
        });
        // the country list opens on the stored country (China), outlives a rotation, and OK keeps it with its continent
        controller.get().findViewById(R.id.editText_country).performClick();
        // Idling lets the click's country dialog fragment be shown before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the activity as a rotation would; from here on the new instance r
        // must be used, and its dialog is found again through the fragment tagged PUBLIC.
        final RegisterEnActivity r = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog countries = (AlertDialog) ((android.app.DialogFragment) r.getFragmentManager().findFragmentByTag("PUBLIC")).getDialog();
        ListView list = (ListView) countries.findViewById(R.id.countryListView);
        // Each list item is a map whose isSelected value is the string "true" for the chosen
        // country; if none is marked, selected stays -1 and the China lookup below fails.
        int selected = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("true".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("isSelected"))) selected = i;
        }
        assertEquals("China", ((Map<?, ?>) list.getItemAtPosition(selected)).get("name"));
        // Pressing OK and idling applies the choice, which must leave China in the country field.
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("China", ((TextView) r.findViewById(R.id.editText_country)).getText().toString());
        type(r, R.id.editText_code, server.code(MAIL));
        type(r, R.id.editText_pwd, pwd);
        type(r, R.id.editText_pwd2, pwd);
        r.findViewById(R.id.button_register).performClick();
        // Registration must end the screen with RESULT_OK for the caller that started it for a
        // result.
        finished(r);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        toast("ok");   // the portal (WIS) sign-up replied
    }

    @Test
    public void signUpLogOutRefusedAndAcceptedLogIn() throws Exception {
        // Before any sign-up, the account label shows the login hint in place of an address.
        assertEquals(app.getString(R.string.loginHint), ((TextView) account().findViewById(R.id.tv_account)).getText().toString());
        signUp("abc123");
        // The stored username is MAIL with Property.getMaccPrefix() in front, and the test expects
        // user type "2" after sign-up or log-in and "3" after logout.
        assertEquals(Property.getMaccPrefix() + MAIL, user().getUsername());
        assertEquals("2", user().getUserType());
        MyAccountActivity m = account();
        assertEquals(MAIL, ((TextView) m.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("0", ((TextView) m.findViewById(R.id.tv_test_num)).getText().toString());
        // The device count is read only after 600 ms of main-looper time, because the test expects
        // it to be filled after a delay, while the test count is there at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0", ((TextView) m.findViewById(R.id.tv_device_num)).getText().toString());

        UserActivity u = userScreen();
        assertEquals(MAIL, ((TextView) u.findViewById(R.id.textView_account_logined)).getText().toString());
        // Logout is awaited through the login panel becoming visible, not through a toast.
        u.findViewById(R.id.button_logout).performClick();
        final View login = u.findViewById(R.id.relativeLayout_login);
        await(new Callable<Boolean>() {
            public Boolean call() { return login.getVisibility() == View.VISIBLE; }
        });
        assertEquals("3", user().getUserType());

        type(u, R.id.editText_account, MAIL);
        type(u, R.id.editText_pwd, "wrong1");
        u.findViewById(R.id.button_login).performClick();
        // A wrong password must leave the screen open and the stored type at "3"; the same screen
        // u is then reused for the correct password.
        toast("username or password incorrect");
        assertFalse(u.isFinishing());
        assertEquals("3", user().getUserType());

        type(u, R.id.editText_pwd, "abc123");
        u.findViewById(R.id.button_login).performClick();
        finished(u);
        assertEquals(Property.getMaccPrefix() + MAIL, user().getUsername());
        assertEquals("2", user().getUserType());
    }

    @Test
    public void changeAndResetPassword() throws Exception {
        // Signs up, changes the password after one refused attempt, resets it by e-mail code, then
        // proves the reset by logging out and back in with new123.
        signUp("abc123");
        ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class, new Intent(app, ChangePwdActivity.class)).setup().get();
        type(c, R.id.et_old_pwd, "nope12");
        type(c, R.id.et_new_pwd, "xyz789");
        type(c, R.id.et_change_repwd, "xyz789");
        c.findViewById(R.id.btn_change_pwd_commit).performClick();
        toast("old password incorrect");
        assertFalse(c.isFinishing());
        type(c, R.id.et_old_pwd, "abc123");
        c.findViewById(R.id.btn_change_pwd_commit).performClick();
        finished(c);

        final ForgotPwdEnActivity f = Robolectric.buildActivity(ForgotPwdEnActivity.class, new Intent(app, ForgotPwdEnActivity.class)).setup().get();
        final String signUpCode = server.code(MAIL);
        type(f, R.id.editText_email, MAIL);
        f.findViewById(R.id.button_send_code).performClick();
        // The code is read only after the code-sent toast, so the value typed is the one the
        // server holds after this reset request.
        toast(f.getString(R.string.code_sended));
        type(f, R.id.editText_code, server.code(MAIL));
        type(f, R.id.editText_pwd, "new123");
        type(f, R.id.editText_pwd2, "new123");
        f.findViewById(R.id.button_submit).performClick();
        finished(f);

        // A new UserActivity is built so it reads the current login state before logging out and
        // back in with the reset password.
        UserActivity u = userScreen();
        u.findViewById(R.id.button_logout).performClick();
        final View login = u.findViewById(R.id.relativeLayout_login);
        await(new Callable<Boolean>() {
            public Boolean call() { return login.getVisibility() == View.VISIBLE; }
        });
        type(u, R.id.editText_account, MAIL);
        type(u, R.id.editText_pwd, "new123");
        u.findViewById(R.id.button_login).performClick();
        finished(u);
        assertEquals("2", user().getUserType());
    }
}
