/*
 * A RelativeLayout that watches touches on their way to its children. Any touch left of a
 * right-hand strip slides the view registered through setView off to the right over 300 ms and
 * hides it. The event is never consumed here, so children still receive it. The context must be an
 * Activity, because it is cast to read the screen width.
 */
package cn.com.prirarix.wifibox.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.com.prirarix.wifibox.R;

/**
 * 主页的相对布局，加了一个拦截方法(需要结合设置的方法一起使用)
 */
public class MainRelativeLayout extends RelativeLayout {
	public final static int SLIDERIGHT_ANIMATION_TIME = 300;
	private View mView;

	private int mWidth;

	private Context mContext;

	public MainRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mWidth = getResources().getDimensionPixelOffset(R.dimen.mainre_lativelayout_width);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The screen width is read again on every intercepted event, so it follows rotation.
		DisplayMetrics mDm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDm);
		int mScreenWidth = mDm.widthPixels;

		// With a screen width of 1080 and mWidth 300, touches with x below 780 hide the panel.
		// ev.getX is relative to this layout, so the strip lines up with the screen edge only when
		// the layout starts at the screen's left edge.
		if (ev.getX() < mScreenWidth - mWidth) {
			if (mView != null && mView.getVisibility() == View.VISIBLE) {
				TranslateAnimation mAnimation = new TranslateAnimation(0, mWidth, 0, 0);
				mAnimation.setDuration(SLIDERIGHT_ANIMATION_TIME);
				mAnimation.setStartOffset(0);
				mView.startAnimation(mAnimation);
				mView.setVisibility(View.GONE);
			}

		}

		// Handing the event to super leaves the default interception behaviour unchanged.
		return super.onInterceptTouchEvent(ev);
	}

	public void setView(View mView) {
		this.mView = mView;
	}

}
