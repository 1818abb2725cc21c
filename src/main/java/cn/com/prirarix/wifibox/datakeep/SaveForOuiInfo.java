/*
 * Stores and reads string values by key in the private "OUIINFO" SharedPreferences file;
 * readOuiInfo returns whatever writeOuiInfo last stored under the same key.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveForOuiInfo {
    private final String OUIINFO = "OUIINFO";

    public void writeOuiInfo(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(OUIINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public String readOuiInfo(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(OUIINFO, Context.MODE_PRIVATE);
        // A key that was never written returns an empty string.
        return preferences.getString(key, "");
    }
}
