/*
 * Measures download speed for testSec seconds with one DownFileThread, sampling its byte count
 * once a second. Each sample stores that second's byte delta in speedRecord and posts 3586. The
 * test ends when the reader finishes or testSec samples have been taken; it then computes the
 * average and peak in KB/s and posts 3585, which is also posted from the exception path.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Handler;

import java.net.URL;
import java.util.Arrays;

public class DownloadTask extends Thread
{
	private Handler myHandler=null;
	 private DownFileThread downFileThread;
	 private String downURL;
	 private int downloadSize=0,downloadSizeSeconds=0;
  private boolean finished=false;
  private final int testSec ;
  
  private int speedAvg,speedMax; 
  private int[] speedRecord;
	
	public DownloadTask(String testURL,Handler mHandler,int timeSec)
	{
	 downURL=testURL;
	 myHandler=mHandler;
  testSec=timeSec;
  finished=false;
 	
	}
	
	@Override
 public void run(){
  
  try
  {
  	
   speedRecord=new int[testSec];
   
   URL mURL=new URL(downURL);
   downloadSize=0;
   downloadSizeSeconds=0;
   downFileThread=new DownFileThread(mURL);
   downFileThread.start();
   
   int i=0;
   while(!finished) {
    
    Thread.sleep(1000);
    

    // These three steps turn the running total into a per-second delta. For example, totals of 50
    // 000 and then 180 000 bytes give 130 000 for that second.
    downloadSizeSeconds=downloadSize;
    downloadSize=downFileThread.getDownloadSize();
    downloadSizeSeconds=downloadSize-downloadSizeSeconds;
    speedRecord[i]=downloadSizeSeconds;
    
    i++;
    if(downFileThread.isFinish()){
     finished=true;
    }
    else if(i>=testSec){
     finished=true;
     
     // Stopping the reader after the last sample keeps it from counting bytes past the test
     // window.
     downFileThread.setIsFinish();
    }
    // 测速进度消息
    myHandler.sendEmptyMessage(3586);
   
   }
		
			// The total is divided by the full test length, not by the seconds actually sampled.
			// For example, 3 072 000 bytes over 10 s gives 300 KB/s.
			speedAvg=downloadSize/(testSec*1024);
  
		 // After the ascending sort, the last slot holds the largest one-second delta, which
		 // becomes the peak in KB/s.
		 Arrays.sort(speedRecord);
		 speedMax=(speedRecord[testSec-1]/1024);
		   // 测速结束消息
		   myHandler.sendEmptyMessage(3585);
  }catch(Exception e)
  {
   e.printStackTrace();
   // 测速结束消息
   myHandler.sendEmptyMessage(3585);
  }
 
 }
	
	
	
	  // 得到下载文件的数据量
	 public int getDownloadSize(){
	  return downloadSize;
	 }
 
	 public int getDownloadSizeSeconds(){
	  return downloadSizeSeconds;
	 }
	
	 public int getSpeedAvg(){
	  return speedAvg;
	 }
  
 public int getSpeedMax(){

  return speedMax;
 }
 
 public void stopClick(){
  // Setting finished, stopping the reader and interrupting the sleep makes Thread.sleep throw, so
  // run ends in its catch block and posts 3585.
  finished=true;
  
  downFileThread.setIsFinish();
 
  this.interrupt();
 }
}
