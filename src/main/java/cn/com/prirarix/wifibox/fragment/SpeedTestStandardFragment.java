/*
 * Runs a three-stage network speed test (latency, then download, then upload), shows progress with
 * a rotating needle, a progress bar and blinking text, and stores each finished run as a database
 * record. The test button calls testBegin, which hands latencyHandler to the latency test. On
 * success, that handler starts the download test with downloadHandler, whose average-speed message
 * starts the upload test with uploadHandler, and the final upload message calls save2DataBase.
 * While the static currentlyRunning flag is false, all three handlers queue copies of their
 * messages, and onStart replays them. onResume picks the test server, polling on a background
 * thread through mHandler while the server lookup is still initializing.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.SpeedTestResultDetailActivity;
import cn.com.prirarix.wifibox.activity.SpeedTestServerListActivity;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.TestSpeedCommit;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.utils.SpeedtestUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.jaredrummler.android.device.DeviceName;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each average is kept in all three units, so the unit spinner can switch the shown results
 * without running the test again.
 */
public class SpeedTestStandardFragment extends Fragment {

	public static final String AUTO_SERVER = "-1";

	private static final String KBS = "kB/s";
	private static final String MBPS = "Mbps";
	private static final String MBS = "MB/s";

	/**
	 * Used as the log tag and also given to the location listener in initLocation.
	 */
	private final String TAG = "QQ";

	private WifiManager mWifiManager;

	/*状态监听器*/
	public interface OnUpdateTestStatus {
		public void updateTestStatus(boolean testing);
	}

	public static SpeedTestStandardFragment newInstance() {
		return new SpeedTestStandardFragment();
	}

	//区域定位客户端
	private  AMapLocationClient mLocationClient = null;
    /**
     * Set in onAttach from the host context.
     */
    private OnUpdateTestStatus mListener = null;

	/**
	 * This is static, so it is shared by every instance of this fragment. The result handlers
	 * hold back results while it is false and replay them in onStart.
	 */
	private static boolean currentlyRunning;
	/**
	 * Copies of handler messages that arrived while currentlyRunning was false, kept in arrival
	 * order; onStart drains the list from the front. Copies are needed because the Looper recycles
	 * the original Message once handleMessage returns.
	 */
	private final List<Message> mPendingResults = new ArrayList<Message>();
	/**
	 * Static, so one instance's onDetach clears it for all; onCreateView loads it again from the
	 * asset.
	 */
	private static Typeface mTextFont;

	private DecimalFormat df = new DecimalFormat("0.00");

	private TextView tvDelayed;
	private TextView tvDownloadSpeed;
	private TextView tvUploadSpeed;

	private RelativeLayout mRLProgress;
	private ImageView mIVPhone;
	private ImageView mIVServer;
	private RoundCornerProgressBar mProgess;

	private AlphaAnimation alphaAnimation1;

	/**
	 * Set by refreshServerName from the selected server's "url". It is used by all three tests and
	 * is stored as the preferred server after a positive download average.
	 */
	private String serverUrl;

	/**
	 * Set in testBegin and formatted into the "time" field of both the saved record and the detail
	 * JSON.
	 */
	private Date mTestDate;
	private SimpleDateFormat mDateformat;

	/**
	 * Mirrors what is reported to mListener: true from testBegin until the latency test fails or
	 * save2DataBase runs.
	 */
	private boolean testing;
	/**
	 * Passed to every SpeedtestUtil test; nothing in this class ever sets it to true.
	 */
	private boolean isLocal = false;

	private TestSpeedCommit testSpeedCommit;

	private Button mBtnTestSpeed;
	private ImageView mIvSpeed;

	/**
	 * Result codes that checkServer's polling thread posts to mHandler.
	 */
	private static final int SERVER_INIT_FINISH = 6;
	private static final int SERVER_INIT_ERROR = 7;

	private Button mBTDetail;

	private Spinner spinner;
	private TextView mTVServer;
	private ImageView mIVServerList;

	/**
	 * Holds the Context that onItemSelected uses to store the chosen unit.
	 */
	private Context  SPEED_UNIT;

	private TextView mTVDownLoad;
	private TextView mTVUpLoad;
	private String downloadResult;
	private String uploadResult;

	/**
	 * Download average as display strings in Mbps, MB/s and kB/s, each rounded to two decimals.
	 * They stay null until the first download average arrives. The spinner listener shows them
	 * only when the matching upload string of the same unit is also set.
	 */
	private String downloadMbps;
	private String downloadMBS;
	private String downloadKBS;

	/**
	 * Upload counterparts of the download strings, filled when the upload average arrives.
	 */
	private String uploadMbps;
	private String uploadMBS;
	private String uploadKBS;

	/**
	 * Static, so each new view overwrites it. onDestroy dismisses and nulls it, and mHandler skips
	 * its work while it is null.
	 */
	private static ProgressDialog pDialog;

	private LinearLayout mLLButtons;
	/**
	 * ISP name and external IP come from getIspInfo in refreshServerName, and mLocation from
	 * mLocationHandler. Until then they are null and are stored as null.
	 */
	private String mIsp = null;
	private String mLocation = null;
	private String mIp = null;
	private TextView mExIp;

	/**
	 * Server list JSON from SpeedTestLookup. While it is empty, tapping the server-list icon only
	 * shows a snackbar.
	 */
	private String mServerListStr = null;

	/**
	 * Receives location results posted by MyAMapLocationListener. For what 0 it takes the
	 * AMapLocation's description as mLocation; for what 1 it records nothing. Both cases stop the
	 * client, which testBegin starts again for each test.
	 */
	private final Handler mLocationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					AMapLocation location = (AMapLocation) msg.obj;
					mLocationClient.stopLocation();
					mLocation = location.getDescription();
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
	 * Builds the listener that posts to mLocationHandler. Called from onCreate, so mLocationClient
	 * exists before testBegin and onDestroy use it.
	 */
	private void initLocation() {
		MyAMapLocationListener amapLocationListener = new MyAMapLocationListener(mLocationHandler, TAG);
		mLocationClient = LocationUtil.initLocationClient(this.getContext(), amapLocationListener);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is already set here because onAttach runs before onCreate.
		mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		initLocation();
	}

	/**
	 * -1 until save2DataBase stores the id returned by the insert; the detail button sends it as
	 * "_id".
	 */
	private long mRecordId = -1;

	/**
	 * Created in initSpeedTestHandler before the view is returned, so they exist before the test
	 * button can be tapped.
	 */
	Handler latencyHandler;
	Handler downloadHandler;
	Handler uploadHandler;

	/**
	 * Current needle angle in degrees. startAnimation rotates from it, and clearStartPos resets it
	 * to 0 between stages.
	 */
	private long begin = 0;
    /**
     * Set in onAttach and nulled in onDetach; the test handlers drop messages outright once it is
     * null.
     */
    private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shown by refreshServer while the server lookup is still initializing, and hidden by
		// mHandler.
		pDialog = new ProgressDialog(mContext);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getString(R.string.wait));
		pDialog.setMessage(getString(R.string.please_wait));
		pDialog.setIndeterminate(false);
		pDialog.setCanceledOnTouchOutside(false);

		View mView = inflater.inflate(R.layout.fragment_speed_test_standard, container, false);

		mExIp = (TextView) mView.findViewById(R.id.externalnetworkip);

		mRLProgress = (RelativeLayout) mView.findViewById(R.id.relativeLayout_progress);
		mIVPhone = (ImageView) mView.findViewById(R.id.imageView_phone);
		mIVServer = (ImageView) mView.findViewById(R.id.imageView_server);

		mProgess = (RoundCornerProgressBar) mView.findViewById(R.id.progress);
		mProgess.setProgressColor(getResources().getColor(R.color.appGreen));
		mProgess.setProgressBackgroundColor(getResources().getColor(R.color.gray245));
		// Each intermediate speed message adds 0.5, so twenty updates fill the bar (10 / 0.5 =
		// 20); each stage resets it to 0.
		mProgess.setMax(10);

		df.setRoundingMode(RoundingMode.HALF_UP);

		testSpeedCommit = new TestSpeedCommit(mContext);
		// Two-digit year, then 24-hour time; used for the "time" field.
		mDateformat = new SimpleDateFormat("yy/MM/dd HH:mm");

		mIvSpeed = (ImageView) mView.findViewById(R.id.iv_needle);

		mTVServer = (TextView) mView.findViewById(R.id.tv_server);

		mTextFont = Typeface.createFromAsset(mContext.getAssets(), "Robot_Light.ttf");
		tvDelayed = (TextView) mView.findViewById(R.id.tv_delayed);
		tvDelayed.setTypeface(mTextFont);
		tvDownloadSpeed = (TextView) mView.findViewById(R.id.tv_download_speed);
		tvDownloadSpeed.setTypeface(mTextFont);
		tvUploadSpeed = (TextView) mView.findViewById(R.id.tv_upload_speed);
		tvUploadSpeed.setTypeface(mTextFont);

		mLLButtons = (LinearLayout) mView.findViewById(R.id.linearLayout_buttons);

		mBTDetail = (Button) mView.findViewById(R.id.btn_detail);
		// Builds the same fields that save2DataBase stores, from the current text fields, and
		// opens the detail activity with them as a JSON string. Unlike save2DataBase, it leaves
		// internal_ip empty when WiFi is not active.
		mBTDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject data = new JSONObject();
				data.put("_id", mRecordId);
				data.put("time", mDateformat.format(mTestDate));
				if (CommonUtil.isWifiActive(mContext.getApplicationContext())) {
					String ssid = mWifiManager.getConnectionInfo().getSSID();
					String bssid = mWifiManager.getConnectionInfo().getBSSID();
					data.put("type", 0);
					data.put("ssid", WifiUtil.removeDoubleQuotes(ssid));
					data.put("bssid", bssid);
					// Converts the DHCP integer address to dotted form and also keeps it in
					// mInternalIp.
					mInternalIp = ClassPathResource.intToIp(mWifiManager.getDhcpInfo().ipAddress);
					data.put("internal_ip", mInternalIp);
				} else {
					data.put("type", 2);
					data.put("ssid", "");
					data.put("bssid", "");
					data.put("internal_ip", "");
				}
				// Appends the suffix for the stored unit to the shown number. For a stored value
				// matching none of the three, both speed keys are left out.
				String UNIT = SpeedTestSettingData.readUNIT(mContext);
				if (UNIT.equals("Mbps")) {
					data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitMbps);
					data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitMbps);
				} else if (UNIT.equals("MB/s")){
					data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitMBS);
					data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitMBS);
				} else if (UNIT.equals("kB/s")){
					data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitKBS);
					data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitKBS);
				}
				data.put("ping", tvDelayed.getText().toString() + CommonUtil.latencyUnit);
				data.put("location", mLocation);
				data.put("isp_name", mIsp);
				data.put("phone_type", DeviceName.getDeviceName());
				data.put("external_ip", mIp);
				Intent intent = new Intent(mContext, SpeedTestResultDetailActivity.class);
				intent.putExtra("json", data.toString());
				startActivity(intent);
			}
		});

		mBtnTestSpeed = (Button) mView.findViewById(R.id.btn_testspeed);
		// On WiFi the test starts at once; on cellular it starts only after the user confirms in a
		// dialog; with neither connection a snackbar asks for WiFi.
		mBtnTestSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					Snackbar.make(v, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
				}
			}
		});

		spinner = (Spinner) mView.findViewById(R.id.spinner);
		mTVDownLoad = (TextView)mView.findViewById(R.id.tv_download_test);
		mTVUpLoad = (TextView)mView.findViewById(R.id.tv_upload_test);

		downloadResult = tvDownloadSpeed.getText().toString();
		uploadResult = tvUploadSpeed.getText().toString();

			// Positions 0, 1 and 2 are matched to Mbps, MB/s and kB/s. onItemSelected stores the
			// entry text itself, so the spinner entries must be in this order.
			String unit = SpeedTestSettingData.readUNIT(mContext);
			if(unit.equals("Mbps")){
				spinner.setSelection(0);
			}else if(unit.equals("MB/s")){
				spinner.setSelection(1);
			}else if(unit.equals("kB/s")){
				spinner.setSelection(2);
			}

		// Stores the selected entry text as the unit and reads it back. It relabels both unit
		// captions and, if both averages exist, swaps in the precomputed strings, so a finished
		// result can be shown in any unit without recomputing.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SPEED_UNIT = getContext();
				String esSelectedItem = (String)spinner.getItemAtPosition(position);
				SpeedTestSettingData.writeUNIT(SPEED_UNIT, esSelectedItem);
				String unit = SpeedTestSettingData.readUNIT(mContext);
				if(unit.equals("Mbps")){
					mTVDownLoad.setText("Mbps");
					mTVUpLoad.setText("Mbps");
					if(downloadMbps != null && uploadMbps != null) {
						tvDownloadSpeed.setText(downloadMbps);
						tvUploadSpeed.setText(uploadMbps);
					}
				}else if(unit.equals("MB/s")){
					mTVDownLoad.setText("MB/s");
					mTVUpLoad.setText("MB/s");
					if(downloadMBS != null && uploadMBS != null) {
						tvDownloadSpeed.setText(downloadMBS);
						tvUploadSpeed.setText(uploadMBS);
					}

				}else if(unit.equals("kB/s")){
					mTVDownLoad.setText("kB/s");
					mTVUpLoad.setText("kB/s");
					if(downloadKBS != null && uploadKBS != null) {
						tvDownloadSpeed.setText(downloadKBS);
						tvUploadSpeed.setText(uploadKBS);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

        mIVServerList = (ImageView) mView.findViewById(R.id.imageView_server_list);
        mIVServerList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// The list is only available after refreshServerName has filled mServerListStr.
				if (!TextUtils.isEmpty(mServerListStr)) {
					Intent intent = new Intent(mContext, SpeedTestServerListActivity.class);
					intent.putExtra("json", mServerListStr);
					startActivity(intent);
				} else {
					Snackbar.make(v, getString(R.string.server_is_empty2), Snackbar.LENGTH_SHORT).show();
				}
			}
		});

		// Runs the server lookup initialization off the main thread. refreshServer in onResume
		// then sees isIniting and starts polling with checkServer.
		if (SpeedTestLookup.getInstance().isWait2BInited()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					SpeedTestLookup.getInstance().init(mContext);
				}
			});
			thread.start();
		}

		// Must run before the view is returned, since the button listeners above hand these
		// handlers to SpeedtestUtil.
		initSpeedTestHandler();

		testing = false;
		if (mListener != null) mListener.updateTestStatus(false);

		return mView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast if the host cannot receive test status updates.
		if(context instanceof OnUpdateTestStatus) {
			mListener = (OnUpdateTestStatus)context;
		}else {
			throw new RuntimeException(context.toString() + " must implement OnUpdateTestStatus");
		}
        mContext = context;
	}

	/**
	 * Reads the saved selected-server JSON and shows "name,sponsor", for example name "X" and
	 * sponsor "Y" give "X,Y". It also takes the server url, the server list and the ISP and IP
	 * info. With no saved server, it marks the lookup as failed and shows an error dialog instead.
	 */
	private void refreshServerName() {
		String jsonStr = CommonUtil.getSelectServerJson(mContext);
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject jo = JSONObject.parseObject(jsonStr);
			String serverNameString = jo.getString("name") + "," + jo.getString("sponsor");
			mTVServer.setText(serverNameString);
			mServerListStr = SpeedTestLookup.getInstance().getServerListString();
			serverUrl = jo.getString("url");
			Map<String, String> ispInfo = SpeedTestLookup.getInstance().getIspInfo(mContext);
			mIp = ispInfo.get("ip");
			mIsp = ispInfo.get("isp");
		} else {
			SpeedTestLookup.getInstance().initError();
			mTVServer.setText(getString(R.string.speedtest_server_init_error));
			new AlertDialog.Builder(mContext)
					.setMessage(getString(R.string.speedtest_server_init_error_msg))
					.setPositiveButton(getString(R.string.ok), null)
					.show();
		}
	}

	/**
	 * Shows the external IP first. If the lookup is still initializing, it waits with the progress
	 * dialog via checkServer; otherwise it reads the server at once.
	 */
	private void refreshServer() {
		Map<String, String> ispInfo = SpeedTestLookup.getInstance().getIspInfo(mContext);
		mExIp.setText(getString(R.string.external_ip) + ispInfo.get("ip"));
		if (SpeedTestLookup.getInstance().isIniting()) {
			pDialog.setMessage(getString(R.string.is_optimize_server));
			pDialog.show();
			checkServer();
		} else {
			refreshServerName();
		}
	}

	/**
	 * Polls every 500 ms, up to 20 times (about 10 s), while the lookup is initializing. It then
	 * reports by whether a selected server is saved, not by whether initialization ended, so a
	 * timeout with a saved server still counts as finished. An interrupted sleep does not advance
	 * the count.
	 */
	private void checkServer() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int init_count = 0;
				while (init_count < 20 && SpeedTestLookup.getInstance().isIniting()) {
					try {
						Thread.sleep(500);
						init_count++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String jsonStr = CommonUtil.getSelectServerJson(mContext);
				if (TextUtils.isEmpty(jsonStr)) {
					mHandler.sendEmptyMessage(SERVER_INIT_ERROR);
				} else {
					mHandler.sendEmptyMessage(SERVER_INIT_FINISH);
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on every resume, so the server name and IP are refreshed after returning from the
	 * server list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshServer();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // From here on, handler messages are dropped rather than queued.
        mContext = null;
		mTextFont = null;
	}

	/**
	 * The three handlers share one guard: while stopped they queue copies for onStart, and once
	 * the context is gone or the activity is finishing they drop the message.
	 */
	private void initSpeedTestHandler() {
		latencyHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {

				// Messages that arrive while the fragment is stopped are kept and replayed in
				// onStart. Those that arrive once it is detached or its activity is finishing are
				// dropped and never replayed. In that case the stage that would follow, or the
				// save, does not run.
				if (!currentlyRunning || mContext == null) {
					// Message.obtain(msg) copies what, data and target, which onStart needs to
					// dispatch the copy later.
					if (mContext != null) mPendingResults.add(Message.obtain(msg));
					return;
				}

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				Bundle data = msg.getData();

				boolean success = data.getBoolean("SUCCESS");

				if (success) {
					String minPing = data.getString("MIN_PING");

					Log.d(TAG, minPing + " ms[min]");

					tvDelayed.setText(minPing);
					tvDelayed.setTextColor(getResources().getColor(R.color.green0d));

					// Switches the display to the download stage: reversed progress, server-side
					// icon lit, and the download text blinking.
					mRLProgress.setVisibility(View.VISIBLE);
					mProgess.setReverse(true);
					mProgess.setProgress(0);

					mIVPhone.setImageResource(R.drawable.speedtest_client_off);
					mIVServer.setImageResource(R.drawable.speedtest_sever_on);
					shining(tvDownloadSpeed);

					SpeedtestUtil.downloadTest(mContext,serverUrl, isLocal, downloadHandler, 10);
				} else {
					// A failed latency test restores the buttons and reports not-testing, but
					// saves no record.
					mLLButtons.setVisibility(View.VISIBLE);
					mIVServerList.setVisibility(View.VISIBLE);
					testing = false;
					if (mListener != null) mListener.updateTestStatus(false);

					tvDelayed.setText(getString(R.string.untested));
					tvDelayed.setTextColor(getResources().getColor(R.color.speed_testing));

					new AlertDialog.Builder(mContext)
							.setTitle(getString(R.string.atten))
							.setMessage(getString(R.string.fail_connect_serve))
							.setPositiveButton(getString(R.string.i_known), null)
							.show();

				}
			}
		};

		downloadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (!currentlyRunning || mContext == null) {
					if (mContext != null) mPendingResults.add(Message.obtain(msg));
					return;
				}

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// Locale.US keeps a dot as the decimal separator, which Double.parseDouble needs.
				// The format and parse round-trip rounds to two decimals and then drops trailing
				// zeros, so 2.5 shows as "2.5", not "2.50".
				NumberFormat decimalFormat  = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
				Bundle data = msg.getData();
				switch (msg.what) {
					// intermediate speed update
					case 3586:
						// The raw SPEED_TEMP is shown as-is for Mbps, divided by 8 for MB/s and
						// multiplied by 128 (1024 / 8) for kB/s. For example, 16 becomes 2.0 under MB/s. The
						// unit is read again on every message, so changing the spinner mid-test
						// changes the scale of later updates.
						Double speedTemp = null;
						String UNIT = SpeedTestSettingData.readUNIT(mContext);
						if(UNIT.equals("Mbps")){
							speedTemp = data.getDouble("SPEED_TEMP");
						}else if(UNIT.equals("MB/s")){
							speedTemp = (data.getDouble("SPEED_TEMP"))/8;
						}else if(UNIT.equals("kB/s")){
							speedTemp = (data.getDouble("SPEED_TEMP"))*128;
						}

						// An infinite value leaves the text and needle unchanged, but the progress
						// bar still advances below.
						if (!speedTemp.isInfinite()) {
							double tempSpeedMbps = Double.parseDouble(decimalFormat.format(speedTemp));
							Log.d(TAG, "TEMP " + tempSpeedMbps + CommonUtil.speedUnit);
							// The needle always uses the raw value times 1024, whatever unit is
							// selected. For example, 16 gives 16384, which getDuShu maps to 120 +
							// 6144/10240 × 30 = 138 degrees.
							startAnimation(data.getDouble("SPEED_TEMP") * 1024, 0);
							tvDownloadSpeed.setText(String.valueOf(tempSpeedMbps));

						}

						mProgess.setProgress(mProgess.getProgress() + 0.5f);
						break;

					// average speed, test finished
					case 3585:
						// Example with SPEED_AVG 16: the stored strings become "16.0" for Mbps,
						// "2.0" for MB/s (16 / 8) and "2048.0" for kB/s (16 × 128).
						Double speedAvg = null;
						String UNIT2 = SpeedTestSettingData.readUNIT(mContext);
						if(UNIT2.equals("Mbps")){
							speedAvg = data.getDouble("SPEED_AVG");
						}else if(UNIT2.equals("MB/s")){
							speedAvg = (data.getDouble("SPEED_AVG"))/8;
						}else if(UNIT2.equals("kB/s")){
							speedAvg = (data.getDouble("SPEED_AVG"))*128;
						}

						if (!speedAvg.isInfinite()) {
							double speedAvgMbps = Double.parseDouble(decimalFormat.format(speedAvg));
							Log.d(TAG, "AVG " + speedAvgMbps + CommonUtil.speedUnit);
							// The next stage's needle animation starts again from 0 degrees.
							clearStartPos();

							downloadMbps = String.valueOf(Double.parseDouble(decimalFormat.format(data.getDouble("SPEED_AVG"))));
							downloadMBS = String.valueOf(Double.parseDouble(decimalFormat.format((data.getDouble("SPEED_AVG"))/8)));
							downloadKBS = String.valueOf(Double.parseDouble(decimalFormat.format((data.getDouble("SPEED_AVG"))*128)));

							tvDownloadSpeed.setText(String.valueOf(speedAvgMbps));
							tvDownloadSpeed.setTextColor(getResources().getColor(R.color.green0d));

							// Only a positive download average marks this server as the one last
							// used with success.
							if (speedAvg > 0) {
								Log.d(TAG, "record speedtest server: " + serverUrl);
								SpeedTestSettingData.writeExServer(mContext, serverUrl);
							}
						}

						// Stops the blinking on the download text and turns the display toward the
						// upload stage before the upload test starts.
						tvDownloadSpeed.clearAnimation();
						alphaAnimation1.cancel();
						mIVPhone.setImageResource(R.drawable.speedtest_client_on);
						mIVServer.setImageResource(R.drawable.speedtest_sever_off);
						mProgess.setReverse(false);
						mProgess.setProgress(0);
						shining(tvUploadSpeed);

						SpeedtestUtil.uploadTest(serverUrl, isLocal, uploadHandler, 10);
						break;
					// error
					case 3587:
						// A download error skips the upload test and saves a record with whatever
						// the text fields show, so the upload stays at its untested text.
						tvDownloadSpeed.clearAnimation();
						alphaAnimation1.cancel();

						save2DataBase();

						new AlertDialog.Builder(mContext)
								.setTitle(getString(R.string.atten))
								.setMessage(getString(R.string.fail_connect_serve))
								.setPositiveButton(getString(R.string.i_known), null)
								.show();
						break;
					default:
						break;

				}

			}
		};

		// Mirrors downloadHandler, except that a finished upload ends the run by saving the record
		// instead of starting another stage.
		uploadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (!currentlyRunning || mContext == null) {
					if (mContext != null) mPendingResults.add(Message.obtain(msg));
					return;
				}

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				NumberFormat decimalFormat  = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
				Bundle data = msg.getData();
				switch (msg.what) {
					case 3586:
						Double speedTemp2 = null;
						String UNIT3 = SpeedTestSettingData.readUNIT(mContext);
						if(UNIT3.equals("Mbps")){
							speedTemp2 = data.getDouble("SPEED_TEMP");
						}else if(UNIT3.equals("MB/s")){
							speedTemp2 = (data.getDouble("SPEED_TEMP"))/8;
						}else if(UNIT3.equals("kB/s")){
							speedTemp2 = (data.getDouble("SPEED_TEMP"))*128;
						}

						if (!speedTemp2.isInfinite()) {
							double tempSpeedMbps = Double.parseDouble(decimalFormat.format(speedTemp2));
							Log.d(TAG, "SPEED_TEMP " + tempSpeedMbps + CommonUtil.speedUnit);
							startAnimation(data.getDouble("SPEED_TEMP") * 1024, 0);
							tvUploadSpeed.setText(String.valueOf(tempSpeedMbps));
						}

						mProgess.setProgress(mProgess.getProgress() + 0.5f);
						break;
					case 3585:
						Double speedAvg2 = null;
						String UNIT4 = SpeedTestSettingData.readUNIT(mContext);
						if(UNIT4.equals("Mbps")){
							speedAvg2 = data.getDouble("SPEED_AVG");
						}else if(UNIT4.equals("MB/s")){
							speedAvg2 = (data.getDouble("SPEED_AVG"))/8;
						}else if(UNIT4.equals("kB/s")){
							speedAvg2 = (data.getDouble("SPEED_AVG"))*128;
						}

						if (!speedAvg2.isInfinite()) {
							double speedAvgMbps = Double.parseDouble(decimalFormat.format(speedAvg2));
							Log.d(TAG, "AVG " + speedAvgMbps + CommonUtil.speedUnit);
							clearStartPos();

							uploadMbps = String.valueOf(Double.parseDouble(decimalFormat.format(data.getDouble("SPEED_AVG"))));
							uploadMBS = String.valueOf(Double.parseDouble(decimalFormat.format((data.getDouble("SPEED_AVG"))/8)));
							uploadKBS = String.valueOf(Double.parseDouble(decimalFormat.format((data.getDouble("SPEED_AVG"))*128)));

							tvUploadSpeed.setText(String.valueOf(speedAvgMbps));
							tvUploadSpeed.setTextColor(getResources().getColor(R.color.green0d));

						}

						tvUploadSpeed.clearAnimation();
						alphaAnimation1.cancel();
						// Saves only after the text fields hold the final averages, because
						// save2DataBase reads the speeds from them.
						save2DataBase();
						break;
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
					default:
						break;
				}

			}
		};
	}

	// 设置fragment是否正在运行
	@Override
	public void onStart() {
		super.onStart();
		currentlyRunning = true;
		while (!mPendingResults.isEmpty()) {
			Message pending = mPendingResults.remove(0);
			pending.getTarget().dispatchMessage(pending);
		}
	}

	// 设置fragment是否正在运行
	@Override
	public void onStop() {
		super.onStop();
		// Static, so stopping any instance makes every instance's handlers start queuing.
		currentlyRunning = false;
	}

    /**
     * Starts a location fix and the latency test, hides the buttons, and resets all three result
     * texts to the untested text. serverUrl must already be set by refreshServerName.
     */
    private void testBegin() {
		mLocationClient.startLocation();
        mTestDate = new Date();
        testing = true;
        if (mListener != null) mListener.updateTestStatus(true);

        mLLButtons.setVisibility(View.GONE);
        mIVServerList.setVisibility(View.GONE);

        SpeedtestUtil.latencyTest(serverUrl, isLocal, latencyHandler);
        tvDelayed.setText(getString(R.string.untested));
        tvDelayed.setTextColor(getResources().getColor(R.color.speed_testing));

        tvUploadSpeed.setText(getString(R.string.untested));
        tvUploadSpeed.setTextColor(getResources().getColor(R.color.speed_testing));

        tvDownloadSpeed.setText(getString(R.string.untested));
        tvDownloadSpeed.setTextColor(getResources().getColor(R.color.speed_testing));
    }

	private String mInternalIp;

	/**
	 * Builds the record from the current text fields, each with its unit suffix. When WiFi is not
	 * active, internal_ip comes from CommonUtil.getHostIP. After the insert it keeps the new id
	 * for the detail button, shows the restart and detail buttons, hides the progress bar and
	 * reports not-testing.
	 */
	private void save2DataBase() {
		ContentValues data = new ContentValues();
		data.put("time", mDateformat.format(mTestDate));

		// test type
		if (CommonUtil.isWifiActive(mContext.getApplicationContext())) {

			String ssid = mWifiManager.getConnectionInfo().getSSID();
			String bssid = mWifiManager.getConnectionInfo().getBSSID();

			data.put("type", 0);
			data.put("ssid", WifiUtil.removeDoubleQuotes(ssid));
			data.put("bssid", bssid);
			mInternalIp = ClassPathResource.intToIp(mWifiManager.getDhcpInfo().ipAddress);
			data.put("internal_ip", mInternalIp);
		} else {
			data.put("type", 2);
			data.put("ssid", "");
			data.put("bssid", "");
			data.put("internal_ip", CommonUtil.getHostIP());

		}
		String UNIT = SpeedTestSettingData.readUNIT(mContext);
		if (UNIT.equals("Mbps")) {
			data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitMbps);
			data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitMbps);
		} else if(UNIT.equals("MB/s")) {
			data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitMBS);
			data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitMBS);
		} else if(UNIT.equals("kB/s")) {
			data.put("upload_speed", tvUploadSpeed.getText().toString() + CommonUtil.speedUnitKBS);
			data.put("download_speed", tvDownloadSpeed.getText().toString() + CommonUtil.speedUnitKBS);
		}
		data.put("ping", tvDelayed.getText().toString() + CommonUtil.latencyUnit);

		data.put("location", mLocation);
		data.put("isp_name", mIsp);
		data.put("phone_type", DeviceName.getDeviceName());
		data.put("external_ip", mIp);

		// Returns the row id that the detail button later sends as "_id".
		mRecordId = testSpeedCommit.insert(data);

		mBtnTestSpeed.setText(getString(R.string.restart_speedtest));
		mLLButtons.setVisibility(View.VISIBLE);
		mIVServerList.setVisibility(View.VISIBLE);
		mBTDetail.setVisibility(View.VISIBLE);
		mRLProgress.setVisibility(View.GONE);
		testing = false;

		if (mListener != null) mListener.updateTestStatus(false);
	}

	private void clearStartPos() {
		begin = 0;
	}

	/**
	 * Makes the text blink between 10% and full opacity every 500 ms, repeating without end. The
	 * animation is kept in alphaAnimation1 so the handlers can cancel the latest one.
	 */
	private void shining(TextView textView) {

		alphaAnimation1 = new AlphaAnimation(0.1F, 1.0F);
		alphaAnimation1.setDuration(500L);
		alphaAnimation1.setRepeatCount(-1);
		alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
		textView.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	/**
	 * Rotates the needle from the last angle reached to the angle for this speed. The caller
	 * passes the speed in Mbps times 1024, which is the scale getDuShu expects. Both flag
	 * branches use the same 500 ms.
	 */
	protected void startAnimation(double Mbps, int flag) {
		int toDegrees = getDuShu(Mbps);
		AnimationSet as = new AnimationSet(true);
		// Pivot type 1 is RELATIVE_TO_SELF, so with 0.5 for both axes the needle turns about its
		// own centre. fillAfter keeps it at the final angle between updates.
		RotateAnimation ra = new RotateAnimation(begin, toDegrees, 1, 0.5F, 1, 0.5F);
		if (flag == 0) {
			ra.setDuration(500L);
		} else {
			ra.setDuration(500L);
		}
		ra.setFillAfter(true);
		as.addAnimation(ra);
		mIvSpeed.startAnimation(as);
		// Remembers the reached angle so the next update continues from here instead of jumping
		// back.
		begin = toDegrees;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismissing before nulling avoids leaving the static dialog attached to a destroyed
		// window.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}

		// Makes mHandler ignore a checkServer result that arrives after destruction.
		mThreadAlive = false;
		mIvSpeed.clearAnimation();
		mIvSpeed.setImageResource(0);

		mLocationClient.onDestroy();

		System.gc();
	}

	// piecewise mapping of the speed value (x1024) to the needle angle, 30 degrees per segment, capped at 240
	public int getDuShu(double Mbps) {
		double result = 0;
		if (Mbps >= 0 && Mbps <= 1024) {
			result = Mbps/1024 * 30;
		} else if (Mbps > 1024 && Mbps <= 2048) {
			result = 30 + ((Mbps - 1024) / 1024) * 30;
		} else if (Mbps > 2048 && Mbps <= 5120) {
			result = 60 + ((Mbps - 2048) / 3072) * 30;
		} else if (Mbps > 5120 && Mbps <= 10240) {
			result = 90 + ((Mbps - 5120) / 5120) * 30;
		} else if (Mbps > 10240 && Mbps <= 20480) {
			result = 120 + ((Mbps - 10240) / 10240) * 30;
		} else if (Mbps > 20480 && Mbps <= 51200) {
			result = 150 + ((Mbps - 20480) / 30720) * 30;
		} else if (Mbps > 51200 && Mbps <= 81920) {
			result = 180 + ((Mbps - 51200) / 30720) * 30;
		} else if (Mbps > 81920 && Mbps <= 102400) {
			result = 210 + ((Mbps - 81920) / 20480) * 30;
		} else {
			result = 240;
		}

		// The cast truncates, so 15.9 becomes 15.
		return (int)result;

	}

	/**
	 * Handles checkServer's result on the main thread. Both cases hide the dialog, and they do
	 * nothing once onDestroy has cleared mThreadAlive or pDialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mThreadAlive == false) return;
			switch (msg.what) {
				case SERVER_INIT_FINISH:
					if (pDialog != null) {
						pDialog.hide();
						refreshServerName();
					}
					break;

				case SERVER_INIT_ERROR:
					if (pDialog != null) {
						pDialog.hide();
						mTVServer.setText(getString(R.string.speedtest_server_init_error));
						new AlertDialog.Builder(mContext)
								.setMessage(getString(R.string.speedtest_server_init_error_msg))
								.setPositiveButton(getString(R.string.ok), null)
								.show();
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Cleared only in onDestroy; gates mHandler.
	 */
	private boolean mThreadAlive = true;
}
