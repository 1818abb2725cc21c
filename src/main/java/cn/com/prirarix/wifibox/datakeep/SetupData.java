/*
 * A serializable bean of seven on/off settings and three fields describing the saved OUI table,
 * which is saved to and loaded from the private file setupdata under keys equal to the field
 * names. writeSetupData copies a given instance's values into the file through its getters and
 * uses commit. readSetupData builds a new instance each time, so a change to an object loaded
 * earlier is not seen until that object is written.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.Serializable;

public class SetupData implements Serializable {

	/**
	 * Keeps serialized instances readable across rebuilds, since Java serialization rejects a
	 * stream whose serialVersionUID differs from the class's.
	 */
	private static final long serialVersionUID = 1L;
	private boolean patency;
	private boolean connectionRate;
	private boolean signal;
	private boolean user;
	/**
	 * Saved and read under the key "isSwitch", while its accessors are named isSwitch and
	 * setSwitch.
	 */
	private boolean isSwitch;
	private boolean speedTest;
    private boolean experiencePlan;
	private String bssid_update_time; //OUI表更新时的时间
	private int bssid_map_sum;  //保存的OUI表条目
	private int bssid_map_new;  //OUI表 最新时间戳

	public int getBssid_map_sum() {
		return bssid_map_sum;
	}

	public void setBssid_map_sum(int bssid_map_sum) {
		this.bssid_map_sum = bssid_map_sum;
	}

	public int getBssid_map_new() {
		return bssid_map_new;
	}

	public void setBssid_map_new(int bssid_map_new) {
		this.bssid_map_new = bssid_map_new;
	}

	public String getBssid_update_time() {
		return bssid_update_time;
	}

	public void setBssid_update_time(String bssid_update_time) {
		this.bssid_update_time = bssid_update_time;
	}

	public boolean isSpeedTest() {
		return speedTest;
	}
	public void setSpeedTest(boolean speedTest) {
		this.speedTest = speedTest;
	}
	public boolean isSwitch() {
		return isSwitch;
	}
	public void setSwitch(boolean isSwitch) {
		this.isSwitch = isSwitch;
	}
	public boolean isPatency() {
		return patency;
	}
	public void setPatency(boolean patency) {
		this.patency = patency;
	}
	public boolean isConnectionRate() {
		return connectionRate;
	}
	public void setConnectionRate(boolean connectionRate) {
		this.connectionRate = connectionRate;
	}
	public boolean isSignal() {
		return signal;
	}
	public void setSignal(boolean signal) {
		this.signal = signal;
	}
	public boolean isUser() {
		return user;
	}
	public void setUser(boolean user) {
		this.user = user;
	}
    public boolean isExperiencePlan() {
        return experiencePlan;
    }
    public void setExperiencePlan(boolean experiencePlan) {
        this.experiencePlan = experiencePlan;
    }
    /**
     * Takes the instance to save as an argument. A null bssid_update_time removes that key, and
     * readSetupData then turns it back into null.
     */
    public void writeSetupData(SetupData setupData, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("setupdata", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("patency", setupData.isPatency());
		editor.putBoolean("connectionRate", setupData.isConnectionRate());
		editor.putBoolean("signal", setupData.isSignal());
		editor.putBoolean("user", setupData.isUser());
		editor.putBoolean("isSwitch", setupData.isSwitch());
		editor.putBoolean("speedTest", setupData.isSpeedTest());
        editor.putBoolean("experiencePlan", setupData.isExperiencePlan());

		editor.putString("bssid_update_time", setupData.getBssid_update_time());
		editor.putInt("bssid_map_sum", setupData.getBssid_map_sum());
		editor.putInt("bssid_map_new", setupData.getBssid_map_new());
		editor.commit();
	}
	public SetupData readSetupData(Context context) {
		SetupData setupData = new SetupData();
		SharedPreferences preferences = context.getSharedPreferences("setupdata", Context.MODE_PRIVATE);		
		
		// Every boolean defaults to false, so on a fresh install all seven settings read as off.
		setupData.setPatency(preferences.getBoolean("patency", false));
		setupData.setConnectionRate(preferences.getBoolean("connectionRate", false));
		setupData.setSignal(preferences.getBoolean("signal", false));
		setupData.setUser(preferences.getBoolean("user", false));
		setupData.setSwitch(preferences.getBoolean("isSwitch", false));
		setupData.setSpeedTest(preferences.getBoolean("speedTest", false));
        setupData.setExperiencePlan(preferences.getBoolean("experiencePlan", false));

		// Unlike the other classes in this package, the default for a missing string here is null,
		// not "", so callers must handle null before using the time.
		setupData.setBssid_update_time(preferences.getString("bssid_update_time", null));
		// Both counts default to 0 when the OUI table details have never been saved.
		setupData.setBssid_map_sum(preferences.getInt("bssid_map_sum", 0));
		setupData.setBssid_map_new(preferences.getInt("bssid_map_new", 0));
		return setupData;
	}

}
