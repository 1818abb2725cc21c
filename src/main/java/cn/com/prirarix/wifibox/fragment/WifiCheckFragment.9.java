package cn.com.prirarix.wifibox.fragment;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment {
    private final String TAG;
    private Context context;

    private int checkType;
    private WifiManager mWifiManager;

    private List<Map<String, Object>> mStatusList;
    private ListView mListViewStatus;
    private AlphaInAnimationAdapter mAdapter;
    private ImageView mIVTips;
    private TextView mTVTips;
    private TextView mTVSignalResult;

    private WifiCheckConfig mWifiCheckConfig;
    private WifiCheckSummary mCheckSummary;
    private WifiCheckResult mWifiCheckResult;

    private String SSID;
    private String BSSID;

    private int mAssocTime;
    private Map<String, String> mAssocBssid;
    private ArrayList<String> ipRange;
    private boolean mThreadAlive;
    private ArrayList<String> neighbourList;
    private ArrayList<String> coChannelList;
    private Map<String, ScanResult> mInterfereCollection;
    private float mSignalScore;
    private boolean mAppTestFinish;

    private Handler mHandler;
    private Handler appDownloadHandler;

    private class SignalCheckTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mListViewStatus.setVisibility(View.VISIBLE);
            mStatusList.clear();
            mAdapter.notifyDataSetChanged();

            addSubject2List(getString(R.string.wifi_check_rssi), 0, mStatusList, 0);
            addSubject2List(getString(R.string.wifi_check_interfere), 0, mStatusList, 1);
            // checkType holds a CONFIG_TYPE ordinal, so reordering the enum changes what stored
            // values mean.
            if (checkType != CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                mIVTips.setVisibility(View.VISIBLE);
                mTVTips.setVisibility(View.VISIBLE);
            }
            addSubject2List(getString(R.string.wifi_check_device), 0, mStatusList, 2);
            // Row 3 is association for Wi-Fi check. Otherwise it is app download, and only if that
            // test is configured; with no row 3, 706 is never published.
            if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
                addSubject2List(getString(R.string.wifi_check_assoc), 0, mStatusList, 3);
            } else {
                if (mWifiCheckConfig.ismTestParamAppDownload()) {
                    addSubject2List(getString(R.string.wifi_check_app_download), 0, mStatusList, 3);
                }
            }
            mAdapter.notifyDataSetChanged();
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
            LayoutAnimationController controller = new LayoutAnimationController(anim);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // Each row starts its animation 0.4 of the animation's duration after the previous
            // row.
            controller.setDelay(0.4f);
            mListViewStatus.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // mSignalScore is added to, not assigned, so it must be zero before the task runs. The
            // total is rssi + interference + association.
            mSignalScore += testRssi();
            publishProgress(702);

            if (isCancelled()) {
                return null;
            }

            mSignalScore += testInterfere();
            publishProgress(703);

            if (isCancelled()) {
                return null;
            }

            // Blocks with no timeout until ipRange has entries or mThreadAlive turns false. 705 is
            // published in both cases.
            while (mThreadAlive && ipRange.size() == 0) {
                SystemClock.sleep(1000);
            }
            publishProgress(705);

            if (isCancelled()) {
                return null;
            }

            mSignalScore += testAssociation();
            publishProgress(704);

            if (isCancelled()) {
                return null;
            }

            if ((checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal())
                    && (mWifiCheckConfig.ismTestParamAppDownload())) {
                String url;
                url = mWifiCheckConfig.getmTestParamAppDownloadUrl();
                Log.e(TAG, "appDownloadTest url:" + url);

                SpeedtestUtil.appDownloadTest(url, appDownloadHandler);
                // mAppTestFinish is set outside this task. Cancellation is checked every second so
                // a stalled download does not hold the task.
                while (!mAppTestFinish) {
                    if (isCancelled()) {
                        return null;
                    }
                    SystemClock.sleep(1000);
                }
                publishProgress(706);

                if (isCancelled()) {
                    return null;
                }
            }

            // Gives the last status update a second on screen before onPostExecute hides the list.
            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Row indices must match the order built in onPreExecute: 0 rssi, 1 interference, 2
            // device, 3 association or app download. 704 and 706 both target row 3, so each is
            // guarded by the check type that created that row.
            switch (values[0]) {
                case 702:
                    mStatusList.get(0).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;

                case 703:
                    mStatusList.get(1).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;

                case 704:
                    if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
                        mStatusList.get(3).put("status", 1);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 706:
                    if (checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                        mStatusList.get(3).put("status", 1);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 705:
                    mStatusList.get(2).put("status", 1);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }

        private int testAssociation() {
            int assocScore = 0;

            // In cooperation mode the single association time set elsewhere is the only sample.
            if (checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                mCheckSummary.addAssocTime(mAssocTime);
                assocScore = checkAssociationResult();
            } else {
                // From Android 10, WifiManager disconnect and enableNetwork no longer act for
                // ordinary apps, so the reconnect loop is skipped and only the samples already
                // collected are scored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    assocScore = checkAssociationResult();
                } else {
                    int assocCount = 0;
                    while (mThreadAlive) {
                        if (assocCount >= mWifiCheckConfig.getmTestParamAssocTimes()) {
                            break;
                        }
                        assocCount++;
                        if (!mThreadAlive) {
                            return 0;
                        }
                        // The network id is read before disconnecting so the same network can be
                        // re-enabled; -1 falls back to reconnect().
                        int networkId = mWifiManager.getConnectionInfo().getNetworkId();
                        mWifiManager.disconnect();
                        int countDisconnectTimeout = 0;
                        int countReconnectTimeout = 0;
                        while (mThreadAlive && CommonUtil.checkWifiAvailable(context)) {
                            // Polls every 200 ms up to timeout / 200 times, so a 5000 ms timeout
                            // allows 25 polls. A timeout under 200 ms gives zero polls, so every
                            // attempt is recorded as a disconnect timeout.
                            if (countDisconnectTimeout >= mWifiCheckConfig.getmTestParamAssocTimeout() / 200) {
                                break;
                            }
                            Log.d(TAG, "waiting for disconnected");
                            countDisconnectTimeout++;
                            SystemClock.sleep(200);
                        }
                        if (!mThreadAlive) {
                            return 0;
                        }
                        // A failed disconnect still uses up one of the configured attempts and
                        // records -1 without trying to reconnect.
                        if (countDisconnectTimeout >= mWifiCheckConfig.getmTestParamAssocTimeout() / 200) {
                            Log.d(TAG, "disconnect timeout");
                            mCheckSummary.addAssocTime(-1);
                            continue;
                        }
                        // Timing starts only after the link is down, so the sample covers just the
                        // reconnect, measured to within the 200 ms poll step.
                        long assocStartTime = System.currentTimeMillis();
                        if (networkId != -1) {
                            mWifiManager.enableNetwork(networkId, true);
                        } else {
                            mWifiManager.reconnect();
                        }
                        while (mThreadAlive && !CommonUtil.checkWifiAvailable(context)) {
                            if (countReconnectTimeout >= mWifiCheckConfig.getmTestParamAssocTimeout() / 200) {
                                break;
                            }
                            Log.d(TAG, "waiting for reconnected");
                            countReconnectTimeout++;
                            SystemClock.sleep(200);
                        }
                        long assocEndTime = System.currentTimeMillis();
                        if (!mThreadAlive) {
                            return 0;
                        }
                        if (CommonUtil.checkWifiAvailable(context)) {
                            // getSSID wraps names in double quotes, hence the strip. Reconnecting
                            // to a different SSID counts as a failed sample.
                            if (mWifiCheckResult.getSsid().equals(WifiUtil.removeDoubleQuotes((mWifiManager.getConnectionInfo().getSSID())))) {
                                long time_associate = assocEndTime - assocStartTime;
                                mCheckSummary.addAssocTime(time_associate);
                                Log.d(TAG, "assocTime " + time_associate);
                                String bss = mWifiManager.getConnectionInfo().getBSSID();
                                // Only real BSSIDs are collected; null and the all-zero value are
                                // skipped, and each BSSID is stored once.
                                if (bss != null
                                        && (!bss.equals("00:00:00:00:00:00"))
                                        && (!mAssocBssid.containsKey(bss))) {
                                    mAssocBssid.put(bss, bss);
                                }
                            } else {
                                Log.d(TAG, "mSSID not equal " + mWifiManager.getConnectionInfo().getSSID());
                                mCheckSummary.addAssocTime(-1);
                            }
                        } else {
                            mCheckSummary.addAssocTime(-1);
                        }
                    }
                    // If the last attempt left Wi-Fi down, a single reconnect is issued without
                    // waiting for it.
                    if (!CommonUtil.checkWifiAvailable(context)) {
                        Log.d(TAG, "try to reconnect");
                        if (mWifiManager.getConnectionInfo() != null) {
                            int networkId = mWifiManager.getConnectionInfo().getNetworkId();
                            if (networkId != -1) {
                                mWifiManager.enableNetwork(networkId, true);
                            } else {
                                mWifiManager.reconnect();
                            }
                        }
                    }
                    assocScore = checkAssociationResult();
                }
            }
            return assocScore;
        }

        /**
         * Scores the association samples, where -1 marks a failed or timed-out attempt and other
         * values are times in ms. The average covers successful samples only; for example [300,
         * -1, 500] gives 1 timeout and an 800 / 2 = 400 ms average, which scores 20 against a 500
         * ms threshold. If there are no samples, this returns 20 and leaves the association result
         * unset.
         */
        private int checkAssociationResult() {
            // no association samples counts as full score
            int assocScore = 20;
            if (mCheckSummary.getAssocTime().size() != 0) {
                int timeout = 0;
                long sumAssocTime = 0;
                int assocOk = 0;

                List<ContentValues> side = new ArrayList<>();
                ContentValues items = new ContentValues();

                items.put("title", getString(R.string.device_type));
                items.put("content", mWifiCheckResult.getMobileModel());
                side.add(items);

                for (int i = 0; i < mCheckSummary.getAssocTime().size(); i++) {
                    long time = mCheckSummary.getAssocTime().get(i);
                    if (time != -1) {
                        sumAssocTime += time;
                        assocOk++;
                    } else {
                        timeout++;
                    }
                }

                if (assocOk > 0) {
                    sumAssocTime /= assocOk;
                }

                String strConetnt;
                if (timeout == mCheckSummary.getAssocTime().size()) {
                    strConetnt = getString(R.string.time_out) + "（" + getString(R.string.worse_than_standard)
                            + mWifiCheckConfig.getmTestParamAssocTimeThr() + "ms）";
                    assocScore = 0; // time out
                } else if (sumAssocTime > mWifiCheckConfig.getmTestParamAssocTimeThr()) {
                    strConetnt = sumAssocTime + "ms（" + getString(R.string.worse_than_standard)
                            + mWifiCheckConfig.getmTestParamAssocTimeThr() + "ms）";
                    assocScore = 10;
                } else {
                    strConetnt = sumAssocTime + "ms（" + getString(R.string.above_standard)
                            + mWifiCheckConfig.getmTestParamAssocTimeThr() + "ms）";
                    assocScore = 20; // very good
                }
                items = new ContentValues();
                items.put("title", getString(R.string.associated_ave));
                items.put("content", strConetnt);
                side.add(items);

                String related = "";
                if (assocScore != 20) {
                    related += getString(R.string.tips_assoc_slow);
                }
                related += getString(R.string.tips_assoc);
                mWifiCheckResult.setAssociationResult(newSideBySideSubject(getString(R.string.associate), null,
                        related, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_ASSOCIATION.ordinal(), side));
            }

            return assocScore;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mListViewStatus.setVisibility(View.INVISIBLE);

            mTVSignalResult.setText(String.valueOf((int) (mSignalScore)));
            mWifiCheckResult.setSignalScore((int) (mSignalScore));

            String strNeighbour = "";
            Iterator<String> neiIter = neighbourList.iterator();
            while (neiIter.hasNext()) {
                // Joins entries with '-' and drops the trailing one, so ["a", "b"] becomes "a-b"
                // and an empty list becomes "".
                strNeighbour += (neiIter.next()) + "-";
            }
            if (strNeighbour.length() > 1 && strNeighbour.charAt(strNeighbour.length() - 1) == '-') {
                strNeighbour = strNeighbour.substring(0, strNeighbour.length() - 1);
            }
            mWifiCheckResult.setNeighbourList(strNeighbour);
            // Cleared after serialising so the next run does not inherit this run's entries.
            neighbourList.clear();

            String strCoChannel = "";
            Iterator<String> coIter = coChannelList.iterator();
            while (coIter.hasNext()) {
                strCoChannel += coIter.next() + "-";
            }
            if (strCoChannel.length() > 1 && strCoChannel.charAt(strCoChannel.length() - 1) == '-') {
                strCoChannel = strCoChannel.substring(0, strCoChannel.length() - 1);
            }
            mWifiCheckResult.setCoChannelList(strCoChannel);
            coChannelList.clear();

            int ssidWiFi = WifiCheckUtil.getWifiFrequencyType(mWifiCheckResult.getFrequency());

            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = mInterfereCollection.keySet().iterator();
            while (iterator.hasNext()) {
                ScanResult scanResult = mInterfereCollection.get((String) iterator.next());
                // Only networks in the same frequency band as the connected network are reported.
                if (ssidWiFi != WifiCheckUtil.getWifiFrequencyType(scanResult.frequency)) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("bssid", scanResult.BSSID);
                json.put("ssid", scanResult.SSID);
                json.put("frequency", scanResult.frequency);
                // ScanResult.channelWidth exists only from API 23, so older devices report 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    json.put("channelWidth", scanResult.channelWidth);
                } else {
                    json.put("channelWidth", 0);
                }
                json.put("level", scanResult.level);
                jsonArray.add(json);
            }

            mWifiCheckResult.setScanResultList(jsonArray.toJSONString());
            mInterfereCollection.clear();

            mHandler.sendEmptyMessageDelayed(14, 1000);
        }
    }

    /**
     * Compared by ordinal() against checkType, so the declaration order is part of the contract.
     */
    public enum CONFIG_TYPE {
        TYPE_WIFI_CHECK,
        TYPE_COOPERATION_CHECK
    }

    public interface OnFragmentInteractionListener {
        void notifyFinish(int status, String method, WifiCheckResult result);
    }
}
