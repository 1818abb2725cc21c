/*
 * Lists saved ping target addresses, one per row, each with a discard icon. The history is one
 * comma-separated string under key "ping_history" in the "PingActivity" preferences. Tapping
 * discard rewrites that string without the entry at the row's position, reloads the list from
 * storage and redraws. Rows must keep the stored order for a tap to remove the matching entry.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AdapterPingAddrHistoryList extends  BaseAdapter {
	private Context mContext=null;
	private List<String> mList=null;
	private String TAG="QQ";

	public AdapterPingAddrHistoryList(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns a boxed 0 instead of an address.
		return mList == null ? 0 : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextView textView_addr;
		ImageView imageView_discard;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ping_addr_history_list_item, null);
			holder=new ViewHolder();
			holder.textView_addr =(TextView) convertView.findViewById(R.id.tv_addr);
			holder.imageView_discard=(ImageView)convertView.findViewById(R.id.imageView_discard);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A new listener is made on each bind, so a recycled row always carries its current
		// position.
		MyListener myListener=new MyListener(position);
		holder.imageView_discard.setOnClickListener(myListener);  //设置删除按钮的监听器
		holder.textView_addr.setText(mList.get(position));

		return convertView;
	}

	private class MyListener implements View.OnClickListener{
		int mPosition;
		public MyListener(int pos){
			mPosition=pos;
		}

		@Override
		public void onClick(View v) {
			Log.e(TAG,"del "+mPosition);
			delPingHistory(mPosition);
			//重新读取记录，刷新mList
			mList=getPingHistory();
			notifyDataSetChanged();
		}
	}

	//删除保存的posion位置,从0开始
	private void delPingHistory(int position){
		List<String> addrlist = new ArrayList<String>();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("PingActivity", Context.MODE_PRIVATE);
		String entireHistory = sharedPreferences.getString("ping_history", "");
		Log.e(TAG, "entireHistory to del " + entireHistory);
		// String.split drops trailing empty pieces, so "a,b," gives ["a","b"].
		String[] split = entireHistory.split(",");
		if (split.length < 1) {
			return;
		}
		for (int i = 0; i < split.length; i++) {
			// The position is matched against the raw split index; every other piece, empty or
			// not, is kept.
			if(i!=position){
				addrlist.add(split[i]);
			}
		}
		StringBuilder buffer = new StringBuilder();
		// Each kept address is written with a comma after it, so removing position 1 from "a,b,c,"
		// writes "a,c,".
		for (int i = 0; i < addrlist.size(); i++) {
			buffer.append(addrlist.get(i) + ",");
		}
		// commit() writes synchronously, so getPingHistory sees the new string right after.
		sharedPreferences.edit().putString("ping_history", buffer.toString()).commit();
		Log.e(TAG, "addrlist after del " + sharedPreferences.getString("ping_history", ""));
	}

	private List<String> getPingHistory() {
		List<String> addrlist = new ArrayList<String>();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("PingActivity", Context.MODE_PRIVATE);
		String entireHistory = sharedPreferences.getString("ping_history", "");
		Log.e(TAG, "entireHistory " + entireHistory);
		String[] split = entireHistory.split(",");
		if (split.length < 1) {
			return addrlist;
		}

		for (int i = 0; i < split.length; i++) {
			// Empty pieces are skipped, so "a,,b" loads as [a, b].
			if(!split[i].equals("")) {
				addrlist.add(split[i]);
			}
		}
		return addrlist;
	}

	/**
	 * This indexes the current list directly and throws on a bad position or a null list.
	 */
	public String getListItemByPosition(int position){
		return mList.get(position);
	}
}
