/*
 * Holds one row of t_project_ac_info, with acMac matching that table's primary key, so acMac
 * identifies the record. Every field is a string with a plain getter and setter. Each field is
 * null until set, and nothing is validated.
 */
package cn.com.prirarix.wifibox.database.entity;

public class TProjectAcInfo {

    /**
     * AC的MAC
     */
    private String acMac;

    /**
     * The name, software version, product id and description are copied as text and are not
     * interpreted here.
     */
    private String acName;

    private String softwareVersion;

    private String productId;

    private String systemDescription;

    /**
     * 更新时间
     */
    private String updateTime;

    /**
     * 软件编号
     */
    private String softwareNumber;

    public String getAcMac() {
        return acMac;
    }

    public void setAcMac(String acMac) {
        this.acMac = acMac;
    }

    public String getAcName() {
        return acName;
    }

    public void setAcName(String acName) {
        this.acName = acName;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSystemDescription() {
        return systemDescription;
    }

    public void setSystemDescription(String systemDescription) {
        this.systemDescription = systemDescription;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSoftwareNumber() {
        return softwareNumber;
    }

    public void setSoftwareNumber(String softwareNumber) {
        this.softwareNumber = softwareNumber;
    }
}
