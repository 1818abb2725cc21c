/*
 * Stores one finished check directly in the database, with a JSON summary shaped like the one the
 * check screen writes. It then walks from the result screen to the detail screen and exports the
 * Word report. Before exporting, the test creates both export folders and copies the .doc template
 * from assets into the Word folder. It exports twice through the save menu and its popup, then
 * compares the two file sizes. It also checks that a share chooser wrapping a send intent was
 * started, and reads the report back with HWPF to confirm the placeholders were filled from the
 * summary.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hwpf.HWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckResultActivityTest {

    /**
     * One label/value pair of a summary section, stored under the keys "title" and "content".
     */
    private static JSONObject row(String title, String content) {
        JSONObject o = new JSONObject();
        o.put("title", title);
        o.put("content", content);
        return o;
    }

    /**
     * Builds one summary section: its title, an optional description, the logo as the enum's
     * ordinal and its rows in a "sideBySide" array.
     */
    private static JSONObject subject(String title, WifiCheckUtil.LOGO_ID_ARRAY logo, String description, JSONObject... rows) {
        JSONObject o = new JSONObject();
        o.put("subjectTitle", title);
        o.put("description", description);
        // Stored as an ordinal, so reordering the enum constants changes which logo a stored
        // summary points at.
        o.put("logoId", logo.ordinal());
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) {
            a.add(r);
        }
        o.put("sideBySide", a);
        return o;
    }

    /** A stored check as the check screen writes it: basic info, gateway ping and terminals. */
    private static long storeResult(Application app) {
        JSONArray summary = new JSONArray();
        summary.add(subject(app.getString(R.string.basic_info), WifiCheckUtil.LOGO_ID_ARRAY.LOGO_BASE, null,
                row(app.getString(R.string.wifi_name), "TestNet"),
                row(app.getString(R.string.internal_ip_address), "127.0.0.2"),
                row("DNS", "127.0.0.1")));
        summary.add(subject(app.getString(R.string.connectivity) + app.getString(R.string.gateway),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_GATEWAY, null,
                row(app.getString(R.string.ip_address), "127.0.0.1"),
                row(app.getString(R.string.avg_delay), "0.05ms")));
        // This section has no rows, so its count is carried in the description alone.
        summary.add(subject(app.getString(R.string.online_terminal_num), WifiCheckUtil.LOGO_ID_ARRAY.LOGO_TERMINALS,
                "1" + app.getString(R.string.ge)));
        WifiCheckResult r = new WifiCheckResult();
        r.setSsid("TestNet");
        r.setBssid("aa:bb:cc:dd:ee:01");
        r.setApOui("Maker");
        r.setMobileModel("Robolectric");
        r.setCheckTime("2024-01-02 03:04:05");
        r.setSignalValue(-50);
        r.setSignalScore(90);
        r.setExpScore(75);
        r.setSafetyScore(66);
        r.setOverall(app.getString(R.string.good));
        r.setSpeed("20.0");
        r.setInterfereOk(true);
        r.setNeighbourList("66:55:44:33:22:11");
        r.setCoChannelList("11:22:33:44:55:66");
        r.setScanResultList("[]");
        // One terminal entry, matching the count of one given in the terminals section.
        r.setBuddyList("[{\"ip\":\"127.0.0.2\",\"manu\":\"Maker\",\"mac\":\"02:00:00:00:00:00\"}]");
        // The summary is stored as a JSON string, and the result and detail screens read it back
        // from there.
        r.setJsonSummary(summary.toJSONString());
        return new WifiCheckInfoCommit(app).insert(r);
    }

    /** J3: the result screen opens the detail screen, which exports the filled .doc report (twice) and shares it. */
    @Test
    public void resultOpensDetailWhichExportsTheWordReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so that the export can write its files.
        WifiCheckTestSupport.grant(app);
        long id = storeResult(app);

        Intent toResult = new Intent(app, WifiCheckResultActivity.class);
        toResult.putExtra("_id", id);
        WifiCheckResultActivity result = Robolectric.buildActivity(WifiCheckResultActivity.class, toResult).setup().get();
        assertEquals("TestNet", ((TextView) result.findViewById(R.id.textView_ssid)).getText().toString());
        // Robolectric does not launch the detail screen; its intent is taken here and used below
        // to build that screen.
        result.findViewById(R.id.button_detail).performClick();
        Intent toDetail = shadowOf(result).getNextStartedActivity();
        assertEquals(WifiCheckResultDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        // WelcomeActivity makes the export folders and copies the report template at start
        new File(FileOperationUtil.getExcelDirectory()).mkdirs();
        // Both folders must exist: the template is copied into the Word folder and the report is
        // written to the Excel folder.
        new File(FileOperationUtil.getWordDirectory()).mkdirs();
        try (InputStream in = app.getAssets().open("EnglishTest.doc");
             OutputStream out = new FileOutputStream(FileOperationUtil.getWordDirectory() + "EnglishTest.doc")) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; try-with-resources
            // closes both streams.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        WifiCheckResultDetailActivity detail = Robolectric.buildActivity(WifiCheckResultDetailActivity.class, toDetail)
                .setup().get();
        // Expected report path: the Excel folder, then the report-name string, then the check time
        // with colons turned into hyphens and a ".doc" ending.
        File doc = new File(FileOperationUtil.getExcelDirectory() + app.getString(R.string.mohoo_test_report)
                + "2024-01-02 03-04-05.doc");
        long[] sizes = new long[2];
        // Each pass opens the save menu, picks the tv_excel entry in the popup and records the
        // report's size right after.
        for (int i = 0; i < 2; i++) {
            shadowOf(detail).clickMenuItem(R.id.action_save);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.tv_excel).performClick();
            sizes[i] = doc.length();
        }
        // Only the first size needs to be checked as nonzero, because the equality check below
        // covers the second.
        assertTrue(sizes[0] > 0);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Equal sizes show that the second export writes the same report in place instead of
        // adding to it.
        assertEquals("a second export replaces the report", sizes[0], sizes[1]);
        String text;
        try (FileInputStream in = new FileInputStream(doc)) {
            text = new HWPFDocument(in).getRange().text();
        }
        assertTrue(text, text.contains("Wi-Fi name: TestNet"));
        assertTrue(text, text.contains("DNS: 127.0.0.1"));
        // This "IP address" line comes from the gateway section; the phone's own address in basic
        // info is a different one.
        assertTrue(text, text.contains("IP address: 127.0.0.1"));
        assertTrue(text, text.contains("Online terminals: 1"));
        // "$DNS$" is a template placeholder, and none may be left after the report is filled.
        assertFalse(text, text.contains("$DNS$"));
    }
}
