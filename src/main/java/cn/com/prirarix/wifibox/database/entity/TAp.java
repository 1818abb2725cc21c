/*
 * Plain holder for one access point row. It holds the AP's own MAC, which serves as the key, plus
 * its name, the MAC of its AC, group, product, software version, serial number, IP and a state
 * string.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One row of t_ap, keyed by apMac.
 */
public class TAp {

    /**
     * Nothing here normalises the MAC, so MACs compare as exact strings and case or separators
     * matter.
     */
    private String apMac;
    private String apName;
    /**
     * Links the AP to an AC; TProjectAcMac holds the same kind of MAC for each project.
     */
    private String acMac;
    private String groupName;
    private String productId;
    private String softwareVersion;
    private String serialNumber;
    private String ip;
    /**
     * A free string whose values come from whoever fills the row.
     */
    private String state;

    public String getApMac() {
        return apMac;
    }

    public void setApMac(String apMac) {
        this.apMac = apMac;
    }

    public String getApName() {
        return apName;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public String getAcMac() {
        return acMac;
    }

    public void setAcMac(String acMac) {
        this.acMac = acMac;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
