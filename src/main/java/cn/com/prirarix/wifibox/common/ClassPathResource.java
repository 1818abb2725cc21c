/*
 * Static helpers for a Wi-Fi tool: format checks for 11-digit mobile numbers, email addresses and
 * dotted IPv4 text, and conversion of an int IPv4 value and of MAC strings between colon and
 * dotted-group forms. There is also a background multipart file upload and a lookup from Wi-Fi
 * centre frequency in MHz to channel number. uploadFile ties several of these together: it reads
 * the device MAC through WifiAdmin, reformats it with phone2web, and posts it along with the user
 * name and the file. uploadFile starts its own thread; the other methods return their result
 * directly.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;

import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.version.Property;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassPathResource {

	//手机号验证
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		// Accepts exactly 11 digits beginning with 13 plus any digit, 15 plus any digit but 4, or
		// 18 plus 0 or 5-9. For example, 15812345678 passes and 15412345678 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*([-_][a-zA-Z0-9]+)*@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$");
		Matcher m = pattern.matcher(email);
		return m.matches();
	}

	/**
	 * Null becomes the empty string, so callers can call string methods on the result.
	 */
	public static String trimSpaces(String IP) {// 去掉IP字符串前后所有的空格
		if (IP == null) {
			return "";
		}
		return IP.trim();
	}

	public static boolean isIp(String addr) {
		if (addr == null) {
			return false;
		}
		String address = trimSpaces(addr);
		if (address.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			String[] split = address.split("\\.");
			return Integer.parseInt(split[0]) <= 255 &&
					Integer.parseInt(split[1]) <= 255 &&
					Integer.parseInt(split[2]) <= 255 &&
					Integer.parseInt(split[3]) <= 255;
		} else {
			return false;
		}
	}


	/**
	 * int类型IP地址转换
	 */
	public static String intToIp(int i) {
		// The lowest byte is printed first, so 0x0100A8C0 becomes 192.168.0.1. Masking with 0xFF
		// drops the sign bits that >> carries into the top byte.
		return (i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}


	public static String phone2web(String mac) {
		String result = "";
		try {
			if (mac != null && !"".equals(mac)) {
				String[] split = mac.split(":");
				// Joins six colon-separated octets in pairs, so AA:BB:CC:DD:EE:FF becomes
				// aabb.ccdd.eeff. Fewer than six parts throw inside the try and return an empty
				// string; extra parts are ignored.
				result = split[0] + split[1] + "." + split[2] + split[3] + "." + split[4] + split[5];
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
		return result.toLowerCase(Locale.getDefault());
	}

	public static String web2phone(String mac) {
		String result = "";
		if (mac != null && !"".equals(mac)) {
			String[] split = mac.split("\\.");
			// Reverses phone2web: aabb.ccdd.eeff becomes aa:bb:cc:dd:ee:ff. Null or empty input
			// gives an empty string. Other input needs three dot-separated groups of at least four
			// characters, or split/substring throws to the caller, since there is no try here.
			result = split[0].substring(0, 2) + ":" + split[0].substring(2, 4) + ":" + split[1].substring(0, 2) + ":" + split[1].substring(2, 4) + ":" + split[2].substring(0, 2) + ":" + split[2].substring(2, 4);
		}
		return result.toLowerCase(Locale.getDefault());
	}


	/**
	 * 文件上传
	 */
	public static void uploadFile(final String filePath, final Context mContext, final String uploadURL) {
		// The work runs on a new thread, so the method returns before the request is sent and
		// reports no outcome. Errors are only printed.
		new Thread() {
			@Override
			public void run() {
				super.run();
				HttpURLConnection httpURLConnection = null;
				try {
					String BOUNDARY = "******";
					URL url = new URL(Property.getWifimUrl()+uploadURL);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setDoInput(true);//允许输入
					httpURLConnection.setDoOutput(true);//允许输出
					httpURLConnection.setUseCaches(false);//不允许缓存
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					DataOutputStream dos;
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + BOUNDARY);

					// Only the text after the last / goes into the filename header; a path without
					// / is used whole.
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					dos = new DataOutputStream(httpURLConnection.getOutputStream());
					WifiAdmin wifiAdmin = new WifiAdmin(mContext);
					// Refresh is called before the MAC address is read.
					wifiAdmin.Refresh(mContext);
					OldUserNameData user = new OldUserNameData().readUserName(mContext);
					Map<String, String> textParams = new HashMap<String, String>();
					// A null or empty stored user name is replaced by WISERROR, so the userName
					// field is always sent.
					if (user.getUsername() != null && !user.getUsername().equals("")) {
						textParams.put("userName", user.getUsername());
					} else {
						textParams.put("userName", "WISERROR");
					}
					textParams.put("mac", phone2web(wifiAdmin.getMacAddress()));
					StringBuilder sb = new StringBuilder();
					// Each text field becomes its own part: a boundary line, a Content-Disposition
					// header, a blank line, then the value. HashMap iteration order decides which
					// of the two fields comes first.
					for (Map.Entry<String, String> entry : textParams.entrySet()) {
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n\r\n");
						sb.append(entry.getValue());
						sb.append("\r\n");
					}
					dos.write(sb.toString().getBytes());

					// The file part follows the text parts, and its headers end with a blank line
					// before the raw bytes.
					dos.writeBytes("--" + BOUNDARY + "\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"");
					dos.write(fileName.getBytes());
					dos.writeBytes("\"" + "\r\n");
					dos.writeBytes("\r\n");

					FileInputStream fStream = new FileInputStream(filePath);
					int bufferSize = 8192;
					byte[] buffer = new byte[bufferSize];
					int length;
					try {
						// Copies in 8192-byte chunks so the whole file is never held in memory.
						// The inner finally closes the file even if a write fails.
						while ((length = fStream.read(buffer)) != -1) {
							dos.write(buffer, 0, length);
						}
					} finally {
						fStream.close();
					}
					dos.writeBytes("\r\n");
					// The trailing -- after the boundary marks the end of the multipart body.
					dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");


					dos.flush();

					InputStream is1 = httpURLConnection.getInputStream();

					// Only the first line of the reply is read; it is decoded as GBK and parsed as
					// JSON.
					InputStreamReader isr = new InputStreamReader(is1, "GBK");
					BufferedReader bufferedReader = new BufferedReader(isr);
					String result = bufferedReader.readLine();

					if (result != null) {
						JSONObject object = JSONObject.parseObject(result);
						// The local file is deleted only when status_code is 0. If the key is
						// absent, unboxing the null throws, the catch block prints it, and the
						// file is kept.
						if (object.getInteger("status_code") == 0) {
							File file = new File(filePath);
							if (file.exists()) {
								file.delete();
							}
						}
					}
					dos.close();
					is1.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (httpURLConnection != null) {
						// Disconnect runs on every path, including after an exception.
						httpURLConnection.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Maps a centre frequency in MHz to a channel: 2412-2472 in 5 MHz steps gives 1-13, and 2484
	 * gives 14. 5 GHz values follow (f-5000)/5, so 5745 gives 149, and the 4915-4980 entries
	 * follow (f-4000)/5. Any unlisted frequency returns 0.
	 */
	public static int frequency2channel(int frequency) {
		int channel = 0;
		switch (frequency) {
			case 2412:

				channel = 1;

				break;
			case 2417:

				channel = 2;

				break;
			case 2422:

				channel = 3;

				break;
			case 2427:

				channel = 4;

				break;
			case 2432:

				channel = 5;

				break;
			case 2437:

				channel = 6;

				break;
			case 2442:

				channel = 7;

				break;
			case 2447:

				channel = 8;

				break;
			case 2452:

				channel = 9;

				break;
			case 2457:

				channel = 10;

				break;
			case 2462:

				channel = 11;

				break;
			case 2467:

				channel = 12;

				break;
			case 2472:

				channel = 13;

				break;
			case 2484:

				channel = 14;

				break;
			case 5180:

				channel = 36;

				break;
			case 5200:

				channel = 40;

				break;
			case 5220:

				channel = 44;

				break;
			case 5240:

				channel = 48;

				break;
			case 5260:

				channel = 52;

				break;
			case 5280:

				channel = 56;

				break;
			case 5300:

				channel = 60;

				break;
			case 5320:

				channel = 64;

				break;
			case 5500:

				channel = 100;

				break;
			case 5520:

				channel = 104;

				break;
			case 5540:

				channel = 108;

				break;
			case 5560:

				channel = 112;

				break;
			case 5580:

				channel = 116;

				break;
			case 5600:

				channel = 120;

				break;
			case 5620:

				channel = 124;

				break;
			case 5640:

				channel = 128;

				break;
			case 5660:

				channel = 132;

				break;
			case 5680:

				channel = 136;

				break;
			case 5700:

				channel = 140;

				break;
			case 5745:

				channel = 149;

				break;
			case 5765:

				channel = 153;

				break;
			case 5785:

				channel = 157;

				break;
			case 5805:

				channel = 161;

				break;
			case 5825:

				channel = 165;

				break;
			case 4915:

				channel = 183;

				break;
			case 4920:

				channel = 184;

				break;
			case 4925:

				channel = 185;

				break;
			case 4935:

				channel = 187;

				break;
			case 4940:

				channel = 188;

				break;
			case 4945:

				channel = 189;

				break;
			case 4960:

				channel = 192;

				break;
			case 4980:

				channel = 196;

				break;
		}
		return channel;
	}
}
