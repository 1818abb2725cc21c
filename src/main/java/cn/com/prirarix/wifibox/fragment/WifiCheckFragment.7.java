package cn.com.prirarix.wifibox.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;
import com.alibaba.fastjson.JSONObject;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment {

    private final String TAG;

    private Context context;

    private AlphaInAnimationAdapter mAdapter;
    private List<Map<String, Object>> mStatusList;

    private TextView mTVExpResult;
    private WifiCheckResult mWifiCheckResult;
    private WifiCheckSummary mCheckSummary;

    private ListView mListViewStatus;
    private WebView mWebView;
    private boolean webFinished;
    private WifiManager mWifiManager;

    private long mWebStartTime;
    private boolean webViewFirst;
    private int mWebIndex;
    private boolean mWebTestStart;
    private float mExpScore;
    private WifiCheckConfig mWifiCheckConfig;
    private int checkType;
    private boolean mSpeedTestFinish;

    private String serverUrl;
    private String serverName;
    private Handler mHandler;
    private boolean useDefaultServer;
    private Handler downloadHandler;
    private Handler uploadHandler;
    
    /**
     * checkType holds the ordinal of these constants, so reordering them changes which checks run.
     */
    public enum CONFIG_TYPE {
        TYPE_WIFI_CHECK,
        TYPE_COOPERATION_CHECK
    };

    /**
     * Runs ping, web and speed phases in order, adding scoreStep to mExpScore for each passed
     * check. mExpScore is not reset here, so it must be zeroed before execute.
     */
    private class ExpCheckTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Computed once when the task is created, so the config lists must be filled before
         * construction. One share per ping address, one per web round and one for the speed test:
         * 3 ping and 2 web addresses give 100 / 6, about 16.67 per check.
         */
        final float scoreStep = 100f
                / (mWifiCheckConfig.getmTestParamPingAddr().size()
                        + mWifiCheckConfig.getmTestParamWebAddr().size()
                        + 1);

        private final int EXP_PING_END = 702;
        
        private final int EXP_WEB_END = 703;
        private final int EXP_WEB_START = 704;
        private final int EXP_SPEED_END = 705;
        private final int EXP_UP_BEGIN = 706;

        private void testPing() {

            Log.e("TAG","开始测试网络联通,总分为" +mExpScore);
            Log.e("TAG","开始测试网络联通,加的分数为" +scoreStep);
            for (int i = 0; i < mWifiCheckConfig.getmTestParamPingAddr().size(); i++) {
                if (isCancelled()) {
                    break;
                }
                int pingTestResult;
                String pingAddr = mWifiCheckConfig.getmTestParamPingAddr().get(i);
                // "gateway" and "dns" are keywords resolved to the DHCP-reported addresses. Every
                // other entry is pinged as written. The address is added before testing so the
                // list index matches i.
                if (pingAddr.equals("gateway")) {//添加ping地址
                    mCheckSummary.getPingAddrList().add(CommonUtil.intToIp(mWifiManager.getDhcpInfo().gateway));
                    pingTestResult = pingTest(
                            CommonUtil.intToIp(mWifiManager.getDhcpInfo().gateway),
                            mWifiCheckConfig.getmTestParamPingTimes(),
                            mWifiCheckConfig.getmTestParamPingDelay(),
                            mWifiCheckConfig.getmTestParamPingLossRate());
                } else if (pingAddr.equals("dns")) {
                    mCheckSummary.getPingAddrList().add(CommonUtil.intToIp(mWifiManager.getDhcpInfo().dns1));
                    pingTestResult = pingTest(
                            CommonUtil.intToIp(mWifiManager.getDhcpInfo().dns1),
                            mWifiCheckConfig.getmTestParamPingTimes(),
                            mWifiCheckConfig.getmTestParamPingDelay(),
                            mWifiCheckConfig.getmTestParamPingLossRate());
                } else {
                    mCheckSummary.getPingAddrList().add(pingAddr);
                    pingTestResult = pingTest(pingAddr,
                            mWifiCheckConfig.getmTestParamPingTimes(),
                            mWifiCheckConfig.getmTestParamPingDelay(),
                            mWifiCheckConfig.getmTestParamPingLossRate());
                }
                if (pingTestResult >= 0) {
                    mExpScore += scoreStep;
                    Log.d(TAG, "exp score++");
                    Log.e("TAG","开始测试联通性,加的分数为" +mExpScore);
                    Log.e("TAG","开始测试联通性,总分为" +mExpScore);
                } else {
                	// A failed ping still scores when its recorded loss rate is -1 (unknown). This
                	// relies on the loss-rate list holding one entry per address in the same order
                	// as i. equals compares Float to Float, so an entry of another boxed type
                	// would never match.
                	Float unknownLossRate = -1f;
                    if (mCheckSummary.getPingLossRateList().get(i).equals(unknownLossRate)) {
                        
                        mExpScore += scoreStep;
                        Log.d(TAG, "exp score++");
                        Log.e("TAG","开始测试联通性,加的分数为" +mExpScore);
                        Log.e("TAG","开始测试联通性,总分为" +mExpScore);
                    }
                }

            }

        }

        private void testWeb() {
            // mWebIndex is advanced in onProgressUpdate when each page load starts
            mWebIndex = 0;
            while (mWebIndex < mWifiCheckConfig
                    .getmTestParamWebAddr().size()) {
                if (isCancelled()) {
                    break;
                }
                webFinished = false;//表示刚开始不出现状态变化
                mWebTestStart = false;
                publishProgress(EXP_WEB_START);
                // Gives the UI thread time to start the load before polling.
                SystemClock.sleep(500);
                // Polls once a second for getmTestParamWebTimeout() / 1000 seconds. For 5000 ms
                // that is 5 polls, about 5.5 s with the initial sleep. A timeout under 1000 ms
                // gives no polls.
                for (int j = 0; j < mWifiCheckConfig
                        .getmTestParamWebTimeout() / 1000; j++) {
                    if (webFinished) {
                        break;
                    }
                    SystemClock.sleep(1000);
                }
                if (!webFinished) {
                    webFinished = true;
                    Log.d(TAG, "WEB_TIMEOUT");
                    // Adds a -1 delay only when the current page has no delay entry yet, so a late
                    // result is not recorded twice.
                    if (mCheckSummary.getWebDelay().size() < mWebIndex) { //mWebIndex比mCheckSummary的大
                        mCheckSummary.addWebDelay(-1L);
                        mHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
                // Blocks until mWebTestStart is set true outside this loop, before the next round
                // starts.
                while (!mWebTestStart) {
                    SystemClock.sleep(1000);
                }
            }
        }

        private void testSpeed() {
            int i = 0;// 等待测速服务器初始化
            // Waits at most 10 s for the server lookup to finish initialising.
            while(i < 10 && SpeedTestLookup.getInstance().isWait2BInited()) {
                if (isCancelled()) {
                    return;
                }
                i++;
                SystemClock.sleep(1000);
            }
            
            String serverGot = CommonUtil
                    .getSelectServerJson(context);
            if (!TextUtils.isEmpty(serverGot)) {
                final JSONObject jobject = JSONObject
                        .parseObject(serverGot);
                serverUrl = jobject.getString("url");
                final String country = jobject.getString("name");
                final String server = jobject.getString("sponsor");
                // The display name is "name,sponsor" from the selected server JSON.
                serverName = country + "," + server;
            }

            Map<String, String> ispInfo = SpeedTestLookup.getInstance().getIspInfo(context);
            mWifiCheckResult.setPublicIp(ispInfo.get("ip"));
            mWifiCheckResult.setIsp(ispInfo.get("isp"));

            Log.e(TAG,"to test serverUrl [" + serverUrl + "]");
            // Fallback order is the selected server, then the saved server, then the built-in
            // default.
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = SpeedTestSettingData.readExServer(context);
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = "http://122.229.136.10:8080/speedtest/upload.php";
                    serverName = "Hangzhou,China Telecom ZheJiang Branch";
                }
                Log.e(TAG,"read last server: " + serverUrl);
            }
            // Reset first, so a test that never reports leaves 0.0 and fails the threshold
            // comparison.
            mCheckSummary.setDownloadSpeed(0.0);
            mCheckSummary.setUploadSpeed(0.0);
            if (!TextUtils.isEmpty(serverUrl)) {
                SpeedtestUtil.downloadTest(context, serverUrl, false,
                        downloadHandler, 6);
                i = 0;
                // mSpeedTestFinish is set from the handler side. Waits at most 10 s, then
                // continues with whatever speed was stored.
                while (!mSpeedTestFinish) {
                    if (i < 10) {
                        i++;
                        if (isCancelled()) {
                            return;
                        }
                        SystemClock.sleep(1000);
                    } else {
                        break;
                    }
                }
                if (useDefaultServer) { // 启动备用服务器
                    recheckByDefaultServer();
                }
                if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
                    mSpeedTestFinish = false;
                    // The upload is started through publishProgress so uploadTest is called on the
                    // UI thread. Only a Wi-Fi check runs it.
                    publishProgress(EXP_UP_BEGIN);
                    i=0;
                    while (!mSpeedTestFinish) {
                        if (i < 10) {
                            i++;
                            if (isCancelled()) {
                                return;
                            }
                            SystemClock.sleep(1000);
                        } else {
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "checkType " + checkType);
            Log.d(TAG, "mCheckSummary.getDownloadSpeed() " + mCheckSummary.getDownloadSpeed());
            Log.d(TAG, "mCheckSummary.getUploadSpeed() " + mCheckSummary.getUploadSpeed());
            boolean isGoodSpeed = false;
            // A Wi-Fi check needs both download and upload at or above their thresholds. A
            // cooperation check uses download only.
            if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
                isGoodSpeed = mCheckSummary.getDownloadSpeed() >= 
                        mWifiCheckConfig.getmTestParamSpeedTestDownloadThr() &&
                        mCheckSummary.getUploadSpeed() >= mWifiCheckConfig.getmTestParamSpeedTestUploadThr();
            } else {
                isGoodSpeed = mCheckSummary.getDownloadSpeed() >= 
                        mWifiCheckConfig.getmTestParamSpeedTestDownloadThr();
                       
            }
            if (isGoodSpeed) {
                mExpScore += scoreStep;
                Log.e("TAG","开始测试网速,加的分数为" +mExpScore);
                Log.e("TAG","开始测试网速,总分为" +mExpScore);
                Log.d(TAG, "exp score++");
            }
        }

        private void recheckByDefaultServer() {
            Log.e(TAG, "recheckByDefaultServer begin");
            // Cleared before the retry so a finish flag from the first attempt does not end the
            // wait early.
            mSpeedTestFinish = false;
            SpeedTestLookup.getInstance().initError();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Initialisation runs on its own thread while this task polls isWait2BInited
                    // below.
                    SpeedTestLookup.getInstance().initByDefault(context);
                }
            }).start();
            int i = 0;
            while(i < 10 && SpeedTestLookup.getInstance().isWait2BInited()) {
                if (isCancelled()) {
                    return;
                }
            i++;
            SystemClock.sleep(1000);
            }
            
            String serverGot = CommonUtil
                    .getSelectServerJson(context);
            if (!TextUtils.isEmpty(serverGot)) {
                final JSONObject jobject = JSONObject
                        .parseObject(serverGot);
                serverUrl = jobject.getString("url");
                final String country = jobject.getString("name");
                final String server = jobject.getString("sponsor");
                serverName = country + "," + server;
            } else {
                serverUrl = "http://122.229.136.10:8080/speedtest/upload.php";
                serverName = "Hangzhou,China Telecom ZheJiang Branch";
            }
            SpeedtestUtil.downloadTest(context, serverUrl, false,
                    downloadHandler, 6);
            i = 0;
            while (!mSpeedTestFinish) {
                if (i < 10) {
                    i++;
                    if (isCancelled()) {
                        return;
                    }
                    SystemClock.sleep(1000);
                } else {
                    break;
                }
            }
            // i reaches 10 only when the wait timed out, so a late partial result is discarded.
            if (i >= 10) { // 监测网速失败
                mCheckSummary.setDownloadSpeed(0.0);
            }
            Log.e(TAG, "recheckByDefaultServer end");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mStatusList.clear();
            mAdapter.notifyDataSetChanged();
            // Row order 0, 1, 2 must match the indexes used in onProgressUpdate. A status of 1
            // marks a finished row.
            addSubject2List(getString(R.string.wifi_check_connectivity), 0,
                    mStatusList, 0);// 0表示未开始
            addSubject2List(getString(R.string.wifi_check_web), 0, mStatusList,
                    1);
            addSubject2List(getString(R.string.wifi_check_speed), 0, mStatusList,
                    2);
            mAdapter.notifyDataSetChanged();

            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(
                    animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // Each row starts 0.4 of the animation duration after the previous one.
            controller.setDelay(0.4f);
            mListViewStatus.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... params) {

            testPing();
            // Each phase checks for cancellation before its end is published, so a cancelled phase
            // is never marked finished.
            if (isCancelled()) {
                return null;
            }
            publishProgress(EXP_PING_END);

            testWeb();
            if (isCancelled()) {
                return null;
            }
            publishProgress(EXP_WEB_END);

            SystemClock.sleep(500);
            testSpeed();
            if (isCancelled()) {
                return null;
            }
            publishProgress(EXP_SPEED_END);
            // Keeps the finished state visible briefly before onPostExecute shows the score.
            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case EXP_PING_END:
                    mStatusList.get(0).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case EXP_WEB_END:
                    mWebView.stopLoading();
                    mStatusList.get(1).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case EXP_WEB_START:// 开始测试WEB
                    // Stops any load still running from the previous round before timing a new
                    // one.
                    mWebView.stopLoading();
                    mWebStartTime = System.currentTimeMillis();
                    webViewFirst = true;
                    String key;
                    if (LanguageUtil.isZh(context)) {
                        key = "HTTPTEST";
                    } else {
                        key = "HTTPTEST_EN";
                    }
                    String webAddr = DefaultSaveData.readStringData(getActivity(), key);
                    if (TextUtils.isEmpty(webAddr)) {
                        // The default address is saved on first use, so later runs read the same
                        // value.
                        DefaultSaveData.writeStringData(context, key, getString(R.string.http_test_address));
                        webAddr = getString(R.string.http_test_address);
                    }
                    // Incremented on the UI thread. testWeb compares it with the number of
                    // recorded delays.
                    mWebIndex = mWebIndex + 1;
                    if (!webAddr.contains("://")) {
                        webAddr = "https://" + webAddr;
                    }
                    Log.e(TAG, "web " + webAddr);

                    mWebView.loadUrl(webAddr);
                    break;
                case EXP_SPEED_END:
                    mStatusList.get(2).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                case EXP_UP_BEGIN:
                    SpeedtestUtil.uploadTest(serverUrl, false, uploadHandler,
                            6);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The score is truncated, not rounded: 83.9 is shown and stored as 83. AsyncTask does
            // not call this after cancellation.
            float score = mExpScore;
            Log.e("TAG","小明总分为" +mExpScore);
            mTVExpResult.setText(String.valueOf((int) score));
            mWifiCheckResult.setExpScore((int)score);
            mHandler.sendEmptyMessage(3);
            
        }//end onPostExecute

    }// end ExpCheckTask

}
