/*
 * Status code values compared against a reply's status_code field.
 */
package cn.com.prirarix.wifibox.version;

public class StatusCode {
    /**状态码。0:成功；1:失败*/
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
}
