/*
 * Turns a ShellConnection's streams into a text screen for a TerminalView. A daemon thread started
 * by start() reads the shell output as UTF-8 and passes each char through a small escape-sequence
 * state machine into screen, which keeps only the last 64K characters. At most one view refresh is
 * queued on the main thread at a time. Typed text goes out in order on a single-thread executor.
 * screen and updatePosted are shared between the reader thread and the UI thread and are guarded
 * by this object's monitor.
 */
package cn.com.prirarix.wifibox.terminal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.com.prirarix.wifibox.sshutils.ShellConnection;
import cn.com.prirarix.wifibox.sshutils.SshConnection;
import cn.com.prirarix.wifibox.utils.Log;

/**
 * One terminal on a shell connection: it reads the shell's output into a screen buffer (escape
 * sequences dropped, backspace erases) and writes what the user types, both off the UI thread.
 */
public class TerminalSession {
    private static final String TAG = "TerminalSession";
    /**
     * Counted in characters, not bytes; older text is cut from the front.
     */
    private static final int MAX_SCREEN = 64 * 1024;

    private ShellConnection connection;
    private final StringBuilder screen = new StringBuilder();
    private TerminalView view;
    private Thread reader;
    /**
     * One thread, so writes reach the shell in the order they were made.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while a refresh is queued, so a burst of reads posts one refresh rather than one per
     * read.
     */
    private boolean updatePosted;
    /** 0 plain text, 1 after ESC, 2 inside ESC [ ..., 3 inside ESC ] ... */
    private int escState;

    public TerminalSession(ShellConnection connection) {
        this.connection = connection;
    }

    public SshConnection getConnection() {
        return connection;
    }

    void setView(TerminalView view) {
        this.view = view;
    }

    synchronized String getScreen() {
        return screen.toString();
    }

    /**
     * Starts reading the shell's output once the connection is open; later calls do nothing.
     */
    synchronized void start() {
        // A null stream means ShellConnection.connect has not succeeded yet;
        // TerminalView.refreshScreen calls this again, so reading starts once it has.
        if (reader != null || connection.getInputStream() == null) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                char[] buf = new char[4096];
                try {
                    // One reader decodes across reads, so a multi-byte character split between two
                    // reads still decodes.
                    InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    int n;
                    // Ends when the shell closes its stream (-1) or a read fails.
                    while ((n = in.read(buf)) != -1) {
                        append(buf, n);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "read error: " + e.getMessage());
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public void write(final String text) {
        // Taken on the calling thread; before connect it is null and the text is dropped.
        final OutputStream out = connection.getOutputStream();
        if (out == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(text.getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    Log.e(TAG, "write error: " + e.getMessage());
                }
            }
        });
    }

    public void write(char c) {
        write(String.valueOf(c));
    }

    private synchronized void append(char[] buf, int n) {
        for (int i = 0; i < n; i++) {
            put(buf[i]);
        }
        if (screen.length() > MAX_SCREEN) {
            // Example: at 70000 characters, the first 70000 - 65536 = 4464 are deleted, leaving
            // 65536.
            screen.delete(0, screen.length() - MAX_SCREEN);
        }
        if (!updatePosted) {
            updatePosted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared under the same lock that sets it, so output arriving after this
                    // point posts a new refresh.
                    synchronized (TerminalSession.this) {
                        updatePosted = false;
                    }
                    if (view != null) {
                        view.refreshScreen();
                    }
                }
            });
        }
    }

    private void put(char c) {
        switch (escState) {
            case 1:
                // After ESC, '[' starts a CSI sequence and ']' an OSC string; any other char ends
                // a two-char sequence and is dropped.
                escState = c == '[' ? 2 : c == ']' ? 3 : 0;
                return;
            case 2:
                // A CSI sequence ends at its final byte in 0x40..0x7E, so ESC [ 3 1 m drops all
                // five chars.
                if (c >= 0x40 && c <= 0x7e) {
                    escState = 0;
                }
                return;
            case 3:
                // An OSC string ends at BEL (7); an ESC inside it moves to state 1, so ESC \ also
                // ends it.
                if (c == 7) {
                    escState = 0;
                } else if (c == 27) {
                    escState = 1;
                }
                return;
        }
        if (c == 27) {
            escState = 1;
        } else if (c == '\b') {
            int len = screen.length();
            // A backspace never erases past the start of the current line.
            if (len > 0 && screen.charAt(len - 1) != '\n') {
                screen.setLength(len - 1);
            }
        } else if (c == '\n' || c == '\t' || (c >= ' ' && c != 127)) {
            screen.append(c);
        }
    }
}
