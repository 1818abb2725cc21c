/*
 * Drives the one-key Wi-Fi check end to end under Robolectric against a local test server, then
 * checks what the check stored, uploaded and opened. The first test fakes a connection and a scan
 * list and points the web step at the server. It pumps the main looper until the check screen
 * finishes, answering each page load along the way. It then reads the stored row through the id in
 * the started intent and waits for the upload to reach the server. The second test starts with no
 * connection and hands a finished result to notifyFinish while the server setting points at a
 * closed port, so the upload fails and the result is kept on disk.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleepSystemClock.class)
public class WifiCheckActivityTest {
    @Rule
    public final TestServer server = new TestServer();

    /** J2: one-key check of the connected Wi-Fi, from the check screen to the stored row, the upload and the result screen. */
    @Test
    public void oneKeyCheckScoresStoresUploadsAndOpensTheResult() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        WifiCheckTestSupport.connect(app, Arrays.asList(
                WifiCheckTestSupport.scan(WifiCheckTestSupport.SSID, WifiCheckTestSupport.BSSID, 2437, -50),
                // a second radio of the connected AP on the same channel: not interference
                WifiCheckTestSupport.scan(WifiCheckTestSupport.SSID, "02:bb:cc:dd:ee:05", 2437, -75),
                WifiCheckTestSupport.scan("Neighbour", "11:22:33:44:55:66", 2437, -60),
                WifiCheckTestSupport.scan("Adjacent", "66:55:44:33:22:11", 2447, -70)));

        DefaultSaveData.writeStringData(app, "HTTPTEST_EN", server.url());   // the page the web step loads
        // Compared as a difference, so rows already in the table don't break the count.
        int rowsBefore = new WifiCheckInfoCommit(app).getCountOfAll();
        final WifiCheckActivity activity = Robolectric.buildActivity(WifiCheckActivity.class,
                new Intent(app, WifiCheckActivity.class)).setup().get();
        final WebView web = (WebView) activity.findViewById(R.id.webView);
        assertTrue("check did not finish", WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            // Holds the last URL already answered, so each newly requested page gets exactly one
            // full-progress callback; the same URL requested twice in a row is answered only once.
            private String loading;

            @Override
            public Boolean call() {
                // the WebView has no engine here: each page the check asks for finishes loading at once
                ShadowWebView shadowWeb = shadowOf(web);
                if (shadowWeb.getLastLoadedUrl() != null && !shadowWeb.getLastLoadedUrl().equals(loading)) {
                    loading = shadowWeb.getLastLoadedUrl();
                    shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
                }
                // The check screen finishing marks that scoring and storing are done.
                return activity.isFinishing();
            }
        }, 90000));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiCheckResultActivity.class.getName(), next.getComponent().getClassName());
        WifiCheckInfoCommit commit = new WifiCheckInfoCommit(app);
        assertEquals(rowsBefore + 1, commit.getCountOfAll());
        WifiCheckResult r = commit.getInfoById(next.getLongExtra("_id", -1));
        assertEquals(WifiCheckTestSupport.SSID, r.getSsid());
        // rssi -50 (40) + slight interference (30) + no association samples on Android 10+ (20)
        assertEquals(90, r.getSignalScore());
        // both pings, the page load and the speed test against the local server pass
        assertEquals(100, r.getExpScore());
        // The second radio shares the connected SSID and frequency and is left out, so only the
        // other network on the same frequency counts as co-channel.
        assertEquals("11:22:33:44:55:66", r.getCoChannelList());
        // The AP at 2447 MHz, 10 MHz away from the connected one, is listed as a neighbour rather
        // than as co-channel.
        assertEquals("66:55:44:33:22:11", r.getNeighbourList());
        // The int sum is divided by a float, so the rate keeps its fraction. For example, a safety
        // score of 50 gives 240 / 300 = 0.8, which is not above 0.8 and so expects the good grade.
        float rate = (r.getSignalScore() + r.getExpScore() + r.getSafetyScore()) / 300.0f;
        int grade = rate > 0.8 ? R.string.excellent_single : rate > 0.6 ? R.string.good : R.string.poor;
        assertEquals(app.getString(grade), r.getOverall());
        assertTrue(r.getJsonSummary().contains(app.getString(R.string.basic_info)));
        // no co-channel AP is stronger than the -50 dBm threshold
        assertTrue(r.getJsonSummary(), r.getJsonSummary().contains(
                app.getString(R.string.overThrInterfereNumber) + "0" + app.getString(R.string.ge)));


        assertTrue("no upload", WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded() != null;
            }
        }, 20000));
        // Takes the first recorded request to the upload path; its "data" object carries the
        // checked network.
        JSONObject data = uploaded().getJSONObject("data");
        assertEquals(WifiCheckTestSupport.SSID, data.getString("ssid"));
        assertEquals(2, data.getJSONObject("pingResult").getJSONArray("resultList").size());
        // After a successful upload, the folder for kept results is either absent or empty.
        assertTrue(!new File(FileOperationUtil.getTxtDirectoryWifiCheck()).exists()
                || new File(FileOperationUtil.getTxtDirectoryWifiCheck()).list().length == 0);
    }

    /** Without a Wi-Fi connection the check screen closes; a result whose upload fails is kept on disk. */
    @Test
    public void noWifiClosesAndAFailedUploadIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiCheckTestSupport.grant(app);
        final WifiCheckActivity activity = Robolectric.buildActivity(WifiCheckActivity.class,
                new Intent(app, WifiCheckActivity.class)).setup().get();
        // Only permissions are granted and no connection info is set, so the screen finishes
        // during setup.
        assertTrue(activity.isFinishing());

        // This must be set before notifyFinish, so that the upload goes to a port nothing listens
        // on.
        System.setProperty(Property.SERVER_PROPERTY, "http://127.0.0.1:1/");   // a closed port
        WifiCheckResult result = new WifiCheckResult();
        result.setCheckTime("2024-01-02 03:04:05");
        activity.notifyFinish(2, "{\"ssid\":\"TestNet\"}", result);
        // The kept file is named after the check time, with colons turned into hyphens and ".txt"
        // added.
        final File kept = new File(FileOperationUtil.getTxtDirectoryWifiCheck(), "2024-01-02 03-04-05.txt");
        assertTrue("failed upload not kept", WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kept.exists();
            }
        }, 20000));
        // A screen is still started even though the upload failed.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the first request the server recorded under the upload path, or null while none has
     * arrived.
     */
    private JSONObject uploaded() {
        for (JSONObject rec : server.records()) {
            if ("wmg/cubetest/postCubeTestResult2".equals(rec.getString("path"))) {
                return rec;
            }
        }
        return null;
    }
}
