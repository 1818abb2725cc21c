/*
 * Supplies grid cells for a list of SSIDs, with a localized "all" entry placed first whenever a
 * list is given. Each getView call builds a fresh cell and shows the hidden-SSID text for an empty
 * SSID. It colors the text from a palette, using the SSID's index in the color map, and draws the
 * cell outline according to whether the SSID is in the filter map. The color map, palette and
 * filter map belong to the caller and are read on every draw, so the color map needs an entry for
 * each listed SSID other than "all".
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterGridSsidItem extends BaseAdapter {
	private List<String> mList = new ArrayList<String>();
	private Context mContext = null;
	private static final String TAG = "QQ";
	private HashMap<String, Integer> mSsidColorMap = null;
	private int[] mColors = null;
	HashMap<String, Integer> mSsidFilterMap =null;

	public AdapterGridSsidItem(Context context, List<String> list,
			HashMap<String, Integer> ssidColorMap, int[] colors,
			HashMap<String, Integer> ssidFilterMap) {
		this.mContext = context;
		mList.clear();
		// With a null list the adapter stays empty, without even the "all" entry; a list of two
		// SSIDs gives a count of 3.
		if (null != list) {
			mList.add(mContext.getString(R.string.all));
			mList.addAll(list);
		}
		this.mSsidColorMap = ssidColorMap;
		this.mColors = colors;
		mSsidFilterMap = ssidFilterMap;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so no state carries
		// over between cells.
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_ssid_grid_list_corner, null);
		TextView tvSsid = (TextView) view.findViewById(R.id.ItemSsid);
		// mutate() gives this cell its own drawable, so the fill and stroke set below do not
		// spread to other cells built from the same resource.
		GradientDrawable myGrad = (GradientDrawable) tvSsid.getBackground().mutate();
		String ssid = mList.get(position);
		if(ssid.equals("")){
			tvSsid.setText(mContext.getResources().getString(R.string.hidden_ssid));
		}
		else{
			tvSsid.setText(ssid);
		}
		
		// 设置ssid文字颜色
		int ssidColor = Color.BLACK;
		if (!ssid.equals(mContext.getString(R.string.all))) {
			// If the color map gives 2 for an SSID, the text uses mColors[2]; the "all" entry
			// keeps black.
			ssidColor = mColors[mSsidColorMap.get(ssid)];
		}

		// 设置ssid方框的颜色
		int ssidBackgroundColor = Color.BLACK;
		// A filtered SSID gets the Dark2e outline and an unfiltered one gets white; "all" keeps
		// black even when it is in the filter map.
		if (mSsidFilterMap.containsKey(ssid)) {
			if (!ssid.equals(mContext.getString(R.string.all))) {
				ssidBackgroundColor = mContext.getResources().getColor(R.color.Dark2e);
			}
		} else {
			ssidBackgroundColor = Color.WHITE;
		}

		tvSsid.setTextColor(ssidColor);
		// The fill is transparent, so only the 1-pixel outline shows the filter state.
		myGrad.setColor(Color.TRANSPARENT);
		myGrad.setStroke(1, ssidBackgroundColor);
		return view;
	}
}
