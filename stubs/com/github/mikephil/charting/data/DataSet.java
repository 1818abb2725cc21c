// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Entries (in the order added) and the look shared by line and bar sets. */
public abstract class DataSet implements IDataSet {

    private final List<Entry> entries = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawValues = true;
    private float valueTextSize = 9f;

    /** entries may be null (an empty set); the label is not drawn. */
    protected DataSet(List<? extends Entry> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
        colors.add(Color.rgb(64, 156, 255));
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public boolean addEntry(Entry e) {
        return entries.add(e);
    }

    /** Nothing is cached: the chart reads the entries each time it draws. */
    public void notifyDataSetChanged() {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Colour i is used for entry i (repeating when there are fewer colours). */
    public void setColors(int[] colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSize = sizeDp;
    }

    // read by the chart when it draws

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    /** Writes the entry's value centred above (x, y), if this set draws values. */
    public void drawValue(Canvas c, Entry e, float x, float y, float density) {
        if (!drawValues) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.DKGRAY);
        p.setTextSize(valueTextSize * density);
        p.setTextAlign(Paint.Align.CENTER);
        float v = e.getVal();
        c.drawText(v == (int) v ? String.valueOf((int) v) : String.valueOf(v), x, y - 3 * density, p);
    }
}
