/*
 * Drives the app's main screen: a navigation drawer, a tab pager with Wi-Fi and toolbox pages plus
 * a discover page in the Chinese locale, and a set of background syncs started from onCreate.
 * Wi-Fi broadcasts reach the first two pages through the updateWifiState fields, which the pager
 * adapter fills when it builds those fragments and the receiver reads. The OUI text refresh runs
 * as a chain: syncOuiTxtFromHit sends the local file's MD5 to the server, okhttpPost reads the
 * answer, downloadOuiWirelessTxtHit picks the target file, and downloadfile writes it on a new
 * thread. The static progress dialog and the UPDATE_OUI_*_ING flags are shared across that chain.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ExperiencePlan;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.DiscoverFragment;
import cn.com.prirarix.wifibox.fragment.ToolBoxFragment;
import cn.com.prirarix.wifibox.fragment.WifiMainFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.Util;
import cn.com.prirarix.wifibox.version.UpdateManager;
import cn.com.prirarix.wifibox.version.asytask.IsUpdateAsyTask;

import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.android.device.DeviceName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends PermissionMgrActivity{

	/**
	 * Taken from the runtime class, so a subclass would log under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Every OUI URL in this class is Property.server applied to this base, followed by one of the
	 * paths below.
	 */
	private static final String WIFIM_URL_OUI_EN = "https://oui.vendor.example/";
	/**
	 * The "need" paths end in "md5=" so the local file's hash can be appended; the "download"
	 * paths are appended to the base unchanged.
	 */
	public static final String OUI_OTHER_NEED_URL_EN = "wmg/api/needDownloadOther?md5=";
	public static final String OUI_OTHER_DOWNLOAD_URL_EN = "wmg/api/download/OtherTxt/";
	public static final String OUI_WIRELESS_NEED_URL_EN = "wmg/api/needDownloadWireless?md5=";
	public static final String OUI_WIRELESS_DOWNLOAD_URL_EN = "wmg/api/download/WirelessTxt/";
	/**
	 * 广播接收器
	 */
	public class WifiStateReceiver extends BroadcastReceiver {

		/**
		 * Both actions lead to the same refresh on each page. The null checks are needed because
		 * each field is set only once the adapter has built that page's fragment. The receiver is
		 * registered in onResume and unregistered in onPause, so updates arrive only while the
		 * activity is in the foreground.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				if(mUpdateInterfaceWifi != null) mUpdateInterfaceWifi.updateWifiState();				
				if(mUpdateInterfaceBox != null) mUpdateInterfaceBox.updateWifiState();
				
			} else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				if(mUpdateInterfaceWifi != null) mUpdateInterfaceWifi.updateWifiState();	
				if(mUpdateInterfaceBox != null) mUpdateInterfaceBox.updateWifiState();			
			}	
		}
	}
	
	/**
	 * getItem casts WifiMainFragment and ToolBoxFragment to this type, so those fragments must
	 * implement it or the cast throws ClassCastException.
	 */
	public interface updateWifiState{
		void updateWifiState();
	}
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private WifiManager mWifiManager;
	/**
	 * A single receiver instance is registered and unregistered again on each resume and pause
	 * cycle.
	 */
	private WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
	/**
	 * Listeners for page 0 and page 1. Each stays null until SectionsPagerAdapter.getItem creates
	 * that page.
	 */
	private updateWifiState mUpdateInterfaceWifi = null;
	private updateWifiState mUpdateInterfaceBox = null;
	/**
	 * Kept so that finish() can cancel the version check if it is still running.
	 */
	private IsUpdateAsyTask mTask;

	private DrawerLayout mDrawer;
	private TextView mTVAccount;
	private TextView mTVDeviceName;
	private ImageView mIVAccount;
	private ImageView mIVBg;
	private String mDeviceName;
	private ImageView mIVshareqrcode;
	/**
	 * Handles only messages whose what is 101. It clears the LOGIN_OUT_3 flag and redraws the
	 * drawer header from the stored user. A user type of "" or "3" shows the login hint and
	 * default face; any other type shows getUsername() with the logged-in portrait. The name
	 * source differs from onResume, which uses getMaccUsername().
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 101) {
				DefaultSaveData.writeBoolData(getApplicationContext(), false, "LOGIN_OUT_3");
				OldUserNameData oldUserName = new OldUserNameData();
				oldUserName = oldUserName.readUserName(getApplicationContext());
				if(oldUserName.getUserType().equals("") || oldUserName.getUserType().equals("3")) {
					mTVDeviceName.setText(mDeviceName);
					mTVAccount.setText(getString(R.string.loginHint));
					mIVAccount.setImageResource(R.drawable.login_face);
				} else {
					mTVDeviceName.setText(mDeviceName);
					mTVAccount.setText(oldUserName.getUsername());
					CommonUtil.setImage(getApplicationContext(), mIVAccount, getResources(), R.drawable.portrait_logined);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the animations for entering this screen.
		overridePendingTransition(R.anim.in_alpha_scale, R.anim.out_alpha_scale);

		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar acts as the action bar with its title hidden and no elevation, so it sits
		// flush against the tabs below it.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setElevation(0);
		}

		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's navigation icon to the drawer. syncState runs after the
		// listener is added so the icon matches the drawer's current open or closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawer.addDrawerListener(toggle);
		toggle.syncState();

		// One View variable is reused to attach a click listener to each drawer entry in turn.
		View linearLayout_evolution = findViewById(R.id.linearLayout_evolution);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnEvolutionClick();
			}
		});

		linearLayout_evolution = findViewById(R.id.relativeLayout_login);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnLoginClick();
			}
		});

		linearLayout_evolution = findViewById(R.id.linearLayout_feedback);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFeedbackClick();
			}
		});

		linearLayout_evolution = findViewById(R.id.linearLayout_share);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnShareClick();
			}
		});

		linearLayout_evolution = findViewById(R.id.linearLayout_go_to_market);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the event through UmengUtils before handing this activity to
				// ShareUtil.evaluation.
				UmengUtils.registerGoToMarket(getApplicationContext());
				ShareUtil.evaluation(MainActivity.this);
			}
		});

		linearLayout_evolution = findViewById(R.id.linearLayout_setting);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnSettingClick();
			}
		});

		linearLayout_evolution = findViewById(R.id.linearLayout_about);
		linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnAboutClick();
			}
		});

		// Outside the Chinese locale the SDK, FAQ and share entries are hidden and the header gets
		// another background. The SDK and FAQ click listeners are attached only in the Chinese
		// branch.
		if(!LanguageUtil.isZh(getApplicationContext())) {
			findViewById(R.id.linearLayout_sdk).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_faq).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_share).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_login).setBackgroundResource(R.drawable.drawer_bg_en);
		} else {
			linearLayout_evolution = findViewById(R.id.linearLayout_sdk);
			linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnSDKClick();
				}
			});
			linearLayout_evolution = findViewById(R.id.linearLayout_faq);
			linearLayout_evolution.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnFAQClick();
				}
			});
		}

		mTVAccount = (TextView) findViewById(R.id.tv_account);
		mIVAccount = (ImageView) findViewById(R.id.iv_common_logo);
		mIVshareqrcode = (ImageView)findViewById(R.id.iv_shareqrcode);
		// Tapping the QR image hides it again. onBackPressed hides it the same way.
		mIVshareqrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIVshareqrcode.setVisibility(View.GONE);
			}
		});
		mTVDeviceName = (TextView) findViewById(R.id.textView_device_type);
		// Read once here and reused by every later header refresh.
		mDeviceName = DeviceName.getDeviceName();

		// The adapter receives the application context only for the locale check in getCount.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getApplicationContext());

		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Tab titles come from SectionsPagerAdapter.getPageTitle.
		tabLayout.setupWithViewPager(mViewPager);
		// checkVersion returns at once outside the Chinese locale.
		checkVersion();
		// A true LOGIN_OUT_3 flag marks a pending logout. A logged-in user (type neither "" nor
		// "3") is passed to CommonUtil.logout together with mHandler. Otherwise the flag is simply
		// cleared.
		if(DefaultSaveData.readBoolData(getApplicationContext(), "LOGIN_OUT_3")) {
			OldUserNameData oldUserName = new OldUserNameData();
			oldUserName = oldUserName.readUserName(MainActivity.this);
			if(!oldUserName.getUserType().equals("") && !oldUserName.getUserType().equals("3")){
				Log.d(TAG, "try to log out once");
				CommonUtil.logout(MainActivity.this, mHandler);
			} else {
				Log.d(TAG, "not need to log out");
				DefaultSaveData.writeBoolData(getApplicationContext(), false, "LOGIN_OUT_3");
			}
		}
		// 来到页面时,检测本地相关文件是否需要更新
		if(LanguageUtil.isZh(getApplicationContext())) {
			// The network-dependent syncs run only when CommonUtil.checkWifiAvailable is true.
			// syncScanConfig runs for the Chinese locale whether or not that check passes.
			if (CommonUtil.checkWifiAvailable(getApplicationContext())) {
				// 数据埋点：设备型号信息
				ExperiencePlan.sendDeviceMsg(getApplicationContext());
				ExperiencePlan.uploadLocalWifiCheckResult(getApplicationContext());
				// Takes the BSSID of the current connection and passes it through
				// ClassPathResource.phone2web before the config sync.
				final String mac = ClassPathResource.phone2web(mWifiManager.getConnectionInfo().getBSSID());
				// 体验计划：检测体验计划过程中可能出现的更新信息，依据闲暇推荐资讯
				ExperiencePlan.syncWifiCheckConfig(getApplicationContext(), mac);
				ExperiencePlan.syncDiscoverContent(getApplicationContext());
				// 体验计划：联网测速有关：ping目标，测速服务器列表
				ExperiencePlan.updateServerListFromSpeedTest(getApplicationContext());
				// 体验计划：相关文件同步
				ExperiencePlan.syncOUItxtFromWmg(getApplicationContext());
			}
			ExperiencePlan.syncScanConfig(getApplicationContext());
		}
		// Runs in every locale, unlike the block above.
		syncOuiTxtFromHit();
		ExperiencePlan.syncNoticeContent(getApplicationContext());

		// The speed test data loads on a plain background thread, and only while SpeedTestLookup
		// reports it has not been initialized. onResume uses the same pattern for OUILookup.
		if (SpeedTestLookup.getInstance().isWait2BInited()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					SpeedTestLookup.getInstance().init(MainActivity.this.getApplicationContext());
				}
			}).start();
		}
	}

	/**
	 * Opens the in-app browser activity with "url" and "title" extras.
	 */
	private void OnFAQClick() {
		Intent intent = new Intent(this, ExplorerDetailActivity.class);
		intent.putExtra("url", "https://help.vendor.example/wmg/static/homepager/faqs.htm");
		intent.putExtra("title", getString(R.string.mohoo_faq));
		startActivity(intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Opens the same account screen as the drawer header. super is still called for every
		// item.
		if (id == R.id.action_signal_history) {
			Intent intent = new Intent(this, MyAccountActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);

		// The location permission is checked again on each resume through the base class.
		checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Paired with unregisterReceiver in onPause; the two calls must stay in matching lifecycle
		// callbacks. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(wifiStateReceiver, filter);

		// The header is rebuilt on each resume, so it reflects any login or logout made on other
		// screens.
		OldUserNameData oldUserName = (new OldUserNameData()).readUserName(this);
		if(oldUserName.getUserType().equals("") || oldUserName.getUserType().equals("3")) {
			mTVDeviceName.setText(mDeviceName);
			mTVAccount.setText(getString(R.string.loginHint));
			mIVAccount.setImageResource(R.drawable.login_face);
		} else {
			mTVDeviceName.setText(mDeviceName);
			mTVAccount.setText(oldUserName.getMaccUsername());
			CommonUtil.setImage(getApplicationContext(), mIVAccount, getResources(), R.drawable.portrait_logined);
		}

		// The OUI map loads lazily on a background thread the first time it is needed.
		// downloadfile reloads it after a new "others" file arrives.
		if (OUILookup.getInstance().isWait2BInited()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "init OuiMap");
					OUILookup.getInstance().initOuiMap(getApplicationContext());
				}
			}).start();
		}

		CommonUtil.checkScanService(getApplicationContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
		unregisterReceiver(wifiStateReceiver);
	}

	/**
	 * The version task is cancelled after super.finish(). cancel(true) lets the running task be
	 * interrupted.
	 */
	@Override
	public void finish() {
		super.finish();

		if (mTask != null) {
			Log.d(TAG, "main cancel task");
			mTask.cancel(true);
		}
	}

	/**
	 * Back closes the drawer first, then hides the QR image, and only then asks Util.dialogExit to
	 * handle leaving the app.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (this.findViewById(R.id.iv_shareqrcode).getVisibility() == View.VISIBLE){
			this.findViewById(R.id.iv_shareqrcode).setVisibility(View.GONE);
		} else {
			Util.dialogExit(this);
		}
	}

	/**
	 * A Fragment pager adapter that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Used only by getCount for the locale check.
		 */
		private Context mContext;
		public SectionsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}

		/**
		 * The listener fields are assigned only here, at the moment the pager asks for a page.
		 * Page 2 needs no Wi-Fi callback.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			// Positions outside 0 to 2 return null. getCount keeps positions within 0..1, or 0..2
			// in the Chinese locale.
			switch (position) {
			case 0:
				fragment = WifiMainFragment.newInstance();
				mUpdateInterfaceWifi = (updateWifiState) fragment;
				break;
			case 1:
				fragment = ToolBoxFragment.newInstance();
				mUpdateInterfaceBox = (updateWifiState) fragment;
				break;
			case 2:
				fragment = DiscoverFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The discover page is shown only for Chinese.
			if(LanguageUtil.isZh(mContext)) {
				return 3;
			}
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// An unknown position yields an empty title.
			String toRet = "";
			switch (position) {
			case 0:
				toRet = MainActivity.this.getResources().getString(R.string.WiFi);
				break;
			case 1:
				toRet = MainActivity.this.getResources().getString(R.string.toolsbox);
				break;
			case 2:
				toRet = MainActivity.this.getResources().getString(R.string.discover);
				break;
			}

			return toRet;
		}
	}


	private void OnEvolutionClick() {
		Intent intent = new Intent(this, EvolutionActivity.class);
		startActivity(intent);
	}

	private void OnLoginClick() {
		Intent intent = new Intent(this, MyAccountActivity.class);
		startActivity(intent);
	}

	/**
	 * The Chinese locale opens FeedbackActivity; every other locale opens FeedbackActivity_bak.
	 */
	private void OnFeedbackClick() {
		Intent intent = null;

		if(LanguageUtil.isZh(getApplicationContext())) {
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		}
		else {
			intent = new Intent(this, FeedbackActivity_bak.class);
			startActivity(intent);
		}
	}
	/**
	 * Closes the drawer first so the QR image, chosen by locale, shows over the main content.
	 */
	private void OnShareClick() {
		mDrawer.closeDrawers();
		if(LanguageUtil.isZh(getApplicationContext())) {
			((ImageView)this.findViewById(R.id.iv_shareqrcode)).setImageResource(R.drawable.share_qrcode_cn);
		}else {
			((ImageView)this.findViewById(R.id.iv_shareqrcode)).setImageResource(R.drawable.share_qrcode_en);
		}

		this.findViewById(R.id.iv_shareqrcode).setVisibility(View.VISIBLE);
	}
	/**
	 * Request code 1 pairs with the check in onActivityResult.
	 */
	private void OnSettingClick() {
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}
	private void OnAboutClick() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}
	/**
	 * Opens an external document with ACTION_VIEW, letting the system choose the app.
	 */
	private void OnSDKClick() {
		Intent intent= new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri url= Uri.parse("https://shimo.im/docs/ruPi46iE5JAREU6i");
		intent.setData(url);
		startActivity(intent);
	}

	/**
	 * Builds the version check body {username, mac, appVersion, mobileInfo{mac, mobileType,
	 * operatingSystem}} and starts IsUpdateAsyTask with it. It runs only in the Chinese locale.
	 */
	private void checkVersion() {
		if(!LanguageUtil.isZh(getApplicationContext())) {
			return;
		}

		final WifiAdmin admin = new WifiAdmin(getApplicationContext());
		// The admin is refreshed before its MAC address is read, which happens three times below.
		admin.Refresh(getApplicationContext());
		OldUserNameData oldUserName = new OldUserNameData();
		oldUserName = oldUserName.readUserName(getApplicationContext());

		JSONObject parseObject = new JSONObject();
		parseObject.put("username", oldUserName.getUsername());
		// A stored username equal to the phone2web form of the MAC is sent as "". Any other
		// username is sent unchanged.
		if(oldUserName.getUsername().equals(ClassPathResource.phone2web(admin.getMacAddress()))) {
			parseObject.put("username", "");
		}
		parseObject.put("mac", ClassPathResource.phone2web(admin.getMacAddress()));
		// Stays "" if the package lookup throws.
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		parseObject.put("appVersion", versionName);
		JSONObject mobileInfo = new JSONObject();
		mobileInfo.put("mac", ClassPathResource.phone2web(admin.getMacAddress()));
		mobileInfo.put("mobileType", android.os.Build.MODEL);
		mobileInfo.put("operatingSystem", android.os.Build.VERSION.RELEASE);
		parseObject.put("mobileInfo", mobileInfo);

		// On success, five string fields of the reply are copied into a map for
		// UpdateManager.checkUpdate, and then the base handling runs.
		mTask = new IsUpdateAsyTask(this, false){
			@Override
			protected void dealSuccess(JSONObject object) {
				UpdateManager updateManager = new UpdateManager(MainActivity.this, MainActivity.this.getFragmentManager());
				HashMap<String, String> map = new HashMap<>();
				map.put("version", object.getString("version"));
				map.put("name", object.getString("name"));
				map.put("versionName", object.getString("versionName"));
				map.put("url", object.getString("url"));
				map.put("change_log", object.getString("change_log"));

				updateManager.checkUpdate(map);

				super.dealSuccess(object);
			}
		};

		// Each call creates a new cached thread pool to run the task.
		mTask.executeOnExecutor(Executors.newCachedThreadPool(), parseObject.toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A settings result of 1 restarts the app. A one-shot alarm relaunches the launch intent
		// 1000 ms later, then the activity finishes and the process is killed. The alarm must be
		// set first because nothing after killProcess runs.
		if (requestCode == 1 && resultCode == 1) {
			Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e(TAG, "onConfigurationChanged initLanguage");
		// Reapplies the app's chosen language after a configuration change.
		LanguageUtil.initLanguage(this.getBaseContext());
	}


	/**
	 * Static, so it is shared by both downloads and replaced each time syncOuiTxtFromHit runs.
	 * Both download threads dismiss this same object.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Sends two checks, for the wireless file and then the others file. Each URL is the server
	 * base, plus the need path, plus the local file's MD5. If hashing throws, for example because
	 * the file is absent, the URL ends at "md5=" and the server's answer alone decides.
	 */
	public void syncOuiTxtFromHit(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(true);

		String needUrl;
		needUrl = Property.server(WIFIM_URL_OUI_EN) + OUI_WIRELESS_NEED_URL_EN;
		try {
			needUrl += CommonUtil.getFileMD5(new File(Environment.getExternalStorageDirectory() + "/wifim/oui_data" + "/oui_fix_wireless.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is empty. isOther is false here and true for the second call, and it selects
		// both the flag and the target file later on.
		okhttpPost(needUrl, "", OUI_WIRELESS_DOWNLOAD_URL_EN, false);

		needUrl = Property.server(WIFIM_URL_OUI_EN) + OUI_OTHER_NEED_URL_EN;
		try {
			needUrl += CommonUtil.getFileMD5(new File(Environment.getExternalStorageDirectory() + "/wifim/oui_data" + "/oui_fix_others.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		okhttpPost(needUrl, "", OUI_OTHER_DOWNLOAD_URL_EN, true);
	}

	/**
	 * Posts the body as JSON with enqueue, so the callbacks run on an OkHttp background thread.
	 * That is why the dialog is shown through runOnUiThread.
	 */
	private void okhttpPost(String mURL, String mStrPostBody, final String DOWNLOAD_CONTENT, final boolean isOther) {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		Request mPostRequest = new Request.Builder()
				.url(mURL)
				.post(RequestBody.create(JSON, mStrPostBody))
				.build();

		// A new client is built for each request.
		okhttp3.OkHttpClient mClientPostOkHttp = new okhttp3.OkHttpClient();
		mClientPostOkHttp.newCall(mPostRequest).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A failure is only logged. No UPDATE flag has been written at this point, so none
				// needs clearing.
				Log.e("更新失败", e.getMessage());
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// string() reads and closes the body on the 200 path. Other codes close the
				// response directly.
				if(response.code() == 200){
					String mStrResult = response.body().string();
					JSONObject jsonObject = JSONObject.parseObject(mStrResult);
					// A true status_msg means the server wants the file downloaded. False leaves
					// the local file and the flags untouched.
					if (jsonObject.getBoolean("status_msg")){
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setMessage("update resource...");
								mProgressDialog.show();
							}
						});
						// The file's UPDATE_OUI_*_ING flag is written true before the download and
						// false when the download thread ends.
						DefaultSaveData.writeBoolData(MainActivity.this, true, isOther ? "UPDATE_OUI_OTHERS_ING" : "UPDATE_OUI_WIRELESS_ING");
						downloadOuiWirelessTxtHit(DOWNLOAD_CONTENT, isOther);
					}
				} else {
					response.close();
				}
			}
		});
	}

	/**
	 * Maps isOther to oui_fix_others.txt or oui_fix_wireless.txt under external storage
	 * /wifim/oui_data. Both names match the files hashed in syncOuiTxtFromHit.
	 */
	private void downloadOuiWirelessTxtHit(String downloadPath, Boolean isOther){
		String downUrl = Property.server(WIFIM_URL_OUI_EN) + downloadPath;
		String rootPath = "";
		String resultFilePath = Environment.getExternalStorageDirectory() + "/wifim/oui_data" + "/oui_fix_wireless.txt";

		if (isOther) {
			rootPath = Environment.getExternalStorageDirectory() + "/wifim/oui_data" + "/oui_fix_others.txt";
			downloadfile(downUrl, rootPath, true);
		} else {
			downloadfile(downUrl, resultFilePath, false);
		}
	}

	//下载文件
	public void downloadfile(final String urlDownload, final String resultFilePath, final boolean isOther) {
		// Streams the URL into the file in 1024-byte chunks on a new thread. The target file is
		// overwritten.
		new Thread() {
			@Override
			public void run() {
				super.run();
				InputStream is = null;
				OutputStream os = null;
				try {
					URL url = new URL(urlDownload);
					URLConnection connection = url.openConnection();
					is = connection.getInputStream();
					byte[] bytes = new byte[1024];
					int len = 0;
					// The file is opened only after the connection's stream is obtained, so a
					// connection failure leaves the existing file as it was.
					os = new FileOutputStream(resultFilePath);
					while ((len = is.read(bytes)) != -1) {
						os.write(bytes, 0, len);
					}
					os.close();
					is.close();
					// The flag is cleared only after both streams are closed. A new "others" file
					// also reloads the OUI map on this same thread.
					DefaultSaveData.writeBoolData(getApplicationContext(), false, isOther ? "UPDATE_OUI_OTHERS_ING" : "UPDATE_OUI_WIRELESS_ING");
					if (isOther) {
						Log.d(TAG, "init OuiMap");
						OUILookup.getInstance().initOuiMap(getApplicationContext());
					}
					mProgressDialog.dismiss();
					Log.e("QQ", "Download success");
				} catch (Exception e) {
					// On any failure the streams close quietly, the partial file is deleted and
					// the flag is cleared. Whichever branch runs, the flag ends false and the
					// dialog is dismissed.
					e.printStackTrace();
					FileOperationUtil.closeQuietly(os);
					FileOperationUtil.closeQuietly(is);
					mProgressDialog.dismiss();
					File file = new File(resultFilePath);
					if (file.exists()) file.delete();
					DefaultSaveData.writeBoolData(getApplicationContext(), false, isOther ? "UPDATE_OUI_OTHERS_ING" : "UPDATE_OUI_WIRELESS_ING");
					Log.e("QQ", "Download failure");
				}
			}
		}.start();
	}

}
