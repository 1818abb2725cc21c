package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;

import cn.com.prirarix.wifibox.sshutils.SshConnection;
import cn.com.prirarix.wifibox.terminal.TerminalSession;
import cn.com.prirarix.wifibox.terminal.TerminalView;

/**
 * Keeps the SSH terminal's current connection, terminal view and session for the process. These
 * are live objects, so they are held in memory rather than written to a preferences file.
 */
public class SharedPreferencesManager {

    private static SharedPreferencesManager instance;

    private SshConnection shellConnection;
    private TerminalView terminalView;
    private TerminalSession terminalSession;

    /**
     * Creates the instance on first use; the terminal objects need no context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
    }

    public static SharedPreferencesManager getInstance() {
        return instance;
    }

    public void setPreferencesonShellConnection(SshConnection connection) {
        this.shellConnection = connection;
    }

    public void setPreferencesTerminal(TerminalView terminalView) {
        this.terminalView = terminalView;
    }

    public void setPreferenceSession(TerminalSession terminalSession) {
        this.terminalSession = terminalSession;
    }
}
