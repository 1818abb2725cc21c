package cn.com.prirarix.wifibox.common;

/**
 * One row of the refresh-interval list: the interval in seconds (-1 for none) and whether it is
 * the chosen one.
 */
public class RefreshConfig {
    private int refreshInterval;
    private boolean selected;

    public RefreshConfig(int refreshInterval, boolean selected) {
        this.refreshInterval = refreshInterval;
        this.selected = selected;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
