/*
 * Creates and versions Putap.db with the single PutApHistory table. Counts and point lists are all
 * text columns, and x, y and type each hold a '#'-separated list. An upgrade drops and recreates
 * the table, so raising the version discards every stored placement.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PutApDBOpenHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "PutApHistory";
	public static final String ID = "_id";
	public static final String PUTAP_TIME = "putap_time";
	public static final String PUTAP_NAME = "putap_name";
	public static final String PUTAP_COUNT = "putap_count";
	public static final String PUTAP_PIC_ORI = "putap_pic_ori";
	public static final String PUTAP_FILE = "putap_file";
	public static final String PUTAP_VIEW = "putap_view";
	public static final String POINT_X = "pointX";
	public static final String POINT_Y = "pointY";
	public static final String POINT_TYPE = "pointType";
	

	/**
	 * Raising this number sends existing installs through onUpgrade, which deletes all placement
	 * rows.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "Putap.db";
	/**
	 * Column order here differs from the insert code, which is harmless because every insert and
	 * read uses column names.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE  " 
			+ TABLE_NAME +" (" 
			+ ID + " integer primary key autoincrement, "
			+ PUTAP_TIME + " text, " //放置时间
			+ PUTAP_NAME + " text, " //放置名字
			+ PUTAP_COUNT + " text, " //放置AP数量
			+ PUTAP_PIC_ORI + " text, " //原始图片文件名
			+ PUTAP_FILE + " text, " //planfile 文件名
			+ POINT_X + " text, " //坐标x，以#分隔
			+ POINT_Y + " text, " //坐标y，以#分隔
			+ POINT_TYPE + " text, " //坐标类型，以#分隔
			+ PUTAP_VIEW  + " text" //视图
			+ ")";

	public PutApDBOpenHelper(Context context) {
		// A null cursor factory makes queries return the default SQLite cursor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: the old table goes and onCreate builds an empty one.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
