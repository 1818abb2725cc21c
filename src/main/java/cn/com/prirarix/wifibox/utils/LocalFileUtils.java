/*
 * Reads a text file bundled in the app's assets as UTF-8 and returns its whole contents as one
 * string.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 此类作为读取本地文件的工具类、方法中的参数为读取文件的路径
 */
public class LocalFileUtils {
	
	/**
	 * Lines are joined with no separator, so line breaks are dropped: lines "a" and "b" give "ab".
	 * Any I/O failure, such as a missing asset, is logged and an empty string is returned.
	 */
	public static String readText(Context context , String texturl) {
		StringBuilder sb = null;
		try {
			AssetManager am = context.getResources().getAssets();
			InputStreamReader isr = new InputStreamReader(am.open(texturl) , "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			isr.close();
			br.close();
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
