/*
 * Lists saved test records in a swipe list, each row map holding strings under SUMMARY, COMMENT,
 * SSID, DATE, DATE1 and PATH. bindItemView picks a rating icon from SUMMARY and copies the other
 * texts into the row. The swipe panel's delete button removes the record file named by PATH
 * together with its row.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AdapterWangYouHistoryList extends CustomSwipeBaseAdapter<Map<String, String>>{
	
	private LayoutInflater mLayout;
	private String TAG = "QQ";

	public AdapterWangYouHistoryList(Context context, List<Map<String, String>> listData) {
		super(context);
		mLayout = LayoutInflater.from(context);
		setAdapterData(listData);
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}
	@Override
	public Object getItem(int position) {
		return getAdapterData().get(position);
	}

	@Override
	protected void bindItemView(View convertView, Context context, final int position) {
		
		ImageView    textView_result  = (ImageView) convertView.findViewById(R.id.imageView_result);
		TextView     textView_ssid    = (TextView)  convertView.findViewById(R.id.textView_comment);
		TextView     textView_location= (TextView)  convertView.findViewById(R.id.textView_ssid);
		TextView     textView_time    = (TextView)  convertView.findViewById(R.id.textView_date);
		TextView     textView_time2   = (TextView)  convertView.findViewById(R.id.textView_date2);

		// The help icon is set first so a reused row never keeps the previous record's icon; it
		// stays for any SUMMARY other than the four values matched below.
		textView_result.setImageResource(R.drawable.ic_help_l);
		// Chinese and English labels share an icon: "Excellent" gives ic_excellent and "Qualified"
		// gives ic_qualified. SUMMARY must be present, since equals is called on it.
		if(getAdapterData().get(position).get("SUMMARY").equals("优秀") || 
				getAdapterData().get(position).get("SUMMARY").equals("Excellent"))
			textView_result.setImageResource(R.drawable.ic_excellent);
		else if(getAdapterData().get(position).get("SUMMARY").equals("普通")|| 
				getAdapterData().get(position).get("SUMMARY").equals("Qualified"))
			textView_result.setImageResource(R.drawable.ic_qualified);
		// COMMENT goes to the view with id textView_comment and SSID to the one with id
		// textView_ssid; the variable names do not follow the ids.
		textView_ssid.setText(getAdapterData().get(position).get("COMMENT"));
		textView_location.setText(getAdapterData().get(position).get("SSID"));
		textView_time.setText(getAdapterData().get(position).get("DATE"));
		textView_time2.setText(getAdapterData().get(position).get("DATE1"));
	}

	@Override
	protected void bindSwipeLeftView(final View convertView, Context context, final int position) {
		convertView.findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// The path is read from the entry before remove(position) drops it, so the
					// file step has to come first.
					File file = new File(getAdapterData().get(position).get("PATH"));
					file.delete();
					getAdapterData().remove(position);
					// Refreshing after the removal makes the list show the shorter data and
					// rebinds the remaining rows.
					notifyDataSetChanged();
					Snackbar.make(convertView.getRootView(), mLayout.getContext().getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
				}
			});

	}

	@Override
	protected View newItemView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.adapter_wangyou_history_list_item, parent, false);
	}

	@Override
	protected View newSwipeLeftView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.adapter_ping_result_history_list_item_swipe, parent, false);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
