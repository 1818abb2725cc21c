/*
 * Holds one t_wlan_bssid row: a BSSID key with its AP MAC and radio id, all as strings. The fields
 * are package-private, so code in this package can read them directly as well as through the
 * accessors.
 */
package cn.com.prirarix.wifibox.database.entity;

public class TWlanBssid {
    String bssid;
    String apMac;
    String radioId;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }
}
