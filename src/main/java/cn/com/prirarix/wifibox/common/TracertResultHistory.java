/*
 * Pairs a trace-route start time and an address, both kept as strings, with plain getters and
 * setters.
 */
package cn.com.prirarix.wifibox.common;

public class TracertResultHistory {

	private String mStartTime;
	private String mAddr;
	
	public String getmStartTime() {
		return mStartTime;
	}
	public void setmStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}
	public String getmAddr() {
		return mAddr;
	}
	public void setmAddr(String mAddr) {
		this.mAddr = mAddr;
	}
}
