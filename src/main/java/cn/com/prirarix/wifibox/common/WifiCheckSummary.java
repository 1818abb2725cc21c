/*
 * Collects the results of one Wi-Fi check in a single object. Per-round measurements are appended
 * to lists, one add method per list, while speeds, security flags, the DNS answer and the location
 * are single values set once. Each getter hands back the list itself, not a copy, so whatever a
 * caller adds or removes through it changes the summary. No method here computes anything from the
 * data.
 */
package cn.com.prirarix.wifibox.common;

import java.util.ArrayList;
import java.util.List;

/**
 * What one Wi-Fi check measured: one entry per round for signal, ping (one per address of
 * getPingAddrList), web delay, association time and channel statistics (-1 where a round failed),
 * plus speeds, security flags and the location.
 */
public class WifiCheckSummary {
    /**
     * Lists start empty and are never replaced, so no list getter returns null. Index i refers to
     * the same round across lists only if the caller appends to each list once per round, because
     * nothing here checks that their lengths match.
     */
    private List<Integer> signalList = new ArrayList<>();
    /**
     * The ping lists take one entry per address of pingAddrList each round, so two addresses over
     * three rounds give six entries per list, in the order the caller appends them.
     */
    private List<Float> pingDelayList = new ArrayList<>();
    private List<Float> pingMaxList = new ArrayList<>();
    private List<Float> pingMinList = new ArrayList<>();
    private List<Integer> pingReceiveList = new ArrayList<>();
    /**
     * A float as given by the caller; nothing here fixes whether it is a fraction or a percentage.
     */
    private List<Float> pingLossRateList = new ArrayList<>();
    /**
     * Delays and association times are longs in whatever unit the caller used; a failed round is
     * stored as -1, so any average has to leave negative entries out.
     */
    private List<Long> webDelay = new ArrayList<>();
    private List<Long> assocTime = new ArrayList<>();
    private List<Integer> sameFreq = new ArrayList<>();
    /**
     * addSameFreqRssi fills this list and addNeibFreqRssi fills neibFreqRssiMax; their method
     * names drop the Max.
     */
    private List<Integer> sameFreqRssiMax = new ArrayList<>();
    private List<Integer> neibFreq = new ArrayList<>();
    private List<Integer> neibFreqRssiMax = new ArrayList<>();
    private List<Integer> sameFreqDiffSsid = new ArrayList<>();
    private List<Integer> sameFreqSameSsid = new ArrayList<>();
    private List<Integer> sameSsid15DB = new ArrayList<>();
    /**
     * There is no add method for this list; it is filled only through the list getPingAddrList
     * returns.
     */
    private List<String> pingAddrList = new ArrayList<>();
    /**
     * Speeds and the app download time stay 0 until set, so 0 cannot be told apart from a value
     * that was never measured.
     */
    private double downloadSpeed;
    private double uploadSpeed;
    private double appDownloadSpeed;
    private long appDownloadTime;
    /**
     * The three flags are false until set.
     */
    private boolean encrypt;
    private boolean arpAttacked;
    private boolean dnsAttacked;
    /**
     * The DNS answer, address and location fields are strings and stay null until set, so readers
     * must handle null.
     */
    private String dnsParseIp1;
    private String addr;
    private String latitude;
    private String longitude;
    private String locType;
    private String radius;

    public void addSignal(int value) {
        signalList.add(value);
    }

    public List<Integer> getSignalList() {
        return signalList;
    }

    public void addPingDelay(float value) {
        pingDelayList.add(value);
    }

    public List<Float> getPingDelayList() {
        return pingDelayList;
    }

    public void addPingMax(float value) {
        pingMaxList.add(value);
    }

    public List<Float> getPingMaxList() {
        return pingMaxList;
    }

    public void addPingMin(float value) {
        pingMinList.add(value);
    }

    public List<Float> getPingMinList() {
        return pingMinList;
    }

    public void addPingReceive(int value) {
        pingReceiveList.add(value);
    }

    public List<Integer> getPingReceiveList() {
        return pingReceiveList;
    }

    public void addPingLossRate(float value) {
        pingLossRateList.add(value);
    }

    public List<Float> getPingLossRateList() {
        return pingLossRateList;
    }

    public void addWebDelay(long value) {
        webDelay.add(value);
    }

    public List<Long> getWebDelay() {
        return webDelay;
    }

    public void addAssocTime(long value) {
        assocTime.add(value);
    }

    public List<Long> getAssocTime() {
        return assocTime;
    }

    public void addSameFreq(int value) {
        sameFreq.add(value);
    }

    public List<Integer> getSameFreq() {
        return sameFreq;
    }

    public void addSameFreqRssi(int value) {
        sameFreqRssiMax.add(value);
    }

    public List<Integer> getSameFreqRssiMax() {
        return sameFreqRssiMax;
    }

    public void addNeibFreq(int value) {
        neibFreq.add(value);
    }

    public List<Integer> getNeibFreq() {
        return neibFreq;
    }

    public void addNeibFreqRssi(int value) {
        neibFreqRssiMax.add(value);
    }

    public List<Integer> getNeibFreqRssiMax() {
        return neibFreqRssiMax;
    }

    public void addSameFreqDiffSsid(int value) {
        sameFreqDiffSsid.add(value);
    }

    public List<Integer> getSameFreqDiffSsid() {
        return sameFreqDiffSsid;
    }

    public void addSameFreqSameSsid(int value) {
        sameFreqSameSsid.add(value);
    }

    public List<Integer> getSameFreqSameSsid() {
        return sameFreqSameSsid;
    }

    public void addSameSsid15DB(int value) {
        sameSsid15DB.add(value);
    }

    public List<Integer> getSameSsid15DB() {
        return sameSsid15DB;
    }

    public List<String> getPingAddrList() {
        return pingAddrList;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public double getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public double getAppDownloadSpeed() {
        return appDownloadSpeed;
    }

    public void setAppDownloadSpeed(double appDownloadSpeed) {
        this.appDownloadSpeed = appDownloadSpeed;
    }

    public long getAppDownloadTime() {
        return appDownloadTime;
    }

    public void setAppDownloadTime(long appDownloadTime) {
        this.appDownloadTime = appDownloadTime;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isArpAttacked() {
        return arpAttacked;
    }

    public void setArpAttacked(boolean arpAttacked) {
        this.arpAttacked = arpAttacked;
    }

    public boolean isDnsAttacked() {
        return dnsAttacked;
    }

    public void setDnsAttacked(boolean dnsAttacked) {
        this.dnsAttacked = dnsAttacked;
    }

    public String getDnsParseIp1() {
        return dnsParseIp1;
    }

    public void setDnsParseIp1(String dnsParseIp1) {
        this.dnsParseIp1 = dnsParseIp1;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocType() {
        return locType;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
