/*
 * Plain holder for one sign-in session: its id, name, date and a point count, each filled by a
 * setter with no checks.
 */
package cn.com.prirarix.wifibox.common;

/**
 * One named session of the SSID sign-in log.
 */
public class SsidSignInHistoryData {
    private String historyId;
    /**
     * Taken as given; nothing here counts points.
     */
    private int logNum;
    private String historyName;
    private String date;

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public void setLogNum(int logNum) {
        this.logNum = logNum;
    }

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
