/*
 * Holds one sample point's coordinates, serial number and result value.
 */
package cn.com.prirarix.wifibox.common;

import android.graphics.PointF;

/**
 * 功能:部署测试 采样点横纵坐标以及序号集合
 */

public class MpPicCoord {
    // 横纵坐标
    private PointF pointF = new PointF();
    // 序号
    private int serial_num;

    // 采样正确/错误
    private int result_type;

    public void setPointF(PointF point) {
        // Copies x and y into the owned PointF, so later changes to point do not affect this
        // object; getPointF returns that owned instance.
        this.pointF.set(point);
    }

    public void setSerial_num(int serial_num) {
        this.serial_num = serial_num;
    }

    public void setResult(int result) {
        this.result_type = result;
    }

    public PointF getPointF() {
        return pointF;
    }

    public int getSerial_num() {
        return serial_num;
    }

    public int getResult() {
        return result_type;
    }
}
