/*
 * Lists devices found on the local network, where each device is a map with "manu", "ip" and "mac"
 * entries. Each row shows the manufacturer, IP and MAC, plus a logo chosen from the manufacturer
 * name. The constructor reads this phone's own IP from the Wi-Fi DHCP info, and its MAC, once.
 * getView compares each row's IP with that address. On the matching row it shows the "me" marker
 * and replaces the manufacturer with a lookup based on the phone's own MAC.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterDeviceList extends BaseAdapter {
	private static final String TAG = "QQ";
	private List<Map<String, String>> mList = new ArrayList<>();
	private Context mContext;
	private String mDevAddress;
	private final String mMac;
	private WifiManager mWifiManager;

	public AdapterDeviceList(Context context, List list) {
		this.mList = list;
		this.mContext = context;
		// Own IP and MAC are fixed when the adapter is built. If the network changes later, the
		// marker still matches the old address until a new adapter is created.
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mDevAddress = CommonUtil.intToIp(mWifiManager.getDhcpInfo().ipAddress);
		mMac = new WifiAdmin(mContext).getMacAddress();
		Log.d(TAG, "ip " + mDevAddress + " mac " + mMac);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_item, parent, false);
			holder.ll_me = convertView.findViewById(R.id.ll_me);
			holder.iv_logo = convertView.findViewById(R.id.iv_logo);
			holder.tv_manu_name = convertView.findViewById(R.id.tv_manu_name);
			holder.tv_ip = convertView.findViewById(R.id.tv_ip);
			holder.tv_mac = convertView.findViewById(R.id.tv_mac);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the displayed text falls back to the unknown-manufacturer string. manuName keeps
		// the raw empty or null value, and that value is what setManuImage receives below.
		String manuName = mList.get(position).get("manu");
		if (TextUtils.isEmpty(manuName)) {
			holder.tv_manu_name.setText(mContext.getString(R.string.unknown_manu));
		} else {
			holder.tv_manu_name.setText(manuName);
		}
		
		String ip = mList.get(position).get("ip");
		holder.tv_ip.setText(ip);
		String mac = mList.get(position).get("mac");
		// GONE hides the MAC line completely when there is no MAC. The else branch must set
		// VISIBLE again, because a recycled row may have been hidden.
		if (TextUtils.isEmpty(mac)) {
			holder.tv_mac.setVisibility(View.GONE);
		} else {
			holder.tv_mac.setText(mac);
			holder.tv_mac.setVisibility(View.VISIBLE);
		}
		// The comparison is made on mDevAddress, so a row without an "ip" entry simply counts as
		// another device.
		if (mDevAddress.equals(ip)) {
			holder.ll_me.setVisibility(View.VISIBLE);
			// Overwriting manuName makes the logo chosen below match this phone's own manufacturer
			// rather than the scanned entry.
			manuName = OUILookup.getInstance().ouiLookup(mContext, OUILookup.getInstance().formatForOuiLookup(mMac), true);
			holder.tv_manu_name.setText(manuName);
		} else {
			// INVISIBLE keeps the marker's space, so rows with and without it line up.
			holder.ll_me.setVisibility(View.INVISIBLE);
		}
		CommonUtil.setManuImage(manuName, holder.iv_logo);

		return convertView;
	}

	static class ViewHolder {
		LinearLayout ll_me;
		ImageView iv_logo;
		TextView tv_manu_name;
		TextView tv_ip;
		TextView tv_mac;
	}
}
