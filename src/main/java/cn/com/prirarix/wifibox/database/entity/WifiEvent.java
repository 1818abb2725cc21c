/*
 * Carries one Wi-Fi event as six string fields with a getter and setter each; every field is
 * nullable text and the class does no checks or conversion.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One Wi-Fi event row.
 */
public class WifiEvent {

    private String ssid;
    private String bssid;
    /**
     * eventType and eventContent are free strings, so the set of event kinds is fixed only by the
     * code that writes them.
     */
    private String eventType;
    private String eventContent;
    private String stamac;
    private String time;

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

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public String getStamac() {
        return stamac;
    }

    public void setStamac(String stamac) {
        this.stamac = stamac;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
