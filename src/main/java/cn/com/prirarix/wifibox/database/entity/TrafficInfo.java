/*
 * Holds daily and monthly traffic counters, limits and remaining amounts, together with an update
 * time, all as strings. The class does no arithmetic, so a remaining value is only what a caller
 * set. For example, setting the limit to "1000" and the download count to "300" does not make the
 * remaining value "700"; it stays null until its own setter is called. Callers must parse the
 * strings before comparing or subtracting them.
 */
package cn.com.prirarix.wifibox.database.entity;

public class TrafficInfo {
    // 今日下载字节数
    private String todayDownloadBytes;
    // 月下载字节数
    private String monthDownloadBytes;
    // 月限制量
    private String monthLimitBytes;
    // 日限制量
    private String todayLimitBytes;
    // 月剩余量
    private String monthRemainBytes;
    // 日剩余量
    private String todayRemainBytes;
    // 更新时间
    private String time;

    public String getTodayDownloadBytes() {
        return todayDownloadBytes;
    }

    public void setTodayDownloadBytes(String todayDownloadBytes) {
        this.todayDownloadBytes = todayDownloadBytes;
    }

    public String getMonthDownloadBytes() {
        return monthDownloadBytes;
    }

    public void setMonthDownloadBytes(String monthDownloadBytes) {
        this.monthDownloadBytes = monthDownloadBytes;
    }

    public String getMonthLimitBytes() {
        return monthLimitBytes;
    }

    public void setMonthLimitBytes(String monthLimitBytes) {
        this.monthLimitBytes = monthLimitBytes;
    }

    public String getTodayLimitBytes() {
        return todayLimitBytes;
    }

    public void setTodayLimitBytes(String todayLimitBytes) {
        this.todayLimitBytes = todayLimitBytes;
    }

    public String getMonthRemainBytes() {
        return monthRemainBytes;
    }

    public void setMonthRemainBytes(String monthRemainBytes) {
        this.monthRemainBytes = monthRemainBytes;
    }

    public String getTodayRemainBytes() {
        return todayRemainBytes;
    }

    public void setTodayRemainBytes(String todayRemainBytes) {
        this.todayRemainBytes = todayRemainBytes;
    }

	/**
	 * Returns the update time exactly as it was set, with no parsing or formatting.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
