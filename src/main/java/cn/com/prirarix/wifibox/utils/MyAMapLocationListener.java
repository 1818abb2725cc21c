/*
 * Forwards AMap location callbacks to a Handler. A fix with error code 0 is sent as a
 * LOCATION_SUCCESS message carrying the AMapLocation, any other code as an empty LOCATION_ERROR
 * message, and a null location sends nothing.
 */
package cn.com.prirarix.wifibox.utils;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class MyAMapLocationListener implements AMapLocationListener {
	
	public static final int LOCATION_SUCCESS = 0;
	public static final int LOCATION_ERROR = 1;
	private  Handler mHandler;
	private String tag;

	/**
	 * The handler must be non-null because every non-null location is posted to it; tag is used
	 * only for logging.
	 */
	public MyAMapLocationListener(Handler mHandler, String tag) {
		this.mHandler = mHandler;
		this.tag = tag;
	}
	
	@Override
	public void onLocationChanged(AMapLocation loc) {
		Log.d(tag, "***** onLocationChanged *****");
		if (null != loc) {
			if (loc.getErrorCode() == 0){
				Message msg = new Message();
				msg.obj = loc;
				msg.what= LOCATION_SUCCESS;
				mHandler.sendMessage(msg);
				Log.d(tag,
						"location " + loc.getDescription() + " lat "
								+ loc.getLatitude() + " lon "
								+ loc.getLongitude());
			} else {
				mHandler.sendEmptyMessage(LOCATION_ERROR);
				Log.e(tag, "location Error, ErrCode:" + loc.getErrorCode()
						+ ", errInfo:" + loc.getErrorInfo());
			}
		}
		
	}

}
