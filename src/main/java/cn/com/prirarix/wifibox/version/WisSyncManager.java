/*
 * Shows a WisSyncFragment, created with no arguments, through the supplied FragmentManager under
 * the tag Main. It is non-cancelable, so back presses and outside touches do not close it.
 */
package cn.com.prirarix.wifibox.version;

import android.app.FragmentManager;
import android.content.Context;

import cn.com.prirarix.wifibox.fragment.WisSyncFragment;

/**WIS信息更新*/
public class WisSyncManager {
    private FragmentManager mFragmentManager = null;
	private Context mContext;

    public WisSyncManager(Context context, FragmentManager mFragmentManager) {
        this.mContext = context;
        this.mFragmentManager = mFragmentManager;
    }

	public void showNoticeDialog() {
		WisSyncFragment mFragment = WisSyncFragment.newInstance();
        mFragment.setCancelable(false);
        mFragment.show(mFragmentManager, "Main");
	}

}
