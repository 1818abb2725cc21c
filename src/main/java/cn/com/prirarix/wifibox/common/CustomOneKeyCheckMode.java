/*
 * Holds the settings of one user-defined one-key check mode: an id, a title, an intro, boolean
 * switches for which tests run, and the limits and parameters of those tests. Every setting is a
 * package-visible field with a plain getter and setter. No method validates, converts or copies a
 * value. Numeric limits such as delay, loss rate or test counts are kept as strings exactly as
 * set, so code that needs numbers must parse them and handle blank or null text itself.
 */
package cn.com.prirarix.wifibox.common;

public class CustomOneKeyCheckMode {

	/**
	 * id is stored as given; nothing in this class keeps it unique across modes.
	 */
	int id;
	String modeTitle;
	/**
	 * Boolean fields default to false, so a new mode has every test switched off until its setter
	 * is called.
	 */
	boolean tb_rssi;//信号质量
	boolean tb_ping;//时延/丢包
	boolean tb_throughput;//吞吐量
	boolean tb_associate;//关联
	/**
	 * tb_samechannel has no description of its own here; it is read and written through
	 * isTb_samechannel and setTb_samechannel like the other switches.
	 */
	boolean tb_samechannel;
	boolean tb_http;//HTTP
	boolean tb_fenbu;//信道分布
	boolean tb_local_sever;//内建服务器

	/**
	 * String fields default to null until set, and each getter returns that null unchanged.
	 */
	String et_sever_url;//服务器URL
	String et_same_ap_limit;//建议终端连接AP数
	String et_avg_speed;//平均吞吐量下限
	String et_rssi_test_times;//BEACON RSSI测量次数
	String et_speed_test_second;//吞吐量测量持续时间
	String et_same_ap_rssi;//同信道AP合理范围
	String et_associate_time;//关联用时上限
	String et_ass_test_times;//重关联测试次数
	String et_break_interval;//关联中断时间间隔
	String et_thr_test_times;//吞吐量测量次数
	/**
	 * The percent and millisecond units appear only in these comments. The stored text carries no
	 * unit and is neither trimmed nor checked, so a value such as 5% is kept with its sign.
	 */
	String et_ping_loss_rate;//丢包率上限：%
	String et_ping_delay;//时延上限：ms
	/**
	 * et_http_urlname and et_http_url have separate setters, and nothing keeps the two in step.
	 */
	String et_http_urlname;
	String et_http_url;
	String et_web_open_time;//网站打开上限：s
	String et_ping_packet_size;//软件分片大小
	String et_ping_packet_num;//发送次数：个
	String et_rssi_base;// RSSI 阈值dBm
	String et_ping_addr;// PING地址
	String modeIntro;

	/**
	 * Each getter returns the field as it is, and each setter stores its argument with no null
	 * check or trimming.
	 */
	public String getEt_ping_addr() {
		return et_ping_addr;
	}

	public void setEt_ping_addr(String et_ping_addr) {
		this.et_ping_addr = et_ping_addr;
	}

	public String getModeIntro() {
		return modeIntro;
	}

	public void setModeIntro(String modeIntro) {
		this.modeIntro = modeIntro;
	}

	public String getEt_rssi_base() {
		return et_rssi_base;
	}

	public void setEt_rssi_base(String et_rssi_base) {
		this.et_rssi_base = et_rssi_base;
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

	public String getEt_web_open_time() {
		return et_web_open_time;
	}

	public void setEt_web_open_time(String et_web_open_time) {
		this.et_web_open_time = et_web_open_time;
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

	public String getEt_speed_test_second() {
		return et_speed_test_second;
	}

	public void setEt_speed_test_second(String et_speed_test_second) {
		this.et_speed_test_second = et_speed_test_second;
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

	public String getEt_same_ap_limit() {
		return et_same_ap_limit;
	}

	public void setEt_same_ap_limit(String et_same_ap_limit) {
		this.et_same_ap_limit = et_same_ap_limit;
	}

	public String getEt_sever_url() {
		return et_sever_url;
	}

	public void setEt_sever_url(String et_sever_url) {
		this.et_sever_url = et_sever_url;
	}

	/**
	 * Switch accessors use the is prefix because the fields are boolean; reading a switch never
	 * changes it.
	 */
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

	public boolean isTb_fenbu() {
		return tb_fenbu;
	}

	public void setTb_fenbu(boolean tb_fenbu) {
		this.tb_fenbu = tb_fenbu;
	}

	public boolean isTb_local_sever() {
		return tb_local_sever;
	}

	public void setTb_local_sever(boolean tb_local_sever) {
		this.tb_local_sever = tb_local_sever;
	}


	/**
	 * id, modeTitle and modeIntro use the same plain accessors as the test settings.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getModeTitle() {
		return modeTitle;
	}

	public void setModeTitle(String modeTitle) {
		this.modeTitle = modeTitle;
	}
}
