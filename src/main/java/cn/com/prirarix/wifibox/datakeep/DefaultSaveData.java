/*
 * Stores app-wide settings as single values in one private preferences file, DEFAULTSAVEDATE,
 * keyed by the string constants declared here or by any caller-supplied index. Static typed pairs
 * handle int, boolean and String values. The instance methods writeData, readData and clearData
 * act on the same file, so a string written one way can be read back the other way. Every write
 * uses commit, which blocks until the file is saved. A key must be read with the getter of the
 * type it was written with, or SharedPreferences throws ClassCastException.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DefaultSaveData {
	private static final String DEFAULTSAVEDATE = "DEFAULTSAVEDATE";
	public static final String FIRST_DISCLAIMER="FIRST_DISCLAIMER_1"; //首次使用声明
	public static final String MANYOU_PINGADDR_ID = "MANYOU_PINGADDR_ID"; //记录bssid地址
	public static final String UPDATE_SERVERS_DATE = "UPDATE_SERVERS_DATE";
    public static final String UPDATE_SERVERS_DATE_ING="UPDATE_SERVERS_DATE_ING";
    public static final String SPEEDTEST_SERVER_JSON="SPEEDTEST_SERVER_JSON";
	
	public static final String SHARE_TIMES="SHARE_TIMES";
	public static final String MAIN_TIP = "main_tip";
	public static final String SSIDSIGNINHID="SSIDSIGNINHID";
	public static final String LOGIN_OUT="LOGIN_OUT_3";
	public static final String UPDATE_OUI_WIRELESS_ING="UPDATE_OUI_WIRELESS_ING";
	public static final String UPDATE_OUI_OTHERS_ING="UPDATE_OUI_OTHERS_ING";
	
	public static String LOCATE_AP_PLAY_SOUND = "locate_ap_play_sound"; //声音提示开关（首页声音提示和设置界面声音提示共用）
	public static String COO_CREATE_MODE = "COO_CREATE_MODE"; //共享sdk 模式选择
	public static String REGISTER_COUNTRY = "register_country"; //注册国家，空表示用户没有注册过帐户
    
	public static final String HTTPTEST="HTTPTEST";  //http连通性测试，存储解析后的url服务器
	public static final String HTTPTEST_EN="HTTPTEST_EN";  //http连通性测试option -Z,url 是否需要编码，0：不需要，1：需要
	public static final String LOCATION="LOCATION";
	public static final String LOCATION_LONG="LOCATION_LONG";
    public static final String LOCATION_LAT = "LOCATION_LAT";
    public static final String LOCATION_SHARE = "LOCATION_SHARE";
    public static final String FIRSTLOCATION="FIRSTLOCATION";
    public static final String FIRST_ANDROID_9_SCAN="FIRST_ANDROID_9_SCAN"; //第一次扫描ap获取权限开关
	public static final String SCAN_UPLOAD_TIME="SCAN_UPLOAD_TIME";
	public static final String SCAN_UPLOAD_ON="SCAN_UPLOAD_ON";
	public static final String SCAN_UPLOAD_INTERVAL="SCAN_UPLOAD_INTERVAL";
	public static final String SCAN_CONFIG_UPDATE_TIME="SCAN_CONFIG_UPDATE_TIME"; //扫描配置更新时间 今天0点时间戳
	public static final String SCAN_CONFIG_INTERVAL="SCAN_CONFIG_INTERVAL";
	public static final String SCAN_ON="SCAN_ON";
	public static final String SCAN_LOCATION_ON="SCAN_LOCATION_ON"; //是否在扫描时上传位置数据 true 需要, false 不需要
	public static final String SCAN_MAX_LIMIT="SCAN_MAX_LIMIT"; //最大的扫描ap数量 -1: 不限量 ， 10：限制10
	public static final String Langugae_Setting="Langugae_Setting";  //app语言设置， 缺省表示跟随系统语言
	public static void writeIntData(Context context,int data,String index) {
		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(index, data);
		editor.commit();
	}
	/**
	 * Returns 0 for a key never written, which a caller cannot tell apart from a stored 0.
	 */
	public static int readIntData(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);		
		int temp = preferences.getInt(index, 0);
		return temp;
	}
	public static void writeBoolData(Context context,boolean data,String index) {
		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, data);
		editor.commit();
	}
	public static boolean readBoolData(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);		
		// Missing keys read as true, so a flag counts as on until writeBoolData stores false. For
		// example, readBoolData(ctx, FIRSTLOCATION) on a fresh install gives true.
		boolean temp = preferences.getBoolean(index, true);
		return temp;
	}
	/**
	 * The argument order is key, then value, the reverse of writeIntData and writeBoolData.
	 */
	public static void writeStringData(Context context, String index,String data) {
		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(index, data);
		editor.commit();
	}
	public static String readStringData(Context context,String index) {
		String temp="";
		// With a null context no preferences are opened and the empty string is returned, the same
		// result as for a missing key.
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
			temp = preferences.getString(index, "");
		}
		return temp;
	}

	/**
	 * Has the same effect as the static writeStringData on the same file, but needs an instance to
	 * call.
	 */
	public void writeData(Context context, String index,String data) {
		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(index, data);
		editor.commit();	
	}
	public String readData(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		
		String temp = preferences.getString(index, "");
		return temp;
	}

	/**
	 * Stores an empty string rather than removing the key, so readData and readStringData
	 * afterwards return "" exactly as for a key never set, and the key keeps its String type.
	 */
	public void clearData(Context context, String index) {
		SharedPreferences preferences = context.getSharedPreferences(DEFAULTSAVEDATE, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(index, "");
		editor.commit();
	}
}
