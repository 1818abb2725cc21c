/*
 * Supplies suggestions for a search box from a fixed network entry, a current-gateway entry and
 * the comma-separated history kept in shared preferences. initSearchHistory builds mOriginalValues
 * once. performFiltering then replaces mObjects, the list actually shown, with a prefix-filtered
 * copy capped at mMaxMatch, and gone empties what is shown without touching the history.
 */
package cn.com.prirarix.wifibox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.SearchAutoIP;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {
	private ArrayList<SearchAutoIP> mOriginalValues;
	public static final String SEARCH_HISTORY = "search_history";
	private Context mContext;
	/**
	 * Guards the reset to the full list in performFiltering.
	 */
	private final Object mLock = new Object();
	/**
	 * Either mOriginalValues itself or a filtered or empty list built later; getCount and getView
	 * read only this list.
	 */
	private List<SearchAutoIP> mObjects;
	/**
	 * Upper bound on the filtered entries; zero or less means no cap.
	 */
	private int mMaxMatch = 10;

	public SearchAutoAdapter(Context context, int maxmatch, String gateway) {
		mContext = context;
		mMaxMatch = maxmatch;
		initSearchHistory(gateway);
		mObjects = mOriginalValues;
	}

	@Override
	public int getCount() {
		Log.i("cyl", "getCount");
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects == null ? 0 : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AutoHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.auto_seach_list_item, parent, false);
			holder = new AutoHolder();
			holder.content = (TextView) view.findViewById(R.id.auto_content);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AutoHolder) view.getTag();
		}
		SearchAutoIP ip = mObjects.get(position);
		holder.content.setText(ip.getContent());

		return view;
	}

	public void initSearchHistory(String gateway) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				SEARCH_HISTORY, Activity.MODE_PRIVATE);
		String history = preferences.getString(SEARCH_HISTORY, "");

		// Splitting an empty history gives one empty string, which the check below treats as no
		// history; "a,b" adds two entries after the fixed two.
		String[] hisArrays = history.split(",");

		mOriginalValues = new ArrayList<SearchAutoIP>();
		// Type 1 marks the network entry and type 2 the gateway entry, whose text ends with the
		// gateway passed in; history entries keep the default type.
		mOriginalValues.add(new SearchAutoIP().setContent(mContext
				.getResources().getString(R.string.net)).settype(1));
		mOriginalValues.add(new SearchAutoIP().setContent(mContext
				.getResources().getString(R.string.current_gateway) + gateway)
				.settype(2));
		if (hisArrays.length >= 1 && !hisArrays[0].equals("")) {
			for (int i = 0; i < hisArrays.length; i++) {
				mOriginalValues.add(new SearchAutoIP()
						.setContent(hisArrays[i]));
			}
		}

	}

	public void performFiltering(CharSequence prefix) {
		if (prefix == null || prefix.length() == 0) {
			synchronized (mLock) {
				mObjects = mOriginalValues;
			}

		} else {
			// Matching ignores case because both the prefix and each entry are lowercased, and the
			// copies added to the result are lowercased too.
			String prefixString = prefix.toString().toLowerCase();
			final int count = mOriginalValues.size();
			final ArrayList<SearchAutoIP> newValues = new ArrayList<SearchAutoIP>(
					count);

			for (int i = 0; i < count; i++) {
				int type = mOriginalValues.get(i).gettype();
				String value = mOriginalValues.get(i).getContent();
				final String valueText = value.toLowerCase();

				// The network and gateway entries are always kept
				if (type == 1) {
					newValues.add(new SearchAutoIP().setContent(valueText)
							.settype(1));
				} else if (type == 2) {
					newValues.add(new SearchAutoIP().setContent(valueText)
							.settype(2));
				}

				// An entry exactly equal to the prefix is left out; only longer completions are
				// kept.
				if (valueText.startsWith(prefixString)
						&& !valueText.equals(prefixString)) {

					newValues.add(new SearchAutoIP().setContent(valueText));
				}

				if (mMaxMatch > 0) {
					// Stops as soon as the list holds mMaxMatch entries, which is 10 with the
					// field's default.
					if (newValues.size() > mMaxMatch - 1) {
						break;
					}
				}

			}
			mObjects = newValues;
		}

		notifyDataSetChanged();
	}

	/**
	 * Hides every suggestion until the next performFiltering; the history list is kept.
	 */
	public void gone() {
		mObjects = new ArrayList<SearchAutoIP>();
		notifyDataSetChanged();
	}

	private class AutoHolder {
		TextView content;
	}
}
