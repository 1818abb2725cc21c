/*
 * Opens a "shell" channel with a vt100 pseudo terminal on the session that SshConnection.connect
 * opens, and exposes the channel's two streams to the terminal. The connection counts as open only
 * while both the session and the channel are connected.
 */
package cn.com.prirarix.wifibox.sshutils;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.prirarix.wifibox.utils.Log;

/**
 * An SSH session with an interactive shell (a vt100 pseudo terminal) open on it.
 */
public class ShellConnection extends SshConnection {
    private static final String TAG = "ShellConnection";

    private ChannelShell channel;
    private InputStream inputStream;
    private OutputStream outputStream;

    public ShellConnection(SessionUserInfo userInfo) {
        super(userInfo);
    }

    @Override
    public boolean connect() {
        if (!super.connect()) {
            return false;
        }
        try {
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPtyType("vt100");
            // Both streams are taken before channel.connect, so they are in place when the shell
            // starts sending.
            inputStream = channel.getInputStream();
            outputStream = channel.getOutputStream();
            channel.connect(CONNECT_TIMEOUT);
            return true;
        } catch (JSchException | IOException e) {
            Log.e(TAG, "shell failed: " + e.getMessage());
            // On a channel failure the session opened by super.connect is closed too, so a false
            // return leaves nothing open.
            disconnect();
            return false;
        }
    }

    @Override
    public void disconnect() {
        if (channel != null) {
            // The channel is closed before the session it runs on.
            channel.disconnect();
        }
        super.disconnect();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected() && channel != null && channel.isConnected();
    }

    /** The shell's output; null until connected. */
    public InputStream getInputStream() {
        return inputStream;
    }

    /** The shell's input; null until connected. */
    public OutputStream getOutputStream() {
        return outputStream;
    }
}
