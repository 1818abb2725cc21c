/*
 * Fills a grid with walking-test mode titles. The row whose title equals the current mode gets
 * white text on the walkingTestGreen background, and every other row gets dark text on light gray.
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
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;

import java.util.List;

public class AdapterGridModeItem extends BaseAdapter {

    private Context mContext;
    private List<WalkingTestConfig> mWalkingTestConfigList;
    /**
     * Compared with equals against each mode title in getView, so it must not be null.
     */
    private String mCurMode;

    public AdapterGridModeItem(Context mContext, List<WalkingTestConfig> mWalkingTestConfigList, String curMode) {
        this.mContext = mContext;
        this.mWalkingTestConfigList = mWalkingTestConfigList;
        this.mCurMode = curMode;
    }

    @Override
    public int getCount() {
        return mWalkingTestConfigList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWalkingTestConfigList.get(position);
    }

    /**
     * Every item id is 0.
     */
    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_grid_mode_item, null);

            viewHolder = new ViewHolder();
            viewHolder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_root);
            viewHolder.tvMode = (TextView) convertView.findViewById(R.id.tv_mode);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The background must be a GradientDrawable, or the cast fails. mutate() gives this row
        // its own drawable state, so setColor changes only this cell and not the other cells
        // inflated from the same resource.
        GradientDrawable drawable = (GradientDrawable) viewHolder.layoutRoot.getBackground().mutate();
        String mode = mWalkingTestConfigList.get(position).getModeTitle();
        viewHolder.tvMode.setText(mode);

        // The match is on the exact title text, so when two configs share a title both are
        // highlighted.
        if (mCurMode.equals(mode)) {
            int cWhite = mContext.getResources().getColor(R.color.white);
            viewHolder.tvMode.setTextColor(cWhite);

            int background = mContext.getResources().getColor(R.color.walkingTestGreen);
            drawable.setColor(background);

        } else {
            int cDarkText = mContext.getResources().getColor(R.color.Dark5c);
            viewHolder.tvMode.setTextColor(cDarkText);

            int backGround = mContext.getResources().getColor(R.color.grayf5);
            drawable.setColor(backGround);

        }
        
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout layoutRoot;
        TextView tvMode;
    }
}
