/*
 * Holds the settings for one walking Wi-Fi test mode: a title and intro, an on/off flag for each
 * check (signal strength, ping, speed, association, co-channel networks, HTTP loading, SSID list),
 * and the counts, sizes and pass limits those checks use. Static constants carry fixed roaming
 * thresholds and default values, but neither constructor applies them. The full constructor copies
 * every argument as given, and the no-arg one leaves flags false, numbers zero and references null
 * until setters fill them. No setter checks ranges, and each boolean flag can be read through both
 * an isX and a getX method backed by the same field.
 */
package cn.com.prirarix.wifibox.entity;

public class WalkingTestConfig {
	/**
	 * Evaluates to "WalkingTestConfig_v7" when the class loads; because it is built from the
	 * simple class name, renaming the class changes the tag.
	 */
	public static final String FIRST_TAG = WalkingTestConfig.class.getSimpleName() + "_v7";
	
	public static final int ROAM_INTERVAL_THR = 80;// >=80ms算作断网
	public static final int ROAM_LOW_RSSI_THR = -80;// <=-80dbm认为是弱信号
	/**
	 * This is a fraction, so 0.03 means 3%, whereas DEFAULT_PING_LOSS_RATE states the same 3% as
	 * the whole number 3.
	 */
	public static final float ROAM_LOSS_THR = 0.03f;// >0.03认为是丢包
	public static final float ROAM_PING_INTERVAL = 1;// 断网Ping间隔1s
	public static final int ROAM_PING_PKT_SIZE = 16;// 断网检测ping包大小16byte
	
	// 达标标准:超过70%算达标
	public static final float OK_STANDARD = 0.7f;
	
	// 1. 信号强度
	public static final int DEFAULT_RSSI_BASE = 65;		// 信号强度基准值d: > -65dbm
	/**
	 * The signal base just above is stored as the positive magnitude 65 even though its threshold
	 * is -65 dBm, unlike ROAM_LOW_RSSI_THR, which keeps its sign as -80.
	 */
	public static final int DEFAULT_RSSI_TIMES = 3;		// 采集次数N
	
	// 2. 丢包率与网络延时测试
	public static final int DEFAULT_PING_PKT_NUM = 50;			// 测试包个数M
	public static final int DEFAULT_PING_PKT_SIZE = 64;			// 测试包大小: 		ping包64字节
	public static final int DEFAULT_PING_DELAY = 50;			//				50毫秒算优秀
	/**
	 * A whole-number percent: 3 here matches 0.03 in ROAM_LOSS_THR, so any comparison must use a
	 * measured loss on the same 0–100 scale.
	 */
	public static final int DEFAULT_PING_LOSS_RATE = 3;			//				3%(无小数点)算优秀
	
	// 3. 网速测试
	public static final float DEFAULT_SPEED_AVG_MBPS = 1.0f;	//	1mbps以上算优秀
	public static final int DEFAULT_SPEED_INTERVAL = 5;	//5s休息一次
	public static final int DEFAULT_SPEED_TIMES = 2;	//	测速次数k
	public static final int DEFAULT_SPEED_DURATION = 7;	// 测速时间(秒)
	
	// 4. 关联测试
	public static final int DEFAULT_ASSOC_TIMES = 1;	// 关联次数j次
	public static final int DEFAULT_ASSOC_COST_SEC = 3; // 关联耗时(秒)
	
	// 5. 同频干扰
	public static final int DEFAULT_CO_CHANNEL_NUM = 10;	// 同频网络个数k
	/**
	 * Like DEFAULT_RSSI_BASE, this is a positive magnitude (65) standing for a negative dBm level.
	 */
	public static final int DEFAULT_CO_CHANNEL_RSSI = 65;	// 同频网络信号强度
	
	// 6. HTTP访问
	public static final String DEFAULT_HTTP_URL = "www.baidu.com";
	/**
	 * Both HTTP defaults are bare host names with no scheme, so anything that needs a full URL has
	 * to add one.
	 */
	public static final String DEFAULT_HTTP_URL_EN = "www.google.com";// URL地址
	public static final int DEFAULT_HTTP_LOAD_TIMEOUT = 7;// 加载超时(秒)


	// 主键ID
	private Long id;
	// 模式标题
	private String modeTitle;
	// 模式简介
	private String modeIntro;

	// 信号强度
	private boolean testRssi;
	/**
	 * Copied unchanged from the constructor or setter, so a value taken from DEFAULT_RSSI_BASE
	 * arrives as 65 rather than -65.
	 */
	private int rssiBase;
	private int rssiTestTimes;
	private boolean testPing;
	private int pingPacketNum;
	private int pingPacketSize;
	private int pingDelay;
	private int pingLossRate;
	/**
	 * No default constant exists for the ping target, so it stays null unless the full constructor
	 * or setPingAddr supplies it.
	 */
	private String pingAddr;
	private boolean testSpeed;
	private int speedTestTimes;
	private int speedTestSecond;
	private int speedBreakInterval;
	private float speedAvgMbps;
	private boolean speedLocalServer;
	/**
	 * Independent of speedLocalServer: it stays null after the no-arg constructor even if the flag
	 * is later set true.
	 */
	private String speedLocalSeverUrl;
	private boolean testAssoc;
	private int assocTestTimes;
	private int assocTime;
	private boolean testCoChannel;
	private int coChannelRssi;
	private int coChannelLimit;
	private boolean testHttp;
	private int httpLoadTime;
	private String httpUrl;
	private String httpUrlName;

	/**
	 * Unlike the other checks, this flag has no related thresholds, counts or default constant.
	 */
	private boolean testSsidList;

	/**
	 * Assigns each argument to the field of the same name with no checks or defaults. Many
	 * neighbouring parameters share a type (pingPacketNum, pingPacketSize, pingDelay and
	 * pingLossRate are all int, and several booleans and Strings sit side by side), so passing
	 * them out of order still compiles and silently swaps settings. Call sites must follow this
	 * exact order.
	 */
	public WalkingTestConfig(Long id, String modeTitle, String modeIntro,
			boolean testRssi, int rssiBase, int rssiTestTimes, boolean testPing,
			int pingPacketNum, int pingPacketSize,int pingDelay,int pingLossRate,
			String pingAddr,boolean testSpeed,
			int speedTestTimes, int speedTestSecond,
			int speedBreakInterval,float speedAvgMbps,boolean speedLocalServer,String speedLocalSeverUrl,
			boolean testAssoc, int assocTestTimes, int assocTime,boolean testCoChannel,
			int coChannelRssi, int coChannelLimit,
			boolean testHttp, int httpLoadTime, String httpUrl,
			String httpUrlName,boolean testSsidList) {
		super();
		this.id = id;
		this.modeTitle = modeTitle;
		this.modeIntro = modeIntro;
		this.testRssi = testRssi;
		this.rssiBase = rssiBase;
		this.rssiTestTimes = rssiTestTimes;
		this.testPing = testPing;
		this.pingPacketNum = pingPacketNum;
		this.pingPacketSize = pingPacketSize;
		this.pingDelay = pingDelay;
		this.pingLossRate = pingLossRate;
		this.pingAddr = pingAddr;
		this.testSpeed = testSpeed;
		this.speedTestTimes = speedTestTimes;
		this.speedTestSecond = speedTestSecond;
		this.speedBreakInterval = speedBreakInterval;
		this.speedAvgMbps = speedAvgMbps;
		this.speedLocalServer = speedLocalServer;
		this.speedLocalSeverUrl = speedLocalSeverUrl;
		this.testAssoc = testAssoc;
		this.assocTestTimes = assocTestTimes;
		this.assocTime = assocTime;
		this.testCoChannel = testCoChannel;
		this.coChannelRssi = coChannelRssi;
		this.coChannelLimit = coChannelLimit;
		this.testHttp = testHttp;
		this.httpLoadTime = httpLoadTime;
		this.httpUrl = httpUrl;
		this.httpUrlName = httpUrlName;
		this.testSsidList = testSsidList;
	}

	/**
	 * Leaves every test flag false and every count zero, so isX and getX report each check
	 * disabled until setters enable it.
	 */
	public WalkingTestConfig() {
		super();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getModeTitle() {
		return modeTitle;
	}

	public void setModeTitle(String modeTitle) {
		this.modeTitle = modeTitle;
	}

	public String getModeIntro() {
		return modeIntro;
	}

	public void setModeIntro(String modeIntro) {
		this.modeIntro = modeIntro;
	}

	/**
	 * Reads the same field as getTestRssi; setTestRssi is the only setter, so it changes what both
	 * return.
	 */
	public boolean isTestRssi() {
		return testRssi;
	}

	public int getRssiBase() {
		return rssiBase;
	}

	public void setRssiBase(int rssiBase) {
		this.rssiBase = rssiBase;
	}

	public int getRssiTestTimes() {
		return rssiTestTimes;
	}

	public void setRssiTestTimes(int rssiTestTimes) {
		this.rssiTestTimes = rssiTestTimes;
	}

	public boolean isTestPing() {
		return testPing;
	}

	public int getPingPacketNum() {
		return pingPacketNum;
	}

	public void setPingPacketNum(int pingPacketNum) {
		this.pingPacketNum = pingPacketNum;
	}

	public int getPingPacketSize() {
		return pingPacketSize;
	}

	public void setPingPacketSize(int pingPacketSize) {
		this.pingPacketSize = pingPacketSize;
	}

	public int getPingDelay() {
		return pingDelay;
	}

	public void setPingDelay(int pingDelay) {
		this.pingDelay = pingDelay;
	}

	public int getPingLossRate() {
		return pingLossRate;
	}

	public void setPingLossRate(int pingLossRate) {
		this.pingLossRate = pingLossRate;
	}

	public boolean isTestSpeed() {
		return testSpeed;
	}

	public int getSpeedTestTimes() {
		return speedTestTimes;
	}

	public void setSpeedTestTimes(int speedTestTimes) {
		this.speedTestTimes = speedTestTimes;
	}

	public int getSpeedTestSecond() {
		return speedTestSecond;
	}

	public void setSpeedTestSecond(int speedTestSecond) {
		this.speedTestSecond = speedTestSecond;
	}

	public int getSpeedBreakInterval() {
		return speedBreakInterval;
	}

	public void setSpeedBreakInterval(int speedBreakInterval) {
		this.speedBreakInterval = speedBreakInterval;
	}

	public float getSpeedAvgMbps() {
		return speedAvgMbps;
	}

	public void setSpeedAvgMbps(float speedAvgMbps) {
		this.speedAvgMbps = speedAvgMbps;
	}

	public boolean isSpeedLocalServer() {
		return speedLocalServer;
	}

	public String getSpeedLocalSeverUrl() {
		return speedLocalSeverUrl;
	}

	public void setSpeedLocalSeverUrl(String speedLocalSeverUrl) {
		this.speedLocalSeverUrl = speedLocalSeverUrl;
	}

	public boolean isTestAssoc() {
		return testAssoc;
	}

	public int getAssocTestTimes() {
		return assocTestTimes;
	}

	public void setAssocTestTimes(int assocTestTimes) {
		this.assocTestTimes = assocTestTimes;
	}

	public int getAssocTime() {
		return assocTime;
	}

	public void setAssocTime(int assocTime) {
		this.assocTime = assocTime;
	}


	public boolean isTestCoChannel() {
		return testCoChannel;
	}

	public int getCoChannelRssi() {
		return coChannelRssi;
	}

	public void setCoChannelRssi(int coChannelRssi) {
		this.coChannelRssi = coChannelRssi;
	}

	public int getCoChannelLimit() {
		return coChannelLimit;
	}

	public void setCoChannelLimit(int coChannelLimit) {
		this.coChannelLimit = coChannelLimit;
	}

	public boolean isTestHttp() {
		return testHttp;
	}

	public int getHttpLoadTime() {
		return httpLoadTime;
	}

	public void setHttpLoadTime(int httpLoadTime) {
		this.httpLoadTime = httpLoadTime;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getHttpUrlName() {
		return httpUrlName;
	}

	public void setHttpUrlName(String httpUrlName) {
		this.httpUrlName = httpUrlName;
	}

	/**
	 * As with the other flags, isTestSsidList and getTestSsidList return the same value.
	 */
	public boolean isTestSsidList() {
		return testSsidList;
	}

	public boolean getTestRssi() {
		return testRssi;
	}

	public void setTestRssi(boolean testRssi) {
		this.testRssi = testRssi;
	}

	public boolean getTestPing() {
		return testPing;
	}

	public void setTestPing(boolean testPing) {
		this.testPing = testPing;
	}

	public boolean getTestSpeed() {
		return testSpeed;
	}

	public void setTestSpeed(boolean testSpeed) {
		this.testSpeed = testSpeed;
	}

	public boolean getSpeedLocalServer() {
		return speedLocalServer;
	}

	public void setSpeedLocalServer(boolean speedLocalServer) {
		this.speedLocalServer = speedLocalServer;
	}

	public boolean getTestAssoc() {
		return testAssoc;
	}

	public void setTestAssoc(boolean testAssoc) {
		this.testAssoc = testAssoc;
	}

	public boolean getTestCoChannel() {
		return testCoChannel;
	}

	public void setTestCoChannel(boolean testCoChannel) {
		this.testCoChannel = testCoChannel;
	}

	public boolean getTestHttp() {
		return testHttp;
	}

	public void setTestHttp(boolean testHttp) {
		this.testHttp = testHttp;
	}

	public boolean getTestSsidList() {
		return testSsidList;
	}

	public void setTestSsidList(boolean testSsidList) {
		this.testSsidList = testSsidList;
	}

	public String getPingAddr() {
		return pingAddr;
	}

	/**
	 * Stores null or any string unchanged, with no format or reachability check.
	 */
	public void setPingAddr(String pingAddr) {
		this.pingAddr = pingAddr;
	}
}
