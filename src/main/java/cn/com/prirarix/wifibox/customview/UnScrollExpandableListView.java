package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class UnScrollExpandableListView extends ExpandableListView {

    public UnScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits, so
     * the size has only 30 bits.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so every item is laid out and the list never scrolls
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
