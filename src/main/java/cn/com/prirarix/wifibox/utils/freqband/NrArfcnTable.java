/*
 * Holds one row of range and offset values: four Integer fields and one Double. Each setter for an
 * Integer field takes a Double and keeps only its intValue(), so fractional parts are cut toward
 * zero and a null argument throws.
 */
package cn.com.prirarix.wifibox.utils.freqband;

public class NrArfcnTable {
    private Integer downRange;
    private Integer upRange;
    private Integer fGlobal;
    private Integer offsNref;
    /**
     * The only field that keeps its Double value as given.
     */
    private Double offsFref;

    public Integer getDownRange() {
        return downRange;
    }

    public void setDownRange(Double downRange) {
        this.downRange = downRange.intValue();
    }

    public Integer getUpRange() {
        return upRange;
    }

    public void setUpRange(Double upRange) {
        this.upRange = upRange.intValue();
    }

    public Integer getfGlobal() {
        return fGlobal;
    }

    public void setfGlobal(Double fGlobal) {
        this.fGlobal = fGlobal.intValue() ;
    }

    public Integer getOffsNref() {
        return offsNref;
    }

    public void setOffsNref(Double offsNref) {
        this.offsNref = offsNref.intValue();
    }

    public Double getOffsFref() {
        return offsFref;
    }

    public void setOffsFref(Double offsFref) {
        this.offsFref = offsFref;
    }
}
