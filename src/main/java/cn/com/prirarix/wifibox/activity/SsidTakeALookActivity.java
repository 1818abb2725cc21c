/*
 * Scans nearby Wi-Fi access points and shows them per frequency band, either as animated charts in
 * four pager fragments or, when fabMode is SW_LIST, as an expandable list grouped by SSID. A
 * background timer thread posts MSG_START_SCAN to mHandler every mRefreshInterval seconds.
 * WiFiScanReceiver copies each new result set into mCurRoundSC under lock and calls refreshDetail,
 * which sorts results into band lists, works out per-BSSID signal changes and then rebuilds the
 * charts through refreshCanvas or the list through refreshList. When any signal changed, a draw
 * thread sends twenty MSG_DRAW frames whose ratio climbs to 1.0 so the visible band's fragment can
 * animate. A grid of SSID tiles edits mSsidFilterMap, which is handed by reference, with
 * ssidColorMap, to every fragment through notifyFragment.updateParameters.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterExpSsidList;
import cn.com.prirarix.wifibox.adapter.AdapterGridSsidStatsItem;
import cn.com.prirarix.wifibox.adapter.AdapterSsidInterfere;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.SsidData;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.customview.ResizeAnimation;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.fragment.RefreshSettingFragment;
import cn.com.prirarix.wifibox.fragment.SsidInterfereChartFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location permission is requested through the inherited checkPermission on every resume, because
 * scan results depend on it.
 */
public class SsidTakeALookActivity extends PermissionMgrActivity {
    private static final String TAG = "QQ";
    /**
     * Band ids stored in interfereType and passed to the fragments; refreshDetail assigns results
     * to them by frequency in MHz.
     */
    public static final int TYPE_2G = 1;
    public static final int TYPE_5G2 = 2;
    public static final int TYPE_5G5 = 3;
    public static final int TYPE_5G8 = 4;
    /**
     * Sort keys for the list view; onClickSort flips between each key and its _INVERT partner.
     */
    private final int ORDER_BY_SSID = 0;
    private final int ORDER_BY_SIGNAL = 1;
    private final int ORDER_BY_CHANNEL = 2;
    private final int ORDER_BY_SSID_INVERT = 3;
    private final int ORDER_BY_SIGNAL_INVERT = 4;
    private final int ORDER_BY_CHANNEL_INVERT = 5;
    /**
     * Message codes handled by mHandler on the main thread.
     */
    private final int MSG_START_SCAN = 1;
    private final int MSG_SHARE_DONE = 2;
    private final int MSG_DRAW = 3;
    private final int MSG_REFRESH = 5;
    private final int MSG_DRAW_START = 7;
    private final int MSG_NOTHING_TO_SHARE = 100;

    /**
     * Display modes held in fabMode: charts per band, or a grouped list.
     */
    private final int SW_CHART = 1;
    private final int SW_LIST = 2;

    /**
     * The four chart fragments are built once in onCreate and reused for the activity's lifetime;
     * the same objects are cast to notifyFragment below.
     */
    private Fragment mFragment2g = null;
    private Fragment mFragment5g8 = null;
    private Fragment mFragment5g5 = null;
    private  Fragment mFragment5g2 =null;
    private  ViewPager mViewPagerChart;
    private  LinearLayout mLinearLayoutIndicator;
    private  LinearLayout mLinearLayoutNoSsid;
    private  LinearLayout mLinearLayoutList;
    private  TextView mTVNoSsid;
    private  TextView mTVCounts;
    private TextView mTVFreqPeriod;

    /**
     * Each listener is the matching fragment seen through notifyFragment; the 5.2 GHz one is
     * mListenSsidChart5g, declared further down.
     */
    private  notifyFragment mListenSsidChart2g;
    private  notifyFragment mListenSsidChart5g5;
    private  notifyFragment mListenSsidChart5g8;

    private  Button mButtonAll;

    private  PopupWindow mPopupWindow;

    /**
     * Monitor guarding mCurRoundSC, which the receiver fills and refreshDetail, refreshAllChart
     * and onMsgDrawHandler drain or inspect.
     */
    private static Object lock = new Object();
    private static Object threadLock = new Object();

    private  float mDensity;

    /**
     * Latest result set read in refreshDetail; only checked for emptiness, the per-AP data comes
     * from mapInUse.
     */
    private  List<ScanResult> mWifiList;
    private  WifiManager mWifiManager;


    /**
     * Rebuilt by refreshCanvas in the order 2.4, 5.8, 5.5, 5.2 GHz, which puts each fragment at
     * the index equal to its section number.
     */
    private  List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * In list mode maps a raw SSID (quotes not stripped) to its APs, each list kept in descending
     * signal order.
     */
    private  HashMap<String, List<SsidData>> mSsidDataMap = new HashMap<>();
    private  AdapterExpSsidList mSsidListExpAdapter;
    /**
     * Groups for the expandable list; each element is a List of SsidData whose first item is the
     * strongest AP of that SSID.
     */
    private  ArrayList<Object> mChildList = new ArrayList<>();
    /**
     * Used as a set of SSIDs whose groups are expanded (values are always ""), so sortByType can
     * restore expansion after reordering.
     */
    private  HashMap<String, String> mExpGroupList = new HashMap<>();
    private  ExpandableListView mExpLv;
    private  ImageView mIVsortBySsid, mIVsortBySignal, mIVsortByChannel;

    /**
     * Band lists are refilled on every chart refresh and were also handed to the fragments in
     * onCreate, so the fragments hold these same list objects.
     */
    private List<ScanResult> m2GList = new ArrayList<>();
    /**
     * Results of the visible band this round plus APs that vanished since the last round, fed to
     * the chart during the animation frames.
     */
    private final List<ScanResult> mListDisplay = new ArrayList<>();
    private List<ScanResult> m5G2List = new ArrayList<>();
    private List<ScanResult> m5G5List = new ArrayList<>();
    private List<ScanResult> m5G8List = new ArrayList<>();
    /**
     * Per band, (SSID, AP count) pairs sorted by count with the connected SSID moved to the front;
     * grid tiles are indexed into these lists.
     */
    private List<Map.Entry<String, Integer>> sortedMapList2g;
    private List<Map.Entry<String, Integer>> sortedMapList5g2;
    private List<Map.Entry<String, Integer>> sortedMapList5g5;
    private List<Map.Entry<String, Integer>> sortedMapList5g8;

    /**
     * Registered in onResume and unregistered in onPause, so scan results only arrive while the
     * activity is in the foreground.
     */
    private WiFiScanReceiver mWifiReceiver = new WiFiScanReceiver();

    /**
     * SSIDs chosen to be drawn; only the keys matter, every put stores 0. The connected SSID is
     * counted as drawn whether or not it is a key.
     */
    private HashMap<String, Integer> mSsidFilterMap = new HashMap<String, Integer>();
    /**
     * Per band, the number of BSSIDs seen for each quote-stripped SSID, rebuilt in refreshCanvas.
     */
    private HashMap<String, Integer> mSsidStatsMap2g = new HashMap<String, Integer>();
    private HashMap<String, Integer> mSsidStatsMap5g2 = new HashMap<String, Integer>();
    private HashMap<String, Integer> mSsidStatsMap5g5 = new HashMap<String, Integer>();
    private HashMap<String, Integer> mSsidStatsMap5g8 = new HashMap<String, Integer>();

    private  GridView mGridView;
    /**
     * Maps an SSID to an index into mColors; entries are only added, so an SSID keeps the same
     * color across refreshes.
     */
    private final HashMap<String, Integer> ssidColorMap = new HashMap<String, Integer>();
    private TextView mIVMore;
    private AdapterSsidInterfere mSsidInterfereAdapter;

    private  RelativeLayout mRelativeLayout;

    /**
     * BSSID to signal change in dBm since the previous round: matched APs store new minus old, new
     * APs store level + 100 and vanished APs store -101 - old level.
     */
    HashMap<String, Integer> mRssiDiff = new HashMap<>();
    /**
     * The visible band's results from the previous round; recordSR removes each AP seen again, so
     * what remains are APs that disappeared.
     */
    HashMap<String,ScanResult> mScanResultMapPrev = new HashMap<>();
    private  notifyFragment mListenSsidChart5g;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Thread mThread;

    /**
     * Seconds between scans; -1 stops the timer from scanning and turns off the change animation.
     * Forced to 30 on API 28 and above.
     */
    private int mRefreshInterval = 5;
    /**
     * Channel of the connected BSSID in any band, or -1 when it is not in the scan results.
     */
    private  int mChannel;
    private int mSortType = ORDER_BY_SIGNAL;
    private  int interfereType = TYPE_2G;

    private  String mBssid = null;

    /**
     * Keeps the timer loop running; mHandler also ignores every message once it is false.
     */
    private  boolean threadAlive = true;

    private int fabMode = SW_CHART;
    private  ProgressDialog mProgressDialog;

    private  boolean mIsResume = false;
    /**
     * Seconds counted by the timer thread since the last MSG_START_SCAN.
     */
    private  int mTimerCount = 0;
    /**
     * Next color index to hand out, wrapping at mColors.length.
     */
    private int colorIdx = 0;
    private int[] mColors;

    private String mCurSsid = null;

    /**
     * True while the SSID popup is open; scanning and result collection are paused meanwhile.
     */
    private  volatile boolean mGridViewExpanded = false;
    /**
     * While true, refreshGridView adds every SSID of the visible band except the connected one to
     * mSsidFilterMap, so new SSIDs are drawn as they appear.
     */
    private  boolean mFilterAll = true;
    private  SimpleDateFormat mSs = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    private  boolean mRefreshing = false;

    /**
     * Number of animation frames; at 250 ms per frame, 20 frames last about 5 s.
     */
    private  float mStepTimes = 20;
    /**
     * Results collected since the last refresh, keyed by BSSID so a later scan replaces an earlier
     * entry for the same AP; guarded by lock.
     */
    private  HashMap<String, ScanResult> mCurRoundSC=new HashMap<>();

    /**
     * Loop flag of the draw thread; while set, non-forced refreshes and grid-driven chart updates
     * are skipped so the animation frames are not overwritten.
     */
    private  volatile boolean mDrawThreadRun = false;
    private  Thread mDrawThread = null;
    /**
     * Set by recordSR when any AP of the visible band matched the previous round with a different
     * level; decides whether an animation starts.
     */
    private  boolean mDiffFlag;

    /**
     * Lets the first scan broadcast be collected even when automatic refresh is off (-1).
     */
    private  boolean firstRecv =true;
    //是否为信道干扰界面
    private boolean isChannelJudge = false;
    private TextView mChannelJudge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssid_take_alook);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Whether to show the channel interference view comes from the launching intent, default
        // false; the action_judge menu item toggles it later.
        isChannelJudge = this.getIntent().getBooleanExtra("isChannelJudge",
                false);
        mChannelJudge = (TextView)findViewById(R.id.channeljudge);
        //信道干扰专用标题
        if (isChannelJudge){
            actionBar.setTitle(getString(R.string.tool_channel));
        }


        // Palette shared with the fragments; its length bounds the indices stored in ssidColorMap.
        mColors = CommonUtil.generateColors();


        // Spinner shown elsewhere and dismissed by MSG_SHARE_DONE; it cannot be cancelled by the
        // user.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.wait_until_finish1));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);


        // Each fragment gets its section number and is primed with its still-empty band list at
        // ratio 1.0, so it has parameters before the first scan completes.
        mFragment2g = SsidInterfereChartFragment.newInstance(0);
        mListenSsidChart2g = (notifyFragment)mFragment2g;
        mListenSsidChart2g.updateParameters(m2GList, TYPE_2G, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                mFilterAll, 1.0f, mRssiDiff,isChannelJudge);

        mFragment5g8 = SsidInterfereChartFragment.newInstance(1);
        mListenSsidChart5g8 = (notifyFragment)mFragment5g8;
        mListenSsidChart5g8.updateParameters(m5G8List, TYPE_5G8, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                mFilterAll, 1.0f, mRssiDiff,isChannelJudge);

        mFragment5g5 = SsidInterfereChartFragment.newInstance(2);
        mListenSsidChart5g5 = (notifyFragment)mFragment5g5;
        mListenSsidChart5g5.updateParameters(m5G5List, TYPE_5G5, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                mFilterAll, 1.0f, mRssiDiff,isChannelJudge);

        mFragment5g2 = SsidInterfereChartFragment.newInstance(3);
        mListenSsidChart5g = (notifyFragment)mFragment5g2;
        mListenSsidChart5g.updateParameters(m5G2List, TYPE_5G2, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                mFilterAll, 1.0f, mRssiDiff,isChannelJudge);



        mViewPagerChart = (ViewPager) findViewById(R.id.viewPager_chart);
        // mSsidInterfereAdapter wraps mFragmentList and is notified in refreshCanvas; the pager's
        // adapter is replaced below by mSectionsPagerAdapter, whose getItem order decides the
        // tabs.
        mSsidInterfereAdapter = new AdapterSsidInterfere(getSupportFragmentManager(),
                mFragmentList);
        mViewPagerChart.setAdapter(mSsidInterfereAdapter);
        mViewPagerChart.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position p reads mFragmentList[p], whose section number is p: position 1 gives
                // section 1 and TYPE_5G2, matching the 5.2G tab that getItem(1) returns.
                Fragment f = mFragmentList.get(position);
                Bundle bundle = f.getArguments();
                int id = bundle.getInt("section_number");

                // mFragmentList order differs from the pager order, so the section number maps to the shown page
                switch(id){
                    case 0:
                        interfereType = TYPE_2G;
                        break;
                    case 1:
                        interfereType = TYPE_5G2;
                        break;
                    case 2:
                        interfereType = TYPE_5G5;
                        break;
                    case 3:
                        interfereType = TYPE_5G8;
                        break;
                    default:
                        break;
                }
                // Forced so mScanResultMapPrev and mListDisplay are rebuilt for the newly visible
                // band instead of the previous one.
                refreshDetail(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mLinearLayoutIndicator = (LinearLayout) findViewById(R.id.linearLayout_indicator);
        mLinearLayoutNoSsid = (LinearLayout) findViewById(R.id.linearLayout_No_Ssid);
        mTVNoSsid = (TextView) findViewById(R.id.textView_no_ssid);
        mLinearLayoutList = (LinearLayout) findViewById(R.id.linearLayout_list);
        mTVFreqPeriod = (TextView) findViewById(R.id.textView_freq_period);



        // The application context is used for WifiManager so the service reference does not hold
        // this activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mDensity = getResources().getDisplayMetrics().density;
        Log.d(TAG, "mDensity = " + mDensity);

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getApplicationContext());

        // Set up the ViewPager with the sections adapter.
        mViewPagerChart.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPagerChart);


        // List-mode view: one group per SSID, one child per AP.
        mExpLv = (ExpandableListView) findViewById(R.id.expandableListViewSsid);
        mSsidListExpAdapter = new AdapterExpSsidList(getApplicationContext(), mChildList);
        mExpLv.setAdapter(mSsidListExpAdapter);
        mExpLv.setGroupIndicator(null);
        mExpLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with a single AP opens FindApLocationActivity at once; returning false
                // still lets the list expand or collapse the group.
                if (((List) mChildList.get(groupPosition)).size() == 1) {
                    if(mWifiManager.isWifiEnabled()){
                        Bundle bundle = new Bundle();
                        SsidData data = (SsidData) ((List) mChildList.get(groupPosition)).get(0);
                        bundle.putString("ssid", data.getSsidName());
                        bundle.putString("bssid", data.getBSSID());
                        bundle.putInt("signal", data.getSignal());
                        bundle.putString("capabilities", data.getCapabilities());
                        Intent mIntent = new Intent(SsidTakeALookActivity.this, FindApLocationActivity.class);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                    }
                    else{

                        Snackbar mSnackbar = Snackbar.make(v, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG);
                        mSnackbar.show();

                    }
                }
                return false;
            }
        });
        mExpLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap passes that AP's SSID, BSSID, signal and capabilities to
                // FindApLocationActivity, but only while Wi-Fi is enabled.
                if(mWifiManager.isWifiEnabled()){
                    Bundle bundle = new Bundle();
                    SsidData data = (SsidData) ((List) mChildList.get(groupPosition)).get(childPosition);
                    bundle.putString("ssid", data.getSsidName());
                    bundle.putString("bssid", data.getBSSID());
                    bundle.putInt("signal", data.getSignal());
                    bundle.putString("capabilities", data.getCapabilities());
                    Intent mIntent = new Intent(SsidTakeALookActivity.this,FindApLocationActivity.class);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                }
                else{
                    Snackbar mSnackbar = Snackbar.make(v, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG);
                    mSnackbar.show();

                }
                return false;
            }
        });

        // Expansion is recorded by the SSID of the group's first child, not by position, because
        // positions change whenever sortByType reorders the groups.
        mExpLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int group) {
                SsidData data = (SsidData) ((List) mChildList.get(group)).get(0);
                String ssid = data.getSsidName();
                if (!mExpGroupList.containsKey(ssid)) {
                    mExpGroupList.put(ssid, "");
                }
            }
        });

        mExpLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int group) {
                SsidData data = (SsidData) ((List) mChildList.get(group)).get(0);
                String ssid = data.getSsidName();
                if (mExpGroupList.containsKey(ssid))
                    mExpGroupList.remove(ssid);
            }
        });


        mIVsortBySsid = (ImageView) findViewById(R.id.iv_sortby_ssidname);
        // All three header buttons go through onClickSort, which tells them apart by view id.
        findViewById(R.id.btn_ssidname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSort(v);
            }
        });

        mIVsortBySignal = (ImageView) findViewById(R.id.iv_sortby_signal);
        findViewById(R.id.btn_signal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSort(v);
            }
        });

        mIVsortByChannel = (ImageView) findViewById(R.id.iv_sortby_channel);
        findViewById(R.id.btn_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSort(v);
            }
        });


        // Top grid showing at most two SSID tiles of the visible band; a tap toggles that SSID in
        // the chart filter.
        mGridView =  (GridView) findViewById(R.id.gridView_top);
        mGridView.setSelector(R.color.all_choose_bac);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(parent,view,position,id,false);
            }
        });

        // Opens the popup with the full SSID grid of the visible band.
        mIVMore = (TextView) findViewById(R.id.imageView_more);
        mIVMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });


        // On API 28 and above a one-time scan notice is shown until it is confirmed with the
        // checkbox ticked, and the interval is fixed at 30 s; older versions load the saved
        // interval.
        if (Build.VERSION.SDK_INT >= 28) {
           final FirstOpen firstOpen = new FirstOpen();
            boolean firstOpenScan = firstOpen.readFirstOpen(getApplicationContext(), "FIRST_ANDROID_9_SCAN");
            if (firstOpenScan) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.notify))
                        .content(getString(R.string.scan_notify))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (dialog.isPromptCheckBoxChecked()){
                                    firstOpen.writeFirstOpen(getApplicationContext(),"FIRST_ANDROID_9_SCAN",false);
                                    dialog.dismiss();
                                }
                            }
                        })
                       .positiveText(R.string.i_known)
                        .checkBoxPrompt(getString(R.string.not_show_again), false, null)
                        .show();

            }
            mRefreshInterval = 30;
        } else {
            mRefreshInterval = RefreshSettingFragment.LoadData(getApplicationContext(),"PUBLIC");
        }
        Log.e(TAG, "mRefreshInterval = " + mRefreshInterval);
        // First draw from results WifiManager already holds, before any scan requested here has
        // finished.
        refreshDetail(true);

        // Timer thread: while resumed and refresh is not -1, it counts one tick per second and
        // posts MSG_START_SCAN every mRefreshInterval ticks, so 30 gives one scan per 30 s. The
        // count survives pause and resume. The loop ends after finish or onDestroy clears
        // threadAlive.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(threadAlive){
                    if(mIsResume == true && mRefreshInterval != -1){
                        mTimerCount++;

                        if(mTimerCount >= mRefreshInterval){
                            // Posted to mHandler so the scan request runs on the main thread
                            // rather than on this timer thread.
                            mHandler.sendEmptyMessage(MSG_START_SCAN);
                            mTimerCount = 0;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();

    }



    @Override
    public void onResume(){
        super.onResume();
        UmengUtils.onResume(this);
        checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        CommonUtil.checkLocationService(this);
        CommonUtil.checkWifiEnableForScan(this);
        mIsResume = true;
        registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));


    }

    @Override
    public void onPause(){
        super.onPause();
        UmengUtils.onPause(this);
        mIsResume = false;
        unregisterReceiver(mWifiReceiver);
    }

    @Override
    public void finish(){
        super.finish();
        threadAlive =  false;

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        threadAlive = false;
        mThread.interrupt();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if(item.getItemId() == R.id.action_judge){
            isChannelJudge = isChannelJudge ? false : true;
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ssid_take_alook, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(isChannelJudge){
            menu.findItem(R.id.action_judge).setTitle(" ");
            menu.findItem(R.id.action_judge).setIcon(getResources().getDrawable(R.drawable.rate_4));
            refreshDetail(true);
        }else{
            menu.findItem(R.id.action_judge).setTitle(" ");
            menu.findItem(R.id.action_judge).setIcon(getResources().getDrawable(R.drawable.rate_empty));
            refreshDetail(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Resolves the tapped tile to an SSID from the visible band's sorted list, toggles it in
     * mSsidFilterMap, restyles the tile and redraws the chart. infoPopup is true when the tap
     * comes from the popup, the only case where mButtonAll exists.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id,boolean infoPopup){
        String name = null;
        int size = 0;
        switch(interfereType){
            case TYPE_2G:
                size = sortedMapList2g.size();
                name = position < size ? sortedMapList2g.get(position).getKey() : null;
                break;
            case TYPE_5G2:
                size = sortedMapList5g2.size();
                name = position < size ? sortedMapList5g2.get(position).getKey() : null;
                break;
            case TYPE_5G5:
                size  = sortedMapList5g5.size();
                name = position < size ? sortedMapList5g5.get(position).getKey() : null;
                break;
            case TYPE_5G8:
                size = sortedMapList5g8.size();
                name = position < size ? sortedMapList5g8.get(position).getKey() : null;
                break;
            default:
                break;
        }

        // Positions beyond the sorted list resolve to null and are ignored.
        if(name == null ){
            return;
        }

        // The connected SSID is always drawn (statsFilterCounts counts it regardless of the map),
        // so tapping its tile does nothing.
        if(mCurSsid != null && name.equals(mCurSsid)){
            return;
        }
        int bacColor,textColor,bacColor2;
        GradientDrawable gradientDrawable=CommonUtil.getCornerGradientDraw(getApplicationContext());
        GradientDrawable ovalGradientDraw=CommonUtil.getOvalGradientDraw(getApplicationContext());
        TextView ssid = (TextView) view.findViewById(R.id.ItemSsid);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_root);
        TextView count = (TextView) view.findViewById(R.id.textView_count);
        int stroke,strokeColor;
        stroke = 2;
        if(mSsidFilterMap.containsKey(name)){
            Log.d(TAG, "remove " + name);
            // Deselecting any SSID leaves select-all mode; otherwise refreshGridView would put the
            // SSID straight back into the map.
            mFilterAll = false;
            if(infoPopup==true){
                mButtonAll.setText(getString(R.string.all_select));
            }
            mSsidFilterMap.remove(name);
            textColor = getResources().getColor(R.color.Dark5c);
            strokeColor = getResources().getColor(R.color.dark1f);
            bacColor = getResources().getColor(R.color.channel_black);
            bacColor2 = getResources().getColor(R.color.all_choose_bac);

        }
        else{
            Log.d(TAG, "add " + name);
            mSsidFilterMap.put(name, 0);
            textColor = getResources().getColor(R.color.white);
            // Every SSID in the sorted lists got a color index from mapSsidToColor during
            // refreshDetail, so this lookup finds one; fill uses alpha 210, stroke and dot alpha
            // 255.
            strokeColor = CommonUtil.changeAlpha(mColors[ssidColorMap.get(name)],210);
            bacColor = CommonUtil.changeAlpha(mColors[ssidColorMap.get(name)],255);
            bacColor2 = CommonUtil.changeAlpha(mColors[ssidColorMap.get(name)],255);

        }
        ssid.setTextColor(textColor);
        count.setTextColor(textColor);
        gradientDrawable.setColor(strokeColor);
        gradientDrawable.setStroke(stroke,bacColor2);
        ovalGradientDraw.setColor(bacColor);
        ovalGradientDraw.setStroke(stroke,bacColor2);
        relativeLayout.invalidate();
        count.setBackground(ovalGradientDraw);
        relativeLayout.setBackground(gradientDrawable);
        relativeLayout.invalidate();

        // Only the visible band's chart is updated with the new filter.
        refreshChartForGrid();

    }

    private void showPopupWindow(View parent){
        // Only one popup at a time; the flag also pauses scanning until the popup is closed.
        if(mGridViewExpanded){
            return;
        }
        mGridViewExpanded = true;

        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View layout = layoutInflater.inflate(R.layout.ssid_filter_pop_window,null);
        layout.setFocusable(false);
        // The popup grid shows the band's whole sorted list, unlike the top grid which keeps two
        // tiles.
        final GridView gridView = (GridView) layout.findViewById(R.id.gridView_top);
        mButtonAll = (Button) layout.findViewById(R.id.button_all);
        final ImageView mIVRollback = (ImageView) layout.findViewById(R.id.imageView_rollback);
        List<Map.Entry<String, Integer>> list = null;

        gridView.setSelector(R.color.all_choose_bac);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(parent,view,position,id,true);
                // Rebuilding the top grid after a popup tap keeps both grids showing the same
                // selection.
                refreshGridView();
            }
        });

        switch(interfereType){
            case TYPE_2G:
                list = sortedMapList2g;
                break;
            case TYPE_5G5:
                list = sortedMapList5g5;
                break;
            case TYPE_5G2:
                list = sortedMapList5g2;
                break;
            case TYPE_5G8:
                list = sortedMapList5g8;
                break;
            default:
                break;
        }
        AdapterGridSsidStatsItem adapter = new AdapterGridSsidStatsItem(getApplicationContext(),list,ssidColorMap,mColors,mSsidFilterMap,mCurSsid,mFilterAll);
        gridView.setAdapter(adapter);

        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;

        // AT_MOST with (1 << 30) - 1, the largest size a MeasureSpec holds, lets the grid report
        // the full height of its content.
        int w = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,View.MeasureSpec.AT_MOST);

        gridView.measure(w,h);
        int measuredHeight = gridView.getMeasuredHeight();
        // Height cap of 4.5 rows plus four small margins, each dimension truncated to int first;
        // rows of 40 px and margins of 4 px give 180 + 16 = 196 px.
        int max =(int) ((int)getResources().getDimension(R.dimen.ssid_grid_view_heigth)*4.5 + (int)getResources().getDimension(R.dimen.activity_horizontal_margin_small)*4);
        Log.d(TAG, "measure height " + measuredHeight + " max " + max );
        if(measuredHeight > max){
            layoutParams.height= max;
        }

        gridView.setLayoutParams(layoutParams);

        gridView.invalidate();

        if(mFilterAll){
            mButtonAll.setText(getString(R.string.all_cancel));
        }
        else{
            mButtonAll.setText(getString(R.string.all_select));
        }


        // Selecting all sets mFilterAll before refreshGridView so every non-connected SSID is
        // re-added; cancelling clears the map so only the connected SSID stays drawn. The popup
        // grid adapter is then rebuilt to show the new state.
        mButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFilterAll == false){
                    mFilterAll = true;
                    List<Map.Entry<String, Integer>> list = null;
                    mButtonAll.setText(getString(R.string.all_cancel));
                    refreshGridView();
                    refreshChartForGrid();
                    switch(interfereType){
                        case TYPE_2G:
                            list = sortedMapList2g;
                            break;
                        case TYPE_5G5:
                            list = sortedMapList5g5;
                            break;
                        case TYPE_5G2:
                            list = sortedMapList5g2;
                            break;
                        case TYPE_5G8:
                            list = sortedMapList5g8;
                            break;
                        default:
                            break;
                    }
                    AdapterGridSsidStatsItem adapter = new AdapterGridSsidStatsItem(getApplicationContext(),list,ssidColorMap,mColors,mSsidFilterMap,mCurSsid,mFilterAll);
                    gridView.setAdapter(adapter);
                }
                else{
                    mFilterAll = false;
                    List<Map.Entry<String, Integer>> list = null;
                    mButtonAll.setText(getString(R.string.all_select));
                    mSsidFilterMap.clear();
                    refreshGridView();
                    refreshChartForGrid();
                    switch(interfereType){
                        case TYPE_2G:
                            list = sortedMapList2g;
                            break;
                        case TYPE_5G5:
                            list = sortedMapList5g5;
                            break;
                        case TYPE_5G2:
                            list = sortedMapList5g2;
                            break;
                        case TYPE_5G8:
                            list = sortedMapList5g8;
                            break;
                        default:
                            break;
                    }
                    AdapterGridSsidStatsItem adapter = new AdapterGridSsidStatsItem(getApplicationContext(),list,ssidColorMap,mColors,mSsidFilterMap,mCurSsid,mFilterAll);
                    gridView.setAdapter(adapter);
                }
            }
        });

        // Closing by the rollback bar also clears mGridViewExpanded so scanning resumes.
        mIVRollback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGridViewExpanded = false;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        mIVRollback.setFocusable(false);
        // The rollback bar doubles as a drag handle that resizes the popup grid by the finger's
        // vertical offset from the touch-down point.
        mIVRollback.setOnTouchListener(new View.OnTouchListener() {
            int lastY;
            boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setFocusable(true);
                        lastY = (int) event.getY();
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int offset = (int) (event.getY() - lastY);
                        // A move beyond the touch slop counts as a drag, so ACTION_UP then skips
                        // performClick and the popup stays open.
                        if(Math.abs(offset) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()){
                            dragged = true;
                        }
                        // A negative layout height means WRAP_CONTENT, so the laid-out height is
                        // used instead.
                        int curHeight = gridView.getLayoutParams().height < 0 ? gridView.getHeight() : gridView.getLayoutParams().height;
                        // Growth stops once grid height plus one row and the rollback bar would
                        // exceed the root layout's height.
                        if(curHeight + offset + getResources().getDimension(R.dimen.ssid_grid_view_heigth)
                                + getResources().getDimension(R.dimen.rollback_bar_heigth) > mRelativeLayout.getHeight()){
                            return true;
                        }

                        gridView.clearAnimation();
                        int newHeight = curHeight + offset;
                        ResizeAnimation resizeAnimation = new ResizeAnimation(gridView, newHeight);
                        gridView.startAnimation(resizeAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!dragged){
                            v.performClick();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        // A focusable popup as wide as the screen and as tall as its content.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // Whatever closes the popup, this clears the flag that pauses scanning.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mGridViewExpanded = false;
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));



        // The negative y offset lifts the popup above a plain drop-down position by one grid row
        // plus the vertical margin.
        mPopupWindow.showAsDropDown(parent, 0, (int) -(getResources().getDimension(R.dimen.ssid_grid_view_heigth)
                + getResources().getDimension(R.dimen.activity_vertical_margin)));

    }

    private void startScan(){
        // No scan is requested while the popup is open.
        if(mGridViewExpanded == false){
            Log.d(TAG, "kickoff scan"  );
            mWifiManager.startScan();
        }
    }

    /**
     * Adds an AP of the visible band to mListDisplay and stores its signal change: -70 before and
     * -65 now gives 5 and sets mDiffFlag; an AP first seen at -60 stores -60 + 100 = 40.
     */
    private void recordSR(ScanResult sr){
        mListDisplay.add(sr);
        if (mScanResultMapPrev.containsKey(sr.BSSID)) {
            int rssiDiff = sr.level - mScanResultMapPrev.get(sr.BSSID).level;
            if(rssiDiff != 0){
                mDiffFlag = true;
            }
            mRssiDiff.put(sr.BSSID, rssiDiff);
            // Removing the matched AP leaves only vanished APs in mScanResultMapPrev for
            // refreshDetail to handle.
            mScanResultMapPrev.remove(sr.BSSID);
        } else {
            mRssiDiff.put(sr.BSSID, sr.level + 100);
        }
    }

    /**
     * Hides the charts, tabs and list so only the no-results panel is visible.
     */
    private void showNoSsid(){
        mLinearLayoutNoSsid.setVisibility(View.VISIBLE);
        mLinearLayoutIndicator.setVisibility(View.GONE);
        mViewPagerChart.setVisibility(View.GONE);
        mLinearLayoutList.setVisibility(View.GONE);
    }

    /**
     * Rebuilds per-band data from new results. force=false means only results collected by the
     * receiver are used; force=true falls back to the full current scan list when none were
     * collected.
     */
    private synchronized  void refreshDetail(boolean force){
        Log.d(TAG, "refreshDetail" );
        long t0 = System.currentTimeMillis();
        mWifiList = CommonUtil.getScanResultList(getApplicationContext(), mWifiManager);
        // An empty or null scan list switches to the no-results panel before any state is touched.
        if(mWifiList == null || mWifiList.isEmpty()){
            Log.d(TAG, "list is empty" );
            showNoSsid();
            return;
        }

        // While animating, non-forced refreshes wait; onMsgDrawHandler schedules MSG_REFRESH after
        // the last frame if results piled up.
        if(force == false && mDrawThreadRun){
            Log.d(TAG, "not force and drawing, return" );
            return ;
        }

        HashMap<String,ScanResult> mapInUse = new HashMap<>();
        synchronized (lock){
            // Nothing collected and not forced means nothing new to show. The round is cleared
            // once it has been copied, so each collected result is drawn once.
            if(mCurRoundSC.isEmpty() && force == false){
                Log.d(TAG, "not force, return" );
                return ;
            }
            else if(mCurRoundSC.isEmpty()){
                for(ScanResult sr : mWifiList){
                    mapInUse.put(sr.BSSID,sr);
                }
                Log.d(TAG, "cur round empty, put " + mapInUse.size() );
            }
            else{
                mapInUse.putAll(mCurRoundSC);
                Log.d(TAG, "cur round size " + mapInUse.size() );
            }
            mCurRoundSC.clear();

        }
        String selectedBssid = null;
        if(fabMode == SW_CHART){
            // The visible band's previous results are saved before the band lists are cleared, so
            // recordSR can compare old and new levels per BSSID.
            mScanResultMapPrev.clear();
            switch(interfereType){
                case TYPE_2G:
                    for(ScanResult sr : m2GList){
                        mScanResultMapPrev.put(sr.BSSID,sr);
                    }
                    break;
                case TYPE_5G5:
                    for(ScanResult sr : m5G5List){
                        mScanResultMapPrev.put(sr.BSSID,sr);
                    }
                    break;
                case TYPE_5G2:
                    for(ScanResult sr : m5G2List){
                        mScanResultMapPrev.put(sr.BSSID,sr);
                    }
                    break;
                case TYPE_5G8:
                    for(ScanResult sr : m5G8List){
                        mScanResultMapPrev.put(sr.BSSID,sr);
                    }
                    break;
                default:
                    break;
            }
            mListDisplay.clear();
            mRssiDiff.clear();
            mDiffFlag = false;
            m2GList.clear();
            m5G2List.clear();
            m5G5List.clear();
            m5G8List.clear();
        }
        else{
            mSsidDataMap.clear();
            // In list mode the connected BSSID marks its AP as selected.
            if(mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getBSSID() != null){
                selectedBssid = mWifiManager.getConnectionInfo().getBSSID();
            }
        }

        for(String key : mapInUse.keySet()){
            ScanResult result = mapInUse.get(key);
            if(fabMode == SW_CHART){
                String ssid = WifiUtil.removeDoubleQuotes(result.SSID);
                mapSsidToColor(ssid);

                // Bands by MHz: below 2500 is 2.4 GHz, 5001 to 5320 is 5.2, 5321 to 5700 is 5.5,
                // 5745 and up is 5.8; 5180 goes to 5.2 and 5745 to 5.8. Frequencies from 2500 to
                // 5000 and from 5701 to 5744 go into no list.
                if(result.frequency < 2500){
                    m2GList.add(result);
                    if(interfereType == TYPE_2G){
                        recordSR(result);
                    }
                }
                else if(result.frequency > 5000 && result.frequency <= 5320){
                    m5G2List.add(result);
                    if(interfereType == TYPE_5G2){
                        recordSR(result);
                    }
                }
                else if(result.frequency > 5320 && result.frequency <= 5700){
                    m5G5List.add(result);
                    if(interfereType == TYPE_5G5){
                        recordSR(result);
                    }
                }
                else if(result.frequency >= 5745){
                    m5G8List.add(result);
                    if(interfereType == TYPE_5G8){
                        recordSR(result);
                    }
                }

            }

            else{
                // List mode keeps the raw SSID, unlike chart mode which strips the quotes.
                SsidData list = new SsidData();
                list.setSsidName(result.SSID);
                list.setBSSID(result.BSSID);
                list.setCapabilities(result.capabilities);
                list.setChannel(WifiUtil.frequency2channel(result.frequency));

                if(selectedBssid != null && result.BSSID.equals(selectedBssid)){
                    list.setIsSelect(true);
                }
                else{
                    list.setIsSelect(false);
                }
                list.setSignal(result.level);
                // Insert after all stronger APs: signals [-40, -60] plus -50 gives [-40, -50,
                // -60]; an equal signal goes before the existing entry.
                if(mSsidDataMap.containsKey(result.SSID)){
                    List<SsidData> SsidList = mSsidDataMap.get(result.SSID);
                    int pos = 0;
                    for(; pos < SsidList.size(); pos++){
                        if(SsidList.get(pos).getSignal() > list.getSignal()){
                            continue;
                        }
                        break;
                    }
                    SsidList.add(pos, list);
                }
                else{
                    List<SsidData> SsidList = new ArrayList<SsidData>();
                    SsidList.add(list);
                    mSsidDataMap.put(result.SSID, SsidList);
                }
            }

        }


        mLinearLayoutNoSsid.setVisibility(View.GONE);
        // The hint is set while the panel is hidden so it is ready when showNoSsid shows it.
        mTVNoSsid.setText(CommonUtil.getNoScanResultHint( getApplicationContext(),mWifiManager));



        if(fabMode == SW_CHART){
            mLinearLayoutIndicator.setVisibility(View.VISIBLE);
            mViewPagerChart.setVisibility(View.VISIBLE);
            mLinearLayoutList.setVisibility(View.GONE);
            // APs that disappeared since the previous round are shown fading out at -101
            for(String key : mScanResultMapPrev.keySet()){
                ScanResult sr = mScanResultMapPrev.get(key);
                // A vanished AP last seen at -70 gets a change of -101 - (-70) = -31 and its level
                // is set to -101 on the stored object.
                int rssiDiff = -101 - sr.level;
                mRssiDiff.put(sr.BSSID, rssiDiff);
                sr.level = -101;
                mListDisplay.add(sr);
            }
            refreshCanvas();
        }
        else{

            mViewPagerChart.setVisibility(View.GONE);
            mLinearLayoutIndicator.setVisibility(View.GONE);
            mLinearLayoutList.setVisibility(View.VISIBLE);
            refreshList();
        }

        Log.d(TAG, "refreshDetail cost " +   (System.currentTimeMillis() - t0) + "ms" );

    }

    /**
     * Refreshes connection info, per-band SSID counts and sorted lists, then the pager, the top
     * grid and the charts in that order.
     */
    private synchronized  void refreshCanvas(){
        Log.d(TAG, "refreshCanvas");

        if(fabMode == SW_LIST){
            return;
        }
        int pagerSize = mFragmentList.size();
        mViewPagerChart.setVisibility(View.VISIBLE);
        mLinearLayoutIndicator.setVisibility(View.VISIBLE);
        mLinearLayoutList.setVisibility(View.GONE);
        mBssid = null;
        mCurSsid = null;
        mChannel = -1;
        // Connection fields are reset first so a lost connection leaves them null and the channel
        // -1.
        if(CommonUtil.checkWifiAvailable(getApplicationContext())){
            mCurSsid = WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            mBssid = mWifiManager.getConnectionInfo().getBSSID();
        }


        mSsidStatsMap2g.clear();
        for(ScanResult sr : m2GList){
            if(mBssid != null && sr.BSSID.equals(mBssid)){
                mChannel = WifiUtil.frequency2channel(sr.frequency);
            }
            String ssid = WifiUtil.removeDoubleQuotes(sr.SSID);
            // Counts BSSIDs per SSID: "Home", "Home", "Cafe" give Home 2 and Cafe 1, sorted as
            // [Home, Cafe] unless Cafe is the connected SSID and moves to the front.
            if(mSsidStatsMap2g.containsKey(ssid)){
                int count = mSsidStatsMap2g.get(ssid) + 1;
                mSsidStatsMap2g.put(ssid, count);
            }
            else{
                mSsidStatsMap2g.put(ssid, 1);
            }
        }
        sortedMapList2g = sortMap2List(mSsidStatsMap2g,mCurSsid);

        mSsidStatsMap5g2.clear();
        for(ScanResult sr : m5G2List){
            if(mBssid != null && sr.BSSID.equals(mBssid)){
                mChannel = WifiUtil.frequency2channel(sr.frequency);
            }
            String ssid = WifiUtil.removeDoubleQuotes(sr.SSID);
            if(mSsidStatsMap5g2.containsKey(ssid)){
                int count = mSsidStatsMap5g2.get(ssid) + 1;
                mSsidStatsMap5g2.put(ssid, count);
            }
            else{
                mSsidStatsMap5g2.put(ssid, 1);
            }
        }
        sortedMapList5g2 = sortMap2List(mSsidStatsMap5g2,mCurSsid);

        mSsidStatsMap5g5.clear();
        for(ScanResult sr : m5G5List){
            if(mBssid != null && sr.BSSID.equals(mBssid)){
                mChannel = WifiUtil.frequency2channel(sr.frequency);
            }
            String ssid = WifiUtil.removeDoubleQuotes(sr.SSID);
            if(mSsidStatsMap5g5.containsKey(ssid)){
                int count = mSsidStatsMap5g5.get(ssid) + 1;
                mSsidStatsMap5g5.put(ssid, count);
            }
            else{
                mSsidStatsMap5g5.put(ssid, 1);
            }
        }
        sortedMapList5g5 = sortMap2List(mSsidStatsMap5g5,mCurSsid);

        mSsidStatsMap5g8.clear();
        for(ScanResult sr : m5G8List){
            if(mBssid != null && sr.BSSID.equals(mBssid)){
                mChannel = WifiUtil.frequency2channel(sr.frequency);
            }
            String ssid = WifiUtil.removeDoubleQuotes(sr.SSID);
            if(mSsidStatsMap5g8.containsKey(ssid)){
                int count = mSsidStatsMap5g8.get(ssid) + 1;
                mSsidStatsMap5g8.put(ssid, count);
            }
            else{
                mSsidStatsMap5g8.put(ssid, 1);
            }
        }
        sortedMapList5g8 = sortMap2List(mSsidStatsMap5g8,mCurSsid);

        // Refilled in a fixed order that puts each fragment at the index equal to its section
        // number, which onPageSelected relies on.
        mFragmentList.clear();
        mSsidInterfereAdapter.notifyDataSetChanged();

        mFragmentList.add(mFragment2g);
        mFragmentList.add(mFragment5g8);
        mFragmentList.add(mFragment5g5);
        mFragmentList.add(mFragment5g2);
        mSsidInterfereAdapter.notifyDataSetChanged();
        // pagerSize was read before the rebuild, so the pager resets to the first page only when
        // the count changed, in this code on the first fill from 0 to 4.
        if(pagerSize != mFragmentList.size()){
            mViewPagerChart.setCurrentItem(0);
            mViewPagerChart.invalidate();
        }
        // The grid runs before the charts because in select-all mode it fills mSsidFilterMap,
        // which the chart updates read.
        refreshGridView();

        refreshAllChart();

    }

    /**
     * Pushes the visible band's full list at ratio 1.0 to its fragment after a filter change,
     * unless the draw thread is animating.
     */
    private synchronized  void refreshChartForGrid(){
        Log.d(TAG, "refreshChartForGrid");
        switch(interfereType){
            case TYPE_2G:
                statsFilterCounts(m2GList);
                if(mDrawThreadRun == false){
                    mListenSsidChart2g.updateParameters(m2GList, TYPE_2G, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                            mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
                }
                break;
            case TYPE_5G2:
                statsFilterCounts(m5G2List);
                if(mDrawThreadRun == false){
                    mListenSsidChart5g.updateParameters(m5G2List, TYPE_5G2, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                            mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
                }
                break;
            case TYPE_5G5:
                statsFilterCounts(m5G5List);
                if(mDrawThreadRun == false){
                    mListenSsidChart5g5.updateParameters(m5G5List, TYPE_5G5, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                            mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
                }
                break;
            case TYPE_5G8:
                statsFilterCounts(m5G8List);
                if(mDrawThreadRun == false){
                    mListenSsidChart5g8.updateParameters(m5G8List, TYPE_5G8, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                            mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the fragments after a refresh and decides what happens next: start an animation when
     * signals changed, or schedule another refresh when results arrived meanwhile.
     */
    private void refreshAllChart(){
        Log.d(TAG, "refreshAllChart");
        switch(interfereType){
            case TYPE_2G:
                statsFilterCounts(m2GList);
                break;
            case TYPE_5G2:
                statsFilterCounts(m5G2List);
                break;
            case TYPE_5G5:
                statsFilterCounts(m5G5List);
                break;
            case TYPE_5G8:
                statsFilterCounts(m5G8List);
                break;
            default:
                break;
        }

        if(mRefreshInterval != -1 && mDiffFlag == true){
        }
        // The 2.4 GHz fragment is always updated; the three 5 GHz ones only when no animation is
        // about to start.
        mListenSsidChart2g.updateParameters(m2GList, TYPE_2G, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                mFilterAll, 1.0f, mRssiDiff,isChannelJudge);

        if(mRefreshInterval == -1 || mDiffFlag == false){
            mListenSsidChart5g.updateParameters(m5G2List, TYPE_5G2, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                    mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
        }
        if(mRefreshInterval == -1 || mDiffFlag == false){
            mListenSsidChart5g5.updateParameters(m5G5List, TYPE_5G5, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                    mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
        }
        if(mRefreshInterval == -1 || mDiffFlag == false){
            mListenSsidChart5g8.updateParameters(m5G8List, TYPE_5G8, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                    mFilterAll, 1.0f, mRssiDiff,isChannelJudge);
        }



        // With automatic refresh off, no animation or follow-up refresh is scheduled.
        if(mRefreshInterval == -1){
            return ;
        }


        if(mDiffFlag == true){
            // A running draw thread is stopped before a new one is requested; MSG_DRAW_START
            // retries every 100 ms until the old thread has exited.
            if(mDrawThread != null && mDrawThread.isAlive()){
                mDrawThreadRun = false;
                mDrawThread.interrupt();
            }


            mHandler.sendEmptyMessageDelayed(MSG_DRAW_START,100);

        }
        else{
            synchronized (lock){
                if(!mCurRoundSC.isEmpty()){
                    Log.d(TAG, "some new sr, assign a refresh" );
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH,100);
                }
            }
        }
    }

    /**
     * Rebuilds the top grid with at most two tiles of the visible band; with 5 SSIDs, subList(0,
     * 2) is shown and the "more" button becomes visible.
     */
    private synchronized  void refreshGridView(){
        Log.d(TAG, "refreshGridView");
        List<Map.Entry<String, Integer>> list = null;
        switch(interfereType){
            case TYPE_2G:
                list = sortedMapList2g;
                break;
            case TYPE_5G5:
                list = sortedMapList5g5;
                break;
            case TYPE_5G2:
                list = sortedMapList5g2;
                break;
            case TYPE_5G8:
                list = sortedMapList5g8;
                break;
            default:
                break;
        }


        // In select-all mode every SSID of the band except the connected one is added; existing
        // keys are left as they are.
        if(mFilterAll){
            for(Map.Entry<String, Integer> entry : list){
                if((mCurSsid == null || !entry.getKey().equals(mCurSsid)) && mSsidFilterMap.containsKey(entry.getKey()) == false ){
                    mSsidFilterMap.put(entry.getKey(), 0);
                }
            }
        }

        if(list.size() > 2){
            mIVMore.setVisibility(View.VISIBLE);
        }
        list =  list.size() > 2 ? list.subList(0, 2) : list ;
        AdapterGridSsidStatsItem adapter = new AdapterGridSsidStatsItem(getApplicationContext(),list,ssidColorMap,mColors,mSsidFilterMap,mCurSsid,mFilterAll);
        mGridView.setAdapter(adapter);

    }

    /**
     * Shows the list and re-sorts it with the current sort key; does nothing in chart mode.
     */
    private synchronized  void refreshList(){
        if(fabMode == SW_CHART){
            return;
        }
        long startTime = System.currentTimeMillis();
        mViewPagerChart.setVisibility(View.GONE);
        mLinearLayoutIndicator.setVisibility(View.GONE);
        mLinearLayoutList.setVisibility(View.VISIBLE);
        sortByType(mSortType);
        Log.d(TAG, "refreshList cost " + (System.currentTimeMillis() - startTime) + " ms" );
    }

    /**
     * Counts results whose quote-stripped SSID is selected or is the connected SSID: with Home
     * selected and connected to Cafe, APs "Home", "Cafe", "Lab" give 2.
     */
    private int statsFilterCounts(List<ScanResult> list){

        int count = 0;
        for(ScanResult cr : list){
            String ssid = WifiUtil.removeDoubleQuotes(cr.SSID);
            if(mSsidFilterMap.containsKey(ssid) || ( mCurSsid != null && ssid.equals(mCurSsid))){
                count++;
            }
        }
        return count;
    }

    /**
     * Orders (SSID, count) pairs by count, highest first; Collections.sort is stable, so equal
     * counts keep the HashMap's iteration order.
     */
    private List<Map.Entry<String, Integer>>sortMap2List(Map<String,Integer> map,String curSsid){
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>()
        {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2)
            {
                return (o2.getValue() - o1.getValue());
            }
        });
        // the connected SSID always goes first
        if(curSsid != null){
            Map.Entry<String, Integer> entry = null;
            for(int pos = 0; pos < list.size(); pos++){
                if(list.get(pos).getKey().equals(curSsid)){
                    entry = list.get(pos);
                    list.remove(pos);
                    break;
                }
            }
            if(entry != null){
                list.add(0, entry);
            }
        }
        return list;
    }

    /**
     * Rebuilds the list groups from mSsidDataMap, sorts them with the CommonUtil comparator for
     * the key, then restores each group's expansion by SSID. Any key outside the five named ones
     * falls to SortBySignalInvert.
     */
    private synchronized void sortByType(int sortType) {
        mSortType = sortType;
        mChildList.clear();
        for(String key : mSsidDataMap.keySet()){
            mChildList.add(mSsidDataMap.get(key));
        }

        Comparator comparator;
        if (mSortType == ORDER_BY_SSID_INVERT) {
            comparator = new CommonUtil.SortBySsidGroupInvert();
        } else if (mSortType == ORDER_BY_SSID) {
            comparator = new CommonUtil.SortBySsidGroup();
        } else if (mSortType == ORDER_BY_CHANNEL) {
            comparator = new CommonUtil.SortByChannel();
        } else if (mSortType == ORDER_BY_CHANNEL_INVERT) {
            comparator = new CommonUtil.SortByChannelInvert();
        } else if (mSortType == ORDER_BY_SIGNAL) {
            comparator = new CommonUtil.SortBySignal();
        } else {
            comparator = new CommonUtil.SortBySignalInvert();
        }

        Collections.sort(mChildList, comparator);
        mSsidListExpAdapter.notifyDataSetChanged();
        mExpLv.setVisibility(View.VISIBLE);

        for(int i = 0; i < mChildList.size(); i++){
            SsidData data = (SsidData) ((List) mChildList.get(i)).get(0);
            if (mExpGroupList.containsKey(data.getSsidName()))
                mExpLv.expandGroup(i);
            else
                mExpLv.collapseGroup(i);
        }

    }

    /**
     * Tapping the active key's button switches to its inverse with an up arrow; any other tap
     * selects the plain key with a down arrow. Only the pressed column's arrow is visible.
     */
    private void onClickSort(View view) {
        if (view.getId() == R.id.btn_ssidname) {
            mIVsortBySsid.setVisibility(View.VISIBLE);
            mIVsortBySignal.setVisibility(View.INVISIBLE);
            mIVsortByChannel.setVisibility(View.INVISIBLE);
            int sortType;
            if (mSortType == ORDER_BY_SSID) {
                sortType = ORDER_BY_SSID_INVERT;
                mIVsortBySsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_up));
            } else {
                sortType = ORDER_BY_SSID;
                mIVsortBySsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_down));
            }
            sortByType(sortType);
        } else if (view.getId() == R.id.btn_signal) {
            mIVsortBySsid.setVisibility(View.INVISIBLE);
            mIVsortBySignal.setVisibility(View.VISIBLE);
            mIVsortByChannel.setVisibility(View.INVISIBLE);
            int sortType;
            if (mSortType == ORDER_BY_SIGNAL) {
                sortType = ORDER_BY_SIGNAL_INVERT;
                mIVsortBySignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_up));
            } else {
                sortType = ORDER_BY_SIGNAL;
                mIVsortBySignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_down));
            }
            sortByType(sortType);
        } else if (view.getId() == R.id.btn_channel) {
            mIVsortBySsid.setVisibility(View.INVISIBLE);
            mIVsortBySignal.setVisibility(View.INVISIBLE);
            mIVsortByChannel.setVisibility(View.VISIBLE);
            int sortType;
            if (mSortType == ORDER_BY_CHANNEL) {
                sortType = ORDER_BY_CHANNEL_INVERT;
                mIVsortByChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_up));
            } else {
                sortType = ORDER_BY_CHANNEL;
                mIVsortByChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_arr_down));
            }
            sortByType(sortType);
        }
    }

    /**
     * Round-robin color assignment: with 10 colors, the eleventh new SSID gets index 0 again.
     * Known SSIDs keep their index.
     */
    private void mapSsidToColor(String ssid) {
        if (ssidColorMap.containsKey(ssid)) {
            return;
        }
        ssidColorMap.put(ssid, colorIdx);
        colorIdx = (colorIdx + 1) % mColors.length;

    }

    /**
     * Runs on the draw thread and sends mStepTimes MSG_DRAW frames 250 ms apart with ratios 1/20,
     * 2/20 up to exactly 1.0. An interrupt only cuts a sleep short; the loop ends when the flag is
     * cleared or all frames are sent.
     */
    private void onDrawThreadRun() {
        Log.d(TAG, "#### drawThread starts ####" );
        float step = mStepTimes;
        float draw = 0;
        while(mDrawThreadRun){
            if(draw >= step){
                break;
            }
            draw++;
            Bundle bundle=new Bundle();
            bundle.putFloat("ratio",draw/step);
            bundle.putInt("type", interfereType);
            Message msg = mHandler.obtainMessage();
            msg.setData(bundle);
            msg.what = MSG_DRAW;
            mHandler.sendMessage(msg);
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clearing the flag on exit lets non-forced refreshes and grid-driven chart updates run
        // again.
        mDrawThreadRun = false;
        Log.d(TAG, "#### drawThread exit ####" );
    }

    /**
     * Runs on the main thread; the band is read from interfereType when the frame is handled, and
     * the chart gets mListDisplay, which includes vanished APs at -101.
     */
    private void onMsgDrawHandler(Message msg) {
        Bundle bundle = msg.getData();
        float ratio = bundle.getFloat("ratio");
        switch(interfereType){
            case TYPE_2G:
                mListenSsidChart2g.updateParameters(mListDisplay, TYPE_2G, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                        mFilterAll, ratio, mRssiDiff,isChannelJudge);
                break;
            case TYPE_5G2:
                mListenSsidChart5g.updateParameters(mListDisplay, TYPE_5G2, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                        mFilterAll, ratio, mRssiDiff,isChannelJudge);
                break;
            case TYPE_5G5:
                mListenSsidChart5g5.updateParameters(mListDisplay, TYPE_5G5, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                        mFilterAll, ratio, mRssiDiff,isChannelJudge);
                break;
            case TYPE_5G8:
                mListenSsidChart5g8.updateParameters(mListDisplay, TYPE_5G8, mSsidFilterMap, ssidColorMap, mChannel, mCurSsid, mBssid, mColors,
                        mFilterAll, ratio, mRssiDiff,isChannelJudge);
                break;
            default:
                break;
        }

        // After the final frame, results that arrived during the animation trigger a refresh 100
        // ms later.
        if(ratio == 1.0f){
            synchronized (lock){
                if(!mCurRoundSC.isEmpty()){
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH,100);
                }

            }
        }
    }

    /**
     * Collects the new results into mCurRoundSC unless the popup is open or automatic refresh is
     * off after the first broadcast, then tries a non-forced refresh, which returns early when
     * nothing was collected.
     */
    private synchronized void onScanResultReceive(Context c, Intent intent){

        if(mGridViewExpanded == false && (mRefreshInterval != -1 || firstRecv == true)){
            if(firstRecv == true){
                firstRecv = false;

            }
            List<ScanResult> srList = CommonUtil.getScanResultList(getApplicationContext(), mWifiManager);
            synchronized (lock){
                Log.d(TAG, "receive Scan " + srList.size());
                for(ScanResult sr : srList){
                    mCurRoundSC.put(sr.BSSID,sr);
                }

            }
        }

        refreshDetail(false);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private class WiFiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            onScanResultReceive(c,intent);
        }
    }

    /**
     * A fresh instance is created for each MSG_DRAW_START; it runs the frame loop once and ends.
     */
    private class MyThread extends Thread{
        @Override
        public void run() {
            synchronized(this){
                onDrawThreadRun();
            }
        }
    }

    /**
     * Fixed four tabs in frequency order 2.4, 5.2, 5.5, 5.8 GHz, each returning one of the
     * fragments built in onCreate.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private Context mContext;
        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }
        @Override
        public Fragment getItem(int position) {
            switch(position){
                case 0:
                    return mFragment2g;
                case 1:
                    return mFragment5g2;
                case 2:
                    return mFragment5g5;
                case 3:
                    return mFragment5g8;
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "2.4G";
                case 1:
                    return "5.2G";
                case 2:
                    return "5.5G";
                case 3:
                    return "5.8G";
            }
            return "";
        }
    }

    /**
     * Contract the chart fragments implement: band list and type, the shared filter and color
     * maps, connection channel, SSID and BSSID, palette, select-all flag, animation ratio from 0
     * to 1, per-BSSID signal changes and the channel interference flag.
     */
    public interface notifyFragment {
        void updateParameters(List<ScanResult> list, int type, HashMap<String, Integer> filterMap,
                              HashMap<String, Integer> colorMap, int channel, String curSsid, String bssid,
                              int[] colors, boolean filterAll, float ratio, HashMap<String, Integer> rssiDiff,
                              boolean isChannelJudge);
    }


    /**
     * Created on the main thread, so every message runs there; all messages are dropped once
     * threadAlive is false.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(threadAlive == false){
                return;
            }

            switch(msg.what) {
                case MSG_START_SCAN:
                    // Only while resumed; an empty current result set shows the no-results panel,
                    // but a scan is still requested.
                    if(mIsResume == true){
                        List<ScanResult> scanResultList = CommonUtil.getScanResultList(getApplicationContext(), mWifiManager);
                        if(scanResultList == null || scanResultList.isEmpty()){
                            showNoSsid();
                        }
                        startScan();
                    }
                    break;
                case MSG_SHARE_DONE:
                        mProgressDialog.dismiss();
                    break;
                case MSG_NOTHING_TO_SHARE:
                    Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_share), Toast.LENGTH_LONG).show();
                    break;
                case MSG_DRAW:
                    onMsgDrawHandler(msg);
                    break;
                case MSG_REFRESH:
                    refreshDetail(false);
                    break;

                case MSG_DRAW_START:
                    // If the old draw thread has not exited yet, it is stopped and this message
                    // reposts itself every 100 ms until it has, so two draw threads never run
                    // together.
                    if (mDrawThread != null && mDrawThread.isAlive()) {
                        mDrawThreadRun = false;
                        mDrawThread.interrupt();
                        mHandler.sendEmptyMessageDelayed(MSG_DRAW_START, 100);
                        Log.d(TAG, "!!!! mDrawThread is still running !!!!");
                        break;
                    }
                    mDrawThread = new MyThread();
                    mDrawThreadRun = true;
                    mDrawThread.start();
                    break;
                default:
                    break;
            }
        }

    };

}
