/*
 * Resets a forgotten password through one of two tabs: an SMS code or an email address. On the SMS
 * path, getSmsCode asks the server for a code and stores the response's status_msg in mUserName.
 * mHandler then starts a 60-second countdown thread that posts tick messages back to it. The
 * submit button runs checkModify, which picks checkBySms or checkByEmail from mType. checkBySms
 * validates the form, AES-encrypts mUserName and the new password into a JSON body, and reports
 * success through mHandler. mThreadAlive is shared by the UI thread and the countdown thread, and
 * onDestroy clears it to stop both.
 */
package cn.com.prirarix.wifibox.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONObject;

public class ForgotPwdActivity extends AppCompatActivity {
    private final int BY_SMS = 1;
    private final int BY_EMAIL = 2;
    /**
     * Message codes read by mHandler: 1 and 2 drive the countdown, 3 and 4 report the SMS code
     * request, and 5 and 6 report the reset check.
     */
    private final int MSG_COUNT_DONW = 1;
    private final int MSG_COUNT_DONW_FINISH = 2;
    private final int MSG_SMS_OK = 3;
    private final int MSG_SMS_FAILED = 4;
    private final int MSG_CHECK_OK = 5;
    private final int MSG_CHECK_FAILED = 6;
    /**
     * checkModify runs the SMS path only when this is exactly 1; any other value goes to the email
     * path.
     */
    private int mType = 1;//1:短信验证码 2:email

    private TextView mETPhone;
    private TextView mETPwd;
    private TextView mETPwd2;
    private EditText mETEmail;
    private TextView mETSms;
    private Button mButtonSms;
    private ImageView mIVEye;
    private ImageView mIVEye2;

    /**
     * Holds the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getName();
    private Thread mThread;
    /**
     * Read by both the countdown thread and mHandler; only onDestroy sets it to false, after which
     * the loop stops within about a second and the handler drops every message.
     */
    private boolean mThreadAlive = true;
    /**
     * Filled from status_msg of a successful SMS code request and stays empty until then;
     * checkBySms encrypts whatever it holds, not the typed phone number.
     */
    private String mUserName = "";
    private RelativeLayout mRootview;
    private ProgressDialog mProgDialog;
    /**
     * True while the first password field is masked; each eye tap flips it. mIsHidden2 does the
     * same for the confirmation field.
     */
    private boolean mIsHidden = true;
    private boolean mIsHidden2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);

        ActionBar acBar = getSupportActionBar();
        if (null != acBar) {
            acBar.setDisplayHomeAsUpEnabled(true);
        }
        // Tab switch: sets mType first so the next submit takes this path, then recolours both
        // titles and underlines and swaps the visible content panel. Text typed in the hidden
        // panel is kept.
        findViewById(R.id.linearLayout_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 1;

                TextView tv1 = (TextView) findViewById(R.id.textView_sms_title);
                tv1.setTextColor(getResources().getColor(R.color.appGreen));
                findViewById(R.id.textView_sms_underline).setBackgroundColor(getResources().getColor(R.color.appGreen));

                TextView tv2 = (TextView) findViewById(R.id.textView_email_title);
                tv2.setTextColor(getResources().getColor(R.color.Dark5c));
                findViewById(R.id.textView_email_underline).setBackgroundColor(getResources().getColor(R.color.white));

                findViewById(R.id.linearLayout_sms_content).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayout_email_content).setVisibility(View.GONE);
            }
        });

        // Mirror of the SMS tab listener, selecting the email path with mType 2.
        findViewById(R.id.linearLayout_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 2;

                TextView tv1 = (TextView) findViewById(R.id.textView_sms_title);
                tv1.setTextColor(getResources().getColor(R.color.Dark5c));
                findViewById(R.id.textView_sms_underline).setBackgroundColor(getResources().getColor(R.color.white));

                TextView tv2 = (TextView) findViewById(R.id.textView_email_title);
                tv2.setTextColor(getResources().getColor(R.color.appGreen));
                findViewById(R.id.textView_email_underline).setBackgroundColor(getResources().getColor(R.color.appGreen));

                findViewById(R.id.linearLayout_sms_content).setVisibility(View.GONE);
                findViewById(R.id.linearLayout_email_content).setVisibility(View.VISIBLE);

            }
        });
        // Not cancelable by touch or back, so the spinner stays until code dismisses it: on check
        // success or failure messages, in the SMS request's failure callbacks, or in onDestroy.
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setMessage(getString(R.string.check_wait));
        mProgDialog.setCanceledOnTouchOutside(false);
        mProgDialog.setCancelable(false);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mRootview = (RelativeLayout) findViewById(R.id.relativeLayout_root);

        // All fields except the email box are held as TextView, which is enough for getText and
        // setTransformationMethod.
        mETPhone = (TextView) findViewById(R.id.editText_phone);

        mETPwd = (TextView) findViewById(R.id.editText_pwd);
        mETPwd2 = (TextView) findViewById(R.id.editText_pwd2);
        mETSms = (TextView) findViewById(R.id.editText_sms);
        mETEmail = (EditText) findViewById(R.id.editText_email);

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkModify();
            }
        });
        mButtonSms = (Button) findViewById(R.id.button_sms);

        mButtonSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        mIVEye = (ImageView) findViewById(R.id.imageView_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While masked, switch to HideReturnsTransformationMethod so the text shows in
                // plain form; otherwise restore password masking.
                if (mIsHidden) {
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = !mIsHidden;
                mETPwd.postInvalidate();
                // Changing the transformation can move the cursor, so it is put back at the end of
                // the text when the text is Spannable.
                CharSequence txt = mETPwd.getText();
                if (txt instanceof Spannable) {
                    Selection.setSelection((Spannable) txt, txt.length());
                }
            }
        });

        mIVEye2 = (ImageView) findViewById(R.id.imageView_eye2);
        mIVEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsHidden2) {
                    mIVEye2.setImageResource(R.drawable.eye_opened);
                    mETPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mIVEye2.setImageResource(R.drawable.eye);
                    mETPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden2 = !mIsHidden2;
                mETPwd2.postInvalidate();
                CharSequence txt = mETPwd2.getText();
                if (txt instanceof Spannable) {
                    Selection.setSelection((Spannable) txt, txt.length());
                }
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
        // The flag is cleared before anything else so queued handler messages and the countdown
        // loop stop. The progress dialog is dismissed so its window does not outlive the activity.
        mThreadAlive = false;
        mProgDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up arrow closes this screen rather than navigating to a parent.
        if (android.R.id.home == id) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return super.onTouchEvent(event);
    }

    private void getSmsCode() {
        // An empty number, or one that fails CommonUtil.isMobileNO, shows a toast and sends no
        // request.
        if (TextUtils.isEmpty(mETPhone.getText().toString()) || !CommonUtil.isMobileNO(mETPhone.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.correct_phone_number), Toast.LENGTH_LONG).show();
            return;
        }

        // The phone number goes into the query as typed, without trimming or encoding.
        String urlSub = "register/getCodeValidateForgot?phoneNumber=" + mETPhone.getText().toString();

        new CommonAsyTask(urlSub, this, true) {
            @Override
            protected void dealSuccess(String response) {
                Log.d(TAG, "dealSuccess");
                JSONObject json = JSONObject.parseObject(response);

                // The trimmed status_msg becomes the account name that checkBySms later encrypts.
                mUserName = json.getString("status_msg").trim();
                Log.d(TAG, "username " + mUserName);
                // The callback only posts a message, so the button, toast and countdown changes
                // happen inside mHandler.
                mHandler.sendEmptyMessage(MSG_SMS_OK);
            }

            @Override
            protected void dealFailure(String response) {
                Log.d(TAG, "dealFailure");

                mHandler.sendEmptyMessage(MSG_SMS_FAILED);
            }

            @Override
            protected void dealwithResposeNull() {
                Log.d(TAG, "dealwithResposeNull");
            }

        }.execute("");
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. That is why the countdown thread sends messages here instead of touching views
     * itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // After onDestroy every message is ignored, including a late check result that would
            // otherwise open a dialog on a finished activity.
            if (!mThreadAlive) {
                return;
            }
            switch (msg.what) {
                case MSG_COUNT_DONW: {
                    // arg1 carries the seconds left, so with 60 the button reads 60 followed by
                    // the regain string.
                    int time = msg.arg1;
                    mButtonSms.setText(time + getString(R.string.regain));
                }
                break;

                case MSG_COUNT_DONW_FINISH:
                    mButtonSms.setEnabled(true);
                    mButtonSms.setText(getResources().getString(R.string.getSms));
                    break;

                case MSG_SMS_OK:
                    // The button stays disabled for the whole countdown, which keeps a second code
                    // request from starting a second countdown thread.
                    mButtonSms.setEnabled(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.password_change), Toast.LENGTH_LONG).show();

                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 60, 59, down to 1, one second apart, then
                            // MSG_COUNT_DONW_FINISH to re-enable the button. If the flag is
                            // cleared, the loop exits early and the finish message is dropped by
                            // the handler. An interrupt only skips the rest of that one-second
                            // pause.
                            int i = 60;
                            while (mThreadAlive && i > 0) {
                                Message m = mHandler.obtainMessage();
                                m.what = MSG_COUNT_DONW;
                                m.arg1 = i;
                                mHandler.sendMessage(m);
                                i--;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            mHandler.sendEmptyMessage(MSG_COUNT_DONW_FINISH);
                        }
                    });
                    mThread.start();
                    break;

                case MSG_SMS_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_failed), Toast.LENGTH_SHORT).show();
                    break;

                case MSG_CHECK_OK:
                    mProgDialog.dismiss();
                    // The notice cannot be cancelled, so the user can only leave through its
                    // button, which finishes the activity.
                    new AlertDialog.Builder(ForgotPwdActivity.this)
                            .setTitle(getString(R.string.notice))
                            .setCancelable(false)
                            .setMessage(getString(R.string.new_pass_input))
                            .setPositiveButton(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .show();
                    break;
                case MSG_CHECK_FAILED:
                    mProgDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_veri), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    private void checkBySms() {
        String pwd = mETPwd.getText().toString();
        String pwd2 = mETPwd2.getText().toString();

        // Checks run in order and the first failure shows its snackbar and returns, so only one
        // problem is reported per tap. The number is trimmed only for the format check.
        if (TextUtils.isEmpty(mETPhone.getText().toString()) || !CommonUtil.isMobileNO(mETPhone.getText().toString().trim())) {
            Snackbar.make(mRootview, getString(R.string.correct_phone_number), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(mETSms.getText().toString())) {
            Snackbar.make(mRootview, getString(R.string.input_SMS_veri), Snackbar.LENGTH_LONG).show();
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

        // Exact comparison, so case and surrounding spaces must match.
        if (!pwd.equals(pwd2)) {
            Snackbar.make(mRootview, getString(R.string.two_pwd_diff), Snackbar.LENGTH_LONG).show();
            return;
        }
        // The spinner shows before the request is built, so every outcome below must dismiss it.
        mProgDialog.show();

        final JSONObject json = new JSONObject();

        // If encryption throws, the trace is printed and the request is still sent with whichever
        // keys were put before the failure.
        try {
            Log.d(TAG, "username " + mUserName);
            json.put("username", AESUtils.Encrypt(mUserName, getApplicationContext()));
            json.put("newPassword", AESUtils.Encrypt(mETPwd.getText().toString(), getApplicationContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Code and phone are trimmed and joined with a slash inside the code query value. For
        // example, code 1234 and phone 13800000000 give code=1234/13800000000.
        String urlSub = "register/phoneCodeValidateForgot?code=" + mETSms.getText().toString().trim() + "/" + mETPhone.getText().toString().trim();

        new CommonAsyTask(urlSub, this, true) {
            @Override
            protected void dealSuccess(String response) {

                // Success only signals the handler, and the response body is not read.
                mHandler.sendEmptyMessage(MSG_CHECK_OK);

            }

            @Override
            protected void dealFailure(String response) {
                // Failure and null responses dismiss the spinner but show the user no message.
                Log.d(TAG, "dealFailure");
                mProgDialog.dismiss();
            }

            @Override
            protected void dealwithResposeNull() {
                Log.d(TAG, "dealwithResposeNull");
                mProgDialog.dismiss();
            }

        }.execute(json.toString());
    }

    private void checkByEmail() {
        // Only emptiness is checked, on the untrimmed text, so a spaces-only entry passes and
        // sends an empty address.
        if (TextUtils.isEmpty(mETEmail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            return;
        }

        final JSONObject json = new JSONObject();
        // The body carries the trimmed address, and the query string carries it trimmed and encoded.
        json.put("email", mETEmail.getText().toString().trim());

        String urlSub = "login/forgotpasswordApp?email=" + Uri.encode(mETEmail.getText().toString().trim());

        new CommonAsyTask(urlSub, this, true) {
            @Override
            protected void dealSuccess(String response) {

                // The server's status_msg is shown verbatim, and the dialog's button closes the
                // screen.
                JSONObject json = JSONObject.parseObject(response);
                String msg = json.getString("status_msg");
                new AlertDialog.Builder(ForgotPwdActivity.this)
                        .setTitle(getString(R.string.hint))
                        .setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .show();
            }

        }.execute(json.toString());
    }

    private void checkModify() {

        // Asks the window to keep the soft keyboard hidden before the check runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (mType == 1) {
            checkBySms();
        } else {
            checkByEmail();
        }
    }


}
