/*
 * Measures download speed by running ten CDNDownloadThread workers against fixed URLs and sampling
 * their combined byte count. run first waits for any bytes to arrive, then takes a sample every 50
 * ms. Each block of ten samples becomes a rate, and a rolling Mbit/s value goes to myHandler;
 * after the last sample a trimmed average follows. Message what 3586 carries SPEED_TEMP, 3585
 * carries the final SPEED_AVG, and 3587 carries SPEED_AVG 0 on timeout or error. finishThread is
 * reached on each exit path, so no worker keeps downloading.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.utils.Log;

import java.net.URL;
import java.util.Arrays;

public class DownloadTask6 extends Thread {
	public static final int SAMPLE_NUM = 20;
	public static final int SAMPLES4SLIDE= 10;
	/**
	 * samples is scale×20 and slides is scale×2, so a run lasts about scale seconds of 50 ms
	 * samples; a scale of 10 gives 200 samples and 20 slides.
	 */
	private final int samples;
	private final int slides;
	private static final int OVERTIME = 10;
	private Handler myHandler;
	private String downURL= "";
	
	/**
	 * sizeRecord holds the bytes received in each 50 ms sample; speedRecord holds one
	 * bytes-per-second value per block of SAMPLES4SLIDE samples.
	 */
	private long[] sizeRecord;
	private int[] speedRecord;
	private CDNDownloadThread DownloadThread = null;
	private CDNDownloadThread DownloadThread2 = null;
	private CDNDownloadThread DownloadThread3 = null;
	private CDNDownloadThread DownloadThread4 = null;
	private CDNDownloadThread DownloadThread5 = null;
	private CDNDownloadThread DownloadThread6 = null;
	private CDNDownloadThread DownloadThread7 = null;
	private CDNDownloadThread DownloadThread8 = null;
	private CDNDownloadThread DownloadThread9 = null;
	private CDNDownloadThread DownloadThread10 = null;
	private boolean finished= false;
	private boolean FourThreadMode = false;
	private String cdnUserName;
	private String cdnUserPwd;
	
	/**
	 * With a scale of 0 both arrays are empty and the first sample write throws, so run posts the
	 * 3587 message.
	 */
	public DownloadTask6(String downURL, Handler myHandler, int scale, String cdnUserName, String cdnUserPwd) {
		this.downURL = downURL;
		this.myHandler = myHandler;
		this.cdnUserName = cdnUserName;
		this.cdnUserPwd = cdnUserPwd;
		samples= scale*20;
		slides= scale*2;
		speedRecord= new int[slides];
		sizeRecord= new long[samples];
		finished= false;
		setName("SpeedTestDownload");
	}
	
	@Override
	public void run() {
		try {
			finished= false;
			URL url;
			url = new URL("https://cdn.speedtest.example/resource/random4000x40001.jpg");
			URL url2 = new URL("https://cdn.speedtest.example/resource/random4000x40002.jpg");
			URL url3 = new URL("https://cdn.speedtest.example/resource/random4000x40003.jpg");
			URL url4 = new URL("https://cdn.speedtest.example/resource/random4000x40004.jpg");
			URL url5 = new URL("https://cdn.speedtest.example/resource/random4000x40005.jpg");
			URL url6 = new URL("https://cdn.speedtest.example/resource/random4000x40006.jpg");
			URL url7 = new URL("https://cdn.speedtest.example/resource/random4000x40007.jpg");
			URL url8 = new URL("https://cdn.speedtest.example/resource/random4000x40008.jpg");
			URL url9 = new URL("https://cdn.speedtest.example/resource/random4000x40009.jpg");
			URL url10 = new URL("https://cdn.speedtest.example/resource/random4000x4000.jpg");
			DownloadThread = new CDNDownloadThread(url);
			DownloadThread2 = new CDNDownloadThread(url2);
			DownloadThread3 = new CDNDownloadThread(url3);
			DownloadThread4 = new CDNDownloadThread(url4);
			DownloadThread5 = new CDNDownloadThread(url5);
			DownloadThread6 = new CDNDownloadThread(url6);
			DownloadThread7 = new CDNDownloadThread(url7);
			DownloadThread8 = new CDNDownloadThread(url8);
			DownloadThread9 = new CDNDownloadThread(url9);
			DownloadThread10 = new CDNDownloadThread(url10);
			DownloadThread.setCdnUserName(cdnUserName);
			DownloadThread2.setCdnUserName(cdnUserName);
			DownloadThread3.setCdnUserName(cdnUserName);
			DownloadThread4.setCdnUserName(cdnUserName);
			DownloadThread5.setCdnUserName(cdnUserName);
			DownloadThread6.setCdnUserName(cdnUserName);
			DownloadThread7.setCdnUserName(cdnUserName);
			DownloadThread8.setCdnUserName(cdnUserName);
			DownloadThread9.setCdnUserName(cdnUserName);
			DownloadThread10.setCdnUserName(cdnUserName);
			DownloadThread.setCdnUserPwd(cdnUserPwd);
			DownloadThread2.setCdnUserPwd(cdnUserPwd);
			DownloadThread3.setCdnUserPwd(cdnUserPwd);
			DownloadThread4.setCdnUserPwd(cdnUserPwd);
			DownloadThread5.setCdnUserPwd(cdnUserPwd);
			DownloadThread6.setCdnUserPwd(cdnUserPwd);
			DownloadThread7.setCdnUserPwd(cdnUserPwd);
			DownloadThread8.setCdnUserPwd(cdnUserPwd);
			DownloadThread9.setCdnUserPwd(cdnUserPwd);
			DownloadThread10.setCdnUserPwd(cdnUserPwd);
			DownloadThread.start();
			DownloadThread2.start();
			DownloadThread3.start();
			DownloadThread4.start();
			DownloadThread5.start();
			DownloadThread6.start();
			DownloadThread7.start();
			DownloadThread8.start();
			DownloadThread9.start();
			DownloadThread10.start();


			long start = 0;
			long end;
			boolean isfinish;


			// Wait up to about 10 s for the first bytes to arrive.
			{
				int overTimes= 0;
				// Polls every 100 ms. After more than 100 polls with nothing received, about 10 s,
				// or once every worker has stopped, it reports a speed of 0 and stops. Otherwise
				// the first nonzero total becomes the baseline for the first sample.
				while (!finished) {
					sleep(100);
					++overTimes;

					start= DownloadThread.getDownloadSize() +DownloadThread2.getDownloadSize()	+DownloadThread3.getDownloadSize()
							+DownloadThread4.getDownloadSize()
							+DownloadThread5.getDownloadSize()
							+DownloadThread6.getDownloadSize()
							+DownloadThread7.getDownloadSize()
							+DownloadThread8.getDownloadSize()
							+DownloadThread9.getDownloadSize()
							+DownloadThread10.getDownloadSize();
					isfinish= DownloadThread.isFinish()&&DownloadThread2.isFinish()&&DownloadThread3.isFinish()
							&&DownloadThread4.isFinish()
							&&DownloadThread5.isFinish()
							&&DownloadThread6.isFinish()
							&&DownloadThread7.isFinish()
							&&DownloadThread8.isFinish()
							&&DownloadThread9.isFinish()
							&&DownloadThread10.isFinish();
					if (start != 0)
						break;
					else if (overTimes > 100 || isfinish) {
						Bundle bundle = new Bundle();
						bundle.putDouble("SPEED_AVG", 0);
						Message msg = new Message();
						msg.setTarget(myHandler);
						msg.setData(bundle);
						msg.what = 3587;
						msg.sendToTarget();
						finishThread();
						return;
					}
				}
			}

			long startTime = System.nanoTime() / 1000000;
			// Sample the total downloaded size every 50 ms.
			for (int i= 0; !finished; ++i) {
				// Subtracts the time already spent since the last sample, so samples stay about 50
				// ms apart even when the work between them is slow.
				long sleepTime = 50 - (System.nanoTime() / 1000000 - startTime);
				if (sleepTime > 0) {
					sleep(sleepTime);
				}
				startTime = System.nanoTime() / 1000000;
				end = DownloadThread.getDownloadSize() + DownloadThread2.getDownloadSize() + DownloadThread3.getDownloadSize() + DownloadThread4.getDownloadSize()
						+DownloadThread5.getDownloadSize()
						+DownloadThread6.getDownloadSize()
						+DownloadThread7.getDownloadSize()
						+DownloadThread8.getDownloadSize()
						+DownloadThread9.getDownloadSize()
						+DownloadThread10.getDownloadSize();
				// Stores only the bytes received since the previous sample, because start is moved
				// to end after each pass.
				sizeRecord[i] = end - start;

				// The last sample ends the run before the block check, so the loop runs exactly
				// samples times.
				if (i + 1 >= samples) {
					finishThread();
					break;
				}
				
				if ((i+1) % SAMPLES4SLIDE == 0) {
					int all_size = 0;
					for (int j= 0; j < SAMPLES4SLIDE; ++j)
						all_size+= sizeRecord[i-j];
					// Ten 50 ms samples cover half a second, so doubling their sum gives bytes per
					// second. For example, 655,360 bytes in a block gives 1,310,720 B/s, which is
					// 10 Mbit/s after multiplying by 8 and dividing twice by 1024.
					speedRecord[(i+1)/SAMPLES4SLIDE-1] = 2 * all_size;

					// Average over up to the last five slides.
					double sums2=0;
					int t;
					// Averages the newest block with up to four earlier ones. After the loop t is
					// one more than the number summed, so it is reduced by one to give the
					// divisor.
					for (t= 1; t <= 5 && ((i+1)/SAMPLES4SLIDE-t) >= 0; ++ t) {
						sums2+= speedRecord[(i+1)/SAMPLES4SLIDE-t];
					}
					if (t == 1) t= 1;
					else t-= 1;
					double speed= sums2 / t;
					Bundle bundle= new Bundle();
					double rads= speed * 8;
					rads= rads/1024/1024;
					// The flag is set once the rolling rate first goes above 1 Mbit/s; in this
					// class it only leads to a log line.
					if(rads > 1){
						if(FourThreadMode == false){
							FourThreadMode = true;
							Log.e("QQ", "FourThreadMode");
						}

					}
					bundle.putDouble("SPEED_TEMP", rads);
					Message msg = new Message();
					msg.setTarget(myHandler);
					msg.setData(bundle);
					msg.what= 3586;
					msg.sendToTarget();
				}
				start= end;
			}

			Log.e("QQ",""+getSpeedAvg()+" B");
			Bundle bundle= new Bundle();
			double rads2= getSpeedAvg() * 8;
			rads2= rads2 /1024/1024;

			bundle.putDouble("SPEED_AVG", rads2);
			Message msg = new Message();
			msg.setTarget(myHandler);
			msg.setData(bundle);
			msg.what = 3585;
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putDouble("SPEED_AVG", 0);
			Message msg = new Message();
			msg.setTarget(myHandler);
			msg.setData(bundle);
			msg.what= 3587;
			msg.sendToTarget();
			finishThread();
		}

	}

	/**
	 * Sorts the block rates and averages those from the 50% position up to, but not including, the
	 * 90% position, which drops the slower half and the fastest tenth. With 20 slides that is
	 * indices 10 to 17. The division is integer, so the result is whole bytes per second.
	 */
	private double getSpeedAvg() {
		Arrays.sort(speedRecord);
		int sum= 0;
		int sums= 0;
		for (int i= 0; i < slides; ++i)
			if (i >= slides*0.5 && i < slides*0.9) {
				++ sums;
				sum+= speedRecord[i];
			}
		return sum/sums;
	}


	/**
	 * The null checks cover an exception thrown before the workers are created.
	 */
	private void finishThread() {
		finished= true;
		if (DownloadThread != null) DownloadThread.setIsFinish();
		if (DownloadThread2 != null) DownloadThread2.setIsFinish();
		if (DownloadThread3 != null) DownloadThread3.setIsFinish();
		if (DownloadThread4 != null) DownloadThread4.setIsFinish();
		if (DownloadThread5 != null) DownloadThread5.setIsFinish();
		if (DownloadThread6 != null) DownloadThread6.setIsFinish();
		if (DownloadThread7 != null) DownloadThread7.setIsFinish();
		if (DownloadThread8 != null) DownloadThread8.setIsFinish();
		if (DownloadThread9 != null) DownloadThread9.setIsFinish();
		if (DownloadThread10 != null) DownloadThread10.setIsFinish();
	}
}
