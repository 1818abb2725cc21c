/*
 * Runs a three-phase Wi-Fi check on the connected network and hands the result to the hosting
 * activity. initView posts a delayed message that starts a bubble animation, and its end starts
 * SafetyCheckTask. Each task's onPostExecute then posts the message that starts the next one:
 * ExpCheckTask covers ping, web and speed, and SignalCheckTask covers RSSI, interference, devices
 * and association. The last task posts ALLDONE, which runs checkFinished. All tasks write into the
 * shared mCheckSummary, mWifiCheckResult, score fields and status list, while mHandler, the
 * WebView callbacks and the speed-test handlers feed results back on the main thread.
 * checkFinished scores and stores a report (Wi-Fi check type only) and passes an upload JSON to
 * notifyFinish.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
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

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ChannelJudgeForWifiCheck;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckScanResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.utils.ScanDeviceTool;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment of wifi check function.
 */
public class WifiCheckFragment extends Fragment {
    // the fragment notification type to activity.
    public static final int FRAGMENT_NOTIFY_TYPE_ERROR = 1;
    /**
     * Status codes passed to notifyFinish. initData sends the literal 1 when no network is
     * connected and checkFinished sends the literal 2, so those literals must stay equal to these
     * values.
     */
    public static final int FRAGMENT_NOTIFY_TYPE_OK = FRAGMENT_NOTIFY_TYPE_ERROR + 1;

    /* 记录ip->mac的hashmap */
    private Map<String, Map<String, Object>> ipMap = new HashMap<String, Map<String, Object>>();
    /* 记录mac->ip的hashmap */
    private Map<String, Map<String, Object>> macMap = new HashMap<String, Map<String, Object>>();

    /**
     * Callback to the hosting activity. notifyFinish gets status 1 with the "not connected" text
     * and a null result, or status 2 with the upload JSON string and the filled WifiCheckResult.
     */
    public interface OnFragmentInteractionListener {
        void notifyFinish(int status, String subject, WifiCheckResult content);
    }

    /**
     * Set in onAttach and cleared in onDetach. Every call site checks for null, so a result that
     * arrives after detaching is dropped.
     */
    private OnFragmentInteractionListener mListener;

    // the type of the wifi check.
    public static final String TYPE = "type";

    private static final String DEFAULT_SERVER_URL = "http://122.229.136.10:8080/speedtest/upload.php";
    private static final String DEFAULT_SERVER_NAME = "Hangzhou,China Telecom ZheJiang Branch";
    /**
     * Set by downloadHandler when the download average is zero or the test reports failure.
     * testSpeed then reruns the download through recheckByDefaultServer. initSpeedTest clears it
     * at the start of each check.
     */
    private boolean useDefaultServer = false;

    /**
     * getSecurity returns these same values as bare literals: 2 for PSK, 3 for EAP or 802.1X, 1
     * for WEP and 0 for open. Keep the two in step.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    /**
     * Wraps the BaseAdapter built in initView. Every status or content change to mStatusList must
     * be followed by notifyDataSetChanged on this wrapper for the row icons to refresh.
     */
    private AlphaInAnimationAdapter mAdapter;
    /**
     * Rows shown in the progress list. Each row is a map with "subject", "status" (0 pending, 1
     * done) and an optional "content" string. Each task's onPreExecute clears the list and adds
     * its own rows, so row indices mean different items in each phase.
     */
    private List<Map<String, Object>> mStatusList = new ArrayList<Map<String, Object>>();
    private ListView mListViewStatus;
    /**
     * The three speed-test handlers are created in initSpeedTest. They turn speed-test messages
     * into values in mCheckSummary and completion flags that the background tasks poll.
     */
    private Handler downloadHandler;
    private Handler appDownloadHandler;
    private Handler uploadHandler;
    private Context context;

    // circle animation of image view when checking is on progress.
    private Animation operatingAnim;

    // some string params.
    private String serverUrl;
    /**
     * serverName and the serverUrl above are filled by testSpeed or recheckByDefaultServer.
     * insertSpeedTest shows "NA" when the name is empty and marks speed as not OK when the URL is
     * empty.
     */
    private String serverName;

    /**
     * Chosen in initData from checkType. It supplies every threshold and address list used for
     * scoring, and its ping and web address lists fix how many entries the summary lists must
     * hold.
     */
    private WifiCheckConfig mWifiCheckConfig;
    /**
     * Used only by checkFinished for the Wi-Fi check type. insert returns the row id, which is
     * copied into the result before it is handed to the listener.
     */
    private WifiCheckInfoCommit mWifiCheckInfoCommit;

    /**
     * Argument key. For a cooperation check the value read under it is the only association time
     * recorded, and no reconnect cycle is run.
     */
    public static final String ASSOC_TIME = "assocTime";

    //检测合作wifi的相关
    private String mLocationId;
    /**
     * Project fields come from the arguments and appear only in the upload JSON of a cooperation
     * check.
     */
    private String mProjectId;

    private String mProjectName;

    /**
     * pingTest clears this before each system ping. A gobbler thread sets it when an output line
     * reports statistics, an unreachable target or an unknown host. After a non-zero exit, false
     * means the system ping gave no usable result and the lite ping is tried, while true means a
     * result line was seen and the target is recorded as failed.
     */
    private boolean mPingAvailable;

    /**
     * Kept so onDetach can cancel whichever tasks exist. The WEB_SUCCESS handler also reads
     * mExpTask.scoreStep, so that message is only valid while ExpCheckTask is running.
     */
    private ExpCheckTask mExpTask;
    private SafetyCheckTask mSafetyTask;
    private SignalCheckTask mSignalTask;

    private WifiCheckResult mWifiCheckResult;    //WiFi体检的打分、结论都可以从WifiCheckResult表中获得

    /**
     * Its per-target lists grow by one entry for each ping target, web page and scan pass.
     * buildUploadInfo and the insert methods read them by the same index as the configuration's
     * address lists, so every path, including failures, must append exactly one entry.
     */
    private WifiCheckSummary mCheckSummary;      //测试过程中只存储WiFi体检相关的结果(Check Summary).

    //当前wifi检测任务的类型,检测公有wifi还是合作wifi
    private int checkType;

    /**
     * Written by the output gobbler thread and polled by the task thread in pingTest. volatile
     * makes the write visible to the polling loop.
     */
    private volatile boolean mPingOutputFinished;

    /**
     * Main dispatcher for the check flow. It is built in the constructor, so it binds to the
     * looper of the thread that constructs the fragment.
     */
    private Handler mHandler;
    private RelativeLayout mRLBubble;
    private RelativeLayout mRLBubbleTop;
    private TextView mTVTips;
    private TextView mTVExpResult;
    private TextView mTVSafetyResult;
    private TextView mTVSignalResult;
    /**
     * The start time is set when a page load is requested and reset at the first onPageStarted.
     * The end time is set when progress reaches 100. The WEB_SUCCESS handler subtracts the two.
     */
    private long mWebStartTime;
    private long mWebEndTime;
    /**
     * appStartTime holds the REPORT_TIME of the first progress message and appEndTime the one from
     * the completion message. initSpeedTest zeroes both so the first progress message of a check
     * sets the start.
     */
    private long appStartTime;
    private long appEndTime;
    /**
     * Comparator over maps keyed by SIGNAL, used to order the co-channel and neighbour BSSID lists
     * before the first two entries over a threshold are picked out.
     */
    private ProjectUtil.SortIntBySpecifyInvert mSortFun;

    private final String SUBJECT = "subject";
    private final String CONTENT = "content";
    private final String STATUS = "status";
    /**
     * Message codes for mHandler are offsets from EXP_CHECK = 1: SAFETY_CHECK 2, SIGNAL_CHECK 3,
     * WEB 4, WEB_SUCCESS 8, WEB_ERROR 10, ALLDONE 14, WEB_FINISHED 16, SCANDEVICE_START 19,
     * ANIMATION_BEGIN 22. Several senders use the numbers as literals: onProgressChanged sends 16,
     * onReceivedError 10, initView 22, SafetyCheckTask 19 and 1, ExpCheckTask 3 and 4,
     * SignalCheckTask 14. Changing an offset here breaks those paths.
     */
    private final int EXP_CHECK = 1;
    private final int SAFETY_CHECK = EXP_CHECK + 1;
    private final int SIGNAL_CHECK = EXP_CHECK + 2;
    private final int WEB = EXP_CHECK + 3;
    private final int WEB_SUCCESS = EXP_CHECK + 7;
    private final int WEB_ERROR = EXP_CHECK + 9;
    private final int ASSOC_HINT_SHOW = EXP_CHECK + 12;
    private final int ALLDONE = EXP_CHECK + 13;
    private final int WEB_FINISHED = EXP_CHECK + 15;
    private final int SCANDEVICE_START = EXP_CHECK + 18;
    private final int ANIMATION_BEGIN = EXP_CHECK + 21;
    private final int VALUE_AS_TIMEOUT = 5000;
    private ImageView mIVTips, mIVSignalDetect;
    /**
     * Raised by ExpCheckTask for each passing ping target and a good speed result, and by the
     * WEB_SUCCESS handler for each fast page. It is truncated to int when shown and stored.
     */
    private float mExpScore;
    //安全检测的积分
    private float mSafetyScore;
    /**
     * Sum of testRssi (40, 30 or 20), testInterfere (40, 30 or 10, or 0 when stopped) and
     * testAssociation (20, 10 or 0). The maximum is 100, matching the 100 used for the other two
     * scores in checkFinished's 300-point rate.
     */
    private float mSignalScore;

    private final int IDX_ENCRYPT = 0;
    private final int IDX_ARP = IDX_ENCRYPT + 1;
    private final int IDX_DNS = IDX_ENCRYPT + 2;
    private final int IDX_FISH = IDX_ENCRYPT + 3;
    private final int IDX_RSSI = 0;
    private final int IDX_FREQ = IDX_RSSI + 1;
    private final int IDX_DEVICE = IDX_RSSI + 2;
    private final int IDX_ASSOC = 3;
    private final int IDX_APP = 3;
    private final int IDX_PING = 0;
    private final int IDX_WEB = 1;
    private final int IDX_SPEED = 2;

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Started in initData. mLocationHandler stops it after either outcome, so only one fix is used
     * per check.
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * Created on a background thread when SCANDEVICE_START arrives. Its results come back to
     * mHandler as messages 30 and 33. onDetach destroys it if it exists.
     */
    private ScanDeviceTool scanDeviceTool = null;
    // 标记线程是否仍在运行
    private boolean mThreadAlive = true;
    /**
     * Holds one entry per BSSID with the strongest RSSI seen during testInterfere, before same-AP
     * entries are dropped. It is uploaded as "allSignals" and cleared in initData.
     */
    private JSONArray fuckingSignals = new JSONArray();
    /**
     * Both gobbler threads append to this buffer. pingTest clears it before each system ping, so
     * it holds the output of one run only.
     */
    private volatile StringBuffer mPingOutputBuf = new StringBuffer();

    /**
     * Number of pages whose loading has started. The delay list is appended to only while its size
     * is below this count, so each page records exactly one delay, whether from success, error or
     * timeout.
     */
    private int mWebIndex = 0;
    /**
     * Distinct non-zero BSSIDs seen after each successful reconnect. More than one entry adds the
     * roaming advice and extra "bssid" entries in the upload.
     */
    private Map<String, String> mAssocBssid = new HashMap<String, String>();

    /**
     * Once set, pingTest skips the system ping binary for every later target in this check and
     * goes straight to pingLite.
     */
    private boolean mLiteMode = false;

    /**
     * Association time from the arguments, used only by a cooperation check.
     */
    private int mAssocTime;
    /**
     * The m80 fields are filled by message 708 and the mAV fields by message 707. pingLite resets
     * them all before each run and waits on the two done flags.
     */
    private double m80Delay;
    private double mAVDelay;
    private boolean m80Done;
    private boolean mAVDone;
    private int m80Recv;
    private int mAVRecv;
    private double m80Max;
    private double m80Min;
    private double mAVMax;
    private double mAVMin;

    private WifiManager mWifiManager;

    /**
     * Consecutive system ping failures. It is reset to 0 by any zero exit, and two in a row switch
     * on mLiteMode.
     */
    private int mFailedTimes = 0;

    private WebView mWebView;
    /**
     * Written on the main thread by the WebView callbacks and on the task thread on timeout. True
     * means the current load has ended by finishing, failing or timing out. A progress value below
     * 100 clears it again.
     */
    private boolean webFinished;

    /**
     * testWeb clears this before each page and then blocks until the WEB message sets it, one
     * second after the page's result was recorded.
     */
    private boolean mWebTestStart = true;
    /**
     * Set by EXP_WEB_START so that only the first onPageStarted of a load resets mWebStartTime.
     * Redirect page starts do not move it.
     */
    private boolean webViewFirst;

    /**
     * Receives location results: what 0 carries an AMapLocation whose fields are copied into the
     * result and summary, and what 1 only stops the client. Field initialization builds it on the
     * thread that constructs the fragment.
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops results that arrive after the fragment has left its activity. The
            // getString-free body would still run, but the fragment's state would no longer be in
            // use.
            if (!isAdded() || isRemoving()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    mLocationClient.stopLocation();
                    // Latitude, location type, longitude and accuracy are kept as strings.
                    // buildUploadInfo parses each back to Double and leaves it out when empty.
                    AMapLocation loc = (AMapLocation) msg.obj;
                    String locInfo = loc.getDescription();
                    mWifiCheckResult.setLocation(locInfo);
                    mCheckSummary.setAddr(locInfo);
                    mCheckSummary.setLatitude(String.valueOf(loc.getLatitude()));
                    mCheckSummary.setLocType(String.valueOf(loc.getLocationType()));
                    mCheckSummary.setLongitude(String.valueOf(loc.getLongitude()));
                    mCheckSummary.setRadius(String.valueOf(loc.getAccuracy()));
                    break;
                case 1:
                    mLocationClient.stopLocation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set by the download and upload handlers on both average and failure messages. testSpeed
     * clears it before the upload and recheckByDefaultServer before its rerun, and both poll it
     * for at most about ten seconds.
     */
    private boolean mSpeedTestFinish = false;
    /**
     * Set by appDownloadHandler on completion or failure. SignalCheckTask polls it without a time
     * limit, ending only on completion or cancellation.
     */
    private boolean mAppTestFinish = false;

    // 存储干扰信道信息
    private Map<String, ScanResult> mInterfereCollection = new HashMap<String, ScanResult>();
    // bssid的同频干扰rssi结果
    private Map<String, Integer> mSameFreqBssidMap = new HashMap<String, Integer>();
    /**
     * The map above keeps the strongest level for each co-channel BSSID, and this one keeps its
     * unquoted SSID. testInterfere writes both together, so their key sets match.
     */
    private Map<String, String> mSameFreqBssidMap2 = new HashMap<String, String>();
    // bssid的邻频干扰rssi结果
    private Map<String, Integer> mNeibFreqBssidMap = new HashMap<String, Integer>();
    /**
     * Same pairing as the co-channel maps, for BSSIDs on neighbouring channels.
     */
    private Map<String, String> mNeibFreqBssidMap2 = new HashMap<String, String>();

    /**
     * Keys shared by the interference maps, the sort comparator (SIGNAL) and the upload JSON
     * entries.
     */
    private String BSSID = "bssid";
    private String SIGNAL = "signal";
    private String SSID = "ssid";

    /**
     * BSSID of the strongest same-SSID AP that is at least 10 dB above a weak current link. It
     * stays null when none is found, and a null value hides the weak-signal line and the upload
     * fields.
     */
    private String mSameName10DBStronger = null;
    /**
     * -255 acts as "nothing recorded". Any real level is larger, so the first qualifying scan
     * result replaces it.
     */
    private int mSameName10DBStrongerLevel = -255;

    /**
     * Filled from message 30. buddyMap maps IP to a manufacturer string and buddyMacMap maps IP to
     * MAC. Both are read without null checks by checkFinished, buildUploadInfo and
     * insertOnlineTerminals, which run after SignalCheckTask has waited for ipRange.
     */
    private Map<String, String> buddyMap;
    private Map<String, String> buddyMacMap;
    /**
     * Replaced by the device scan result in message 30. SignalCheckTask waits until it is
     * non-empty, so a device scan that never reports holds the signal phase until the fragment
     * detaches.
     */
    private ArrayList<String> ipRange = new ArrayList<String>();
    /**
     * BSSIDs of neighbouring-channel and co-channel interferers found in testInterfere.
     * checkInterfereResult reads whether they are empty, and SignalCheckTask.onPostExecute joins
     * them with "-" and clears them.
     */
    private ArrayList<String> neighbourList = new ArrayList<String>();
    private ArrayList<String> coChannelList = new ArrayList<String>();

    /**
     * Set by statsCoChannelInfo when neither scan results nor co-channel interferers are
     * available. checkInterfereResult then shows the "no scan result" title and keeps the full
     * interference score.
     */
    private boolean noScanResult = false;

    /**
     * Packs the check type, association time and project fields into the arguments read by
     * onCreate. Only arguments survive fragment re-creation, so the fields are not set directly.
     */
    public static WifiCheckFragment newInstance(int type, int assoc_time, String projectId, String projectName, String locationId) {
        WifiCheckFragment fragment = new WifiCheckFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putInt(ASSOC_TIME, assoc_time);
        args.putString("projectId", projectId);
        args.putString("projectName", projectName);
        args.putString("locationId", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds mHandler here so it exists before onCreate posts or tasks send to it.
     */
    public WifiCheckFragment() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after detaching are dropped, so no task is started and no
                // view is touched once the fragment has gone.
                if (!isAdded() || isRemoving()) {
                    return;
                }
                // onDetach clears mThreadAlive, which stops the chain even while the fragment is
                // still being removed.
                if (!mThreadAlive) {
                    return;
                }

                switch (msg.what) {
                    case EXP_CHECK:
                        mExpTask = new ExpCheckTask();
                        // Each phase runs on its own new cached pool rather than through execute,
                        // so it does not queue behind other AsyncTasks on the shared serial
                        // executor.
                        mExpTask.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
                        break;
                    case SAFETY_CHECK:
                        mSafetyTask = new SafetyCheckTask();
                        mSafetyTask.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
                        break;
                    case SIGNAL_CHECK:
                        mSignalTask = new SignalCheckTask();
                        mSignalTask.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[0]);
                        break;
                    case WEB:
                        // Releases testWeb's wait loop so it can start the next page.
                        mWebTestStart = true;
                        break;
                    case WEB_SUCCESS:
                        // A load that dropped below 100 percent after WEB_FINISHED (for example a
                        // redirect) cleared webFinished, so this stale success is ignored and the
                        // later finish reschedules it.
                        if (!webFinished) {
                            Log.d(TAG, "receive WEB_SUCCESS when it's not actually finished");
                            return;
                        }
                        // Records only when no delay exists yet for the page started last. After
                        // the first page starts, mWebIndex is 1 and an empty list accepts one
                        // entry. A later timeout or error for the same page sees size 1 and adds
                        // nothing.
                        if (mCheckSummary.getWebDelay().size() < mWebIndex) {
                            long delay = mWebEndTime - mWebStartTime;
                            Log.d(TAG, "web delay " + delay);
                            // A page counts toward the experience score only when its delay is
                            // within the configured limit. With a limit of 3000 ms, a load of 2500
                            // ms scores and one of 3500 ms is only recorded.
                            if (mWebEndTime - mWebStartTime <= mWifiCheckConfig.getmTestParamWebDelay()) {
                                mExpScore += mExpTask.scoreStep;
                                Log.e("TAG", "exp score++" + mExpScore);
                            }
                            mCheckSummary.addWebDelay(delay);
                            mWebView.stopLoading();
                            // The page is stopped, and testWeb is released one second later
                            // through WEB.
                            mHandler.sendEmptyMessageDelayed(WEB, 1000);
                        }
                        break;
                    case WEB_ERROR:
                        // A load error is stored as -2, which insertWeb shows as a load error. It
                        // still advances to the next page after one second.
                        mWebView.stopLoading();
                        if (mCheckSummary.getWebDelay().size() < mWebIndex) {
                            mCheckSummary.addWebDelay(-2L);
                            mHandler.sendEmptyMessageDelayed(WEB, 1000);
                        }
                        break;
                    case ALLDONE:
                        // Posted by SignalCheckTask as the literal 14 once the signal phase is
                        // done.
                        checkFinished();
                        break;
                    case WEB_FINISHED:
                        // wait 2 seconds after the page finished before counting it as a success.
                        mHandler.removeMessages(WEB_SUCCESS);
                        mHandler.sendEmptyMessageDelayed(WEB_SUCCESS, 2000);
                        break;
                    case SCANDEVICE_START:
                        // The device scan blocks, so it runs on its own thread and reports back
                        // through mHandler as messages 30 and 33.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                scanDeviceTool = new ScanDeviceTool(context, mHandler, mWifiManager);
                                scanDeviceTool.scan();
                            }
                        }).start();
                        break;
                    case ANIMATION_BEGIN:
                        // move the bubble up to the top bubble, then start the detect animation.
                        float distance = mRLBubbleTop.getY() - mRLBubble.getY();
                        Log.d(TAG, "dis " + distance);
                        TranslateAnimation moveUp = new TranslateAnimation(0.0f, 0.0f, 0.0f, distance);
                        moveUp.setDuration(1000);
                        moveUp.setRepeatCount(0);
                        moveUp.setRepeatMode(Animation.RESTART);
                        moveUp.setFillAfter(false);
                        moveUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // When the move ends, the top bubble replaces the moving one, the
                                // detect icon starts rotating and SAFETY_CHECK starts the first
                                // task of the chain.
                                mRLBubble.setVisibility(View.GONE);
                                mRLBubbleTop.setVisibility(View.VISIBLE);
                                operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_ping_rotate);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                mIVSignalDetect.startAnimation(operatingAnim);
                                mHandler.sendEmptyMessage(SAFETY_CHECK);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        mRLBubble.startAnimation(moveUp);
                        break;
                    case 30:
                        // device scan result: buddy maps and the scanned ip range.
                        if (msg.obj != null) {
                            // msg.obj is expected to be a list whose first element maps IP to
                            // manufacturer and whose second maps IP to MAC.
                            buddyMap = (Map<String, String>) ((List<?>) msg.obj).get(0);
                            buddyMacMap = (Map<String, String>) ((List<?>) msg.obj).get(1);
                            Bundle data = msg.getData();
                            // A non-empty ipRange releases SignalCheckTask's wait before the
                            // association step.
                            ipRange = data.getStringArrayList("ipRange");
                        }
                        break;
                    case 33:
                        Toast.makeText(context, getString(R.string.no_host_ip_when_scan), Toast.LENGTH_LONG).show();
                        break;
                    case 707:
                        // ping result of the AV target.
                        mAVDelay = msg.getData().getDouble("dt");
                        mAVRecv = msg.getData().getInt("recv");
                        mAVMin = msg.getData().getDouble("min");
                        mAVMax = msg.getData().getDouble("max");
                        mAVDone = true;
                        break;
                    case 708:
                        // ping result of the port 80 target.
                        m80Delay = msg.getData().getDouble("dt");
                        m80Recv = msg.getData().getInt("recv");
                        m80Min = msg.getData().getDouble("min");
                        m80Max = msg.getData().getDouble("max");
                        m80Done = true;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData runs only when arguments exist. A fragment created without newInstance keeps
        // its fields unset.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            checkType = bundle.getInt(TYPE);
            mAssocTime = bundle.getInt(ASSOC_TIME);
            mProjectId = bundle.getString("projectId");
            mProjectName = bundle.getString("projectName");
            mLocationId = bundle.getString("locationId");
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initView looks up the views, the WebView and the
        // bubble layouts.
        View view = inflater.inflate(R.layout.fragment_wifi_check, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // when attach the fragment, activity must implement OnFragmentInteractionListener
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same check as the Activity overload. Either way, mListener is set before onCreate, which
        // lets initData report a missing connection straight away.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mThreadAlive stops the polling loops in the tasks and gobblers and makes
        // mHandler drop later messages.
        mThreadAlive = false;
        mListener = null;

        // cancel(true) interrupts the worker threads, but SystemClock.sleep ignores interrupts.
        // The tasks therefore stop only at their isCancelled and mThreadAlive checks.
        if (mSafetyTask != null) {
            mSafetyTask.cancel(true);
        }
        if (mExpTask != null) {
            mExpTask.cancel(true);
        }
        if (mSignalTask != null) {
            mSignalTask.cancel(true);
        }

        if (scanDeviceTool != null) {
            scanDeviceTool.destory();
        }

        // Stops any page load so the WebView sends no further callbacks into the finished check.
        mWebView.stopLoading();
    }

	/**
	 * Inserts a pending or done row at the given index. No "content" key is set, so the adapter
	 * shows content only for rows that receive it later, such as the app download progress.
	 */
	private void addSubject2List(String subject, int status, List<Map<String, Object>> list, int index) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("subject", subject);
		map.put("status", status);
		list.add(index, map);
	}

    /**
     * Reads the key management of a saved configuration, checked in this order: WPA-PSK gives 2,
     * WPA-EAP or IEEE 802.1X gives 3, a non-null first WEP key gives 1, and anything else gives 0.
     * Used when the scan capabilities show no security.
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
		// Keeps the application context, which the background threads and handlers use after the
		// activity reference may have changed.
		context = getActivity().getApplicationContext();

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Any missing piece (Wi-Fi off, no connection info, SSID or BSSID) counts as not
		// connected. The user sees a toast, the listener gets status 1, and the rest of the setup
		// is skipped.
		if(mWifiManager == null || !mWifiManager.isWifiEnabled() || mWifiManager.getConnectionInfo() == null ||
                mWifiManager.getConnectionInfo().getSSID() == null ||
                mWifiManager.getConnectionInfo().getBSSID() == null) {
            Toast.makeText(context, getString(R.string.wifi_unconnected), Toast.LENGTH_LONG).show();
            if (mListener != null) {
                mListener.notifyFinish(1, getString(R.string.wifi_unconnected), null);
            }
            return;
        }
		// Speed-test server lookup starts early on its own thread. testSpeed later waits up to ten
		// seconds for it to finish.
		if (SpeedTestLookup.getInstance().isWait2BInited()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeedTestLookup.getInstance().init(context);
                }
            }).start();
        }
        // The four safety rows at indices 0 to 3 are marked done by SafetyCheckTask's progress
        // codes 702 to 705 in that order.
        mStatusList = new ArrayList<Map<String, Object>>();
	    addSubject2List(getString(R.string.wifi_check_encrypt), 0, mStatusList, 0);
	    addSubject2List(getString(R.string.wifi_check_arp), 0, mStatusList, 1);
        addSubject2List(getString(R.string.wifi_check_dns), 0, mStatusList, 2);
        addSubject2List(getString(R.string.wifi_check_fish), 0, mStatusList, 3);
        // The check type picks which thresholds and address lists are used. Anything other than
        // the Wi-Fi check ordinal gets the cooperation settings.
        if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
            mWifiCheckConfig = WifiCheckConfig.getConfigForWifiCheck(context);
        } else {
            mWifiCheckConfig = WifiCheckConfig.getConfigForCooperation(context);
        }

        mSortFun = new ProjectUtil.SortIntBySpecifyInvert(SIGNAL);

		// mWifiCheckResult carries the final scores and report text, while mCheckSummary collects
		// raw measurements. Both are new for each fragment instance.
		mWifiCheckResult = WifiCheckUtil.initWifiCheckResult(context, mWifiManager);
		mCheckSummary = new WifiCheckSummary();
        // API 21 and above read the frequency from the connection info. Older versions look for
        // the connected BSSID in the cached scan list and leave the frequency as initialized when
        // it is not there.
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
		// The fix arrives asynchronously at mLocationHandler and is copied into the result
		// whenever it comes. The check itself never waits for it.
		mLocationClient = LocationUtil.initLocationClient(context, myAMapLocationListener);
		mLocationClient.startLocation();
		mWifiCheckInfoCommit = new WifiCheckInfoCommit(context);

        // Resets the speed-test state and builds the three speed handlers before any task can send
        // to them.
        initSpeedTest();

        // The all-signals array is refilled by testInterfere, so any earlier content is dropped
        // here.
        fuckingSignals.clear();

	}
	private void initView(View v) {
        // Cooperation checks hide the score panel, but the scores are still computed.
        if(checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
            v.findViewById(R.id.ll_score).setVisibility(View.GONE);
        }
	    mTVSignalResult = (TextView) v.findViewById(R.id.textView_signal_result);
        mTVExpResult = (TextView) v.findViewById(R.id.textView_experience_result);
        mTVSafetyResult = (TextView) v.findViewById(R.id.textView_safety_result);
        // The result counters use a typeface loaded from the app's assets.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Robot_Light.ttf");
        mTVSignalResult.setTypeface(typeface);
        mTVExpResult.setTypeface(typeface);
	    mTVSafetyResult.setTypeface(typeface);
        mListViewStatus = (ListView) v.findViewById(R.id.listView_check_status);
        mListViewStatus.setDivider(null);
        // Binds mStatusList rows to the status item layout, reusing views through a ViewHolder
        // kept in the view tag.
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
                // Only a non-null content turns the content text on. A recycled row keeps its
                // previous visibility when its own content is null.
                if (content != null) {
                    holder.textView_content.setVisibility(View.VISIBLE);
                    holder.textView_content.setText(content);
                }
                holder.textView_subject.setText(subjectContent);
                // Status 1 shows the done icon and any other value the waiting icon.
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
        // The animation wrapper needs the list view to run its fade-in as rows appear.
        mAdapter.setAbsListView(mListViewStatus);
        mListViewStatus.setAdapter(mAdapter);

        // JavaScript and DOM storage let script-driven pages finish loading. LOAD_NO_CACHE makes
        // every timed load fetch from the network instead of the cache.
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
                // The first onPageStarted after a load request resets the start time, so the delay
                // runs from the real start of the page rather than from the loadUrl call.
                if (webViewFirst) {
                    Log.d(TAG, "onPageStarted costs " + (System.currentTimeMillis() - mWebStartTime));
                    mWebStartTime = System.currentTimeMillis();
                    webViewFirst = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading " + url);
                // Redirects are loaded in the same view, so the timing covers the whole chain
                // until progress reaches 100.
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
                // Marks the load as ended so testWeb's wait stops, and sends 10 (WEB_ERROR), which
                // records -2 for this page.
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
                // The first time progress reaches 100 records the end time and sends 16
                // (WEB_FINISHED). Any lower value clears webFinished, so a redirect that restarts
                // loading invalidates the earlier finish and the next 100 records a new end time.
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

        // 22 is ANIMATION_BEGIN, which starts the whole check.
        mHandler.sendEmptyMessageDelayed(22, 200);
	}

	/**
	 * Clears the app timing and the fallback flag, then builds the download, upload and app
	 * download handlers. Message 3585 carries an average, 3586 progress and 3587 failure.
	 */
	private void initSpeedTest() {
        appStartTime = 0;
        appEndTime = 0;
	    useDefaultServer = false;
        downloadHandler = new Handler() {

            // "#0.00" with US symbols rounds to two decimals with a '.' separator. For example,
            // 12.3456 becomes "12.35" and parses back to 12.35. Commas are removed before parsing,
            // and a parse failure gives 0.
            private NumberFormat numberFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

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
                        // Stored multiplied by 1024. insertSpeedTest divides by 1024.00 again
                        // before display, so 12.35 is stored as 12646.4 and shown from 12.35.
                        mCheckSummary.setDownloadSpeed(speedDouble * 1024);
                        mSpeedTestFinish = true;
                        // A positive average saves this server for readExServer in later checks. A
                        // zero average asks testSpeed to rerun the download on the default server.
                        if(speedDouble > 0.0) {
                            Log.d(TAG, "record speedtest server: " + serverUrl);
                            SpeedTestSettingData.writeExServer(context, serverUrl);
                        } else if(!useDefaultServer) {
                            useDefaultServer = true;
                        }
                        break;
                    case 3587:
                        // A failed download stores 0 and also requests the default-server rerun.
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
            private NumberFormat numberFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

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
                        // Same rounding and scaling as the download result. The upload runs only
                        // for the Wi-Fi check type, after the download.
                        mCheckSummary.setUploadSpeed(speedDouble * 1024);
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
            private NumberFormat numberFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));

            @Override
            public void handleMessage(Message msg) {
                Double speedDouble;
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 3585:
                        speedDouble = data.getDouble("SPEED_AVG");
                        // The completion report time is the end point. The app download time is
                        // this minus the report time of the first progress message.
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
                        mCheckSummary.setAppDownloadTime(appEndTime - appStartTime);
                        mAppTestFinish = true;
                        break;
                    case 3586:
                        // Progress is shown as content on row 3, the app download row added by
                        // SignalCheckTask for cooperation checks.
                        float percent = data.getFloat("PERCENT");
                        ((Map<String, Object>) mStatusList.get(3))
                                .put("content", percent + "%");
                        mAdapter.notifyDataSetChanged();
                        Log.d(TAG, "PERCENT " + percent + "%");
                        // Only the first progress report sets the start, so the measured time runs
                        // from the first progress report to completion.
                        if(appStartTime == 0) {
                            appStartTime = data.getLong("REPORT_TIME");
                        }
                        break;
                    case 3587:
                        Log.e(TAG, "下载失败");
                        mAppTestFinish = true;
                        mCheckSummary.setAppDownloadSpeed(0.0);
                        // A failed app download stores speed 0 and time -1.
                        mCheckSummary.setAppDownloadTime(-1);
                        break;
                }
            }
        };
    }

    /**
     * checkType holds one of these ordinals: 0 for the Wi-Fi check and 1 for the cooperation
     * check.
     */
    public enum CONFIG_TYPE {
        TYPE_WIFI_CHECK, TYPE_COOPERATION_CHECK
    }

    /**
     * ping输出结果解析
     *
     * @param pingAvg 平均延时上限
     * @param pingFail 丢包率上限
     * @return 1 表示通过，-1 表示不通过或解析失败
     */
    private int pingResultParser(float pingAvg, float pingFail) {
        int result = -1;
        // Parses the output collected from the last system ping. Empty output or any parse error
        // falls through to the -1 entries, so each call appends exactly one entry to each of the
        // five ping lists.
        String out = mPingOutputBuf.toString();
        if (!TextUtils.isEmpty(out)) {
            try {
                // Splitting on "---" gives the text after the statistics header as the third part.
                // For output ending "10 packets transmitted, 10 received, 0% packet loss" and "rtt
                // min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", receive becomes 10 and lossPercent 0.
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
                // The text after the first '=' is "1.2/3.4/5.6/0.7 ms". Splitting on '/' gives min
                // 1.2, avg 3.4 and max 5.6.
                String delayStr2 = statics.split("=")[1].trim();
                String min, max, avg;
                avg = delayStr2.split("/")[1];
                min = delayStr2.split("/")[0];
                max = delayStr2.split("/")[2];
                Log.d(TAG, "min " + min + " avg " + avg + " max " + max + " loss " + lossPercent);
                // The target passes only when both limits hold. With limits of 50 ms and 10 %, an
                // average of 3.4 with 0 % loss returns 1, while an average of 60 or a loss of 20
                // returns -1.
                if ((Float.parseFloat(avg) > pingAvg) || (Float.parseFloat(lossPercent) > pingFail)) {
                    result = -1;
                } else {
                    result = 1;
                }
                // Values are recorded whether the target passed or not, keeping the lists aligned
                // with the configured ping addresses.
                mCheckSummary.addPingDelay(Float.valueOf(avg));
                mCheckSummary.addPingMax(Float.valueOf(max));
                mCheckSummary.addPingMin(Float.valueOf(min));
                mCheckSummary.addPingReceive(Integer.parseInt(receive));
                mCheckSummary.addPingLossRate(Float.valueOf(lossPercent));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ping parse error " + e.getMessage());
            }
        }
        // -1 in every list marks an unknown result. insertPing shows it as unconnected, and
        // testPing still awards the step for it.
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
        // A delay of -1 (neither probe answered) or 10000 is treated as a failed target, with -1
        // in every list.
        if (delay == -1.0 || delay == 10000.0) {
            mCheckSummary.addPingDelay(-1.0f);
            mCheckSummary.addPingMax(-1.0f);
            mCheckSummary.addPingMin(-1.0f);
            mCheckSummary.addPingReceive(-1);
            mCheckSummary.addPingLossRate(-1.0f);
            return -1;
        }
        int recv = (int) map.get("recv");
        // Loss is a percentage, as in pingResultParser: 10 sent and 8 received gives 20.
        float loss = (float) (times - recv) * 100 / (float) times;
        double min = (double) map.get("min");
        double max = (double) map.get("max");
        int result = 1;
        // With 10 packets sent and 8 received, loss is 20. With a loss limit of 10, the result is
        // -1 even if the delay is within its limit.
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
            // Cleared before every attempt so that only lines from this run can set it.
            mPingAvailable = false;
            if (!mLiteMode) {
                // System ping with a 0.2 s interval, the given count and the configured payload
                // size.
                String cmd = "/system/bin/ping -i 0.2 -c " + pingTimes + " -s "
                        + mWifiCheckConfig.getmTestParamPingBytes() + " " + addr;

                Log.d(TAG, "exec cmd [" + cmd + "]");
                // The buffer and finished flag are reset before the gobblers start, since both
                // gobblers write into them.
                mPingOutputBuf.setLength(0);
                mPingOutputFinished = false;
                Process p = Runtime.getRuntime().exec(cmd);
                // any error message?
                StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
                // any output?
                StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
                // Both streams are read on their own threads so the process can write freely and
                // exit, which waitFor depends on.
                errorGobbler.start();
                outputGobbler.start();
                try {
                    Thread.sleep(300);
                } catch (Exception ee) {
                    Log.d(TAG, "e " + ee.getMessage());
                }
                // Blocks until the ping process exits. Its exit code picks the parsing path.
                exitValue = p.waitFor();
                Log.d(TAG, "exit code " + exitValue);
                // A zero exit resets the failure count. The loop then waits until the output
                // gobbler has read to the end, so the parser sees the full statistics block.
                if (exitValue == 0) {
                    mFailedTimes = 0;
                    //确保收到结束标识
                    while (!mPingOutputFinished) {
                        SystemClock.sleep(500);
                        Log.d(TAG, "v for output finish");
                    }
                    return pingResultParser(pingAvg, pingFail);
                }
            }
            // Reached in lite mode, and after a non-zero exit when no line reported a result.
            if (!mPingAvailable) {
                Log.d(TAG, "try ping lite");
                //连续两次失败后转为lite模式
                if (++mFailedTimes >= 2) {
                    mLiteMode = true;
                }
                // First failure: mFailedTimes is 1 and only this target uses pingLite. A second
                // failure in a row sets mLiteMode, and every later call skips the system ping. Any
                // zero exit in between resets the count to 0.
                return litePingResultParser(pingLite(addr, pingTimes), pingTimes, pingAvg, pingFail);
            }
            // Reached when the system ping exited non-zero but printed a result line. The target
            // is recorded as unknown with -1 everywhere.
            mCheckSummary.addPingDelay(-1.0f);
            mCheckSummary.addPingMax(-1.0f);
            mCheckSummary.addPingMin(-1.0f);
            mCheckSummary.addPingReceive(-1);
            mCheckSummary.addPingLossRate(-1.0f);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from starting or reading the process also records -1 in all five
            // lists, keeping the lists aligned.
            mCheckSummary.addPingDelay(-1.0f);
            mCheckSummary.addPingMax(-1.0f);
            mCheckSummary.addPingMin(-1.0f);
            mCheckSummary.addPingReceive(-1);
            mCheckSummary.addPingLossRate(-1.0f);
        }
        return -1;
    }

    /**
     * Uses CommonUtil.pingBySystem, which reports two probe results as messages 707 and 708 to
     * mHandler. The returned map always has "dt", and has "recv", "min" and "max" only when a
     * probe returned a delay.
     */
    private Map<String, Object> pingLite(String addr, int times) {
        Map<String, Object> ret = new HashMap<>();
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
        // The result fields are reset just above, so a probe that never answers leaves its delay
        // at -1.
        CommonUtil.pingBySystem(addr, 5000, mHandler, times);
        // Waits until both probes report done, or until the fragment is detached or the thread
        // is interrupted. There is no time limit here beyond what pingBySystem applies.
        while ((!m80Done || !mAVDone) && mThreadAlive) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                break;
            }
        }
        double d = -1;
        // The 707 result is preferred. The 708 result is used only when the first has no delay,
        // and with neither the map holds just "dt" = -1.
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


    /**
     * Builds the upload JSON from the result, the summary and the interference maps. Ping, web and
     * channel entries are read by index from lists that must match the configuration's sizes. Any
     * exception is logged and the partly built object is returned.
     */
    private JSONObject buildUploadInfo() {
        JSONObject object = new JSONObject();
        try {
            // MAC addresses go through phone2web before upload, as do the BSSIDs below.
            object.put("staMac", ClassPathResource.phone2web(new WifiAdmin(context).getMacAddress()));
            object.put("userName", new OldUserNameData().readUserName(getActivity()).getUsername());
            // Project and location ids are sent only for cooperation checks.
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
            // Each location value is sent only when present and is parsed to Double. An unset
            // location leaves just "addr".
            if (!TextUtils.isEmpty(mCheckSummary.getLatitude())) {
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
            // One entry per configured ping address, paired with the summary entry at the same
            // index. This relies on testPing appending one entry per address.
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
            // App download values appear only for cooperation checks with app download enabled.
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
            // All seven channel lists are appended together on each testInterfere pass, so the
            // neighbour RSSI list's size serves as the count for all of them.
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

            // The weak-signal BSSID is sent only when testInterfere found one.
            if (!TextUtils.isEmpty(mSameName10DBStronger)) {
                channel.put("sameName10DBStronger", mSameName10DBStronger);
                channel.put("sameName10DBStringerLevel", mSameName10DBStrongerLevel);
            }
            JSONArray sameBssidListJa = new JSONArray();
            // Each co-channel BSSID goes out with its strongest level and SSID. Map iteration
            // order decides the array order.
            for (String key : mSameFreqBssidMap.keySet()) {
                JSONObject sameBssidResultList = new JSONObject();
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
            // One entry per configured web address, read by index from the delay list. A check
            // that recorded fewer delays throws here, and the catch returns the object built so
            // far.
            for (int i = 0; i < mWifiCheckConfig.getmTestParamWebAddr().size(); i++) {
                JSONObject web = new JSONObject();
                web.put("webAddr", String.valueOf(mWifiCheckConfig.getmTestParamWebAddr().get(i)));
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
            // When reconnects landed on more than one BSSID, each BSSID is appended to the same
            // array after the timing entries.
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
            // Only IPs in the scanned range that also have a manufacturer entry are listed.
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

    /**
     * For the Wi-Fi check type, fills in the overall rating, device list and OUI, builds the
     * report JSON and stores the result. For both types it then notifies the listener with the
     * upload JSON and status 2.
     */
    private void checkFinished() {
        if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
            int score = mWifiCheckResult.getSignalScore() + mWifiCheckResult.getExpScore()
                    + mWifiCheckResult.getSafetyScore();
            // Each of the three scores is out of 100. For example, 90 + 75 + 100 = 265 gives a
            // rate of 0.883, which is above 0.8 and rated excellent. 0.7 is good and 0.6 or less
            // is poor.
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
            // When the result still holds the "unknown manufacturer" text, a BSSID lookup is
            // tried, and its answer replaces the text only if it is not also unknown.
            if (getString(R.string.unknown_manu).equals(mWifiCheckResult.getApOui())) {
                Log.d(TAG, "no oui, try to find one");
                String oui = OUILookup.getInstance().ouiLookup(context, mWifiCheckResult.getBssid(), false);
                if (!getString(R.string.unknown_manu).equals(oui)) {
                    Log.d(TAG, "found oui, setApOui");
                    mWifiCheckResult.setApOui(oui);
                }
            }
            // The report must be built before insert, since the stored row includes it. The
            // returned row id is put back on the result passed to the listener.
            mWifiCheckResult.setJsonSummary(analyseTestResult());
            long id = mWifiCheckInfoCommit.insert(mWifiCheckResult);
            mWifiCheckResult.setId(id);
        }
        // Built for both check types. A cooperation check skips storage and reports the upload
        // JSON together with the partly filled result.
        JSONObject uploadInfo = buildUploadInfo();
        if (mListener != null) {
            Log.d(TAG, "upload info " + uploadInfo.toJSONString());
            mListener.notifyFinish(2, uploadInfo.toJSONString(), mWifiCheckResult);
        }
    }

    /**
     * A report entry with a title, a description, a conclusion and a logo index taken from
     * LOGO_ID_ARRAY ordinals.
     */
    private JSONObject newCommonSubject(String subjectTitle,String description,String conclusion,int logoId){
    	JSONObject object=new JSONObject();
    	object.put("subjectTitle", subjectTitle);
    	object.put("description", description);
    	object.put("conclusion", conclusion);
    	object.put("logoId", logoId);
    	return object;
    }

    /*
     * 简单的，subject展示色块没有左右两边的
     * */
    private void insertCommonSubject(JSONArray ja, boolean isAddedEnd, String subjectTitle,
                                     String description, String conclusion, int logoId)
    {
    	// false appends the entry at the end and true inserts it at the front. insertAdvice uses
    	// true so the diagnosis leads the report.
    	JSONObject json=newCommonSubject(subjectTitle, description, conclusion, logoId);
    	if(!isAddedEnd){
    		ja.add(json);
    	}else{
    		ja.add(0, json);
    	}
    }
    
    /**
     * Like newCommonSubject, plus a "sideBySide" array with one title and content pair for each
     * ContentValues, in list order.
     */
    private JSONObject newSideBySideSubject(String subjectTitle,String description,String conclusion, int logoId, final List<ContentValues> sideBySide){
    	JSONObject json=new JSONObject();
    	json.put("subjectTitle", subjectTitle);
    	json.put("description", description);
    	json.put("conclusion", conclusion);
    	json.put("logoId", logoId);
    	JSONArray sideBySideArr=new JSONArray();
        for(int i=0;i<sideBySide.size();i++){
        	ContentValues cv=sideBySide.get(i);
        	JSONObject temp=new JSONObject();
        	temp.put("title", cv.get("title"));
        	temp.put("content", cv.get("content"));
        	sideBySideArr.add(temp);
        }
        json.put("sideBySide", sideBySideArr);
        return json;
    }
    private void insertSideBySideSubject(JSONArray ja,boolean isAddedEnd,String subjectTitle,String description,String conclusion, int logoId, final List<ContentValues> sideBySide){
    	JSONObject json=newSideBySideSubject(subjectTitle, description, conclusion, logoId, sideBySide);
    	if(!isAddedEnd){
    		ja.add(json);
    	}else{
    		ja.add(0, json);
    	}
    }

	/**
	 * Adds the basic-information entry. The public IP and second DNS rows are left out when empty,
	 * and the other rows are always present.
	 */
	private void insertBasicInfo(JSONArray ja)
    {
        List<ContentValues> temp = new ArrayList<ContentValues>();
        ContentValues temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.wifi_name));
        temp_cv.put("content", mWifiCheckResult.getSsid());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.router_maker));
        temp_cv.put("content", mWifiCheckResult.getApOui());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.device_type));
        temp_cv.put("content", mWifiCheckResult.getMobileModel());
        temp.add(temp_cv);

        if(!TextUtils.isEmpty(mWifiCheckResult.getPublicIp())){
        	temp_cv = new ContentValues();
            temp_cv.put("title",getString(R.string.external_ip_address));
            temp_cv.put("content", mWifiCheckResult.getPublicIp());
            temp.add(temp_cv);
        }

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.internal_ip_address));
        temp_cv.put("content", mWifiCheckResult.getIp());
        temp.add(temp_cv);

        temp_cv = new ContentValues();
        temp_cv.put("title", "DNS");
        temp_cv.put("content", mWifiCheckResult.getDnsIp());
        temp.add(temp_cv);
        
        if(!TextUtils.isEmpty(mWifiCheckResult.getDnsIp2())){
        	temp_cv = new ContentValues();
            temp_cv.put("title", "DNS2");
            temp_cv.put("content", mWifiCheckResult.getDnsIp2());
            temp.add(temp_cv);
        }
        

        temp_cv = new ContentValues();
        temp_cv.put("title", getString(R.string.isp));
        temp_cv.put("content", mWifiCheckResult.getIsp());
        temp.add(temp_cv);

        insertSideBySideSubject(ja, false, getString(R.string.basic_info), null, null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_BASE.ordinal(), temp);
    }

    /**
     * The RSSI entry exists only when checkRssiResult had samples.
     */
    private void insertRssi(JSONArray ja)
    {
        if (mWifiCheckResult.getRssiResult() != null)
        {
            ja.add(mWifiCheckResult.getRssiResult());
        }
    }

    /**
     * 分析同频信号强弱与数量
     */
    private boolean statsCoChannelInfo(boolean scanOk, boolean rssiOk, int thanDefSameFreqCount, int stdLevel, int thanDefRssi,
                                       int thanDefSameFreqSameNameCount, StringBuilder description)
    {
        boolean sameFreqOk = false;

        // && binds before ||, so the counting branch runs when the location service is available
        // and no pass lacked scan results, or when at least one co-channel interferer exists. In
        // that branch, exceeding the count threshold fails, then more than two strong same-SSID
        // interferers fail, and otherwise the result passes.
        if (scanOk && !rssiOk || thanDefSameFreqCount != 0)
        {
            // 同频干扰个数大于阈值，无线质量较差
            if (thanDefSameFreqCount > mWifiCheckConfig.getmTestParamSameFreqThr())
            {
                description.append(getString(R.string.co_channel_interfere_count) + thanDefSameFreqCount + getString(R.string.exceed_standard_number)
                                   + mWifiCheckConfig.getmTestParamSameFreqThr() + getString(R.string.ge) + getString(R.string.bracket_right) + getString(R.string.comma)
                                   + getString(R.string.same_name_among_them) + thanDefSameFreqSameNameCount + getString(R.string.ge) + "\n");
                // Over the configured count the result fails. A threshold of 3 with 5 interferers
                // appends a line naming 5 against 3.
                sameFreqOk = false;
            }
            // 存在2个以上信号强同频干扰信号，大概率存在热点密集问题；无线质量较差
            else if (thanDefRssi > 2)
            {
                description.append(getString(R.string.strong_same_name_interference_count) + thanDefRssi + getString(R.string.exceed_standard_number)
                		+"2"+ getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                sameFreqOk = false;
            }
            // 同频干扰个数小于等于阈值，未超过2个同频信号强的干扰，无线质量一般
            else
            {
                // Within the count and with at most two strong same-SSID signals, the co-channel
                // result passes. A non-zero count is still described.
                sameFreqOk = true;
                if (thanDefSameFreqCount > 0)
                {
                    description.append(getString(R.string.co_channel_interfere_count) + thanDefSameFreqCount + getString(R.string.ge) + getString(R.string.bracket_left)
                                       + getString(R.string.above_standard)+ mWifiCheckConfig.getmTestParamSameFreqThr() +getString(R.string.ge) + getString(R.string.bracket_right));
                    description.append(getString(R.string.comma) + getString(R.string.same_name_among_them) + thanDefSameFreqSameNameCount + getString(R.string.ge) + "\n");
                }
            }
        }
        else
        {
            // No usable scan data: the result fails, and the flag makes checkInterfereResult show
            // "no scan result" instead of a bad rating.
            sameFreqOk = false;
            noScanResult = true;
            description.append(getString(R.string.scan_information) + "\n");
        }

        List<Map<String, Object>> sameFreqNetworkInfos = new ArrayList<Map<String, Object>>();
        for (String key : mSameFreqBssidMap.keySet())
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BSSID, ClassPathResource.phone2web(key));
            map.put(SIGNAL, mSameFreqBssidMap.get(key));
            map.put(SSID, mSameFreqBssidMap2.get(key));
            sameFreqNetworkInfos.add(map);
        }
        // The BSSID maps carry no order, so the list is sorted before the first two over the
        // threshold are picked out.
        Collections.sort(sameFreqNetworkInfos, mSortFun);

        // The counter ends at the number of entries over the RSSI threshold. Two such entries
        // leave it at 2, which passes the > 1 test below and is also the number written into the
        // text.
        int thanStdRssiInferCount = 0;
        int temp;
        String firstInfereStructInfo = "";
        for (Map<String, Object> m : sameFreqNetworkInfos)
        {
            temp = (Integer) m.get(SIGNAL);
            // With a threshold of -70 and levels -50, -60 and -75, the first two qualify. The
            // first in sorted order gets the "strongest" label and the second the "second" label.
            if (temp > mWifiCheckConfig.getmTestParamSameFreqRssiThr())
            {
                if (thanStdRssiInferCount == 0)
                {
                    firstInfereStructInfo += getString(R.string.strongest_co) + m.get(SSID) + " " + m.get(BSSID) + " " + temp + "dBm" + "\n";
                }
                else if (thanStdRssiInferCount == 1)
                {
                    firstInfereStructInfo += getString(R.string.second_co) + m.get(SSID) + " " + m.get(BSSID) + " " + temp + "dBm" + "\n";
                }
                thanStdRssiInferCount=thanStdRssiInferCount+1;
            }
        }

        // Two or more interferers over the RSSI threshold fail the co-channel result even when the
        // count test passed, and the two labelled entries are appended.
        if (thanStdRssiInferCount > 1)
        {
            description.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamSameFreqRssiThr() + getString(R.string.overThrInterfereNumber) + thanStdRssiInferCount
                               + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.worse_than_standard) +"2"+ getString(R.string.ge)
                               + getString(R.string.bracket_right) + "\n");
            description.append(firstInfereStructInfo);
            sameFreqOk = false;
        }
        else
        {
            // stdLevel is the strongest co-channel level. It stays -255 only when nothing was
            // measured, so the "within standard" line is written only when data exists.
            if (stdLevel != -255)
            {
                description.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamSameFreqRssiThr() + getString(R.string.overThrInterfereNumber) + thanStdRssiInferCount
                                   + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard) + "2" + getString(R.string.ge)
                                   + getString(R.string.bracket_right) + "\n");
            }
        }

        return sameFreqOk;
    }

    /**
     * 分析邻频信号强弱与数量
     */
    private boolean statsAdjacentChannelInfo(boolean scanOk, boolean rssiOk, int thanDefNeibFreqCount, int thanDefRssi, StringBuilder info)
    {
        boolean neibFreqOk = false;
       
        // Same guard as the co-channel analysis, but when it fails the neighbour result counts as
        // passing.
        if (scanOk && !rssiOk || thanDefNeibFreqCount != 0)
        {
            // 邻频干扰个数大于阈值，无线质量较差
            if (thanDefNeibFreqCount > mWifiCheckConfig.getmTestParamNeibFreqThr())
            {
                info.append(getString(R.string.adjacent_channel1) + thanDefNeibFreqCount + getString(R.string.exceed_standard_number) + mWifiCheckConfig.getmTestParamNeibFreqThr()
                                   + getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                neibFreqOk = false;
            }
            // 邻频干扰个数小于等于阈值，无线质量一般
            else
            {
                neibFreqOk = true;
                if (thanDefNeibFreqCount > 0)
                {
                    info.append(getString(R.string.adjacent_channel1) + thanDefNeibFreqCount + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard)
                                       + mWifiCheckConfig.getmTestParamNeibFreqThr() + getString(R.string.ge) + getString(R.string.bracket_right) + "\n");
                }
            }
        }
        else
        {
            neibFreqOk = true;
        }

        // The weak-signal line is shown here when testInterfere found a same-SSID AP at least 10
        // dB stronger than a link below -70 dBm.
        if (!TextUtils.isEmpty(mSameName10DBStronger))
        {
            info.append(getString(R.string.weak_signal) + mSameName10DBStronger+getString(R.string.bracket_left) + mSameName10DBStrongerLevel + "dBm"+getString(R.string.bracket_right) +"\n");
        }

        List<Map<String, Object>> neibFreqNetworkInfos = new ArrayList<Map<String, Object>>();
        for (String key : mNeibFreqBssidMap.keySet())
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(BSSID, ClassPathResource.phone2web(key));
            map.put(SIGNAL, mNeibFreqBssidMap.get(key));
            map.put(SSID, mNeibFreqBssidMap2.get(key));
            neibFreqNetworkInfos.add(map);
        }
        // Sorted with the same comparator as the co-channel list before picking out the two
        // labelled entries.
        Collections.sort(neibFreqNetworkInfos, mSortFun);

        // This counter follows the same rule as in the co-channel analysis: it ends at the number
        // of entries over the threshold.
        int thanStdRssiInferCount = 0;
        String firstInfereStructInfo = "";
        for (Map<String, Object> m : neibFreqNetworkInfos)
        {
            if ((Integer) m.get(SIGNAL) > mWifiCheckConfig.getmTestParamNeibFreqRssiThr())
            {
                if (thanStdRssiInferCount == 0)
                {
                    firstInfereStructInfo += getString(R.string.strongest_adjacent) + m.get(SSID) + " " + m.get(BSSID) + " " + m.get(SIGNAL) + "dBm\n";
                }
                else if (thanStdRssiInferCount == 1)
                {
                    firstInfereStructInfo += getString(R.string.second_adjacent) + m.get(SSID) + " " + m.get(BSSID) + " " + m.get(SIGNAL) + "dBm\n";
                }
                thanStdRssiInferCount=thanStdRssiInferCount+1;
            }
        }

        // Two or more neighbours over the RSSI threshold fail the neighbour result.
        if (thanStdRssiInferCount > 1)
        {
            info.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamNeibFreqRssiThr()+ getString(R.string.overThrAdjInterfereNumber) + thanStdRssiInferCount
                               + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.worse_than_standard) + "2"+getString(R.string.ge)
                               + getString(R.string.bracket_right) + "\n");
            info.append(firstInfereStructInfo);
            neibFreqOk = false;
        }
        else
        {
            // thanDefRssi here is the strongest neighbour level. -255 means no neighbour was
            // measured, and then no count line is written.
            if (thanDefRssi!=-255)
            {
                info.append(getString(R.string.over) + mWifiCheckConfig.getmTestParamNeibFreqRssiThr()+getString(R.string.overThrAdjInterfereNumber)
                                   + thanStdRssiInferCount + getString(R.string.ge) + getString(R.string.bracket_left) + getString(R.string.above_standard)+"2"+getString(R.string.ge)
                                   + getString(R.string.bracket_right) + "\n");
            }
        }

        return neibFreqOk;
    }

    private void insertInterfere(JSONArray ja)
    {
        if (mWifiCheckResult.getInterfereResult() != null)
        {
            ja.add(mWifiCheckResult.getInterfereResult());
        }
    }

    /**
     * Scores each channel from the stored scan list for the current band, takes the lowest-scoring
     * channel as the best channel, and describes how the current channel compares.
     */
    private void insertChannelAnalysis(JSONArray ja)
    {
        // 计算各信道的分数
        List<WifiCheckScanResult> mWifiCheckScanResultList = WifiCheckUtil.getScanResultFromJsonString(mWifiCheckResult.getScanResultList());
        int frequencyType = WifiCheckUtil.getWifiFrequencyType(mWifiCheckResult.getFrequency());
        float grade[] = ChannelJudgeForWifiCheck.getGrade(mWifiCheckScanResultList, frequencyType, mWifiCheckResult.getBssid());

        // 分数最大的信道下标
        int maxGrIndex = 1;
        // 分数最小的信道下标，作为最佳信道
        int minGrIndex = 1;

        // Index 0 of grade is skipped and both indices start at 1. With grade [x, 5, 2, 9], the
        // maximum is at index 3 and the minimum at index 2.
        for (int i = 1; i < grade.length; i++)
        {
            if (grade[maxGrIndex] < grade[i])
            {
                maxGrIndex = i;
            }
            if (grade[minGrIndex] > grade[i])
            {
                minGrIndex = i;
            }
        }

        List<Integer> channelIndexList = WifiUtil.getChannelIndexList(frequencyType);
        // Grade index i maps to list position i - 1, so index 2 in the example above picks
        // channelIndexList.get(1).
        mWifiCheckResult.setBestChannel(channelIndexList.get(minGrIndex-1));

        StringBuilder description = new StringBuilder();
        description.append(getString(R.string.current_channel_is));
        // Channels above 14 are labelled 5G, and the others 2.4G. The channel word is added only
        // for a Chinese UI.
        String channelResult =((mWifiCheckResult.getChannel()>14)?"5G ":"2.4G ")+ mWifiCheckResult.getChannel()+(LanguageUtil.isZh(context)?getString(R.string.channel):"");
        // Three texts: bad interference on a channel that is not the best gets a recommendation,
        // acceptable interference on a channel that is not the best just names the best one, and
        // otherwise the current channel is reported as the best.
        if (!mWifiCheckResult.isInterfereOk() && mWifiCheckResult.getBestChannel()!=mWifiCheckResult.getChannel())
        {
            description.append(channelResult + getString(R.string.comma) + getString(R.string.best_channel_is) + mWifiCheckResult.getBestChannel() 
            		+getString(R.string.tips_channel_not_best));
        }
        else if(mWifiCheckResult.isInterfereOk() && mWifiCheckResult.getBestChannel()!=mWifiCheckResult.getChannel()){
        	description.append(channelResult + getString(R.string.comma) + getString(R.string.best_channel_is) + mWifiCheckResult.getBestChannel());
        }
        else
        {
            description.append(channelResult + getString(R.string.comma) + getString(R.string.is_best_channel));
        }

        insertCommonSubject(ja, false, getString(R.string.channel_analysis), description.toString(), null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_ANALYSIS.ordinal());
    }

    private void insertAssociation(JSONArray ja)
    {
        if (mWifiCheckResult.getAssociationResult() != null)
        {
            ja.add(mWifiCheckResult.getAssociationResult());
        }
    }

    /**
     * Adds one entry per recorded web delay and sets webOk and webAllZero for insertAdvice.
     */
    private void insertWeb(JSONArray ja)
    {
    	boolean webAllZero=true;
    	mWifiCheckResult.setWebOk(true);
        for (int i = 0; i < mCheckSummary.getWebDelay().size(); i++)
        {
        	List<ContentValues> temp = new ArrayList<ContentValues>();
            String isZh = LanguageUtil.isZh(context)?"HTTPTEST":"HTTPTEST_EN";
            // A cooperation check names each configured address it tested. Otherwise the same
            // stored address is read again for every delay entry; the key depends on whether the
            // UI language is Chinese.
            String webUrl=checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()
                    ? String.valueOf(mWifiCheckConfig.getmTestParamWebAddr().get(i))
                    : DefaultSaveData.readStringData(getActivity(), isZh);
            ContentValues temp_cv = new ContentValues();
            temp_cv.put("title", getString(R.string.web_address));
            temp_cv.put("content", webUrl);
            temp.add(temp_cv);
            
            long delayTime=mCheckSummary.getWebDelay().get(i);
            String resultInfo="";
            int resultInfoType=0;
            // The over-limit test runs first, so -1 and -2 reach their own branches only while the
            // limit is not negative. -1 means timeout and -2 means load error.
            if (delayTime > mWifiCheckConfig.getmTestParamWebDelay())
            {
                resultInfo=delayTime+getString(R.string.exceed_target2) + mWifiCheckConfig.getmTestParamWebDelay() + "ms）";
                webAllZero = false;
                resultInfoType = 0;
            }
            else if (delayTime == -1)
            {
            	resultInfo=getString(R.string.load_time_out);
            	resultInfoType = 0;
            }
            else if (delayTime == -2)
            {
            	resultInfo=getString(R.string.load_error);
            	resultInfoType = 0;
            }
            else
            {
            	resultInfo=delayTime+ "ms（" +getString(R.string.above_standard)+mWifiCheckConfig.getmTestParamWebDelay()+"ms）";
            	webAllZero = false;
            	resultInfoType = 1;
            }
            temp_cv = new ContentValues();
            temp_cv.put("title", getString(R.string.load_time_consume));
            temp_cv.put("content", resultInfo);
            temp.add(temp_cv);

            String description=getString(R.string.tips_web_slow);
            // Any entry that is over the limit, timed out or failed clears webOk.
            if (resultInfoType==0) {
				mWifiCheckResult.setWebOk(false);
			}
            insertSideBySideSubject(ja, false, getString(R.string.exp_web), null, description, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_WEB.ordinal(), temp);
        }
        // webAllZero stays true only when every entry is -1 or -2, or when nothing was recorded.
        // insertAdvice reads it as "no page loaded at all".
        mWifiCheckResult.setWebAllZero(webAllZero);
    }

	/**
	 * Adds one entry per ping result, reading the configured address at the same index to pick the
	 * title and logo. Failing gateway or DNS targets clear the matching OK flag and record whether
	 * the failure looked like a lost connection.
	 */
	private void insertPing(JSONArray jsonArray) {
		mWifiCheckResult.setPingGatewayOk(true);
		mWifiCheckResult.setPingDnsOk(true);
		boolean checkResult;
		boolean connStatus ;
		for(int i = 0 ; i < mCheckSummary.getPingDelayList().size() ; i++) {
			List<ContentValues> listContentValues = new ArrayList<ContentValues>();
			ContentValues ipValues = new ContentValues();
			ipValues.put("title", getString(R.string.ip_address));
			ipValues.put("content", mCheckSummary.getPingAddrList().get(i));
			listContentValues.add(ipValues);
			checkResult = true;
			connStatus = false;
			String content = null;
			float delay = mCheckSummary.getPingDelayList().get(i);
			// The over-limit test runs first. -1 is the unknown marker from the parsers: it fails
			// the target and marks it as disconnected.
			if(delay > mWifiCheckConfig.getmTestParamPingDelay()) {
				checkResult = false;
				content = delay + getString(R.string.exceed_target2)
						+ mWifiCheckConfig.getmTestParamPingDelay() + "ms）";
			} else if (delay == -1.0f){
				checkResult = false;
				content = getString(R.string.unconnected);
				connStatus = true;
			} else {
				content = delay +"ms（"+getString(R.string.above_standard)
						+ mWifiCheckConfig.getmTestParamPingDelay()+"ms）";
			}
			ContentValues delayValues = new ContentValues();
			delayValues.put("title", getString(R.string.avg_delay));
			delayValues.put("content", content);
			listContentValues.add(delayValues);
			content = null;
			float loss = mCheckSummary.getPingLossRateList().get(i);
			// Loss over the limit fails the target.
			if(loss > mWifiCheckConfig.getmTestParamPingLossRate()) {
				checkResult = false;
				content = loss + getString(R.string.exceed_target3)
						+ mWifiCheckConfig.getmTestParamPingLossRate() + "%）";
			} else if (loss == -1.0f) {
				// An unknown loss shows as 100 % and marks the target as disconnected, but it does
				// not fail the target by itself. Failure comes from the -1 delay recorded
				// alongside it.
				content = "100%";
				connStatus = true;
			} else {
				content = loss + "%（" + getString(R.string.above_standard)
						+ mWifiCheckConfig.getmTestParamPingLossRate() + "%）";
			}
			ContentValues lossValues = new ContentValues();
			lossValues.put("title", getString(R.string.packet_loss_rate));
			lossValues.put("content", content);
			listContentValues.add(lossValues);

			// The configured entry may be the word "gateway" or "dns", or a literal address. Only
			// the two words set the gateway and DNS flags.
			String pingAddr = mWifiCheckConfig.getmTestParamPingAddr().get(i);
			String title = null;
			int logoId = -1;
			if(pingAddr.equals("gateway")) {
				title = getString(R.string.connectivity) + getString(R.string.gateway);
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_GATEWAY.ordinal();
			} else if (pingAddr.equals("dns")){
				title = getString(R.string.connectivity) + "DNS";
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_DNS.ordinal();
			} else {
				title = getString(R.string.connectivity) + pingAddr;
				logoId = WifiCheckUtil.LOGO_ID_ARRAY.LOGO_GATEWAY.ordinal();
			}

			if(!checkResult) {
				if(pingAddr.equals("gateway")){
					mWifiCheckResult.setPingGatewayOk(false);
					mWifiCheckResult.setPingGatewayDisconnected(connStatus);
				} else if(pingAddr.equals("dns")){
					mWifiCheckResult.setPingDnsOk(false);
					mWifiCheckResult.setPingDnsDisconnected(connStatus);
				}
			}

			insertSideBySideSubject(jsonArray, false, title, null,
					pingAddr.equals("gateway") ? getString(R.string.tips_ping_all_excepted_gateway)
							: (pingAddr.equals("dns") ? getString(R.string.tips_ping_badly_dns) : null)
					, logoId, listContentValues);

		}
	}

	/**
	 * Adds the speed entry, stores the speeds as strings for insertAdvice, and clears speedOk when
	 * a server was used and a threshold was missed, or when no server URL exists.
	 */
	private void insertSpeedTest(JSONArray jsonArray) {

		mWifiCheckResult.setSpeedOk(true);
		List<ContentValues> list = new ArrayList<ContentValues>();
		if(TextUtils.isEmpty(serverName))
			serverName = "NA";

		ContentValues serverValues = new ContentValues();
		serverValues.put("title", getString(R.string.speedtest_server));
		serverValues.put("content", serverName);
		list.add(serverValues);

		// The summary stores values multiplied by 1024. For 12.35 the byte rate is 12.35 / 8 =
		// 1.54 MB/s. For 0.5, the value is at most 1, so 0.5 * 1024 / 8 = 64.00 KB/s.
		double downSpeed = mCheckSummary.getDownloadSpeed() / 1024.00;
		mWifiCheckResult.setSpeed(String.valueOf(downSpeed));
		DecimalFormat df = new DecimalFormat("#0.00");
		double delay;
		String downString = "";
		if (downSpeed > 1) {
			delay = downSpeed / 8;
		downString = df.format(delay) + "MB/s（"
					+ getString(R.string.equal) + df.format(downSpeed) + "M"
					+ getString(R.string.bandwidth) + "）";
		} else {
			delay = downSpeed * 1024 / 8;
			downString = df.format(delay) + "KB/s（"
					+ getString(R.string.equal) +df.format(downSpeed) + "M"
					+ getString(R.string.bandwidth) + "）";
		}
		ContentValues downValues = new ContentValues();
		downValues.put("title", getString(R.string.speed_download));
		downValues.put("content", downString);
		list.add(downValues);

		double upSpeed = mCheckSummary.getUploadSpeed() / 1024.00;
		mWifiCheckResult.setUploadSpeed(String.valueOf(upSpeed));
		String upString = "";
		if (upSpeed > 1) {
			delay = upSpeed / 8;
			upString = df.format(delay) + "MB/s";
		} else {
			delay = upSpeed * 1024 / 8;
			upString = df.format(delay) + "KB/s";
		}
		ContentValues upValues = new ContentValues();
		upValues.put("title", getString(R.string.speed_upload));
		upValues.put("content", upString);
		list.add(upValues);

		String content = "";
		// The thresholds are compared with the stored values before they are divided by 1024.
		if (!TextUtils.isEmpty(serverUrl)
				&& (mCheckSummary.getDownloadSpeed() < mWifiCheckConfig
						.getmTestParamSpeedTestDownloadThr() || mCheckSummary
						.getUploadSpeed() < mWifiCheckConfig
						.getmTestParamSpeedTestUploadThr())) {
			mWifiCheckResult.setSpeedOk(false);
		} else if (TextUtils.isEmpty(serverUrl)) {
			content = getString(R.string.tips_speed_server_not_found) + "\n";
			mWifiCheckResult.setSpeedOk(false);
		}
		// The slow-speed tip is always added, after the "server not found" tip when that applies.
		content += getString(R.string.tips_speed_slow);
		insertSideBySideSubject(jsonArray, false, getString(R.string.exp_speed),
				null, content, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SPEED.ordinal(), list);
		
	}

	private void insertOnlineTerminals(JSONArray jsonArray) {
		// Counts manufacturer entries from the device scan. More than 10 adds the "too many
		// terminals" tip.
		String content = buddyMap.size() + getString(R.string.ge);
		String tips = buddyMap.size() > 10 ? getString(R.string.tips_online_terminals_too_many)
				: null;
		insertCommonSubject(jsonArray, false,
				getString(R.string.online_terminal_num), content, tips,
				WifiCheckUtil.LOGO_ID_ARRAY.LOGO_TERMINALS.ordinal());
	}

	/**
	 * Adds the encryption entry and the ARP, DNS and phishing entry, and sets the encryption, ARP
	 * and DNS flags read by insertAdvice.
	 */
	private void insertSecurity(JSONArray jsonArray) {
		mWifiCheckResult.setEncrypted(true);
		mWifiCheckResult.setSecurityArpOk(true);
		mWifiCheckResult.setSecurityDnsOk(true);

		String content = null;
		String tips = null;
		if (mCheckSummary.isEncrypt()) {
			// Encrypted networks are described from the scan capabilities and the stored
			// encryption type.
			content = WifiUtil.getDisplaySecurityStringByIndex(mWifiCheckResult.getCapabilities(), mWifiCheckResult.getEncryptType());
		} else {
			content = getString(R.string.net_is_not_encrypted);
			tips = getString(R.string.tips_not_encrypted);
			mWifiCheckResult.setEncrypted(false);
		}
		insertCommonSubject(jsonArray, false, getString(R.string.encrypt),
				content, tips, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_ENCRYPTION.ordinal());

		List<ContentValues> list = new ArrayList<ContentValues>();

		content = "";
		tips = "";
		if (!mCheckSummary.isArpAttacked()) {
			content = getString(R.string.not_found);
		} else {
			// Lists each IP that isArpAttacked saw with more than one MAC, then each MAC seen with
			// more than one IP, one per line.
			for (Map.Entry<String, Map<String, Object>> entry : ipMap.entrySet()) {
				if(entry.getValue().size() > 1) {
					content += entry.getKey()+":";
					for(String macStr : entry.getValue().keySet()) {
						content +=" "+ macStr;
					}
					content += "\r\n";
				}
			}

			for (Map.Entry<String, Map<String, Object>> entry : this.macMap.entrySet()){
				if(entry.getValue().size() > 1) {
					content += entry.getKey()+":";
					for(String macStr : entry.getValue().keySet()) {
						content +=" "+ macStr;
					}
					content += "\r\n";
				}
			}
			content += getString(R.string.arp_detected);
			tips = getString(R.string.tips_arp_attacked);
			mWifiCheckResult.setSecurityArpOk(false);
		}
		ContentValues arpValues = new ContentValues();
		arpValues.put("title", getString(R.string.safety_arp));
		arpValues.put("content", content);
		list.add(arpValues);

		content = "";
		if (!mCheckSummary.isDnsAttacked()) {
			content = getString(R.string.not_found);
		} else {
			content = "probe.example " + getString(R.string.dns_result)
					+ mCheckSummary.getDnsParseIp1();
			// tips starts empty here, so a DNS-only problem gives a tip that begins with a
			// newline.
			tips += "\n" + getString(R.string.tips_dns_hacked);
			mWifiCheckResult.setSecurityDnsOk(false);
		}
		ContentValues dnsValues = new ContentValues();
		dnsValues.put("title", getString(R.string.safety_dns));
		dnsValues.put("content", content);
		list.add(dnsValues);

		// phishing check always reports nothing found
		content = getString(R.string.not_found);
		ContentValues fishValues = new ContentValues();
		fishValues.put("title", getString(R.string.safety_fish));
		fishValues.put("content", content);
		list.add(fishValues);

		insertSideBySideSubject(jsonArray, false,
				getString(R.string.test_security), "", tips,
				WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SECURITY.ordinal(), list);
	}

	/**
	 * Builds the diagnosis from the flags set by the earlier insert methods. Speed and web results
	 * decide the main branch, ping results the second level and the interference and RSSI flags
	 * the likely cause. Roaming, ARP and DNS findings add their own rows, and nothing is added
	 * when every check is clean.
	 */
	private void insertAdvice(JSONArray jsonArray) {

		// speedAndWebOk needs both flags, ispingOk needs both gateway and DNS, and
		// otherWebAndSpeedOk needs both interference and RSSI to pass.
		boolean speedAndWebOk = !(!mWifiCheckResult.isSpeedOk() || !mWifiCheckResult
				.isWebOk());
		boolean ispingOk = !(!mWifiCheckResult.isPingGatewayOk() || !mWifiCheckResult
				.isPingDNSOk());
		boolean otherWebAndSpeedOk = !(!mWifiCheckResult.isInterfereOk() || !mWifiCheckResult
				.isRssiOk());
		String diagnosticResult = "", diagnosticReason = "", diagnosticSolution = "";
		// Speed and web fine: a diagnosis appears only when the radio side is poor. The cause is
		// weak coverage when only RSSI failed, and otherwise strong interference, with a suggested
		// channel if the best channel differs.
		if (speedAndWebOk) {
			if (!otherWebAndSpeedOk) {
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticResult = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticResult = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticResult = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticResult = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			}
		} else if (ispingOk) {
			if (!otherWebAndSpeedOk) {
				diagnosticResult = !mWifiCheckResult.isSpeedOk() ? getString(R.string.speed_low)
						: getString(R.string.web_slow);
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticReason = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticReason = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			} else {
				if (!mWifiCheckResult.isSpeedOk()
						&& mWifiCheckResult.isWebOk()) {
					diagnosticResult = getString(R.string.speed_low);
					diagnosticReason = getString(R.string.reason_speed_low);
					diagnosticSolution = getString(R.string.solution_speed_low);
				} else if (mWifiCheckResult.isSpeedOk()
						&& !mWifiCheckResult.isWebOk()) {
					diagnosticResult = getString(R.string.web_slow);
					diagnosticReason = getString(R.string.reason_web_slow);
					diagnosticSolution = getString(R.string.solution_web_slow);
				} else {
					diagnosticResult = getString(R.string.speed_low);
					diagnosticReason = getString(R.string.reason_speed_low_and_web_slow);
					diagnosticSolution = getString(R.string.solution_speed_low_and_web_slow);
				}
			}
		} else {
			if (otherWebAndSpeedOk) {
				// These strings are written by insertSpeedTest, which must run before this method
				// for the parse to succeed.
				double speed = Double.parseDouble(mWifiCheckResult.getSpeed());
				double uploadSpeed = Double.parseDouble(mWifiCheckResult.getUploadSpeed());
				// Zero download, zero upload and no page loaded means the network is unreachable.
				// Both pings disconnected points to a link-down reason, and anything else to the
				// other reason.
				if(speed == 0 && uploadSpeed == 0 && mWifiCheckResult.isWebAllZero()) {
					diagnosticResult = getString(R.string.network_unreachable);
					if(mWifiCheckResult.isPingDnsDisconnected() && mWifiCheckResult.isPingGatewayDisconnected()) {
						diagnosticReason = getString(R.string.reason_network_unreachable_linkdown);
						diagnosticSolution = getString(R.string.solution_network_unreachable_linkdown);
					} else {
						diagnosticReason = getString(R.string.reason_network_unreachable_no_money);
						diagnosticSolution = getString(R.string.solution_network_unreachable_no_money);
					}
				} else if(mWifiCheckResult.isPingDnsDisconnected() && mWifiCheckResult.isPingGatewayDisconnected()){
					if(!mWifiCheckResult.isSpeedOk() && mWifiCheckResult.isWebOk()) {
						diagnosticResult = getString(R.string.speed_low);
						diagnosticReason = getString(R.string.reason_speed_low);
						diagnosticSolution = getString(R.string.solution_speed_low);
					}else if(mWifiCheckResult.isSpeedOk() && !mWifiCheckResult.isWebOk()) {
						diagnosticResult = getString(R.string.web_slow);
						diagnosticReason = getString(R.string.reason_web_slow);
						diagnosticSolution = getString(R.string.solution_web_slow);
					}else {
						diagnosticResult = getString(R.string.speed_low);
						diagnosticReason = getString(R.string.reason_speed_low_and_web_slow);
						diagnosticSolution = getString(R.string.solution_speed_low_and_web_slow);
					}
				}else {
					// Pings failing without a full outage are reported as an unstable link, with a
					// solution chosen by which ping failed.
					diagnosticResult = getString(R.string.link_no_stable);
					if (!mWifiCheckResult.isPingGatewayOk()
							&& !mWifiCheckResult.isPingDNSOk()){
						diagnosticSolution = getString(R.string.solution_link_no_stable);
					} else if (!mWifiCheckResult.isPingGatewayOk()) {
						diagnosticSolution = getString(R.string.solution_link_no_stable_gateway);
					} else if (!mWifiCheckResult.isPingDNSOk()) {
						diagnosticSolution = getString(R.string.solution_link_no_stable_dns);
					} else {
						diagnosticSolution = getString(R.string.solution_link_no_stable_others);
					}
				}
			} else {
				diagnosticResult = !mWifiCheckResult.isSpeedOk() ? getString(R.string.speed_low)
						: getString(R.string.web_slow);
				if (mWifiCheckResult.isInterfereOk()
						&& !mWifiCheckResult.isRssiOk()) {
					diagnosticReason = getString(R.string.wifi_cover_poor);
					diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
				} else {
					if(mWifiCheckResult.getBestChannel() != mWifiCheckResult.getChannel()) {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong)
								+ mWifiCheckResult.getBestChannel() + getString(R.string.solution_interfere_strong_suffix);
					} else if(!mWifiCheckResult.isRssiOk()) {
						diagnosticReason = getString(R.string.wifi_cover_poor);
						diagnosticSolution = getString(R.string.solution_wifi_cover_poor);
					} else {
						diagnosticReason = getString(R.string.interfere_strong);
						diagnosticSolution = getString(R.string.solution_interfere_strong_best_channel);
					}
				}
			}
		}

		List<ContentValues> list = new ArrayList<ContentValues>();
		ContentValues diagResult, diagReason, diagSolu;
		// The reason row appears only when a reason was chosen. The result and solution rows
		// always go together.
		if(!TextUtils.isEmpty(diagnosticResult)){
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", diagnosticResult);
			list.add(diagResult);
		
			if(!TextUtils.isEmpty(diagnosticReason)){
				diagReason = new ContentValues();
				diagReason.put("title", getString(R.string.possible_reason));
				diagReason.put("content", diagnosticReason);
				list.add(diagReason);
			}
		
			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", diagnosticSolution);
			list.add(diagSolu);
		}

		//several BSSIDs associated for the same network: roaming may occur
		if(mAssocBssid.size() > 1) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.frequent_roam_may_occur));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_frequent_roam_may_occur));
			list.add(diagSolu);
		}

		if(!mWifiCheckResult.isSecurityArpOk()) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.arp_abnormal));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_arp_abnormal));
			list.add(diagSolu);
		}
		
		if(!mWifiCheckResult.isSecurityDNSOk()) {
			diagResult = new ContentValues();
			diagResult.put("title", getString(R.string.diagnostic_result));
			diagResult.put("content", getString(R.string.dns_hijacking));
			list.add(diagResult);

			diagSolu = new ContentValues();
			diagSolu.put("title", getString(R.string.solution));
			diagSolu.put("content", getString(R.string.solution_dns_hijacking));
			list.add(diagSolu);
		}

		// No diagnosis, roaming, ARP or DNS finding means the report gets no diagnosis entry.
		if(list.isEmpty()) {
			return;
		}

		// true puts the diagnosis at the front of the report.
		insertSideBySideSubject(jsonArray, true, getString(R.string.diagnose),
				null, null, WifiCheckUtil.LOGO_ID_ARRAY.LOGO_DIAG.ordinal(), list);
	}

    /**
     * The order matters: insertChannelAnalysis sets the best channel, and insertWeb, insertPing,
     * insertSpeedTest and insertSecurity set the flags and speed strings that insertAdvice reads
     * last.
     */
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
     * Reads the kernel ARP table and flags an attack when one IP appears with two different MACs,
     * or one MAC with two different IPs. The ipMap and macMap fields collect the pairs for
     * insertSecurity and keep them between calls. Read errors are printed, and whatever was found
     * up to that point is returned.
     */
    public boolean isArpAttacked() {

        BufferedReader br = null;
        boolean arpAttacked = false;
        int record = 0;

        try {
            br = new BufferedReader(new FileReader(new File("/proc/net/arp")));

            String line;
            // At most 1024 lines are read, the header included.
            while (((line = br.readLine()) != null) && (record < 1024)) {
                record++;
                // split on one or more spaces
                String[] splitted = line.split("[ ]+");
                // Skips the header line, whose first column is "IP".
                if(splitted[0].matches("IP")){
                    continue;
                }
                String ip = splitted[0];
                // The table's columns are IP address, HW type, flags and HW address, so index 3 is
                // the MAC.
                String mac = splitted[3];

                Log.d(TAG, "read ip [" + ip + "], mac [" + mac + "]");
                // All-zero MACs belong to entries without a resolved address and would otherwise
                // look like one MAC shared by many IPs.
                if(mac.equals("00:00:00:00:00:00")){
                    continue;
                }
                // The first pair seen for an IP is stored. A different MAC for a known IP sets the
                // flag.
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
                // The reverse check: a known MAC seen with a new IP also sets the flag.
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
     * Drains one stream of the ping process into mPingOutputBuf. Only the stream tagged as output
     * sets mPingOutputFinished when it reaches the end.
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

                // Stops at end of stream, or early once the fragment detaches. An early stop
                // leaves the finished flag unset.
                while (mThreadAlive && (line = br.readLine()) != null) {
                    Log.d(TAG, "line " + line);

                    // Any of these words shows that ping produced a usable result line, which
                    // pingTest uses after a non-zero exit.
                    if (line.contains("transmitted") || line.contains("unknown host")
                            || line.contains("unreachable") || line.contains("statistics")) {
                        mPingAvailable = true;
                    }

                    mPingOutputBuf.append(line + "\r\n");
                }

                // == compares references. pingTest passes the same "OUTPUT" literal as this
                // constant, and string literals are interned, so the output gobbler matches.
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
        /**
         * Progress codes for this task's onProgressUpdate. They mark rows 0 to 3 in order, and
         * each task keeps its own codes.
         */
        private final int SAFETY_ENCRYPT_END = 702;//加密结束
        private final int SAFETY_ARP_END = 703;//arp结束
        private final int SAFETY_DNS_END = 704;//dns解析结束
        private final int SAFETY_FISH_END = 705;//钓鱼网站结束

        /**
         * Three steps of 100/3: no ARP conflict, a DNS answer that matches the expected address,
         * and the phishing step, which always adds. A clean run sums to about 100 before the int
         * cast.
         */
        private final float scoreStep = 100f/3f;//需要将100分平均到3步中去
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the four rows added in initData with a staggered layout animation.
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
            // 19 is SCANDEVICE_START. The device scan runs alongside the rest of the check and
            // fills ipRange for the signal phase.
            mHandler.sendEmptyMessage(19);

            // Starts from "not encrypted" so that only a positive finding below changes it.
            mCheckSummary.setEncrypt(false);
            mWifiCheckResult.setEncryptType(0);
            mWifiCheckResult.setCapabilities(null);


            String scanResultCapabilities="";
            // Capabilities come from the scan entry whose BSSID matches the connection. With no
            // match the string stays empty.
            List<ScanResult> scanResultList = CommonUtil.getScanResultList(context, mWifiManager);
            if (scanResultList != null) {
                for (ScanResult scanResult : scanResultList) {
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
                // When the scan shows no security, the saved configuration for the current network
                // id is checked. The capabilities stay null in that case.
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

            // Only a clean ARP table adds the first step.
            boolean mIsArpAttack = isArpAttacked();
            mCheckSummary.setArpAttacked(mIsArpAttack);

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
                // A fixed host is resolved and compared with a fixed expected address. A match
                // adds the second step, and any other answer marks DNS as tampered.
                InetAddress inetAddress = InetAddress.getByName("dnscheck.example");
                String parseIp = inetAddress.getHostAddress();
                Log.d(TAG, "dns parse " + "dnscheck.example" + " = " + parseIp);
                mCheckSummary.setDnsParseIp1(parseIp);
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
                // A failed lookup counts as not tampered but adds no points.
                mCheckSummary.setDnsAttacked(false);
                Log.e(TAG, "e " + e.getMessage());
                e.printStackTrace();
            }

            publishProgress(SAFETY_DNS_END);
            // The third step is added unconditionally, before the phishing row is marked.
            mSafetyScore = mSafetyScore+scoreStep;
            Log.d(TAG, "exp score++");
            Log.e("TAG","安全分数第三次相加为:"+mSafetyScore);
            Log.e("TAG","安全分数加的分数为:"+scoreStep);
            SystemClock.sleep(500);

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
            mTVSafetyResult.setText(String.valueOf((int)totalScore));
            mWifiCheckResult.setSafetyScore((int)totalScore);
            // 1 is EXP_CHECK, which starts the experience phase one second later.
            mHandler.sendEmptyMessageDelayed(1, 1000);

        }
    }

    private class ExpCheckTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Evaluated when the task is constructed. With two ping addresses and one web address,
         * each step is 100 / 4 = 25: one per ping target, one per page within the limit and one
         * for a good speed.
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

        /**
         * Pings each configured target in order. "gateway" and "dns" are resolved from the DHCP
         * info, and the target address is recorded before the test.
         */
        private void testPing() {

            Log.e("TAG","开始测试网络联通,总分为" +mExpScore);
            Log.e("TAG","开始测试网络联通,加的分数为" +scoreStep);
            for (int i = 0; i < mWifiCheckConfig.getmTestParamPingAddr().size(); i++) {
                if (isCancelled()) {
                    break;
                }
                int pingTestResult;
                String pingAddr = mWifiCheckConfig.getmTestParamPingAddr().get(i);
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
                // Both parsers return 1 or -1, so only a passing target takes this branch.
                if (pingTestResult >= 0) {
                    mExpScore += scoreStep;
                    Log.d(TAG, "exp score++");
                    Log.e("TAG","开始测试联通性,加的分数为" +mExpScore);
                    Log.e("TAG","开始测试联通性,总分为" +mExpScore);
                } else {
                	// A failed target whose loss rate is the -1 unknown marker still scores the
                	// step.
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
            // mWebIndex grows on the main thread when each load starts, so this loop runs once per
            // configured web address.
            while (mWebIndex < mWifiCheckConfig
                    .getmTestParamWebAddr().size()) {
                if (isCancelled()) {
                    break;
                }
                webFinished = false;//表示刚开始不出现状态变化
                mWebTestStart = false;
                // The load is started on the main thread through onProgressUpdate. The 500 ms
                // sleep gives it time to begin before the timeout wait.
                publishProgress(EXP_WEB_START);
                SystemClock.sleep(500);
                // The timeout is polled in whole seconds. A timeout of 10000 gives ten one-second
                // checks for webFinished.
                for (int j = 0; j < mWifiCheckConfig
                        .getmTestParamWebTimeout() / 1000; j++) {
                    if (webFinished) {
                        break;
                    }
                    SystemClock.sleep(1000);
                }
                // On timeout the page gets -1 if nothing was recorded yet, and WEB (4) is posted
                // one second later to release the wait below.
                if (!webFinished) {
                    webFinished = true;
                    Log.d(TAG, "WEB_TIMEOUT");
                    if (mCheckSummary.getWebDelay().size() < mWebIndex) { //mWebIndex比mCheckSummary的大
                        mCheckSummary.addWebDelay(-1L);
                        mHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
                // Blocks until mWebTestStart is set true outside this loop, or the task is
                // cancelled, before the next round starts.
                while (!mWebTestStart && !isCancelled()) {
                    SystemClock.sleep(1000);
                }
            }
        }

        /**
         * Picks a speed-test server, runs the download test, reruns it on the default server when
         * the first attempt yields nothing, then runs the upload test for Wi-Fi checks. Each wait
         * is capped at about ten seconds.
         */
        private void testSpeed() {
            int i = 0;// 等待测速服务器初始化
            // Waits up to ten seconds for the server lookup started in initData.
            while(i < 10 && SpeedTestLookup.getInstance().isWait2BInited()) {
                if (isCancelled()) {
                    return;
                }
                i++;
                SystemClock.sleep(1000);
            }
            
            // The selected server JSON gives the URL and a display name built as "name,sponsor".
            String serverGot = CommonUtil
                    .getSelectServerJson(context);
            if (!TextUtils.isEmpty(serverGot)) {
                final JSONObject jobject = JSONObject
                        .parseObject(serverGot);
                serverUrl = jobject.getString("url");
                final String country = jobject.getString("name");
                final String server = jobject.getString("sponsor");
                serverName = country + "," + server;
            }

            // The public IP and ISP come from the same lookup and are filled even when no speed
            // test runs.
            Map<String, String> ispInfo = SpeedTestLookup.getInstance().getIspInfo(context);
            mWifiCheckResult.setPublicIp(ispInfo.get("ip"));
            mWifiCheckResult.setIsp(ispInfo.get("isp"));

            Log.e(TAG,"to test serverUrl [" + serverUrl + "]");
            // Without a selected server, the server saved after the last positive download is
            // used, and failing that the built-in default.
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = SpeedTestSettingData.readExServer(context);
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = Property.server("http://122.229.136.10:8080/speedtest/upload.php");
                    serverName = "Hangzhou,China Telecom ZheJiang Branch";
                }
                Log.e(TAG,"read last server: " + serverUrl);
            }
            // Both speeds start at 0, so a test that never reports leaves 0 behind.
            mCheckSummary.setDownloadSpeed(0.0);
            mCheckSummary.setUploadSpeed(0.0);
            if (!TextUtils.isEmpty(serverUrl)) {
                SpeedtestUtil.downloadTest(context, serverUrl, false,
                        downloadHandler, 6);
                i = 0;
                // Waits up to ten seconds for the download handler, then continues even without a
                // result.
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
                // Set by downloadHandler when the download average was 0 or the test failed.
                if (useDefaultServer) { // 启动备用服务器
                    recheckByDefaultServer();
                }
                // The upload is started on the main thread through onProgressUpdate and waited for
                // in the same way, but only for the Wi-Fi check type.
                if (checkType == CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal()) {
                    mSpeedTestFinish = false;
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
            // Wi-Fi checks need both the download and upload thresholds, while cooperation checks
            // need only the download threshold.
            boolean isGoodSpeed = false;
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

        /**
         * Resets the server lookup, initializes it with defaults on a new thread, then reruns the
         * download on whatever server is chosen, falling back to the built-in default.
         */
        private void recheckByDefaultServer() {
            Log.e(TAG, "recheckByDefaultServer begin");
            mSpeedTestFinish = false;
            SpeedTestLookup.getInstance().initError();
            new Thread(new Runnable() {
                @Override
                public void run() {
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
                serverUrl = Property.server("http://122.229.136.10:8080/speedtest/upload.php");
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
            // Ten polls without a finished result set the download speed to 0.
            if (i >= 10) { // 监测网速失败
                mCheckSummary.setDownloadSpeed(0.0);
            }
            Log.e(TAG, "recheckByDefaultServer end");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the safety rows with three rows: connectivity (0), web (1) and speed (2).
            mStatusList.clear();
            mAdapter.notifyDataSetChanged();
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
            controller.setDelay(0.4f);
            mListViewStatus.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... params) {

            // The three tests run in order, and a cancel check before each progress update stops
            // the task at the first one after onDetach.
            testPing();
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
                    mWebView.stopLoading();
                    // Starts timing now and arms webViewFirst so the first onPageStarted can reset
                    // the start.
                    mWebStartTime = System.currentTimeMillis();
                    webViewFirst = true;
                    String key;
                    if (LanguageUtil.isZh(context)) {
                        key = "HTTPTEST";
                    } else {
                        key = "HTTPTEST_EN";
                    }
                    // A cooperation check tests each configured address; a Wi-Fi check tests the
                    // stored page, which the settings screen changes.
                    String webAddr = checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()
                            ? String.valueOf(mWifiCheckConfig.getmTestParamWebAddr().get(mWebIndex))
                            : DefaultSaveData.readStringData(getActivity(), key);
                    if (TextUtils.isEmpty(webAddr)) {
                        // An empty address falls back to the default address, which is also saved.
                        DefaultSaveData.writeStringData(context, key, getString(R.string.http_test_address));
                        webAddr = getString(R.string.http_test_address);
                    }
                    // Advancing here, on the main thread, lets the WEB_SUCCESS, WEB_ERROR and
                    // timeout paths record this page, since each requires the delay list to be
                    // shorter than mWebIndex.
                    mWebIndex = mWebIndex + 1;
                    // An address without a scheme is loaded over https.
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
                    // The upload test is started from the main thread and reports to
                    // uploadHandler.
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
            float score = mExpScore;
            Log.e("TAG","小明总分为" +mExpScore);
            mTVExpResult.setText(String.valueOf((int) score));
            mWifiCheckResult.setExpScore((int)score);
            // 3 is SIGNAL_CHECK, which starts the signal phase.
            mHandler.sendEmptyMessage(3);
            
        }//end onPostExecute

    }// end ExpCheckTask

    private class SignalCheckTask extends AsyncTask<Integer, Integer, String> {
        /**
         * In decimal these are 702 to 706, the values doInBackground passes as literals. Rows: 702
         * RSSI, 703 interference, 705 devices, 704 association and 706 app download.
         */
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
                // Five RSSI samples about one second apart. A missing connection info is sampled
                // as -1, and a detach returns 0 points.
                if (!mThreadAlive) {
                    return 0;
                }
                if (mWifiManager.getConnectionInfo() != null) {
                    mCheckSummary.addSignal(mWifiManager.getConnectionInfo().getRssi());
                } else {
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
            // Averages the samples with integer division, rates the average and stores the RSSI
            // report entry. With no samples it keeps 40 and adds no entry.
            mWifiCheckResult.setRssiOk(true);
            int score = 40;
            int aveRssi;
            int size = mCheckSummary.getSignalList().size();
            if (size != 0) {
                int sum = 0;
                for (Integer rssi : mCheckSummary.getSignalList()) {
                    sum += rssi;
                }
                // Integer division truncates toward zero. For example, -60, -62, -61, -63 and -64
                // sum to -310, which gives an average of -62.
                aveRssi = sum / mCheckSummary.getSignalList().size();
                mWifiCheckResult.setSignalValue(aveRssi);
                String resultAveSig = aveRssi + "dBm";
                String title;
                // At or above the configured threshold scores 40. Below it, an average above -80
                // scores 30, and -80 or lower scores 20 and clears rssiOk.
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
            // API 28 and above take a single scan pass instead of five.
            if (Build.VERSION.SDK_INT >= 28) {
                testTimes = 1;
            }
            // Keeps only the strongest result seen for each BSSID across all passes.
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
                        if (rstList.containsKey(scanResult.BSSID)) {
                            if (rstList.get(scanResult.BSSID).level < scanResult.level) {
                                rstList.put(scanResult.BSSID, scanResult);
                            }
                        } else {
                            rstList.put(scanResult.BSSID, scanResult);
                        }
                    }
                }
                // Requests a fresh scan so the next pass, one second later, can read newer
                // results.
                mWifiManager.startScan();
            }
            if (!mThreadAlive) {
                return 0;
            }

            //按照信道把扫描结果分组
            SparseArray<List<ScanResult>> array = new SparseArray<>();
            // Groups results by channel. Every BSSID is first added to the all-signals array,
            // before any same-AP entry is dropped.
            for (String bssid : rstList.keySet()) {
                ScanResult scanResult = rstList.get(bssid);
                JSONObject signalInfo = new JSONObject();
                signalInfo.put("bssid", scanResult.BSSID);
                signalInfo.put("rssi", scanResult.level);
                fuckingSignals.add(signalInfo);
                int frequency = scanResult.frequency;
                final int channel = WifiUtil.frequency2channel(frequency);
                if (array.get(channel) != null) {
                    List<ScanResult> scanResults = array.get(channel);
                    boolean isSameAp = false;
                    for (ScanResult scanResult1 : scanResults) {
                        // A result is dropped when WifiCheckUtil judges it the same AP as one
                        // already kept on that channel, unless it is the connected BSSID.
                        if (WifiCheckUtil.isSameAp(context, scanResult1.BSSID, scanResult.BSSID, channel, channel) &&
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

            // No results at all appends -1 to each of the seven lists, which checkInterfereResult
            // reads as "no scan result".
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

                // The live RSSI is compared with the levels of the scanned signals below.
                int curRssi = mWifiManager.getConnectionInfo().getRssi();
                int curChannel = mWifiCheckResult.getChannel();
                String curBssid = mWifiCheckResult.getBssid();

                //信号强度扫描到的信号，进行分类
                for (ScanResult scanResult : srList) {
                    int frequency = scanResult.frequency;
                    int channel = WifiUtil.frequency2channel(frequency);
                    boolean sameAp = WifiCheckUtil.isSameAp(context, curBssid, scanResult.BSSID, curChannel, channel);

                    /*
            同名弱信号ap干扰
             */
                    if (curRssi < -70) {
                        // Only while the link is weaker than -70 dBm: a different BSSID with the
                        // same SSID that is at least 10 dB stronger is tracked. With the link at
                        // -75, a level of -63 qualifies because it is at least -65.
                        if (mWifiCheckResult.getSsid().equals(WifiUtil.removeDoubleQuotes(scanResult.SSID))) {
                            if (scanResult.level >= curRssi + 10 && !scanResult.BSSID.equals(curBssid)) {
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
                    // Co-channel means the same channel, a level above -82 and not the same AP.
                    // Otherwise the result counts as a neighbour when CommonUtil.isNeibFreq
                    // accepts the channel pair.
                    if (isSameChannelInterfere) {
                        sameFreqSize++;
                        coChannelList.add(scanResult.BSSID);
                        //首先要试一下不断重新扫描的时候就按最大level来，同一个bssid不增;
                        if (mSameFreqBssidMap.containsKey(scanResult.BSSID)) {
                            // A BSSID seen again keeps its strongest level and the SSID from that
                            // reading.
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
                            // Same-SSID co-channel signals within 15 dB of the link are counted
                            // separately. With the link at -60, a level of -70 is above -75 and
                            // counts.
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
                        // Results that are neither co-channel nor neighbouring are removed from
                        // both BSSID lists.
                        coChannelList.remove(scanResult.BSSID);
                        neighbourList.remove(scanResult.BSSID);
                    }
                    // 记录到干扰集合中，同一个bssid保留信号最强的结果
                    boolean isAdjacentInterfere = (channel != curChannel && !CommonUtil.isNeibFreq(curChannel, channel));
                    // An entry is left out of the collection only when it shares the current
                    // channel, fails the co-channel test, is not accepted by isNeibFreq, and is
                    // not the connected BSSID.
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
                // Appends one entry to each of the seven channel lists, keeping them the same
                // length as the -1 branch does.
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
            // Takes the worst values over all passes, runs the co-channel and neighbour analyses,
            // and scores the result: 40 when nothing is found or no scan data exists, 30 when both
            // analyses pass, and 10 otherwise, which also clears interfereOk.
            int score = 40;
            int mSameFreq = 0;
            int mSameFreqRssi = -255;
            //同名测试使用的变量
            int mSameFrqSameSsid = 0;
            int mSameSsid15DB = 0;
            boolean noSig = false;
            int mNeibFreq = 0;
            int mNeibFreqRssi = -255;

            int size = mCheckSummary.getSameFreq().size();
            if (size != 0) {

                // Whether the location service is available is passed as the scanOk argument of
                // both analyses.
                boolean hasPermission = CommonUtil.isLocationServiceAvailable(context);
                for (int i = 0; i < mCheckSummary.getSameFreq().size(); i++) {
                    int k = mCheckSummary.getSameFreq().get(i);
                    // A -1 pass marks missing scan data and is left out of every maximum.
                    if (k == -1) {
                        // -1 代表没有扫描结果
                        noSig = true;
                        continue;
                    }
                    // The same-SSID count is taken from the pass with the largest co-channel
                    // count, so the two always describe the same pass.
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

                // noSig goes in as the rssiOk argument, and the largest 15 dB count as the strong
                // same-SSID count.
                boolean coChannelOK = statsCoChannelInfo(hasPermission, noSig, mSameFreq, mSameFreqRssi, mSameSsid15DB, mSameFrqSameSsid, stringBuilder);

                boolean adjacentChannelOK = statsAdjacentChannelInfo(hasPermission, noSig, mNeibFreq, mNeibFreqRssi, stringBuilder);

                String interferenceDataInfo = "";
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    interferenceDataInfo = stringBuilder.toString();
                    if (interferenceDataInfo.charAt(interferenceDataInfo.length() - 1) != Character.valueOf('\n')) {
                        interferenceDataInfo += "\n";
                    }
                }

                String title;
                if (coChannelOK && adjacentChannelOK) {
                    // Both passing with no interferer recorded at all keeps 40 and says no
                    // interference was found. Passing with some interferers scores 30.
                    if (neighbourList.isEmpty() && coChannelList.isEmpty()) {
                        //空中没有发射信号，无法诊断干扰
                        title = getString(R.string.interference_not_found);
                    } else {
                        score = 30;
                        title = getString(R.string.interference_ok);
                    }
                } else {
                    // A failure caused by missing scan data keeps the score at 40.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Rows for this phase: RSSI (0), interference (1), devices (2), and either association
            // (3, Wi-Fi check) or app download (3, cooperation with app download enabled).
            mListViewStatus.setVisibility(View.VISIBLE);
            mStatusList.clear();
            mAdapter.notifyDataSetChanged();

            addSubject2List(getString(R.string.wifi_check_rssi), 0, mStatusList, 0);
            addSubject2List(getString(R.string.wifi_check_interfere), 0, mStatusList, 1);
            if (checkType != CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                mIVTips.setVisibility(View.VISIBLE);
                mTVTips.setVisibility(View.VISIBLE);
            }
            addSubject2List(getString(R.string.wifi_check_device), 0, mStatusList, 2);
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
            controller.setDelay(0.4f);
            mListViewStatus.setLayoutAnimation(controller);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The step scores add into mSignalScore. Each step is followed by its progress code
            // and a cancel check.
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

            // Blocks until the device scan has delivered a non-empty ipRange through message 30,
            // or until the fragment detaches. There is no time limit.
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

            // Starts the app download and waits for appDownloadHandler to set mAppTestFinish, with
            // no time limit other than cancellation.
            if ((checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal())
                    && (mWifiCheckConfig.ismTestParamAppDownload())) {
                String url;
                url = mWifiCheckConfig.getmTestParamAppDownloadUrl();
                Log.e(TAG, "appDownloadTest url:" + url);

                SpeedtestUtil.appDownloadTest(url, appDownloadHandler);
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

            SystemClock.sleep(1000);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // 704 and 706 both update row 3, each only for the check type that added that row.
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

        /**
         * Produces the association score. A cooperation check uses the association time from the
         * arguments. A Wi-Fi check on API 29 and above only scores what is recorded, which is
         * empty and so gets full marks. Older versions time repeated disconnect and reconnect
         * cycles.
         */
        private int testAssociation() {
            int assocScore = 0;

            if (checkType == CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal()) {
                mCheckSummary.addAssocTime(mAssocTime);
                assocScore = checkAssociationResult();
            } else {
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
                        int networkId = mWifiManager.getConnectionInfo().getNetworkId();
                        // Each cycle disconnects, then polls every 200 ms until Wi-Fi is gone. A
                        // timeout of 10000 ms allows 50 polls, and running out records -1 and
                        // skips the reconnect.
                        mWifiManager.disconnect();
                        int countDisconnectTimeout = 0;
                        int countReconnectTimeout = 0;
                        while (mThreadAlive && CommonUtil.checkWifiAvailable(context)) {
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
                        if (countDisconnectTimeout >= mWifiCheckConfig.getmTestParamAssocTimeout() / 200) {
                            Log.d(TAG, "disconnect timeout");
                            mCheckSummary.addAssocTime(-1);
                            continue;
                        }
                        // Timing starts when reconnecting is requested, through the saved network
                        // id or a plain reconnect, and ends when Wi-Fi is available or the same
                        // 200 ms poll count runs out.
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
                        // A reconnect counts only when it comes back to the same SSID. The BSSID
                        // it lands on is kept for the roaming check.
                        if (CommonUtil.checkWifiAvailable(context)) {
                            if (mWifiCheckResult.getSsid().equals(WifiUtil.removeDoubleQuotes((mWifiManager.getConnectionInfo().getSSID())))) {
                                long time_associate = assocEndTime - assocStartTime;
                                mCheckSummary.addAssocTime(time_associate);
                                Log.d(TAG, "assocTime " + time_associate);
                                String bss = mWifiManager.getConnectionInfo().getBSSID();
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
                    // If the cycles left Wi-Fi down, one more reconnect is requested before
                    // scoring.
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
         * No recorded association times keeps the full 20 and adds no entry.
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

                // -1 marks a timeout. For example, 800, -1 and 1200 give one timeout and an
                // average of (800 + 1200) / 2 = 1000 ms over the two successes.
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
                // All timeouts score 0, an average above the threshold scores 10, and otherwise
                // 20. Any score below 20 adds the slow-association tip.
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
            // Shows the signal score, stores the interference BSSID lists and the same-band scan
            // list on the result, then hands over to checkFinished.
            mListViewStatus.setVisibility(View.INVISIBLE);

            mTVSignalResult.setText(String.valueOf((int) (mSignalScore)));
            mWifiCheckResult.setSignalScore((int) (mSignalScore));

            // BSSIDs are joined with "-" and the trailing dash is removed, so two entries "a" and
            // "b" become "a-b". An empty list stays empty.
            String strNeighbour = "";
            Iterator<String> neiIter = neighbourList.iterator();
            while (neiIter.hasNext()) {
                strNeighbour += (neiIter.next()) + "-";
            }
            if (strNeighbour.length() > 1 && strNeighbour.charAt(strNeighbour.length() - 1) == '-') {
                strNeighbour = strNeighbour.substring(0, strNeighbour.length() - 1);
            }
            mWifiCheckResult.setNeighbourList(strNeighbour);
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

            // Only interferers in the same band as the connection are stored. channelWidth is read
            // on API 23 and above and set to 0 otherwise.
            int ssidWiFi = WifiCheckUtil.getWifiFrequencyType(mWifiCheckResult.getFrequency());

            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = mInterfereCollection.keySet().iterator();
            while (iterator.hasNext()) {
                ScanResult scanResult = mInterfereCollection.get((String) iterator.next());
                if (ssidWiFi != WifiCheckUtil.getWifiFrequencyType(scanResult.frequency)) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("bssid", scanResult.BSSID);
                json.put("ssid", scanResult.SSID);
                json.put("frequency", scanResult.frequency);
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

            // 14 is ALLDONE, which runs checkFinished one second later.
            mHandler.sendEmptyMessageDelayed(14, 1000);
        }
    }

}
