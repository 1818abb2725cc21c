/*
 * Carries one set of Wi-Fi test results as 29 text fields so it can be passed between Android
 * components in a Parcel. Callers fill it through the setters after the no-argument constructor.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a copy through the
 * Parcel constructor, which reads them back in that same order. No field is parsed, checked or
 * derived from another: averages, dates and results are all kept as strings exactly as set, and
 * any field never set stays null.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements Parcelable so instances can be put into Intents and Bundles and rebuilt on the other
 * side.
 */
public class MpTestResult implements Parcelable {
    
    /**
     * Every field is a String, so format and units are whatever the caller stored. The Parcel
     * layout follows the write order in writeToParcel and the read order in the Parcel
     * constructor, which match the declaration order here, so a new field has to be added at the
     * same position in both methods.
     */
    private String serialNum;
    private String bssid;
    private String ssid;
    private String ap_manufacturer;
    private String terminal_type;
    private String terminal_MAC;
    private String test_date;
    private String final_result;
    private String rssid_ave;
    private String rssid_standard;
    private String rssid_result;
    private String ping_net_addr;
    private String ping_ave;
    private String ping_loss;
    private String ping_max;
    private String ping_min;
    private String ping_result;
    private String tongpin_num;
    private String tongpin_result;
    private String http_visit_net;
    private String http_time_consume;
    private String http_result;
    private String associated_bssid;
    private String associated_ave_time;
    private String associated_timeout;
    private String associated_result;
    private String download_ave;
    private String upload_ave;
    private String throughput_result;

    /**
     * Leaves every field null; results are then built up through the setters before the object is
     * parcelled.
     */
    public MpTestResult() {
        
    }
    
    /**
     * Reads the strings in exactly the order writeToParcel wrote them, one readString per field. A
     * field added, removed or moved in only one of the two methods shifts every later value into
     * the wrong field; for example, dropping the bssid read would put the ssid text into bssid and
     * so on down the list. Null values written by writeToParcel come back as null.
     */
    protected MpTestResult(Parcel in) {
        serialNum = in.readString();
        bssid = in.readString();
        ssid = in.readString();
        ap_manufacturer = in.readString();
        terminal_type = in.readString();
        terminal_MAC = in.readString();
        test_date = in.readString();
        final_result = in.readString();
        rssid_ave = in.readString();
        rssid_standard = in.readString();
        rssid_result = in.readString();
        ping_net_addr = in.readString();
        ping_ave = in.readString();
        ping_loss = in.readString();
        ping_max = in.readString();
        ping_min = in.readString();
        ping_result = in.readString();
        tongpin_num = in.readString();
        tongpin_result = in.readString();
        http_visit_net = in.readString();
        http_time_consume = in.readString();
        http_result = in.readString();
        associated_bssid = in.readString();
        associated_ave_time = in.readString();
        associated_timeout = in.readString();
        associated_result = in.readString();
        download_ave = in.readString();
        upload_ave = in.readString();
        throughput_result = in.readString();
    }


    /**
     * Plain accessors with no conversion; the getter and setter names keep the underscore spelling
     * of the fields they wrap.
     */
    public String getSerialNum() {
        return serialNum;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getAp_manufacturer() {
        return ap_manufacturer;
    }

    public String getTerminal_type() {
        return terminal_type;
    }

    public String getTerminal_MAC() {
        return terminal_MAC;
    }

    public String getTest_date() {
        return test_date;
    }

    public String getFinal_result() {
        return final_result;
    }

    public String getRssid_ave() {
        return rssid_ave;
    }

    public String getRssid_standard() {
        return rssid_standard;
    }

    public String getRssid_result() {
        return rssid_result;
    }

    public String getPing_net_addr() {
        return ping_net_addr;
    }

    public String getPing_ave() {
        return ping_ave;
    }

    public String getPing_loss() {
        return ping_loss;
    }

    public String getPing_max() {
        return ping_max;
    }

    public String getPing_min() {
        return ping_min;
    }

    public String getPing_result() {
        return ping_result;
    }

    public String getTongpin_num() {
        return tongpin_num;
    }

    public String getTongpin_result() {
        return tongpin_result;
    }

    public String getHttp_visit_net() {
        return http_visit_net;
    }

    public String getHttp_time_consume() {
        return http_time_consume;
    }

    public String getHttp_result() {
        return http_result;
    }

    public String getAssociated_bssid() {
        return associated_bssid;
    }

    public String getAssociated_ave_time() {
        return associated_ave_time;
    }

    public String getAssociated_timeout() {
        return associated_timeout;
    }

    public String getAssociated_result() {
        return associated_result;
    }

    public String getDownload_ave() {
        return download_ave;
    }

    public String getUpload_ave() {
        return upload_ave;
    }

    public String getThroughput_result() {
        return throughput_result;
    }

    /**
     * Setters store the given value as is, with no check for null, empty text or format, so
     * whatever is set, including null, round-trips through the Parcel unchanged.
     */
    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setAp_manufacturer(String ap_manufacturer) {
        this.ap_manufacturer = ap_manufacturer;
    }

    public void setTerminal_type(String terminal_type) {
        this.terminal_type = terminal_type;
    }

    public void setTerminal_MAC(String terminal_MAC) {
        this.terminal_MAC = terminal_MAC;
    }

    public void setTest_date(String test_date) {
        this.test_date = test_date;
    }

    public void setFinal_result(String final_result) {
        this.final_result = final_result;
    }

    public void setRssid_ave(String rssid_ave) {
        this.rssid_ave = rssid_ave;
    }

    public void setRssid_standard(String rssid_standard) {
        this.rssid_standard = rssid_standard;
    }

    public void setRssid_result(String rssid_result) {
        this.rssid_result = rssid_result;
    }

    public void setPing_net_addr(String ping_net_addr) {
        this.ping_net_addr = ping_net_addr;
    }

    public void setPing_ave(String ping_ave) {
        this.ping_ave = ping_ave;
    }

    public void setPing_loss(String ping_loss) {
        this.ping_loss = ping_loss;
    }

    public void setPing_max(String ping_max) {
        this.ping_max = ping_max;
    }

    public void setPing_min(String ping_min) {
        this.ping_min = ping_min;
    }

    public void setPing_result(String ping_result) {
        this.ping_result = ping_result;
    }

    public void setTongpin_num(String tongpin_num) {
        this.tongpin_num = tongpin_num;
    }

    public void setTongpin_result(String tongpin_result) {
        this.tongpin_result = tongpin_result;
    }

    public void setHttp_visit_net(String http_visit_net) {
        this.http_visit_net = http_visit_net;
    }

    public void setHttp_time_consume(String http_time_consume) {
        this.http_time_consume = http_time_consume;
    }

    public void setHttp_result(String http_result) {
        this.http_result = http_result;
    }

    public void setAssociated_bssid(String associated_bssid) {
        this.associated_bssid = associated_bssid;
    }

    public void setAssociated_ave_time(String associated_ave_time) {
        this.associated_ave_time = associated_ave_time;
    }

    public void setAssociated_timeout(String associated_timeout) {
        this.associated_timeout = associated_timeout;
    }

    public void setAssociated_result(String associated_result) {
        this.associated_result = associated_result;
    }

    public void setDownload_ave(String download_ave) {
        this.download_ave = download_ave;
    }

    public void setUpload_ave(String upload_ave) {
        this.upload_ave = upload_ave;
    }

    public void setThroughput_result(String throughput_result) {
        this.throughput_result = throughput_result;
    }

    
    /**
     * Required by the Parcelable contract: Android finds this static field by name to unmarshal
     * MpTestResult objects, so it must stay public, static and named CREATOR.
     */
    public static final Creator<MpTestResult> CREATOR = new Creator<MpTestResult>() {
        @Override
        public MpTestResult createFromParcel(Parcel in) {
            // Delegates to the protected constructor so all of the read-order logic lives in one
            // place.
            return new MpTestResult(in);
        }

        @Override
        public MpTestResult[] newArray(int size) {
            // Only allocates the array; its slots stay null until the framework fills them through
            // createFromParcel.
            return new MpTestResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 29 fields in the fixed order that the Parcel constructor mirrors read by
        // read. The flags argument is not consulted, since nothing written here depends on it.
        dest.writeString(serialNum);
        dest.writeString(bssid);
        dest.writeString(ssid);
        dest.writeString(ap_manufacturer);
        dest.writeString(terminal_type);
        dest.writeString(terminal_MAC);
        dest.writeString(test_date);
        dest.writeString(final_result);
        dest.writeString(rssid_ave);
        dest.writeString(rssid_standard);
        dest.writeString(rssid_result);
        dest.writeString(ping_net_addr);
        dest.writeString(ping_ave);
        dest.writeString(ping_loss);
        dest.writeString(ping_max);
        dest.writeString(ping_min);
        dest.writeString(ping_result);
        dest.writeString(tongpin_num);
        dest.writeString(tongpin_result);
        dest.writeString(http_visit_net);
        dest.writeString(http_time_consume);
        dest.writeString(http_result);
        dest.writeString(associated_bssid);
        dest.writeString(associated_ave_time);
        dest.writeString(associated_timeout);
        dest.writeString(associated_result);
        dest.writeString(download_ave);
        dest.writeString(upload_ave);
        dest.writeString(throughput_result);
    }
    
    
    
}
