// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

/** A line chart: each data set is a line through its entries. */
public class LineChart extends ChartView<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0f);
    }

    @Override
    protected void drawData(Canvas c, float maxX, boolean withValues) {
        LineData data = getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ((LineDataSet) data.getDataSetByIndex(i)).draw(c, this, maxX, withValues);
        }
    }
}
