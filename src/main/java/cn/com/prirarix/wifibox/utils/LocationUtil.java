/*
 * Keeps a single newest fix in the location field. getLocation seeds it from each enabled
 * provider's last known position and asks each of them for one more update. The listener later
 * overwrites it when such an update arrives on the main looper. showLocation only reads the field,
 * reverse-geocodes it, and so returns isPosition false until one of these paths has stored a fix.
 */
package cn.com.prirarix.wifibox.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's position for the cellular signal viewer, from the platform LocationManager.
 * getLocation asks for a fix; showLocation gives the latest one.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";
    private final Context context;
    private final LocationManager locationManager;
    private Location location;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            // Replaces the stored fix without comparing times, so a delivered single update always
            // wins, even over a newer last known fix.
            location = loc;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationUtil(Context context) {
        // Holds the application context, so a long-lived instance keeps no Activity and the
        // Geocoder can still be built later.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the last known fix at once and asks each enabled provider for a new one.
     */
    @SuppressLint("MissingPermission")
    public void getLocation() {
        if (locationManager == null) {
            return;
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest last known fix across providers wins: with gps at time 100 and
                // network at time 200, network is kept whatever the provider order.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
                // The update arrives later through the listener, so a showLocation call straight
                // after this sees only the last known fix, if any.
                locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The catch wraps the whole loop, so one SecurityException also skips the providers
            // after it.
            Log.e(TAG, "no location permission");
        }
    }

    /**
     * Keys longitude, latitude, address, cityName (String) and isPosition (true) once there is a
     * fix; only isPosition (false) before.
     */
    public Map<String, Object> showLocation() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (location == null) {
            map.put("isPosition", false);
            return map;
        }
        String address = "";
        String cityName = "";
        try {
            // getFromLocation is synchronous and asks for at most one match; any failure only
            // leaves address and cityName empty, and the coordinates are still returned with
            // isPosition true.
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address a = list.get(0);
                address = a.getAddressLine(0) == null ? "" : a.getAddressLine(0);
                cityName = a.getLocality() == null ? "" : a.getLocality();
            }
        } catch (Exception e) {
            Log.e(TAG, "no address: " + e.getMessage());
        }
        map.put("longitude", String.valueOf(location.getLongitude()));
        map.put("latitude", String.valueOf(location.getLatitude()));
        map.put("address", address);
        map.put("cityName", cityName);
        map.put("isPosition", true);
        return map;
    }
}
