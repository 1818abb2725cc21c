/*
 * Defines the results table, its column names, and how the table is created and upgraded, and
 * hands out one shared helper for the database file. The commit class uses these column constants
 * both to write values and to read them back by name. getWifiCheckInfoDBOpenHelperInstance creates
 * the helper on its first call and returns the same object afterwards. Raising DATABASE_VERSION
 * makes onUpgrade drop and recreate the table, which discards every stored result.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 检测结果数据库类
 */

public class WifiCheckInfoDBOpenHelper extends SQLiteOpenHelper{
	public final static String TABLE_NAME = "WifiCheckResult";
	public final static String ID = "_id";
	public final static String SSID = "ssid";
	public final static String BSSID = "bssid";
	public final static String IP = "ip";
	public final static String RESULT = "result";
	public final static String SIGNAL_SCORE = "signal_score";
	public final static String SIGNAL_RESULT = "signal_result";
	public final static String EXP_SCORE = "exp_score";
	public final static String EXP_RESULT = "exp_result";
	public final static String SAFETY_SCORE = "safety_score";
	public final static String SAFETY_RESULT = "safety_result";
	public final static String OVERALL = "overall";
	public final static String LOCATION = "location";
	public final static String AP_TYPE = "apType";
	public final static String MOBILE_TYPE = "mobileType";
	public final static String TOTAL_RATE = "totalRate";
	public final static String SPEED = "speed";
	public final static String SAFETY = "safety";
	public final static String BUDDY_LIST = "buddyList";
	public final static String LOC_ADDRESS = "locAddress";
	public final static String JSON_SUMMARY = "jsonSummary";
	public final static String CHECK_TIME = "check_time";
	public final static String SIGNAL_VALUE = "signal_value";
	public final static String IS_INTERFERE_OK = "is_interfere_ok";
	public final static String CHANNEL = "channel";
	public final static String PUBLIC_IP = "public_ip";
	public final static String ISP = "isp";
	public final static String NEIGHBOUR_LIST = "neighbour_list";
	public final static String CO_CHANNEL_LIST = "co_channel_list";
	public final static String SCAN_RESULT_LIST = "scan_result_list";
	public final static String FREQUENCY = "frequency";
	private final static String DATABASE_NAME = "WifiCheckNew.db";
	/**
	 * The version recorded in the existing file is compared with this value, and a higher value
	 * here runs onUpgrade when the database is next opened.
	 */
	private final static int DATABASE_VERSION = 2;

	private static WifiCheckInfoDBOpenHelper instance;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are declared in a different order from the constants, with check_time last.
		// Readers look columns up by name, so the order has no effect. The scores, signal value,
		// channel and frequency are INTEGER, and the rest are text.
		db.execSQL("CREATE TABLE  " + TABLE_NAME + " (" + ID + " integer primary key autoincrement, " + SSID
				+ " text, " + BSSID + " text, " + IP + " text, " + RESULT + " text, " + SIGNAL_SCORE
				+ " INTEGER, " + SIGNAL_RESULT + " text, " + EXP_SCORE + " INTEGER, " + EXP_RESULT
				+ " text, " + SAFETY_SCORE + " INTEGER, " + SAFETY_RESULT + " text, " + OVERALL
				+ " text," + LOCATION + " text," + AP_TYPE + " text," + MOBILE_TYPE + " text,"
				+ TOTAL_RATE + " text," + SPEED + " text," + SAFETY + " text," + BUDDY_LIST
				+ " text," + LOC_ADDRESS + " text," + JSON_SUMMARY + " text," + SIGNAL_VALUE
				+ " INTEGER," + IS_INTERFERE_OK + " text," + CHANNEL + " INTEGER," + PUBLIC_IP
				+ " text," + ISP + " text," + NEIGHBOUR_LIST + " text," + CO_CHANNEL_LIST
				+ " text," + SCAN_RESULT_LIST + " text," + FREQUENCY + " INTEGER," + CHECK_TIME
				+ " text)");
	}

	/**
	 * Private, so instances come only from the shared-instance method below.
	 */
	private WifiCheckInfoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: the old table and all its rows are dropped, then onCreate builds
		// the current schema, whatever the old and new version numbers are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME); 
		onCreate (db); 
		return;
	}

	/**
	 * The lock means only one instance is created even if several threads call at once. Later
	 * calls ignore their context argument and return the first instance.
	 */
	static WifiCheckInfoDBOpenHelper getWifiCheckInfoDBOpenHelperInstance(Context context) {
		synchronized (WifiCheckInfoDBOpenHelper.class) {
			if (null == instance) {
				instance = new WifiCheckInfoDBOpenHelper(context);
			}
		}
		return instance;
	}

}
