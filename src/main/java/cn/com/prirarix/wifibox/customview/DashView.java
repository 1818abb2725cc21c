/*
 * Draws a single dashed horizontal line through the vertical middle of the view. The paint is set
 * up once in the constructor and reused by every onDraw. onMeasure records the spec sizes, and
 * drawHorizontalLine uses them as the line's length and height.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;

public class DashView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int heightSize;
    private int widthSize;

    public DashView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 1dp converted to pixels. The dash pattern is 4px drawn then 2px gap,
        // starting at phase 0.
        mPaint.setStrokeWidth(CommonUtil.dip2px(context, 1));
        mPaint.setColor(getResources().getColor(R.color.GrayEb));
        mPaint.setPathEffect(new DashPathEffect(new float[] { 4, 2 }, 0));
    }

    public DashView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the raw spec sizes. For EXACTLY and AT_MOST specs they equal what
        // super.onMeasure picked, so the line spans the width the parent offered.
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHorizontalLine(canvas);

    }

    public void drawHorizontalLine(Canvas canvas) {
        Path path = new Path();
        // heightSize / 2 is integer division: a height of 5 puts the line at y = 2.
        path.moveTo(0, heightSize / 2);
        path.lineTo(widthSize, heightSize / 2);
        canvas.drawPath(path, mPaint);
    }

}
