/*
 * Keeps one boolean in the private preferences file walkingTest that says whether the test hint
 * should be shown. It reads as true until disableTestHint stores false, and resetTestHint stores
 * true again. Both writes use apply, so they finish asynchronously.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工具
 *
 */

public class WalkingTestSettingData {
    /**
     * Private, so the class is used only through its static methods.
     */
    private WalkingTestSettingData() {
    }

    private static final String SETTING_NAME = "walkingTest";
    private static final String SHOW_TEST_HINT = "showTestHint";

    public static boolean showTestHint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_NAME, 0);
        return sharedPreferences.getBoolean(SHOW_TEST_HINT, true);
    }

    public static void disableTestHint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_TEST_HINT, false);
        editor.apply();
    }

    public static void resetTestHint(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_NAME, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_TEST_HINT, true);
        editor.apply();
    }
}
