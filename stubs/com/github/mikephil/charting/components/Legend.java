// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

/** The chart's legend. The stand-in keeps its settings but draws no legend. */
public class Legend extends ChartComponent {
}
