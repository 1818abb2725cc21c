/*
 * Reports upload speed once per second on a timer thread, using a byte count that other code
 * pushes in through setDataLength. Each tick posts message 290 with the kilobytes added since the
 * previous tick, until testsec ticks have passed. After that it posts 289 with the average over
 * the whole test and stops. init starts the timer, and stopClick clears the loop flag and
 * interrupts the sleep to end the timer early.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

public class UploadFileThread {
	private static final String CHARSET = "utf-8";
	public static final String SUCCESS="1";
	public static final String FAILURE="0";
	
	private volatile boolean flag = true;
	private Handler myHandler;
	private InputStream is;
	private Thread thread1, thread2;
	private Context context;
	private int timer = 0;
	private volatile int dataLength = 0;
	private int preDataLength = 0;
	
	private float secondSpeed = 0f;
	private int times,scale;

	private int testsec;

	public UploadFileThread(Handler handler, Context context, int testsec) {

		this.myHandler = handler;
		this.context = context;
		this.testsec = testsec;
		flag = true;
		times = 0;
		scale = 0;
	}

	public void init() {
		// 计时
		thread1 = new Thread() {
			public void run() {
				try {
					while (flag) {
						if (timer >= testsec) {
							flag = false;
							// Average over the full test in KB/s: for example, 5,120,000 bytes
							// over 10 seconds gives 5,120,000 / 10,240 = 500.
							secondSpeed = (float) dataLength /(testsec*1024);
							myHandler.sendEmptyMessage(289);
						} else {
							// The change in bytes since the previous tick, converted below to
							// kilobytes for that one second.
							secondSpeed = dataLength - preDataLength;
							secondSpeed = (float) (secondSpeed / 1024);
							preDataLength = dataLength;
							myHandler.sendEmptyMessage(290);
						}
						Thread.sleep(1000);
						++timer;

						if (times >= 5) {
							times = 0;
							scale+=1;
						} else {
							times = 0;
						}
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		};
		thread1.start();

		thread2 = new Thread() {
			public void run() {
			}
		};
		thread2.start();
	}

	public float getSecondSpeed() {
		return secondSpeed;
	}

	public void setSecondSpeed(float secondSpeed) {
		this.secondSpeed = secondSpeed;
	}

	public int getPreDataLength() {
		return preDataLength;
	}

	public void setPreDataLength(int preDataLength) {
		this.preDataLength = preDataLength;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void stopClick() {
		flag = false;

		if (thread1 != null) {
			thread1.interrupt();
		}

		if (thread2 != null) {
			thread2.interrupt();
		}
	}
}
