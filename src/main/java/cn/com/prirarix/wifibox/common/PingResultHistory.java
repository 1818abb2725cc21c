/*
 * Groups the PingResult entries of one ping run with summary values for that run: the total, the
 * lost count, delay figures, the target address and the start time. Every value is set by the
 * caller, and nothing here counts the list or derives the summaries from it.
 */
package cn.com.prirarix.wifibox.common;

import java.util.List;

public class PingResultHistory {
    private List<PingResult> mPingResultList;
    private int mTotal;
    private double delay;
    /**
     * Stored as an int, while delay is a double, so the caller must round any fractional average
     * before setting it.
     */
    private int mAvgDelay;
    private int mLost;
    private String mAddr;
    private String mStartTime;

    public List<PingResult> getmPingResultList() {
        return mPingResultList;
    }

    /**
     * Stores the caller's list by reference rather than copying it.
     */
    public void setmPingResultList(List<PingResult> pingResultList) {
        this.mPingResultList = pingResultList;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public int getmTotal() {
        return mTotal;
    }

    public void setmTotal(int total) {
        this.mTotal = total;
    }

    public int getmLost() {
        return mLost;
    }

    public void setmLost(int mLost) {
        this.mLost = mLost;
    }

    public double getDelay() {
        return delay;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

    public int getmavgDelay() {
        return mAvgDelay;
    }

    public void setmAvgDelay(int avgDelay) {
        this.mAvgDelay = avgDelay;
    }

    public String getmAddr() {
        return mAddr;
    }

    public void setmAddr(String addr) {
        this.mAddr = addr;
    }
}
