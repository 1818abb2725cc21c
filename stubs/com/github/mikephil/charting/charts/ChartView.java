// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.ChartAxis;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * What LineChart and BarChart share: the data, the axes, the visible window of x slots, and the
 * drawing of background, axes, limit lines and description. Entries are placed by x index; all data
 * sets are drawn against the left axis. Touch gestures (select, drag, zoom) are not handled: their
 * settings are kept only.
 */
public abstract class ChartView<T extends ChartData<?>> extends View {

    private T data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener selectionListener;
    private String noDataText = "No chart data available.";
    private String description = "";
    private int descriptionColor = Color.DKGRAY;
    private float descriptionTextSize = 9f;
    private float extraBottomOffset;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** Requested left edge of the visible window, in x index units. */
    private float viewLeft = -Float.MAX_VALUE;
    /** Share of the visible window drawn so far (animateX). */
    private float phaseX = 1f;
    /** Room on each side of the x range, in slots (bars are centred on their index). */
    private final float xPad;
    private final RectF content = new RectF();

    protected ChartView(Context context, AttributeSet attrs, int defStyle, float xPad) {
        super(context, attrs, defStyle);
        this.xPad = xPad;
    }

    /**
     * The listener is only stored, since nothing in this stub selects a value or calls it; the
     * library calls it when a tap highlights an entry and when the highlight is cleared.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setExtraBottomOffset(float offsetDp) {
        extraBottomOffset = offsetDp;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Values are written next to the entries only while at most this many are in view. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setDescriptionTextSize(float sizeDp) {
        descriptionTextSize = sizeDp;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public T getData() {
        return data;
    }

    /** Shows new data from its first x slot. */
    public void setData(T data) {
        this.data = data;
        viewLeft = -Float.MAX_VALUE;
        notifyDataSetChanged();
    }

    /** Drops the data; the no-data text shows instead. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Takes the axis ranges from the data again and redraws. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    /** At most this many x units are in view at once. */
    public void setVisibleXRangeMaximum(float range) {
        // The limit is applied against the axis range at each draw, so it also holds when set
        // before setData; the library turns it into a zoom limit from the x range it holds at the
        // time of the call.
        visibleXRangeMaximum = range;
        invalidate();
    }

    /**
     * Puts x index xIndex at the left edge (as far as the data reaches). The whole y range is always in
     * view, so yValue changes nothing.
     */
    public void moveViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        viewLeft = xIndex - xPad;
        invalidate();
    }

    /** Pixel position of the entry in this view. */
    public PointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return new PointF(xPx(e.getXIndex()), yPx(e.getVal()));
    }

    public void animateX(int durationMillis) {
        animateX(durationMillis, null);
    }

    /** Reveals the entries from left to right. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing == Easing.EasingOption.EaseInOutQuart) {
            animator.setInterpolator(t -> t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (t - 1) * (t - 1) * (t - 1) * (t - 1));
        }
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    // used by the subclasses and the data sets when drawing

    /** The area the data is drawn in (inside the axis labels), as of the last draw. */
    public RectF getContentRect() {
        return content;
    }

    public float xPx(float xIndex) {
        return content.left + (xIndex - visibleLeft()) / visibleWidth() * content.width();
    }

    public float yPx(float value) {
        return yPx(axisLeft, value);
    }

    protected float visibleWidth() {
        float w = Math.min(visibleXRangeMaximum, xAxis.getAxisMaximum() - xAxis.getAxisMinimum() + 2 * xPad);
        return w > 0 ? w : 1f;
    }

    protected float visibleLeft() {
        float low = xAxis.getAxisMinimum() - xPad;
        float high = xAxis.getAxisMaximum() + xPad - visibleWidth();
        return Math.max(low, Math.min(viewLeft, Math.max(low, high)));
    }

    /** Draws the data sets' entries up to x index maxX, with their values if withValues. */
    protected abstract void drawData(Canvas c, float maxX, boolean withValues);

    private float yPx(YAxis axis, float value) {
        float min = axis.getAxisMinimum(), range = axis.getAxisMaximum() - min;
        return content.bottom - (value - min) / (range != 0 ? range : 1f) * content.height();
    }

    private DataSet dataSet(int index) {
        return (DataSet) data.getDataSetByIndex(index);
    }

    private void calcMinMax() {
        if (data == null) {
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        int maxIndex = data.getXValCount() - 1;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (int i = 0; i < dataSet(s).getEntryCount(); i++) {
                Entry e = dataSet(s).getEntryForIndex(i);
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
                maxIndex = Math.max(maxIndex, e.getXIndex());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        // Both y axes get exactly the lowest and highest entry values, so the extreme entries
        // touch the top and bottom of the content area; the library by default adds 10% space
        // above and below the data, and in 2.x starts the y axis at zero.
        axisLeft.calculate(min, max);
        axisRight.calculate(min, max);
        xAxis.calculate(0f, Math.max(0, maxIndex));
    }

    private int entryCount() {
        int count = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            count += dataSet(s).getEntryCount();
        }
        return count;
    }

    private int visibleEntryCount() {
        int count = 0;
        float left = visibleLeft(), right = left + visibleWidth();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (int i = 0; i < dataSet(s).getEntryCount(); i++) {
                int x = dataSet(s).getEntryForIndex(i).getXIndex();
                if (x >= left && x <= right) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float d = getResources().getDisplayMetrics().density;
        if (data == null || (data.getXValCount() == 0 && entryCount() == 0)) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.GRAY);
            p.setTextSize(12 * d);
            p.setTextAlign(Paint.Align.CENTER);
            c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        // The ranges are taken from the data again at every draw, so entries added to the data
        // show without notifyDataSetChanged; the library keeps the ranges from its last
        // notifyDataSetChanged and needs that call after the data changes.
        calcMinMax();
        Paint xText = xAxis.textPaint(d);
        float left = getPaddingLeft() + 8 * d, right = getWidth() - getPaddingRight() - 8 * d;
        float top = getPaddingTop() + 8 * d, bottom = getHeight() - getPaddingBottom() - (8 + extraBottomOffset) * d;
        if (axisLeft.showsLabels()) {
            left += labelWidth(axisLeft, d) + axisLeft.getXOffset() * d;
        }
        if (axisRight.showsLabels()) {
            right -= labelWidth(axisRight, d) + axisRight.getXOffset() * d;
        }
        if (xAxis.showsLabels()) {
            float h = xText.getTextSize() + xAxis.getYOffset() * d;
            if (xAxis.isAtBottom()) {
                bottom -= h;
            } else {
                top += h;
            }
        }
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        if (drawGridBackground) {
            Paint p = new Paint();
            p.setColor(Color.rgb(240, 240, 240));
            c.drawRect(content, p);
        }
        drawYAxis(c, axisLeft, true, d);
        drawYAxis(c, axisRight, false, d);
        drawXAxis(c, xText, d);
        drawLimitLines(c, true, d);
        c.save();
        c.clipRect(content);
        drawData(c, visibleLeft() + phaseX * visibleWidth(), visibleEntryCount() <= maxVisibleValueCount);
        c.restore();
        drawLimitLines(c, false, d);
        if (drawBorders) {
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.DKGRAY);
            c.drawRect(content, p);
        }
        if (description != null && !description.isEmpty()) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(descriptionColor);
            p.setTextSize(descriptionTextSize * d);
            p.setTextAlign(Paint.Align.RIGHT);
            c.drawText(description, getWidth() - getPaddingRight() - 4 * d, getHeight() - getPaddingBottom() - 4 * d, p);
        }
    }

    private float labelWidth(YAxis axis, float d) {
        Paint p = axis.textPaint(d);
        float w = 0;
        for (float v : axis.getLabelValues()) {
            w = Math.max(w, p.measureText(axis.getLabel(v)));
        }
        return w;
    }

    private void drawYAxis(Canvas c, YAxis axis, boolean onLeft, float d) {
        if (!axis.isEnabled()) {
            return;
        }
        Paint p = axis.textPaint(d);
        p.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = onLeft ? content.left - axis.getXOffset() * d : content.right + axis.getXOffset() * d;
        for (float v : axis.getLabelValues()) {
            float y = yPx(axis, v);
            axis.drawGridLine(c, content.left, y, content.right, y, d);
            if (axis.showsLabels()) {
                c.drawText(axis.getLabel(v), labelX, y + p.getTextSize() / 3, p);
            }
        }
        if (axis.isDrawZeroLine() && axis.getAxisMinimum() <= 0 && axis.getAxisMaximum() >= 0) {
            Paint z = new Paint();
            z.setColor(Color.GRAY);
            z.setStrokeWidth(d);
            c.drawLine(content.left, yPx(axis, 0), content.right, yPx(axis, 0), z);
        }
        float x = onLeft ? content.left : content.right;
        axis.drawAxisLine(c, x, content.top, x, content.bottom, d);
    }

    private void drawXAxis(Canvas c, Paint p, float d) {
        if (!xAxis.isEnabled()) {
            return;
        }
        p.setTextAlign(Paint.Align.CENTER);
        float left = visibleLeft();
        int from = (int) Math.max(Math.ceil(left), Math.ceil(xAxis.getAxisMinimum()));
        int to = (int) Math.min(Math.floor(left + visibleWidth()), Math.floor(xAxis.getAxisMaximum()));
        float labelY = xAxis.isAtBottom() ? content.bottom + xAxis.getYOffset() * d + p.getTextSize()
                : content.top - xAxis.getYOffset() * d;
        float lastRight = -Float.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            float x = xPx(i);
            xAxis.drawGridLine(c, x, content.top, x, content.bottom, d);
            if (!xAxis.showsLabels()) {
                continue;
            }
            String label = xAxis.getLabel(i < data.getXValCount() ? data.getXVal(i) : "", i, viewPortHandler);
            float w = label == null ? 0 : p.measureText(label);
            if (w > 0 && x - w / 2 > lastRight) {
                c.drawText(label, x, labelY, p);
                lastRight = x + w / 2 + 4 * d;
            }
        }
        float y = xAxis.isAtBottom() ? content.bottom : content.top;
        xAxis.drawAxisLine(c, content.left, y, content.right, y, d);
    }

    private void drawLimitLines(Canvas c, boolean behindData, float d) {
        for (ChartAxis axis : new ChartAxis[]{xAxis, axisLeft, axisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindData() != behindData) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                if (axis == xAxis) {
                    line.draw(c, content, xPx(line.getLimit()), true, d);
                } else {
                    line.draw(c, content, yPx((YAxis) axis, line.getLimit()), false, d);
                }
            }
        }
    }
}
