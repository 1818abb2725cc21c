/*
 * Persists speed-test settings in one private SharedPreferences file named by SPEEDTESTDATA. The
 * static read/write pairs each handle a single value: the server choice, the speed unit, the
 * chosen server's url, name and sponsor, a time string, and two server strings. Each write
 * replaces the stored value, and each read returns a fixed default when the key was never written.
 * The instance fields form a separate bundle in the same file: writeData saves it and readData
 * rebuilds it, under keys spelled like the field names. Nothing is cached in memory, so every read
 * goes to the preferences and sees the last write.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 测速保存
 *
 */

public class SpeedTestSettingData {

    //--------------------自定义参数--------------------------
    private String et_sever_url;
    /**
     * These fields start as null or false and only take stored values through the setters that
     * readData calls.
     */
    private String et_packet_path;
    private boolean tb_local_sever;
    private boolean tb_auto_upload;
    private boolean tb_notwifi;

    //-------------------------------------------------------
    //-----------------存储服务器-------------------------------------
    public static final String DEFAULT_SERV = "-1";
    /**
     * Every method here uses this file name. Renaming it would leave earlier values in the old
     * file and make all reads fall back to defaults.
     */
    private static final String SPEEDTESTDATA = "SPEEDTESTDATA";

    public static final String SERVER_CHOICE = "SERVER_CHOICE";
    public static final String SPEED_UNIT = "SPEED_UNIT";
    public static final String WRITE_TIME = "WRITE_TIME";
    public static final String SERVER_URL = "SERVER_URL";
    public static final String SERVER_NAME = "SERVER_NAME";
    public static final String SERVER_SPONSOR = "SERVER_SPONSOR";
    public static final String EX_SERVER = "EX_SERVER";
    public static final String LOCAL_SERVER = "LOCAL_SERVER";


    //------------------------------------------------------------
    public static void writeServerChoice(Context context, String choice) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, and its boolean result is
        // ignored.
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(SERVER_CHOICE, choice);
        editor.commit();
    }

    public static String readServerChoice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        return sp.getString(SERVER_CHOICE, DEFAULT_SERV);
    }

    public static void writeUNIT(Context context, String choice) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(SPEED_UNIT, choice);
        editor.commit();
    }

    public static String readUNIT(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        // Unlike the server readers, the unit falls back to "Mbps" instead of DEFAULT_SERV.
        return sp.getString(SPEED_UNIT, "Mbps");
    }

    /**
     * The three details go into one editor and one commit, so they are stored together.
     */
    public static void writeServerDetail(Context context, String url, String name, String sponsor) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(SERVER_URL, url);
        editor.putString(SERVER_NAME, name);
        editor.putString(SERVER_SPONSOR, sponsor);
        editor.commit();
    }

    /**
     * Reads only the url part stored by writeServerDetail, with the same "-1" fallback.
     */
    public static String readServerUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        return sp.getString(SERVER_URL, DEFAULT_SERV);
    }

    //判断是否是默认值-1
    public static Map<String, String> readServerDetail(Context context) {
        // Builds a new HashMap on each call with the fixed keys "url", "name" and "sponsor". Each
        // value falls back to "-1" on its own when its key is missing.
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        Map<String, String> map = new HashMap<>();
        map.put("url", sp.getString(SERVER_URL, DEFAULT_SERV));
        map.put("name", sp.getString(SERVER_NAME, DEFAULT_SERV));
        map.put("sponsor", sp.getString(SERVER_SPONSOR, DEFAULT_SERV));
        return map;
    }

    //------------------------------------------------------------
    public static void writeServerTime(Context context, String list_time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(WRITE_TIME, list_time);
        editor.commit();
    }


    public static String readServerTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        return sp.getString(WRITE_TIME, DEFAULT_SERV);
    }

//------------------------------------------------------------

    /**
     * 自定义服务器
     */
    public static void writeLocalServer(Context context, String local_server) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(LOCAL_SERVER, local_server);
        editor.commit();
    }

    public static String readLocalServer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        // Falls back to an empty string rather than DEFAULT_SERV, so an unset value here is not
        // "-1".
        return sp.getString(LOCAL_SERVER, "");
    }

    /**
     * Stores under EX_SERVER whatever the parameter is called. readExServer returns it, with an
     * empty-string fallback.
     */
    public static void writeExServer(Context context, String local_server) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString(EX_SERVER, local_server);
        editor.commit();
    }

    public static String readExServer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        return sp.getString(EX_SERVER, "");
    }

    //------------------------------------------------------------


    public boolean isTb_notwifi() {
        return tb_notwifi;
    }

    public void setTb_notwifi(boolean tb_notwifi) {
        this.tb_notwifi = tb_notwifi;
    }

    public String getEt_sever_url() {
        return et_sever_url;
    }

    public void setEt_sever_url(String et_sever_url) {
        this.et_sever_url = et_sever_url;
    }

    public String getEt_packet_path() {
        return et_packet_path;
    }

    public void setEt_packet_path(String et_packet_path) {
        this.et_packet_path = et_packet_path;
    }

    public boolean isTb_local_sever() {
        return tb_local_sever;
    }

    public void setTb_local_sever(boolean tb_local_sever) {
        this.tb_local_sever = tb_local_sever;
    }

    public boolean isTb_auto_upload() {
        return tb_auto_upload;
    }

    public void setTb_auto_upload(boolean tb_auto_upload) {
        this.tb_auto_upload = tb_auto_upload;
    }

    /**
     * Saves the fields of the argument, not of this instance, under lowercase keys that match the
     * field names. apply writes asynchronously. putString with null acts like remove, so a null
     * string field makes the next readData return that key's default.
     */
    public void writeData(Context context, SpeedTestSettingData wangYouSettingData) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SPEEDTESTDATA, 0).edit();
        editor.putString("et_sever_url", wangYouSettingData.et_sever_url);
        editor.putString("et_packet_path", wangYouSettingData.et_packet_path);
        editor.putBoolean("tb_local_sever", wangYouSettingData.tb_local_sever);
        editor.putBoolean("tb_auto_upload", wangYouSettingData.tb_auto_upload);
        editor.putBoolean("tb_notwifi", wangYouSettingData.tb_notwifi);
        editor.apply();
    }

    /**
     * Ignores this instance's fields and returns a new object filled from the preferences. Missing
     * keys give a fixed host default, "speed.rar", and false for each flag. Example: after
     * writeData with et_packet_path null, readData reports "speed.rar".
     */
    public SpeedTestSettingData readData(Context context) {
        SpeedTestSettingData speedTestSettingData = new SpeedTestSettingData();
        SharedPreferences sp = context.getSharedPreferences(SPEEDTESTDATA, 0);
        speedTestSettingData.setEt_sever_url(sp.getString("et_sever_url", "172.24.129.54"));
        speedTestSettingData.setEt_packet_path(sp.getString("et_packet_path", "speed.rar"));
        speedTestSettingData.setTb_local_sever(sp.getBoolean("tb_local_sever", false));
        speedTestSettingData.setTb_auto_upload(sp.getBoolean("tb_auto_upload", false));
        speedTestSettingData.setTb_notwifi(sp.getBoolean("tb_notwifi", false));
        return speedTestSettingData;
    }
}
