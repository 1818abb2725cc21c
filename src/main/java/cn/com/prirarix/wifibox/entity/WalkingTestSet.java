package cn.com.prirarix.wifibox.entity;

import java.util.Date;

/**
 * One walking test run: the SSID and date it was made on, the floor plan picture and how many of
 * its points were tested and passed. Points and lines refer to it by setId.
 */
public class WalkingTestSet {
    private Long        id;
    private Date        testDate;
    private String      ssid;
    private int         totalPoints;
    private int         okPoints;
    private String      picPath;

    public WalkingTestSet(Long id, Date testDate, String ssid, int totalPoints, int okPoints, String picPath) {
        this.id = id;
        this.testDate = testDate;
        this.ssid = ssid;
        this.totalPoints = totalPoints;
        this.okPoints = okPoints;
        this.picPath = picPath;
    }

    public WalkingTestSet() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getOkPoints() {
        return okPoints;
    }

    public void setOkPoints(int okPoints) {
        this.okPoints = okPoints;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
