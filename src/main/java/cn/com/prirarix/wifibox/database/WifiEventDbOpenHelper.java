/*
 * Creates the event table with an auto-increment _id and text columns named by the constants
 * WifiEventCommit uses. At version 1, onUpgrade runs only if the version is raised. It then drops
 * the table with all its events and recreates it.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * wifibox-event数据库类
 */
public class WifiEventDbOpenHelper extends SQLiteOpenHelper {
	public final static String TABLE_NAME = "wifistate";
	public final static String SSID = "ssid";
	public final static String BSSID = "bssid";
	public final static String TIME = "time";
	public final static String EVENT_TYPE = "event_type";
	public final static String EVENT_CONTENT = "event_content";
	public final static String STA_MAC = "sta_mac";
	private final static String DATABASE_NAME = "wifistate.db";
	private final static int DATABASE_VERSION = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every event field, including the time, is stored as text.
		db.execSQL("CREATE TABLE  " + TABLE_NAME
				+ " (_id integer primary key autoincrement, " + BSSID
				+ " text, " + SSID + " text , " + TIME + " text , "
				+ EVENT_TYPE + " text , " + EVENT_CONTENT + " text , "
				+ STA_MAC + " text)");
	}

	public WifiEventDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
