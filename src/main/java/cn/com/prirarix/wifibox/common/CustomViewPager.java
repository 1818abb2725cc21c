/*
 * A ViewPager whose swipe paging can be turned off, and which can refuse to stay on page 1 or on
 * page 0 while a flag is set. When noScroll is true, which is the default, both touch hooks return
 * false, so pages change only through setCurrentItem. When testEx is set, a move to page 1 is sent
 * back to page 0. When textIn is set, a move to page 0 is sent back to page 1. Each redirect also
 * shows a long toast from a string resource, so the flags must be set before the page change they
 * are meant to block.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;

/**
 * Description : 自定义ViewPager
 */

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so a new pager ignores swipes until setNoScroll(false) is called.
     */
    private boolean noScroll = true;
    private boolean testEx = false; //为true时禁止切换到第1页
    private boolean textIn = false; //为true时禁止切换到第0页

    private Context mContext;

    public CustomViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setTextIn(boolean textIn) {

        this.textIn = textIn;
    }

    public void setTestEx(boolean testEx) {

        this.testEx = testEx;
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    //去除页面切换时的滑动翻页效果
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the event unconsumed, so the pager never
        // starts a drag.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    //去除页面切换时的滑动翻页效果
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking the gesture away from its child views.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    /**
     * 监听ViewPager页面切换，在对应的地方切回
     *
     * @param item   页面
     * @param smooth 是否具有滑动效果
     */
    @Override
    public void setCurrentItem(int item, boolean smooth) {
        // The super call runs first, so the blocked page is briefly selected before the jump back.
        // For example, with testEx true, setCurrentItem(1, true) selects page 1 and then calls
        // setCurrentItem(0), which uses the one-argument overload.
        super.setCurrentItem(item, smooth);
        if (testEx && item == 1) {
            setCurrentItem(0);
            Toast.makeText(mContext, mContext.getString(R.string.speedtest_external_ing), Toast.LENGTH_LONG).show();
        } else if (textIn && item == 0) {
            setCurrentItem(1);
            Toast.makeText(mContext, mContext.getString(R.string.speedtest_internal_ing), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Works the same way as the two-argument form. The redirect re-enters this overload, so
        // its target page is checked against the flags again.
        super.setCurrentItem(item);
        if (testEx && item == 1) {
            setCurrentItem(0);
            Toast.makeText(mContext, mContext.getString(R.string.speedtest_external_ing), Toast.LENGTH_LONG).show();
        } else if (textIn && item == 0) {
            setCurrentItem(1);
            Toast.makeText(mContext, mContext.getString(R.string.speedtest_internal_ing), Toast.LENGTH_LONG).show();
        }
    }
}
