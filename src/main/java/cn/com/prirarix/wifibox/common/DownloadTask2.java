/*
 * A download speed test that runs two DownFileThreads on the same URL and samples them 20 times a
 * second. Each 50 ms sample records the combined byte delta in sizeRecord, and every tenth sample
 * posts 3586 with arg1 set to the sample count. The test ends when either reader finishes or
 * testSec*20 samples have been taken, and then posts 3585. speedRecord is filled only by
 * getDownloadSizeSeconds, so the handler must call it for each progress count before getSpeedMax
 * reads the array.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.util.Arrays;

public class DownloadTask2 extends Thread
{
	public static final int SAMPLE_NUM=20;//次/秒
	public static final int SLIDE_NUM=20;
	private Handler myHandler=null;
	 private DownFileThread downFileThread,downFileThread2;
	 private String downURL;
	 private int downloadSize=0;
  private boolean finished=false;
  private final int testSec,samples;
  
  private int speedAvg;
  private int speedMax; 
  private int speedRecord[],sizeRecord[];
  
	public DownloadTask2(String testURL,Handler mHandler,int timeSec)
	{
	 downURL=testURL;
	 myHandler=mHandler;
  testSec=timeSec;
  // The total number of 50 ms samples; for example, 10 s gives 200.
  samples=testSec*SAMPLE_NUM;
  finished=false;
 	
	}
	
	@Override
 public void run(){
  
  try
  { 	
   speedRecord=new int[SLIDE_NUM];
   sizeRecord=new int[samples];
   URL mURL=new URL(downURL);
   downloadSize=0;
   downFileThread=new DownFileThread(mURL);
   downFileThread.start();
   downFileThread2=new DownFileThread(mURL);
   downFileThread2.start();
   int i=0;
   while(!finished) {
    
    Thread.sleep(50);
		
    int temp=downloadSize;
   
    downloadSize=downFileThread.getDownloadSize()+downFileThread2.getDownloadSize();
    sizeRecord[i]=downloadSize-temp;
    i++;
    // The test ends as soon as either reader finishes, even if the other is still reading.
    if(downFileThread.isFinish()||downFileThread2.isFinish()){
     finished=true;
    }else if(i>=samples){
     finished=true;
     
     downFileThread.setIsFinish();
     downFileThread2.setIsFinish();
    }
    // 每10次采样发送一次进度消息
    if(i%10==0){
    	Message msg=new Message();
     msg.arg1=i;
     msg.what=3586;
     myHandler.sendMessage(msg);        
    }
    }
			// The average is total bytes over the nominal testSec, in KB/s.
			speedAvg=downloadSize/(testSec*1024);

   // 测速结束消息
   myHandler.sendEmptyMessage(3585);
  }catch(Exception e)
  {
   e.printStackTrace();
   // 测速结束消息
   myHandler.sendEmptyMessage(3585);
  }
 
 }
	
	
	
	  // 获取已采集到的下载文件的数据量
	 public int getDownloadSize(){
	  return downloadSize;
	 }
 
	 // 获取已采集到的指定时间内的数据量（去掉最大最小值后取最近10次采样）
	 public float getDownloadSizeSeconds(int time){
		 // time is a sample count that is a multiple of 10 and at least 10. The method takes
		 // samples time-10 through time-1, sorts them and sums the middle eight, dropping the
		 // lowest and the highest.
		 int[] s=new int[10];
		 int as=0;
		 for(int k=0;k<10;k++)
	 	 {
	 	 		s[k]=sizeRecord[time - k-1];
	 		}
	 		Arrays.sort(s);
	 		for(int q=1;q<9;q++)
		 {
	 			as+=s[q];
		 	}
	 		// The factor 20/8 turns the sum into the mean of eight 50 ms samples scaled to a
	 		// second. For example, eight samples of 5 000 bytes give 40 000*20/8 = 100 000 B/s,
	 		// stored in slot time/10-1, so time 30 fills slot 2.
	 		speedRecord[(time/10)-1]=as*20/8;
		return speedRecord[(time/10)-1];
	 }
	
	 public int getSpeedAvg(){
	  return speedAvg;
	 }
  
 public float getSpeedMax(){
 	// The array is sorted in place, and slots that were never filled count as zero. For tests of 3
 	// s or longer the peak is the 18th smallest of 20 slots, which drops the two highest; shorter
 	// tests use the largest slot. Both are in KB/s.
 	Arrays.sort(speedRecord);
	if(testSec<3)
		 speedMax=(speedRecord[SLIDE_NUM-1]/1024);
	 else
		 speedMax=(speedRecord[18 - 1]/1024);

  return speedMax;
 }
 
 public void stopClick(){
  finished=true;
  // The null checks allow stopClick to be called before run creates the readers. The interrupt
  // wakes the sleep, so run posts 3585 from its catch block.
  if(downFileThread!=null)
	  downFileThread.setIsFinish();
  if(downFileThread2!=null)
	  downFileThread2.setIsFinish();
  this.interrupt();
 }
}
