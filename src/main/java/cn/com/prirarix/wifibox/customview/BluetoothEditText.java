/*
 * Mirrors typing in an edit text to a Bluetooth LE characteristic. onCreateInputConnection wraps
 * the keyboard's input connection. Once a write characteristic is set, committed text, Backspace
 * and Enter are written through BluetoothLeService before the field sees them, or instead of it.
 * Until then, input passes through unchanged.
 */
package cn.com.prirarix.wifibox.customview;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import cn.com.prirarix.wifibox.bluetooth.BluetoothLeService;

public class BluetoothEditText extends AppCompatEditText {

    public BluetoothEditText(Context context) {
        super(context);
    }

    public BluetoothEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BluetoothEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Writes go through the service whenever mWriteCharacteristic is non-null, so
     * initBluetoothLeService needs to be called no later than initWriteCharacteristic.
     */
    private BluetoothLeService mBluetoothLeService = null;
    private BluetoothGattCharacteristic mWriteCharacteristic = null;

    /**
     * 设置写特征
     */
    public void initWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        this.mWriteCharacteristic = writeCharacteristic;
    }

    /**
     * 设置service
     */
    public void initBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.mBluetoothLeService = bluetoothLeService;
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The wrapper is created mutable and forwards everything it does not override to the
        // keyboard's own connection.
        return new MohooInputConnection(connection, true);

    }

    private class MohooInputConnection extends InputConnectionWrapper {

        public MohooInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only key-down events trigger a write, so each press sends one character rather than
            // one for down and one for up.
            if (mWriteCharacteristic == null) return super.sendKeyEvent(event);
            //系统键盘上的退格事件
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                //特殊处理  写入退格符
                mWriteCharacteristic.setValue(String.valueOf('\b'));
                // Backspace then falls through to super, so the character is also removed from the
                // field.
                mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
            }//系统键盘上的回车事件
            else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                //特殊处理  不能继续发送回车事件
                mWriteCharacteristic.setValue("\r");
                mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
                // Returning false without calling super keeps Enter from reaching the field at
                // all.
                return false;
            }
            return super.sendKeyEvent(event);
        }


        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (mWriteCharacteristic != null) {
                // Whatever the keyboard commits, whether one character or a whole word, is written
                // as one value before the text is inserted.
                mWriteCharacteristic.setValue(String.valueOf(text));
                mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
            }
            //非特殊事件  继续发送事件
            return super.commitText(text, newCursorPosition);
        }
    }
}
