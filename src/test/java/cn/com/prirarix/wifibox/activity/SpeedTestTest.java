/*
 * Drives the speed-test screens under Robolectric against the TestServer rule, with a connected
 * Wi-Fi network set as active before each test. Each test builds an activity and clicks its views
 * or menu items. It then polls with await, which idles the main looper between 20 ms sleeps until
 * a condition holds or the limit passes, so results posted from worker threads reach the UI.
 * Checks read three places: preferences through DefaultSaveData and SpeedTestSettingData, rows
 * through TestSpeedCommit, and view text. The last two tests call DownloadTask5 through a Handler
 * and UploadTask3 through reflection, without any screen.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.prirarix.wifibox.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.DownloadTask5;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.TempUpload;
import cn.com.prirarix.wifibox.common.UploadTask3;
import cn.com.prirarix.wifibox.database.TestSpeedCommit;
import cn.com.prirarix.wifibox.database.entity.TestSpeed;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.fragment.SpeedTestInternalFragment;
import cn.com.prirarix.wifibox.fragment.SpeedTestStandardFragment;

/** Speed test screens against the stand-in server: server choice, standard and internal tests, history. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wifiConnected() {
        // The arguments are detailed state, network type, subtype 0, available, and state, so the
        // active network reads as connected Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Gives the shadowed WifiManager a DhcpInfo object with default fields to return.
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
        // the lookup is a process-wide singleton: each test starts as a fresh process does
        SpeedTestLookup.getInstance().initError();
    }

    @Test
    public void autoChoiceSavesTheNearestAnsweringServerAndAListRowCanBePicked() throws Exception {
        // The TestServer's port is the id the lookup is expected to store, so it is kept as a
        // string for the comparisons below.
        String port = String.valueOf(new java.net.URL(server.url()).getPort());
        // An empty "json" array means the list holds no lookup results yet, leaving row 0 as the
        // automatic choice.
        SpeedTestServerListActivity list = Robolectric.buildActivity(SpeedTestServerListActivity.class,
                new Intent(app, SpeedTestServerListActivity.class).putExtra("json", "[]")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        lv.performItemClick(null, 0, 0);                      // "auto"
        // Pressing Up commits the choice. The lookup then runs asynchronously, so the wait lasts
        // until it is neither waiting to start nor initialising, for up to 20 s.
        shadowOf(list).clickMenuItem(android.R.id.home);
        await(20000, () -> !SpeedTestLookup.getInstance().isWait2BInited() && !SpeedTestLookup.getInstance().isIniting());

        // The saved JSON holds a "server" array whose first entry is the selected server, plus a
        // top-level thread count.
        JSONObject saved = JSONObject.parseObject(DefaultSaveData.readStringData(app, "SPEEDTEST_SERVER_JSON"));
        JSONObject first = saved.getJSONArray("server").getJSONObject(0);
        assertEquals(port, first.getString("id"));          // the stand-in's list entry, not the built-in default
        assertEquals(server.url() + "speedtest/upload.php", first.getString("url"));
        // A ping above 5 shows a latency was actually measured rather than left at zero.
        assertTrue(first.getIntValue("ping") > 5);
        assertEquals(4, saved.getIntValue("thread"));       // 2 x threadcount of the config
        // The plain server choice is saved as well, as the same port id.
        assertEquals(port, SpeedTestSettingData.readServerChoice(app));

        // Reopening with the lookup's own list gives two rows: the automatic row and the server it
        // found.
        list = Robolectric.buildActivity(SpeedTestServerListActivity.class, new Intent(app, SpeedTestServerListActivity.class)
                .putExtra("json", SpeedTestLookup.getInstance().getServerListString())).setup().get();
        lv = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        // Clearing the saved JSON first means the values read at the end can only come from this
        // manual pick.
        DefaultSaveData.writeStringData(app, "SPEEDTEST_SERVER_JSON", "");
        lv.performItemClick(null, 1, 1);
        shadowOf(list).clickMenuItem(android.R.id.home);
        // Picking row 1 by hand yields the same id and upload URL that the automatic choice found.
        JSONObject chosen = JSONObject.parseObject(CommonUtil.getSelectServerJson(app));
        assertEquals(port, chosen.getString("id"));
        assertEquals(server.url() + "speedtest/upload.php", chosen.getString("url"));
    }

    @Test
    public void standardTestMeasuresLatencyDownloadAndUploadAndSavesTheResult() throws Exception {
        SpeedTestLookup.getInstance().init(app);             // as MainActivity does at start
        ActivityController<SpeedTestActivity> c = Robolectric.buildActivity(SpeedTestActivity.class,
                new Intent(app, SpeedTestActivity.class)).setup();
        SpeedTestActivity a = c.get();
        // The standard tab shows the selected server as host:port, and the TestServer listens on
        // loopback.
        View v = fragment(a, SpeedTestStandardFragment.class).getView();
        assertTrue(text(v, R.id.tv_server).startsWith("127.0.0.1:"));

        v.findViewById(R.id.btn_testspeed).performClick();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();                           // locked while testing
        // The pager stays on page 0 while a run is going, and a toast gives the reason.
        assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(a.getString(R.string.speedtest_external_ing), ShadowToast.getTextOfLatestToast());

        // The detail button becoming visible is taken as the end of the run. Latency, download and
        // upload against the local server may take up to 60 s.
        await(60000, () -> v.findViewById(R.id.btn_detail).getVisibility() == View.VISIBLE);
        // Exactly one row is expected, of type 0. Ping and speeds are stored as strings with
        // units, stripped before parsing; for example "12ms" gives 12. Each assertion's message
        // prints the raw string if it fails.
        List<TestSpeed> rows = new TestSpeedCommit(app).findAll();
        assertEquals(1, rows.size());
        TestSpeed row = rows.get(0);
        assertEquals(0, row.getType());
        assertTrue(row.getPing(), Integer.parseInt(row.getPing().replace("ms", "")) >= 10);
        assertTrue(row.getDownloadSpeed(), Double.parseDouble(row.getDownloadSpeed().replace("Mbps", "")) > 0);
        assertTrue(row.getUploadSpeed(), Double.parseDouble(row.getUploadSpeed().replace("Mbps", "")) > 0);

        shadowOf(a).clickMenuItem(R.id.action_history);
        // The history menu item starts SpeedTestHistoryActivity, read back from the shadow's
        // started-activity queue.
        assertEquals(SpeedTestHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a server that does not answer: the test stops at the latency and the other tab is free again
        JSONObject dead = JSONObject.parseObject(CommonUtil.getSelectServerJson(app));
        dead.put("id", "1");
        // Port 1 on loopback normally has no listener, so every connection to this URL fails.
        dead.put("url", "http://127.0.0.1:1/speedtest/upload.php");
        CommonUtil.setSelectServerJson(app, dead);
        // The activity goes through pause and resume after the stored server JSON has been
        // rewritten, before the second run.
        c.pause().resume();
        v.findViewById(R.id.btn_testspeed).performClick();
        // ShadowAlertDialog records the latest dialog shown, so a non-null value means the failed
        // run raised one.
        await(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Latency still reads as untested, so the run stopped before recording any value.
        assertEquals(a.getString(R.string.untested), text(v, R.id.tv_delayed));
        tabs.getTabAt(1).select();
        // Once the failed run has ended, tab 1 can be selected and the pager moves to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void internalTestRefusesAnEmptyUrlThenMeasuresATypedOne() throws Exception {
        // The internal test reads its upload data from this file under external storage. It is
        // written with 1,024,000 zero bytes before the activity starts.
        File upload = new File(Environment.getExternalStorageDirectory(), "wifim/speedtest_data/uploadFiles/uploadfile1");
        upload.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(upload);
        out.write(new byte[1024000]);                        // as WelcomeActivity makes it
        out.close();
        SpeedTestActivity a = Robolectric.buildActivity(SpeedTestActivity.class, new Intent(app, SpeedTestActivity.class))
                .setup().get();
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Idling runs the work the tab switch posted, which starts the guide activity.
        idle();
        Intent guide = shadowOf(a).getNextStartedActivity();       // the guide, on the first visit
        InternalIntroductionActivity intro = Robolectric.buildActivity(InternalIntroductionActivity.class, guide).setup().get();
        // Tapping the note view closes the guide.
        intro.findViewById(R.id.netnoteView).performClick();
        assertTrue(intro.isFinishing());
        View v = fragment(a, SpeedTestInternalFragment.class).getView();

        // With the server field empty, pressing start stores no local server, as the empty string
        // read back shows.
        v.findViewById(R.id.btn_testspeed).performClick();
        assertEquals("", SpeedTestSettingData.readLocalServer(app));   // not started

        String typed = server.url().substring("http://".length()) + "speedtest/random4000x4000.jpg";
        ((EditText) v.findViewById(R.id.editText_server)).setText(typed);
        v.findViewById(R.id.btn_testspeed).performClick();
        await(60000, () -> v.findViewById(R.id.btn_detail).getVisibility() == View.VISIBLE);
        assertEquals("http://" + typed, SpeedTestSettingData.readLocalServer(app));
        TestSpeed row = new TestSpeedCommit(app).findAll().get(0);
        // The internal result is stored with type 3, against 0 for the standard test above.
        assertEquals(3, row.getType());
        assertTrue(row.getDownloadSpeed(), Double.parseDouble(row.getDownloadSpeed().replace("Mbps", "")) > 0);
        assertTrue(row.getUploadSpeed(), Double.parseDouble(row.getUploadSpeed().replace("Mbps", "")) > 0);
        // The test ends only after the lookup started by the Internet tab has stopped
        // initialising.
        await(20000, () -> !SpeedTestLookup.getInstance().isIniting());   // the Internet tab's lookup
    }

    @Test
    public void historyOpensADetailRatedInMbpsAndDeletesARow() throws Exception {
        TestSpeedCommit commit = new TestSpeedCommit(app);
        // 12.5 MB/s × 8 = 100 Mbps, and 2.5 MB/s × 8 = 20 Mbps.
        commit.insert(result(0, "23/05/01 10:00", "12.5MB/s", "2.5MB/s"));   // 100 and 20 Mbps
        commit.insert(result(3, "23/05/02 10:00", "9.0Mbps", "1.0Mbps"));
        SpeedTestHistoryActivity h = Robolectric.buildActivity(SpeedTestHistoryActivity.class,
                new Intent(app, SpeedTestHistoryActivity.class)).setup().get();
        // Idling lets the list's posted loading finish before the adapter is counted.
        idle();
        ListView lv = (ListView) h.findViewById(R.id.lv_testSpeed);
        assertEquals(2, lv.getAdapter().getCount());

        lv.performItemClick(lv.getChildAt(1), 1, 1);          // newest first: the MB/s result
        Intent detail = shadowOf(h).getNextStartedActivity();
        SpeedTestResultDetailActivity d = Robolectric.buildActivity(SpeedTestResultDetailActivity.class, detail).setup().get();
        // Value and unit are shown as stored, in MB/s. The expected rating, excellent, matches
        // this result's 100 Mbps equivalent.
        assertEquals("12.5", text(d.getWindow().getDecorView(), R.id.textView_download));
        assertEquals("MB/s", text(d.getWindow().getDecorView(), R.id.tv_download_result));
        assertEquals(d.getString(R.string.speedtest_excellent), text(d.getWindow().getDecorView(), R.id.textView_evaluate));

        // Row 0 is the newer type-3 row. Deleting it leaves the MB/s row both in the database and
        // in the adapter.
        lv.getChildAt(0).findViewById(R.id.button_del).performClick();
        List<TestSpeed> left = commit.findAll();
        assertEquals(1, left.size());
        assertEquals("12.5MB/s", left.get(0).getDownloadSpeed());
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void aOneSecondDownloadReportsItsAverageSpeed() throws Exception {
        // One-element arrays let the anonymous handler store values that the test thread then
        // reads.
        Bundle[] result = new Bundle[1];
        int[] what = new int[1];
        // The handler runs on the main looper, so its messages are delivered only while await
        // idles that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 3586) {                      // not a progress report
                    what[0] = msg.what;
                    result[0] = msg.getData();
                }
            }
        };
        // Fetches the large image from the TestServer. The loop below idles the looper until a
        // non-progress message has arrived.
        new DownloadTask5(server.url() + "speedtest/random4000x4000.jpg", null, handler, 1, 1).start();
        await(20000, () -> result[0] != null);
        // The non-progress message must carry what 3585; the bundle is printed if it does not.
        assertEquals(result[0].toString(), 3585, what[0]);
        assertTrue(result[0].getDouble("SPEED_AVG") > 0);
    }

    @Test
    public void uploadSpeedCountsOnlyTheTimeAnUploadRuns() {
        // The task exists only so its private calcTime can be called by reflection; no upload is
        // started.
        UploadTask3 task = new UploadTask3(server.url() + "speedtest/upload.php", new Handler(Looper.getMainLooper()), 2, false);
        TempUpload first = new TempUpload();                 // 0 to 10
        ReflectionHelpers.setField(first, "endTime", 10L);
        TempUpload second = new TempUpload();                // 20 to 30
        ReflectionHelpers.setField(second, "startTime", 20L);
        ReflectionHelpers.setField(second, "endTime", 30L);
        List<TempUpload> none = Collections.emptyList();
        // calcTime takes four lists of intervals. Here the first holds 0 to 10, the second 20 to
        // 30 and the others are empty. That gives 10 + 10 = 20, so the gap from 10 to 20 is not
        // counted.
        long busy = ReflectionHelpers.callInstanceMethod(task, "calcTime",
                ClassParameter.from(List.class, Collections.singletonList(first)),
                ClassParameter.from(List.class, Collections.singletonList(second)),
                ClassParameter.from(List.class, none), ClassParameter.from(List.class, none));
        assertEquals(20, busy);
    }

    /**
     * Builds a history row keyed by column name. Only type, time and the two speed strings vary;
     * the ping is always "20ms".
     */
    private static ContentValues result(int type, String time, String down, String up) {
        ContentValues c = new ContentValues();
        c.put("time", time);
        c.put("type", type);
        c.put("ssid", "Office");
        c.put("bssid", "00:11:22:33:44:55");
        c.put("internal_ip", "192.168.1.20");
        c.put("download_speed", down);
        c.put("upload_speed", up);
        c.put("ping", "20ms");
        c.put("isp_name", "Local network");
        c.put("phone_type", "robolectric");
        c.put("external_ip", "127.0.0.1");
        return c;
    }

    /**
     * Returns the first attached fragment of the given class and fails the test if none is
     * attached.
     */
    private static <T extends Fragment> T fragment(SpeedTestActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Reads a TextView's text under any root view. The null check makes a missing id fail with an
     * assertion rather than an exception.
     */
    private static String text(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        assertNotNull(t);
        return t.getText().toString();
    }

    /**
     * Runs the tasks now due on the main looper, where handlers and posted UI updates in these
     * tests execute.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition and, while it is false, fails with "timed out" once ms milliseconds
     * have passed. Otherwise it idles the looper and sleeps 20 ms, so await(20000, ...) allows at
     * most about 1000 rounds.
     */
    private static void await(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
