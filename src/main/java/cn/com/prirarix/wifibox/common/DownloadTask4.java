/*
 * Runs a download speed test through the fr.bmartel SpeedTestSocket library inside an AsyncTask
 * and passes its listener callbacks to a Handler as Bundle messages. Progress posts 3586 with
 * SPEED_TEMP, PERCENT and REPORT_TIME. Completion posts 3585 with SPEED_AVG and REPORT_TIME, and
 * an error posts 3587 with SPEED_AVG 0; both of these then force the socket to stop. Rates arrive
 * in bits per second and are sent on as decimal Mbit/s.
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

import java.math.BigDecimal;

public class DownloadTask4 extends AsyncTask<Void, Void, String>
{

	private Handler myHandler = null;
	private SpeedTestSocket speedTestSocket;
	private String downURL;
	private int testSec;
	private int reportInterval;

	public DownloadTask4(String testURL, Handler mHandler, int timeSec, int interval)
	{
		downURL = testURL;
		myHandler = mHandler;
		testSec = timeSec;
		reportInterval = interval;
	}

	@Override
	protected String doInBackground(Void... params)
	{

		// The socket is created here, and finishTask uses it. Only listener callbacks call
		// finishTask, so the socket exists whenever finishTask runs.
		speedTestSocket = new SpeedTestSocket();
		speedTestSocket.addSpeedTestListener(new ISpeedTestListener()
		{

			@Override
			public void onCompletion(SpeedTestReport report)
			{
				testComplete(report.getTransferRateBit(),report.getReportTime());
				

			}

			@Override
			public void onError(SpeedTestError speedTestError, String errorMessage)
			{
				Log.v("downloadTest", "[ERROR]:" + errorMessage);
				testError();
			}

			@Override
			public void onProgress(float percent, SpeedTestReport report)
			{
				//下载进度
				
				testProgress(report.getTransferRateBit(), percent,report.getReportTime());
				
				
				

			}
		});

		// 时长以毫秒为单位传入
		if(testSec!=0)
		{
			// testSec 0 selects an open-ended download. Otherwise the duration is passed in
			// milliseconds, and a reportInterval of 0 uses the call that takes no interval
			// argument.
			if(reportInterval==0)
		speedTestSocket.startFixedDownload(downURL, 1000* testSec);  
		else
			speedTestSocket.startFixedDownload(downURL, 1000* testSec,reportInterval);  
				
		}
		else
		speedTestSocket.startDownload(downURL);
		// The null result is not used; results reach the caller only through the handler messages.
		return null;
	}

	/**
	 * 完成测试结果
	 * @param transferRateBit  下载速度，单位bit/s
	 * @param reportTime  下载时间  毫秒
	 */
	private void testComplete(BigDecimal transferRateBit , long reportTime)
	{
		double temp = transferRateBit.doubleValue();  
		Bundle data = new Bundle();
		// Dividing by 1000 twice gives decimal Mbit/s, so 25 000 000 bit/s gives 25.0.
		// DownloadTask3 divides by 1024 instead.
		data.putDouble("SPEED_AVG", (temp/1000/1000));
		data.putLong("REPORT_TIME",reportTime);
		
		Log.v("downloadTest", "[Complete] rate in Mbps   : " + (temp/1000/1000));
		Message m = new Message();
		m.setTarget(myHandler);
		m.setData(data);
		m.what = 3585;
		m.sendToTarget();
		finishTask();
	}

	
	/**
	 * 以一定频率回调一下该方法，速度，进度，时间
	 * @param transferRateBit
	 * @param percent
	 * @param reportTime
	 */
	private void testProgress(BigDecimal transferRateBit, float percent, long reportTime)
	{
		double temp = transferRateBit.doubleValue();  
		Bundle data = new Bundle();
		data.putDouble("SPEED_TEMP", (temp/1000/1000));
		data.putFloat("PERCENT", percent);
		data.putLong("REPORT_TIME",reportTime);
		
		Log.v("downloadTest", "[PROGRESS] rate in Mbps   : " + (temp/1000/1000));
		Message m = new Message();
		m.setTarget(myHandler);
		m.setData(data);
		m.what = 3586;
		m.sendToTarget();
		

	}

	private void testError()
	{
		Bundle data = new Bundle();
		data.putDouble("SPEED_AVG", 0);
		Message m = new Message();
		m.setTarget(myHandler);
		m.setData(data);
		m.what = 3587;//错误，或者需要停止测试
		m.sendToTarget();
		finishTask();
	}

	private void finishTask()
	{
		speedTestSocket.forceStopTask();  

	}

}
