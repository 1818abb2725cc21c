/*
 * Holds one speed-test result as plain fields with a getter and setter each. Speeds, ping and time
 * are kept as strings, so any units or number format come from whoever fills the object, and
 * nothing here parses or compares them.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One speed-test result row of testspeed.db.
 */
public class TestSpeed {

    /**
     * The id is a String, not a number; nothing here generates it, so it reads as null until set.
     */
    private String id;
    /**
     * type is a primitive int and reads as 0 when never set.
     */
    private int type;
    private String ssid;
    private String bssid;
    /**
     * Upload and download speeds are stored as text exactly as given; a caller must parse them
     * before sorting or averaging.
     */
    private String uploadSpeed;
    private String downloadSpeed;
    private String time;
    private String ping;
    private String isp;
    private String location;
    private String phoneType;
    /**
     * inIp and exIp are two separate address strings; the class does not check that either is a
     * valid address.
     */
    private String inIp;
    private String exIp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getInIp() {
        return inIp;
    }

    public void setInIp(String inIp) {
        this.inIp = inIp;
    }

    public String getExIp() {
        return exIp;
    }

    public void setExIp(String exIp) {
        this.exIp = exIp;
    }
}
