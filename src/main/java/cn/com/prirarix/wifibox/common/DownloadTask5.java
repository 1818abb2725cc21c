/*
 * Measures download throughput. run() starts several DownloadThread workers that fetch images from
 * the directory of the primary URL. It waits up to about eight seconds for the first bytes and
 * switches once to the backup URL if none arrive. It then samples the workers' combined byte count
 * every 50 ms and posts a rolling speed to the handler every ten samples. After the sample budget
 * is used, it posts a trimmed average. The workers, the finished flag and both record arrays are
 * used only by this thread. setCancelled only changes the message code that later messages carry.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTask5 extends Thread {

    private String downURL;
    private String downURL1;
    private Handler myHandler;
    /**
     * Set from another thread by setCancelled and read at each send, so any message sent after it
     * carries what 3588.
     */
    private volatile boolean isCannel = false;

    /**
     * One entry per 500 ms slide, in bytes per second; getSpeedAvg sorts it in place at the end.
     */
    private int[] speedRecord;
    /**
     * Bytes counted in each 50 ms sample; its length is the number of samples taken before the
     * test stops.
     */
    private long[] sizeRecord;
    private final int samples;
    private final int slides;
    private int threadNum = 4;
    private static final int OVERTIME = 8;
    public static final int SAMPLES4SLIDE = 10;
    public static final int SAMPLE_NUM = 20;

    /**
     * Set once the backup workers start; it picks which URL messages report and blocks a second
     * switch.
     */
    private boolean isRestry = false;
    private boolean finished = false;

    private List<DownloadThread> downloadThreadList = new ArrayList<DownloadThread>();
    /**
     * Worker i uses entry i modulo 10, so with more than ten workers the file names repeat.
     */
    private String[] fileSize = { "350", "500", "750", "1000", "1500", "2000", "2500", "3000", "3500", "4000" };

    public DownloadTask5(String downURL, String downURL1, Handler myHandler, int theadPoolSize, int threadNum) {
        this.downURL = downURL;
        this.downURL1 = downURL1;
        this.myHandler = myHandler;
        // Example: a pool size of 2 gives 40 samples (2 seconds at 50 ms) and 4 slides of ten
        // samples each.
        this.samples = SAMPLE_NUM * theadPoolSize;
        this.slides = SAMPLE_NUM * theadPoolSize / SAMPLES4SLIDE;
        this.speedRecord = new int[slides];
        this.sizeRecord = new long[samples];
        this.finished = false;
        this.threadNum = threadNum;
        this.setName("SpeedTestDownload");
    }

    private String getStackTrace(Exception e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.printStackTrace(new PrintWriter(out, true));
        String error = out.toString();
        try {
            out.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return error;
    }

    private void startDownloadThreads(String downURL) throws MalformedURLException {
        for (int i = 0; i < threadNum; i++) {
            // Keeps everything up to and including the last slash; with no slash the prefix is
            // empty, new URL throws MalformedURLException and run reports it as an error.
            String url1 = downURL.substring(0, downURL.lastIndexOf("/") + 1);
            // Example: worker 1 requests <dir>/random500x500.jpg?x=<epoch seconds>, so the query
            // changes each second.
            String url = url1 + "random" + fileSize[i % fileSize.length] + "x" + fileSize[i % fileSize.length] + ".jpg?x="
                            + System.currentTimeMillis() / 1000;
            URL url0 = new URL(url);

            DownloadThread downloadThread = new DownloadThread(url0);
            downloadThread.setName("SpeedtestDownLoad" + i);
            downloadThread.start();
            downloadThreadList.add(downloadThread);
        }
    }

    @Override
    public void run() {
        try {
            finished = false;
            startDownloadThreads(downURL);

            long downSize = 0;
            while (!finished) {
                int checkTime = 0;
                // Waiting phase: poll every 100 ms until the workers report any bytes; 80 polls is
                // about eight seconds.
                while (true) {
                    if (!finished) {
                        sleep(100);// 间隔
                        checkTime += 1;
                    } else {
                        break;
                    }
                    downSize = getDownloadSize();
                    boolean isAllFinish = isAllFinish();
                    if (downSize == 0) {
                        // Giving up needs zero bytes and either the poll limit passed or every
                        // worker stopped, for example after each connection threw.
                        if (checkTime > 80 || isAllFinish) {
                            if (!isRestry && downURL1 != null) {
                                // Dropping the old workers first makes the byte count restart from
                                // the backup workers alone.
                                finishThreads();
                                startDownloadThreads(downURL1);
                                isRestry = true;
                                // wait again for the backup URL
                                checkTime = 0;
                                continue;
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putDouble("SPEED_AVG", 0);
                                bundle.putString("ERROR_CODE", "CONNECT_TIMEOUT");
                                bundle.putString("ERROR_MSG", "connect timeout");
                                bundle.putString("URL", downURL1);
                                Message msg = new Message();
                                msg.setTarget(myHandler);
                                msg.setData(bundle);
                                if (isCannel) {
                                    msg.what = 3588;
                                } else {
                                    msg.what = 3587;
                                }
                                msg.sendToTarget();
                                // Sets finished and returns, so no final average follows a timeout
                                // message.
                                finishThread();
                                return;
                            }
                        } else {
                            continue;
                        }
                    }
                    break;
                }
                long times = System.nanoTime() / 1000000L;
                int i = 0;
                while (!finished) {
                    // Sleeps only what remains of the 50 ms slot since the last sample, so work
                    // done here does not drift the cadence.
                    long timeout = times + 50 - System.nanoTime() / 1000000L;
                    if (timeout > 0) {
                        sleep(timeout);
                    }
                    times = System.nanoTime() / 1000000L;
                    long temp = getDownloadSize();
                    sizeRecord[i] = (temp - downSize);
                    downSize = temp;
                    i += 1;
                    // Every tenth sample closes a 500 ms slide; doubling its byte sum gives bytes
                    // per second.
                    if (i % SAMPLES4SLIDE == 0) {
                        int temp1 = 0;
                        for (int j = 0; j < SAMPLES4SLIDE; j++) {
                            temp1 += sizeRecord[i - j - 1];
                        }
                        speedRecord[i / SAMPLES4SLIDE - 1] = temp1 * 2;
                        double speedAvg = 0;
                        int k;
                        // Rolling mean of up to the last five slides. Example: at i = 30 the slide
                        // index is 2, k adds slides 2, 1 and 0, stops at 4, and the sum is divided
                        // by 3.
                        for (k = 1; k <= 5 && i / SAMPLES4SLIDE - k >= 0; k++) {
                            speedAvg += speedRecord[i / SAMPLES4SLIDE - k];
                        }
                        // Here i is a positive multiple of ten, so the loop runs at least once;
                        // this only keeps the divisor non-zero.
                        if (k == 1) {
                            k++;
                        }
                        speedAvg = speedAvg / (k - 1);
                        Bundle bundle = new Bundle();
                        // Bytes per second times 8, divided by 1024 twice, gives megabits per
                        // second on a binary scale.
                        bundle.putDouble("SPEED_TEMP", (speedAvg * 8 / 1024 / 1024));
                        if (isRestry) {
                            bundle.putString("URL", downURL1);
                        } else {
                            bundle.putString("URL", downURL);
                        }
                        Message msg = new Message();
                        msg.setTarget(myHandler);
                        msg.setData(bundle);
                        if (isCannel) {
                            msg.what = 3588;
                        } else {
                            msg.what = 3586;
                        }
                        msg.sendToTarget();
                        // Stopping here also ends both loops through finished, so the final
                        // message then goes out with what 3588.
                        if (isCannel) {
                            finishThread();
                        }
                    }
                    if (i >= samples) {
                        finishThread();
                        break;
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putDouble("SPEED_AVG", (getSpeedAvg() * 8 / 1024 / 1024));
            if (isRestry) {
                bundle.putString("URL", downURL1);
            } else {
                bundle.putString("URL", downURL);
            }
            Message msg = new Message();
            msg.setTarget(myHandler);
            msg.setData(bundle);
            if (isCannel) {
                msg.what = 3588;
            } else {
                msg.what = 3585;
            }
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putDouble("SPEED_AVG", (0));
            bundle.putString("ERROR_CODE", "ERROR");
            bundle.putString("ERROR_MSG", getStackTrace(e));
            if (isRestry) {
                bundle.putString("URL", downURL1);
            } else {
                bundle.putString("URL", downURL);
            }
            Message msg = new Message();
            msg.setTarget(myHandler);
            msg.setData(bundle);
            if (isCannel) {
                msg.what = 3588;
            } else {
                msg.what = 3587;
            }
            msg.sendToTarget();
        }
    }

    /**
     * Averages the sorted slide speeds whose index lies in [0.7, 0.9) of slides. Example: with 4
     * slides only index 3 qualifies. With 2 slides none does (1.4 to 1.8), so the plain mean of
     * all slides is used.
     */
    private double getSpeedAvg() {
        Arrays.sort(speedRecord);
        int avg = 0;
        int sum = 0;
        for (int i = 0; i < slides; i++) {
            if (i >= 0.7 * slides && i < 0.9 * slides) {
                avg++;
                sum += speedRecord[i];
            }
        }
        if (avg == 0) {
            for (int i = 0; i < slides; i++) {
                sum += speedRecord[i];
            }
            avg = slides;
        }
        return sum / avg;
    }

    /**
     * Sums the current workers' counters; after finishThreads replaces the list, it returns 0
     * until new workers read data.
     */
    private long getDownloadSize() {
        long downloadSize = 0;
        for (DownloadThread downThread : downloadThreadList) {
            downloadSize += downThread.getDownloadSize();
        }
        return downloadSize;
    }

    /**
     * An empty list also counts as all finished.
     */
    private boolean isAllFinish() {
        boolean isAllFinish = true;
        for (DownloadThread downThread : downloadThreadList) {
            if (!downThread.isFinish()) {
                isAllFinish = false;
            }
        }
        return isAllFinish;
    }

    /**
     * Each worker stops only after its next read returns; the list is replaced rather than
     * cleared.
     */
    private void finishThreads() {
        for (DownloadThread downThread : downloadThreadList) {
            downThread.setIsFinish();
        }
        downloadThreadList = new ArrayList<DownloadThread>();
    }

    private void finishThread() {
        finished = true;
        finishThreads();
    }

    /**
     * Stops nothing by itself; run reads the flag when sending messages and during measurement.
     */
    public void setCancelled() {
        isCannel = true;
    }

}
