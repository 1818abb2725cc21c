/*
 * Holds one ping reply: the source and destination addresses, a timestamp string, the reply index,
 * the delay, the byte count and the TTL.
 */
package cn.com.prirarix.wifibox.common;

public class PingResult {
	private String fromIp;
	private String destIp;
	private String timeStamp;
	private int idx;
	/**
	 * Kept as a double so fractional delays are preserved; no unit conversion happens here.
	 */
	private double delay;
	private int bytes;
	/**
	 * Nothing in this class sets, orders or checks these values; callers fill them in.
	 */
	private int ttl;
    
    public String getFromIp() {
		return fromIp;
	}
	public void setFromIp(String fromIp) {
		this.fromIp = fromIp;
	}
	public String getDestIp() {
		return destIp;
	}
	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public double getDelay() {
		return delay;
	}
	public void setDelay(double delay) {
		this.delay = delay;
	}
	public int getBytes() {
		return bytes;
	}
	public void setBytes(int bytes) {
		this.bytes = bytes;
	}
	public int getTtl() {
		return ttl;
	}
	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	
}
