/*
 * Binds a list of string maps to ListView rows. Each row shows the map's "name" value, and a row
 * whose "isSelected" value is "true" gets a gray background and a visible check image. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag, so the three child views are
 * looked up only once per inflated row. The adapter keeps a reference to the caller's list, so
 * changes to that list appear when the list is redrawn.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterCountry extends BaseAdapter {
	private List<Map<String, String>> mList = new ArrayList<>();
	private Context mContext;

	public AdapterCountry(Context context, List<Map<String, String>> list) {
		this.mList = list;
		this.mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_refresh_config, parent, false);
			holder.layout = convertView.findViewById(R.id.linearLayout);
			holder.tvRefreshValue = convertView.findViewById(R.id.tvRefreshValue);
			holder.ivRefreshValue = convertView.findViewById(R.id.ivRefreshValue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs an "isSelected" entry, because the comparison below calls equals on its
		// value. Only the exact string "true" selects the row.
		Map<String, String> map = (Map<String, String>) getItem(position);
		holder.tvRefreshValue.setText(map.get("name"));
		
		if (map.get("isSelected").equals("true")) {
			// Both branches set the background and the image visibility, so a recycled row never
			// keeps the selection look of the position it showed before.
			holder.layout.setBackgroundColor(convertView.getResources().getColor(R.color.GrayEb));
			holder.ivRefreshValue.setVisibility(View.VISIBLE);
		} else {
			holder.layout.setBackgroundColor(convertView.getResources().getColor(R.color.white));
			// INVISIBLE rather than GONE keeps the image's space, so the text stays in the same
			// place whether or not the row is selected.
			holder.ivRefreshValue.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		LinearLayout layout;
		TextView tvRefreshValue;
		ImageView ivRefreshValue;
	}
}
