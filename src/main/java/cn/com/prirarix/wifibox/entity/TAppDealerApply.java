/*
 * Bean for an application to become a dealer: name, province, address, general manager, gmTel and
 * the reason. It does no validation, and any field left unset stays null.
 */
package cn.com.prirarix.wifibox.entity;

/**
 * An application to become a dealer (sent as JSON).
 */
public class TAppDealerApply {

    /**
     * The getter and setter names follow these fields, and a binder that works on bean properties
     * uses them as JSON keys, so renaming one changes its key.
     */
    private String name;
    private String province;
    private String address;
    private String generalManager;
    private String gmTel;
    private String applyReason;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGeneralManager() {
        return generalManager;
    }

    public void setGeneralManager(String generalManager) {
        this.generalManager = generalManager;
    }

    public String getGmTel() {
        return gmTel;
    }

    public void setGmTel(String gmTel) {
        this.gmTel = gmTel;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
