package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.com.prirarix.wifibox.version.Property;

/**
 * The signed-in account, kept in the "oldusername" preferences file. userType: "" none yet, "2"
 * logged in, "3" logged out or anonymous, "4" no password change, "5" temporary. oldusername is the
 * user name that was stored before the current one; logging out goes back to it.
 */
public class OldUserNameData {

	private static final String OLDUSERNAME = "oldusername";

	private String username;
	private String password;
	private String userType;
	private String oldusername;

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

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getOldusername() {
		return oldusername;
	}

	/**
	 * The user name as shown to the user: without the MACC account prefix.
	 */
	public String getMaccUsername() {
		if (username != null && username.startsWith(Property.getMaccPrefix())) {
			return username.substring(Property.getMaccPrefix().length());
		}
		return username;
	}

	/**
	 * Stores the values of the object passed in. When its user name differs from the stored one,
	 * the stored one becomes the old user name.
	 */
	public void writeUserName(OldUserNameData data, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(OLDUSERNAME, Context.MODE_PRIVATE);
		String stored = preferences.getString("username", "");
		Editor editor = preferences.edit();
		if (!stored.equals(data.getUsername())) {
			editor.putString("oldusername", stored);
		}
		editor.putString("username", data.getUsername());
		editor.putString("password", data.getPassword());
		editor.putString("userType", data.getUserType());
		editor.commit();
	}

	/**
	 * Every field reads as "" when nothing is stored.
	 */
	public OldUserNameData readUserName(Context context) {
		OldUserNameData data = new OldUserNameData();
		SharedPreferences preferences = context.getSharedPreferences(OLDUSERNAME, Context.MODE_PRIVATE);
		data.setUsername(preferences.getString("username", ""));
		data.setPassword(preferences.getString("password", ""));
		data.setUserType(preferences.getString("userType", ""));
		data.oldusername = preferences.getString("oldusername", "");
		return data;
	}

	public void clearUserName(Context context) {
		context.getSharedPreferences(OLDUSERNAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
