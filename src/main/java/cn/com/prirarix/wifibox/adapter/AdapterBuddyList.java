/*
 * Shows a list of devices, one row per map, with the "manu" value as the name and the "ip" value
 * beneath it. Rows are inflated once and then recycled through a ViewHolder that caches both text
 * views.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterBuddyList extends BaseAdapter {
	private static final String TAG = "QQ";
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private Context mContext;

	/**
	 * The caller's list is kept by reference, not copied, so the caller can change it and then
	 * call notifyDataSetChanged to refresh the rows.
	 */
	public AdapterBuddyList(Context context, List list) {

		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_buddy_item, paren, false);
			holder.tv_manu_name = (TextView) view.findViewById(R.id.tv_manu_name);
			holder.tv_ip = (TextView) view.findViewById(R.id.tv_ip);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		String manu = mList.get(position).get("manu");

		// A missing or empty "manu" value falls back to the unknown_manu string, so a recycled row
		// never keeps the previous device's name.
		if (TextUtils.isEmpty(manu)) {
			holder.tv_manu_name.setText(mContext.getString(R.string.unknown_manu));
		} else {
			holder.tv_manu_name.setText(manu);
		}
		holder.tv_ip.setText(mList.get(position).get("ip"));
		return view;
	}

	static class ViewHolder {
		TextView tv_ip;
		TextView tv_manu_name;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
