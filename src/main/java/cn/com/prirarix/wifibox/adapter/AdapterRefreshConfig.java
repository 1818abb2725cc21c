/*
 * Binds a list of RefreshConfig entries to rows that show each refresh interval and mark the
 * selected entry. getView inflates a row layout only when no recycled view is offered and caches
 * its three child views in a ViewHolder stored as the view tag. On every call it then rewrites the
 * text, background and check icon from the entry at that position, so a recycled row never keeps a
 * previous entry's state.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.RefreshConfig;

import java.util.List;

/**
 * 刷新间隔适配器
 */
public class AdapterRefreshConfig extends BaseAdapter {
    /**
     * Backing list, kept by reference; getCount and getView read it directly, so the caller's
     * changes appear once notifyDataSetChanged is called.
     */
    private List<RefreshConfig> mList;
    private Context mContext;

    public AdapterRefreshConfig(Context context, List<RefreshConfig> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_refresh_config, parent, false);

            viewHolder.layout = (LinearLayout) view.findViewById(R.id.linearLayout);
            viewHolder.tvRefreshValue = (TextView) view.findViewById(R.id.tvRefreshValue);
            viewHolder.ivRefreshValue = (ImageView) view.findViewById(R.id.ivRefreshValue);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        int refresh = this.mList.get(position).getRefreshInterval();
        // -1 marks no automatic scan and shows the no_auto_scan string; any other value is printed
        // in seconds, so 30 becomes "30 s".
        if (refresh != -1) {
            viewHolder.tvRefreshValue.setText(this.mList.get(position).getRefreshInterval() + " s");
        } else {
            viewHolder.tvRefreshValue.setText(this.mContext.getResources().getString(R.string.no_auto_scan));
        }
        boolean isSelect = this.mList.get(position).isSelected();
        // The selected row gets the GrayEb background and a visible check icon; other rows go back
        // to white with the icon INVISIBLE, which keeps its space so the text does not shift.
        if (isSelect) {
            viewHolder.layout.setBackgroundColor(view.getResources().getColor(R.color.GrayEb));
            viewHolder.ivRefreshValue.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layout.setBackgroundColor(view.getResources().getColor(R.color.white));
            viewHolder.ivRefreshValue.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        LinearLayout layout;
        TextView tvRefreshValue;
        ImageView ivRefreshValue;
    }
}
