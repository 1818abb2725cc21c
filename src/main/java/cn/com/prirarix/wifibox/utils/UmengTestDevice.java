/*
 * Checks whether the app holds a permission, and builds a JSON string with the device's MAC
 * address and an identifier. The identifier falls back from the telephony device ID to the MAC to
 * ANDROID_ID. getDeviceInfo uses checkPermission to decide whether the telephony ID may be read.
 */
package cn.com.prirarix.wifibox.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class UmengTestDevice {
    /**
     * 检测当前App是否具有指定的权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        // From Android M, Context.checkSelfPermission is looked up and called by reflection; any
        // reflection failure counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Before M, permissions are granted at install time, so asking the PackageManager
            // about this package's grant is enough.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns JSON with mac and device_id, or null if anything throws. device_id is the telephony
     * ID when READ_PHONE_STATE is granted, otherwise the MAC, otherwise
     * Settings.Secure.ANDROID_ID. Each fallback is used only when the previous value is null or
     * empty.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = null;
            if(checkPermission(context, Manifest.permission.READ_PHONE_STATE)){
                device_id = tm.getDeviceId();
            }

            String mac = null;
            FileReader fstream = null;
            try{
                // The MAC is the first line of the wlan0 sysfs address file, with eth0 used when
                // wlan0 does not exist. If eth0 is missing too, that FileNotFoundException goes to
                // the outer catch and null is returned.
                fstream = new FileReader("/sys/class/net/wlan0/address");
            }catch(FileNotFoundException e){
                fstream = new FileReader("/sys/class/net/eth0/address");
            }

            if(fstream != null){
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // A read error leaves mac null, so device_id can still fall back to
                    // ANDROID_ID.
                    mac = in.readLine();
                }catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(in != null) {
                        try {
                            in.close();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // org.json's put with a null value removes the key, so a missing MAC leaves "mac" out
            // of the JSON.
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }


            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace( );
        }
        return null;
    }
}
