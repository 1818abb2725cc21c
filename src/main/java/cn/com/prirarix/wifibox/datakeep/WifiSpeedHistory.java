/*
 * Stores one integer per kind key in the private WIFISPEEDHISTORY preferences file. Reads return 0
 * when the key is missing, and clearing writes 0 rather than removing the key, so cleared and
 * never-written kinds look the same.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSpeedHistory {

	private final String WIFISPEEDHISTORY = "WIFISPEEDHISTORY";

	public  void writeWifiSpeed(Context context, String kind, int dNum) {
		SharedPreferences preferences = context.getSharedPreferences(WIFISPEEDHISTORY,
				0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(kind, dNum);
		// commit writes synchronously on the calling thread, so a read straight afterwards sees
		// the new value.
		editor.commit();
	}

	public int readWifiSpeed(Context context, String kind) {
		SharedPreferences preferences = context.getSharedPreferences(WIFISPEEDHISTORY,
				0);
		return preferences.getInt(kind, 0);
	}

	public void clearWifiSpeed(Context context, String kind){
		SharedPreferences preferences = context.getSharedPreferences(WIFISPEEDHISTORY,
				0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(kind, 0);
		editor.commit();
	}
}
