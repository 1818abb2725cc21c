// Stand-in for custom-swipelistview (com.xyczero.customswipelistview), written from the app's calls only.
package com.xyczero.customswipelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Builds each row of a CustomSwipeListView from two views: the item view, and under it the view that
 * a left swipe reveals. Subclasses make and fill both; the data is a list held here.
 */
public abstract class CustomSwipeBaseAdapter<T> extends BaseAdapter implements OnUndoActionListener {

    protected Context mContext;
    private List<T> mAdapterData;
    private T mLastRemovedItem;
    private int mLastRemovedPosition = -1;

    public CustomSwipeBaseAdapter(Context context) {
        mContext = context;
    }

    public List<T> getAdapterData() {
        return mAdapterData;
    }

    public void setAdapterData(List<T> adapterData) {
        mAdapterData = adapterData;
    }

    protected abstract void bindItemView(View view, Context context, int position);

    protected abstract void bindSwipeLeftView(View view, Context context, int position);

    protected abstract View newItemView(Context context, int position, ViewGroup parent);

    protected abstract View newSwipeLeftView(Context context, int position, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeRow row;
        if (convertView instanceof SwipeRow) {
            row = (SwipeRow) convertView;
        } else {
            row = new SwipeRow(mContext);
            row.swipeLeftView = newSwipeLeftView(mContext, position, row);
            row.itemView = newItemView(mContext, position, row);
            row.addView(row.swipeLeftView);
            row.addView(row.itemView);
        }
        row.close(0);
        bindItemView(row.itemView, mContext, position);
        bindSwipeLeftView(row.swipeLeftView, mContext, position);
        return row;
    }

    /** Removes the row swiped away to the right; it can be put back by onUndoAction. */
    void removeSwipedItem(int position) {
        mLastRemovedItem = mAdapterData.remove(position);
        mLastRemovedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onUndoAction() {
        if (mLastRemovedPosition >= 0) {
            mAdapterData.add(Math.min(mLastRemovedPosition, mAdapterData.size()), mLastRemovedItem);
            mLastRemovedItem = null;
            mLastRemovedPosition = -1;
            notifyDataSetChanged();
        }
    }

    /** One row: the swipe-left view, hidden until opened, under the item view. */
    static class SwipeRow extends FrameLayout {

        View itemView;
        View swipeLeftView;

        SwipeRow(Context context) {
            super(context);
        }

        /** Slides the item view out to the left and shows the swipe-left view. */
        void open(int duration) {
            swipeLeftView.setVisibility(VISIBLE);
            itemView.animate().translationX(-getWidth()).setDuration(duration);
        }

        /** Brings the item view back and hides the swipe-left view. */
        void close(int duration) {
            itemView.animate().cancel();
            if (duration <= 0) {
                itemView.setTranslationX(0);
                swipeLeftView.setVisibility(INVISIBLE);
                return;
            }
            itemView.animate().translationX(0).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    swipeLeftView.setVisibility(INVISIBLE);
                }
            });
        }

        boolean isOpen() {
            return swipeLeftView.getVisibility() == VISIBLE;
        }
    }
}
