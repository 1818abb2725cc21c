/*
 * A speed test with up to four DownloadThread workers on one URL. Two workers start first, and the
 * first loop polls every 100 ms until any bytes arrive; if none arrive within 100 polls, or both
 * workers end first, it posts 3587 with SPEED_AVG 0. The second loop samples the combined count
 * every 50 ms. Every ten samples it stores that half-second window as bytes per second in
 * speedRecord and posts 3586 with SPEED_TEMP, the mean of up to the last five windows in Mbit/s;
 * at a rate above 4, the other two workers are started. After timeSec*20 samples it posts 3585
 * with a trimmed average.
 */
package cn.com.prirarix.wifibox.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.wifibox.utils.Log;

import java.net.URL;
import java.util.Arrays;

public class DownloadTask3 extends Thread
{

	public static final int SAMPLE_NUM = 20;// 次/秒
	private static final int OVERTIME = 10;
	public static final int SAMPLES4SLIDE = 10;
	private Handler myHandler = null;
	private DownloadThread DownloadThread, DownloadThread2, DownloadThread3, DownloadThread4;
	private String downURL;
	private boolean finished = false, FourThreadMode = false;
	private final int samples, slides;

	private int[] speedRecord;
	private long sizeRecord[];

	public DownloadTask3(String testURL, Handler mHandler, int timeSec)
	{
		downURL = testURL;
		myHandler = mHandler;
		// For example, timeSec 10 gives 200 samples of 50 ms and 20 half-second windows.
		samples = timeSec * SAMPLE_NUM;
		slides = timeSec * 2;
		speedRecord = new int[slides];
		sizeRecord = new long[samples];
		finished = false;

	}

	@Override
	public void run()
	{

		try
		{
			finished = false;
			URL mURL = new URL(downURL);
			DownloadThread = new DownloadThread(mURL);
			DownloadThread2 = new DownloadThread(mURL);
			DownloadThread3 = new DownloadThread(mURL);
			DownloadThread4 = new DownloadThread(mURL);

			DownloadThread.start();
			DownloadThread2.start();
			boolean bothFinish = false;
			long downloadSize, lastsizesample = 0;
			int okSampleNum = 0;
			while (!finished)
			{
				Thread.sleep(100);
				okSampleNum++;
				lastsizesample = DownloadThread.getDownloadSize() + DownloadThread2.getDownloadSize();
				bothFinish = DownloadThread.isFinish() && DownloadThread2.isFinish();
				// Any byte count ends the wait. lastsizesample keeps that count so the first timed
				// sample measures only new bytes.
				if (lastsizesample != 0)
					break;
				// This allows 100 polls of 100 ms, about 10 s, before the test counts as failed.
				if (okSampleNum <= 100 && !bothFinish)
					continue;

				// 超时或线程均已结束仍未收到数据，按失败结束
				Bundle data = new Bundle();
				data.putDouble("SPEED_AVG", 0);
				Message m = new Message();
				m.setTarget(myHandler);
				m.setData(data);
				m.what = 3587;
				m.sendToTarget();

				finishThread();
				return;
			}
			okSampleNum = 0;
			long tick = System.nanoTime() / 1000000;
			while (!finished)
			{
				// The sleep is shortened by the time spent in the previous pass, so samples stay
				// close to 50 ms apart. A pass that takes longer than 50 ms skips the sleep
				// entirely.
				long sleep_ms = 50 - (System.nanoTime() / 1000000 - tick);
				if (sleep_ms > 0)
					sleep(sleep_ms);
				tick = System.nanoTime() / 1000000;
				downloadSize = DownloadThread.getDownloadSize() +
						DownloadThread2.getDownloadSize() +
						DownloadThread3.getDownloadSize() +
						DownloadThread4.getDownloadSize();
				sizeRecord[okSampleNum] = downloadSize - lastsizesample;
				lastsizesample = downloadSize;
				okSampleNum++;
				if (okSampleNum % SAMPLES4SLIDE == 0)
				{
					int perSlideTemp = 0, currentSlide = okSampleNum / SAMPLES4SLIDE;
					for (int k = 0; k < SAMPLES4SLIDE; k++)
					{
						perSlideTemp += sizeRecord[okSampleNum - k - 1];
					}
					// Ten 50 ms samples cover half a second, so doubling gives bytes per second.
					// For example, 250 000 bytes in a window gives 500 000 B/s.
					speedRecord[currentSlide - 1] = perSlideTemp * 2;

					// 取最近至多5个窗口的平均速度
					double TempAvgSpeed = 0;
					int k;
					// Averages backward from the newest window over at most five windows. At
					// window 3 it averages three values and divides by k-1 = 3.
					for (k = 1; k <= SAMPLES4SLIDE / 2 && currentSlide - k >= 0; k++)
					{
						TempAvgSpeed += speedRecord[currentSlide - k];
					}
					if (k == 1)
					{
						k++;
					}
					TempAvgSpeed /= (k - 1);

					Bundle data = new Bundle();
					// Multiplying by 8 and dividing by 1024 twice gives binary Mbit/s; for
					// example, 524 288 B/s gives 4.0.
					double speedTemp = (TempAvgSpeed * 8) / 1024 / 1024;
					// Threads 3 and 4 are created up front but started only here, once, after the
					// rate passes 4, and never on the final slide.
					if (speedTemp > 4 && !FourThreadMode && okSampleNum < samples)
					{
						FourThreadMode = true;
						Log.e("QQ", "FourThreadMode");
						DownloadThread3.start();
						DownloadThread4.start();
					}
					data.putDouble("SPEED_TEMP", speedTemp);
					Message m = new Message();
					m.setTarget(myHandler);
					m.setData(data);
					m.what = 3586;
					m.sendToTarget();

				}
				// sizeRecord has exactly samples slots, so the loop ends on the sample that fills
				// the last slot.
				if (okSampleNum >= samples)
				{
					finishThread();
					break;
				}
			}
			Log.e("QQ", getSpeedAvg() + " B");
			Bundle data = new Bundle();
			data.putDouble("SPEED_AVG", (getSpeedAvg() * 8) / 1024 / 1024);
			Message m = new Message();
			m.setTarget(myHandler);
			m.setData(data);
			m.what = 3585;
			m.sendToTarget();
		} catch (Exception e)
		{
			e.printStackTrace();
			myHandler.sendEmptyMessage(3587);
		}

	}

	// 排序后取50%~90%区间的窗口速度求平均
	private double getSpeedAvg()
	{
		// After the ascending sort, the method averages the slots from half of slides up to below
		// 90%. With 20 windows that is indices 10 to 17, dropping the slowest ten and the fastest
		// two. sum/count is integer division, so the result is a whole number of bytes per second.
		Arrays.sort(speedRecord);
		int i = 0, count = 0, sum = 0;
		for (i = 0; i < slides; i++)
		{
			if ((i >= (0.5 * slides) && (i < 0.9 * slides)))
			{
				count++;
				sum += speedRecord[i];
			}
		}
		return sum / count;
	}

	private void finishThread()
	{
		// Sets the stop flag on every worker, including workers that were never started.
		finished = true;
		if (DownloadThread != null)
			DownloadThread.setIsFinish();
		if (DownloadThread2 != null)
			DownloadThread2.setIsFinish();
		if (DownloadThread3 != null)
			DownloadThread3.setIsFinish();
		if (DownloadThread4 != null)
			DownloadThread4.setIsFinish();
	}
}
