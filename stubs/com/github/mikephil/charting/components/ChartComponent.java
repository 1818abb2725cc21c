// Stand-in for the MPAndroidChart 2.x API, written from the app's calls (not from the library's source).
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

/** What axes, legend and limit lines share: on/off, text colour and size (dp), offsets (dp). */
public abstract class ChartComponent {

    private boolean enabled = true;
    private int textColor = Color.DKGRAY;
    private float textSize = 10f;
    private float xOffset = 5f;
    private float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float sizeDp) {
        textSize = sizeDp;
    }

    public void setXOffset(float offsetDp) {
        xOffset = offsetDp;
    }

    public void setYOffset(float offsetDp) {
        yOffset = offsetDp;
    }

    // read by the chart when it draws

    public boolean isEnabled() {
        return enabled;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    /** A paint for this component's text. */
    public Paint textPaint(float density) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(textColor);
        p.setTextSize(textSize * density);
        return p;
    }
}
