package cn.com.prirarix.wifibox.common;

import android.net.wifi.ScanResult;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel grades for the live scan: the same grading as ChannelJudgeForWifiCheck, over
 * ScanResults. One grade per column of channelList, at index 1..n (index 0 is no channel).
 */
public class ChannelJudge {

    public float[] getGrade(List<ScanResult> list, List<Integer> channelList, int type, String curBssid) {
        List<WifiCheckScanResult> results = null;
        if (list != null) {
            results = new ArrayList<>();
            for (ScanResult sr : list) {
                WifiCheckScanResult result = new WifiCheckScanResult();
                result.SSID = sr.SSID;
                result.BSSID = sr.BSSID;
                result.setFrequency(sr.frequency);
                result.setLevel(sr.level);
                if (Build.VERSION.SDK_INT >= 23) {
                    result.setChannelWidth(sr.channelWidth);
                }
                results.add(result);
            }
        }
        return ChannelJudgeForWifiCheck.getGrade(results, type, curBssid);
    }
}
