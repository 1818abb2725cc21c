/*
 * Runs a timed upload speed test through the SpeedTestSocket library and reports rates to a
 * Handler as Bundles. doInBackground starts the upload and waits one second before it lets
 * progress reports through. It then starts a watchdog thread that forces a completion result if
 * the library has not ended the test in time. Library callbacks and the watchdog both feed
 * testComplete, whose taskFinished check lets only one final result out. testComplete and
 * testError each call finishTask, which sets that flag and stops the socket; the three message
 * kinds differ by their what codes and Bundle keys.
 */
package cn.com.prirarix.wifibox.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.utils.Log;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.model.UploadStorageType;

import java.math.BigDecimal;

public class UploadTask4 extends AsyncTask<Void, Void, String> {

    //接收上传速度结果的handler
    private Handler myHandler;
    // 测试的url地址
    private String uploadURL;
    // 文件测试大小，为常量，10M
    private final static int FILE_SIZE_BYTE = 10000000;
    //等待文件产生时间，单位：秒
    private final static int FILE_PREPARE_TIME = 1;

    //期望测试的时间，单位：秒
    private int testSec;

    //避免重复回调的flag
    private volatile boolean taskFinished;
    //是否文件准备完成，文件尚未完成时，不进行测速，连接时间不进行计算
    private boolean filePrepareOK;

    //获取临时结果的频率
    private int reportInterval;


    /**
     * Created anew in doInBackground; finishTask calls forceStopTask on it, so finishTask can only
     * run after doInBackground has assigned it.
     */
    private SpeedTestSocket speedTestSocket;
    /**
     * Last transfer rate seen by onProgress, in bits per second; the watchdog sends it as the
     * final result when no completion arrives, or zero if no progress was ever reported.
     */
    private BigDecimal tempBit;

    /**
     * Creates a new instance of UploadTask.
     *
     * @param uploadURL  测试的url地址
     * @param myHandler  返回结果的handler
     * @param testSecond 测试的时间，单位：秒
     * @param interval   获取临时结果的频率，为0时使用默认值
     */
    public UploadTask4(String uploadURL, Handler myHandler, int testSecond, int interval) {
        super();
        this.uploadURL = uploadURL;
        this.myHandler = myHandler;

        //FILE_PREPARE_TIME秒用于文件准备，不计算文件上传的时间，所以这里在testSecond秒的基础上加FILE_PREPARE_TIME秒
        this.testSec = testSecond + FILE_PREPARE_TIME;
        this.reportInterval = interval;

        // Each flag flips once: filePrepareOK after the one-second wait, taskFinished in
        // finishTask; neither is ever reset.
        filePrepareOK = false;
        taskFinished = false;
    }

    @Override
    protected String doInBackground(Void... params) {
        //初始化测速系统
        speedTestSocket = new SpeedTestSocket();
        //设置上传数据保存到文件
        speedTestSocket.setUploadStorageType(UploadStorageType.FILE_STORAGE);
        //注册上传监听
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
            @Override
            public void onCompletion(SpeedTestReport report) {
                //平均速度
                testComplete(report.getTransferRateBit());
            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                testError();
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                tempBit = report.getTransferRateBit();
                //临时速度
                testProgress(report.getTransferRateBit());
            }

        });
        //开始上传
        if (reportInterval == 0) {
            // testSec is in seconds and the library takes milliseconds: testSecond 10 gives
            // testSec 11 and a limit of 11000 ms. A zero interval selects the overload without a
            // report interval.
            speedTestSocket.startFixedUpload(uploadURL, FILE_SIZE_BYTE, testSec * 1000);
        } else {
            speedTestSocket.startFixedUpload(uploadURL, FILE_SIZE_BYTE, testSec * 1000, reportInterval);
        }

        // 设置文件准备完成的flag（由于该类的onProgress等方法计算未包含文件准备时间）
        // final int FILE_PREPARE_TIME是等待文件准备的时间
        try {
            // The hard-coded 1000 ms matches FILE_PREPARE_TIME of one second; until filePrepareOK
            // is set, testProgress drops every report.
            Thread.sleep(1000);
            filePrepareOK = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //如果超过一定时间， 就把addSpeedTestListener回调完成而没有完成的，强制回调完成
        new Thread(() -> {
            int i = 0;
            // Counts testSec + 3 one-second sleeps, starting after the preparation wait: with
            // testSec 11 the check runs about 14 s in, 3 s past the library's own limit. An
            // interrupted sleep does not advance i, so interruption only delays the check.
            while (i < testSec + 1 + 2) {
                try {
                    Thread.sleep(1000);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!taskFinished) {
                Log.e("uploadTest", "handle complete!");
                // Goes through the synchronized testComplete, so a library completion arriving at
                // the same moment cannot produce a second result.
                testComplete(tempBit != null ? tempBit : BigDecimal.ZERO);
            }
        }).start();

        // Returns without waiting for the upload or the watchdog; results reach the caller only
        // through myHandler messages.
        return null;
    }


    //任务正常结束回调
    private synchronized void testComplete(BigDecimal transferRateBit) {
        // Second and later calls, from the library or the watchdog, return here without sending
        // anything.
        if (taskFinished) {
            return;
        }

        double speedUpload = transferRateBit.doubleValue();

        //返回结果
        Bundle b = new Bundle();
        // Bits per second divided by 10^6 gives Mbps: 25,000,000 bit/s is sent as SPEED_AVG 25.0.
        b.putDouble("SPEED_AVG", speedUpload / 1000 / 1000);
        Log.v("uploadTest", "[Complete] rate in Mbps   : " + speedUpload / 1000 / 1000);

        Message msg = new Message();
        msg.setTarget(myHandler);
        msg.setData(b);
        msg.what = 3585;
        msg.sendToTarget();

        // Runs only after the result message has been sent.
        finishTask();
    }

    //任务中
    private void testProgress(BigDecimal transferRateBit) {
        double speedUpload = transferRateBit.doubleValue();
        //文件产生过程中，不上传数据
        if (filePrepareOK) {
            //返回结果
            Bundle b = new Bundle();
            b.putDouble("SPEED_TEMP", speedUpload / 1000 / 1000);

            Log.v("uploadTest", "[PROGRESS] rate in Mbps   : " + speedUpload / 1000 / 1000);

            Message msg = new Message();
            msg.setTarget(myHandler);
            msg.setData(b);
            msg.what = 3586;
            msg.sendToTarget();
        }
    }

    //遇到异常
    private void testError() {
        // Sends SPEED_AVG 0 under code 3587, the same Bundle key a normal completion uses. It does
        // not check taskFinished, but finishTask then sets it so the watchdog stays silent.
        double speedUpload = 0;
        Bundle b = new Bundle();
        b.putDouble("SPEED_AVG", speedUpload / 1000 / 1000);

        Message msg = new Message();
        msg.setTarget(myHandler);
        msg.setData(b);
        msg.what = 3587;
        msg.sendToTarget();
        finishTask();
    }

    /**
     * 标记任务结束，并强制停止测速
     */
    private void finishTask() {
        // taskFinished is volatile so the watchdog thread sees this write before its final check.
        taskFinished = true;
        speedTestSocket.forceStopTask();
    }


}
