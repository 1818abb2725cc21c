/*
 * Argument checks that throw IllegalArgumentException with the given message for a null object, or
 * for null or empty text.
 */
package cn.com.prirarix.wifibox.version;

import android.text.TextUtils;

/**参数校验工具*/
public abstract class Assert {

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void hasText(String text, String message) {
		if (text ==null  ||  TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException(message);
		}
	}
}
