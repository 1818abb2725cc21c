/*
 * Stores the chosen walking-test mode in the private preferences file WALKING_TEST_MODE.
 * writeChoiceData saves the choice number along with its name and intro text, and getChoiceData
 * returns that number, or 0 when none was saved.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 测试选择类型
 */

public class TestModeData {
    public static final String WALKING_TEST_MODE = "WALKING_TEST_MODE_v3";
    public static final String MODENAME = "MODENAME";
    public static final String MODEINTRO = "MODEINTRO";
    public static final String MYCHOICE = "MYCHOICE";

    //第一次进入选择测试模式
    public static void writeChoiceData(Context context, int choice, String mode_name, String mode_intro) {
        SharedPreferences.Editor editor = context.getSharedPreferences(WALKING_TEST_MODE, 0).edit();
        editor.putInt(MYCHOICE, choice);
        editor.putString(MODENAME, mode_name);
        editor.putString(MODEINTRO, mode_intro);
        editor.apply();
    }

    public static int getChoiceData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WALKING_TEST_MODE, 0);
        return sp.getInt(MYCHOICE, 0);
    }

    /**
     * Writes 0 instead of removing the key, so getChoiceData cannot tell a reset from never having
     * chosen. The name and intro stay as they were.
     */
    public static void resetChoiceData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(WALKING_TEST_MODE, 0).edit();
        editor.putInt(MYCHOICE, 0);
        editor.apply();
    }
}
