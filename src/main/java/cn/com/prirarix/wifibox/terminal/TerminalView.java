/*
 * A focusable monospace TextView that mirrors a TerminalSession's screen and turns keyboard input
 * into text for the shell. attachSession links the view and the session both ways; the session
 * then calls refreshScreen after output arrives, and that call also starts the session's reader.
 * Soft-keyboard input arrives through a custom InputConnection and hardware keys through
 * onKeyDown. Both reach send, which applies a pending control key and drops input when there is no
 * session or the added connection is closed.
 */
package cn.com.prirarix.wifibox.terminal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import cn.com.prirarix.wifibox.sshutils.ShellConnection;

/**
 * Shows a terminal session's screen and sends the keys typed on it (soft or hardware keyboard) to
 * the session while its connection is open. After sendControlKey the next key is sent as a control
 * character (Ctrl+C is 0x03).
 */
public class TerminalView extends TextView {
    /**
     * Bounds for fontSize before it is scaled by density.
     */
    private static final float MIN_SIZE = 6, MAX_SIZE = 32;

    private TerminalSession session;
    private ShellConnection connection;
    private float scaledDensity = 1;
    private float fontSize = 12;
    private boolean controlPressed;

    public TerminalView(Context context) {
        super(context);
        init();
    }

    public TerminalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTypeface(Typeface.MONOSPACE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // applySize multiplies fontSize by this, so the same size reads alike on screens of
        // different density.
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        applySize();
    }

    /** Takes over the text and size of the view this one replaces. */
    public void copyOld(TerminalView old) {
        fontSize = old.fontSize;
        applySize();
        // Only the text and size are copied; attachSession still has to be called to link a
        // session to this view.
        setText(old.getText());
    }

    public void setDensity(DisplayMetrics metrics) {
        scaledDensity = metrics.scaledDensity;
        applySize();
    }

    public void attachSession(TerminalSession session) {
        this.session = session;
        // Without this, the session would keep refreshing the view it had before.
        session.setView(this);
        setText(session.getScreen());
    }

    public void addConnection(ShellConnection connection) {
        this.connection = connection;
    }

    /** Shows the session's screen, scrolled to its end; the session starts reading once connected. */
    public void refreshScreen() {
        // start runs on every refresh but takes effect only once; this is how reading begins after
        // the connection opens.
        session.start();
        setText(session.getScreen());
        Layout layout = getLayout();
        if (layout != null) {
            // The scroll offset that puts the last line at the bottom of the view; when the text
            // is shorter than the view this is negative and is clamped to 0.
            int bottom = layout.getLineTop(getLineCount()) - getHeight() + getPaddingTop() + getPaddingBottom();
            scrollTo(0, Math.max(0, bottom));
        }
    }

    public void increaseSize() {
        fontSize = Math.min(MAX_SIZE, fontSize + 1);
        applySize();
    }

    public void reduceSize() {
        fontSize = Math.max(MIN_SIZE, fontSize - 1);
        applySize();
    }

    public void sendControlKey() {
        controlPressed = true;
    }

    private void applySize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * scaledDensity);
    }

    private void send(String text) {
        // With no connection added, input is sent whenever a session is attached; with one added,
        // only while it is connected.
        if (session == null || text.length() == 0 || (connection != null && !connection.isConnected())) {
            return;
        }
        if (controlPressed) {
            controlPressed = false;
            // Keeps the low five bits of the first character, so 'c' (0x63) and 'C' (0x43) both
            // become 0x03; the flag clears after one use.
            text = (char) (text.charAt(0) & 0x1f) + text.substring(1);
        }
        session.write(text);
    }

    private boolean sendKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The delete key sends DEL (0x7F) and Enter sends a carriage return.
            send("\u007f");
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            send("\r");
        } else if (event.getUnicodeChar() != 0) {
            send(String.valueOf((char) event.getUnicodeChar()));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // TYPE_NULL asks the IME for plain key events rather than text editing, and NO_EXTRACT_UI
        // keeps a full-screen editor from covering the terminal.
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // false means no Editable is kept; committed text goes straight to send.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                send(text.toString());
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only key-down events count, so one press sends one character.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendKey(event.getKeyCode(), event);
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each character the IME deletes before the cursor becomes one DEL; afterLength is
                // ignored.
                for (int i = 0; i < beforeLength; i++) {
                    send("\u007f");
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that sendKey does not handle fall through to TextView.
        if (sendKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
