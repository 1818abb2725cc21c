/*
 * Account screen that shows a login form when signed out and an account panel with change-password
 * and logout when signed in. login builds a JSON payload (trimmed username, password passed
 * through AESUtils.Encrypt, device, app and locale details), encrypts the whole payload again and
 * posts it with CommonAsyTask; outside the Chinese locale a failed login also tries
 * requestMaccLogin. Sign-in state lives in OldUserNameData, re-read and re-written at every step:
 * userType "2", "4" or "5" counts as signed in, and logout writes "3". The activity result stays 0
 * until logined sets RESULT_OK, so the caller can tell whether the user ended up signed in.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.database.WisCommit;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.MaccUtils;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.WisUtils;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CommonMaccPostAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class UserActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getName();
    /**
     * True while the password field is masked; each tap on the eye icon flips it.
     */
    private boolean mIsHidden = true;
    private EditText mETAccount;
    private EditText mETPwd;
    private ImageView mIVEye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.account));
        }
        findViewById(R.id.textView_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Chinese locale gets the Chinese screens; every other locale gets the En
                // variants.
                if (LanguageUtil.isZh(getApplicationContext())) {
                    startActivity(new Intent(UserActivity.this, ForgotPwdActivity.class));
                } else {
                    startActivity(new Intent(UserActivity.this, ForgotPwdEnActivity.class));
                }
            }
        });
        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LanguageUtil.isZh(getApplicationContext())) {
                    // Request code 0 is what onActivityResult checks, so a RESULT_OK from
                    // registration switches this screen to the signed-in panel.
                    startActivityForResult(new Intent(UserActivity.this, RegisterActivity.class), 0);
                } else {
                    startActivityForResult(new Intent(UserActivity.this, RegisterEnActivity.class), 0);
                }
            }
        });
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        mETAccount = (EditText) findViewById(R.id.editText_account);
        mETPwd = (EditText) findViewById(R.id.editText_pwd);
        mIVEye = (ImageView) findViewById(R.id.imageView_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon and the transformation are swapped together, so the icon always shows
                // the field's current state.
                if (mIsHidden) {
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = ! mIsHidden;
                mETPwd.postInvalidate();

                //切换后将EditText光标置于末尾
                CharSequence charSequence = mETPwd.getText();
                // Selection.setSelection needs a Spannable, so the cursor is only moved when the
                // field text is one.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        findViewById(R.id.relativeLayout_change_pwd_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserActivity.this, ChangePwdActivity.class));
            }
        });
        findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

		OldUserNameData oud = new OldUserNameData().readUserName(getApplicationContext());
        // These three user types are treated as already signed in when the screen opens.
        if (oud.getUserType().equals("2") || oud.getUserType().equals("4") || oud.getUserType().equals("5")) {
            logined();
        }
        // 0 is the value of RESULT_CANCELED; logined overwrites it with RESULT_OK.
        setResult(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish is called first, then the item still goes to the superclass.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the registration screens (request code 0) triggers the
        // signed-in panel.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            logined();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        final String account = mETAccount.getText().toString();
        final String pwd = mETPwd.getText().toString();
        // Empty account and empty password are each rejected with their own toast before anything
        // is built.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_account), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_password), Toast.LENGTH_LONG).show();
            return;
        }

        // Rejects spaces inside the account: "ab c" trims to length 4 but loses one character when
        // spaces are removed, so it fails. " abc " passes and is sent trimmed. Only the space
        // character is checked.
        if (account.trim().length()!=account.trim().replaceAll(" ","").length()) {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_again), Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", account.trim());
        String encryptStr = "";
        // If encryption throws, the stack trace is printed and the payload goes on without a
        // "password" key.
        try {
            encryptStr = AESUtils.Encrypt(pwd, getApplicationContext());
            jsonObject.put("password", encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OldUserNameData oldUserNameData = new OldUserNameData();
        oldUserNameData = oldUserNameData.readUserName(getApplicationContext());
        String oldUsername = "";
        String ssidmac = new WifiAdmin(getApplicationContext()).getMacAddress();
        jsonObject.put("userType", "2");
        oldUsername = oldUserNameData.getUsername();
        jsonObject.put("oldUsername", oldUsername);
        // The device default name is phone2web of the Wi-Fi MAC; when the stored username is still
        // that default, oldUsername is sent empty.
        String defaultUsername = ClassPathResource.phone2web(ssidmac);
        if (oldUserNameData.getUsername().equals(defaultUsername)) {
            jsonObject.put("oldUsername", "");
        }
        jsonObject.put("mac", ClassPathResource.phone2web(ssidmac));

        JSONObject jsonObjectMI = new JSONObject();
        jsonObjectMI.put("mac", ClassPathResource.phone2web(ssidmac));
        jsonObjectMI.put("mobileType", Build.MODEL);
        jsonObjectMI.put("operatingSystem", Build.VERSION.RELEASE);
        jsonObject.put("mobileInfo", jsonObjectMI);

        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        jsonObject.put("appVersion", versionName);

        WifiAdmin wifiAdmin = new WifiAdmin(this);
        // The integer address from WifiAdmin is turned into dotted text by intToIp.
        int ip = wifiAdmin.GetIPAddress();
        jsonObject.put("ip", ClassPathResource.intToIp(ip));

        Date date = new Date();
        // Date.toString gives the local default format, not a numeric timestamp.
        jsonObject.put("time", date.toString());

        // isEn is true for every locale except Chinese.
        jsonObject.put("isEn", LanguageUtil.isZh(getApplicationContext()) ? false : true);

        String price = "";
        try {
            // The whole payload, including the already encrypted password, is encrypted again. If
            // this fails, a toast is shown and no request is sent.
            price = AESUtils.Encrypt(jsonObject.toString(), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.handle_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        String tag = null;
        // The tag stays null in the Chinese locale; only other locales pass "login-macc" to
        // CommonAsyTask.
        if (!LanguageUtil.isZh(this)) {
            tag = "login-macc";
        }
        new CommonAsyTask("wmg/user2/loginAn", this, true, tag) {
            @Override
            protected void dealSuccess(String responseBody) {
                // On success the username comes from the server response, not from the typed
                // account. The typed password is stored as entered.
                JSONObject dataObject = JSONObject.parseObject(responseBody);
                String user_source = dataObject.getString("user_source");
                String username = dataObject.getString("userName");
                WisUtils.getUserInfoByUsername(getContext(), username);
                OldUserNameData oldUserNameData = new OldUserNameData();
                oldUserNameData = oldUserNameData.readUserName(getApplicationContext());
                oldUserNameData.setUsername(username);
                oldUserNameData.setPassword(pwd);
                // The user type is only set to "2" when user_source is "wifimg"; otherwise the
                // stored type is kept as it was read.
                if (!TextUtils.isEmpty(user_source) && user_source.equals("wifimg")) {
                    oldUserNameData.setUserType("2");
                }
                new OldUserNameData().writeUserName(oldUserNameData, getApplicationContext());
                finish();
            }

            @Override
            protected void dealFailure(String responseBody) {
                // Outside the Chinese locale a failed login also starts the second login request,
                // and the default failure handling still runs after it.
                if (!LanguageUtil.isZh(UserActivity.this)) {
                    requestMaccLogin(account, pwd);
                }
                super.dealFailure(responseBody);
            }
        }.execute(price);
    }

    /**
     * Second login path: the body carries an empty "account" and the password, while the account
     * travels URL-encoded in the query. For example, "a b@c" becomes "a+b%40c".
     */
    private void requestMaccLogin(final String finalAccount, final String finalPwd) {
        JSONObject jsonObjectMacc = new JSONObject();
        jsonObjectMacc.put("account", "");
        // The password goes in the body, not the logged address.
        jsonObjectMacc.put("password", finalPwd);
        String url = "/sso/wrappedlogin?appid=YOUR_APP_ID&account={account}";
        url = url.replace("{account}", encodeQueryValue(finalAccount));
        // The SSO base address from Property is put in front of the relative path only after the
        // account is substituted.
        url = Property.getMaccSsoUrl() + url;
        new CommonMaccPostAsyTask(url, this, true) {
            @Override
            protected void dealSuccess(String responseBody) {
                JSONObject jsonObjectMaccRespond = JSONObject.parseObject(responseBody);
                String status_code = jsonObjectMaccRespond.getString("status_code");
                // Any status_code other than "0" is handed to the superclass failure handling and
                // nothing is stored.
                if (!status_code.equals("0")) {
                    super.dealFailure(responseBody);
                    return;
                }
                // The stored username is the prefix from Property plus the typed account, saved
                // with user type "2".
                String username = Property.getMaccPrefix() + finalAccount;
                WisUtils.getUserInfoByUsername(getContext(), username);
                OldUserNameData oldUserNameData = new OldUserNameData();
                oldUserNameData = oldUserNameData.readUserName(getApplicationContext());
                oldUserNameData.setUsername(username);
                oldUserNameData.setPassword(finalPwd);
                oldUserNameData.setUserType("2");
                new OldUserNameData().writeUserName(oldUserNameData, getApplicationContext());
                // A user id of 0 in the local database means this account has no local record, so
                // registration is requested instead of closing the screen.
                long countNet = Long.valueOf(new WisCommit(getApplicationContext()).getUserId(username));
                if (0L == countNet) {
                    MaccUtils.requestWisRegister(UserActivity.this, finalAccount, finalPwd);
                } else {
                    finish();
                }
            }

            @Override
            protected void dealFailure(String responseBody) {
                super.dealFailure(responseBody);
            }
        }.execute(jsonObjectMacc.toJSONString());
    }

    /**
     * UTF-8 must be supported on every Java platform, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the stored user again, so the panel reflects whatever the last write saved.
     */
    private void logined() {
        OldUserNameData oldUserNameData = new OldUserNameData();
        oldUserNameData = oldUserNameData.readUserName(getApplicationContext());

        findViewById(R.id.relativeLayout_login).setVisibility(View.GONE);
        findViewById(R.id.relativeLayout_change_pwd).setVisibility(View.VISIBLE);
        TextView tvAccountLogined = (TextView) findViewById(R.id.textView_account_logined);

        // The displayed name comes from getMaccUsername rather than getUsername.
        tvAccountLogined.setText(oldUserNameData.getMaccUsername());

        // The change-password entry shows only in the Chinese locale and never for user type "4".
        if (!oldUserNameData.getUserType().equals("4")) {
            if (LanguageUtil.isZh(this)) {
                findViewById(R.id.relativeLayout_change_pwd_sub).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.relativeLayout_change_pwd_sub).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.relativeLayout_change_pwd_sub).setVisibility(View.GONE);
        }
        // Marks the result as signed in for the calling activity.
        setResult(RESULT_OK);
    }

    private void logout() {
        OldUserNameData oldUserNameData = new OldUserNameData();
        oldUserNameData = oldUserNameData.readUserName(getApplicationContext());

        JSONObject jsonObject = new JSONObject();
        // The logout payload carries no password; isExit "1" goes along with the same device,
        // version, locale and time details as login.
        jsonObject.put("username", oldUserNameData.getUsername());
        WifiAdmin wifiAdmin = new WifiAdmin(getApplicationContext());
        String ssidmac = wifiAdmin.getMacAddress();
        jsonObject.put("mac", ClassPathResource.phone2web(ssidmac));
        jsonObject.put("isExit", "1");

        JSONObject jsonObjectMI = new JSONObject();
        jsonObjectMI.put("mac", ClassPathResource.phone2web(ssidmac));
        jsonObjectMI.put("mobileType", Build.MODEL);
        jsonObjectMI.put("operatingSystem", Build.VERSION.RELEASE);
        jsonObject.put("mobileInfo", jsonObjectMI);

        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        jsonObject.put("appVersion", versionName);

        jsonObject.put("isEn", LanguageUtil.isZh(getApplicationContext()) ? false : true);

        Date date = new Date();
        jsonObject.put("time", date.toString());

        String price = "";
        try {
            // As in login, a failed encryption shows a toast and sends no request.
            price = AESUtils.Encrypt(jsonObject.toString(), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.handle_wrong1), Toast.LENGTH_LONG).show();
            return;
        }

        new CommonAsyTask("wmg/user2/exitAn", UserActivity.this, true) {
            @Override
            protected void dealSuccess(String responseBody) {
                // Local state only changes on a successful response: current access point data is
                // cleared, the username is set back to the stored old username, the password is
                // blanked and the type becomes "3".
                WisUtils.logoutClearTApCurrent(getApplicationContext());
                OldUserNameData oldUserNameData = new OldUserNameData();
                oldUserNameData = oldUserNameData.readUserName(getApplicationContext());
                oldUserNameData.setUsername(oldUserNameData.getOldusername());
                oldUserNameData.setPassword("");
                oldUserNameData.setUserType("3");
                new OldUserNameData().writeUserName(oldUserNameData, getApplicationContext());
                // The form panels swap back, but the result set earlier by logined is not reset
                // here.
                findViewById(R.id.relativeLayout_login).setVisibility(View.VISIBLE);
                findViewById(R.id.relativeLayout_change_pwd).setVisibility(View.GONE);
            }
        }.execute(price);
    }
}
