/*
 * Holds the thresholds and targets for the Wi-Fi inspection tests, kept in two SharedPreferences
 * files: one for the cooperation test and one for the Wi-Fi check. getConfig keeps one cached
 * instance per kind. On first use it creates that instance and fills each field from preferences,
 * falling back to the class constants. newConfigForCooperation builds a fresh, uncached instance
 * from the same stored values. setConfigForCooperation writes every field back under the keys the
 * loaders read and makes the given object the cached cooperation instance; the public constants at
 * the end are fixed alarm and scoring limits that are never stored.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 巡检测试相关的阈值配置
 */

public class WifiCheckConfig {

	private static final String TAG = "WifiCheckConfig";

	/**
	 * Preferences file name shared by setConfigForCooperation and the cooperation branch of both
	 * loaders; changing it orphans values already saved.
	 */
	private static final String COOPERATION_TEST_CONFIG = "WifiCheckConfig";

	/**
	 * Preferences file read for the Wi-Fi check instance; nothing in this class writes to it, so
	 * its values come from elsewhere or fall back to the defaults.
	 */
	private static final String WIFI_CHECK_CONFIG = "NewWifiCheckConfig";

	// signal related param
	private static final int SIGNAL_THR = -70;

	// ping related param
	private static final int PING_BYTES = 64;
	/**
	 * Default number of pings, used only when the stored key is absent.
	 */
	private static final int PING_TIMES = 5;
	/**
	 * Default ping delay threshold; like every default here, it applies only when preferences hold
	 * no value for the key.
	 */
	private static final float PING_DELAY = 80;

	/**
	 * Default ping loss threshold, stored and read as a float under mTestParamPingLossRate.
	 */
	private static final float PING_LOSS = 3;

	// speed test related param
	private static final float SPEED_DOWNLOAD_THR = 3 * 1024;
	/**
	 * The download default is 3 * 1024 = 3072, against 384 for upload.
	 */
	private static final float SPEED_UPLOAD_THR = 384;

	// web test
	private static final int WEB_TIMEOUT = 15000;
	/**
	 * Web defaults: WEB_TIMEOUT (15000) is larger than WEB_DELAY (6000).
	 */
	private static final int WEB_DELAY = 6000;

	// same freq
	private static final int SAME_FREQ_THR = 5;
	/**
	 * Same-channel defaults: a count threshold and an RSSI threshold, read as a pair.
	 */
	private static final int SAME_FREQ_RSSI_THR = -50;

	// neighbor freq
	private static final int NEIB_FREQ_THR = 10;
	/**
	 * Adjacent-channel defaults follow the same pattern with a higher count (10) and a lower RSSI
	 * (-55).
	 */
	private static final int NEIB_FREQ_RSSI_THR = -55;

	// association related param
	private static final int ASSOC_THR = 5000;
	// app download test
	private static final boolean APP_DOWNLOAD = false;
	/**
	 * Passed through Property.server before it becomes the stored-URL fallback, so the raw value
	 * is never used directly as a default.
	 */
	private static final String APP_DOWNLOAD_URL = "http://203.0.113.54:8080/speed.zip";

	/**
	 * Whether the app download test runs; defaults to APP_DOWNLOAD (false).
	 */
	private boolean mTestParamAppDownload;
	/**
	 * URL for the app download test; null until a loader runs.
	 */
	private String mTestParamAppDownloadUrl;

	/**
	 * Comma-joined list of cooperation modes, saved under the key mCooperationMode3.3.
	 */
	private String mCooperationMode;

	/**
	 * Saves every field of the given config to the cooperation preferences file, then makes that
	 * object the cached cooperation instance.
	 */
	public static void setConfigForCooperation(Context context, WifiCheckConfig wifiCheckConfig) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sp = context.getSharedPreferences(COOPERATION_TEST_CONFIG, 0);
		SharedPreferences.Editor edit = sp.edit();

		edit.putInt("mTestParamSignalThr", wifiCheckConfig.mTestParamSignalThr);
		// Lists are saved as string sets, so duplicate addresses collapse and their order is not
		// kept when the config is loaded again.
		Set<String> pingAddress = new HashSet<String>(wifiCheckConfig.mTestParamPingAddr);
		edit.putStringSet("mTestParamPingAddr", pingAddress);
		edit.putInt("mTestParamPingBytes", wifiCheckConfig.mTestParamPingBytes);
		edit.putInt("mTestParamPingTimes", wifiCheckConfig.mTestParamPingTimes);

		// Floats are written with putFloat and read with getFloat; changing a field's type must
		// change both sides, or reading the key throws ClassCastException.
		edit.putFloat("mTestParamPingDelay", wifiCheckConfig.mTestParamPingDelay);
		edit.putFloat("mTestParamPingLossRate", wifiCheckConfig.mTestParamPingLossRate);
		Set<String> webAddress = new HashSet<String>(wifiCheckConfig.mTestParamWebAddr);
		edit.putStringSet("mTestParamWebAddr", webAddress);
		edit.putInt("mTestParamWebTimeout", wifiCheckConfig.mTestParamWebTimeout);

		edit.putInt("mTestParamWebDelay", wifiCheckConfig.mTestParamWebDelay);
		edit.putFloat("mTestParamSpeedTestDownloadThr",
				wifiCheckConfig.mTestParamSpeedTestDownloadThr);
		edit.putFloat("mTestParamSpeedTestUploadThr",
				wifiCheckConfig.mTestParamSpeedTestUploadThr);
		edit.putInt("mTestParamSameFreqThr", wifiCheckConfig.mTestParamSameFreqThr);
		edit.putInt("mTestParamSameFreqRssiThr", wifiCheckConfig.mTestParamSameFreqRssiThr);

		edit.putInt("mTestParamNeibFreqThr", wifiCheckConfig.mTestParamNeibFreqThr);
		edit.putInt("mTestParamNeibFreqRssiThr", wifiCheckConfig.mTestParamNeibFreqRssiThr);
		edit.putInt("mTestParamAssocTimes", wifiCheckConfig.mTestParamAssocTimes);
		edit.putInt("mTestParamAssocTimeout", wifiCheckConfig.mTestParamAssocTimeout);
		edit.putInt("mTestParamAssocTimeThr", wifiCheckConfig.mTestParamAssocTimeThr);

		edit.putBoolean("mTestParamAppDownload", wifiCheckConfig.mTestParamAppDownload);
		edit.putString("mTestParamAppDownloadUrl", wifiCheckConfig.mTestParamAppDownloadUrl);

		// The key suffix 3.3 must match the one in both loaders; under any other key the loader
		// falls back to the hotel,free default.
		edit.putString("mCooperationMode3.3", wifiCheckConfig.mCooperationMode);
		edit.putString("mModeName", wifiCheckConfig.mModeName);
		edit.putString("mModeIntro", wifiCheckConfig.mModeIntro);

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// readers in this process see the new values immediately.
		edit.apply();

		// Replaces the cached cooperation instance without reloading, so later
		// getConfigForCooperation calls return this exact object.
		cooperationInstance = wifiCheckConfig;
	}

	/**
	 * Returns a new cooperation config built from stored values; it is not cached and does not
	 * replace cooperationInstance.
	 */
	public static WifiCheckConfig newConfigForCooperation(Context context) {
		return newConfig(context, true);
	}

	/**
	 * Locks on the class, the same lock getConfig uses, so creating and filling an instance is not
	 * interleaved with another load.
	 */
	private synchronized static WifiCheckConfig newConfig(Context context, boolean cooperation) {

		String config_name;
		WifiCheckConfig wifiCheckConfig;
		boolean isInitial;
		// The cooperation branch always builds a new object and always loads it from preferences.
		if (cooperation) {
			config_name = COOPERATION_TEST_CONFIG;
			wifiCheckConfig = new WifiCheckConfig();
			isInitial = true;
			Log.d(TAG, "get instance for cooperation");
		} else
		{
			config_name = WIFI_CHECK_CONFIG;
			// The Wi-Fi check branch reuses the shared singleton and loads it only when it is
			// first created here.
			if (wifiCheckInstance == null)
			{
				wifiCheckInstance = new WifiCheckConfig();
				isInitial = true;
			}
			else
			{
				isInitial = false;
			}
			wifiCheckConfig = wifiCheckInstance;
			Log.d(TAG, "get instance for wifi check");
		}
		// Only a freshly created instance is filled; an existing singleton is returned as it is.
		if (isInitial) {
			Log.d(TAG, "init instance for " + (cooperation ? "coo" : "wifiCheck"));
			// 从SharedPreferences读取配置
			SharedPreferences sp = context.getSharedPreferences(config_name, 0);
			// Each field takes its stored value, or the matching class constant when the key has
			// never been written.
			wifiCheckConfig.setmTestParamSignalThr(sp.getInt("mTestParamSignalThr", SIGNAL_THR));
			// Default ping targets are the literal tokens gateway and dns, used only if no set is
			// stored.
			Set<String> pingAddress = new HashSet<String>();
			pingAddress.add("gateway");
			pingAddress.add("dns");
			// The set from getStringSet is copied into a new ArrayList, so the config owns a list
			// it may change without touching the set held by SharedPreferences.
			wifiCheckConfig.setmTestParamPingAddr(new ArrayList<String>(sp.getStringSet("mTestParamPingAddr",
					pingAddress)));
			wifiCheckConfig.setmTestParamPingBytes(sp.getInt("mTestParamPingBytes", PING_BYTES));
			wifiCheckConfig.setmTestParamPingTimes(sp.getInt("mTestParamPingTimes", PING_TIMES));
			wifiCheckConfig.setmTestParamPingDelay(sp.getFloat("mTestParamPingDelay", PING_DELAY));
			wifiCheckConfig.setmTestParamPingLossRate(sp.getFloat("mTestParamPingLossRate", PING_LOSS));
			Set<String> webAddress = new HashSet<String>();
			// The default web address depends on the current language and is read from
			// DefaultSaveData even when a stored set exists and the default goes unused.
			if (LanguageUtil.isZh(context))
			{
				webAddress.add(DefaultSaveData.readStringData(
						context, "HTTPTEST"));
			} else
			{
				webAddress.add(DefaultSaveData.readStringData(
						context, "HTTPTEST_EN"));
			}
			wifiCheckConfig.setmTestParamWebAddr(new ArrayList<String>(sp.getStringSet("mTestParamWebAddr",
					webAddress)));
			wifiCheckConfig.setmTestParamWebTimeout(sp.getInt("mTestParamWebTimeout", WEB_TIMEOUT));
			wifiCheckConfig.setmTestParamWebDelay(sp.getInt("mTestParamWebDelay", WEB_DELAY));
			wifiCheckConfig.setmTestParamSpeedTestDownloadThr(sp.getFloat("mTestParamSpeedTestDownloadThr",
					SPEED_DOWNLOAD_THR));
			wifiCheckConfig.setmTestParamSpeedTestUploadThr(sp.getFloat("mTestParamSpeedTestUploadThr",
					SPEED_UPLOAD_THR));
			wifiCheckConfig.setmTestParamSameFreqThr(sp.getInt("mTestParamSameFreqThr", SAME_FREQ_THR));
			wifiCheckConfig.setmTestParamSameFreqRssiThr(sp.getInt("mTestParamSameFreqRssiThr", SAME_FREQ_RSSI_THR));
			wifiCheckConfig.setmTestParamNeibFreqThr(sp.getInt("mTestParamNeibFreqThr", NEIB_FREQ_THR));
			wifiCheckConfig.setmTestParamNeibFreqRssiThr(sp.getInt("mTestParamNeibFreqRssiThr", NEIB_FREQ_RSSI_THR));
			// ASSOC_TIMES and ASSOC_TIMEOUT are declared among the instance fields further down.
			wifiCheckConfig.setmTestParamAssocTimes(sp.getInt("mTestParamAssocTimes", ASSOC_TIMES));
			wifiCheckConfig.setmTestParamAssocTimeout(sp.getInt("mTestParamAssocTimeout", ASSOC_TIMEOUT));
			wifiCheckConfig.setmTestParamAssocTimeThr(sp.getInt("mTestParamAssocTimeThr", ASSOC_THR));
			wifiCheckConfig.setmTestParamAppDownload(sp.getBoolean("mTestParamAppDownload", APP_DOWNLOAD));
			wifiCheckConfig.setmTestParamAppDownloadUrl(sp.getString("mTestParamAppDownloadUrl", Property.server(APP_DOWNLOAD_URL)));
			// default to hotel and free mode
			wifiCheckConfig.setmCooperationMode(sp.getString("mCooperationMode3.3",
					context.getString(R.string.hotel_mode) + "," + context.getString(R.string.free_mode)));
			// Mode name and intro fall back to the standard-mode strings from resources, so their
			// defaults follow the device locale on the first load.
			wifiCheckConfig.setmModeName(sp.getString("mModeName", context.getString(R.string.standard_mode)));
			wifiCheckConfig.setmModeIntro(sp.getString("mModeIntro", context.getString(R.string.standard_mode_intro)));

		}

		return wifiCheckConfig;
	}

	/**
	 * Returns the cached cooperation config, loading it from preferences only on the first call or
	 * after nothing has been cached.
	 */
	public static WifiCheckConfig getConfigForCooperation(Context context) {
		return getConfig(context, true);
	}

	/**
	 * Returns the cached Wi-Fi check config; every caller shares the same object, so changes made
	 * through its setters are seen by all of them.
	 */
	public static WifiCheckConfig getConfigForWifiCheck(Context context) {
		return getConfig(context, false);
	}

	/**
	 * Same loading steps as newConfig, except that both kinds are lazily cached singletons.
	 */
	private synchronized static WifiCheckConfig getConfig(Context context, boolean cooperation) {
		String config_name;
		WifiCheckConfig wifiCheckConfig;
		boolean isInitial;
		if (cooperation) {
			config_name = COOPERATION_TEST_CONFIG;
			// A null cache means this is the first request, or no cooperation config has been
			// saved through setConfigForCooperation.
			if (cooperationInstance == null)
			{
				cooperationInstance = new WifiCheckConfig();
				isInitial = true;
			}
			else
			{
				isInitial = false;
			}
			wifiCheckConfig = cooperationInstance;
			Log.d(TAG, "get instance for cooperation");
		} else
		{
			config_name = WIFI_CHECK_CONFIG;
			if (wifiCheckInstance == null)
			{
				wifiCheckInstance = new WifiCheckConfig();
				isInitial = true;
			}
			else
			{
				isInitial = false;
			}
			wifiCheckConfig = wifiCheckInstance;
			Log.d(TAG, "get instance for wifi check");
		}
		// After the first load, changes made to preferences by other code are not picked up until
		// the process restarts.
		if (isInitial) {
			Log.d(TAG, "init instance for " + (cooperation ? "coo" : "wifiCheck"));
			// 从SharedPreferences读取配置
			SharedPreferences sp = context.getSharedPreferences(config_name, 0);
			wifiCheckConfig.setmTestParamSignalThr(sp.getInt("mTestParamSignalThr", SIGNAL_THR));
			Set<String> pingAddress = new HashSet<String>();
			pingAddress.add("gateway");
			pingAddress.add("dns");
			wifiCheckConfig.setmTestParamPingAddr(new ArrayList<String>(sp.getStringSet("mTestParamPingAddr",
					pingAddress)));
			wifiCheckConfig.setmTestParamPingBytes(sp.getInt("mTestParamPingBytes", PING_BYTES));
			wifiCheckConfig.setmTestParamPingTimes(sp.getInt("mTestParamPingTimes", PING_TIMES));
			wifiCheckConfig.setmTestParamPingDelay(sp.getFloat("mTestParamPingDelay", PING_DELAY));
			wifiCheckConfig.setmTestParamPingLossRate(sp.getFloat("mTestParamPingLossRate", PING_LOSS));
			Set<String> webAddress = new HashSet<String>();
			if (LanguageUtil.isZh(context))
			{
				webAddress.add(DefaultSaveData.readStringData(
						context, "HTTPTEST"));
			} else
			{
				webAddress.add(DefaultSaveData.readStringData(
						context, "HTTPTEST_EN"));
			}
			wifiCheckConfig.setmTestParamWebAddr(new ArrayList<String>(sp.getStringSet("mTestParamWebAddr",
					webAddress)));
			wifiCheckConfig.setmTestParamWebTimeout(sp.getInt("mTestParamWebTimeout", WEB_TIMEOUT));
			wifiCheckConfig.setmTestParamWebDelay(sp.getInt("mTestParamWebDelay", WEB_DELAY));
			wifiCheckConfig.setmTestParamSpeedTestDownloadThr(sp.getFloat("mTestParamSpeedTestDownloadThr",
					SPEED_DOWNLOAD_THR));
			wifiCheckConfig.setmTestParamSpeedTestUploadThr(sp.getFloat("mTestParamSpeedTestUploadThr",
					SPEED_UPLOAD_THR));
			wifiCheckConfig.setmTestParamSameFreqThr(sp.getInt("mTestParamSameFreqThr", SAME_FREQ_THR));
			wifiCheckConfig.setmTestParamSameFreqRssiThr(sp.getInt("mTestParamSameFreqRssiThr", SAME_FREQ_RSSI_THR));
			wifiCheckConfig.setmTestParamNeibFreqThr(sp.getInt("mTestParamNeibFreqThr", NEIB_FREQ_THR));
			wifiCheckConfig.setmTestParamNeibFreqRssiThr(sp.getInt("mTestParamNeibFreqRssiThr", NEIB_FREQ_RSSI_THR));
			wifiCheckConfig.setmTestParamAssocTimes(sp.getInt("mTestParamAssocTimes", ASSOC_TIMES));
			wifiCheckConfig.setmTestParamAssocTimeout(sp.getInt("mTestParamAssocTimeout", ASSOC_TIMEOUT));
			wifiCheckConfig.setmTestParamAssocTimeThr(sp.getInt("mTestParamAssocTimeThr", ASSOC_THR));
			wifiCheckConfig.setmTestParamAppDownload(sp.getBoolean("mTestParamAppDownload", APP_DOWNLOAD));
			wifiCheckConfig.setmTestParamAppDownloadUrl(sp.getString("mTestParamAppDownloadUrl", Property.server(APP_DOWNLOAD_URL)));
			// default to hotel and free mode
			wifiCheckConfig.setmCooperationMode(sp.getString("mCooperationMode3.3",
					context.getString(R.string.hotel_mode) + "," + context.getString(R.string.free_mode)));
			wifiCheckConfig.setmModeName(sp.getString("mModeName", context.getString(R.string.standard_mode)));
			wifiCheckConfig.setmModeIntro(sp.getString("mModeIntro", context.getString(R.string.standard_mode_intro)));

		}

		return wifiCheckConfig;
	}

	public boolean ismTestParamAppDownload() {
		return mTestParamAppDownload;
	}

	public void setmTestParamAppDownload(boolean mTestParamAppDownload) {
		this.mTestParamAppDownload = mTestParamAppDownload;
	}

	public String getmTestParamAppDownloadUrl() {
		return mTestParamAppDownloadUrl;
	}

	public void setmTestParamAppDownloadUrl(String mTestParamAppDownloadUrl) {
		this.mTestParamAppDownloadUrl = mTestParamAppDownloadUrl;
	}

	/**
	 * Holds the raw comma-joined mode string; callers split it themselves.
	 */
	public String getmCooperationMode() {
		return mCooperationMode;
	}

	public void setmCooperationMode(String mCooperationMode) {
		this.mCooperationMode = mCooperationMode;
	}

	/**
	 * Ping loss threshold, loaded from mTestParamPingLossRate with PING_LOSS as the default.
	 */
	private float mTestParamPingLossRate;
	private float mTestParamPingDelay;
	private int mTestParamSignalThr;
	/**
	 * Starts empty, but every loader replaces it with a copy of the stored or default set.
	 */
	private List<String> mTestParamPingAddr = new ArrayList<String>();
	private int mTestParamPingBytes;

	private int mTestParamPingTimes;
	/**
	 * Web test targets, loaded like the ping targets; a loaded list holds at most one entry unless
	 * a larger set was saved.
	 */
	private List<String> mTestParamWebAddr = new ArrayList<String>();
	private int mTestParamWebTimeout;
	private int mTestParamWebDelay;
	private float mTestParamSpeedTestDownloadThr;

	// 同域相同信道判断阈值
	private int mTestParamSameFreqThr;
	private int mTestParamSameFreqRssiThr;
	// 同域相邻信道判断阈值
	private int mTestParamNeibFreqThr;
	private int mTestParamNeibFreqRssiThr;
	// 关联相关阈值
	private int mTestParamAssocTimes;
	private int mTestParamAssocTimeout;
	private int mTestParamAssocTimeThr;

	/**
	 * Defaults for the association count and timeout, kept next to the association fields.
	 */
	private static final int ASSOC_TIMES = 2;
	private static final int ASSOC_TIMEOUT = 7000;
	private float mTestParamSpeedTestUploadThr;
	/**
	 * Display name and introduction of the current test mode, saved with the cooperation config.
	 */
	private String mModeName;
	private String mModeIntro;

	public float getmTestParamPingLossRate() {
		return mTestParamPingLossRate;
	}

	public void setmTestParamPingLossRate(float mTestParamPingLossRate) {
		this.mTestParamPingLossRate = mTestParamPingLossRate;
	}

	public float getmTestParamPingDelay() {
		return mTestParamPingDelay;
	}

	public void setmTestParamPingDelay(float mTestParamPingDelay) {
		this.mTestParamPingDelay = mTestParamPingDelay;
	}

	public int getmTestParamSignalThr() {
		return mTestParamSignalThr;
	}

	public void setmTestParamSignalThr(int mTestParamSignalThr) {
		this.mTestParamSignalThr = mTestParamSignalThr;
	}

	/**
	 * Returns the live list rather than a copy; editing it changes the cached config but not the
	 * stored preferences.
	 */
	public List<String> getmTestParamPingAddr() {
		return mTestParamPingAddr;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show through this
	 * config.
	 */
	public void setmTestParamPingAddr(
			List<String> mTestParamPingAddr) {
		this.mTestParamPingAddr = mTestParamPingAddr;
	}

	public int getmTestParamPingBytes() {
		return mTestParamPingBytes;
	}

	public void setmTestParamPingBytes(int mTestParamPingBytes) {
		this.mTestParamPingBytes = mTestParamPingBytes;
	}

	public int getmTestParamPingTimes() {
		return mTestParamPingTimes;
	}

	public void setmTestParamPingTimes(int mTestParamPingTimes) {
		this.mTestParamPingTimes = mTestParamPingTimes;
	}

	/**
	 * Returns the live web address list, so edits through it affect every holder of this config.
	 */
	public List<String> getmTestParamWebAddr() {
		return mTestParamWebAddr;
	}

	public void setmTestParamWebAddr(List<String> mTestParamWebAddr) {
		this.mTestParamWebAddr = mTestParamWebAddr;
	}

	public int getmTestParamWebTimeout() {
		return mTestParamWebTimeout;
	}

	public void setmTestParamWebTimeout(int mTestParamWebTimeout) {
		this.mTestParamWebTimeout = mTestParamWebTimeout;
	}

	public int getmTestParamWebDelay() {
		return mTestParamWebDelay;
	}

	public void setmTestParamWebDelay(int mTestParamWebDelay) {
		this.mTestParamWebDelay = mTestParamWebDelay;
	}

	public float getmTestParamSpeedTestDownloadThr() {
		return mTestParamSpeedTestDownloadThr;
	}

	public void setmTestParamSpeedTestDownloadThr(
			float mTestParamSpeedTestDownloadThr) {
		this.mTestParamSpeedTestDownloadThr = mTestParamSpeedTestDownloadThr;
	}

	public int getmTestParamSameFreqThr() {
		return mTestParamSameFreqThr;
	}

	public void setmTestParamSameFreqThr(int mTestParamSameFreqThr) {
		this.mTestParamSameFreqThr = mTestParamSameFreqThr;
	}

	public int getmTestParamSameFreqRssiThr() {
		return mTestParamSameFreqRssiThr;
	}

	public void setmTestParamSameFreqRssiThr(int mTestParamSameFreqRssiThr) {
		this.mTestParamSameFreqRssiThr = mTestParamSameFreqRssiThr;
	}

	public int getmTestParamNeibFreqThr() {
		return mTestParamNeibFreqThr;
	}

	public void setmTestParamNeibFreqThr(int mTestParamNeibFreqThr) {
		this.mTestParamNeibFreqThr = mTestParamNeibFreqThr;
	}

	public int getmTestParamNeibFreqRssiThr() {
		return mTestParamNeibFreqRssiThr;
	}

	public void setmTestParamNeibFreqRssiThr(int mTestParamNeibFreqRssiThr) {
		this.mTestParamNeibFreqRssiThr = mTestParamNeibFreqRssiThr;
	}

	public int getmTestParamAssocTimes() {
		return mTestParamAssocTimes;
	}

	public void setmTestParamAssocTimes(int mTestParamAssocTimes) {
		this.mTestParamAssocTimes = mTestParamAssocTimes;
	}

	public int getmTestParamAssocTimeout() {
		return mTestParamAssocTimeout;
	}

	public void setmTestParamAssocTimeout(int mTestParamAssocTimeout) {
		this.mTestParamAssocTimeout = mTestParamAssocTimeout;
	}

	public int getmTestParamAssocTimeThr() {
		return mTestParamAssocTimeThr;
	}

	public void setmTestParamAssocTimeThr(int mTestParamAssocTimeThr) {
		this.mTestParamAssocTimeThr = mTestParamAssocTimeThr;
	}

	public float getmTestParamSpeedTestUploadThr() {
		return mTestParamSpeedTestUploadThr;
	}

	public void setmTestParamSpeedTestUploadThr(float mTestParamSpeedTestUploadThr) {
		this.mTestParamSpeedTestUploadThr = mTestParamSpeedTestUploadThr;
	}

	public String getmModeName() {
		return mModeName;
	}

	public void setmModeName(String mModeName) {
		this.mModeName = mModeName;
	}

	public String getmModeIntro() {
		return mModeIntro;
	}

	public void setmModeIntro(String mModeIntro) {
		this.mModeIntro = mModeIntro;
	}

	/**
	 * Cached cooperation config, set by getConfig or by setConfigForCooperation.
	 */
	private static WifiCheckConfig cooperationInstance;
	/**
	 * Cached Wi-Fi check config, created by the first getConfig or newConfig call for that kind.
	 */
	private static WifiCheckConfig wifiCheckInstance;

	/**
	 * Private, so instances come only from the static factory methods, each of which sets every
	 * field.
	 */
	private WifiCheckConfig() {

	}

	// 巡检的告警标准
	// 信号无空口监测告警
	public static final int WEAK_RSSI = -80;
	/**
	 * Count limits for strong co-channel and adjacent-channel interferers, both 2.
	 */
	public static final int CO_CHANNEL_STRONG_INTERFERE_NUM = 2;
	public static final int ADJACENT_CHANNEL_STRONG_INTERFERE_NUM = 2;

	// 同频强干同名信号
	public static final int INTERFERE_THRESHOLD = -82; // 判定为强干的接收信号强度阈值
	public static final int STRONG_SAME_NAME_SAME_CHANNEL_INTERFERE = 2; // 对应同信道折算干扰个数

	/**
	 * Host name and address used by the DNS test; unlike the thresholds above, they are not stored
	 * in preferences.
	 */
	public static final String DNS_TEST_WEB = "dns-test.example";
	public static final String DNS_TEST_IP = "203.0.113.117";

	/**
	 * 评分标准
	 */
	public static final int ASSOCIATION_SCORE_TOTAL = 20;
	/**
	 * The three score parts add up to 20 + 40 + 40 = 100.
	 */
	public static final int INTERFERE_SCORE_TOTAL = 40;
	public static final int RSSI_SCORE_TOTAL = 40;
	// 用户干扰数
	public static final int IMPACT_USER_NUMBER = 10;
	/**
	 * Number of RSSI samples taken per test, fixed at 5.
	 */
	public static final int RSSI_TEST_TIMES = 5;

}
