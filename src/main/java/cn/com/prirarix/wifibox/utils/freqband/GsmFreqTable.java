package cn.com.prirarix.wifibox.utils.freqband;

/**
 * One row of the GSM 900 table: ARFCN and its two frequencies in MHz.
 */
public class GsmFreqTable {

    private Integer arfcn;

    private Double downlink;

    private Double uplink;

    public Integer getArfcn() {
        return arfcn;
    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
    }

    public Double getDownlink() {
        return downlink;
    }

    public void setDownlink(Double downlink) {
        this.downlink = downlink;
    }

    public Double getUplink() {
        return uplink;
    }

    public void setUplink(Double uplink) {
        this.uplink = uplink;
    }
}
