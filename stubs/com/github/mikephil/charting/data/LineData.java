// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Data of a LineChart; x values and line sets are added one by one. */
public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
    }
}
