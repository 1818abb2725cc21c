/*
 * Holds one row of the NR band table: a band number, uplink and downlink bounds in MHz, and a
 * duplex mode. Values are set through setters and read back unchanged through getters.
 */
package cn.com.prirarix.wifibox.utils.freqband;

public class NrFreqTable {

    /**
     * Band
     */
    private Integer band;

    /**
     * 上行低频
     */
    private Integer lowFul;

    /**
     * 上行高频
     */
    private Integer highFul;

    /**
     * 下行低频
     */
    private Integer lowFdl;

    /**
     * 下行高频
     */
    private Integer highFdl;

    /**
     * 模式
     */
    private String mode;

    public Integer getBand() {
        return band;
    }

    public void setBand(Integer band) {
        this.band = band;
    }

    /**
     * The uplink lower bound is null for rows without an uplink, and the band lookup skips those
     * rows.
     */
    public Integer getLowFul() {
        return lowFul;
    }

    public void setLowFul(Integer lowFul) {
        this.lowFul = lowFul;
    }

    public Integer getHighFul() {
        return highFul;
    }

    public void setHighFul(Integer highFul) {
        this.highFul = highFul;
    }

    public Integer getLowFdl() {
        return lowFdl;
    }

    public void setLowFdl(Integer lowFdl) {
        this.lowFdl = lowFdl;
    }

    public Integer getHighFdl() {
        return highFdl;
    }

    public void setHighFdl(Integer highFdl) {
        this.highFdl = highFdl;
    }

    /**
     * Holds FDD, TDD, SDL or SUL as set by initTable; no value is checked here.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
