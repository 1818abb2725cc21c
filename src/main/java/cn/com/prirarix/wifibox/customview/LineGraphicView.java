/*
 * Plots signal values in dBm as a smoothed curve on a white background. The chart has dashed grid
 * lines labelled from -20 to -120, a grey shadow copy of the curve, and a dot at each data point.
 * setData copies both lists, and onDraw reads yRawData directly, so setData must be called before
 * the view is first drawn. The x strings are only kept for getxRawDatas and are not drawn.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.Util;

import java.util.ArrayList;

public class LineGraphicView extends View {

    //存放Y轴X轴数据和X轴点的x位置和Y点的Y位置
    private ArrayList<Integer> yRawData;
    private ArrayList<String> xRawDatas;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Integer> xPosList = new ArrayList<>();
    private Rect targetRect = new Rect();


    private Path path = new Path();
    private DashPathEffect dashPathEffect = new DashPathEffect(new float[]{4, 2}, 1);

    public LineGraphicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LineGraphicView(Context context) {
        this(context, null);
    }

    public ArrayList<Integer> getyRawData() {
        return yRawData;
    }

    public ArrayList<String> getxRawDatas() {
        return xRawDatas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.white));
        float mViewWidth = canvas.getWidth();
        float mViewHeight = canvas.getHeight();

        // The left 1/7.5 of the width holds the axis labels. The rest is cut into 20 steps, so
        // points from the 22nd onward fall past the right edge.
        float axisWidth = (float) (mViewWidth / 7.5);
        //每一格宽度
        float widthStep = (mViewWidth - axisWidth) / 20;
        //y轴每个数据间间隔
        float heightStep = mViewHeight / 11;

        //画虚线
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        int strokeWidth = CommonUtil.dip2px(getContext(), 1);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(getResources().getColor(R.color.GrayEb));
        mPaint.setPathEffect(dashPathEffect);
        for (int i = 0; i <= 10; i++) {
            if (i % 2 == 0) {
                path.reset();
                path.moveTo(axisWidth, (i + 0.5f) * heightStep);
                path.lineTo(mViewWidth, (i + 0.5f) * heightStep);
                canvas.drawPath(path, mPaint);
            }
        }
        //重新设置画笔
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1.5f);
        float textSize = getResources().getDimension(R.dimen.textSizeMini);
        mPaint.setTextSize(textSize);
        mPaint.setColor(getResources().getColor(R.color.Dark5c));
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        mPaint.setTextAlign(Paint.Align.CENTER);

        //画Y轴文字
        for (int i = 0; i <= 10; i++) {
            if (i % 2 == 0) {
                // Each label box spans slot i, from i·heightStep to (i+1)·heightStep, so its
                // centre lies on that slot's grid line.
                targetRect.set(0, (int) ((i + 0.5 - 0.5) * heightStep),
                        (int) (axisWidth),
                        (int) ((i + 0.5f + 0.5) * heightStep));
                int baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                // Even i from 0 to 10 yields labels -20, -40 … -120 from top to bottom.
                canvas.drawText(String.valueOf(((10 - i) * 10) - 120), targetRect.centerX(), baseline, mPaint);
            }

        }
        //计算数据点的x位置
        xPosList.clear();
        for (int i = 0; i < yRawData.size(); i++) {
            xPosList.add((int) (axisWidth + i * widthStep));
        }

        //计算数据点和阴影点
        Point[] points = new Point[yRawData.size()];
        Point[] pointsShadow = new Point[yRawData.size()];
        for (int i = 0; i < yRawData.size(); i++) {
            // offset_y maps -20 dBm to 0 and -120 to 100. The y formula then places the point
            // between the first and last grid lines. With height 1100 (heightStep 100), -60 gives
            // 1000·0.4 + 50 = 450, exactly the -60 grid line.
            final int offset_y = (int) (-20 - yRawData.get(i));
            final int y = (int) ((mViewHeight - heightStep) * ((float) offset_y / 100) + heightStep * 0.5);
            points[i] = new Point(xPosList.get(i), y);
            // The shadow copy is shifted 10px left and 20px down.
            pointsShadow[i] = new Point(xPosList.get(i) - 10, y + 20);
        }
        //画阴影
        {
            mPaint.reset();
            mPaint.setColor(getResources().getColor(R.color.shadow_dark));
            mPaint.setStrokeWidth(Util.dip2px(getContext(), 3));
            mPaint.setStyle(Paint.Style.STROKE);

            int length = pointsShadow.length - 1;
            for (int i = 0; i < length; i++) {
                Point temp = pointsShadow[i];
                Point temp2 = pointsShadow[i + 1];

                // Both control points sit at the horizontal midpoint, each at its own endpoint's
                // height. Every segment therefore leaves and enters its points with a horizontal
                // tangent, joining into a smooth S-shaped curve.
                final int midPointX = (temp.x + temp2.x) / 2;
                Point controlPoint1 = new Point();
                Point controlPoint2 = new Point();
                controlPoint1.y = temp.y;
                controlPoint1.x = midPointX;

                controlPoint2.y = temp2.y;
                controlPoint2.x = midPointX;

                Path path = new Path();
                path.moveTo(temp.x, temp.y);
                path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, temp2.x, temp2.y);
                canvas.drawPath(path, mPaint);
            }
        }
        //画曲线
        {
            //信号值为-120的线段画成虚线
            int length = points.length - 1;
            for (int i = 0; i < length; i++) {
                Point temp = points[i];
                Point temp2 = points[i + 1];

                final int midPointX = (temp.x + temp2.x) / 2;
                Point controlPoint1 = new Point();
                Point controlPoint2 = new Point();
                controlPoint1.y = temp.y;
                controlPoint1.x = midPointX;

                controlPoint2.y = temp2.y;
                controlPoint2.x = midPointX;

                Path path = new Path();
                path.moveTo(temp.x, temp.y);
                path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, temp2.x, temp2.y);
                mPaint.reset();
                mPaint.setColor(getResources().getColor(R.color.curveBlue));
                mPaint.setStrokeWidth(Util.dip2px(getContext(), 3));
                mPaint.setStyle(Paint.Style.STROKE);
                // The dash applies to the segment that starts at a -120 value, that is from point
                // i to point i+1.
                if (yRawData.get(i) == -120)
                    mPaint.setPathEffect(dashPathEffect);
                canvas.drawPath(path, mPaint);
            }
        }


        // The dots reuse the last curve paint, with a radius of half the 3dp stroke. With a single
        // value no segment is drawn, so the dot keeps the shadow paint's colour.
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < points.length; i++) {
            canvas.drawCircle(points[i].x, points[i].y, mPaint.getStrokeWidth() / 2, mPaint);
        }
    }

    public void setData(ArrayList<Integer> dataList, ArrayList<String> timeList) {
        // Both lists are copied, so later changes to the caller's lists don't reach the chart. The
        // method does not redraw; a new draw is needed to show new data.
        xRawDatas = new ArrayList<>(timeList);
        yRawData = new ArrayList<>(dataList);
    }


}
