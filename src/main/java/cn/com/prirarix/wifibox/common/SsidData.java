/*
 * Holds one scanned wireless network entry as a mutable bean: BSSID, name, channel, channel width,
 * signal, capability text, manufacturer, a selection flag and a standard value. Every field is
 * read and written only through plain getters and setters, with no validation or derived values,
 * so callers own all range and null rules.
 */
package cn.com.prirarix.wifibox.common;

public class SsidData {
    private boolean isSelect = false;
    private String capabilities;
    private String manufacturer;

    private String BSSID;
    private String  ssidName;

    /**
     * current channel used
     */
    private int channel;

    /**
     * Channel width exactly as the caller stored it; nothing here applies a unit, and the default
     * is zero.
     */
    private int channelwidth;

    /**
     * signal strength
     */
    private int signal;

    /**
     * WiFi standard value, -1 when not set.
     */
    private int wifiStandard = -1;

    public int getWifiStandard() {
        return wifiStandard;
    }

    public void setWifiStandard(int wifiStandard) {
        this.wifiStandard = wifiStandard;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
    /**
     * Has the same effect as setSelect, since both setters write the one isSelect field.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
	public String getBSSID() {
		return BSSID;
	}
	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}
	public String getSsidName() {
		return ssidName;
	}
	public void setSsidName(String ssidName) {
		this.ssidName = ssidName;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setChannelwidth(int channelwidth){
        this.channelwidth = channelwidth;
    }

    public int getChannelwidth(){
	    return channelwidth;
    }
}
