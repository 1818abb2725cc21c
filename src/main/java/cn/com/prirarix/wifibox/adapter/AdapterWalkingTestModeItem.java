/*
 * Lists walking-test modes, each row with a title, a hint, a logo, a check mark on the current
 * mode and a "more" icon. getView reuses rows through a ViewHolder tag. On each call it compares
 * the row's title with the mode name given at construction to decide on the check, and with the
 * standard_mode and mini_mode strings to pick the logo. A tap on the more icon is passed, with its
 * row position, to the listener set by setOnItemMoreClickListener.
 */
package cn.com.prirarix.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;

import java.util.List;

/**
 * Walking Mode List
 */

public class AdapterWalkingTestModeItem extends BaseAdapter {

    private Context mContext;

    private List<WalkingTestConfig> mWalkingTestConfigList;
    /**
     * Title of the current mode, fixed at construction; no method here changes it.
     */
    private String mCurMode;

    public AdapterWalkingTestModeItem(Context context, List<WalkingTestConfig> list, String curMode) {
        this.mContext = context;
        this.mWalkingTestConfigList = list;
        this.mCurMode = curMode;
    }

    @Override
    public int getCount() {
        return mWalkingTestConfigList.size();
    }

    @Override
    public Object getItem(int i) {
        return mWalkingTestConfigList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_mode_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            viewHolder.tvMode = (TextView) view.findViewById(R.id.tv_mode_name);
            viewHolder.tvModeHint = (TextView) view.findViewById(R.id.tv_mode_hint);
            viewHolder.ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            viewHolder.ibMore = (ImageView) view.findViewById(R.id.ib_more);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();

        }

        WalkingTestConfig walkingTestConfig = mWalkingTestConfigList.get(position);
        String modeTitle = walkingTestConfig.getModeTitle();
        String modeHint = walkingTestConfig.getModeIntro();

        viewHolder.tvMode.setText(modeTitle);
        viewHolder.tvModeHint.setText(modeHint);

        // 更新选择的图标
        if (mCurMode.equals(modeTitle)) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelected.setVisibility(View.GONE);
        }

        // 更新LOGO的显示
        if (modeTitle.equals(mContext.getString(R.string.standard_mode))) {
            viewHolder.ivLogo.setBackgroundResource(R.drawable.ic_mode_default);
        } else if (modeTitle.equals(mContext.getString(R.string.mini_mode))) {
            viewHolder.ivLogo.setBackgroundResource(R.drawable.ic_mode_minimalist);
        } else {
            viewHolder.ivLogo.setBackgroundResource(R.drawable.ic_mode_customize);
        }

        // A new listener is bound on every call so a recycled row reports its current position;
        // setOnItemMoreClickListener must be called before the icon is tapped.
        viewHolder.ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemMoreListener.onMoreClick(view, position);
            }
        });

        return view;
    }

    private onItemMoreListener mOnItemMoreListener;

    public void setOnItemMoreClickListener(onItemMoreListener onItemMoreListener) {
        mOnItemMoreListener = onItemMoreListener;
    }

    public interface onItemMoreListener {
        void onMoreClick(View view, int position);
    }

    private class ViewHolder {
        ImageView ivLogo;
        TextView tvMode;
        TextView tvModeHint;
        ImageView ivSelected;
        ImageView ibMore;
    }

}
