/*
 * Lists test modes from WifiCheckConfig entries, showing each mode's name and intro. A check mark
 * appears on the row whose position equals the index given at construction, and the logo for
 * position 0 differs from all the others. A tap on a row's more icon is passed, with the view and
 * position, to the listener set by setOnItemMoreClickListener.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;

import java.util.List;

public class AdapterCooperationTestModeItem extends BaseAdapter {
	private Context mContext;
	private onItemMoreListener mOnItemMoreListener;
	private int mIndex;
	private List<WifiCheckConfig> mWifiCheckConfigList;

	public AdapterCooperationTestModeItem(Context context, List<WifiCheckConfig> list, int index) {
		this.mContext = context;
		this.mWifiCheckConfigList = list;
		// The index is fixed for the adapter's life, since no method here changes it; showing a
		// different selection needs a new adapter.
		this.mIndex = index;
	}

	@Override
	public int getCount() {
		return mWifiCheckConfigList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWifiCheckConfigList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (null == convertView) {
			// Inflated with no parent, so the layout root's own layout params are not resolved
			// against the list.
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_mode_item, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.tvMode = (TextView) view.findViewById(R.id.tv_mode_name);
			holder.tvModeHint = (TextView) view.findViewById(R.id.tv_mode_hint);
			holder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
			holder.ibMore = (ImageView) view.findViewById(R.id.ib_more);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		WifiCheckConfig info = mWifiCheckConfigList.get(position);
		holder.tvMode.setText(info.getmModeName());
		holder.tvModeHint.setText(info.getmModeIntro());

		// Visibility is set in both branches, so a recycled row never keeps the check mark from
		// another position.
		if (mIndex == position) {
			holder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelected.setVisibility(View.GONE);
		}

		// Position 0 gets the default-mode logo, and every other row gets the customize logo.
		if (0 == position) {
			holder.ivLogo.setBackgroundResource(R.drawable.ic_mode_default);
		} else {
			holder.ivLogo.setBackgroundResource(R.drawable.ic_mode_customize);
		}

		// A new listener is attached on each bind to capture the current position. The
		// more-listener must be set before any tap, because the click calls it directly.
		holder.ibMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemMoreListener.onMoreClick(v, position);
			}
		});

		return view;
	}

	public void setOnItemMoreClickListener(onItemMoreListener onItemMoreClickListener) {
		mOnItemMoreListener = onItemMoreClickListener;
	}

	public interface onItemMoreListener {
		void onMoreClick(View v, int position);
	}

	private class ViewHolder {
		TextView tvMode;
		TextView tvModeHint;
		ImageView ivSelected;
		ImageView ivLogo;
		ImageView ibMore;
	}

}
