/*
 * Presents ping results in an ExpandableListView. Each PingResult is one group showing its index
 * and delay, and it has exactly one child showing the timestamp, byte count and TTL of the same
 * result. Group and child both read mList at groupPosition, so getChild returns the group object
 * itself. All ids are 0 and are not stable, and children report that they cannot be selected.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.PingResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterExpPingList extends BaseExpandableListAdapter {
	private static final String TAG = "QQ";
	private List<PingResult> mList = new ArrayList<>();
	private Context mContext;

	public AdapterExpPingList(Context context, List list) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child: the detail row for the same result.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no separate child data, so the child is the same PingResult as its group.
		return getGroup(groupPosition);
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
		// Detail rows are display-only, so the list treats them as not selectable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ping_result_group, parent, false);
			holder.textView_idx = convertView.findViewById(R.id.textView_idx);
			holder.textView_delay = convertView.findViewById(R.id.textView_delay);
			holder.imageView_indicator = convertView.findViewById(R.id.imageView_indicator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PingResult pingResult = mList.get(groupPosition);
		holder.textView_idx.setText(String.valueOf(pingResult.getIdx()));
		// The pattern always prints at least one integer digit and exactly two decimals. For
		// example, a delay of 12 prints "12.00 ms".
		DecimalFormat df = new DecimalFormat("######0.00");
		// A delay of -1 is shown as the timeout text instead of a number.
		if (pingResult.getDelay() == -1) {
			holder.textView_delay.setText(mContext.getResources().getString(R.string.time_out));
		} else {
			holder.textView_delay.setText(df.format(pingResult.getDelay()) + " ms");
		}
		
		// The indicator image follows the expanded state on every bind, so a recycled header never
		// shows another group's arrow.
		if (isExpanded) {
			holder.imageView_indicator.setImageResource(R.drawable.expanded);
		} else {
			holder.imageView_indicator.setImageResource(R.drawable.collapsed);
		}

		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ping_result_child, parent, false);
			holder.textView_time_value = convertView.findViewById(R.id.textView_time_value);
			holder.textView_byte_value = convertView.findViewById(R.id.textView_byte_value);
			holder.textView_ttl_value = convertView.findViewById(R.id.textView_ttl_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		
		PingResult pingResult = mList.get(groupPosition);
		// The timestamp must not be null, because contains is called on it directly.
		String time = pingResult.getTimeStamp();
		
		// Only a value with exactly one comma is shortened to the text after the comma. For
		// example, "a,b" shows "b", while "a,b,c" is shown whole.
		if (time.contains(",")) {
			String[] timeArray = time.split(",");
			if (timeArray.length == 2) time = timeArray[1];
		}
		holder.textView_time_value.setText(time);
		holder.textView_byte_value.setText(String.valueOf(pingResult.getBytes()));
		holder.textView_ttl_value.setText(String.valueOf(pingResult.getTtl()));

		return convertView;
	}

	static class ViewHolder {
		TextView textView_idx;
		TextView textView_delay;
		ImageView imageView_indicator;
	}
	
	static class ViewHolderChild {
		TextView textView_time_value;
		TextView textView_byte_value;
		TextView textView_ttl_value;
	}
}
