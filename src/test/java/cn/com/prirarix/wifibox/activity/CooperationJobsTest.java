/*
 * Drives the team-inspection screens end to end against a local TestServer: a project, a room and
 * a point are created through their dialogs, a check of that point is run and posted, and its
 * result, the project's stats and the test-mode settings are then read back. Each screen is built
 * from the Intent that the previous screen started, so the steps must run in order and share the
 * server's stored state. Waits poll the main looper through `until` or `runUntil`. A second test
 * cuts the server off to time the modes screen's retries, and a third round-trips the team config
 * through storage.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.TestServer;

/** Team acceptance (zh): project, room and point, a check posted for the point, its result, the stats and the test modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleepSystemClock.class)
public class CooperationJobsTest {
    /**
     * Gives each test its own local server; its URL is what the app is pointed at in `setUp` and
     * what `modesReply` queries directly.
     */
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    /**
     * Stores a signed-in user of type "2", a Wi-Fi connection to the support SSID at 2437 MHz and
     * -50, the server URL under "HTTPTEST_EN", and a connected Wi-Fi network in the connectivity
     * shadow, so that the screens behave as if they were online.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OldUserNameData user = new OldUserNameData();
        user.setUsername("ann");
        user.setUserType("2");
        new OldUserNameData().writeUserName(user, app);
        WifiCheckTestSupport.connect(app, Arrays.asList(
                WifiCheckTestSupport.scan(WifiCheckTestSupport.SSID, WifiCheckTestSupport.BSSID, 2437, -50)));
        DefaultSaveData.writeStringData(app, "HTTPTEST_EN", server.url());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Fails the test unless the condition becomes true within 15000 ms of polling.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        assertTrue(WifiCheckTestSupport.runUntil(done, 15000));
    }

    /**
     * Asks the adapter for a new row view (null convertView) rather than a laid-out child, so the
     * row shows the adapter's current data even if the ListView has not laid itself out again.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Fills one field of an input dialog and confirms it with the positive button, the way a user
     * would.
     */
    private static void answer(AlertDialog dialog, int field, String text) {
        ((TextView) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void projectRoomPointCheckResultStatsAndModes() throws Exception {
        // projects: none yet, then one created from the add dialog
        final CooperationActivity projects = Robolectric.buildActivity(CooperationActivity.class, new Intent(app, CooperationActivity.class)).setup().get();
        // The empty-project view must show first, which means the first project fetch has come
        // back before a project is added.
        until(new Callable<Boolean>() {
            public Boolean call() { return projects.findViewById(R.id.no_project_rtlayout).getVisibility() == View.VISIBLE; }
        });
        projects.onAddProjectClick(null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.editText_project_name)).setText("Hotel");
        add.findViewById(R.id.create_project_button).performClick();
        final ListView projectList = (ListView) projects.findViewById(R.id.listView);
        until(new Callable<Boolean>() {
            public Boolean call() { return projectList.getAdapter().getCount() == 1; }
        });
        // Opening the project starts the room list; the result of this runUntil is ignored because
        // its condition never holds, so it only lets pending work run for about 100 ms before the
        // started Intent is read.
        row(projectList, 0).performClick();
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() { public Boolean call() { return false; } }, 100);

        // rooms and points
        final CooperationRoomListActivity rooms = Robolectric.buildActivity(CooperationRoomListActivity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
        final ListView roomList = (ListView) rooms.findViewById(R.id.listView);
        until(new Callable<Boolean>() {
            public Boolean call() { return rooms.findViewById(R.id.textView_no_room).getVisibility() == View.VISIBLE; }
        });
        rooms.onCreateRoomClick(null);
        answer(ShadowAlertDialog.getLatestAlertDialog(), R.id.editText_room_name, "101");
        until(new Callable<Boolean>() {
            public Boolean call() { return roomList.getAdapter().getCount() == 1; }
        });
        // Adds the point under the room named "101", which is the room created just above.
        rooms.onCreatePointClick("101");
        answer(ShadowAlertDialog.getLatestAlertDialog(), R.id.editText_location_name, "Desk");
        until(new Callable<Boolean>() {
            // Points are shown in a grid inside the room's row, so the row is rebuilt on each poll
            // to see the new count.
            public Boolean call() { return ((GridView) row(roomList, 0).findViewById(R.id.gridView_locations)).getAdapter().getCount() == 1; }
        });
        GridView points = (GridView) row(roomList, 0).findViewById(R.id.gridView_locations);
        // Tapping the first point opens its check history, and the Intent carries the point's
        // name.
        points.performItemClick(null, 0, 0);
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() { public Boolean call() { return false; } }, 100);
        Intent historyIntent = shadowOf(rooms).getNextStartedActivity();
        assertEquals("Desk", historyIntent.getStringExtra("locationName"));

        // a check of the point, posted and judged by the project's mode
        final CooperationCheckHistoryActivity history = Robolectric.buildActivity(CooperationCheckHistoryActivity.class, historyIntent).setup().get();
        // Starting a test from the history screen must pass an association time of 1000 to the
        // check screen.
        history.onTestBeginClick(history.findViewById(R.id.listView));
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() { public Boolean call() { return false; } }, 100);
        Intent checkIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(1000, checkIntent.getIntExtra("assocTime", -1));
        final CooperationCheckActivity check = Robolectric.buildActivity(CooperationCheckActivity.class, checkIntent).setup().get();
        final WebView web = (WebView) check.findViewById(R.id.webView);
        // Each time the WebView loads a URL it had not loaded before, the page is reported as 100%
        // loaded once to its chrome client, which lets the check move to its next page; the loop
        // ends when the check screen finishes, or fails after 90000 ms.
        assertTrue("check not posted", WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            private String loading;

            public Boolean call() {
                ShadowWebView page = web == null ? null : shadowOf(web);
                if (page != null && page.getLastLoadedUrl() != null && !page.getLastLoadedUrl().equals(loading)) {
                    loading = page.getLastLoadedUrl();
                    page.getWebChromeClient().onProgressChanged(web, 100);
                }
                return check.isFinishing();
            }
        }, 90000));
        // A toast with the upload-success text shows that the check was posted.
        assertEquals(app.getString(R.string.upload_record_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // the point's history lists the result; its detail shows the judged subjects
        final CooperationCheckHistoryActivity again = Robolectric.buildActivity(CooperationCheckHistoryActivity.class, historyIntent).setup().get();
        final ListView results = (ListView) again.findViewById(R.id.listView);
        until(new Callable<Boolean>() {
            public Boolean call() { return results.getAdapter().getCount() == 1; }
        });
        row(results, 0).performClick();
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() { public Boolean call() { return false; } }, 100);
        final CooperationLocationResultActivity detail = Robolectric.buildActivity(CooperationLocationResultActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) detail.findViewById(R.id.tv_ssid)).getText().length() > 0; }
        });
        assertEquals(WifiCheckTestSupport.SSID, ((TextView) detail.findViewById(R.id.tv_ssid)).getText().toString());
        // The BSSID is shown in dotted groups of four hex digits, the form in which the check
        // posts it.
        assertEquals("aabb.ccdd.ee01", ((TextView) detail.findViewById(R.id.tv_bssid)).getText().toString());   // the web form the check posts

        // stats: one room, one point, tested; the owner manages the project
        rooms.onStatClick(null);
        final CooperationStatActivity stat = Robolectric.buildActivity(CooperationStatActivity.class, shadowOf(rooms).getNextStartedActivityForResult().intent).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() { return "1".equals(((TextView) stat.findViewById(R.id.textView_location_number)).getText().toString()); }
        });
        assertEquals("1", ((TextView) stat.findViewById(R.id.textView_room_number)).getText().toString());
        // One point out of one has been tested, which the stats screen shows as "100.00%".
        assertEquals("100.00%", ((TextView) stat.findViewById(R.id.textView_tested_number)).getText().toString());
        // The manager block is visible because the stored user created the project.
        assertEquals(View.VISIBLE, stat.findViewById(R.id.ll_manager).getVisibility());

        // test modes: choosing the custom mode turns it on for the project
        stat.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        final CooperationTestModeActivity modes = Robolectric.buildActivity(CooperationTestModeActivity.class, shadowOf(stat).getNextStartedActivity()).setup().get();
        final ListView modeList = (ListView) modes.findViewById(R.id.mode_listView);
        until(new Callable<Boolean>() {
            public Boolean call() { return modeList.getVisibility() == View.VISIBLE && modeList.getAdapter().getCount() == 2; }
        });
        // Position 1 is the second of the two listed modes, the custom one; the poll asks the
        // server for the project's modes until it reports customEnable "1".
        modeList.performItemClick(null, 1, 1);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception { return "1".equals(modesReply().getString("customEnable")); }
        });

        // a packet size beyond an int is refused on save, and the custom mode is not changed
        modes.onModeClick(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(R.id.editText_mode_name)).setText("Huge");
        answer(edit, R.id.et_ping_packet_size, "99999999999");
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() { public Boolean call() { return false; } }, 100);
        // The stored modes are decrypted through CommonUtil, and the new name must not be in them.
        assertFalse(CommonUtil.decrpAndUncomMsg(app, modesReply().getString("modes")).contains("Huge"));
    }

    /** Offline, the modes screen asks again once a second (each failure toasts), and no more once it closes. */
    @Test
    public void failedModesFetchRetriesAfterASecondUntilTheScreenCloses() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port that nothing is listening
        // on, so every modes request fails at once.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty(Property.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Intent intent = new Intent(app, CooperationTestModeActivity.class).putExtra("projectId", "1").putExtra("projectName", "Hotel");
        CooperationTestModeActivity modes = Robolectric.buildActivity(CooperationTestModeActivity.class, intent).setup().get();
        // The first failure toast comes within 5 s; the next 500 ms of real time give no second
        // toast, because the main looper's clock has not moved.
        assertEquals(1, failuresWithin(5000, 1));
        assertEquals(1, failuresWithin(500, 2));   // nothing is resent before the second has passed
        // Moving the main clock on by one second lets the scheduled retry run, which produces the
        // second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, failuresWithin(5000, 2));
        // Once the screen is finished, another second on the clock brings no third request.
        modes.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, failuresWithin(500, 3));
    }

    /** Lets the fetches run for up to ms of real time without moving the main clock; returns the failure toasts then. */
    private static int failuresWithin(long ms, int enough) throws Exception {
        // Polls the main looper every 20 ms without moving its clock, and stops at the deadline or
        // when the toast count reaches `enough`; the count is returned whether or not it reached
        // `enough`.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && ShadowToast.shownToastCount() < enough) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.shownToastCount();
    }

    @Test
    public void cooperationConfigKeepsUploadThresholdAndModes() {
        // Writes an upload threshold of 512 and the mode "office" through the team config, then
        // reads a new config to check that both were stored.
        WifiCheckConfig config = WifiCheckConfig.newConfigForCooperation(app);
        config.setmTestParamSpeedTestUploadThr(512);
        config.setmCooperationMode("office");
        WifiCheckConfig.setConfigForCooperation(app, config);

        WifiCheckConfig reloaded = WifiCheckConfig.newConfigForCooperation(app);
        assertEquals(512f, reloaded.getmTestParamSpeedTestUploadThr(), 0f);
        assertEquals("office", reloaded.getmCooperationMode());
    }

    private JSONObject modesReply() throws Exception {
        // POSTs the project name as JSON to the server's getModes path and reads the whole body;
        // the "\\A" delimiter makes `next()` return the full stream, which fastjson then parses.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "wmg/cooperation/getModes").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"projectName\":\"Hotel\"}".getBytes("UTF-8"));
        return JSONObject.parseObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
