/*
 * Holds one row of an LTE band table: a band number plus, for downlink and for uplink, a low
 * frequency, an offset and an inclusive minimum and maximum channel number. FreqAndBand fills
 * every field from one float row, then reads them back to match and convert a number. The fields
 * are boxed and start null, so unboxing an unset one in arithmetic throws.
 */
package cn.com.prirarix.wifibox.utils.freqband;

public class FreaqTable {
    /**
     * FreqAndBand treats values below 26 as FDD and all others as TDD.
     */
    Integer band;
    /**
     * 下行参数
     **/
    Float lowFdl;
    /**
     * Subtracted from a downlink number before it is scaled by 0.1 MHz and added to lowFdl.
     */
    Integer offsNdl;
    Integer minRangerNdl;
    Integer maxRangerNdl;
    /**
     * 上行参数
     **/
    Float lowFul;
    Integer offsNul;
    Integer minRangerNul;
    Integer maxRangerNul;


    public Integer getBand() {
        return band;
    }

    public void setBand(Integer band) {
        this.band = band;
    }

    public Float getLowFdl() {
        return lowFdl;
    }

    public void setLowFdl(Float lowFdl) {
        this.lowFdl = lowFdl;
    }

    public void setLowFul(Float lowFul) {
        this.lowFul = lowFul;
    }

    public Float getLowFul() {
        return lowFul;
    }

    public Integer getOffsNdl() {
        return offsNdl;
    }

    public void setOffsNdl(Integer offsNdl) {
        this.offsNdl = offsNdl;
    }

    public Integer getMinRangerNdl() {
        return minRangerNdl;
    }

    public void setMinRangerNdl(Integer minRangerNdl) {
        this.minRangerNdl = minRangerNdl;
    }

    public Integer getMaxRangerNdl() {
        return maxRangerNdl;
    }

    public void setMaxRangerNdl(Integer maxRangerNdl) {
        this.maxRangerNdl = maxRangerNdl;
    }

    public Integer getOffsNul() {
        return offsNul;
    }

    public void setOffsNul(Integer offsNul) {
        this.offsNul = offsNul;
    }

    public Integer getMinRangerNul() {
        return minRangerNul;
    }

    public void setMinRangerNul(Integer minRangerNul) {
        this.minRangerNul = minRangerNul;
    }

    public Integer getMaxRangerNul() {
        return maxRangerNul;
    }

    public void setMaxRangerNul(Integer maxRangerNul) {
        this.maxRangerNul = maxRangerNul;
    }
}
