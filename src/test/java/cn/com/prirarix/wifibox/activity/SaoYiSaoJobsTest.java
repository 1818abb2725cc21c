/*
 * Checks the scan web screen and its JavaScript bridge named appscan, with the TestServer rule
 * answering the app's requests. Setup stores project data for two APs and a logged-in user "ann",
 * which sets the username in the page URL. The test calls the bridge's methods by reflection as
 * the page would: downloadConfig shows an AC chooser and writes one config file, downloadPlan
 * writes an .xls, and capture round-trips through the scanner screen. It then checks which links
 * stay in the WebView and that a late handler message after finish adds no dialog.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.TestServer;

/** Scan ("SaoYiSao", zh): the web page's appscan bridge saves the files it names; the capture screen returns the text. */
@RunWith(RobolectricTestRunner.class)
public class SaoYiSaoJobsTest {
    /**
     * A fresh server per test serves the responses the screen fetches.
     */
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Two APs of project "ann@Hotel" on different ACs and buildings, so the AC chooser and the
        // plan each have two distinct rows to show.
        ZhTestSupport.admin(server, "qrcode", "[{\"username\":\"ann\",\"projectName\":\"ann@Hotel\",\"acip\":\"192.0.2.1\",\"building\":\"A\",\"name\":\"AP1\",\"mac\":\"aa:bb:cc:00:00:01\",\"config\":\"ap AP1 ac 192.0.2.1\"},"
                + "{\"username\":\"ann\",\"projectName\":\"ann@Hotel\",\"acip\":\"192.0.2.2\",\"building\":\"B\",\"name\":\"AP2\",\"mac\":\"aa:bb:cc:00:00:02\",\"config\":\"ap AP2 ac 192.0.2.2\"}]");
        // The stored user supplies the username the page URL carries.
        OldUserNameData user = new OldUserNameData();
        user.setUsername("ann");
        user.setUserType("2");
        new OldUserNameData().writeUserName(user, app);
    }

    @Test
    public void bridgeSavesConfigAndPlanAndCaptureReturnsText() throws Exception {
        // setup() loads the start page; the URL check below shows it ends with the stored
        // username.
        SaoYiSaoWebActivity web = Robolectric.buildActivity(SaoYiSaoWebActivity.class, new Intent(app, SaoYiSaoWebActivity.class)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.wv_webtest);
        ShadowWebView page = shadowOf(view);
        assertTrue(page.getLastLoadedUrl().endsWith("boxSelectProject?username=ann"));
        // The bridge object the page sees is taken from the shadow, so its methods can be called
        // without a real page.
        Object appscan = page.getJavascriptInterface("appscan");

        // downloadConfig: the AC list of the project, then the configuration of the chosen AC
        ReflectionHelpers.callInstanceMethod(appscan, "downloadConfig", ReflectionHelpers.ClassParameter.from(String.class, "ann@Hotel"));
        // The AC chooser appears after the background fetch; the poll waits up to 10 s for it.
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null; }
        }, 10000);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, choose.getListView().getCount());   // all, two ACs, APs without AC, by building
        // Index 0 is "all" and index 1 the first AC, so index 2 is 192.0.2.2.
        assertEquals("192.0.2.2", choose.getListView().getItemAtPosition(2));
        shadowOf(choose).clickOnItem(2);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder and file name come from the text after "@", e.g. "ann@Hotel" gives "Hotel"
        // and "config-Hotel-AC-192.0.2.2.txt".
        final File config = new File(Environment.getExternalStorageDirectory(), "wifim/txt/AP配置/Hotel/config-Hotel-AC-192.0.2.2.txt");
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return config.length() > 0; }
        }, 10000);
        // Only the chosen AC's AP is written, one line ended by CRLF.
        assertEquals("ap AP2 ac 192.0.2.2\r\n", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));

        // downloadPlan: the project's AP plan as .xls
        ReflectionHelpers.callInstanceMethod(appscan, "downloadPlan", ReflectionHelpers.ClassParameter.from(String.class, "ann@Hotel"));
        final File plans = new File(Environment.getExternalStorageDirectory(), "wifim/excel/AP规划/Hotel");
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            // The folder exists only after the download writes it, hence the null check before
            // counting files.
            public Boolean call() { return plans.list() != null && plans.list().length == 1 && plans.listFiles()[0].length() > 0; }
        }, 10000);
        String plan = new String(Files.readAllBytes(plans.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        // The name is the project plus a 14-digit timestamp, e.g. "Hotel_20240102030405.xls".
        assertTrue(plans.list()[0].matches("Hotel_\\d{14}\\.xls"));
        // The content is tab-separated text with building, AC address, AP name and MAC, and both
        // APs appear.
        assertTrue(plan.contains("A\t192.0.2.1\tAP1\taa:bb:cc:00:00:01") && plan.contains("B\t192.0.2.2\tAP2"));

        // capture: the scanner screen returns the text, which goes back to the page
        ReflectionHelpers.callInstanceMethod(appscan, "capture");
        // capture posts its work to the main thread, so the looper is idled before the started
        // scanner intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent scan = shadowOf(web).getNextStartedActivityForResult().intent;
        SaoYiSaoCaptureActivity capture = Robolectric.buildActivity(SaoYiSaoCaptureActivity.class, scan).setup().get();
        AccountTest.type(capture, R.id.editText_qrcode, "SN:G1Q'7");
        capture.findViewById(R.id.button_capture_done).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture screen's own result intent is handed back to the web screen as the scanner's
        // answer.
        shadowOf(web).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // The single quote in "SN:G1Q'7" comes back escaped as \' so the JavaScript string literal
        // in the callback URL stays whole.
        assertEquals("javascript:appCaptureCallback('SN:G1Q\\'7')", page.getLastLoadedUrl());

        // a link within the scan site loads here; one to another site opens in the browser, away from the bridge
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://wis.vendor.example/wischat-web/app/saoyisao/next");
        assertEquals("https://wis.vendor.example/wischat-web/app/saoyisao/next", page.getLastLoadedUrl());
        // For a link to another host the WebView's last URL stays unchanged, and a VIEW intent
        // carries the link out instead.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page");
        assertEquals("https://wis.vendor.example/wischat-web/app/saoyisao/next", page.getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // a download that ends after the screen has closed shows no dialog
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // After finish, a success message sent straight to the handler must not show a dialog; the
        // latest dialog stays the same object.
        web.finish();
        web.mHandler.sendEmptyMessage(SaoYiSaoWebActivity.DOWNCONFIG_SUCCESS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
