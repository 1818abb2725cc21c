/*
 * Download worker that keeps fetching one URL with HTTP Basic authentication and adds every byte
 * it reads to a running total that other threads poll. It reconnects each time a response ends,
 * until setIsFinish is called. Any exception also stops it and marks it finished.
 */
package cn.com.prirarix.wifibox.common;

import android.util.Base64;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CDNDownloadThread extends Thread {
	private URL url;
	/**
	 * Volatile so a polling thread sees fresh values; only run writes it.
	 */
	private volatile long downloadSize= 0;
	private volatile boolean isFinish= false;
	private static final int BUFFER_SIZE = 1024;
	private String cdnUserName;
	private String cdnUserPwd;
	
	public CDNDownloadThread(URL url) {
		this.url = url;
		this.isFinish= false;
		this.downloadSize= 0;
	}
	
	public void run() {
		try {
			isFinish= false;
			while(!isFinish) {
				URLConnection conn = url.openConnection();
				// Falls back to built-in credentials when none were set, so the setters must be
				// called before start.
				if (cdnUserName == null) {
					cdnUserName = "admin";
				}
				if (cdnUserPwd == null) {
					cdnUserPwd = "CDN_PASSWORD_PLACEHOLDER";
				}
				String userNameAndPwd = cdnUserName + ":" + cdnUserPwd;
				String encoded = Base64.encodeToString(userNameAndPwd.getBytes(), Base64.NO_WRAP);
				conn.setRequestProperty("Authorization", "Basic " + new String(encoded));
				
				byte[] buff = new byte[BUFFER_SIZE];
				conn.setAllowUserInteraction(true);
				InputStream is = conn.getInputStream();
				try {
				long len = 0;
				// Checking the flag after each read lets setIsFinish stop a download partway
				// through a response, not only between connections.
				while (((len = is.read(buff, 0, BUFFER_SIZE)) != -1) && !isFinish) {
					downloadSize += len;
				}
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			setIsFinish();
		}
	}
	
	public long getDownloadSize() {
		return downloadSize;
	}
	
	public boolean isFinish(){
		return isFinish;
	}
	
	public void setIsFinish() {
		isFinish= true;
	}
	
	public void setCdnUserName(String cdnUserName){
		this.cdnUserName = cdnUserName;
	}
	
	public void setCdnUserPwd(String pwd){
		this.cdnUserPwd = pwd;
	}
}
