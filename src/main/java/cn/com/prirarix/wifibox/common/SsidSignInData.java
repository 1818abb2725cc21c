/*
 * Plain holder for one logged point of an SSID sign-in: the network's name, its RSSI and a level
 * string, where and when it was taken, and which session it belongs to. Fields are set and read
 * through accessors with no checks.
 */
package cn.com.prirarix.wifibox.common;

/**
 * One point of the SSID sign-in log.
 */
public class SsidSignInData {
    private String id;
    /**
     * An int with a default of 0 until setRssi is called, so an unset point cannot be told apart
     * from a real reading of 0.
     */
    private int rssi;
    private String ssid;
    private String level;
    private String location;
    /**
     * historyId and historyName carry the session this point belongs to, the same pair of fields
     * SsidSignInHistoryData holds.
     */
    private String historyId;
    private String historyName;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getHistoryName() {
        return historyName;
    }

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
