/*
 * Shows custom check modes in a swipe list, with row maps holding a command title, an intro text
 * and an Integer drawable id. The swipe panel's delete button finds the mode in the database by
 * its title, deletes it, drops the row and tells the Handler with message 2. The edit button posts
 * message 1 carrying the title. Both the list and the database change here, so the handler only
 * has to react.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.util.List;
import java.util.Map;

public class AdapterWangyouCustomModeList extends CustomSwipeBaseAdapter<Map<String, Object>>{
	private LayoutInflater mLayout;
	/**
	 * Gets the edit (what 1) and after-delete (what 2) notices; it must not be null when the
	 * buttons are used.
	 */
	private Handler mHandler;
	
	public AdapterWangyouCustomModeList(Context context, Handler handler, List<Map<String, Object>> listData) {
		super(context);
		mLayout = LayoutInflater.from(context);
		this.mHandler = handler;
		setAdapterData(listData);
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return getAdapterData().get(position);
	}

	@Override
	public void bindItemView(View convertView, Context context, final int position) {
		TextView tv_command = (TextView) convertView.findViewById(R.id.tv_command);
        TextView tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);
        ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
        // All three keys are read unchecked, and "iv_selected" has to hold an Integer resource id.
        tv_command.setText((String) getAdapterData().get(position).get("tv_command"));
        tv_intro.setText((String) getAdapterData().get(position).get("tv_intro"));
        iv_selected.setImageResource((Integer) getAdapterData().get(position).get("iv_selected"));
	}

	@Override
	public void bindSwipeLeftView(final View convertView, Context context, final int position) {
		convertView.findViewById(R.id.button_del).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// mContext is inherited from the base adapter; a new database helper is made
					// on each click.
					CustomOneKeyCheckModeCommit customOneKeyCheckModeCommit = new CustomOneKeyCheckModeCommit(mContext);
					// Goes from title to record to id, so the title must match a stored record,
					// since getId is called on the lookup's result. This runs before
					// remove(position) because the title comes from that row.
					customOneKeyCheckModeCommit.deleteById(customOneKeyCheckModeCommit.getInfoByTitle((String) getAdapterData().get(position).get("tv_command")).getId());
					getAdapterData().remove(position);
					notifyDataSetChanged();
					Snackbar.make(convertView.getRootView(), mLayout.getContext().getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
					// Sent after the list is refreshed, so the handler sees the shortened data.
					mHandler.sendEmptyMessage(2);
				}
			});
		convertView.findViewById(R.id.button_edit).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The title is the mode's key, both for this edit message and for the
						// database lookup on delete.
						String tv_command = (String) getAdapterData().get(position).get("tv_command");
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("tv_command", tv_command);
						msg.setData(bundle);
						msg.what = 1;	//编辑
						mHandler.sendMessage(msg);
					}
				});
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View newItemView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.adapter_custom_mode_view, parent, false);
	}

	@Override
	public View newSwipeLeftView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.custom_edit_and_del_view,parent, false);
	}

}
