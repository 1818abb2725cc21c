/*
 * Fills a plain ListView with saved Wi-Fi check results, reusing row views through a ViewHolder
 * kept in each view's tag. Each row map supplies ssid, check_time, location, overall and a Long
 * _id. getView splits the time into month-day and hour:minute parts and turns the overall rating
 * into a letter and an icon. A click on any row reads its position back from the holder and sends
 * the record's _id to the Handler as message 1.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class AdapterWifiCheckHistory extends BaseAdapter{
	private static final String TAG = "QQ";
	/**
	 * Holds the caller's list itself once the constructor assigns it, so changes the caller makes
	 * show up after notifyDataSetChanged.
	 */
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private Context mContext;
	private final Handler handler;
	
	public AdapterWifiCheckHistory(Context mContext,Handler mhandler,List list) {
		mList = list;
		this.mContext = mContext;
		this.handler = mhandler;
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

	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder{
		TextView textView_ssid;			//类型（备注名）
		TextView textView_location;		//位置（SSID名）
		TextView textView_time;			//date
		TextView textView_time2;		//time	
		TextView textView_result;		//测试结果
		ImageView imageView_result;		//测试结果图标
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		View view;
		if(convertView == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_wifi_check_history_item, parent, false);
			// One shared listener serves every row and finds the row's record through the tags set
			// during binding.
			view.setOnClickListener(onItemClickListener);
			
			holder.textView_result   = (TextView)view.findViewById(R.id.textView_result);
			holder.textView_ssid     = (TextView)view.findViewById(R.id.textView_ssid);
			holder.textView_location = (TextView)view.findViewById(R.id.textView_location);
			holder.textView_time     = (TextView)view.findViewById(R.id.textView_time);
			holder.textView_time2    = (TextView)view.findViewById(R.id.textView_time2);
			holder.imageView_result  = (ImageView)view.findViewById(R.id.imageView_result);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}

		String ssid= (String) mList.get(position).get("ssid");	//类型（备注名）
		String date = (String) mList.get(position).get("check_time");
		String location = (String)mList.get(position).get("location"); //位置（SSID名）
		String overall = (String)mList.get(position).get("overall"); //测试结果
		holder.textView_ssid.setText(ssid);
		// The position is stored on every bind, so a recycled row always reports the record it
		// currently shows.
		holder.textView_ssid.setTag(position);

		if(!TextUtils.isEmpty(date)){
			// Six lazy groups split a "year-month-day hour:minute:second" string at its dashes,
			// space and colons; only groups 2 to 5 are shown, and the last group may match
			// nothing.
			Pattern pattern = Pattern.compile("(.*?)-(.*?)-(.*?) (.*?):(.*?):(.*?)");
			Matcher matcher = pattern.matcher(date);
			// The matched text must be longer than five characters; otherwise both time fields are
			// cleared so a reused row shows no stale time.
			if(matcher.find() && matcher.group().length() > 5){
				holder.textView_time .setText(matcher.group(2) + "-" + matcher.group(3));		//month - day
				holder.textView_time2.setText(matcher.group(4) + ":" + matcher.group(5));		//hour : minute
			}else{			//时间格式错误
				holder.textView_time .setText("");	
				holder.textView_time2.setText("");	
			}
		}else{		//时间为空
			holder.textView_time .setText("");	
			holder.textView_time2.setText("");	
		}
		holder.textView_location.setText(location);
		// English ratings become letters, Excellent to A, Good to B and Poor to C; any other
		// value, such as a Chinese label, is shown as stored.
		holder.textView_result.setText(overall);
		if(overall.equals("Excellent"))
			holder.textView_result.setText("A");
		else if(overall.equals("Good"))
			holder.textView_result.setText("B");
		else if(overall.equals("Poor"))
			holder.textView_result.setText("C");
		
		int pic;
		// Icon choice: empty gives rate_b, "优" or "Excellent" gives rate_a, "良" or any case of
		// "good" gives rate_b, and everything else, including "Poor", gives rate_c.
		if (TextUtils.isEmpty(overall)) {
			pic = R.drawable.onecheck_rate_b;
		} else if (overall.equals("优") || overall.equals("Excellent")) {
			pic = R.drawable.onecheck_rate_a;
		} else if (overall.equals("良") || overall.equalsIgnoreCase("good")) {
			pic = R.drawable.onecheck_rate_b;
		} else {
			pic = R.drawable.onecheck_rate_c;
		}
		holder.imageView_result.setImageResource(pic);

		return view;   
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {    
			Message msg = handler.obtainMessage();
			ViewHolder holder = (ViewHolder) v.getTag();
			// Reads the position saved at bind time; _id must be a Long in the map or the cast
			// fails.
			int position = (Integer) holder.textView_ssid.getTag();
			Map<String,Object> mMap = mList.get(position);
			Bundle bundle = new Bundle();
			bundle.putLong("_id", (Long)(mMap.get("_id")));
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};
}
