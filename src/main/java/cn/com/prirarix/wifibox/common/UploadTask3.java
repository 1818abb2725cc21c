/*
 * Measures upload throughput and sends the results to a caller's handler as message 3586 for each
 * half-second sample (SPEED_TEMP), 3585 for the final SPEED_AVG, and 3587 on failure or when no
 * traffic appears within about ten seconds. run takes one of two paths. In local mode it finds an
 * upload file, keeps up to four HttpMultipartPost3 tasks uploading it, and measures how many bytes
 * were added between samples. Otherwise it starts four UploadThread workers and derives the speed
 * from their recorded upload spans. Both paths take slides*2 samples, then stop their workers and
 * report the average.
 */
package cn.com.prirarix.wifibox.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.uploadwithprogress.http.HttpMultipartPost3;
import cn.com.prirarix.wifibox.utils.Log;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class UploadTask3 extends Thread {
    private static final int OVERTIME = 10;
    private static final boolean MULTI_THREAD = true;
    private String uploadFilePath;
    private Handler taskHandler,myHandler;
    private HttpMultipartPost3 uploadPost,uploadPost2,uploadPost3,uploadPost4;
    private UploadThread uploadThread;
    private UploadThread uploadThread2;
    private UploadThread uploadThread3;
    private UploadThread uploadThread4;
    private String upURL;
    /**
     * Bytes from posts that already finished and were replaced; totalSize adds this to the lengths
     * of the live posts.
     */
    private volatile long finishedSize;
    private double preValue;
    private long preSize;
    /**
     * One speed in Mbit/s per half-second sample, filled in order; getSpeedAvg sorts it in place.
     */
    private double[] speedRecord;
    private final int slides;
    private volatile boolean finished = false;
    /**
     * Guards finished, finishedSize and the four post references, which are shared by the handler
     * thread and the sampling thread.
     */
    private final Object lock = new Object();
    private final boolean isLocal;
    private boolean noUploadFile;
    private boolean FourThreadMode = false;
    private boolean newValue = false;

    public UploadTask3(String url, Handler handler, int slides, boolean isLocal){
        this.upURL = url.trim();
        this.myHandler = handler;
        this.isLocal = isLocal;
        // Samples are taken every 500 ms, so slides counts seconds: slides 10 gives 20 samples.
        this.slides = slides*2;
        this.speedRecord = new double[this.slides];
        this.finished = false;
        this.finishedSize = 0;
        // restarts every finished upload so the posts keep running until the test ends
        taskHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                synchronized (lock) {
                // Once postStop has set finished under the same lock, no replacement post can be
                // started.
                if(finished)return;
                if(uploadPost.getStatus()== AsyncTask.Status.FINISHED){
                    Log.e("QQ","finished 1");
                    // The finished post's length moves into finishedSize in the same locked step
                    // that swaps in the new post, so totalSize neither loses it nor counts it
                    // twice.
                    finishedSize+=uploadPost.getNowLength();
                    uploadPost = new HttpMultipartPost3(uploadFilePath, UploadTask3.this.taskHandler, upURL);
                    uploadPost.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
                if(uploadPost2.getStatus()==AsyncTask.Status.FINISHED){
                    Log.e("QQ","finished 2");
                    finishedSize+=uploadPost2.getNowLength();
                    uploadPost2 = new HttpMultipartPost3(uploadFilePath, UploadTask3.this.taskHandler, upURL);
                    uploadPost2.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
                if(uploadPost3.getStatus()==AsyncTask.Status.FINISHED){
                    Log.e("QQ","finished 3");
                    finishedSize+=uploadPost3.getNowLength();
                    uploadPost3 = new HttpMultipartPost3(uploadFilePath, UploadTask3.this.taskHandler, upURL);
                    uploadPost3.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
                if(uploadPost4.getStatus()==AsyncTask.Status.FINISHED){
                    Log.e("QQ","finished 4");
                    finishedSize+=uploadPost4.getNowLength();
                    uploadPost4 = new HttpMultipartPost3(uploadFilePath, UploadTask3.this.taskHandler, upURL);
                    uploadPost4.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                }
                }
            }
        };
    }

    private void selectUploadFile(){
       // Sizes are tried largest first, and the && chain stops at the first file that exists, so
       // uploadFilePath ends up on the biggest file available.
       if(!existsFile(50)&&!existsFile(10)&&!existsFile(5)&&!existsFile(1)){
            noUploadFile = true;
       }
    }

    private boolean existsFile(int s){
        String fileName = "/wifim/speedtest_data/uploadFiles/uploadfile" + s;
        String fullPath = Environment.getExternalStorageDirectory() + fileName;
        File f = new File(fullPath);
        // The path is set only when the file is found, so a miss leaves any earlier choice
        // untouched.
        if(f.exists()){
            uploadFilePath = fullPath;
        }
        return f.exists();
    }

    public void run(){
        if(isLocal){
            noUploadFile = false;
            selectUploadFile();
            // With no upload file, run reports an error (3587) and returns.
            if(noUploadFile){
                myHandler.sendEmptyMessage(3587);
                return;
            }
            multipost();
        }else{
            uploadthread();
        }
    }

    private void multipost(){
        finished = false;
        preSize = 0;
        uploadPost = new HttpMultipartPost3(uploadFilePath, taskHandler, upURL);
        uploadPost2= new HttpMultipartPost3(uploadFilePath, taskHandler, upURL);
        uploadPost3= new HttpMultipartPost3(uploadFilePath, taskHandler, upURL);
        uploadPost4= new HttpMultipartPost3(uploadFilePath, taskHandler, upURL);

        // Only two posts start at first; posts 3 and 4 stay pending until a sample exceeds 4
        // Mbit/s.
        uploadPost.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        uploadPost2.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);

        long tempSize = 0;
        int overtime = 0;
        try {
            // Polls every 100 ms until any bytes are counted, and that count becomes the baseline,
            // which keeps startup time out of the first sample. After more than 100 polls (about
            // ten seconds) with no bytes, the test ends with an average of 0.
            while(!finished){
                sleep(100);
                overtime++;
                tempSize = totalSize();
                if(tempSize!=0)break;
                if(overtime>100){
                    Bundle bundle2 = new Bundle();
                    bundle2.putDouble("SPEED_AVG", 0.0);
                    Message msg2 = new Message();
                    msg2.setTarget(myHandler);
                    msg2.setData(bundle2);
                    msg2.what = 3587;
                    msg2.sendToTarget();
                    postStop();
                    return;
                }
            }
            preSize = tempSize;
            double speedtemp;

            int index = 0;
            while(!finished){
                sleep(500);
                long current = totalSize();
                // The bytes sent in 500 ms are doubled to a per-second figure, multiplied by 8
                // bits and divided by 1024² to give Mbit/s: for example, 262,144 bytes in one
                // sample gives 262,144 × 16 / 1,048,576 = 4.
                speedtemp = (current - preSize)*2*8/1024.0/1024.0;
                preSize = current;
                speedRecord[index++] = speedtemp;

                // The first sample above 4 Mbit/s starts posts 3 and 4, which then stay in use for
                // the rest of the test.
                if(!FourThreadMode) {
                    if (speedtemp > 4) {
                        FourThreadMode = true;
                        Log.e("QQ","FourThreadMode");
                        uploadPost3.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                        uploadPost4.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putDouble("SPEED_TEMP", speedtemp);
                Message msg = new Message();
                msg.setTarget(myHandler);
                msg.setData(bundle);
                msg.what = 3586;
                msg.sendToTarget();

                // Reaching the sample count is the only way out of this loop; postStop then sets
                // finished, so the handler starts no more posts.
                if(slides == index){
                    postStop();
                    break;
                }
            }
            Bundle bundle2 = new Bundle();
            bundle2.putDouble("SPEED_AVG", getSpeedAvg());
            Message msg2 = new Message();
            msg2.setTarget(myHandler);
            msg2.setData(bundle2);
            msg2.what = 3585;
            msg2.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the sampling, including an interrupted sleep, is reported as 3587.
            myHandler.sendEmptyMessage(3587);
        }
    }

    private void uploadthread(){
        try{
            finished = false;
            preValue = 0;
            URL url = new URL(upURL);

            // All four workers get the same URL and start together, and the speed is derived from
            // their combined span lists.
            uploadThread = new UploadThread(url);
            uploadThread.start();
            uploadThread2 = new UploadThread(url);
            uploadThread3= new UploadThread(url);
            uploadThread4= new UploadThread(url);

            uploadThread2.start();
            uploadThread3.start();
            uploadThread4.start();

            int overtime = 0;
            while(!finished){
                sleep(100);
                overtime++;

                // Waits in 100 ms steps for the first nonzero speed and gives up after about ten
                // seconds, reporting an average of 0.
                double speedtemp = getTempSpeed2();
                if(speedtemp!=0)
                    break;
                if(overtime>100) {
                    finishThread();
                    Bundle bundle2 = new Bundle();
                    bundle2.putDouble("SPEED_AVG", 0.0);
                    Message msg2 = new Message();
                    msg2.setTarget(myHandler);
                    msg2.setData(bundle2);
                    msg2.what = 3587;
                    msg2.sendToTarget();
                    return;
                }
            }

            int index = 0;
            while(!finished){
                sleep(500);
                double speedtemp = getTempSpeed2();
                // The raw sample recorded here is what getSpeedAvg averages at the end; the
                // smoothed value computed below is used only for the per-sample report.
                speedRecord[index++] = speedtemp;

                // average over the last (up to) five samples
                int mIndex = index;
                speedtemp = 0;
                int j;
                for(j=1;j<=5;j++){
                    if(mIndex-j<0)break;
                    speedtemp += speedRecord[mIndex-j];
                }
                // j stops one past the last sample added, so s is the number of samples summed:
                // after 2 samples j ends at 3 and the sum is divided by 2, and from the fifth
                // sample on it is divided by 5.
                int s = (j==1?1:j-1);
                speedtemp = speedtemp/s;

                Bundle bundle = new Bundle();
                bundle.putDouble("SPEED_TEMP", speedtemp);

                Message msg = new Message();
                msg.setTarget(myHandler);
                msg.setData(bundle);
                msg.what = 3586;
                msg.sendToTarget();

                if(slides == index){
                    finishThread();
                    break;
                }
            }

            Bundle bundle2 = new Bundle();
            bundle2.putDouble("SPEED_AVG", getSpeedAvg());
            Message msg2 = new Message();
            msg2.setTarget(myHandler);
            msg2.setData(bundle2);
            msg2.what = 3585;
            msg2.sendToTarget();
        }catch (Exception e){
            e.printStackTrace();
            myHandler.sendEmptyMessage(3587);
        }
    }

    /**
     * Keeps the last nonzero speed reported by the first worker and cuts it by 10% on each zero
     * reading, for example 10, then 9, then 8.1.
     */
    private double getTempSpeed(){
        double v = uploadThread.getTempSpeed();
        if(v!=0){
            preValue = v;
        }else{
            preValue *= 0.9;
        }
        return preValue;
    }

    private double getTempSpeed2(){
        double speedTemp = 0;
        int size;
        long time;
        List<TempUpload> uploadlist1 = uploadThread.getUploadList();
        List<TempUpload> uploadlist2 = uploadThread2.getUploadList();
        List<TempUpload> uploadlist3 = uploadThread3.getUploadList();
        List<TempUpload> uploadlist4 = uploadThread4.getUploadList();

        size = calcSize(uploadlist1,uploadlist2,uploadlist3,uploadlist4);
        // With no bytes or no busy time, the previous value drops by 10%, so a stall lowers the
        // reported speed step by step instead of going straight to zero.
        if(size==0){
            speedTemp = preValue * 0.9;
        }else {
            time = calcTime(uploadlist1, uploadlist2, uploadlist3, uploadlist4);
            if (time == 0) {
                speedTemp = preValue * 0.9;
            } else {
                // Time is treated as nanoseconds here: 1,048,576 bytes over 1,000,000,000 busy
                // units gives 8 Mbit/s. Dividing by busy time rather than elapsed time keeps idle
                // gaps between uploads from lowering the rate.
                speedTemp = size * 8.0 * 1000000000 / time / 1024 / 1024;
            }
        }
        preValue = speedTemp;
        return preValue;
    }

    /**
     * Adds up the byte counts of every span in all four lists, keeping the total as an int.
     */
    private int calcSize(List<TempUpload> list1,List<TempUpload> list2,List<TempUpload> list3,List<TempUpload> list4){
        int s = 0;
        int i;
        for(i=0;i<list1.size();i++)
            s+=list1.get(i).size;
        for(i=0;i<list2.size();i++)
            s+=list2.get(i).size;
        for(i=0;i<list3.size();i++)
            s+=list3.get(i).size;
        for(i=0;i<list4.size();i++)
            s+=list4.get(i).size;
        return s;
    }

    // sums the time spans during which at least one upload was running
    private long calcTime(List<TempUpload> list1,List<TempUpload> list2, List<TempUpload> list3,List<TempUpload> list4) {
        long s = 0;
        // Each span adds one start event and one end event, so the arrays need two slots per
        // entry; with no entries the busy time is 0.
        int size = (list1.size()+list2.size()+list3.size()+list4.size())*2;
        long firstTime;
        if(size==0)return 0;
        boolean []isStart = new boolean[size];
        long []time = new long[size];
        int nIndex = 0;
        nIndex = addTimeSE(list1,time,isStart,nIndex);
        nIndex = addTimeSE(list2,time,isStart,nIndex);
        nIndex = addTimeSE(list3,time,isStart,nIndex);
        addTimeSE(list4,time,isStart,nIndex);
        // The sort moves each flag along with its time, so the sweep below sees events in time
        // order.
        sortTime(time,isStart);
        firstTime = time[0];
        int overNum = 0;
        // Overlapping spans merge into one busy period: 0–10 and 5–20 count as 0–20, giving 20
        // rather than 25.
        for(int i=0;i<size;i++){
            // a busy period starts when the first running upload begins
            if(isStart[i] && overNum++==0)
                firstTime = time[i];
            if(!isStart[i]){
                // Each time all uploads are idle, this adds the length of the busy period that
                // just ended. For example, spans 0–10 and 20–30 give 10 + 10 = 20.
                if(--overNum==0)
                    s += time[i] - firstTime;
            }
        }
        return s;
    }

    /**
     * Bubble sort that swaps only when a time is strictly smaller, so equal times keep their
     * insertion order and a span's start stays before its own end when the two are equal.
     */
    private void sortTime(long []time,boolean[] isStart){
        int i,j;
        long temp;
        boolean b;
        for(i=time.length-1;i>0;i--)
            for(j=0;j<i;j++)
                if(time[j+1]<time[j]){
                    temp = time[j];
                    time[j] = time[j+1];
                    time[j+1] = temp;
                    b = isStart[j];
                    isStart[j] = isStart[j+1];
                    isStart[j+1] = b;
                }
    }

    /**
     * Writes each span's start and then its end into consecutive slots from nIndex, and returns
     * the next free slot for the following call to continue from.
     */
    private int addTimeSE(List<TempUpload> list,long [] time,boolean[] isStart,int nIndex){
        for (int j = 0; j < list.size(); j++) {
            time[nIndex] = list.get(j).startTime;
            isStart[nIndex++] = true;
            time[nIndex] = list.get(j).endTime;
            isStart[nIndex++] = false;
        }
        return nIndex;
    }

    private double getSpeedAvg() {
        double speed = 0;
        int i;
        int count = 0;
        // Local mode averages every sample.
        if(isLocal){
            // The sort is done in place, so afterwards speedRecord no longer holds the samples in
            // time order.
            Arrays.sort(speedRecord);
            for(i=0;i<slides;i++){
                speed += speedRecord[i];
            }
            speed = speed/slides;
        }else{
            // Remote mode sorts the samples in ascending order and skips the lowest 30%: with 20
            // samples, indices 0 to 5 are dropped and the top 14 are averaged.
            Arrays.sort(speedRecord);
            for(i=0;i<slides;i++){
                if(i<slides*0.3){
                    continue;
                }
                speed += speedRecord[i];
                count++;
            }
            speed = speed/count;
        }
        return speed;
    }

    /**
     * Sets finished first so the sampling loop stops, then tells each started worker to finish.
     */
    private void finishThread(){
        finished = true;
        if(uploadThread!=null)
            uploadThread.setIsFinish();
        if(uploadThread2!=null)
            uploadThread2.setIsFinish();
        if(uploadThread3!=null)
            uploadThread3.setIsFinish();
        if(uploadThread4!=null)
            uploadThread4.setIsFinish();
    }

    private void postStop(){
        // Holding the lock keeps the handler from starting a replacement post between setting
        // finished and cancelling the current posts.
        synchronized (lock) {
        finished = true;
        if(uploadPost!=null){
            uploadPost.stopHttp();
            if(!uploadPost.isCancelled())
                uploadPost.cancel(true);
        }
        if(uploadPost2!=null){
            uploadPost2.stopHttp();
            if(!uploadPost2.isCancelled())
                uploadPost2.cancel(true);
        }
        if(uploadPost3!=null){
            uploadPost3.stopHttp();
            if(!uploadPost3.isCancelled())
                uploadPost3.cancel(true);
        }
        if(uploadPost4!=null){
            uploadPost4.stopHttp();
            if(!uploadPost4.isCancelled())
                uploadPost4.cancel(true);
        }
        }
    }

    /**
     * Adds the bytes of finished posts to the current length of all four live posts; taking the
     * lock means a post being swapped is counted exactly once. All four posts must exist, which
     * multipost ensures before calling this.
     */
    private long totalSize(){
        synchronized (lock) {
            return finishedSize + uploadPost.getNowLength()+uploadPost2.getNowLength()+uploadPost3.getNowLength()+uploadPost4.getNowLength();
        }
    }
}
