/*
 * Keeps boolean flags in the private file FIRSTOPEN, each under a key supplied by the caller. The
 * four write/read pairs have identical bodies and share that file, so the same index through any
 * pair reaches the same entry. Flags that were never set read as true; a caller stores false to
 * change that, and clearFirstOpen sets the flag back to true.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class FirstOpen {
	private final String FIRSTOPEN="FIRSTOPEN";
	public FirstOpen() {
	}

	/**
	 * commit blocks until the value is saved, so a read made right after, even through a new
	 * FirstOpen instance, sees it.
	 */
	public void writeFirstOpen(Context context, String index, boolean data) {
		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, data);
		editor.commit();
	}
	/**
	 * Returns true for an index never written. For example, a fresh install reads true until
	 * writeFirstOpen(ctx, key, false) has been committed.
	 */
	public boolean readFirstOpen(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		
		boolean temp = preferences.getBoolean(index, true);
		return temp;
	}
	
	public void writeConnectFirstOpen(Context context, String index, boolean data) {
		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, data);
		editor.commit();
	}
	public boolean readConnectFirstOpen(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		
		boolean temp = preferences.getBoolean(index, true);
		return temp;
	}
	
	public void writeRabbitFirstOpen(Context context, String index, boolean data) {
		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, data);
		editor.commit();
	}
	public boolean readRabbitFirstOpen(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		
		boolean temp = preferences.getBoolean(index, true);
		return temp;
	}
	
	public void writeCalculatorFirstOpen(Context context, String index, boolean data) {
		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, data);
		editor.commit();
	}
	public boolean readCalculatorFirstOpen(Context context,String index) {

		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		
		boolean temp = preferences.getBoolean(index, true);
		return temp;
	}

	/**
	 * Writes true instead of removing the key; reads behave the same either way, because the
	 * default is also true.
	 */
	public void clearFirstOpen(Context context, String index) {
		SharedPreferences preferences = context.getSharedPreferences(FIRSTOPEN, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(index, true);
		editor.commit();		
	}
}
