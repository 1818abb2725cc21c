/*
 * Runs the LAN device scan against a subnet narrowed to a single probe address, waits for the scan
 * to end, and checks the result list and the share path. The DHCP info is set before the activity
 * is built, so the screen reads the tiny subnet from its first scan.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the LAN device scan, opened as the Toolbox "find buddy" tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceActivityTest {

    @Test
    public void scansTheLocalSubnetListsThisPhoneAndSharesThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiCheckTestSupport.connect(app, Collections.<ScanResult>emptyList());
        // this phone is 127.0.0.2 in a /30 with no gateway: the only address to probe is 127.0.0.1
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = WifiCheckTestSupport.ip(127, 0, 0, 2);
        dhcp.netmask = WifiCheckTestSupport.ip(255, 255, 255, 252);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        final FindDeviceActivity activity = Robolectric.buildActivity(FindDeviceActivity.class,
                new Intent(app, FindDeviceActivity.class)).setup().get();
        // The stats block turning visible marks the end of the scan, and up to 20000 ms is allowed
        // for it.
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.stats).getVisibility() == View.VISIBLE;
            }
        }, 20000));
        // Progress reads 100 once the probing is done.
        assertEquals("100", ((TextView) activity.findViewById(R.id.progress)).getText().toString());
        // 127.0.0.1 answers but has no MAC in the ARP table, so only this phone is listed, with its vendor
        assertEquals("1", ((TextView) activity.findViewById(R.id.textView_total)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.ListView);
        // Builds row 0 straight from the adapter, so no layout pass is needed to inspect it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("127.0.0.2", ((TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_me).getVisibility());
        // The phone's own row shows the unknown-vendor string as its vendor.
        assertEquals(activity.getString(R.string.unknown_manu), ((TextView) row.findViewById(R.id.tv_manu_name)).getText().toString());

        // share: the list picture goes to the media store, then to the chooser
        WifiCheckTestSupport.forgetFileProviderRoots();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // 200 ms of looper time lets the share's posted work reach the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and its image type shows a
        // picture is shared.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // This class has no cleanup hook, so the screen is finished inside the test.
        activity.finish();
    }
}
