package cn.com.prirarix.wifibox.common;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Builds the AMap location client the screens start and stop themselves.
 */
public class LocationUtil {

    /**
     * A high-accuracy client with address lookup, reporting to listener; not started yet.
     */
    public static AMapLocationClient initLocationClient(Context context, AMapLocationListener listener) {
        AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        return client;
    }
}
