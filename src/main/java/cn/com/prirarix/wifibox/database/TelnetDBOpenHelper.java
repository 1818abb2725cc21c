/*
 * Owns telnet.db and its t_telnet_Address table through one shared instance handed out by
 * getInstance. The schema grows rather than being recreated: the base table lacks encode_type,
 * which the version-2 step adds with ALTER TABLE. onCreate runs that same step, so fresh installs
 * and upgraded ones end with the same columns and upgrades keep their saved entries.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TelnetDBOpenHelper extends SQLiteOpenHelper{
	
	public static final String T_TELNET_ADDRESS = "t_telnet_Address";
	public static final String _id = "id";//标号id
	public static final String MOHOO_USERNAME = "mohoo_username";//moohoo账号
	public static final String IP = "ip";//ip
	public static final String USERNAME = "username";//用户名
	public static final String PASSWORD = "password";//密码
	public static final String EN_PASSWORD = "en_password";//enable密码
	public static final String ENCODE_TYPE = "encode_type";//密码的加密方式
	/**
	 * Base layout without encode_type; that column is only added by ADD_ENCODE_TYPE.
	 */
	private static final String CREATE_T_TELNET_ADDRESS = 
			"CREATE TABLE "+T_TELNET_ADDRESS+" ( "
					+_id+" integer primary key autoincrement, "
					+MOHOO_USERNAME+" TEXT,"
					+IP+" TEXT,"
					+USERNAME+" TEXT,"
					+PASSWORD+" TEXT,"
					+EN_PASSWORD+" TEXT"+")";
	// 增加加密字段
	private static final String ADD_ENCODE_TYPE = "ALTER TABLE "+T_TELNET_ADDRESS+" ADD COLUMN "+ENCODE_TYPE+" text";
	
	private static final String DATABASE_NAME = "telnet.db";
	/**
	 * The version-2 step is the only one that changes the schema.
	 */
	private static final int DATABASE_VERSION = 2;
	
	/**
	 * Built on the first getInstance call and kept for the life of the process; contexts passed
	 * later are ignored.
	 */
	private static TelnetDBOpenHelper instance = null;
	private TelnetDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Locking on the class makes concurrent first calls build only one helper.
	 */
	static TelnetDBOpenHelper getInstance(Context context){
		synchronized (TelnetDBOpenHelper.class) {
			if(instance==null){
				instance = new TelnetDBOpenHelper(context);
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_T_TELNET_ADDRESS);
		// Running the upgrade from 1 to 2 right after creating the base table adds encode_type, so
		// a new database matches an upgraded one.
		onUpgrade(db, 1, 2);
	}

	// 在原表中追加字段进去防止覆盖
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Walks each version from oldVersion to newVersion inclusive and applies any step for it.
		// Example: an upgrade from 1 to 2 visits 1 (no step) and then 2, which adds encode_type
		// once.
		for(int version = oldVersion; version <= newVersion; version++){
			if(version == 2) // 第二版本增加字段
				addEncodeType(db);
		}
	}

	/**
	 * Adds the encode_type column, leaving existing rows with NULL in it.
	 */
	private void addEncodeType(SQLiteDatabase db) {
		//增加ENCODE_TYPE字段
		db.execSQL(ADD_ENCODE_TYPE);
	}

}
