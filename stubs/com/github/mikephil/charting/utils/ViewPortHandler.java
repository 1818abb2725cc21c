// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.utils;

/** The chart's view port; handed to value formatters. */
public class ViewPortHandler {
}
