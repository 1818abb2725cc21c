/*
 * Checks the web-access screen in two runs: one where the page reports that it finished and one
 * where it never does. Each run builds the activity with a "url" extra. It then reads back the
 * result code and the "timeout" and "time" extras that the activity sets as it finishes.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import cn.com.prirarix.wifibox.R;

/** The web step of the one-key and walking tests: a loaded page returns its time, a page that never loads a timeout. */
@RunWith(RobolectricTestRunner.class)
public class WebAccessActivityTest {

    /**
     * Builds, creates, starts and resumes the activity, so its page load has already begun by the
     * time this returns.
     */
    private static WebAccessActivity start(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebAccessActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(WebAccessActivity.class, intent).setup().get();
    }

    @Test
    public void loadedPageReturnsItsTimeAndStalledPageTimesOut() {
        WebAccessActivity a = start("127.0.0.1/index.html");
        WebView web = (WebView) a.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/index.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test calls the client's finish callback by
        // hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/index.html");
        ShadowActivity done = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, done.getResultCode());
        // The fallback of true makes a missing extra fail as well as a wrong one.
        assertFalse(done.getResultIntent().getBooleanExtra("timeout", true));
        assertTrue(done.getResultIntent().getLongExtra("time", -1) >= 0);

        WebAccessActivity stalled = start("http://127.0.0.1/never");
        // No finish callback ever arrives here, so moving the main looper's clock 21 seconds
        // forward lets the activity's delayed timeout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(stalled.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stalled).getResultCode());
        assertTrue(shadowOf(stalled).getResultIntent().getBooleanExtra("timeout", false));
    }
}
