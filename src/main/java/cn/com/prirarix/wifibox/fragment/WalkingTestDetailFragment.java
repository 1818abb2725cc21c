/*
 * Runs the walking Wi-Fi test for one point inside a Fragment and draws its progress on a ring and
 * a percentage. It joins the configured SSID and then measures signal strength, ping,
 * upload/download throughput, co-channel APs and page load time, and it can list nearby SSIDs.
 * Results go into a detailed text report and a summary of per-item ok/sum lines. Control passes
 * along a chain of messages on mHandler: one message starts a stage, the stage works on the
 * handler thread or on a worker thread, and it then posts the message for the next stage. Items
 * switched off in the WalkingTestConfig row are skipped by moving on to the next stage. The
 * speed-test handlers, the ping reader thread and the web access activity's result all feed back
 * into this chain. At the end the summary text is parsed back into pass counts and stored in a
 * WalkingTestPoint, and the host is told of progress and, three seconds later, of completion.
 */
package cn.com.prirarix.wifibox.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.WebAccessActivity;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WangYouSummary;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;
import cn.com.prirarix.wifibox.entity.WalkingTestConfigDao;
import cn.com.prirarix.wifibox.entity.WalkingTestPoint;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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

/**
 * Lifecycle order matters here. onAttach stores the host as context and listener. onCreate reads
 * the arguments and loads the configuration, which needs that context and the activity.
 * onCreateView builds the views and posts TEST_START, so the chain only starts once the views it
 * updates exist.
 */
public class WalkingTestDetailFragment extends Fragment {

    /**
     * endTest posts this with a 3000 ms delay, and its case calls onFinish, which tells the
     * listener the point is done.
     */
    private final int TEST_FINISH = 200;

    /*PING_TEST_RESULT*/
    private final int PINGFINISHED = 7;
    /**
     * Argument keys written by newInstance and read back in onCreate; both must use the same keys.
     */
    private static final String SERVER_ADDR = "serverAddress";

    /**
     * Message codes for mHandler. They share one switch with 7, 707 and 708, so a new code must
     * not reuse any of these values.
     */
    private final int RSSI_START = 101;
    private final int PING_START = 102;
    private final int THR_START = 103;
    private final int PING_END = 104;

    /**
     * Association stage codes: ASS_TEST waits for the link to drop, ASS_TEST_START times the
     * reconnection, and END or FAIL record the round.
     */
    private final int ASS_TEST = 106;
    private final int ASS_TEST_START = 107;
    private final int ASS_TEST_END = 108;
    private final int ASS_TEST_FAIL = 109;

    /**
     * Main flow codes. TEST_START begins a point, and TEST_END runs endTest; FEN_BU, CONNECT_ERROR
     * and TEST_ERROR all post TEST_END.
     */
    private final int TEST_START = 110;
    private final int TEST_ERROR = 111;
    private final int TONGPIN_AP = 112;
    private final int WEB_TEST = 113;
    private final int WEB_TEST_END = 114;
    private final int FEN_BU = 115;
    private final int TEST_END = 116;

    /**
     * Codes used while joining the SSID. CONNECTING refreshes the countdown line, CONNECT_MORE
     * warns that several saved networks match, and CONNECT_NEXTID tries the next network id.
     */
    private final int CONNECT_ERROR = 117;
    private final int CONNECTING = 118;

    private final int CONNECT_MORE = 120;
    private final int CONNECT_NEXTID = 121;
    private final int UPLOAD_BEGIN = 122;
    private final int SPEED_SERVER_ERROR = 123;
    private final int CLOCKTIME_OVER = 124;
    
    /**
     * Seconds between RSSI samples; rssi_test sleeps RSSI_TNTERVAL * 1000 ms before posting the
     * next sample or PING_START.
     */
    private final long RSSI_TNTERVAL = 2;

    /**
     * Argument key for the point's sequence number, which is shown in the indicator text.
     */
    private static final String SEQ = "seq";
    private static final String MODE = "mode";
    private static final String SSID = "ssid";

    /**
     * Association timeout in seconds. The waits poll every 100 ms for up to ASS_TIMEOUT * 10
     * ticks, so 10 gives 100 ticks, about 10 s, and the failure text quotes this value.
     */
    private final long ASS_TIMEOUT = 10;

    /**
     * Passed to ping as -i, the gap in seconds between packets; at 0.2 s a 20-packet run lasts
     * about 4 s.
     */
    private final String PING_INTERVAL = "0.2";

    /**
     * Seconds to wait for an address. The connect watcher allows GETIPTIMEOUT * 5 ticks of 100 ms
     * (10 s) for the old address to clear and GETIPTIMEOUT * 10 ticks (20 s) for the new one.
     * CONNECTING shows the wait as n/20.
     */
    private final int GETIPTIMEOUT = 20;

    /**
     * Percentage text in the middle of the ring; updateProgress rewrites it and restarts its
     * blink.
     */
    private TextView tvProgress;

    /**
     * Obtained in initData from the attached context, and used by the stages to read connection,
     * scan and DHCP state.
     */
    private WifiManager wifiManager;
    /*PING_TEST_DATA*/
    private StringBuilder sbping = new StringBuilder();
    /**
     * Passed as the timeout argument of CommonUtil.pingBySystem in pingLite.
     */
    private final int VALUE_AS_TIMEOUT = 5000;

    /**
     * Configuration row whose id equals mode. It decides which items run and holds the thresholds
     * and counts they use.
     */
    private WalkingTestConfig walkingTestConfig;
    /**
     * Per-item ok and total counters, written into sbSummary as ok/sum lines; TEST_START clears
     * them.
     */
    private WangYouSummary wySummary = new WangYouSummary();
    /**
     * Speed test server. For a local server initData replaces it with the configured URL;
     * otherwise the speedTest worker may fill it from stored settings.
     */
    private String serverAddress;
    /**
     * True from onCreateView until onDetach. All three handlers and several waiting loops check
     * it, so clearing it stops the chain without removing queued messages.
     */
    private boolean testing = false;
    /**
     * Number of association rounds; ASS_TEST_END and ASS_TEST_FAIL post ASS_TEST again while
     * ass_times_now is below it.
     */
    private int ass_test_times;
    private int seq;
    /**
     * Id of the WalkingTestConfig row to load.
     */
    private Long mode;
    /**
     * SSID under test, taken from the arguments. connect joins it, and checkSsidSame compares the
     * current SSID with it.
     */
    private String orgSsid;
    private final String TAG = getClass().getSimpleName();
    /**
     * Exit status of the ping process. pingtest sets it to -1 before starting, the reader thread
     * in processPing keeps reading while it stays -1, and waitFor then stores the real exit code.
     */
    private int status;
    /*Handle shan*/
    private ValueAnimator valueAnimator;
    /*Webtest*/
    private long webOpenTime;
    /*SpeedUpDown*/
    private String upandload;
    /**
     * Average of the latest upload run in Mbps. The following download result is checked together
     * with it, and both must reach the speed threshold for the round to pass.
     */
    private float uploadmax = 0;
    /**
     * Created by speedTestInit from onCreate, so their messages run on the main thread.
     */
    private Handler downloadHandler;
    private Handler uploadHandler;
    /**
     * Completed upload-then-download rounds. It is compared with getSpeedTestTimes() to end the
     * throughput item and is the divisor for the per-point averages.
     */
    private int downloadcount = 0;
    /**
     * Current run of consecutive zero-speed samples, for upload and for download respectively.
     */
    private int uploadsecondcount = 0;
    private int downloadsecondcount = 0;
    /**
     * Longest run of zero-speed samples in the current round. upload() resets it, both speed
     * handlers raise it, and the download result compares it with getSpeedBreakInterval().
     */
    private int maxBreakInterval;
    private LinearLayout llPercent;
    private ImageView ivFinish;
    /**
     * True when the config selects a local server, in which case speedTest skips the server
     * lookup.
     */
    private boolean isLocalSpeedTest;
    private TextView tvIndicator;
    private TextView tvHint;
    private TextView tvHint2;
    /**
     * Ring progress bar. startIntermediateAnim animates it during the test, and
     * stopIntermediateAnim fills it green.
     */
    private CircleProgressBar cpbProgress;

    /*AssociateTest*/
    private long startTime;
    /**
     * Together with startTime, the wall-clock bounds of one association round; endTime - startTime
     * is the association time in ms.
     */
    private long endTime;
    /**
     * Result record, filled as items finish and handed to the listener by endTest or
     * checkSsidSame.
     */
    private WalkingTestPoint walkingTestPoint;
    /**
     * Association pass threshold in seconds; a round is good when it took less than associate_time
     * * 1000 ms.
     */
    private int associate_time;
    /**
     * Ping target: the DHCP gateway when the configured address equals the gateway label,
     * otherwise the configured address.
     */
    private String netAddr;

    private boolean noReturn;// 是否返回前端

    /**
     * Counter for the one-second loop in startClock.
     */
    private int clockTime;

    /**
     * Host context saved in onAttach. initData reads system services through it, so onAttach must
     * run first.
     */
    private Context context;

    /**
     * Host callback; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Shared timestamp format, created again before each timestamp. uploadPingError also uses it
     * for the file name, which relies on TEST_START having set it.
     */
    private SimpleDateFormat dateformat;
    /**
     * Seconds per upload or download run, passed to SpeedtestUtil.
     */
    private int testseconds;
    /**
     * Text of the association warning toast. connectOk adds the SSID, and the last association
     * round adds the BSSID list.
     */
    private String assWarning = "";
    /**
     * Set when the association rounds saw more than one BSSID; endTest then shows assWarning.
     */
    private boolean assWarningbool = false;
    private ArrayList<Integer> networkIdList; // wifi连接id列
    private int nextId; // 下一个要连接的id
    /**
     * Network id of the joined network, saved in connectOk and used by ASS_TEST to reconnect; it
     * is -1 until then.
     */
    private int networkId = -1;
    /**
     * Most recent worker thread. Several stages reassign it, so onDestroy can only interrupt the
     * latest one.
     */
    private Thread wytask;
    private Thread connectWatcher; // the watcher built in connect(), rerun for each network id
    private Process pingProcess; // ping进程
    private Thread pingtask; // ping线程
    private boolean speedTestServerError = false;

    /**
     * Sum of RSSI samples in dBm; parseSummary divides it by rssi_times to get the average.
     */
    private float rssiTotal = 0;
    /**
     * Sum of association times in ms, counting only rounds that rejoined orgSsid; ass_count counts
     * those rounds for the average.
     */
    private float ass_time_total = 0;
    /**
     * Association rounds that timed out.
     */
    private int timeout_count;
    private int ass_count;
    /**
     * Sums of the per-round averages in Mbps; parseSummary divides them by downloadcount.
     */
    private float upload_total = 0;
    private float download_total = 0;
    /**
     * BSSIDs seen during association, kept as "/a/b/". The leading and trailing slashes let
     * contains("/" + bssid + "/") match whole entries only.
     */
    private String bssidList = "/";

    /**
     * Rounds done so far for association and for RSSI respectively.
     */
    private int ass_times_now;
    private int rssi_times;
    /**
     * Seconds counted by CONNECTING while waiting for an address; 0 means no countdown line has
     * been written yet.
     */
    private int link_sec;
    /**
     * Round number written in the first throughput header; later headers use downloadcount + 1.
     */
    private int thr_time_now;

    /**
     * Latest scan results, refreshed by TEST_START, tongpinAP and ssid_fenbu.
     */
    private List<ScanResult> wifiList;

    /**
     * Co-channel APs found by the latest tongpinAP, each written as "SSID(BSSID)".
     */
    private List<String> tongpinssidandbssid = new ArrayList<>();

    /**
     * Detailed report shown to the user and saved as the result detail. CONNECTING and the connect
     * watcher lock on it while rewriting it.
     */
    private StringBuilder sbForShow;

    /**
     * Short report holding each item's heading followed by an ok/sum rate line. endTest copies it
     * into sbForShow, where parseSummary reads the counts back.
     */
    private StringBuilder sbSummary;

    /**
     * Percent that one finished subject is worth: 100 divided by the subject count from
     * initProgress.
     */
    private float progressPerSubjcet;
    private float currentProgress;
    /**
     * Maps each progress token to 0 or 1; only the tokens of enabled items, plus "end", are
     * present.
     */
    private Map<String, Integer> progressMap;

    /**
     * Drives the whole test; most cases handle one stage and post the next. It is created without
     * a Looper argument, so it runs on the thread that constructs the fragment, and worker threads
     * post their results here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Once testing is false, or the fragment is detached or being removed, every queued or
            // late message is ignored; this is how a stopped test halts.
            if (!testing || !isAdded() || isRemoving()) {
                return;
            }
            switch (msg.what) {
                case PINGFINISHED:
                    Log.d(TAG, "PING_FAILED");
                    double avg;
                    double dt = msg.getData().getDouble("dt");
                    // -1 means pingLite got no delay from either stream. Only other values are
                    // recorded; either way the test moves on to THR_START.
                    if (dt != -1 && dt != 10000) {
                        int receive;
                        String result;
                        avg = dt;
                        receive = msg.getData().getInt("recv");
                        // Loss is computed against the configured count: for example, 10 sent and
                        // 8 received gives (10 - 8) / 10 = 0.2, shown as 20%.
                        float lossPercent = ((float) (walkingTestConfig.getPingPacketNum() - receive))
                                / walkingTestConfig.getPingPacketNum();
                        double min = msg.getData().getDouble("min");
                        double max = msg.getData().getDouble("max");
                        wySummary.incPingSum();
                        // Fails when the average delay exceeds getPingDelay() or the loss percent
                        // exceeds getPingLossRate(). With limits of 100 and 10, an average of 40
                        // with 20% loss fails on loss.
                        if (avg > walkingTestConfig.getPingDelay() || lossPercent
                                * 100 > walkingTestConfig.getPingLossRate()) {
                            result = getString(R.string.failed);
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/" + wySummary.getPingSum() + "\r\n");
                        } else {
                            wySummary.incPingOk();
                            result = getString(R.string.pass);
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/" + wySummary.getPingSum() + "\r\n");
                        }
                        sbForShow.append(getString(R.string.sent) + walkingTestConfig.getPingPacketNum() + "\r\n" + getString(R.string.received) + receive + "\r\n" + getString(
                                R.string.lose) + (walkingTestConfig.getPingPacketNum() - receive) + "\r\n" + getString(R.string.lose_percent) + lossPercent * 100 + "%\r\n" + getString(R.string.shorstest) + min + "ms\r\n" + getString(R.string.longest) + max + "ms\r\n" + getString(R.string.ave) + avg + "ms\r\n" + getString(
                                R.string.ping_test) + "：" + result + "\r\n");
                        // Stops the ping process before the chain moves on to throughput.
                        pingstop();
                        mHandler.sendEmptyMessage(THR_START);
                    } else {
                        sbForShow.append(getString(R.string.ping_failed) + "\r\n");
                        pingstop();
                        mHandler.sendEmptyMessage(THR_START);
                    }

                    break;
                // 系统ping结果
                case 707:
                    // Results of the first stream started by pingLite. Its worker polls mAVDone
                    // and m80Done, so both must be set here on the handler thread for pingLite to
                    // return.
                    mAVDelay = msg.getData().getDouble("dt");
                    mAVRecv = msg.getData().getInt("recv");
                    mAVMin = msg.getData().getDouble("min");
                    mAVMax = msg.getData().getDouble("max");
                    mAVDone = true;
                    break;
                case 708:
                    // Same as case 707, for the second ping stream.
                    m80Delay = msg.getData().getDouble("dt");
                    m80Recv = msg.getData().getInt("recv");
                    m80Min = msg.getData().getDouble("min");
                    m80Max = msg.getData().getDouble("max");
                    m80Done = true;
                    break;
                case RSSI_START:
                    // Each stage first checks that the phone is still on orgSsid. If not, the
                    // point is reported as -1 and testing is cleared; the rest of this case still
                    // runs, but later messages are dropped.
                    checkSsidSame();
                    // updateProgress ignores tokens absent from progressMap, so items that are
                    // switched off do not move the percentage.
                    updateProgress("isTestRssi");
                    // rssi_times counts samples, and rssi_test compares it with getRssiTestTimes()
                    // to decide whether to sample again.
                    sbForShow.append("【" + getString(R.string.di) + (++rssi_times) + getString(R.string.times) + "】\r\n");
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbForShow.append(getString(R.string.current_time) + dateformat.format(new Date()) + "\r\n");
                    rssi_test();
                    break;
                case PING_START:

                    checkSsidSame();
                    updateProgress("isTestPing");
                    // The RSSI rate line is written only here, after the last sample, so it
                    // directly follows the heading that connectOk added to sbSummary.
                    if (walkingTestConfig.isTestRssi()) {
                        sbForShow.append(getString(R.string.signal_test_over) + "\r\n\r\n");
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getRssiOk() + "/" + wySummary.getRssiSum() + "\r\n");
                    }
                    pingtest();
                    break;

                case THR_START:

                    checkSsidSame();
                    updateProgress("isTestSpeed");
                    if (walkingTestConfig.isTestPing()) {
                        // Closes the ping section of the report; the ping results were written by
                        // parsePingRes or PINGFINISHED before THR_START was posted.
                        sbForShow.append("	" + getString(R.string.ping_over) + "\r\n\r\n");
                    }
                    speedTest();
                    break;

                // Posted by the speedTest worker once a server is known; upload() starts the first
                // round.
                case UPLOAD_BEGIN:
                    upload();
                    break;

                // No server could be found, so both speeds are reported as too low and the item as
                // failed. thrSum is only raised by the download handler, so the rate line shows
                // the counts unchanged.
                case SPEED_SERVER_ERROR:
                    sbForShow.append(getString(R.string.download_too_low) + "\r\n");
                    sbForShow.append(getString(R.string.upload_too_low) + "\r\n");
                    sbForShow.append(getString(R.string.max_interval) + "\r\n");
                    upandload = getString(R.string.failed);
                    sbForShow.append(getString(R.string.throughput_test) + ":" + upandload + "\r\n");
                    sbForShow.append("	-----" + getString(R.string.throughput_over) + "\r\n\r\n");
                    sbSummary.append(getString(R.string.excell_rate) + wySummary.getThrOk() + "/" + wySummary.getThrSum() + "\r\n");
                    mHandler.sendEmptyMessage(TONGPIN_AP);
                    break;

                // Collects ping output, one line per message. Parsing waits until the buffer ends
                // with the success or failure word that processPing sends after the output.
                case PING_END:
                    sbping.append(msg.getData().getString("res"));
                    if (LanguageUtil.isZh(context)) {
                        if (sbping.toString().endsWith("成功!") || sbping.toString().endsWith("失败!")) {
                            // A buffer holding only the failure word means no output line arrived
                            // first, so ping is reported as not supported and skipped.
                            if (sbping.toString().equals("失败!")) {
                                sbForShow.append(getString(R.string.ping_failed) + "\r\n");
                                sbForShow.append(getString(R.string.not_support_ping1) + "\r\n\r\n");
                                pingstop();
                                mHandler.sendEmptyMessage(THR_START);
                            } else {
                                parsePingRes();
                            }
                        }
                    } else {
                        if (sbping.toString().endsWith("succeed!") || sbping.toString().endsWith("fail!")) {
                            if (sbping.toString().equals("fail!")) {
                                sbForShow.append(getString(R.string.ping_failed) + "\r\n");
                                sbForShow.append(getString(R.string.not_support_ping1) + "\r\n\r\n");
                                pingstop();
                                mHandler.sendEmptyMessage(THR_START);
                            } else {
                                parsePingRes();
                            }
                        }
                    }


                    break;

                // Reconnects to the saved network id, then waits up to ASS_TIMEOUT for the current
                // address to drop before ASS_TEST_START starts the timer.
                case ASS_TEST:
                    updateProgress("isTestAssoc");
                    WifiUtil.connectByNetworkId(wifiManager, networkId);
                    wytask = new Thread() {
                        @Override
                        public void run() {
                            try {
                                int i = 0;
                                while (wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getIpAddress() != 0 && i < ASS_TIMEOUT * 10) {
                                    i++;
                                    Thread.sleep(100);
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
                    startTime = System.currentTimeMillis();
                    wytask = new Thread() {
                        @Override
                        public void run() {
                            try {
                                int i = 0;
                                // Polls every 100 ms until an address appears, the timeout passes
                                // or testing stops. The address check after the loop, not the loop
                                // count, decides between END and FAIL.
                                while ((wifiManager.getConnectionInfo() == null || wifiManager.getConnectionInfo().getIpAddress() == 0) && i < ASS_TIMEOUT * 10 && testing) {
                                    i++;
                                    Thread.sleep(100);
                                }
                                if (wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getIpAddress() != 0) {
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
                    endTime = System.currentTimeMillis();
                    wySummary.incAssSum();
                    sbForShow.append("【" + getString(R.string.di) + (++ass_times_now) + getString(R.string.times) + "】\r\n");
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                    // Only rounds that rejoin orgSsid (compared without quotes) add to the average
                    // time and the BSSID list.
                    if (orgSsid.equals(WifiUtil.removeDoubleQuotes(WifiUtil.getSsid(wifiManager)))) {
                        sbForShow.append(getString(R.string.associated_BSSID) + CommonUtil.getApName(context
                                .getApplicationContext(), WifiUtil.getBssid(wifiManager)) + "(CH." + WifiUtil.frequency2channel(WifiUtil.getChannel(context, wifiManager)) + ")\r\n");
                        sbForShow.append(getString(R.string.associate_time1) + (endTime - startTime) + "ms" + "\r\n");
                        ass_time_total += (endTime - startTime);
                        ass_count++;
                        // For example, bssidList "/aa/" with a new BSSID bb becomes "/aa/bb/";
                        // seeing aa again leaves it unchanged.
                        if (!bssidList.contains("/" + WifiUtil.getBssid(wifiManager) + "/")) {
                            bssidList = bssidList + WifiUtil.getBssid(wifiManager) + "/";
                        }
                        // With associate_time 3, a 2500 ms round counts as good and a 3000 ms
                        // round does not.
                        if (endTime - startTime < associate_time * 1000) {
                            wySummary.incAssOk();
                            sbForShow.append(getString(R.string.correlation_good) + "\r\n");
                        } else {
                            sbForShow.append(getString(R.string.correlation_normal) + "\r\n");
                        }
                    } else {
                        sbForShow.append(getString(R.string.associated_failed) + "\r\n");
                        sbForShow.append(getString(R.string.correlation_normal) + "\r\n");
                    }
                    // Repeats until ass_test_times rounds are done, then writes the section end
                    // and goes to FEN_BU.
                    if (ass_times_now < ass_test_times) {
                        mHandler.sendEmptyMessage(ASS_TEST);
                    } else {
                        sbForShow.append("	-----" + getString(R.string.correlation_over) + "\r\n\r\n");
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getAssOk() + "/" + wySummary.getAssSum() + "\r\n");
                        walkingTestPoint.setAssociatedBssid(bssidList);
                        // "/aa/bb/" becomes "aa/bb/", and split drops the trailing empty entry.
                        // That leaves two BSSIDs, which triggers the warning.
                        String[] bssids = bssidList.substring(1).split("/");
                        if (bssids.length > 1) {
                            assWarning = assWarning + getString(R.string.dif_bssid_correlation) + "\r\n";
                            for (int i = 0; i < bssids.length; i++) {
                                assWarning = assWarning + CommonUtil.getApName(context.getApplicationContext(),
                                        bssids[i]) + "(CH." + WifiUtil.frequency2channel(WifiUtil.getChannel(context, wifiManager))
                                        + ")" + "\r\n";
                            }
                            assWarning = assWarning + "==================\r\n";
                            assWarningbool = true;
                        } else {
                            assWarning = assWarning + getString(R.string.normal) + "\r\n==================\r\n";
                        }
                        mHandler.sendEmptyMessage(FEN_BU);
                    }
                    break;
                // A timeout still counts toward the total, which lowers the rate, and it is
                // tallied in timeout_count.
                case ASS_TEST_FAIL:
                    wySummary.incAssSum();
                    timeout_count++;
                    sbForShow.append("【" + getString(R.string.di) + (++ass_times_now) + getString(R.string.times) + "】\r\n");
                    sbForShow.append(getString(R.string.correlation_excell_max) + ASS_TIMEOUT + getString(R.string.pause) + "\r\n");
                    sbForShow.append(getString(R.string.correlation_normal) + "\r\n");
                    if (ass_times_now < ass_test_times) {
                        mHandler.sendEmptyMessage(ASS_TEST);
                    } else {
                        sbForShow.append("	-----" + getString(R.string.correlation_over) + "\r\n\r\n");
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getAssOk() + "/" + wySummary.getAssSum() + "\r\n");
                        mHandler.sendEmptyMessage(FEN_BU);
                    }
                    break;

                // Starts a point: resets the per-point counters, records terminal details, then
                // joins orgSsid. connect posts the next stage.
                case TEST_START:

                    checkSsidSame();
                    link_sec = 0;
                    downloadcount = 0;
                    uploadsecondcount = 0;
                    downloadsecondcount = 0;
                    wySummary.clear();
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    wifiManager.startScan();
                    wifiList = CommonUtil.getScanResultList(context.getApplicationContext(), wifiManager);
                    String bssid = WifiUtil.getBssid(wifiManager);
                    String terminalMac = WifiUtil.getMacAddress(context);

                    sbForShow.append("===========================\r\n");
                    sbForShow.append(getString(R.string.terminal_MAC) + terminalMac + "\r\n");
                    sbForShow.append(getString(R.string.acception_time) + dateformat.format(new Date()) + "\r\n");
                    sbForShow.append(getString(R.string.test_SSID) + "\r\n" + orgSsid + "\r\n");

                    sbSummary.append("===========================\r\n");
                    sbSummary.append("SSID：" + "\r\n" + orgSsid + "\r\n");

                    // The BSSID and vendor recorded below are read when this message runs, from
                    // whatever network is current at that moment.
                    connect(orgSsid);
                    walkingTestPoint.setBssid(bssid);
                    walkingTestPoint.setSsid(orgSsid);
                    walkingTestPoint.setApManufacturer(OUILookup.getInstance().ouiLookup(context.getApplicationContext(),
                            bssid, false));
                    walkingTestPoint.setTerminalMac(terminalMac);
                    walkingTestPoint.setTerminalType(Build.MODEL);
                    break;
                // Rewrites the countdown line in place. From the second tick on, the text is cut
                // back to the last occurrence of the marker word, so "(2/20)" is replaced by
                // "(3/20)". If the appended connecting string lacks that word, lastIndexOf gives
                // -1 and substring throws.
                case CONNECTING:

                    // Holds the lock because the connect watcher thread appends to sbForShow under
                    // the same lock.
                    synchronized (sbForShow) {
                    String beforeInfo = sbForShow.toString();
                    if (link_sec > 0) {
                        if (LanguageUtil.isZh(context)) {
                            beforeInfo = beforeInfo.substring(0, beforeInfo.lastIndexOf("连接中"));
                        } else {
                            beforeInfo = beforeInfo.substring(0, beforeInfo.lastIndexOf("connecting"));
                        }
                    }

                    link_sec++;
                    sbForShow.delete(0, sbForShow.length());
                    sbForShow.append(beforeInfo);
                    sbForShow.append(getString(R.string.connecting) + "(" + link_sec + "/" + GETIPTIMEOUT + ")" + getString(R.string.second) + "\r\n");
                    }
                    break;

                // Several saved networks share this SSID; connect posts CONNECT_NEXTID right after
                // this to try them in order.
                case CONNECT_MORE:
                    sbForShow.append("\r\n" + getString(R.string.warn1) + orgSsid + getString(R.string.warn2) + "\r\n\r\n");
                    break;

                // nextId indexes networkIdList. The watcher advances it after a failed attempt and
                // posts this again until no id is left.
                case CONNECT_NEXTID:
                    sbForShow.append(getString(R.string.try_connect) + orgSsid + getString(R.string.networkid) + networkIdList.get(nextId) + "\r\n");
                    WifiUtil.connectByNetworkId(wifiManager, networkIdList.get(nextId));
                    // A Thread can only be started once, so each attempt runs the watcher built in
                    // connect() on a new Thread.
                    wytask = new Thread(connectWatcher);
                    wytask.start();
                    break;
                // No saved network exists for the SSID, so the point ends with the total counted
                // so far.
                case CONNECT_ERROR:
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate) + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");
                    sbForShow.append(getString(R.string.connect_byhand) + orgSsid + getString(R.string.single_point) + "\r\n");
                    sbForShow.append("【" + getString(R.string.done) + "】" + getString(R.string.this_test_finished) + "\r\n");
                    mHandler.sendEmptyMessage(TEST_END);
                    break;

                // Every saved network id either led to another SSID or timed out.
                case TEST_ERROR:
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate) + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");
                    sbForShow.append(getString(R.string.connect_failed1) + "\r\n");
                    sbForShow.append("【" + getString(R.string.done) + "】" + getString(R.string.this_test_finished) + "\r\n");
                    mHandler.sendEmptyMessage(TEST_END);
                    break;
                case TEST_END:
                    endTest();
                    break;

                // The co-channel count runs synchronously here, and the chain then continues to
                // WEB_TEST whether or not the item is enabled.
                case TONGPIN_AP:
                    checkSsidSame();
                    updateProgress("isTestCoChannel");
                    if (walkingTestConfig.isTestCoChannel()) {
                        tongpinAP();
                    }

                    mHandler.sendEmptyMessage(WEB_TEST);
                    break;

                // Result from the web access activity, with webOpenTime already set by
                // onActivityResult.
                case WEB_TEST_END:

                    wySummary.incHttpSum();
                    dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                    sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                    sbForShow.append(getString(R.string.visit_net) + walkingTestConfig.getHttpUrlName() + "(" + walkingTestConfig.getHttpUrl() + ")\r\n");
                    if (webOpenTime == -1) {
                        sbForShow.append(getString(R.string.net_timeout) + "\r\n");
                        sbForShow.append(getString(R.string.http_test) + "\r\n");
                        walkingTestPoint.setHttpTimeConsume(getString(R.string.TimeOut));
                        sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/" + wySummary.getHttpSum() + "\r\n");
                    } else {
                        sbForShow.append(getString(R.string.net_download_time) + webOpenTime + "ms" + "\r\n");
                        walkingTestPoint.setHttpTimeConsume(String.valueOf(webOpenTime));
                        // With getHttpLoadTime() 5, a 3200 ms load passes and a 5000 ms load does
                        // not.
                        if (webOpenTime < walkingTestConfig.getHttpLoadTime() * 1000) {
                            wySummary.incHttpOk();
                            sbForShow.append(getString(R.string.http_test1) + "\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/" + wySummary.getHttpSum() + "\r\n");
                        } else {
                            sbForShow.append(getString(R.string.http_test) + "\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getHttpOk() + "/" + wySummary.getHttpSum() + "\r\n");
                        }
                    }
                    walkingTestPoint.setHttpVisitNet(walkingTestConfig.getHttpUrl());
                    sbForShow.append("	-----" + getString(R.string.http_over) + "\r\n\r\n");
                    // associate_time() posts FEN_BU directly.
                    associate_time();

                    break;
                // When HTTP is on, the chain pauses until WebAccessActivity returns to
                // onActivityResult.
                case WEB_TEST:

                    checkSsidSame();
                    updateProgress("isTestHttp");
                    if (walkingTestConfig.isTestHttp()) {
                        sbForShow.append(getString(R.string.http_browse_project) + "\r\n");
                        sbSummary.append(getString(R.string.http_browse_project) + "\r\n");
                        webTest();
                    } else {
                        associate_time();
                    }

                    break;

                // Writes the overall total line, lists the SSIDs if that item is enabled, then
                // ends the point.
                case FEN_BU:
                    updateProgress("isTestSsidList");
                    sbSummary.append(getString(R.string.total1) + "\r\n" + getString(R.string.excell_rate) + wySummary.getTotalOk() + "/" + wySummary.getTotalSum() + "\r\n");
                    if (walkingTestConfig.isTestSsidList()) {
                        ssid_fenbu();
                    }
                    sbForShow.append("【" + getString(R.string.done) + "】" + getString(R.string.this_test_finished) + "\r\n");
                    mHandler.sendEmptyMessage(TEST_END);
                    break;

                case TEST_FINISH:
                    onFinish(tvHint2);
                    break;
                // Posted by startClock one second after endTest; prefinish is called unless
                // noReturn is set.
                case CLOCKTIME_OVER:
                    if (!noReturn) {
                        prefinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of the first pingLite stream, filled by case 707. A delay of -1 means this stream
     * reported nothing.
     */
    private double mAVDelay;
    private int mAVRecv;
    private double mAVMin;
    private double mAVMax;
    private boolean mAVDone;
    /**
     * Result of the second pingLite stream, filled by case 708.
     */
    private double m80Delay;
    private int m80Recv;
    private double m80Min;
    private double m80Max;
    private boolean m80Done;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so parameters
     * travel through newInstance's arguments instead.
     */
    public WalkingTestDetailFragment() {
    }

    /**
     * Packs the parameters into the argument Bundle that onCreate reads. mode must not be null,
     * because putLong unboxes it.
     */
    public static WalkingTestDetailFragment newInstance(int seq, Long mode, String ssid, String serverAddress) {
        WalkingTestDetailFragment fragment = new WalkingTestDetailFragment();
        Bundle args = new Bundle();
        args.putInt(SEQ, seq);
        args.putLong(MODE, mode);
        args.putString(SSID, ssid);
        args.putString(SERVER_ADDR, serverAddress);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends the point: finishes the progress and animation, merges the summary into the report,
     * grades it and hands the result to the listener. TEST_FINISH tells the host to finish three
     * seconds later.
     */
    private void endTest() {
        startClock();
        stopIntermediateAnim();
        // If Wi-Fi is not usable, asks the system to reconnect before leaving the point.
        if (!CommonUtil.checkWifiAvailable(context.getApplicationContext())) {
            ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).reconnect();
        }
        sbForShow.append(getString(R.string.total1) + "\r\n");
        // Copies the summary into the report without its separator lines; parseSummary then reads
        // the counts from this copy.
        sbForShow.append(sbSummary.toString().replace("===========================", ""));

        updateProgress("end");
        tvProgress.clearAnimation();

        // Must run after the copy above, because it reads sbForShow.
        boolean result = parseSummary();

        if (assWarningbool) {
            Toast.makeText(context, assWarning, Toast.LENGTH_LONG).show();
        }
        tvIndicator.setText(getString(R.string.walking_test_done));
        llPercent.setVisibility(View.GONE);
        ivFinish.setVisibility(View.VISIBLE);
        walkingTestPoint.setPass(result);
        walkingTestPoint.setResultDetail(sbForShow.toString());
        mListener.notifyProgress(100, walkingTestPoint);
        tvHint.setText(getString(R.string.walking_test_done_hint));
        tvHint.setTextColor(context.getResources().getColor(R.color.Dark2e));
        tvHint2.setText(getString(R.string.walking_test_auto_disappear));
        // Leaves the finished state on screen for 3 s before TEST_FINISH.
        mHandler.sendEmptyMessageDelayed(TEST_FINISH, 3000L);
    }

    /**
     * Restarts a reverse-repeating alpha blink from 0.1 to 1.0 every 500 ms. clearAnimation runs
     * first so that blinks do not stack.
     */
    private void shining(final TextView textView) {
        textView.clearAnimation();
        Animation alphaBlink = new AlphaAnimation(0.1f, 1.0f);
        alphaBlink.setDuration(500);
        alphaBlink.setRepeatCount(Animation.INFINITE);
        alphaBlink.setRepeatMode(Animation.REVERSE);
        textView.setAnimation(alphaBlink);
        alphaBlink.start();
    }

    /**
     * Marks a token done and recomputes the percent as (1 + done tokens) * progressPerSubjcet.
     * Tokens not in progressMap leave the map unchanged but still refresh the display.
     */
    private synchronized void updateProgress(String token) {
        if (progressMap.containsKey(token)) {
            progressMap.put(token, 1);
        }
        // Starts at 1 to match the extra subject that initProgress adds for ping. With 8 subjects
        // (12.5 each), once RSSI and ping are marked the percent is 3 * 12.5 = 37.5, shown as 37.
        int finishedItems = 1;
        for (String key : progressMap.keySet()) {
            if (progressMap.get(key) == 1) {
                finishedItems++;
            }
        }
        currentProgress = finishedItems * progressPerSubjcet;
        // Caps the value so the text never shows more than 100.
        if (currentProgress > 100) {
            currentProgress = 100;
        }
        Log.d(TAG, "updateProgress " + token + " @ " + currentProgress);
        tvProgress.setText(String.valueOf((int) currentProgress));
        shining(tvProgress);
    }

    /**
     * Counts subjects: ping adds 2 when enabled and 1 otherwise, each other enabled item adds 1,
     * and "end" adds 1. With every item on that is 8 subjects, 12.5% each; with only ping on it is
     * 3, about 33.3% each; with nothing on it is 2, 50% each.
     */
    private void initProgress() {
        float totalSubjects = 0;
        progressMap = new HashMap<>();
        if (walkingTestConfig.isTestPing()) {
            totalSubjects += 2;
            progressMap.put("isTestPing", 0);
        } else {
            totalSubjects += 1;
        }
        if (walkingTestConfig.isTestSpeed()) {
            totalSubjects += 1;
            progressMap.put("isTestSpeed", 0);
        }
        if (walkingTestConfig.isTestRssi()) {
            totalSubjects += 1;
            progressMap.put("isTestRssi", 0);
        }

        if (walkingTestConfig.isTestSsidList()) {
            totalSubjects += 1;
            progressMap.put("isTestSsidList", 0);
        }
        if (walkingTestConfig.isTestHttp()) {
            totalSubjects += 1;
            progressMap.put("isTestHttp", 0);
        }
        if (walkingTestConfig.isTestCoChannel()) {
            totalSubjects += 1;
            progressMap.put("isTestCoChannel", 0);
        }
        totalSubjects += 1;
        progressMap.put("end", 0);
        progressPerSubjcet = 100 / totalSubjects;
    }

    /**
     * Reads the arguments and prepares the data; context must already have been set by onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            seq = args.getInt(SEQ);
            mode = args.getLong(MODE);
            orgSsid = args.getString(SSID);
            serverAddress = args.getString(SERVER_ADDR);
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_walking_test_detail, container, false);
        tvIndicator = (TextView) v.findViewById(R.id.tv_point_indicator);
        tvIndicator.setText(getString(R.string.testing_no_seq_location_pre) + seq + getString(
                R.string.testing_no_seq_location_suffix));
        tvHint = (TextView) v.findViewById(R.id.tv_hint);
        tvHint2 = (TextView) v.findViewById(R.id.tv_hint2);

        llPercent = (LinearLayout) v.findViewById(R.id.ll_percent);
        ivFinish = (ImageView) v.findViewById(R.id.iv_finish);
        tvProgress = (TextView) v.findViewById(R.id.tv_progress);
        tvProgress.setText("0");

        cpbProgress = (CircleProgressBar) v.findViewById(R.id.cpb_progress);
        cpbProgress.setMax(100);
        cpbProgress.setProgress(0);
        // testing must be true before TEST_START is posted, or mHandler drops the message.
        this.testing = true;
        startIntermediateAnim();
        mHandler.sendEmptyMessage(TEST_START);
        return v;
    }

    /**
     * Called on older platforms. On newer ones the platform's onAttach(Context) forwards here too,
     * so both overrides set the same fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    /**
     * checkSsidSame also calls this directly to stop a test whose SSID changed; clearing testing
     * makes every handler ignore later messages.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.testing = false;
        tvProgress.clearAnimation();
        mListener = null;
    }

    /**
     * Tells the host the point is finished, if a listener is still attached.
     */
    public void onFinish(android.view.View view) {
        if (mListener != null) {
            mListener.notifyFinish();
        }
    }

    /**
     * Waits one second on a new thread (a single pass of the loop), then posts CLOCKTIME_OVER.
     */
    private void startClock() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                noReturn = false;
                clockTime = 0;
                while (clockTime < 1) {
                    clockTime += 1;
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(CLOCKTIME_OVER);
            }
        }).start();
    }

    /**
     * 获取外部传过来的数据,初始化一些工作
     */
    private void initData() {
        // Uses the context from onAttach. getActivity() below must also be non-null, which holds
        // from onCreate on.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        upandload = getString(R.string.excellent);
        walkingTestPoint = new WalkingTestPoint();
        // Loads the config whose id equals mode. unique() yields at most one row, and the calls
        // that follow read it, so a matching row must exist.
        walkingTestConfig = ((App) getActivity().getApplication()).getDaoSession()
                .getWalkingTestConfigDao()
                .queryBuilder()
                .where(WalkingTestConfigDao.Properties.Id.eq(this.mode))
                .unique();
        initProgress();
        testseconds = Integer.valueOf(walkingTestConfig.getSpeedTestSecond());
        this.downloadcount = 0;
        this.uploadsecondcount = 0;
        this.downloadsecondcount = 0;
        if (walkingTestConfig.isSpeedLocalServer()) {
            isLocalSpeedTest = true;
            serverAddress = walkingTestConfig.getSpeedLocalSeverUrl();
            if (!serverAddress.contains("://")) {
                serverAddress = "http://" + serverAddress;
            }
        } else {
            isLocalSpeedTest = false;
        }

        sbForShow = new StringBuilder();
        sbSummary = new StringBuilder();
        // Creates the speed-test handlers before any stage can start a run.
        speedTestInit();
    }

    //回调
    private void speedTestInit() {
        // Receives download callbacks: 3585 carries the run's SPEED_AVG and 3586 one SPEED_TEMP
        // sample.
        downloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!testing) {
                    return;
                }
                // Uses US symbols so the formatted text always has "." as its decimal separator
                // and Double.parseDouble can read it back.
                DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                Bundle b = msg.getData();
                switch (msg.what) {
                    // 平均速度
                    case 3585:
                        // Rounds to two decimals through text: 12.3456 becomes "12.35" and then
                        // 12.35.
                        float result = (float) Double.parseDouble(df.format(b.getDouble("SPEED_AVG")));
                        Log.d(TAG, "AVG " + result + " Mbps");
                        downloadcount++;
                        download_total += result;
                        if (result == 0) {
                            sbForShow.append(getString(R.string.download_too_low) + "\r\n");
                        } else {
                            sbForShow.append(getString(R.string.download_speed) + result + "Mbps" + "\r\n");
                            Log.d(TAG, "record speedtest server: " + serverAddress);
                            // Saves a server that delivered data, so later runs can fall back to
                            // it through readExServer in speedTest.
                            SpeedTestSettingData.writeExServer(context, serverAddress);
                        }

                        sbForShow.append(getString(R.string.max_interval) + maxBreakInterval + getString(R.string.second) + "\r\n");
                        wySummary.incThrSum();

                        // A round passes only if the longest zero-speed run is below
                        // getSpeedBreakInterval() and both the last upload and this download reach
                        // getSpeedAvgMbps(). With a 10 Mbps limit, upload 12 and download 9 fails.
                        if (maxBreakInterval < walkingTestConfig.getSpeedBreakInterval() && uploadmax >= walkingTestConfig.getSpeedAvgMbps() && result >= walkingTestConfig.getSpeedAvgMbps()) {
                            wySummary.incThrOk();
                            upandload = getString(R.string.pass);
                        } else {
                            upandload = getString(R.string.failed);
                        }
                        sbForShow.append(getString(R.string.throughput_test) + ":" + upandload + "\r\n");
                        // Each round is an upload followed by a download, so this completes a
                        // round. With 3 rounds set, rounds 1 and 2 start another upload and round
                        // 3 moves on to TONGPIN_AP.
                        if (downloadcount == walkingTestConfig.getSpeedTestTimes()) {
                            sbForShow.append("	-----" + getString(R.string.throughput_over) + "\r\n\r\n");
                            sbSummary.append(getString(R.string.excell_rate) + wySummary.getThrOk() + "/" + wySummary.getThrSum() + "\r\n");
                            mHandler.sendEmptyMessage(TONGPIN_AP);
                        } else {
                            sbForShow.append("【" + getString(R.string.di) + String.valueOf(downloadcount + 1) + getString(R.string.times) + "】\r\n");
                            upload();
                        }
                        break;
                    // 即时速度
                    case 3586:
                        // Counts consecutive zero samples. A non-zero sample ends the run and
                        // keeps the longest, so 0, 0, 0, 5 records a break of 3.
                        Double dTemp = b.getDouble("SPEED_TEMP");
                        float fTemp = (float) b.getDouble("SPEED_TEMP");
                        Log.d(TAG, "TEMP " + dTemp + CommonUtil.speedUnit);
                        if (fTemp == 0) {
                            downloadsecondcount++;
                        } else {
                            if (maxBreakInterval < downloadsecondcount) {
                                maxBreakInterval = downloadsecondcount;
                            }
                            downloadsecondcount = 0;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Receives upload callbacks; when a run's upload average arrives, it starts the download
        // of the same round.
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!testing) {
                    return;
                }
                DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                Bundle b = msg.getData();
                switch (msg.what) {
                    // 平均速度
                    case 3585:
                        float result = (float) Double.parseDouble(df.format(b.getDouble("SPEED_AVG")));
                        Log.d(TAG, "AVG " + result + CommonUtil.speedUnit);
                        // Kept for the pass check in the download handler.
                        uploadmax = result;
                        upload_total += result;
                        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                        sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                        if (result == 0) {
                            sbForShow.append(getString(R.string.upload_too_low) + "\r\n");
                        } else {
                            sbForShow.append(getString(R.string.upload_speed) + result + "Mbps" + "\r\n");
                        }
                        download();
                        break;
                    // 即时速度
                    case 3586:
                        // Same zero-run counting as for download, sharing maxBreakInterval.
                        float fTemp = (float) Double.parseDouble(df.format(b.getDouble("SPEED_TEMP")));
                        Log.d(TAG, "TEMP " + fTemp + CommonUtil.speedUnit);
                        if (fTemp == 0) {
                            uploadsecondcount++;
                        } else {
                            if (maxBreakInterval < uploadsecondcount) {
                                maxBreakInterval = uploadsecondcount;
                            }
                            uploadsecondcount = 0;
                        }
                }
            }
        };
    }

    /**
     * 停止测试的ping
     */
    private void kill(Process proc) {
        // The process id is read from the digits after the first "=" in the text of the Process,
        // so "Process[pid=1234, hasExited=false]" gives 1234. An unreadable form gives 0, and then
        // nothing is sent.
        int pid = getProcessId(proc);
        if (pid != 0) {
            try {
                Runtime.getRuntime().exec("/system/bin/kill -2 " + pid);
            } catch (Exception e) {
                try {
                    proc.destroy();
                }
                catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 获取进程号
     */
    private int getProcessId(Process p) {
        String str = p.toString();
        try {
            Matcher m = Pattern.compile("=(\\d+)").matcher(str);
            return m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 正则解析ping包结果
     */
    private void parsePingRes() {
        // Parses the standard ping summary collected in sbping. An unexpected format throws inside
        // the try, and the catch records the raw text and still continues to THR_START.
        String recv = "";
        String miss = "";
        String loss = "";
        String min = "";
        String max = "";
        String avg = "";
        try {
            // The statistics follow the "--- host ping statistics ---" line, so splitting on "---"
            // puts them in element 2; fewer than three parts throws into the catch.
            String[] res_array = sbping.toString().split("---");
            Log.e("QQ", sbping.toString());
            String res_str = res_array[2];
            Pattern pt = Pattern.compile("[0-9]* received");
            Matcher mr = pt.matcher(res_str);
            boolean re = mr.find();
            String trStr = "0";
            if (re == true) {
                trStr = mr.group(0).split(" ")[0];
            }
            recv = trStr;
            // Lost packets are counted against the configured number: 20 configured and 18
            // received gives 2.
            miss = String.valueOf(walkingTestConfig.getPingPacketNum() - Integer.parseInt(trStr));

            pt = Pattern.compile("[0-9]*% packet loss");
            mr = pt.matcher(res_str);
            re = mr.find();
            trStr = "0";
            if (re == true) {
                // For example, "5% packet loss" gives "5".
                trStr = mr.group(0).split("%")[0];
            }
            loss = trStr;

            // Reads min/avg/max from the rtt line: " = 1.2/3.4/5.6/0.7 ms" is trimmed and split
            // into min 1.2, avg 3.4 and max 5.6.
            res_array = res_str.split("=");
            res_str = res_array[1].trim();
            res_array = res_str.split("/");
            min = res_array[0];
            avg = res_array[1];
            max = res_array[2];
            wySummary.incPingSum();
            String result;
            // Loss is already a percent here, so it is compared with getPingLossRate() directly.
            if (Float.parseFloat(avg) > walkingTestConfig.getPingDelay() || Float.parseFloat(loss) > walkingTestConfig.getPingLossRate()) {
                result = getString(R.string.failed);
                sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/" + wySummary.getPingSum() + "\r\n");
            } else {
                wySummary.incPingOk();
                result = getString(R.string.pass);
                sbSummary.append(getString(R.string.excell_rate) + wySummary.getPingOk() + "/" + wySummary.getPingSum() + "\r\n");
            }
            sbForShow.append(getString(R.string.sent)).append(walkingTestConfig.getPingPacketNum()).append("\r\n")
                    .append(getString(R.string.received)).append(recv).append("\r\n").append(getString(R.string.lose))
                    .append(miss).append("\r\n").append(getString(R.string.lose_percent)).append(loss).append("%\r\n")
                    .append(getString(R.string.shorstest)).append(min).append("ms\r\n").append(getString(R.string.longest))
                    .append(max).append("ms\r\n").append(getString(R.string.ave)).append(avg).append("ms").append("\r\n")
                    .append(getString(R.string.ping_test)).append("：").append(result).append("\r\n");
            walkingTestPoint.setPingAvg(avg);
            walkingTestPoint.setPingLoss(loss);
            walkingTestPoint.setPingMax(max);
            walkingTestPoint.setPingMin(min);
            pingstop();
            mHandler.sendEmptyMessage(THR_START);
        } catch (Exception e) {
            sbForShow.append(getString(R.string.ping_analysis) + "\r\n");
            uploadPingError(sbping.toString() + "\r\n" + e.toString());
            pingstop();
            mHandler.sendEmptyMessage(THR_START);
        }
    }

    /**
     * ping解析异常上传
     *
     * @param str 打印语句
     */
    private void uploadPingError(String str) {
        // Writes the text to a timestamped file under the external storage directory, then passes
        // every file in that directory to ClassPathResource.uploadFile, earlier ones included,
        // since nothing here deletes them. Failures are only logged.
        String errorFileName = "";
        try {
            errorFileName = "pingParse-" + dateformat.format(new Date()) + ".txt";
            String path = Environment.getExternalStorageDirectory() + "/wifim/err_data/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(path + errorFileName);
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(path + errorFileName);
            out.write(str.getBytes());
            out.close();
            File[] listFiles = new File(path).listFiles();
            if (listFiles != null && listFiles.length != 0) {
                for (File f : listFiles) {
                    ClassPathResource.uploadFile(f.getPath(), context, "wmg/user/uploaderror");
                }
            }
        } catch (Exception e) {
            Log.e("QQ", "dandian ping error ...", e);
        }
    }

    /**
     * Opens WebAccessActivity with the configured URL as request 1; the result arrives in
     * onActivityResult.
     */
    protected void webTest() {
        Intent it = new Intent(context, WebAccessActivity.class);
        it.putExtra("url", walkingTestConfig.getHttpUrl());
        startActivityForResult(it, 1);
    }

    /**
     * Only RESULT_OK posts WEB_TEST_END. webOpenTime is set to -1 for a timeout and otherwise to
     * the "time" extra in ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            boolean timeout = data.getBooleanExtra("timeout", false);
            if (timeout) {
                webOpenTime = -1;
            } else {
                webOpenTime = data.getExtras().getLong("time");
            }
            mHandler.sendEmptyMessage(WEB_TEST_END);
        }
    }

    /**
     * When throughput is enabled, a worker resolves the server and posts UPLOAD_BEGIN or
     * SPEED_SERVER_ERROR; when it is disabled, the chain goes straight to TONGPIN_AP.
     */
    protected void speedTest() {
        if (walkingTestConfig.isTestSpeed()) {
            sbForShow.append(getString(R.string.throughput_test1) + "\r\n");
            sbSummary.append(getString(R.string.throughput_test1) + "\r\n");
            thr_time_now = 1;
            sbForShow.append("【" + getString(R.string.di) + thr_time_now + getString(R.string.times) + "】\r\n");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isLocalSpeedTest) {
                        int timeout = 0;
                        //等待切换服务器
                        while (!speedTestServerError && timeout < 10 && TextUtils.isEmpty(serverAddress)) {
                            timeout++;
                            SystemClock.sleep(1000L);
                        }
                        // Falls back first to the stored server URL, then to the last server that
                        // delivered data.
                        if (TextUtils.isEmpty(serverAddress)) {
                            serverAddress = SpeedTestSettingData.readServerUrl(context);
                            Log.d(TAG, "mptest_continue server: " + serverAddress);
                        }
                        if (TextUtils.isEmpty(serverAddress)) {
                            serverAddress = SpeedTestSettingData.readExServer(context);
                            Log.d(TAG, "read last server: " + serverAddress);

                        }
                        if (TextUtils.isEmpty(serverAddress)) {
                            Log.d(TAG, "can not find server");
                            mHandler.sendEmptyMessage(SPEED_SERVER_ERROR);
                            return;
                        }
                    }
                    mHandler.sendEmptyMessage(UPLOAD_BEGIN);
                }
            }).start();
        } else {
            mHandler.sendEmptyMessage(TONGPIN_AP);
        }

    }

    /**
     * Goes straight to the SSID list and the end of the point.
     */
    private void associate_time() {
        mHandler.sendEmptyMessage(FEN_BU);
    }

    /**
     * Takes one RSSI sample, grades it, writes it to the report, and after RSSI_TNTERVAL seconds
     * schedules the next sample or PING_START.
     */
    private void rssi_test() {
        wySummary.incRssiSum();
        String result;
        // Without connection info the sample stays at -255 dBm and fails.
        int rssi = -255;
        // The standard is recorded as text, so a base of 75 gives ">= -75".
        walkingTestPoint.setRssiStandard(">= -" + walkingTestConfig.getRssiBase());
        if (wifiManager.getConnectionInfo() != null) {
            rssi = wifiManager.getConnectionInfo().getRssi();
        }
        // With getRssiBase() 75, a sample of -70 dBm passes and -80 dBm fails.
        if (rssi >= -walkingTestConfig.getRssiBase()) {
            wySummary.incRssiOk();
            result = getString(R.string.pass);
        } else {
            result = getString(R.string.failed);
        }
        // Failed samples, -255 included, still add to the total that parseSummary averages.
        rssiTotal += rssi;
        String ssid = WifiUtil.getSsid(wifiManager);
        String bssid = WifiUtil.getBssid(wifiManager);
        sbForShow.append("SSID：" + ssid + "\r\n" + "BSSID：" + CommonUtil.getApName(context.getApplicationContext(), bssid) + "(CH." + WifiUtil.frequency2channel(WifiUtil.getChannel(context, wifiManager)) + ")" + "\r\n" + getString(R.string.signal_strength2) + rssi + "dBm" + "\r\n" + getString(R.string.signal_strength_good) + result + "\r\n");

        wytask = new Thread() {
            public void run() {
                try {
                    Thread.currentThread().sleep(RSSI_TNTERVAL * 1000);
                    // RSSI_START has already incremented rssi_times, so with 3 samples configured,
                    // samples 1 and 2 repeat and sample 3 moves on.
                    if (rssi_times < walkingTestConfig.getRssiTestTimes()) {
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

    /**
     * Compares the SSID exactly as WifiUtil.getSsid returns it. On a mismatch it reports progress
     * -1 and stops the test through onDetach.
     */
    private void checkSsidSame() {
        String currentSsid = WifiUtil.getSsid(wifiManager);
        if (!orgSsid.equals(currentSsid)) {
            mListener.notifyProgress(-1, walkingTestPoint);
            onDetach();
        }
    }

    /**
     * Joins ssid and starts the test items through connectOk. If the phone is already on it with
     * an address, connectOk runs at once. Otherwise a watcher thread waits for an address while
     * each saved network id for the SSID is tried in turn.
     */
    private void connect(final String ssid) {

        if (ssid.equals(WifiUtil.removeDoubleQuotes(wifiManager.getConnectionInfo().getSSID())) && wifiManager
                .getDhcpInfo().ipAddress != 0) {
            connectOk();
        } else {
            /*判断wifi连接情况*/
            wytask = new Thread() {
                public void run() {
                    super.run();
                    int i = 0;
                    int j = 0;

                    // 先等待当前连接的IP地址清空
                    while (wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo()
                            .getIpAddress() != 0 && i < GETIPTIMEOUT * 5) {
                        i++;
                        if (!testing) {
                            break;
                        }
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Then waits up to 20 s for any address, posting CONNECTING about once a
                    // second (every 10th tick of 100 ms).
                    while ((wifiManager.getConnectionInfo() == null || wifiManager.getConnectionInfo()
                            .getIpAddress() == 0) && j < GETIPTIMEOUT * 10 && testing) {
                        j++;
                        try {
                            if (j % 10 == 0) {
                                mHandler.sendEmptyMessage(CONNECTING);
                            }
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }

                    synchronized (sbForShow) {
                    // j below the limit means an address arrived; the link must also be on the
                    // wanted SSID, with quotes removed on both sides.
                    if (j < GETIPTIMEOUT * 10 && wifiManager.getConnectionInfo() != null && WifiUtil.removeDoubleQuotes(
                            wifiManager.getConnectionInfo()
                                    .getSSID())
                            .equals(WifiUtil.removeDoubleQuotes(ssid))) {
                        connectOk();
                    } else if (j < GETIPTIMEOUT * 10) {
                        sbForShow.append(getString(R.string.connect_wrng_SSID) + "\r\n");
                        nextId++;

                        if (nextId < networkIdList.size()) {
                            mHandler.sendEmptyMessage(CONNECT_NEXTID);
                        } else {
                            mHandler.sendEmptyMessage(TEST_ERROR);
                        }
                    } else {
                        sbForShow.append(getString(R.string.connect_timeout) + "\r\n");
                        nextId++;
                        if (nextId < networkIdList.size()) {
                            mHandler.sendEmptyMessage(CONNECT_NEXTID);
                        } else {
                            mHandler.sendEmptyMessage(TEST_ERROR);
                        }
                    }
                    }
                }
            };
            // Kept so that CONNECT_NEXTID can run this watcher again for each later id.
            connectWatcher = wytask;

            networkIdList = WifiUtil.getNetworkIds(wifiManager, ssid);
            nextId = 0;
            // With one id, it is joined and watched directly. With none, the point ends through
            // CONNECT_ERROR. With several, a warning is posted, followed by the first
            // CONNECT_NEXTID, which joins networkIdList.get(0).
            if (networkIdList.size() == 1) {
                WifiUtil.connectByNetworkId(wifiManager, networkIdList.get(0));
                wytask.start();
            } else if (networkIdList.size() == 0) {
                mHandler.sendEmptyMessage(CONNECT_ERROR);
            } else if (networkIdList.size() > 1) {
                mHandler.sendEmptyMessage(CONNECT_MORE);
                mHandler.sendEmptyMessage(CONNECT_NEXTID);
            }
        }
    }

    /**
     * 网络连接成功后，回調该方法
     */
    private void connectOk() {
        // Runs on the watcher thread, or on the handler thread when TEST_START finds the link
        // already up. Clears ping output from an earlier run before the ping stage appends to it.
        this.sbping.setLength(0);
        String bssid = WifiUtil.getBssid(wifiManager);
        String ssid = WifiUtil.getSsid(wifiManager);
        // Starts the BSSID list with the joined AP, for example "/aa/".
        bssidList = "/" + bssid + "/";
        assWarning = assWarning + ssid + "\r\n";
        sbForShow.append("【" + getString(R.string.connect_success) + "】" + "\r\n");
        sbForShow.append("SSID：" + ssid + "\r\n" + "BSSID：" + CommonUtil.getApName(context.getApplicationContext(),
                bssid) + "(CH." + WifiUtil.frequency2channel(WifiUtil.getChannel(context, wifiManager)) + ")" + "\r\n");
        sbForShow.append("-----" + getString(R.string.connect_finish) + "\r\n");
        // Starts RSSI sampling from zero, or goes straight to ping when RSSI is off.
        if (walkingTestConfig.isTestRssi()) {
            sbForShow.append(getString(R.string.signal_strength_test) + "\r\n");
            sbSummary.append(getString(R.string.signal_strength_test) + "\r\n");
            rssi_times = 0;
            mHandler.sendEmptyMessage(RSSI_START);
        } else {
            mHandler.sendEmptyMessage(PING_START);
        }
        // Saved for the reconnections made by ASS_TEST.
        networkId = WifiUtil.getNetworkId(wifiManager);
    }

    /**
     * Maps scan capabilities to a security type, checking WEP, PSK and EAP in that order; an open
     * network gives an empty string.
     */
    private String kType(ScanResult info) {
        if (info.capabilities.contains("WEP")) {
            return "WEP";
        } else if (info.capabilities.contains("PSK")) {
            return "PSK";
        } else if (info.capabilities.contains("EAP")) {
            return "EAP";
        }
        return "";
    }

    /**
     * Starts a round's upload and resets maxBreakInterval, so each round's break is measured on
     * its own.
     */
    private void upload() {
        maxBreakInterval = 0;
        SpeedtestUtil.uploadTest(serverAddress, isLocalSpeedTest, uploadHandler, testseconds);
    }


    /**
     * Started by the upload handler after the round's upload average arrives.
     */
    private void download() {
        SpeedtestUtil.downloadTest(context, serverAddress, isLocalSpeedTest, downloadHandler,testseconds);
    }

    /**
     * Counts APs on the same frequency as the current link. A result counts when its frequency
     * equals the value WifiUtil.getChannel returns, its level is above -82 dBm, and
     * WifiCheckUtil.isSameAp does not judge it to be the connected AP.
     */
    private void tongpinAP() {
        tongpinssidandbssid.clear();
        wifiManager.startScan();
        wifiList = CommonUtil.getScanResultList(context.getApplicationContext(), wifiManager);

        // When the scan list is null the arrays are sized 0 and the loop is skipped, so the count
        // is 0.
        String[] ssids = new String[wifiList == null ? 0 : wifiList.size()];
        String[] bssids = new String[wifiList == null ? 0 : wifiList.size()];
        String[] ssidandbssid = new String[wifiList == null ? 0 : wifiList.size()];
        int[] signallevel = new int[wifiList == null ? 0 : wifiList.size()];
        if (wifiList != null) {
            int signal = 0;
            if (wifiManager.getConnectionInfo() != null) {
                signal = wifiManager.getConnectionInfo().getRssi();
            }
            String originaBssid = WifiUtil.getBssid(wifiManager);
            int i = 0;
            boolean continueSearch;
            for (ScanResult scanResult : wifiList) {
                continueSearch = true;
                ssids[i] = scanResult.SSID;
                bssids[i] = scanResult.BSSID;
                ssidandbssid[i] = ssids[i] + "(" + bssids[i] + ")";
                signallevel[i] = scanResult.level;
                boolean sameAP = WifiCheckUtil.isSameAp(context, originaBssid, scanResult.BSSID, signal, scanResult.level);
                if (sameAP) {
                    continueSearch = false;
                }
                if (scanResult.frequency == WifiUtil.getChannel(context, wifiManager) && scanResult.level > -82 && continueSearch) {
                    tongpinssidandbssid.add(ssidandbssid[i]);
                }
                i++;
            }
        }

        sbForShow.append(getString(R.string.same_ap_test) + "\r\n");
        sbSummary.append(getString(R.string.same_ap_test) + "\r\n");
        wySummary.incSameSum();
        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
        int sameApNum = tongpinssidandbssid.size();
        sbForShow.append(getString(R.string.same_ap_num) + String.valueOf(sameApNum) + "\r\n");
        walkingTestPoint.setCoChannelNum(String.valueOf(sameApNum));
        // The item is good when the count is at most getCoChannelLimit(); a limit of 3 with 4 APs
        // is not good.
        if (sameApNum > walkingTestConfig.getCoChannelLimit()) {
            sbForShow.append(getString(R.string.same_ap_test_normal) + "\r\n");
            sbForShow.append("	-----" + getString(R.string.same_ap_over) + "\r\n\r\n");
            sbSummary.append(getString(R.string.excell_rate) + wySummary.getSameOk() + "/" + wySummary.getSameSum() + "\r\n");
        } else {
            wySummary.incSameOk();
            sbForShow.append(getString(R.string.same_ap_test_good) + "\r\n");
            sbForShow.append("	-----" + getString(R.string.same_ap_over) + "\r\n\r\n");
            sbSummary.append(getString(R.string.excell_rate) + wySummary.getSameOk() + "/" + wySummary.getSameSum() + "\r\n");
        }
    }

    /**
     * Writes each scanned network as "{channel}[level dBm]SSID(BSSID)" and sorts the entries as
     * text, so "{11" sorts before "{6".
     */
    private void ssid_fenbu() {
        sbForShow.append("【" + getString(R.string.SSID_distrube) + "】" + "\r\n");
        dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
        wifiManager.startScan();
        wifiList = CommonUtil.getScanResultList(context.getApplicationContext(), wifiManager);
        int wifiListSize = wifiList == null ? 0 : wifiList.size();
        sbForShow.append(getString(R.string.SSID_total) + wifiListSize + getString(R.string.ge) + ",\r\n");
        String[] ssid_array = new String[wifiListSize];
        if (wifiList != null) {
            int i = 0;
            for (ScanResult scanResult : wifiList) {
                // Frequencies that frequency2channel maps to 0 are labelled as distorted instead
                // of with a channel.
                if (ClassPathResource.frequency2channel(scanResult.frequency) == 0) {
                    ssid_array[i] = "{" + getString(R.string.signal_distortion) + "}" + "[" + scanResult.level + "dBm" + "]" + scanResult.SSID + "(" + scanResult.BSSID + ")";
                } else {
                    ssid_array[i] = "{" + ClassPathResource.frequency2channel(scanResult.frequency) + getString(R.string.channel) + "}" + "[" + scanResult.level + "dBm" + "]" + scanResult.SSID + "(" + scanResult.BSSID + ")";
                }
                i++;
            }
            Arrays.sort(ssid_array);
        }
        for (int i = 0; i < wifiListSize; i++) {
            sbForShow.append(ssid_array[i] + ",\r\n");
        }
        sbForShow.append("	-----" + getString(R.string.SSID_distrube_over) + "\r\n\r\n");
    }

    /**
     * 执行ping结束后，停止
     */
    private void pingstop() {
        // Signals the ping process through kill, if one was started.
        if (pingProcess != null)
            kill(pingProcess);
    }

    /**
     * Ping测试
     */
    private void pingtest() {
        // Resolves the target and starts processPing on a worker thread. With ping off or no
        // address, it posts THR_START directly.
        if (walkingTestConfig.isTestPing()) {
            sbForShow.append("【" + getString(R.string.ping_delay_loss) + "】" + "\r\n");
            sbSummary.append(getString(R.string.ping_test_item) + "\r\n");
            netAddr = "";
            // A configured address equal to the localized gateway label selects the DHCP gateway.
            if (walkingTestConfig.getPingAddr().equals(getString(R.string.gateway))) {
                WifiAdmin wifiAdmin = new WifiAdmin(context.getApplicationContext());
                if (wifiAdmin.GetWifiManager().getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    netAddr = "";
                } else {
                    netAddr = ClassPathResource.intToIp(wifiAdmin.GetWifiManager().getDhcpInfo().gateway);
                }
            } else {
                netAddr = walkingTestConfig.getPingAddr();
            }

            // No address, for example Wi-Fi off in gateway mode, so ping is skipped.
            if (TextUtils.isEmpty(netAddr)) {
                sbForShow.append(getString(R.string.fail_get_gateway_ip) + "\r\n");
                mHandler.sendEmptyMessage(THR_START);
            } else {
                sbForShow.append(getString(R.string.address) + netAddr + "\r\n" + getString(
                        R.string.packet_size1) + walkingTestConfig.getPingPacketSize() + "\r\n");
                dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
                sbForShow.append(getString(R.string.cur_time) + dateformat.format(new Date()) + "\r\n");
                // -1 marks the ping as running for the reader thread in processPing.
                status = -1;
                wytask = new Thread(new Runnable() {
                    public void run() {
                        processPing(netAddr, walkingTestConfig.getPingPacketSize(), walkingTestConfig.getPingPacketNum());
                    }
                });
                wytask.start();
            }
            // Recorded even when the address is empty.
            walkingTestPoint.setPingNetAddr(netAddr);
        } else {
            mHandler.sendEmptyMessage(THR_START);
        }
    }

    /**
     * 執行ping包一系列檢測
     */
    void processPing(String netAddress, int packetSize, int packetNum) {
        // Runs on a worker thread. It starts the system ping, forwards each output line to
        // PING_END through a reader thread, and waits for ping to exit. A zero exit sends the
        // success text as the last PING_END; a non-zero exit runs pingLite and sends PINGFINISHED;
        // an exception sends the failure text.
        String result = "";
        int m_code = 0;
        try {
            Log.d(TAG, "ping address " + netAddress + " bytes " + packetSize + " number " + packetNum);
            // -s gives the payload size; subtracting the 8-byte ICMP header makes the whole ICMP
            // packet match the configured size, so 64 gives -s 56.
            pingProcess = Runtime.getRuntime().exec(
                    "/system/bin/ping -s " + (packetSize - 8) + " -i " + PING_INTERVAL + " -c " + packetNum + " " + netAddress);

            final BufferedReader buf = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            pingtask = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Reads until end of stream, and starts reading again while status is still
                    // -1.
                    while (status == -1) {
                        String tmp;
                        try {
                            while ((tmp = buf.readLine()) != null) {
                                tmp += "\r\n";
                                Message tmpMsg = mHandler.obtainMessage(PING_END);
                                Bundle tmpBundle = new Bundle();
                                tmpBundle.putString("res", tmp);
                                tmpMsg.setData(tmpBundle);
                                mHandler.sendMessage(tmpMsg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            pingtask.start();
            // Blocks until ping exits; the 300 ms pause gives the reader time to pass on the last
            // lines before the stream is closed.
            status = pingProcess.waitFor();
            Thread.currentThread().sleep(300);
            buf.close();
            pingProcess.getErrorStream().close();
            pingProcess.getOutputStream().close();

            // A non-zero exit status triggers a second measurement with pingLite.
            if (status != 0) {
                result = getString(R.string.failed1);
                Map<String, Object> ret = pingLite(netAddress, packetNum);
                Message msg_send = mHandler.obtainMessage(PINGFINISHED);

                double avg = Double.valueOf(String.valueOf(ret.get("dt")));
                double min = Double.valueOf(String.valueOf(ret.get("min")));
                double max = Double.valueOf(String.valueOf(ret.get("max")));
                int recv = Integer.valueOf(String.valueOf(ret.get("recv")));
                Bundle data = new Bundle();
                data.putLong("status", status);
                data.putDouble("dt", avg);
                data.putInt("recv", recv);
                data.putDouble("max", max);
                data.putDouble("min", min);
                msg_send.setData(data);
                // Delayed 500 ms, after the output lines already sent.
                mHandler.sendMessageDelayed(msg_send, 500);
                return;
            } else {
                result = getString(R.string.success1);
                m_code = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = getString(R.string.failed1);
        }

        Message msg = mHandler.obtainMessage(PING_END);
        Bundle data = new Bundle();
        data.putLong("code", m_code);
        data.putString("res", result);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 使用系统ping测试延时等信息
     */
    private Map<String, Object> pingLite(final String netAddress, final int packetNum) {
        // Blocks the calling worker thread. It starts CommonUtil.pingBySystem, which reports
        // through cases 707 and 708 on mHandler, and polls every 500 ms until both have reported.
        // It prefers the 707 results and falls back to 708; dt stays -1 when neither has a delay.
        double dt = -1;
        Map<String, Object> ret = new HashMap<String, Object>();
        // Reset before starting, so results from an earlier call cannot end the wait.
        mAVDone = m80Done = false;
        mAVDelay = -1;
        m80Delay = -1;
        mAVRecv = m80Recv = 0;
        mAVMin = m80Min = 0;
        mAVMax = m80Max = 0;
        CommonUtil.pingBySystem(netAddress, VALUE_AS_TIMEOUT, mHandler, packetNum);
        //等待ping包全部结束
        while (!m80Done || !mAVDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mAVDelay != -1) {
            dt = mAVDelay;
            ret.put("recv", mAVRecv);
            ret.put("min", mAVMin);
            ret.put("max", mAVMax);
        } else if (m80Delay != -1) {
            dt = m80Delay;
            ret.put("recv", m80Recv);
            ret.put("min", m80Min);
            ret.put("max", m80Max);
        }
        ret.put("dt", dt);
        return ret;
    }

    /**
     * Stops the ping process, and interrupts the latest worker thread, the reader thread and the
     * ring animation.
     */
    @Override
    public void onDestroy() {
        if (pingProcess != null) {
            pingProcess.destroy();
        }
        if (wytask != null) {
            wytask.interrupt();
        }
        if (pingtask != null) {
            pingtask.interrupt();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Implemented by the hosting activity. notifyProgress receives 100 with the finished point, or
     * -1 when the SSID changed; notifyFinish asks the host to close the point.
     */
    public interface OnFragmentInteractionListener {

        void notifyProgress(int progress, WalkingTestPoint temp);

        void notifyFinish();
    }

    /**
     * Called one second after endTest unless noReturn is set; it does nothing here.
     */
    protected void prefinish() {
    }

    /**
     * Passes when strictly more than 70% succeeded: 3/4 = 0.75 passes and 7/10 = 0.7 fails. 0/0
     * gives NaN and fails.
     */
    private String addSummaryView(float ok, float total, String summaryTitle) {
        if (ok / total > 0.7f) {
            return getString(R.string.pass);
        } else {
            return getString(R.string.failed);
        }
    }

    /**
     * Reads each item's ok/sum back from the total section of sbForShow, using fixed headings for
     * each language, and stores per-item verdicts and averages in walkingTestPoint. The point
     * passes when summed ok over summed totals exceeds 0.7. The patterns only match if the string
     * resources produce exactly these headings and rate labels.
     */
    private boolean parseSummary() {
        Pattern pattern;
        int start;
        if (LanguageUtil.isZh(context)) {
            start = sbForShow.indexOf("【合计】");
        } else {
            start = sbForShow.indexOf("【total】");
        }
        // Without the total heading there is nothing to grade, so the point fails.
        if (start == -1) {
            return false;
        }
        int end;
        if (LanguageUtil.isZh(context)) {
            end = sbForShow.indexOf("【备注】");
        } else {
            end = sbForShow.indexOf("【Remarks】");
        }
        // Without a remarks heading after the start, the section runs to the end of the report.
        if (end < 0 || end < start) {
            end = sbForShow.length();
        }
        String summary = sbForShow.substring(start, end);
        float totalOk = 0;
        float totalCount = 0;
        float total = 0;
        float ok = 0;
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【信号强度测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【Signal strength test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        Matcher matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, getString(R.string.signal_strength));
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setRssiResult(summaryView);
            // For example, samples of -60, -70 and -80 dBm give -70.0.
            walkingTestPoint.setRssiAvg(String.valueOf(rssiTotal / rssi_times));
        }
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【Ping测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【Ping test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, "Ping");
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setPingResult(summaryView);
        }
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【吞吐量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【Throughput test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, getString(R.string.throughput));
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setSpeedResult(summaryView);
            // Averages over completed rounds, so uploads of 10 and 20 over 2 rounds give
            // "15.0Mbps".
            walkingTestPoint.setUploadAvg(upload_total / downloadcount + "Mbps");
            walkingTestPoint.setDownloadAvg(download_total / downloadcount + "Mbps");
        }
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【同频AP数量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【The Co-channel APs test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, getString(R.string.same_ap));
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setCoChannelResult(summaryView);
        }
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【http浏览测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【Web browsing test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, getString(R.string.http_browse));
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setHttpResult(summaryView);
        }
        if (LanguageUtil.isZh(context)) {
            pattern = Pattern.compile("【关联测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
        } else {
            pattern = Pattern.compile("【Connection test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
        }
        matcher = pattern.matcher(summary);
        if (matcher.find()) {
            Log.d(TAG, "group " + matcher.group() + " 1 " + matcher.group(1) + " 2 " + matcher.group(2));
            ok = Float.parseFloat(matcher.group(1));
            total = Float.parseFloat(matcher.group(2));
            String summaryView = addSummaryView(ok, total, getString(R.string.correlation_test));
            totalOk += ok;
            totalCount += total;
            walkingTestPoint.setAssociatedResult(summaryView);
            walkingTestPoint.setAssociatedTimeout(String.valueOf(timeout_count));
            // ass_count counts only the rounds that rejoined orgSsid.
            walkingTestPoint.setAssociatedAvgTime((ass_time_total / ass_count) + "ms");
        }
        // For example, RSSI 3/3, ping 0/1 and throughput 1/2 sum to 4/6, about 0.67, so the point
        // fails; when no item matched, it fails too.
        if (totalCount != 0) {
            if (totalOk / totalCount > 0.7f) {
                return true;
            }
        }
        return false;

    }

    /**
     * Acts only once the animation has been created, and then shows a full green ring.
     */
    private void stopIntermediateAnim() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            cpbProgress.setProgressStartColor(getResources().getColor(R.color.walkingTestGreen));
            cpbProgress.setProgressEndColor(getResources().getColor(R.color.walkingTestGreen));
            cpbProgress.setProgress(100);
        }

    }

    /**
     * Sweeps the ring from 0 to 100 every 3 s, repeating until stopIntermediateAnim cancels it.
     */
    private void startIntermediateAnim() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0, 100);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = (float) valueAnimator.getAnimatedValue();
                    cpbProgress.setProgress((int) fraction);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // On each repeat the background and progress colours swap, so the next sweep
                    // paints over the previous one in the other colour.
                    int tmp = cpbProgress.getProgressBackgroundColor();
                    cpbProgress.setProgressBackgroundColor(cpbProgress.getProgressStartColor());
                    cpbProgress.setProgressStartColor(tmp);
                    cpbProgress.setProgressEndColor(tmp);
                }
            });

        }
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }
}
