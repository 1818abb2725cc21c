/*
 * Holds one project's values in fields named after t_project columns, with a getter and a setter
 * for each field and no other logic. Setters store what they are given without checking it.
 * Numeric fields default to 0 and string fields to null until they are set, so a 0 id or org id
 * can mean that no value was supplied.
 */
package cn.com.prirarix.wifibox.database.entity;

public class TProject {

    /**
     * The type is long, matching the table's INTEGER PRIMARY KEY.
     */
    private long id;

    /**
     * The type is int, unlike id and createUserId, which are long.
     */
    private int orgId;

    private String name;

    private String customerName1;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 入网时间
     */
    private String accessTime;

    /**
     * The type is long, like id, so a user key of the same width as a row id fits here.
     */
    private long createUserId;

    /**
     * The start and end times are plain strings. Nothing here parses them or checks that the start
     * comes before the end.
     */
    private String startTime;

    private String endTime;

    private String industryName;

    private String progressRemark;

    /**
     * 投资机构ID
     */
    private int investmentOrgId;

    /**
     * 机构级别
     */
    private int orgLevel;

    /**
     * 工程阶段
     */
    private String projectStage;

    /**
     * The type is int, so an unset expected count reads as 0 rather than null.
     */
    private int expectApnum;

    private String orgProvince;

    private String source;

    private String installWay;

    private String projectType;

    /**
     * isvalid and isConfig are strings, not booleans, so they carry whatever text was stored, and
     * callers must compare the text.
     */
    private String isvalid;

    private String isConfig;

    /**
     * This is a string with no format check. It is null until set.
     */
    private String serverAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerName1() {
        return customerName1;
    }

    public void setCustomerName1(String customerName1) {
        this.customerName1 = customerName1;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getProgressRemark() {
        return progressRemark;
    }

    public void setProgressRemark(String progressRemark) {
        this.progressRemark = progressRemark;
    }

    public int getInvestmentOrgId() {
        return investmentOrgId;
    }

    public void setInvestmentOrgId(int investmentOrgId) {
        this.investmentOrgId = investmentOrgId;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(int orgLevel) {
        this.orgLevel = orgLevel;
    }

    public String getProjectStage() {
        return projectStage;
    }

    public void setProjectStage(String projectStage) {
        this.projectStage = projectStage;
    }

    public int getExpectApnum() {
        return expectApnum;
    }

    public void setExpectApnum(int expectApnum) {
        this.expectApnum = expectApnum;
    }

    public String getOrgProvince() {
        return orgProvince;
    }

    public void setOrgProvince(String orgProvince) {
        this.orgProvince = orgProvince;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getInstallWay() {
        return installWay;
    }

    public void setInstallWay(String installWay) {
        this.installWay = installWay;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(String isvalid) {
        this.isvalid = isvalid;
    }

    public String getIsConfig() {
        return isConfig;
    }

    public void setIsConfig(String isConfig) {
        this.isConfig = isConfig;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

}
