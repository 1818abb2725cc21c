/*
 * Carries the WangYou test settings as a plain bean and persists them to the private preferences
 * file WANGYOUDATA. Thresholds, counts, times and addresses are all Strings kept exactly as set,
 * with no parsing or range check here; the test switches are booleans. writeData stores every
 * field of its argument under a key spelled like the field, and readData builds a new object from
 * those keys, filling in defaults for missing ones. The url, packet path and local-server flag
 * share key names with SpeedTestSettingData, but they live in a different file, so the two sets of
 * values stay separate.
 */
package cn.com.prirarix.wifibox.datakeep;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.prirarix.wifibox.R;

/**
 * 网优的设置
 *
 */

public class WangYouSettingData {
    //------------------8个基本参数-------------------------------------
    private String et_ap_gate;
    /**
     * Fields start as null or false. They get stored or default values only when readData fills a
     * new instance through the setters.
     */
    private String et_ac_gate;
    private String et_rssi_base;
    private String et_ping_delay;
    private String et_ping_loss_rate;
    private String et_avg_speed;
    private String et_same_ap_limit;
    private String et_same_ap_rssi;
    private String et_ping_addr;
    //--------------------自定义参数--------------------------
    private String et_sever_url;
    /**
     * These three mirror the speed-test server settings, but they are saved and read only through
     * this class's own file.
     */
    private String et_packet_path;
    private boolean tb_local_sever;
    /**
     * Each of these switches reads back as true when never stored, so on a fresh file they all
     * start enabled.
     */
    private boolean tb_fenbu;
    private boolean tb_rssi;
    private boolean tb_ping;
    private boolean tb_throughput;
    private boolean tb_associate;
    private boolean tb_samechannel;
    private boolean tb_http;
    /**
     * Like every text setting here, these read back as an empty string when unset, and any number
     * conversion happens outside this class.
     */
    private String et_associate_time;
    private String et_speed_test_second;
    private String et_http_url;
    private String et_http_urlname;
    //-------------------预留参数-------------------------------------
    private String et_ping_packet_size;
    /**
     * The reserved values follow the same rule: stored as text, with an empty-string default.
     */
    private String et_ping_packet_num;
    private String et_rssi_test_times;
    private String et_thr_test_times;
    private String et_ass_test_times;
    private String et_break_interval;
    private String et_web_open_time;

    //-------------------------------------------------------
    private final String WANGYOUDATA = "WangYouData2.0";

    /**
     * Unlike the other text settings, this one falls back in readData to the gateway string
     * resource rather than to an empty string.
     */
    public String getEt_ping_addr() {
        return et_ping_addr;
    }

    public void setEt_ping_addr(String et_ping_addr) {
        this.et_ping_addr = et_ping_addr;
    }

    public String getEt_sever_url() {
        return et_sever_url;
    }

    /**
     * Setters store the value as given. null is accepted, and once saved it drops the key, so the
     * default comes back on the next read.
     */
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

    public String getEt_http_url() {
        return et_http_url;
    }

    public void setEt_http_url(String et_http_url) {
        this.et_http_url = et_http_url;
    }

    public String getEt_http_urlname() {
        return et_http_urlname;
    }

    public void setEt_http_urlname(String et_http_urlname) {
        this.et_http_urlname = et_http_urlname;
    }

    public boolean isTb_fenbu() {
        return tb_fenbu;
    }

    public void setTb_fenbu(boolean tb_fenbu) {
        this.tb_fenbu = tb_fenbu;
    }

    public boolean isTb_rssi() {
        return tb_rssi;
    }

    public void setTb_rssi(boolean tb_rssi) {
        this.tb_rssi = tb_rssi;
    }

    public boolean isTb_ping() {
        return tb_ping;
    }

    public void setTb_ping(boolean tb_ping) {
        this.tb_ping = tb_ping;
    }

    public boolean isTb_throughput() {
        return tb_throughput;
    }

    public void setTb_throughput(boolean tb_throughput) {
        this.tb_throughput = tb_throughput;
    }

    public boolean isTb_associate() {
        return tb_associate;
    }

    public void setTb_associate(boolean tb_associate) {
        this.tb_associate = tb_associate;
    }

    public boolean isTb_samechannel() {
        return tb_samechannel;
    }

    public void setTb_samechannel(boolean tb_samechannel) {
        this.tb_samechannel = tb_samechannel;
    }

    public boolean isTb_http() {
        return tb_http;
    }

    public void setTb_http(boolean tb_http) {
        this.tb_http = tb_http;
    }

    public String getEt_web_open_time() {
        return et_web_open_time;
    }

    public void setEt_web_open_time(String et_web_open_time) {
        this.et_web_open_time = et_web_open_time;
    }

    public String getEt_same_ap_limit() {
        return et_same_ap_limit;
    }

    public void setEt_same_ap_limit(String et_same_ap_limit) {
        this.et_same_ap_limit = et_same_ap_limit;
    }

    public String getEt_rssi_test_times() {
        return et_rssi_test_times;
    }

    public void setEt_rssi_test_times(String et_rssi_test_times) {
        this.et_rssi_test_times = et_rssi_test_times;
    }

    public String getEt_avg_speed() {
        return et_avg_speed;
    }

    public void setEt_avg_speed(String et_avg_speed) {
        this.et_avg_speed = et_avg_speed;
    }

    public String getEt_speed_test_second() {
        return et_speed_test_second;
    }

    public void setEt_speed_test_second(String et_speed_test_second) {
        this.et_speed_test_second = et_speed_test_second;
    }

    public String getEt_rssi_base() {
        return et_rssi_base;
    }

    public void setEt_rssi_base(String et_rssi_base) {
        this.et_rssi_base = et_rssi_base;
    }

    public String getEt_ap_gate() {
        return et_ap_gate;
    }

    public void setEt_ap_gate(String et_ap_gate) {
        this.et_ap_gate = et_ap_gate;
    }

    public String getEt_ac_gate() {
        return et_ac_gate;
    }

    public void setEt_ac_gate(String et_ac_gate) {
        this.et_ac_gate = et_ac_gate;
    }

    public String getEt_ping_packet_num() {
        return et_ping_packet_num;
    }

    public void setEt_ping_packet_num(String et_ping_packet_num) {
        this.et_ping_packet_num = et_ping_packet_num;
    }

    public String getEt_ping_packet_size() {
        return et_ping_packet_size;
    }

    public void setEt_ping_packet_size(String et_ping_packet_size) {
        this.et_ping_packet_size = et_ping_packet_size;
    }

    public String getEt_ping_delay() {
        return et_ping_delay;
    }

    public void setEt_ping_delay(String et_ping_delay) {
        this.et_ping_delay = et_ping_delay;
    }

    public String getEt_ping_loss_rate() {
        return et_ping_loss_rate;
    }

    public void setEt_ping_loss_rate(String et_ping_loss_rate) {
        this.et_ping_loss_rate = et_ping_loss_rate;
    }

    public String getEt_thr_test_times() {
        return et_thr_test_times;
    }

    public void setEt_thr_test_times(String et_thr_test_times) {
        this.et_thr_test_times = et_thr_test_times;
    }

    public String getEt_break_interval() {
        return et_break_interval;
    }

    public void setEt_break_interval(String et_break_interval) {
        this.et_break_interval = et_break_interval;
    }

    public String getEt_ass_test_times() {
        return et_ass_test_times;
    }

    public void setEt_ass_test_times(String et_ass_test_times) {
        this.et_ass_test_times = et_ass_test_times;
    }

    public String getEt_associate_time() {
        return et_associate_time;
    }

    public void setEt_associate_time(String et_associate_time) {
        this.et_associate_time = et_associate_time;
    }

    public String getEt_same_ap_rssi() {
        return et_same_ap_rssi;
    }

    public void setEt_same_ap_rssi(String et_same_ap_rssi) {
        this.et_same_ap_rssi = et_same_ap_rssi;
    }

    /**
     * Saves the fields of the argument rather than of this instance. The literal key strings must
     * match those in readData one for one. A mismatch saves a value that is never read back, and
     * that field stays on its default.
     */
    public void writeData(Context context, WangYouSettingData wangYouSettingData) {
        // All thirty puts go to one editor and take effect in the single commit at the end, so the
        // saved settings change together.
        SharedPreferences.Editor editor = context.getSharedPreferences(WANGYOUDATA, 0).edit();
        editor.putString("et_ac_gate", wangYouSettingData.et_ac_gate);
        editor.putString("et_ap_gate", wangYouSettingData.et_ap_gate);
        editor.putString("et_ass_test_times", wangYouSettingData.et_ass_test_times);
        editor.putString("et_associate_time", wangYouSettingData.et_associate_time);
        editor.putString("et_break_interval", wangYouSettingData.et_break_interval);
        editor.putString("et_speed_test_second", wangYouSettingData.et_speed_test_second);
        editor.putString("et_ping_delay", wangYouSettingData.et_ping_delay);
        editor.putString("et_ping_loss_rate", wangYouSettingData.et_ping_loss_rate);
        editor.putString("et_ping_packet_num", wangYouSettingData.et_ping_packet_num);
        editor.putString("et_ping_packet_size", wangYouSettingData.et_ping_packet_size);
        // A null string value works like remove in SharedPreferences. Saving a null field
        // therefore makes the next readData return that key's default, such as the gateway
        // resource for et_ping_addr.
        editor.putString("et_ping_addr", wangYouSettingData.et_ping_addr);
        editor.putString("et_rssi_base", wangYouSettingData.et_rssi_base);
        editor.putString("et_same_ap_rssi", wangYouSettingData.et_same_ap_rssi);
        editor.putString("et_thr_test_times", wangYouSettingData.et_thr_test_times);
        editor.putString("et_rssi_test_times", wangYouSettingData.et_rssi_test_times);
        editor.putString("et_avg_speed", wangYouSettingData.et_avg_speed);
        editor.putString("et_same_ap_limit", wangYouSettingData.et_same_ap_limit);
        editor.putString("et_web_open_time", wangYouSettingData.et_web_open_time);
        editor.putString("et_http_urlname", wangYouSettingData.et_http_urlname);
        editor.putString("et_http_url", wangYouSettingData.et_http_url);
        // putBoolean always writes a value, so these switch keys exist after any writeData.
        editor.putBoolean("tb_rssi", wangYouSettingData.tb_rssi);
        editor.putBoolean("tb_ping", wangYouSettingData.tb_ping);
        editor.putBoolean("tb_throughput", wangYouSettingData.tb_throughput);
        editor.putBoolean("tb_associate", wangYouSettingData.tb_associate);
        editor.putBoolean("tb_samechannel", wangYouSettingData.tb_samechannel);
        editor.putBoolean("tb_http", wangYouSettingData.tb_http);
        editor.putBoolean("tb_fenbu", wangYouSettingData.tb_fenbu);
        editor.putString("et_sever_url", wangYouSettingData.et_sever_url);
        editor.putString("et_packet_path", wangYouSettingData.et_packet_path);
        editor.putBoolean("tb_local_sever", wangYouSettingData.tb_local_sever);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Ignores this instance's fields and returns a new object, so only the returned value carries
     * the loaded settings.
     */
    public WangYouSettingData readData(Context context) {
        WangYouSettingData wangYouSettingData = new WangYouSettingData();
        // Must use the same WANGYOUDATA name as writeData. Changing it in only one place would
        // make every read fall back to defaults.
        SharedPreferences sp = context.getSharedPreferences(WANGYOUDATA, 0);
        // An empty string is the fallback for every text setting except et_ping_addr, et_sever_url
        // and et_packet_path.
        wangYouSettingData.setEt_ac_gate(sp.getString("et_ac_gate", ""));
        wangYouSettingData.setEt_ap_gate(sp.getString("et_ap_gate", ""));
        wangYouSettingData.setEt_ass_test_times(sp.getString("et_ass_test_times", ""));
        wangYouSettingData.setEt_associate_time(sp.getString("et_associate_time", ""));
        wangYouSettingData.setEt_break_interval(sp.getString("et_break_interval", ""));
        wangYouSettingData.setEt_speed_test_second(sp.getString("et_speed_test_second", ""));
        wangYouSettingData.setEt_ping_delay(sp.getString("et_ping_delay", ""));
        wangYouSettingData.setEt_ping_loss_rate(sp.getString("et_ping_loss_rate", ""));
        wangYouSettingData.setEt_ping_packet_num(sp.getString("et_ping_packet_num", ""));
        wangYouSettingData.setEt_ping_packet_size(sp.getString("et_ping_packet_size", ""));
        // The default comes from a string resource through the context, so it follows the app's
        // resources and locale.
        wangYouSettingData.setEt_ping_addr(sp.getString("et_ping_addr", context.getString(R.string.gateway)));
        wangYouSettingData.setEt_rssi_base(sp.getString("et_rssi_base", ""));
        wangYouSettingData.setEt_same_ap_rssi(sp.getString("et_same_ap_rssi", ""));
        wangYouSettingData.setEt_thr_test_times(sp.getString("et_thr_test_times", ""));
        wangYouSettingData.setEt_rssi_test_times(sp.getString("et_rssi_test_times", ""));
        wangYouSettingData.setEt_avg_speed(sp.getString("et_avg_speed", ""));
        wangYouSettingData.setEt_same_ap_limit(sp.getString("et_same_ap_limit", ""));
        wangYouSettingData.setEt_web_open_time(sp.getString("et_web_open_time", ""));
        wangYouSettingData.setEt_http_url(sp.getString("et_http_url", ""));
        wangYouSettingData.setEt_http_urlname(sp.getString("et_http_urlname", ""));
        // A missing switch defaults to true, which enables that test. tb_local_sever below is the
        // only flag here that defaults to false.
        wangYouSettingData.setTb_rssi(sp.getBoolean("tb_rssi", true));
        wangYouSettingData.setTb_ping(sp.getBoolean("tb_ping", true));
        wangYouSettingData.setTb_throughput(sp.getBoolean("tb_throughput",true));
        wangYouSettingData.setTb_samechannel(sp.getBoolean("tb_samechannel", true));
        wangYouSettingData.setTb_associate(sp.getBoolean("tb_associate", true));
        wangYouSettingData.setTb_http(sp.getBoolean("tb_http", true));
        wangYouSettingData.setTb_fenbu(sp.getBoolean("tb_fenbu", true));
        // These defaults match those in SpeedTestSettingData.readData, but they are read from this
        // class's file, so saving one does not change the other.
        wangYouSettingData.setEt_sever_url(sp.getString("et_sever_url", "172.24.129.54"));
        wangYouSettingData.setEt_packet_path(sp.getString("et_packet_path", "speed.rar"));
        wangYouSettingData.setTb_local_sever(sp.getBoolean("tb_local_sever", false));
        return wangYouSettingData;
    }
}
