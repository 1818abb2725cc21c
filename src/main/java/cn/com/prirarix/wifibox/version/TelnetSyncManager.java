/*
 * Shows a TelnetSyncFragment dialog built from the given title, message, button text, url and
 * version. The dialog is non-cancelable and is added through the supplied FragmentManager under
 * the tag Main, so back presses and outside touches do not close it.
 */
package cn.com.prirarix.wifibox.version;

import android.app.FragmentManager;
import android.content.Context;

import cn.com.prirarix.wifibox.fragment.TelnetSyncFragment;

/**telnet信息更新*/
public class TelnetSyncManager {

	private Context mContext;

    private FragmentManager mFragmentManager = null;
    
    public TelnetSyncManager(Context context, FragmentManager mFragmentManager) {
        this.mContext = context;
        this.mFragmentManager = mFragmentManager;
    }

	public void showNoticeDialog(String title, String message, String ConfirmBtn, String url, String version) {
		TelnetSyncFragment upgradeFragment = TelnetSyncFragment.newInstance(title, message, ConfirmBtn,
                url, version);
		upgradeFragment.setCancelable(false);
		upgradeFragment.show(mFragmentManager, "Main");
	}

}
