/*
 * Plain holder for one stored roaming-test record: an int id, the tested SSID, a remark, the
 * result, a JSON summary and the check time. Each field is read and written through a getter and
 * setter with no checks.
 */
package cn.com.prirarix.wifibox.common;

/**
 * One roaming-test record of ManyouCheck.db.
 */
public class ManyouCheckInfo {
    private int id;
    private String ssid;
    private String remark;
    private String result;
    /**
     * Kept as text; nothing here parses it or checks that it is valid JSON.
     */
    private String jsonSummary;
    /**
     * A string, so its format is whatever the writer stores.
     */
    private String checkTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getJsonSummary() {
        return jsonSummary;
    }

    public void setJsonSummary(String jsonSummary) {
        this.jsonSummary = jsonSummary;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }
}
