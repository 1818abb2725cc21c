/*
 * Does two kinds of zip work. zip and unzip drive Ant's Zip and Expand tasks on files, using GBK
 * for entry names. compressNew and decompress turn a string into Base64 text and back: compressNew
 * encodes the string as UTF-8, Java-serialises the byte array, stores it as a single zip entry and
 * Base64-encodes the archive. decompress undoes these steps in reverse order, so its input must
 * come from compressNew. decompress returns null when unzipping or deserialising fails.
 */
package cn.com.prirarix.wifibox.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

public class Zipper {

	/**
	 * zip/unzip所用的文件名编码
	 */
	public final static String encoding = "GBK";

	/**
	 * @param source
	 *            要压缩的文件或者文件夹路径
	 * @param destination
	 *            输出zip文件路径
	 * @throws RuntimeException
	 */
	public void zip(String source, String destination) throws RuntimeException {
		File sourceFile = new File(source);
		if (!sourceFile.exists()) {
			throw new RuntimeException("source file or directory " + source + " does not exist.");
		}
		// Ant tasks need a Project to run even with no build file. The FileSet takes a whole
		// directory or a single file, depending on what the source path is.
		Project prj = new Project();
		FileSet fileSet = new FileSet();
		fileSet.setProject(prj);
		if (sourceFile.isDirectory())
			fileSet.setDir(sourceFile);
		else
			fileSet.setFile(sourceFile);
		Zip zip = new Zip();
		zip.setProject(prj);
		zip.setDestFile(new File(destination));
		zip.addFileset(fileSet);
		zip.setEncoding(encoding);
		zip.execute();
	}

	/**
	 * @param source
	 *            zip文件路径名
	 * @param destinationPath
	 *            解压到的目标文件路径名
	 * @throws RuntimeException
	 */
	public void unzip(String source, String destinationPath) throws RuntimeException {
		File sourceFile = new File(source);
		if (!sourceFile.exists())
			throw new RuntimeException("zip file " + source + " does not exist.");
		Project prj = new Project();
		Expand expand = new Expand();
		expand.setProject(prj);
		// Setting both the task type and the task name to unzip makes Expand run as Ant's unzip
		// task.
		expand.setTaskType("unzip");
		expand.setTaskName("unzip");
		expand.setEncoding(encoding);
		expand.setSrc(new File(source));
		expand.setDest(new File(destinationPath));
		expand.execute();
	}

	/**
	 * 将字符串序列化后进行ZIP压缩，并以Base64字符串返回
	 */
	public static String compressNew(String str) throws UnsupportedEncodingException {
		byte[] data;
		data = str.getBytes("UTF-8");
		ZipOutputStream zipout = null;
		ByteArrayOutputStream bout = null;
		byte[] res = null;
		try {
			// 压缩
			Log.e("QQ", "=============数据流压缩开始，传入任意类型对象即可===========");
			bout = new ByteArrayOutputStream();
			zipout = new ZipOutputStream(bout);
			// The only entry is named "0"; decompress reads just the first entry and ignores its
			// name.
			ZipEntry newItem = new ZipEntry("0");
			zipout.putNextEntry(newItem);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bo);
			// The payload is the byte array written as a serialised object, not the raw bytes,
			// which is why decompress has to deserialise it.
			oos.writeObject(data);
			zipout.write(bo.toByteArray());
			zipout.closeEntry();
			res = bout.toByteArray();
		} catch (IOException e) {
			Log.e("QQ", "=============数据流压缩失败===========");
			e.printStackTrace();
		} finally {
			try {
				if (zipout != null) {
					zipout.close();
				}
			} catch (IOException e) {
			}
			try {
				if (bout != null) {
					bout.close();
				}
			} catch (IOException e) {
			}
			Log.e("QQ", "=============数据流压缩结束，返回字节类型，可以直接传输===========");
		}
		// 用base64编码并返回字符串
		String baseString = Base64.encodeToString(res, 0, res.length, 0);
		System.out.println("Deflated String:" + baseString);
		return baseString;
	}

	public static String decompress(String compressStr) throws Exception {
		byte[] data;
		// Base64.decode throws IllegalArgumentException on malformed input, and because this call
		// sits outside the try, that exception reaches the caller.
		data = Base64.decode(compressStr, 0);
		if (data == null)
			return null;
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ZipInputStream zipIn = null;
		Object obj = null;
		try {
			baos = new ByteArrayOutputStream();
			bais = new ByteArrayInputStream(data);
			zipIn = new ZipInputStream(bais);

			// Moves the stream to the first entry; the loop then reads only that entry's bytes
			// until read returns -1.
			zipIn.getNextEntry();

			int INPUTSTREAM_LENGTH = 1024;
			byte[] tempByte = new byte[INPUTSTREAM_LENGTH];
			int offset;
			while ((offset = zipIn.read(tempByte)) != -1) {
				baos.write(tempByte, 0, offset);
			}
			int size = baos.toByteArray().length;
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream inputStream = new ObjectInputStream(byteInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only the byte-array class may be resolved. Any other class in the stream
					// throws InvalidClassException, which the catch below turns into a null
					// result.
					if (!byte[].class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			obj = inputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipIn != null)
					zipIn.close();
			} catch (IOException e2) {
			}
			try {
				if (bais != null)
					bais.close();
			} catch (IOException e2) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e2) {
			}
		}
		// 解压或反序列化失败时返回null
		if (obj == null)
			return null;
		// Rebuilds the string with UTF-8, matching the encoding compressNew used.
		return new String((byte[]) obj, "UTF-8");
	}
}
