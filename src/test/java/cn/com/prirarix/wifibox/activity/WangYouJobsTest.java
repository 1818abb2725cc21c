/*
 * Robolectric tests drive the Wi-Fi acceptance screens end to end: the mode chooser, the result
 * screen that runs the checks, and the history screens that list, show, export and upload saved
 * records. Before each test, wifi() mounts external storage, reports a connected Wi-Fi with
 * permissions granted, and sets three scan results, while the TestServer rule serves the
 * speed-test file, the web page and the account and upload endpoints. Modes are stored through
 * CustomOneKeyCheckModeCommit and found by title, so a test inserts a mode and then starts a
 * screen with that title in the "mode" extra. Background work is awaited with runUntil, which
 * pumps the main looper against a real-time limit. Records are text files under wifim on external
 * storage; the history tests write them directly with writeRecord.
 */
package cn.com.prirarix.wifibox.activity;

import static cn.com.prirarix.wifibox.activity.WifiCheckTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import jxl.Sheet;
import jxl.Workbook;
import cn.com.prirarix.wifibox.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.alibaba.fastjson.JSONObject;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CustomOneKeyCheckMode;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;

/** Acceptance test ("WangYou"): check modes, a test run, its history, export and upload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WangYouJobsTest {

    /**
     * Network name reported by the connection info and by the first scan result; intent extras and
     * spreadsheet cells are compared against it.
     */
    static final String SSID = "TestNet";
    /**
     * Address of the connected access point, shared with the first scan result so the other two
     * scan entries count as other access points.
     */
    static final String BSSID = "aa:bb:cc:dd:ee:01";
    @Rule
    public final TestServer server = new TestServer();
    /**
     * The application the shadows act on; every service and permission a test changes is reached
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wifi() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WifiCheckTestSupport.forgetFileProviderRoots();
        // Connects with an address, so screens that read the phone's IP see one from the start.
        connect(app, BSSID, -50, 2437, true);
        WifiManager wm = app.getSystemService(WifiManager.class);
        // Three scan results: the connected access point, a neighbour on the same 2437 MHz
        // channel, and one at 5180 MHz; the acceptance test expects a same-channel count of 1 and
        // the 5180 MHz entry listed with channel 36.
        shadowOf(wm).setScanResults(Arrays.asList(scan(SSID, BSSID, 2437, -50),
                scan("Neighbour", "aa:bb:cc:dd:ee:02", 2437, -60), scan("Far", "aa:bb:cc:dd:ee:03", 5180, -60)));
    }

    /** WangYouActivity starts the speed-test server lookup; it ends before the stand-in server does. */
    @After
    public void lookupDone() throws Exception {
        // Fails the test with "timed out" if the lookup is still running after 20 s of real time.
        runUntil(() -> !SpeedTestLookup.getInstance().isIniting(), 20000);
        // Called both before and after each test, so no test starts from what another left behind.
        WifiCheckTestSupport.forgetFileProviderRoots();
    }

    /** Wi-Fi on "TestNet" (phone 127.0.0.2, gateway 127.0.0.1), location on, permissions granted. */
    static void connect(Application app, String bssid, int rssi, int frequency, boolean withIp) throws Exception {
        // Grants the location and storage permissions that the screens check before scanning and
        // writing files.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        // Values set one by one through the shadow; network id 1 and the COMPLETED supplicant
        // state make the phone look associated, not just scanning.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setFrequency(frequency);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // With withIp false the info carries no address, which the acceptance test uses to make a
        // reconnect gap.
        if (withIp) {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        }
        // Replaces the connection info wholesale, so a later call to connect overrides every field
        // set here.
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo packs the first octet into the lowest byte, which is why 0x7F sits at the low
        // end of both values.
        dhcp.ipAddress = 0x0200007F;
        dhcp.gateway = 0x0100007F;                        // 127.0.0.1
        shadowOf(wm).setDhcpInfo(dhcp);
        // One connected NetworkInfo of type Wi-Fi, registered both under TYPE_WIFI and as the
        // active network, so code asking either way sees Wi-Fi.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Location is switched on, and so is the network provider, so checks on location services
        // pass as well.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Runs the main looper until done or ms of real time have passed. */
    static void runUntil(Callable<Boolean> done, long ms) throws Exception {
        // The helper returns false on timeout rather than throwing; the assertion turns that into
        // a failure.
        assertTrue("timed out", WifiCheckTestSupport.runUntil(done, ms));
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog d, int which) {
        // The click only hands the press to the dialog; its listener runs from the main looper, so
        // idling it is needed before any assertion on the effects.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its list and lookup
     * are already running when this returns.
     */
    private WangYouActivity startWangYou() {
        // as the toolbox tile starts it
        return Robolectric.buildActivity(WangYouActivity.class, new Intent(app, WangYouActivity.class)).setup().get();
    }

    private static File dir(String sub) {
        // Every file the screens write lives under wifim on external storage; the tests use
        // wy_data, its excel, share_excel and uploaded folders, and speedtest_data/uploadFiles.
        return new File(Environment.getExternalStorageDirectory(), "wifim/" + sub);
    }

    @Test
    public void checkModesAreCreatedValidatedEditedPickedAndDeleted() throws Exception {
        WangYouActivity a = startWangYou();
        CustomOneKeyCheckModeCommit commit = new CustomOneKeyCheckModeCommit(app);
        // With no mode stored and none picked, pressing test starts nothing.
        a.onTestClick(a.findViewById(R.id.listView));
        assertNull(shadowOf(a).getNextStartedActivity());              // no mode chosen yet

        a.onCreateModeClick(null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View v = d.getWindow().getDecorView();
        // A new mode's ping address is filled with the gateway string, not an IP.
        assertEquals(a.getString(R.string.gateway), ((EditText) v.findViewById(R.id.et_ping_addr)).getText().toString());
        set(v, R.id.editText_mode_name, "Office");
        set(v, R.id.et_rssi_test_times, "3");
        set(v, R.id.et_ping_packet_num, "10");
        set(v, R.id.et_ping_packet_size, "64");
        set(v, R.id.et_thr_test_times, "11");                     // 1..10 allowed
        set(v, R.id.et_speed_test_second, "2");                   // 3..10 allowed
        set(v, R.id.et_ass_test_times, "2");
        // Two fields are out of range, so the positive button keeps the dialog open and nothing is
        // stored.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        assertTrue(commit.getAllInfo().isEmpty());

        set(v, R.id.et_thr_test_times, "2");
        set(v, R.id.et_speed_test_second, "5");
        ((ToggleButton) v.findViewById(R.id.tb_fenbu)).setChecked(false);
        // Both values are now in range, so the dialog closes and the mode is stored with the
        // toggle state as set, fenbu off.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        CustomOneKeyCheckMode office = commit.getInfoByTitle("Office");
        assertEquals("10", office.getEt_ping_packet_num());
        assertEquals(a.getString(R.string.gateway), office.getEt_ping_addr());
        assertFalse(office.isTb_fenbu());

        a.onCreateModeClick(null);                                // a second mode with the same title is refused
        d = ShadowAlertDialog.getLatestAlertDialog();
        set(d.getWindow().getDecorView(), R.id.editText_mode_name, "Office");
        ((ToggleButton) d.getWindow().getDecorView().findViewById(R.id.tb_rssi)).setChecked(false);
        ((ToggleButton) d.getWindow().getDecorView().findViewById(R.id.tb_ping)).setChecked(false);
        ((ToggleButton) d.getWindow().getDecorView().findViewById(R.id.tb_throughput)).setChecked(false);
        ((ToggleButton) d.getWindow().getDecorView().findViewById(R.id.tb_associate)).setChecked(false);
        // Even with all four tests switched off, the duplicate title alone keeps the dialog open.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        set(d.getWindow().getDecorView(), R.id.editText_mode_name, "Lab");
        // Renaming to an unused title is accepted; two modes are then stored.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, commit.getAllInfo().size());

        ListView lv = (ListView) a.findViewById(R.id.listView);
        // The list refresh after saving is posted to the main looper, so it is drained before
        // counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 holds "Office", as the rssi count of 3 below shows; its edit button reopens the
        // dialog filled from the stored mode.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3", ((EditText) d.getWindow().getDecorView().findViewById(R.id.et_rssi_test_times)).getText().toString());
        set(d.getWindow().getDecorView(), R.id.editText_mode_intro, "second floor");
        // Saving an edit updates the existing mode by title; the count stays at 2 rather than
        // growing.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("second floor", commit.getInfoByTitle("Office").getModeIntro());
        assertEquals(2, commit.getAllInfo().size());

        // Position 1 is "Lab"; the item click marks it as the chosen mode for the next test press.
        lv.performItemClick(null, 1, 1);                           // pick "Lab" and start
        a.onTestClick(lv);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WangYouResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Lab", started.getStringExtra("mode"));
        assertEquals(SSID, started.getStringExtra("ssidfortest"));
        // The started intent carries the mode title, the current SSID and test type 11.
        assertEquals(11, started.getIntExtra("testtype", 0));

        // Deleting row 0 removes "Office" from storage and from the adapter at once after the
        // looper idles.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.button_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(commit.getInfoByTitle("Office"));
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void acceptanceTestRunsEveryItemThenSavesTxtAndXls() throws Exception {
        // The upload file for the throughput item, written as 1,024,000 zero bytes at the path the
        // app reads it from.
        File upload = new File(dir("speedtest_data/uploadFiles"), "uploadfile1");
        upload.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(upload)) {
            out.write(new byte[1024000]);                         // as WelcomeActivity makes it
        }
        // A mode with every item switched on; thresholds are loose and counts are 1 so the whole
        // run fits within the waits below.
        CustomOneKeyCheckMode m = new CustomOneKeyCheckMode();
        m.setModeTitle("Standard mode");
        m.setModeIntro("Default mode");
        m.setEt_rssi_base("70");
        m.setEt_rssi_test_times("1");
        m.setEt_ping_packet_num("2");
        m.setEt_ping_packet_size("64");
        m.setEt_ping_delay("50");
        m.setEt_ping_loss_rate("3");
        m.setEt_ping_addr(app.getString(R.string.gateway));      // the standard mode pings the gateway
        m.setEt_thr_test_times("1");
        m.setEt_speed_test_second("1");
        m.setEt_break_interval("5");
        m.setEt_avg_speed("0.1");
        m.setEt_sever_url(server.url().substring("http://".length()) + "speedtest/random4000x4000.jpg");
        m.setEt_same_ap_rssi("75");
        m.setEt_same_ap_limit("3");
        m.setEt_web_open_time("7");
        // The web item's address, by contrast, keeps its scheme.
        m.setEt_http_url(server.url() + "index.html");
        m.setEt_http_urlname("Local page");
        m.setEt_ass_test_times("1");
        m.setEt_associate_time("5");
        m.setTb_rssi(true);
        m.setTb_ping(true);
        m.setTb_throughput(true);
        m.setTb_local_sever(true);
        m.setTb_samechannel(true);
        m.setTb_http(true);
        m.setTb_associate(true);
        m.setTb_fenbu(true);
        new CustomOneKeyCheckModeCommit(app).insert(m);

        WangYouActivity chooser = startWangYou();
        // With only this mode stored, pressing test starts the result screen without an item
        // click, unlike the empty list in the first test.
        chooser.onTestClick(chooser.findViewById(R.id.listView));
        final WangYouResultActivity r = Robolectric.buildActivity(WangYouResultActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        final ShadowActivity sr = shadowOf(r);

        // Polls the activities started for result, discarding any that are not the web page
        // screen, until the web step asks for the page.
        runUntil(() -> {                                           // the web step
            ShadowActivity.IntentForResult next = sr.peekNextStartedActivityForResult();
            if (next != null && !next.intent.getComponent().getClassName().equals(WebAccessActivity.class.getName())) {
                sr.getNextStartedActivityForResult();             // the start of this screen itself
                return false;
            }
            return next != null;
        }, 30000);
        // Takes the web request off the queue so it can be answered; its url extra must be the
        // mode's page.
        ShadowActivity.IntentForResult web = sr.getNextStartedActivityForResult();
        assertEquals(server.url() + "index.html", web.intent.getStringExtra("url"));
        WebAccessActivity page = Robolectric.buildActivity(WebAccessActivity.class, web.intent).setup().get();
        WebView wv = (WebView) page.findViewById(R.id.webView);
        // The shadow WebView loads no pages, so the test fires the page-finished callback itself,
        // which lets the page screen set its result.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, server.url() + "index.html");
        // Delivers that result to the result screen as its onActivityResult, which lets the run go
        // on to the association step.
        sr.receiveResult(web.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());

        // association: the address goes while the phone reconnects, then comes back
        runUntil(() -> text(r, R.id.tv_testres).contains(r.getString(R.string.correlation_test_project)), 5000);
        // The address is dropped, held off for 300 ms of real time, then restored, so the
        // association check sees the phone reconnect.
        connect(app, BSSID, -50, 2437, false);
        Thread.sleep(300);
        connect(app, BSSID, -50, 2437, true);
        // The summary shows only when every item has finished; 15 s of real time covers throughput
        // and association.
        runUntil(() -> r.findViewById(R.id.linearLayout_summary).getVisibility() == View.VISIBLE, 15000);

        String log = text(r, R.id.tv_testres);
        assertTrue(log, log.contains(r.getString(R.string.address) + "127.0.0.1"));
        // One same-channel access point: the neighbour on 2437 MHz; the 5180 MHz one is on another
        // channel.
        assertTrue(log, log.contains(r.getString(R.string.same_ap_num) + "1\r\n"));
        assertTrue(log, log.contains(r.getString(R.string.associate_time1)));
        assertTrue(log, log.contains("Far(aa:bb:cc:dd:ee:03)[-60dBm]{36"));
        // Three summary items in each of two rows gives six items, matching the "excellent
        // rate:6/6" total saved below.
        assertEquals(3, ((LinearLayout) r.findViewById(R.id.linearLayout_summary_item_1)).getChildCount());
        assertEquals(3, ((LinearLayout) r.findViewById(R.id.linearLayout_summary_item_2)).getChildCount());
        assertEquals(r.getString(R.string.acception_good), text(r, R.id.textView_summary_general));

        // Leaving the screen asks whether to save; the first positive press opens the remark
        // dialog, whose text goes at the end of the record.
        sr.clickMenuItem(android.R.id.home);                      // leave: save, with a remark
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(named).getView()).setText("Room 101");
        press(named, DialogInterface.BUTTON_POSITIVE);
        assertTrue(r.isFinishing());

        // The saved record is named wy_result@ plus its time and ends in .txt; exactly one must
        // exist.
        File[] txt = dir("wy_data").listFiles((f, n) -> n.startsWith("wy_result@") && n.endsWith(".txt"));
        assertEquals(1, txt.length);
        String saved = new String(Files.readAllBytes(txt[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("【total】\r\nexcellent rate:6/6\r\n"));
        assertTrue(saved.endsWith("【Remarks】\r\nRoom 101\r\n"));
        // the history reads the day and time back from the record's name
        ListView history = (ListView) Robolectric.buildActivity(WangYouHistoryActivity.class,
                new Intent(app, WangYouHistoryActivity.class)).setup().get().findViewById(R.id.listView);
        @SuppressWarnings("unchecked")
        Map<String, String> row = (Map<String, String>) history.getAdapter().getItem(0);
        // The history shows the record's time of day as hh:mm:ss, parsed from the file name.
        assertTrue(row.get(WangYouHistoryActivity.DATE1), row.get(WangYouHistoryActivity.DATE1).matches("\\d{2}:\\d{2}:\\d{2}"));
        // The spreadsheet shares the record's base name and is written in the background; the test
        // waits until it is non-empty, then 300 ms more so jxl reads a finished file.
        final File xls = new File(dir("wy_data/excel"), txt[0].getName().replace(".txt", ".xls"));
        runUntil(() -> xls.length() > 0, 5000);
        Thread.sleep(300);
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Row 2 is the first data row, below the header rows; columns 2, 7, 11 and 17 hold the
        // SSID, the signal verdict, the ping address and the value "1".
        assertEquals(SSID, sheet.getCell(2, 2).getContents());
        assertEquals(r.getString(R.string.pass), sheet.getCell(7, 2).getContents());
        assertEquals("127.0.0.1", sheet.getCell(11, 2).getContents());
        assertEquals("1", sheet.getCell(17, 2).getContents());
    }

    @Test
    public void pingWithNoReplyFallsBackAndCountsItsRound() throws Exception {
        CustomOneKeyCheckMode m = new CustomOneKeyCheckMode();
        m.setModeTitle("Ping only");
        m.setEt_ping_packet_num("2");
        // A packet size of 4 reaches ping as a negative size, so the run cannot use the ping
        // output.
        m.setEt_ping_packet_size("4");                             // "-s -4": ping refuses it and exits 2
        m.setEt_ping_delay("50");
        m.setEt_ping_loss_rate("3");
        m.setEt_ping_addr("127.0.0.1");
        // Three seconds is the lowest speed-test time the mode dialog accepts.
        m.setEt_speed_test_second("3");
        m.setTb_ping(true);
        new CustomOneKeyCheckModeCommit(app).insert(m);
        // Starts the result screen directly with the extras the chooser would add.
        Intent i = new Intent(app, WangYouResultActivity.class).putExtra("ssidfortest", SSID).putExtra("mode", "Ping only");
        final WangYouResultActivity r = Robolectric.buildActivity(WangYouResultActivity.class, i).setup().get();
        runUntil(() -> r.findViewById(R.id.linearLayout_summary).getVisibility() == View.VISIBLE, 15000);
        String log = text(r, R.id.tv_testres);
        // Despite the failed ping, the log shows 0.0% loss and the ping item counted as one
        // passing round.
        assertTrue(log, log.contains(r.getString(R.string.lose_percent) + "0.0%\r\n"));
        assertTrue(log, log.contains("【Ping test】\r\nexcellent rate:1/1\r\n"));
    }

    @Test
    public void resultScreenWithoutAModeJustCloses() throws Exception {
        Intent i = new Intent(app, WangYouResultActivity.class).putExtra("ssidfortest", SSID);
        // With no mode extra the result screen finishes during create.
        assertTrue(Robolectric.buildActivity(WangYouResultActivity.class, i).setup().get().isFinishing());
        i.putExtra("mode", "No such mode");                        // a mode deleted meanwhile
        // A title that matches no stored mode also finishes the screen rather than running
        // anything.
        assertTrue(Robolectric.buildActivity(WangYouResultActivity.class, i).setup().get().isFinishing());
    }

    /** A stored record as the result screen writes it (9 of 10 items good, 3 associations and 1 timeout). */
    private File writeRecord(String date, String total, String remark) throws Exception {
        // Each section's "excellent rate" lines are what the history screens read: 3/3, 0/1 and
        // 3/4 per item, plus the overall total the caller passes in; the remark section is left
        // out when remark is null.
        String r = "===========================\r\nTerminal MAC:02:00:00:00:00:00\r\nTerminal model:Phone\r\n"
                + "Acceptance time:20240102030405\r\nThe current test SSID:\r\n" + SSID + "\r\n"
                + "SSID：TestNet\r\nBSSID：" + BSSID + "(CH.6)\r\nSignal strength:-50dBm\r\nSignal evaluation：Pass\r\n"
                + "Signal strength test over\r\n\r\n"
                + "Ping address:127.0.0.1\r\nLoss rate:0%\r\nShortest:0.02ms\r\nLongest:0.05ms\r\nAverage:0.03ms\r\n"
                + "Ping evaluation：Pass\r\n\tPing test over\r\n\r\n"
                + "Association time:100ms\r\nAssociation time:120ms\r\nAssociation time:140ms\r\n"
                + "Association took longer than 10 s\r\n\t-----Association test over\r\n\r\n"
                + "【total】\r\nSSID：\r\n" + SSID + "\r\n"
                + "【Signal strength test】\r\nexcellent rate:3/3\r\n"
                + "【Ping test】\r\nexcellent rate:0/1\r\n"
                + "【Connection test】\r\nexcellent rate:3/4\r\n"
                + "【total】\r\nexcellent rate:" + total + "\r\n"
                + (remark == null ? "" : "【Remarks】\r\n" + remark + "\r\n");
        // The file name carries the date string, which the history screens sort by and parse the
        // time from.
        File f = new File(dir("wy_data"), "wy_result@" + date + ".txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), r.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void historyRatesRecordsByTheirTotalAndDetailPoolsTheItems() throws Exception {
        // Two records whose names differ only in the day; the later-named one lists first.
        writeRecord("20240102 03-04-05", "9/10", "Room 101");
        writeRecord("20240101 03-04-05", "6/10", null);
        WangYouHistoryActivity h = Robolectric.buildActivity(WangYouHistoryActivity.class,
                new Intent(app, WangYouHistoryActivity.class)).setup().get();
        ListView lv = (ListView) h.findViewById(R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        Map<String, String> newest = (Map<String, String>) lv.getAdapter().getItem(0);
        assertEquals("Room 101", newest.get(WangYouHistoryActivity.COMMENT));
        // A 9/10 total is rated excellent, while 6/10 below is rated only qualified.
        assertEquals(h.getString(R.string.excellent), newest.get(WangYouHistoryActivity.SUMMARY));
        assertEquals("03:04:05", newest.get(WangYouHistoryActivity.DATE1));
        @SuppressWarnings("unchecked")
        Map<String, String> older = (Map<String, String>) lv.getAdapter().getItem(1);
        assertEquals(h.getString(R.string.qualified), older.get(WangYouHistoryActivity.SUMMARY));
        // A record without a remarks section shows the "uncommented" text.
        assertEquals(h.getString(R.string.uncommented), older.get(WangYouHistoryActivity.COMMENT));

        // Clicking row 0 starts the detail screen for the newest record.
        lv.performItemClick(null, 0, 0);
        WangYouHistoryDetailActivity d = Robolectric.buildActivity(WangYouHistoryDetailActivity.class,
                shadowOf(h).getNextStartedActivity()).setup().get();
        assertEquals(3, ((LinearLayout) d.findViewById(R.id.linearLayout_summary_item_1)).getChildCount());
        assertEquals("Room 101", text(d, R.id.textView_comment));
        // 3/3 + 0/1 + 3/4 pooled is 6/8 = 0.75: above 0.7
        assertEquals(d.getString(R.string.acception_good), text(d, R.id.textView_summary_general));
        // btn_sw switches between the summary and the detail view with its buttons.
        d.findViewById(R.id.btn_sw).performClick();                // the details, then back to the summary
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_buttons).getVisibility());
        d.findViewById(R.id.btn_sw).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.linearLayout_summary).getVisibility());
    }

    @Test
    public void historyExportsExcelAndUploadsToAProjectOnlyAfterLogin() throws Exception {
        File record = writeRecord("20240102 03-04-05", "9/10", "Room 101");
        WangYouHistoryActivity h = Robolectric.buildActivity(WangYouHistoryActivity.class,
                new Intent(app, WangYouHistoryActivity.class)).setup().get();

        // Export writes one spreadsheet per record and a combined one in share_excel, then shows a
        // success toast and offers a share chooser.
        shadowOf(h).clickMenuItem(R.id.action_share);             // export
        final File single = new File(dir("wy_data/excel"), "wy_result@20240102 03-04-05.xls");
        final File shared = dir("wy_data/share_excel");
        runUntil(() -> h.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(h).getNextStartedActivity().getAction());
        Sheet one = Workbook.getWorkbook(single).getSheet(0);
        assertEquals(SSID, one.getCell(2, 2).getContents());
        assertEquals(h.getString(R.string.pass), one.getCell(7, 2).getContents());          // 9/10
        // The three association times 100, 120 and 140 ms average to (100 + 120 + 140) / 3 = 120.
        assertEquals("120", one.getCell(23, 2).getContents());                           // average association
        // The single "took longer than 10 s" line counts as one timeout.
        assertEquals("1", one.getCell(24, 2).getContents());                             // timeouts
        assertEquals(h.getString(R.string.pass), one.getCell(25, 2).getContents());       // 3 of 4 associations
        assertEquals(h.getString(R.string.checkOk), one.getCell(16, 2).getContents());    // ping evaluation
        Sheet all = Workbook.getWorkbook(shared.listFiles()[0]).getSheet(0);
        // The combined sheet puts the remark in the first column of the data row.
        assertEquals("Room 101", all.getCell(0, 2).getContents());

        // Without a stored account, upload opens the login screen instead of uploading.
        shadowOf(h).clickMenuItem(R.id.action_upload);            // no account yet
        assertEquals(UserActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        // Stores the account u1 the way a login would, so upload goes ahead.
        OldUserNameData user = new OldUserNameData();
        user.setUsername("u1");
        user.setPassword("pw");
        user.setUserType("1");
        user.writeUserName(user, app);
        // Registers project "u1@Site A" for user u1 on the test server's admin endpoint; the
        // project list the app fetches later comes from here.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "_admin/qrcode").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write("[{\"username\":\"u1\",\"projectName\":\"u1@Site A\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());

        shadowOf(h).clickMenuItem(R.id.action_upload);
        // Confirms the upload; the app then fetches the projects and shows a chooser titled
        // choose_project.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        runUntil(() -> h.getString(R.string.choose_project).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Picking the project uploads the record; a successful upload deletes the local record
        // file, which is what the wait watches for.
        runUntil(() -> !record.exists(), 10000);

        JSONObject up = null;
        // Scans every request the server logged for the upload path; if there are several, the
        // last one wins.
        for (JSONObject rec : server.records()) {
            if ("wmg/qrcode/uploadwangyou".equals(rec.getString("path"))) {
                up = rec.getJSONObject("data");
            }
        }
        assertNotNull(server.records().toString(), up);
        assertEquals("u1", up.getString("userName"));
        assertEquals("u1@Site A", up.getString("projectname"));
        // The uploaded file text is the whole record, remark included.
        assertTrue(up.getString("file"), up.getString("file").endsWith("【Remarks】\r\nRoom 101\r\n"));
        // A copy of the uploaded record is kept under uploaded with an onekeywy prefix in place of
        // wy_result@.
        assertTrue(new File(dir("wy_data/uploaded"), "onekeywy20240102 03-04-05.txt").exists());
        // With its only record uploaded, the history list is empty.
        assertEquals(0, ((ListView) h.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
