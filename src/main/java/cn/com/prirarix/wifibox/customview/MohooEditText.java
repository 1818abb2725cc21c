/*
 * Forwards each piece of text the soft keyboard enters to a Handler given through initHandler.
 * Each forward is a Message with what = MSG_SEND and the text under the Bundle key "msg".
 * onCreateInputConnection wraps the platform connection in MohooInputConnection. Its commitText
 * forwards committed text, and its sendKeyEvent forwards a backspace character on a delete press
 * and "\r\n" on an enter press. initHandler has to be called before the keyboard sends input,
 * because every forward goes through mHandler.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class MohooEditText extends AppCompatEditText {
    /**
     * The what value on every forwarded Message, so the receiving Handler can tell these apart
     * from its other messages.
     */
    private final int MSG_SEND = 4;//定义消息发送者SEND的标记量

    private Handler mHandler = null;

    public MohooEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MohooEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MohooEditText(Context context) {
        super(context);
    }

    public void initHandler(Handler handler) { //将handler传到内部类之中
        mHandler = handler;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The wrapper sits between the keyboard and the field, so every commit and key event
        // passes through the overrides below before reaching the real connection.
        return new MohooInputConnection(connection, true);
    }

    private class MohooInputConnection extends InputConnectionWrapper {
        public MohooInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN is matched, so each press is forwarded once and not again on
            // ACTION_UP.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("msg", String.valueOf('\b'));//想发送的消息内容
                msg.setData(bundle);
                msg.what = MSG_SEND;
                // After the backspace is forwarded, control falls through to super.sendKeyEvent,
                // so the delete still reaches the local field.
                mHandler.sendMessage(msg);

            } else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("msg", "\r\n");//想发送的消息内容
                msg.setData(bundle);
                msg.what = MSG_SEND;
                mHandler.sendMessage(msg);
                // Returning false here skips super.sendKeyEvent, so enter is forwarded but never
                // passed to the wrapped connection.
                return false;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // String.valueOf turns a null text into the string "null". The text is forwarded first
            // and then still committed, so the field and the Handler see the same characters.
            String buf = String.valueOf(text);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("msg", buf);//想发送的消息内容
            msg.setData(bundle);
            msg.what = MSG_SEND;
            mHandler.sendMessage(msg);

            return super.commitText(text, newCursorPosition);
        }
    }
}
