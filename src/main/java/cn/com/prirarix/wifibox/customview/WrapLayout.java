/*
 * Turns a list of strings into clickable rounded tags and adds them as children of the wrapping
 * parent layout. setData builds one TextView per string, converting its padding, margins and
 * corner radius from dp. Each tag gets a click handler that reports the tag's index to the
 * listener given to setMarkClickListener.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;

import java.util.List;

/**
 * Flow layout of plain text tags (e.g. search history keywords); the rows wrap as in
 * CommonAddressWrapLayout.
 */
public class WrapLayout extends CommonAddressWrapLayout {

    public interface MarkClickListener {
        void clickMark(int index);
    }

    private MarkClickListener markClickListener;

    public WrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkClickListener(MarkClickListener markClickListener) {
        this.markClickListener = markClickListener;
    }

    /**
     * Adds one tag per string; sizes are in dp (text in sp), paddings and margins in the order left, top,
     * right, bottom. Existing children stay, so a refresh removes them first.
     */
    public void setData(List<String> data, Context context, int textSize, int pl, int pt, int pr, int pb,
                        int ml, int mt, int mr, int mb) {
        for (int i = 0; i < data.size(); i++) {
            // A final copy of i is needed for the anonymous listener. The index counts from 0 for
            // each call, so tags added by an earlier call report the same numbers as the new ones.
            final int index = i;
            TextView textView = new TextView(context);
            textView.setText(data.get(i));
            // The one-argument setTextSize takes sp, so textSize is passed without conversion.
            textView.setTextSize(textSize);
            textView.setTextColor(context.getResources().getColor(R.color.Dark5c));
            textView.setGravity(Gravity.CENTER);

            // A new drawable for each tag, so changing one tag's background leaves the others as
            // they are.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(CommonUtil.dip2px(context, 15));
            drawable.setColor(context.getResources().getColor(R.color.GrayEb));
            textView.setBackground(drawable);

            textView.setPadding(CommonUtil.dip2px(context, pl), CommonUtil.dip2px(context, pt),
                    CommonUtil.dip2px(context, pr), CommonUtil.dip2px(context, pb));
            MarginLayoutParams margin = new MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            margin.setMargins(CommonUtil.dip2px(context, ml), CommonUtil.dip2px(context, mt),
                    CommonUtil.dip2px(context, mr), CommonUtil.dip2px(context, mb));
            textView.setLayoutParams(margin);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so it may be set after setData.
                    markClickListener.clickMark(index);
                }
            });
            addView(textView);
        }
    }
}
