/*
 * Draws pin or access-point icons over a zoomable image at points given in the image's source
 * coordinates. Pins are held in pinList as myPinClass entries, each a point plus an icon type.
 * addPin, drawPinList, deletePin and clearAllPin change the list and call invalidate so that
 * onDraw repaints. onDraw chooses one of two modes from isAP: icons alone, or pins numbered from
 * start_number + 1 and joined by lines in list order. For each pin it calls initialise to decode
 * and halve the bitmap for that pin's type.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.MpPicCoord;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyPinView extends SubsamplingScaleImageView {
    /**
     * Icon type codes stored per pin. initialise maps each of these to a drawable and returns
     * early for 0.
     */
    public static final int green_ap = 4;
    public static final int blue_ap = 3;
    public static final int blue_pin = 5;
    public static final int green_pin = 6;
    public static final int red_pin = 7;

    private List<myPinClass> pinList = new ArrayList<>();

    private Bitmap pin;
    /**
     * type is still 0 when the constructor calls initialise, so no bitmap is loaded at
     * construction. isAP only takes effect on later draws.
     */
    private int type;
    private boolean isAP;
    /**
     * Offset for pin labels: with 2, the first pin is labelled 3.
     */
    private int start_number = 0;

    public void setType(int type) {
        this.type = type;
    }

    public void setIsAP(boolean isAP) {
        this.isAP = isAP;
    }

    public void setStart_number(int start_number) {
        this.start_number = start_number;
    }

    public List<myPinClass> getPinList() {
        return pinList;
    }

    public MyPinView(Context context) {
        this(context, null);
    }

    public MyPinView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise(type);
    }

    public void drawPinList(ArrayList<MpPicCoord> data) {
        for (MpPicCoord temp : data) {
            // myPinClass copies the point's values, so later changes to the MpPicCoord point do
            // not move the pin.
            myPinClass mpc = new myPinClass(temp.getPointF(), temp.getResult());
            pinList.add(mpc);
            invalidate();
        }
    }

    public void addPin(PointF point, int ap_type) {
        myPinClass mpc = new myPinClass(point, ap_type);
        pinList.add(mpc);
        invalidate();
    }

    public void deletePin(int index) {
        // index has to be within the list, or List.remove throws IndexOutOfBoundsException.
        pinList.remove(index);
        invalidate();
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
        if (type == 0) return;
        if (type == green_ap)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_ap_green);
        else if (type == blue_ap)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_ap_blue);
        else if (type == blue_pin)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_blue);
        else if (type == green_pin)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_green);
        else if (type == red_pin)
            pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_pin_red);

        // Integer halving: a 60 x 80 icon becomes 30 x 40, and pin is replaced by the scaled copy.
        int dw = pin.getWidth() / 2;
        int dh = pin.getHeight() / 2;
        pin = Bitmap.createScaledBitmap(pin, dw, dh, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the base view reports the image ready, since sourceToViewCoord
        // depends on its scale and offset.
        if (!isReady() || pinList.size() <= 0)
            return;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (pinList == null) return;
        if (isAP) {
            for (int i = 0; i < pinList.size(); i++) {
                PointF sPin = pinList.get(i).getSpin();
                initialise(pinList.get(i).getAp_type());
                if (sPin == null) continue;
                PointF vPin = sourceToViewCoord(sPin);
                // Puts the icon's bottom centre on the point: a 30 x 40 icon at view point (100,
                // 200) is drawn from (85, 160).
                float vX = vPin.x - pin.getWidth() / 2;
                float vY = vPin.y - pin.getHeight();
                canvas.drawBitmap(pin, vX, vY, paint);
            }
        } else {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            int start_Num = start_number + 1;
            for (int i = 0; i < pinList.size(); i++) {

                PointF sPin = new PointF();
                sPin.set(pinList.get(i).getSpin());
                // pin is reloaded for every entry because entries can have different types.
                initialise(pinList.get(i).getAp_type());
                PointF vPin = sourceToViewCoord(sPin);
                int dw = pin.getWidth();
                int dh = pin.getHeight();

                float vx = vPin.x - dw / 2;
                float vy = vPin.y - dh;
                canvas.drawBitmap(pin, vx, vy, paint);
                // Text size is roughly two fifths of the icon width in integer math: a width of 30
                // gives 15 - 3 = 12.
                textPaint.setTextSize(dw / 2 - dw / 10);
                // The label is centred horizontally and placed a tenth of the icon height below
                // the icon's middle.
                canvas.drawText(start_Num + "", vx + dw / 2, vy + dh / 2 + dh / 10, textPaint);
                start_Num++;

                if (i > 0) {
                    PointF PrePin = sourceToViewCoord(pinList.get(i - 1).getSpin());
                    float pre_vx = PrePin.x;
                    float pre_vy = PrePin.y;
                    // Joins the previous pin's point to this one, both raised by a twentieth of
                    // the icon height, so the pins read as a path in list order.
                    canvas.drawLine(pre_vx, pre_vy - dh / 20, vPin.x, vPin.y - dh / 20, paint);//绘制线缆
                }
            }
        }
    }

    public class myPinClass {
        /**
         * Holds its own PointF filled by set, so the caller's point object is never shared.
         */
        private PointF spin = new PointF();
        private int ap_type;

        public myPinClass(PointF spin, int type) {
            this.spin.set(spin);
            this.ap_type = type;
        }

        public PointF getSpin() {
            return spin;
        }

        public int getAp_type() {
            return ap_type;
        }
    }
}
