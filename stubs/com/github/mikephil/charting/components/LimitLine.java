// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

/** A marker line at one value of an axis, with an optional label. */
public class LimitLine extends ChartComponent {

    /** Where the label goes. */
    public enum LimitLabelPosition {
        RIGHT_TOP
    }

    private final float limit;
    private String label;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
    private int lineColor = Color.RED;
    private float lineWidth = 2f;
    private float[] dash;
    private float dashPhase;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength};
        dashPhase = phase;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float widthDp) {
        lineWidth = widthDp;
    }

    // used by the chart when it draws

    public float getLimit() {
        return limit;
    }

    /** Draws the line at pixel position pos inside content: vertical for the x axis, else horizontal. */
    public void draw(Canvas c, RectF content, float pos, boolean vertical, float density) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(lineColor);
        p.setStrokeWidth(lineWidth * density);
        if (dash != null) {
            p.setPathEffect(new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dashPhase * density));
        }
        if (vertical) {
            c.drawLine(pos, content.top, pos, content.bottom, p);
        } else {
            c.drawLine(content.left, pos, content.right, pos, p);
        }
        if (label != null && !label.isEmpty() && labelPosition == LimitLabelPosition.RIGHT_TOP) {
            Paint t = textPaint(density);
            if (vertical) {
                c.drawText(label, pos + 3 * density, content.top + t.getTextSize(), t);
            } else {
                t.setTextAlign(Paint.Align.RIGHT);
                c.drawText(label, content.right - 3 * density, pos - 3 * density, t);
            }
        }
    }
}
