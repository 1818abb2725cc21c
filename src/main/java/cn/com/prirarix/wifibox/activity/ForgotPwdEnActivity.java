/*
 * Drives the email-based password reset screen: the user enters an email, asks for a verification
 * code, then submits the code with a new password typed twice. The send-code button runs
 * doSendCode, which checks the email, puts it into the SSO URL path and starts a GET task. The
 * submit button runs checkModify, which checks every field in a fixed order and posts email,
 * password and captcha as JSON, closing the screen on success. Two eye icons switch their password
 * fields between masked and plain text, each with its own boolean flag. checkByEmail sends the
 * email with the device language and shows the server's status message in a dialog that closes the
 * screen.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CommonMaccGetAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CommonMaccPostAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * 邮箱找回密码
 */
public class ForgotPwdEnActivity extends BaseActivity {
    private String TAG = this.getClass().getSimpleName();
    private EditText mETEmail;
    private TextView mETCode;
    private TextView mETPwd;
    private ImageView mIVEye;
    /**
     * Tracks whether mETPwd is masked; the first eye handler reads it to pick the next
     * transformation, then flips it.
     */
    private boolean mIsHidden = true;
    private TextView mETPwd2;
    /**
     * Same role as mIsHidden, but for the confirmation field mETPwd2 and the second eye icon.
     */
    private boolean mIsHidden2 = true;
    private ImageView mIVEye2;
    private RelativeLayout mRootview;

    /**
     * Binds the views and wires four click handlers; no request runs until a button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd_en);
        initActionBar();

        mRootview = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mETEmail = (EditText) findViewById(R.id.editText_email);
        mETCode = (TextView) findViewById(R.id.editText_code);
        mETPwd = (TextView) findViewById(R.id.editText_pwd);
        mETPwd2 = (TextView) findViewById(R.id.editText_pwd2);

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkModify();
            }
        });

        findViewById(R.id.button_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendCode();
            }
        });

        mIVEye = (ImageView) findViewById(R.id.imageView_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While masked, switch to plain text with the open-eye icon; otherwise mask the
                // text again with the closed-eye icon.
                if (mIsHidden) {    // 密码可见
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = !mIsHidden;
                mETPwd.postInvalidate();

                // Moves the cursor after the last character once the display mode changes; this is
                // only done when the text is Spannable, as an editable field's text is.
                CharSequence etable = mETPwd.getText();
                if (etable instanceof Spannable) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
            }
        });

        mIVEye2 = (ImageView) findViewById(R.id.imageView_eye2);
        mIVEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the first eye, applied to the confirmation field with its own
                // flag, so the two fields change independently.
                if (mIsHidden2) {    // 密码可见
                    mIVEye2.setImageResource(R.drawable.eye_opened);
                    mETPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye2.setImageResource(R.drawable.eye);
                    mETPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden2 = !mIsHidden2;
                mETPwd2.postInvalidate();

                CharSequence etable = mETPwd2.getText();
                if (etable instanceof Spannable) {
                    Selection.setSelection((Spannable) etable, etable.length());
                }
            }
        });

    }

    /**
     * Empty input only shows a toast and sends nothing; otherwise the trimmed email goes both into
     * the query string and into a JSON body.
     */
    private void checkByEmail() {
        if (TextUtils.isEmpty(mETEmail.getText()))
            Toast.makeText(getApplicationContext(), getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
        else {
            String s = "/login/forgotpasswordApp?email=" + Uri.encode(mETEmail.getText().toString().trim()) + "&&locale=" + Locale.getDefault().getLanguage();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", mETEmail.getText().toString().trim());
            new CommonAsyTask(s, this, true) {

                @Override
                protected void dealSuccess(String data) {
                    JSONObject obj = JSONObject.parseObject(data);
                    String statusMsg = obj.getString("status_msg");

                    // Two known server messages are replaced by localized strings; any other
                    // message is shown exactly as received.
                    if (statusMsg.equals("邮件已发送，请尽快登录邮箱查看")) {
                        statusMsg = getString(R.string.forget_pws_email_ok);
                    } else if (statusMsg.equals("账号不存在")) {
                        statusMsg = getString(R.string.forget_pws_email_account_not_exist);
                    }

                    // setCancelable(false) stops back or an outside touch from dismissing the
                    // dialog, so the only way out is the button, which finishes the activity.
                    new AlertDialog.Builder(ForgotPwdEnActivity.this).setTitle(getString(R.string.hint)).setCancelable(false).setMessage(statusMsg)
                            .setPositiveButton(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }

            }.execute(jsonObject.toString());
        }
    }

    /***
     * 发送验证码
     */
    private void doSendCode() {
        String s = mETEmail.getText().toString();
        // Empty and badly formed addresses both get the same toast, and no request is sent.
        if (TextUtils.isEmpty(s) || !CommonUtil.isEmail(mETEmail.getText().toString())) {
            Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_LONG).show();
        } else {
            // {email} is replaced below with the untrimmed field text as typed, without URL
            // encoding.
            String url = Property.getMaccSsoUrl() + "/service/api/internationalRegister/email/pwd/{email}";
            JSONObject jsonObject = new JSONObject();
            String result = null;
            try {
                url = url.replace("{email}", s);
                // The payload is the encryption of an empty JSON object, "{}"; if encryption
                // throws, an error toast is shown and the method returns before any request
                // starts.
                result = AESUtils.Encrypt(jsonObject.toString(), getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.handle_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            // The encrypted string is the task's execute argument; on success the only visible
            // effect is the code-sent toast.
            new CommonMaccGetAsyTask(url, this, true) {

                @Override
                protected void dealSuccess(String data) {
                    JSONObject json = new JSONObject();
                    JSONObject rmsg = (JSONObject) JSONObject.parse(data);
                    String statusMsg = rmsg.getString("status_msg");
                    Toast.makeText(getApplicationContext(), getString(R.string.code_sended), Toast.LENGTH_LONG).show();
                }
            }.execute(result);
        }
    }

    /***
     * 验证输入并提交
     */
    private void checkModify() {

        // Despite its name, phone holds the email text, which is also sent as the email key below.
        String phone = mETEmail.getText().toString();
        String smsPin = mETCode.getText().toString();
        String pwd = mETPwd.getText().toString();
        String pwd2 = mETPwd2.getText().toString();


        // Checks stop at the first failure, so at most one toast appears, in this order: email,
        // code, password present, password rule, confirmation present, passwords match.
        if (TextUtils.isEmpty(phone) || !CommonUtil.isEmail(mETEmail.getText().toString())) {
            Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(smsPin)) {
            Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // The password rule is whatever CommonUtil.checkAccountPwd enforces; a failing password
        // shows the new-password hint.
        if (!CommonUtil.checkAccountPwd(pwd)) {
            Toast.makeText(this, getString(R.string.new_password_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(this, getString(R.string.confirm_pwd), Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact and case-sensitive, so a trailing space in one field alone
        // counts as a mismatch.
        if (!pwd.equals(pwd2)) {
            Toast.makeText(this, getString(R.string.two_pwd_diff1), Toast.LENGTH_SHORT).show();
            return;
        }

        // Body keys are email, password and captcha; the values are the untrimmed field texts.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", phone);
        jsonObject.put("password", pwd);
        jsonObject.put("captcha", smsPin);

        String url = Property.getMaccSsoUrl() + "/service/api/password/rest/email";

        // Success closes the screen with no message of its own; failure defers entirely to the
        // base task's handling.
        new CommonMaccPostAsyTask(url, this, true) {

            @Override
            protected void dealSuccess(String data) {
                ForgotPwdEnActivity.this.finish();
            }

            @Override
            protected void dealFailure(String data) {
                super.dealFailure(data);
            }
        }.execute(jsonObject.toJSONString());
    }
}
