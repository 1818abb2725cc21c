/*
 * Starts network speed measurements. A latency probe runs on a new thread and reports the lowest
 * of three HTTP round trips to a Handler. Download and upload tests are handed to task classes
 * that report to the given Handler themselves. The isMikrotikType flag chooses how each test URL
 * is derived. For downloads it also chooses between a single-URL task and a task given a second
 * server URL and thread count from CommonUtil. Each test URL gets an ?x=<seconds> query, so
 * requests made in different seconds use distinct URLs.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.DownloadTask3;
import cn.com.prirarix.wifibox.common.DownloadTask4;
import cn.com.prirarix.wifibox.common.DownloadTask5;
import cn.com.prirarix.wifibox.common.UploadTask3;
import cn.com.prirarix.wifibox.version.MyOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class SpeedtestUtil {
    /**
     * Number of ping attempts; only attempts of at least 10 ms count toward the minimum.
     */
    private static final int PING_COUNT = 3;

    /**
     * Returns at once. The handler later receives a Message whose Bundle holds SUCCESS and, unless
     * an exception occurred, MIN_PING as a string, which is "-1" when no attempt qualified.
     */
    public static void latencyTest(String latencyUrl, boolean isMikrotikType, Handler
            latencyHandler) {

        final String url = latencyUrl;
        final boolean isLocal = isMikrotikType;
        //execute getting ping task
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Long> pingList = new ArrayList<>();
                try {
                    for (int i = 0; i < PING_COUNT; i++) {
                        long timestamp = System.currentTimeMillis() / 1000;
                        String latencyUrl = url.substring(0, url.lastIndexOf("/") + 1);
                        if (!isLocal) {
                            latencyUrl = latencyUrl.substring(0, latencyUrl.lastIndexOf("/") + 1);
                            latencyUrl += "latency.txt?x=" + timestamp;
                        } else {
                            //mikrotik
                            latencyUrl += ("?x=" + timestamp);
                        }
                        long ping = SpeedtestUtil.ping(latencyUrl);
                        Log.e("QQ", "ping ==> " + ping);
                        // Samples under 10 ms are dropped, including the -1 that ping returns on
                        // failure.
                        if (ping >= 10) {
                            pingList.add(ping);
                        }
                    }
                    // Starting at Long.MAX_VALUE lets any kept sample replace it; an empty list is
                    // then turned into -1, which makes SUCCESS false.
                    long pingMin = Long.MAX_VALUE;
                    for (long ping : pingList) {
                        if (pingMin > ping) {
                            pingMin = ping;
                        }
                    }
                    if (pingList.size() == 0) {
                        pingMin = -1;
                    }
                    Bundle data = new Bundle();
                    data.putBoolean("SUCCESS", pingMin == -1 ? false : true);
                    data.putString("MIN_PING", String.valueOf(pingMin));
                    Message message = new Message();
                    // Results go back through the Handler, so they are handled on the Handler's
                    // looper thread, not this worker thread.
                    message.setTarget(latencyHandler);
                    message.setData(data);
                    message.sendToTarget();

                } catch (Exception e) {
                    Log.e("QQ", e.toString());
                    // On an unexpected exception only SUCCESS=false is sent, with no MIN_PING
                    // entry.
                    Bundle data = new Bundle();
                    data.putBoolean("SUCCESS", false);
                    Message message = new Message();
                    message.setTarget(latencyHandler);
                    message.setData(data);
                    message.sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Times one request with the shared OkHttp client, using OkHttp's own timestamps for sending
     * the request and receiving the response headers. This avoids wall-clock timing around
     * execute. Returns -1 on IOException.
     */
    private static long ping(String url) {
        long pingTime = -1;

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = MyOkHttpClient.getInstance().newCall(request);

        long pingStartTime;
        long pingEndTime;
        try {
            Response response = call.execute();
            pingEndTime = response.receivedResponseAtMillis();
            pingStartTime = response.sentRequestAtMillis();
            // Closing releases the response without reading its body, which the timing does not
            // need.
            response.close();
            pingTime = pingEndTime - pingStartTime;
        } catch (IOException e) {
            e.printStackTrace();
            pingTime = -1;
        }
        return pingTime;
    }

    /**
     * Without the flag, url is passed unchanged, together with the second server URL and thread
     * count read from CommonUtil. With the flag, a single task fetches url plus the timestamp
     * query.
     */
    public static void downloadTest(Context mContext, String url, boolean isMikrotikType, Handler
            handler, int count) {
        String downloadUrl;
        long timestamp = System.currentTimeMillis() / 1000;
        if (!isMikrotikType) {
            //multi-thread download task
            String server2;
            server2 = CommonUtil.getServer2Url(mContext);
            int thread = CommonUtil.getServerThread(mContext);
            Log.e("wt", "thread = " + thread);
            new DownloadTask5(url, server2, handler, count, thread).start();
        } else {
            downloadUrl = url + "?x=" + timestamp;
            new DownloadTask3(downloadUrl, handler, count).start();
            //单线程下载
            // execute download task
        }
    }

    public static void uploadTest(String url, boolean isMikrotikType, Handler handler,
                                  int mUploadThreadCount) {
        String uploadUrl;
        long timestamp = System.currentTimeMillis() / 1000;
        if (!isMikrotikType) {
            uploadUrl = url + "?x=" + timestamp;
            new UploadTask3(uploadUrl, handler, mUploadThreadCount, isMikrotikType).start();
        } else {
            uploadUrl = url.substring(0, url.lastIndexOf("/") + 1) + "?x=" + timestamp;
            new UploadTask3(uploadUrl, handler, mUploadThreadCount, isMikrotikType).start();
        }

    }

    public static void appDownloadTest(String url, Handler handler) {
        // Unlike the other tests, this task is run with execute() rather than start().
        DownloadTask4 task = new DownloadTask4(url, handler, 0, 500);
        task.execute();
    }
}
