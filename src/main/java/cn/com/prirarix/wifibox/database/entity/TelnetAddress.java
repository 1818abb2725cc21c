/*
 * Carries one stored telnet login as plain fields, each with a getter and setter; the class
 * neither checks, encrypts nor decodes any value, so password, enPassword and encode come back
 * exactly as they were set.
 */
package cn.com.prirarix.wifibox.database.entity;

/**
 * One row of t_telnet_Address: a telnet login stored per app user and ip.
 */
public class TelnetAddress {

    /**
     * A primitive int, so an object not yet filled reads id 0 rather than null.
     */
    private int id;
    private String mohooUsername;
    private String ip;
    private String username;
    /**
     * password and enPassword are separate fields with no link kept between them; setting one
     * leaves the other unchanged.
     */
    private String password;
    private String enPassword;
    private String encode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMohooUsername() {
        return mohooUsername;
    }

    public void setMohooUsername(String mohooUsername) {
        this.mohooUsername = mohooUsername;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEnPassword() {
        return enPassword;
    }

    public void setEnPassword(String enPassword) {
        this.enPassword = enPassword;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }
}
