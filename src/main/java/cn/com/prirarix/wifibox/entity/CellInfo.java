/*
 * Holds one cell reading as nullable boxed fields, one per reported value, alongside Integer
 * history lists. Fields marked @Expose carry the reading through a Gson instance built to honour
 * that annotation, while the history lists and nrBand are left out, so such JSON holds current
 * values only. clone makes a shallow copy, so a copy keeps its scalar values when the original is
 * changed later, while both share the same lists.
 */
package cn.com.prirarix.wifibox.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One cell reading (serving or neighbour): identity, channel and signal values, and the recent
 * values of each metric for the charts. A null value was not reported by the phone.
 */
public class CellInfo implements Cloneable {

    @Expose
    private Integer arfcn;
    /**
     * asulevel, like infoType, has a setter but no getter here; Gson reads fields by reflection,
     * so both still appear in the JSON once set.
     */
    @Expose
    private Integer asulevel;
    /**
     * band is text while the channel numbers around it are integers, so it is stored as given with
     * no parsing.
     */
    @Expose
    private String band;
    @Expose
    private Integer bandWidth;
    @Expose
    private Integer bid;
    @Expose
    private Integer bsic;
    /**
     * Each history list starts null, since nothing here creates it; a caller must set a list
     * before appending through its getter.
     */
    private List<Integer> cdmaDbmList;
    private List<Integer> cdmaEcioList;
    @Expose
    private Integer cdmadbm;
    /**
     * cdmaecio, evdoEcio and sinr are Double, so they can hold fractions that the Integer fields
     * cannot.
     */
    @Expose
    private Double cdmaecio;
    /**
     * ci, eci and nci are Long rather than Integer, so values above Integer.MAX_VALUE
     * (2147483647), such as 4294967296, still fit.
     */
    @Expose
    private Long ci;
    @Expose
    private Integer cqi;
    @Expose
    private Integer csiRsrp;
    private List<Integer> csiRsrpList;
    @Expose
    private Integer csiRsrq;
    private List<Integer> csiRsrqList;
    @Expose
    private Integer csiSinr;
    private List<Integer> csiSinrList;
    @Expose
    private Integer earfcn;
    @Expose
    private Long eci;
    @Expose
    private Integer evdoDbm;
    private List<Integer> evdoDbmList;
    @Expose
    private Double evdoEcio;
    private List<Integer> evdoEcioList;
    @Expose
    private Integer evdoSinr;
    private List<Integer> evdoSinrList;
    @Expose
    private Integer infoType;
    @Expose
    private Integer lac;
    @Expose
    private Long nci;
    @Expose
    private Integer nid;
    private List<Integer> nrBand;
    @Expose
    private Integer nrPci;
    @Expose
    private Integer nrTac;
    @Expose
    private Integer nrarfcn;
    @Expose
    private Integer pci;
    @Expose
    private Integer psc;
    @Expose
    private Integer ratType;
    /**
     * Setting a scalar such as rsrp does not append it to rsrpList; a caller who wants both
     * updated must set each.
     */
    @Expose
    private Integer rsrp;
    private List<Integer> rsrpList;
    @Expose
    private Integer rsrq;
    private List<Integer> rsrqList;
    @Expose
    private Integer rssi;
    private List<Integer> rssiList;
    @Expose
    private Integer rxlev;
    private List<Integer> rxlevList;
    @Expose
    private Integer sid;
    @Expose
    private Double sinr;
    private List<Integer> sinrList;
    @Expose
    private Integer ssRsrp;
    private List<Integer> ssRsrpList;
    @Expose
    private Integer ssRsrq;
    private List<Integer> ssRsrqList;
    @Expose
    private Integer ssRssi;
    private List<Integer> ssRssiList;
    @Expose
    private Integer ssSinr;
    private List<Integer> ssSinrList;
    @Expose
    private Integer tac;
    /**
     * time is kept as text, so ordering readings by it depends on the format the writer chose.
     */
    @Expose
    private String time;
    @Expose
    private String type;

    /**
     * Getters return the boxed value, so unboxing, as in int a = getArfcn(), throws
     * NullPointerException when no arfcn was set.
     */
    public Integer getArfcn() {
        return arfcn;
    }

    public void setArfcn(Integer arfcn) {
        this.arfcn = arfcn;
    }

    public void setAsulevel(Integer asulevel) {
        this.asulevel = asulevel;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public Integer getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(Integer bandWidth) {
        this.bandWidth = bandWidth;
    }

    public Integer getBid() {
        return bid;
    }

    public void setBid(Integer bid) {
        this.bid = bid;
    }

    public Integer getBsic() {
        return bsic;
    }

    public void setBsic(Integer bsic) {
        this.bsic = bsic;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes what this object and any clone
     * see.
     */
    public List<Integer> getCdmaDbmList() {
        return cdmaDbmList;
    }

    /**
     * Stores the caller's list by reference; later changes the caller makes to that list show up
     * here.
     */
    public void setCdmaDbmList(List<Integer> cdmaDbmList) {
        this.cdmaDbmList = cdmaDbmList;
    }

    public List<Integer> getCdmaEcioList() {
        return cdmaEcioList;
    }

    public void setCdmaEcioList(List<Integer> cdmaEcioList) {
        this.cdmaEcioList = cdmaEcioList;
    }

    public Integer getCdmadbm() {
        return cdmadbm;
    }

    public void setCdmadbm(Integer cdmadbm) {
        this.cdmadbm = cdmadbm;
    }

    public Double getCdmaecio() {
        return cdmaecio;
    }

    public void setCdmaecio(Double cdmaecio) {
        this.cdmaecio = cdmaecio;
    }

    public Long getCi() {
        return ci;
    }

    public void setCi(Long ci) {
        this.ci = ci;
    }

    public Integer getCqi() {
        return cqi;
    }

    public void setCqi(Integer cqi) {
        this.cqi = cqi;
    }

    public Integer getCsiRsrp() {
        return csiRsrp;
    }

    public void setCsiRsrp(Integer csiRsrp) {
        this.csiRsrp = csiRsrp;
    }

    public List<Integer> getCsiRsrpList() {
        return csiRsrpList;
    }

    public void setCsiRsrpList(List<Integer> csiRsrpList) {
        this.csiRsrpList = csiRsrpList;
    }

    public Integer getCsiRsrq() {
        return csiRsrq;
    }

    public void setCsiRsrq(Integer csiRsrq) {
        this.csiRsrq = csiRsrq;
    }

    public List<Integer> getCsiRsrqList() {
        return csiRsrqList;
    }

    public void setCsiRsrqList(List<Integer> csiRsrqList) {
        this.csiRsrqList = csiRsrqList;
    }

    public Integer getCsiSinr() {
        return csiSinr;
    }

    public void setCsiSinr(Integer csiSinr) {
        this.csiSinr = csiSinr;
    }

    public List<Integer> getCsiSinrList() {
        return csiSinrList;
    }

    public void setCsiSinrList(List<Integer> csiSinrList) {
        this.csiSinrList = csiSinrList;
    }

    public Integer getEarfcn() {
        return earfcn;
    }

    public void setEarfcn(Integer earfcn) {
        this.earfcn = earfcn;
    }

    public Long getEci() {
        return eci;
    }

    public void setEci(Long eci) {
        this.eci = eci;
    }

    public Integer getEvdoDbm() {
        return evdoDbm;
    }

    public void setEvdoDbm(Integer evdoDbm) {
        this.evdoDbm = evdoDbm;
    }

    public List<Integer> getEvdoDbmList() {
        return evdoDbmList;
    }

    public void setEvdoDbmList(List<Integer> evdoDbmList) {
        this.evdoDbmList = evdoDbmList;
    }

    public Double getEvdoEcio() {
        return evdoEcio;
    }

    public void setEvdoEcio(Double evdoEcio) {
        this.evdoEcio = evdoEcio;
    }

    public List<Integer> getEvdoEcioList() {
        return evdoEcioList;
    }

    public void setEvdoEcioList(List<Integer> evdoEcioList) {
        this.evdoEcioList = evdoEcioList;
    }

    public Integer getEvdoSinr() {
        return evdoSinr;
    }

    public void setEvdoSinr(Integer evdoSinr) {
        this.evdoSinr = evdoSinr;
    }

    public List<Integer> getEvdoSinrList() {
        return evdoSinrList;
    }

    public void setEvdoSinrList(List<Integer> evdoSinrList) {
        this.evdoSinrList = evdoSinrList;
    }

    public void setInfoType(Integer infoType) {
        this.infoType = infoType;
    }

    public Integer getLac() {
        return lac;
    }

    public void setLac(Integer lac) {
        this.lac = lac;
    }

    public Long getNci() {
        return nci;
    }

    public void setNci(Long nci) {
        this.nci = nci;
    }

    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public void setNrBand(List<Integer> nrBand) {
        this.nrBand = nrBand;
    }

    public Integer getNrPci() {
        return nrPci;
    }

    public void setNrPci(Integer nrPci) {
        this.nrPci = nrPci;
    }

    public Integer getNrTac() {
        return nrTac;
    }

    public void setNrTac(Integer nrTac) {
        this.nrTac = nrTac;
    }

    public Integer getNrarfcn() {
        return nrarfcn;
    }

    public void setNrarfcn(Integer nrarfcn) {
        this.nrarfcn = nrarfcn;
    }

    public Integer getPci() {
        return pci;
    }

    public void setPci(Integer pci) {
        this.pci = pci;
    }

    public Integer getPsc() {
        return psc;
    }

    public void setPsc(Integer psc) {
        this.psc = psc;
    }

    public Integer getRatType() {
        return ratType;
    }

    public void setRatType(Integer ratType) {
        this.ratType = ratType;
    }

    public Integer getRsrp() {
        return rsrp;
    }

    public void setRsrp(Integer rsrp) {
        this.rsrp = rsrp;
    }

    public List<Integer> getRsrpList() {
        return rsrpList;
    }

    public void setRsrpList(List<Integer> rsrpList) {
        this.rsrpList = rsrpList;
    }

    public Integer getRsrq() {
        return rsrq;
    }

    public void setRsrq(Integer rsrq) {
        this.rsrq = rsrq;
    }

    public List<Integer> getRsrqList() {
        return rsrqList;
    }

    public void setRsrqList(List<Integer> rsrqList) {
        this.rsrqList = rsrqList;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    public List<Integer> getRssiList() {
        return rssiList;
    }

    public void setRssiList(List<Integer> rssiList) {
        this.rssiList = rssiList;
    }

    public Integer getRxlev() {
        return rxlev;
    }

    public void setRxlev(Integer rxlev) {
        this.rxlev = rxlev;
    }

    public List<Integer> getRxlevList() {
        return rxlevList;
    }

    public void setRxlevList(List<Integer> rxlevList) {
        this.rxlevList = rxlevList;
    }

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public Double getSinr() {
        return sinr;
    }

    /**
     * Takes a Double while sinrList holds Integer, so a value must be converted before it goes
     * into the list; for example 12.5 becomes 12 through intValue().
     */
    public void setSinr(Double sinr) {
        this.sinr = sinr;
    }

    public List<Integer> getSinrList() {
        return sinrList;
    }

    public void setSinrList(List<Integer> sinrList) {
        this.sinrList = sinrList;
    }

    public Integer getSsRsrp() {
        return ssRsrp;
    }

    public void setSsRsrp(Integer ssRsrp) {
        this.ssRsrp = ssRsrp;
    }

    public List<Integer> getSsRsrpList() {
        return ssRsrpList;
    }

    public void setSsRsrpList(List<Integer> ssRsrpList) {
        this.ssRsrpList = ssRsrpList;
    }

    public Integer getSsRsrq() {
        return ssRsrq;
    }

    public void setSsRsrq(Integer ssRsrq) {
        this.ssRsrq = ssRsrq;
    }

    public List<Integer> getSsRsrqList() {
        return ssRsrqList;
    }

    public void setSsRsrqList(List<Integer> ssRsrqList) {
        this.ssRsrqList = ssRsrqList;
    }

    /**
     * ssRssi has a getter but no setter here, so it stays null unless Gson or clone fills the
     * field.
     */
    public Integer getSsRssi() {
        return ssRssi;
    }

    public List<Integer> getSsRssiList() {
        return ssRssiList;
    }

    public void setSsRssiList(List<Integer> ssRssiList) {
        this.ssRssiList = ssRssiList;
    }

    public Integer getSsSinr() {
        return ssSinr;
    }

    public void setSsSinr(Integer ssSinr) {
        this.ssSinr = ssSinr;
    }

    public List<Integer> getSsSinrList() {
        return ssSinrList;
    }

    public void setSsSinrList(List<Integer> ssSinrList) {
        this.ssSinrList = ssSinrList;
    }

    public Integer getTac() {
        return tac;
    }

    public void setTac(Integer tac) {
        this.tac = tac;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A field-by-field copy; the metric lists are shared with this object.
     */
    @Override
    public Object clone() {
        // Object.clone does not throw here because the class implements Cloneable; the catch only
        // turns the checked exception into an AssertionError so the method needs no throws clause.
        try {
            // Each field's reference is copied; boxed numbers and strings cannot be changed in
            // place, so a later setter call on either copy affects only that copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
