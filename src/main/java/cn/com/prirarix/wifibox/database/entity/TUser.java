/*
 * Plain holder for the signed-in account's profile: id, username, mail, phone, registration time,
 * names and the time AP info was last updated. It also holds counts of the account's projects, APs
 * and ACs.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One row of t_user: the signed-in account and its counts.
 */
public class TUser {

    /**
     * A boxed Long, so a user that was never filled in has a null id.
     */
    private Long id;
    private String username;
    private String mail;
    private String telPhone;
    /**
     * A string whose format is set by whoever fills it.
     */
    private String registerTime;
    private String nickName;
    private String realName;
    /**
     * A string that stays null until set.
     */
    private String apInfoUpdateTime;
    /**
     * The counts are stored as given and are 0 until set; nothing here derives them from other
     * rows.
     */
    private int projectNum;
    private int apNum;
    private int acNum;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getApInfoUpdateTime() {
        return apInfoUpdateTime;
    }

    public void setApInfoUpdateTime(String apInfoUpdateTime) {
        this.apInfoUpdateTime = apInfoUpdateTime;
    }

    public int getProjectNum() {
        return projectNum;
    }

    public void setProjectNum(int projectNum) {
        this.projectNum = projectNum;
    }

    public int getApNum() {
        return apNum;
    }

    public void setApNum(int apNum) {
        this.apNum = apNum;
    }

    public int getAcNum() {
        return acNum;
    }

    public void setAcNum(int acNum) {
        this.acNum = acNum;
    }
}
