/*
 * Shows editable test modes in a swipe list, where each row map supplies a command title, an
 * optional intro text and a drawable resource for the selection mark. The new...View methods
 * inflate the row and its swipe panel, and the bind...View methods fill them and wire the panel's
 * buttons. Deleting is handed to the registered AdapterListener with the row's command. Editing is
 * posted to the Handler as a message carrying that command, so the list data is never changed
 * here.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import com.xyczero.customswipelistview.CustomSwipeBaseAdapter;

import java.util.List;
import java.util.Map;

public class AdapterWalkingTestModeList extends
		CustomSwipeBaseAdapter<Map<String, Object>> {
	/**
	 * Inflater built from the constructor's context; it is also the route back to that context for
	 * the snackbar text.
	 */
	private LayoutInflater mLayout;
	/**
	 * Receives the edit requests posted from the swipe panel.
	 */
	private Handler mHandler;
	/**
	 * Stays null until setAdapterListener is called, and delete clicks then do nothing past the
	 * one-row check.
	 */
	private AdapterListener adapterListener;

	public AdapterWalkingTestModeList(Context context, Handler handler,
			List<Map<String, Object>> listData) {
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
		tv_command.setText((String) getAdapterData().get(position).get(
				"tv_command"));

		// A missing or empty intro hides the view so the command stands alone; VISIBLE is set
		// again in the other branch because rows are reused.
		String text = (String) getAdapterData().get(position).get("tv_intro");
		if (TextUtils.isEmpty(text)) {
			tv_intro.setVisibility(View.GONE);
		} else {
			tv_intro.setText(text);
			tv_intro.setVisibility(View.VISIBLE);
		}
		// The "iv_selected" value must be an Integer resource id; the unboxing fails if the key is
		// absent.
		iv_selected.setImageResource((Integer) getAdapterData().get(position)
				.get("iv_selected"));
	}

	@Override
	public void bindSwipeLeftView(View convertView, Context context,
			final int position) {
		convertView.findViewById(R.id.button_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// At least one mode must remain: with a single row the delete is refused
						// and a notice is shown instead.
						if(getAdapterData().size() == 1){
							Snackbar.make(v.getRootView(), mLayout.getContext().getString(R.string.at_least_one_mode), 0).show();
							return;
						}
						if(adapterListener != null){
							// Passes the command title rather than the position, so the listener
							// identifies the mode by title and must remove it from the data
							// itself.
							adapterListener.deleteItem((String) getAdapterData().get(position).get("tv_command"));
						}
					}
				});
		convertView.findViewById(R.id.button_edit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tv_command = (String) getAdapterData().get(
								position).get("tv_command");
						// The handler's what 1 branch gets the title under "tv_command" in the
						// message data.
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("tv_command", tv_command);
						msg.setData(bundle);
						msg.what = 1; // 编辑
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
		return mLayout.inflate(R.layout.adapter_custom_mode_view, parent,
				false);
	}

	@Override
	public View newSwipeLeftView(Context context, int position, ViewGroup parent) {
		return mLayout.inflate(R.layout.custom_edit_and_del_view, parent,
				false);
	}
	
	/**
	 * Deletion callback, implemented by whoever owns the list data.
	 */
	public interface AdapterListener{
		void deleteItem(String tv_command);
	}
	
	public void setAdapterListener(AdapterListener adapterListener){
		this.adapterListener = adapterListener;
	}
}
