/*
 * Carries readings for one SIM slot as a plain bean for Gson: SIM and subscriber identifiers,
 * operator and network codes, position, the serving cell and the neighbour cell list. Every field
 * carries @Expose, so a Gson instance built to skip fields without that annotation still writes
 * and reads all of them. Some fields have only a setter and some only a getter, so those values
 * pass one way through Java code and are otherwise seen through serialization.
 */
package cn.com.prirarix.wifibox.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * What the signal screen shows for one SIM slot: SIM and network identity, location and the
 * serving and neighbour cells.
 */
public class PhoneInfo {

    @Expose
    private String address;
    /**
     * Serving cell; ncells holds the neighbour cells and stays null when never set.
     */
    @Expose
    private CellInfo cell;
    @Expose
    private String datanet;
    @Expose
    private String deviceSoftwareVersion;
    @Expose
    private String iccid;
    @Expose
    private String imei;
    @Expose
    private String imsi;
    /**
     * Kept as a primitive int, so an unset flag is written as 0 rather than left out.
     */
    @Expose
    private int isDataSlot;
    @Expose
    private int isVoiceSlot;
    /**
     * Coordinates are held as text, so no number formatting or range check happens here.
     */
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    @Expose
    private String mcc;
    @Expose
    private String meid;
    @Expose
    private String mnc;
    @Expose
    private String msisdn;
    @Expose
    private List<CellInfo> ncells;
    @Expose
    private String networkoperator;
    @Expose
    private String operaterId;
    @Expose
    private String phoneModel;
    /**
     * Boxed, unlike sdk, so an unset value stays null and Gson omits it unless the Gson instance
     * serializes nulls.
     */
    @Expose
    private Integer ratType;
    @Expose
    private int sdk;
    @Expose
    private String simoperator;
    /**
     * Boxed as well; getSlotSn can return null, and unboxing that into an int throws
     * NullPointerException.
     */
    @Expose
    private Integer slotSn;
    @Expose
    private String time;
    @Expose
    private String voicenet;

    /**
     * There is no matching getter, so the address reaches other code through serialization.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public CellInfo getCell() {
        return cell;
    }

    public void setCell(CellInfo cell) {
        this.cell = cell;
    }

    public String getDatanet() {
        return datanet;
    }

    public void setDatanet(String datanet) {
        this.datanet = datanet;
    }

    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setIsDataSlot(int isDataSlot) {
        this.isDataSlot = isDataSlot;
    }

    public void setIsVoiceSlot(int isVoiceSlot) {
        this.isVoiceSlot = isVoiceSlot;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * There is no setter for meid in this class, so it stays null unless Gson fills it by
     * reflection when deserializing.
     */
    public String getMeid() {
        return meid;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public List<CellInfo> getNcells() {
        return ncells;
    }

    public void setNcells(List<CellInfo> ncells) {
        this.ncells = ncells;
    }

    public void setNetworkoperator(String networkoperator) {
        this.networkoperator = networkoperator;
    }

    public void setOperaterId(String operaterId) {
        this.operaterId = operaterId;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public Integer getRatType() {
        return ratType;
    }

    public void setRatType(Integer ratType) {
        this.ratType = ratType;
    }

    /**
     * Returns 0 if never set, since the field is a primitive.
     */
    public int getSdk() {
        return sdk;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public String getSimoperator() {
        return simoperator;
    }

    public void setSimoperator(String simoperator) {
        this.simoperator = simoperator;
    }

    public Integer getSlotSn() {
        return slotSn;
    }

    public void setSlotSn(Integer slotSn) {
        this.slotSn = slotSn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVoicenet(String voicenet) {
        this.voicenet = voicenet;
    }
}
