/*
 * Checks the cloud sync of MyDeviceActivity against the HTTP server run by the TestServer rule.
 * setUp registers a user on the server and loads a WIS document with one project, AC, two APs and
 * one BSSID. It then saves that user locally and fetches the user's WIS record, waiting until an
 * AP update time exists. The test syncs, stops the activity while the sync runs, and then checks
 * the AC and AP counts and a BSSID-to-AP lookup. It also checks that a repeat sync right after
 * shows no progress fragment.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.WisUtils;
import cn.com.prirarix.wifibox.TestServer;

/** My device → Sync from the cloud: projects, ACs, APs and BSSIDs come from the (stand-in) WIS server. */
@RunWith(RobolectricTestRunner.class)
public class TelnetWisSyncTest {

    /**
     * Application context shared by the user store and every WisUtils call.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    @Rule
    public final TestServer server = new TestServer();

    /**
     * The AC MAC 5869.6c00.0002 ties acInfoList, acMacList, apList and bssidList together. After a
     * sync the AC count is therefore 1, the AP count 2, and BSSID 5869.6c22.0021 resolves through
     * its apMac to AP-202.
     */
    private static final String WIS = "{"
            + "\"projectList\":[{\"id\":\"100\",\"name\":\"Campus\",\"create_user_id\":\"1\"}],"
            + "\"roleList\":[{\"user_id\":\"1\",\"project_id\":\"100\",\"role_id\":\"1\","
            + "\"start_time\":\"2024-01-01 00:00:00\",\"end_time\":\"2037-12-31 23:59:59\"}],"
            + "\"acInfoList\":[{\"project_id\":\"100\",\"ac_mac\":\"5869.6c00.0002\",\"ac_name\":\"AC-Cloud\","
            + "\"software_version\":\"AC_2.0\",\"product_id\":\"WS6108\"}],"
            + "\"acMacList\":[{\"id\":\"500\",\"project_id\":\"100\",\"ac_mac\":\"5869.6c00.0002\",\"ac_name\":\"AC-Cloud\","
            + "\"start_time\":\"2024-01-01 00:00:00\",\"end_time\":\"2037-12-31 23:59:59\",\"status\":\"1\"}],"
            + "\"apList\":["
            + "{\"ac_mac\":\"5869.6c00.0002\",\"acMac\":\"5869.6c00.0002\",\"mac\":\"5869.6c22.0001\",\"name\":\"AP-201\",\"ip\":\"192.0.2.21\",\"state\":\"1\"},"
            + "{\"ac_mac\":\"5869.6c00.0002\",\"acMac\":\"5869.6c00.0002\",\"mac\":\"5869.6c22.0002\",\"name\":\"AP-202\",\"ip\":\"192.0.2.22\",\"state\":\"1\"}],"
            + "\"bssidList\":[{\"ac_mac\":\"5869.6c00.0002\",\"apMac\":\"5869.6c22.0002\",\"radioId\":\"1\",\"bssid\":\"5869.6c22.0021\"}]}";

    /**
     * Posts the body to server.url() + path and requires HTTP 200. The try-with-resources closes
     * the request body before getResponseCode sends it.
     */
    private void post(String path, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", WifiCheckTestSupport.runUntil(condition, 15000));
    }

    @Before
    public void setUp() throws Exception {
        // The register endpoint takes a form field "param" holding URL-encoded JSON credentials,
        // the same pair saved locally below.
        post("wmg/user2/registerAn", "application/x-www-form-urlencoded",
                "param=" + URLEncoder.encode("{\"username\":\"wis_sync_user\",\"password\":\"pw\"}", "UTF-8"));
        post("_admin/wis", "application/json", WIS);
        OldUserNameData user = new OldUserNameData();
        user.setUsername("wis_sync_user");
        user.setPassword("pw");
        user.setUserType("2");
        user.writeUserName(user, ctx);
        // what the sign-in does: the user's WIS record
        WisUtils.getUserInfoByUsername(ctx, "wis_sync_user");
        // getUserInfoByUsername completes in the background; a non-null AP update time is the sign
        // that the user's record has been stored.
        waitFor(() -> WisUtils.getApInfoUpdateTime(ctx, "wis_sync_user") != null);
    }

    @Test
    public void cloudSyncFillsTheWisDatabaseAndIsRefusedAgainWithinFiveMinutes() throws Exception {
        ActivityController<MyDeviceActivity> controller = Robolectric.buildActivity(MyDeviceActivity.class).setup();
        final MyDeviceActivity myDevice = controller.get();
        final TextView apNum = (TextView) myDevice.findViewById(R.id.tv_ap_num);
        // Before any sync the AP count shows the NA string.
        assertEquals(ctx.getString(R.string.NA), apNum.getText().toString());

        myDevice.findViewById(R.id.btn_syn_wis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing, saving state and stopping while the sync runs checks that the result still
        // lands: the count updates and the "Main" progress fragment is removed while stopped.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();   // the user switches apps meanwhile
        waitFor(() -> "2".equals(apNum.getText().toString())
                && myDevice.getFragmentManager().findFragmentByTag("Main") == null);
        // Resumed before reading the AC count so the view reflects the finished sync.
        controller.start().resume();
        assertEquals("1", ((TextView) myDevice.findViewById(R.id.tv_ac_num)).getText().toString());
        // The lookup is given the colon-separated lowercase form, while the payload stores the
        // dotted form 5869.6c22.0021; both must match the same BSSID.
        assertEquals("AP-202", WisUtils.getApNameByBssid(ctx, "58:69:6c:22:00:21"));

        // a second sync within five minutes is refused
        myDevice.findViewById(R.id.btn_syn_wis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No "Main" fragment after the second click means the sync was refused rather than
        // started.
        assertNull(myDevice.getFragmentManager().findFragmentByTag("Main"));
    }
}
