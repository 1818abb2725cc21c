/*
 * Lists test records, numbered from the list size down to 1, with a result icon and a test time on
 * each row, and reports taps to a Handler. A long press reveals the delete icon. A tap on the row
 * hides that icon if it is shown, and otherwise sends what 102 with the row position. Tapping the
 * delete icon sends what 101. The position travels in the delete icon's tag, which is set on every
 * bind.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterCooperationTestResult extends BaseAdapter {
	private static final String TAG = "QQ";
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Context mContext;
	private final Handler handler;

	private OnLongClickListener mLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The row's tag is its ViewHolder, set when the row is inflated.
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

				// Row taps read the position from the delete icon, the only view whose tag holds
				// it.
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
			// Unlike a row tap, this leaves the icon visible; it is hidden again on the next bind.
			handler.sendMessage(msg);
		}
	};

	public AdapterCooperationTestResult(Context context, Handler handler, List list) {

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
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cooperation_test_result_item, paren, false);
			view.setOnLongClickListener(mLongClickListener);
			view.setOnClickListener(mDismissEditDel);
			holder.imageView_test_result = (ImageView) view.findViewById(R.id.imageView_test_result);
			holder.textView_test_times = (TextView) view.findViewById(R.id.textView_test_times);
			holder.textView_test_time = (TextView) view.findViewById(R.id.textView_test_time);
			holder.imageView_del = (ImageView) view.findViewById(R.id.imageView_del);
			holder.imageView_del.setOnClickListener(mListenerDel);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Rewritten and hidden on every bind, so a recycled row reports its current position and
		// starts without the delete icon.
		holder.imageView_del.setTag(position);
		holder.imageView_del.setVisibility(View.GONE);

		String textView_test_result = (String) mList.get(position).get("overall");

		String textView_test_time = (String) mList.get(position).get("testTime");

		// Three outcomes: "合格" or "qualified " (with its trailing space) gives the good icon, any
		// other non-empty value gives the bad icon, and an empty or missing "overall" gives the
		// help icon.
		if (!TextUtils.isEmpty(textView_test_result)) {
			if (textView_test_result.equals("合格") || textView_test_result.equals("qualified ")) {
				holder.imageView_test_result.setImageResource(R.drawable.ic_check_good_l);
			} else {
				holder.imageView_test_result.setImageResource(R.drawable.ic_check_bad_l);
			}
		} else {
			holder.imageView_test_result.setImageResource(R.drawable.ic_help_l);
		}
		holder.textView_test_time.setText(textView_test_time);

		// Rows count down from the list size. With 5 records, position 0 shows number 5 and
		// position 4 shows number 1, so adding or removing an item renumbers every row.
		holder.textView_test_times.setText(mContext.getString(R.string.di) + (mList.size() - position)
						+ mContext.getString(R.string.record1));
		return view;
	}

	static class ViewHolder {
		ImageView imageView_test_result;
		TextView textView_test_times;
		TextView textView_test_time;
		ImageView imageView_del;
	}
}
