/*
 * Draws a walking route over a zoomable image. Pins sit at points in image source coordinates, are
 * numbered from 1 in the order they were added, and each consecutive pair is joined by a curve.
 * addPin appends, removeLastPin drops the newest and clearAllPin empties the list, each calling
 * invalidate so that onDraw repaints. For each pin, onDraw converts the point to view coordinates,
 * draws the curve to the next pin, then the icon from initialise and its number below. One Paint
 * is shared and reset before each use.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.Util;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class WalkingTestPinLinkedView extends SubsamplingScaleImageView {
    /**
     * Type codes for addPin, which initialise maps to the blue, green and red pin drawables.
     */
    public static final int PIN_BLUE = 0;
    public static final int PIN_GREEN = 1;
    public static final int PIN_RED = 2;

    private List<MyPin> pinList = new ArrayList<>();

    private Bitmap pin;
    private Paint mPaint;

    public WalkingTestPinLinkedView(Context context) {
        this(context, null);
    }

    public WalkingTestPinLinkedView(Context context, AttributeSet attr) {
        super(context, attr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void addPin(PointF point, int type) {
        MyPin mpc = new MyPin(point, type);
        pinList.add(mpc);
        invalidate();
    }

    public void removeLastPin() {
        if (pinList.size() > 0) {
            // An empty list is left alone, so calling this with no pins has no effect.
            pinList.remove(pinList.size() - 1);                             // 删除最后一个PIN
            invalidate();
        }
    }

    public void clearAllPin() {
        pinList.clear();
        invalidate();
    }

    public void releaseView() {
        pinList.clear();
        recycle();
    }

    private void initialise(int type) {
        if (type == PIN_BLUE)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_blue);
        else if (type == PIN_GREEN)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_green);
        else if (type == PIN_RED)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_red);
        // Every icon is scaled to an 18 dp square, whatever the drawable's own size.
        pin = Bitmap.createScaledBitmap(pin, CommonUtil.dip2px(getContext(), 18), CommonUtil.dip2px(getContext(), 18), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady() || pinList == null || pinList.size() <= 0)
            return;
        for (int i = 0; i < pinList.size(); i++) {
            // Each pin except the last draws the curve to the next pin before drawing its own
            // icon, so icons are painted over the lines.
            if (i + 1 < pinList.size()) {
                //设置贝塞尔曲线的参数
                PointF prePin = sourceToViewCoord(pinList.get(i).getSpin());                                        //上个点的坐标
                PointF curPin = sourceToViewCoord(pinList.get(i + 1).getSpin());                                    //当前点的坐标
                // Both control points share the midpoint x, the first at the start's y and the
                // second at the end's y, so the curve leaves and enters level. For (0, 0) to (100,
                // 50), the controls are (50, 0) and (50, 50).
                float thirdPointX = (prePin.x + curPin.x) / 2;                                                  //计算控制点、第三点、第四点
                PointF thirdPoint = new PointF();
                PointF fourPoint = new PointF();
                thirdPoint.y = prePin.y;
                thirdPoint.x = thirdPointX;
                fourPoint.y = curPin.y;
                fourPoint.x = thirdPointX;
                //设置路径
                Path path = new Path();
                path.moveTo(prePin.x, prePin.y);
                path.cubicTo(thirdPoint.x, thirdPoint.y, fourPoint.x, fourPoint.y, curPin.x, curPin.y);
                // reset clears the text, shadow and other settings left by the previous pin's
                // label before the stroke settings are applied.
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(getResources().getColor(R.color.curveBlue));
                mPaint.setStrokeWidth(Util.dip2px(getContext(), 3));
                mPaint.setStyle(Paint.Style.STROKE);                                                                //画笔的属性都应该在绘画前设置好
                canvas.drawPath(path, mPaint);                                                               //画线段
            }
            PointF sPin = new PointF();
            sPin.set(pinList.get(i).getSpin());
            // The bitmap is decoded again for every pin, since pins can differ in type.
            initialise(pinList.get(i).getType());
            PointF vPin = sourceToViewCoord(sPin);
            int dw = pin.getWidth();
            int dh = pin.getHeight();
            float vx = vPin.x - dw / 2;
            // For a 36 px icon at view point (100, 200), drawing starts at (82, 164).
            float vy = vPin.y - dh;//锚点在图标的底部中间
            mPaint.reset();
            mPaint.setAntiAlias(true);
            canvas.drawBitmap(pin, vx, vy, mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(0);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // A white shadow with radius 10 around the number keeps it readable over the image.
            mPaint.setShadowLayer(10, 0, 0, getResources().getColor(R.color.white));
            mPaint.setColor(getResources().getColor(R.color.curveBlue));
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeBigMedium));
            // The number sits below the point by the icon height plus 7 dp, and i + 1 makes the
            // numbering start at 1.
            canvas.drawText(String.valueOf(i + 1), vx + dw / 2, vPin.y + dh + CommonUtil.dip2px(getContext(), 7), mPaint);
        }
    }

    public class MyPin {
        private PointF spin = new PointF();
        private int type;

        public MyPin(PointF spin, int type) {
            // Copies the values into its own PointF, so later changes to the caller's point leave
            // the pin in place.
            this.spin.set(spin);
            this.type = type;
        }

        public PointF getSpin() {
            return spin;
        }

        public int getType() {
            return type;
        }
    }
}
