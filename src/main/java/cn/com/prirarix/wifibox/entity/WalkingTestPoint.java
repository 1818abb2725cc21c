/*
 * Holds one point of a walking test: x/y floats, a pass flag, a seq number within the set named by
 * setId, a test date, free-text detail, and per-check values grouped under the labels below. Every
 * measurement and every per-check result is a String, so the class parses, validates and converts
 * nothing; whatever a caller stores is returned unchanged. An instance is built either with the
 * all-field constructor or with the empty constructor followed by setters, and no method reads or
 * combines more than one field.
 */
package cn.com.prirarix.wifibox.entity;

import java.util.Date;

public class WalkingTestPoint {
    /**
     * A nullable Long, so null is how a point with no id yet is represented.
     */
    private Long id;
    /**
     * Plain floats with no range check; the empty constructor leaves both at 0.
     */
    private float x;
    private float y;
    /**
     * Stored independently of the per-check result strings; nothing in this class derives it from
     * them.
     */
    private boolean pass;
    /**
     * A nullable link to the owning set, the same type as the setId of WalkingTestLine.
     */
    private Long setId;
    /**
     * A primitive int, so a point made with the empty constructor has seq 0 until it is set.
     */
    private int seq;
    /**
     * Free text whose format is not enforced here and which is kept separate from the per-check
     * fields.
     */
    private String resultDetail;
    /**
     * The Date object is stored and returned by reference, so changing it after setTestDate or
     * getTestDate also changes this point's value.
     */
    private Date testDate;
    //ap mac
    private String bssid;
    //ap ssid
    private String ssid;
    //ap manufacturer
    private String apManufacturer;
    //terminal phone type
    private String terminalType;
    //terminal phone mac
    private String terminalMac;
    // rssi
    private String rssiAvg;
    /**
     * Kept as text next to rssiAvg and rssiResult; this class makes no comparison between the
     * average and the standard.
     */
    private String rssiStandard;
    private String rssiResult;
    // ping
    private String pingNetAddr;
    /**
     * The ping statistics are strings, so nothing here checks that min ≤ avg ≤ max or that loss is
     * a valid percentage.
     */
    private String pingAvg;
    private String pingLoss;
    private String pingMax;
    private String pingMin;
    private String pingResult;
    // cochannel
    private String coChannelNum;
    private String coChannelResult;
    // http
    private String httpVisitNet;
    private String httpTimeConsume;
    private String httpResult;
    // associated
    private String associatedBssid;
    private String associatedAvgTime;
    /**
     * A timeout kept as text like the other association values; no unit is recorded.
     */
    private String associatedTimeout;
    private String associatedResult;
    // speed
    private String downloadAvg;
    private String uploadAvg;
    private String speedResult;

    /**
     * Parameters are positional and most adjacent ones are Strings, so two values passed in
     * swapped order still compile and land in the wrong fields. The 34 parameters follow the field
     * declaration order.
     */
    public WalkingTestPoint (Long id, float x, float y, boolean pass, Long setId, int seq,
                             String resultDetail, Date testDate, String bssid, String ssid,
                             String apManufacturer, String terminalType, String terminalMac,
                             String rssiAvg, String rssiStandard, String rssiResult,
                             String pingNetAddr, String pingAvg, String pingLoss,
                             String pingMax, String pingMin, String pingResult,
                             String coChannelNum, String coChannelResult,
                             String httpVisitNet, String httpTimeConsume, String httpResult,
                             String associatedBssid, String associatedAvgTime, String associatedTimeout,
                             String associatedResult, String downloadAvg, String uploadAvg,
                             String speedResult) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.pass = pass;
        this.setId = setId;
        this.seq = seq;
        this.resultDetail = resultDetail;
        this.testDate = testDate;
        this.bssid = bssid;
        this.ssid = ssid;
        this.apManufacturer = apManufacturer;
        this.terminalType = terminalType;
        this.terminalMac = terminalMac;
        this.rssiAvg = rssiAvg;
        this.rssiStandard = rssiStandard;
        this.rssiResult = rssiResult;
        this.pingNetAddr = pingNetAddr;
        this.pingAvg = pingAvg;
        this.pingLoss = pingLoss;
        this.pingMax = pingMax;
        this.pingMin = pingMin;
        this.pingResult = pingResult;
        this.coChannelNum = coChannelNum;
        this.coChannelResult = coChannelResult;
        this.httpVisitNet = httpVisitNet;
        this.httpTimeConsume = httpTimeConsume;
        this.httpResult = httpResult;
        this.associatedBssid = associatedBssid;
        this.associatedAvgTime = associatedAvgTime;
        this.associatedTimeout = associatedTimeout;
        this.associatedResult = associatedResult;
        this.downloadAvg = downloadAvg;
        this.uploadAvg = uploadAvg;
        this.speedResult = speedResult;
    }

    /**
     * Leaves references null, floats 0, booleans false and seq 0; callers fill the point in
     * through the setters.
     */
    public WalkingTestPoint () {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getApManufacturer() {
        return apManufacturer;
    }

    public void setApManufacturer(String apManufacturer) {
        this.apManufacturer = apManufacturer;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalMac() {
        return terminalMac;
    }

    public void setTerminalMac(String terminalMac) {
        this.terminalMac = terminalMac;
    }

    public String getRssiAvg() {
        return rssiAvg;
    }

    public void setRssiAvg(String rssiAvg) {
        this.rssiAvg = rssiAvg;
    }

    public String getRssiStandard() {
        return rssiStandard;
    }

    public void setRssiStandard(String rssiStandard) {
        this.rssiStandard = rssiStandard;
    }

    public String getRssiResult() {
        return rssiResult;
    }

    public void setRssiResult(String rssiResult) {
        this.rssiResult = rssiResult;
    }

    public String getPingNetAddr() {
        return pingNetAddr;
    }

    public void setPingNetAddr(String pingNetAddr) {
        this.pingNetAddr = pingNetAddr;
    }

    public String getPingAvg() {
        return pingAvg;
    }

    public void setPingAvg(String pingAvg) {
        this.pingAvg = pingAvg;
    }

    public String getPingLoss() {
        return pingLoss;
    }

    public void setPingLoss(String pingLoss) {
        this.pingLoss = pingLoss;
    }

    public String getPingMax() {
        return pingMax;
    }

    public void setPingMax(String pingMax) {
        this.pingMax = pingMax;
    }

    public String getPingMin() {
        return pingMin;
    }

    public void setPingMin(String pingMin) {
        this.pingMin = pingMin;
    }

    public String getPingResult() {
        return pingResult;
    }

    public void setPingResult(String pingResult) {
        this.pingResult = pingResult;
    }

    public String getCoChannelNum() {
        return coChannelNum;
    }

    public void setCoChannelNum(String coChannelNum) {
        this.coChannelNum = coChannelNum;
    }

    public String getCoChannelResult() {
        return coChannelResult;
    }

    public void setCoChannelResult(String coChannelResult) {
        this.coChannelResult = coChannelResult;
    }

    public String getHttpVisitNet() {
        return httpVisitNet;
    }

    public void setHttpVisitNet(String httpVisitNet) {
        this.httpVisitNet = httpVisitNet;
    }

    public String getHttpTimeConsume() {
        return httpTimeConsume;
    }

    public void setHttpTimeConsume(String httpTimeConsume) {
        this.httpTimeConsume = httpTimeConsume;
    }

    public String getHttpResult() {
        return httpResult;
    }

    public void setHttpResult(String httpResult) {
        this.httpResult = httpResult;
    }

    public String getAssociatedBssid() {
        return associatedBssid;
    }

    public void setAssociatedBssid(String associatedBssid) {
        this.associatedBssid = associatedBssid;
    }

    public String getAssociatedAvgTime() {
        return associatedAvgTime;
    }

    public void setAssociatedAvgTime(String associatedAvgTime) {
        this.associatedAvgTime = associatedAvgTime;
    }

    public String getAssociatedTimeout() {
        return associatedTimeout;
    }

    public void setAssociatedTimeout(String associatedTimeout) {
        this.associatedTimeout = associatedTimeout;
    }

    public String getAssociatedResult() {
        return associatedResult;
    }

    public void setAssociatedResult(String associatedResult) {
        this.associatedResult = associatedResult;
    }

    public String getDownloadAvg() {
        return downloadAvg;
    }

    public void setDownloadAvg(String downloadAvg) {
        this.downloadAvg = downloadAvg;
    }

    public String getUploadAvg() {
        return uploadAvg;
    }

    public void setUploadAvg(String uploadAvg) {
        this.uploadAvg = uploadAvg;
    }

    public String getSpeedResult() {
        return speedResult;
    }

    public void setSpeedResult(String speedResult) {
        this.speedResult = speedResult;
    }

    /**
     * Returns null until an id has been assigned through the constructor or setId.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getX() {
        return this.x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return this.y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Long getSetId() {
        return this.setId;
    }

    public void setSetId(Long setId) {
        this.setId = setId;
    }

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Date getTestDate() {
        return this.testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public String getResultDetail() {
        return this.resultDetail;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    /**
     * isPass and getPass read the same field, so either accessor can be used and they can never
     * disagree.
     */
    public boolean isPass() {
        return this.pass;
    }

    public boolean getPass() {
        return this.pass;
    }

    /**
     * Along with the full constructor, this is the only code that writes pass.
     */
    public void setPass(boolean pass) {
        this.pass = pass;
    }

}
