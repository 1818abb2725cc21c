/*
 * Runs the roaming tool end to end. The setup screen starts the test screen with the gateway
 * address, the test screen pings while watching the BSSID, and one forced roam from a channel 6 AP
 * to a channel 36 AP is stored in the database and in a text log. The same record is read back
 * through the history list and the result screen, and the history is then cleared. Two shorter
 * tests cover sharing a record that does not exist and the range check on the ping interval. The
 * connection and scan state are set through WangYouJobsTest's helpers before any screen is built.
 */
package cn.com.prirarix.wifibox.activity;

import static cn.com.prirarix.wifibox.activity.WangYouJobsTest.BSSID;
import static cn.com.prirarix.wifibox.activity.WangYouJobsTest.SSID;
import static cn.com.prirarix.wifibox.activity.WangYouJobsTest.runUntil;
import static cn.com.prirarix.wifibox.activity.WifiCheckTestSupport.scan;
import static cn.com.prirarix.wifibox.activity.WangYouJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.database.ManyouCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.ManyouSettingData;

/** Roaming test ("ManYou"): continuous ping of the gateway while the BSSID is watched; a roam is recorded and shown again from the history. */
@RunWith(RobolectricTestRunner.class)
public class ManYouJobsTest {

    /**
     * The roam target, on 5180 MHz.
     */
    private static final String BSSID2 = "aa:bb:cc:dd:ee:02";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void roamIsRecordedWithItsChannelSignalAndLossThenShownFromHistory() throws Exception {
        WangYouJobsTest.connect(app, BSSID, -70, 2437, true);
        // Both APs are in the scan list: the current one on 2437 MHz and the target on 5180 MHz.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                scan(SSID, BSSID, 2437, -70), scan(SSID, BSSID2, 5180, -60)));
        // as the toolbox tile starts it; the address field holds the gateway
        ManYouActivity setup = Robolectric.buildActivity(ManYouActivity.class, new Intent(app, ManYouActivity.class)).setup().get();
        ((TextView) setup.findViewById(R.id.et_ping_interval)).setText("2");
        // The click handler is given some view, and the intent it starts is read back instead of
        // being launched.
        setup.onTestClick(setup.findViewById(R.id.et_text));
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals("127.0.0.1", started.getStringExtra("pingAddr"));
        // the test screen reads the interval chosen here from the saved settings
        assertEquals("2", new ManyouSettingData().readData(app).getEt_ping_interval());

        ActivityController<ManYouTestActivity> c = Robolectric.buildActivity(ManYouTestActivity.class, started).setup();
        final ManYouTestActivity t = c.get();
        // Start time for the 1600 ms minimum wait below.
        final long t0 = System.currentTimeMillis();
        // a reply has come and the signal has been sampled a few times (every 500 ms)
        runUntil(() -> text(t, R.id.speed_ping).length() > 0 && System.currentTimeMillis() > t0 + 1600, 5000);           // a reply has come

        WangYouJobsTest.connect(app, BSSID2, -60, 5180, true);                 // the phone roams to a stronger AP
        // The scan broadcast is sent only after the screen already shows the new BSSID.
        runUntil(() -> BSSID2.equals(text(t, R.id.tv_now_bssid)), 5000);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Waits up to 8000 ms for the head area to reach three children, which is how the roam row
        // is detected.
        runUntil(() -> ((LinearLayout) t.findViewById(R.id.linearLayout_head)).getChildCount() == 3, 8000);
        // Channels come from frequency: (5180 - 5000) / 5 = 36 on 5 GHz, and (2437 - 2407) / 5 = 6
        // on 2.4 GHz.
        assertEquals("CH.36", text(t, R.id.tv_now_channel));
        assertEquals("CH.6", text(t, R.id.tv_pre_channel));

        // Stopping ends the run and stores the record that is read back below.
        t.findViewById(R.id.btn_stop).performClick();
        assertEquals("1", text(t, R.id.tv_roam_num));
        ManyouCheckInfo info = new ManyouCheckInfoCommit(app).getLastestInfo();
        assertEquals(SSID, info.getSsid());
        // One roam and zero lost pings, each number followed by its localized label.
        assertEquals("1" + t.getString(R.string.roaming_times) + "0" + t.getString(R.string.packet_loss_times), info.getResult());
        JSONArray roams = JSONArray.parseArray(info.getJsonSummary());
        // Two entries: index 1 is the roam to BSSID2, with the signal before it (-70) and after it
        // (-60).
        assertEquals(2, roams.size());
        JSONObject roam = roams.getJSONObject(1);
        assertEquals(BSSID2, roam.getString("bssid"));
        assertEquals(36, roam.getIntValue("channel"));
        assertEquals(-70, roam.getIntValue("preRssi"));
        assertEquals(-60, roam.getIntValue("nowRssi"));
        assertEquals(0, roam.getIntValue("loss"));
        assertTrue(roam.getIntValue("interval") >= 20);
        // The log is named after the check time, with each ':' replaced by '-'.
        File log = new File(Environment.getExternalStorageDirectory(),
                "wifim/my_data/manyou@" + info.getCheckTime().replace(':', '-') + ".txt");
        String saved = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The space after the 1 keeps icmp_seq=10 and later numbers from matching.
        assertTrue(saved, saved.contains("icmp_seq=1 "));
        assertTrue(saved, saved.contains(BSSID2 + " CH.36"));
        // The test screen is torn down before the history flow, which starts again from the setup
        // screen.
        c.pause().stop().destroy();

        shadowOf(setup).clickMenuItem(R.id.action_history);
        // The history screen is built from the intent the menu click started.
        ManyouHistoryActivity h = Robolectric.buildActivity(ManyouHistoryActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) h.findViewById(R.id.lv_manyou_history);
        assertEquals(1, lv.getAdapter().getCount());
        // Clicking row 0 starts the result screen for that record.
        lv.performItemClick(null, 0, 0);
        ManYouResultActivity r = Robolectric.buildActivity(ManYouResultActivity.class,
                shadowOf(h).getNextStartedActivity()).setup().get();
        assertEquals("1", text(r, R.id.tv_roam_num));
        // The result screen shows exactly the text saved in the log file.
        assertEquals(saved, text(r, R.id.tv_testres));
        assertEquals(4, ((LinearLayout) r.findViewById(R.id.linearLayout_head)).getChildCount());   // roam rows + share block

        shadowOf(h).clickMenuItem(R.id.action_clear);
        // Confirms the clear dialog.
        WangYouJobsTest.press(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(),
                android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new ManyouCheckInfoCommit(app).getAllInfo().size());
        assertEquals(View.VISIBLE, h.findViewById(R.id.textView_no_history).getVisibility());
    }

    @Test
    public void shareOfAMissingRecordDoesNotCrash() {
        // The id 4242 names no record, since no history has been stored in this test.
        ManYouResultActivity r = Robolectric.buildActivity(ManYouResultActivity.class,
                new Intent(app, ManYouResultActivity.class).putExtra("historyId", 4242)).setup().get();
        shadowOf(r).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(r).getNextStartedActivity());          // nothing to share, nothing sent
    }

    @Test
    public void settingsScreenSavesOnlyValuesInRange() {
        ManyouSettingActivity s = Robolectric.buildActivity(ManyouSettingActivity.class,
                new Intent(app, ManyouSettingActivity.class)).setup().get();
        ((TextView) s.findViewById(R.id.et_ping_interval)).setText("0.1");
        shadowOf(s).clickMenuItem(android.R.id.home);             // below 0.2 s: refused, the screen stays
        // A refused value shows as a dialog while the screen stays open.
        assertTrue(!s.isFinishing() && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((TextView) s.findViewById(R.id.et_ping_interval)).setText("2");
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        // The accepted value is what the next read of the settings returns.
        assertEquals("2", new ManyouSettingData().readData(app).getEt_ping_interval());
    }
}
