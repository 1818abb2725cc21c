/*
 * Holds one AP record as six string fields with a getter and setter each; values are stored and
 * returned unchanged, and any unset field reads as null.
 */
package cn.com.prirarix.wifibox.entity;

/**
 * One row of ap_info: the AP name and project recorded for a BSSID.
 */
public class ApInfo {

    /**
     * bssid and apmac are separate fields; nothing here keeps them equal or derives one from the
     * other.
     */
    private String bssid;
    private String apmac;
    private String apname;
    private String aptype;
    /**
     * approject holds the project as text rather than as a numeric id.
     */
    private String approject;
    private String username;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getApmac() {
        return apmac;
    }

    public void setApmac(String apmac) {
        this.apmac = apmac;
    }

    public String getApname() {
        return apname;
    }

    public void setApname(String apname) {
        this.apname = apname;
    }

    public String getAptype() {
        return aptype;
    }

    public void setAptype(String aptype) {
        this.aptype = aptype;
    }

    public String getApproject() {
        return approject;
    }

    public void setApproject(String approject) {
        this.approject = approject;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
