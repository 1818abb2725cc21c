/*
 * Converts a string to and from a GZIP-compressed form held in a string, and returns null or empty
 * input unchanged.
 */
package cn.com.prirarix.wifibox.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

	/**
	 * 压缩字符串
	 */
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		// Closing finishes the GZIP stream and writes its trailer, so it must happen before the
		// bytes are read out.
		gzip.close();
		// ISO-8859-1 maps each byte 0x00–0xFF to exactly one char, so uncompress can recover the
		// exact compressed bytes. The text bytes themselves use the platform default charset,
		// which uncompress also uses at the end.
		return out.toString("ISO-8859-1");
	}

	/**
	 * 解压字符串
	 */
	public static String uncompress(String compressedStr) throws IOException {
		if (compressedStr == null || compressedStr.length() == 0) {
			return compressedStr;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(compressedStr.getBytes("ISO-8859-1"));
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString();
	}
}
