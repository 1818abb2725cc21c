/*
 * Plain holder for one link between a project id and an AC MAC, with the AC's name and a start and
 * end time as strings.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One row of t_project_ac_mac: an AC MAC that belongs to a project.
 */
public class TProjectAcMac {

    /**
     * A boxed Long, so an unset id is null rather than 0.
     */
    private Long projectId;
    private String acMac;
    private String acName;
    /**
     * Times are strings in whatever format the writer used; nothing here orders or parses them.
     */
    private String startTime;
    private String endTime;

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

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
}
