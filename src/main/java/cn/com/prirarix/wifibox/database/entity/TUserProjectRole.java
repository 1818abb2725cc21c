/*
 * Holds one user-project-role row as plain fields with a getter and setter for each; nothing here
 * checks or converts values, so whatever a caller sets is exactly what is read back.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One row of t_user_project_role: a user's role in a project.
 */
public class TUserProjectRole {

    /**
     * User and project ids are boxed Long, so an unset id reads as null, while roleId is a
     * primitive int and reads as 0 until set.
     */
    private Long userId;
    private Long projectId;
    private int roleId;
    private String startTime;
    private String endTime;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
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
