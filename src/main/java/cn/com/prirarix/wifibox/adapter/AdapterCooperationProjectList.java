/*
 * Lists projects with a name, a start time and a two-layer progress bar, and turns row gestures
 * into Handler messages for the owner to act on. A long press reveals the row's delete icon. A tap
 * on the row hides that icon if it is shown, and otherwise sends what 102 with the row position.
 * Tapping the delete icon hides it and sends what 101. Each bind stores the current position in
 * the delete icon's tag, and both click listeners read it from there, so a recycled row reports
 * the item it now shows.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdapterCooperationProjectList extends BaseAdapter {
	private static final String TAG = "QQ";
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private Handler handler;
	/**
	 * The two formats decide how the start time appears: yy-MM-dd for any other day, and only
	 * hours and minutes when the day matches today's date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
	private SimpleDateFormat sdf_today = new SimpleDateFormat("HH:mm");

	private OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The row view carries its ViewHolder as its tag, set in getView, and this is how the
			// listeners reach the delete icon.
			ViewHolder holder = (ViewHolder) v.getTag();

			holder.imageView_del.setVisibility(View.VISIBLE);

			return true;
		}
	};

	private OnClickListener mDismissEditDel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder.imageView_del.getVisibility() == View.VISIBLE) {
				holder.imageView_del.setVisibility(View.GONE);
			} else {

				// The index comes from the delete icon's tag rather than from the row, because
				// only the icon's tag holds the position.
				int index = (Integer) holder.imageView_del.getTag();
				Message msg = handler.obtainMessage();
				msg.what = 102;
				msg.arg1 = index;
				handler.sendMessage(msg);
			}
		}
	};

	private OnClickListener mListenerDel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			Message msg = handler.obtainMessage();
			msg.what = 101;
			msg.arg1 = index;
			// Hiding the icon before sending puts the row back to normal even if the handler keeps
			// the item in the list.
			v.setVisibility(View.GONE);
			handler.sendMessage(msg);
		}
	};

	public AdapterCooperationProjectList(Context context, List list, Handler handler) {

		this.mList = list;
		this.mContext = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cooperation_project_item, paren, false);
			view.setOnLongClickListener(mLongClickListener);
			view.setOnClickListener(mDismissEditDel);
			holder.textView_project_name = (TextView) view.findViewById(R.id.textView_project_name);
			holder.textView_project_time = (TextView) view.findViewById(R.id.textView_project_time);
			holder.imageView_del = (ImageView) view.findViewById(R.id.imageView_del);
			holder.progressBar_project = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.textView_project_progress = (TextView) view.findViewById(R.id.progressCompText);
			holder.imageView_del.setOnClickListener(mListenerDel);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Rewritten on every bind so the listeners, attached once per inflated row, read the
		// position of the item now shown.
		holder.imageView_del.setTag(position);
		// Reset on every bind so a recycled row does not keep an icon that a long press revealed
		// on another item.
		holder.imageView_del.setVisibility(View.GONE);

		holder.textView_project_name.setText((String) mList.get(position).get("projectName"));
		// "startTime" must be a string of epoch milliseconds, because it feeds new Date(long).
		// Long.parseLong throws on a missing or non-numeric value.
		Long projectTime = Long.parseLong((String) mList.get(position).get("startTime"));
		String day = sdf.format(new Date(projectTime));

		if (IsToday(day)) {
			holder.textView_project_time.setText(sdf_today.format(new Date(projectTime)));
		} else {
			holder.textView_project_time.setText(day);
		}
		// Both rates are read as Integer percentages, and unboxing fails if either key is absent.
		int totalRate = (Integer) mList.get(position).get("completedRate");
		int passRate = (Integer) mList.get(position).get("passRate");

		holder.textView_project_progress.setText(mContext.getString(R.string.tested_number) + totalRate + "%, "
						+ mContext.getString(R.string.qualified2) + passRate + "%");

		// Primary progress is the passed share of the whole. For example, with totalRate 50 and
		// passRate 80 it is 80*50/100 = 40, drawn over a secondary bar at 50; integer division
		// drops any remainder.
		holder.progressBar_project.setProgress(passRate * totalRate / 100);
		holder.progressBar_project.setSecondaryProgress(totalRate);
		return view;
	}

	/**
	 * Formats the current date with the same yy-MM-dd pattern and compares the strings, so only
	 * the calendar day matters and the time of day is ignored.
	 */
	private boolean IsToday(String day) {
		boolean res = false;
		Date d = new Date();

		if (day.equals(sdf.format(d))) {
			return true;
		}
		return res;

	}

	static class ViewHolder {
		TextView textView_project_name;
		TextView textView_project_time;
		TextView textView_project_progress;
		ImageView imageView_del;
		ProgressBar progressBar_project;
	}

}
