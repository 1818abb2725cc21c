// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** What the x and y axes share: range (set, or taken from the data), lines, labels, limit lines. */
public abstract class ChartAxis extends ChartComponent {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private Float customMin;
    private Float customMax;
    private float dataMin = 0f;
    private float dataMax = 1f;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private float gridLineWidth = 1f;
    private float[] gridDash;
    private float gridDashPhase;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean limitLinesBehindData;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength};
        gridDashPhase = phase;
    }

    /** The maximum set with setAxisMaxValue, else the one the data gave when last calculated. */
    public float getAxisMaximum() {
        return customMax != null ? customMax : dataMax;
    }

    /** The minimum set with setAxisMinValue, else the one the data gave when last calculated. */
    public float getAxisMinimum() {
        return customMin != null ? customMin : dataMin;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisMaxValue(float max) {
        customMax = max;
    }

    public void setAxisMinValue(float min) {
        customMin = min;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        limitLinesBehindData = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridLineWidth(float widthDp) {
        gridLineWidth = widthDp;
    }

    // used by the chart

    /** Takes the range of the data; the axis shows it where no minimum or maximum was set. */
    public void calculate(float min, float max) {
        dataMin = min;
        dataMax = max;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public boolean isDrawLimitLinesBehindData() {
        return limitLinesBehindData;
    }

    /** True when the axis is on and draws its labels. */
    public boolean showsLabels() {
        return isEnabled() && drawLabels;
    }

    public void drawGridLine(Canvas c, float x0, float y0, float x1, float y1, float density) {
        if (!drawGridLines) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(gridColor);
        p.setStrokeWidth(gridLineWidth * density);
        if (gridDash != null) {
            p.setPathEffect(new DashPathEffect(new float[]{gridDash[0] * density, gridDash[1] * density},
                    gridDashPhase * density));
        }
        c.drawLine(x0, y0, x1, y1, p);
    }

    public void drawAxisLine(Canvas c, float x0, float y0, float x1, float y1, float density) {
        if (!drawAxisLine) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(axisLineColor);
        p.setStrokeWidth(density);
        c.drawLine(x0, y0, x1, y1, p);
    }
}
