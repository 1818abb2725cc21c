/*
 * Animates a view's layout height from its height at construction to a target height. Each frame,
 * applyTransformation writes an interpolated height into the layout params and requests layout.
 * initialize fixes a 25 ms linear timing and adds a listener that writes the exact target when the
 * animation ends.
 */
package cn.com.prirarix.wifibox.customview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import cn.com.prirarix.wifibox.utils.Log;

public class ResizeAnimation extends Animation {
    final int targetHeight;
    View view;
    final int startHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // Read at construction, so the view should already be laid out; before layout getHeight
        // returns 0 and the animation grows from zero.
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Frames at time 0 are skipped, which leaves the height unchanged until the first real
        // step.
        if (interpolatedTime > 0) {
            Log.d("QQ", "interpolatedTime" + interpolatedTime);
            // Linear step: from 100 to 300 at time 0.5 gives 200. The int cast truncates toward
            // zero.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // initialize runs when the animation starts, so these settings replace any duration,
        // offset, interpolator or listener a caller set earlier.
        setDuration(25);
        setStartOffset(1);
        setInterpolator(new LinearInterpolator());
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // Writing targetHeight here makes the final height exact even when the last
                // frame's value was truncated.
                view.getLayoutParams().height = targetHeight;
                view.requestLayout();
            }
        });
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
