package cn.com.prirarix.wifibox.fragment;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocationClient;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckFragment extends Fragment {

	private Context context;
	private WifiManager mWifiManager;

	private AlphaInAnimationAdapter mAdapter;
    private final String TAG;

    private boolean webViewFirst;
    private long mWebStartTime;
    private long mWebEndTime;
    private boolean webFinished;

	private WifiCheckConfig mWifiCheckConfig;
	private List<Map<String, Object>> mStatusList;
	private ListView mListViewStatus;
	private int checkType;
    private TextView mTVSignalResult;
    private OnFragmentInteractionListener mListener;
	private TextView mTVExpResult;
	private TextView mTVSafetyResult;
    private WebView mWebView;
    private RelativeLayout mRLBubble;
	private RelativeLayout mRLBubbleTop;
	private ImageView mIVSignalDetect;
	private ImageView mIVTips;
	private TextView mTVTips;
	private WifiCheckResult mWifiCheckResult;
	private WifiCheckSummary mCheckSummary;
	private WifiCheckInfoCommit mWifiCheckInfoCommit;
	private Handler mHandler;

	private final Handler mLocationHandler;

	private AMapLocationClient mLocationClient;
	private JSONArray fuckingSignals;
	private boolean mSpeedTestFinish;
	private boolean mAppTestFinish;
	private String BSSID;
	private String SIGNAL;
	private String serverUrl;
	private Handler downloadHandler;
	private Handler uploadHandler;
	private Handler appDownloadHandler;

	/**
	 * Inserts at index, shifting later entries right. Each row map holds "subject" and "status"
	 * and, once progress arrives, "content"; the adapter reads exactly these keys.
	 */
	private void addSubject2List(String subject, int status, List<Map<String, Object>> list, int index) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("subject", subject);
		map.put("status", status);
		list.add(index, map);
	}

    /**
     * Maps the key management of a saved network to 0 to 3. WPA_PSK is tested first, so a config
     * that also allows EAP still returns 2. Only when neither WPA form is set does a non-null
     * wepKeys[0] give 1; otherwise 0.
     */
    private int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        }
        return (config.wepKeys[0] != null) ? 1 : 0;
    }

	private void initData() {
		context = getActivity().getApplicationContext();

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Any of these failing ends setup here. The listener gets from = 1 with a null result, and
		// none of the fields below are assigned on this path.
		if(mWifiManager == null || !mWifiManager.isWifiEnabled() || mWifiManager.getConnectionInfo() == null ||
                mWifiManager.getConnectionInfo().getSSID() == null ||
                mWifiManager.getConnectionInfo().getBSSID() == null) {
            Toast.makeText(context, getString(R.string.wifi_unconnected), Toast.LENGTH_LONG).show();
            if (mListener != null) {
                mListener.notifyFinish(1, getString(R.string.wifi_unconnected), null);
            }
            return;
        }
		// The lookup is initialised on a separate thread, and only when it reports it is still
		// waiting, so the UI thread is not blocked.
		if (SpeedTestLookup.getInstance().isWait2BInited()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeedTestLookup.getInstance().init(context);
                }
            }).start();
        }
        // Row order is fixed by these indices: appDownloadHandler writes its progress text into
        // index 3.
        mStatusList = new ArrayList<Map<String, Object>>();
	    addSubject2List(getString(R.string.wifi_check_encrypt), 0, mStatusList, 0);
	    addSubject2List(getString(R.string.wifi_check_arp), 0, mStatusList, 1);
        addSubject2List(getString(R.string.wifi_check_dns), 0, mStatusList, 2);
        addSubject2List(getString(R.string.wifi_check_fish), 0, mStatusList, 3);
        // Compared by enum ordinal, so reordering CONFIG_TYPE changes which config is picked. Any
        // value other than TYPE_WIFI_CHECK gets the cooperation config.
        if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
            mWifiCheckConfig = WifiCheckConfig.getConfigForWifiCheck(context);
        } else {
            mWifiCheckConfig = WifiCheckConfig.getConfigForCooperation(context);
        }

        mSortFun = new ProjectUtil.SortIntBySpecifyInvert(SIGNAL);

		mWifiCheckResult = WifiCheckUtil.initWifiCheckResult(context, mWifiManager);
		mCheckSummary = new WifiCheckSummary();
        // From API 21 the frequency comes from the connection itself. Below that it is looked up
        // in the last scan results by BSSID. If no result matches, frequency and channel stay as
        // initWifiCheckResult left them. If several match, the last one wins.
        if (Build.VERSION.SDK_INT >= 21) {
            mWifiCheckResult.setFrequency(mWifiManager.getConnectionInfo().getFrequency());
            mWifiCheckResult.setChannel(WifiUtil.frequency2channel(mWifiCheckResult.getFrequency()));
        } else {
            List<ScanResult> curWifiScanResult = mWifiManager.getScanResults();
            for(ScanResult result : curWifiScanResult) {
                if(result.BSSID.equals(mWifiCheckResult.getBssid())) {
                    mWifiCheckResult.setFrequency(result.frequency);
                    mWifiCheckResult.setChannel(WifiUtil.frequency2channel(result.frequency));
                }
            }
        }
		//开启定位
		MyAMapLocationListener myAMapLocationListener = new MyAMapLocationListener(mLocationHandler, TAG);
		mLocationClient = LocationUtil.initLocationClient(context, myAMapLocationListener);
		// Location updates go to mLocationHandler through the listener, tagged with TAG.
		mLocationClient.startLocation();
		mWifiCheckInfoCommit = new WifiCheckInfoCommit(context);

        initSpeedTest();

        fuckingSignals.clear();

	}
	private void initView(View v) {
        // The score area is hidden for cooperation checks only.
        if(checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
            v.findViewById(R.id.ll_score).setVisibility(View.GONE);
        }
	    mTVSignalResult = (TextView) v.findViewById(R.id.textView_signal_result);
        mTVExpResult = (TextView) v.findViewById(R.id.textView_experience_result);
        mTVSafetyResult = (TextView) v.findViewById(R.id.textView_safety_result);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Robot_Light.ttf");
        mTVSignalResult.setTypeface(typeface);
        mTVExpResult.setTypeface(typeface);
	    mTVSafetyResult.setTypeface(typeface);
        mListViewStatus = (ListView) v.findViewById(R.id.listView_check_status);
        mListViewStatus.setDivider(null);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mStatusList.size();
            }

            @Override
            public Object getItem(int position) {
                return mStatusList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            class ViewHolder {
                ImageView imageView_icon_status;
                TextView textView_subject;
                TextView textView_content;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.adapter_wificheck_status_item, parent, false);
                    holder.imageView_icon_status = (ImageView) convertView
                            .findViewById(R.id.imageView_icon_status);
                    holder.textView_subject = (TextView) convertView
                            .findViewById(R.id.textView_subject);
                    holder.textView_content = (TextView) convertView
                            .findViewById(R.id.textView_content);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String subjectContent = (String) mStatusList.get(position).get("subject");
                String content = (String) mStatusList.get(position).get("content");
                if (content != null) {
                    holder.textView_content.setVisibility(View.VISIBLE);
                    holder.textView_content.setText(content);
                }
                holder.textView_subject.setText(subjectContent);
                // Only status 1 shows the done icon; every other value shows the pending clock.
                if (((Integer) mStatusList.get(position).get("status")) == 1){
                    holder.imageView_icon_status.setImageResource(R.drawable.choice);
                } else {
                    holder.imageView_icon_status.setImageResource(R.drawable.clock);
                }

                return convertView;
            }
        };
        // 为listView添加动画
        mAdapter = new AlphaInAnimationAdapter(adapter);
        mAdapter.setAbsListView(mListViewStatus);
        mListViewStatus.setAdapter(mAdapter);

        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
                // Timing is taken on the first page start only. Clearing the flag keeps later
                // redirects from resetting mWebStartTime.
                if (webViewFirst) {
                    Log.d(TAG, "onPageStarted costs " + (System.currentTimeMillis() - mWebStartTime));
                    mWebStartTime = System.currentTimeMillis();
                    webViewFirst = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading " + url);
                // Keeps every navigation, including redirects, inside this WebView instead of
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.d(TAG, "onReceivedError " + errorCode);
                // Setting webFinished here means a later progress of 100 for the same load does
                // not also send message 16, unless progress first drops below 100.
                webFinished = true;
                mHandler.sendEmptyMessage(10);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(TAG, "newProgress " + newProgress + " @" + view.getUrl());
                // Message 16 is sent at most once per load reaching 100, because webFinished
                // guards it. Any progress below 100 re-arms it, so a redirect that restarts
                // loading gets its own end time.
                if (newProgress >= 100) {
                    // 网页重定向等原因，也已经结束
                    if (!webFinished){
                        webFinished = true;
                        mWebEndTime = System.currentTimeMillis();
                        mHandler.sendEmptyMessage(16);
                    }
                } else {
                    webFinished = false;
                }
            }
        });
        RelativeLayout rlTop = (RelativeLayout) v.findViewById(R.id.relativeLayout_whole);
        mRLBubble = (RelativeLayout) v.findViewById(R.id.relativeLayout_bubble);
        mRLBubbleTop = (RelativeLayout) v.findViewById(R.id.relativeLayout_bubble_top);
		mIVTips = (ImageView) v.findViewById(R.id.iv_tips);
		mTVTips = (TextView) v.findViewById(R.id.tv_Tips);
        CommonUtil.measureView(context, rlTop);
        CommonUtil.measureView(context, mRLBubble);
        mIVSignalDetect = (ImageView) v.findViewById(R.id.iv_signal_detect);

        // Message 22 is posted 200 ms after the views are bound and measured.
        mHandler.sendEmptyMessageDelayed(22, 200);
	}

    private long appStartTime, appEndTime;
    private boolean useDefaultServer;

	private void initSpeedTest() {
        // Resets per-run state. appStartTime at 0 means no app download progress has been seen
        // yet.
        appStartTime = 0;
        appEndTime = 0;
	    useDefaultServer = false;
        downloadHandler = new Handler() {

            private NumberFormat numberFormat = new DecimalFormat("#0.00");

            @Override
            public void handleMessage(Message msg) {
                Double speedDouble = 0.0;
                Bundle data = msg.getData();
                switch (msg.what) {
                    // 3585 carries the average speed, 3586 progress and 3587 failure; the same
                    // codes are used by all three handlers.
                    case 3585:
                        speedDouble = data.getDouble("SPEED_AVG");
                        // 保留2位小数
                        try {
                            // Rounds to two decimals through text, e.g. 3.14159 becomes "3.14" and
                            // then 3.14. A parse failure records 0.0.
                            speedDouble = Double.parseDouble(numberFormat.format(speedDouble).replaceAll(",", ""));
                        } catch (Exception e) {
                            speedDouble = 0.0;
                        }
                        Log.d(TAG, "AVG " + speedDouble + CommonUtil.speedUnit);
                        // Stored scaled by 1024, e.g. 2.5 is kept as 2560.0.
                        mCheckSummary.setDownloadSpeed(speedDouble * 1024);
                        mSpeedTestFinish = true;
                        // Only a positive result saves serverUrl as the preferred server. A zero
                        // result or a failure sets useDefaultServer instead.
                        if(speedDouble > 0.0) {
                            Log.d(TAG, "record speedtest server: " + serverUrl);
                            SpeedTestSettingData.writeExServer(context, serverUrl);
                        } else if(!useDefaultServer) {
                            useDefaultServer = true;
                        }
                        break;
                    case 3587:
                        mCheckSummary.setDownloadSpeed(0.0);
                        mSpeedTestFinish = true;
                        if(!useDefaultServer) {
                            useDefaultServer = true;
                        }
                        break;
                }
            }
        };
        uploadHandler = new Handler() {
            private NumberFormat numberFormat = new DecimalFormat("#0.00");

            @Override
            public void handleMessage(Message msg) {
                Double speedDouble = 0.0;
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 3585:
                        speedDouble = data.getDouble("SPEED_AVG");
                        // 保留2位小数
                        try {
                            speedDouble = Double.parseDouble(numberFormat.format(speedDouble).replaceAll(",", ""));
                        } catch (Exception e) {
                            speedDouble = 0.0;
                        }
                        Log.d(TAG, "AVG " + speedDouble + CommonUtil.speedUnit);
                        mCheckSummary.setUploadSpeed(speedDouble * 1024);
                        // Download and upload both set the same mSpeedTestFinish flag, so it
                        // becomes true as soon as either one reports.
                        mSpeedTestFinish = true;
                        break;
                    case 3587:
                        mCheckSummary.setUploadSpeed(0.0);
                        mSpeedTestFinish = true;
                        break;
                }
            }
        };
        appDownloadHandler = new Handler() {
            private NumberFormat numberFormat = new DecimalFormat("#0.00");

            @Override
            public void handleMessage(Message msg) {
                Double speedDouble;
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 3585:
                        speedDouble = data.getDouble("SPEED_AVG");
                        appEndTime = data.getLong("REPORT_TIME");
                        // 保留2位小数
                        try {
                            speedDouble = Double.parseDouble(numberFormat.format(speedDouble).replaceAll(",", ""));
                        } catch (Exception e) {
                            speedDouble = 0.0;
                        }
                        Log.d(TAG, "AVG " + speedDouble + CommonUtil.speedUnit);
                        Log.d(TAG, "totalTime " + (appEndTime - appStartTime) + "ms");
                        mCheckSummary.setAppDownloadSpeed(speedDouble * 1024);
                        // Total time is the end report minus the first progress report, e.g. 4500
                        // - 1000 = 3500 ms. If no progress arrived first, appStartTime is still 0
                        // and the raw end time is stored.
                        mCheckSummary.setAppDownloadTime(appEndTime - appStartTime);
                        mAppTestFinish = true;
                        break;
                    case 3586:
                        float percent = data.getFloat("PERCENT");
                        ((Map<String, Object>) mStatusList.get(3))
                                .put("content", percent + "%");
                        mAdapter.notifyDataSetChanged();
                        Log.d(TAG, "PERCENT " + percent + "%");
                        // Only the first progress report sets the start time; later ones leave it
                        // alone.
                        if(appStartTime == 0) {
                            appStartTime = data.getLong("REPORT_TIME");
                        }
                        break;
                    case 3587:
                        Log.e(TAG, "下载失败");
                        mAppTestFinish = true;
                        mCheckSummary.setAppDownloadSpeed(0.0);
                        // -1 marks a failed app download, as opposed to a measured time.
                        mCheckSummary.setAppDownloadTime(-1);
                        break;
                }
            }
        };
    }

	private ProjectUtil.SortIntBySpecifyInvert mSortFun;

	 /**
	  * Called once checking ends. from = 1 is used when Wi-Fi is not connected, and then result is
	  * null.
	  */
	 public interface OnFragmentInteractionListener {
	        // 检测完成后的回调
	        void notifyFinish(int from, String title, WifiCheckResult result);
	 }

    /**
     * Callers pass checkType as an ordinal of this enum, so the constants must keep their order.
     */
    public enum CONFIG_TYPE {
        TYPE_WIFI_CHECK, TYPE_COOPERATION_CHECK
    }
}
