/*
 * Runs a multi-stage Wi-Fi acceptance test over one or more SSIDs and shows the growing log on
 * screen. The stages are chained through mHandler on the main thread. Each stage does its work
 * directly or starts a worker thread that later posts the next message, so the order is connect,
 * signal strength, ping, throughput, same-channel APs, web access, re-association timing and SSID
 * listing, then the next SSID or the end. Text goes into sbforshow for display and into sbSummary
 * as per-item pass counts, which parseSummary re-reads with regexes at the end to build the
 * summary tiles and fill testResultItem. Clearing testing in finish() makes the three handlers
 * ignore further messages and ends the connect and ping-reading loops. On exit the log is appended
 * to a text file and the result list is written to an .xls sheet.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.CustomOneKeyCheckMode;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.MpTestResult;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WangYouSummary;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.ApInfoCommit;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.entity.ApInfo;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Activity that owns all test state; its fields are shared between the main-thread handlers and
 * the worker threads started by the stages.
 */
public class WangYouResultActivity extends AppCompatActivity {
    private LinearLayout mLLSummary1;
    private LinearLayout mLLSummary2;

    /**
     * Message codes for mHandler. Each stage posts the code of the next one, so the case a code
     * selects decides what runs next.
     */
    private final int SUCCESS = 2;
    private final int FAILD = 3;
    private final int SAVE2EXCEL_ERROR = 4;
    private final int SAVE2EXCEL_SUCCESS = 5;
    private final int PINGFINISHED = 7;
    private final int RSSI_START = 101;
    private final int PING_START = 102;
    private final int THR_START = 103;
    private final int PING_END = 104;
    private final int ASS_TEST = 106;
    private final int ASS_TEST_START = 107;
    private final int ASS_TEST_END = 108;
    private final int ASS_TEST_FAIL = 109;
    private final int TEST_START = 110;
    private final int TEST_ERROR = 111;
    private final int TONGPIN_AP = 112;
    private final int WEB_TEST = 113;
    private final int WEB_TEST_END = 114;
    private final int FEN_BU = 115;
    private final int TEST_END = 116;
    private final int CONNECT_ERROR = 117;
    private final int CONNECTING = 118;
    private final int CONNECT_MORE = 120;
    private final int CONNECT_NEXTID = 121;
    private final int UPLOAD_BEGIN = 122;
    private final int SPEED_SERVER_ERROR = 123;
    /**
     * Seconds between two signal-strength samples; rssi_test sleeps RSSI_TNTERVAL * 1000 ms before
     * posting the next step.
     */
    private final long RSSI_TNTERVAL = 2;
    private final long ASS_TIMEOUT = 10;
    /**
     * Passed to ping's -i option, so probes go out every 0.2 s.
     */
    private final String PING_INTERVAL = "0.2";
    /**
     * Connect timeout in seconds. The watcher in connect() polls every 100 ms, so it allows 10 *
     * GETIPTIMEOUT = 200 polls, and the CONNECTING line shows the count as n/20.
     */
    private final int GETIPTIMEOUT = 20;
    private final int PING_FAILED = 1;
    /**
     * Timeout handed to CommonUtil.pingBySystem in pingLite.
     */
    private final int VALUE_AS_TIMEOUT = 5000;
    private TextView tv_testres;
    private Button btn_save;
    private TextView mTVComment;
    private ImageView mIVSummary;
    private TextView mTVSummary;
    private LinearLayout mLLSummary;
    private Button mBTSw;
    private LinearLayout mLLButtons;
    private String result_chuandi;
    private ScrollView sv;
    private ProgressDialog pDialog;
    private Process pingProcess;
    private Thread wytask;// 各种业务线程
    private Thread connectWatcher; // the wait thread built in connect(), rerun for each network id
    private Thread pingtask;
    /**
     * Master switch, set in onCreate and cleared by finish(). The handlers return at once when it
     * is false, and the connect and ping-reading loops also test it.
     */
    private boolean testing;
    private int rssi_times;
    /**
     * Index of the next SSID in strssidandbssid. TEST_START reads it and then increments it, so
     * after the last SSID has started it equals the array length, and FEN_BU, TEST_ERROR and
     * CONNECT_ERROR then choose TEST_END.
     */
    private int ssidIndex;
    private int thr_time_now;
    private int ass_times_now;
    private long startTime;
    private long endTime;
    private long webOpenTime;
    /**
     * Seconds shown in the CONNECTING line. It is reset to 0 at TEST_START, so the first tick for
     * an SSID appends a line instead of replacing one.
     */
    private int link_sec;
    /**
     * sbforshow is the full log shown in tv_testres and saved to file. sbping collects raw ping
     * output until the completion marker. sbSummary collects item headers and 'ok/sum' rate lines
     * that parseSummary later parses.
     */
    StringBuilder sbforshow = new StringBuilder();
    StringBuilder sbping = new StringBuilder();
    StringBuilder sbSummary = new StringBuilder();
    /**
     * Pass and total counters per test item for the SSID being tested; cleared at each TEST_START.
     */
    WangYouSummary wySummary = new WangYouSummary();
    WifiAdmin wifia;
    /**
     * Reassigned before most timestamps. uploadPingError and save2ShareFile also use it and depend
     * on an earlier handler having set it.
     */
    private SimpleDateFormat dateformat;
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Set to -1 before each ping run. The ping reader thread keeps reading while it is -1, and
     * processPing replaces it with the process exit code.
     */
    private int status;
    private String netAddr;
    private String gateway;
    /**
     * Average upload speed of the current throughput round, read by the download result to judge
     * the round.
     */
    private float uploadmax;
    private String[] strssidandbssid;
    private int downloadcount;
    private int uploadsecondcount;
    private int downloadsecondcount;
    private String upandload;
    private List<String> tongpinssidandbssid = new ArrayList<>();
    private List<ScanResult> wifiList;
    /**
     * Association pass limit in seconds; associate_time() reads it, together with the number of
     * rounds, from the mode.
     */
    private int associate_time;
    private int ass_test_times;
    /**
     * Management MAC of the connected AP from the local ApInfo database, or empty. tongpinAP uses
     * it to skip radios of the same AP.
     */
    private String APMAC;
    private String remarkString = "";
    private EditText et_remark;
    /**
     * Distinct BSSIDs seen during association, kept as '/a/b/' so a lookup of '/' + bssid + '/'
     * cannot match part of another entry.
     */
    private String BSSIDList = "/";
    /**
     * Text for the end-of-test warning dialog; assWarningbool turns the dialog on once an SSID has
     * associated with more than one BSSID.
     */
    private String assWarning = "";
    private boolean assWarningbool = false;
    /**
     * Network id of the connection that passed; ASS_TEST reconnects with it for each association
     * round.
     */
    private int networkId = -1;
    /**
     * Saved network ids for the current SSID as returned by ConnectExistSSID; nextId indexes the
     * one being tried.
     */
    private ArrayList<Integer> networkIdList;
    private int nextId;
    private CustomOneKeyCheckMode customOneKeyCheckMode;
    private String TAG = "QQ";
    /**
     * Number of summary tiles added; the first three go to mLLSummary1 and the rest to
     * mLLSummary2.
     */
    private int mViewCount = 0;
    private Handler downloadHandler;
    private Handler uploadHandler;
    private String mMode;
    /**
     * False until save2File succeeds once; after that save2File appends only the remark section.
     */
    private boolean resultSaved;
    /**
     * Fixed at start, so the text and .xls results of one run share a file name.
     */
    private String mTestDate;
    /**
     * Set at TEST_END; onCreateOptionsMenu shows the share menu only once it is true.
     */
    private boolean isTestEnd = false;
    /**
     * Length of each upload and download run, taken from the mode's speed test seconds setting.
     */
    private int testseconds;
    private boolean findingServer = true;
    private String resultFilePath;
    private String currentBSSID;
    private String currentSSID;
    /**
     * Speed test server. onCreate sets it from the mode for a local server, and speedTestInit
     * otherwise takes it from the 'serverUrl' extra; speedTest waits for it to become non-empty.
     */
    private String serverUrl = null;
    private boolean speedTestServerError = false;
    /**
     * Association rounds that got no IP within the 10 s window; stored in the result at the end.
     */
    private int timeout_count = 0;
    /**
     * Running totals for the averages that parseSummary writes into testResultItem. They span
     * every SSID of the run, not just one.
     */
    private float ass_time_total = 0;
    private int ass_count = 0;
    private float upload_total = 0;
    private float download_total = 0;
    private float Rssi_total = 0;
    private int rssi_count = 0;
    private int thr_count = 0;
    /**
     * Results of the two fallback pings run by pingLite: the m80 set comes from message 708 and
     * the mAV set from 707. They are written on the main thread, while pingLite polls the Done
     * flags from the ping worker thread.
     */
    private double m80Delay;
    private boolean m80Done;
    private double mAVDelay;
    private boolean mAVDone;
    /**
     * Longest run of zero-speed samples in the current throughput round, across both upload and
     * download; reset only in upload().
     */
    private int maxBreakInterval;
    private int mAVRecv;
    private double mAVMin;
    private double mAVMax;
    private int m80Recv;
    private double m80Min;
    private double m80Max;
    private boolean isLocalSpeedTest;
    /**
     * Row for the .xls export. One object is reused for the whole run, so each SSID overwrites the
     * fields set by the previous one.
     */
    private MpTestResult testResultItem;
    private ArrayList<MpTestResult> mTestResultList;
    private String keyType;
    /**
     * Runs on the main thread and drives the test: each case appends to the log, updates counters
     * and posts the code of the next stage.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Once finish() has cleared testing, every message is dropped, including the save and
            // upload outcomes handled after the switch.
            if (!testing) {
                return;
            }
            String s1, s2, s0;
            switch (msg.what) {
                case TEST_START:
                    //开始新的测试
                    link_sec = 0;
                    downloadcount = 0;
                    uploadsecondcount = 0;
                    downloadsecondcount = 0;
                    wySummary.clear();
                    if (ssidIndex < strssidandbssid.length) {
                        currentSSID = strssidandbssid[ssidIndex];
                        wifia = new WifiAdmin(getApplicationContext());
                        wifia.Refresh(getApplicationContext());
                        // Results are read right after startScan without waiting, so they are
                        // whatever list the system holds at that moment.
                        wifia.GetWifiManager().startScan();
                        // 从扫描结果中查找当前SSID的BSSID和加密类型
                        wifiList = CommonUtil.getScanResultList(getApplicationContext(), wifia.GetWifiManager());
                        if (wifiList != null) {
                            for (ScanResult sr : wifiList) {
                                // Every matching entry overwrites the previous one, so when
                                // several APs share the SSID the last in scan order sets
                                // currentBSSID and keyType. If none matches, both keep their
                                // values from the previous SSID.
                                if (sr.SSID.equals(currentSSID)) {
                                    currentBSSID = sr.BSSID;
									keyType = kType(sr);
                                }
                            }
                        }
                        // 输出基本信息至文本框
                        sbforshow.append("===========================\r\n");
                        sbforshow.append(getString(R.string.terminal_MAC) + wifia.getMacAddress() + "\r\n");
                        sbforshow.append(getString(R.string.device_type2) + Build.MODEL + "\r\n");
                        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                        sbforshow.append(getString(R.string.acception_time) + dateformat.format(new Date()) + "\r\n");
                        sbforshow.append(getString(R.string.test_SSID) + "\r\n" + currentSSID + "\r\n");
                        outputResult();
                        sbSummary.append("===========================\r\n");
                        sbSummary.append("SSID：\r\n" + currentSSID + "\r\n");

                        //客户端ssid连接
                        connect(currentSSID);//进入连接状态
                        ssidIndex++;

                        // Written after connect() has started; on a connect failure these fields
                        // still describe the SSID that was attempted.
                        testResultItem.setBssid(currentBSSID);
                        testResultItem.setSsid(currentSSID);
                        testResultItem.setAp_manufacturer(OUILookup.getInstance().ouiLookup(getBaseContext(),
                                currentBSSID, false));
                        testResultItem.setTerminal_type(Build.MODEL);//终端类型
                        testResultItem.setTerminal_MAC(wifia.getMacAddress());
                        testResultItem.setTest_date(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                DateFormat.MEDIUM).format(new Date()));
                    }
                    break;
                case PING_START:// 信号强度测完，进行ping测试
                    // Closes the signal section when it ran, then starts ping. pingtest itself
                    // moves on to THR_START when ping is off.
                    if (customOneKeyCheckMode.isTb_rssi()) {
                        sbforshow.append(getString(R.string.signal_test_over) + "\r\n\r\n");
                        outputResult();
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getRssiOk() + "/"
                                + wySummary.getRssiSum() + "\r\n");
                    }
                    pingtest();
                    break;
                case THR_START:
                    // Closes the ping section when ping is enabled, then starts the throughput
                    // stage.
                    if (customOneKeyCheckMode.isTb_ping()) {
                        sbforshow.append("\t" + getString(R.string.ping_over) + "\r\n\r\n");
                        outputResult();
                    }
                    speedTest();
                    break;
                case RSSI_START:// 开始信号强度测试
                    // rssi_times is incremented here, before rssi_test runs, so rssi_test's worker
                    // sees a count that includes this sample.
                    sbforshow.append("【" + getString(R.string.di) + ++rssi_times + getString(R.string.times) + "】\r\n");
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbforshow.append(getString(R.string.current_time) + dateformat.format(new Date()) + "\r\n");
                    outputResult();
                    rssi_test();
                    break;
                case PING_END:// ping输出
                    // Each message carries one output line or the final marker from processPing.
                    // Output counts as complete when the collected text ends with the success or
                    // failure word. If the whole buffer is just the failure word, no ping output
                    // arrived: ping is reported as unsupported and the flow skips to throughput.
                    // Otherwise parsePingRes reads the statistics.
                    sbping.append(msg.getData().getString("res"));
                    if (LanguageUtil.isZh(WangYouResultActivity.this)) {
                        if (sbping.toString().endsWith("成功!") || sbping.toString().endsWith("失败!")) {
                            if (sbping.toString().equals("失败!")) {
                                sbforshow.append(getString(R.string.ping_failed) + "\r\n");
                                sbforshow.append(getString(R.string.not_support_ping1) + "\r\n\r\n");
                                pingstop();
                                outputResult();
                                mHandler.sendEmptyMessage(THR_START); //吞吐量
                            } else {
                                parsePingRes();
                            }
                        }
                    } else {
                        // Same completion check with the English marker words.
                        if (sbping.toString().endsWith("succeed!") || sbping.toString().endsWith("fail!")) {
                            if (sbping.toString().equals("fail!")) {
                                sbforshow.append(getString(R.string.ping_failed) + "\r\n");
                                sbforshow.append(getString(R.string.not_support_ping1) + "\r\n\r\n");
                                pingstop();
                                outputResult();
                                mHandler.sendEmptyMessage(THR_START); //吞吐量
                            } else {
                                parsePingRes();
                            }
                        }
                    }
                    break;
                case ASS_TEST:
                    // 重新连接，并等待原连接断开
                    wifia.ConnectByNetworkId(currentSSID, networkId);
                    // Waits with no time limit, polling every 100 ms, until the old link has lost
                    // its IP, so the timer in ASS_TEST_START starts from the disconnected state.
                    wytask = new Thread() {
                        public void run() {
                            try {
                                while (true) {
                                    int ipAddress = wifia.GetIPAddress();
                                    if (ipAddress != 0) {
                                        this.sleep(100L);
                                        wifia.Refresh(getApplicationContext());
                                    } else {
                                        break;
                                    }
                                }
                                mHandler.sendEmptyMessage(ASS_TEST_START);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    wytask.start();
                    break;
                case ASS_TEST_START:
                    // Timing starts when this message is handled, after the disconnect was seen.
                    // The worker allows 100 polls of 100 ms, so an IP must appear within about 10
                    // s, the same figure the failure text prints.
                    startTime = System.currentTimeMillis();
                    wytask = new Thread() {
                        public void run() {
                            try {
                                int sleepcount = 0;
                                while (true) {
                                    int ipAddress = wifia.GetIPAddress();
                                    if (ipAddress == 0 && sleepcount < 100 && testing) {
                                        sleepcount++;
                                        this.sleep(100L);
                                        wifia.Refresh(getApplicationContext());
                                    } else {
                                        break;
                                    }
                                }
                                int ipAddress = wifia.GetIPAddress();
                                if (ipAddress != 0) {
                                    mHandler.sendEmptyMessage(ASS_TEST_END);
                                } else {
                                    mHandler.sendEmptyMessage(ASS_TEST_FAIL);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    wytask.start();
                    break;
                case ASS_TEST_END:
                    // ==判定是否连接正确SSID=======
                    endTime = System.currentTimeMillis();
                    wySummary.incAssSum();
                    sbforshow.append("【" + getString(R.string.di) + ++ass_times_now + getString(R.string.times)
                            + "】\r\n");
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                    // GetSSID may return the name wrapped in double quotes, as Android reports it,
                    // so both forms are accepted.
                    if (currentSSID.equals(wifia.GetSSID()) || (wifia.GetSSID()).equals("\"" + currentSSID + "\"")) {
                        sbforshow.append(getString(R.string.associated_BSSID) + CommonUtil.getApName(getApplicationContext(), wifia.GetBSSID()) +
                                "(CH." + WifiUtil.frequency2channel(wifia.GetChannel()) + ")\r\n");
                        sbforshow.append(getString(R.string.associate_time1) + (endTime - startTime) + "ms\r\n");
                        ass_time_total = ass_time_total + (endTime - startTime);
                        ass_count++;
                        if (!BSSIDList.contains("/" + wifia.GetBSSID() + "/")) {
                            BSSIDList = BSSIDList + wifia.GetBSSID() + "/";
                        }
                        // The round passes when association took less than associate_time seconds.
                        // For example, with associate_time 3 a 2100 ms round passes and a 3000 ms
                        // round does not.
                        if ((endTime - startTime) < associate_time * 1000) {
                            wySummary.incAssOk();
                            sbforshow.append(getString(R.string.correlation_good) + "\r\n");
                        } else {
                            sbforshow.append(getString(R.string.correlation_normal) + "\r\n");
                        }
                    } else {
                        sbforshow.append(getString(R.string.associated_failed) + "\r\n");
                        sbforshow.append(getString(R.string.correlation_normal) + "\r\n");
                    }
                    // ass_times_now was just incremented, so with ass_test_times 3 the third
                    // result ends the stage.
                    if (ass_times_now < ass_test_times) {
                        mHandler.sendEmptyMessage(ASS_TEST);
                    } else {
                        sbforshow.append("\t-----" + getString(R.string.correlation_over) + "\r\n\r\n");
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getAssOk() + "/"
                                + wySummary.getAssSum() + "\r\n");
                        testResultItem.setAssociated_bssid(BSSIDList);
                        // Drops the leading '/' so the split yields the BSSIDs. For example,
                        // '/a/b/' becomes 'a/b/', and the split gives [a, b] because trailing
                        // empty strings are discarded; two entries raise the warning.
                        s1 = BSSIDList.substring(1);
                        s2 = "/";
                        String[] split = s1.split(s2);
                        if (split.length > 1) {
                            assWarning = assWarning + getString(R.string.dif_bssid_correlation) + "\r\n";
                            for (int i = 0; i < split.length; i++) {
                                // The channel printed for every entry is the current connection's,
                                // not that of each listed BSSID.
                                assWarning = assWarning + CommonUtil.getApName(getApplicationContext(), split[i]) + "(CH."
                                        + WifiUtil.frequency2channel(wifia.GetChannel()) + ")\r\n";
                            }
                            assWarning += "==================\r\n";
                            assWarningbool = true;
                        } else {
                            assWarning = assWarning + getString(R.string.normal) + "\r\n" + "==================" + "\r\n";
                        }
                        mHandler.sendEmptyMessage(FEN_BU);
                    }
                    outputResult();
                    break;
                case ASS_TEST_FAIL:
                    // No IP within the window: the round is counted as one attempt and one timeout
                    // without a pass, then the flow continues as in ASS_TEST_END.
                    wySummary.incAssSum();
                    timeout_count++;

                    sbforshow.append("【" + getString(R.string.di) + ++ass_times_now + getString(R.string.times)
                            + "】\r\n");
                    sbforshow.append(getString(R.string.correlation_excell_max) + "10" + getString(R.string.pause)
                            + "\r\n");
                    sbforshow.append(getString(R.string.correlation_normal) + "\r\n");
                    if (ass_times_now < ass_test_times) {
                        mHandler.sendEmptyMessage(ASS_TEST);
                    } else {
                        sbforshow.append("\t-----" + getString(R.string.correlation_over) + "\r\n\r\n");
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getAssOk() + "/"
                                + wySummary.getAssSum() + "\r\n");
                        mHandler.sendEmptyMessage(FEN_BU);
                    }
                    outputResult();
                    break;
                case TEST_ERROR:
                    // Reached when every saved network id was tried for this SSID without success.
                    // It writes the SSID's totals and moves to the next SSID or to the end.
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate)
                            + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");//最后一次轮询结果
                    if (ssidIndex < strssidandbssid.length) {
                        sbforshow.append(getString(R.string.connect_failed) + "\r\n");
                        sbforshow.append("【" + getString(R.string.done) + "】" + getString(R.string.keep_test)
                                + "\r\n");
                        mHandler.sendEmptyMessage(TEST_START);
                    } else {
                        sbforshow.append(getString(R.string.connect_failed1) + "\r\n");
                        sbforshow.append("【" + getString(R.string.done) + "】" + getString(R.string.this_test_finished)
                                + "\r\n");
                        mHandler.sendEmptyMessage(TEST_END);//整个测试结束
                    }
                    outputResult();
                    break;
                case WEB_TEST:
                    // Runs the web test when it is enabled; otherwise goes straight to the
                    // association stage.
                    if (customOneKeyCheckMode.isTb_http()) {
                        sbforshow.append(getString(R.string.http_browse_project) + "\r\n");
                        sbSummary.append(getString(R.string.http_browse_project) + "\r\n");
                        outputResult();
                        webTest();
                    } else {
                        associate_time(); //计时关联
                    }
                    break;
                case WEB_TEST_END:
                    wySummary.incHttpSum();
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                    if (!LanguageUtil.isZh(WangYouResultActivity.this)) {
                        // For a non-Chinese UI, the built-in Chinese default name is shown as its
                        // English text; other names are printed as entered.
                        if (customOneKeyCheckMode.getEt_http_urlname().equals("百度主页")) {
                            sbforshow.append(getString(R.string.visit_net) + "Baidu Homepage" + "(" + customOneKeyCheckMode.getEt_http_url() + ")\r\n");
                        } else {
                            sbforshow.append(getString(R.string.visit_net) + customOneKeyCheckMode.getEt_http_urlname() + "(" + customOneKeyCheckMode.getEt_http_url() + ")\r\n");
                        }
                    } else {
                        sbforshow.append(getString(R.string.visit_net) + customOneKeyCheckMode.getEt_http_urlname() + "(" + customOneKeyCheckMode.getEt_http_url() + ")\r\n");
                    }
                    // -1 is the value onActivityResult stores when WebAccessActivity reported a
                    // timeout.
                    if (webOpenTime == -1) {
                        sbforshow.append(getString(R.string.net_timeout) + "\r\n");
                        sbforshow.append(getString(R.string.http_test) + "\r\n");
                        testResultItem.setHttp_time_consume(getString(R.string.TimeOut));
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/"
                                + wySummary.getHttpSum() + "\r\n");
                    } else {
                        sbforshow.append(getString(R.string.net_download_time) + webOpenTime + "ms\r\n");
                        testResultItem.setHttp_time_consume(String.valueOf(webOpenTime));
                        // The limit is set in seconds. For example, a setting of 5 gives 5000 ms,
                        // so a 3200 ms load passes.
                        if (webOpenTime < Integer.parseInt(customOneKeyCheckMode.getEt_web_open_time()) * 1000) {
                            wySummary.incHttpOk();
                            sbforshow.append(getString(R.string.http_test1) + "\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/"
                                    + wySummary.getHttpSum() + "\r\n");
                        } else {
                            sbforshow.append(getString(R.string.http_test) + "\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/"
                                    + wySummary.getHttpSum() + "\r\n");
                        }
                    }
                    testResultItem.setHttp_visit_net(customOneKeyCheckMode.getEt_http_url());
                    sbforshow.append("\t-----" + getString(R.string.http_over) + "\r\n\r\n");
                    outputResult();
                    associate_time(); //计时关联
                    break;
                case TONGPIN_AP:
                    // The count only runs when the mode enables it, but WEB_TEST is posted either
                    // way.
                    if (customOneKeyCheckMode.isTb_samechannel()) {
                        tongpinAP();
                    }
                    mHandler.sendEmptyMessage(WEB_TEST);
                    break;
                case FEN_BU:
                    // End of one SSID: logs its overall rate, optionally lists all visible
                    // networks, then starts the next SSID or ends the run.
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate)
                            + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");
                    if (customOneKeyCheckMode.isTb_fenbu()) {
                        ssid_fenbu();// SSID分布
                    }
                    if (ssidIndex < strssidandbssid.length) {
                        sbforshow.append("【" + getString(R.string.done) + "】" + getString(R.string.keep_test)
                                + "\r\n");
                        outputResult();
                        mHandler.sendEmptyMessage(TEST_START);
                    } else {
                        sbforshow.append("【" + getString(R.string.done) + "】"
                                + getString(R.string.this_test_finished) + "\r\n");
                        outputResult();
                        mHandler.sendEmptyMessage(TEST_END);
                    }
                    break;
                case TEST_END:
                    isTestEnd = true;
                    // Lets the options menu rebuild with the share action, since
                    // onCreateOptionsMenu checks isTestEnd.
                    invalidateOptionsMenu();
                    if (CommonUtil.checkWifiAvailable(getApplicationContext())) {//重新连接刚才所连的
                        ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                                .reconnect();
                    }
                    // Changing the button text away from the testing label makes prefinish offer
                    // to save instead of only confirming the exit.
                    btn_save.setText(getString(R.string.share));
                    btn_save.setVisibility(View.GONE);
                    sbforshow.append(getString(R.string.total1) + "\r\n");
                    // The separator lines are removed before the summary is appended; parseSummary
                    // then reads this appended block.
                    sbforshow.append(sbSummary.toString().replace("===========================", ""));
                    outputResult();
                    parseSummary();
                    if (assWarningbool) {
                        new AlertDialog.Builder(WangYouResultActivity.this).setTitle(getString(R.string.atten))
                                .setMessage(assWarning).setPositiveButton(getString(R.string.ok), null).show();
                    }
                    break;
                case UPLOAD_BEGIN:
                    upload();
                    break;
                case CONNECTING:
                    // Updates the connecting line in place. After the first tick, everything from
                    // the last literal connecting word onward is cut and the line is rewritten, so
                    // '(2/20)' becomes '(3/20)'. The word must appear in the appended connecting
                    // text for the cut to find it.
                    s0 = sbforshow.toString();
                    if (link_sec > 0) {
                        if (LanguageUtil.isZh(WangYouResultActivity.this)) {
                            s0 = s0.substring(0, s0.lastIndexOf("连接中"));
                        } else {
                            s0 = s0.substring(0, s0.lastIndexOf("connecting"));
                        }
                    }
                    link_sec++;
                    sbforshow.delete(0, sbforshow.length());
                    sbforshow.append(s0);
                    sbforshow.append(getString(R.string.connecting) + "(" + link_sec + "/" + GETIPTIMEOUT + ")"
                            + getString(R.string.second) + "\r\n");
                    outputResult();
                    break;
                case CONNECT_MORE:
                    // Posted when more than one saved network matches the SSID; CONNECT_NEXTID
                    // follows at once.
                    sbforshow.append("\r\n" + getString(R.string.warn1) + currentSSID + getString(R.string.warn2)
                            + "\r\n\r\n");
                    outputResult();
                    break;
                case CONNECT_NEXTID:
                    // Tries networkIdList[nextId]. A Thread can only be started once, so the
                    // watcher built in connect() is run again by a new Thread that wraps it as a
                    // Runnable.
                    sbforshow.append(getString(R.string.try_connect) + currentSSID + getString(R.string.networkid)
                            + networkIdList.get(nextId) + "\r\n");
                    outputResult();
                    wifia.ConnectByNetworkId(currentSSID, networkIdList.get(nextId));
                    wytask = new Thread(connectWatcher);
                    wytask.start();
                    break;
                case CONNECT_ERROR:
                    // No saved network matched the SSID. The user is told to connect by hand, and
                    // the run moves on to the next SSID or ends.
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate)
                            + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");
                    if (ssidIndex < strssidandbssid.length) {
                        sbforshow.append(getString(R.string.connect_byhand) + currentSSID
                                + getString(R.string.single_point) + "\r\n");
                        sbforshow.append("【" + getString(R.string.done) + "】" + getString(R.string.keep_test)
                                + "\r\n");
                        mHandler.sendEmptyMessage(TEST_START);
                    } else {
                        sbforshow.append(getString(R.string.connect_byhand) + currentSSID
                                + getString(R.string.single_point) + "\r\n");
                        sbforshow.append("【" + getString(R.string.done) + "】"
                                + getString(R.string.this_test_finished) + "\r\n");
                        mHandler.sendEmptyMessage(TEST_END);
                    }
                    outputResult();
                    break;
                case SPEED_SERVER_ERROR:
                    // No speed test server was found within the wait. The round is logged as
                    // failing without running throughput, and the throughput counters are not
                    // incremented, so the rate line shows them unchanged.
                    sbforshow.append(getString(R.string.download_too_low) + "\r\n");

                    sbforshow.append(getString(R.string.upload_too_low) + "\r\n");

                    sbforshow.append(getString(R.string.max_interval) + "\r\n");

                    upandload = getString(R.string.checkYouKnow);
                    sbforshow.append(getString(R.string.throughput_test) + ":" + upandload + "\r\n");
                    sbforshow.append("\t-----" + getString(R.string.throughput_over) + "\r\n\r\n");
                    sbSummary.append(getString(R.string.excell_rate) + wySummary.getThrOk() + "/"
                            + wySummary.getThrSum() + "\r\n");
                    mHandler.sendEmptyMessage(TONGPIN_AP);

                    outputResult();
                    break;
            }

            // Excel保存结果及备用ping结果
            if (msg.what == SAVE2EXCEL_ERROR) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.file_op_error),
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == SAVE2EXCEL_SUCCESS) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.svavsuccess),
                        Toast.LENGTH_LONG).show();
                invalidateOptionsMenu();
            } else if (msg.what == 707) {
                mAVDone = true;
                mAVDelay = msg.getData().getDouble("dt");
                mAVRecv = msg.getData().getInt("recv");
                mAVMin = msg.getData().getDouble("min");
                mAVMax = msg.getData().getDouble("max");
            } else if (msg.what == 708) {
                m80Delay = msg.getData().getDouble("dt");
                m80Recv = msg.getData().getInt("recv");
                m80Min = msg.getData().getDouble("min");
                m80Max = msg.getData().getDouble("max");
                m80Done = true;
            } else if (msg.what == PINGFINISHED) {
                // Fallback result from processPing, sent when ping exited with a non-zero status.
                Log.d(TAG, "PING_FAILED");
                double avg = msg.getData().getDouble("dt");
                // -1 and 10000 are treated as no result; any other average is judged against the
                // delay and loss limits.
                if (avg != -1 && avg != 10000) {
                    int received = msg.getData().getInt("recv");
                    // Fraction of probes lost, measured against the configured count. For example,
                    // 10 sent and 8 received gives 0.2, printed as 20.0%.
                    float loss = (Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_num()) - received)
                            / (float) (Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_num()));

                    s1 = getString(R.string.checkOk);
                    double min = msg.getData().getDouble("min");
                    double max = msg.getData().getDouble("max");
                    wySummary.incPingSum();
                    // The loss rate setting is a percent, so the fraction is compared as loss * 100.
                    if (avg > Integer.parseInt(customOneKeyCheckMode.getEt_ping_delay())
                            || loss * 100 > Integer.parseInt(customOneKeyCheckMode.getEt_ping_loss_rate())) {
                        s1 = getString(R.string.checkYouKnow);
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/"
                                + wySummary.getPingSum() + "\r\n");
                    } else {
                        wySummary.incPingOk();
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/"
                                + wySummary.getPingSum() + "\r\n");
                    }
                    sbforshow.append(getString(R.string.sent) + customOneKeyCheckMode.getEt_ping_packet_num() + "\r\n"
                            + getString(R.string.received) + received + "\r\n" + getString(R.string.lose)
                            + (Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_num()) - received) + "\r\n"
                            + getString(R.string.lose_percent) + loss * 100 + "%\r\n" + getString(R.string.shorstest) + min
                            + "ms\r\n" + getString(R.string.longest) + max + "ms\r\n" + getString(R.string.ave) + avg
                            + "ms\r\n" + getString(R.string.ping_test) + "：" + s1 + "\r\n");
                    pingstop();
                    outputResult();
                    mHandler.sendEmptyMessage(THR_START);
                    return;
                } else {
                    sbforshow.append(getString(R.string.ping_failed) + "\r\n");
                    pingstop();
                    outputResult();
                    mHandler.sendEmptyMessage(THR_START);
                }
            }
            if (msg.what == SUCCESS) {
                pDialog.hide();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.export_cloud),
                        Toast.LENGTH_LONG).show();
            }
            if (msg.what == FAILD) {
                pDialog.hide();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.upload_fail),
                        Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Loads the chosen mode, sets up the views and the speed test handlers, and posts TEST_START.
     * The message is handled only after onCreate returns, so speedTestInit below has already built
     * the handlers and set serverUrl by then.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangyou_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        upandload = getString(R.string.excellent);
        mTestDate = CommonUtil.getFormatDate();

        // The mode title selects a CustomOneKeyCheckMode record; without a mode or a matching
        // record the activity closes.
        mMode = getIntent().getStringExtra("mode");
        testResultItem = new MpTestResult();
        // Serial number for the export row; 0 when the extra is absent.
        testResultItem.setSerialNum(String.valueOf(getIntent().getIntExtra("serialnum", 0)));
        if (TextUtils.isEmpty(mMode)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.mode_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        customOneKeyCheckMode = new CustomOneKeyCheckModeCommit(
                getApplicationContext()).getInfoByTitle(mMode);
        if (customOneKeyCheckMode == null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.mode_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!LanguageUtil.isZh(this)) {
            // The Chinese title of the built-in standard mode is shown with an English label in
            // other languages.
            if (mMode.equals("常规模式")) {
                getSupportActionBar().setTitle(getString(R.string.tool_onecheck) + "-Standard mode");
            } else {
                getSupportActionBar().setTitle(getString(R.string.tool_onecheck) + "-" + mMode);
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.tool_onecheck) + "-" + mMode);
        }

        resultSaved = false;
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.wait));
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);

        mBTSw = (Button) findViewById(R.id.btn_sw);
        mLLButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        mLLSummary = (LinearLayout) findViewById(R.id.linearLayout_summary);
        mTVComment = (TextView) findViewById(R.id.textView_comment);
        mIVSummary = (ImageView) findViewById(R.id.imageView_summary_general);
        mTVSummary = (TextView) findViewById(R.id.textView_summary_general);
        mLLSummary1 = (LinearLayout) findViewById(R.id.linearLayout_summary_item_1);
        mLLSummary2 = (LinearLayout) findViewById(R.id.linearLayout_summary_item_2);

        tv_testres = (TextView) this.findViewById(R.id.tv_testres);
        sv = (ScrollView) this.findViewById(R.id.sv_testres);
        btn_save = (Button) this.findViewById(R.id.btn_save);

        result_chuandi = this.getIntent().getStringExtra("ssidfortest"); // 收进来的ssid

        tv_testres.setText("");
        // The mode stores numbers as strings; a non-numeric value here makes Integer.valueOf throw
        // during onCreate.
        testseconds = Integer.valueOf(customOneKeyCheckMode.getEt_speed_test_second()).intValue();
        downloadcount = 0;
        uploadsecondcount = 0;
        downloadsecondcount = 0;
        // One SSID per line; TEST_START walks this array through ssidIndex.
        strssidandbssid = result_chuandi.split("\n");

        mTestResultList = new ArrayList<>();

        if (customOneKeyCheckMode.isTb_local_sever()) {
            isLocalSpeedTest = true;
            serverUrl = customOneKeyCheckMode.getEt_sever_url();
            String str = "://";
            if (!serverUrl.contains(str)) {
                serverUrl = "http://"
                        + serverUrl;
            }

        } else {
            isLocalSpeedTest = false;
            serverUrl = null;
        }

        btn_save.setText(getString(R.string.testing));
        testing = true;
        // Clears both logs and starts from the first SSID.
        sbforshow.setLength(0);
        sbSummary.setLength(0);
        ssidIndex = 0;
        mHandler.sendEmptyMessage(TEST_START);
        speedTestInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 测试结束后才显示分享菜单
        if (isTestEnd) {
            getMenuInflater().inflate(R.menu.menu_onekeycheck_result, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through prefinish so the exit or save dialog appears. Share writes
        // the log to a file and shares it.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                prefinish();
                break;
            case R.id.action_share:
                shareButton();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * Builds the handlers that SpeedtestUtil reports to. A throughput round is one upload run
     * followed by one download run. The upload average triggers download(), and the download
     * average judges the round, then either starts the next upload or moves on to TONGPIN_AP.
     */
    private void speedTestInit() {
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!testing) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                // Locale.US keeps the decimal separator a dot, so parseDouble can read the
                // formatted text back. Formatting rounds to two decimals, so 12.3456 becomes
                // 12.35.
                DecimalFormat dec = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                float speedTemp;
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 3585:// 平均速率
                        // Average of the download run, read from SPEED_AVG.
                        speedTemp = (float) Double.parseDouble(dec.format(Double.valueOf(bundle
                                .getDouble("SPEED_AVG"))));
                        Log.d(TAG, "AVG " + speedTemp + " Mbps");
                        downloadcount++;
                        download_total = download_total + speedTemp;
                        thr_count++;

                        float downloadmax = speedTemp;
                        if (downloadmax == 0.0) {
                            sbforshow.append(getString(R.string.download_too_low) + "\r\n");
                        } else {
                            sbforshow.append(getString(R.string.download_speed) + downloadmax + "Mbps" + "\r\n");
                            Log.d(TAG, "record speedtest server: " + serverUrl);
                            Log.d("speedlog", "record speedtest server: " + serverUrl);
                            // A non-zero download average marks the server as having worked, so
                            // its URL is recorded through SpeedTestSettingData.
                            SpeedTestSettingData.writeExServer(getApplicationContext(), serverUrl);
                        }
                        sbforshow.append(getString(R.string.max_interval) + maxBreakInterval + getString(R.string.second) + "\r\n");
                        wySummary.incThrSum();
                        // The round passes only if the longest stall is below the break interval
                        // limit and both averages reach the average speed limit. With limits 3 and
                        // 2, an upload of 5.1, a download of 1.8 and a stall of 1 fail on the
                        // download.
                        if (maxBreakInterval < (Integer.valueOf(customOneKeyCheckMode.getEt_break_interval())).intValue() && uploadmax >= Float.parseFloat(customOneKeyCheckMode.getEt_avg_speed())
                                && downloadmax >= Float.parseFloat(customOneKeyCheckMode.getEt_avg_speed())) {
                            upandload = getString(R.string.checkOk);
                            wySummary.incThrOk();
                        } else {
                            upandload = getString(R.string.checkYouKnow);
                        }
                        sbforshow.append(getString(R.string.throughput_test) + ":" + upandload + "\r\n");
                        // downloadcount counts finished rounds, so when it equals the configured
                        // count the stage ends. Otherwise the header for the next round is printed
                        // and upload() starts it.
                        if (downloadcount == (Integer.valueOf(customOneKeyCheckMode.getEt_thr_test_times())).intValue()) {
                            sbforshow.append("\t-----" + getString(R.string.throughput_over) + "\r\n\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getThrOk() + "/"
                                    + wySummary.getThrSum() + "\r\n");
                            mHandler.sendEmptyMessage(TONGPIN_AP);
                        } else {
                            sbforshow.append("【" + getString(R.string.di)
                                    + String.valueOf(downloadcount + 1)
                                    + getString(R.string.times) + "】\r\n");
                            upload();
                        }
                        outputResult();
                        break;
                    case 3586:// 实时速率
                        // Live samples from SPEED_TEMP. A zero sample extends the current stall;
                        // the first non-zero sample closes it and keeps the longest, so 3, 0, 0,
                        // 0, 4 gives a stall of 3. A stall still open when the stream ends is not
                        // compared, and its count carries into the next run until a non-zero
                        // sample resets it.
                        float downloadtemp = (float) bundle.getDouble("SPEED_TEMP");
                        Log.d(TAG, "TEMP " + (Double) bundle.getDouble("SPEED_TEMP")
                                + CommonUtil.speedUnit);
                        if (downloadtemp == 0) {
                            downloadsecondcount++;

                        } else {
                            if (maxBreakInterval < downloadsecondcount) {
                                maxBreakInterval = downloadsecondcount;

                            }
                            downloadsecondcount = 0;
                        }
                        break;
                }
            }
        };

        // Same pattern for the upload run: its average is kept in uploadmax, and download() starts
        // right after.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!testing) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                DecimalFormat dec = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                float uploadtemp;
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 3585:// 平均速率
                        uploadtemp = (float) Double.parseDouble(dec.format(
                                Double.valueOf(
                                        bundle.getDouble("SPEED_AVG"))).replace(",",
                                        ""));
                        Log.d(TAG, "AVG " + uploadtemp + CommonUtil.speedUnit);
                        uploadmax = uploadtemp;
                        upload_total = upload_total + uploadtemp;
                        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                        sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");

                        if (uploadmax == 0) {
                            sbforshow.append(getString(R.string.upload_too_low) + "\r\n");
                        } else {
                            sbforshow.append(getString(R.string.upload_speed) + uploadmax + "Mbps" + "\r\n");
                        }
                        outputResult();
                        download();
                        break;
                    case 3586:// 实时速率
                        uploadtemp = (float) Double.parseDouble(dec.format((Double) bundle
                                .getDouble("SPEED_TEMP")));
                        Log.d(TAG, "TEMP " + uploadtemp + CommonUtil.speedUnit);
                        // Live upload samples feed the same maxBreakInterval as the download,
                        // through their own zero-run counter.
                        if (uploadtemp == 0) {
                            uploadsecondcount++;

                        } else {
                            if (maxBreakInterval < uploadsecondcount) {
                                maxBreakInterval = uploadsecondcount;

                            }
                            uploadsecondcount = 0;
                        }
                        break;
                }
            }
        };

        // Remote speed tests take the server from the launching intent. A null here makes
        // speedTest wait up to 10 s and then fail the stage.
        if (!isLocalSpeedTest) {
            serverUrl = getIntent().getStringExtra("serverUrl");
        }

    }

    /**
     * Exit path for back and Up. While the button still shows the testing label, it only confirms
     * leaving. Once TEST_END has changed that label, it offers to save. With a remark already set
     * it saves at once; otherwise it first asks for one, and both OK and Cancel in that prompt
     * save. Quit leaves without saving.
     */
    protected void prefinish() {
        if (btn_save.getText().equals(getString(R.string.testing))) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.notify))
                    .setMessage(getString(R.string.sure_to_exit))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.not_save_yet))
                    .setMessage(getString(R.string.saved1))
                    .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(remarkString)) {
                                save2File();
                                save2Excel();
                                finish();
                            } else {
                                final EditText et_remark = new EditText(getApplicationContext());
                                et_remark.setTextColor(getResources().getColor(R.color.Dark5c));
                                et_remark.setHint(getString(R.string.comment_hint));
                                et_remark.setHintTextColor(getResources().getColor(R.color.Grayb8));
                                et_remark.setBackgroundColor(getResources().getColor(R.color.gray245));
                                new AlertDialog.Builder(WangYouResultActivity.this)
                                        .setTitle(getString(R.string.name_test))
                                        .setView(et_remark)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                remarkString = et_remark.getText().toString().trim();
                                                if (LanguageUtil.isZh(WangYouResultActivity.this)) {
                                                    // Any earlier remark block is cut off first, so a
                                                    // new remark replaces the old one instead of
                                                    // stacking on it.
                                                    if (sbforshow.toString().lastIndexOf("【备注】") != -1) {
                                                        String s1 = sbforshow.toString().substring(0, sbforshow.toString().lastIndexOf("【备注】"));
                                                        sbforshow.delete(0, sbforshow.length());
                                                        sbforshow.append(s1);
                                                    }
                                                } else {
                                                    if (sbforshow.toString().lastIndexOf("【Remarks】") != -1) {
                                                        String s1 = sbforshow.toString().substring(0, sbforshow.toString().lastIndexOf("【Remarks】"));
                                                        sbforshow.delete(0, sbforshow.length());
                                                        sbforshow.append(s1);
                                                    }
                                                }

                                                if (!TextUtils.isEmpty(remarkString)) {
                                                    sbforshow.append(getString(R.string.remark) + "\r\n" + remarkString + "\r\n");
                                                }
                                                // save2Excel goes on writing on its own thread after
                                                // finish() returns.
                                                save2File();
                                                save2Excel();
                                                finish();
                                            }
                                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        save2File();
                                        save2Excel();
                                        finish();
                                    }
                                }).show();
                            }
                        }
                    }).setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Stops the ping process by sending signal 2 (SIGINT) to its pid through the kill binary. It
     * falls back to Process.destroy() only if exec throws, and does nothing when the pid is 0.
     */
    private void kill(Process process) {
        int pid = getProcessId(process);
        if (pid != 0) {
            try {
                Runtime.getRuntime().exec("/system/bin/kill -2 " + pid);
            } catch (Exception e) {
                try {
                    process.destroy();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Reads the pid from Process.toString(), taking the digits after the first '='. For example
     * "Process[pid=1234]" or "Process[pid=1234, hasExited=false]" gives 1234. Any other shape
     * returns 0, and kill() then does nothing.
     */
    private int getProcessId(Process process) {
        String string_pid = process.toString();
        int int_pid;
        try {
            Matcher m = Pattern.compile("=(\\d+)").matcher(string_pid);
            int_pid = m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (Exception e) {
            return 0;
        }
        return int_pid;
    }

    /* 解析ping的结果 */
    private void parsePingRes() {
        try {
            // Parses standard ping statistics. Splitting on '---' leaves the text after the
            // statistics banner in ss[2], such as '10 packets transmitted, 9 received, 10% packet
            // loss, time 1802ms' followed by 'rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms'.
            String[] ss = sbping.toString().split("---");
            Log.e("QQ", sbping.toString());
            String s0 = "";
            String s1 = "";
            String s2 = "";
            String s3 = "";
            String s4 = "";
            String s5 = "";
            String[] sss;
            String tmp = ss[2];

            Matcher matcher = Pattern.compile("[0-9]* received").matcher(tmp);
            if (matcher.find()) {
                String group = matcher.group(0);
                String[] split = group.split(" ");
                s3 = split[0];
            } else {
                s3 = "0";
            }
            // The lost count uses the configured packet count, not ping's transmitted figure; 10
            // configured and 9 received gives 1.
            s0 = String.valueOf(Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_num()) - Integer.parseInt(s3));

            matcher = Pattern.compile("[0-9]*% packet loss").matcher(tmp);
            if (matcher.find()) {
                String group = matcher.group(0);
                String[] split = group.split("%");
                s1 = split[0];
            } else {
                s1 = "0";
            }

            // 最小/平均/最大时延
            sss = tmp.split("=")[1].trim().split("/");
            s2 = sss[0];
            s5 = sss[1];
            s4 = sss[2];

            String res = getString(R.string.checkOk);
            wySummary.incPingSum();
            // Here the loss is already a percent, such as '10', and is compared with the loss rate
            // setting directly.
            if (Float.parseFloat(s5) > Integer.parseInt(customOneKeyCheckMode.getEt_ping_delay()) ||
                    Float.parseFloat(s1) > Integer.parseInt(customOneKeyCheckMode.getEt_ping_loss_rate())) {
                res = getString(R.string.checkYouKnow);
                sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/"
                        + wySummary.getPingSum() + "\r\n");
            } else {
                wySummary.incPingOk();
                sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/"
                        + wySummary.getPingSum() + "\r\n");
            }
            sbforshow.append(getString(R.string.sent) + customOneKeyCheckMode.getEt_ping_packet_num() + "\r\n"
                    + getString(R.string.received) + s3 + "\r\n" + getString(R.string.lose) + s0 + "\r\n"
                    + getString(R.string.lose_percent) + s1 + "%\r\n" + getString(R.string.shorstest) + s2 + "ms\r\n"
                    + getString(R.string.longest) + s4 + "ms\r\n" + getString(R.string.ave) + s5 + "ms\r\n"
                    + getString(R.string.ping_test) + "：" + res + "\r\n");
            testResultItem.setPing_ave(s5);
            testResultItem.setPing_loss(s1);
            testResultItem.setPing_max(s4);
            testResultItem.setPing_min(s2);
            pingstop();
            outputResult();
            mHandler.sendEmptyMessage(THR_START);
        } catch (Exception e) {
            // Any parse exception, such as a missing section, is logged and reported, and the flow
            // still moves on to throughput.
            sbforshow.append(getString(R.string.ping_analysis) + "\r\n");
            uploadPingError(sbping.toString() + "\r\n" + e.toString());
            pingstop();
            outputResult();
            mHandler.sendEmptyMessage(THR_START);
        }
    }

    /**
     * Writes the raw ping text and the exception to pingParse-<time>.txt under wifim/err_data on
     * external storage, then uploads every file in that folder, earlier ones included. Nothing is
     * deleted here, and any failure is only logged.
     */
    private void uploadPingError(String error) {
        try {
            String fileName = "pingParse-" + dateformat.format(new Date()) + ".txt";
            String dirName = Environment.getExternalStorageDirectory() + "/wifim/err_data/";

            File err_data_fold = new File(dirName);
            if (!err_data_fold.exists()) {
                err_data_fold.mkdirs();
            }
            File ping_parse_file = new File(dirName + fileName);
            if (!ping_parse_file.exists()) {
                ping_parse_file.createNewFile();
            }
            FileOutputStream fos1 = new FileOutputStream(dirName + fileName);
            fos1.write(error.getBytes());
            fos1.close();
            File dirFile = new File(dirName);
            File[] files = dirFile.listFiles();
            if (files != null && files.length != 0) {
                for (File path : files) {
                    ClassPathResource.uploadFile(path.getPath(), getApplicationContext(),
                            "wmg/user/uploaderror");
                }
            }
        } catch (Exception e) {
            Log.e("QQ", "dandian ping error ...", e);
        }
    }

    protected void webTest() {
        // Opens WebAccessActivity for the configured URL; its result arrives in onActivityResult.
        Intent intent = new Intent(getApplicationContext(), WebAccessActivity.class);
        intent.putExtra("url", customOneKeyCheckMode.getEt_http_url());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK continues the run; any other result posts nothing, so the sequence stops
        // at the web step. The requestCode is not checked.
        if (resultCode == RESULT_OK) {
            if (intent.getBooleanExtra("timeout", false)) {
                webOpenTime = -1;
            } else {
                // Load time in ms, compared in WEB_TEST_END with the configured limit.
                webOpenTime = intent.getExtras().getLong("time");
            }
            mHandler.sendEmptyMessage(WEB_TEST_END);
        }
    }

    protected void speedTest() {
        if (customOneKeyCheckMode.isTb_throughput()) {
            sbforshow.append(getString(R.string.throughput_test1) + "\r\n");
            sbSummary.append(getString(R.string.throughput_test1) + "\r\n");

            thr_time_now = 1;
            sbforshow.append("【" + getString(R.string.di) + thr_time_now + getString(R.string.times) + "】\r\n");
            outputResult();
            // The wait runs on a worker thread so the main thread keeps handling messages. It
            // polls serverUrl once a second for up to 10 s and stops early if speedTestServerError
            // is set.
            new Thread(new Runnable() {
                public void run() {
                    // 非本地测速时最多等待10秒获取测速服务器
                    if (!isLocalSpeedTest) {
                        int time = 0;
                        while ((!speedTestServerError) && time < 10 && TextUtils.isEmpty(serverUrl)) {
                            SystemClock.sleep(1000);
                            time++;
                        }
                        if (TextUtils.isEmpty(serverUrl)) {
                            Log.d(TAG, "can not find server");
                            mHandler.sendEmptyMessage(SPEED_SERVER_ERROR);
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(UPLOAD_BEGIN);
                }
            }).start();
        } else {
            // Throughput is off, so the flow goes straight to the same-channel stage.
            mHandler.sendEmptyMessage(TONGPIN_AP);
        }
    }

    private void associate_time() {
        // Starts the association stage with fresh round counters, or skips to FEN_BU when the
        // stage is off.
        if (customOneKeyCheckMode.isTb_associate()) {
            sbforshow.append(getString(R.string.correlation_test_project) + "\r\n");
            sbSummary.append(getString(R.string.correlation_test_project) + "\r\n");
            outputResult();
            ass_test_times = Integer.valueOf(customOneKeyCheckMode.getEt_ass_test_times()).intValue();
            associate_time = Integer.valueOf(customOneKeyCheckMode.getEt_associate_time()).intValue();
            ass_times_now = 0;
            mHandler.sendEmptyMessage(ASS_TEST);
        } else {
            mHandler.sendEmptyMessage(FEN_BU);
        }
    }

    private void rssi_test() {

        // Takes one signal sample from the refreshed WifiAdmin. After RSSI_TNTERVAL seconds, a
        // worker thread posts the next step: another RSSI_START while rssi_times is below the
        // configured count, otherwise PING_START.
        wifia.Refresh(getApplicationContext());
        String rssi_res = getString(R.string.checkOk);
        wySummary.incRssiSum();
        testResultItem.setRssid_standard(">= -" + Integer.parseInt(customOneKeyCheckMode.getEt_rssi_base()));
        // The base is stored as a positive number and negated. With base 70, any RSSI of -70 dBm
        // or stronger passes, so -65 passes and -72 does not.
        if (wifia.GetRssi() >= -Integer.parseInt(customOneKeyCheckMode.getEt_rssi_base()))
            wySummary.incRssiOk();
        else
            rssi_res = getString(R.string.checkYouKnow);

        Rssi_total = Rssi_total + wifia.GetRssi();
        rssi_count++;
        sbforshow.append("SSID：" + wifia.GetSSID() + "\r\n" + "BSSID：" + CommonUtil.getApName(getApplicationContext(), wifia.GetBSSID()) +
                "(CH." + WifiUtil.frequency2channel(wifia.GetChannel()) + ")\r\n"
                + getString(R.string.signal_strength2) + wifia.GetRssi() + "dBm\r\n" + getString(R.string.signal_strength_good)
                + rssi_res + "\r\n");
        outputResult();
        wytask = new Thread() {
            public void run() {
                try {
                    Thread.currentThread().sleep(RSSI_TNTERVAL * 1000);
                    // rssi_times was already incremented by RSSI_START, so with 3 configured
                    // samples the third sample leads to PING_START.
                    if (rssi_times < Integer.valueOf(customOneKeyCheckMode.getEt_rssi_test_times()).intValue()) {
                        mHandler.sendEmptyMessage(RSSI_START);
                    } else {
                        mHandler.sendEmptyMessage(PING_START);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        wytask.start();
    }

    private void connect(String ssid) {
        // Connects to currentSSID through saved network ids and hands the outcome to the handler
        // stages. If the device is already on that SSID with an IP, connect_ok runs at once on the
        // main thread.
        if (currentSSID.equals(wifia.GetSSID()) || (wifia.GetSSID()).equals("\"" + currentSSID + "\"")) {
            if (wifia.GetIPAddress() != 0) { // 已经连上的状况
                connect_ok();
                return;
            }
        }

        // Watcher thread: first waits for the old IP to drop, then for a new IP, each for up to 10
        // * GETIPTIMEOUT polls of 100 ms.
        wytask = new Thread() {
            public void run() {
                super.run();
                int timeoutdata = 0;
                int dropwait = 0;
                // 等待原有连接断开
                while (true) {
                    try {
                        int ipAddress = wifia.GetIPAddress();
                        // Allows up to 200 polls (20 s) for the old link to drop; an interrupt
                        // also ends this wait.
                        if (ipAddress != 0 && dropwait < (10 * GETIPTIMEOUT) && testing) {
                            wifia.Refresh(getApplicationContext());
                            dropwait++;
                            Thread.currentThread().sleep(100);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e1) {
                        break;
                    }
                }
                // 每100ms检查一次是否获取到IP
                while (true) {
                    try {
                        int ipAddress = wifia.GetIPAddress();
                        // Second wait: up to 200 polls for an IP. Every tenth poll, about once a
                        // second, posts CONNECTING to update the counter. An interrupt is
                        // swallowed here, so only the timeout, an IP or a cleared testing flag
                        // ends this loop.
                        if (ipAddress == 0 && timeoutdata < (10 * GETIPTIMEOUT) && testing) {
                            wifia.Refresh(getApplicationContext());
                            timeoutdata++;
                            if (timeoutdata % 10 == 0) {
                                mHandler.sendEmptyMessage(CONNECTING);
                            }
                            Thread.currentThread().sleep(100);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e1) {
                    }
                }
                // Getting an IP in time on the right SSID passes, and this connect_ok call runs on
                // the watcher thread. An IP on another SSID, or a timeout, logs a note through
                // post and tries the next saved network id, or posts TEST_ERROR when none is left.
                if (timeoutdata < (10 * GETIPTIMEOUT)
                        && (currentSSID.equals(wifia.GetSSID()) || wifia.GetSSID().equals("\"" + currentSSID + "\""))) {
                    connect_ok();
                } else if (timeoutdata < (10 * GETIPTIMEOUT)) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            sbforshow.append(getString(R.string.connect_wrng_SSID) + "\r\n");
                        }
                    });
                    nextId++;
                    if (nextId < networkIdList.size()) {
                        mHandler.sendEmptyMessage(CONNECT_NEXTID);
                    } else {
                        mHandler.sendEmptyMessage(TEST_ERROR);
                    }
                } else {
                    mHandler.post(new Runnable() {
                        public void run() {
                            sbforshow.append(getString(R.string.connect_timeout) + "\r\n");
                        }
                    });
                    nextId++;
                    if (nextId < networkIdList.size()) {
                        mHandler.sendEmptyMessage(CONNECT_NEXTID);
                    } else {
                        mHandler.sendEmptyMessage(TEST_ERROR);
                    }
                }
            }
        };
        // Kept so that CONNECT_NEXTID can run the same watcher again for the next id.
        connectWatcher = wytask;
        // Saved network ids matching the SSID; their number picks the path. One id connects and
        // starts the watcher here. None posts CONNECT_ERROR. Several post a warning, then
        // CONNECT_NEXTID starting at index 0.
        networkIdList = wifia.ConnectExistSSID(currentBSSID,currentSSID,keyType);
        nextId = 0;
        if (networkIdList.size() == 1) {
            wifia.ConnectByNetworkId(currentSSID, networkIdList.get(0));
            wytask.start();
        } else if (networkIdList.size() == 0) {
            mHandler.sendEmptyMessage(CONNECT_ERROR);
        } else if (networkIdList.size() > 1) {
            mHandler.sendEmptyMessage(CONNECT_MORE);
            mHandler.sendEmptyMessage(CONNECT_NEXTID);
        }

    }

    private void connect_ok() {
        // Common start once connected. It clears the ping buffer, seeds BSSIDList and the warning
        // text with this connection, and looks up the AP's management MAC. It then starts the
        // signal stage, or ping if that stage is off. The network id is stored last, for the
        // association rounds.
        sbping.setLength(0);
        BSSIDList = "/" + wifia.GetBSSID() + "/";
        assWarning = assWarning + wifia.GetSSID() + "\r\n";
        sbforshow.append("【" + getString(R.string.connect_success) + "】\r\n");
        sbforshow.append("SSID：" + wifia.GetSSID() + "\r\n" + "BSSID：" + CommonUtil.getApName(getApplicationContext(), wifia.GetBSSID()) +
                "(CH." + WifiUtil.frequency2channel(wifia.GetChannel()) + ")\r\n" + "-----" + getString(R.string.connect_finish) + "\r\n");
        ApInfo apInfo = new ApInfoCommit(getApplicationContext()).find(wifia.GetBSSID());
        if (apInfo != null) {
            APMAC = apInfo.getApmac();
        } else {
            APMAC = "";
        }
        if (customOneKeyCheckMode.isTb_rssi()) {
            sbforshow.append(getString(R.string.signal_strength_test) + "\r\n");
            sbSummary.append(getString(R.string.signal_strength_test) + "\r\n");
            rssi_times = 0;
            mHandler.sendEmptyMessage(RSSI_START);
        } else {
            mHandler.sendEmptyMessage(PING_START);
        }
        networkId = wifia.GetNetworkId();
    }

    private String kType(ScanResult wifi){
        // Reduces ScanResult capabilities to WEP, PSK or EAP, checked in that order, or to an
        // empty string when none appears, as for an open network.
        String key_type = "";
        if(wifi.capabilities.contains("WEP"))
            key_type = "WEP";
        else if(wifi.capabilities.contains("PSK"))
            key_type = "PSK";
        else if(wifi.capabilities.contains("EAP"))
            key_type = "EAP";
        return key_type;
    }

    private void upload() {
        // Starts a round. maxBreakInterval is reset only here, so it covers this upload and the
        // download that follows.
        maxBreakInterval = 0;
        SpeedtestUtil.uploadTest(serverUrl, isLocalSpeedTest, uploadHandler, testseconds);
    }

    private void download() {
        SpeedtestUtil.downloadTest(getApplicationContext(), serverUrl, isLocalSpeedTest,
                downloadHandler, testseconds);
    }

    private void tongpinAP() {
        // Counts co-channel interferers: scan entries stronger than -75 dBm on the current
        // connection's frequency with a different SSID. Entries that the ApInfo database maps to
        // the current AP's management MAC are skipped. The stage passes when the count is at most
        // the configured limit, so with limit 3, four such APs fail.
        tongpinssidandbssid.clear();
        wifia = new WifiAdmin(getApplicationContext());
        wifia.Refresh(getApplicationContext());
        wifia.StartScan();
        wifiList = CommonUtil.getScanResultList(getApplicationContext(),
                wifia.GetWifiManager());
        int i = 0;
        int samefoldssid = wifiList == null ? 0 : wifiList.size();
        String[] ssid = new String[samefoldssid];
        String[] bssid = new String[samefoldssid];
        String[] ssidandbssid = new String[samefoldssid];
        int[] rssid = new int[samefoldssid];
        if (wifiList != null) {
            for (ScanResult sr : wifiList) {
                ssid[i] = sr.SSID;
                bssid[i] = sr.BSSID;
                ssidandbssid[i] = ssid[i] + "(" + bssid[i] + ")";
                rssid[i] = sr.level;
                if (rssid[i] > -75) {
                    // wifia.GetChannel() is compared with ScanResult.frequency directly, and
                    // elsewhere it is passed to frequency2channel, so it is used as a frequency.
                    if (!ssid[i].equals(currentSSID) && sr.frequency == wifia.GetChannel()) {
                        ApInfo apInfo = new ApInfoCommit(getApplicationContext()).find(bssid[i]);
                        // An entry is counted unless the database knows its BSSID and that
                        // record's management MAC equals APMAC; with APMAC empty, every match
                        // counts.
                        if (apInfo == null || TextUtils.isEmpty(APMAC) || !APMAC.equals(apInfo.getApmac())) {
                            tongpinssidandbssid.add(ssidandbssid[i]);
                        }
                    }
                }
                i++;
            }
        }
        sbforshow.append(getString(R.string.same_ap_test) + "\r\n");
        sbSummary.append(getString(R.string.same_ap_test) + "\r\n");
        wySummary.incSameSum();
        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
        samefoldssid = tongpinssidandbssid.size();
        sbforshow.append(getString(R.string.same_ap_num) + String.valueOf(samefoldssid) + "\r\n");
        testResultItem.setTongpin_num(String.valueOf(samefoldssid));
        if (samefoldssid > Integer.valueOf(customOneKeyCheckMode.getEt_same_ap_limit()).intValue()) {
            sbforshow.append(getString(R.string.same_ap_test_normal) + "\r\n");
            sbforshow.append("\t-----" + getString(R.string.same_ap_over) + "\r\n\r\n");
            sbSummary.append(getString(R.string.excell_rate) + wySummary.getSameOk() + "/"
                    + wySummary.getSameSum() + "\r\n");
        } else {
            wySummary.incSameOk();
            sbforshow.append(getString(R.string.same_ap_test_good) + "\r\n");
            sbforshow.append("\t-----" + getString(R.string.same_ap_over) + "\r\n\r\n");
            sbSummary.append(getString(R.string.excell_rate) + wySummary.getSameOk() + "/"
                    + wySummary.getSameSum() + "\r\n");
        }
        outputResult();
    }

    private void ssid_fenbu() {
        // Logs every visible network as 'SSID(BSSID)[level dBm]{channel}', sorted as strings, so
        // by SSID and then by BSSID. A frequency that frequency2channel maps to 0 is shown with
        // the signal distortion label instead of a channel.
        sbforshow.append("【" + getString(R.string.SSID_distrube) + "】\r\n");
        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
        outputResult();
        wifia = new WifiAdmin(getApplicationContext());
        wifia.Refresh(getApplicationContext());
        wifia.GetWifiManager().startScan();

        wifiList = CommonUtil.getScanResultList(getApplicationContext(), wifia.GetWifiManager());
        int i = 0;
        // A null scan list gives a zero-length array, so only the count line and the closing line
        // are written.
        int fenbussid = wifiList == null ? 0 : wifiList.size();
        sbforshow.append(getString(R.string.SSID_total) + fenbussid + getString(R.string.ge) + ",\r\n");
        String[] ssidfenbu = new String[fenbussid];
        if (wifiList != null) {
            for (ScanResult result : wifiList) {
                if (ClassPathResource.frequency2channel(result.frequency) == 0) {
                    ssidfenbu[i] = result.SSID + "(" + result.BSSID + ")[" + result.level + "dBm]{" + getString(R.string.signal_distortion) + "}";
                } else {
                    ssidfenbu[i] = result.SSID + "(" + result.BSSID + ")[" + result.level + "dBm]{"
                            + ClassPathResource.frequency2channel(result.frequency) + getString(R.string.channel) + "}";
                }
                i++;
            }
            Arrays.sort(ssidfenbu);
        }
        for (String value : ssidfenbu) {
            sbforshow.append(value + ",\r\n");
        }
        sbforshow.append("\t-----" + getString(R.string.SSID_distrube_over) + "\r\n\r\n");
        outputResult();
    }

    private void pingstop() {
        // Called after every ping outcome. pingProcess is never cleared, so later calls act on the
        // last process started.
        if (pingProcess != null) {
            kill(pingProcess);
        }
    }

    public void pingtest() {
        // Picks the ping target: the DHCP gateway when the mode's address equals the gateway
        // label, otherwise the configured address. With Wi-Fi off or an empty address, it logs a
        // failure and moves on to THR_START; otherwise processPing runs on wytask.
        if (customOneKeyCheckMode.isTb_ping()) {
            sbforshow.append("【" + getString(R.string.ping_delay_loss) + "】\r\n");
            sbSummary.append(getString(R.string.ping_test_item) + "\r\n");

            netAddr = "";
            if (customOneKeyCheckMode.getEt_ping_addr().equals(getString(R.string.gateway))) {
                WifiAdmin wifiAdmin = new WifiAdmin(getApplicationContext());
                if (wifiAdmin.GetWifiManager().getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    netAddr = "";
                } else {
                    netAddr = ClassPathResource.intToIp(wifiAdmin.GetWifiManager().getDhcpInfo().gateway);
                }
            } else {
                netAddr = customOneKeyCheckMode.getEt_ping_addr();
            }
            if (TextUtils.isEmpty(netAddr)) {
                sbforshow.append(getString(R.string.fail_get_gateway_ip) + "\r\n");
                mHandler.sendEmptyMessage(THR_START);
            } else {
                sbforshow.append(getString(R.string.address) + netAddr + "\r\n"
                        + getString(R.string.packet_size1) + customOneKeyCheckMode.getEt_ping_packet_size() + "\r\n");
                dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                sbforshow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                // Must be -1 before processPing starts, because the reader thread loops only while
                // it is -1.
                status = -1;

                wytask = new Thread(new Runnable() {
                    public void run() {
                        processPing(netAddr, Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_size()),
                                Integer.parseInt(customOneKeyCheckMode.getEt_ping_packet_num()));
                    }
                });
                wytask.start();
            }
            testResultItem.setPing_net_addr(netAddr);
        } else {
            mHandler.sendEmptyMessage(THR_START);
        }
    }

    /**
     * Runs on a worker thread. ping's -s option sets the payload size, so the 8-byte ICMP header
     * is subtracted from the configured size; 64 becomes -s 56. A second thread forwards each
     * output line to PING_END while this thread waits for the exit code.
     */
    void processPing(String ip, int size, int count) {
        String s1 = "";
        int code = 0;
        try {
            pingProcess = Runtime.getRuntime().exec(
                    "/system/bin/ping -s " + (size - 8) + " -i " + PING_INTERVAL
                            + " -c " + count + " " + ip);
            final BufferedReader buf = new BufferedReader(new InputStreamReader(
                    pingProcess.getInputStream()));
            pingtask = new Thread(new Runnable() {
                public void run() {
                    String s2 = "";
                    // The outer loop re-enters readLine until waitFor has stored the exit code, so
                    // the reader ends after the process does or when testing is cleared.
                    while (status == -1 && testing) {
                        try {
                            while ((s2 = buf.readLine()) != null) {
                                if (!testing) {
                                    break;
                                }
                                s2 += "\r\n";
                                Message m1 = mHandler.obtainMessage(PING_END);
                                Bundle bu = new Bundle();
                                bu.putString("res", s2);
                                m1.setData(bu);
                                mHandler.sendMessage(m1);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            pingtask.start();
            status = pingProcess.waitFor();
            pingProcess.getOutputStream().close();
            pingProcess.getErrorStream().close();
            // Gives the reader thread time to forward the last lines before the marker below is
            // sent.
            Thread.currentThread().sleep(300);
            // A non-zero exit code switches to pingLite and reports through PINGFINISHED after 500
            // ms, without sending a marker. If pingLite found no delay, its map holds only dt, so
            // unboxing recv throws and the catch sends the failure marker instead.
            if (status != 0) {
                s1 = getString(R.string.failed1);

                Map<String, Object> map = pingLite(ip, count);
                Message msg = mHandler.obtainMessage(PINGFINISHED);
                Bundle b = new Bundle();
                b.putLong("status", status);
                b.putDouble("dt", (Double) map.get("dt"));
                b.putInt("recv", (Integer) map.get("recv"));
                b.putDouble("max", (Double) map.get("max"));
                b.putDouble("min", (Double) map.get("min"));
                msg.setData(b);
                mHandler.sendMessageDelayed(msg, 500);
                return;
            } else {
                s1 = getString(R.string.success1);
                code = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            s1 = getString(R.string.failed1);
        }
        // Sent last, this marker tells PING_END that the output is complete. If an exception
        // occurs, the marker is the failure word.
        Message m1 = mHandler.obtainMessage(PING_END);
        Bundle bu = new Bundle();
        bu.putLong("code", code);
        bu.putString("res", s1);
        m1.setData(bu);
        mHandler.sendMessage(m1);
    }

    private Map<String, Object> pingLite(String ip, int count) {
        // Fallback ping through CommonUtil.pingBySystem, which reports to mHandler. It resets both
        // result sets, then polls every 500 ms, with no time limit, until messages 707 and 708
        // have both been handled.
        Map<String, Object> res = new HashMap<String, Object>();
        m80Done = false;
        mAVDone = false;
        mAVDelay = m80Delay = -1;

        m80Recv = 0;
        m80Min = 0;
        m80Max = 0;
        mAVRecv = 0;
        mAVMin = 0;
        mAVMax = 0;

        CommonUtil.pingBySystem(ip, VALUE_AS_TIMEOUT, mHandler, count);

        // 等待两种方式的ping结果都返回
        while (!(m80Done && mAVDone)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The 707 result is used when its delay is not -1; otherwise the 708 result is used. recv,
        // min and max are stored only for the chosen set, and dt is always stored, as -1 when
        // neither set gave a delay.
        double dt = mAVDelay;
        if (dt != -1) {
            res.put("recv", mAVRecv);
            res.put("min", mAVMin);
            res.put("max", mAVMax);
        } else {
            dt = m80Delay;
            if (dt != -1) {
                res.put("recv", m80Recv);
                res.put("min", m80Min);
                res.put("max", m80Max);
            }
        }
        res.put("dt", dt);
        return res;
    }

    private void save2File() {
        // Appends the log to wy_result@<test date>.txt under wifim/wy_data. The first successful
        // save writes the whole log; later saves write only from the first remark marker onward,
        // so only the remark is added, and nothing is written when there is no marker.
        String dirName = Environment.getExternalStorageDirectory() + "/wifim";
        String fileDirName = dirName + "/wy_data";
        File fold_wifim = new File(dirName);
        if (!fold_wifim.exists()) {
            fold_wifim.mkdirs();
        }
        File fold_data = new File(fileDirName);
        if (!fold_data.exists()) {
            fold_data.mkdirs();
        }
        String fileString = fileDirName + "/wy_result@" + mTestDate + ".txt";
        try {
            FileWriter fw = new FileWriter(fileString, true);
            if (resultSaved) {
                String s1 = sbforshow.toString();
                if (LanguageUtil.isZh(this)) {
                    if (s1.indexOf("【备注】") != -1) {
                        fw.write(s1.substring(s1.indexOf("【备注】")));
                    }
                } else {
                    if (s1.indexOf("【Remarks】") != -1) {
                        fw.write(s1.substring(s1.indexOf("【Remarks】")));
                    }
                }
            } else {
                fw.write(sbforshow.toString());
            }
            fw.flush();
            fw.close();
            resultSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save2ShareFile() {
        // Writes the whole log to a new file in the share folder, named with the last dateformat
        // pattern. On failure resultFilePath becomes null, and shareButton then does nothing.
        String filepath = FileOperationUtil.getTxtDirectorySpTest(getApplicationContext());
        resultFilePath = filepath + getString(R.string.singual_accept) + dateformat.format(new Date()) + ".txt";
        File shareFold = new File(filepath);
        if (!shareFold.exists()) {
            shareFold.mkdirs();
        }
        try {
            FileWriter fw = new FileWriter(resultFilePath, false);
            fw.write(sbforshow.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            resultFilePath = null;
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    protected void onDestroy() {
        // Ends the ping process and interrupts the ping reader and the worker last stored in
        // wytask; earlier workers are not reached from here.
        if (pingProcess != null)
            pingProcess.destroy();
        if (wytask != null)
            wytask.interrupt();
        if (pingtask != null)
            pingtask.interrupt();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Clearing testing before the activity closes makes the handlers drop late messages and
        // ends the loops that check the flag.
        testing = false;

        super.finish();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes to prefinish and is consumed; key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                prefinish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void outputResult() {
        // Shows the whole log and scrolls to the end. The scroll is posted so it runs after the
        // TextView has laid out the new text.
        tv_testres.setText(sbforshow.toString());
        sv.post(new Runnable() {

            @Override
            public void run() {
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void shareButton() {
        save2ShareFile();
        if (resultFilePath != null)
            ShareUtil.shareSingleFile(this, resultFilePath);
    }

    private String addSummaryView(float ok, float sum, String s) {
        // Adds one summary tile and returns its pass or failed text. A tile passes when ok / sum
        // exceeds OK_STANDARD; 4 of 5 gives 0.8. With sum 0, 0 / 0 is NaN, the comparison is false
        // and the tile shows failed. Weight 1 makes the tiles share their row equally.
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.custom_wangyou_summary_item, null);
        String res = "";
        if (ok / sum > WangYouHistoryDetailActivity.OK_STANDARD) {
            ((ImageView) view.findViewById(R.id.imageView_summary)).setImageResource(R.drawable.ic_check_good_l);
            res = getString(R.string.pass);
        } else {
            ((ImageView) view.findViewById(R.id.imageView_summary)).setImageResource(R.drawable.ic_check_bad_l);
            res = getString(R.string.failed);
        }
        ((TextView) view.findViewById(R.id.textView_summary_name)).setText(s);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        view.setLayoutParams(llp);
        if (mViewCount >= 3) {
            mLLSummary2.addView(view);
        } else {
            mLLSummary1.addView(view);
        }
        mViewCount++;
        return res;
    }

    public void onCommentClick(View view) {
        remarkButton();
    }

    private void parseSummary() {
        // Builds the summary tiles from the total block at the end of the log. The section runs
        // from the first total marker to the remark marker, or to the end when there is no remark
        // marker or it comes earlier. Each item is found by its header line followed by an
        // 'ok/sum' rate line, the same two lines the stages append to sbSummary.
        String text = "";
        String res;
        float ok = 0;
        float sum = 0;
        mTVComment.setText(getString(R.string.uncommented));
        int i;
        if (LanguageUtil.isZh(this)) {
            i = sbforshow.indexOf("【合计】");
        } else {
            i = sbforshow.indexOf("【total】");
        }
        if (i != -1) {
            mLLSummary.setVisibility(View.VISIBLE);
            mBTSw.setVisibility(View.VISIBLE);
            mBTSw.setText(getString(R.string.watch_detail));
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.gray245));
            int k;
            if (LanguageUtil.isZh(this)) {
                k = sbforshow.indexOf("【备注】");
            } else {
                k = sbforshow.indexOf("【Remarks】");
            }
            if (k < 0 || k < i) {
                k = sbforshow.length();
            }
            text = sbforshow.substring(i, k);
            mViewCount = 0;
            mLLSummary1.removeAllViews();
            mLLSummary2.removeAllViews();

            Pattern pattern;
            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【信号强度测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【Signal strength test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            // find() is called once per pattern, so with several SSIDs only the first block of
            // each item is counted.
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
                ok = Float.parseFloat(matcher.group(1));
                sum = Float.parseFloat(matcher.group(2));
                res = addSummaryView(ok, sum, getString(R.string.signal_strength));
                testResultItem.setRssid_result(res);
                // Average over every RSSI sample of the run, all SSIDs included.
                testResultItem.setRssid_ave(String.valueOf(Rssi_total / rssi_count));
            } else {
                ok = 0;
                sum = 0;
            }

            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【Ping测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【Ping test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            Matcher matcher1 = pattern.matcher(text);
            if (matcher1.find()) {
                Log.d(TAG, "group " + matcher1.group() + " 1 " + matcher1.group(1) + " 2 " + matcher1.group(2));
                ok += Float.parseFloat(matcher1.group(1));
                sum += Float.parseFloat(matcher1.group(2));
                res = addSummaryView(Float.parseFloat(matcher1.group(1)), Float.parseFloat(matcher1.group(2)), "Ping");
                testResultItem.setPing_result(res);
            }

            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【吞吐量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【Throughput test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            Matcher matcher2 = pattern.matcher(text);
            if (matcher2.find()) {
                Log.d(TAG, "group " + matcher2.group() + " 1 " + matcher2.group(1) + " 2 " + matcher2.group(2));
                ok += Float.parseFloat(matcher2.group(1));
                sum += Float.parseFloat(matcher2.group(2));
                res = addSummaryView(Float.parseFloat(matcher2.group(1)), Float.parseFloat(matcher2.group(2)), getString(R.string.throughput));
                testResultItem.setThroughput_result(res);
                // thr_count counts finished rounds, so both averages divide by it.
                testResultItem.setUpload_ave(upload_total / thr_count + "Mbps");
                testResultItem.setDownload_ave(download_total / thr_count + "Mbps");
            }

            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【同频AP数量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【The Co-channel APs test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            Matcher matcher3 = pattern.matcher(text);
            if (matcher3.find()) {
                Log.d(TAG, "group " + matcher3.group() + " 1 " + matcher3.group(1) + " 2 " + matcher3.group(2));
                ok += Float.parseFloat(matcher3.group(1));
                sum += Float.parseFloat(matcher3.group(2));
                res = addSummaryView(Float.parseFloat(matcher3.group(1)), Float.parseFloat(matcher3.group(2)), getString(R.string.same_ap));
                testResultItem.setTongpin_result(res);
            }

            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【http浏览测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【Web browsing test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            Matcher matcher4 = pattern.matcher(text);
            if (matcher4.find()) {
                Log.d(TAG, "group " + matcher4.group() + " 1 " + matcher4.group(1) + " 2 " + matcher4.group(2));
                ok += Float.parseFloat(matcher4.group(1));
                sum += Float.parseFloat(matcher4.group(2));
                res = addSummaryView(Float.parseFloat(matcher4.group(1)), Float.parseFloat(matcher4.group(2)), getString(R.string.http_browse));
                testResultItem.setHttp_result(res);
            }

            if (LanguageUtil.isZh(this)) {
                pattern = Pattern.compile("【关联测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                pattern = Pattern.compile("【Connection test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            Matcher matcher5 = pattern.matcher(text);
            if (matcher5.find()) {
                Log.d(TAG, "group " + matcher5.group() + " 1 " + matcher5.group(1) + " 2 " + matcher5.group(2));
                ok += Float.parseFloat(matcher5.group(1));
                sum += Float.parseFloat(matcher5.group(2));
                res = addSummaryView(Float.parseFloat(matcher5.group(1)), Float.parseFloat(matcher5.group(2)), getString(R.string.correlation_test));
                testResultItem.setAssociated_result(res);
                testResultItem.setAssociated_timeout(String.valueOf(timeout_count));
                // ass_count counts only rounds that got an IP on the right SSID; timeouts are
                // reported separately.
                testResultItem.setAssociated_ave_time(String.valueOf(ass_time_total / ass_count) + "ms");
            }

            // The overall result adds the ok and sum of all items; signal 3/3, ping 1/1 and
            // throughput 1/2 give 5/6, about 0.83. If no item was found, sum stays 0 and the
            // overall text and final result are left unset.
            if (sum != 0) {
                if (ok / sum > WangYouHistoryDetailActivity.OK_STANDARD) {
                    mIVSummary.setImageResource(R.drawable.ic_excellent);
                    mTVSummary.setText(getString(R.string.acception_good));
                    testResultItem.setFinal_result(getString(R.string.pass));
                } else {
                    mIVSummary.setImageResource(R.drawable.ic_qualified);
                    mTVSummary.setText(getString(R.string.acception_normal));
                    testResultItem.setFinal_result(getString(R.string.failed));
                }
            }
        } else {
            mLLSummary.setVisibility(View.GONE);
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBTSw.setVisibility(View.GONE);
        }
    }

    private void remarkButton() {
        // Edits the remark. The old remark block is cut from the log; a non-empty new remark is
        // appended and shown in the comment line, while an empty one leaves the log with no
        // remark.
        et_remark = new EditText(getApplicationContext());
        et_remark.setTextColor(getResources().getColor(R.color.Dark5c));
        et_remark.setBackgroundColor(getResources().getColor(R.color.gray245));
        if (!TextUtils.isEmpty(remarkString)) {
            et_remark.setText(remarkString);
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.fill_remark))
                .setView(et_remark)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remarkString = et_remark.getText().toString().trim();
                        if (LanguageUtil.isZh(WangYouResultActivity.this)) {
                            if (sbforshow.toString().lastIndexOf("【备注】") != -1) {
                                String s1 = sbforshow.toString().substring(0, sbforshow.toString().lastIndexOf("【备注】"));
                                sbforshow.delete(0, sbforshow.length());
                                sbforshow.append(s1);
                            }
                        } else {
                            if (sbforshow.toString().lastIndexOf("【Remarks】") != -1) {
                                String s1 = sbforshow.toString().substring(0, sbforshow.toString().lastIndexOf("【Remarks】"));
                                sbforshow.delete(0, sbforshow.length());
                                sbforshow.append(s1);
                            }
                        }

                        if (TextUtils.isEmpty(remarkString)) {
                            outputResult();
                            mTVComment.setText(getString(R.string.uncommented));
                        } else {
                            sbforshow.append(getString(R.string.remark) + "\r\n" + remarkString + "\r\n");
                            outputResult();
                            mTVComment.setText(remarkString);
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    public void onSwitchClick(View view) {
        // Toggles between summary and details based on the button's current text, which this
        // method and parseSummary set. The first branch is taken only when the text equals the
        // literal details label.
        if (LanguageUtil.isZh(this)) {
            if (mBTSw.getText().toString().equals("查看详情")) {
                mLLSummary.setVisibility(View.GONE);
                mBTSw.setText("查看概要");
                mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                mLLSummary.setVisibility(View.VISIBLE);
                mBTSw.setText(getString(R.string.watch_detail));
                mLLButtons.setBackgroundColor(getResources().getColor(R.color.gray245));
            }
        } else {
            if (mBTSw.getText().toString().equals("Details")) {
                mLLSummary.setVisibility(View.GONE);
                mBTSw.setText("Summary");
                mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                mLLSummary.setVisibility(View.VISIBLE);
                mBTSw.setText(getString(R.string.watch_detail));
                mLLButtons.setBackgroundColor(getResources().getColor(R.color.gray245));
            }
        }
    }

    private void save2Excel() {
        // Adds the current result to the list, then writes all rows to wy_result@<test date>.xls
        // on a worker thread, replacing the file. Rows 0 and 1 hold a two-level header and data
        // starts at row 2. The outcome reaches mHandler as SAVE2EXCEL_SUCCESS or SAVE2EXCEL_ERROR.
        mTestResultList.add(testResultItem);
        Log.e(TAG, "testResultList " + mTestResultList);
        new Thread(new Runnable() {
            @Override
            public void run() {

                String mainDirPath = Environment.getExternalStorageDirectory() + "/wifim";
                String excelDirPath = mainDirPath + "/wy_data/" + "excel";
                File fold_wifim = new File(mainDirPath);
                if (!fold_wifim.exists()) {
                    fold_wifim.mkdirs();
                }
                File excelDir = new File(excelDirPath);
                if (!excelDir.exists()) {
                    excelDir.mkdirs();
                }
                String excelFilePath = excelDirPath + "/wy_result@" + mTestDate + ".xls";

                File excelFile = new File(excelFilePath);
                WritableWorkbook book = null;
                ArrayList<String> headList = new ArrayList<>();
                ArrayList<String> headerList = ListInit(headList);
                try {
                    book = Workbook.createWorkbook(excelFile);

                    WritableSheet sheet = book.createSheet(getString(R.string.wangyou_result), 0);

                    WritableFont font2 = new WritableFont(WritableFont.ARIAL, 11,
                            WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
                            Colour.BLACK);

                    // 表头样式
                    WritableCellFormat style1 = new WritableCellFormat(font2);
                    style1.setBackground(Colour.LIGHT_ORANGE);
                    style1.setAlignment(Alignment.CENTRE);
                    style1.setVerticalAlignment(VerticalAlignment.CENTRE);
                    style1.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);

                    // 内容样式
                    WritableCellFormat style2 = new WritableCellFormat();
                    style2.setAlignment(Alignment.CENTRE);
                    style2.setVerticalAlignment(VerticalAlignment.CENTRE);

                    CellView cv = new CellView();
                    cv.setFormat(style2);
                    cv.setSize(500);

                    int r = 0;
                    // 单独设置前8个单元格
                    for (r = 0; r < 8; r++) {
                        sheet.setColumnView(r, 18);
                        Label label = new Label(r, 0, (String) headerList.get(r));
                        label.setCellFormat(style1);
                        sheet.addCell(label);
                        sheet.mergeCells(r, 0, r, 1);
                    }
                    // Columns 8 to 28 get their own header in row 1, under a group title.
                    for (; r < 29; r++) {
                        sheet.setColumnView(r, 18);
                        Label label = new Label(r, 1, (String) headerList.get(r));
                        label.setCellFormat(style1);
                        sheet.addCell(label);
                    }

                    // 合并格，有先后顺序的
                    List<Label> labelList = new ArrayList<>();
                    labelList.add(new Label(8, 0, (String) headerList.get(29)));
                    labelList.add(new Label(11, 0, (String) headerList.get(30)));
                    labelList.add(new Label(17, 0, (String) headerList.get(31)));
                    labelList.add(new Label(19, 0, (String) headerList.get(32)));
                    labelList.add(new Label(22, 0, (String) headerList.get(33)));
                    labelList.add(new Label(26, 0, (String) headerList.get(34)));

                    for (r = 0; r < labelList.size(); r++) {
                        labelList.get(r).setCellFormat(style1);
                        sheet.addCell(labelList.get(r));
                    }
                    sheet.mergeCells(8, 0, 10, 0);
                    sheet.mergeCells(11, 0, 16, 0);
                    sheet.mergeCells(17, 0, 18, 0);
                    sheet.mergeCells(19, 0, 21, 0);
                    sheet.mergeCells(22, 0, 25, 0);
                    sheet.mergeCells(26, 0, 28, 0);

                    // One row per saved result, in list order; the column order must match
                    // ListInit.
                    for (r = 2; r < mTestResultList.size() + 2; r++) {
                        MpTestResult result = mTestResultList.get(r - 2);
                        sheet.setRowView(r, cv);
                        sheet.addCell(new Label(0, r, result.getSerialNum(), style2));
                        sheet.addCell(new Label(1, r, result.getBssid(), style2));
                        sheet.addCell(new Label(2, r, result.getSsid(), style2));
                        sheet.addCell(new Label(3, r, result.getAp_manufacturer(),
                                style2));
                        sheet.addCell(new Label(4, r, result.getTerminal_type(),
                                style2));
                        sheet.addCell(new Label(5, r, result.getTerminal_MAC(), style2));
                        sheet.addCell(new Label(6, r, result.getTest_date(), style2));
                        sheet.addCell(new Label(7, r, result.getFinal_result(), style2));
                        sheet.addCell(new Label(8, r, result.getRssid_ave(), style2));
                        sheet.addCell(new Label(9, r, result.getRssid_standard(),
                                style2));
                        sheet.addCell(new Label(10, r, result.getRssid_result(),
                                style2));
                        sheet.addCell(new Label(11, r, result.getPing_net_addr(),
                                style2));
                        sheet.addCell(new Label(12, r, result.getPing_ave(), style2));
                        sheet.addCell(new Label(13, r, result.getPing_loss(), style2));
                        sheet.addCell(new Label(14, r, result.getPing_max(), style2));
                        sheet.addCell(new Label(15, r, result.getPing_min(), style2));
                        sheet.addCell(new Label(16, r, result.getPing_result(), style2));
                        sheet.addCell(new Label(17, r, result.getTongpin_num(), style2));
                        sheet.addCell(new Label(18, r, result.getTongpin_result(), style2));
                        sheet.addCell(new Label(19, r, result.getHttp_visit_net(),
                                style2));
                        sheet.addCell(new Label(20, r, result.getHttp_time_consume(),
                                style2));
                        sheet.addCell(new Label(21, r, result.getHttp_result(), style2));
                        sheet.addCell(new Label(22, r, result.getAssociated_bssid(),
                                style2));
                        sheet.addCell(new Label(23, r, result.getAssociated_ave_time(),
                                style2));
                        sheet.addCell(new Label(24, r, result.getAssociated_timeout(),
                                style2));
                        sheet.addCell(new Label(25, r, result.getAssociated_result(),
                                style2));
                        sheet.addCell(new Label(26, r, result.getUpload_ave(), style2));
                        sheet.addCell(new Label(27, r, result.getDownload_ave(),
                                style2));
                        sheet.addCell(new Label(28, r, result.getThroughput_result(),
                                style2));

                        sheet.setRowView(r, 25 * 64, false);
                    }
                    book.write();
                    book.close();
                    mHandler.sendEmptyMessage(SAVE2EXCEL_SUCCESS);
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(SAVE2EXCEL_ERROR);
                    e.printStackTrace();
                } catch (WriteException e) {
                    mHandler.sendEmptyMessage(SAVE2EXCEL_ERROR);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Header texts in column order. Entries 0 to 28 are the per-column headers that save2Excel
     * places in rows 0 and 1, and entries 29 to 34 are the group titles for row 0. Adding or
     * moving an entry shifts every index after it.
     */
    private ArrayList<String> ListInit(ArrayList<String> headList) {
        headList.add(getString(R.string.serial_num));
        headList.add(getString(R.string.bssid_name));
        headList.add(getString(R.string.ssid_name));
        headList.add(getString(R.string.ap_manufacturer));
        headList.add(getString(R.string.device_type));
        headList.add(getString(R.string.terminal_MAC_L));
        headList.add(getString(R.string.test_time));
        headList.add(getString(R.string.intergrated_test_result));
        headList.add(getString(R.string.rssi_test_avg));
        headList.add(getString(R.string.rssi_test_standard));
        headList.add(getString(R.string.rssi_quota_result));
        headList.add(getString(R.string.gateway_add_1));
        headList.add(getString(R.string.ping_ave));
        headList.add(getString(R.string.loss));
        headList.add(getString(R.string.ping_max));
        headList.add(getString(R.string.ping_min));
        headList.add(getString(R.string.ping_test_result));
        headList.add(getString(R.string.same_ap_num_1));
        headList.add(getString(R.string.same_ap_result));
        headList.add(getString(R.string.visit_net_1));
        headList.add(getString(R.string.http_time_consume));
        headList.add(getString(R.string.http_test_result));
        headList.add(getString(R.string.associated_BSSID_1));
        headList.add(getString(R.string.associated_ave));
        headList.add(getString(R.string.associated_timeout));
        headList.add(getString(R.string.associate_result));
        headList.add(getString(R.string.upload_ave));
        headList.add(getString(R.string.download_ave));
        headList.add(getString(R.string.download_test_result));
        headList.add(getString(R.string.rssi_quota));
        headList.add(getString(R.string.ping_test_1));
        headList.add(getString(R.string.samechannel_quota));
        headList.add(getString(R.string.http_browse_test));
        headList.add(getString(R.string.associate_quota));
        headList.add(getString(R.string.throughput_test_1));

        return headList;
    }

}
