// Stand-in for dinuscxj CircleProgressBar (com.dinuscxj.progressbar), written from the app's calls only.
package com.dinuscxj.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the background colour all round, and over it, from the top clockwise, an arc for
 * progress/max that shades from the start colour to the end colour.
 */
public class CircleProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private int mMax = 100;
    private int mProgress;
    private int mProgressStartColor = Color.parseColor("#1AA35A");
    private int mProgressEndColor = Color.parseColor("#1AA35A");
    private int mProgressBackgroundColor = Color.parseColor("#E0E0E0");
    private ValueAnimator mAnimator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs argument only reaches View, so XML attributes such as stroke width, colours and
     * style have no effect in this stub, while the library reads them in this constructor.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        mMax = Math.max(max, 1);
        invalidate();
    }

    public void setProgress(int progress) {
        cancelAnimation();
        applyProgress(progress);
    }

    /** Moves to the new progress, animating from the current one when animate is true. */
    public void setProgress(int progress, boolean animate) {
        cancelAnimation();
        if (!animate) {
            applyProgress(progress);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mProgress, progress);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public int getProgressStartColor() {
        return mProgressStartColor;
    }

    public void setProgressStartColor(int color) {
        mProgressStartColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        mProgressEndColor = color;
        invalidate();
    }

    public int getProgressBackgroundColor() {
        return mProgressBackgroundColor;
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        invalidate();
    }

    private void applyProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Only a plain ring is drawn, with no text, while the library also writes the progress in the
     * middle, by default as a percentage.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2 - half;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setShader(null);
        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);

        if (mProgress > 0) {
            SweepGradient shader = new SweepGradient(cx, cy, mProgressStartColor, mProgressEndColor);
            mMatrix.setRotate(-90, cx, cy);
            shader.setLocalMatrix(mMatrix);
            mPaint.setShader(shader);
            canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
        }
    }
}
