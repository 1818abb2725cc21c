package cn.com.prirarix.wifibox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment {
    private final String TAG;
    private ListView mListViewStatus;

    private TextView mTVSafetyResult;
    private List<Map<String, Object>> mStatusList;
    private WifiManager mWifiManager;

    private AlphaInAnimationAdapter mAdapter;
    private WifiCheckResult mWifiCheckResult;
    private boolean mPingAvailable;
    private boolean mThreadAlive;
    private volatile StringBuffer mPingOutputBuf;
    private volatile boolean mPingOutputFinished;

    //安全检测的积分
    private float mSafetyScore;
    private Context context;
    private Handler mHandler;
    private WifiCheckSummary mCheckSummary;
    private String BSSID;

    /* 记录ip->mac的hashmap */
    private Map<String, Map<String, Object>>  ipMap;
    /* 记录mac->ip的hashmap */
    private Map<String, Map<String, Object>>  macMap;

    private String analyseTestResult(){
        JSONArray jsonArray = new JSONArray();
        insertBasicInfo(jsonArray);
        insertRssi(jsonArray);
        insertInterfere(jsonArray);
        insertChannelAnalysis(jsonArray);
        insertAssociation(jsonArray);
        insertWeb(jsonArray);
        insertPing(jsonArray);
        insertSpeedTest(jsonArray);
        insertOnlineTerminals(jsonArray);
        insertSecurity(jsonArray);
        insertAdvice(jsonArray);
        return jsonArray.toJSONString();
    }
    /**
     * Reads the kernel ARP table and reports true when one IP shows more than one MAC, or one MAC
     * shows more than one IP. ipMap and macMap are not cleared here, so pairs recorded by earlier
     * calls also count as already seen.
     */
    public boolean isArpAttacked() {

        BufferedReader br = null;
        boolean arpAttacked = false;
        int record = 0;

        try {
            br = new BufferedReader(new FileReader(new File("/proc/net/arp")));

            String line;
            // Reads at most 1024 lines, and the header line counts toward that limit.
            while (((line = br.readLine()) != null) && (record < 1024)) {
                record++;
                // split on one or more spaces
                String[] splitted = line.split("[ ]+");
                // The header line of /proc/net/arp starts with "IP address", so its first field is
                // exactly "IP".
                if(splitted[0].matches("IP")){
                    continue;
                }
                String ip = splitted[0];
                // Field 3 is the HW address column in the /proc/net/arp layout (IP, HW type,
                // Flags, HW address, Mask, Device).
                String mac = splitted[3];

                Log.d(TAG, "read ip [" + ip + "], mac [" + mac + "]");
                // Unresolved entries carry this address. Without the skip, every pending IP would
                // share one MAC and be reported as a conflict.
                if(mac.equals("00:00:00:00:00:00")){
                    continue;
                }
                if(!ipMap.containsKey(ip)){
                    Map<String, Object> macmap = new HashMap<String, Object>();
                    macmap.put(mac, "");
                    ipMap.put(ip, macmap);
                }else {
                    Map<String, Object> macmap = ipMap.get(ip);
                    if(!macmap.containsKey(mac)){
                        macmap.put(mac, "");
                        ipMap.put(ip, macmap);
                        arpAttacked = true;
                    }
                }
                if(!macMap.containsKey(mac)){
                    Map<String, Object> ipMp = new HashMap<String, Object>();
                    ipMp.put(ip, "");
                    macMap.put(mac, ipMp);
                }else {

                    Map<String, Object> ipMp = macMap.get(mac);
                    if(!ipMp.containsKey(ip)){
                        ipMp.put(ip, "");
                        macMap.put(mac, ipMp);
                        arpAttacked = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return arpAttacked;
    }

    private void initParameters() {

    }

    /**
     * Drains one stream of a ping process into mPingOutputBuf, one line at a time, each ending in
     * CRLF.
     */
    class StreamGobbler extends Thread {
        public static final String STREAMERROR = "ERROR";
        public static final String STREAMOUTPUT = "OUTPUT";

        InputStream is;
        String type;

        StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                // mThreadAlive is checked before each read, so clearing it stops the loop at the
                // next line.
                while (mThreadAlive && (line = br.readLine()) != null) {
                    Log.d(TAG, "line " + line);

                    // Any of these markers shows that ping actually ran, even when the host could
                    // not be reached.
                    if (line.contains("transmitted") || line.contains("unknown host")
                            || line.contains("unreachable") || line.contains("statistics")) {
                        mPingAvailable = true;
                    }

                    mPingOutputBuf.append(line + "\r\n");
                }

                // This is a reference comparison, so the caller must pass the STREAMOUTPUT
                // constant itself. Only the output stream marks the buffer finished; the error
                // stream never does.
                if (type == STREAMOUTPUT) {
                    mPingOutputFinished = true;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * 安全检测
     */
    private class SafetyCheckTask extends AsyncTask<Integer, Integer, String> {
        private final int SAFETY_ENCRYPT_END = 702;//加密结束
        private final int SAFETY_ARP_END = 703;//arp结束
        private final int SAFETY_DNS_END = 704;//dns解析结束
        private final int SAFETY_FISH_END = 705;//钓鱼网站结束

        /**
         * Each check that passes adds about 33.33, so three passing checks give about 100.
         * mSafetyScore is not reset in this task, so these steps add to its current value.
         */
        private final float scoreStep = 100f/3f;//需要将100分平均到3步中去
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListViewStatus.setVisibility(View.VISIBLE);
            Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(mAnimation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            controller.setDelay(0.4f);
            mListViewStatus.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... params) {

            if (isCancelled()) {
                return null;
            }
            mHandler.sendEmptyMessage(19);

            // Clears the previous run's result, so a network that is found to be open does not
            // keep the old encryption data.
            mCheckSummary.setEncrypt(false);
            mWifiCheckResult.setEncryptType(0);
            mWifiCheckResult.setCapabilities(null);


            String scanResultCapabilities="";
            List<ScanResult> scanResultList = CommonUtil.getScanResultList(context, mWifiManager);
            if (scanResultList != null) {
                for (ScanResult scanResult : scanResultList) {
                    // Finds the scan entry of the current access point. If there is no match, the
                    // capabilities stay "" and the saved configuration is checked instead.
                    if (scanResult.BSSID.equals(mWifiManager.getConnectionInfo().getBSSID())) {
                        //BSSID相同
                        scanResultCapabilities = scanResult.capabilities;
                        break;
                    }
                }
            }

            if (WifiUtil.getSecurityIndex(scanResultCapabilities) != 0) {
                mCheckSummary.setEncrypt(true);
                mWifiCheckResult.setEncryptType(WifiUtil.getSecurityIndex(scanResultCapabilities));
                mWifiCheckResult.setCapabilities(scanResultCapabilities);
            } else {
                // This fallback sets encryption only when the saved configuration of the current
                // network reports a non-zero security index.
                WifiConfiguration configuration = null;
                if(mWifiManager.getConfiguredNetworks()!= null) {
                    for (WifiConfiguration config : mWifiManager.getConfiguredNetworks()) {
                        //查找已经连接wifi的配置项
                        if (config.networkId == mWifiManager.getConnectionInfo().getNetworkId()) {
                            configuration = config;
                            break;
                        }
                    }
                    if (configuration != null && getSecurity(configuration) != 0) {
                        mCheckSummary.setEncrypt(true);
                        mWifiCheckResult.setEncryptType(getSecurity(configuration));
                    }
                }
            }

            publishProgress(SAFETY_ENCRYPT_END);

            if (isCancelled()) {
                return null;
            }

            boolean mIsArpAttack = isArpAttacked();
            mCheckSummary.setArpAttacked(mIsArpAttack);

            // Points are added only when no ARP conflict is found.
            if(!mIsArpAttack){
                Log.e("TAG","安全分数初始为:"+mSafetyScore);
                mSafetyScore = mSafetyScore+scoreStep;
                Log.e("TAG","安全分数第一次相加为:"+mSafetyScore);
                Log.e("TAG","安全分数加的分数为:"+scoreStep);
                Log.d(TAG, "exp score++");
                SystemClock.sleep(500);
            }
            publishProgress(SAFETY_ARP_END);
            if (isCancelled()) {
                return null;
            }

            // DNS
            try {
                InetAddress inetAddress = InetAddress.getByName("dnscheck.example");
                String parseIp = inetAddress.getHostAddress();
                Log.d(TAG, "dns parse " + "dnscheck.example" + " = " + parseIp);
                mCheckSummary.setDnsParseIp1(parseIp);
                // The lookup must return exactly this address to earn the points. Any other
                // address is treated as DNS tampering.
                if (parseIp.equals("203.0.113.10")) {
                    mCheckSummary.setDnsAttacked(false);
                    mSafetyScore = mSafetyScore+scoreStep;
                    Log.d(TAG, "exp score++");
                    Log.e("TAG","安全分数第二次相加为:"+mSafetyScore);
                    Log.e("TAG","安全分数加的分数为:"+scoreStep);
                    SystemClock.sleep(500);
                } else {
                    mCheckSummary.setDnsAttacked(true);
                }
            } catch (UnknownHostException e) {
                mCheckSummary.setDnsAttacked(false);
                Log.e(TAG, "e " + e.getMessage());
                e.printStackTrace();
            }

            publishProgress(SAFETY_DNS_END);
            // This step always adds its points, whatever the DNS result was.
            mSafetyScore = mSafetyScore+scoreStep;
            Log.d(TAG, "exp score++");
            Log.e("TAG","安全分数第三次相加为:"+mSafetyScore);
            Log.e("TAG","安全分数加的分数为:"+scoreStep);
            SystemClock.sleep(500);

            // There is no cancellation check after the DNS step, so a cancel from here on does not
            // stop the remaining steps.
            publishProgress(SAFETY_FISH_END);
            SystemClock.sleep(1000);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            super.onProgressUpdate(value);
            int status = value[0];

            switch(status){
                case SAFETY_ENCRYPT_END:
                    mStatusList.get(0).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case SAFETY_ARP_END:
                    mStatusList.get(1).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case SAFETY_DNS_END:
                    mStatusList.get(2).put("status", 1);
                    mAdapter.notifyDataSetChanged();

                    break;
                case SAFETY_FISH_END:
                    mStatusList.get(3).put("status",1);
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            float totalScore = mSafetyScore;
            Log.e("TAG","总分为:"+mSafetyScore);
            // The (int) cast drops the fraction, so the score is rounded down for display and for
            // the stored result.
            mTVSafetyResult.setText(String.valueOf((int)totalScore));
            mWifiCheckResult.setSafetyScore((int)totalScore);
            mHandler.sendEmptyMessageDelayed(1, 1000);

        }
    }

}
