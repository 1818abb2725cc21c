/*
 * Runs a phone-number sign-up screen through three server round trips: requesting an SMS code,
 * checking the code the user typed, and posting an AES-encrypted registration payload. Button
 * clicks start CommonAsyTask requests, and their callbacks post message codes to mHandler, which
 * updates views on the main thread. When the code check passes, the handler calls doRegister. A
 * background thread counts the SMS button down from 60 through the same handler, and the shared
 * mThreadAlive flag both ends that loop and makes the handler drop every message once onDestroy
 * has run. On success the new credentials become the stored user and the activity finishes with
 * RESULT_OK.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.DisclaimerFragment;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

/**
 *注册界面 手机注册
 *
 */
public class RegisterActivity extends AppCompatActivity {

    //布局
    private RelativeLayout mRootview;
    private TextView mETPhone;//手机号码
    private TextView mETName;//用户名
    private TextView mETPwd;//密码
    private TextView mETPwd2;//第二个密码框
    private TextView mETSms;//短信验证码
    private Button mButtonSms;//获取短信
    private ImageView mIVEye;//明文/暗文的眼睛
    private ImageView mIVEye2;//明文/暗文的眼睛

    /**
     * Values for Message.what that are handled by mHandler; only MSG_COUNT_DONW carries data, the
     * remaining seconds in arg1, and the others are sent as empty messages by the request
     * callbacks or the countdown thread.
     */
    private final static int MSG_COUNT_DONW = 1;
    private final static int MSG_COUNT_DONW_FINISH = 2;
    private final static int MSG_SMS_OK = 3;
    private final static int MSG_SMS_FAILED = 4;//短信验证码获取失败
    private final static int MSG_CHECK_OK = 5;
    private final static int MSG_CHECK_FAILED = 6;
    /**
     * A new countdown thread is started on each MSG_SMS_OK; it is stopped by clearing
     * mThreadAlive, not by interrupting it.
     */
    private Thread mThread;
    /**
     * Serves both as the log tag and as the fragment tag for the disclaimer dialog.
     */
    private String TAG = "QQ";
    /**
     * Built once in onCreate and reused by each checkRegister call; it is not cancelable, so only
     * MSG_CHECK_OK, MSG_CHECK_FAILED or onDestroy dismiss it.
     */
    private ProgressDialog mProgDialog;
    /**
     * Set to false only in onDestroy; read by the countdown loop on its own thread and by the
     * handler on the main thread.
     */
    private boolean mThreadAlive = true;

    /**
     * 处理消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // After onDestroy every message is ignored, so late network callbacks or countdown
            // ticks do not touch the views of a finished activity.
            if (!mThreadAlive) return;
            switch (msg.what) {
                case MSG_COUNT_DONW:
                    int second = msg.arg1;
                    // The label is one string, the seconds and a second string joined together,
                    // e.g. arg1 of 42 gives after_minute + "42" + require.
                    mButtonSms.setText(getString(R.string.after_minute) + second + getString(R.string.require));
                    break;
                case MSG_COUNT_DONW_FINISH:
                    mButtonSms.setEnabled(true);
                    mButtonSms.setText(getResources().getString(R.string.getSms));
                    break;
                case MSG_SMS_OK:
                    // The button is turned back on only by MSG_COUNT_DONW_FINISH, so no new code
                    // can be requested while the countdown runs.
                    mButtonSms.setEnabled(false); //设置不可点击
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_register), Toast.LENGTH_LONG).show();
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Posts 60, 59, ... 1 at one-second intervals, about 60 s in total; if
                            // mThreadAlive turns false the loop stops early, and the FINISH
                            // message it still sends is dropped by the handler.
                            int second = 60;
                            while (mThreadAlive && second > 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MSG_COUNT_DONW;
                                msg.arg1 = second;
                                mHandler.sendMessage(msg);
                                second--;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // An interrupt only cuts the current sleep short; the loop
                                    // goes on counting.
                                    e.printStackTrace();
                                }
                            }
                            mHandler.sendEmptyMessage(MSG_COUNT_DONW_FINISH);
                        }
                    });
                    mThread.start();
                    break;
                case MSG_CHECK_OK:
                    // The dialog is dismissed before doRegister, which may stop on a Snackbar
                    // error or start its own request.
                    mProgDialog.dismiss();
                    // 校验用户输入的短信验证码通过，注册
                    doRegister();
                    break;
                case MSG_SMS_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_failed), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CHECK_FAILED:
                    mProgDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_wrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(R.string.signup_now));
        }

        mProgDialog = new ProgressDialog(this);
        mProgDialog.setMessage(getString(R.string.verifying));
        mProgDialog.setCanceledOnTouchOutside(false);
        mProgDialog.setCancelable(false);//不可用"返回键"取消
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mRootview = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mETPhone = (TextView) findViewById(R.id.editText_phone);
        mETPwd = (TextView) findViewById(R.id.editText_pwd);
        mETPwd2 = (TextView) findViewById(R.id.editText_pwd2);
        mETSms = (TextView) findViewById(R.id.editText_sms);
        mETName = (TextView) findViewById(R.id.editText_name);

        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegister(); // 页面数据填写验证
            }
        });

        mButtonSms = (Button) findViewById(R.id.button_sms);
        mButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();
            }
        });

        mIVEye = (ImageView) findViewById(R.id.imageView_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch reads the state from before the tap: starting from true, the first
                // tap shows the password as plain text with the open-eye icon, and the next tap
                // masks it again; the flag is flipped only after the branch for that reason.
                if (mIsHidden) {//切换明文/暗文，并且切换图片
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = !mIsHidden; //这个要放在后面
                mETPwd.postInvalidate();//刷新, and will be invoked on a proper thread
                //输入框设置光标到文字最后
                CharSequence text = mETPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        mIVEye2 = (ImageView) findViewById(R.id.imageView_eye2);
        mIVEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as above for the confirmation field, kept in its own flag mIsHidden2
                // so the two fields switch independently.
                if (mIsHidden2) {//切换明文/暗文，并且切换图片
                    mIVEye2.setImageResource(R.drawable.eye_opened);
                    mETPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye2.setImageResource(R.drawable.eye);
                    mETPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden2 = !mIsHidden2; //这个要放在后面
                mETPwd2.postInvalidate();//刷新, and will be invoked on a proper thread
                //输入框设置光标到文字最后
                CharSequence text2 = mETPwd2.getText();
                if (text2 instanceof Spannable) {
                    Spannable spanText2 = (Spannable) text2;
                    Selection.setSelection(spanText2, text2.length());
                }
            }
        });
        findViewById(R.id.textView_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the disclaimer as a dialog fragment over this screen, tagged with TAG.
                DisclaimerFragment fragment = DisclaimerFragment.newInstance();
                fragment.show(getFragmentManager(), TAG);
            }
        });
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
    public void onDestroy() {
        super.onDestroy();
        // The countdown loop sees this at its next one-second check, and the handler ignores
        // anything still queued.
        mThreadAlive = false; //退出activity时将计时器线程停止
        // Covers the activity ending while a code check is still showing the spinner.
        mProgDialog.dismiss(); //意外情况需要消除mProgDialog
    }

    /**
     * 标题上的返回键情况
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow closes the screen; the item is still passed on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //输入法关闭
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch that reaches the activity and is not consumed by a child view hides the
        // keyboard, trying each of the five input fields' window tokens in turn.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //开始了再点关闭
        imm.hideSoftInputFromWindow(mETName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPhone.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPwd2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETSms.getWindowToken(), 0);

        return super.onTouchEvent(event);
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {

        // A code is only requested for a non-empty number that passes CommonUtil.isMobileNO; the
        // number is then appended to the query string as typed, untrimmed.
        if (TextUtils.isEmpty(mETPhone.getText().toString()) || !CommonUtil.isMobileNO(mETPhone.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.true_phone_number), Toast.LENGTH_LONG).show();
            return;
        }

        String url = "register/getCodeValidate?phoneNumber=" + mETPhone.getText().toString();
        new CommonAsyTask(url, this, true, true) {

            @Override
            protected void dealSuccess(String response) {
                Log.d(RegisterActivity.this.TAG, "dealSuccess");
                // The body is compared as a JSON string literal, quotes included: "1" starts the
                // countdown, "4" means the number is taken, "3" means no code can be sent now, and
                // anything else, like both failure callbacks, ends in MSG_SMS_FAILED. An empty
                // body does nothing.
                if (TextUtils.isEmpty(response)) return;
                if (response.equals("\"4\"")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.phone_number_exist), Toast.LENGTH_LONG).show();
                } else if (response.equals("\"1\"")) { // 验证码已通过短信下发
                    mHandler.sendEmptyMessage(MSG_SMS_OK);
                } else if (response.equals("\"3\"")) { // 当前不能获取短信验证码
                    Toast.makeText(getApplicationContext(), getString(R.string.not_require), Toast.LENGTH_LONG).show();
                } else {
                    Log.w(RegisterActivity.this.TAG, "what happened??? " + response);
                    mHandler.sendEmptyMessage(MSG_SMS_FAILED);
                }
            }

            @Override
            protected void dealFailure(String response) {
                Log.d(RegisterActivity.this.TAG, "dealFailure");
                mHandler.sendEmptyMessage(MSG_SMS_FAILED);
            }

            @Override
            protected void dealwithResposeNull() {
                Log.d(RegisterActivity.this.TAG, "dealwithResposeNull");
                mHandler.sendEmptyMessage(MSG_SMS_FAILED);
            }
        }.execute("");
    }

    /**
     * Masked state of each password field; the eye click handlers assume both fields start masked.
     */
    private boolean mIsHidden = true;
    private boolean mIsHidden2 = true;

    /**
     * 注册用户验证
     */
    private void checkRegister() {
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Fields are checked in this order and the first failure shows a Snackbar and returns:
        // valid phone, SMS code, user name, password, confirmation, matching passwords, then no
        // inner spaces in the name.
        final String account = mETName.getText().toString();
        final String smsCode = mETSms.getText().toString();
        String phone = mETPhone.getText().toString();
        final String pwd = mETPwd.getText().toString();
        String pwd2 = mETPwd2.getText().toString();

        if (TextUtils.isEmpty(phone) || !CommonUtil.isMobileNO(mETPhone.getText().toString())) {
            Snackbar.make(mRootview, getString(R.string.true_phone_number), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Snackbar.make(mRootview, getString(R.string.sms_verification), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(account)) {
            Snackbar.make(mRootview, getString(R.string.enter_username), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Snackbar.make(mRootview, getString(R.string.enter_password), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            Snackbar.make(mRootview, getString(R.string.confirm_pwd), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (!pwd.equals(pwd2)) {
            Snackbar.make(mRootview, getString(R.string.two_pwd_diff1), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Leading and trailing spaces are allowed because both sides are trimmed; e.g. " a b "
        // trims to "a b", length 3, against "ab", length 2, so it is rejected.
        if (account.trim().length() != account.trim().replaceAll(" ", "").length()) { //满足账号无空格
            Snackbar.make(mRootview, getString(R.string.username_space), Snackbar.LENGTH_LONG).show();
            return;
        }

        //进入校验短信验证码环节
        mProgDialog.show();

        //url: /register/phoneCodeValidate
        String url = "register/phoneCodeValidate?code=" + mETSms.getText().toString().trim()
                + "/" + mETPhone.getText().toString().trim();
        // The trimmed code and trimmed phone are sent together in the code parameter, joined by a
        // slash.
        new CommonAsyTask(url, this, true, true) {

            @Override
            protected void dealSuccess(String response) {
                // Only an exact body of "true" counts as a match; null, any other text and both
                // failure callbacks send MSG_CHECK_FAILED, which dismisses the spinner.
                if (response != null && response.equals("true")) {
                    Log.d(RegisterActivity.this.TAG, "dealSuccess and true");
                    mHandler.sendEmptyMessage(MSG_CHECK_OK);
                } else {
                    Log.d(RegisterActivity.this.TAG, "dealSuccess but false");
                    mHandler.sendEmptyMessage(MSG_CHECK_FAILED);
                }
            }

            @Override
            protected void dealFailure(String response) {
                Log.d(RegisterActivity.this.TAG, "dealFailure");
                mHandler.sendEmptyMessage(MSG_CHECK_FAILED);
            }

            @Override
            protected void dealwithResposeNull() {
                Log.d(RegisterActivity.this.TAG, "dealwithResposeNull");
                mHandler.sendEmptyMessage(MSG_CHECK_FAILED);
            }
        }.execute("");
    }

    //提交注册
    private void doRegister() {

        // Validation from checkRegister runs again here because the fields may have been edited
        // while the code check was in flight.
        final String account = mETName.getText().toString();
        final String smsCode = mETSms.getText().toString();
        String phone = mETPhone.getText().toString();
        final String pwd = mETPwd.getText().toString();
        String pwd2 = mETPwd2.getText().toString();

        if (TextUtils.isEmpty(phone) || !CommonUtil.isMobileNO(mETPhone.getText().toString())) {
            Snackbar.make(mRootview, getString(R.string.true_phone_number), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Snackbar.make(mRootview, getString(R.string.sms_verification), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(account)) {
            Snackbar.make(mRootview, getString(R.string.enter_username), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Snackbar.make(mRootview, getString(R.string.enter_password), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(pwd2)) {
            Snackbar.make(mRootview, getString(R.string.confirm_pwd), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (!pwd.equals(pwd2)) {
            Snackbar.make(mRootview, getString(R.string.two_pwd_diff1), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (account.trim().length() != account.trim().replaceAll(" ", "").length()) { //满足账号无空格
            Snackbar.make(mRootview, getString(R.string.username_space), Snackbar.LENGTH_LONG).show();
            return;
        }

        JSONObject payload = new JSONObject();
        payload.put("username", account.trim());
        try {
            // If encryption throws, the error is only printed and the payload goes on without a
            // password key.
            payload.put("password", AESUtils.Encrypt(pwd, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        payload.put("userType", "2");
        payload.put("phone", phone.trim());
        // The mail value is built from the phone text as typed, not trimmed.
        payload.put("mail", phone + "@register.example");
        payload.put("nickName", account.trim());
        // 旧账号
        OldUserNameData data = new OldUserNameData().readUserName(RegisterActivity.this);
        // The comparison uses the same phone2web form of the device MAC that is sent as
        // mobileInfo.mac below; getUsername() must return non-null here or the equals call throws.
        payload.put("oldUsername", data.getUsername());
        WifiAdmin admin = new WifiAdmin(getApplicationContext());
        String mac = admin.getMacAddress();
        if (data.getUsername().equals(ClassPathResource.phone2web(mac)))
            // 自动登录的账号是手机的 mac 网盒需要删除该用户
            payload.put("oldUsername", "");

        JSONObject mobileInfo = new JSONObject();
        mobileInfo.put("mac", ClassPathResource.phone2web(mac));
        mobileInfo.put("mobileType", Build.MODEL);
        mobileInfo.put("operatingSystem", Build.VERSION.RELEASE);
        payload.put("mobileInfo", mobileInfo);

        // The time is Date.toString() in the device's default time zone; isEn is true whenever
        // LanguageUtil does not report Chinese.
        payload.put("time", new Date().toString());
        payload.put("isEn", !LanguageUtil.isZh(getApplicationContext()));

        final String finalEntityStr;
        try {
            // The whole JSON text is encrypted and sent as the single execute argument; if that
            // fails the user sees deal_error and no request is made.
            finalEntityStr = AESUtils.Encrypt(payload.toString(), this);
        } catch (Exception e) {
            Snackbar.make(mRootview, getString(R.string.deal_error), Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        // Only dealSuccess is overridden on this request, so the stored user is updated only on
        // that path.
        new CommonAsyTask("wmg/user2/registerAn", this, true) {
            @Override
            protected void dealSuccess(String response) {
                // The stored user becomes the new name, the plain password and userType "2",
                // matching the payload, before the caller gets RESULT_OK.
                OldUserNameData data = new OldUserNameData().readUserName(getApplicationContext());
                data.setUsername(account.trim());
                data.setPassword(pwd);
                data.setUserType("2");
                new OldUserNameData().writeUserName(data, getApplicationContext());
                setResult(RESULT_OK);
                finish();
            }
        }.execute(finalEntityStr);
    }
}
