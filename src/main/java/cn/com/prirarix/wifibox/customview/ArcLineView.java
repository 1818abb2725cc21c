/*
 * Draws a gauge-style arc whose circle is centred on the view's bottom edge, so only the upper
 * half can be seen. onMeasure sizes the bounding oval and builds the gradient from the measured
 * size. onDraw paints a light blue outline ring and lays the gradient arc over it. setData moves
 * the arc to a new angle through a ValueAnimator that rewrites sweepAngle and redraws on every
 * frame.
 */
package cn.com.prirarix.wifibox.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Util;

import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * 带渐变的圆弧指示
 */
public class ArcLineView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float canvasWidth;
    private float canvasHeight;
    /**
     * Arc length in degrees, running clockwise from the 180° point at the left end; a value of 180
     * reaches the right end of the visible half.
     */
    private float sweepAngle = 0;
    private int strokeWidth = Util.dip2px(getContext(), 8);
    private float radius;
    private int[] colors = {ColorTemplate.rgb("#47c2ff"), ColorTemplate.rgb("#3370ff")};
    private SweepGradient sweepGradient;
    private ValueAnimator progressAnimator;

    public ArcLineView(Context context) {
        super(context);
    }

    public ArcLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置动画的动画变化
     */
    private void setAnimation(float startProgress, float endProgress, int duration) {

        // Cancelling the running animator first keeps two animators from writing sweepAngle in
        // turns.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(startProgress, endProgress);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ArcLineView.this.sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取画布的宽高
        canvasWidth = getMeasuredWidth();
        canvasHeight = getMeasuredHeight();
        //计算圆的半径
        radius = canvasHeight > canvasWidth / 2 ? canvasWidth / 2 : canvasHeight;
        // The oval is centred at (width/2, height) and inset by half the stroke on the top and
        // sides, so the stroke stays inside the view; with 400 x 150 and an 8 px stroke it spans
        // 54 to 346 horizontally and 4 to 300 vertically.
        int paddingLeft, paddingTop, paddingRight, paddingBottom;
        paddingLeft = paddingTop = paddingRight = paddingBottom = 0;

        //计算RectF中的四个数字
        oval.set(paddingLeft + strokeWidth / 2 + canvasWidth / 2 - radius, paddingTop + strokeWidth / 2 + canvasHeight - radius,
                paddingRight + canvasWidth / 2 + radius - strokeWidth / 2, paddingBottom + canvasHeight + radius);
        //创建渐变
        sweepGradient = new SweepGradient(canvasWidth / 2, canvasHeight, colors, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //重置画布背景为白色
        canvas.drawColor(getResources().getColor(R.color.white));
        // reset clears the shader set at the end of the previous draw, which would otherwise also
        // colour the outline ring with the gradient.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        //细线笔宽度
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.light_blue));
        //画细线轮廓
        canvas.drawArc(oval, sweepAngle + 180, 360, false, mPaint);
        //设置渐变
        mPaint.setShader(sweepGradient);
        //绘制渐变的圆弧
        canvas.drawArc(oval, 180, sweepAngle, false, mPaint);
    }

    /**
     * Animates from the current angle, so a call made mid-animation continues from where the arc
     * is; every call takes 1000 ms whatever the distance.
     */
    public void setData(float sweepAngle) {
        setAnimation(this.sweepAngle, sweepAngle, 1000);
    }
}
