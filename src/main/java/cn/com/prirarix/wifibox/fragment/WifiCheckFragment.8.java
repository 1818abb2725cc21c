package cn.com.prirarix.wifibox.fragment;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment {

    private final String TAG;
    private Context context;

    private WifiManager mWifiManager;

    private WifiCheckSummary mCheckSummary;      //测试过程中只存储WiFi体检相关的结果(Check Summary).
    private WifiCheckResult mWifiCheckResult;    //WiFi体检的打分、结论都可以从WifiCheckResult表中获得


    private WifiCheckConfig mWifiCheckConfig;

    // 标记线程是否仍在运行
    private boolean mThreadAlive;

    private JSONArray fuckingSignals;

    // 存储干扰信道信息
    private Map<String, ScanResult> mInterfereCollection;

    // bssid的同频干扰rssi结果
    private Map<String, Integer> mSameFreqBssidMap;
    private Map<String, String> mSameFreqBssidMap2;

    // bssid的邻频干扰rssi结果
    private Map<String, Integer> mNeibFreqBssidMap;
    private Map<String, String> mNeibFreqBssidMap2;

    private ArrayList<String> neighbourList;
    private ArrayList<String> coChannelList;

    private String BSSID;
    private String SSID;

    private String mSameName10DBStronger;
    private int mSameName10DBStrongerLevel;

    private boolean noScanResult;

    private class SignalCheckTask extends AsyncTask<Integer, Integer, String> {
        private final int SIGNAL_RSSI_END = 0x2BE;
        private final int SIGNAL_FREQ_END = 0x2BF;
        private final int SIGNAL_ASSOC_END = 0x2C0;
        private final int SIGNAL_FIND_DEVICE_END = 0x2C1;
        private final int SIGNAL_APP_DOWNLOAD_END = 0x2C2;

        private SignalCheckTask() {
        }

        //信号强度测试
        private int testRssi() {

            // return if user cancel checking;
            for (int i = 0; i < 5 && mThreadAlive; i++) {
                if (!mThreadAlive) {
                    return 0;
                }
                if (mWifiManager.getConnectionInfo() != null) {
                    mCheckSummary.addSignal(mWifiManager.getConnectionInfo().getRssi());
                } else {
                    // With no connection info, -1 is still added and takes part in the average.
                    mCheckSummary.addSignal(-1);
                }
                // 【RE】间隔1s收集一次RSSI
                SystemClock.sleep(1000L);
            }
            Log.e("TAG", "信号测试返回要加的分数为" + checkRssiResult());
            return checkRssiResult();
        }

        //信号强度诊断
        private int checkRssiResult() {
            mWifiCheckResult.setRssiOk(true);
            // With no samples, 40 is returned and no RSSI result JSON is set.
            int score = 40;
            int aveRssi;
            int size = mCheckSummary.getSignalList().size();
            if (size != 0) {
                int sum = 0;
                for (Integer rssi : mCheckSummary.getSignalList()) {
                    sum += rssi;
                }
                // Integer division truncates toward zero: samples -60 and -61 sum to -121 and
                // average to -60.
                aveRssi = sum / mCheckSummary.getSignalList().size();
                mWifiCheckResult.setSignalValue(aveRssi);
                String resultAveSig = aveRssi + "dBm";
                String title;
                // Tiers: at or above the threshold 40, above -80 gives 30, -80 or below gives 20
                // and marks RSSI as not OK. With a threshold at or below -80 the middle tier is
                // never reached.
                if (aveRssi >= mWifiCheckConfig.getmTestParamSignalThr()) {
                    score = 40;
                    title = getString(R.string.rssi_strong);
                    resultAveSig += "（" + getString(R.string.above_standard) + mWifiCheckConfig.getmTestParamSignalThr() + "dBm）";
                } else {
                    if (aveRssi > -80) {
                        // middle
                        score = 30;
                        title = getString(R.string.rssi_intermediate);
                        resultAveSig += "（" + getString(R.string.below_standard) + mWifiCheckConfig.getmTestParamSignalThr() + "dBm）";
                    } else {
                        // weak
                        score = 20;
                        title = getString(R.string.rssi_weak);
                        resultAveSig += "（" + getString(R.string.below_standard) + mWifiCheckConfig.getmTestParamSignalThr() + "dBm）";
                        mWifiCheckResult.setRssiOk(false);
                    }
                }
                String tips = getString(R.string.tips_low_rssi);
                List<ContentValues> itemList = new ArrayList<>();
                ContentValues item = new ContentValues();
                item.put("title", getString(R.string.ave_signal_strength));
                item.put("content", resultAveSig);
                itemList.add(item);

                JSONObject jsonObject = newSideBySideSubject(getString(R.string.rssi), title, tips,
                        WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SIGNAL.ordinal(), itemList);
                mWifiCheckResult.setRssiResult(jsonObject);
            }
            return score;
        }

        private int testInterfere() {
            /*
          干扰信道检测
           */
            int testTimes = 5;
            // From API 28 the platform throttles app-triggered Wi-Fi scans, so only one pass is
            // made there instead of five.
            if (Build.VERSION.SDK_INT >= 28) {
                testTimes = 1;
            }
            Map<String, ScanResult> rstList = new HashMap<>();
            //收集扫描结果，同一个BSSID保留信号最强的一次
            for (int i = 0; i < testTimes && mThreadAlive; i++) {
                // 【RE】间隔1s收集一次扫描结果
                SystemClock.sleep(1000L);
                if (!mThreadAlive) {
                    return 0;
                }
                List<ScanResult> scanResults = CommonUtil.getScanResultList(context, mWifiManager);
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        // Each BSSID keeps only its strongest reading across all passes.
                        if (rstList.containsKey(scanResult.BSSID)) {
                            if (rstList.get(scanResult.BSSID).level < scanResult.level) {
                                rstList.put(scanResult.BSSID, scanResult);
                            }
                        } else {
                            rstList.put(scanResult.BSSID, scanResult);
                        }
                    }
                }
                mWifiManager.startScan();
            }
            // Cancellation can end the loop early; nothing is recorded in the summary in that
            // case.
            if (!mThreadAlive) {
                return 0;
            }

            //按照信道把扫描结果分组
            SparseArray<List<ScanResult>> array = new SparseArray<>();
            for (String bssid : rstList.keySet()) {
                ScanResult scanResult = rstList.get(bssid);
                JSONObject signalInfo = new JSONObject();
                signalInfo.put("bssid", scanResult.BSSID);
                signalInfo.put("rssi", scanResult.level);
                // Every BSSID is appended to the signal array here, before same-AP filtering, so
                // it also holds entries the channel grouping below drops.
                fuckingSignals.add(signalInfo);
                int frequency = scanResult.frequency;
                final int channel = WifiUtil.frequency2channel(frequency);
                if (array.get(channel) != null) {
                    List<ScanResult> scanResults = array.get(channel);
                    boolean isSameAp = false;
                    for (ScanResult scanResult1 : scanResults) {
                        // The first entry on a channel is always kept; a later one is dropped when
                        // isSameAp matches it to a kept one, unless it is the connected BSSID.
                        if (WifiCheckUtil.isSameAp(context, scanResult1.BSSID, scanResult.BSSID, scanResult1.level, scanResult.level) &&
                                !scanResult.BSSID.equals(mWifiCheckResult.getBssid())) {
                            // is duplicated bssid
                            isSameAp = true;
                            Log.d(TAG, scanResult1.SSID + "@" + scanResult1.BSSID + " is same as " + scanResult.SSID + "@" + scanResult.BSSID + " on channel " + channel);
                            break;
                        }
                    }
                    if (!isSameAp) {
                        scanResults.add(scanResult);
                    }
                } else {
                    List<ScanResult> scanResults = new ArrayList<>();
                    scanResults.add(scanResult);
                    array.put(channel, scanResults);
                }
            }
            List<ScanResult> srList = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                List<ScanResult> valueAt = array.valueAt(i);
                if (valueAt != null) {
                    srList.addAll(valueAt);
                }
            }
            array.clear();

            // With no results, -1 is pushed into every list so indices stay aligned across runs;
            // checkInterfereResult treats -1 in the same-frequency list as "no scan result".
            if (srList.isEmpty()) {
                Log.e(TAG, "no srList!");
                mCheckSummary.addSameFreq(-1);
                mCheckSummary.addSameFreqRssi(-1);
                mCheckSummary.addSameFreqDiffSsid(-1);
                mCheckSummary.addSameFreqSameSsid(-1);
                mCheckSummary.addSameSsid15DB(-1);
                mCheckSummary.addNeibFreq(-1);
                mCheckSummary.addNeibFreqRssi(-1);
            } else {

                //存储同频干扰的个数
                int sameFreqSize = 0;
                //里面存储同频ssid相同的多少
                int sameFreqSameSsid = 0;
                //里面存储同频ssid不同多少
                int sameFreqDiffSsid = 0;
                //同频信号强度15dBm以内，说明可能是漏扫，比较影响体验；
                int ssidOver15DB = 0;
                //用来存储同频干扰最大rssi值
                int maxSameFreqRssi = -255;
                //存储邻频个数
                int neibFreqSize = 0;
                //存储临频干扰最大rssi值
                int maxNeibFreqRssi = -255;

                // Comparisons use the live RSSI at this moment, not the average from testRssi.
                int curRssi = mWifiManager.getConnectionInfo().getRssi();
                int curChannel = mWifiCheckResult.getChannel();
                String curBssid = mWifiCheckResult.getBssid();

                //信号强度扫描到的信号，进行分类
                for (ScanResult scanResult : srList) {
                    int frequency = scanResult.frequency;
                    int channel = WifiUtil.frequency2channel(frequency);
                    // Whether this entry belongs to the AP we are connected to.
                    boolean sameAp = WifiCheckUtil.isSameAp(context, curBssid, scanResult.BSSID, curRssi, scanResult.level);

                    /*
            同名弱信号ap干扰
             */
                    if (curRssi < -70) {
                        if (mWifiCheckResult.getSsid().equals(WifiUtil.removeDoubleQuotes(scanResult.SSID))) {
                            if (scanResult.level >= curRssi + 10 && !scanResult.BSSID.equals(curBssid)) {
                                // These fields are not reset here, so the strongest candidate
                                // persists across runs.
                                if (scanResult.level > mSameName10DBStrongerLevel) {
                                    mSameName10DBStrongerLevel = scanResult.level;
                                    mSameName10DBStronger = scanResult.BSSID;
                                }
                            }
                        }
                    }

                    //同信道、信号强于-82dBm且不是同一个AP的算作同频干扰
                    boolean isSameChannelInterfere = (channel == curChannel && scanResult.level > -82 && !sameAp);
                    boolean isNeibFreq = CommonUtil.isNeibFreq(curChannel, channel);
                    if (isSameChannelInterfere) {
                        sameFreqSize++;
                        // The count and list grow once per entry; the maps below keep one value
                        // per BSSID, its strongest level across runs.
                        coChannelList.add(scanResult.BSSID);
                        //首先要试一下不断重新扫描的时候就按最大level来，同一个bssid不增;
                        if (mSameFreqBssidMap.containsKey(scanResult.BSSID)) {
                            if (mSameFreqBssidMap.get(scanResult.BSSID) < scanResult.level) {
                                mSameFreqBssidMap.put(scanResult.BSSID, scanResult.level);
                                mSameFreqBssidMap2.put(scanResult.BSSID, WifiUtil.removeDoubleQuotes(scanResult.SSID));
                            }
                        } else {
                            mSameFreqBssidMap.put(scanResult.BSSID, scanResult.level);
                            mSameFreqBssidMap2.put(scanResult.BSSID, WifiUtil.removeDoubleQuotes(scanResult.SSID));
                        }

                        //SSID相同代表可能是漏扫，影响体验；
                        if (mWifiCheckResult.getSsid().equals(WifiUtil.removeDoubleQuotes(scanResult.SSID))) {
                            ++sameFreqSameSsid;
                            // Within 15 dB of the current signal: with curRssi -60, any level
                            // above -75 counts.
                            if (scanResult.level > curRssi - 15) {
                                ++ssidOver15DB;
                            }
                        } else {
                            ++sameFreqDiffSsid;
                        }

                        //最大同频干扰信号强度；
                        if (scanResult.level > maxSameFreqRssi) {
                            maxSameFreqRssi = scanResult.level;
                        }

                    } else if (isNeibFreq) {
                        ++neibFreqSize;
                        neighbourList.add(scanResult.BSSID);
                        if (mNeibFreqBssidMap.containsKey(scanResult.BSSID)) {
                            if (mNeibFreqBssidMap.get(scanResult.BSSID) < scanResult.level) {
                                mNeibFreqBssidMap.put(scanResult.BSSID, scanResult.level);
                                mNeibFreqBssidMap2.put(scanResult.BSSID, WifiUtil.removeDoubleQuotes(scanResult.SSID));
                            }
                        } else {
                            mNeibFreqBssidMap.put(scanResult.BSSID, scanResult.level);
                            mNeibFreqBssidMap2.put(scanResult.BSSID, WifiUtil.removeDoubleQuotes(scanResult.SSID));
                        }

                        if (scanResult.level > maxNeibFreqRssi) {
                            maxNeibFreqRssi = scanResult.level;
                        }
                    } else {
                        // ArrayList.remove(Object) drops only the first occurrence, clearing an
                        // earlier classification of this BSSID when it no longer interferes.
                        coChannelList.remove(scanResult.BSSID);
                        neighbourList.remove(scanResult.BSSID);
                    }
                    // 记录到干扰集合中，同一个bssid保留信号最强的结果
                    boolean isAdjacentInterfere = (channel != curChannel && !CommonUtil.isNeibFreq(curChannel, channel));
                    // An entry is skipped only when it is on the current channel, not a neighbour,
                    // not counted as co-channel interference, and not the current BSSID.
                    boolean interfereTriggered = isSameChannelInterfere || isNeibFreq || isAdjacentInterfere || scanResult.BSSID.equals(curBssid);
                    if (interfereTriggered) {
                        if (mInterfereCollection.containsKey(scanResult.BSSID)) {
                            if (mInterfereCollection.get(scanResult.BSSID).level < scanResult.level) {
                                mInterfereCollection.put(scanResult.BSSID, scanResult);
                            }
                        } else {
                            mInterfereCollection.put(scanResult.BSSID, scanResult);
                        }
                    }
                }
                Log.d(TAG, "same " + sameFreqSize + " sameFreqSameSsid " + sameFreqSameSsid + " sameFreqDiffSsid " + sameFreqDiffSsid + " sameSsid15DB " + ssidOver15DB
                        + " samerssi " + maxSameFreqRssi + " neib " + neibFreqSize + " neibrssi " + maxNeibFreqRssi);
                mCheckSummary.addSameFreq(sameFreqSize);
                mCheckSummary.addSameFreqRssi(maxSameFreqRssi);
                mCheckSummary.addSameFreqDiffSsid(sameFreqDiffSsid);
                mCheckSummary.addSameFreqSameSsid(sameFreqSameSsid);
                mCheckSummary.addSameSsid15DB(ssidOver15DB);
                mCheckSummary.addNeibFreq(neibFreqSize);
                mCheckSummary.addNeibFreqRssi(maxNeibFreqRssi);
            }

            return checkInterfereResult();
        }

        private int checkInterfereResult() {
            //干扰测试结果的打分和生成结论。
            mWifiCheckResult.setInterfereOk(true);
            int score = 40;
            int mSameFreq = 0;
            int mSameFreqRssi = -255;
            //同名测试使用的变量
            int mSameFrqSameSsid = 0;
            int mSameSsid15DB = 0;
            boolean noSig = false;
            int mNeibFreq = 0;
            int mNeibFreqRssi = -255;

            // All summary lists are read by the same index, so they must have been appended
            // together in testInterfere.
            int size = mCheckSummary.getSameFreq().size();
            if (size != 0) {

                boolean hasPermission = CommonUtil.isLocationServiceAvailable(context);
                for (int i = 0; i < mCheckSummary.getSameFreq().size(); i++) {
                    int k = mCheckSummary.getSameFreq().get(i);
                    // A -1 run is skipped entirely; the other lists hold -1 at that index too.
                    if (k == -1) {
                        // -1 代表没有扫描结果
                        noSig = true;
                        continue;
                    }
                    // The same-SSID count comes from the run with the most co-channel APs; the
                    // other values take their own maximum independently.
                    if (mSameFreq < k) {
                        mSameFreq = k;
                        mSameFrqSameSsid = mCheckSummary.getSameFreqSameSsid().get(i);
                    }

                    if (mSameSsid15DB < mCheckSummary.getSameSsid15DB().get(i)) {
                        mSameSsid15DB = mCheckSummary.getSameSsid15DB().get(i);
                    }

                    if (mNeibFreq < mCheckSummary.getNeibFreq().get(i)) {
                        mNeibFreq = mCheckSummary.getNeibFreq().get(i);
                    }
                    if (mSameFreqRssi < mCheckSummary.getSameFreqRssiMax().get(i)) {
                        mSameFreqRssi = mCheckSummary.getSameFreqRssiMax().get(i);
                    }
                    if (mNeibFreqRssi < mCheckSummary.getNeibFreqRssiMax().get(i)) {
                        mNeibFreqRssi = mCheckSummary.getNeibFreqRssiMax().get(i);
                    }
                }

                StringBuilder stringBuilder = new StringBuilder();

                boolean coChannelOK = statsCoChannelInfo(hasPermission, noSig, mSameFreq, mSameFreqRssi, mSameSsid15DB, mSameFrqSameSsid, stringBuilder);

                boolean adjacentChannelOK = statsAdjacentChannelInfo(hasPermission, noSig, mNeibFreq, mNeibFreqRssi, stringBuilder);

                String interferenceDataInfo = "";
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    interferenceDataInfo = stringBuilder.toString();
                    // Guarantees the detail text ends with exactly one trailing newline.
                    if (interferenceDataInfo.charAt(interferenceDataInfo.length() - 1) != Character.valueOf('\n')) {
                        interferenceDataInfo += "\n";
                    }
                }

                String title;
                // Score 40 when there is no interference and no signal in the air, 30 when there
                // is no interference, 10 on interference; with no scan results it stays 40.
                if (coChannelOK && adjacentChannelOK) {
                    if (WifiCheckUtil.isInterfereNotFound(mWifiCheckResult)) {
                        //空中没有发射信号，无法诊断干扰
                        title = getString(R.string.interference_not_found);
                    } else {
                        score = 30;
                        title = getString(R.string.interference_ok);
                    }
                } else {
                    if (noScanResult) {
                        //没有扫描结果
                        title = getString(R.string.no_scan_result);
                    } else {
                        score = 10;
                        mWifiCheckResult.setInterfereOk(false);
                        title = getString(R.string.interference_terrible);
                    }
                }

                JSONObject jsonObject = newCommonSubject(getString(R.string.Wi_Fi_interfere), title,
                        interferenceDataInfo, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_INTERFERE.ordinal());
                mWifiCheckResult.setInterfereResult(jsonObject);
            }
            return score;
        }
    }
}
