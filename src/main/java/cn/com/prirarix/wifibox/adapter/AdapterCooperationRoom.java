/*
 * Lists rooms, each row holding a room name and a GridView of that room's locations, and reports
 * user actions to the owner through a Handler. Each room map carries a "CHILD_LOCATION" list.
 * Entries whose locationName is "@@@" are left out of the grid, and the rest get a result icon
 * before a SimpleAdapter binds them. A long press reveals the edit and delete icons, and a tap on
 * the row hides them. Edit sends what 100, delete sends 101, a grid tap sends 102 and the add icon
 * sends 103. Positions travel in view tags set in getView, which the listeners read back.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterCooperationRoom extends BaseAdapter {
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
			holder.imageView_edit.setVisibility(View.VISIBLE);
			return true;
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			Message msg = handler.obtainMessage();
			msg.what = 102;
			Bundle bundle = new Bundle();

			// The grid's tag holds the room position, set at the end of getView, which lets one
			// shared listener serve every row's grid.
			int posForList = (Integer) parent.getTag();

			List<Map<String, Object>> tmpList = (List<Map<String, Object>>) mList.get(posForList)
							.get("CHILD_LOCATION");
			// Rebuilds the filtered list with the same "@@@" rule that getView uses, so a grid
			// position maps to the entry the grid shows. For example, children [A, "@@@", B]
			// appear as [A, B], and grid position 1 picks B. If the two filters differed, a tap
			// would report the wrong location.
			List<Map<String, Object>> tmp = new ArrayList<Map<String, Object>>();

			for (Map<String, Object> m : tmpList) {
				if (!m.get("locationName").equals("@@@"))
					tmp.add(m);
			}

			// Names and the id are strings, so they go in a Bundle; arg1 can carry only an int.
			bundle.putString("roomName", (String) tmp.get(position).get("roomName"));
			bundle.putString("locationName", (String) tmp.get(position).get("locationName"));
			bundle.putString("locationId", (String) tmp.get(position).get("locationId"));
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	private OnClickListener mDismissEditDel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mListenerEdit " + v.getTag());
			ViewHolder holder = (ViewHolder) v.getTag();
			// Only the edit icon's visibility is tested. Both icons are shown and hidden together,
			// so it stands for both, and tapping a row whose icons are hidden does nothing.
			if (holder.imageView_edit.getVisibility() == View.VISIBLE) {
				holder.imageView_del.setVisibility(View.GONE);
				holder.imageView_edit.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener mListenerEdit = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mListenerEdit " + v.getTag());

			int index = (Integer) v.getTag();
			Message msg = handler.obtainMessage();
			msg.what = 100;
			msg.arg1 = index;
			handler.sendMessage(msg);
		}
	};

	private OnClickListener mListenerDel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mListenerDel " + v.getTag());
			int index = (Integer) v.getTag();
			Message msg = handler.obtainMessage();
			msg.what = 101;
			msg.arg1 = index;
			handler.sendMessage(msg);
		}
	};

	private OnClickListener mAddLocation = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mAddLocation " + v.getTag());

			// The add icon's tag holds the room position, and only that room's name is sent with
			// the message.
			int index = (Integer) v.getTag();
			Message msg = handler.obtainMessage();
			msg.what = 103;
			Bundle bundle = new Bundle();
			bundle.putString("roomName", (String) mList.get(index).get("roomName"));
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	public AdapterCooperationRoom(Context context, Handler handler, List list) {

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
		// Unlike the other adapters in this package, the id here is the position itself.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paren) {
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			// Goes through instanceViewHolder rather than calling new directly, so a subclass can
			// override it to supply its own holder.
			holder = instanceViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cooperation_room_item, paren, false);
			view.setOnLongClickListener(mLongClickListener);
			view.setOnClickListener(mDismissEditDel);

			holder.setTextView_room_name((TextView) view.findViewById(R.id.textView_room_name));
			holder.setGridView_locations((GridView) view.findViewById(R.id.gridView_locations));

			holder.getGridView_locations().setOnItemClickListener(onItemClickListener);
			holder.setImageView_add_location((ImageView) view.findViewById(R.id.imageView_add_location));
			holder.getImageView_add_location().setOnClickListener(mAddLocation);
			holder.setImageView_edit((ImageView) view.findViewById(R.id.imageView_edit));
			holder.getImageView_edit().setOnClickListener(mListenerEdit);
			holder.setImageView_del((ImageView) view.findViewById(R.id.imageView_del));
			holder.getImageView_del().setOnClickListener(mListenerDel);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Tags are rewritten on every bind so the listeners, attached once per inflated row, read
		// the position of the room now shown. The icons are hidden again so a recycled row does
		// not keep another room's revealed icons.
		holder.getImageView_edit().setTag(position);
		holder.getImageView_del().setTag(position);
		holder.getImageView_del().setVisibility(View.GONE);
		holder.getImageView_edit().setVisibility(View.GONE);
		holder.getImageView_add_location().setTag(position);

		String roomName = (String) mList.get(position).get("roomName");
		List<Map<String, Object>> childList = (List<Map<String, Object>>) mList.get(position).get(
						"CHILD_LOCATION");

		holder.getTextView_room_name().setText(roomName);

		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		// The icon key is written into each child map in place, so the change stays in the
		// caller's data and is seen again on later binds.
		for (Map<String, Object> m : childList) {
			if (!m.get("locationName").equals("@@@")) {

				String testTime = (String) m.get("testTime");
				// Only locations with a test time get an icon. An empty "overall" counts as bad,
				// and only "合格" or "qualified " (with its trailing space) count as good.
				if (!TextUtils.isEmpty(testTime)) {
					String result = (String) m.get("overall");

					if (TextUtils.isEmpty(result)) {
						m.put("imageView", R.drawable.ic_check_bad_s);
					} else {
						if (result.equals("合格") || result.equals("qualified ")) {
							m.put("imageView", R.drawable.ic_check_good_s);
						} else {
							m.put("imageView", R.drawable.ic_check_bad_s);
						}
					}
				}
				l.add(m);
			}
		}

		// Each grid cell binds "locationName" to its text view and "imageView" to its image.
		SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, l, R.layout.custom_location_view, new String[] {
						"locationName", "imageView" }, new int[] { R.id.textView_location,
						R.id.imageView });

		holder.getGridView_locations().setAdapter(simpleAdapter);

		// Measure the grid so it shows all locations without scrolling inside the list row
		ViewGroup.LayoutParams params = holder.getGridView_locations().getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// (1 << 30) - 1 is the largest size a MeasureSpec can carry. With AT_MOST, the grid
		// therefore measures to its full content height, as if unbounded, and that height is then
		// fixed in its layout params so the row grows to fit every cell.
		int itemWidthMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
		int itemHeightMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);

		holder.getGridView_locations().measure(itemWidthMeasureSpec, itemHeightMeasureSpec);

		params.height = holder.getGridView_locations().getMeasuredHeight();
		holder.getGridView_locations().setLayoutParams(params);

		holder.getGridView_locations().invalidate();
		// Set after binding so onItemClickListener can tell which room a grid tap belongs to.
		holder.getGridView_locations().setTag(position);
		return view;
	}

	public ViewHolder instanceViewHolder() {
		return new ViewHolder();
	}

	/**
	 * The holder's fields are public and also have getters and setters; getView uses only the
	 * accessors.
	 */
	protected class ViewHolder {
		public GridView gridView_locations;
		public TextView textView_room_name;
		public ImageView imageView_add_location;
		public ImageView imageView_edit;
		public ImageView imageView_del;

		public GridView getGridView_locations() {
			return gridView_locations;
		}

		public void setGridView_locations(GridView gridView_locations) {
			this.gridView_locations = gridView_locations;
		}

		public TextView getTextView_room_name() {
			return textView_room_name;
		}

		public void setTextView_room_name(TextView textView_room_name) {
			this.textView_room_name = textView_room_name;
		}

		public ImageView getImageView_add_location() {
			return imageView_add_location;
		}

		public void setImageView_add_location(ImageView imageView_add_location) {
			this.imageView_add_location = imageView_add_location;
		}

		public ImageView getImageView_edit() {
			return imageView_edit;
		}

		public void setImageView_edit(ImageView imageView_edit) {
			this.imageView_edit = imageView_edit;
		}

		public ImageView getImageView_del() {
			return imageView_del;
		}

		public void setImageView_del(ImageView imageView_del) {
			this.imageView_del = imageView_del;
		}

	}

}
