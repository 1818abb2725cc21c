package cn.com.prirarix.wifibox.common;

/**
 * A scan result as stored with a Wi-Fi check result; the fields mirror android.net.wifi.ScanResult.
 */
public class WifiCheckScanResult {
    public String SSID;
    public String BSSID;
    public int frequency;
    public int level;
    public int channelWidth;

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }
}
