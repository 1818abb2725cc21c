package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

/**
 * The Wi-Fi connection as one object: the connection info is read when it is made and again on
 * each Refresh, and the Get* readings come from that copy. The work is done by WifiUtil.
 */
public class WifiAdmin {
    private final Context mContext;
    private final WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    public WifiAdmin(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public void Refresh(Context context) {
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public WifiManager GetWifiManager() {
        return mWifiManager;
    }

    public void StartScan() {
        mWifiManager.startScan();
    }

    /**
     * The phone's Wi-Fi MAC, colon separated.
     */
    public String getMacAddress() {
        return WifiUtil.getMacAddress(mContext);
    }

    /**
     * The IP address as an int (0 while not connected).
     */
    public int GetIPAddress() {
        return mWifiInfo == null ? 0 : mWifiInfo.getIpAddress();
    }

    /**
     * The SSID as WifiInfo gives it, in double quotes.
     */
    public String GetSSID() {
        return mWifiInfo == null ? "" : mWifiInfo.getSSID();
    }

    public String GetBSSID() {
        return mWifiInfo == null ? null : mWifiInfo.getBSSID();
    }

    public int GetRssi() {
        return mWifiInfo == null ? WifiUtil.minSignal : mWifiInfo.getRssi();
    }

    /**
     * The frequency in MHz of the current network (WifiUtil.frequency2channel gives the channel).
     */
    public int GetChannel() {
        return WifiUtil.getChannel(mContext, mWifiManager);
    }

    /**
     * The channel number of the current network (0 when unknown).
     */
    public int getChannel2() {
        return WifiUtil.frequency2channel(GetChannel());
    }

    public int GetNetworkId() {
        return mWifiInfo == null ? -1 : mWifiInfo.getNetworkId();
    }

    public boolean ConnectByNetworkId(String ssid, int networkId) {
        return WifiUtil.connectByNetworkId(mWifiManager, networkId);
    }

    /**
     * The ids of the saved networks named ssid.
     */
    public ArrayList<Integer> ConnectExistSSID(String bssid, String ssid, String keyType) {
        return WifiUtil.getNetworkIds(mWifiManager, ssid);
    }
}
