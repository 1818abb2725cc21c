/*
 * Static Android Wi-Fi helpers that read the current connection, map frequencies and scan channels
 * into chart indexes, turn scan capability flags into security codes and labels, and save or
 * connect to networks through WifiManager. The connect path is doWifiConnect →
 * getWifiConfiguration (lookup by quoted SSID and security string) → connectToNewNetwork or
 * connectToConfiguredNetwork. Both connect methods raise the target's priority above every saved
 * network, save, look the stored entry up again and then enable it. Security is passed between
 * methods as the decimal string of a SECURITY_* code, so "0" means open, and every lookup compares
 * these strings.
 */
package cn.com.prirarix.wifibox.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WifiUtil {
    // wifi mac address represent
    public static final String invalidMac = "00:00:00:00:00:00";

    // wifi信号强度下限
    public static final int minSignal = -100;
    /**
     * Band selectors; getChannelIndexList(HashMap, int) and getChannelList(int) read 1 as 2.4 GHz,
     * and getChannelIndexList(HashMap, int) treats any other value as 5 GHz.
     */
    public static final int TYPE_2G = 1;
    public static final int TYPE_5G = 2;
    // Minimum and maximum defines for each band
    public static final int MINCHANNEL5G = 36;
    public static final int MAXCHANNEL5G = 196;
    public static final int MAXCHANNEL2G = 13;
    public static final int SPEEDLEVELA = 39;
    public static final int SPEEDLEVELB = 13;
    /**
     * Thresholds in dBm used by getSignalResourceBySignal, compared with a strict greater-than.
     */
    public static final int SIGNALLEVEL_GOOD = -65;
    public static final int SIGNALLEVEL_POOR = -80;
    public static final int SIGNALLEVEL_TERRIBLE = -95;
    public static final int CHANNELHEIGHT_DP = 50;
    /**
     * Channel groups picked by getChannelIndexList(int) as types 1 to 4; getChannelList(2) joins
     * the three 5 GHz groups.
     */
    public static final Integer[] channel2G = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    public static final Integer[] channel5G2 = {36, 40, 44, 48, 52, 56, 60, 64};
    public static final Integer[] channel5G5 = { 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140 };
    public static final Integer[] channel5G8 = {149, 153, 157, 161, 165};
    /**
     * Ceiling for a network priority; once max+1 would pass it, connectToConfiguredNetwork
     * renumbers all saved priorities first.
     */
    private static final int MAX_PRIORITY = 99999;
    /**
     * Security codes; other methods pass them as decimal strings, e.g. SECURITY_PSK as "2".
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    private static final String TAG = "QQ";
    /**
     * Stored BSSID value that getWifiConfiguration(WifiManager, WifiConfiguration, String) treats
     * as matching any access point.
     */
    private static final String BSSID_ANY = "any";

    private WifiUtil() {
    }

    /**
     * Reads the hardware address of the interface named wlan0 and formats each byte as two
     * upper-case hex digits joined by colons. It returns one fixed string when that interface has
     * no address, and another fixed string when no interface matches or the enumeration throws.
     */
    private static String getWifiMacAddressM() {
        String interfaceName = "wlan0";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "02:06:20:00:00:00";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon left by the per-byte format.
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            Log.e(TAG, "getWifiMacAddressM failed");
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns 0 when the manager reports no connection info.
     */
    public static int getNetworkId(WifiManager mWifiManager) {
        return mWifiManager.getConnectionInfo() != null ? mWifiManager.getConnectionInfo().getNetworkId() : 0;
    }

    public static String getSsid(WifiManager mWifiManager) {
        return mWifiManager.getConnectionInfo() == null ? null : removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
    }

    public static String getBssid(WifiManager mWifiManager) {
        return mWifiManager.getConnectionInfo() == null ? null : mWifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * Both branches yield a frequency in MHz: on API 21 and above it comes from WifiInfo, below
     * that from the scan result whose BSSID equals the connected BSSID. Returns 0 when no scan
     * result matches or the scan list is null.
     */
    public static int getChannel(Context mContext, WifiManager mWifiManager) {
        if (Build.VERSION.SDK_INT >= 21) {
            return mWifiManager.getConnectionInfo().getFrequency();
        }
        List<ScanResult> scanResultList = CommonUtil.getScanResultList(mContext, mWifiManager);
        if (scanResultList != null) {
            for (ScanResult sc : scanResultList) {
                String bssid = mWifiManager.getConnectionInfo() == null ? null : mWifiManager.getConnectionInfo().getBSSID();
                if (sc.BSSID.equals(bssid)) {
                    return sc.frequency;
                }
            }
        }
        return 0;
    }

    /**
     * Below API 23 the MAC comes from WifiInfo; from API 23 it comes from the interface scan.
     * Returns the literal "NULL" when the service or the connection info is missing.
     */
    public static String getMacAddress(Context mContext) {
        String mac = "NULL";
        if (Build.VERSION.SDK_INT < 23){
            WifiManager wifiMan = (WifiManager)
                    mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if (wifiInf != null) {
                    mac = wifiInf.getMacAddress();
                }
            }
        }else {
            mac = getWifiMacAddressM();
        }
        return mac;
    }

    /**
     * Adds every missing channel one and two steps either side of each charted channel, with an
     * empty-string value, so the chart has room around each used channel. Example for 2.4 GHz: a
     * chart holding only 6 gains 4, 5, 7 and 8; a chart holding 1 gains only 2 and 3, since 0 and
     * -1 are below the band. The map passed in is changed in place, and the result is all of its
     * keys in ascending order.
     */
    public static List<Integer> getChannelIndexList(HashMap<Integer,String> channelChart, int type) {
        int minChannel;
        int maxChannel;
        List<Integer> channelIndexList = new ArrayList<>();

        if (type == TYPE_2G) {
            minChannel = 1;
            maxChannel = MAXCHANNEL2G;

        } else {
            minChannel = MINCHANNEL5G;
            maxChannel = MAXCHANNEL5G;
        }

        // set channel beside index channel
        channelIndexList.addAll(channelChart.keySet());
        for (Integer channel : channelIndexList) {
            // Keys outside the band are not expanded but still appear in the sorted result,
            // because all keys are copied again at the end.
            if (channel < minChannel || channel > maxChannel) {
                continue;
            }

            int channelMinus = channel - 2;
            int channelMinus2 = channel - 1;
            int channelPlus = channel + 2;
            int channelPlus2 = channel + 1;
            if (channelMinus >= minChannel && !channelChart.containsKey(channelMinus)) {
                channelChart.put(channelMinus, "");
            }
            if (channelMinus2 >= minChannel && !channelChart.containsKey(channelMinus2)) {
                channelChart.put(channelMinus2, "");
            }
            if (channelPlus <= maxChannel && !channelChart.containsKey(channelPlus)) {
                channelChart.put(channelPlus, "");
            }
            if (channelPlus2 <= maxChannel && !channelChart.containsKey(channelPlus2)) {
                channelChart.put(channelPlus2, "");
            }
        }

        channelIndexList.clear();
        channelIndexList.addAll(channelChart.keySet());
        Collections.sort(channelIndexList, new SortByChannelChart());
        return channelIndexList;
    }

    /**
     * Integer division gives the channel from the band base, e.g. 2437 → (2437-2407)/5 = 6 and
     * 5180 → (5180-5000)/5 = 36. 2484 is the single 2.4 GHz case off the 5 MHz grid and maps to
     * 14. Any other value gives 0.
     */
    public static int frequency2channel(int frequency) {
        if (frequency > 2407 && frequency < 2477) {
            return (frequency - 2407) / 5;
        }
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 5000) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    /**
     * Types 1 to 4 return fixed-size lists backed by the shared public arrays, so callers must not
     * add or remove items; any other type returns an empty growable list.
     */
    public static List<Integer> getChannelIndexList(int type) {
        List<Integer> arrayList = new ArrayList<>();
        switch (type) {
            case 1:
                arrayList = Arrays.asList(channel2G);
                break;
            case 2:
                arrayList = Arrays.asList(channel5G2);
                break;
            case 3:
                arrayList = Arrays.asList(channel5G5);
                break;
            case 4:
                arrayList = Arrays.asList(channel5G8);
                break;
        }
        return arrayList;
    }

    /**
     * Type 2 builds one growable list from the three 5 GHz groups in ascending order; type 1
     * returns the fixed-size 2.4 GHz view; other types return an empty list.
     */
    public static List<Integer> getChannelList(int type) {
        List<Integer> arrayList = new ArrayList<>();
        switch (type) {
            case 1:
                arrayList = Arrays.asList(channel2G);
                break;
            case 2:
                arrayList.addAll(Arrays.asList(channel5G2));
                arrayList.addAll(Arrays.asList(channel5G5));
                arrayList.addAll(Arrays.asList(channel5G8));
                break;
        }
        return arrayList;
    }

    public static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        // Strip only when the string both starts and ends with a double quote
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            string = string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * The check order sets precedence: a flag holding both PSK and EAP gives PSK, and
     * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK. A flag with none of the three tokens is open. A
     * null flag throws.
     */
    public static int getSecurityIndex(String flag) {
        if (flag.contains("WEP")) {
            return WifiUtil.SECURITY_WEP;
        } else if (flag.contains("PSK")) {
            return WifiUtil.SECURITY_PSK;
        } else if (flag.contains("EAP")) {
            return WifiUtil.SECURITY_EAP;
        }
        return WifiUtil.SECURITY_NONE;
    }

    /**
     * Returns the code as a decimal string, e.g. "2" for a PSK flag; this string form is what
     * setupSecurity parses and what the lookups compare.
     */
    public static String getScanResultSecurity(String flag) {
        return String.valueOf(getSecurityIndex(flag));
    }

    public enum PskType {
        UNKNOWN, WPA, WPA2, WPA_WPA2
    }

    /**
     * "WPA2-PSK" does not contain "WPA-PSK", so the two tests are independent;
     * "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives WPA_WPA2. An empty or null flag, or a flag with
     * neither token, gives UNKNOWN.
     */
    private static PskType getPskType(String flag) {
        boolean wpa = false;
        boolean wpa2 = false;
        if (TextUtils.isEmpty(flag)){
            return PskType.UNKNOWN;
        }
        wpa2 = flag.contains("WPA2-PSK");
        if (wpa2) {
            wpa = flag.contains("WPA-PSK");
        } else {
            wpa = flag.contains("WPA-PSK");
        }
        if (wpa2 && wpa) {
            return PskType.WPA_WPA2;
        } else if (wpa2) {
            return PskType.WPA2;
        } else if (wpa) {
            return PskType.WPA;
        } else {
            android.util.Log.e(TAG, "Received abnormal flag string: " + flag);
            return PskType.UNKNOWN;
        }
    }

    /**
     * Mixed WPA/WPA2 is shown as "WPA2", a PSK flag of unknown type as "PSK", and a code outside
     * the four constants as "?".
     */
    public static String getDisplaySecurityStringByIndex(String flag, int security) {
        switch(security) {
            case WifiUtil.SECURITY_EAP:
                return "EAP";
            case WifiUtil.SECURITY_PSK:
                switch(getPskType(flag)) {
                    case WPA:
                        return "WPA";
                    case WPA_WPA2:
                    case WPA2:
                        return "WPA2";
                    default:
                        return "PSK";
                }
            case WifiUtil.SECURITY_WEP:
                return "WEP";
            case WifiUtil.SECURITY_NONE:
                return "OPEN";
        }
        return "?";
    }
    public static String getDisplaySecurityString(String flag) {
        int security = getSecurityIndex(flag);
        return getDisplaySecurityStringByIndex(flag,security);
    }

    /**
     * Clears all five bit sets first, so values from a reused configuration, such as an existing
     * entry passed in by doWifiConnect, do not carry over. sec must be a decimal code string; a
     * non-numeric value throws NumberFormatException, and null counts as open. A null or empty key
     * leaves the key fields unchanged.
     */
    public static void setupSecurity(WifiConfiguration config, String sec,String presharedKey) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        int security = sec == null ? 0 : Integer.valueOf(sec);
        int passwordLen = presharedKey == null ? 0 : presharedKey.length();

        switch(security) {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            case SECURITY_WEP:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                if (passwordLen != 0) {
                    // WEP keys of 10, 26 or 58 hex digits are stored as raw hex; any other key is
                    // wrapped in quotes as an ASCII key, e.g. secret becomes "secret".
                    if (((passwordLen == 10) || (passwordLen == 26) || (passwordLen == 58))
                            && presharedKey.matches("[0-9A-Fa-f]*")) {
                        config.wepKeys[0] = presharedKey;
                    } else {
                        config.wepKeys[0] = '"' + presharedKey + '"';
                    }
                }
                break;
            case SECURITY_PSK:
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                if (passwordLen != 0) {
                    // Exactly 64 hex digits is stored unquoted as a raw key; any other passphrase
                    // is stored quoted.
                    if (presharedKey.matches("[0-9A-Fa-f]{64}")) {
                        config.preSharedKey = presharedKey;
                    } else {
                        config.preSharedKey = '"' + presharedKey + '"';
                    }
                }
                break;
            // EAP sets only the key management bits; no credentials are filled in here.
            case SECURITY_EAP:
                config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
                break;
            default:
                android.util.Log.e(TAG,"Invalid security type: "+security);
        }
    }

    /**
     * Sorts saved networks by ascending priority and walks them from the highest priority down,
     * counting open ones. The open network that brings the count to maxToOverwrite, and every
     * lower-priority open network after it, is removed. With 10, the nine highest-priority open
     * networks stay. Saves only when something was removed, and otherwise returns true.
     */
    private static boolean checkForExcessOpenNetworkAndSave(WifiManager wifiManager,int maxToOverwrite){
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        boolean modified = false;
        int tempCount = 0;
        if (networks == null){
            return false;
        }
        sortByPriority(networks);
        for (int i = networks.size() - 1; i >= 0; i--){
            WifiConfiguration order = networks.get(i);
            String security = getWifiConfigurationSecurity(order);
            if (isOpenNetwork(security)){
                tempCount++;
                if (tempCount >= maxToOverwrite){
                    wifiManager.removeNetwork(order.networkId);
                    modified = true;
                }
            }
        }
        return (modified ? wifiManager.saveConfiguration() : true);
    }

    /**
     * Compares SSIDs with quotes stripped on both sides, so "MyNet" and MyNet match. Returns every
     * matching network id, or an empty list when nothing matches or the saved list is null.
     */
    public static ArrayList<Integer> getNetworkIds(WifiManager wifiManager,String ssid) {
        ArrayList<Integer> result = new ArrayList<>();
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration c : networks) {
                if (removeDoubleQuotes(c.SSID).equals(removeDoubleQuotes(ssid))) {
                    result.add(c.networkId);
                }
            }
        }
        return result;
    }

    /**
     * Returns false for -1 without touching the connection. The non-short-circuit & means
     * enableNetwork still runs when disconnect fails, but the result is true only when both calls
     * succeed. Passing true to enableNetwork disables the other saved networks.
     */
    public static boolean connectByNetworkId(WifiManager wifiManager, int networkId) {
        boolean disablyResult = true;
        boolean result;
        if (networkId == -1) {
            result = false;
        } else {
            disablyResult &= wifiManager.disconnect();
            result = disablyResult & wifiManager.enableNetwork(networkId, true);
        }

        return result;
    }

    /**
     * Builds a configuration with the quoted SSID, the scanned BSSID and the security from the
     * flag, then adds and saves it. It then looks the stored copy up again by SSID, BSSID and
     * security before handing it to connectToConfiguredNetwork. Returns false when the add, the
     * save or the lookup fails.
     */
    public static boolean connectToNewNetwork(Context context,WifiManager wifiManager, String ssid, String bssid, String flag,String preSharedKey){
        String security = getScanResultSecurity(flag);
        // The secure setting caps how many open networks are kept, with 10 used when it is unset.
        int maxToOverwrite = Settings.Secure.getInt(context.getContentResolver(),"wifi_num_open_networks_kept", 10);
        if (isOpenNetwork(security)){
            checkForExcessOpenNetworkAndSave(wifiManager,maxToOverwrite);
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = WifiUtil.convertToQuotedString(ssid);
        config.BSSID = bssid;
        setupSecurity(config,security,preSharedKey);

        int id = -1;
        try {
            id = wifiManager.addNetwork(config);
        } catch (NullPointerException e) {
            android.util.Log.e(TAG, "Weird!! Really!! What's wrong??",e);
        }
        // addNetwork returns -1 on failure, and the catch above also leaves id at -1.
        if (id == -1){
            android.util.Log.e(TAG, "failed to addNetwork");
            return false;
        }
        if (!wifiManager.saveConfiguration()){
            android.util.Log.e(TAG,"failed to saveConfiguration");
            return false;
        }
        config = getWifiConfiguration(wifiManager,config,security);
        if (config == null){
            android.util.Log.e(TAG, "failed to getWifiConfiguration");
            return false;
        }
        return connectToConfiguredNetwork(context,wifiManager,config,true);
    }

    /**
     * Precedence: a PSK key-management bit wins over EAP or 802.1X, and WEP is chosen only when
     * neither is set and the first WEP key is non-null.
     */
    private static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    private static String getWifiConfigurationSecurity(WifiConfiguration wifiConfiguration) {
        return String.valueOf(getSecurity(wifiConfiguration));
    }

    /**
     * Returns 0 when the list is null or no priority is above 0, so the next priority handed out
     * is at least 1.
     */
    private static int getMaxPriority(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        int maxPriority = 0;
        if (configurations != null) {
            for (final WifiConfiguration config : configurations) {
                if (config.priority > maxPriority) {
                    maxPriority = config.priority;
                }
            }
        }
        return maxPriority;
    }

    /**
     * Sorts the given list in place by ascending priority.
     */
    private static void sortByPriority(final List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new Comparator<WifiConfiguration>() {
            public int compare(WifiConfiguration config1, WifiConfiguration config2) {
                return config1.priority - config2.priority;
            }
        });
    }

    /**
     * Renumbers saved priorities to 0..size-1 in their current order, updates each network and
     * saves. It returns size, which is one above the new top priority, and -1 when the list is
     * null. Example: priorities 5, 100000, 7 become 0, 2, 1, and 3 is returned.
     */
    private static int shiftPriorityAndSave(WifiManager wifiManager) {
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return -1;
        }
        sortByPriority(configurations);
        final int size = configurations.size();
        for (int i = 0; i < size; ++i) {
            final WifiConfiguration config = configurations.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();
        return size;
    }

    /**
     * Wraps a string in double quotes unless it already starts and ends with one, e.g. MyNet →
     * "MyNet". Null or empty input gives an empty string, which callers test as "no SSID".
     */
    public static String convertToQuotedString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        final int lastPos = string.length() - 1;
        if (lastPos > 0 && (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }

        return "\"" + string + "\"";
    }

    /**
     * Returns the first saved network whose SSID equals config.SSID exactly, whose BSSID is
     * compatible and whose security string equals the given one. When security is null it is taken
     * from config itself. Returns null for an empty SSID or a null saved list.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, WifiConfiguration config,String security) {
        final String ssid = config.SSID;
        if (ssid.length() == 0) {
            return null;
        }

        final String bssid = config.BSSID;
        if (security == null) {
            security = getWifiConfigurationSecurity(config);
        }

        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        for (WifiConfiguration c : configurations) {
            if (c.SSID == null) {
                continue;
            }
            if (!ssid.equals(c.SSID)) {
                continue;
            }
            // Do not compare BSSID when it was set to "any".
            if (!(c.BSSID == null || BSSID_ANY.equals(c.BSSID) || bssid == null || bssid.equals(c.BSSID))) {
                continue;
            }
            final String wcSecurity = getWifiConfigurationSecurity(c);
            if (security.equals(wcSecurity)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Quotes the SSID, then returns the first saved network with that SSID and the same security
     * string. A null bssid gives null, but BSSIDs are not compared in the loop. The frequencey
     * argument is passed to getScanResultSecurity, so it is read as a capabilities flag string.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, String ssid,String bssid,String frequencey, String security) {
        ssid = convertToQuotedString(ssid);
        if (ssid.length() == 0) {
            return null;
        }
        if (bssid == null) {
            return null;
        }

        if (security == null) {
            security = getScanResultSecurity(frequencey);
        }

        android.util.Log.e(TAG,"security "+security);
        final List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }

        for (WifiConfiguration c : configurations) {
            if (c.SSID == null) {
                continue;
            }
            if (!ssid.equals(c.SSID)) {
                continue;
            }

            String wcSecurity = getWifiConfigurationSecurity(c);

                android.util.Log.e(TAG,"for ssid "+c.SSID+" bssid "+c.BSSID+" sec "+security+"/"+wcSecurity);
            if (security.equals(wcSecurity)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Raises the network's priority to one above the saved maximum, updates, enables without
     * disabling others, and saves. It then looks the stored entry up again by SSID, BSSID and
     * security, optionally disconnects, and enables it with true to connect while disabling the
     * rest. Returns false at the first step that fails.
     */
    public static boolean connectToConfiguredNetwork(Context context,WifiManager wifiManager, WifiConfiguration config,boolean disconnect) {

        int oldPri = config.priority;
        String wcSecurity = getWifiConfigurationSecurity(config);
        int newPri = getMaxPriority(wifiManager) + 1;
        android.util.Log.e(TAG,"newPri set to be "+newPri);
        // After renumbering, the returned size is above every saved priority. The stored entry is
        // fetched again so that the priority change is applied to the renumbered copy.
        if (newPri > MAX_PRIORITY) {
            newPri = shiftPriorityAndSave(wifiManager);
            config = getWifiConfiguration(wifiManager,config,wcSecurity);
            if (config == null) {
                android.util.Log.e(TAG,"failed to getWifiConfiguration after shiftPriorityAndSave");
                return false;
            }
        }

        config.priority = newPri;
        int networkId = wifiManager.updateNetwork(config);
        if (networkId == -1) {
            android.util.Log.e(TAG,"failed to updateNetwork after newPri");
            return false;
        }
        if (!wifiManager.enableNetwork(networkId, false)) {
            // Only the in-memory object gets its old priority back; the stored entry keeps the
            // value written by updateNetwork.
            config.priority = oldPri;
            android.util.Log.e(TAG,"failed to enableNetwork");
            return false;
        }
        if (!wifiManager.saveConfiguration()) {
            config.priority = oldPri;
            android.util.Log.e(TAG,"failed to saveConfiguration");
            return false;
        }

        // Look the saved configuration up again before connecting
        config = getWifiConfiguration(wifiManager,config,wcSecurity);

        if (config == null) {
            android.util.Log.e(TAG,"failed to retrieve the WifiConfiguration after save");
            return false;
        }
        if (disconnect){
            wifiManager.disconnect();
        }

        if (!wifiManager.enableNetwork(config.networkId, true)) {
            android.util.Log.e(TAG,"failed to enableNetwork @ 432");
            return false;
        }
        return true;
    }

    /**
     * Open means the code string "0", matching what getScanResultSecurity and
     * getWifiConfigurationSecurity produce.
     */
    public static boolean isOpenNetwork(String security){
        return String.valueOf(SECURITY_NONE).equals(security);
    }

    /**
     * Looks for the IBSS token in the scan capabilities string; a null flag throws.
     */
    private static boolean isAdHoc(String flag) {
        return flag.indexOf("IBSS") != -1;
    }

    /**
     * True when no saved network matches the SSID and the security derived from the flag.
     */
    public static boolean isNewConnection(WifiManager wifiManager,String ssid,String bssid,String flag){
        return getWifiConfiguration(wifiManager,ssid,bssid,flag,getScanResultSecurity(flag)) == null;
    }

    /**
     * Ad-hoc networks are refused with a Snackbar and false. Otherwise the method adds a new
     * network or reuses the saved match, and returns the result of the connect call.
     */
    public static boolean doWifiConnect(Activity context,View parentView, WifiManager wifiManager,String ssid,String bssid,String flag,String presharedKey){
        android.util.Log.e(TAG,"doWifiConnect ssid "+ssid+" bssid "+bssid+" capa "+flag);
        boolean result = false;
        if (isAdHoc(flag)) {
            Snackbar.make(parentView,context.getResources().getString(R.string.adhoc_not_supported_yet),Snackbar.LENGTH_SHORT).show();
            return result;
        }

        String security = getScanResultSecurity(flag);
        WifiConfiguration config = getWifiConfiguration(wifiManager,ssid,bssid,flag,security);
        if (config == null){
            android.util.Log.e(TAG,"doWifiConnect: config is null");
            result = connectToNewNetwork(context,wifiManager,ssid,bssid,flag,presharedKey);
        }else {
            android.util.Log.e(TAG,"doWifiConnect: config exists");
            boolean isCurrentNetwork_ConfigurationStatus = (config.status == WifiConfiguration.Status.CURRENT);
            WifiInfo info = wifiManager.getConnectionInfo();
            boolean isCurrentNetwork_WifiInfo = (info != null
                    && TextUtils.equals(info.getSSID(), ssid)
                    && TextUtils.equals(info.getBSSID(), bssid));
            // The saved entry is pointed at the scanned BSSID, and its security is rebuilt only
            // when a key is supplied, so a null key keeps the stored credentials.
            config.BSSID = bssid;
            if (presharedKey != null){
                setupSecurity(config,security,presharedKey);
            }
            if (isCurrentNetwork_ConfigurationStatus || isCurrentNetwork_WifiInfo){
                android.util.Log.e(TAG,"isCurrentNetwork_ConfigurationStatus "+isCurrentNetwork_ConfigurationStatus+" isCurrentNetwork_WifiInfo "+isCurrentNetwork_WifiInfo);
                result = connectToConfiguredNetwork(context, wifiManager, config, true);
            }else {
                result = connectToConfiguredNetwork(context, wifiManager, config, true);
            }
        }
        return result;
    }

    /**
     * Removes the first saved network matching SSID and security, then saves. Returns true only
     * when both succeed, and false when nothing matches.
     */
    public static boolean forget(WifiManager wifiManager,String ssid, String bssid,String frequencey){
        android.util.Log.e(TAG,"doWifiConnect ssid "+ssid+" bssid "+bssid+" capa "+frequencey);
        boolean result = false;
        String security = getScanResultSecurity(frequencey);
        WifiConfiguration config = getWifiConfiguration(wifiManager,ssid,bssid,frequencey,security);
        if (config != null){
            result = wifiManager.removeNetwork(config.networkId);
            android.util.Log.e(TAG,"removeNetwork "+result);
            result &= wifiManager.saveConfiguration();
            android.util.Log.e(TAG,"saveConfiguration "+result);
        }
        return result;
    }

    /**
     * Despite its name, the parameter is compared against the dBm thresholds. Example: -70 is not
     * above -65 but is above -80, so icon_wifi_3 is returned; -65 itself also gives icon_wifi_3,
     * and -95 or lower gives icon_wifi_1.
     */
    public static int getSignalResourceBySignal(int frequency) {
        int signalRes = R.drawable.icon_wifi_4;
        if (frequency > SIGNALLEVEL_GOOD) {
            signalRes = R.drawable.icon_wifi_4;
        } else if (frequency > SIGNALLEVEL_POOR) {
            signalRes = R.drawable.icon_wifi_3;
        } else if (frequency > SIGNALLEVEL_TERRIBLE) {
            signalRes = R.drawable.icon_wifi_2;
        } else {
            signalRes = R.drawable.icon_wifi_1;
        }
        return signalRes;
    }

    /**
     * Raw comparator that unboxes both Integer keys and orders them ascending; getChannelIndexList
     * uses it to sort chart channels.
     */
    private static class SortByChannelChart implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            int lhsChannel = (int) lhs;
            int rhsChannel = (int) rhs;
            return (lhsChannel - rhsChannel);
        }
    }


}
