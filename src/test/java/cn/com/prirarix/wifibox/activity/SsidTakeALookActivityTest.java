/*
 * Opens SsidTakeALookActivity over a scripted Wi-Fi scan and checks its charts through what they
 * draw. The open helper connects through WifiCheckTestSupport with six scan results, marks Wi-Fi
 * as connected, passes the isChannelJudge extra and idles the main looper. The chart helper then
 * finds a band page's view by its section_number argument. The drawnTexts helper renders that view
 * onto a Canvas that records each drawText call instead of painting. One test checks which SSID
 * names appear per band and after a grid tap, and the other turns the x of the best and worst
 * labels back into channel numbers.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.customview.InterfereViewVertical;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J5: the interference and channel-grade charts, opened as the Toolbox tiles open them. */
@RunWith(RobolectricTestRunner.class)
public class SsidTakeALookActivityTest {
    /**
     * Width of the recording bitmap in px. The column maths below derive from it: 750 / 7.5 = 100
     * px of axis, and (750 − 100) / 13 = 50 px per channel.
     */
    private static final int WIDTH = 750;

    private SsidTakeALookActivity open(boolean channelJudge) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The connected AP is at 2437 MHz (channel 6). Others sit on channels 1, 6, 11 and 13 of
        // 2.4 GHz, plus one at 5180 MHz in 5 GHz. Two entries are named Cafe, so that SSID has the
        // most APs.
        WifiCheckTestSupport.connect(app, Arrays.asList(
                WifiCheckTestSupport.scan(WifiCheckTestSupport.SSID, WifiCheckTestSupport.BSSID, 2437, -50),
                WifiCheckTestSupport.scan("Busy", "00:00:0c:00:00:01", 2412, -40),
                WifiCheckTestSupport.scan("Cafe", "00:00:0c:00:00:02", 2437, -55),
                WifiCheckTestSupport.scan("Cafe", "00:00:0c:00:00:03", 2462, -60),
                WifiCheckTestSupport.scan("Edge", "00:00:0c:00:00:04", 2472, -80),
                WifiCheckTestSupport.scan("Fast5", "00:00:0c:00:00:05", 5180, -50)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type NetworkInfo and the active one are set, so either query reports
        // connected Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Intent intent = new Intent(app, SsidTakeALookActivity.class);
        intent.putExtra("isChannelJudge", channelJudge);
        SsidTakeALookActivity activity = Robolectric.buildActivity(SsidTakeALookActivity.class, intent).setup().get();
        // Idling lets the pages' posted work finish before the charts are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The chart of one band page (section 0 is 2.4G, 3 is 5.2G). */
    private static InterfereViewVertical chart(SsidTakeALookActivity activity, int section) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A page is matched by its section_number argument and must already have a view; pages
            // not yet created are skipped.
            if (f.getArguments() != null && f.getArguments().getInt("section_number") == section && f.getView() != null) {
                return (InterfereViewVertical) f.getView().findViewById(R.id.viewInterfere_vertical);
            }
        }
        throw new AssertionError("no chart for section " + section);
    }

    /** Draws the view and returns each text it writes with the x it is centred on. */
    private static Map<String, Float> drawnTexts(View view) {
        final Map<String, Float> texts = new HashMap<>();
        // Only this drawText overload is captured, keyed by text, so a text drawn twice keeps its
        // last x. The height of 850 px only gives the view room to draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, 850, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, x);
            }
        };
        view.draw(canvas);
        return texts;
    }

    @Test
    public void chartsDrawEachBandAndTheSsidFilterHidesAName() throws Exception {
        SsidTakeALookActivity activity = open(false);

        Map<String, Float> band24 = drawnTexts(chart(activity, 0));
        assertTrue(band24.keySet().containsAll(Arrays.asList("Busy", "Cafe", "Edge")));
        // Fast5 at 5180 MHz is absent from the 2.4 GHz page and present on section 3.
        assertFalse(band24.containsKey("Fast5"));
        assertTrue(drawnTexts(chart(activity, 3)).containsKey("Fast5"));

        // the top grid lists the connected SSID first, then the SSID with most APs: tapping it filters it out
        GridView grid = (GridView) activity.findViewById(R.id.gridView_top);
        View cell = grid.getAdapter().getView(1, null, grid);
        // performItemClick fires the grid's item listener for position 1 as a tap would.
        grid.performItemClick(cell, 1, 1);
        Map<String, Float> filtered = drawnTexts(chart(activity, 0));
        // Cafe is gone from the redrawn chart while Busy, which was not filtered, is still drawn.
        assertFalse(filtered.containsKey("Cafe"));
        assertTrue(filtered.containsKey("Busy"));
        activity.finish();
    }

    @Test
    public void channelGradeNamesTheBestAndWorstChannel() throws Exception {
        SsidTakeALookActivity activity = open(true);

        Map<String, Float> texts = drawnTexts(chart(activity, 0));
        // 13 channel columns right of a 100 px axis: column of channel c is centred on 100 + (c - 0.5) * 50
        float ordinate = WIDTH / 7.5f;
        float column = (WIDTH - ordinate) / 13;
        String best = activity.getString(R.string.best);
        String worst = activity.getString(R.string.worst);
        // grades (own AP on 6 left out): 1:60 2:45 3:15 4:11.25 5:33.75 6:45 7:33.75 8:11.25 9:10 10:30 11:45 12:45 13:30
        assertEquals(9, Math.round((texts.get(best) - ordinate) / column + 0.5f));
        assertEquals(1, Math.round((texts.get(worst) - ordinate) / column + 0.5f));
        activity.finish();
    }
}
