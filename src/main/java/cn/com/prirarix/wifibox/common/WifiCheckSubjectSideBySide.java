package cn.com.prirarix.wifibox.common;

/**
 * A title and its content, shown side by side in a Wi-Fi check report.
 */
public class WifiCheckSubjectSideBySide {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
