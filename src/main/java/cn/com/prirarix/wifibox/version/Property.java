package cn.com.prirarix.wifibox.version;

import cn.com.prirarix.wifibox.common.LanguageUtil;

/**配置；1、是否连测试服务器；2、获取各服务器地址；3、MACC各服务器地址；*/
public abstract class Property {
	
	/**true:测试服务器*/
	public static boolean isTest = false;
	
	/**wifim地址*/
	private static final String WIFIM_URL = "https://portal-cn.example/";
	private static final String WIFIM_URL_EN = "https://portal-en.example/";
	private static final String WIFIM_TESTURL = "http://203.0.113.31:8085/";//测试服务器
	
	/**MACC公有云地址*/
	private static final String MACC_AS_URL = "https://cloud-as.example";//亚洲云服务器url-
	/**
	 * The MACC bases have no trailing slash, so any path appended to them must start with "/".
	 */
	private static final String MACC_EU_URL = "https://cloud-eu.example";//欧洲云服务器url-
	private static final String MACC_SSO_URL = "https://auth.example";//SSO认证服务器url-
	
	/**MACC公有云SSID前缀-*/
	private static final String MACC_PREFIX = "Vendor@Net_";
	
	/**JVM系统属性：本地替代服务器地址，如 http://127.0.0.1:8080/ ；设置后所有服务器地址都指向它*/
	public static final String SERVER_PROPERTY = "wifibox.server";
	
	/**
	 * Returns url with its scheme, host and port taken from the wifibox.server property when it is
	 * set (read on every call), else url unchanged. The path and query stay.
	 */
	public static String server(String url){
		String local = System.getProperty(SERVER_PROPERTY);
		if(local == null || local.length() == 0){
			return url;
		}
		if(local.endsWith("/")){
			local = local.substring(0, local.length() - 1);
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return local + (path < 0 ? "" : url.substring(path));
	}
	
	
	/**wifim地址*/
	public static String getWifimUrl(){
		// The test flag wins over language. Otherwise LanguageUtil.isZh(null) picks between the
		// two portal bases. All three bases end in "/", so appended paths need no leading slash.
		if(isTest){
			return server(WIFIM_TESTURL);
		}else if (LanguageUtil.isZh(null)) {
			return server(WIFIM_URL);
		}else {
			return server(WIFIM_URL_EN);
		}
	}
	
	/**MACC公有云地址*/
	public static String getMaccAsUrl(){
		return server(MACC_AS_URL);
	}
	
	public static String getMaccEuUrl(){
		return server(MACC_EU_URL);
	}
	
	public static String getMaccSsoUrl(){
		return server(MACC_SSO_URL);
	}
	
	public static String getMaccPrefix(){
		return MACC_PREFIX;
	}
	
}
