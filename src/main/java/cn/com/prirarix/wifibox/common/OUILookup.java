/*
 * Maps the leading bytes of a MAC address to a manufacturer name, using two tables loaded from
 * key=value text files. initOuiMap must run once before lookups can succeed: it fills a wireless
 * table and a table of other manufacturers, each from a copy under external storage when that copy
 * is usable, otherwise from a bundled asset. ouiLookup tries the wireless table first, then the
 * other table, and can retry both with a shorter key. Callers share one singleton, which holds the
 * tables and the isInited/isIniting flags.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OUILookup {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile OUILookup instance = null;

    public static OUILookup getInstance() {
        if (instance == null) {
            synchronized (OUILookup.class) {
                if (instance == null) {
                    instance = new OUILookup();
                }
            }
        }
        return instance;
    }

    private String TAG = "QQ";
    private Map<String, String> ouiMap;
    private Map<String, String> ouiMapBk;
    /**
     * The greedy groups split at the last '=': "aa:bb:cc=Vendor" gives key "aa:bb:cc" and value
     * "Vendor". Lines with no '=' do not match and are skipped.
     */
    private Pattern hexLinePattern = Pattern.compile("(.*)=(.*)");
    private boolean isInited = false;
    private boolean isIniting = false;

    private OUILookup() {
    }

    // initialise the hashmap for OUI lookup
    public void initOuiMap(Context context) {

        InputStream is = null;
        try {
            isIniting = true;
            Log.d(TAG, "initOuiMap starts");
            //读取oui_data中无线OUI数据
            String path = Environment.getExternalStorageDirectory()
                    + "/wifim/oui_data/oui_fix_wireless" + ".txt";

            File txtFile = new File(path);
            ouiMap = new HashMap<String, String>();
            // The external file is used only if it exists, holds more than 10 bytes and no update
            // of it is flagged as in progress. Otherwise the asset shipped with the app is read
            // instead.
            if(txtFile.exists()&&txtFile.length()>10 && !DefaultSaveData.readBoolData(context, "UPDATE_OUI_WIRELESS_ING")) {
                is = new FileInputStream(txtFile);
                Log.e("QQ","new wireless");
            } else {
                is = context.getResources().getAssets().open("oui_fix_wireless.txt");
                Log.e("QQ","old wireless");
            }

            
            Scanner s = new Scanner(is);
            s.useDelimiter("\n");
            String line;
            
            while (s.hasNext()) {
                // trim drops a trailing carriage return, so files with CRLF line endings still
                // yield clean keys and values.
                line = s.next().trim();
                if (line.length() > 0) {
                    Matcher m = hexLinePattern.matcher(line);
                    
                    if (m.matches()) {
                        String k = m.group(1);
                        String v = m.group(2);
                        ouiMap.put(k, v);
                    }
                }
            }
            is.close();
            
            
            //读取oui_data中其他制造商OUI数据
            String pathBk = Environment.getExternalStorageDirectory()
                    + "/wifim/oui_data/oui_fix_others" + ".txt";
            txtFile = new File(pathBk);
            ouiMapBk = new HashMap<String, String>();
            if(txtFile.exists()&&txtFile.length()>10 && !DefaultSaveData.readBoolData(context, "UPDATE_OUI_OTHERS_ING")) {
                is = new FileInputStream(txtFile);
                Log.e("QQ","new other");
            } else {
                is = context.getResources().getAssets().open("oui_fix_others.txt");
                Log.e("QQ","old other");
            }
            
            Scanner st = new Scanner(is);
            st.useDelimiter("\n");
            
            while (st.hasNext()) {
                line = st.next().trim();
                if (line.length() > 0) {
                    Matcher m = hexLinePattern.matcher(line);
                    
                    if (m.matches()) {
                        String k = m.group(1);
                        String v = m.group(2);
                        ouiMapBk.put(k, v);
                    }
                }
            }
            is.close();
            
            
            Log.d(TAG, "oui wireless size " + ouiMap.size() + " oui bk size " + ouiMapBk.size());
            isIniting = false;
            isInited = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            isIniting = false;
        } 
    }

    /**
     * Turns dash-separated addresses into the colon, lower-case form the keys use; for example,
     * "AA-BB-CC-11-22-33" becomes "aa:bb:cc:11:22:33". Null gives an empty string.
     */
    public String formatForOuiLookup(String macAddr) {

        if (macAddr != null) {
            macAddr = macAddr.replaceAll("-", ":");
            return macAddr.toLowerCase();
        }
        return "";
    }

    // lookup up the MAC vendor prefix (first 3 bytes)
    // if shortPrefixOnly is false, it falls back to matching the second and third bytes
    public String ouiLookup(Context context, String macAddr, boolean shortPrefixOnly) {
        String materStr = null;

        if (isInited && !TextUtils.isEmpty(macAddr)) {
            // Needs at least 8 characters or substring throws, and the address must already use
            // ':' separators; for example, "AA:BB:CC:11:22:33" gives the key "aa:bb:cc".
            macAddr = macAddr.substring(0, 8);
            macAddr = macAddr.toLowerCase();
            materStr = ouiMap.get(macAddr);
            if (TextUtils.isEmpty(materStr)) {//无线IEEE库没有找到，在其他制造商OUI数据里面找
                materStr = ouiMapBk.get(macAddr);
                if (TextUtils.isEmpty(materStr) && !shortPrefixOnly) {
                    // The fallback key drops the first byte, so "aa:bb:cc" becomes "bb:cc", which
                    // is then looked up in both tables in the same order.
                    macAddr = macAddr.substring(3, 8);
                    macAddr = macAddr.toLowerCase();
                    materStr = ouiMap.get(macAddr);
                    if (TextUtils.isEmpty(materStr)) {//无线IEEE库没有找到，在其他制造商OUI数据里面找
                        materStr = ouiMapBk.get(macAddr);
                    }
                }
            }

        }
        
        if (TextUtils.isEmpty(materStr)) {
            // Also reached before initialisation has succeeded, so callers get the resource text
            // rather than null or an empty string.
            materStr = context.getString(R.string.unknown_manu);
        }

        return materStr;
    }
    
    public boolean isWait2BInited() {
        // True only when no load has succeeded and none is running, for example before the first
        // call or after a failed one.
        return !isInited && !isIniting;
    }
    
    public synchronized boolean isIniting() {
        return isIniting;
    }
}
