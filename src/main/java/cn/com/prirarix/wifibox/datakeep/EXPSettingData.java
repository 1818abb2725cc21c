/*
 * Holds two string settings, a wifi scan time and location info, and saves or loads them in the
 * private file EXPDATA under keys named after the fields.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class EXPSettingData {
	private final String EXPDATA="EXPDATA";
	private String wifi_scan_time;
	private String locationInfo;
	public String getLocationInfo() {
		return locationInfo;
	}
	public void setLocationInfo(String locationInfo) {
		this.locationInfo = locationInfo;
	}
	public EXPSettingData() {
	}
	
	public String getWifi_scan_time() {
		return wifi_scan_time;
	}
	public void setWifi_scan_time(String et_ping_interval) {
		this.wifi_scan_time = et_ping_interval;
	}
	/**
	 * Saves the fields of the argument, not of this instance. A null field given to putString
	 * removes that key, so it later reads back as the empty string.
	 */
	public void writeData(Context context,EXPSettingData exSettingData) {
		SharedPreferences preferences = context.getSharedPreferences(EXPDATA, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("wifi_scan_time", exSettingData.wifi_scan_time);
		editor.putString("locationInfo", exSettingData.locationInfo);
		editor.commit();
	}
	public EXPSettingData readData(Context context) {
		EXPSettingData exSettingData = new EXPSettingData();
		SharedPreferences preferences = context.getSharedPreferences(EXPDATA, Context.MODE_PRIVATE);		
		// Absent keys default to the empty string.
		exSettingData.setWifi_scan_time(preferences.getString("wifi_scan_time", ""));
		exSettingData.setLocationInfo(preferences.getString("locationInfo", ""));
		return exSettingData;
	}
}
