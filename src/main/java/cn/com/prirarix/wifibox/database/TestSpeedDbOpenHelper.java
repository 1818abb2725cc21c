/*
 * Defines testspeed.db with one table of speed test results, including internal and external IP
 * columns. An upgrade from version 3 adds those two columns and keeps existing rows; an upgrade
 * from any other version drops the table and rebuilds it empty.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TestSpeedDbOpenHelper extends SQLiteOpenHelper {

	public static final String ISP_NAME = "isp_name";
	public static final String LOCATION = "location";
	public static final String PING = "ping";
	public static final String TABLE_NAME = "testspeed";
	public static final String ID = "_id";
	public static final String TYPE = "type";
	public static final String SSID = "ssid";
	public static final String BSSID = "bssid";
	public static final String UPLOAD_SPEED = "upload_speed";
	public static final String DOWNLOAD_SPEED = "download_speed";
	public static final String TIME = "time";
	public static final String PHONE_TYPE = "phone_type";
	public static final String IN_IP = "internal_ip";
	public static final String EX_IP = "external_ip";

	/**
	 * Version 4 is the version that carries the two IP columns.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "testspeed.db";
	/**
	 * Fresh installs get internal_ip and external_ip here, matching a database upgraded from
	 * version 3.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE  " + TABLE_NAME
			+ " (" + ID + " integer primary key autoincrement, " + TYPE
			+ " integer, " + SSID + " text, " + BSSID + " text, "
			+ DOWNLOAD_SPEED + " text, " + UPLOAD_SPEED + " text , " + TIME
			+ " text , " + LOCATION + " text , " + ISP_NAME + " text , "
			+ PHONE_TYPE + " text , " + PING + " text," + IN_IP + " text,"
			+ EX_IP + " text" + ")";

	public TestSpeedDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 3 only the two IP columns are missing, so they are added and old rows keep
		// their data with NULL IPs.
		if (oldVersion == 3) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + IN_IP
					+ " text");
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + EX_IP
					+ " text");
		} else {
			// Any other starting version is not migrated: its table and all results are dropped
			// and recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
