// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.highlight;

/** Describes a selected value; handed to OnChartValueSelectedListener. */
public class Highlight {
}
