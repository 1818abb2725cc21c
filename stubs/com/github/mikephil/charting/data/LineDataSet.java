// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through its entries, optionally filled below and with a circle at each entry. */
public class LineDataSet extends DataSet implements ILineDataSet {

    /** How points are joined; straight lines unless a mode is set. */
    public enum Mode {
        /** Smooth curves that leave and enter each point horizontally. */
        HORIZONTAL_BEZIER
    }

    private float lineWidth = 1f;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private FillFormatter fillFormatter;
    private Mode mode;
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(64, 156, 255);
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private int circleColorHole = Color.WHITE;
    private float circleHoleRadius = 2f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillFormatter(FillFormatter formatter) {
        fillFormatter = formatter;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radiusDp) {
        circleRadius = radiusDp;
    }

    /** Same as setCircleRadius. */
    public void setCircleSize(float sizeDp) {
        circleRadius = sizeDp;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    public void setCircleHoleRadius(float radiusDp) {
        circleHoleRadius = radiusDp;
    }

    /** Draws the entries up to x index maxX (the animation phase); values only if withValues. */
    public void draw(Canvas c, LineChart chart, float maxX, boolean withValues) {
        float d = chart.getResources().getDisplayMetrics().density;
        Path line = new Path();
        float firstX = 0, prevX = 0, prevY = 0;
        int n = 0;
        for (int i = 0; i < getEntryCount() && getEntryForIndex(i).getXIndex() <= maxX; i++, n++) {
            Entry e = getEntryForIndex(i);
            float x = chart.xPx(e.getXIndex()), y = chart.yPx(e.getVal());
            if (n == 0) {
                line.moveTo(x, y);
                firstX = x;
            } else if (mode == Mode.HORIZONTAL_BEZIER) {
                float mid = (prevX + x) / 2;
                line.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (n == 0) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled) {
            // Without a fill formatter this stub always fills down to the left axis minimum,
            // whereas the library's default fill formatter fills to zero when the set has values
            // on both sides of zero, and to the top of the axis when all values are negative.
            float fillY = chart.yPx(fillFormatter != null ? fillFormatter.getFillLinePosition(this, chart)
                    : chart.getAxisLeft().getAxisMinimum());
            Path fill = new Path(line);
            fill.lineTo(prevX, fillY);
            fill.lineTo(firstX, fillY);
            fill.close();
            if (fillDrawable != null) {
                Rect bounds = new Rect();
                chart.getContentRect().roundOut(bounds);
                c.save();
                c.clipPath(fill);
                fillDrawable.setBounds(bounds);
                fillDrawable.draw(c);
                c.restore();
            } else {
                p.setStyle(Paint.Style.FILL);
                // The fill takes the line's first colour at alpha 85, whereas the library fills
                // with a separate fill colour, a light blue by default, unless one is set.
                p.setColor(getColor(0));
                p.setAlpha(85);
                c.drawPath(fill, p);
            }
        }
        p.setStyle(Paint.Style.STROKE);
        p.setColor(getColor(0));
        p.setStrokeWidth(lineWidth * d);
        c.drawPath(line, p);
        p.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            Entry e = getEntryForIndex(i);
            float x = chart.xPx(e.getXIndex()), y = chart.yPx(e.getVal());
            if (drawCircles) {
                p.setColor(circleColor);
                c.drawCircle(x, y, circleRadius * d, p);
                if (drawCircleHole && circleHoleRadius < circleRadius) {
                    p.setColor(circleColorHole);
                    c.drawCircle(x, y, circleHoleRadius * d, p);
                }
            }
            if (withValues) {
                drawValue(c, e, x, y - (drawCircles ? circleRadius * d : 0), d);
            }
        }
    }
}
