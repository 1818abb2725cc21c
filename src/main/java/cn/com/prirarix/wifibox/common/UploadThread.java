/*
 * Measures upload throughput by posting buffers of random letters to one URL in a loop and timing
 * how long the server takes to hand back a response stream. Each successful request adds a
 * TempUpload sample and may raise the window's peak speed. Another thread polls getUploadList or
 * getTempSpeed, which hand back the window's data, reset it and grow the next buffer by the number
 * of uploads seen. The loop runs until setIsFinish is called or an exception escapes a request,
 * and the object's monitor guards the shared window state.
 */
package cn.com.prirarix.wifibox.common;

import cn.com.prirarix.wifibox.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UploadThread extends Thread{

    //测试上传的URL地址
    private URL url;

    //报文头长度
    private final static int HEAD_SIZE = 516;

    //是否测试结束
    private volatile boolean isFinish = false;

    //当前时间窗口上传的数据大小
    private int bufferSize;

    /**
     * Starting buffer size in characters, which is also bytes since only the letters A to Z are
     * written.
     */
    private final static int BUFFER_SIZE = 32768;

    //单次请求等待服务器响应的开始时间，结束时间
    private long startTime;
    private long endTime;

    //当前时间窗口上传的报文数量
    private int uploadNum;

    //当前时间窗口上传的最高速度
    private double tempSpeed;

    //随机字符串使用的字符集
    String Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    //用来返回当前时间窗所有上传成功的上传数据
    private List<TempUpload> uploadList;

    public UploadThread(URL url){
        this.url=url;
        isFinish=false;
        uploadNum=0;
        bufferSize=BUFFER_SIZE;
        uploadList=new ArrayList<TempUpload>();
    }

    /**
     * Returns clones, so the caller's samples do not change as run adds new ones. With no uploads
     * in the window it returns an empty list and leaves the buffer alone. Otherwise the next
     * buffer is multiplied by the upload count, so 32768 after 3 uploads becomes 98304. It does
     * not reset tempSpeed, and because it zeroes uploadNum, a getTempSpeed call right after it in
     * the same window returns 0.
     */
    public synchronized List<TempUpload> getUploadList(){
        List<TempUpload> list=new ArrayList<TempUpload>();

        if(uploadNum!=0){
            for(int i=0; i<uploadList.size(); i++){
                list.add(uploadList.get(i).clone());
            }
            //产生下一个时间窗口的buffer
            bufferSize *=uploadNum;
            uploadNum=0;
            uploadList.clear();
        }
        return list;
    }

    /**
     * Consumes the window like getUploadList, growing the buffer and zeroing the count and the
     * peak, but leaves uploadList in place; returns 0 when nothing was uploaded.
     */
    public synchronized double getTempSpeed(){
        double tempUploadSpeed;

        if(uploadNum!=0){
            tempUploadSpeed=tempSpeed;

            //产生下一个时间窗口的buffer
            bufferSize *=uploadNum;
            uploadNum=0;
            tempSpeed=0;
            return tempUploadSpeed;
            
        }else {
            return 0;
        }
    }

    //上传过程
    @Override
    public void run() {
        double speed=0;
        TempUpload tempUpload;

        try{
            isFinish=false;
            while(!isFinish){
                // A fresh connection for every request, so each sample is timed on its own.
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");

                //以POST方式发送数据到服务器
                DataOutputStream os = new DataOutputStream(
                        connection.getOutputStream());

                //POST的报平文
                StringBuilder builder = new StringBuilder(bufferSize);
                // Characters come only from Chars, so writeBytes sends exactly bufferSize bytes.
                Random random = new Random();
                for (int i = 0; i < bufferSize; i++) {
                    builder.append(Chars.charAt(random.nextInt(Chars.length())));
                }

                //以POST的HTTP报文上传随机产生的字符串
                os.writeBytes(builder.toString());

                os.flush();
                os.close();

                //获取服务器返回结果，用以计时
                String response = readInputStreamToString(connection);
                connection.disconnect();
                // A failed read yields null; no sample is recorded and the loop retries with a new
                // connection.
                if(response == null){
                    continue;
                }

                // Kept in one block so a poller never sees a sample without the matching count and
                // peak update.
                synchronized(this){
                // (bufferSize + HEAD_SIZE) bytes times 8 bits, over the elapsed nanoseconds scaled
                // to seconds, divided by 1024 twice: 33284 bytes in 50 ms gives 266272 / 0.05 =
                // 5,325,440 bit/s, about 5.08.
                speed=((8.0 * (bufferSize + HEAD_SIZE))*1000000000)/(endTime-startTime)/1024/1024;

                tempUpload=new TempUpload();
                tempUpload.startTime=startTime;
                tempUpload.endTime=endTime;
                tempUpload.size=bufferSize + HEAD_SIZE;
                uploadList.add(tempUpload);

                //获取当前时间窗口的最大速度
                if(tempSpeed<speed){
                    tempSpeed=speed;
                }
                uploadNum++;
                }
            }
        }catch(Exception e){
            // Any exception that escapes a request, such as a failed connection, ends the thread
            // by setting the finish flag.
            Log.e("QQ"+getId(), "error"+e.toString());
            e.printStackTrace();
            setIsFinish();
        }
    }

    //InputStream的时候记录下时间
    private String readInputStreamToString(HttpURLConnection connection) {
        String result = null;
        StringBuffer sbf = new StringBuffer();
        BufferedInputStream is = null;

        try{
            // startTime and endTime bracket only the getInputStream call; run reads them afterward
            // under the monitor.
            startTime=System.nanoTime();
            is = new BufferedInputStream(connection.getInputStream());
            endTime=System.nanoTime();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line = null;
            // Lines are joined without separators; run only checks whether the result is null.
            while ((line = reader.readLine()) != null) {
                sbf.append(line);
            }
            result = sbf.toString();
        }catch(Exception e){
            Log.e("Exception reader", "Error reading InputStream");
        }finally{
                try{
                    if(is!=null){
                        is.close();
                    }
                }catch(IOException e){
                    Log.e("Exception IS", "Error closing InputStream");
            }
        }
        return result;
    }
    
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * isFinish is volatile, so a call from another thread stops the loop once the current request
     * ends.
     */
    public void setIsFinish() {
        isFinish = true;
    }
}
