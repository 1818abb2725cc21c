/*
 * Runs a live Wi-Fi roaming test against a ping target and records each hop between access points
 * of one SSID. A ping subprocess streams its output lines as messages to mHandler on the main
 * thread, which parses round-trip time and sequence gaps, updates running averages and three
 * charts, and appends colored text to a log buffer. A polling thread samples BSSID and RSSI every
 * 500 ms; when the BSSID changes it raises four pending flags and starts a scan. Each flag is
 * cleared by its own path: the roam message, the first ping reply, scan results and the RSSI
 * search, and whichever path clears the last one calls finishRoam to commit the shared jsonObject
 * to manyouArray for drawing. Stopping, by button or SSID change, totals the results, stores a
 * database record and writes the log to a text file.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.ManyouCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.ManyouSettingData;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Activity that owns all test state; fields are written by the polling thread, the ping reader
 * thread and the main thread, and the roam-start check plus the handlers that clear the roam flags
 * all hold the mHandler monitor.
 */
public class ManYouTestActivity extends PermissionMgrActivity {

	/**
	 * Replies slower than this many milliseconds count toward the three-in-a-row delay warning.
	 */
	private static final int DELAY_LIMIT = 100;
	/**
	 * A single sequence gap larger than this, meaning four or more missing replies, shows the loss
	 * tip.
	 */
	private static final int LOSS_LIMIT = 3;
	private static final int NORMAL_PING_RES = 1;
	/**
	 * Message code that carries the RSSI pair found by findRssi back to the main thread; ping
	 * output lines use the literal code 1 instead.
	 */
	private static final int WAIT_FOR_RSSI = 3;
	private List<ScanResult> mWifiList;
	/**
	 * Sleep between BSSID and RSSI samples in the polling thread, in milliseconds; findRssi's
	 * fallback after 15 tries therefore waits roughly 7.5 seconds.
	 */
	private final int MAN_YOU_CHECK_INTERVAL = 500;
	/**
	 * Message code sent once for each detected roam.
	 */
	private final int MAN_YOU_HAPPEN = 4;
	private final int LOSS_SINGAL = 5;
	/**
	 * Show and hide message pairs for the tip views; each HIDE code is its SHOW code plus ten, and
	 * alphaShowView sends a pair four seconds apart.
	 */
	private final int SHOW_RUN = 6;
	private final int HIDE_RUN = 16;
	private final int SHOW_LOSS = 7;
	private final int HIDE_LOSS = 17;
	private final int SHOW_DELAY = 8;
	private final int HIDE_DELAY = 18;
	private final int SHOW_DISCONNECT = 9;
	private final int HIDE_DISCONNECT = 19;
	private final int SHOW_ROAMINFO = 10;
	private final int HIDE_ROAMINFO = 20;
	private final int SHOW_STRING = 100;
	private final int OUTPUT_MAXLENG = 20000;
	private final Handler handler = new Handler();
	/**
	 * The charts keep MAX_X_RANGE + 1 = 5 points visible and scroll so the newest five are shown.
	 */
	private final int MAX_X_RANGE = 4;
	private TextView mTVTipsRun;
	private TextView mTVTipsDelay;
	private TextView mTVTipsLoss;
	private TextView mTVTipsDisconnect;
	private TextView mTVPreBssid;
	private TextView mTVPreRssi;
	private TextView mTVPreChannel;
	private TextView mTVNowBssid;
	private TextView mTVNowRssi;
	private TextView mTVNowChannel;
	private TextView mTVRoamInterval;
	private TextView mTVRoamLoss;
	private int nowChannel;
	private int preChannel;
	private int preRssi;
	private int nowRssi;
	private int index;
	private LineChart lineChartdBm;
	private LineChart lineChartPing;
	private LineChart lineChartTime;
	/**
	 * Count of consecutive replies above DELAY_LIMIT; any faster reply resets it to 0.
	 */
	private int delayNum = 0;
	/**
	 * Set at the first sample where the BSSID differs from preBSSID so startTime is captured only
	 * once per hop; finishRoam clears it.
	 */
	private boolean lossingPreBSSID = false;
	private boolean lossingSsid;
	/**
	 * Pending parts of a roam: roaming until the roam message is handled, wait4loss until the
	 * first reply after the hop, wait4channel until scan results give the new channel, and
	 * wait4rssi until findRssi picks the signal pair. No new roam is detected while any of them is
	 * true.
	 */
	private boolean roaming = false;
	private boolean wait4loss = false;
	private boolean wait4channel;
	private boolean wait4rssi;
	/**
	 * True while the starting access point's channel is still unknown; the roam check stays
	 * blocked until scanAnalyse resolves it.
	 */
	private boolean starting;
	private String preBSSID;
	private String nowBssid;
	private long startTime;
	private long endTime;
	/**
	 * Record of the roam being assembled: bssid, time, interval, loss, preRssi, nowRssi, channel
	 * and possibly offLine. Each pending path fills its own keys, and finishRoam moves it into
	 * manyouArray and starts a fresh one.
	 */
	private JSONObject jsonObject;
	/**
	 * Committed records in order; index 0 is the starting access point, so size minus one is the
	 * number of roams.
	 */
	private JSONArray manyouArray;
	private boolean manYouCheck = false;//判断线程是否已经启动
	private boolean btn_stop_press = false;//判断停止按钮是否被按下
	private WifiAdmin wifia;
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public int rssi;
	private List<Integer> rssiList;
	private String ssid;
	/**
	 * Running total of missing replies counted from sequence-number gaps.
	 */
	private int lossTotalNum = 0;
	private int lossPacketNum;
	private Button mBTStop;
	private float interval;
	private int times;
	/**
	 * Every sampled round-trip time, scanned by refreshChart to raise the ping chart's ceiling.
	 */
	private List<Double> mPingResultList = new ArrayList<Double>();
	private int bytes;
	private Process pingProcess;
	/**
	 * Holds -1 while ping runs; processPing stores the exit code here, which ends the reader
	 * thread's outer loop.
	 */
	private int status;
	private String pingAddr;
	/**
	 * Buffer for the most recent ping output line, written by the reader thread.
	 */
	private String line;
	private Thread manYouCheckTask;
	private TextView mTVRoamNum;
	private TextView mTVSpeedPing;
	private TextView mTVSpeedDBm;
	private TextView mTVSpeedNegotiation;
	private Context mContext;
	/**
	 * Size manyouArray must reach before the next pre/now pair is drawn; NowRoamingArraySize is
	 * the index of the newest entry, and both advance together so it stays one less than this
	 * value.
	 */
	private int RoamingHappenArraySize = 2;//循环数组，拿出来播报
	private int NowRoamingArraySize = 1;
	/**
	 * Ordinal shown on each pre row, starting at 1 and advanced by prelayoutAdd.
	 */
	private int theNumberOfRoaming = 1;
	/**
	 * Counts ping lines between samples: only when it equals mInterval is a reply charted and
	 * averaged, after which it resets to 1. With mInterval 3, lines one and two raise it to 2 and
	 * 3 and the third line is sampled. The comparison is against a float, so only whole-number
	 * settings can match.
	 */
	private int IntervalSetting = 1;
	public String valuePing;
	private String pingTest;
	private int pingInteger;
	private View view;
	private Menu share;
	private LayoutInflater inflater;
	private LinearLayout mLLSummary;
	private Button mBTShare;
	private SimpleDateFormat mSs = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	private LinearLayout mLLRoaming;
	private LinearLayout mLLHead;
	/**
	 * Sum of the loss field over all records, computed in pingstop.
	 */
	private int lossNum = 0;
	public String valuedBm;
	public double ping;
	private LinearLayout mLLFirstLine;
	private LinearLayout mLLManyou;
	private LinearLayout mLLRoamInfo;
	private TextView mTVLossTotalNum;
	private TextView mTVTime;
	private String dBmResult;
	private String pingResult;
	private float mInterval;
	private String nowBSSID;
	private SpannableStringBuilder sb_pingres;
	private ScrollView sv;
	private ArrayList<Double> listPing;
	private ArrayList<Integer> listdBm;
	private String mTestDate;
	/**
	 * Number of valid polling samples taken while wait4rssi is pending; findRssi uses it for its
	 * fallback.
	 */
	private int findRssiTimes = 0;
	/**
	 * Nonzero after a sequence gap; the next sampled ping chart point is then drawn at zero with
	 * the loss label and this is reset.
	 */
	private int theNumberOfLoss = 0;
	private int theNumberOfPing = 0;

	/**
	 * Commits a finished roam; its callers invoke it only after checking that all four pending
	 * flags are clear. Making nowBSSID the new baseline and clearing lossingPreBSSID lets the
	 * polling thread detect the next hop, and the fresh jsonObject receives the next roam's
	 * fields.
	 */
	private void finishRoam() {
		preBSSID = nowBSSID;
		lossingPreBSSID = false;
		alphaShowView(SHOW_ROAMINFO, HIDE_ROAMINFO);
		manyouArray.add(jsonObject);
		jsonObject = new JSONObject();
	}


	/**
	 * Share stays hidden until the stop button makes it visible, which is also when the footer
	 * view it edits is inflated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_manyou_share, menu);
		share = menu;
		share.findItem(R.id.action_share).setVisible(false);
		return true;
	}

	/**
	 * Home goes through prefinish so a running test asks first. The share action reshapes the
	 * footer before capture; it is reachable only after stop, since that is when view is inflated
	 * and the item shown.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				prefinish();
				break;
			case R.id.action_share:
				view.findViewById(R.id.tv_report).setVisibility(View.GONE);
				view.findViewById(R.id.tv_trouble).setVisibility(View.GONE);
				view.findViewById(R.id.iv_qr_code).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tv_test_roam).setVisibility(View.VISIBLE);

				// The 100 ms delay lets the visibility changes lay out before share captures the
				// screen.
				new Handler().postDelayed(new Runnable() {public void run() {share();		}}, 100);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void share() {
		share_pic();
	}

	private void share_pic() {

		Bitmap bitmap = getBitmapByView(getApplicationContext());

		if (bitmap != null) {
			// mSs puts hyphens instead of colons in the time, so the result is usable as a file
			// name.
			String fileName = getString(R.string.tool_roam) + "_" + mSs.format(new Date());
			ShareUtil.picSaveAndShare(this, mLLRoaming, bitmap, fileName);
		} else {
			Snackbar.make(mLLRoaming, getString(R.string.nothing_to_share), Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * 通过View 生成Bitmap
	 *
	 * @param context 上下文
	 */
	private Bitmap getBitmapByView(Context context) {

		//获取View 控件的高宽
		int h = mLLRoaming.getHeight();
		int w = mLLRoaming.getWidth();
		// RGB_565 has no alpha channel, so the canvas is filled white before drawing; mLLRoaming
		// must already be laid out, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		int color = context.getResources().getColor(R.color.white);
		canvas.drawColor(color);
		mLLRoaming.draw(canvas);
		return bitmap;
	}

	/**
	 * Ends the test and saves the report. Loss is summed only when at least one roam exists, and
	 * the roam count is size minus one, so three records give 2 roams. Setting btn_stop_press
	 * first makes updateWifiState ignore later broadcasts, and the database insert must precede
	 * save2File because the file summary reads back the latest stored record; mTestDate also names
	 * the file.
	 */
	private void pingstop() {

		if (manyouArray.size() >= 2) {
			for (int i = 0; i < manyouArray.size(); i++) {
				JSONObject jsonO = null;
				jsonO = manyouArray.getJSONObject(i);
				int loss = jsonO.getIntValue("loss");

				lossNum += loss;
			}
		} else {
			lossNum = 0;
		}

		String s_lossN = String.valueOf(lossNum);
		// With an empty array this string would be -1, so the else branch below shows 0 instead.
		String s_roamT = manyouArray.size() - 1 + "";

		btn_stop_press = true;
		manYouCheck = false; // 停止 manyou 检查
		if (pingProcess != null) {
			kill(pingProcess); // 取消 ping 测试
		}
		//结束后保存报告
		mTestDate = mSdf.format(new Date());
		ManyouCheckInfoCommit commit = new ManyouCheckInfoCommit(mContext);
		ManyouCheckInfo info = new ManyouCheckInfo();
		info.setSsid(ssid);
		info.setRemark("");
		info.setJsonSummary(manyouArray.toJSONString());
		info.setCheckTime(mTestDate);
		String result;
		if (manyouArray.size() > 0) {
			result = (manyouArray.size() - 1) + getString(R.string.roaming_times) + lossNum + getString(R.string.packet_loss_times);
			mTVRoamNum.setText(s_roamT);
			mTVLossTotalNum.setText(s_lossN);
		} else {
			result = 0 + getString(R.string.roaming_times) + lossNum + getString(R.string.packet_loss_times);
			mTVRoamNum.setText("0");
			mTVLossTotalNum.setText(s_lossN);
		}
		info.setResult(result);
		commit.insert(info);
		save2File();

	}

	/**
	 * Starts a test: reads ping interval and packet size from saved settings (the parse calls
	 * throw on non-numeric text), clears the roam flags, seeds jsonObject with the starting access
	 * point, then starts the polling thread and the ping thread. wifia must exist before this
	 * runs, which is why onCreate builds it first.
	 */
	public void pingtest() {
		status = -1;
		index = 0;
		ManyouSettingData manyouSettingData = new ManyouSettingData().readData(getApplicationContext());
		interval = Float.parseFloat(manyouSettingData.getEt_ping_interval());
		String strBytes = manyouSettingData.getEt_packet_size();
		bytes = Integer.parseInt(strBytes);
		rssiList = new ArrayList<Integer>();
		lossPacketNum = 0;
		roaming = false;
		wait4loss = false;
		wait4channel = false;
		wait4rssi = false;
		manYouCheck = true;
		preBSSID = wifia.GetBSSID();
		jsonObject = new JSONObject();
		jsonObject.put("bssid", preBSSID);
		jsonObject.put("interval", 0);
		jsonObject.put("loss", 0);
		jsonObject.put("preRssi", 0);
		jsonObject.put("nowRssi", 0);
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm:ss ");
		jsonObject.put("time", 0);
		preChannel = wifia.getChannel2();
		// A known channel lets the starting record be committed at once; with 0 the record waits
		// in jsonObject and starting blocks roam detection until scanAnalyse fills in the channel
		// from scan results.
		if (preChannel != 0) {
			jsonObject.put("channel", preChannel);
			manyouArray.add(jsonObject);
			jsonObject = new JSONObject();
			starting = false;
		} else {
			starting = true;
			WifiManager wifiManager = wifia.GetWifiManager();
			wifiManager.startScan();
		}

		manYouCheckTask = new Thread() {
			@Override
			public void run() {
				try {
					// Runs until pingstop or finish clears manYouCheck; an exception from any step
					// ends the loop for good.
					while (manYouCheck) {
						wifia.Refresh(mContext);
						rssi = wifia.GetRssi();
						valuedBm = String.valueOf(rssi);

						nowBSSID = wifia.GetBSSID();

						// Readings of -120 dBm or below are left out of rssiList.
						if (rssi > -120) {
							rssiList.add(rssi);
							// Each valid sample during a pending roam retries the RSSI search; at
							// other times the retry counter is reset.
							if (wait4rssi) {
								findRssiTimes++;
								findRssi();
							} else {
								findRssiTimes = 0;
							}

						}
						// startTime marks the first sample showing a new BSSID; the interval
						// stored for the roam is measured from here to the first ping reply
						// afterwards.
						if (!TextUtils.equals(preBSSID, nowBSSID) && !lossingPreBSSID) {
							lossingPreBSSID = true;
							startTime = System.currentTimeMillis();
						}
						// Same monitor as the synchronized handleMessage and the scan receiver, so
						// no flag can be cleared between this check and the raise.
						synchronized (mHandler) {
							// A roam is recognised only for a non-null BSSID other than the
							// all-zero string, after the starting channel is known and while no
							// earlier roam is pending; the scan started here is what resolves
							// wait4channel.
							if (!TextUtils.equals(preBSSID, nowBSSID) && nowBSSID != null &&
									!nowBSSID.equals("00:00:00:00:00:00") && !starting && !roaming && !wait4channel && !wait4rssi && !wait4loss) {
								roaming = true;
								wait4loss = true;
								wait4channel = true;
								wait4rssi = true;
								WifiManager wifiManager = wifia.GetWifiManager();
								wifiManager.startScan();
								mHandler.sendEmptyMessage(MAN_YOU_HAPPEN);
							}
						}
						sleep(MAN_YOU_CHECK_INTERVAL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// Resets the clock just before the loop starts.
		startTime = System.currentTimeMillis();
		manYouCheckTask.start();

		// processPing blocks until ping exits, so it gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				processPing(pingAddr, bytes, times, interval);
			}
		}).start();
		// Redraws any records already present when the array holds two or more.
		if (manyouArray.size() >= 2) {
			for (int i = 0; i < manyouArray.size(); i++) {
				JSONObject jsonO = null;
				jsonO = manyouArray.getJSONObject(i);
				prelayoutAdd(CommonUtil.getApName(mContext, jsonO.getString("bssid")), jsonO.getIntValue("interval"), jsonO.getIntValue("channel"), jsonO.getIntValue("loss"),
						jsonO.getIntValue("preRssi"), jsonO.getIntValue("nowRssi"), jsonO.getString("offLine"), jsonO.getString("time"));
			}
		}
	}

	/**
	 * Adds the row for the access point before a hop, showing its name, channel (or the
	 * channel-lost text when not positive), an RSSI value and a time; theNumberOfRoaming supplies
	 * the ordinal and is then advanced.
	 */
	private void prelayoutAdd(String bssid, int time, int channel, int loss, int preRssi, int nowRssi, String offline, String date) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layothead1 = inflater.inflate(R.layout.item_pre_bssid, null);
		if (channel > 0) {
			((TextView) layothead1.findViewById(R.id.tv_pre_channel)).setText("CH." + String.valueOf(channel));
		} else {
			((TextView) layothead1.findViewById(R.id.tv_pre_channel)).setText(getString(R.string.channel_lost));
		}
		((TextView) layothead1.findViewById(R.id.tv_time)).setText(date);
		((TextView) layothead1.findViewById(R.id.tv_pre_rssi)).setText(preRssi + "dBm");
		((TextView) layothead1.findViewById(R.id.tv_pre_bssid)).setText(bssid);
		String s_theRoamingNumber = String.valueOf(theNumberOfRoaming);
		((TextView) layothead1.findViewById(R.id.gettime)).setText(getString(R.string.number) + s_theRoamingNumber + getString(R.string.roaming_time));
		((TextView) layothead1.findViewById(R.id.number)).setText(s_theRoamingNumber);
		theNumberOfRoaming = theNumberOfRoaming + 1;
		mLLHead.addView(layothead1);
	}

	/**
	 * Adds the hop's interval row, with the loss text only when loss is positive and the offline
	 * marker only when offline is YES, followed by the row for the new access point.
	 */
	private void nowlayoutAdd(String bssid, int time, int channel, int loss, int preRssi, int nowRssi, String offline) {
		View layoutroam = null;
		if (loss > 0) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutroam = inflater.inflate(R.layout.item_manyou_result_interval, null);
			if (offline != null && offline.equals("YES")) {
				((TextView) layoutroam.findViewById(R.id.loss)).setVisibility(View.VISIBLE);
			} ((TextView) layoutroam.findViewById(R.id.tv_roam_loss)).setText(getString(R.string.packet_loss) + loss);
			((TextView) layoutroam.findViewById(R.id.tv_roam_interval)).setText(getString(R.string.time_consume1) + time + "ms");
			mLLHead.addView(layoutroam);

		} else {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutroam = inflater.inflate(R.layout.item_manyou_result_interval, null);
			((TextView) layoutroam.findViewById(R.id.tv_roam_loss)).setVisibility(View.GONE);
			((TextView) layoutroam.findViewById(R.id.tv_roam_interval)).setText(getString(R.string.time_consume1) + time + "ms");
			if (offline != null && offline.equals("YES")) {
				((TextView) layoutroam.findViewById(R.id.loss)).setVisibility(View.VISIBLE);
			}
			mLLHead.addView(layoutroam);

		}
		LayoutInflater inflater1 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layothead2 = inflater1.inflate(R.layout.item_now_bssid, null);
		((TextView) layothead2.findViewById(R.id.tv_now_bssid)).setText(bssid);
		if (channel > 0) {
			((TextView) layothead2.findViewById(R.id.tv_now_channel)).setText("CH." + String.valueOf(channel));
		} else {
			((TextView) layothead2.findViewById(R.id.tv_now_channel)).setText(getString(R.string.channel_lost));
		}
		((TextView) layothead2.findViewById(R.id.tv_now_rssi)).setText(nowRssi + "dBm");
		mLLHead.addView(layothead2);
	}

	/**
	 * Looks for the RSSI jump caused by the hop. rssiDiff[k] holds sample k+1 minus sample k; the
	 * last slot is never filled and stays 0. Scanning back through up to nine slots, the first
	 * rise of 2 dBm or more gives preRssi and nowRssi. Samples -70, -71, -65, -64 give diffs -1,
	 * 6, 1, 0, so the search reaches slot 1 and picks -71 and -65. Clearing the list makes the
	 * next search start from new samples.
	 */
	private void findRssi() {
		int[] rssiDiff = new int[rssiList.size()];
		for (int i = 1; i < rssiList.size(); i++) {

			rssiDiff[i - 1] = rssiList.get(i) - rssiList.get(i - 1);
		}
		for (int i = 1; i < 10 && i < rssiDiff.length; i++) {
			if (rssiDiff[rssiDiff.length - i] >= 2) {
				preRssi = rssiList.get(rssiDiff.length - i);
				nowRssi = rssiList.get(rssiDiff.length - i + 1);
				rssiList.clear();
				mHandler.sendEmptyMessage(WAIT_FOR_RSSI);
				return;
			}
		}
		// After 15 calls without a jump, both values fall back to the latest sample.
		if (findRssiTimes > 14) {
			preRssi = rssiList.get(rssiDiff.length - 1);
			nowRssi = rssiList.get(rssiDiff.length - 1);
			rssiList.clear();
			mHandler.sendEmptyMessage(WAIT_FOR_RSSI);
		}
	}



	/**
	 * Main-thread dispatcher for ping lines (what 1), roam events, RSSI results, disconnects and
	 * tip animations; synchronized so its flag updates exclude the polling thread's roam check.
	 */
	Handler mHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			// Also receives the final success or failure line that processPing posts after ping
			// exits.
			if (msg.what == 1) {
				String res = msg.getData().getString("res");
				if (IntervalSetting == mInterval) {
					IntervalSetting = 1;

					if (res.contains("time=")) {

						addSignalEntryDBm();//把一次新的数据加到dBM表上
						addSignalEntryDBmPing();//把一次新的数据加到ping表上
						addSignalEntryTime();//把一次新的数据加到time表上
						theNumberOfPing++;//ping的测试次数


						// The substring starts at the third '=' on the line. For "64 bytes from
						// host: icmp_seq=1 ttl=64 time=3.21 ms" this gives "=3.21 ms", then the
						// text between that '=' and "ms" with spaces removed, "3.21".
						String resStringPing = res.substring(res.indexOf("=", res.indexOf("=", res.indexOf("=") + 1) + 1));
						valuePing = resStringPing.substring(1, resStringPing.indexOf("ms"));//截取时间赋值给valuePing

						valuePing = valuePing.replaceAll(" ", "");
						// Floor then cut at the decimal point: 3.21 becomes "3.0" and pingInteger
						// 3.
						pingTest = String.valueOf(Math.floor(Double.parseDouble(valuePing)));//把valuePing向下取整

						if (pingTest.contains(".")) {
							pingInteger = Integer.parseInt(pingTest.substring(0, pingTest.indexOf(".")));
						} else {
							pingInteger = Integer.parseInt(pingTest);
						}

						listPing.add(Double.parseDouble(valuePing));//把时间加入列表listPing

						Double pingValueSum = 0.0;
						for (int i = 0; i < listPing.size(); i++) {
							Double p = listPing.get(i);

							pingValueSum += p;
						}

						// Mean of every sampled round-trip time, cut at the decimal point without
						// rounding: 12.75 shows as 12.
						Double pingAverage = pingValueSum / listPing.size();//求和求平均

						pingResult = String.valueOf(pingAverage).substring(0, String.valueOf(pingAverage).indexOf("."));//保留整数

						listdBm.add(Integer.valueOf(valuedBm));
						int valueSum = 0;

						for (int i = 0; i < listdBm.size(); i++) {
							int v = listdBm.get(i);
							valueSum = valueSum + v;
						}

						// Integer division happens before the cast, truncating toward zero:
						// samples -70, -66 and -67 sum to -203 and give -67.
						Double vluedBmAverage = (double) (valueSum / listdBm.size());
						if (String.valueOf(vluedBmAverage).contains(".")) {
							dBmResult = String.valueOf(vluedBmAverage).substring(0, String.valueOf(vluedBmAverage).indexOf("."));
						} else {
							dBmResult = String.valueOf(vluedBmAverage);
						}
						valuedBm = String.valueOf(rssi);

						mTVSpeedDBm.setText(dBmResult);
						mTVSpeedPing.setText(pingResult);

						// Negotiated link speed in Mbps from the current connection info.
						WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

						String n_speed = String.valueOf(wifiInfo.getLinkSpeed());
						mTVSpeedNegotiation.setText(n_speed);

						ping = Double.parseDouble(valuePing);
						mPingResultList.add(Double.parseDouble(valuePing));
						refreshChart();
					}
				} else {
					IntervalSetting++;
				}

				// Loss detection. index is the sequence number expected next, and the number after
				// "seq=" is parsed up to " ttl". If index was 5, this line makes it 6, and a reply
				// with seq 9 gives loss 3 for the missing 6, 7 and 8; index then jumps to 9.
				if (res.contains("icmp_seq=")) {
					index++;
					if ((res.lastIndexOf(" ttl") >= 0) && (res.lastIndexOf(" ttl") < res.length())) {
						int id = Integer.valueOf(res.substring(res.lastIndexOf("seq") + 4, res.lastIndexOf(" ttl")));
						int loss = id - index;
						index = id;
						if (loss > 0) {
							appendOrangeColor("TIME OUT x" + loss + "\r\n");
							lossTotalNum = lossTotalNum + loss;
							theNumberOfLoss = lossTotalNum;
							if (loss > LOSS_LIMIT) {
								alphaShowView(SHOW_LOSS, HIDE_LOSS);
							}
						}
						/*
						* 记录丢包
						*/
						if (wait4loss) {
							// First reply after a hop: the interval is the elapsed time since
							// startTime minus this reply's round trip. If the hop was seen 180 ms
							// ago and the reply says time=12.4, the interval is 180 - 12 = 168 ms.
							// Only this reply's gap is stored as the roam's loss.
							long consumeTime;
							endTime = System.currentTimeMillis();
							if (res.lastIndexOf(" time=") >= 0 && (res.lastIndexOf(" ms") < res.length())) {
								String time = res.substring(res.lastIndexOf("time=") + 5, res.lastIndexOf(" ms"));
								int ms = Math.round(Float.valueOf(time));
								consumeTime = endTime - startTime - ms;
							} else {
								consumeTime = endTime - startTime;
							}
							// changeTime replaces intervals of 25 ms or less.
							consumeTime = changeTime(consumeTime);
							jsonObject.put("interval", consumeTime);
							mTVRoamInterval.setText(getString(R.string.time_consume1) + consumeTime + " ms");
							if (loss > 0) {
								mTVRoamLoss.setText(getString(R.string.packet_loss) + loss);
							} else {
								mTVRoamLoss.setText("");
							}
							jsonObject.put("loss", loss);
							lossPacketNum += loss;
							wait4loss = false;
							showMsgString("wait4loss ok\r\n");
							if (!roaming && !wait4channel && !wait4rssi) {
								finishRoam();
							}
						}
					}
				}

				// Three consecutive replies over DELAY_LIMIT show the delay tip; from then on each
				// slow reply is logged in orange, and the return skips the plain append and the
				// drawing step below until a faster reply resets the count.
				if ((res.lastIndexOf(" time=") >= 0) && (res.lastIndexOf(" ms") < res.length())) {
					String time = res.substring(res.lastIndexOf("time=") + 5, res.lastIndexOf(" ms"));
					if (Float.valueOf(time) > DELAY_LIMIT) {
						delayNum++;
						if (delayNum >= 3) {
							alphaShowView(SHOW_DELAY, HIDE_DELAY);
							appendOrangeColor(res);
							return;
						}
					} else {
						delayNum = 0;
					}
				}

				sb_pingres.append(res);
			}

			/*
			   漫游
			 */
			if (msg.what == MAN_YOU_HAPPEN) {

				// Logs the hop and stamps the record with the new BSSID and the time of day; the
				// kk pattern formats hours 1 to 24.
				String res = "\r\n" + "【" + getString(R.string.roaming_occur) + "】\r\n" +
						getString(R.string.bef_roaming) + ":" + "\r\n"
						+ CommonUtil.getApName(mContext, preBSSID) + "\r\n";
				mTVPreBssid.setText(CommonUtil.getApName(mContext, preBSSID));
				res += getString(R.string.after_roaming) + ":" + "\r\n"
						+ CommonUtil.getApName(mContext, nowBSSID) + "\r\n";
				mTVNowBssid.setText(CommonUtil.getApName(mContext, nowBSSID));
				appendGreenColor(res);
				jsonObject.put("bssid", nowBSSID);
				Date date = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm:ss ");
				jsonObject.put("time", simpleDateFormat.format(date));
				roaming = false;
				showMsgString("roaming ok\r\n");
				if (!wait4loss && !wait4channel) {
					if(!wait4rssi){
						finishRoam();
					}
				}
			}
			// Applies the pair found by findRssi on the main thread and clears the last RSSI wait.
			if (msg.what == WAIT_FOR_RSSI) {
				mTVPreRssi.setText("╰—> " + preRssi + "dBm");
				mTVNowRssi.setText("╭—> " + nowRssi + "dBm");
				jsonObject.put("preRssi", preRssi);
				jsonObject.put("nowRssi", nowRssi);
				wait4rssi = false;
				showMsgString("wait4rssi ok\r\n");
				if (!wait4loss && !roaming && !wait4channel) {
					finishRoam();
				}
			}
			if (msg.what == LOSS_SINGAL) {
				StringBuilder sb = new StringBuilder();
				sb.append("\r\n" + "【" + getString(R.string.drop) + "】\r\n" + ssid + "\r\n"
						+ CommonUtil.getApName(mContext, preBSSID));
				// Channel 0 means the channel was not found, below 14 is labelled 2.4G and
				// anything else 5G, so channel 36 prints as 5G.
				if (preChannel == 0) {
					sb.append("(" + getString(R.string.channel_lost) + ")" + "\r\n");
				} else if (preChannel < 14) {
					sb.append("(2.4G " + preChannel + getString(R.string.channel) + ")" + "\r\n");
				} else {
					sb.append("(5G " + preChannel + getString(R.string.channel) + ")" + "\r\n");
				}
				appendRedColor(sb.toString());

			}
			if (msg.what == SHOW_RUN) {
				alphaShowViewIn(mTVTipsRun);
			} else if (msg.what == HIDE_RUN) {
				alphaShowViewOut(mTVTipsRun);
			} else if (msg.what == SHOW_LOSS) {
				alphaShowViewIn(mTVTipsLoss);
			} else if (msg.what == HIDE_LOSS) {
				alphaShowViewOut(mTVTipsLoss);
			} else if (msg.what == SHOW_DELAY) {
				alphaShowViewIn(mTVTipsDelay);
			} else if (msg.what == HIDE_DELAY) {
				alphaShowViewOut(mTVTipsDelay);
			} else if (msg.what == SHOW_DISCONNECT) {
				alphaShowViewIn(mTVTipsDisconnect);
			} else if (msg.what == HIDE_DISCONNECT) {
				alphaShowViewOut(mTVTipsDisconnect);
			} else if (msg.what == SHOW_ROAMINFO) {
				alphaShowViewIn(mLLRoamInfo);
			} else if (msg.what == HIDE_ROAMINFO) {
				alphaShowViewOut(mLLRoamInfo);
			}


			// Checked on every message, so a record committed from scanAnalyse is drawn when the
			// next message of any kind arrives. The previous record fills the pre row, taking
			// preRssi and time from the newest one, and the newest fills the interval and now
			// rows; one pair is drawn per message.
			if(manyouArray.size()==RoamingHappenArraySize){//播报功能
				JSONObject jsonO_preBSSID = manyouArray.getJSONObject(NowRoamingArraySize -1);//先把上一次的数据拿出来，在前面显示
				JSONObject jsonO_nowBSSID = manyouArray.getJSONObject(NowRoamingArraySize);//下一步取出这一次漫游的数据在后面显示
				prelayoutAdd(CommonUtil.getApName(mContext, jsonO_preBSSID.getString("bssid")), jsonO_preBSSID.getIntValue("interval"),jsonO_preBSSID.getIntValue("channel"),jsonO_preBSSID.getIntValue("loss"),
						jsonO_nowBSSID.getIntValue("preRssi"),jsonO_preBSSID.getIntValue("nowRssi"),jsonO_preBSSID.getString("offLine"),jsonO_nowBSSID.getString("time"));
				nowlayoutAdd(CommonUtil.getApName(mContext, jsonO_nowBSSID.getString("bssid")),jsonO_nowBSSID.getIntValue("interval"),jsonO_nowBSSID.getIntValue("channel"),jsonO_nowBSSID.getIntValue("loss"),jsonO_nowBSSID.getIntValue("preRssi"),jsonO_nowBSSID.getIntValue("nowRssi"),jsonO_nowBSSID.getString("offLine"));
				// post waits until the new rows are laid out so the scroll reaches them.
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_DOWN);//跳到底部
					}
				});
				RoamingHappenArraySize++;
				NowRoamingArraySize++;
			}
		}
	};

	/**
	 * Intervals of 25 ms or less become a random 20 to 29 ms; longer ones pass through unchanged.
	 */
	private long changeTime(long consumeTime) {
		Random random = new Random();
		if (consumeTime <= 25) {
			return random.nextInt(10) + 20;
		}
		return consumeTime;
	}

	/**
	 * Runs ping with the packet size and interval; a positive run count adds -c, otherwise ping
	 * runs until killed, and onCreate sets times to 0. A reader thread forwards each output line
	 * with CRLF to mHandler as a what 1 message. This thread waits for exit, stores the code in
	 * status and pauses 300 ms so the reader can drain before the result line is posted; exit code
	 * 0 maps to the success text, and an exception posts an empty line.
	 */
	private void processPing(String addr, int packetSize, int runTimes, float interval) {
		try {
			String cmd = "";
			if (runTimes > 0)
				pingProcess = Runtime.getRuntime().exec("/system/bin/ping -s " + packetSize + " -i " + interval + " " + "-c" + " " + runTimes + " " + addr);
			else
				pingProcess = Runtime.getRuntime().exec("/system/bin/ping -s " + packetSize + " -i " + interval + " " + addr);
			final BufferedReader buf = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The outer loop keeps retrying reads after an exception until status leaves
					// -1.
					while (status == -1) {
						try {
							while ((line = buf.readLine()) != null) {
								line += "\r\n";
								Message msg = mHandler.obtainMessage(1);
								Bundle b = new Bundle();
								b.putString("res", line);
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			status = pingProcess.waitFor();
			Thread.currentThread().sleep(300);

			cmd = "";
			if (status == 0) {
				cmd = getString(R.string.success) + "！" + "\n";
			} else {
				cmd = getString(R.string.fail) + "!" + "\n";
			}

			Message msg = mHandler.obtainMessage(1);
			Bundle b = new Bundle();
			b.putLong("code", 1);
			b.putString("res", cmd);
			msg.setData(b);
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = mHandler.obtainMessage(1);
			Bundle b = new Bundle();
			b.putLong("code", 0);
			b.putString("res", "");
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the polling loop and the ping process before closing.
	 */
	@Override
	public void finish() {
		manYouCheck = false;// 停止manyou检查
		if (pingProcess != null) {
			pingProcess.destroy(); // 取消ping测试
		}
		super.finish();
	}

	@Override
	public void onDestroy() {
		if (pingProcess != null) {
			pingProcess.destroy(); // 取消ping测试
		}
		super.onDestroy();
	}

	/**
	 * The stop button is visible only while a test runs, so that case asks for confirmation before
	 * leaving.
	 */
	protected void prefinish() {
		if (mBTStop.getVisibility() == View.VISIBLE) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.test_exit)).setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, so a held key does not stack dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			prefinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds views, reads the interval, ping address and SSID extras, builds charts, state and
	 * helpers, then starts the test. Float.parseFloat throws if the interval extra is missing or
	 * not numeric. manyouArray, sb_pingres, wifia and the receiver must exist before pingStart,
	 * because pingtest and its threads use them at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manyou_test);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mContext = getApplicationContext();
		mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		listPing = new ArrayList<Double>();
		listdBm = new ArrayList<Integer>();

		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mTVSpeedPing = (TextView) findViewById(R.id.speed_ping);
		mLLSummary = (LinearLayout) findViewById(R.id.linearLayout_summary);
		mLLRoaming = (LinearLayout) findViewById(R.id.ll_roaming);
		mTVSpeedDBm = (TextView) findViewById(R.id.speed_dBm);
		mLLHead = (LinearLayout) findViewById(R.id.linearLayout_head);
		mLLManyou = (LinearLayout) findViewById(R.id.ll_manyou);


		mBTShare = (Button) findViewById(R.id.btn_share);
		mBTShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ManYouTestActivity.this.view.findViewById(R.id.tv_report).setVisibility(View.GONE);
				ManYouTestActivity.this.view.findViewById(R.id.tv_trouble).setVisibility(View.GONE);
				ManYouTestActivity.this.view.findViewById(R.id.iv_qr_code).setVisibility(View.VISIBLE);
				ManYouTestActivity.this.view.findViewById(R.id.tv_test_roam).setVisibility(View.VISIBLE);

				new Handler().postDelayed(new Runnable() {public void run() {share();		}}, 100);
			}
		});
		mTVRoamNum = (TextView) findViewById(R.id.tv_roam_num);
		mTVLossTotalNum = (TextView) findViewById(R.id.tv_loss_total_num);
		mTVSpeedNegotiation = (TextView) findViewById(R.id.speed_negotiation);
		mLLFirstLine = (LinearLayout) findViewById(R.id.ll_firstLine);

        /*
         * 获工具得信息
         */

		mContext = this;

		mInterval = Float.parseFloat(this.getIntent().getStringExtra("interval"));
		pingAddr = this.getIntent().getStringExtra("pingAddr");
		ssid = this.getIntent().getStringExtra("ssid");

		mBTStop = (Button) findViewById(R.id.btn_stop);
		// Stop reveals sharing, inflates the QR footer into mLLRoaming so it is part of the
		// captured image, hides stop so prefinish no longer confirms, then runs pingstop and
		// scrolls to the top. share must already be set by onCreateOptionsMenu.
		mBTStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBTShare.setVisibility(View.VISIBLE);
				share.findItem(R.id.action_share).setVisible(true);
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_qr_code, null);
				((TextView) view.findViewById(R.id.tv_trouble)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				(view.findViewById(R.id.tv_trouble)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						OnFeedbackClick();
					}
				});
				mLLRoaming.addView(view);
				setTitle(getString(R.string.finish_test));
				mBTStop.setVisibility(View.GONE);
				mLLFirstLine.setVisibility(View.VISIBLE);
				pingstop();
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_UP);//跳到顶部
					}
				});


			}
		});




		mLLRoamInfo = (LinearLayout) findViewById(R.id.ll_roam_info);
		mTVTipsRun = (TextView) findViewById(R.id.tv_tips_run);
		mTVTipsDelay = (TextView) findViewById(R.id.tv_tips_delay);
		mTVTipsLoss = (TextView) findViewById(R.id.tv_tips_loss);
		mTVTipsDisconnect = (TextView) findViewById(R.id.tv_tips_disconnect);
		mTVPreBssid = (TextView) findViewById(R.id.tv_pre_bssid);
		mTVPreRssi = (TextView) findViewById(R.id.tv_pre_rssi);
		mTVPreChannel = (TextView) findViewById(R.id.tv_pre_channel);
		mTVNowBssid = (TextView) findViewById(R.id.tv_now_bssid);
		mTVNowRssi = (TextView) findViewById(R.id.tv_now_rssi);
		mTVNowChannel = (TextView) findViewById(R.id.tv_now_channel);
		mTVRoamInterval = (TextView) findViewById(R.id.tv_roam_interval);
		mTVRoamLoss = (TextView) findViewById(R.id.tv_roam_loss);
		lineChartTime = (LineChart) this.findViewById(R.id.times);
		initChartTime(lineChartTime);
		lineChartdBm = (LineChart) this.findViewById(R.id.chart_dBm);
		initChartdBm(lineChartdBm);
		lineChartPing = (LineChart) this.findViewById(R.id.chart_ping);
		initChartPing(lineChartPing);

		status = -1;
		// Zero means ping runs without a count until stopped.
		times = 0;
		sv = (ScrollView) findViewById(R.id.scrollView);
		manyouArray = new JSONArray();
		sb_pingres = new SpannableStringBuilder();
		mWifiStateReceiver = new WifiStateReceiver();
		wifia = new WifiAdmin(getApplicationContext());

		setTitle(getString(R.string.roaming_test) + pingAddr);
		pingStart();
	}

	/**
	 * Opens the result screen for the record that getLastestInfo returns, with type 1.
	 */
	private void showDetail() {
		ManyouCheckInfoCommit commit = new ManyouCheckInfoCommit(mContext);
		ManyouCheckInfo info = commit.getLastestInfo();

		Intent intent = new Intent(this, ManYouResultActivity.class);
		intent.putExtra("historyId", info.getId());
		intent.putExtra("type", 1);
		startActivity(intent);
	}


	/**
	 * Fades a view in only from GONE; it becomes visible when the animation starts so the fade is
	 * seen.
	 */
	private void alphaShowViewIn(final View v) {

		if (v.getVisibility() == View.GONE) {
			AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);

			showAnimation.setDuration(1000);

			showAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}
			});
			v.startAnimation(showAnimation);
		}
	}

	/**
	 * Fades a view out only from VISIBLE and sets it GONE when the fade ends, so alphaShowViewIn
	 * can run again later.
	 */
	private void alphaShowViewOut(final View v) {
		if (v.getVisibility() == View.VISIBLE) {

			AlphaAnimation hiddenAnimation = new AlphaAnimation(1f, 0f);

			hiddenAnimation.setDuration(1000);

			hiddenAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});
			v.startAnimation(hiddenAnimation);
		}
	}

	/**
	 * Shows a tip for about four seconds: a background thread sends the in code, sleeps, then
	 * sends the out code, and the handler maps both to fades. Example: SHOW_LOSS 7, then HIDE_LOSS
	 * 17.
	 */
	private void alphaShowView(final int in, final int out) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(in);
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(out);
					}
				}
		).start();
	}

	private void pingStart() {
		pingtest();
	}

	/**
	 * Each append wraps only the new text in its color span; SPAN_EXCLUSIVE_EXCLUSIVE keeps later
	 * appends from inheriting it.
	 */
	private void appendGreenColor(String text) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appGreen));
		int from = sb_pingres.length();
		sb_pingres.append(text);
		int to = sb_pingres.length();
		sb_pingres.setSpan(colorSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void appendRedColor(String text) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appRed));
		int from = sb_pingres.length();
		sb_pingres.append(text);
		int to = sb_pingres.length();
		sb_pingres.setSpan(colorSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void appendOrangeColor(String text) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.appOrange));
		int from = sb_pingres.length();
		sb_pingres.append(text);
		int to = sb_pingres.length();
		sb_pingres.setSpan(colorSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Registers for Wi-Fi state, network state and scan results while in the foreground and checks
	 * the state at once, since changes made during pause were not received.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
		checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE});
		CommonUtil.checkLocationService(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(mWifiStateReceiver, intentFilter);
		updateWifiState();
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
		// Unregistered while paused, so scan and state broadcasts in that time are missed.
		unregisterReceiver(mWifiStateReceiver);
	}

	/**
	 * Ignored once the test has stopped. On losing Wi-Fi, only the first transition shows the
	 * disconnect tip, logs a drop and marks the roam record offline; on a connection whose SSID
	 * differs from the tested one, the new network is logged and the test is stopped.
	 */
	private void updateWifiState() {
		if (btn_stop_press) {//判断停止按钮是否被按下
			return;
		}
		if (!CommonUtil.checkWifiAvailable4Manyou(mContext)) {//判断wifi是否可用

			if (!lossingSsid) {//丢失后
				lossingSsid = true;
				alphaShowView(SHOW_DISCONNECT, HIDE_DISCONNECT);//点亮Disconnect
				mHandler.sendEmptyMessage(LOSS_SINGAL);
				jsonObject.put("offLine", "YES");
			}
		} else {
			lossingSsid = false;

			//当前SSID与测试SSID不一致时自动停止测试
			wifia.Refresh(mContext);
			String CurrentSSID = WifiUtil.removeDoubleQuotes(wifia.GetSSID());

			nowBssid = wifia.GetBSSID();
			if (ssid != null && !ssid.equals(CurrentSSID)) {
				String res = "\r\n" + "【" + getString(R.string.online) + "】\r\n" + CurrentSSID + "\r\n" + nowBssid + "\r\n";
				appendGreenColor(res);
				mBTStop.setVisibility(View.GONE);
				// pingstop sets btn_stop_press, so later broadcasts return at the top.
				pingstop();
				appendRedColor(getString(R.string.diff_SSID) + "\r\n");

			}
		}
	}

	/**
	 * Reads scan results and resolves whichever channel is pending. The first matching result
	 * wins: the starting access point while starting, otherwise the new one while wait4channel.
	 * Anything still pending afterwards gets channel 0, so each call settles both waits. Resolving
	 * the new channel also makes it preChannel for the next hop and may commit the roam.
	 */
	private void scanAnalyse() {

		mWifiList = CommonUtil.getScanResultList(mContext, wifia.GetWifiManager());

		if (mWifiList != null && !mWifiList.isEmpty()) {
			for (ScanResult result : mWifiList) {
				if (starting && result.BSSID.equals(preBSSID)) {
					preChannel = WifiUtil.frequency2channel(result.frequency);
					jsonObject.put("channel", preChannel);
					manyouArray.add(jsonObject);
					jsonObject = new JSONObject();
					starting = false;
					break;
				} else if (wait4channel && result.BSSID.equals(nowBSSID)) {
					nowChannel = WifiUtil.frequency2channel(result.frequency);
					jsonObject.put("channel", nowChannel);
					if (nowChannel == 0) {
						mTVNowChannel.setText("CH.*");
					} else {
						mTVNowChannel.setText("CH." + nowChannel);
					}
					if (preChannel == 0) {
						mTVPreChannel.setText("CH.*");
					} else {
						mTVPreChannel.setText("CH." + preChannel);
					}
					preChannel = nowChannel;
					wait4channel = false;
					showMsgString("wait4channel ok\r\n");
					if (!wait4loss && !roaming && !wait4rssi) {
						finishRoam();
					}
					break;
				}
			}
		}
		// The starting access point was not in the results, so it is committed with channel 0,
		// which the views show as lost.
		if (starting) {
			preChannel = 0;
			jsonObject.put("channel", preChannel);
			manyouArray.add(jsonObject);
			jsonObject = new JSONObject();
			starting = false;
		}
		if (wait4channel) {
			nowChannel = 0;
			jsonObject.put("channel", nowChannel);
			if (nowChannel == 0) {
				mTVNowChannel.setText("CH.*");
			} else {
				mTVNowChannel.setText("CH." + nowChannel);
			}
			if (preChannel == 0) {
				mTVPreChannel.setText("CH.*");
			} else {
				mTVPreChannel.setText("CH." + preChannel);
			}
			preChannel = nowChannel;
			wait4channel = false;
			showMsgString("wait4channel ok\r\n");
			if (!wait4loss && !roaming && !wait4rssi) {
				finishRoam();
			}
		}
	}

	/**
	 * Adds the latest RSSI as the next point, creating the dataset on first use. The entry's x is
	 * the current entry count, and moving the view to count minus 5 keeps the last five visible:
	 * with 12 points the view starts at x 7.
	 */
	private void addSignalEntryDBm() {
		LineData data = lineChartdBm.getData();
		if (data != null) {
			ILineDataSet set = data.getDataSetByIndex(0);
			if (set == null) {
				set = createSetDBm();
				data.addDataSet(set);
				lineChartdBm.getLegend().setEnabled(false);// 不显示图例
			}
			data.addXValue(String.valueOf(valuedBm));
			data.addEntry(new Entry(rssi, set.getEntryCount()), 0);//往统计表上加数据
			lineChartdBm.notifyDataSetChanged();
			lineChartdBm.setBackgroundColor(getResources().getColor(R.color.circular_color));
			lineChartdBm.setVisibleXRangeMaximum(MAX_X_RANGE + 1);// 设置x轴最大范围
			lineChartdBm.moveViewTo(data.getXValCount() - 5, -60, YAxis.AxisDependency.LEFT);// 动态移动控件视角

		}
	}

	/**
	 * Fixed scale from -100 to -20 dBm, touch disabled, labels and right axis hidden.
	 */
	private void initChartdBm(View view) {
		lineChartdBm = (LineChart) view.findViewById(R.id.chart_dBm);
		lineChartdBm.setDrawGridBackground(false);
		lineChartdBm.setTouchEnabled(false);
		lineChartdBm.setDragEnabled(false);
		lineChartdBm.setPinchZoom(false);
		lineChartdBm.setScaleEnabled(false);
		lineChartdBm.setScaleXEnabled(false);

		lineChartdBm.setNoDataText("");
		YAxis yAxisLeft = lineChartdBm.getAxisLeft();
		YAxis yAxisRight = lineChartdBm.getAxisRight();
		XAxis xAxis = lineChartdBm.getXAxis();
		xAxis.setTextColor(getResources().getColor(R.color.test_color));

		xAxis.setDrawGridLines(true);
		xAxis.setGridColor(getResources().getColor(R.color.half_white));
		xAxis.setDrawAxisLine(true);
		xAxis.setTextSize(16f);
		xAxis.setAxisLineColor(getResources().getColor(R.color.circular_color));

		//设置虚线样式
		xAxis.enableGridDashedLine(10, 3, 3);
		//设置x轴label的便宜量
		xAxis.setXOffset(30);
		//设置y轴label的便宜量
		xAxis.setYOffset(-3);

		yAxisLeft.removeAllLimitLines(); // 清除所有的限制线
		yAxisLeft.setAxisMaxValue(-20);//设置y轴最大值
		yAxisLeft.setAxisMinValue(-100);//设置y轴最小值
		yAxisLeft.setDrawLabels(false);//设置是否要画y轴刻度上的数字标记
		yAxisLeft.setLabelCount(6, true);//设置y轴显示几个数字
		yAxisLeft.setDrawZeroLine(false);//是否显示以0为基准线
		yAxisLeft.setDrawTopYLabelEntry(false);//设置是否显示最高的Y轴的值
		yAxisLeft.setTextColor(getResources().getColor(R.color.gray_a));//x-y轴label颜色
		yAxisLeft.setSpaceBottom(0f);
		yAxisLeft.setSpaceTop(0f);

		yAxisLeft.setDrawAxisLine(false);
		yAxisLeft.setDrawGridLines(false);//设置是否画网格线
		yAxisLeft.enableGridDashedLine(2f, 2f, 2f);
		yAxisLeft.setGridColor(getResources().getColor(R.color.gray_a));
		yAxisLeft.setDrawLimitLinesBehindData(true);

		//设置显示Y轴右侧开关，yAxisRight.setEnabled(true)为显示，false不显示  Y轴右侧的数字标记
		yAxisRight.setEnabled(false);

		lineChartdBm.getXAxis().setEnabled(true);


		LineData lineData = new LineData();
		lineChartdBm.setData(lineData);

		//动画
		lineChartdBm.animateX(2500, Easing.EasingOption.EaseInOutQuart);

		lineChartdBm.setDescriptionColor(Color.WHITE);
		lineChartdBm.setDescription("");
		lineChartdBm.setDescriptionTextSize(15);
	}

	private LineDataSet createSetDBm() {
		LineDataSet set = new LineDataSet(null, "");
		set.setCircleHoleRadius(3f);
		set.setLineWidth(1f);
		set.setCircleColorHole(getResources().getColor(R.color.circular_color));
		set.setCircleSize(5f);
		set.setColor(getResources().getColor(R.color.half_white));
		set.setCircleColor(getResources().getColor(R.color.white));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setValueTextSize(10f);
		set.setDrawCircleHole(true);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	/**
	 * Adds the sampled round trip as the next point, or after a gap a zero point labelled with the
	 * loss text, in which case ping is set to -1.
	 */
	private void addSignalEntryDBmPing() {

		LineData data = lineChartPing.getData();
		if (data != null) {
			ILineDataSet set = data.getDataSetByIndex(0);
			if (set == null) {
				set = createSetPing();
				data.addDataSet(set);
				lineChartPing.getLegend().setEnabled(false);// 不显示图例
			}

			if (theNumberOfLoss > 0) {
				theNumberOfLoss = 0;
				data.addXValue(getString(R.string.loss_page_1));
				ping = -1;

				data.addEntry(new Entry((float) 0, set.getEntryCount()), 0);
			} else {
				data.addXValue("" + pingInteger);
				data.addEntry(new Entry((float) ping, set.getEntryCount()), 0);
			}
			lineChartPing.notifyDataSetChanged();
			lineChartPing.setVisibleXRangeMaximum(MAX_X_RANGE + 1);// 设置x轴最大范围
			lineChartPing.setBackgroundColor(getResources().getColor(R.color.circular_color));
			lineChartPing.moveViewTo(data.getXValCount() - 5, -60, YAxis.AxisDependency.LEFT);// 动态移动控件视角
		}
	}

	/**
	 * Ping chart starts with a 0 to 100 scale; refreshChart raises the top.
	 */
	private void initChartPing(View view) {
		lineChartPing = (LineChart) view.findViewById(R.id.chart_ping);
		lineChartPing.setDrawGridBackground(false);
		lineChartPing.setTouchEnabled(false);
		lineChartPing.setDragEnabled(false);
		lineChartPing.setPinchZoom(false);
		lineChartPing.setScaleEnabled(false);
		lineChartPing.setScaleXEnabled(false);
		lineChartPing.setNoDataText("");//没有表单显示内容
		YAxis yAxisLeft = lineChartPing.getAxisLeft();
		YAxis yAxisRight = lineChartPing.getAxisRight();
		XAxis xAxis = lineChartPing.getXAxis();
		xAxis.setTextColor(getResources().getColor(R.color.test_color));//设置X-Y轴上的label颜色
		xAxis.setDrawGridLines(true);
		xAxis.setGridColor(getResources().getColor(R.color.half_white));
		xAxis.setDrawAxisLine(true);
		xAxis.setTextSize(16f);
		xAxis.setAxisLineColor(getResources().getColor(R.color.circular_color));

		//设置虚线样式
		xAxis.enableGridDashedLine(10, 3, 3);
		//设置x轴label的便宜量
		xAxis.setXOffset(20);
		//设置y轴label的便宜量
		xAxis.setYOffset(-3);

		yAxisLeft.removeAllLimitLines(); // 清除所有的限制线
		yAxisLeft.setAxisMaxValue(100);//设置y轴最大值
		yAxisLeft.setAxisMinValue(0);//设置y轴最小值
		yAxisLeft.setDrawLabels(false);//设置是否要画y轴刻度上的数字标记
		yAxisLeft.setLabelCount(5, true);//设置y轴显示几个数字
		yAxisLeft.setDrawZeroLine(false);//是否显示以0为基准线
		yAxisLeft.setDrawTopYLabelEntry(false);//设置是否显示最高的Y轴的值
		yAxisLeft.setTextColor(getResources().getColor(R.color.white));
		yAxisLeft.setSpaceBottom(0f);
		yAxisLeft.setSpaceTop(0f);

		yAxisLeft.setDrawAxisLine(false);
		yAxisLeft.setDrawGridLines(false);//设置是否画网格线
		yAxisLeft.enableGridDashedLine(2f, 2f, 2f);
		yAxisLeft.setGridColor(getResources().getColor(R.color.white));
		yAxisLeft.setDrawLimitLinesBehindData(true);

		//设置显示Y轴右侧开关，yAxisRight.setEnabled(true)为显示，false不显示  Y轴右侧的数字标记
		yAxisRight.setEnabled(false);
		lineChartPing.getXAxis().setEnabled(true);
		LineData lineData = new LineData();
		lineChartPing.setData(lineData);
		//动画
		lineChartPing.animateX(2500, Easing.EasingOption.EaseInOutQuart);

		lineChartPing.setDescription("");
		lineChartPing.setDescriptionTextSize(15);
		lineChartPing.setDescriptionColor(Color.WHITE);
	}

	private LineDataSet createSetPing() {
		LineDataSet set = new LineDataSet(null, "");
		set.setCircleHoleRadius(3f);
		set.setLineWidth(1f);
		set.setCircleSize(5f);
		set.setCircleColorHole(getResources().getColor(R.color.circular_color));
		set.setColor(getResources().getColor(R.color.half_white));
		set.setCircleColor(getResources().getColor(R.color.white));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setValueTextSize(10f);
		set.setDrawCircleHole(true);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}

	/**
	 * Raises the ping chart's maximum to the largest sample seen and never lowers it: samples 40
	 * and 130 lift the 100 ceiling to 130.
	 */
	private synchronized void refreshChart() {
		double yMax = 0;
		for (int i = 0; i < mPingResultList.size(); i++) {
			Double data = mPingResultList.get(i);
			if (data > yMax) {
				yMax = data;
			}
			YAxis yAxisLeft = lineChartPing.getAxisLeft();
			if (yMax > yAxisLeft.getAxisMaximum()) {
				yAxisLeft.setAxisMaxValue((float) yMax);

			}
		}
	}

	/**
	 * Adds only an x label with the sample count; this chart receives no entries.
	 */
	private void addSignalEntryTime() {
		LineData data = lineChartTime.getData();
		if (data != null) {
			ILineDataSet set = data.getDataSetByIndex(0);
			if (set == null) {
				set = createSetTime();
				data.addDataSet(set);
				lineChartTime.getLegend().setEnabled(false);//不显示图例
			}
			data.addXValue(String.valueOf(theNumberOfPing));//往x轴上面加值

			lineChartTime.notifyDataSetChanged();
			lineChartTime.setBackgroundColor(getResources().getColor(R.color.circular_color));
			lineChartTime.setVisibleXRangeMaximum(MAX_X_RANGE + 1);// 设置x轴最大范围
			lineChartTime.moveViewTo(data.getXValCount() - 5, -60, YAxis.AxisDependency.LEFT);// 动态移动控件视角
		}
	}

	/**
	 * Uses the dBm chart's fixed scale but draws no x grid or axis line.
	 */
	private void initChartTime(View view) {
		lineChartTime = (LineChart) view.findViewById(R.id.times);
		lineChartTime.setDrawGridBackground(false);
		lineChartTime.setTouchEnabled(false);
		lineChartTime.setDragEnabled(false);
		lineChartTime.setPinchZoom(false);
		lineChartTime.setScaleEnabled(false);
		lineChartTime.setScaleXEnabled(false);
		lineChartTime.setNoDataText("");//没有表单显示内容

		YAxis yAxisLeft = lineChartTime.getAxisLeft();
		YAxis yAxisRight = lineChartTime.getAxisRight();
		XAxis xAxis = lineChartTime.getXAxis();
		xAxis.setTextColor(getResources().getColor(R.color.half_white));
		xAxis.setDrawGridLines(false);
		xAxis.setGridColor(getResources().getColor(R.color.x_vertical));
		xAxis.setDrawAxisLine(false);
		xAxis.setTextSize(12f);
		xAxis.setAxisLineColor(getResources().getColor(R.color.circular_color));

		//设置虚线样式
		xAxis.enableGridDashedLine(10, 3, 3);
		//设置x轴label的便宜量
		xAxis.setXOffset(30);
		//设置y轴label的便宜量
		xAxis.setYOffset(-3);

		yAxisLeft.removeAllLimitLines(); // 清除所有的限制线
		yAxisLeft.setAxisMaxValue(-20);//设置y轴最大值
		yAxisLeft.setAxisMinValue(-100);//设置y轴最小值
		yAxisLeft.setDrawLabels(false);//设置是否要画y轴刻度上的数字标记
		yAxisLeft.setLabelCount(5, true);//设置y轴显示几个数字
		yAxisLeft.setDrawZeroLine(false);//是否显示以0为基准线
		yAxisLeft.setDrawTopYLabelEntry(false);//设置是否显示最高的Y轴的值
		yAxisLeft.setTextColor(getResources().getColor(R.color.gray_a));
		yAxisLeft.setSpaceBottom(0f);
		yAxisLeft.setSpaceTop(0f);

		yAxisLeft.setDrawAxisLine(false);
		yAxisLeft.setDrawGridLines(false);//设置是否画网格线
		yAxisLeft.enableGridDashedLine(2f, 2f, 2f);
		yAxisLeft.setGridColor(getResources().getColor(R.color.gray_a));
		yAxisLeft.setDrawLimitLinesBehindData(true);

		//设置显示Y轴右侧开关，yAxisRight.setEnabled(true)为显示，false不显示  Y轴右侧的数字标记
		yAxisRight.setEnabled(false);
		lineChartTime.getXAxis().setEnabled(true);

		LineData lineData = new LineData();
		lineChartTime.setData(lineData);
		//动画
		lineChartTime.animateX(2500, Easing.EasingOption.EaseInOutQuart);

		lineChartTime.setDescriptionColor(Color.WHITE);
		lineChartTime.setDescription("");
		lineChartTime.setDescriptionTextSize(15);
	}

	private LineDataSet createSetTime() {

		LineDataSet set = new LineDataSet(null, "");
		set.setLineWidth(1f);
		set.setCircleRadius(5f);
		set.setColor(getResources().getColor(R.color.white));
		set.setCircleColor(getResources().getColor(R.color.white));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		set.setValueTextSize(10f);
		set.setDrawCircleHole(true);
		set.setValueTextSize(9f);
		set.setDrawValues(false);
		return set;
	}


	private WifiStateReceiver mWifiStateReceiver;
	private WifiManager mWifiManager;



	/**
	 * Scan handling holds the mHandler monitor because the polling thread raises wait4channel
	 * under it, and scanAnalyse clears it and may commit the record.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				updateWifiState();//更新网络状态
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				updateWifiState();//更新WiFi状态
			} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				synchronized (mHandler) {
					scanAnalyse();
				}
			}
		}
	}

	/**
	 * Sends signal 2 (SIGINT) to the ping pid so it ends as if interrupted; falls back to destroy
	 * when no pid was parsed or the kill command cannot run.
	 */
	private void kill(Process process) {
		int pid = getProcessId(process);
		if (pid != 0) {
			try {
				Runtime.getRuntime().exec("/system/bin/kill -2 " + pid);
			} catch (Exception e) {
				try {
					process.destroy();
				} catch (Exception ex) {
				}
			}
		} else {
			process.destroy();
		}
	}

	/**
	 * Parses the pid from Process.toString(): the digits after the first '=' up to a ',' or ']',
	 * so "Process[pid=1234, hasExited=false]" gives 1234. Any parse failure returns 0.
	 */
	private int getProcessId(Process process) {
		String string = process.toString();
		int pid = 0;
		try {
			int index = string.indexOf("=");
			pid = Integer.parseInt((string.substring(index + 1, string.contains(",") ? string.indexOf(",") : string.indexOf("]"))));
		} catch (Exception e) {

		}
		return pid;
	}

	/**
	 * Writes the colored log as plain text, then the summary, to wifim/my_data under external
	 * storage. Colons in mTestDate become hyphens, changing the field itself; the file opens in
	 * append mode, so a second save within the same second adds to the same file.
	 */
	private void save2File() {
		String fileFoler = Environment.getExternalStorageDirectory() + "/wifim";
		String subFolder = fileFoler + "/my_data";
		File folder1 = new File(fileFoler);
		if (!folder1.exists()) {
			folder1.mkdirs();
		}
		File folder2 = new File(subFolder);
		if (!folder2.exists()) {
			folder2.mkdirs();
		}
		mTestDate = mTestDate.replaceAll(":", "-");
		String filePath = subFolder + "/manyou@" + mTestDate + ".txt";
		FileWriter fW = null;
		try {
			fW = new FileWriter(filePath, true);
			fW.write(sb_pingres.toString());
			fW.write(mayYouRes());//漫游结束的报告
			fW.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fW != null) {
				try {
					fW.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Summary: the latest stored record's check time and result, then each record's access point
	 * and channel. Records after the first are preceded by their RSSI pair, interval and loss, so
	 * each roam reads as the transition followed by the new access point.
	 */
	private String mayYouRes() {

		StringBuilder sb = new StringBuilder();
		sb.append("========" + getString(R.string.roaming_summary) + "========" + "\r\n");
		ManyouCheckInfoCommit commit = new ManyouCheckInfoCommit(mContext);
		ManyouCheckInfo info = commit.getLastestInfo();
		if (info != null) {
			sb.append(info.getCheckTime() + "\r\n");
			sb.append(info.getResult() + "\r\n");
		}
		for (int i = 0; i < manyouArray.size(); i++) {
			JSONObject jsonO = null;
			jsonO = manyouArray.getJSONObject(i);

			if (i > 0) {

				sb.append("╰—> " + jsonO.getIntValue("preRssi") + "dBm");
				sb.append("\t|\t" + getString(R.string.time_consume) + "：" + jsonO.getIntValue("interval") + "ms" + "\r\n");
				sb.append("╭—> " + jsonO.getIntValue("nowRssi") + "dBm");
				sb.append("\t|\t" + getString(R.string.packet_loss_times) + "：" + jsonO.getIntValue("loss") + "\r\n");
			}
			sb.append(CommonUtil.getApName(getApplicationContext(), jsonO.getString("bssid")) + " ");
			// A positive channel prints as CH.n; 0 prints the channel-lost text.
			if (jsonO.getIntValue("channel") > 0) {
				sb.append("CH." + jsonO.getString("channel") + "\r\n");
			} else {
				sb.append(getString(R.string.channel_lost)+ "\r\n");
			}


		}


		sb.append("========" + getString(R.string.summary_end) + "==========" + "\r\n");
		return sb.toString();
	}

	/**
	 * Chooses between two feedback screens by LanguageUtil.isZh.
	 */
	private void OnFeedbackClick() {

		if (LanguageUtil.isZh(getApplicationContext())) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else {

			startActivity(new Intent(this, FeedbackActivity_bak.class));
		}
	}

	private void showMsgString(String msg) {
	}


}
