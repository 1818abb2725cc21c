/*
 * Holds the connection details that SshConnection reads through package-private getters, and
 * answers JSch's prompts during connect. The password comes only from setPassword and a passphrase
 * is never offered. A yes/no question blocks the connecting thread on a latch while a dialog on
 * the activity's UI thread waits for a button. showMessage only posts a toast, so it does not
 * block.
 */
package cn.com.prirarix.wifibox.sshutils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.jcraft.jsch.UserInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.com.prirarix.wifibox.R;

/**
 * The login of one SSH session (host, user, port, password) and the questions JSch asks while
 * connecting. JSch asks from the connecting thread; the question is shown on the activity and the
 * thread waits for the user's answer.
 */
public class SessionUserInfo implements UserInfo {
    private String host;
    private String user;
    private int port;
    private Activity activity;
    private String password;

    public SessionUserInfo(String host, String user, int port, Activity activity) {
        this.host = host;
        this.user = user;
        this.port = port;
        this.activity = activity;
    }

    /**
     * Call before SshConnection.connect, which hands this value to the session; if it stays null,
     * promptPassword returns false.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    String getHost() {
        return host;
    }

    String getUser() {
        return user;
    }

    int getPort() {
        return port;
    }

    @Override
    public String getPassphrase() {
        return null;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean promptPassword(String message) {
        // JSch's password prompt is answered only when a password is stored; the message is
        // ignored.
        return password != null;
    }

    @Override
    public boolean promptPassphrase(String message) {
        // No key file is used, so JSch is told there is no passphrase to give.
        return false;
    }

    /**
     * Asks the user, for example whether to trust a host key seen for the first time. Returns false
     * when the activity is gone.
     */
    @Override
    public boolean promptYesNo(final String message) {
        // Checked first so no dialog is posted to an activity that is closing.
        if (activity.isFinishing()) {
            return false;
        }
        // A one-element array lets the listener inner classes write the answer; countDown before
        // await returns makes that write visible to this thread.
        final boolean[] answer = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the dialog can only end through one of its two buttons, and
                // each of them counts the latch down.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.ssh_host_key)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer[0] = true;
                                latch.countDown();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Leaves answer[0] false.
                                latch.countDown();
                            }
                        })
                        .show();
            }
        });
        try {
            // Waits in 200 ms steps so that a closed activity, whose dialog will never be
            // answered, ends the wait with false. Called on the UI thread, the wait would block
            // the button clicks that count the latch down.
            while (!latch.await(200, TimeUnit.MILLISECONDS)) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            // An interrupted connecting thread gets false, the same as a "no".
            return false;
        }
        return answer[0];
    }

    @Override
    public void showMessage(final String message) {
        // Posted to the UI thread because JSch calls this from the connecting thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
