/*
 * Switches the app's locale between English and Chinese and saves the choice. initLanguage does
 * nothing and isZh always returns false.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;

import java.util.Locale;

public class LanguageUtil {
    private final static String TAG = LanguageUtil.class.getSimpleName();
    private static boolean isOnlyForEng = true;

    public static final int LANG_NO = 0;
    public static final int LANG_ZH = 1;
    public static final int LANG_EN = 2;

    private LanguageUtil() {
    }

    public static void initLanguage(Context context) {
    }

    public static boolean isZh(Context context) {
        return false;
    }

    /**
     * Any value other than LANG_ZH, including LANG_NO, selects English. The application's base
     * context configuration is changed, not that of the given context, which is only used to save
     * the value under the key Langugae_Setting.
     */
    public static void setLanguage(Context context, int language) {
        Resources resources = App.getApp().getBaseContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale targetLocale = Locale.ENGLISH;
        if (language == LANG_ZH) {
            targetLocale = Locale.CHINESE;
        }

        // setLocale exists from API level 17; older releases set the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(targetLocale);
        } else {
            configuration.locale = targetLocale;
        }
        DefaultSaveData.writeIntData(context, language, "Langugae_Setting");
        resources.updateConfiguration(configuration, null);
    }
}
