package cn.com.prirarix.wifibox.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Device state for the Wi-Fi check tests: a Wi-Fi connection to "TestNet" on channel 6 whose
 * phone address is 127.0.0.2 and whose gateway and DNS are 127.0.0.1, so pings and the LAN scan
 * (127.0.0.0/24) stay on the loopback interface, plus a scan list.
 */
public final class WifiCheckTestSupport {
    static final String SSID = "TestNet";
    static final String BSSID = "aa:bb:cc:dd:ee:01";

    private WifiCheckTestSupport() {
    }

    static int ip(int a, int b, int c, int d) {
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    static ScanResult scan(String ssid, String bssid, int frequency, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.frequency = frequency;
        r.level = level;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.channelWidth = ScanResult.CHANNEL_WIDTH_20MHZ;
        return r;
    }

    static void grant(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void connect(Application app, List<ScanResult> scans) throws Exception {
        grant(app);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = shadowOf(info);
        si.setSSID(SSID);
        si.setBSSID(BSSID);
        si.setRssi(-50);
        si.setFrequency(2437);
        si.setNetworkId(1);
        si.setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(127, 0, 0, 2);
        dhcp.gateway = ip(127, 0, 0, 1);
        dhcp.dns1 = ip(127, 0, 0, 1);
        dhcp.netmask = ip(255, 255, 255, 0);
        shadowOf(wm).setDhcpInfo(dhcp);
        shadowOf(wm).setScanResults(new ArrayList<ScanResult>(scans));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Runs the main looper (advancing its clock) until done is true or timeoutMs of real time pass. */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * FileProvider keeps the roots it read on first use in a static cache, but each test gets a
     * new external-storage folder: forget them so a share in this test resolves under its own.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
