/*
 * Runs the Telnet AC sync against a TelnetDevice that is started before each test and stopped
 * after. The device answers as an AC with two APs and one BSSID for each AP. setUp also stores a
 * signed-in user and that user's WIS row; the saved Telnet credentials are later looked up under
 * that username. One test goes from My device through Telnet2AcActivity and checks the stored
 * credentials, AP details, BSSID lookup and the counts after My device resumes. The other gives a
 * wrong password and checks the error text and that the device received nothing.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.database.TelnetCommit;
import cn.com.prirarix.wifibox.database.WisCommit;
import cn.com.prirarix.wifibox.database.entity.TAp;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.WisUtils;
import localserver.TelnetDevice;

/** My device → Sync from an AC over Telnet: the AC's APs land in the WIS database and My device counts them. */
@RunWith(RobolectricTestRunner.class)
public class TelnetAcSyncTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private TelnetDevice device;

    @Before
    public void setUp() throws Exception {
        // The credentials admin, pw1 and en1 given here are what the form types in the first test.
        // The port the device listens on is read back through device.port().
        device = new TelnetDevice(0, "admin", "pw1", "en1", "AC-Lab", "5869.6c00.0001", "WS6008", "AC_1.0")
                .addAp("AP-101", "192.0.2.11", "5869.6c11.0001", "Run", "G1MQ0001", "AP_2.1", "AP720-I")
                .addAp("AP-102", "192.0.2.12", "5869.6c11.0002", "Quit", "G1MQ0002", "AP_2.2", "AP740-I")
                .addBssid("5869.6c11.0001", 1, 1, "5869.6c11.0011")
                .addBssid("5869.6c11.0002", 2, 1, "5869.6c11.0022");
        device.start();
        // signed in as ac_sync_user, whose WIS user row the sign-in stored
        OldUserNameData user = new OldUserNameData();
        user.setUsername("ac_sync_user");
        user.setPassword("pw");
        user.setUserType("2");
        user.writeUserName(user, ctx);
        // Stores the user row from JSON with id 7401 and a project count of "0".
        new WisCommit(ctx).updateUserInfo("{\"id\":\"7401\",\"username\":\"ac_sync_user\",\"projectNum\":\"0\"}");
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // runUntil reports whether the condition became true within 15 s; false fails the test as
        // timed out.
        assertTrue("timed out", WifiCheckTestSupport.runUntil(condition, 15000));
    }

    @Test
    public void telnetSyncStoresTheAcInventoryAndMyDeviceCountsIt() throws Exception {
        ActivityController<MyDeviceActivity> myDevice = Robolectric.buildActivity(MyDeviceActivity.class).setup();
        // Before any sync, the AP count shows the NA string.
        assertEquals(ctx.getString(R.string.NA), ((TextView) myDevice.get().findViewById(R.id.tv_ap_num)).getText().toString());
        myDevice.get().findViewById(R.id.btn_telnet_ac).performClick();
        Intent intent = shadowOf(myDevice.get()).getNextStartedActivity();

        final Telnet2AcActivity sync = Robolectric.buildActivity(Telnet2AcActivity.class, intent).setup().get();
        ((EditText) sync.findViewById(R.id.et_ip)).setText("127.0.0.1:" + device.port());
        ((EditText) sync.findViewById(R.id.et_username)).setText("admin");
        ((EditText) sync.findViewById(R.id.et_pwd)).setText("pw1");
        ((EditText) sync.findViewById(R.id.et_en_pwd)).setText("en1");
        sync.findViewById(R.id.btn_sync_telnet).performClick();
        // The sync activity finishing is taken as the end of a successful sync.
        waitFor(sync::isFinishing);

        // The Telnet login is saved under the signed-in username and the typed address.
        assertEquals("admin", new TelnetCommit(ctx).selectAddress("ac_sync_user", "127.0.0.1:" + device.port()).getUsername());
        TAp ap = WisUtils.getApInfoByApMac(ctx, "5869.6c11.0002");
        assertEquals("AP-102", ap.getApName());
        assertEquals("AP740-I", ap.getProductId());
        assertEquals("AP_2.2", ap.getSoftwareVersion());
        // The lookup takes colon form: 5869.6c11.0011, as given to the device, is
        // 58:69:6c:11:00:11, the BSSID added for AP-101.
        assertEquals("AP-101", WisUtils.getApNameByBssid(ctx, "58:69:6c:11:00:11"));

        // Pausing and resuming My device makes it show the counts after the sync.
        myDevice.pause().resume();
        assertEquals("1", ((TextView) myDevice.get().findViewById(R.id.tv_ac_num)).getText().toString());
        // Both APs are counted, the one in state Quit as well as the running one.
        assertEquals("2", ((TextView) myDevice.get().findViewById(R.id.tv_ap_num)).getText().toString());
    }

    @Test
    public void wrongPasswordStopsTheSyncBeforeAnyCommand() throws Exception {
        ActivityController<Telnet2AcActivity> controller = Robolectric.buildActivity(Telnet2AcActivity.class).setup();
        final Telnet2AcActivity sync = controller.get();
        ((EditText) sync.findViewById(R.id.et_ip)).setText("127.0.0.1:" + device.port());
        ((EditText) sync.findViewById(R.id.et_username)).setText("admin");
        ((EditText) sync.findViewById(R.id.et_pwd)).setText("wrong");
        ((EditText) sync.findViewById(R.id.et_en_pwd)).setText("en1");
        sync.findViewById(R.id.btn_sync_telnet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While it connects, the activity shows a fragment tagged Main.
        assertNotNull(sync.getFragmentManager().findFragmentByTag("Main"));
        // the user switches apps while it connects; the refusal still closes the sync dialog
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        // State was saved and the activity stopped before the refusal arrived. The wait still
        // passes once no fragment tagged Main remains.
        waitFor(() -> sync.getFragmentManager().findFragmentByTag("Main") == null);
        controller.start().resume();

        // the device refused the login: the form stays open and says so, and no command was sent
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal appears in a Snackbar, found through the design library's snackbar_text id.
        TextView bar = (TextView) sync.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(ctx.getString(R.string.password_error), bar.getText().toString());
        // The form stays open for another try instead of finishing as a successful sync does.
        assertFalse(sync.isFinishing());
        assertTrue(device.received().isEmpty());
    }
}
