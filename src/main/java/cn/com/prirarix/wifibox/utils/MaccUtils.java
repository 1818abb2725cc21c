/*
 * Helpers that rewrite request URLs according to the UI language, map a continent name to a
 * regional server and its base URL, and register a new account. Registration builds a JSON
 * payload, AES-encrypts it and posts it on a background task. On success it saves the credentials
 * locally and closes the calling activity with RESULT_OK.
 */
package cn.com.prirarix.wifibox.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

public class MaccUtils {
    public static final String ASY_TYPE_LOGIN_MACC = "login-macc";

    /**
     * Chinese-language setups keep the URL as is. Otherwise, URLs on the one host checked below
     * lose every "wmg/" segment, so ".../wmg/user2/x" becomes ".../user2/x".
     */
    public static String filterWmgUrl(String requestUrl){
        if (LanguageUtil.isZh(null)){
            return requestUrl;
        }
        if (requestUrl.contains("moho.ruijienetworks.com")){
            requestUrl = requestUrl.replace("wmg/", "");
        }
        return requestUrl;
    }

    /**
     * Only the four continents listed map to "EU". Every other value, including unknown names such
     * as "Asia", gives "AS". A null continent throws NullPointerException from the string switch.
     */
    public static String getServerByContinent(String continent){
        String serverType = "EU";
        switch (continent){
            case "South America":
            case "Europe":
            case "Africa":
            case "North America":
                serverType = "EU";
                break;
            default:
                serverType = "AS";
                break;
        }
        return serverType;
    }

    /**
     * Picks the base URL from Property for the server chosen by getServerByContinent: "Europe"
     * gives "EU" and then getMaccEuUrl().
     */
    public static String getMaccUrlByContinent(String continent){
        String serverType = MaccUtils.getServerByContinent(continent);
        switch (serverType){
            case "AS":
                return Property.getMaccAsUrl();
            case "EU":
                return Property.getMaccEuUrl();
            default:
                return Property.getMaccAsUrl();
        }
    }

    /**
     * 向wisinfo服务器发送注册信息
     */
    public static void requestWisRegister(final AppCompatActivity fContext, String username, String password) {
        final String account = username;

        JSONObject registerData = new JSONObject();
        // The username that is sent and later saved carries the Property prefix, while mail and
        // nickName below use the raw username.
        final String mUserName = Property.getMaccPrefix() + username;
        registerData.put("username", mUserName);

        final String mPassWord = password;
        // If password encryption fails, the field is left out and registration still goes ahead.
        try {
            registerData.put("password", AESUtils.Encrypt(password, fContext));
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        registerData.put("userType", "2");
        registerData.put("mail", account);
        registerData.put("nickName", account);

        WifiAdmin wifiAdmin = new WifiAdmin(fContext);
        String macInfo = wifiAdmin.getMacAddress();

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        // Device details travel with the request: the MAC in the format produced by phone2web, the
        // model and the OS release.
        mobileInfo.put("mac", ClassPathResource.phone2web(macInfo));// mac地址
        mobileInfo.put("mobileType", Build.MODEL); // 手机型号
        mobileInfo.put("operatingSystem",
                Build.VERSION.RELEASE); // 手机操作系统

        registerData.put("mobileInfo", mobileInfo);
        registerData.put("time", new Date().toString());
        registerData.put("isEn", !LanguageUtil.isZh(fContext));

        String encryse = null;
        // The whole payload is encrypted again as one string; if that fails, the method returns
        // and nothing is sent.
        try {
            encryse =
                    AESUtils.Encrypt(registerData.toString(), fContext);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        // The encrypted string is the task's only argument and is posted to this path.
        new CommonAsyTask("wmg/user2/registerAn", fContext, true) {
            @Override
            protected void dealSuccess(String response) {
                // Reads the saved record and overwrites the prefixed username, the plain password
                // and the user type. It writes the record back before finishing with RESULT_OK so
                // the caller can react.
                OldUserNameData userName =
                        new OldUserNameData().readUserName(fContext);
                userName.setUsername(mUserName);
                userName.setPassword(mPassWord);
                userName.setUserType("2");
                new OldUserNameData().writeUserName(userName, fContext);
                fContext.setResult(Activity.RESULT_OK);
                fContext.finish();
            }

            @Override
            protected void dealFailure(String response) {
                // Only non-Chinese setups parse the response and pass it to the base failure
                // handling; the activity finishes either way.
                if (!LanguageUtil.isZh(fContext)) {
                    JSONObject.parseObject(response);
                    super.dealFailure(response);
                }
                fContext.finish();
            }
        }.execute(encryse);
    }
}
