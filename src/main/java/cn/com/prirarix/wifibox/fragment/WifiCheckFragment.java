package cn.com.prirarix.wifibox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSummary;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ScanDeviceTool;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Fragment of wifi check function.
 */
public class WifiCheckFragment extends Fragment {
    // the fragment notification type to activity.
    public static final int FRAGMENT_NOTIFY_TYPE_ERROR = 1;
    /**
     * This resolves to 2.
     */
    public static final int FRAGMENT_NOTIFY_TYPE_OK = FRAGMENT_NOTIFY_TYPE_ERROR + 1;

    private Map<String, Map<String, Object>> ipMap = new HashMap<String, Map<String, Object>>();
    private Map<String, Map<String, Object>> macMap = new HashMap<String, Map<String, Object>>();

    public interface OnFragmentInteractionListener {
        void notifyFinish(int status, String subject, WifiCheckResult content);
    }

    private OnFragmentInteractionListener mListener;

    // the type of the wifi check.
    public static final String TYPE = "type";

    private static final String DEFAULT_SERVER_URL = "http://122.229.136.10:8080/speedtest/upload.php";
    private static final String DEFAULT_SERVER_NAME = "Hangzhou,China Telecom ZheJiang Branch";
    private boolean useDefaultServer = false;

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    private AlphaInAnimationAdapter mAdapter;
    private List<Map<String, Object>> mStatusList;
    private ListView mListViewStatus;
    private Handler downloadHandler;
    private Handler appDownloadHandler;
    private Handler uploadHandler;
    private Context context;

    // circle animation of image view when checking is on progress.
    private Animation operatingAnim;

    // some string params.
    private String serverUrl;
    private String serverName;

    private WifiCheckConfig mWifiCheckConfig;
    private WifiCheckInfoCommit mWifiCheckInfoCommit;

    public static final String ASSOC_TIME = "assocTime";

    private String mLocationId;
    private String mProjectId;

    private String mProjectName;

    private boolean mPingAvailable;

    private ExpCheckTask mExpTask;
    private SafetyCheckTask mSafetyTask;
    private SignalCheckTask mSignalTask;

    private WifiCheckResult mWifiCheckResult;

    private WifiCheckSummary mCheckSummary;

    private int checkType;

    private volatile boolean mPingOutputFinished;

    private Handler mHandler;
    private RelativeLayout mRLBubble;
    private RelativeLayout mRLBubbleTop;
    private TextView mTVTips;
    private TextView mTVExpResult;
    private TextView mTVSafetyResult;
    private TextView mTVSignalResult;
    private long mWebStartTime;
    private long mWebEndTime;
    private long appStartTime;
    private long appEndTime;
    private ProjectUtil.SortIntBySpecifyInvert mSortFun;

    private final String SUBJECT = "subject";
    private final String CONTENT = "content";
    private final String STATUS = "status";
    private final int EXP_CHECK = 1;
    /**
     * Message codes resolve to 1, 2, 3, 4, 8, 10, 13, 14, 16, 19 and 22. They must stay distinct
     * from each other and from the literal codes 30, 33, 707 and 708 that the handler also
     * accepts.
     */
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
    private float mExpScore;
    private float mSafetyScore;
    private float mSignalScore;

    /**
     * The index groups each reuse 0 to 3, so an index only has meaning within its own group. For
     * example, IDX_ASSOC and IDX_APP are both 3.
     */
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

    private AMapLocationClient mLocationClient = null;

    private ScanDeviceTool scanDeviceTool = null;
    private boolean mThreadAlive = true;
    private JSONArray fuckingSignals = new JSONArray();
    /**
     * Both ping fields are written and read from different threads, which is why they are
     * volatile.
     */
    private volatile StringBuffer mPingOutputBuf = new StringBuffer();

    /**
     * This counts the pages requested so far. It is compared with the size of the web delay list
     * to decide whether the current page still needs a result.
     */
    private int mWebIndex = 0;
    private Map<String, String> mAssocBssid = new HashMap<String, String>();

    private boolean mLiteMode = false;

    private int mAssocTime;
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

    private int mFailedTimes = 0;

    private WebView mWebView;
    private boolean webFinished;

    private boolean mWebTestStart = true;
    private boolean webViewFirst;

    /**
     * Message 0 carries an AMapLocation in obj; message 1 only ends the request. Both stop the
     * client, so at most one location is applied per request.
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Results arriving after the fragment is detached or being removed are dropped,
            // because they would write into the result objects after the check has ended.
            if (!isAdded() || isRemoving()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    mLocationClient.stopLocation();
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

    private boolean mSpeedTestFinish = false;
    private boolean mAppTestFinish = false;

    private Map<String, ScanResult> mInterfereCollection = new HashMap<String, ScanResult>();
    private Map<String, Integer> mSameFreqBssidMap = new HashMap<String, Integer>();
    private Map<String, String> mSameFreqBssidMap2 = new HashMap<String, String>();
    private Map<String, Integer> mNeibFreqBssidMap = new HashMap<String, Integer>();
    private Map<String, String> mNeibFreqBssidMap2 = new HashMap<String, String>();

    private String BSSID = "bssid";
    private String SIGNAL = "signal";
    private String SSID = "ssid";

    private String mSameName10DBStronger = null;
    /**
     * -255 is lower than any level a scan reports, so the first real candidate always replaces it.
     */
    private int mSameName10DBStrongerLevel = -255;

    private Map<String, String> buddyMap;
    private Map<String, String> buddyMacMap;
    private ArrayList<String> ipRange = new ArrayList<String>();
    private ArrayList<String> neighbourList = new ArrayList<String>();
    private ArrayList<String> coChannelList = new ArrayList<String>();

    private boolean noScanResult = false;

    /**
     * The argument keys must match the ones read in onCreate.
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

    public WifiCheckFragment() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isAdded() || isRemoving()) {
                    return;
                }
                // onDetach clears mThreadAlive, so messages still queued or sent by worker threads
                // after detach are ignored.
                if (!mThreadAlive) {
                    return;
                }

                switch (msg.what) {
                    case EXP_CHECK:
                        mExpTask = new ExpCheckTask();
                        // Each check runs on its own newly created cached thread pool.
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
                        mWebTestStart = true;
                        break;
                    case WEB_SUCCESS:
                        if (!webFinished) {
                            Log.d(TAG, "receive WEB_SUCCESS when it's not actually finished");
                            return;
                        }
                        // A delay is recorded only while the list is shorter than mWebIndex, so
                        // each started page gets exactly one entry and repeated success messages
                        // for the same page are dropped.
                        if (mCheckSummary.getWebDelay().size() < mWebIndex) {
                            long delay = mWebEndTime - mWebStartTime;
                            Log.d(TAG, "web delay " + delay);
                            // The score step is added only when the page loaded within the
                            // configured delay limit; for example, a 2300 ms load against a 3000
                            // ms limit scores, and 3500 ms does not.
                            if (mWebEndTime - mWebStartTime <= mWifiCheckConfig.getmTestParamWebDelay()) {
                                mExpScore += mExpTask.scoreStep;
                                Log.e("TAG", "exp score++" + mExpScore);
                            }
                            mCheckSummary.addWebDelay(delay);
                            mWebView.stopLoading();
                            // The next page is requested one second after this one is recorded.
                            mHandler.sendEmptyMessageDelayed(WEB, 1000);
                        }
                        break;
                    case WEB_ERROR:
                        mWebView.stopLoading();
                        if (mCheckSummary.getWebDelay().size() < mWebIndex) {
                            // -2 marks a failed page in the delay list, so the list keeps one
                            // entry per page index.
                            mCheckSummary.addWebDelay(-2L);
                            mHandler.sendEmptyMessageDelayed(WEB, 1000);
                        }
                        break;
                    case ALLDONE:
                        checkFinished();
                        break;
                    case WEB_FINISHED:
                        // wait 2 seconds after the page finished before counting it as a success.
                        mHandler.removeMessages(WEB_SUCCESS);
                        mHandler.sendEmptyMessageDelayed(WEB_SUCCESS, 2000);
                        break;
                    case SCANDEVICE_START:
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
                        // The view is not kept at the moved position; it is hidden at the end and
                        // replaced by the top bubble.
                        moveUp.setFillAfter(false);
                        moveUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mRLBubble.setVisibility(View.GONE);
                                mRLBubbleTop.setVisibility(View.VISIBLE);
                                operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_ping_rotate);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                mIVSignalDetect.startAnimation(operatingAnim);
                                // The safety check starts only after the move-up animation has
                                // ended.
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
                            // The scan result list holds the ip buddy map at index 0 and the mac
                            // buddy map at index 1. If obj is null, the previous maps and range
                            // are kept.
                            buddyMap = (Map<String, String>) ((List<?>) msg.obj).get(0);
                            buddyMacMap = (Map<String, String>) ((List<?>) msg.obj).get(1);
                            Bundle data = msg.getData();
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

        Bundle bundle = this.getArguments();

        // initData runs only when arguments exist. newInstance always supplies them, so a fragment
        // built with the bare constructor skips data setup.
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
        // mThreadAlive is cleared before the tasks are cancelled, so any message they post during
        // shutdown is ignored by mHandler.
        mThreadAlive = false;
        // With the listener cleared, no finish notification can reach the activity after detach.
        mListener = null;

        if (mSafetyTask != null) {
            // Tasks are cancelled with interruption, so blocking work inside them may end with an
            // interrupt.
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

        mWebView.stopLoading();
    }

}
