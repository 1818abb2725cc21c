/*
 * Decides whether the server advertises a newer app build and, if so, shows a non-cancelable
 * UpgradeFragment. A caller passes the server's key-value map to isUpdateAvaliable or checkUpdate,
 * which store it in mHashMap. isUpdate then compares the map's version entry with the installed
 * versionCode. showNoticeDialog reads versionName, change_log, url, name and version from that
 * same map, so it must run after one of the two has set it.
 */
package cn.com.prirarix.wifibox.version;

import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.prirarix.wifibox.fragment.UpgradeFragment;

import java.util.HashMap;
import java.util.Map;

/**应用版本更新的相关管理*/
public class UpdateManager {

	private Context mContext;
    public HashMap<String, String> mHashMap;

    private FragmentManager mFragmentManager = null;
    
    public UpdateManager(Context context, FragmentManager mFragmentManager) {
        this.mContext = context;
        this.mFragmentManager = mFragmentManager;
    }

	public boolean isUpdateAvaliable(Map map) {
		// The map must be a HashMap, or this cast throws ClassCastException.
		mHashMap = (HashMap<String, String>)map;
		boolean willUpdateFlag = isUpdate();
		return willUpdateFlag;
	}

	public void checkUpdate(Map map) {
		mHashMap = (HashMap<String, String>)map;

		if (isUpdate()) {
			// 显示提示对话框
			showNoticeDialog();
		}
	}

	/**
	 * 检测软件是否需要更新
	 */
	private boolean isUpdate() {
		// 获取当前软件版本
		int versionCode = getVersionCode(mContext);
		// 获取服务器端版本信息
		if (mHashMap != null) {
			try {
				// A missing or non-numeric version throws here and the method returns false. A
				// server value of 12 against installed 11 gives true; equal codes give false.
				int serviceCode = Integer.valueOf(mHashMap.get("version"));
				// 版本判断
				if (serviceCode > versionCode) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	/**
	 * 获取软件版本号
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog() {
		// APP 更新
		UpgradeFragment upgradeFragment = UpgradeFragment.newInstance(mHashMap.get("versionName"), mHashMap.get("change_log"), mHashMap.get("url"), mHashMap.get("name"), mHashMap.get("version"));
        upgradeFragment.setCancelable(false);
        upgradeFragment.show(mFragmentManager, "Main");
	}


}
