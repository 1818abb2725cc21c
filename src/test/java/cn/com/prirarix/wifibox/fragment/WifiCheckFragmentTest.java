/*
 * Calls WifiCheckFragment's private lite-ping parser through reflection and checks both its return
 * value and the loss rate it records.
 */
package cn.com.prirarix.wifibox.fragment;

import static org.junit.Assert.assertEquals;

import cn.com.prirarix.wifibox.common.WifiCheckSummary;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckFragmentTest {

    /**
     * The fallback ping (used when /system/bin/ping gives no output) reports loss in percent like
     * the ping parser, so 1 lost of 5 (20 %) fails a 3 % limit and is uploaded as 20.
     */
    @Test
    public void litePingLossIsAPercentAgainstTheLimit() throws Exception {
        WifiCheckFragment fragment = new WifiCheckFragment();
        WifiCheckSummary summary = new WifiCheckSummary();
        // The parser records into the fragment's summary, so a fresh summary is injected here to
        // be read afterwards.
        Field f = WifiCheckFragment.class.getDeclaredField("mCheckSummary");
        f.setAccessible(true);
        f.set(fragment, summary);
        Method parse = WifiCheckFragment.class.getDeclaredMethod("litePingResultParser",
                Map.class, int.class, float.class, float.class);
        parse.setAccessible(true);

        Map<String, Object> lite = new HashMap<>();
        lite.put("dt", 12.0);
        lite.put("recv", 4);
        lite.put("min", 10.0);
        lite.put("max", 15.0);
        // 4 of 5 received: (5 - 4) / 5 = 20 %, which is above the 3 % limit, so the parser returns
        // -1 and records 20.
        assertEquals(-1, parse.invoke(fragment, lite, 5, 80f, 3f));
        assertEquals(20f, summary.getPingLossRateList().get(0), 0.001f);

        lite.put("recv", 5);
        // All 5 received means 0 % loss, so the parser returns 1.
        assertEquals(1, parse.invoke(fragment, lite, 5, 80f, 3f));
        // Each call appends to the list, so this result sits at index 1.
        assertEquals(0f, summary.getPingLossRateList().get(1), 0.001f);
    }
}
