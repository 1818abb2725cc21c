/*
 * Runs an SSH session end to end against an in-process Apache MINA SSHD server on a loopback port.
 * startServer builds a fresh server for each test and stopServer stops it. The server accepts one
 * user/password pair and gives every shell channel a new EchoShell. The test fills the connect
 * form and replays the started intent into SSHTerminalActivity. It then accepts the host-key
 * dialog, types through the terminal view's input connection and waits on the view's text. Finally
 * it checks the stored known-host row and that pressing back disconnects.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.terminal.TerminalView;

/** SSH from the Telnet/SSH tile: log in with a password, accept the host key, run a command, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class TelnetSshTest {

    /**
     * Rebuilt in startServer for every test; its real port is read back with getPort because it is
     * bound to port 0.
     */
    private SshServer sshd;

    /** A tiny shell: echoes what is typed, answers "echo X" with X, and Ctrl+C with ^C. */
    static class EchoShell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;
        private Thread thread;

        @Override public void setInputStream(InputStream in) { this.in = in; }
        @Override public void setOutputStream(OutputStream out) { this.out = out; }
        @Override public void setErrorStream(OutputStream err) { }
        @Override public void setExitCallback(ExitCallback callback) { exit = callback; }
        /**
         * Runs the shell on its own thread so the channel start returns at once; daemon so a
         * blocked read cannot keep the JVM alive.
         */
        @Override public void start(ChannelSession channel, Environment env) {
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
        @Override public void destroy(ChannelSession channel) { thread.interrupt(); }

        @Override
        public void run() {
            // Reads one byte at a time until end of stream. A carriage return ends the line: "echo
            // hello" produces "\r\n" + "hello\r\n" + "$ ", and any other line just gets a fresh
            // prompt. Byte 3 (Ctrl+C) drops the pending line and prints ^C. Printable bytes are
            // echoed back immediately, which is how typed text reaches the terminal. Other control
            // bytes are ignored.
            try {
                write("$ ");
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == '\r') {
                        String cmd = line.toString();
                        line.setLength(0);
                        write("\r\n" + (cmd.startsWith("echo ") ? cmd.substring(5) + "\r\n" : "") + "$ ");
                    } else if (c == 3) {
                        line.setLength(0);
                        write("^C\r\n$ ");
                    } else if (c >= 32) {
                        line.append((char) c);
                        write(String.valueOf((char) c));
                    }
                }
                // End of stream ends the shell with status 0; an I/O error below ends it with 1.
                exit.onExit(0);
            } catch (IOException e) {
                exit.onExit(1);
            }
        }

        /**
         * Flushing after every write lets the client see each echo and prompt without waiting for
         * a buffer to fill.
         */
        private void write(String s) throws IOException {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    @Before
    public void startServer() throws IOException {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, so parallel or repeated runs do not collide.
        sshd.setPort(0);
        // The host key is generated rather than preloaded, so the app meets an unknown key and
        // must show its acceptance dialog.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only admin/secret authenticates, the exact pair the test types into the form.
        sshd.setPasswordAuthenticator((String user, String password, ServerSession session) ->
                "admin".equals(user) && "secret".equals(password));
        sshd.setShellFactory(channel -> new EchoShell());
        sshd.start();
    }

    @After
    public void stopServer() throws IOException {
        // Stops at once instead of waiting for open sessions to close.
        sshd.stop(true);
    }

    /**
     * Fails with "timed out" unless the condition holds within 10 000 ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", WifiCheckTestSupport.runUntil(condition, 10000));
    }

    @Test
    public void sshLoginRunsACommandAndDisconnects() throws Exception {
        telnetAndSSHActivity home = Robolectric.buildActivity(telnetAndSSHActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.et_host_name)).setText("127.0.0.1");
        ((EditText) home.findViewById(R.id.et_port)).setText(String.valueOf(sshd.getPort()));
        ((EditText) home.findViewById(R.id.et_username)).setText("admin");
        ((EditText) home.findViewById(R.id.et_password)).setText("secret");
        // Robolectric records started activities without launching them, so the intent is read
        // back and the terminal activity is built from it.
        home.findViewById(R.id.btn_connect).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SSHTerminalActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SSHTerminalActivity> controller = Robolectric.buildActivity(SSHTerminalActivity.class, intent).setup();
        final SSHTerminalActivity terminal = controller.get();
        // first contact: the host key is shown and accepted
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TerminalView view = (TerminalView) terminal.findViewById(R.id.emulatorView);
        // A trailing "$ " means login succeeded and the shell has printed its prompt; the
        // connection runs off the main thread, hence the polling.
        waitFor(() -> view.getText().toString().endsWith("$ "));
        assertEquals("admin@127.0.0.1", terminal.getTitle().toString());

        // Text committed through the input connection reaches the shell like soft-keyboard input.
        // onEndClick must send the carriage return the shell waits for. The view renders the
        // shell's "\r\n" as "\n", which the expected text relies on.
        view.onCreateInputConnection(new EditorInfo()).commitText("echo hello", 1);
        terminal.onEndClick(null);
        waitFor(() -> view.getText().toString().endsWith("hello\n$ "));
        assertTrue(view.getText().toString().contains("$ echo hello\nhello\n$ "));

        // The Ctrl toggle followed by "c" must reach the shell as byte 3; the shell answers with
        // ^C and a new prompt.
        terminal.onCtrlClick(null);
        view.onCreateInputConnection(new EditorInfo()).commitText("c", 1);
        waitFor(() -> view.getText().toString().endsWith("^C\n$ "));

        Cursor keys = SSHHomepageActivity.sqLiteDatabase.rawQuery(
                "SELECT hostName FROM " + SSHHomepageActivity.tablehost, null);
        assertTrue(keys.moveToFirst());
        assertEquals("[127.0.0.1]:" + sshd.getPort(), keys.getString(0));
        keys.close();

        // Back asks for confirmation. Idling the looper first lets the dialog appear; idling again
        // after the positive click lets the disconnect and finish run.
        terminal.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(terminal.isFinishing());
        // terminalSession is static, so it can still be read after the activity has finished.
        assertFalse(SSHTerminalActivity.terminalSession.getConnection().isConnected());
        controller.destroy();
    }
}
