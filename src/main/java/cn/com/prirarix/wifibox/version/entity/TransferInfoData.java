/*
 * Holds ten string fields about a connected phone and its Wi-Fi link, each exposed through a plain
 * getter and setter with no validation, conversion or other logic. Numeric readings such as signal
 * strength and the two rates are kept as text, so any parsing falls to the code that fills or
 * reads the object.
 */
package cn.com.prirarix.wifibox.version.entity;

/**
 * No constructor is declared, so the default one leaves every field null until its setter is
 * called.
 */
public class TransferInfoData {

    /** mac */
    private String mac;
    /** ssid */
    private String ssid;
    /** bssic */
    private String bssic;
    /** rssi信号强度 */
    private String rssi;
    /** 连接速率 */
    private String connectionRate;
    /** 实际速率 */
    private String actualRate;
    /** 优化时间 */
    private String optimizedTime;
    /** 手机类型 */
    private String mobileType;
    /** 操作系统 */
    private String operatingSystem;
    /** 软件程序*/
    private String progrem;

    /**获取连接手机的MAC*/
    public String getMac(){
        return mac;
    }
    /** 设置连接手机的MAC*/
    public void setMac(String mac){
        // Stores the value exactly as given; null and empty strings are accepted, and a later call
        // simply overwrites it.
        this.mac = mac;
    }

    /**获取连接手机的SSID*/
    public String getSsid() {
        return ssid;
    }
    /**设置连接手机的SSID */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /** 获取连接手机的bssic */
    public String getBssic() {
        return bssic;
    }
    /** 设置连接手机的bssic */
    public void setBssic(String bssic) {
        this.bssic = bssic;
    }

    /** 获取连接手机的信号强度 */
    public String getRssi() {
        // Returns the signal strength as text, so callers must convert it to a number before
        // comparing readings.
        return rssi;
    }
    /** 设置连接手机的信号强度 */
    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    /** 获取连接手机的连接速率 */
    public String getConnectionRate() {
        return connectionRate;
    }
    /** 设置连接手机的连接速率 */
    public void setConnectionRate(String connectionRate) {
        this.connectionRate = connectionRate;
    }

    /** 获取连接手机的实际速率 */
    public String getActualRate() {
        return actualRate;
    }
    /** 设置连接手机的实际速率 */
    public void setActualRate(String actualRate) {
        this.actualRate = actualRate;
    }

    /** 获取连接手机的优化时间 */
    public String getOptimizedTime() {
        return optimizedTime;
    }
    /** 设置连接手机的优化时间 */
    public void setOptimizedTime(String optimizedTime) {
        this.optimizedTime = optimizedTime;
    }

    /** 获取连接手机的手机类型 */
    public String getMobileType() {
        return mobileType;
    }
    /** 设置连接手机的手机类型 */
    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    /** 获取连接手机的操作系统 */
    public String getOperatingSystem() {
        return operatingSystem;
    }
    /** 设置连接手机的操作系统 */
    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    /** 获取本app的软件程序 */
    public String getProgrem() {
        return progrem;
    }
    /** 设置本app的软件程序 */
    public void setProgrem(String progrem) {
        // Like every setter here, it replaces the field outright, with no change notification or
        // check on the previous value.
        this.progrem = progrem;
    }
}
