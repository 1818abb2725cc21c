// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.interfaces.dataprovider;

/** A chart that shows line data (LineChart); handed to FillFormatter. */
public interface LineDataProvider {
}
