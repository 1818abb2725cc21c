/*
 * Shows history records as list rows, each record a map whose "title", "time", "msg" and "type"
 * entries hold strings. Each row has a title, a message, a timestamp split over two views and an
 * icon chosen by type. getView reuses row views through a holder and rewrites every field on each
 * call.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterNuclearStateHistory extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes show up after
	 * notifyDataSetChanged. Because the list is a raw type, each element must be a Map with String
	 * values, or the casts in getView throw.
	 */
	public AdapterNuclearStateHistory(Context mContext, List list) {
		this.mList = list;
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		if(convertView == null) {
			holder= new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_nuclear_state_item, parent,false);
			holder.textView_title= (TextView) convertView.findViewById(R.id.textView_title);
			holder.textView_msg= (TextView) convertView.findViewById(R.id.textView_msg);
			holder.textView_time= (TextView) convertView.findViewById(R.id.textView_time);
			holder.textView_time2= (TextView) convertView.findViewById(R.id.textView_time2);
			holder.imageView_type= (ImageView) convertView.findViewById(R.id.imageView_type);
			convertView.setTag(holder);
		} else {
			holder= (ViewHolder) convertView.getTag();
		}
		String title= (String) mList.get(position).get("title");
		String time= (String) mList.get(position).get("time");
		String msg= (String) mList.get(position).get("msg");
		String type= (String) mList.get(position).get("type");
		
		holder.textView_title.setText(title);
		holder.textView_title.setTag(position);
		
		if (!TextUtils.isEmpty(time)) {
			// Splits "year-month-day hour:minute:second" text: for "yyyy-MM-dd HH:mm:ss" the first
			// time view shows "MM-dd" and the second "HH:mm:ss", and the year is dropped. When
			// nothing matches, or the match is five characters or fewer, both views are blanked so
			// a recycled row does not keep an old time.
			Pattern p= Pattern.compile("(.*?)-(.*?)-(.*?) (.*?):(.*?):([0-9]{1,2})");
			Matcher m= p.matcher(time);
			if (!m.find() || m.group().length() <= 5) {
				holder.textView_time.setText("");
				holder.textView_time2.setText("");
			} else {
				holder.textView_time.setText(m.group(2)+"-"+m.group(3));
				holder.textView_time2.setText(m.group(4)+":"+m.group(5)+":"+m.group(6));
			}
		} else {
			holder.textView_time.setText("");
			holder.textView_time2.setText("");
		}
		
		holder.textView_msg.setText(msg);

		// A missing or unknown type keeps the default icon; only the exact strings "msg" and
		// "config" pick other ones.
		int drawable= R.drawable.onecheck_rate_a;
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("msg")) {
				drawable= R.drawable.login_mail;
			} else if (type.equals("config")) {
				drawable= R.drawable.logo_other;
			}
		}
		holder.imageView_type.setImageResource(drawable);
		return convertView;
	}

	static class ViewHolder{
		TextView textView_title;
		TextView textView_msg;
		TextView textView_time;
		TextView textView_time2;
		ImageView imageView_type;
	}
}
