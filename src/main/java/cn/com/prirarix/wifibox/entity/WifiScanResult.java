package cn.com.prirarix.wifibox.entity;

/**
 * Row of the WIFI_SCAN_RESULT table (the upgrade from schema version 10 adds it). No screen reads
 * or writes its rows, so it holds only its key.
 */
public class WifiScanResult {
    private Long        id;

    public WifiScanResult(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
