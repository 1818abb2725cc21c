package cn.com.prirarix.wifibox.fragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WiFi检测实现
 */
public class WifiCheckFragment extends Fragment {
    private final String TAG;

    private OnFragmentInteractionListener mListener;
    //当前wifi检测任务的类型,检测公有wifi还是合作wifi
    private int checkType;

    //检测合作wifi的相关
    private String mProjectId;
    private String mProjectName;
    private String mLocationId;

    private Context context;
    private WifiCheckConfig mWifiCheckConfig;
    private WifiCheckResult mWifiCheckResult;
    private WifiCheckSummary mCheckSummary;
    private WifiCheckInfoCommit mWifiCheckInfoCommit;
    //wifi info
    private String SSID;
    private String BSSID;
    private String SIGNAL;

    private ArrayList<String> ipRange;
    private Map<String, String> buddyMap;
    private Map<String, String> buddyMacMap;
    private JSONArray fuckingSignals;
    private Map<String, String> mAssocBssid;

    private boolean mLiteMode;
    private int mFailedTimes;
    private boolean mPingAvailable;

    private double m80Delay;
    private boolean m80Done;
    private double m80Max;
    private double m80Min;
    private int m80Recv;
    private double mAVDelay;
    private boolean mAVDone;
    private double mAVMax;
    private double mAVMin;
    private int mAVRecv;

    private Map<String, Integer> mSameFreqBssidMap;
    private Map<String, String> mSameFreqBssidMap2;
    private Map<String, Integer> mNeibFreqBssidMap;
    private Map<String, String> mNeibFreqBssidMap2;
    private String mSameName10DBStronger;
    private int mSameName10DBStrongerLevel;

    private Handler mHandler;

    /**
     * Ordinals of these constants are stored in checkType and compared as ints. Reordering them
     * changes which check runs.
     */
    public enum CONFIG_TYPE {
        TYPE_WIFI_CHECK,
        TYPE_COOPERATION_CHECK
    }

    private volatile StringBuffer mPingOutputBuf;
    private volatile boolean mPingOutputFinished;

    /**
     * ping输出结果解析
     *
     * @param pingAvg 平均延时上限
     * @param pingFail 丢包率上限
     * @return 1 表示通过，-1 表示不通过或解析失败
     */
    private int pingResultParser(float pingAvg, float pingFail) {
        int result = -1;
        String out = mPingOutputBuf.toString();
        if (!TextUtils.isEmpty(out)) {
            try {
                // Standard ping output frames its statistics header with "---", so index 2 is the
                // summary after the header. With fewer than two markers the index throws, and the
                // catch below records -1 for every metric.
                String[] outs = out.toString().split("---");
                String statics = outs[2];
                String receive = "0";
                String lossPercent = "0";
                Pattern p = Pattern.compile("[0-9]* received");
                Matcher m = p.matcher(statics);
                String found;
                if (m.find()) {
                    found = m.group(0);
                    receive = found.split(" ")[0];
                }
                p = Pattern.compile("[0-9]*% packet loss");
                m = p.matcher(statics);
                if (m.find()) {
                    found = m.group(0);
                    lossPercent = found.split("%")[0];
                }
                // Takes the text after the first '=' in the summary, for example "1.2/3.4/5.6/0.7
                // ms". Split on '/', that gives min 1.2, avg 3.4 and max 5.6.
                String delayStr2 = statics.split("=")[1].trim();
                String min, max, avg;
                avg = delayStr2.split("/")[1];
                min = delayStr2.split("/")[0];
                max = delayStr2.split("/")[2];
                Log.d(TAG, "min " + min + " avg " + avg + " max " + max + " loss " + lossPercent);
                if ((Float.parseFloat(avg) > pingAvg) || (Float.parseFloat(lossPercent) > pingFail)) {
                    result = -1;
                } else {
                    result = 1;
                }
                mCheckSummary.addPingDelay(Float.valueOf(avg));
                mCheckSummary.addPingMax(Float.valueOf(max));
                mCheckSummary.addPingMin(Float.valueOf(min));
                mCheckSummary.addPingReceive(Integer.parseInt(receive));
                mCheckSummary.addPingLossRate(Float.valueOf(lossPercent));
                // Returning here keeps the -1 fill below from running, so each parse appends
                // exactly one value to each of the five ping lists.
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ping parse error " + e.getMessage());
            }
        }
        mCheckSummary.addPingDelay(-1.0f);
        mCheckSummary.addPingMax(-1.0f);
        mCheckSummary.addPingMin(-1.0f);
        mCheckSummary.addPingReceive(-1);
        mCheckSummary.addPingLossRate(-1.0f);
        return result;
    }

    private int litePingResultParser(Map<String, Object> map, int times, float pingAvg, float pingFail) {
        //ping超时或失败时各项都填充-1
        double delay = (double) map.get("dt");
        if (delay == -1.0 || delay == 10000.0) {
            mCheckSummary.addPingDelay(-1.0f);
            mCheckSummary.addPingMax(-1.0f);
            mCheckSummary.addPingMin(-1.0f);
            mCheckSummary.addPingReceive(-1);
            mCheckSummary.addPingLossRate(-1.0f);
            return -1;
        }
        int recv = (int) map.get("recv");
        // Loss here is a fraction, not a percentage. For example, 10 sent and 8 received gives
        // 0.2, while pingResultParser reports the same run as 20. Both are compared against the
        // same pingFail.
        float loss = (float) (times - recv) / (float) times;
        double min = (double) map.get("min");
        double max = (double) map.get("max");
        int result = 1;
        if (delay > pingAvg || loss > pingFail) {
            result = -1;
        }
        mCheckSummary.addPingDelay((float) delay);
        mCheckSummary.addPingMax((float) max);
        mCheckSummary.addPingMin((float) min);
        mCheckSummary.addPingReceive(recv);
        mCheckSummary.addPingLossRate(loss);
        return result;
    }

    //Ping检测
    private int pingTest(String addr, int pingTimes, float pingAvg, float pingFail) {
        try {
            int exitValue;
            mPingAvailable = false;
            if (!mLiteMode) {
                // -i 0.2 sends a packet every 0.2 s, so 10 packets take about 2 seconds. -s sets
                // the payload size from the config.
                String cmd = "/system/bin/ping -i 0.2 -c " + pingTimes + " -s "
                        + mWifiCheckConfig.getmTestParamPingBytes() + " " + addr;

                Log.d(TAG, "exec cmd [" + cmd + "]");
                // Clears output left from the previous address before the new process starts
                // writing.
                mPingOutputBuf.setLength(0);
                mPingOutputFinished = false;
                Process p = Runtime.getRuntime().exec(cmd);
                // any error message?
                StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
                // any output?
                StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
                errorGobbler.start();
                outputGobbler.start();
                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    Log.d(TAG, "e " + ee.getMessage());
                }
                exitValue = p.waitFor();
                Log.d(TAG, "exit code " + exitValue);
                if (exitValue == 0) {
                    // A success resets the counter, so only consecutive failures switch to lite
                    // mode.
                    mFailedTimes = 0;
                    //确保收到结束标识
                    while (!mPingOutputFinished) {
                        SystemClock.sleep(500);
                        Log.d(TAG, "v for output finish");
                    }
                    return pingResultParser(pingAvg, pingFail);
                }
            }
            if (!mPingAvailable) {
                Log.d(TAG, "try ping lite");
                //连续两次失败后转为lite模式
                if (++mFailedTimes >= 2) {
                    mLiteMode = true;
                }
                return litePingResultParser(pingLite(addr, pingTimes), pingTimes, pingAvg, pingFail);
            }
            mCheckSummary.addPingDelay(-1.0f);
            mCheckSummary.addPingMax(-1.0f);
            mCheckSummary.addPingMin(-1.0f);
            mCheckSummary.addPingReceive(-1);
            mCheckSummary.addPingLossRate(-1.0f);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private Map<String, Object> pingLite(String addr, int times) {
        Map<String, Object> ret = new HashMap<>();
        // The handler callbacks write these fields. They are reset first so values from an earlier
        // address cannot leak into this result.
        m80Done = false;
        mAVDone = false;
        mAVDelay = -1;
        m80Delay = -1;
        m80Recv = 0;
        m80Min = (double) 0;
        m80Max = (double) 0;
        mAVRecv = 0;
        mAVMin = (double) 0;
        mAVMax = (double) 0;
        CommonUtil.pingBySystem(addr, 5000, mHandler, times);
        // Waits until both probes report done. There is no time limit here beyond what
        // pingBySystem applies.
        while (!m80Done || !mAVDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        double d = -1;
        // The AV result takes precedence over the 80 result. If neither delay was set, only "dt" =
        // -1 is returned.
        if (mAVDelay != -1) {
            d = mAVDelay;
            ret.put("recv", mAVRecv);
            ret.put("min", mAVMin);
            ret.put("max", mAVMax);
        } else if (m80Delay != -1) {
            d = m80Delay;
            ret.put("recv", m80Recv);
            ret.put("min", m80Min);
            ret.put("max", m80Max);
        }
        ret.put("dt", d);
        return ret;
    }


    private JSONObject buildUploadInfo() {
        JSONObject object = new JSONObject();
        // If any put or number parse throws, building stops and the partly filled object is still
        // returned and uploaded.
        try {
            object.put("staMac", ClassPathResource.phone2web(new WifiAdmin(context).getMacAddress()));
            object.put("userName", new OldUserNameData().readUserName(getActivity()).getUsername());
            // checkType holds an enum ordinal, so the comparison depends on the declaration order
            // of CONFIG_TYPE.
            if (checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                object.put("projectId", mProjectId);
                object.put("projectName", mProjectName);
                object.put("locationId", mLocationId);
            }
            object.put("bssid", CommonUtil.phone2web(mWifiCheckResult.getBssid()));
            object.put("ssid", mWifiCheckResult.getSsid());
            object.put("testTime", mWifiCheckResult.getCheckTime());
            object.put("deviceType", mWifiCheckResult.getMobileModel());
            object.put("apType", mWifiCheckResult.getApOui());
            object.put("channel", Integer.valueOf(mWifiCheckResult.getChannel()));
            object.put("isEncrypt", mCheckSummary.isEncrypt());
            object.put("isArpAttacked", mCheckSummary.isArpAttacked());
            object.put("isDNSAttacked", mCheckSummary.isDnsAttacked());
            JSONObject locObj = new JSONObject();
            locObj.put("addr", mCheckSummary.getAddr());
            if (!TextUtils.isEmpty(mCheckSummary.getLatitude())) {
                // Double.valueOf throws on a non-numeric string, which would end the whole build
                // at this point.
                locObj.put("latitude", Double.valueOf(mCheckSummary.getLatitude()));
            }
            if (!TextUtils.isEmpty(mCheckSummary.getLocType())) {
                locObj.put("locType", Double.valueOf(mCheckSummary.getLocType()));
            }
            if (!TextUtils.isEmpty(mCheckSummary.getLongitude())) {
                locObj.put("lontitude", Double.valueOf(mCheckSummary.getLongitude()));
            }
            if (!TextUtils.isEmpty(mCheckSummary.getRadius())) {
                locObj.put("radius", Double.valueOf(mCheckSummary.getRadius()));
            }
            object.put("location", locObj);
            JSONObject signal = new JSONObject();
            JSONArray signalArray = new JSONArray();
            for (Integer s : mCheckSummary.getSignalList()) {
                JSONObject o = new JSONObject();
                o.put("rssi", s);
                signalArray.add(o);
            }
            signal.put("resultList", signalArray);
            object.put("rssiResult", signal);
            JSONObject ping = new JSONObject();
            JSONArray pingArray = new JSONArray();
            // The summary ping lists are read by the same index as the configured addresses. This
            // needs one entry per address, in the same order the tests ran.
            for (Integer i = 0; i < mWifiCheckConfig.getmTestParamPingAddr().size(); i++) {
                JSONObject p = new JSONObject();
                p.put("ip", mWifiCheckConfig.getmTestParamPingAddr().get(i));
                p.put("bytes", Integer.valueOf(mWifiCheckConfig.getmTestParamPingBytes()));
                p.put("sendNum", Integer.valueOf(mWifiCheckConfig.getmTestParamPingTimes()));
                p.put("receiveNum", mCheckSummary.getPingReceiveList().get(i));
                p.put("lossPercent", mCheckSummary.getPingLossRateList().get(i));
                p.put("min", mCheckSummary.getPingMinList().get(i));
                p.put("max", mCheckSummary.getPingMaxList().get(i));
                p.put("avg", mCheckSummary.getPingDelayList().get(i));
                pingArray.add(p);
            }
            ping.put("resultList", pingArray);
            ping.put("gateway", mWifiCheckResult.getGateway());
            ping.put("dns", mWifiCheckResult.getDnsIp());
            ping.put("exIp", mWifiCheckResult.getPublicIp());
            ping.put("inIp", mWifiCheckResult.getIp());
            ping.put("dns2", mWifiCheckResult.getDnsIp2());//增加ISP信息
            ping.put("isp", mWifiCheckResult.getIsp());
            object.put("pingResult", ping);
            JSONObject speed = new JSONObject();
            JSONArray speedArray = new JSONArray();
            JSONObject s = new JSONObject();
            s.put("upload", Double.valueOf(mCheckSummary.getUploadSpeed()));
            s.put("download", Double.valueOf(mCheckSummary.getDownloadSpeed()));
            speedArray.add(s);
            speed.put("resultList", speedArray);
            if (checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                if (mWifiCheckConfig.ismTestParamAppDownload()) {
                    speed.put("appSpeed", Double.valueOf(mCheckSummary.getAppDownloadSpeed()));
                    speed.put("appTime", Long.valueOf(mCheckSummary.getAppDownloadTime()));
                    speed.put("appUrl", mWifiCheckConfig.getmTestParamAppDownloadUrl());
                }
            }
            object.put("speedResult", speed);
            JSONObject channel = new JSONObject();
            JSONArray channelArray = new JSONArray();
            // The loop is bounded by getNeibFreqRssiMax. The other six channel lists must be at
            // least as long.
            for (int i = 0; i < mCheckSummary.getNeibFreqRssiMax().size(); i++) {
                JSONObject c = new JSONObject();
                c.put("sameFreq", mCheckSummary.getSameFreq().get(i));
                c.put("sameFreqRssi", mCheckSummary.getSameFreqRssiMax().get(i));
                c.put("neibFreq", mCheckSummary.getNeibFreq().get(i));
                c.put("neibFreqRssi", mCheckSummary.getNeibFreqRssiMax().get(i));
                c.put("sameFreqSameSsid", mCheckSummary.getSameFreqSameSsid().get(i));
                c.put("sameFreqDiffSsid", mCheckSummary.getSameFreqDiffSsid().get(i));
                c.put("sameSsid15DB", mCheckSummary.getSameSsid15DB().get(i));
                channelArray.add(c);
            }
            channel.put("resultList", channelArray);

            // The two "sameName10DB" keys are written only when a stronger same-name AP was
            // recorded.
            if (!TextUtils.isEmpty(mSameName10DBStronger)) {
                channel.put("sameName10DBStronger", mSameName10DBStronger);
                channel.put("sameName10DBStringerLevel", mSameName10DBStrongerLevel);
            }
            JSONArray sameBssidListJa = new JSONArray();
            // Entries follow the map's key iteration order. SSID comes from the companion map
            // under the same key and may be null.
            for (String key : mSameFreqBssidMap.keySet()) {
                JSONObject sameBssidResultList = new JSONObject();
                // The values of the BSSID, SIGNAL and SSID fields are used as JSON key names here.
                sameBssidResultList.put(BSSID, ClassPathResource.phone2web(key));
                sameBssidResultList.put(SIGNAL, mSameFreqBssidMap.get(key));
                sameBssidResultList.put(SSID, mSameFreqBssidMap2.get(key));

                sameBssidListJa.add(sameBssidResultList);
            }
            channel.put("sameBssidList", sameBssidListJa);


            JSONArray neibBssidListJa = new JSONArray();
            for (String key : mNeibFreqBssidMap.keySet()) {
                JSONObject sameBssidResultList = new JSONObject();
                sameBssidResultList.put(BSSID, ClassPathResource.phone2web(key));
                sameBssidResultList.put(SIGNAL, mNeibFreqBssidMap.get(key));
                sameBssidResultList.put(SSID, mNeibFreqBssidMap2.get(key));

                neibBssidListJa.add(sameBssidResultList);
            }
            channel.put("neibBssidList", neibBssidListJa);

            object.put("channelResult", channel);

            JSONObject webResult = new JSONObject();
            JSONArray webResultArray = new JSONArray();
            for (int i = 0; i < mWifiCheckConfig.getmTestParamWebAddr().size(); i++) {
                JSONObject web = new JSONObject();
                web.put("webAddr", String.valueOf(mWifiCheckConfig.getmTestParamWebAddr().get(i)));
                // Web delays are indexed in parallel with the configured web addresses.
                web.put("delay", mCheckSummary.getWebDelay().get(i));
                webResultArray.add(web);
            }
            webResult.put("resultList", webResultArray);
            object.put("webResult", webResult);

            JSONObject assoc = new JSONObject();
            JSONArray assocArray = new JSONArray();
            for (int i = 0; i < mCheckSummary.getAssocTime().size(); i++) {
                JSONObject array = new JSONObject();
                array.put("assocTime", mCheckSummary.getAssocTime().get(i));
                assocArray.add(array);
            }
            // BSSID entries are appended only when more than one distinct BSSID was recorded. They
            // go into the same array as the association times.
            if (mAssocBssid.size() > 1) {
                Iterator it = mAssocBssid.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Object key = entry.getKey();
                    JSONObject array = new JSONObject();
                    array.put("bssid", key);
                    assocArray.add(array);
                }
            }
            assoc.put("resultList", assocArray);
            object.put("assocResult", assoc);

            JSONObject b = new JSONObject();
            JSONArray bArray = new JSONArray();
            // Iterating ipRange rather than buddyMap keeps devices in scan order and lists only
            // IPs with a manufacturer entry.
            for (String ip : ipRange) {
                if (buddyMap.containsKey(ip)) {
                    JSONObject buddy = new JSONObject();
                    buddy.put("ip", ip);
                    buddy.put("manu", buddyMap.get(ip));
                    buddy.put("mac", buddyMacMap.get(ip));
                    bArray.add(buddy);
                }
            }
            b.put("resultList", bArray);
            object.put("device", b);

            JSONObject all = new JSONObject();
            all.put("resultList", fuckingSignals);
            object.put("allSignals", all);
            Log.e(TAG, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "jsonSummary failed " + e.getMessage());
        }
        return object;
    }

    private void checkFinished() {
        // Only a public-WiFi check is scored and saved locally. A cooperation check goes straight
        // to building the upload.
        if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
            // The three scores are summed and divided by 300. For example, 270 gives 0.9
            // (excellent) and 200 gives about 0.67 (good). Exactly 180 gives 0.6, which is poor,
            // because both thresholds are strict.
            int score = mWifiCheckResult.getSignalScore() + mWifiCheckResult.getExpScore()
                    + mWifiCheckResult.getSafetyScore();
            float rate = score / 300.0f;
            Log.d(TAG, "rate " + rate + " score " + score);
            String overall;
            if (rate > 0.8) {
                overall = getString(R.string.excellent_single);
            } else if (rate > 0.6) {
                overall = getString(R.string.good);
            } else {
                overall = getString(R.string.poor);
            }
            mWifiCheckResult.setTotalRate(String.valueOf(rate));
            mWifiCheckResult.setOverall(overall);
            JSONArray bArray = new JSONArray();
            for (String ip : ipRange) {
                if (buddyMap.containsKey(ip)) {
                    JSONObject buddy = new JSONObject();
                    buddy.put("ip", ip);
                    buddy.put("manu", buddyMap.get(ip));
                    buddy.put("mac", buddyMacMap.get(ip));
                    bArray.add(buddy);
                }
            }
            mWifiCheckResult.setBuddyList(bArray.toString());
            // Retries the vendor lookup when the stored OUI is still unknown. The result is kept
            // only if the lookup finds a name.
            if (getString(R.string.unknown_manu).equals(mWifiCheckResult.getApOui())) {
                Log.d(TAG, "no oui, try to find one");
                String oui = OUILookup.getInstance().ouiLookup(context, mWifiCheckResult.getBssid(), false);
                if (!getString(R.string.unknown_manu).equals(oui)) {
                    Log.d(TAG, "found oui, setApOui");
                    mWifiCheckResult.setApOui(oui);
                }
            }
            // The JSON summary is set before insert so that it is stored with the record.
            mWifiCheckResult.setJsonSummary(analyseTestResult());
            long id = mWifiCheckInfoCommit.insert(mWifiCheckResult);
            // The generated row id is written back so the listener receives a result linked to the
            // stored row.
            mWifiCheckResult.setId(id);
        }
        // The upload is built for both check types, after any local save.
        JSONObject uploadInfo = buildUploadInfo();
        if (mListener != null) {
            Log.d(TAG, "upload info " + uploadInfo.toJSONString());
            mListener.notifyFinish(2, uploadInfo.toJSONString(), mWifiCheckResult);
        }
    }
}
