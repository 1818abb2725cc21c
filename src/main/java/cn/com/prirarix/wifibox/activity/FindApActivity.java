/*
 * Scans nearby Wi-Fi access points, groups them by SSID or by manufacturer and SSID, and shows
 * them in an expandable list. The list can be sorted, its entries opened one at a time, exported
 * as an image or spreadsheet, or recorded over time. A background thread ticks once a second and,
 * every mRefreshInterval ticks, posts to mHandler, which asks WifiManager for a scan. The
 * scan-results broadcast then posts MSG_REFRESH, and refreshDetail rebuilds mSsidDataMap and
 * mSsidDataManuMap before sortByType flattens one of them into mChildList, the adapter's groups.
 * Touching or scrolling the list pauses both the scan requests and the rebuild, and the resume
 * flag set in onResume and cleared in onPause gates all scanning.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterExpSsidListManu;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.SsidData;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.fragment.RefreshSettingFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * List rebuilding, sorting and both exports run on the main thread through mHandler; the only
 * other threads started here are the one-second timer and the one-off OUI table initialiser.
 */
public class FindApActivity extends PermissionMgrActivity {
    private Button mBtnHelp;
    private RelativeLayout mRLRoot;
    private FloatingActionButton mFab;
    private WifiManager mWifiManager;
    private TextView mTVNoSsid;
    private LinearLayout mTv;
    private ExpandableListView mExpLv;
    /**
     * Adapter data: each element is one group, a List of SsidData holding one SSID's entries (or,
     * in manufacturer order, one manufacturer's entries for one SSID), in descending signal order
     * inside the group.
     */
    private ArrayList<Object> mChildList;
    private ProgressDialog mProgressDialog;
    private AdapterExpSsidListManu mSsidListExpAdapter;
    private Thread mThread;

    /**
     * Sort modes come in normal/inverted pairs; onClickSort toggles between the two of a pair and
     * sortByType picks the comparator for each.
     */
    final private int ORDER_BY_SSID = 0;
    final private int ORDER_BY_SIGNAL = 1;
    final private int ORDER_BY_CHANNEL = 2;
    final private int ORDER_BY_SSID_INVERT = 3;
    final private int ORDER_BY_SIGNAL_INVERT = 4;
    final private int ORDER_BY_CHANNEL_INVERT = 5;
    final private int ORDER_BY_MANU = 6;
    final private int ORDER_BY_MANU_INVERT = 7;

    /**
     * Message codes for mHandler: REFRESHDETAIL requests a scan, MSG_REFRESH rebuilds the list
     * from the latest results, MSG_SHARE_START runs the chosen export.
     */
    final private int REFRESHDETAIL = 1;
    final private int MSG_SHARE_DONE = 2;
    final private int MSG_REFRESH = 3;
    final private int MSG_SHARE_START = 4;

    final private String TAG = "QQ";

    /**
     * Last results from CommonUtil.getScanResultList; null or empty means there is nothing to show
     * or share.
     */
    private List<ScanResult> mWifiList ;

    /**
     * Starts in descending-signal order; refreshDetail reapplies whatever mode is current after
     * each rebuild.
     */
    private int mSortType = ORDER_BY_SIGNAL;
    /**
     * SSID to entries for that SSID, kept in descending signal order by the insertion in
     * refreshDetail; cleared and refilled on every non-empty refresh.
     */
    private HashMap<String, List<SsidData>> mSsidDataMap = new HashMap<>();
    /**
     * Manufacturer name from the OUI lookup, then SSID, then entries; read by sortByType only in
     * the two manufacturer modes.
     */
    private HashMap<String, HashMap<String, List<SsidData>>> mSsidDataManuMap = new HashMap<>();

    /**
     * True between onResume and onPause; the timer thread and the scan request both skip work
     * while it is false.
     */
    private boolean mIsResume = false;
    /**
     * Seconds between scan requests; a value of -1 keeps the timer from counting at all.
     */
    private int mRefreshInterval = 5;
    /**
     * Ticks counted since the last request, changed only by the timer thread.
     */
    private int mTimerCount = 0;
    /**
     * SSIDs of the groups the user has expanded, used as a set (the values are empty strings) so
     * sortByType can reopen the right groups after their positions change.
     */
    private HashMap<String, String> mExpGroupList = new HashMap<>();
    /**
     * Cleared by finish and onDestroy; ends the timer loop within about a second and makes
     * mHandler drop any message still queued.
     */
    private boolean threadAlive = true;
    private WiFiScanReceiver mWifiReceiver = new WiFiScanReceiver();

    //io-related
    private Map<String, Object> mManufacturerAll = new HashMap<>();
    /**
     * Manufacturer, then SSID, then a map of BSSID to level, collected while recording; replaced
     * with a fresh map after each save.
     */
    private Map<String, Object> mManufacturerReocrd = new HashMap<>();
    private Map<String, Object> mManufacturerFilter = new HashMap<>();
    /**
     * Volatile because the timer thread reads it while the main thread sets it on touch and during
     * export.
     */
    private volatile boolean mStopRefresh = false;
    /**
     * Set by onRecordClick; refreshDetail adds each scan result to mManufacturerReocrd only while
     * it is true.
     */
    private boolean mRecording = false;
    /**
     * False only while saveRecordToFile runs; onRecordClick refuses to start a new recording until
     * it is true again.
     */
    private boolean resultSaved = true;
    /**
     * Set by the list's scroll listener while the user drags or flings; suppresses both scan
     * requests and list rebuilds.
     */
    private boolean mScrolling = false;
    /**
     * 1 exports an image of the list, 2 a spreadsheet; set by the share popup before
     * MSG_SHARE_START is posted.
     */
    private int mExportType = 1;


    /**
     * Created on the main thread during construction, so every case here runs on the main thread,
     * including the whole export.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the screen is finishing, queued scan, refresh and export messages are ignored.
            if (!threadAlive) {
                return;
            }
            switch (msg.what) {
                case REFRESHDETAIL:
                    // Only asks for a scan; the list is rebuilt later, when the results broadcast
                    // arrives and WiFiScanReceiver posts MSG_REFRESH.
                    if (mIsResume && !mStopRefresh && !mScrolling) {
                        mWifiManager.startScan();
                    }
                    break;
                case MSG_REFRESH:
                    refreshDetail();
                    break;
                case MSG_SHARE_START:
                    // Blocks refreshDetail while the export reads mChildList and the list view;
                    // the flag is cleared again once the synchronous export returns.
                    mStopRefresh = true;
                    if(mExportType == 1){
                        saveScreen(mRLRoot);
                    }else{
                        saveExcel();
                    }
                    mStopRefresh = false;
                    // Reached after both the early-return and the error paths of the exports, so
                    // the non-cancellable dialog is always closed here.
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ap);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mChildList = new ArrayList<>();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // sortByType refills mChildList and then calls notifyDataSetChanged on this adapter.
        mSsidListExpAdapter = new AdapterExpSsidListManu(getApplicationContext(), mChildList);
        // One dialog instance serves both export types; it cannot be cancelled by the user, so it
        // stays up until MSG_SHARE_START dismisses it.
        mProgressDialog = new ProgressDialog(FindApActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mRLRoot = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mTv = (LinearLayout) findViewById(R.id.linearLayout_No_Ssid);
        mTVNoSsid = (TextView) findViewById(R.id.textView_no_ssid);
        mExpLv = (ExpandableListView) findViewById(R.id.expandableListView);

        // Tracks scroll state so that refreshes never rebuild the list while it is moving.
        mExpLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState) {
                    /**空闲状态*/
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        mScrolling = false;
                        break;
                    /**滚动状态*/
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mScrolling =true;
                        break;
                    /**滑舞状态*/
                    case OnScrollListener.SCROLL_STATE_FLING:
                        mScrolling = true;
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }

        });

        // Pauses refreshing from finger down until up or cancel; returning false leaves the touch
        // to the list's own handling, so clicks and scrolling still work.
        mExpLv.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStopRefresh = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mStopRefresh = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mStopRefresh = false;
                        break;
                }
                return false;
            }
        });

        mExpLv.setAdapter(mSsidListExpAdapter);
        mExpLv.setVisibility( View.VISIBLE );
        mExpLv.setGroupIndicator(null);
        // A group with a single access point opens that entry's detail screen directly, since it
        // has no separate child row to tap; larger groups only expand or collapse.
        mExpLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView registerValueMap, View view, int groupPosition, long groupId) {
                if (((List) mChildList.get(groupPosition)).size() == 1) {
                    if(mWifiManager.isWifiEnabled()){
                        Bundle bundle = new Bundle();
                        SsidData mBean = (SsidData) ((List) mChildList.get(groupPosition)).get(0);
                        bundle.putString("ssid", mBean.getSsidName());
                        bundle.putString("bssid", mBean.getBSSID());
                        bundle.putInt("signal", mBean.getSignal());
                        bundle.putString("capabilities", mBean.getCapabilities());
                        Intent intent = new Intent(FindApActivity.this, FindApLocationActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        Snackbar.make(view, getString(R.string.please_open_wifi), Snackbar.LENGTH_LONG).show();
                    }
                }
                // Returning false keeps the default expand/collapse behaviour for every group.
                return false;
            }
        });

        mExpLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView registerValueMap, View view, int groupPosition, int childPosition, long id) {
                if(mWifiManager.isWifiEnabled()){
                    Bundle bundle = new Bundle();
                    // groupPosition and childPosition index into mChildList as it stood when the
                    // adapter was last notified.
                    SsidData mBean = (SsidData) ((List) mChildList.get(groupPosition)).get(childPosition);
                    bundle.putString("ssid", mBean.getSsidName());
                    bundle.putString("bssid", mBean.getBSSID());
                    bundle.putInt("signal", mBean.getSignal());
                    bundle.putString("capabilities", mBean.getCapabilities());

                    Intent intent = new Intent(FindApActivity.this, FindApLocationActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Snackbar.make(view, getString(R.string.please_open_wifi), Snackbar.LENGTH_LONG).show();
                }
                return false;
            }
        });

        // Expansion is remembered by SSID rather than position, because each rebuild can reorder
        // the groups; in the manufacturer modes several groups can share one SSID and therefore
        // one entry.
        mExpLv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Every group list is created with one entry and only grows, so get(0) always
                // exists.
                String ssid = ((SsidData) ((List) mChildList.get(groupPosition)).get(0)).getSsidName();
                if(!mExpGroupList.containsKey(ssid)) {
                    mExpGroupList.put(ssid, "");
                }
            }
        });

        // Forgetting the SSID keeps the group collapsed after the next rebuild.
        mExpLv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
            @Override
            public void onGroupCollapse(int groupPosition) {
                String ssid = ((SsidData) ((List) mChildList.get(groupPosition)).get(0)).getSsidName();
                if(mExpGroupList.containsKey(ssid)){
                    mExpGroupList.remove(ssid);
                }
            }
        });

        // From Android 9 on, the first visits show a scan notice, and the interval is fixed at 30
        // seconds instead of the stored setting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final FirstOpen firstOpen = new FirstOpen();
            // The stored flag is only cleared when the user confirms with the don't-show-again box
            // checked, so otherwise the notice appears on every visit.
            if(firstOpen.readFirstOpen(getApplicationContext(), "FIRST_ANDROID_9_SCAN")){
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.notify))
                        .content(getString(R.string.scan_notify))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (dialog.isPromptCheckBoxChecked()) {
                                    firstOpen.writeFirstOpen(getApplicationContext(), "FIRST_ANDROID_9_SCAN", false);
                                    dialog.dismiss();
                                }
                            }
                        })
                        .positiveText(R.string.i_known)
                        .checkBoxPrompt(getString(R.string.not_show_again), false, null)
                        .show();
            }
            mRefreshInterval = 30;
        }else{
            // Stored interval in seconds for older versions; a stored -1 leaves the timer idle.
            mRefreshInterval = RefreshSettingFragment.LoadData(getApplicationContext(), "PUBLIC");
        }
        // Shows whatever results WifiManager already holds without waiting for the first timer
        // tick and scan.
        mHandler.sendEmptyMessage(MSG_REFRESH);
        Log.d(TAG, "mRefreshInterval " + mRefreshInterval);
        // One-second ticker: with mRefreshInterval 5, mTimerCount reaches 5 on the fifth resumed
        // tick, a scan is requested and the count returns to 0; ticks while paused do not count.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(threadAlive){
                    if(mIsResume && mRefreshInterval != -1){
                        mTimerCount++;
                        if(mTimerCount >= mRefreshInterval) {
                            // The count is reset even when the request is skipped for touch or
                            // scroll, so a skipped scan waits a full interval rather than retrying
                            // on the next tick.
                            if(!mStopRefresh && !mScrolling)
                                mHandler.sendEmptyMessage(REFRESHDETAIL);
                            mTimerCount = 0;
                        }
                    }
                    // Sleeps on every pass, paused or not, so threadAlive is checked about once a
                    // second.
                    SystemClock.sleep(1000);
                }
            }
        });
        mThread.start();

        // Loads the manufacturer table off the main thread when it has not been loaded yet; until
        // it is, onRecordClick refuses to start recording.
        if(OUILookup.getInstance().isWait2BInited()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "init OuiMap");
                    OUILookup.getInstance().initOuiMap(getApplicationContext());
                }
            }).start();
        }
        mBtnHelp = (Button) findViewById(R.id.btn_find_ap_help);
        // The help page is only offered for a Chinese locale; otherwise the button is removed from
        // the layout.
        if(LanguageUtil.isZh(getApplicationContext())){
            mBtnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ExplorerDetailActivity.class);
                    intent.putExtra("url", "https://www.jianshu.com/p/5e7dec85392a");
                    intent.putExtra("title", FindApActivity.this.getString(R.string.tool_find_ap_help));
                    startActivity(intent);
                }
            });
        }else{
            mBtnHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Each scan-results broadcast just queues a rebuild on mHandler, so the work happens on the
     * main thread in message order.
     */
    protected class WiFiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // Permission, location service and Wi-Fi checks run on every resume, so changes made while
        // the screen was hidden are caught.
        checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        CommonUtil.checkLocationService(this);
        CommonUtil.checkWifiEnableForScan(this);
        mIsResume = true;
        // Pairs with unregisterReceiver in onPause; unregistering a receiver that is not
        // registered throws, so these two calls must stay in step.
        registerReceiver(mWifiReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        // Stops the timer from counting and the handler from starting scans while the screen is
        // hidden.
        mIsResume = false;
        unregisterReceiver(mWifiReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the timer loop as soon as the screen starts finishing, before onDestroy runs.
        if(mThread.isAlive()){
            threadAlive = false;
        }
    }

    @Override
    protected void onDestroy() {
        threadAlive = false;
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up navigation simply finishes this screen.
                finish();
                break;
            case R.id.action_sort:
                showPopupWindow();
                break;
            case R.id.action_share:
                showShareWindow();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the whole expandable list into a bitmap through ShareUtil and hands it back to
     * ShareUtil to save and share, named with the find_ap string plus a timestamp that uses
     * underscores as separators.
     */
    private void saveScreen(View rootView) {
        // Checks the raw scan results rather than mChildList, so an empty last scan shows the
        // nothing-to-share message even if older groups remain.
        if (mWifiList == null || mWifiList.isEmpty()) {
            Snackbar.make(rootView, getString(R.string.nothing_to_share), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Requests a collection before allocating what may be a large bitmap of the full list.
        System.gc();
        Bitmap mBtmp;
        mBtmp = ShareUtil.createListBitmap(mExpLv);
        if (mBtmp != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
            String date = dateFormat.format(new Date());
            ShareUtil.picSaveAndShare(FindApActivity.this, rootView, mBtmp, FindApActivity.this.getString(R.string.find_ap) + date);
        } else {
            Snackbar.make(rootView, getString(R.string.nothing_to_share), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one row per access point, in the current mChildList order, to an .xls file in
     * FileOperationUtil's directory and shares it; rows come from every group, expanded or not.
     */
    private void saveExcel() {
        // Used only as the anchor for the error snackbar.
        View rootView = findViewById(R.id.linearLayout_detail_root) ;
        String directoryPath = FileOperationUtil.getExcelDirectory();
        File mDestDir = new File(directoryPath);
        if (!mDestDir.exists()) {
            mDestDir.mkdirs();
        }
        // The file name is the find_ap string followed by CommonUtil.getFormatDate() and .xls,
        // appended directly to the directory path.
        directoryPath = directoryPath + getString(R.string.find_ap)
                    + CommonUtil.getFormatDate() + ".xls";
        File mLogFile = new File(directoryPath);
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(mLogFile);
            WritableSheet sheet = workbook.createSheet("sheet1", 0);

            // jxl column widths are given in characters; SSID and manufacturer get the widest
            // columns.
            sheet.setColumnView(0,  32);
            sheet.setColumnView(1,  24);
            sheet.setColumnView(2,  32);
            sheet.setColumnView(3,  10);
            sheet.setColumnView(4,  10);
            sheet.addCell(new Label( 0,  0 , "SSID"));
            sheet.addCell(new Label( 1, 0,  "BSSID"));
            sheet.addCell(new Label( 2, 0,  "Manufacturer"));
            sheet.addCell(new Label( 3, 0,  "RSSI"));
            sheet.addCell(new Label( 4, 0,  "Channel"));
            // Row 0 holds the header, so ++idx puts the first entry on row 1; two groups of 2 and
            // 1 entries fill rows 1 to 3.
            int idx = 0;
            for(int i = 0; i < mChildList.size(); i++) {
                List<SsidData> beans = (List<SsidData>) mChildList.get(i);
                for(SsidData bean : beans){
                    sheet.addCell(new Label(0, ++idx, bean.getSsidName()));
                    sheet.addCell(new Label(1, idx, bean.getBSSID()));
                    sheet.addCell(new Label(2, idx, bean.getManufacturer()));
                    sheet.addCell(new Label(3, idx, String.valueOf(bean.getSignal())));
                    sheet.addCell(new Label(4, idx, String.valueOf(bean.getChannel())));
                }
            }
            // Nothing reaches the file until write; the share runs only after write and close both
            // succeed.
            workbook.write();
            workbook.close();
            ShareUtil.shareSingleFile(FindApActivity.this, directoryPath);
        }catch (Exception e){
            // Any exception while creating or writing the workbook lands here, so no share is
            // offered for a partial file.
            Snackbar.make(rootView, getString(R.string.excel_save_wrong), Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mChildList in the order of the given mode, notifies the adapter and restores
     * expanded groups. Synchronized like refreshDetail, which calls it at its end, so the two
     * never interleave on mChildList.
     */
    private synchronized void sortByType(int type){
        mSortType = type;
        // Starts from one group per SSID; the manufacturer modes discard this and rebuild from
        // mSsidDataManuMap.
        mChildList.clear();
        for(String key : mSsidDataMap.keySet()) {
            mChildList.add(mSsidDataMap.get(key));
        }

        // Each mode sorts whole groups with the matching CommonUtil comparator.
        if(mSortType == ORDER_BY_SSID_INVERT) {
            CommonUtil.SortBySsidGroupInvert mComparator = new CommonUtil.SortBySsidGroupInvert();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_SSID) {
            CommonUtil.SortBySsidGroup mComparator = new CommonUtil.SortBySsidGroup();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_CHANNEL) {
            CommonUtil.SortByChannel mComparator = new CommonUtil.SortByChannel();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_CHANNEL_INVERT){
            CommonUtil.SortByChannelInvert mComparator = new CommonUtil.SortByChannelInvert();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_SIGNAL) {
            CommonUtil.SortBySignal mComparator = new CommonUtil.SortBySignal();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_SIGNAL_INVERT) {
            CommonUtil.SortBySignalInvert mComparator = new CommonUtil.SortBySignalInvert();
            Collections.sort(mChildList, mComparator);
        }else if(mSortType == ORDER_BY_MANU) {
            // Manufacturer order sorts the per-manufacturer maps, then flattens each into its SSID
            // groups sorted by signal. For example A{x, y} and B{x} become A/x and A/y in signal
            // order, followed by B/x.
            mChildList.clear();
            for(String key : mSsidDataManuMap.keySet()) {
                mChildList.add(mSsidDataManuMap.get(key));
            }
            CommonUtil.SortByManu mComparator = new CommonUtil.SortByManu();
            Collections.sort(mChildList, mComparator);

            // A copy is needed because mChildList is cleared and refilled with the flattened
            // groups while iterating the sorted maps.
            ArrayList<Object> cl = new ArrayList<>();
            cl.addAll(mChildList);
            CommonUtil.SortBySignal BySingnal = new CommonUtil.SortBySignal();
            mChildList.clear();
            for(Object o : cl){
                ArrayList<Object> childList = new ArrayList<>();
                for(String key : ((HashMap<String, List<SsidData>>) o).keySet()) {
                    childList.add(((HashMap<String, List<SsidData>>) o).get(key));
                }
                Collections.sort(childList, BySingnal);
                mChildList.addAll(childList);
            }
        }else if(mSortType == ORDER_BY_MANU_INVERT) {
            // Same flattening as ORDER_BY_MANU, using the inverted manufacturer and signal
            // comparators.
            mChildList.clear();
            for(String key : mSsidDataManuMap.keySet()) {
                mChildList.add(mSsidDataManuMap.get(key));
            }
            CommonUtil.SortByManuInvert mComparator = new CommonUtil.SortByManuInvert();
            Collections.sort(mChildList, mComparator);

            ArrayList<Object> cl = new ArrayList<>();
            cl.addAll(mChildList);
            CommonUtil.SortBySignalInvert BySingnal = new CommonUtil.SortBySignalInvert();
            mChildList.clear();
            for(Object o : cl){
                ArrayList<Object> childList = new ArrayList<>();
                for(String key : ((HashMap<String, List<SsidData>>) o).keySet()) {
                    childList.add(((HashMap<String, List<SsidData>>) o).get(key));
                }
                Collections.sort(childList, BySingnal);
                mChildList.addAll(childList);
            }
        }else{
            // An unknown mode leaves the groups in HashMap key order.
            Log.d(TAG, "error !");
        }
        mSsidListExpAdapter.notifyDataSetChanged();
        mExpLv.setVisibility(View.VISIBLE);
        // Positions have changed, so expansion is reapplied from the SSID set; each position is
        // explicitly expanded or collapsed so expansion from the old order does not carry over.
        for (int i = 0; i < mChildList.size(); i++) {
            SsidData mBean = (SsidData) ((List) mChildList.get(i)).get(0);
            if(mExpGroupList.containsKey(mBean.getSsidName())) {
                mExpLv.expandGroup(i);
            }else {
                mExpLv.collapseGroup(i);
            }
        }
    }

    /**
     * Turns the latest scan results into SsidData entries, groups them by SSID and by
     * manufacturer, records them when recording is on, then reapplies the current sort.
     */
    private synchronized void refreshDetail(){
        // Skipped while the user touches or scrolls the list; the next results broadcast tries
        // again.
        if(mStopRefresh || mScrolling){
            return ;
        }
        //update wifi list
        mWifiList = CommonUtil.getScanResultList(getApplicationContext(), mWifiManager);

        // With no results the previous maps and mChildList are left as they were, only hidden
        // behind the hint text from CommonUtil.
        if (mWifiList == null || mWifiList.isEmpty()) {
            mTv.setVisibility(View.VISIBLE);
            mTVNoSsid.setText(CommonUtil.getNoScanResultHint(getApplicationContext(), mWifiManager));
            mExpLv.setVisibility(View.INVISIBLE);
            return ;
        }
        mTv.setVisibility(View.INVISIBLE);
        mExpLv.setVisibility(View.VISIBLE);

        // Both groupings are rebuilt from scratch, so access points that vanished from the scan
        // disappear from the list.
        mSsidDataMap.clear();
        mSsidDataManuMap.clear();
        for (Object beanObj : mWifiList) {
            ScanResult scanResult = (ScanResult)beanObj;
            // Manufacturer name from the OUI table, keyed by the BSSID as formatted by OUILookup;
            // it is also the key of mSsidDataManuMap and of the recording map.
            String manufacturer = OUILookup.getInstance().ouiLookup(getApplicationContext(), OUILookup.getInstance().formatForOuiLookup(scanResult.BSSID), false);
            SsidData bean = new SsidData();
            bean.setSsidName(scanResult.SSID);
            bean.setBSSID(scanResult.BSSID);
            bean.setCapabilities(scanResult.capabilities);
            bean.setChannel(WifiUtil.frequency2channel(scanResult.frequency));
            bean.setManufacturer(manufacturer);
            // channelWidth exists from API 23 and getWifiStandard from API 30, so older devices
            // leave those fields unset.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                bean.setChannelwidth(scanResult.channelWidth);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                bean.setWifiStandard(scanResult.getWifiStandard());
            // Marks the entry for the access point the device is connected to; the null check
            // avoids comparing against a missing connected BSSID.
            if(mWifiManager.getConnectionInfo().getBSSID() != null
                    && scanResult.BSSID.equals(mWifiManager.getConnectionInfo().getBSSID()))
                bean.setIsSelect(true);
            else
                bean.setIsSelect(false);

            bean.setSignal(scanResult.level);

            // While recording, each sighting is kept as manufacturer -> SSID -> BSSIDs for
            // saveRecordToFile.
            if(mRecording) {
                // Using the BSSID as a key counts each access point once per SSID however many
                // scans see it, keeping only its latest level.
                Map<String, Object> ssids = (Map<String, Object>) mManufacturerReocrd.get(manufacturer);
                if(ssids == null) {
                    ssids = new HashMap<>();
                    mManufacturerReocrd.put(manufacturer, ssids);
                }
                Map<String, Object> bssids = (Map<String, Object>) ssids.get(scanResult.SSID);
                if(bssids == null) {
                    bssids = new HashMap<>();
                    ssids.put(scanResult.SSID, bssids);
                }
                bssids.put(scanResult.BSSID, scanResult.level);
            }

            // Insertion keeps each SSID list in descending signal order: with [-40, -60, -70] and
            // a new -60, index passes -40 and stops at the existing -60, so the new entry lands at
            // 1, ahead of equal signals.
            if(mSsidDataMap.containsKey(scanResult.SSID)) {
                List<SsidData> beans = mSsidDataMap.get(scanResult.SSID);
                int index = 0;
                while(index < beans.size()) {
                    if (beans.get(index).getSignal() > bean.getSignal()) {
                        index++;
                    } else {
                        break;
                    }
                }
                beans.add(index, bean);
            }else {
                List<SsidData> beans = new ArrayList<>();
                beans.add(bean);
                mSsidDataMap.put(scanResult.SSID, beans);
            }

            // The manufacturer map uses the same ordered insertion one level deeper; the same
            // SsidData object goes into both maps.
            if(mSsidDataManuMap.containsKey(manufacturer)) {
                HashMap<String, List<SsidData>> ssidDataMap = mSsidDataManuMap.get(manufacturer);
                if(ssidDataMap.containsKey(scanResult.SSID)) {
                    List<SsidData> beans = ssidDataMap.get(scanResult.SSID);
                    int index = 0;
                    while(index < beans.size()) {
                        if (beans.get(index).getSignal() > bean.getSignal()) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    beans.add(index, bean);
                } else {
                    List<SsidData> beans = new ArrayList<>();
                    beans.add(bean);
                    ssidDataMap.put(scanResult.SSID, beans);
                }
            } else {
                HashMap<String, List<SsidData>> ssidDataMap = new HashMap<>();
                List<SsidData> beans = new ArrayList<>();
                beans.add(bean);
                ssidDataMap.put(scanResult.SSID, beans);
                mSsidDataManuMap.put(manufacturer, ssidDataMap);
            }
        }
        // Reapplies the mode the user last picked, so a refresh never changes the visible ordering
        // rule.
        sortByType(mSortType);
    }

    /**
     * Shows the sort menu below the spacer view; it stays open after a choice, so the arrows
     * update in place and a second tap reverses the order.
     */
    private void showPopupWindow() {
        View popupWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.find_ap_sort_menu, null);
        popupWindowView.setFocusable(false);

        final ImageView ivSsid = (ImageView) popupWindowView.findViewById(R.id.iv_sortby_ssidname);
        final ImageView ivSignal = (ImageView) popupWindowView.findViewById(R.id.iv_sortby_signal);
        final ImageView ivChannel = (ImageView) popupWindowView.findViewById(R.id.iv_sortby_channel);
        final ImageView ivManu = (ImageView) popupWindowView.findViewById(R.id.iv_sortby_manu);

        setSortIcon(ivSsid, ivSignal, ivChannel, ivManu);

        popupWindowView.findViewById(R.id.ll_sort_by_ssid).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickSort(v, ivSsid, ivSignal, ivChannel, ivManu);
                    }
                });

        popupWindowView.findViewById(R.id.ll_sort_by_signal).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickSort(v, ivSsid, ivSignal, ivChannel, ivManu);
                    }
                });

        popupWindowView.findViewById(R.id.ll_sort_by_channel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickSort(v, ivSsid, ivSignal, ivChannel, ivManu);
                    }
                });

        popupWindowView.findViewById(R.id.ll_sort_by_manu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickSort(v, ivSsid, ivSignal, ivChannel, ivManu);
                    }
                });

        // A focusable popup with a background drawable, so touching outside it dismisses it.
        PopupWindow popWindow = new PopupWindow(popupWindowView,  LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popWindow.setElevation(1);
        }
        // Returning false lets touches reach the popup's own views normally.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black_alpha));
        popWindow.showAsDropDown(findViewById(R.id.spacer)); // 点击弹窗相对它的位置
    }

    /**
     * Shows only the arrow of the key in use. For SSID, signal and manufacturer the up arrow marks
     * the inverted mode; for channel it marks ORDER_BY_CHANNEL, matching the icons onClickSort
     * sets.
     */
    private void setSortIcon(ImageView ivSsid, ImageView ivSignal, ImageView ivChannel, ImageView ivManu) {
        switch (mSortType) {
            case ORDER_BY_SSID:
            case ORDER_BY_SSID_INVERT:
                ivSsid.setVisibility(View.VISIBLE);
                ivSignal.setVisibility(View.INVISIBLE);
                ivChannel.setVisibility(View.INVISIBLE);
                ivManu.setVisibility(View.INVISIBLE);
                if (mSortType == ORDER_BY_SSID_INVERT) {
                    ivSsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
                } else {
                    ivSsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
                }
                break;

            case ORDER_BY_SIGNAL:
            case ORDER_BY_SIGNAL_INVERT:
                ivSsid.setVisibility(View.INVISIBLE);
                ivSignal.setVisibility(View.VISIBLE);
                ivChannel.setVisibility(View.INVISIBLE);
                ivManu.setVisibility(View.INVISIBLE);
                if (mSortType == ORDER_BY_SIGNAL_INVERT) {
                    ivSignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
                } else {
                    ivSignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
                }
                break;

            case ORDER_BY_CHANNEL:
            case ORDER_BY_CHANNEL_INVERT:
                ivSsid.setVisibility(View.INVISIBLE);
                ivSignal.setVisibility(View.INVISIBLE);
                ivChannel.setVisibility(View.VISIBLE);
                ivManu.setVisibility(View.INVISIBLE);
                if (mSortType == ORDER_BY_CHANNEL) {
                    ivChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
                } else {
                    ivChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
                }
                break;

            case ORDER_BY_MANU:
            case ORDER_BY_MANU_INVERT:
                ivSsid.setVisibility(View.INVISIBLE);
                ivSignal.setVisibility(View.INVISIBLE);
                ivChannel.setVisibility(View.INVISIBLE);
                ivManu.setVisibility(View.VISIBLE);
                if (mSortType == ORDER_BY_MANU_INVERT) {
                    ivManu.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
                } else {
                    ivManu.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
                }
                break;
        }
    }

    /**
     * Tapping the active key flips it to its partner; tapping another key starts at ORDER_BY_SSID,
     * ORDER_BY_SIGNAL or ORDER_BY_MANU, but at ORDER_BY_CHANNEL_INVERT for channel. From
     * ORDER_BY_SIGNAL, one tap on signal gives ORDER_BY_SIGNAL_INVERT and a second tap goes back.
     */
    private void onClickSort(View v, ImageView ivSsid, ImageView ivSignal, ImageView ivChannel, ImageView ivManu) {
        if (v.getId() == R.id.ll_sort_by_ssid) {
            ivSsid.setVisibility(View.VISIBLE);
            ivSignal.setVisibility(View.INVISIBLE);
            ivChannel.setVisibility(View.INVISIBLE);
            ivManu.setVisibility(View.INVISIBLE);
            int sortTag;
            if (mSortType == ORDER_BY_SSID) {
                sortTag = ORDER_BY_SSID_INVERT;
                ivSsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
            } else {
                sortTag = ORDER_BY_SSID;
                ivSsid.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
            }
            // sortByType stores the new mode in mSortType, so the next tap compares against it.
            sortByType(sortTag);
        } else if (v.getId() == R.id.ll_sort_by_signal) {
            ivSsid.setVisibility(View.INVISIBLE);
            ivSignal.setVisibility(View.VISIBLE);
            ivChannel.setVisibility(View.INVISIBLE);
            ivManu.setVisibility(View.INVISIBLE);
            int sortTag;
            if (mSortType == ORDER_BY_SIGNAL) {
                sortTag = ORDER_BY_SIGNAL_INVERT;
                ivSignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
            } else {
                sortTag = ORDER_BY_SIGNAL;
                ivSignal.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
            }
            sortByType(sortTag);
        } else if (v.getId() == R.id.ll_sort_by_channel) {
            ivSsid.setVisibility(View.INVISIBLE);
            ivSignal.setVisibility(View.INVISIBLE);
            ivChannel.setVisibility(View.VISIBLE);
            ivManu.setVisibility(View.INVISIBLE);
            int sortTag;
            if (mSortType == ORDER_BY_CHANNEL_INVERT) {
                sortTag = ORDER_BY_CHANNEL;
                ivChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
            } else {
                sortTag = ORDER_BY_CHANNEL_INVERT;
                ivChannel.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
            }
            sortByType(sortTag);
        } else if (v.getId() == R.id.ll_sort_by_manu) {
            ivSsid.setVisibility(View.INVISIBLE);
            ivSignal.setVisibility(View.INVISIBLE);
            ivChannel.setVisibility(View.INVISIBLE);
            ivManu.setVisibility(View.VISIBLE);
            int sortTag;
            if (mSortType == ORDER_BY_MANU) {
                sortTag = ORDER_BY_MANU_INVERT;
                ivManu.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_up));
            } else {
                sortTag = ORDER_BY_MANU;
                ivManu.setImageDrawable(getResources().getDrawable(R.drawable.icon_sort_down));
            }
            sortByType(sortTag);
        }
    }

    /**
     * Toggles recording of manufacturer sightings and updates the button icon; stopping writes the
     * collected data and starts an empty map for the next run.
     */
    public void onRecordClick(View view) {
        if(!mRecording){
            // A new run may not start while the previous one is still being written.
            if(!resultSaved){
                Toast.makeText(getApplicationContext(),"not yet saved! wait...", Toast.LENGTH_LONG).show();
                return;
            }
            // Recording is keyed by manufacturer name, so it waits until the OUI table is loaded.
            if(OUILookup.getInstance().isWait2BInited()){
                Toast.makeText(getApplicationContext(),"oui table is not yet initialized! wait a min...", Toast.LENGTH_LONG).show();
                return;
            }
            mRecording = true;
            mFab.setImageResource(R.drawable.icon_on);
        }else {
            mRecording = false;
            mFab.setImageResource(R.drawable.icon_off);
            // Saved before the map is replaced, so the file holds every sighting of the run that
            // just ended.
            saveRecordToFile();
            mManufacturerReocrd = new HashMap<>();
            System.gc();
        }
    }

    /**
     * Offers image or spreadsheet export; each choice shows the progress dialog and posts
     * MSG_SHARE_START 100 ms later, giving the dialog time to appear before the export occupies
     * the main thread.
     */
    private void showShareWindow() {
        View shareWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ping_share_menu, null);
        shareWindow.setFocusable(false);
        shareWindow.findViewById(R.id.textView_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExportType = 1;
                mProgressDialog.setMessage(getString(R.string.generating_pic));
                mProgressDialog.show();
                mHandler.sendEmptyMessageDelayed(MSG_SHARE_START, 100);
            }
        });
        shareWindow.findViewById(R.id.textView_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExportType = 2;
                mProgressDialog.setMessage(getString(R.string.generating_excel));
                mProgressDialog.show();
                mHandler.sendEmptyMessageDelayed(MSG_SHARE_START, 100);
            }
        });
        PopupWindow popWindow = new PopupWindow(shareWindow, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.color.gray245));
        popWindow.showAsDropDown(findViewById(R.id.spacer)); // 点击弹窗相对它的位置
    }

    /**
     * Writes the recording as manufacturer, SSID and number of distinct BSSIDs seen, one row per
     * manufacturer/SSID pair, into an .xls file in a record_data folder on external storage.
     */
    private void saveRecordToFile() {
        // resultSaved is false for the whole write and set back to true even when writing fails,
        // since the catch block does not return.
        resultSaved = false;
        String directoryPath =  Environment.getExternalStorageDirectory()+"/wifim";
        File mDestDir = new File(directoryPath);
        if (!mDestDir.exists()) {
            mDestDir.mkdirs();
        }
        directoryPath = directoryPath + "/record_data";
        mDestDir = new File(directoryPath);
        if (!mDestDir.exists()) {
            mDestDir.mkdirs();
        }
        // The file name combines a fixed prefix with CommonUtil.getFormatDate(), so each save
        // creates a new file.
        directoryPath += "/" + "manufacturer@" + CommonUtil.getFormatDate() + ".xls";
        File mLogFile = new File(directoryPath);

        try {
            WritableWorkbook workbook = Workbook.createWorkbook(mLogFile);
            WritableSheet sheet = workbook.createSheet("ooxx", 0);
            sheet.setColumnView(0,  128);
            sheet.setColumnView(1, 128);
            sheet.setColumnView(2,  24);

            sheet.addCell(new Label( 0,  0 , "manufacture"));
            sheet.addCell(new Label( 1, 0,  "ssid"));
            sheet.addCell(new Label( 2, 0,  "bssid count"));

            // Row 0 holds the header; a manufacturer with SSIDs x (3 BSSIDs) and y (1 BSSID)
            // yields rows 1 and 2 with counts 3 and 1.
            int index = 0;
            for(String manufacture : mManufacturerReocrd.keySet()){
                Map<String, Object> ssids = (Map<String, Object>)mManufacturerReocrd.get(manufacture);
                for(String ssid : ssids.keySet()){
                    sheet.addCell(new Label(0, ++index, manufacture));
                    sheet.addCell(new Label(1, index, ssid));
                    sheet.addCell(new Label(2, index, String.valueOf(((Map<String, Object>)ssids.get(ssid)).size())));
                }
            }
            // The data only reaches the file on write; the success toast is shown only after write
            // and close both return.
            workbook.write();
            workbook.close();
            Toast.makeText(getApplicationContext(),getString(R.string.save1), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            // Failure is reported with a toast here because this method can run without a snackbar
            // anchor.
            Toast.makeText(getApplicationContext(), getString(R.string.excel_save_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        resultSaved = true;
    }
}
