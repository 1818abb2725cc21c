/*
 * Groups scanned access points for an ExpandableListView. Each element of mList must be a
 * non-empty List of SsidData, and the header takes its name from the first entry. A group with one
 * access point shows that point's BSSID, signal and channel and has no children. A group with
 * several shows the strongest point in the header and lists every point as a child when expanded.
 * Group and child rows share one ViewHolder class and fill only the fields their layout has.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.SsidData;
import cn.com.prirarix.wifibox.common.WifiUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpSsidList extends BaseExpandableListAdapter {
	private static final String TAG = "QQ";
	private List<Object> mList = new ArrayList<>();
	private Context mContext;

	public AdapterExpSsidList(Context context, List list) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Single-entry groups report zero children, so they cannot expand. Larger groups list
		// every entry, including the one summarized in the header; for example, three access
		// points give three children.
		if (((List) getGroup(groupPosition)).size() == 1) {
			return 0;
		} else {
			return ((List) mList.get(groupPosition)).size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for single-entry groups, which matches their zero child count.
		if (((List) getGroup(groupPosition)).size() == 1) {
			return null;
		} else {
			return ((List) mList.get(groupPosition)).get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ssid_item_group, parent, false);
			holder.iv_expand_flag = convertView.findViewById(R.id.iv_expand_flag);
			holder.iv_connected = convertView.findViewById(R.id.iv_connected);
			holder.tvSsidName = convertView.findViewById(R.id.tv_ssid_name);
			holder.tvBssid = convertView.findViewById(R.id.tv_bssid);
			holder.ivSignal = convertView.findViewById(R.id.iv_signal);
			holder.tvSignal = convertView.findViewById(R.id.tv_signal);
			holder.ivChannel = convertView.findViewById(R.id.iv_channel);
			holder.tvChannel = convertView.findViewById(R.id.tv_channel);
			holder.l5g = convertView.findViewById(R.id.l5g);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// maxLevel starts at -100, so the loop below picks only signals above -100. If no entry is
		// stronger, bssid stays "" and channel stays 0, and the header shows channel 0.
		int maxLevel = -100;
		int channel = 0;
		List<SsidData>  ssidDatas = (List<SsidData>) getGroup(groupPosition);
		String ssidName = ssidDatas.get(0).getSsidName();
		// An empty name shows the hidden-network text. The name must not be null, because equals
		// is called on it.
		if (ssidName.equals("")) {
			holder.tvSsidName.setText(mContext.getResources().getString(R.string.hidden_ssid));
		} else {
			holder.tvSsidName.setText(ssidDatas.get(0).getSsidName());
		}

		String bssid = "";
		boolean isConnected = false;
		if (ssidDatas.size() == 1) {
			isConnected = ssidDatas.get(0).isSelect();
			if (isConnected) {
				holder.iv_connected.setVisibility(View.VISIBLE);
			} else {
				holder.iv_connected.setVisibility(View.INVISIBLE);
			}
			bssid = ssidDatas.get(0).getBSSID();
			holder.tvBssid.setText(bssid);
			holder.iv_expand_flag.setVisibility(View.INVISIBLE);
			holder.tvSignal.setText("" + ssidDatas.get(0).getSignal());
			holder.tvChannel.setText("" + ssidDatas.get(0).getChannel());

			int c = ssidDatas.get(0).getChannel();
			// Channels of 36 and above are in the 5 GHz band, and for those the l5g view is shown.
			if (c >= 36) {
				holder.l5g.setVisibility(View.VISIBLE);
			} else {
				holder.l5g.setVisibility(View.INVISIBLE);
			}
			maxLevel = ssidDatas.get(0).getSignal();
		} else {
			for (SsidData ssidData : ssidDatas) {
				if (ssidData.isSelect()) {
					// isConnected becomes true if any entry is selected and is never reset within
					// the loop.
					isConnected = ssidData.isSelect();
				}
				// The comparison is strict, so when signals tie the first entry wins. Example:
				// signals -70, -55 and -80 put the BSSID and channel of the -55 entry in the
				// header.
				if (ssidData.getSignal() > maxLevel) {
					maxLevel = ssidData.getSignal();
					bssid = ssidData.getBSSID();
					channel = ssidData.getChannel();
				}
			}

			holder.tvBssid.setText(bssid);
			holder.iv_expand_flag.setVisibility(View.VISIBLE);
			
			if (isExpanded) {
				holder.iv_expand_flag.setImageResource(R.drawable.icon_con_n);
			} else {
				holder.iv_expand_flag.setImageResource(R.drawable.icon_exp_n);			
			}
			
			// The connected icon is shown on the header only when the group is collapsed. When it
			// is expanded, the selected child row shows the icon instead.
			if (isExpanded == false && isConnected) {
				holder.iv_connected.setVisibility(View.VISIBLE);
			} else {
				holder.iv_connected.setVisibility(View.INVISIBLE);
			}
			holder.tvSignal.setText(String.valueOf(maxLevel));
			holder.tvChannel.setText(String.valueOf(channel));

			if (channel >= 36) {
				holder.l5g.setVisibility(View.VISIBLE);
			} else {
				holder.l5g.setVisibility(View.INVISIBLE);
			}
		}

		// For a single entry this is that entry's signal. For several entries it is the strongest
		// signal, or -100 when no entry is stronger.
		int res = WifiUtil.getSignalResourceBySignal(maxLevel);
		holder.ivSignal.setImageResource(res);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		List<SsidData>  ssidDatas = (List<SsidData>) getGroup(groupPosition);
		// Mirrors getChildrenCount, which returns 0 for single-entry groups, so this null is never
		// placed in the list as a child.
		if (ssidDatas.size() == 1) {
			return null;
		}
		// The holder built here leaves iv_expand_flag and tvSsidName null, because the child
		// layout is not searched for them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ssid_item_child, parent, false);
			holder.iv_connected = convertView.findViewById(R.id.iv_connected);
			holder.tvBssid = convertView.findViewById(R.id.tv_bssid);
			holder.ivSignal = convertView.findViewById(R.id.iv_signal);
			holder.tvSignal = convertView.findViewById(R.id.tv_signal);
			holder.ivChannel = convertView.findViewById(R.id.iv_channel);
			holder.tvChannel = convertView.findViewById(R.id.tv_channel);
			holder.l5g = convertView.findViewById(R.id.l5g);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each child uses its own entry, so the selected access point is marked on its own row.
		if (ssidDatas.get(childPosition).isSelect()) {
			holder.iv_connected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_connected.setVisibility(View.INVISIBLE);
		}
		holder.tvBssid.setText(ssidDatas.get(childPosition).getBSSID());
		holder.tvSignal.setText("" + ssidDatas.get(childPosition).getSignal());
		holder.tvChannel.setText("" + ssidDatas.get(childPosition).getChannel());

		int res = WifiUtil.getSignalResourceBySignal(ssidDatas.get(childPosition).getSignal());
		holder.ivSignal.setImageResource(res);

		int c = ssidDatas.get(childPosition).getChannel();
		if (c >= 36) {
			holder.l5g.setVisibility(View.VISIBLE);
		} else {
			holder.l5g.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * 用来优化列表性能的ViewHolder
	 */
	static class ViewHolder {
		ImageView iv_expand_flag;
		ImageView iv_connected;
		TextView tvSsidName;
		TextView tvBssid;
		ImageView ivSignal;
		TextView tvSignal;
		ImageView ivChannel;
		TextView tvChannel;
		LinearLayout l5g;
	}
}
