/*
 * Runs one multipart upload on an AsyncTask background thread. It opens a chunked POST, writes a
 * single "file" part from filePath while counting the bytes copied into nowLength, then reads and
 * discards the reply. The caller can poll getNowLength from another thread for progress and can
 * call stopHttp to end the transfer early. Unless the task was cancelled, onPostExecute sends
 * message 0 whether or not the upload succeeded.
 */
package cn.com.prirarix.wifibox.uploadwithprogress.http;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.prirarix.wifibox.utils.Log;

/**
 * Posts one file as multipart/form-data to url?x=<time> and counts the bytes sent so far
 * (getNowLength). When it ends, it sends an empty message to the handler so the caller can start
 * the next post.
 */
public class HttpMultipartPost3 extends AsyncTask<String, Integer, String> {
    private static final String TAG = "HttpMultipartPost3";
    private static final String BOUNDARY = "******";
    private final String filePath;
    private final Handler handler;
    private final String url;
    /**
     * volatile because the upload thread writes it and the caller's thread reads it.
     */
    private volatile long nowLength = 0;
    private volatile boolean stopped = false;
    /**
     * volatile so that stopHttp, called from another thread, sees the connection the upload thread
     * opened.
     */
    private volatile HttpURLConnection connection;

    public HttpMultipartPost3(String filePath, Handler handler, String url) {
        this.filePath = filePath;
        this.handler = handler;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // The time parameter makes each request URL different.
            connection = (HttpURLConnection) new URL(url + "?x=" + System.currentTimeMillis()).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // The body is sent in 8192-byte chunks with no total length needed up front, so the
            // file is not buffered whole before sending.
            connection.setChunkedStreamingMode(8192);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // Only the part after the last '/' is sent as the filename; a path with no '/' is sent
            // whole.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(filePath);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // Stop and cancel are checked before each read, so either one ends the copy within
                // one buffer. Example: a 20000-byte file goes out as 8192, 8192 and 3616 bytes,
                // and nowLength reads 8192, 16384 and then 20000.
                while (!stopped && !isCancelled() && (length = in.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                    nowLength += length;
                }
            } finally {
                in.close();
            }
            // The closing boundary is written even after a stop.
            dos.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            dos.flush();
            dos.close();
            // After stopHttp the reply is not read and result stays null.
            if (!stopped) {
                InputStream is = connection.getInputStream();
                byte[] reply = new byte[1024];
                while (is.read(reply) != -1) {
                    // the reply is not used
                }
                is.close();
                // The status code as text, for example "200"; result stays null after a stop or
                // any exception, and onPostExecute does not look at it.
                result = String.valueOf(connection.getResponseCode());
            }
        } catch (Exception e) {
            Log.e(TAG, "upload failed: " + e.getMessage());
        } finally {
            // Runs on success, stop and failure alike, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        handler.sendEmptyMessage(0);
    }

    public long getNowLength() {
        return nowLength;
    }

    public void stopHttp() {
        stopped = true;
        // Copied to a local so the null check and the disconnect use the same connection;
        // disconnecting can make a blocked write on the upload thread fail into its catch.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
