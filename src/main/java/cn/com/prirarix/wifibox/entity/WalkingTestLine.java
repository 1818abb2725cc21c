/*
 * Holds the summary of one walking test as a plain mutable object: counters, RSSI and delay
 * figures, result text, a linked id, a date and two event flags. It offers a full-argument
 * constructor, an empty one and accessors, with no checks or derived values, so each field holds
 * exactly what a caller last set.
 */
package cn.com.prirarix.wifibox.entity;

import java.util.Date;

/**
 * Nothing in the class validates or computes values; callers own any consistency between fields,
 * such as minRssi against avgRssi.
 */
public class WalkingTestLine {
    private Long        id;
    private int         endSeq;
    private String      result;
    /**
     * The totals are long, unlike the int RSSI fields. Nothing ties totalLoss to totalPing, so any
     * ratio built from them must handle a totalPing of 0.
     */
    private long        totalLoss;
    private long        totalPing;
    private int         avgRssi;
    private int         minRssi;
    private float       avgDelay;
    private String      testDetail;
    /**
     * This id stays null until a caller sets it, and the constructor accepts null as well.
     */
    private Long        setId;
    private Date        testDate;
    private boolean     roamHappened;
    private boolean     disconnectionHappened;

    /**
     * Stores every argument as given without checks. The Date is kept as the same object, so later
     * changes the caller makes to it show through getTestDate.
     */
    public WalkingTestLine(Long id, int endSeq, String result, long totalLoss, long totalPing, int avgRssi,
                           int minRssi, float avgDelay, String testDetail, Long setId, Date testDate,
                           boolean roamHappened, boolean disconnectionHappened) {
        this.id = id;
        this.endSeq = endSeq;
        this.result = result;
        this.totalLoss = totalLoss;
        this.totalPing = totalPing;
        this.avgRssi = avgRssi;
        this.minRssi = minRssi;
        this.avgDelay = avgDelay;
        this.testDetail = testDetail;
        this.setId = setId;
        this.testDate = testDate;
        this.roamHappened = roamHappened;
        this.disconnectionHappened = disconnectionHappened;
    }

    /**
     * Leaves all fields at Java defaults: null for id, result, testDetail, setId and testDate,
     * zero for the numbers and false for both flags.
     */
    public WalkingTestLine() {
    }

    /**
     * Each flag has both an is… accessor and a get… accessor (see getRoamHappened below) reading
     * the same field, so the two always agree.
     */
    public boolean isRoamHappened() {
        return roamHappened;
    }


    public boolean isDisconnectionHappened() {
        return disconnectionHappened;
    }

    public long getTotalLoss() {
        return totalLoss;
    }

    public void setTotalLoss(long totalLoss) {
        this.totalLoss = totalLoss;
    }

    public long getTotalPing() {
        return totalPing;
    }

    public void setTotalPing(long totalPing) {
        this.totalPing = totalPing;
    }

    public int getAvgRssi() {
        return avgRssi;
    }

    public void setAvgRssi(int avgRssi) {
        this.avgRssi = avgRssi;
    }

    public int getMinRssi() {
        return minRssi;
    }

    public void setMinRssi(int minRssi) {
        this.minRssi = minRssi;
    }

    public int getEndSeq() {
        return endSeq;
    }

    public void setEndSeq(int endSeq) {
        this.endSeq = endSeq;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Long getSetId() {
        return setId;
    }

    public void setSetId(Long setId) {
        this.setId = setId;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public float getAvgDelay() {
        return avgDelay;
    }

    public void setAvgDelay(float avgDelay) {
        this.avgDelay = avgDelay;
    }

    public String getTestDetail() {
        return testDetail;
    }

    public void setTestDetail(String testDetail) {
        this.testDetail = testDetail;
    }

    public boolean getRoamHappened() {
        return this.roamHappened;
    }

    public void setRoamHappened(boolean roamHappened) {
        this.roamHappened = roamHappened;
    }

    public boolean getDisconnectionHappened() {
        return this.disconnectionHappened;
    }

    public void setDisconnectionHappened(boolean disconnectionHappened) {
        this.disconnectionHappened = disconnectionHappened;
    }
}
