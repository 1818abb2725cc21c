/*
 * Holds attempt and pass counters for six kinds of check, plus overall totals. Each category
 * increment also bumps the matching total, so totalSum and totalOk equal the sum of the category
 * counts plus any direct incTotal calls. The plain setters write one field and do not adjust the
 * totals, so mixing setters with increments breaks that sum. clear zeroes all fourteen counters.
 */
package cn.com.prirarix.wifibox.common;

public class WangYouSummary {
    private int pingSum,pingOk,sameSum,sameOk,httpSum,httpOk,rssiSum,rssiOk,thrSum,thrOk,assSum,assOk,totalSum,totalOk;

    public int getPingSum() {
        return pingSum;
    }

    public void setPingSum(int pingSum) {
        this.pingSum = pingSum;
    }

    public int getPingOk() {
        return pingOk;
    }

    public void setPingOk(int pingOk) {
        this.pingOk = pingOk;
    }

    public int getSameSum() {
        return sameSum;
    }

    public void setSameSum(int sameSum) {
        this.sameSum = sameSum;
    }

    public int getSameOk() {
        return sameOk;
    }

    public void setSameOk(int sameOk) {
        this.sameOk = sameOk;
    }

    public int getHttpSum() {
        return httpSum;
    }

    public void setHttpSum(int httpSum) {
        this.httpSum = httpSum;
    }

    public int getHttpOk() {
        return httpOk;
    }

    public void setHttpOk(int httpOk) {
        this.httpOk = httpOk;
    }

    public int getRssiSum() {
        return rssiSum;
    }

    public void setRssiSum(int rssiSum) {
        this.rssiSum = rssiSum;
    }

    public int getRssiOk() {
        return rssiOk;
    }

    public void setRssiOk(int rssiOk) {
        this.rssiOk = rssiOk;
    }

    public int getThrSum() {
        return thrSum;
    }

    public void setThrSum(int thrSum) {
        this.thrSum = thrSum;
    }

    public int getThrOk() {
        return thrOk;
    }

    public void setThrOk(int thrOk) {
        this.thrOk = thrOk;
    }

    public int getAssSum() {
        return assSum;
    }

    public void setAssSum(int assSum) {
        this.assSum = assSum;
    }

    public int getAssOk() {
        return assOk;
    }

    public void setAssOk(int assOk) {
        this.assOk = assOk;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }

    public int getTotalOk() {
        return totalOk;
    }

    public void setTotalOk(int totalOk) {
        this.totalOk = totalOk;
    }

    /**
     * Resets every counter, totals included, so one summary object can be reused for a new run.
     */
    public void clear() {
        rssiSum=rssiOk=thrSum=thrOk=assSum=assOk=pingSum=pingOk=sameSum=sameOk=httpSum=httpOk=totalSum=totalOk=0;
    }

    /**
     * Attempts and passes are counted separately: a check that is attempted and passes needs both
     * incRssiSum and incRssiOk.
     */
    public void incRssiSum() {
        totalSum++;
        rssiSum++;
    }

    public void incRssiOk() {
        totalOk++;
        rssiOk++;
    }

    public void incThrSum() {
        totalSum++;
        thrSum++;
    }

    public void incThrOk() {
        totalOk++;
        thrOk++;
    }

    public void incAssSum() {
        totalSum++;
        assSum++;
    }

    public void incAssOk() {
        totalOk++;
        assOk++;
    }

    public void incPingSum() {
        totalSum++;
        pingSum++;
    }

    public void incPingOk() {
        totalOk++;
        pingOk++;
    }

    public void incSameSum() {
        totalSum++;
        sameSum++;
    }

    public void incSameOk() {
        totalOk++;
        sameOk++;
    }

    public void incHttpSum() {
        totalSum++;
        httpSum++;
    }

    public void incHttpOk() {
        totalOk++;
        httpOk++;
    }

    /**
     * Raises only the overall attempt total, so totalSum can exceed the sum of the six category
     * counts.
     */
    public void incTotalSum() {
        totalSum++;
    }

    public void incTotalOk() {
        totalOk++;
    }
}
