// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/** Turns the x value at an index into the label drawn there. */
public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
