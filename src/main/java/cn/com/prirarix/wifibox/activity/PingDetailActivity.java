/*
 * Runs a repeated single-packet ping against one address, shows each result as a bar chart or an
 * expandable list together with sent, received, loss and average-delay figures, and can save the
 * run to a database and export it as a shared spreadsheet. Each round, pingStart runs one
 * /system/bin/ping on a worker thread, two StreamGobbler threads collect its output into
 * mPingOutputBuf, and a PINGFINISHED message brings control back to mHandler on the main thread,
 * which calls parsePingResult and then decides whether to start the next round. When the system
 * ping keeps failing before it has ever produced recognised output, a lite mode measures delay
 * through CommonUtil.pingBySystem instead. History mode loads a stored run by its start time and
 * only displays it. Counters such as mIdx, mRecvPkts and mTotalDelay are shared by these stages
 * and, during a live run, change only in parsePingResult.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterExpPingList;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.common.PingResult;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.database.PingResultCommit;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jaredrummler.android.device.DeviceName;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Implements the chart selection listener so that initChart can register the activity itself with
 * mChart.
 */
public class PingDetailActivity extends AppCompatActivity implements OnChartValueSelectedListener {

    private ImageView mGif;
    private TextView mTvPingStatus;
    private TextView mTvPingTime;
    private FloatingActionButton mFabChange;
    private ExpandableListView mExpandableListView;
    private BarChart mChart;
    private float mDensity;

    /**
     * Used as the log tag and also passed to MyAMapLocationListener in initLocation.
     */
    private final String TAG = "QQ";
    /**
     * Message codes handled by mHandler; the literal codes 707 and 708 are handled there as well
     * and fill the lite-mode delays.
     */
    private final int PINGFINISHED = 2;
    private final int LOCATION_COMFIRM = 3;
    private final int LOCATION_CANCEL = 4;
    private final int SQLFINISH = 5;
    private final int NOTIFY_LITE_PING = 6;

    /**
     * Cleared in finish(); StreamGobbler threads and the database insert loop check it and stop
     * once it is false.
     */
    private boolean threadAlive = true;
    /**
     * mIdx is the 1-based index the next recorded result will get, so in a live run it is one more
     * than the number of results recorded; in history mode it holds the stored total instead.
     */
    private int mIdx = 1, mBytesMin, mBytesMax;
    private int mBytes, mCurrentByteCount;
    private int mRecvPkts;
    private int mPingNum;                     // 用户设置的ping包数量
    private int mPingCount = 1;
    private int mAvgDelay, mTotalDelay;
    private int fabMode = 1;               //SW_CHART:表示当前模式为图形模式，SW_LIST:表示当前模式为列表模式
    /**
     * Seconds between rounds; multiplied by 1000 for Thread.sleep and for the reply-IP animation
     * length.
     */
    private float mInterval;
    private String mIp, mStartTime, mPingOutputTime;
    /**
     * mPingOutputFlag turns true once a reader thread sees a summary or error line, telling
     * pingStart the buffer is complete enough to parse.
     */
    private boolean mPingOutputFlag, mPingStoped, mPingNoStop;
    /**
     * mIsFirst lets the very first round skip the interval sleep; mMenusInvalide makes menu clicks
     * fall through to super while the database save runs.
     */
    private boolean mPingCompleted, mIsHistory, mIsFirst = true, mIsPaused, mMenusInvalide;
    private String mLocal = "";
    /**
     * Written by the ping worker thread and read by pingStop on the main thread to kill a running
     * ping.
     */
    private Process pingProcess = null;
    private AlertDialog mDialog;
    private LinearLayout mLLShare;
    private TextView mTVDestIp;              //目标IP
    private TextView mTVReplyIp;             //回应节点的IP
    private TextView mTVMin;
    private TextView mTVMax;
    private TextView mTVSendPkts;            //发送的包
    private TextView mTVRecvPkts;            //接收到的包
    private TextView mTVPer;                 //丢包率
    private TextView mTVAvgDelay;            //平均延迟
    /**
     * Decides whether the action item reads as "finish" or "share", and makes mHandler ignore late
     * PINGFINISHED messages.
     */
    private boolean mIsAllFinished;
    private int mExportType;

    private final int SW_CHART = 1, SW_LIST = 2, PING_IN_PROGRESS = -1;
    private final int PING_SUCCEED = 0, PING_FAILED = 1;
    /**
     * Passed to pingBySystem as the timeout and used as the starting minimum in refreshChart, so a
     * minimum still equal to it means no reply was seen.
     */
    private final int VALUE_AS_TIMEOUT = 5000;
    /**
     * Both are set by the worker thread: pingStatus picks the branch in parsePingResult, status is
     * the process exit code sent in the message.
     */
    private int pingStatus, status;
    /**
     * Cleared at the start of each round and filled by both StreamGobbler threads, one line after
     * another with no separators.
     */
    private StringBuilder mPingOutputBuf = new StringBuilder();
    private AdapterExpPingList mAdapterExpPingList;
    private List<PingResult> mPingResultList = new ArrayList<>();
    private PingResultCommit mPingResultCommit;
    private int mPingDataType;
    /**
     * Millisecond timestamp stored with each result and written to the spreadsheet.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("MM-dd@E,HH:mm:ss.SSS");
    /**
     * Maximum number of bars visible at once; also used to compute where refreshChart scrolls the
     * view.
     */
    private int MAX_VISIBLE_X_RANGE = 500;
    /**
     * mPingAvailable is only ever set to true, by a reader thread that sees recognised ping
     * output; once true, failed runs no longer fall back to pingLite.
     */
    private boolean mLiteMode, mPingAvailable;
    /**
     * Counts failed system-ping runs while ping has not yet been seen to work; reset to 0 by any
     * successful run.
     */
    private int mFailedTimes;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * While the run is live the share item is shown as a text-only "finish" action; once
     * mIsAllFinished is set it becomes the share icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mIsAllFinished) {
            menu.findItem(R.id.action_share).setTitle(getString(R.string.finish));
            menu.findItem(R.id.action_share).setIcon(null);
        } else {
            menu.findItem(R.id.action_share).setTitle(getString(R.string.share));
            menu.findItem(R.id.action_share).setIcon(getResources().getDrawable(R.drawable.icon_share));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Ignores home and share clicks while the database save dialog is showing.
        if (mMenusInvalide) return super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
        } else if (item.getItemId() == R.id.action_share) {
            if (mIsAllFinished) {
                saveCheck();
            } else {
                pingStop();
                pingStopped();
                // mIdx is one past the last recorded result, so mIdx - 1 is the number of results;
                // both values are captured before the save thread starts.
                final int finalIdx = this.mIdx - 1;
                final int finalRecv = this.mRecvPkts;
                mIsAllFinished = true;

                //如果不是历史界面，则执行数据库插入操作
                if (!mIsHistory) {
                    // The dialog is shown before setContentView so that the custom layout can
                    // replace its content; SQLFINISH later cancels it.
                    mDialog = new AlertDialog.Builder(this).create();
                    mDialog.show();
                    mDialog.setContentView(R.layout.loading_process_dialog_color);
                    TextView textView = (TextView) mDialog.findViewById(R.id.loading_text);
                    textView.setText(getString(R.string.record_saving));
                    mMenusInvalide = true;

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 拷贝一个ping结果列表，以防其他线程更改原来的列表
                            List<PingResult> tmpList = new ArrayList<>();
                            tmpList.addAll(mPingResultList);

                            // Every stored row gets the same total (i) and lost count (i - j);
                            // neither value changes inside the loop.
                            int i = finalIdx, j = finalRecv;
                            for (PingResult pr : tmpList) {
                                // Checked before each insert so that leaving the screen stops the
                                // save part-way without posting SQLFINISH.
                                if (threadAlive) {
                                    mPingResultCommit.insert(pr, mStartTime, mIp, String.valueOf(i), String.valueOf(i - j), mAvgDelay);
                                } else return;
                            }
                            mHandler.sendEmptyMessage(SQLFINISH);
                        }
                    });
                    thread.start();
                }
                // Rebuilds the menu so that onPrepareOptionsMenu now shows the share action.
                this.invalidateOptionsMenu();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on the main thread, so all view updates driven from worker threads pass through
     * here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PINGFINISHED) {
                Log.d(TAG, "ping finished, code " + msg.getData().getLong("status") + " content:\n" + mPingOutputBuf.toString());
                // A round stopped by pause or finish still posts PINGFINISHED; this guard drops it
                // so it is neither parsed nor followed by another round.
                if (!threadAlive || mIsPaused || mIsAllFinished) {
                    Log.d(TAG, "finished or mIsPaused");
                    return;
                }

                // Must run before the checks below, because it advances mIdx and, in byte mode,
                // mBytes.
                parsePingResult(msg);           // 解析本次的数据

                if (mPingDataType == 1) {       // by byte mode
                    if (!mIsPaused) {
                        // Byte mode keeps going until the size passes mBytesMax; for example with
                        // min 56 and max 58, sizes 56, 57 and 58 are recorded, mBytes becomes 59
                        // and the run stops.
                        if (mBytes <= mBytesMax) {
                            // Cleared so a later pause does not try to kill the process that has
                            // already exited.
                            pingProcess = null;
                            pingStart(mIp);
                        } else pingStopped();     //ping完所有给定包或手动停止了ping
                    }
                } else {                                // by count mode
                    if (!mIsPaused) {
                        // Count mode with mPingNum 3 records indexes 1, 2 and 3; after the third,
                        // mIdx is 4, which fails this test, so pingStopped runs.
                        if (!mPingNoStop && mIdx <= mPingNum) {
                            pingProcess = null;
                            pingStart(mIp);         // by count start next ping
                        } else if (mPingNoStop) {
                            pingProcess = null;
                            pingStart(mIp);         // for no stop mode, start next
                        } else pingStopped();

                    }
                }
            } else if (msg.what == LOCATION_COMFIRM) {
                // Shows the location text in the status line, cut to 31 characters, the same limit
                // save2Excel applies to the sheet name.
                if (mLocal != null) {
                    String tmp = mLocal;
                    if (mLocal.length() > 31) {
                        tmp = mLocal.substring(0, 31);
                    }
                    mTvPingStatus.setText(tmp);
                    mTvPingStatus.setBackgroundResource(R.color.transparent);
                }
                mTvPingTime.setVisibility(View.VISIBLE);
                mTvPingTime.setText(mStartTime);
                save2Excel();       //保存为EXCEL并转发
            } else if (msg.what == LOCATION_CANCEL) {
                // 取消时不做处理
            } else if (msg.what == SQLFINISH) {
                // Closes the save dialog opened in onOptionsItemSelected and re-enables the menu.
                mDialog.cancel();
                mMenusInvalide = false;
                Snackbar.make(findViewById(R.id.linearLayout_detail_root), getString(R.string.ping_saved), Snackbar.LENGTH_LONG).show();
            } else if (msg.what == 707) {
                mAVDelay = msg.getData().getDouble("dt");
                mAVDone = true;
            } else if (msg.what == 708) {
                m80Delay = msg.getData().getDouble("dt");
                m80Done = true;
            } else if (msg.what == NOTIFY_LITE_PING) {
                Toast.makeText(getApplicationContext(), getString(R.string.ping_unused), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_detail);

        initLocation();

        mPingResultCommit = new PingResultCommit(getApplicationContext());

        // Live runs read their settings from the intent extras; history runs read only the start
        // time and load the rest through PingResultCommit.
        Bundle bundle = getIntent().getExtras();
        mStartTime = bundle.getString("time");
        mIsHistory = bundle.getBoolean("is_history");
        if (!mIsHistory) {
            mIp = bundle.getString("ip");
            mInterval = bundle.getFloat("interval");
            mBytes = bundle.getInt("bytes");
            mPingNoStop = bundle.getBoolean("no_stop");
            mPingNum = bundle.getInt("num");
            mPingDataType = bundle.getInt("data_type");

            mBytesMin = bundle.getInt("bytes_min");
            mBytesMax = bundle.getInt("bytes_max");
        } else {
            PingResultHistory pingResultHistory;
            pingResultHistory = mPingResultCommit.getInfoByStartTime(mStartTime);
            mIp = pingResultHistory.getmAddr();

            mPingResultList = pingResultHistory.getmPingResultList();
            // In history mode mIdx is the stored total, not total plus one, which is why
            // pingAnalyse and save2Excel adjust for mIsHistory.
            mIdx = pingResultHistory.getmTotal();
            mRecvPkts = mIdx - pingResultHistory.getmLost();

        }


        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(mIp);
        }
        mTVDestIp = (TextView) findViewById(R.id.textView_dest_ip);
        mTVReplyIp = (TextView) findViewById(R.id.textView_reply_ip);

        mGif = (ImageView) findViewById(R.id.gif);
        String mModel = DeviceName.getDeviceName();
        ((TextView) findViewById(R.id.textView_phone_type)).setText(mModel);
        mTVMin = (TextView) findViewById(R.id.textView_min);
        mTVMax = (TextView) findViewById(R.id.textView_max);
        mTVSendPkts = (TextView) findViewById(R.id.textView_send_value);
        mTVRecvPkts = (TextView) findViewById(R.id.textView_recv_value);
        mTVPer = (TextView) findViewById(R.id.textView_per_value);
        mTVAvgDelay = (TextView) findViewById(R.id.textView_delay_value);

        mChart = (BarChart) findViewById(R.id.barChart);
        mDensity = getResources().getDisplayMetrics().density;
        initChart();

        mTvPingStatus = (TextView) findViewById(R.id.tv_ping_status);
        mTvPingTime = (TextView) findViewById(R.id.tv_ping_time);
        mFabChange = (FloatingActionButton) findViewById(R.id.fab_change);
        mFabChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabSwitchButtonClick(v);
            }
        });

        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        mAdapterExpPingList = new AdapterExpPingList(getApplicationContext(), mPingResultList);
        mExpandableListView.setAdapter(mAdapterExpPingList);
        mExpandableListView.setGroupIndicator(null);              // 消除系统的箭头图片


        if (!mIsHistory) {
            // Any data type other than 0 starts from mBytesMin; parsePingResult raises mBytes only
            // when the type is 1.
            if(mPingDataType != 0){     // 按字节数ping时，初始的byte数等于最小值
                mBytes = mBytesMin;
            }
            mTvPingStatus.setText(getString(R.string.pause_ping));
            mGif.setImageResource(R.drawable.ping_progress);
            // Toggles pause: pausing kills the running process, and resuming starts a fresh round,
            // which sleeps one interval first because mIsFirst is already false.
            mTvPingStatus
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mIsPaused) {
                                mIsPaused = true;
                                pingStop();
                                mTvPingStatus.setText(getString(R.string.continue_ping));
                                mGif.setImageResource(R.drawable.ping_paused);
                            } else {
                                mIsPaused = false;
                                mPingStoped = false;
                                pingStart(mIp);
                                mTvPingStatus.setText(getString(R.string.pause_ping));
                                mGif.setImageResource(R.drawable.ping_progress);
                            }
                        }
                    });
            // Starts the first round; its result is discarded by parsePingResult through
            // ignoreFirst.
            pingStart(mIp);
        } else {
            // History mode shows the stored results once, fills the totals through refreshCommon,
            // and calls pingStopped only to show the quality rating and refresh the menu.
            mGif.setImageResource(R.drawable.ping_paused);
            mIsAllFinished = true;
            mTvPingTime.setVisibility(View.VISIBLE);
            mTvPingTime.setText(mStartTime);
            mPingCompleted = true;
            refreshCommon();
            if (fabMode == SW_CHART) {
                refreshChart();
            } else {
                refreshList();
            }
            pingStopped();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client started in initLocation.
        mLocationClient.onDestroy();
    }

    private AMapLocationClient mLocationClient = null;
    /**
     * Case 0 carries an AMapLocation in msg.obj whose description becomes the default location
     * text; both case 0 and case 1 stop further location updates.
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AMapLocation loc = (AMapLocation) msg.obj;
                    mLocationClient.stopLocation();
                    mLocal = loc.getDescription();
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
     * Starts locating as soon as the screen opens, so a description can be ready by the time the
     * user shares.
     */
    private void initLocation() {
        MyAMapLocationListener locationListener = new MyAMapLocationListener(mLocationHandler, TAG);
        mLocationClient = LocationUtil.initLocationClient(getApplicationContext(), locationListener);
        mLocationClient.startLocation();
    }


    /**
     * Sets up a non-interactive bar chart with one left axis from 0 to 30 ms in five labels;
     * refreshChart raises the top when a delay exceeds it.
     */
    private void initChart() {

        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");

        // With a maximum of 0, no value labels are drawn over the bars.
        mChart.setMaxVisibleValueCount(0);

        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);

        // Touch, drag and scaling are all disabled, so the chart only changes through
        // refreshChart.
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);

        mChart.setNoDataText(getString(R.string.no_record));


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(30f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setLabelCount(5, true);

        leftAxis.enableGridDashedLine(10f, 30f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLimitLinesBehindData(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setTextColor(getResources().getColor(R.color.Dark5c));

        // add a nice and smooth animation
        mChart.animateX(2500);
    }


    /**
     * Results for lite mode: pingLite resets these, and the 707 and 708 handler branches fill them
     * in.
     */
    private double mAVDelay, m80Delay;
    private boolean m80Done, mAVDone;

    /**
     * 刷新公共视图
     */
    private void refreshCommon() {
        // Reply and destination addresses come from the newest result at index 0, and are shown
        // only when that result has them.
        String tmpDestIp = mPingResultList.get(0).getDestIp();
        if (!TextUtils.isEmpty(tmpDestIp)) {
            mTVDestIp.setText(tmpDestIp);
        }
        String tmpReplyIp = mPingResultList.get(0).getFromIp();
        if (!TextUtils.isEmpty(tmpReplyIp)) {
            mTVReplyIp.setText(tmpReplyIp);
        }

        /* 更新发送包信息、接收包信息、丢包率 */
        mTVSendPkts.setText(String.valueOf(mIdx));
        mTVRecvPkts.setText(String.valueOf(mRecvPkts));
        DecimalFormat df = new DecimalFormat("######0.00");
        // Loss percentage: 10 sent with 9 received gives 10.00%, which fails the per < 10 test and
        // is coloured terrible.
        double per = ((double) (mIdx - mRecvPkts) / (double) mIdx) * 100;
        mTVPer.setText(df.format(per) + "%");
        if (per < 3) {
            mTVPer.setTextColor(getResources().getColor(R.color.excellent));
        } else if (per < 10) {
            mTVPer.setTextColor(getResources().getColor(R.color.average));
        } else {
            mTVPer.setTextColor(getResources().getColor(R.color.terrible));
        }
        for (PingResult pr : mPingResultList) {
            // This adds onto the current mTotalDelay instead of resetting it, and truncates each
            // addition to int. Timeout entries are stored as -1 and are left out, as in a live run.
            if (pr.getDelay() != -1) mTotalDelay += pr.getDelay();
        }

        // Integer average, e.g. a total of 151 over 3 replies shows 50 ms, which is not below 50
        // and so gets the average colour.
        if (mRecvPkts > 0) {
            mAvgDelay = mTotalDelay / mRecvPkts;
        } else {
            mAvgDelay = 0;
        }
        mTVAvgDelay.setText(mAvgDelay + " ms");
        if (mAvgDelay < 50) {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.excellent));
        } else if (mAvgDelay < 100) {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.average));
        } else {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.terrible));
        }
    }

    /**
     * 刷新图形界面
     */
    private synchronized void refreshChart() {
        // The list is newest-first; bars are laid out so that the newest result is at the right
        // end of the x axis.
        ArrayList<String> xVals = new ArrayList<>();

        ArrayList<BarEntry> tmpEntries = new ArrayList<BarEntry>();
        // maxVal starts at 0, so timeouts stored as -1 never become the maximum; minVal starts at
        // the timeout value and skips -1 explicitly.
        double maxVal = 0;
        double minVal = VALUE_AS_TIMEOUT;
        int minDelayPos = -1, maxDelayPos = -1;
        for (int i = 0; i < mPingResultList.size(); i++) {
            PingResult tmpPr = mPingResultList.get(i);
            // With equal delays, only the first (newest) occurrence is marked, because the
            // comparisons are strict.
            if (tmpPr.getDelay() > maxVal) {
                maxVal = tmpPr.getDelay();
                maxDelayPos = i;
            }
            if (tmpPr.getDelay() != -1 && tmpPr.getDelay() < minVal) {
                minVal = tmpPr.getDelay();
                minDelayPos = i;
            }
            //将序列号插入到xVals中，从大到小排列，序列号最大的排在最前面
            xVals.add(0, tmpPr.getIdx() + "");
            // -1 表示超时，此处将其显示为0
            tmpEntries.add(new BarEntry(tmpPr.getDelay() == -1 ? 0 : (float) tmpPr.getDelay(), mPingResultList.size() - i - 1));
        }

        BarDataSet set1 = new BarDataSet(tmpEntries, "");

        // Colours follow the list position i, the same order in which the entries were added; when
        // one bar is both minimum and maximum, the minimum colour wins.
        int[] colors = new int[mPingResultList.size()];
        for (int i = 0; i < colors.length; i++) {
            if (i == minDelayPos) {
                colors[i] = getResources().getColor(R.color.ping_min);
            } else if (i == maxDelayPos) {
                colors[i] = getResources().getColor(R.color.ping_max);
            } else {
                colors[i] = getResources().getColor(R.color.ping_normal);
            }
        }

        set1.setColors(colors);

        set1.notifyDataSetChanged();

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        // The average line uses the integer mAvgDelay worked out by parsePingResult or
        // refreshCommon.
        LimitLine llAverage = new LimitLine(mAvgDelay, "");
        llAverage.setLineWidth(1f);
        llAverage.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llAverage.setLineColor(getResources().getColor(R.color.ping_average));
        llAverage.setTextColor(getResources().getColor(R.color.ping_average));
        llAverage.setTextSize(10f);
        llAverage.setLabel(getString(R.string.avg_delay));


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(llAverage);

        // The axis top only grows; a later run with smaller delays keeps the larger maximum.
        if (maxVal > leftAxis.getAxisMaximum()) {
            leftAxis.setAxisMaxValue((float) maxVal);
        }

        mChart.getLegend().setEnabled(false);
        mChart.setData(data);

        mChart.setVisibleXRangeMaximum(MAX_VISIBLE_X_RANGE - 0);
        mChart.notifyDataSetChanged();
        // Scrolls so the newest bars at the right end are in view; for 600 bars the view starts
        // near x index 101.
        mChart.moveViewTo(data.getXValCount() - MAX_VISIBLE_X_RANGE + 1, (float)(maxVal / 2.0), YAxis.AxisDependency.LEFT);

        /* update the values of MAX-Value and MIN-Value */

        DecimalFormat df = new DecimalFormat("######0.00");

        // Zero means no reply was recorded, and a minimum still at 5000 means none was found
        // either, so both show a dash.
        if (maxVal == 0) {
            mTVMax.setText("-");
        } else {
            mTVMax.setText(df.format(maxVal) + " ms");
        }
        if (minVal == 5000) {
            mTVMin.setText("-");
        } else {
            mTVMin.setText(df.format(minVal) + " ms");
        }
    }

    /**
     * 刷新列表
     */
    private synchronized void refreshList() {
        // The adapter was built on mPingResultList, and results are added to that same list, so
        // notifying is enough to show them.
        mAdapterExpPingList.notifyDataSetChanged();
    }

    /**
     * 点击悬浮按钮进行切换的响应函数
     */
    private void fabSwitchButtonClick(View v) {
        // Switches the view and refreshes the one that becomes visible, since only the visible
        // view is refreshed after each result.
        if (fabMode == SW_CHART) {
            mFabChange.setImageResource(R.drawable.btn_switch_list);
            switchBetweenChartAndList(SW_LIST);
            refreshList();
        } else {
            mFabChange.setImageResource(R.drawable.btn_switch_chart);
            switchBetweenChartAndList(SW_CHART);
            refreshChart();
        }
    }

    /**
     * 切换ping内容展示模式（图形 / 列表）
     *
     * @param newMode 新的模式
     */
    private void switchBetweenChartAndList(int newMode) {
        // Uses INVISIBLE rather than GONE, so both views keep their layout space.
        if (newMode == SW_CHART) {
            findViewById(R.id.linearLayout_chart).setVisibility(View.VISIBLE);
            findViewById(R.id.expandableListView).setVisibility(View.INVISIBLE);
            fabMode = SW_CHART;
        } else if (newMode == SW_LIST) {
            findViewById(R.id.linearLayout_chart).setVisibility(View.INVISIBLE);
            findViewById(R.id.expandableListView).setVisibility(View.VISIBLE);
            fabMode = SW_LIST;
        }
    }

    @Override
    public void finish() {
        // Kills any running ping and clears threadAlive, which ends the reader threads and any
        // database insert still running.
        super.finish();
        pingStop();
        threadAlive = false;
    }

    /**
     * 退出ping详情界面的对话框
     */
    private void showExitDialog() {
        // Once the run is complete, exiting needs no confirmation; otherwise the user must confirm
        // leaving the running ping.
        if (mPingCompleted) {        //正常结束ping
            finish();
        } else {                     //有ping包正在发送
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notify);
            builder.setMessage(getString(R.string.terminal_ping));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    PingDetailActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 监听返回键的按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press is handled, so holding the key does not open several dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取正在运行的ping进程的PID
     *
     * @param ping 进程
     *
     * @return pid 进程ID
     */
    private int getPId(Process ping) {
        int pid = 0;
        String str = ping.toString();
        try {
            // This reads the digits after the first '=', e.g. "Process[pid=1234]" or
            // "Process[pid=1234, hasExited=false]" gives 1234. Any other format gives 0.
            Matcher m = Pattern.compile("=(\\d+)").matcher(str);
            pid = m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (Exception e) {
            pid = 0;
        }
        return pid;
    }

    /**
     * 发送中断信号结束正在运行的ping进程
     *
     * @param ping 进程
     */
    private void kill(Process ping) {
        // A pid of 0 means it could not be read, and then nothing is done.
        int pid = getPId(ping);
        if (pid != 0) {
            try {
                // Sends signal 2 (SIGINT) through the kill binary; if exec throws, it falls back
                // to Process.destroy.
                Runtime.getRuntime().exec("/system/bin/kill -2 " + pid);
            } catch (Exception e) {
                try {
                    ping.destroy();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 分析Ping的结果,给出相应的可视化文字描述.
     */
    private void pingAnalyse() {
        double per;
        String pingResult;
        int tmpIdx;
        // A live mIdx is one past the last result, while the history mIdx is already the total.
        if(!mIsHistory) tmpIdx = mIdx - 1;
        else tmpIdx = mIdx;
        // Example: 20 results with 19 replies is 5% loss; with a 40 ms average this fails the
        // excellent test and rates good. With 0 results the division is 0/0, which gives NaN,
        // every test fails and the rating is poor.
        per = ((double) (tmpIdx - mRecvPkts) / (double) tmpIdx) * 100;
        if (per < 3 && mAvgDelay < 50) {
            pingResult = getString(R.string.excellent);
        } else if (per < 10 && mAvgDelay < 100) {
            pingResult = getString(R.string.good);
        } else {
            pingResult = getString(R.string.poor);
        }
        mTvPingStatus.setText(pingResult);
        mTvPingStatus.setBackgroundResource(R.color.transparent);
    }

    /**
     * 处理ping完成事件
     */
    private void pingStopped() {
        // Disables the pause/continue toggle, so a finished run cannot be restarted from this
        // screen.
        this.mTvPingStatus.setEnabled(false);
        this.mGif.setImageResource(R.drawable.ping_paused);
        this.mPingCompleted = true;
        pingAnalyse();
        this.invalidateOptionsMenu();
    }


    /**
     * 停止Ping操作
     */
    private void pingStop() {
        // Marks the run stopped even when no process exists, for example while the worker is still
        // in its interval sleep.
        if (pingProcess != null) {
            kill(pingProcess);
        }
        mPingStoped = true;
    }

    /**
     * 开启Ping操作
     *
     * @param ip input ip or address to be pinged
     */
    private void pingStart(final String ip) {
        // The buffer is cleared on the main thread before the worker starts, so the old output is
        // not parsed with the new result.
        mPingOutputBuf.setLength(0);
        Thread pingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both fields start at PING_IN_PROGRESS; if the process exits with a nonzero code
                // after ping has been seen to work, pingStatus stays there and parsePingResult
                // records the round as a timeout.
                pingStatus = PING_IN_PROGRESS;
                status = PING_IN_PROGRESS;
                // -2 is sent when nothing measures a delay; a successful system ping leaves it at
                // -2 because its delay is taken from the output text instead.
                double delay = -2;
                try {
                    if (mIsFirst) {
                        mIsFirst = false;
                    } else {
                        Thread.sleep((long) (mInterval * 1000));
                    }

                    // In lite mode with ping still unknown, no process is run; pingLite blocks
                    // this thread until both lite results arrive.
                    if(mLiteMode && !mPingAvailable) {  // lite 模式
                        status = PING_FAILED;
                        pingStatus = PING_FAILED;
                        delay = pingLite();
                    } else {
                        // One packet (-c 1), a 5 second reply wait (-W 5) and the current packet
                        // size (-s).
                        String command = "/system/bin/ping -W 5 -c 1 -s " + mBytes + " " + ip;


                        Log.d(TAG, "exec cmd [" + command + "]");

                        /*
                         * ICMP包最终用于统计的相对时间单位取毫秒,所以这里精确到毫秒.
						 */
                        Date mPingOutputtime = new Date();
                        String tmp = mSdf.format(mPingOutputtime);
                        mPingOutputTime = tmp;


                        // The timestamp is taken just before exec, so it marks when the request
                        // was sent.
                        pingProcess = Runtime.getRuntime().exec(command);

                        /* 启动线程读取子进程的输出 */
                        mPingOutputFlag = false;

                        // Both streams are drained on their own threads so the child process
                        // cannot block on a full pipe.
                        StreamGobbler ERROR_GOBBLER = new StreamGobbler(pingProcess.getErrorStream(), "ERROR");
                        StreamGobbler OUTPUT_GOBBLER = new StreamGobbler(pingProcess.getInputStream(), "OUTPUT");
                        ERROR_GOBBLER.start();
                        OUTPUT_GOBBLER.start();

                        try {
                            Thread.sleep(300);      //此处等待几ms等待输出流读线程将完整的ping结果包从流中读完
                        } catch (Exception e) {
                            Log.d(TAG, "e " + e.getMessage());
                        }

                        // Blocks until ping exits; an exit code of 0 means at least one reply was
                        // received.
                        status = pingProcess.waitFor();
                        Log.d(TAG, "exit code " + status);
                        if (status == 0) {
                            mFailedTimes = 0;
                            pingStatus = PING_SUCCEED;
                            // An exit code of 0 waits until a reader thread has seen a summary
                            // line, or until both readers have stopped. Only then is
                            // mPingOutputBuf complete enough for parsePingResult.
                            while (!mPingOutputFlag && (OUTPUT_GOBBLER.isAlive() || ERROR_GOBBLER.isAlive())) {
                                Thread.sleep(100);
                            }
                        } else {
                            // Falls back to pingLite for this round only while ping has not been
                            // seen to work; after two such failures, lite mode is switched on and
                            // later rounds skip the process.
                            if(!mPingAvailable) {
                                mFailedTimes++;
                                pingStatus = PING_FAILED;
                                delay = pingLite();
                                if(mFailedTimes == 2) {
                                    mLiteMode = true;
                                    mHandler.sendEmptyMessage(NOTIFY_LITE_PING);
                                }
                            }
                        }
                    }
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

                // Posted even after an exception, so the handler always gets the chance to start
                // the next round or stop.
                Message msg = mHandler.obtainMessage(PINGFINISHED);
                // post result to UI
                Bundle b = new Bundle();
                b.putLong("status", status);
                b.putDouble("dt", delay);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
        pingThread.start();
    }


    /**
     * Starts CommonUtil.pingBySystem with mHandler, then polls every 500 ms on this worker thread
     * until the 707 and 708 branches have both reported; the first delay is preferred, then the
     * second, else -1.
     */
    private double pingLite() {
        m80Done = false;
        mAVDone = false;
        mAVDelay = -1;
        m80Delay = -1;
        double delay = -1;
        CommonUtil.pingBySystem(mIp, VALUE_AS_TIMEOUT, mHandler, 1);

        // Must not run on the main thread: both flags are set by mHandler, so waiting there would
        // never end.
        while (!m80Done || !mAVDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(mAVDelay != -1) delay = mAVDelay;
        else if(m80Delay != -1) delay = m80Delay;

        return delay;
    }

    /**
     * The first PINGFINISHED of a live run is thrown away; mIdx and mBytes stay the same, so the
     * next round repeats index 1 at the starting size.
     */
    private boolean ignoreFirst = false;

    private void parsePingResult(Message msg) {
        if (!ignoreFirst) {
            ignoreFirst = true;
            return;
        }
        String pingOutputTmp = mPingOutputBuf.toString();
        PingResult tmpPr = new PingResult();
        // Every round produces one result; it starts as a timeout (delay -1, ttl 0) and is filled
        // only when a reply is found.
        tmpPr.setIdx(mIdx);
        tmpPr.setBytes(mBytes);
        tmpPr.setTimeStamp(mPingOutputTime);
        tmpPr.setDelay(-1);
        tmpPr.setTtl(0);

        // PING_SUCCEED is read from the buffered text; PING_FAILED takes the delay carried in the
        // message from pingLite.
        if (pingStatus == PING_SUCCEED) {        // 成功

            Log.d(TAG, "PING_SUCCEED");

            if (pingOutputTmp != null) {

                // Matches "from " followed by a dotted IPv4 address, which is the replying node's
                // address in the output.
                Pattern p = Pattern
                        .compile("from ((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher m = p.matcher(pingOutputTmp);
                if (m.find()) {
                    String temp = m.group(0);
                    final String cur = temp.substring(temp.indexOf("from ") + 5).trim();
                    Log.d(TAG, "reply ip = " + cur);
                    tmpPr.setFromIp(cur);

                    // The reply-IP label grows by 20% over one interval and only then shows the
                    // new address.
                    ScaleAnimation sa = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    sa.setDuration((long)(mInterval * 1000));
                    sa.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTVReplyIp.setText(cur);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mTVReplyIp.startAnimation(sa);

                } else {
                    Log.d(TAG, "can't recognize reply ip");
                }
                // Matches an IPv4 address inside parentheses, as the system ping prints the
                // resolved target in its header line.
                Pattern p_d = Pattern
                        .compile("\\(((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))\\)");
                Matcher m_d = p_d.matcher(pingOutputTmp);
                if (m_d.find()) {
                    String tmp_d = m_d.group(0).replaceAll("\\(", "").replaceAll("\\)", "");
                    Log.d(TAG, "dest ip = " + tmp_d);
                    tmpPr.setDestIp(tmp_d);
                    mTVDestIp.setText(tmp_d);
                } else {
                    Log.d(TAG, "can't recognize dest ip");
                }

                // The leading space keeps "100% packet loss" from matching, because in it "0%" is
                // preceded by a digit.
                if (pingOutputTmp.contains(" 0% packet loss")) {
                    double delay = -1;
                    Pattern p2 = Pattern.compile("time=(.*?) ms");
                    Matcher m2 = p2.matcher(pingOutputTmp);
                    if (m2.find()) {
                        // Takes the text between "time=" and " ms" as the delay; if it is missing,
                        // the delay stays -1 but the reply still counts as received.
                        delay = Double.parseDouble(m2.group(1).trim());
                    }
                    int ttl = 0;
                    Pattern p3 = Pattern.compile("ttl=[0-9]*");
                    Matcher m3 = p3.matcher(pingOutputTmp);
                    if (m3.find()) {
                        String temp = m3.group(0);
                        ttl = Integer.valueOf(temp.substring(temp.indexOf("ttl=") + 4).trim());
                    }
                    tmpPr.setDelay(delay);
                    tmpPr.setTtl(ttl);

                    mRecvPkts++;
                    mTotalDelay += delay;

                } else if (pingOutputTmp.contains(" 100% packet loss")) {
                    /* do nothing, totally lost pkts */
                } else if (pingOutputTmp.contains("privileges. Aborting")) {
                    Snackbar.make(findViewById(R.id.linearLayout_detail_root),
                            getString(R.string.unsupported_ping), Snackbar.LENGTH_SHORT).show();
                }
            }
        } else if (pingStatus == PING_FAILED) {
            Log.d(TAG, "PING_FAILED");
            double dt = msg.getData().getDouble("dt");
            // -1 and 10000 are not counted as replies; any other value adds one received packet
            // and its delay.
            if (dt != -1 && dt != 10000) {
                mRecvPkts++;
                mTotalDelay += dt;
            }
            tmpPr.setDelay(dt);
        }

        /* ping : update view info */
        /* 更新发送包信息、接收包信息、丢包率 */
        mTVSendPkts.setText(String.valueOf(mIdx));
        mTVRecvPkts.setText(String.valueOf(mRecvPkts));
        DecimalFormat df = new DecimalFormat("######0.00");
        // Uses mIdx before it is incremented below, so the current result is already counted as
        // sent.
        double per = ((double) (mIdx - mRecvPkts) / (double) mIdx) * 100;
        mTVPer.setText(df.format(per) + "%");
        if (per < 3) {
            mTVPer.setTextColor(getResources().getColor(R.color.excellent));
        } else if (per < 10) {
            mTVPer.setTextColor(getResources().getColor(R.color.average));
        } else {
            mTVPer.setTextColor(getResources().getColor(R.color.terrible));
        }

        if (mRecvPkts > 0) {
            mAvgDelay = mTotalDelay / mRecvPkts;
        } else {
            mAvgDelay = 0;
        }

        mTVAvgDelay.setText(mAvgDelay + " ms");
        if (mAvgDelay < 50) {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.excellent));
        } else if (mAvgDelay < 100) {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.average));
        } else {
            mTVAvgDelay.setTextColor(getResources().getColor(R.color.terrible));
        }

        /*
            展示ping包详情
         */
        mPingResultList.add(0, tmpPr);
        // New results go to the front, keeping the list newest-first for the chart, the list view
        // and refreshCommon.
        if (fabMode == SW_CHART) {
            refreshChart();
        } else {
            refreshList();
        }
        /* update the next ping package, byte  */
        ++mIdx;
        // Only byte mode raises the packet size, one byte per recorded result.
        if(mPingDataType == 1) {        // byte mode
            mBytes++;
        }

    }

    /**
     * 弹出位置信息输入框，确认后保存为EXCEL并转发
     */
    private void saveCheck() {
        // Asks for a location, prefilled with the last located description; only a non-empty
        // confirmation goes on to export.
        final EditText etLocation = new EditText(this);
        etLocation.setHint(getString(R.string.current_location));
        etLocation.setText(mLocal);
        etLocation.setSelection(etLocation.getText().length());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.location_information))
                .setView(etLocation)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        String location = etLocation.getText().toString();
                        // An empty entry shows a message and calls CommonUtil.keepOpen instead of
                        // closeDialog.
                        if (TextUtils.isEmpty(location)) {
                            Snackbar.make(etLocation, getString(R.string.room_empty), Snackbar.LENGTH_SHORT).show();
                            CommonUtil.keepOpen(di);
                        } else {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(etLocation.getWindowToken(), 0);
                            mLocal = location;
                            // The export runs in the LOCATION_COMFIRM branch of mHandler, which
                            // also shows the location and start time on screen.
                            mHandler.sendEmptyMessage(LOCATION_COMFIRM);
                            CommonUtil.closeDialog(di);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        CommonUtil.closeDialog(di);
                    }
                })
                .show();
    }

    /**
     * 保存为REXCEL并转发
     */
    private void save2Excel() {
        View view = findViewById(R.id.linearLayout_detail_root);

        String filePath = FileOperationUtil.getExcelDirectory();

        File destDir = new File(filePath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Long addresses are cut to 15 characters to keep the file name short.
        String mIpTmp = mIp.length() > 15 ? mIp.substring(0,15) : mIp;
        int tmpIdx;
        if(!mIsHistory) tmpIdx = mIdx - 1;
        else tmpIdx = mIdx;
        filePath = filePath + "Ping_" + mIpTmp + "_" + mStartTime.replaceAll(":", "-")
                + "_TOTAL_" + tmpIdx + "_LOST_" + (tmpIdx - mRecvPkts) + ".xls";
        File excelFile = new File(filePath);

        try {
            //创建wookbook保存到存储卡上
            WritableWorkbook workbook = Workbook.createWorkbook(excelFile);
            // 写入Excel工作表,以位置信息命名
            String sheetName = mLocal;
            // Excel sheet names are limited to 31 characters, so the location text is cut to fit.
            if (mLocal.length() > 31) {
                sheetName = mLocal.substring(0, 31);
            }
            WritableSheet ws = workbook.createSheet(sheetName, 0);
            // Column widths: the time column is wider than the others.
            ws.setColumnView(0, 10);
            ws.setColumnView(1, 24);
            ws.setColumnView(2, 10);
            ws.setColumnView(3, 10);
            ws.setColumnView(4, 10);
            ws.setColumnView(5, 10);
            ws.setColumnView(6, 10);

            Label lbIdx = new Label(0, 0, getString(R.string.serial_num));
            ws.addCell(lbIdx);
            Label lbTime = new Label(1, 0, getString(R.string.time));
            ws.addCell(lbTime);
            Label lbBytes = new Label(2, 0, getString(R.string.bytes));
            ws.addCell(lbBytes);
            Label lbDelay = new Label(3, 0, getString(R.string.delay));
            ws.addCell(lbDelay);
            Label lbTtl = new Label(4, 0, getString(R.string.TTL));
            ws.addCell(lbTtl);
            Label lbDest = new Label(5, 0, getString(R.string.destination_ip));
            ws.addCell(lbDest);
            Label lbFrom = new Label(6, 0, getString(R.string.relay_ip));
            ws.addCell(lbFrom);

            int resultSize = mPingResultList.size();
            for (int i = 0; i < resultSize; i++) {
                // Rows are written oldest first by walking the newest-first list backwards; row 0
                // holds the headers.
                int j = resultSize - 1 - i;
                Label tmpRowIdx = new Label(0, i + 1, String.valueOf(mPingResultList.get(j).getIdx()));
                ws.addCell(tmpRowIdx);
                Label tmpTime = new Label(1, i + 1, mPingResultList.get(j).getTimeStamp());
                ws.addCell(tmpTime);
                Label tmpBytes = new Label(2, i + 1, String.valueOf(mPingResultList.get(j).getBytes()));
                ws.addCell(tmpBytes);
                // A stored delay of -1 is written as the time-out text instead of a number.
                Label tmpDelay = new Label(3, i + 1, mPingResultList.get(j).getDelay() == -1 ? getString(R.string.TimeOut) : String.valueOf(mPingResultList.get(j).getDelay()));
                ws.addCell(tmpDelay);
                Label tmpTTL = new Label(4, i + 1, String.valueOf(mPingResultList.get(j).getTtl()));
                ws.addCell(tmpTTL);
                Label tmpDest = new Label(5, i + 1, String.valueOf(mPingResultList.get(j).getDestIp()));
                ws.addCell(tmpDest);
                Label tmpFrom = new Label(6, i + 1, String.valueOf(mPingResultList.get(j).getFromIp()));
                ws.addCell(tmpFrom);
            }

            workbook.write();
            workbook.close();
            // Shared only after the workbook is written and closed; any failure shows an error
            // message instead.
            ShareUtil.shareSingleFile(this, filePath);
        } catch (Exception e) {
            Snackbar.make(view, getString(R.string.EXCEL_saved_exception), Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Only logs the bar bounds, position and visible range of the selected entry.
        if (e == null) return;

        RectF bounds = mChart.getBarBounds((BarEntry) e);
        PointF position = mChart.getPosition(e, YAxis.AxisDependency.LEFT);

        Log.i("bounds", bounds.toString());
        Log.i("position", position.toString());

        Log.i("x-index",
                "low: " + mChart.getLowestVisibleXIndex() + ", high: "
                        + mChart.getHighestVisibleXIndex());
    }

    @Override
    public void onNothingSelected() {
    }


    /**
     * 读取进程输出流的线程类
     */
    class StreamGobbler extends Thread {
        /**
         * Two threads run per round, one on stderr and one on stdout, both appending to the same
         * mPingOutputBuf.
         */
        public static final String STREAMERROR = "ERROR";
        public static final String STREAMOUTPUT = "OUTPUT";
        InputStream inputStream;
        String type;

        StreamGobbler(InputStream inputStream, String type) {
            this.inputStream = inputStream;
            this.type = type;
        }

        /* Stream获取线程的核心代码 */
        public void run() {
            try {
                InputStreamReader inReader = new InputStreamReader(inputStream);
                BufferedReader buReader = new BufferedReader(inReader);

                // Reads until the stream ends or the activity finishes; lines are appended without
                // newlines, so the parse patterns work on one joined string.
                while (threadAlive) {
                    String line = buReader.readLine();
                    if (line == null)
                        break;
                    mPingOutputBuf.append(line);
                    // Any of these summary or error lines shows that the system ping command runs
                    // on this device.
                    if (line.contains("transmitted") || line.contains("unknown host") || line.contains("unreachable") || line.contains("statistics"))
                        mPingAvailable = true;          // ping命令可用

                    // The same lines plus the privileges message mark the output as complete
                    // enough for pingStart to stop waiting.
                    if (line.contains("transmitted") || line.contains("unknown host") || line.contains("unreachable") 
                            || line.contains("statistics") || line.contains("privileges. Aborting")) {
                        mPingOutputFlag = true;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed in finally, so the stream is released even when reading fails.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
