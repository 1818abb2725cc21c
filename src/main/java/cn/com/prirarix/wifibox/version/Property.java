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
	
	
	/**wifim地址*/
	public static String getWifimUrl(){
		// The test flag wins over language. Otherwise LanguageUtil.isZh(null) picks between the
		// two portal bases. All three bases end in "/", so appended paths need no leading slash.
		if(isTest){
			return WIFIM_TESTURL;
		}else if (LanguageUtil.isZh(null)) {
			return WIFIM_URL;
		}else {
			return WIFIM_URL_EN;
		}
	}
	
	/**MACC公有云地址*/
	public static String getMaccAsUrl(){
		return MACC_AS_URL;
	}
	
	public static String getMaccEuUrl(){
		return MACC_EU_URL;
	}
	
	public static String getMaccSsoUrl(){
		return MACC_SSO_URL;
	}
	
	public static String getMaccPrefix(){
		return MACC_PREFIX;
	}
	
}
