/*
 * Packs the given files into one zip archive with Ant's ZipOutputStream, one entry per file named
 * by its bare file name. Any exception is printed and swallowed, so the caller gets no failure
 * signal, and the completion log line is written only when no exception occurred.
 */
package cn.com.prirarix.wifibox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {
	private static final String TAG = "lxthahaha_zip";

	/**
	 * 压缩文件列表
	 */
	public static void zipFiles(List<File> files, File outputFile) {
		try {
			// 声明刻录数据流；
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFile));
			try {
				byte[] buf = new byte[1024];
				for (int i = 0; i < files.size(); i++) {
					FileInputStream in = new FileInputStream(files.get(i));
					try {
						// 添加存档用的Entry frist添加到压缩文件当中；
						out.putNextEntry(new ZipEntry(files.get(i).getName()));
						int len;
						// Copying stops when read returns -1 at end of file, reusing the one 1 KB
						// buffer for every file.
						while ((len = in.read(buf)) > 0) {
							// 写入到压缩文件当中；
							out.write(buf, 0, len);
						}
						// 关闭入口当前条目
						out.closeEntry();
					} finally {
						// 关闭这个文件
						in.close();
					}
				}
			} finally {
				// 关闭ZIP输出流
				out.close();
			}
			Log.d(TAG, "压缩完成.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
