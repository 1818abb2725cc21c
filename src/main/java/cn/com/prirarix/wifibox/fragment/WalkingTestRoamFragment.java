/*
 * Runs a Wi-Fi walking test: a shell ping to a target runs without end while a polling thread
 * reads the connection every 500 ms to spot BSSID changes (roams), and both post messages to one
 * Handler that updates counters and appends colored text to a span builder. Each roam is kept as a
 * JSON record filled by four separate conditions: the roam message, the first ping reply after the
 * outage, a signal jump found in the RSSI history, and a channel found by scanAnalyse. finishRoam
 * commits the record only once all four flags are clear. Lifecycle order matters: onAttach sets
 * the context, onCreate reads arguments and calls initData, and onCreateView starts pinging.
 * finishTest stops everything and copies the totals into a WalkingTestLine.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.entity.WalkingTestLine;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WalkingTestRoamFragment extends Fragment {

	private static final String PING_ADDRESS = "pingAddress";
	private static final String SSID = "ssid";
	/**
	 * Message codes 1, 3, 4 and 5 select the branch in the Handler; LOSS_LIMIT here counts
	 * consecutive replies slower than DELAY_LIMIT milliseconds.
	 */
	private static final int NORMAL_PING_RES = 1;
	private static final int WAIT_FOR_RSSI = 3;
	private static final int LOSS_LIMIT = 3;
	private static final int DELAY_LIMIT = 100;

	private final int MAN_YOU_CHECK_INTERVAL = 500;
	private final int MAN_YOU_HAPPEN = 4;
	private final int LOSS_SINGAL = 5;

	// 延时报告
	private int delayNum = 0;
	/**
	 * Summed from every reply that carries a time= field; finishTest divides the sum by the count
	 * to get the average delay.
	 */
	private float totalDelay = 0;
	private int totalDelayCount = 0;

	private String pingAddr;
	/**
	 * The running ping process; doStop and onDestroy end it.
	 */
	private Process p;
	/**
	 * Stays -1 while ping runs; the reader thread loops on that value until waitFor stores the
	 * exit code.
	 */
	private int status;
	/**
	 * Passed to processPing; 0 leaves out -c, so ping runs until it is killed.
	 */
	private int times;

	private OnFragmentInteractionListener mListener;
	private Context mContext;

	private String ssid;// 要测试的SSID
	private String preBSSID;// 漫游前的最后BSSID
	private String nowBSSID;// 当前AP的BSSID，用于判断漫游
	private int preRssi;// 漫游前的Rssi
	private int nowRssi;// 漫游后的Rssi
	/**
	 * Starts at 0, so the first negative sample replaces it; it stays 0 if no sample passes the
	 * -120 filter.
	 */
	private int minRssi;// 最小Rssi
	private int totalRssi;// 总Rssi
	private int totalRssiCount;// 累计的Rssi点数
	private int preChannel;// 漫游前信道
	private int nowChannel;// 漫游后信道

	private float interval;// ping包间隔
	private int bytes;// ping包大小

	/**
	 * Keeps the polling loop alive and gates updateWifiState; lossingPreBSSID makes the outage
	 * start time get recorded only once per roam, until finishRoam clears it.
	 */
	private boolean manYouCheck = false;
	private boolean lossingPreBSSID = false;

	/**
	 * True while the first AP's channel is unknown; it blocks roam detection until scanAnalyse
	 * resolves it.
	 */
	private boolean starting;
	private boolean roaming = false;
	private boolean wait4loss = false;
	private boolean wait4channel;
	private boolean wait4rssi;
	private boolean lossingSsid = false;

	private int lossTotalNum = 0;// 总丢包数量
	private int lossPacketNum;// 每次漫游丢包数
	/**
	 * Holds the last received sequence number, not a plain count, because each reply overwrites it
	 * with the parsed seq.
	 */
	private int index;// 总收包数量
	private long startTime;
	private long endTime;
	private int findRssiTimes = 0;
	private boolean roamHappened = false;
	private boolean disconnectionHappened = false;

	private List<Integer> rssiList;
	private SpannableStringBuilder sbPingres;
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Entry 0 describes the AP at start and each later entry is one roam, which is why the summary
	 * reports size minus one roams.
	 */
	private JSONArray manyouArray;
	private JSONObject jsonObject;

	private Thread manYouCheckTask;

	private WifiManager wifiManager;
	private List<ScanResult> mWifiList;

	/**
	 * Bound to the looper of the thread that builds the fragment, so all span and JSON updates
	 * from the worker threads pass through here in order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// getString and getResources need an attached fragment, so messages that arrive after
			// detach are dropped.
			if (!isAdded() || isRemoving())
				return;

			if (msg.what == NORMAL_PING_RES) {
				String res = msg.getData().getString("res");
				if (res.contains("icmp_seq=")) {
					index++;
					if (res.lastIndexOf(" ttl") >= 0
							&& res.lastIndexOf(" ttl") < res.length()) {
						// Takes the text between "seq=" and " ttl"; e.g. "icmp_seq=7 ttl=64" gives
						// 7. If index was 5, it becomes 6 after the increment, so loss is 7 - 6 =
						// 1 missed packet.
						int tmp = Integer.valueOf(res.substring(
								res.lastIndexOf("seq") + 4,
								res.lastIndexOf(" ttl")));// 收包序号
						int loss = tmp - index;// 丢包数量
						index = tmp;
						if (loss > 0) {
							appendOrangeColor("TIME OUT" + " x" + loss + "\r\n");
							lossTotalNum += loss;
						}
						// 漫游已结束，但没有收到漫游后的包
						if (wait4loss) {
							endTime = System.currentTimeMillis();
							long interval;
							// 如果有delay，则表示第一个收到包时应该已经recover了
							if (res.lastIndexOf(" time=") >= 0
									&& res.lastIndexOf(" ms") < res.length()) {
								String time = res.substring(
										res.lastIndexOf("time=") + 5,
										res.lastIndexOf(" ms"));
								interval = (endTime - startTime)
										- Math.round(Float.valueOf(time));
							} else {
								interval = (endTime - startTime);
							}
							interval = changeTime(interval);
							jsonObject.put("interval", interval);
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
				// 连续三次延迟超过100ms，标记一下
				if (res.lastIndexOf(" time=") >= 0
						&& res.lastIndexOf(" ms") < res.length()) {
					String time = res.substring(res.lastIndexOf("time=") + 5,
							res.lastIndexOf(" ms"));
					totalDelay += Float.valueOf(time);
					totalDelayCount++;
					if (Float.valueOf(time) > DELAY_LIMIT) {
						delayNum++;
						if (delayNum >= LOSS_LIMIT) {
							appendOrangeColor(res);
							return;
						}
					} else {
						delayNum = 0;
					}
				}
				sbPingres.append(res);
			}

			// 漫游事件
			if (msg.what == MAN_YOU_HAPPEN) {
				// nowBSSID is written by the polling thread; its value at handling time is stored
				// as the new AP.
				roamHappened = true;
				StringBuilder sbPreRoam = new StringBuilder();
				StringBuilder sbNowRoam = new StringBuilder();
				StringBuilder sb = new StringBuilder();
				sbPreRoam.append("\r\n【" + getString(R.string.roaming_occur)
						+ "】\r\n");
				sbPreRoam
						.append(getString(R.string.bef_roaming)
								+ ":\r\n"
								+ CommonUtil.getApName(mContext, preBSSID)
								+ "\r\n");
				sbNowRoam
						.append(getString(R.string.after_roaming)
								+ ":\r\n"
								+ CommonUtil.getApName(mContext, nowBSSID)
								+ "\r\n");
				sb.append(sbPreRoam);
				sb.append(sbNowRoam);
				appendGreenColor(sb.toString());
				jsonObject.put("bssid", nowBSSID);
				roaming = false;
				showMsgString("roaming ok\r\n");
				if (!wait4loss && !wait4channel && !wait4rssi) {
					finishRoam();
				}
			}

			// 信号事件
			if (msg.what == WAIT_FOR_RSSI) {
				// preRssi and nowRssi were set by findRssi on the polling thread just before this
				// message was sent.
				jsonObject.put("preRssi", preRssi);
				jsonObject.put("nowRssi", nowRssi);
				wait4rssi = false;
				showMsgString("wait4rssi ok\r\n");
				if (!wait4loss && !roaming && !wait4channel) {
					finishRoam();
				}
			}

			// 离线事件
			if (msg.what == LOSS_SINGAL) {
				disconnectionHappened = true;
				StringBuilder sbBssid = new StringBuilder();
				StringBuilder sbSsid = new StringBuilder();
				StringBuilder sb = new StringBuilder();
				sbSsid.append("\r\n【" + getString(R.string.drop) + "】\r\n");
				sbSsid.append(ssid + "\r\n");
				sbSsid.append(CommonUtil.getApName(mContext, preBSSID));
				// A channel of 0 means it is unknown; channels below 14 are labelled 2.4G and the
				// rest 5G.
				if (preChannel == 0) {
					sbBssid.append("(" + getString(R.string.channel_lost)
							+ ")\r\n");
				} else if (preChannel < 14) {
					sbBssid.append("(2.4G " + preChannel
							+ getString(R.string.channel) + ")\r\n");
				} else {
					sbBssid.append("(5G " + preChannel
							+ getString(R.string.channel) + ")\r\n");
				}
				sb.append(sbSsid);
				sb.append(sbBssid);
				appendRedColor(sb.toString());
			}
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param pingAddress
	 *            ping的地址
	 * @param ssidName
	 *            要ping的SSID
	 * @return A new instance of fragment WalkingTestRoamFragment.
	 */
	public static WalkingTestRoamFragment newInstance(String pingAddress,
			String ssidName) {
		WalkingTestRoamFragment fragment = new WalkingTestRoamFragment();
		Bundle args = new Bundle();
		args.putString(PING_ADDRESS, pingAddress);
		args.putString(SSID, ssidName);
		fragment.setArguments(args);
		return fragment;
	}

	public WalkingTestRoamFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pingAddr = getArguments().getString(PING_ADDRESS);
			ssid = getArguments().getString(SSID);
		}
		// initData uses mContext, so it relies on onAttach having run first, as the fragment
		// lifecycle does.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_walking_test_roam,
				container, false);
		// pingtest sets manYouCheck, which updateWifiState checks, so the two calls must stay in
		// this order.
		pingStart();
		updateWifiState();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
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
		mContext = context;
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
		mListener = null;
		doStop();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
		void notifyRoamResult(String result);
	}

	/**
	 * The new AP becomes the baseline, outage timing is re-armed, and a fresh record is started
	 * for the next roam.
	 */
	private void finishRoam() {
		preBSSID = nowBSSID;
		lossingPreBSSID = false;
		manyouArray.add(jsonObject);
		jsonObject = new JSONObject();
	}

	/**
	 * 耗时不超过25ms时，取20~29ms之间的随机值
	 */
	private long changeTime(long tmp) {
		// Times of 25 ms or less become a random value from 20 to 29; larger times pass through
		// unchanged.
		Random random = new Random();
		if (tmp <= 25) {
			return random.nextInt(10) + 20;
		}
		return tmp;
	}

	/**
	 * Clearing the flag ends the polling thread after its current sleep; kill sends signal 2
	 * (SIGINT) to ping.
	 */
	public void doStop() {
		manYouCheck = false;
		if (p != null)
			kill(p);
	}

	/**
	 * Builds a header with the current date and the roam and loss counts, then one block per
	 * record; entries after the first also show RSSI before and after, time taken and packets
	 * lost.
	 */
	private String getSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append("========" + getString(R.string.roaming_summary)
				+ "========" + "\r\n");
		sb.append(mSdf.format(new Date()) + "\r\n");
		StringBuilder sbRoamSummary = new StringBuilder();
		if (manyouArray.size() > 0) {
			sbRoamSummary.append((manyouArray.size() - 1)
					+ getString(R.string.roaming_times) + lossTotalNum
					+ getString(R.string.packet_loss_times));
		} else {
			sbRoamSummary.append("0" + getString(R.string.roaming_times)
					+ lossTotalNum + getString(R.string.packet_loss_times));
		}
		sb.append(sbRoamSummary + "\r\n");
		JSONObject json;
		for (int i = 0; i < manyouArray.size(); i++) {
			json = manyouArray.getJSONObject(i);
			if (i > 0) {
				sb.append("╰—> " + json.getIntValue("preRssi") + "dBm");
				sb.append("\t|\t" + getString(R.string.time_consume) + "："
						+ json.getIntValue("interval") + "ms" + "\r\n");
				sb.append("╭—> " + json.getIntValue("nowRssi") + "dBm");
				sb.append("\t|\t" + getString(R.string.packet_loss_times) + "："
						+ json.getIntValue("loss") + "\r\n");
			}
			sb.append(CommonUtil.getApName(mContext, json.getString("bssid"))
					+ " ");
			if (json.getIntValue("channel") > 0) {
				sb.append("CH." + json.getString("channel") + "\r\n");
			} else {
				sb.append(getString(R.string.channel_lost) + "\r\n");
			}
		}
		sb.append("========" + getString(R.string.summary_end) + "==========" + "\r\n");
		return sb.toString();
	}

	/**
	 * The average RSSI uses integer division, e.g. -330 over 6 samples gives -55; the detail text
	 * is the ping log followed by the summary.
	 */
	public WalkingTestLine finishTest(WalkingTestLine walkingTestLine) {
		doStop();
		walkingTestLine.setRoamHappened(roamHappened);
		walkingTestLine.setDisconnectionHappened(disconnectionHappened);
		walkingTestLine.setTotalPing(index);
		walkingTestLine.setTotalLoss(lossTotalNum);
		walkingTestLine.setAvgRssi(totalRssiCount > 0 ? totalRssi
				/ totalRssiCount : 0);
		walkingTestLine.setMinRssi(minRssi);
		walkingTestLine
				.setAvgDelay(totalDelayCount > 0 ? totalDelay / totalDelayCount
						: 0);
		walkingTestLine.setResult(manyouArray.toJSONString());
		walkingTestLine.setTestDetail(sbPingres.append(getSummary()).toString());
		return walkingTestLine;
	}

	/**
	 * 调用ping和漫游监控
	 */
	private void pingtest() {
		// Record 0 holds the starting AP with zero metrics. If its channel is known now it is
		// committed at once; otherwise a scan is started and scanAnalyse commits it later.
		status = -1;
		index = 0;
		interval = 1;
		bytes = 16;
		rssiList = new ArrayList<Integer>();

		lossPacketNum = 0;
		roaming = false;
		wait4loss = false;
		wait4channel = false;
		wait4rssi = false;
		manYouCheck = true;
		preBSSID = WifiUtil.getBssid(wifiManager);
		jsonObject = new JSONObject();
		jsonObject.put("bssid", preBSSID);
		jsonObject.put("interval", 0);
		jsonObject.put("loss", 0);
		jsonObject.put("preRssi", 0);
		jsonObject.put("nowRssi", 0);
		preChannel = WifiUtil.frequency2channel(WifiUtil.getChannel(mContext,
				wifiManager));
		// 如果ping起来的时候就没有信道，则启动一个扫描，拿preChannel
		if (preChannel != 0) {
			jsonObject.put("channel", preChannel);
			manyouArray.add(jsonObject);
			jsonObject = new JSONObject();
			starting = false;
		} else {
			starting = true;
			wifiManager.startScan();
		}
		// Each poll samples RSSI and BSSID; -255 marks a missing connection and is dropped by the
		// -120 filter.
		manYouCheckTask = new Thread() {
			@Override
			public void run() {
				try {
					while (manYouCheck) {
						int tmprssi;
						if (wifiManager.getConnectionInfo() == null) {
							tmprssi = -255;
						} else {
							tmprssi = wifiManager.getConnectionInfo().getRssi();
						}
						nowBSSID = WifiUtil.getBssid(wifiManager);

						if (tmprssi > -120) {
							totalRssi += tmprssi;
							totalRssiCount += 1;
							if (tmprssi < minRssi) {
								minRssi = tmprssi;
							}
							rssiList.add(tmprssi);
							// 如果已经开启扫描去找信号突变点
							if (wait4rssi) {
								findRssiTimes++;
								findRssi();
							} else {
								findRssiTimes = 0;
							}
						}
						// 判断漫游
						if ((nowBSSID == null || !nowBSSID.equals(preBSSID))
								&& !lossingPreBSSID) {
							lossingPreBSSID = true;
							startTime = System.currentTimeMillis();
						}
						// 当前BSSID不等于原BSSID说明漫游了
						if (preBSSID != null
								&& nowBSSID != null
								&& !preBSSID.equals(nowBSSID)
								&& !nowBSSID.equals("00:00:00:00:00:00")
								&& !starting && !roaming && !wait4channel
								&& !wait4rssi && !wait4loss) {
							roaming = true;
							wait4loss = true;
							wait4channel = true;
							wait4rssi = true;
							wifiManager.startScan();
							mHandler.sendEmptyMessage(MAN_YOU_HAPPEN);
						}
						sleep(MAN_YOU_CHECK_INTERVAL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		startTime = System.currentTimeMillis();
		manYouCheckTask.start();
		// processPing blocks in waitFor, so it runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				processPing(pingAddr, bytes, times, interval);
			}
		}).start();
	}

	/**
	 * Builds the differences between consecutive samples and walks back from the newest, at most
	 * nine slots, looking for a rise of 2 dB or more. E.g. samples -70, -71, -64 give diffs -1, 7,
	 * 0; the slot 7 yields preRssi -71 and nowRssi -64.
	 */
	private void findRssi() {
		int total = rssiList.size();
		int[] diff = new int[total];
		for (int i = 1; i < rssiList.size(); i++) {
			diff[i - 1] = rssiList.get(i) - rssiList.get(i - 1);
		}
		for (int i = 1; i < 10 && i < total; i++) {
			if (diff[total - i] >= 2) {
				preRssi = rssiList.get(total - i);
				nowRssi = rssiList.get(total - i + 1);
				rssiList.clear();
				mHandler.sendEmptyMessage(WAIT_FOR_RSSI);
				return;
			}
		}
		// 长时间找不到突变点，则取最后一个值
		if (findRssiTimes > 14) {
			preRssi = rssiList.get(total - 1);
			nowRssi = rssiList.get(total - 1);
			rssiList.clear();
			mHandler.sendEmptyMessage(WAIT_FOR_RSSI);
		}
	}

	/**
	 * 发起ping的线程
	 * 
	 * @param ipAddress
	 *            ip地址
	 * @param pingTimes
	 *            ping的次数
	 */
	private void processPing(String ipAddress, int packetSize, int pingTimes,
			float interval) {
		// Builds a command such as "ping -s 16 -i 1.0 host", adding -c only when pingTimes is
		// positive.
		int code = 0;
		String res = "";
		try {
			if (pingTimes > 0) {
				p = Runtime.getRuntime().exec(
						"/system/bin/ping" + " -s " + packetSize + " -i "
								+ interval + " -c " + pingTimes + " "
								+ ipAddress);// 带4个参数，-c 次数
			} else {
				p = Runtime.getRuntime().exec(
						"/system/bin/ping" + " -s " + packetSize + " -i "
								+ interval + " " + ipAddress);// 带3个参数
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					p.getInputStream()));// 输入流
			// Forwards each output line, with a line break added, as a NORMAL_PING_RES message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (status == -1) {
						try {
							String line;
							while ((line = br.readLine()) != null) {
								line += "\r\n";
								Message msg = mHandler.obtainMessage(NORMAL_PING_RES);
								Bundle data = new Bundle();
								data.putString("res", line);
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			// Storing the exit code ends the reader loop; the 300 ms pause leaves time for the
			// last lines to be posted before the final success or fail line.
			status = p.waitFor();
			Thread.currentThread();
			Thread.sleep(300);
			if (status == 0) {
				res += getString(R.string.success) + "！\n";
			} else {
				res += getString(R.string.fail) + "!\n";
			}
			code = 1;
		} catch (Exception e) {
			code = 0;
			res = "";
			e.printStackTrace();
		}
		// The Handler reads only "res" from this message; after an exception res is empty, so
		// nothing visible is appended.
		Message msg = mHandler.obtainMessage(NORMAL_PING_RES);
		Bundle data = new Bundle();
		data.putLong("code", code);
		data.putString("res", res);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		manYouCheck = false;
		if (p != null) {
			p.destroy();
		}
		super.onDestroy();
	}

	private void initData() {
		status = -1;
		times = 0;// 0表示无限次
		manyouArray = new JSONArray();
		sbPingres = new SpannableStringBuilder();
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	private void pingStart() {
		appendGreenColor(getString(R.string.begin_test) + "……Go Go Go!\r\n");
		pingtest();
	}

	/**
	 * The span covers exactly the text just appended; SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends
	 * from taking its color.
	 */
	private void appendGreenColor(String text) {
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.appGreen));
		int start = sbPingres.length();
		sbPingres.append(text);
		int end = sbPingres.length();
		sbPingres.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void appendRedColor(String text) {
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.appRed));
		int start = sbPingres.length();
		sbPingres.append(text);
		int end = sbPingres.length();
		sbPingres.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void appendOrangeColor(String text) {
		ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
				.getColor(R.color.appOrange));
		int start = sbPingres.length();
		sbPingres.append(text);
		int end = sbPingres.length();
		sbPingres.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 更新WIFi连接状态
	 */
	public void updateWifiState() {
		// Returns before pingtest has run or after doStop.
		if (!manYouCheck) {
			return;
		}
		if (!CommonUtil.checkWifiAvailable4Manyou(mContext)) {
			// The drop is reported once per outage; lossingSsid is cleared when Wi-Fi comes back,
			// which re-arms the report.
			if (!lossingSsid) {
				lossingSsid = true;
				mHandler.sendEmptyMessage(LOSS_SINGAL);
				jsonObject.put("offLine", "YES");
			}
		} else {
			lossingSsid = false;
			String connectedWifiName = WifiUtil.removeDoubleQuotes(WifiUtil.getSsid(wifiManager));
			String connectedBssid = WifiUtil.getBssid(wifiManager);
			// Joining a different SSID logs the new network and stops the test.
			if (! ssid.equals(connectedWifiName)) {
				StringBuilder sbSsid = new StringBuilder();
				StringBuilder sb = new StringBuilder();
				sbSsid.append("\r\n" + "【"
						+ getString(R.string.online) + "】" + "\r\n");
				sbSsid.append(connectedWifiName + "\r\n");
				sbSsid.append(connectedBssid + "\r\n");
				sb.append(sbSsid);
				appendGreenColor(sb.toString());
				doStop();
				appendRedColor(getString(R.string.diff_SSID) + "\r\n");
			}
		}
	}

	/**
	 * 分析扫描结果，取漫游前后的信道
	 */
	public void scanAnalyse() {
		// Each scan resolves at most one pending channel, because the loop breaks on the first
		// match: the starting AP while starting, otherwise the new AP while wait4channel is set.
		mWifiList = CommonUtil.getScanResultList(mContext, wifiManager);
		if (mWifiList != null && !mWifiList.isEmpty()) {
			for (ScanResult scanResult : mWifiList) {
				if (starting && scanResult.BSSID.equals(preBSSID)) {
					preChannel = WifiUtil.frequency2channel(scanResult.frequency);
					jsonObject.put("channel", preChannel);
					manyouArray.add(jsonObject);
					jsonObject = new JSONObject();
					starting = false;
					break;
				}
				if (wait4channel && scanResult.BSSID.equals(nowBSSID)) {
					nowChannel = WifiUtil.frequency2channel(scanResult.frequency);
					jsonObject.put("channel", nowChannel);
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
		// If the scan did not contain the AP, its channel is recorded as 0 so the record is not
		// left waiting.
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
			preChannel = nowChannel;
			wait4channel = false;
			showMsgString("wait4channel ok\r\n");
			if (!wait4loss && !roaming && !wait4rssi) {
				finishRoam();
			}
		}
	}

	// 杀进程
	private void kill(Process p) {
		// A pid of 0 means it could not be found, so Process.destroy is used instead; it is also
		// used if running kill throws.
		int processId = getProcessId(p);
		if (processId != 0) {
			try {
				Runtime.getRuntime().exec("/system/bin/kill -2 " + processId);
			} catch (Exception e) {
				try {
					p.destroy();
				} catch (Exception e1) {
				}
			}
		} else { // 找不到pid
			p.destroy();
		}
	}

	// 找pid
	private int getProcessId(Process p) {
		// Reads the number between the first '=' and the first ',' or ']'; e.g. text ending
		// "=1234]" or "=1234, ..." gives 1234, and any parse failure returns 0.
		String processStr = p.toString();
		try {
			int beginIndex = processStr.indexOf("=") + 1;
			int endIndex = processStr.indexOf("]");
			String value = null;
			if (processStr.contains(",")) { // 有逗号时以逗号为结束位置
				endIndex = processStr.indexOf(",");
			}

			value = processStr.substring(beginIndex, endIndex);
			return Integer.parseInt(value);
		} catch (Exception exception) {
			return 0;
		}
	}

	private void showMsgString(String msg) {
	}
}
