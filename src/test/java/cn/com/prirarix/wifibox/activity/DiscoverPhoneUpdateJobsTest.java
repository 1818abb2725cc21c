/*
 * Covers three flows against a local TestServer: the discover articles synced into a local table
 * and drawn by the discover fragment, sign-up by phone followed by a later log-in with an SMS
 * code, and the update check that shows a dialog for a newer version. The phone tests read the
 * code the server issued for the number and type it in the way a user would; the stored user is
 * read again after each step to see what was written. The update test runs the version task on its
 * own executor and waits for the dialog fragment to be added.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ExperiencePlan;
import cn.com.prirarix.wifibox.database.DiscoverCommit;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.DiscoverFragment;
import cn.com.prirarix.wifibox.version.UpdateManager;
import cn.com.prirarix.wifibox.version.asytask.IsUpdateAsyTask;
import cn.com.prirarix.wifibox.TestServer;

/** Discover tab (zh), sign-up and log-in by phone code (zh), update check (zh). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPhoneUpdateJobsTest {
    /**
     * One number is used for sign-up and log-in, so the code the server keeps for it serves both
     * screens.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the stored user again each time, so each assertion sees what the last screen wrote.
     */
    private OldUserNameData user() {
        return new OldUserNameData().readUserName(app);
    }

    @Test
    public void discoverListFromTheSyncedTable() throws Exception {
        // The server holds three articles whose picture and page URLs point back at the test
        // server.
        ZhTestSupport.admin(server, "discover", "[{\"title\":\"Roaming explained\",\"picUrl\":\"" + server.url() + "pic/1.png\",\"url\":\"" + server.url() + "a/1\"},"
                + "{\"title\":\"Channel planning\",\"picUrl\":\"" + server.url() + "pic/2.png\",\"url\":\"" + server.url() + "a/2\"},"
                + "{\"title\":\"Reading a site survey\",\"picUrl\":\"" + server.url() + "pic/3.png\",\"url\":\"" + server.url() + "a/3\"}]");
        final DiscoverCommit table = new DiscoverCommit(app);
        table.getAllInfo();   // the table exists before the sync writes it, as once the tab has shown (no two first opens)
        ExperiencePlan.syncDiscoverContent(app);
        // Waits until the sync has written all three rows, with the first title first, before the
        // fragment reads the table.
        AccountTest.await(new Callable<Boolean>() {
            public Boolean call() { List<Map<String, Object>> rows = table.getAllInfo(); return rows.size() == 3 && "Roaming explained".equals(rows.get(0).get("title")); }
        });

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DiscoverFragment.newInstance()).commitNow();
        assertEquals("Roaming explained", ((TextView) host.findViewById(R.id.textView_title)).getText().toString());
        LinearLayout root = (LinearLayout) host.findViewById(R.id.linearLayout_root);
        // With three articles the fragment shows the first as the header and adds two children for
        // each of the other two: 1 + 2 × 2 = 5, so child 4 is the row for the third article.
        assertEquals(5, root.getChildCount());   // header, then a divider and a row for each other article
        assertEquals("Reading a site survey", ((TextView) root.getChildAt(4).findViewById(R.id.textView_1)).getText().toString());
        root.getChildAt(4).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(DiscoverBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "a/3", page.getStringExtra("url"));
    }

    @Test
    public void registerByPhoneThenLogInWithACode() throws Exception {
        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup();
        final RegisterActivity r = rc.get();
        // Requesting the SMS code makes the server keep a code for the number; sign-up then uses
        // it together with the user name and a password entered twice.
        AccountTest.type(r, R.id.editText_phone, PHONE);
        r.findViewById(R.id.button_sms).performClick();
        AccountTest.await(new Callable<Boolean>() {
            public Boolean call() { return server.code(PHONE) != null; }
        });
        AccountTest.type(r, R.id.editText_sms, server.code(PHONE));
        AccountTest.type(r, R.id.editText_name, "bob");
        AccountTest.type(r, R.id.editText_pwd, "abc123");
        AccountTest.type(r, R.id.editText_pwd2, "abc123");
        r.findViewById(R.id.button_register).performClick();
        AccountTest.finished(r);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals("bob", user().getUsername());
        rc.destroy();   // ends the resend countdown

        // The user type is set to "3" before the code log-in, and the log-in must then store it as
        // "2" for the same user name.
        OldUserNameData out = user();
        out.setUserType("3");
        new OldUserNameData().writeUserName(out, app);
        PhoneVerificaCodeActivity p = Robolectric.buildActivity(PhoneVerificaCodeActivity.class, new Intent(app, PhoneVerificaCodeActivity.class)).setup().get();
        AccountTest.type(p, R.id.phone_edit, PHONE);
        // Without accepting the terms, pressing log-in only shows a toast; the second press, after
        // accepting them, opens the code screen for a result.
        p.findViewById(R.id.immediately_login).performClick();   // terms not accepted yet: no code is sent
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        p.findViewById(R.id.agree_imageview).performClick();
        p.findViewById(R.id.immediately_login).performClick();
        AccountTest.await(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(p).peekNextStartedActivityForResult() != null; }
        });
        Intent codeScreen = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(PHONE, codeScreen.getStringExtra("phone"));
        final VerificationCodeActivity v = Robolectric.buildActivity(VerificationCodeActivity.class, codeScreen).setup().get();
        // Typing the server's code is enough to finish the screen with RESULT_OK, without pressing
        // a button.
        AccountTest.type(v, R.id.VerificationCodeEditText, server.code(PHONE));
        AccountTest.finished(v);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals("bob", user().getUsername());
        assertEquals("2", user().getUserType());
    }

    @Test
    public void updateCheckShowsTheDialogForANewerVersion() throws Exception {
        // The server reports version 99, which is newer than the installed one, so the dialog is
        // expected.
        ZhTestSupport.admin(server, "latestApp", "{\"version\":\"99\",\"name\":\"wifibox\",\"versionName\":\"9.9\",\"url\":\"market://details?id=cn.com.prirarix.wifibox\",\"change_log\":\"New charts\"}");
        final AboutUsActivity host = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class)).setup().get();
        // as MainActivity.checkVersion does it
        new IsUpdateAsyTask(host, false) {
            @Override
            protected void dealSuccess(JSONObject object) {
                UpdateManager updateManager = new UpdateManager(host, host.getFragmentManager());
                HashMap<String, String> map = new HashMap<>();
                for (String k : new String[]{"version", "name", "versionName", "url", "change_log"}) map.put(k, object.getString(k));
                updateManager.checkUpdate(map);
                super.dealSuccess(object);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), "{}");
        AccountTest.await(new Callable<Boolean>() {
            public Boolean call() { return host.getFragmentManager().findFragmentByTag("Main") != null; }
        });
        // The update dialog is added under the tag "Main", cannot be dismissed by the user, and
        // shows the version name and the change log from the reply.
        DialogFragment upgrade = (DialogFragment) host.getFragmentManager().findFragmentByTag("Main");
        assertFalse(upgrade.isCancelable());
        assertEquals("9.9", ((TextView) upgrade.getDialog().findViewById(R.id.textView_version)).getText().toString());
        assertEquals("New charts", ((TextView) upgrade.getDialog().findViewById(R.id.textView_log)).getText().toString());

        HashMap<String, String> same = new HashMap<>();
        same.put("version", "1");   // the installed versionCode: no update
        assertFalse(new UpdateManager(host, host.getFragmentManager()).isUpdateAvaliable(same));
    }
}
