/*
 * Renders grid cells for SSID/count pairs, each showing the SSID (or the hidden-SSID text when it
 * is empty) and its count. Views are recycled through a ViewHolder kept in the view's tag. Each
 * cell takes one of three color states, checked in order. The current SSID gets app green. An SSID
 * missing from the filter map is dimmed, unless all are filtered in. Any other SSID uses its own
 * palette color. The list, maps and palette are the caller's objects, stored by reference in the
 * constructor.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterGridSsidStatsItem extends BaseAdapter {
	private List<Map.Entry<String, Integer>> mSsidStatsList = new ArrayList<Map.Entry<String, Integer>>();
	private Context mContext = null;
	private static final String TAG = "QQ";
	private HashMap<String, Integer> mSsidColorMap = null;
	private int[] mColors = null;
	/**
	 * When null, no cell takes the highlighted green state.
	 */
	private String mCurSsid=null;
	/**
	 * When true, the dimmed state is skipped, so every SSID other than the current one gets its
	 * palette color.
	 */
	private final boolean mFilterAll;
	HashMap<String, Integer> mSsidFilterMap =null;

	public AdapterGridSsidStatsItem(Context context, List<Map.Entry<String, Integer>> ssidList,HashMap<String, Integer> ssid_color_map,int[] colors,
			HashMap<String, Integer> ssidFilterMap,String curSsid,boolean filterAll) {
		this.mContext = context;
		this.mSsidStatsList = ssidList;
		this.mSsidColorMap=ssid_color_map;
		mColors=colors;
		mSsidFilterMap=ssidFilterMap;
		mCurSsid=curSsid;
		mFilterAll=filterAll;
	}

	@Override
	public int getCount() {
		return mSsidStatsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSsidStatsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Inflation and child lookups happen only for a new view; a recycled view brings its
		// holder back through getTag.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_ssid_stats_grid_item, null);
			viewHolder=new ViewHolder();
			viewHolder.layoutRoot= (RelativeLayout) convertView.findViewById(R.id.relativeLayout_root);
			viewHolder.tvSsid = (TextView) convertView.findViewById(R.id.ItemSsid);
			viewHolder.tvCount = (TextView) convertView.findViewById(R.id.textView_count);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both backgrounds are mutated so this cell's fills and strokes do not change other cells
		// that share the drawables.
		GradientDrawable mGradientDrawable = (GradientDrawable) viewHolder.layoutRoot.getBackground().mutate();
		GradientDrawable mGradientDrawableTvCount= (GradientDrawable) viewHolder.tvCount.getBackground().mutate();
		String ssid = mSsidStatsList.get(position).getKey();
		if(ssid.equals("")){
			viewHolder.tvSsid.setText(mContext.getResources().getString(R.string.hidden_ssid));
		}
		else{
			viewHolder.tvSsid.setText(ssid);
		}
		viewHolder.tvCount.setText(String.valueOf(mSsidStatsList.get(position).getValue()));
		int ssidColor;
		int colorRootBg;
		int colorTvCountBg;
		int color;
		// This check runs first, so the current SSID is highlighted even when it is not in the
		// filter map.
		if(mCurSsid!=null&&ssid.equals(mCurSsid)) {
			ssidColor= mContext.getResources().getColor(R.color.white);
			// The root fill gets green with alpha argument 210, while the count badge and outline
			// get 255, so the root stands out less than the badge.
			colorRootBg= CommonUtil.changeAlpha(mContext.getResources().getColor(R.color.appGreen),210);
			colorTvCountBg=CommonUtil.changeAlpha(mContext.getResources().getColor(R.color.appGreen),255);
			color=CommonUtil.changeAlpha(mContext.getResources().getColor(R.color.appGreen),255);
		}
		else if(!mFilterAll&&!mSsidFilterMap.containsKey(ssid)) {
			ssidColor= mContext.getResources().getColor(R.color.Dark5c);
			colorRootBg = mContext.getResources().getColor(R.color.dark1f);
			colorTvCountBg= mContext.getResources().getColor(R.color.channel_black);
			color=mContext.getResources().getColor(R.color.all_choose_bac);
		}

		else {
			ssidColor= mContext.getResources().getColor(R.color.white);
			// The color map gives the palette index: an SSID mapped to 4 uses mColors[4] at alpha
			// 210 for the fill and 255 for the badge and outline. This branch needs the SSID in
			// the color map.
			colorRootBg= CommonUtil.changeAlpha(mColors[mSsidColorMap.get(ssid)],210);
			colorTvCountBg=CommonUtil.changeAlpha(mColors[mSsidColorMap.get(ssid)],255);
			color=CommonUtil.changeAlpha(mColors[mSsidColorMap.get(ssid)],255);
		}


		viewHolder.tvSsid.setTextColor(ssidColor);
		viewHolder.tvCount.setTextColor(ssidColor);
		// The root and the badge both get a 2-pixel outline in the same state color.
		mGradientDrawable.setColor(colorRootBg);
		mGradientDrawable.setStroke(2,color);
		mGradientDrawableTvCount.setColor(colorTvCountBg);
		mGradientDrawableTvCount.setStroke(2,color);

		return convertView;
	}

	private class ViewHolder{
		RelativeLayout layoutRoot;
		TextView tvSsid;
		TextView tvCount;
	}
}
