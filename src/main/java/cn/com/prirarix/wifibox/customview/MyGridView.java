/*
 * Lets a screen react to a tap on empty grid space, where no item lies, through an
 * OnTouchBlankPositionListener. onTouchEvent maps the touch point to an item position. When the
 * finger lifts at INVALID_POSITION, the listener's answer is returned instead of running the
 * normal GridView handling. Without a listener, every event goes to super.
 */
package cn.com.prirarix.wifibox.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    // Blank Position Touch Listener
    private OnTouchBlankPositionListener mTouchBlankPosListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @param listener The callback that will run
     */
    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {

        if (mTouchBlankPosListener != null) {
            if (!isEnabled()) {
                // A disabled grid still consumes the touch when it is clickable or long-clickable,
                // but the listener is not called.
                return isClickable() || isLongClickable();
            }

            int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // Only the lift position is checked, so a press that starts on an item and ends on
            // blank space also counts. The listener's return value becomes this method's result.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && motionPosition == INVALID_POSITION) {
                return mTouchBlankPosListener.onTouchBlankPosition();
            }
        }

        return super.onTouchEvent(event);
    }

    public interface OnTouchBlankPositionListener {

        /**
         * @return true if the callback consumed the touch, false otherwise
         */
        boolean onTouchBlankPosition();
    }

}
