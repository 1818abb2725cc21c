package cn.com.prirarix.wifibox.entity;

/**
 * One row of the address suggestion list: type 0 is a history entry, 1 and 2 are the fixed rows
 * (network, current gateway). The setters return this so rows can be built in one expression.
 */
public class SearchAutoIP {

    private String content;
    private int type;

    public String getContent() {
        return content;
    }

    public SearchAutoIP setContent(String content) {
        this.content = content;
        return this;
    }

    public int gettype() {
        return type;
    }

    public SearchAutoIP settype(int type) {
        this.type = type;
        return this;
    }
}
