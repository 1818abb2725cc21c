// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A y axis (left or right of the chart) with its labels. */
public class YAxis extends ChartAxis {

    /** The axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT
    }

    /** Where the labels go. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter valueFormatter;
    private boolean drawTopYLabelEntry = true;
    private boolean drawZeroLine;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** With force, exactly count labels from minimum to maximum; else steps of about range / count. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Room above the highest value, in percent of the data range (when no maximum is set). */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    /** Room below the lowest value, in percent of the data range (when no minimum is set). */
    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    // used by the chart

    @Override
    public void calculate(float min, float max) {
        float range = max - min;
        if (range == 0) {
            range = Math.max(1f, Math.abs(max));
        }
        super.calculate(min - range * spaceBottom / 100f, max + range * spaceTop / 100f);
    }

    public boolean isDrawZeroLine() {
        return drawZeroLine;
    }

    /** The values that get a label (and a grid line). */
    public float[] getLabelValues() {
        float min = getAxisMinimum(), max = getAxisMaximum(), range = max - min;
        if (labelCount < 1 || range <= 0) {
            return new float[0];
        }
        float first, step;
        int n;
        if (forceLabels) {
            first = min;
            step = labelCount > 1 ? range / (labelCount - 1) : range;
            n = labelCount;
        } else {
            step = Math.max(granularity, range / labelCount);
            first = (float) Math.ceil(min / step) * step;
            n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        }
        if (!drawTopYLabelEntry && first + (n - 1) * step >= max - 1e-4f * range) {
            n--;
        }
        float[] values = new float[Math.max(0, n)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    public String getLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
