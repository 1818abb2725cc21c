/*
 * Shows saved check records in a swipe list. Each row gives the SSID, the result text and the
 * check time split into date and clock, and a swipe-left panel holds a delete button. The swipe
 * base adapter builds views with newItemView and newSwipeLeftView and fills them through the bind
 * methods. The records are held with setAdapterData and read with getAdapterData. A delete first
 * removes the record from the database by id, then from the in-memory list, then redraws and shows
 * a snackbar.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.database.ManyouCheckInfoCommit;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.util.List;

public class AdapterManYouHistoryList extends CustomSwipeBaseAdapter<ManyouCheckInfo> {
	private String TAG="QQ";
	private LayoutInflater mLayout;

	public AdapterManYouHistoryList(Context context, List<ManyouCheckInfo> list) {
		super(context);
		mLayout = LayoutInflater.from(context);
		// The base adapter holds the list given here, and every other method reads it back through
		// getAdapterData.
		setAdapterData(list);
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}

	@Override
	public ManyouCheckInfo getItem(int position) {
		return getAdapterData().get(position);
	}

	@Override
	protected void bindItemView(View view, Context context, final int position) {
		TextView tvSsid=(TextView)view.findViewById(R.id.textView_ssid);
		TextView tvComment=(TextView)view.findViewById(R.id.textView_comment);
		TextView tvDate=(TextView)view.findViewById(R.id.textView_date);
		TextView tvDate2=(TextView)view.findViewById(R.id.textView_date2);
		tvSsid.setText(getAdapterData().get(position).getSsid());
		tvComment.setText(getAdapterData().get(position).getResult());
		// The check time must have at least 11 characters. The date is its first 10 characters and
		// the clock starts at index 11. For a "yyyy-MM-dd HH:mm:ss" value, this skips the space at
		// index 10.
		tvDate.setText(getAdapterData().get(position).getCheckTime().substring(0,10));
		tvDate2.setText(getAdapterData().get(position).getCheckTime().substring(11));
	}

	@Override
	protected void bindSwipeLeftView(final View view, final Context context, final int position) {
		view.findViewById(R.id.button_del)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the one captured when this row was bound. The database row
						// goes first, then the list entry, so storage and display stay in step.
						int id=getAdapterData().get(position).getId();
						ManyouCheckInfoCommit commit=new ManyouCheckInfoCommit(mContext);
						commit.deleteById(id);
						getAdapterData().remove(position);
						notifyDataSetChanged();
						Snackbar.make(view.getRootView(), mContext.getResources().
								getString(R.string.delete_recode_success),Snackbar.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected View newItemView(Context context, int position, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false applies the parent's layout params
		// without adding the view; the base adapter places it.
		return mLayout.inflate(R.layout.adapter_manyou_history_list_item, parent, false);
	}

	@Override
	protected View newSwipeLeftView(Context context, int position, ViewGroup parent) {
		// The swipe panel is inflated the same way, and bindSwipeLeftView later finds its
		// button_del.
		return mLayout.inflate(R.layout.adapter_manyou_history_list_item_swipe, parent, false);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
