/*
 * Carries the outcome of one wireless check as a plain data holder: network identity, scores with
 * their text verdicts, addresses, per-check pass or fail flags and JSON details. Every method
 * stores or returns a single field with no validation or derivation. Any consistency between
 * related fields, such as channel and frequency or a flag and its score, is up to callers. Most
 * flags are Boolean wrappers that stay null until set, while a few are primitive and default to
 * false.
 */
package cn.com.prirarix.wifibox.common;

import com.alibaba.fastjson.JSONObject;

public class WifiCheckResult {
    private String ssid;
    private String result;
    private String overall; //拨测自身的结论
    private String safety;  //安全检查的结论
    /**
     * Scores are plain ints that default to 0; nothing here bounds them or ties them to the
     * matching result text.
     */
    private int signalScore;
    private String signalResult;
    private int expScore;
    private String expResult;
    private int safetyScore;
    private String safetyResult;
    private String checkTime;
    private String bssid;
    private int signalValue;
    /**
     * Boolean wrapper, so null can stand for never evaluated, apart from true or false.
     */
    private Boolean isInterfereOk;
    private int channel;
    /**
     * frequency and channel are stored independently; nothing here computes one from the other.
     */
    private int frequency;
    /**
     * Reads id, declared below; a primitive long, so it is 0 until setId.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long id;

    public String getLocAddress() {
        return locAddress;
    }

    public void setLocAddress(String locAddress) {
        this.locAddress = locAddress;
    }

    private String locAddress;
    private String ip;
    private String publicIp;
    private String isp;
    /**
     * These lists are kept as strings, not collections, and are null until set.
     */
    private String neighbourList;
    private String coChannelList;
    private String scanResultList;
    /**
     * Stored as given and never compared with channel here.
     */
    private int bestChannel;

    public int getBestChannel() {
        return bestChannel;
    }

    public void setBestChannel(int bestChannel) {
        this.bestChannel = bestChannel;
    }

    private Boolean isWebOk;
    private Boolean isSpeedOk;
    private Boolean isPingGateWayOk;
    /**
     * Primitive, so false until set, and independent of the wrapper isPingGateWayOk; the two can
     * disagree.
     */
    private boolean pingGatewayDisconnected;

    public boolean isPingGatewayDisconnected() {
        return pingGatewayDisconnected;
    }

    public void setPingGatewayDisconnected(boolean pingGatewayDisconnected) {
        this.pingGatewayDisconnected = pingGatewayDisconnected;
    }

    public boolean isPingDnsDisconnected() {
        return pingDnsDisconnected;
    }

    public void setPingDnsDisconnected(boolean pingDnsDisconnected) {
        this.pingDnsDisconnected = pingDnsDisconnected;
    }

    /**
     * Same pattern as pingGatewayDisconnected, independent of isPingDNSOk.
     */
    private boolean pingDnsDisconnected;
    private Boolean isRssiOk;
    private Boolean isSecurityArpOk;
    private Boolean isEncrypted;
    private Boolean isPingDNSOk;
    private Boolean isSecurityDNSOk;

    /**
     * webAllZero is primitive and defaults to false; its setter sits further down.
     */
    public boolean isWebAllZero() {
        return webAllZero;
    }

    private boolean webAllZero;

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Defaults to 0 and is not derived from capabilities or isEncrypted.
     */
    private int encryptType;

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    private String capabilities;

    public void setWebAllZero(boolean webAllZero) {
        this.webAllZero = webAllZero;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getSafety() {
        return safety;
    }

    public void setSafety(String safety) {
        this.safety = safety;
    }

    public String getApOui() {
        return apOui;
    }

    public void setApOui(String apOui) {
        this.apOui = apOui;
    }

    private String apOui;
    /**
     * Rates and speeds are kept as strings, so units and formatting are whatever the caller set.
     */
    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    private String totalRate;
    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    private String speed;
    public String getBuddyList() {
        return buddyList;
    }

    public void setBuddyList(String buddyList) {
        this.buddyList = buddyList;
    }

    private String buddyList;
    /**
     * Returns jsonSummary, which is declared further down.
     */
    public String getJsonSummary() {
        return jsonSummary;
    }

    public void setJsonSummary(String jsonSummary) {
        this.jsonSummary = jsonSummary;
    }

    private String gateway;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDnsIp() {
        return dnsIp;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public String getDnsIp2() {
        return dnsIp2;
    }

    public void setDnsIp2(String dnsIp2) {
        this.dnsIp2 = dnsIp2;
    }

    /**
     * Addresses are stored as given, with no format check.
     */
    private String dnsIp;
    private String dnsIp2;

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    private String uploadSpeed;

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    private String mobileModel;


    private String jsonSummary;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    private String location;
    /**
     * These fields keep the caller's JSONObject reference, so changes made to that object after
     * setting show through the getter.
     */
    private JSONObject rssiResult;
    private JSONObject interfereResult;
    private JSONObject associationResult;

    public JSONObject getRssiResult() {
        return rssiResult;
    }

    public void setRssiResult(JSONObject rssiResult) {
        this.rssiResult = rssiResult;
    }

    public JSONObject getInterfereResult() {
        return interfereResult;
    }

    public void setInterfereResult(JSONObject interfereResult) {
        this.interfereResult = interfereResult;
    }

    public JSONObject getAssociationResult() {
        return associationResult;
    }

    public void setAssociationResult(JSONObject associationResult) {
        this.associationResult = associationResult;
    }

    public String getOverall() {
        return overall;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }
    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }


    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }


    public int getSignalScore() {
        return signalScore;
    }

    public void setSignalScore(int signalScore) {
        this.signalScore = signalScore;
    }

    public String getSignalResult() {
        return signalResult;
    }

    public void setSignalResult(String signalResult) {
        this.signalResult = signalResult;
    }

    public int getExpScore() {
        return expScore;
    }

    public void setExpScore(int expScore) {
        this.expScore = expScore;
    }

    public String getExpResult() {
        return expResult;
    }

    public void setExpResult(String expResult) {
        this.expResult = expResult;
    }

    public int getSafetyScore() {
        return safetyScore;
    }

    public void setSafetyScore(int safetyScore) {
        this.safetyScore = safetyScore;
    }

    public String getSafetyResult() {
        return safetyResult;
    }

    public void setSafetyResult(String safetyResult) {
        this.safetyResult = safetyResult;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public int getSignalValue() {
        return signalValue;
    }

    public void setSignalValue(int signalValue) {
        this.signalValue = signalValue;
    }

    /**
     * Returns the wrapper, so unboxing it into a boolean while it is null throws
     * NullPointerException; the same holds for every Boolean getter below.
     */
    public Boolean isInterfereOk() {
        return isInterfereOk;
    }

    public void setInterfereOk(Boolean interfereOk) {
        isInterfereOk = interfereOk;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }


    public String getNeighbourList() {
        return neighbourList;
    }

    public void setNeighbourList(String neighbourList) {
        this.neighbourList = neighbourList;
    }

    public String getCoChannelList() {
        return coChannelList;
    }

    public void setCoChannelList(String coChannelList) {
        this.coChannelList = coChannelList;
    }

    public String getScanResultList() {
        return scanResultList;
    }

    public void setScanResultList(String scanResultList) {
        this.scanResultList = scanResultList;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Boolean isWebOk() {
        return isWebOk;
    }

    public void setWebOk(Boolean webOk) {
        isWebOk = webOk;
    }

    public Boolean isSpeedOk() {
        return isSpeedOk;
    }

    public void setSpeedOk(Boolean speedOk) {
        isSpeedOk = speedOk;
    }

    /**
     * The method name differs in case from the field isPingGateWayOk that it reads.
     */
    public Boolean isPingGatewayOk() {
        return isPingGateWayOk;
    }

    public void setPingGatewayOk(Boolean pingGateWayOk) {
        isPingGateWayOk = pingGateWayOk;
    }

    public Boolean isRssiOk() {
        return isRssiOk;
    }

    public void setRssiOk(Boolean rssiOk) {
        isRssiOk = rssiOk;
    }

    public Boolean isSecurityArpOk() {
        return isSecurityArpOk;
    }

    public void setSecurityArpOk(Boolean securityArpOk) {
        isSecurityArpOk = securityArpOk;
    }

    public Boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
    }

    /**
     * DNS is spelled in different case here and in the setter: isPingDNSOk reads what setPingDnsOk
     * writes.
     */
    public Boolean isPingDNSOk() {
        return isPingDNSOk;
    }

    public void setPingDnsOk(Boolean pingDnsOk) {
        isPingDNSOk = pingDnsOk;
    }

    /**
     * Same case difference: setSecurityDnsOk writes the field read here.
     */
    public Boolean isSecurityDNSOk() {
        return isSecurityDNSOk;
    }

    public void setSecurityDnsOk(Boolean securityDnsOk) {
        isSecurityDNSOk = securityDnsOk;
    }
}
