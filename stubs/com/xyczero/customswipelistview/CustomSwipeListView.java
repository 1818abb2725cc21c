// Stand-in for custom-swipelistview (com.xyczero.customswipelistview), written from the app's calls only.
package com.xyczero.customswipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows (built by a CustomSwipeBaseAdapter) can be swiped sideways. A left swipe
 * reveals the row's swipe-left view (a right swipe or a touch on another row hides it again); a right
 * swipe on a closed row removes the item from the adapter and tells the remove listener.
 */
public class CustomSwipeListView extends ListView {

    public interface RemoveItemCustomSwipeListener {

        void onRemoveItemListener(int position);
    }

    private RemoveItemCustomSwipeListener mRemoveItemCustomSwipeListener;
    private boolean mSwipeItemLeftEnable = true;
    private boolean mSwipeItemRightEnable = true;
    private int mAnimationLeftDuration;
    private int mAnimationRightDuration;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;
    private CustomSwipeBaseAdapter.SwipeRow mOpenRow;

    public CustomSwipeListView(Context context) {
        this(context, null);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveItemCustomSwipeListener(RemoveItemCustomSwipeListener listener) {
        mRemoveItemCustomSwipeListener = listener;
    }

    public void setSwipeItemLeftEnable(boolean enable) {
        mSwipeItemLeftEnable = enable;
    }

    public void setSwipeItemRightEnable(boolean enable) {
        mSwipeItemRightEnable = enable;
    }

    public void setAnimationLeftDuration(int duration) {
        mAnimationLeftDuration = duration;
    }

    public void setAnimationRightDuration(int duration) {
        mAnimationRightDuration = duration;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mOpenRow != null && mOpenRow != rowAt(mDownPosition)) {
                    mOpenRow.close(mAnimationLeftDuration);
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startSwipe(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    mSwiping = false;
                    finishSwipe(ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A sideways move on a row starts a swipe; the list's own scroll/click handling is cancelled. */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mDownPosition == INVALID_POSITION || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        mSwiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void finishSwipe(float dx) {
        final CustomSwipeBaseAdapter.SwipeRow row = rowAt(mDownPosition);
        if (row == null || Math.abs(dx) < Math.max(2 * mTouchSlop, getWidth() / 6)) {
            return;
        }
        if (dx < 0) {
            if (mSwipeItemLeftEnable && !row.isOpen()) {
                row.open(mAnimationLeftDuration);
                mOpenRow = row;
            }
        } else if (row.isOpen()) {
            row.close(mAnimationLeftDuration);
            mOpenRow = null;
        } else if (mSwipeItemRightEnable) {
            final int position = mDownPosition;
            row.itemView.animate().translationX(getWidth()).setDuration(mAnimationRightDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof CustomSwipeBaseAdapter) {
                        ((CustomSwipeBaseAdapter<?>) adapter).removeSwipedItem(position);
                    }
                    if (mRemoveItemCustomSwipeListener != null) {
                        mRemoveItemCustomSwipeListener.onRemoveItemListener(position);
                    }
                }
            });
        }
    }

    private CustomSwipeBaseAdapter.SwipeRow rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof CustomSwipeBaseAdapter.SwipeRow ? (CustomSwipeBaseAdapter.SwipeRow) child : null;
    }
}
