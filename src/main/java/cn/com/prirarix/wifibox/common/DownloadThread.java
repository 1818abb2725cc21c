/*
 * Downloads one URL repeatedly and counts the bytes received, for a coordinating thread that polls
 * getDownloadSize and stops it with setIsFinish. Both fields are volatile, so those reads from
 * another thread see current values.
 */
package cn.com.prirarix.wifibox.common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
    private URL url = null;
    private static final int BUFFER_SIZE = 1024;
    private volatile long downloadSize = 0;
    private volatile boolean isFinish = false;

    public DownloadThread(URL url) {
        this.url = url;
        this.isFinish = false;
        this.downloadSize = 0;
    }

    public void run() {
        try {
            isFinish = false;
            // Reopens the connection after each complete body until told to stop, so a fast link
            // keeps loading for the whole test.
            while (!isFinish) {
                URLConnection conn = url.openConnection();

                byte[] buffer = new byte[BUFFER_SIZE];
                conn.setAllowUserInteraction(true);
                InputStream in = conn.getInputStream();
                try {
                while (true) {
                    long numRead = in.read(buffer, 0, BUFFER_SIZE);
                    // The stop flag is checked only after a read returns, so a blocked read delays
                    // stopping.
                    if (numRead == -1 || isFinish) {
                        break;
                    }
                    downloadSize += numRead;
                }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any connection or read failure marks the worker finished, which the task's
            // isAllFinish sees.
            e.printStackTrace();
            this.setIsFinish();
            return;
        }
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setIsFinish() {
        isFinish = true;
    }
}
