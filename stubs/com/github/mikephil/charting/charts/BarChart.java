// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

/** A bar chart: one bar per entry, centred on its x slot; several data sets share a slot side by side. */
public class BarChart extends ChartView<BarData> {

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0.5f);
    }

    /** A grey bar behind each bar, over the full height. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /** Values above the bars, else inside their tops. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Pixel bounds of the entry's bar, as laid out at the last draw. */
    public RectF getBarBounds(BarEntry e) {
        BarData data = getData();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i) == e) {
                    return barBounds(e, s, data.getDataSetCount());
                }
            }
        }
        return barBounds(e, 0, 1);
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.max(Math.ceil(visibleLeft()), Math.ceil(getXAxis().getAxisMinimum()));
    }

    public int getHighestVisibleXIndex() {
        return (int) Math.min(Math.floor(visibleLeft() + visibleWidth()), Math.floor(getXAxis().getAxisMaximum()));
    }

    private RectF barBounds(Entry e, int setIndex, int setCount) {
        float slot = xPx(1) - xPx(0);
        float width = slot * 0.8f / setCount;
        float left = xPx(e.getXIndex()) - slot * 0.4f + setIndex * width;
        float y = yPx(e.getVal()), base = yPx(0);
        return new RectF(left, Math.min(y, base), left + width, Math.max(y, base));
    }

    @Override
    protected void drawData(Canvas c, float maxX, boolean withValues) {
        BarData data = getData();
        float d = getResources().getDisplayMetrics().density;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() > maxX) {
                    continue;
                }
                RectF bar = barBounds(e, s, data.getDataSetCount());
                if (drawBarShadow) {
                    p.setColor(Color.argb(40, 0, 0, 0));
                    c.drawRect(bar.left, getContentRect().top, bar.right, getContentRect().bottom, p);
                }
                p.setColor(set.getColor(i));
                c.drawRect(bar, p);
                if (withValues) {
                    set.drawValue(c, e, bar.centerX(), drawValueAboveBar ? bar.top : bar.top + 14 * d, d);
                }
            }
        }
    }
}
