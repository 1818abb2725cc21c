/*
 * Draws a filled ring: an outer disc in the border color, then an inner disc at 95% of its radius
 * in the center color, so the border shows as the outer 5% band. setCircleColor only stores the
 * colors, and onDraw reads them on the next redraw.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SsidFilterCircleView extends View {
	private final String TAG = "QQ";

	private int mBorderColor = -1;
	private int mCenterColor = -1;
	
	public SsidFilterCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCircleColor(int centerColor,int borderColor) {
		mBorderColor = borderColor;
		mCenterColor = centerColor;
	}
	
	private void drawCircle(Canvas canvas) {
		Paint paint = new Paint();
		if (mBorderColor != -1) {
			paint.setColor(mBorderColor);
		}else {
			paint.setColor(0xff8BC5BA);
		}
		paint.setStyle(Paint.Style.FILL);
		int mCanvasWidth = canvas.getWidth();
		int mCanvasHeight = canvas.getHeight();

		int cx = mCanvasWidth / 2;
		int cy = mCanvasHeight / 2;

		// The radius comes from the height alone and the circle is centered, so for example a
		// height of 100 gives radius 50 and an inner radius of (int) 47.5 = 47.
		int radius = (int) (mCanvasHeight / 2.0f); // 获得半径
		canvas.drawCircle(cx, cy, radius, paint);
		
		radius = (int) (radius * 0.95);
		if (mCenterColor != -1) {
			paint.setColor(mCenterColor);
		}else {
			paint.setColor(0xffffffff);
		}
		canvas.drawCircle(cx, cy, radius, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCircle(canvas);
	}
}
