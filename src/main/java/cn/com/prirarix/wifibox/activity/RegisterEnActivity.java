/*
 * Email-based account signup screen. doRegister validates the form fields and posts them to the
 * signup path on the server that MaccUtils picks for mContinent. A status_code of 0 goes straight
 * to signUpWisAccount. A status_code of 1060 first registers through SSO (signUpInSso), then
 * forwards the first response to syncAccountWithSsoAndMacc, which ends in signUpWisAccount; that
 * step saves the credentials and finishes with RESULT_OK. Choosing a country sets mContinent,
 * which selects the server for every later request, including doSendCode. Two eye icons toggle
 * whether the password fields are masked.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.CountryListFragment;
import cn.com.prirarix.wifibox.fragment.DisclaimerFragment;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.MaccUtils;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.version.asytask.CommonMaccGetAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CommonMaccPostAsyTask;

import com.alibaba.fastjson.JSONObject;

public class RegisterEnActivity extends AppCompatActivity implements CountryListFragment.OnFragmentCountryListener {
    /**
     * Message codes that mHandler switches on; 3 and 4 are send-code outcomes, 5 and 6 are
     * code-check outcomes.
     */
    private final int MSG_SMS_OK = 3;
    private final int MSG_SMS_FAILED = 4;
    private final int MSG_CHECK_OK = 5;
    private final int MSG_CHECK_FAILED = 6;

    private String TAG = "QQ";
    /**
     * Cleared in onDestroy so that messages reaching mHandler after the activity is gone are
     * dropped.
     */
    private boolean mThreadAlive = true;

    /**
     * Continent key passed to MaccUtils to choose the server base URL for every request here. It
     * is "Asia" until onUpdateCountry replaces it with the chosen country's id.
     */
    private String mContinent = "Asia";

    private ProgressDialog mProgDialog;
    private Thread mThread;
    private LinearLayout mRootview;
    private TextView mETEmail, mETCode, mETPwd, mETPwd2, mETCountry;

    /**
     * 处理消息。
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that built the handler. The early return means no dialog or toast is
        // touched once the activity is destroyed. A check success dismisses the spinner and reruns
        // doRegister, which repeats all field validation before posting.
        public void handleMessage(Message msg) {
            if (!mThreadAlive) {
                return;
            }

            switch (msg.what) {
                case MSG_CHECK_OK:
                    mProgDialog.dismiss();
                    doRegister();

                    break;
                case MSG_CHECK_FAILED:
                    mProgDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_wrong), Toast.LENGTH_SHORT).show();

                    break;
                case MSG_SMS_OK:
                    break;
                case MSG_SMS_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.verification_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };
    private ImageView mIVEye, mIVEye2;
    /**
     * True while the first password field is masked; each tap on mIVEye flips it. mIsHidden2 does
     * the same for the confirm field.
     */
    private boolean mIsHidden = true;
    private boolean mIsHidden2 = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_en);

        ActionBar aB = getSupportActionBar();
        if (aB != null) {
            aB.setDisplayHomeAsUpEnabled(true);
            aB.setTitle(getString(R.string.signup_now));
        }

        // Spinner that cannot be dismissed by the user. It is closed only by mHandler's check
        // cases or by onDestroy.
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setMessage(getString(R.string.verifying));
        mProgDialog.setCanceledOnTouchOutside(false);
        mProgDialog.setCancelable(false);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mRootview = (LinearLayout) findViewById(R.id.linearLayout_root);

        mETEmail = (TextView) findViewById(R.id.editText_email);
        mETCode = (TextView) findViewById(R.id.editText_code);
        mETPwd = (TextView) findViewById(R.id.editText_pwd);
        mETPwd2 = (TextView) findViewById(R.id.editText_pwd2);
        mETCountry = (TextView) findViewById(R.id.editText_country);

        View btnRegister = findViewById(R.id.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        mIVEye = (ImageView) findViewById(R.id.imageView_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the transformation method switches the same text between plain and
                // dotted display, and the icon follows the new state.
                if (mIsHidden) {
                    // 设置EditText文本为可见的
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置EditText文本为隐藏的
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = !mIsHidden;
                mETPwd.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mETPwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        mIVEye2 = (ImageView) findViewById(R.id.imageView_eye2);
        mIVEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as above, applied to the confirm-password field and its own flag.
                if (mIsHidden2) {
                    // 设置EditText文本为可见的
                    mIVEye2.setImageResource(R.drawable.eye_opened);
                    mETPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置EditText文本为隐藏的
                    mIVEye2.setImageResource(R.drawable.eye);
                    mETPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden2 = !mIsHidden2;
                mETPwd2.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mETPwd2.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        findViewById(R.id.textView_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the disclaimer dialog, using TAG as the fragment tag.
                DisclaimerFragment.newInstance().show(getFragmentManager(), TAG);
            }
        });

        findViewById(R.id.button_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendCode();
            }
        });

    }

    /**
     * Builds a non-modal popup anchored to anchorView with ten digit rows. A click toasts the row
     * position, for example "选择:3" for the fourth row, then closes the popup.
     */
    public void showListPopupWindow(View anchorView) {
        final String[] data = {"0", "1", "2", "3", "4", "5","6", "7", "8", "9"};
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1, data));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), "选择:" + position, Toast.LENGTH_SHORT).show();
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.setHeight(0);
        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.setModal(false); // 是否为模态对话框
        listPopupWindow.show();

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
        // Cleared before the dialog is dismissed, so any message still queued for mHandler returns
        // without acting.
        mThreadAlive = false;
        mProgDialog.dismiss();
    }

    //返回箭头事件点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Falls through to the superclass even after finish(), so the return value is whatever the
        // framework reports.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理屏幕触摸事件：隐藏软键盘。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach here only when no child view consumed them. Each hide call uses its
        // field's window token to close the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mETEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPwd2.getWindowToken(), 0);

        return super.onTouchEvent(event);
    }

    /**
     * 注册账号
     */
    private void doRegister() {

        // The checks run in a fixed order: email format, code, password present, password rule,
        // confirmation present, passwords equal, country chosen. The first failure shows its toast
        // and returns, so only one problem is reported per tap.
        String email = mETEmail.getText().toString();
        String code = mETCode.getText().toString();
        String pwd = mETPwd.getText().toString();
        String pwd2 = mETPwd2.getText().toString();
        String country = mETCountry.getText().toString();

        if (TextUtils.isEmpty(email) || !CommonUtil.isEmail(mETEmail.getText().toString())) {

            Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            return;

        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.enter_code), Toast.LENGTH_SHORT).show();
            return;

        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            return;

        } else if (!CommonUtil.checkAccountPwd(pwd)) {
            Toast.makeText(this, getString(R.string.new_password_hint), Toast.LENGTH_SHORT).show();
            return;

        } else if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(this, getString(R.string.confirm_pwd), Toast.LENGTH_SHORT).show();
            return;

        } else if (!pwd.equals(pwd2)) {
            Toast.makeText(this, getString(R.string.two_pwd_diff1), Toast.LENGTH_SHORT).show();
            return;

        } else if (TextUtils.isEmpty(country)) {
            Toast.makeText(this, getString(R.string.select_country), Toast.LENGTH_SHORT).show();
            return;

        }

        // Both "email" and "account" carry the email address. accountField is the fixed value 4,
        // and address is the displayed country name, not its id.
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("account", email);
        json.put("password", pwd);
        json.put("valCode", code);
        json.put("accountField", 4);
        json.put("address", country);
        signUpInMacc(json);
    }

    /**
     * Posts the signup JSON to the continent's server. Status 0 means the account was created and
     * registration continues locally. Status 1060 hands the whole response to the SSO path. Any
     * other status gets no further handling here.
     */
    private void signUpInMacc(JSONObject json) {

        // Copied into finals because the anonymous callback needs them after this method returns.
        final String email = json.getString("email");
        final String pwd = json.getString("password");
        String path = "/service/api/internationalRegister/tenant/signUp";
        String url = MaccUtils.getMaccUrlByContinent(mContinent) + path;

        new CommonMaccPostAsyTask(url, this, true) {
            @Override
            protected void dealSuccess(String result) {
                JSONObject res = JSONObject.parseObject(result);
                int statusCode = res.getIntValue("status_code");
                if (0 == statusCode) {
                    signUpWisAccount(email, pwd);
                } else if (1060 == statusCode) {
                    signUpInSso(res);
                }
            }
        }.execute(json.toJSONString());
    }

    /**
     * Posts the untouched first-signup response to the SSO sync path. Only on success does it
     * continue to signUpWisAccount, with the email and password taken from that response's account
     * object.
     */
    private void syncAccountWithSsoAndMacc(String syncJson, final String email, final String pwd) {
        String path = "/service/api/intlSso/register/tenant/signUp";
        String url =  MaccUtils.getMaccUrlByContinent(mContinent) + path;

        new CommonMaccPostAsyTask(url, this, true) {
            @Override
            protected void dealSuccess(String result) {
                signUpWisAccount(email, pwd);
            }

            @Override
            protected void dealFailure(String errMsg) {
                super.dealFailure(errMsg);
            }
        }.execute(syncJson);
    }

    private void signUpWisAccount(String email, String pwd) {
        String cusemail = Property.getMaccPrefix()+email;
        MaccUtils.requestWisRegister(this, email, pwd);

        // Reads the stored record first, so fields not set below keep their saved values when it
        // is written back.
        OldUserNameData mdata = new OldUserNameData().readUserName(getApplicationContext());
        mdata.setUsername(cusemail);
        mdata.setPassword(pwd);
        mdata.setUserType("2");

        new OldUserNameData().writeUserName(mdata, getApplicationContext());
        // Tells the caller that signup succeeded, then closes this screen.
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Builds the URL from the SSO base and the continent's server name put in place of
     * {serverLocal}. The body is seven fields copied one by one from the "account" object of the
     * first signup response.
     */
    private void signUpInSso(JSONObject res) {
        String path = "/service/api/signup/sso/{serverLocal}/register";
        String server = MaccUtils.getServerByContinent(mContinent);
        path = path.replace("{serverLocal}", server);
        String url = Property.getMaccSsoUrl() + path;

        JSONObject acjson = res.getJSONObject("account");

        JSONObject newAcJson = new JSONObject();
        newAcJson.put("password", acjson.getString("password"));
        newAcJson.put("permitModifyAccount", acjson.getString("permitModifyAccount"));
        newAcJson.put("needAddInfo", acjson.getString("needAddInfo"));
        newAcJson.put("language", acjson.getString("language"));
        newAcJson.put("account", acjson.getString("account"));
        newAcJson.put("email", acjson.getString("email"));
        newAcJson.put("guide", acjson.getString("guide"));

        // Email and password come from the server's account object, not the form, and are passed
        // along to the sync and save steps.
        final String fEmail = acjson.getString("email");
        final String fPwd = acjson.getString("password");
        // The full first response is kept as text so the sync step can post it unchanged.
        final String fSignInMaccResult = res.toJSONString();

        new CommonMaccPostAsyTask(url, this, true) {
            @Override
            protected void dealSuccess(String result) {
                syncAccountWithSsoAndMacc(fSignInMaccResult, fEmail, fPwd);
            }

            @Override
            protected void dealFailure(String errMsg) {
                super.dealFailure(errMsg);
            }
        }.execute(newAcJson.toJSONString());

    }

    /**
     * 发送验证码
     */
    private void doSendCode() {
        String email = mETEmail.getText().toString();

        if (TextUtils.isEmpty(email) || !CommonUtil.isEmail(email)) {
            Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_LONG).show();
            return;
        }

        // The raw email replaces the placeholder; the replace only matches the exact "{acount}"
        // spelling in this literal.
        String path = "/service/api/internationalRegister/email/signup/{acount}";
        path = path.replace("{acount}", email);
        String url = MaccUtils.getMaccUrlByContinent(mContinent) + path;

        // The request body is an empty JSON object encrypted by AESUtils. If encryption throws, a
        // toast is shown and no request is sent.
        JSONObject jsonBody = new JSONObject();
        String fBody;

        try {
            fBody = AESUtils.Encrypt(jsonBody.toString(), getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.handle_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        new CommonMaccGetAsyTask(url, this, true) {
            @Override
            protected void dealSuccess(String result) {
                // Every successful response shows the same "code sent" toast whatever its msg
                // field holds.
                JSONObject resultJson = (JSONObject) JSONObject.parse(result);
                String errMsg = resultJson.getString("msg");
                Toast.makeText(getApplicationContext(), getString(R.string.code_sended), Toast.LENGTH_LONG).show();
            }
        }.execute(fBody);

    }

    @Override
    public void onUpdateCountry(String country, String country_id) {
        // The country id becomes the continent key, so all later signup and send-code URLs target
        // that region's server.
        mContinent = country_id;
        mETCountry.setText(country);
    }

    /**
     * Opens the country list dialog. This activity implements the fragment's listener, and the
     * choice comes back through onUpdateCountry.
     */
    public void OnCountryClick(View view) {
        CountryListFragment fragment = new CountryListFragment("PUBLIC");
        fragment.show(getFragmentManager(), "PUBLIC");
    }
}
