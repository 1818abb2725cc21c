/*
 * Reports whether a string is null or has no characters, deferring to the platform
 * TextUtils.isEmpty.
 */
package cn.com.prirarix.wifibox.utils;

import android.text.TextUtils;

/**
 * Empty checks.
 */
public class EmptyUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
