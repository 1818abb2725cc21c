/*
 * Looks up vendor names for MAC addresses through the OUILookup singleton after loading its tables
 * from the application context. It checks letter case, the dashed form, the fallback table and
 * misses.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OUILookupTest {

    @Test
    public void namesVendorsFromTheShippedTables() {
        Context context = RuntimeEnvironment.getApplication();
        OUILookup lookup = OUILookup.getInstance();
        // Called before any lookup so that the tables are in place.
        lookup.initOuiMap(context);

        // wireless table, any case, dash form through formatForOuiLookup
        assertEquals("Apple, Inc.", lookup.ouiLookup(context, "00:1B:63:12:34:56", false));
        // formatForOuiLookup rewrites the dashed form before the lookup, and upper-case hex also
        // matches.
        assertEquals("HUAWEI TECHNOLOGIES CO.,LTD", lookup.ouiLookup(context, lookup.formatForOuiLookup("28-6E-D4-00-00-01"), true));
        // others table is the fallback
        assertEquals("FIBRONICS LTD.", lookup.ouiLookup(context, "00:00:0d:aa:bb:cc", false));
        // a miss or an empty address names no vendor
        assertEquals("Unknown manufacturer", lookup.ouiLookup(context, "fe:ff:ff:00:00:00", false));
        // An empty address gets the same fallback text as a prefix with no match.
        assertEquals("Unknown manufacturer", lookup.ouiLookup(context, "", false));
    }
}
