/*
 * Keeps three string settings, a ping interval, a packet size and a target address, plus an int
 * speed value, in the private file MANYOUDATA. writeData copies a given instance's fields into the
 * file. readData builds a new instance from the file and substitutes defaults for absent keys. The
 * static speed pair uses the same file under the key SPEED. Numbers are kept here as text such as
 * "1.0", and no parsing is done in this class.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ManyouSettingData {
	private static final String MANYOUDATA="MANYOUDATA";
	private String et_ping_interval;
	private String et_packet_size;
	private String et_ping_url;

	public ManyouSettingData() {
	}
	
	public String getEt_packet_size() {
		return et_packet_size;
	}
	public void setEt_packet_size(String et_packet_size) {
		this.et_packet_size = et_packet_size;
	}
	public String getEt_ping_interval() {
		return et_ping_interval;
	}
	public void setEt_ping_interval(String et_ping_interval) {
		this.et_ping_interval = et_ping_interval;
	}
	public String getEt_ping_url() {
		return et_ping_url;
	}
	public void setEt_ping_url(String et_ping_url) {
		this.et_ping_url = et_ping_url;
	}
	public void writeData(Context context,ManyouSettingData manyouSettingData) {
		SharedPreferences preferences = context.getSharedPreferences(MANYOUDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// A null field removes its key through putString, so readData then returns that field's
		// default instead of null.
		editor.putString("et_ping_interval", manyouSettingData.et_ping_interval);
		editor.putString("et_packet_size", manyouSettingData.et_packet_size);
		editor.putString("et_ping_url", manyouSettingData.et_ping_url);
		editor.commit();
	}
	public ManyouSettingData readData(Context context) {
		ManyouSettingData manyouSettingData = new ManyouSettingData();
		SharedPreferences preferences = context.getSharedPreferences(MANYOUDATA, Context.MODE_PRIVATE);
		
		// Defaults are used only when a key is absent. An empty string left by clearUploadedFile
		// counts as present and is returned as it is, not replaced by "1.0" or the other defaults.
		manyouSettingData.setEt_ping_interval(preferences.getString("et_ping_interval", "1.0"));
		manyouSettingData.setEt_packet_size(preferences.getString("et_packet_size", "16"));
		manyouSettingData.setEt_ping_url(preferences.getString("et_ping_url", "192.168.1.1"));
		return manyouSettingData;
	}

	public void clearUploadedFile(Context context, String index) {
		SharedPreferences preferences = context.getSharedPreferences(MANYOUDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(index, "");
		editor.commit();
	}
	private static String SPEED = "SPEED";
	/**
	 * The speed value shares the file with the string settings but is stored as an int. readSpeed
	 * returns 0 until a value has been written.
	 */
	public static void writeSpeed(Context context,int index) {
		SharedPreferences preferences = context.getSharedPreferences(MANYOUDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(SPEED, index);
		editor.commit();
	}
	public static int readSpeed(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MANYOUDATA, Context.MODE_PRIVATE);
		int temp = preferences.getInt(SPEED, 0);
		return temp;
	}
	
}
