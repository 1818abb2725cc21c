/*
 * Tests the walking test under native graphics, so floor-plan PNGs really decode and draw. setUp
 * connects to BSSID, lists both APs of the SSID in scan results and inserts the two preset modes.
 * The tests cover creating, editing, picking and deleting modes; tapping pins on the plan and
 * confirming point tests; recording the walk between points as a line with a roam to BSSID2;
 * leaving the plan with and without results; and the result screens, Excel export, share and
 * deletion of a set written straight into the DAOs.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jxl.Sheet;
import jxl.Workbook;
import cn.com.prirarix.wifibox.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.customview.WalkingTestPinLinkedView;
import cn.com.prirarix.wifibox.datakeep.TestModeData;
import cn.com.prirarix.wifibox.entity.DaoSession;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;
import cn.com.prirarix.wifibox.entity.WalkingTestConfigDao;
import cn.com.prirarix.wifibox.entity.WalkingTestLine;
import cn.com.prirarix.wifibox.entity.WalkingTestPoint;
import cn.com.prirarix.wifibox.entity.WalkingTestPointDao;
import cn.com.prirarix.wifibox.entity.WalkingTestSet;

/** Walking test over a floor plan: test modes, point tests with the walk between them recorded, and the results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkingTestJobsTest {

    /**
     * Network the phone stays on; both BSSIDs below carry it, so a switch between them is a roam
     * within one network.
     */
    private static final String SSID = "TestNet";
    /**
     * Connected on 2437 MHz; BSSID2 is on 5180 MHz, which the line detail later reports as channel
     * 36.
     */
    private static final String BSSID = "aa:bb:cc:dd:ee:01";
    private static final String BSSID2 = "aa:bb:cc:dd:ee:02";
    @Rule
    public final TestServer server = new TestServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken from App in setUp; every mode, set, point and line is read and written through it.
     */
    private DaoSession dao;

    @Before
    public void setUp() throws Exception {
        dao = ((App) app).getDaoSession();
        // Plans and exports are written under external storage, so it must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        connect(BSSID, -50);
        // Both APs are in the scan list, so the app can see BSSID2 when the phone later moves to
        // it.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                WifiCheckTestSupport.scan(SSID, BSSID, 2437, -50), WifiCheckTestSupport.scan(SSID, BSSID2, 5180, -50)));
        // the two preset modes, as WelcomeActivity seeds them (short runs: one signal sample, two pings)
        dao.getWalkingTestConfigDao().insert(mode(app.getString(R.string.standard_mode)));
        dao.getWalkingTestConfigDao().insert(mode(app.getString(R.string.mini_mode)));
    }

    /**
     * The id is null so the DAO assigns one. The intro is the title plus " intro", which the first
     * test reads back from tv_mode_intro.
     */
    private WalkingTestConfig mode(String title) {
        return new WalkingTestConfig(null, title, title + " intro", true, 65, 1, true, 2, 64, 50, 3,
                app.getString(R.string.gateway), false, 2, 7, 5, 1.0F, false, "127.0.0.1", false, 1, 3, true, 65, 10,
                false, 7, "www.google.com", "google", true);
    }

    /** Wi-Fi on SSID at the given AP (phone 127.0.0.2, gateway 127.0.0.1), location on, permissions granted. */
    private void connect(String bssid, int rssi) throws Exception {
        // The frequency follows the BSSID: BSSID gets 2437 MHz and any other value 5180 MHz.
        WangYouJobsTest.connect(app, bssid, rssi, BSSID.equals(bssid) ? 2437 : 5180, true);
    }

    /** A floor plan picture (400 x 300 PNG) under the export folder. */
    private static File plan(String name) throws Exception {
        // Creates the folder first, since ImageIO will not create missing directories.
        File f = new File(Environment.getExternalStorageDirectory(), "wifim/walking_test/" + name + ".png");
        f.getParentFile().mkdirs();
        // A plain 400 x 300 RGB image; only its size and validity matter for pins and the saved
        // picture.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done or ms of real time have passed. */
    private static void runUntil(Callable<Boolean> done, long ms) throws Exception {
        assertTrue("timed out", WifiCheckTestSupport.runUntil(done, ms));
    }

    /** Lets ms of real time pass with the main looper running. */
    private static void walk(long ms) throws Exception {
        // The app's tests run on real threads, so real time must pass. Each round advances the
        // looper clock 100 ms and sleeps 100 ms, so walk(1000) gives about ten rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A dialog button; its listener runs from the main looper. */
    private static void press(AlertDialog d, int which) {
        // The click only posts the listener, so the main looper is idled to run it before the
        // caller checks the result.
        d.getButton(which).performClick();
        idle();
    }

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private WalkingTestActivity startWalkingTest() {
        // as the toolbox tile starts it
        WalkingTestActivity a = Robolectric.buildActivity(WalkingTestActivity.class,
                new Intent(app, WalkingTestActivity.class)).setup().get();
        idle();
        return a;
    }

    private WalkingTestConfig config(String title) {
        return dao.getWalkingTestConfigDao().queryBuilder()
                .where(WalkingTestConfigDao.Properties.ModeTitle.eq(title)).unique();
    }

    /** The row's more button, then one entry of its popup. */
    private void rowMenu(ListView lv, int row, int entry) {
        // The popup comes from the row's more button and is found as the application's latest
        // popup window.
        lv.getChildAt(row).findViewById(R.id.ib_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    @Test
    public void modesAreCreatedCheckedEditedPickedAndDeleted() throws Exception {
        WalkingTestActivity a = startWalkingTest();
        // Only the two presets from setUp exist, and the first is chosen by default, so its intro
        // is shown.
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_mode)).getAdapter().getCount());
        assertEquals(app.getString(R.string.standard_mode) + " intro", text(a, R.id.tv_mode_intro));

        // Starts WalkingTestModeActivity for a result; Robolectric records it, and it is built
        // from the recorded intent.
        a.onModeSettingClick(null);
        ShadowActivity.IntentForResult forMode = shadowOf(a).getNextStartedActivityForResult();
        WalkingTestModeActivity m = Robolectric.buildActivity(WalkingTestModeActivity.class, forMode.intent).setup().get();
        idle();
        shadowOf(m).clickMenuItem(R.id.action_add);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View v = d.getWindow().getDecorView();
        // A new mode's ping address defaults to the gateway label.
        assertEquals(app.getString(R.string.gateway), ((EditText) v.findViewById(R.id.et_ping_addr)).getText().toString());
        set(v, R.id.editText_mode_name, "Office");
        set(v, R.id.et_thr_test_times, "11");                       // throughput rounds 1..10
        set(v, R.id.et_ping_packet_size, "4");                      // at least 8 bytes
        // 11 throughput rounds and 4-byte packets are out of range, so the positive press saves
        // nothing and leaves the dialog open. Its fields are then corrected in place.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertNull(config("Office"));                                  // refused, the dialog stays
        set(v, R.id.et_thr_test_times, "2");
        set(v, R.id.et_ping_packet_size, "64");
        set(v, R.id.et_ping_packet_num, "10");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // 2 rounds, 64 bytes and 10 packets are accepted. Speed testing is on by default.
        assertEquals(10, config("Office").getPingPacketNum());
        assertTrue(config("Office").isTestSpeed());

        shadowOf(m).clickMenuItem(R.id.action_add);                   // a title in use is refused
        d = ShadowAlertDialog.getLatestAlertDialog();
        set(d.getWindow().getDecorView(), R.id.editText_mode_name, app.getString(R.string.mini_mode));
        // Reusing a preset title is refused, so the count stays at 3 (two presets plus Office);
        // the negative button then closes the dialog.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, dao.getWalkingTestConfigDao().count());
        press(d, DialogInterface.BUTTON_NEGATIVE);

        ListView lv = (ListView) m.findViewById(R.id.mode_listView);
        assertEquals(3, lv.getAdapter().getCount());
        // Office is row 2, after the two presets; its check entry opens the edit dialog prefilled
        // with the saved values.
        rowMenu(lv, 2, R.id.tv_check_mode);                            // edit Office
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10", ((EditText) d.getWindow().getDecorView().findViewById(R.id.et_ping_packet_num)).getText().toString());
        set(d.getWindow().getDecorView(), R.id.editText_mode_intro, "second floor");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("second floor", config("Office").getModeIntro());

        // A preset row's popup hides its delete entry.
        lv.getChildAt(0).findViewById(R.id.ib_more).performClick();     // the presets cannot be deleted
        assertEquals(View.GONE, shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete_mode).getVisibility());
        shadowOf(app).getLatestPopupWindow().dismiss();

        // Picking a row sets the result to RESULT_FIRST_USER. Robolectric does not deliver
        // results, so it is handed back with receiveResult.
        lv.performItemClick(lv.getChildAt(2), 2, 0);                   // pick Office and go back
        m.finish();
        shadowOf(a).receiveResult(forMode.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(m).getResultCode());
        // Cleared so the following checks see only activities started from here on.
        shadowOf(a).clearNextStartedActivities();

        // With no plan chosen, start does nothing.
        a.onStartClick(a.findViewById(R.id.gv_mode));                // no floor plan yet
        assertNull(shadowOf(a).getNextStartedActivity());
        File plan = plan("plan");
        a.onChoosePicClick(a.findViewById(R.id.iv_plan));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers the picked plan as if the content picker had returned it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        shadowOf(a).clearNextStartedActivities();
        a.onStartClick(a.findViewById(R.id.gv_mode));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WalkingTestDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the chosen mode's id, the current SSID and the plan URI.
        assertEquals(config("Office").getId().longValue(), started.getLongExtra("mode", -1));
        assertEquals(SSID, started.getStringExtra("ssid"));
        assertEquals(Uri.fromFile(plan), started.getParcelableExtra("imageAddress"));

        // deleting the chosen mode moves the choice back to the first one
        m = Robolectric.buildActivity(WalkingTestModeActivity.class, new Intent(app, WalkingTestModeActivity.class)).setup().get();
        idle();
        lv = (ListView) m.findViewById(R.id.mode_listView);
        rowMenu(lv, 2, R.id.tv_delete_mode);
        assertNull(config("Office"));
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(0, TestModeData.getChoiceData(app));
    }

    /** Places a pin on the plan with a single tap. */
    private static void tap(WalkingTestPinLinkedView view, float x, float y) {
        // Pins need a plan that has been drawn; if the view is not ready it is drawn once into an
        // off-screen bitmap of its own size.
        if (!view.isReady()) {                                       // the plan has been drawn once
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap. The looper then advances 400
        // ms so any delayed tap handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private Intent detailIntent() throws Exception {
        WalkingTestActivity a = startWalkingTest();
        // onChoosePicClick is given null as its view here.
        a.onChoosePicClick(null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(plan("plan"))));
        shadowOf(a).clearNextStartedActivities();
        a.onStartClick(a.findViewById(R.id.gv_mode));
        return shadowOf(a).getNextStartedActivity();
    }

    private List<WalkingTestPoint> points() {
        // Sorted by seq so index 0 is the first point tested.
        return dao.getWalkingTestPointDao().queryBuilder().orderAsc(WalkingTestPointDao.Properties.Seq).list();
    }

    @Test
    public void pointsAreTestedOnThePlanAndTheWalkBetweenIsSavedAsALine() throws Exception {
        ActivityController<WalkingTestDetailActivity> c = Robolectric.buildActivity(WalkingTestDetailActivity.class,
                detailIntent()).setup();
        final WalkingTestDetailActivity d = c.get();
        idle();
        WalkingTestPinLinkedView plan = (WalkingTestPinLinkedView) d.findViewById(R.id.view_test_image);

        // A tap places a pin and shows the confirm button; confirming starts the point test in the
        // background.
        tap(plan, 60, 80);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_confirm).getVisibility());
        d.findViewById(R.id.btn_confirm).performClick();
        runUntil(() -> points().size() == 1, 15000);
        WalkingTestPoint first = points().get(0);
        assertEquals(1, first.getSeq());
        assertEquals(BSSID, first.getBssid());
        assertEquals("127.0.0.1", first.getPingNetAddr());
        // The point passed, and its result shows all 3 items rated excellent in total.
        assertTrue(first.getResultDetail(), first.getResultDetail().contains("【total】\r\nexcellent rate:3/3\r\n"));
        assertTrue(first.isPass());

        // walking to the next point the phone roams to another AP of the same network
        walk(1200);
        connect(BSSID2, -40);                                          // and a stronger signal
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        walk(1000);                                                    // the AP is checked every 500 ms
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        walk(1500);                                                    // the next reply closes the roam

        // Confirming the second point closes the walk since point 1 as one line ending at seq 2,
        // and starts point 2's test.
        tap(plan, 200, 160);
        d.findViewById(R.id.btn_confirm).performClick();
        WalkingTestLine line = dao.getWalkingTestLineDao().queryBuilder().unique();
        assertEquals(2, line.getEndSeq());
        assertTrue(line.isRoamHappened());
        assertFalse(line.isDisconnectionHappened());
        assertTrue(line.getTotalPing() > 0);
        // The line's detail names the new AP with channel 36, the channel of 5180 MHz.
        assertTrue(line.getTestDetail(), line.getTestDetail().contains(BSSID2 + " CH.36"));
        runUntil(() -> points().size() == 2, 15000);
        assertEquals(BSSID2, points().get(1).getBssid());
        assertEquals(2, points().get(1).getSeq());

        // Finishing asks for confirmation, then opens WalkingTestResultActivity with the set id.
        // Both points passed, so ok equals total.
        shadowOf(d).clickMenuItem(R.id.action_finish);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        Intent result = shadowOf(d).getNextStartedActivity();
        assertEquals(WalkingTestResultActivity.class.getName(), result.getComponent().getClassName());
        WalkingTestSet set = dao.getWalkingTestSetDao().load(result.getLongExtra("setId", -1));
        assertEquals(2, set.getTotalPoints());
        assertEquals(2, set.getOkPoints());
        assertEquals(SSID, set.getSsid());
        // The set's picture, the plan with its pins, was written to disk.
        assertTrue(new File(set.getPicPath()).length() > 0);
        c.pause().stop().destroy();
    }

    @Test
    public void leavingThePlanDropsAnUntestedSetAndKeepsATestedOneWithItsPicture() throws Exception {
        Intent intent = detailIntent();
        WalkingTestDetailActivity d = Robolectric.buildActivity(WalkingTestDetailActivity.class, intent).setup().get();
        // Opening the detail screen creates a set at once; leaving with no tested point deletes it
        // without asking.
        assertEquals(1, dao.getWalkingTestSetDao().count());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isFinishing());
        assertEquals(0, dao.getWalkingTestSetDao().count());

        ActivityController<WalkingTestDetailActivity> c = Robolectric.buildActivity(WalkingTestDetailActivity.class, intent).setup();
        d = c.get();
        idle();
        // notifyProgress(100, point) stands for a finished point test. After it, back asks first,
        // and confirming keeps the set with one point and a picture path.
        WalkingTestPoint point = new WalkingTestPoint();                // a point test has completed
        point.setPass(true);
        d.notifyProgress(100, point);
        idle();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isFinishing());                                  // asks first
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        WalkingTestSet set = dao.getWalkingTestSetDao().loadAll().get(0);
        assertEquals(1, set.getTotalPoints());
        assertNotNull(set.getPicPath());
        c.pause().stop().destroy();

        Intent open = new Intent(app, WalkingTestResultActivity.class).putExtra("setId", set.getId().longValue());
        assertFalse(Robolectric.buildActivity(WalkingTestResultActivity.class, open).setup().get().isFinishing());
    }

    /**
     * Four rated groups: signal 3/3, ping 0/1, co-channel 1/1, pooled total 4/5. The point screen
     * shows the three groups and rates the total as good.
     */
    private static final String POINT_DETAIL = "===========================\r\nSSID：\r\n" + SSID + "\r\n"
            + "Signal strength:-50dBm\r\n【total】\r\nSSID：\r\n" + SSID + "\r\n"
            + "【Signal strength test】\r\nexcellent rate:3/3\r\n"
            + "【Ping test】\r\nexcellent rate:0/1\r\n"
            + "【The Co-channel APs test】\r\nexcellent rate:1/1\r\n"
            + "【total】\r\nexcellent rate:4/5\r\n";

    /**
     * Inserts one set with 2 points and 1 OK (50 %). Points 1 and 2 sit at x 100 and 200; only the
     * first passes. One line ends at seq 2 with a roam, 5 of 100 pings lost, 120 ms average delay
     * and a -85 dBm minimum signal. Returns the set id.
     */
    private long storeSet() throws Exception {
        WalkingTestSet set = new WalkingTestSet(null, new Date(), SSID, 2, 1, plan("stored").getPath());
        long setId = dao.getWalkingTestSetDao().insert(set);
        for (int seq = 1; seq <= 2; seq++) {
            WalkingTestPoint p = new WalkingTestPoint();
            p.setSetId(setId);
            p.setSeq(seq);
            p.setX(100 * seq);
            p.setY(100);
            p.setPass(seq == 1);
            p.setTestDate(new Date());
            p.setSsid(SSID);
            p.setBssid(BSSID);
            p.setPingNetAddr("127.0.0.1");
            p.setResultDetail(POINT_DETAIL);
            dao.getWalkingTestPointDao().insert(p);
        }
        WalkingTestLine line = new WalkingTestLine();
        line.setSetId(setId);
        line.setEndSeq(2);
        line.setTestDate(new Date());
        line.setRoamHappened(true);
        line.setTotalPing(100);
        line.setTotalLoss(5);
        line.setAvgDelay(120);
        line.setAvgRssi(-70);
        line.setMinRssi(-85);
        line.setTestDetail("64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.05 ms\r\n");
        dao.getWalkingTestLineDao().insert(line);
        return setId;
    }

    @Test
    public void resultBarShowsTheOkPointsOfMoreThanAHundred() throws Exception {
        // With 150 of 200 OK, the bar's progress is 150, the OK count rather than the 75 % rate.
        WalkingTestSet set = dao.getWalkingTestSetDao().load(storeSet());
        set.setTotalPoints(200);
        set.setOkPoints(150);
        dao.getWalkingTestSetDao().update(set);
        Intent open = new Intent(app, WalkingTestResultActivity.class).putExtra("setId", set.getId().longValue());
        WalkingTestResultActivity r = Robolectric.buildActivity(WalkingTestResultActivity.class, open).setup().get();
        assertEquals(150f, ((RoundCornerProgressBar) r.findViewById(R.id.progress_ok_rate)).getProgress(), 0f);
    }

    @Test
    public void resultsShowPointsAndSegmentsExportAndShareThenTheSetIsDeleted() throws Exception {
        storeSet();
        WalkingTestActivity a = startWalkingTest();
        ListView history = (ListView) a.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(history.getChildAt(0), 0, 0);
        WalkingTestResultActivity r = Robolectric.buildActivity(WalkingTestResultActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // Total 2 with 1 OK shows as "2" and "50".
        assertEquals("2", text(r, R.id.tv_total));
        assertEquals("50", text(r, R.id.tv_ok_rate));
        LinearLayout info = (LinearLayout) r.findViewById(R.id.ll_test_info);
        assertEquals(2, info.getChildCount());
        LinearLayout segment = (LinearLayout) info.getChildAt(0).findViewById(R.id.ll_roam_detail);
        // roam, delay above 80 ms, signal below -80 dBm, loss above 3 %: a link and a line each, then the link on
        assertEquals(9, segment.getChildCount());
        assertEquals(r.getString(R.string.walking_test_loss_bad) + "5.0%",
                ((TextView) segment.getChildAt(7).findViewById(R.id.tv_subject)).getText().toString());

        info.getChildAt(0).findViewById(R.id.ll_point).performClick();
        WalkingTestPointDetailActivity p = Robolectric.buildActivity(WalkingTestPointDetailActivity.class,
                shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals(3, ((LinearLayout) p.findViewById(R.id.linearLayout_summary_item_1)).getChildCount());
        assertEquals(p.getString(R.string.acception_good), text(p, R.id.textView_summary_general));    // 4 of 5 pooled

        segment.performClick();
        WalkingTestLineDetailActivity l = Robolectric.buildActivity(WalkingTestLineDetailActivity.class,
                shadowOf(r).getNextStartedActivity()).setup().get();
        assertTrue(text(l, R.id.tv_testres).startsWith("64 bytes from 127.0.0.1"));
        // The line detail names the segment from point 1 to point 2 and shows the stored ping
        // output.
        assertEquals(r.getString(R.string.walking_test_roam_start) + " 1 - " + r.getString(R.string.walking_test_roam_end) + " 2",
                text(l, R.id.textView_comment));

        shadowOf(r).clickMenuItem(R.id.action_share);
        final ShadowActivity sr = shadowOf(r);
        // The export runs off the main thread, so the test waits for the chooser before reading
        // the file.
        runUntil(() -> sr.peekNextStartedActivity() != null, 10000);
        assertEquals(Intent.ACTION_CHOOSER, sr.getNextStartedActivity().getAction());
        File[] xls = new File(Environment.getExternalStorageDirectory(), "wifim/excel/walking_test")
                .listFiles((f, n) -> n.endsWith("@stat.xls"));
        assertEquals(1, xls.length);
        Workbook book = Workbook.getWorkbook(xls[0]);
        assertEquals(Arrays.asList(r.getString(R.string.walking_test_pic), r.getString(R.string.walking_test_point),
                r.getString(R.string.walking_test_line)), Arrays.asList(book.getSheetNames()));
        // jxl's getCell takes column then row. Point data starts at row 2, so row 3 is seq 2,
        // shown as failed in column 7.
        Sheet points = book.getSheet(1);
        assertEquals("2", points.getCell(0, 3).getContents());
        assertEquals(r.getString(R.string.failed), points.getCell(7, 3).getContents());
        assertEquals("127.0.0.1", points.getCell(11, 2).getContents());
        Sheet lines = book.getSheet(2);
        // Line headers are on row 0 and data on row 2: no disconnection, a roam, and 5 lost.
        assertEquals(r.getString(R.string.walking_test_roam_disconnection_happened), lines.getCell(3, 0).getContents());
        assertEquals(r.getString(R.string.no), lines.getCell(3, 2).getContents());
        assertEquals(r.getString(R.string.walking_test_roam_roam_happened), lines.getCell(4, 0).getContents());
        assertEquals(r.getString(R.string.yes), lines.getCell(4, 2).getContents());
        assertEquals("5", lines.getCell(5, 2).getContents());

        // A fresh row view's delete control removes the set together with its points and line.
        history.getAdapter().getView(0, null, history).findViewById(R.id.iv_del).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, dao.getWalkingTestSetDao().count());
        assertEquals(0, dao.getWalkingTestPointDao().count());
        assertEquals(0, dao.getWalkingTestLineDao().count());
    }
}
