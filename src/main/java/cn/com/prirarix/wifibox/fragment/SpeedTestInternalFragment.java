/*
 * Runs a three-stage network speed test (latency, then download, then upload) against a
 * user-entered server, shows live and final figures, plots per-sample speeds on a line chart, and
 * stores each run as a database record. Pressing the test button checks the server text and
 * connectivity, then calls testBegin, which resets the UI and starts the latency test. Each
 * stage's Handler starts the next stage on success, and the upload average or a download or upload
 * failure ends in save2DataBase. The fields mTestDate, mLocation, mRecordId and the three result
 * TextViews are shared state read back when saving and when opening the detail screen.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.InternalIntroductionActivity;
import cn.com.prirarix.wifibox.activity.SpeedTestResultDetailActivity;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.TestSpeedCommit;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jaredrummler.android.device.DeviceName;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that hosts the speed test screen; its host Activity must implement
 * OnUpdateTestStatusInternal, which onAttach enforces.
 */
public class SpeedTestInternalFragment extends Fragment {

    private final String TAG = "QQ";
    private static Typeface mTextFont;
    private SimpleDateFormat mDateformat;

    private Button mBTDetail;
    private LinearLayout mLLButtons;
    private RelativeLayout mRLProgress;
    private Button mBtnTestSpeed;
    private TextView tvDownloadSpeed;
    private TextView tvUploadSpeed;
    private TextView tvDelayed;
    private RoundCornerProgressBar mProgess;
    private EditText mETUrl;
    private Date mTestDate; // 记录测试开始的时间
    private String mInternalIp;

    private WifiManager mWifiManager;
    private TestSpeedCommit testSpeedCommit;

    private String serverUrl;
    Handler latencyHandler, uploadHandler, downloadHandler;
    private AlphaAnimation alphaAnimation1;
    private LineChart mChart;

    private AMapLocationClient mLocationClient = null;
    private String mLocation;
    private DecimalFormat df = new DecimalFormat("0.00");
    private long begin = 0;
    /**
     * Passed unchanged to every SpeedtestUtil call; nothing here ever changes it.
     */
    private boolean isLocal = true;
    private LinearLayout mLLRoot;
    private ImageView mIVPhone;
    private ImageView mIVServer;
    /**
     * Mirrors the last value sent to the host through setTestStatus.
     */
    private boolean testing;

    /**
     * Receives results from the location listener; the client is started once per test in
     * testBegin, and either case stops it, so at most one fix is taken per run.
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 0 carries a location object in msg.obj; case 1 only stops the client, so
            // mLocation keeps its previous value (null if no fix ever arrived), and that value is
            // what gets saved.
            switch (msg.what) {
                case 0:
                    // 获取位置信息
                    AMapLocation loc = (AMapLocation) msg.obj;
                    // 定个位瞬间取消定位
                    mLocationClient.stopLocation();
                    mLocation = loc.getDescription();
                    break;

                case 1:
                    mLocationClient.stopLocation();
                    break;
            }
        }
    };

    private Context mContext = null;
    /**
     * Row id returned by the last database insert, or -1 before any save; the detail button sends
     * it along as "_id".
     */
    private long mRecordId = -1;

    /**
     * Host callback, set in onAttach and cleared in onDetach; setTestStatus checks it for null so
     * status changes after detach are dropped.
     */
    private OnUpdateTestStatusInternal mListener;

    public SpeedTestInternalFragment() {
    }

    public static SpeedTestInternalFragment newInstance() {
        return new SpeedTestInternalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        mWifiManager = (WifiManager) mContext.getSystemService(android.content.Context.WIFI_SERVICE);
        initLocation();
    }

    private void initLocation() {
        MyAMapLocationListener listener = new MyAMapLocationListener(mLocationHandler, TAG);
        // The client is only built here; it is started per test in testBegin and released in
        // onDestroy.
        mLocationClient = LocationUtil.initLocationClient(getContext(), listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speed_test_internal, container, false);
        mLLRoot = view.findViewById(R.id.linearLayout_root);
        mRLProgress = view.findViewById(R.id.relativeLayout_progress);
        mIVPhone = view.findViewById(R.id.imageView_phone);
        mIVServer = view.findViewById(R.id.imageView_server);

        mProgess = view.findViewById(R.id.progress);
        mProgess.setProgressColor(getResources().getColor(R.color.appGreen));
        mProgess.setProgressBackgroundColor(getResources().getColor(R.color.gray245));
        // Max is 10 and every live-sample message adds 0.5, so 20 samples fill the bar within one
        // stage; each stage resets it to 0.
        mProgess.setMax(10);

        // 数字格式转换
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Database helper used by save2DataBase to insert the finished record.
        testSpeedCommit = new TestSpeedCommit(mContext);

        mDateformat = new SimpleDateFormat("yy/MM/dd HH:mm");
        // The typeface is static, so it is shared by all instances; it is reloaded here on every
        // view creation because onDetach sets it to null.
        mTextFont = Typeface.createFromAsset(mContext.getAssets(), "Robot_Light.ttf");

        tvDelayed = view.findViewById(R.id.tv_delayed);
        tvDelayed.setTypeface(mTextFont);

        tvDownloadSpeed = view.findViewById(R.id.tv_download_speed);
        tvDownloadSpeed.setTypeface(mTextFont);

        tvUploadSpeed = view.findViewById(R.id.tv_upload_speed);
        tvUploadSpeed.setTypeface(mTextFont);

        mLLButtons = view.findViewById(R.id.linearLayout_buttons);
        mBTDetail = view.findViewById(R.id.btn_detail);
        // Builds the same fields that save2DataBase stored and passes them as a JSON string to the
        // detail screen; it reads mTestDate and mRecordId, so it expects a test to have finished.
        mBTDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject speed = new JSONObject();
                speed.put("_id", mRecordId);
                speed.put("time", mDateformat.format(mTestDate));
                // Network fields are read again at click time, so if the connection changed since
                // the save, the detail screen can show different SSID or IP than the stored row.
                if (CommonUtil.isWifiActive(mContext.getApplicationContext())) {
                    String ssid = mWifiManager.getConnectionInfo().getSSID();
                    String bssid = mWifiManager.getConnectionInfo().getBSSID();
                    speed.put("type", 3);
                    speed.put("ssid", WifiUtil.removeDoubleQuotes(ssid));
                    speed.put("bssid", bssid);
                    mInternalIp = ClassPathResource.intToIp(mWifiManager.getDhcpInfo().ipAddress);
                    speed.put("internal_ip", mInternalIp);
                } else {
                    speed.put("type", 4);
                    speed.put("ssid", "");
                    speed.put("bssid", "");
                    speed.put("internal_ip", CommonUtil.getHostIP());
                }
                // Speeds and ping are taken from the on-screen text plus a unit suffix, so
                // whatever the labels show (including the untested placeholder) is what is
                // reported.
                speed.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnit);
                speed.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnit);
                speed.put("ping", tvDelayed.getText().toString() + CommonUtil.latencyUnit);
                speed.put("location", mLocation);
                speed.put("isp_name", "");
                speed.put("phone_type", DeviceName.getDeviceName());
                speed.put("external_ip", "");

                Intent i = new Intent(mContext, SpeedTestResultDetailActivity.class);
                i.putExtra("json", speed.toString());
                startActivity(i);
            }
        });

        mBtnTestSpeed = view.findViewById(R.id.btn_testspeed);
        // Requires non-empty server text; with Wi-Fi the test starts at once, with only cellular
        // it asks for confirmation first, and with neither it shows a hint.
        mBtnTestSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverUrl = mETUrl.getText().toString();
                if (TextUtils.isEmpty(serverUrl)) {
                    Snackbar.make(v, getString(R.string.please_config_server),
                            Snackbar.LENGTH_LONG).show();
                } else {
                    if (CommonUtil.isWifiActive(mContext.getApplicationContext())) {
                        testBegin();
                    } else if (CommonUtil.isCellActive(mContext.getApplicationContext())) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.notify))
                                .setIcon(R.drawable.exclamatory)
                                .setMessage(getString(R.string.continue_without_wifi))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        testBegin();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), null)
                                .show();
                    } else {
                        Snackbar.make(v, getString(R.string.please_connect_wifi),
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        mETUrl = view.findViewById(R.id.editText_server);
        // Prefills the server field with the last server saved by testBegin.
        serverUrl = SpeedTestSettingData.readLocalServer(mContext);
        mETUrl.setText(serverUrl);
        view.findViewById(R.id.textView_server_config_guide)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupWindow();
                    }
                });

        // The chart and handlers must exist before any test can start, because testBegin and the
        // handlers use mChart and the three Handler fields.
        initChart(view);
        initSpeedTestHandler();
        setTestStatus(false);

        // Lets setUserVisibleHint know the views exist, so showPopupWindow is not triggered before
        // the fragment is ready.
        mIsInited = true;

        return view;
    }

    /**
     * Starts a test run: normalises and saves the server URL, clears the chart, requests a
     * location fix, stamps the start time, locks the input and kicks off the latency stage, whose
     * handler drives the rest.
     */
    private void testBegin() {
        if(!serverUrl.contains("://")){
            serverUrl = "http://" + serverUrl;
        }
        SpeedTestSettingData.writeLocalServer(mContext, serverUrl);

        // 清除原有数据
        mChart.setData(new LineData());
        // Replacing the data with an empty LineData removes both data sets, so addDownloadEntry
        // recreates index 0 and addUploadEntry index 1 in this run.
        mChart.invalidate();

        mLocationClient.startLocation();

        // Saved with each record and shown on the detail screen as its time.
        mTestDate = new Date();
        setTestStatus(true);
        mETUrl.setEnabled(false);
        mLLButtons.setVisibility(View.GONE);
        mBTDetail.setVisibility(View.GONE);
        // The result labels are reset to the untested text with the testing colour while the
        // latency stage runs; later stages overwrite them as results arrive.
        SpeedtestUtil.latencyTest(serverUrl, isLocal, latencyHandler);
        tvDelayed.setText(getString(R.string.untested));
        tvDelayed.setTextColor(getResources().getColor(R.color.speed_testing));
        tvUploadSpeed.setText(getString(R.string.untested));
        tvUploadSpeed.setTextColor(getResources().getColor(R.color.speed_testing));
        tvDownloadSpeed.setText(getString(R.string.untested));
        tvDownloadSpeed.setTextColor(getResources().getColor(R.color.speed_testing));
    }

    private boolean mIsVisible = false;
    private boolean mIsInited = false;

    /**
     * 页面可见且已初始化时,若为首次打开则弹出本地服务器配置引导,并保存为false,防止再次弹出
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first-open guide is shown only when the page becomes visible after onCreateView has
        // run; a visible hint that arrives earlier does nothing until the next visible hint.
        Log.d(TAG, "setUserVisibleHint " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mIsVisible = true;
            if(mIsInited) {
                FirstOpen firstOpen = new FirstOpen();
                // The "LOCAL_SERVER_HELP" flag is written false right after showing, so the guide
                // opens at most once per stored flag.
                if (firstOpen.readFirstOpen(mContext, "LOCAL_SERVER_HELP")) {
                    showPopupWindow();
                    firstOpen.writeFirstOpen(mContext, "LOCAL_SERVER_HELP", false);
                }
            }
        } else {
            mIsVisible = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host does not implement the callback
        // interface.
        if (context instanceof OnUpdateTestStatusInternal) {
            mListener = (OnUpdateTestStatusInternal) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUpdateTestStatusInternal");
        }
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes the Handler guards drop any message that arrives after
        // detach.
        mContext = null;
        mListener = null;
        mTextFont = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client created in onCreate.
        mLocationClient.onDestroy();
        System.gc();
    }

    /**
     * Width of the visible x window in entries; the download path uses this value while the upload
     * path uses a literal 20.
     */
    private float MAX_X_RANGE = 21;

    private void initChart(View root) {
        // Sets up a fixed, non-interactive chart whose left axis starts at 0 to 4 and is widened
        // by the add-entry methods when a sample goes past the top.
        mChart = (LineChart) root.findViewById(R.id.chart);

        // 去网格背景
        mChart.setDrawGridBackground(false);
        // 图标固定,不可拖动,不可缩放
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(false);

        mChart.setNoDataText("");

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMaxValue(4);
        leftAxis.setAxisMinValue(0f);
        // 图表左边的y轴上的网格线为虚线
        leftAxis.enableGridDashedLine(5, 15, 0);
        leftAxis.setDrawZeroLine(false);
        // Forces exactly 6 labels, so the 0 to 4 axis is labelled in steps of 0.8 until it is
        // widened.
        leftAxis.setLabelCount(6, true);
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        // telling the chart the viewport should have at max x visible at a time
        mChart.setVisibleXRangeMaximum(MAX_X_RANGE);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        mChart.setData(new LineData());
        // Runs a 2500 ms reveal animation on the empty chart created during view setup.
        mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        mChart.setDescription("");
    }

    /**
     * Creates a line data set styled for one direction: 0 gives the green download style, any
     * other value the red upload style.
     */
    private LineDataSet createSet(int download) {
        LineDataSet set = new LineDataSet(null, "");

        set.setLineWidth(4);
        set.setCircleRadius(1);

        if (download == 0) {
            // download
            set.setColor(getResources().getColor(R.color.appGreen));
            set.setCircleColor(getResources().getColor(R.color.appGreen));
        } else {
            // upload
            set.setColor(getResources().getColor(R.color.appRed));
            set.setCircleColor(getResources().getColor(R.color.appRed));
        }

        // Both sets use the left axis, which is the only axis enabled.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setLineWidth(1f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.setDrawValues(false);

        return set;
    }

    /**
     * Appends one download sample to data set 0, creating it on first use, and scrolls so the
     * newest samples stay in view.
     */
    private void addDownloadEntry(float value) {
        LineData data = mChart.getData();

        if (data != null) {
            // getDataSetByIndex returns null when the set does not exist yet, which is how the
            // first sample of a run is detected.
            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet(0);
                data.addDataSet(set);
                mChart.getLegend().setEnabled(false);
            }

            // The x index is the current entry count, so samples are placed at 0, 1, 2 and so on
            // in arrival order.
            set.addEntry(new Entry(value, set.getEntryCount()));
            Log.d(TAG, "entry add " + value + " " + set.getEntryCount() + " " + data.getXValCount());

            // This chart API expects one x label per index, so an empty label is added whenever
            // entries outnumber labels.
            if (data.getXValCount() < set.getEntryCount()) {
                data.addXValue("");
            }

            YAxis yAxis = mChart.getAxisLeft();

            // Grows the axis to one above any sample over the current top, e.g. a sample of 7.5
            // with a top of 4 makes the top 8.5; the axis never shrinks within a run.
            if (value > yAxis.getAxisMaximum()) {
                yAxis.setAxisMaxValue(value + 1);
            }

            // notify that data has been updated
            mChart.notifyDataSetChanged();
            mChart.setVisibleXRangeMaximum(MAX_X_RANGE);
            // Keeps the newest entries in view: with 25 entries the view starts at x = 5; with
            // fewer than 20 the target is negative.
            mChart.moveViewTo(set.getEntryCount() - 20, 0, YAxis.AxisDependency.LEFT);
        }
    }

    /**
     * Upload counterpart of addDownloadEntry on data set 1; upload starts only after the download
     * average, so set 0 already exists when set 1 is created.
     */
    private void addUploadEntry(float value) {
        LineData data = mChart.getData();

        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(1);

            if (set == null) {
                set = createSet(1);
                data.addDataSet(set);
                mChart.getLegend().setEnabled(false);
            }

            // Upload x indices also start at 0, so the red line is drawn over the same x range as
            // the green one.
            set.addEntry(new Entry(value, set.getEntryCount()));

            YAxis yAxis = mChart.getAxisLeft();

            if (value > yAxis.getAxisMaximum()) {
                yAxis.setAxisMaxValue(value + 1);
            }

            // let the chart know it's data has changed
            mChart.notifyDataSetChanged();

            // Upload uses a 20-entry window, one less than MAX_X_RANGE used for download.
            mChart.setVisibleXRangeMaximum(20);
            mChart.moveViewTo(set.getEntryCount() - 20, 0, YAxis.AxisDependency.LEFT);

        }
    }

    /**
     * Builds the three stage handlers; each runs on the thread that creates it, which is the UI
     * thread during onCreateView, so they can touch views directly.
     */
    private void initSpeedTestHandler() {
        latencyHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Drops results that arrive after the fragment lost its context or its Activity is
                // finishing, since getString and getResources would fail once detached.
                if (null == mContext || null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                // 延迟检测结果
                Bundle bundle = msg.getData();
                // On success the minimum ping is shown, the progress bar is set for the download
                // direction, and the download stage is started; on failure the run ends without
                // saving.
                if (bundle.getBoolean("SUCCESS")) {
                    String result = bundle.getString("MIN_PING");
                    Log.d(TAG, result + " ms[min]");
                    tvDelayed.setText(result);
                    tvDelayed.setTextColor(getResources().getColor(R.color.green0d));
                    mRLProgress.setVisibility(View.VISIBLE);

                    // Reversed progress and the server-on icon show data flowing from server to
                    // phone during download.
                    mProgess.setReverse(true);
                    mProgess.setProgress(0);
                    mIVPhone.setImageResource(R.drawable.speedtest_client_off);
                    mIVServer.setImageResource(R.drawable.speedtest_sever_on);

                    shining(tvDownloadSpeed);
                    // The download stage reports back through downloadHandler, which later starts
                    // the upload stage.
                    SpeedtestUtil.downloadTest(mContext, serverUrl, isLocal, downloadHandler,
                            10);
                } else {
                    // A failed latency test resets the label, shows an error dialog and unlocks
                    // the controls, and writes no database record.
                    tvDelayed.setText(getString(R.string.untested));
                    tvDelayed.setTextColor(getResources().getColor(R.color.speed_testing));

                    new AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.atten))
                            .setMessage(getString(R.string.fail_connect_serve))
                            .setPositiveButton(getString(R.string.i_known), null)
                            .show();

                    mLLButtons.setVisibility(View.VISIBLE);
                    setTestStatus(false);
                    mETUrl.setEnabled(true);
                }
            }
        };

        // Handles download stage messages: case 3586 carries a live sample under "SPEED_TEMP",
        // case 3585 the average under "SPEED_AVG" and moves on to upload, and case 3587 ends the
        // run with a save and an error dialog.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null == mContext || null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                // A US-locale formatter makes the decimal separator a dot, so Double.parseDouble
                // can read the rounded text back in any device locale; e.g. 12.3456 becomes 12.35.
                NumberFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 3586:
                        Double th_download_tmp = bundle.getDouble("SPEED_TEMP");
                        // Infinite values are neither shown nor plotted, but the progress bar
                        // still advances below.
                        if (!th_download_tmp.isInfinite()) {
                            th_download_tmp = Double.parseDouble(df.format(th_download_tmp));
                            Log.d(TAG, "TEMP " + th_download_tmp + CommonUtil.speedUnit);
                            tvDownloadSpeed.setText(String.valueOf(th_download_tmp));

                            // Goes through String to turn the rounded Double into the float the
                            // chart needs.
                            addDownloadEntry(Float.valueOf(String.valueOf(th_download_tmp)));
                        }
                        // Each sample adds 0.5 to a bar of max 10, so 20 samples fill it.
                        mProgess.setProgress(mProgess.getProgress() + 0.5f);
                        break;

                    case 3585:
                        Double th_download_avg = bundle.getDouble("SPEED_AVG");
                        if (!th_download_avg.isInfinite()) {
                            th_download_avg = Double.parseDouble(df.format(th_download_avg));
                            Log.d(TAG, "AVG " + th_download_avg + CommonUtil.speedUnit);
                            // Resets the dial start angle used by startAnimation to 0.
                            clearStartPos();
                            tvDownloadSpeed.setText(String.valueOf(th_download_avg));
                            tvDownloadSpeed.setTextColor(getResources().getColor(R.color.green0d));
                        }
                        tvDownloadSpeed.clearAnimation();
                        alphaAnimation1.cancel();
                        mIVPhone.setImageResource(R.drawable.speedtest_client_on);
                        mIVServer.setImageResource(R.drawable.speedtest_sever_off);
                        mProgess.setReverse(false);
                        mProgess.setProgress(0);
                        shining(tvUploadSpeed);
                        // Icons and progress direction are flipped for upload before the upload
                        // stage starts reporting to uploadHandler.
                        SpeedtestUtil.uploadTest(serverUrl, isLocal, uploadHandler, 10);
                        break;

                    case 3587:
                        tvDownloadSpeed.clearAnimation();
                        alphaAnimation1.cancel();
                        // A download failure still saves a record, using the download label as it
                        // stands and the untested upload label.
                        save2DataBase();
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.atten))
                                .setMessage(getString(R.string.fail_connect_serve))
                                .setPositiveButton(getString(R.string.i_known), null)
                                .show();
                        break;
                }
            }
        };

        // Handles upload stage messages with the same three cases as the download handler; the
        // average case ends the run by saving the record.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null == mContext || null == getActivity() || getActivity().isFinishing()) {
                    return;
                }

                NumberFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 3586:
                        Double th_upload_tmp = bundle.getDouble("SPEED_TEMP");
                        // Same rounding and infinity skip as for download; only finite samples are
                        // shown and plotted.
                        if (!th_upload_tmp.isInfinite()) {
                            // 取两位小数
                            th_upload_tmp = Double.parseDouble(df.format(th_upload_tmp));
                            Log.d(TAG, "TEMP " + th_upload_tmp + CommonUtil.speedUnit);
                            tvUploadSpeed.setText(String.valueOf(th_upload_tmp));

                            addUploadEntry(Float.valueOf(String.valueOf(th_upload_tmp)));
                        }

                        mProgess.setProgress(mProgess.getProgress() + 0.5f);
                        break;

                    case 3585:
                        Double th_upload_avg = bundle.getDouble("SPEED_AVG");
                        if (!th_upload_avg.isInfinite()) {
                            th_upload_avg = Double.parseDouble(df.format(th_upload_avg));
                            Log.d(TAG, "AVG " + th_upload_avg + CommonUtil.speedUnit);
                            clearStartPos();
                            tvUploadSpeed.setText(String.valueOf(th_upload_avg));
                            tvUploadSpeed.setTextColor(getResources().getColor(R.color.green0d));
                        }
                        tvUploadSpeed.clearAnimation();
                        alphaAnimation1.cancel();
                        // The normal end of a full run: both averages are on screen when the
                        // record is written.
                        save2DataBase();
                        break;

                    // An upload failure also saves a record and then shows the error dialog.
                    case 3587:
                        tvUploadSpeed.clearAnimation();
                        alphaAnimation1.cancel();
                        save2DataBase();
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.atten))
                                .setMessage(getString(R.string.fail_connect_serve))
                                .setPositiveButton(getString(R.string.i_known), null)
                                .show();
                        break;
                }
            }
        };
    }

    /**
     * Stores the testing flag and tells the host, if still attached, whether a test is running.
     */
    private void setTestStatus(boolean testing){
        this.testing = testing;
        if (mListener != null){
            mListener.updateTestStatusInternal(testing);
        }
    }

    /**
     * Writes one record built from the start time, the current network, the on-screen results and
     * the last location, then restores the idle UI and shows the detail button.
     */
    private void save2DataBase() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", mDateformat.format(mTestDate));
        // Type is 3 when Wi-Fi is active, with SSID, BSSID and DHCP address; otherwise 4, with
        // empty SSID and BSSID and the host IP from CommonUtil.
        if (CommonUtil.isWifiActive(mContext.getApplicationContext())) {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            String bssid = mWifiManager.getConnectionInfo().getBSSID();
            contentValues.put("type", 3);
            contentValues.put("ssid", WifiUtil.removeDoubleQuotes(ssid));
            contentValues.put("bssid", bssid);
            mInternalIp = ClassPathResource.intToIp(mWifiManager.getDhcpInfo().ipAddress);
            contentValues.put("internal_ip", mInternalIp);
        } else {
            contentValues.put("type", 4);
            contentValues.put("ssid", "");
            contentValues.put("bssid", "");
            contentValues.put("internal_ip", CommonUtil.getHostIP());
        }
        contentValues.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnit);
        contentValues.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnit);
        contentValues.put("ping", tvDelayed.getText().toString() + CommonUtil.latencyUnit);
        contentValues.put("location", mLocation);
        contentValues.put("isp_name", "");
        contentValues.put("phone_type", DeviceName.getDeviceName());
        contentValues.put("external_ip", "");

        // The returned row id is kept so the detail button can refer to this record.
        mRecordId = testSpeedCommit.insert(contentValues);
        // The start button's label is changed to the restart text after the first completed save.
        mBtnTestSpeed.setText(getString(R.string.restart_speedtest));
        mLLButtons.setVisibility(View.VISIBLE);
        mBTDetail.setVisibility(View.VISIBLE);
        mRLProgress.setVisibility(View.GONE);
        setTestStatus(false);
        mETUrl.setEnabled(true);
    }

    /**
     * Resets the dial start angle so the next startAnimation turns from 0.
     */
    private void clearStartPos() {
        begin = 0;
    }

    /**
     * Makes the given label blink by fading alpha from 0.1 to 1 over 500 ms and back, repeating
     * until cancelled; the animation is kept in alphaAnimation1 so the stage handlers can cancel
     * it.
     */
    private void shining(TextView tv) {
        //渐变大小为0.1到1
        alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
        //闪烁时间间隔
        alphaAnimation1.setDuration(500);
        //重复次数
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        // Starting a new blink replaces alphaAnimation1, so later cancel calls only reach the most
        // recent label's animation.
        tv.setAnimation(alphaAnimation1);
        alphaAnimation1.start();
    }

    /**
     * Builds a rotation from the last angle to the angle for the given speed, pivoting on the
     * view's centre; both branches use 500 ms.
     */
    protected void startAnimation(double speed, int testnumber) {
        AnimationSet animationSet = new AnimationSet(true);
        int duShu = getDuShu(speed);
        // Starting from begin makes each turn continue from where the previous one ended instead
        // of from 0.
        RotateAnimation rotateAnimation = new RotateAnimation(begin, duShu,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        if (testnumber == 0) {
            rotateAnimation.setDuration(500);
        } else {
            rotateAnimation.setDuration(500);
        }
        rotateAnimation.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        // Remembers the target angle as the start of the next rotation; clearStartPos resets it to
        // 0.
        begin = duShu;
    }

    /**
     * Opens the server setup guide screen, used by the guide link and by the first-open check.
     */
    private void showPopupWindow() {
        Intent intent = new Intent(getActivity(), InternalIntroductionActivity.class);
        startActivity(intent);
    }

    /**
     * 按速度所在区间换算表盘角度,每个区间占30度,超出最大区间统一为240度。
     */
    public int getDuShu(double speed) {
        // 下载结果数字判断，换算角度
        int veloc = 0;
        // Example: 1536 falls in the second band, (512 / 1024 * 30) + 30 = 45; 3000 gives (952 /
        // 3072 * 30) + 60 = 69 after truncation to int.
        if (speed >= 0 && speed <= 1024) {
            veloc = (int) (speed / 1024 * 30);
        } else if (speed > 1024 && speed <= 2048) {
            veloc = (int) (((speed - 1024) / 1024 * 30) + 30);
        } else if (speed > 2048 && speed <= 5120) {
            veloc = (int) (((speed - 2048) / 3072 * 30) + 60);
        } else if (speed > 5120 && speed <= 10240) {
            veloc = (int) (((speed - 5120) / 5120 * 30) + 90);
        } else if (speed > 10240 && speed <= 20480) {
            veloc = (int) (((speed - 10240) / 10240 * 30) + 120);
        } else if (speed > 20480 && speed <= 51200) {
            veloc = (int) (((speed - 20480) / 30720 * 30) + 150);
        } else if (speed > 51200 && speed <= 102400) {
            veloc = (int) (((speed - 51200) / 51200 * 30) + 180);
        } else if (speed > 102400 && speed <= 1024000) {
            // The last band spans 102400 to 1024000, so a speed of 563200 maps to 225.
            veloc = (int) (((speed - 102400) / 921600 * 30) + 210);
        } else {
            // Negative speeds and NaN fail every range test and also land here, giving 240.
            veloc = 240;
        }

        return veloc;
    }

    /**
     * Implemented by the host Activity to learn when a test starts and stops.
     */
    public interface OnUpdateTestStatusInternal{
        void updateTestStatusInternal(boolean testing);
    }

}
