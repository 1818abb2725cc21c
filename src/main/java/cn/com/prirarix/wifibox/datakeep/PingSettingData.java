/*
 * Holds ping options and saves or loads them in the private file PINGDATA. The options are the
 * interval, the packet count, the packet size, endless mode, and a fixed-or-increasing payload
 * size with its range. writeData copies a given instance's fields into the file, and readData
 * returns a fresh instance that uses the class constants as defaults for absent keys. A last-used
 * address is kept separately under history_addr through static methods. All writes use apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PingSettingData {
	/**
	 * These are the values readData returns when keys are absent. For example, a fresh install
	 * gets an interval of 1.0 and 8 packets of 56 bytes.
	 */
	public final static float DEFAULT_PING_INTERVAL = 1.0f;
	public final static float MIN_PING_INTERVAL = 0.2f;
	public final static int DEFAULT_PING_NUM = 8;
	public final static int DEFAULT_BYTES = 56;
	public final static int CONSTANT_DATA_SIZE = 0;
	public final static int INCREASING_DATA_SIZE = 1;
	/**
	 * The increasing range defaults to 8..65500. Its lower bound is tied to DEFAULT_PING_NUM, so
	 * changing that count also moves this bound.
	 */
	public final static int INCREASING_DATA_MIN = DEFAULT_PING_NUM;
	public final static int INCREASING_DATA_MAX = 65500;
	private static final String PINGDATA="PINGDATA";
	/**
	 * Key names for the four main settings. The three data-size keys are written as literals in
	 * both writeData and readData, and the two spellings must match.
	 */
	private final String PING_INTERVAL="ping_intvl";
	private final String PING_NUM="ping_num";
	private final String PING_SIZE="ping_size";
	private final String PING_ENDLESS="ping_endless";
	 //Ping参数： 0 ：固定bytes， 1 ： 递增bytes
	private int data_type;
	private int data_inc_min;
	private int data_inc_max;
	private float et_ping_interval;
    private int et_ping_num;    //Ping包个数
	private int et_ping_size; //报文大小
	private boolean tb_pingnum;  //true 持续发送ping包, false:按照包个数发送ping包

	public PingSettingData() {
	}

	/**
	 * Returns the empty string when no address has been saved.
	 */
	public static String readHistoryAddr(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PINGDATA, Context.MODE_PRIVATE);
		return preferences.getString("history_addr", "");
	}

	/**
	 * Because of apply, a readHistoryAddr right after this call in the same process sees the new
	 * address even before it reaches disk.
	 */
	public static void writeHistoryAddr(Context context, String index) {
		SharedPreferences preferences = context.getSharedPreferences(PINGDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("history_addr", index);
		editor.apply();
	}


	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public int getData_inc_min() {
		return data_inc_min;
	}

	public void setData_inc_min(int data_inc_min) {
		this.data_inc_min = data_inc_min;
	}

	public int getData_inc_max() {
		return data_inc_max;
	}

	public void setData_inc_max(int data_inc_max) {
		this.data_inc_max = data_inc_max;
	}

	public int getEt_ping_num() {
		return et_ping_num;
	}

	public void setEt_ping_num(int et_ping_num) {
		this.et_ping_num = et_ping_num;
	}

	public int getEt_ping_size() {
		return et_ping_size;
	}

	public void setEt_ping_size(int et_ping_size) {
		this.et_ping_size = et_ping_size;
	}
	
	public boolean isTb_pingnum() {
		return tb_pingnum;
	}

	public void setTb_pingnum(boolean tb_pingnum) {
		this.tb_pingnum = tb_pingnum;
	}


    public float getEt_ping_interval() {
        return et_ping_interval;
    }

    public void setEt_ping_interval(float et_ping_interval) {
        this.et_ping_interval = et_ping_interval;
    }

	/**
	 * Reads the argument's fields, not this instance's, so any instance can save another
	 * instance's settings.
	 */
	public void writeData(Context context, PingSettingData pingSettingData) {
		SharedPreferences preferences = context.getSharedPreferences(PINGDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putFloat(PING_INTERVAL, pingSettingData.et_ping_interval);
		editor.putInt(PING_NUM, pingSettingData.et_ping_num);
		editor.putInt(PING_SIZE, pingSettingData.et_ping_size);
		editor.putBoolean(PING_ENDLESS, pingSettingData.tb_pingnum);
		editor.putInt("data_type", pingSettingData.data_type);
		editor.putInt("data_inc_min", pingSettingData.data_inc_min);
		editor.putInt("data_inc_max", pingSettingData.data_inc_max);
		editor.apply();
	}

	public PingSettingData readData(Context context) {
		PingSettingData pingSettingData = new PingSettingData();
		SharedPreferences preferences = context.getSharedPreferences(PINGDATA, Context.MODE_PRIVATE);
		
		pingSettingData.setEt_ping_interval(preferences.getFloat(PING_INTERVAL, DEFAULT_PING_INTERVAL));
		pingSettingData.setEt_ping_num(preferences.getInt(PING_NUM, DEFAULT_PING_NUM));
		pingSettingData.setEt_ping_size(preferences.getInt(PING_SIZE, DEFAULT_BYTES));
		// Endless mode defaults to true, so without saved settings the packet count is not what
		// limits a run.
		pingSettingData.setTb_pingnum(preferences.getBoolean(PING_ENDLESS, true));

		pingSettingData.setData_type(preferences.getInt("data_type", CONSTANT_DATA_SIZE));
		pingSettingData.setData_inc_min(preferences.getInt("data_inc_min", INCREASING_DATA_MIN));
		pingSettingData.setData_inc_max(preferences.getInt("data_inc_max", INCREASING_DATA_MAX));
		return pingSettingData;
	}

	/**
	 * Stores an empty string under the given key. readData reads its own keys with int, float and
	 * boolean getters, so only string keys such as history_addr suit this method.
	 */
	public void clearUploadedFile(Context context, String index) {
		SharedPreferences preferences = context.getSharedPreferences(PINGDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(index, "");
		editor.apply();
	}
}
