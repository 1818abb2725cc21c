/*
 * Plain mutable holder for one saved command tile: an int id that is 0 until set, plus type, title
 * and text strings that stay null until their setters run.
 */
package cn.com.prirarix.wifibox.common;

/**
 * A saved command tile: its type (the screen it belongs to), title and text.
 */
public class CustomCommand {
    private int id;
    private String cmdType;
    private String cmdTitle;
    private String cmdContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public String getCmdTitle() {
        return cmdTitle;
    }

    public void setCmdTitle(String cmdTitle) {
        this.cmdTitle = cmdTitle;
    }

    public String getCmdContent() {
        return cmdContent;
    }

    public void setCmdContent(String cmdContent) {
        this.cmdContent = cmdContent;
    }
}
