/*
 * Creates ssidsignin.db with the t_ssid_sign_in_log table, one row per logged point. log_id is an
 * integer column holding 0 for the unsaved session or a saved history's id, and rssi is an
 * integer; the rest are text. An upgrade drops the table and recreates it empty, so a version bump
 * loses every saved history.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
* @ClassName: SsidSignInLogDbOpenHelper
* @Description: 签到历史记录数据库操作
*/
public class SsidSignInLogDbOpenHelper extends SQLiteOpenHelper{

	//签到数据库表名
	public static final String TABLE_NAME = "t_ssid_sign_in_log";
	
	//日志标示ID
	public static final String ID = "_id";
	
	//日志点 时间
	public static final String TIME = "time";
	
	//日志点 所属签到记录ID
	public static final String HISTORYID = "log_id";
	
	//签到记录名称
	public static final String HISTORYNAME = "history_name";
	
	//所属签到记录 模糊定位点信息
    public static final String LOCATION = "location";
    
    //所属签到记录 ssid字符串
    public static final String SSID = "ssid";
    
    //日志点 rssi
    public static final String RSSI = "rssi";
    
    //日志点 rssi等级描述
    public static final String LEVEL = "level";
	
	/**
	 * Raising this value sends installs through onUpgrade, which deletes all sign-in data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * File name of the database in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "ssidsignin.db";
	
	//建表sql，日志点 rssi,日志点 所属签到记录ID,所属签到记录名称，所属签到记录 ssid字符串
	private static final String CREATE_TABLE = "CREATE TABLE  " 
		+ TABLE_NAME +" (" 
		+ ID + " integer primary key autoincrement, "
		+ RSSI + " integer, "
		+ SSID + " text, "
		+ LOCATION + " text, "
		+ LEVEL + " text, "
		+ HISTORYNAME +" text, " 
		+ HISTORYID + " integer, " 
		+ TIME + " text" + ")";
	
	/**
	 * Null factory means queries return the default cursor type.
	 */
	public SsidSignInLogDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old table and all its rows are discarded before onCreate rebuilds it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
