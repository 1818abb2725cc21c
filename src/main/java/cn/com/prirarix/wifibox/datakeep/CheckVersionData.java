/*
 * Persists one beta-user flag in a private preferences file whose file name and key are both
 * BETA_USER. readData returns false until writeData has stored a value, and commit writes it
 * synchronously.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CheckVersionData {

	private static final String BETA_USER = "beta_user";
    public static void writeData(Context context, Boolean beta_user){
		SharedPreferences preferences = context.getSharedPreferences(BETA_USER, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(BETA_USER, beta_user);
		editor.commit();
    }
    public static Boolean readData(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BETA_USER, Context.MODE_PRIVATE);
		Boolean temp = preferences.getBoolean(BETA_USER, false);
		return temp;
    }    
}
