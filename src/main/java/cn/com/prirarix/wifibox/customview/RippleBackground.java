/*
 * Draws three filled circles behind the layout's children, each growing from the centre to the
 * shorter half-side while fading. One ValueAnimator, made on the first start and reused after,
 * runs 0 to 1 every three seconds without end. Each update stores the fraction and invalidates,
 * and onDraw turns that fraction into radii and alphas.
 */
package cn.com.prirarix.wifibox.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import cn.com.prirarix.wifibox.R;

/**
 * Layout that draws circles spreading out from its centre behind its children while the ripple
 * animation runs.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction = 0f;
    private boolean mRunning = false;

    public RippleBackground(Context context) {
        super(context);
        init();
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Layouts skip onDraw by default; without this the ripples would never paint.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.appGreen));
    }

    public boolean isRippleAnimationRunning() {
        return mRunning;
    }

    public void startRippleAnimation() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(RIPPLE_DURATION);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        mRunning = true;
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        mRunning = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mRunning, not the animator, decides drawing, so after stop the next frame paints only
        // the children.
        if (!mRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each circle is offset by a third of the cycle. At fraction 0.5 the three get 0.5,
            // 0.833 and 0.167 (wrapped past 1), so one circle starts as another ends.
            float f = (mFraction + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls from 128 at the centre to 0 at full radius; at f = 0.25 it is (int)(128
            // × 0.75) = 96.
            mPaint.setAlpha((int) (128 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, mPaint);
        }
    }
}
