/*
 * Opens one JSch session with the user, host, port and password from SessionUserInfo, which also
 * answers JSch's prompts. Before connecting, keys stored for this host are loaded from
 * SSHHomepageActivity.sqLiteDatabase into JSch's key repository. After a successful connect, the
 * key the server showed replaces the stored key of the same type. When that database field is
 * null, nothing is loaded or saved.
 */
package cn.com.prirarix.wifibox.sshutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import cn.com.prirarix.wifibox.activity.SSHHomepageActivity;
import cn.com.prirarix.wifibox.utils.Log;

/**
 * One SSH session logged in with a password. Host keys the user accepted are kept in
 * SSHHomepageActivity.tablehost, so a known host is not asked about again and a changed key is.
 */
public class SshConnection {
    private static final String TAG = "SshConnection";
    /**
     * In milliseconds; used both for the session here and for ShellConnection's channel.
     */
    static final int CONNECT_TIMEOUT = 15000;

    protected SessionUserInfo userInfo;
    protected JSch jsch;
    protected Session session;

    public SshConnection(SessionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Opens the session; blocks, so it runs off the UI thread.
     */
    public boolean connect() {
        try {
            // A fresh JSch on each call, so its key repository holds only the keys loaded for this
            // host.
            jsch = new JSch();
            loadHostKeys();
            session = jsch.getSession(userInfo.getUser(), userInfo.getHost(), userInfo.getPort());
            // JSch asks its questions through userInfo, including whether to accept a key it does
            // not know.
            session.setUserInfo(userInfo);
            session.setPassword(userInfo.getPassword());
            session.connect(CONNECT_TIMEOUT);
            // Saved only after connect returns, so a key the user declined is never stored.
            saveHostKey(session.getHostKey());
            return true;
        } catch (JSchException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            return false;
        }
    }

    public void disconnect() {
        if (session != null) {
            session.disconnect();
        }
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public String getName() {
        return userInfo.getUser() + "@" + userInfo.getHost();
    }

    /** The name JSch gives the host in its key store: "host", or "[host]:port" off port 22. */
    private String hostName() {
        return userInfo.getPort() == 22 ? userInfo.getHost() : "[" + userInfo.getHost() + "]:" + userInfo.getPort();
    }

    private void loadHostKeys() {
        SQLiteDatabase db = SSHHomepageActivity.sqLiteDatabase;
        if (db == null) {
            return;
        }
        Cursor cursor = db.rawQuery("SELECT key FROM " + SSHHomepageActivity.tablehost + " WHERE hostName = ?",
                new String[]{hostName()});
        while (cursor.moveToNext()) {
            try {
                // Each row is decoded from Base64 into a key under the same host name; a row that
                // fails to parse is logged and skipped.
                jsch.getHostKeyRepository().add(
                        new HostKey(hostName(), Base64.decode(cursor.getString(0), Base64.DEFAULT)), userInfo);
            } catch (JSchException e) {
                Log.e(TAG, "bad stored host key: " + e.getMessage());
            }
        }
        cursor.close();
    }

    private void saveHostKey(HostKey hostKey) {
        SQLiteDatabase db = SSHHomepageActivity.sqLiteDatabase;
        if (db == null || hostKey == null) {
            return;
        }
        // The row with the same host name and type is deleted first, which keeps one row per host
        // and key type.
        db.execSQL("DELETE FROM " + SSHHomepageActivity.tablehost + " WHERE hostName = ? AND type = ?",
                new Object[]{hostName(), hostKey.getType()});
        // hostKey.getKey() gives the key as Base64 text, which matches the decoding in
        // loadHostKeys.
        db.execSQL("INSERT INTO " + SSHHomepageActivity.tablehost + " (fingerprint, key, type, hostName) VALUES (?, ?, ?, ?)",
                new Object[]{hostKey.getFingerPrint(jsch), hostKey.getKey(), hostKey.getType(), hostName()});
    }
}
