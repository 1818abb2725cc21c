/*
 * Overlays an image with a thin rectangular outline that can be shown or cleared. The two public
 * methods only set the four edge coordinates and request a redraw, and onDraw draws the four lines
 * from them on top of the image.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.com.prirarix.wifibox.R;

/*
 * 干扰频谱中用一个边框表示explorer提供的范围
 */

public class BorderView extends AppCompatImageView {

    private float left = 0;
    private float top = 0;
    private float right = 0;
    private float bottom = 0;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绘制边框
     */
    public void drawBorderRect() {
        // Uses the current size, so it has effect only after layout; a 200 x 100 view gets edges
        // at x 5 and 195 and at y 5 and 95.
        left = 5;
        top = 5;
        right = getWidth() - (int) 5;
        bottom = getHeight() - 5;
        invalidate();
    }

    public void cleanBorder() {
        // Zeroing every edge collapses all four lines to the point (0,0), which hides the border.
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.interfereBg));
        paint.setStrokeWidth(3);
        //左上-右上
        canvas.drawLine(left, top, right, top, paint);
        //左上-左下
        canvas.drawLine(left, top, left, bottom, paint);
        //左下-右下
        canvas.drawLine(left, bottom, right, bottom, paint);
        //右上-右下
        canvas.drawLine(right, top, right, bottom, paint);
    }

}
