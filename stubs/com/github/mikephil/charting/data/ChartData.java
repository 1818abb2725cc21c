// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** The x values (labels of the x slots) and the data sets of a chart. */
public abstract class ChartData<T extends IDataSet> {

    private final List<String> xVals = new ArrayList<>();
    private final List<T> dataSets = new ArrayList<>();

    protected ChartData() {
    }

    protected ChartData(List<String> xVals, List<T> dataSets) {
        if (xVals != null) {
            this.xVals.addAll(xVals);
        }
        if (dataSets != null) {
            this.dataSets.addAll(dataSets);
        }
    }

    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    /** Adds the entry to the data set at that index. */
    public void addEntry(Entry e, int dataSetIndex) {
        dataSets.get(dataSetIndex).addEntry(e);
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    /** The data set at that index, or null where there is none. */
    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getXValCount() {
        return xVals.size();
    }

    // read by the chart when it draws

    public int getDataSetCount() {
        return dataSets.size();
    }

    public String getXVal(int index) {
        return xVals.get(index);
    }
}
