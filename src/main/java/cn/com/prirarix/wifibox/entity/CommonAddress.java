package cn.com.prirarix.wifibox.entity;

import java.util.Date;

/**
 * An address kept by the address screens: a favourite (type) or a history entry (type + 1), with
 * the login (username, password, port) used for it.
 */
public class CommonAddress {

    /**
     * The kinds of address. The screens store favourites under a type's ordinal and history under
     * the ordinal plus one, so every type is followed by its history type.
     */
    public enum TYPES {
        TYPE_TRACE_RT,
        TYPE_TRACE_RT_HISTORY,
        TYPE_TELNET,
        TYPE_TELNET_HISTORY
    }

    private Long        id;
    private int         type;
    private String      name;
    private String      ip;
    private Date        createTime;
    private String      username;
    private String      passWord;
    private int         port;

    public CommonAddress(Long id, int type, String name, String ip, Date createTime, String username,
                         String passWord, int port) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.ip = ip;
        this.createTime = createTime;
        this.username = username;
        this.passWord = passWord;
        this.port = port;
    }

    public CommonAddress() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
