/*
 * Shows a list of CommonAddress entries as coloured, wrapping tags followed by control buttons.
 * setData builds one tag per shown address, an expand or collapse button when there are more than
 * ten, an empty hint when nothing is shown, and an add button last. onMeasure and onLayout flow
 * these children left to right, starting a new row when the next one would not fit. Tag events go
 * to MarkClickListener with the tag's index, and button taps go to AssistBtnClickListener with
 * TYPE_EXPAND or TYPE_ADD.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.entity.CommonAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示常用地址标签
 */
public class CommonAddressWrapLayout extends ViewGroup {
    private static final String TAG = "CommonAddressWrapLayout";
    /**
     * Values passed to clickAssist and stored as the button's tag: TYPE_EXPAND for the
     * expand/collapse button and TYPE_ADD for the add button.
     */
    public final static int TYPE_EXPAND = 0;
    public final static int TYPE_ADD = 1;

    public interface AssistBtnClickListener {
        void clickAssist(int type);
    }

    /**
     * Each callback receives the tag's position in the list passed to setData.
     */
    public interface MarkClickListener {
        void clickMark(int index);

        void longClickMark(int index);

        void deleteMark(int index);
    }

    /**
     * While collapsed, at most this many tags are built; a list longer than this also brings in
     * the expand/collapse button.
     */
    private final int EXPAND_THRESHOLD = 10;

    private MarkClickListener markClickListener;
    /**
     * onLayout fills these with each row's children and the height recorded for that row, in
     * matching order; both are cleared and rebuilt on every layout pass.
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    // 显示删除按钮的条目索引，-1表示没有条目显示删除按钮
    private int indexToBeClear = -1;

    /**
     * isExpanded decides whether setData builds every entry; showExpandFlag is recomputed by
     * setData before createChild reads it.
     */
    private boolean isExpanded = false;
    private boolean showExpandFlag = false;

    public CommonAddressWrapLayout(Context context) {
        super(context);
    }

    public CommonAddressWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonAddressWrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Horizontal tag padding and side margins in dp; they pass through CommonUtil.dip2px before
     * use.
     */
    private int pl = 12;
    private int pr = 12;
    private int ml = 6;
    private int mt = 6;
    private int mr = 6;
    private int mb = 6;

    /**
     * Tag backgrounds are picked by index modulo the 19 colours here, so index 20 gets the second
     * colour.
     */
    private int[] colors = new int[]{
            Color.parseColor("#EF5350"),
            Color.parseColor("#42A5F5"),
            Color.parseColor("#9CCC65"),
            Color.parseColor("#FF7043"),
            Color.parseColor("#EC407A"),
            Color.parseColor("#29B6F6"),
            Color.parseColor("#D4E157"),
            Color.parseColor("#8D6E63"),
            Color.parseColor("#AB47BC"),
            Color.parseColor("#26C6DA"),
            Color.parseColor("#FFEE58"),
            Color.parseColor("#BDBDBD"),
            Color.parseColor("#7E57C2"),
            Color.parseColor("#26A69A"),
            Color.parseColor("#FFCA28"),
            Color.parseColor("#78909C"),
            Color.parseColor("#5C6BC0"),
            Color.parseColor("#66BB6A"),
            Color.parseColor("#FFA726")};

    public void setMarkClickListener(MarkClickListener markClickListener) {
        this.markClickListener = markClickListener;
    }

    /**
     * A null list is ignored. This method only appends children and removes none.
     */
    public void setData(List<CommonAddress> data, Context context, int textSize) {
        if (data == null) {
            return;
        }
        int length = data.size();
        CommonAddress[] realData;
        if (isExpanded) {
            realData = new CommonAddress[length];
            for (int i = 0; i < length; i++) {
                realData[i] = data.get(i);
            }
        } else {
            // In the collapsed case, a list of 25 entries builds tags for indices 0 to 9 only.
            int needToShowLength = data.size() > EXPAND_THRESHOLD ? EXPAND_THRESHOLD : data.size();
            realData = new CommonAddress[needToShowLength];
            for (int i = 0; i < needToShowLength; i++) {
                realData[i] = data.get(i);
            }
        }
        // Based on the full list size rather than on how many tags were built, so an expanded list
        // of 25 still gets the button, with the collapse image.
        if(data.size() > EXPAND_THRESHOLD) {
            showExpandFlag = true;
        } else {
            showExpandFlag = false;
        }
        createChild(realData, context, textSize);
    }

    private void createChild(CommonAddress[] data, Context context, int textSize) {
        int length = data.length;
        for (int i = 0; i < length; i++) {
            // A tag shows the name, or the IP when the name is null or empty.
            addNewTextLayout(i, TextUtils.isEmpty(data[i].getName()) ? data[i].getIp() : data[i].getName(), context, textSize);
        }
        // 添加收起展开按钮
        if (showExpandFlag) {
            if (!isExpanded) {
                addNewImageView(TYPE_EXPAND, R.drawable.btn_more_open, context);
            } else {
                addNewImageView(TYPE_EXPAND, R.drawable.btn_more_close, context);
            }
        }
        // The empty hint is added before the add button, so the add button stays the last child.
        if (length == 0) {
            addEmptyHint(context);
        }
        //添加＋号按钮
        addNewImageView(TYPE_ADD, R.drawable.custom_add_selector, context);
    }

    private void addNewTextLayout(final int index, String text, Context context, int textSize) {
        // 最外围布局
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);

        // 给TextView设置圆角背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(CommonUtil.dip2px(context, 15));
        drawable.setColor(colors[index % colors.length]);
        textView.setBackground(drawable);

        // 给TextView设置padding
        textView.setPadding(CommonUtil.dip2px(context, pl), 0, CommonUtil.dip2px(context, pr), 0);

        // 给TextView设置layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(getContext(), 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.topMargin = CommonUtil.dip2px(context, 6);
        params.bottomMargin = CommonUtil.dip2px(context, 6);
        textView.setLayoutParams(params);

        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // markClickListener is called directly, so it has to be set before any tag can be
                // tapped.
                markClickListener.clickMark(index);
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                markClickListener.longClickMark(index);
                // Returning true consumes the long press, so the release that ends it does not
                // reach clickMark.
                return true;
            }
        });

        // The fixed id lets the delete button's RIGHT_OF rule find the text. RelativeLayout
        // resolves such rules among its own children, so every tag can reuse id 1.
        textView.setId(1);
        relativeLayout.addView(textView);

        ImageView deleteButton = new ImageView(getContext());
        deleteButton.setImageResource(R.drawable.btn_tag_delete);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(CommonUtil.dip2px(getContext(), 24), CommonUtil.dip2px(getContext(), 24));
        // When visible, the delete button sits beside the text at the top, widening the tag by 24
        // dp.
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.RIGHT_OF, textView.getId());
        deleteButton.setLayoutParams(params2);

        // Only the tag whose index equals indexToBeClear shows its delete button; with -1, none
        // do.
        if (indexToBeClear != index) {
            deleteButton.setVisibility(GONE);
        }

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                markClickListener.deleteMark(index);
            }
        });

        relativeLayout.addView(deleteButton);

        MarginLayoutParams margin = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Only left and right margins are set here; vertical spacing comes from the inner view's
        // top and bottom margins.
        margin.setMargins(CommonUtil.dip2px(context, ml), 0, CommonUtil.dip2px(context, mr), 0);
        relativeLayout.setLayoutParams(margin);
        addView(relativeLayout);
    }

    private void addEmptyHint(Context context) {
        // 最外围布局
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(context.getString(R.string.no_any_collection));
        textView.setTextSize(12);
        textView.setTextColor(context.getResources().getColor(R.color.Grayb8));
        textView.setGravity(Gravity.CENTER);

        // 给TextView设置白色背景
        textView.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 给TextView设置layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(getContext(), 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.topMargin = CommonUtil.dip2px(context, 6);
        params.bottomMargin = CommonUtil.dip2px(context, 6);
        textView.setLayoutParams(params);

        relativeLayout.addView(textView);

        MarginLayoutParams margin = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        margin.setMargins(CommonUtil.dip2px(context, ml), 0, CommonUtil.dip2px(context, mr), 0);
        relativeLayout.setLayoutParams(margin);
        addView(relativeLayout);
    }

    private void addNewImageView(final int type, int resourceId, Context context) {
        // 最外围布局
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // Buttons are 30 dp square, matching the tags' 30 dp height and 6 dp vertical margins, so
        // every child of a row ends up equally tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dip2px(getContext(), 30), CommonUtil.dip2px(getContext(), 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.topMargin = CommonUtil.dip2px(context, 6);
        params.bottomMargin = CommonUtil.dip2px(context, 6);

        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(resourceId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(params);
        imageView.setClickable(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // assistBtnClickListener is called directly, so it has to be set before a button
                // is tapped.
                assistBtnClickListener.clickAssist(type);
            }
        });
        // The tag records which of the two button types this is.
        imageView.setTag(type);
        relativeLayout.addView(imageView);
        MarginLayoutParams margin = new MarginLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        margin.setMargins(CommonUtil.dip2px(context, ml), 0, CommonUtil.dip2px(context, mr), 0);
        relativeLayout.setLayoutParams(margin);
        addView(relativeLayout);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML also get MarginLayoutParams, which onMeasure and onLayout
        // cast every child's params to.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set at the end of this method replaces the one super.onMeasure records.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // measureChild passes the parent's full spec, and the margins are added separately
            // just below.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The child starts a new row when it does not fit beside the current one. With
            // widthSize 300 and children 120 wide including margins, the third makes 360 > 300, so
            // width becomes 240 and the first row's height is added.
            if (lineWidth + childWidth > widthSize) {
                width = Math.max(width, Math.max(lineWidth, childWidth));
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);

            }
            // The last child closes the final row, which the loop would otherwise never add; with
            // no children, width and height stay 0.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // The computed size is used only for a dimension the parent did not fix.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
                : width, heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are regrouped from getWidth() on every pass, so no rows carry over from an earlier
        // layout.
        mAllViews.clear();
        mLineHeight.clear();

        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();
        List<View> lineViews = new ArrayList<View>();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) childView
                    .getLayoutParams();
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            if (i == 3) {
                i = 3;
            }
            // Same break test as in onMeasure, margins included. If the very first child is wider
            // than the view, an empty row is stored before it.
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);
                lineWidth = 0;
                lineViews = new ArrayList<View>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            // lineHeight is not reset at a break, so each recorded row height is the tallest child
            // seen so far, including earlier rows.
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(childView);
        }
        // The row still open when the loop ends is stored here; it exists even with no children,
        // as an empty row of height 0.
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);

        int left = 0;
        int top = 0;
        int lineNum = mAllViews.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children take no place here, though their width was still counted when the
                // rows were grouped.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            left = 0;
            // The next row starts at the current row's recorded height times the number of rows
            // done, so with 42 px rows the third row starts at 84.
            top = lineHeight * (i + 1);
        }
    }

    private AssistBtnClickListener assistBtnClickListener;

    public void setAssistBtnClickListener(AssistBtnClickListener assistBtnClickListener) {
        this.assistBtnClickListener = assistBtnClickListener;
    }

    /**
     * Only flips the flag; the shown tags change on the next setData.
     */
    public void convertExpandFlag() {
        isExpanded = !isExpanded;
    }

    /**
     * -1 is the value meaning no tag shows its delete button.
     */
    public boolean inClearState() {
        return indexToBeClear != -1;
    }

    /**
     * Takes effect when setData next builds the tags; delete buttons already built keep their
     * visibility.
     */
    public void setIndexToBeClear(int index) {
        indexToBeClear = index;
    }

    public void dismissClearState() {
        indexToBeClear = -1;
    }

}
