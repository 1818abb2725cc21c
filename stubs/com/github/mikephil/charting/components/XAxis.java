// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The x axis: one slot per x value; labels above the chart unless placed at the bottom. */
public class XAxis extends ChartAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    private XAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    // used by the chart

    public boolean isAtBottom() {
        return position == XAxisPosition.BOTTOM;
    }

    public String getLabel(String original, int index, ViewPortHandler viewPortHandler) {
        return valueFormatter != null ? valueFormatter.getXValue(original, index, viewPortHandler) : original;
    }
}
