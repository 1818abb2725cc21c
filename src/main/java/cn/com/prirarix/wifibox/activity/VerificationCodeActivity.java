/*
 * Collects an SMS verification code and logs in with it. When the code is complete, the phone
 * number from the launching intent and the code are put into a JSON object, AES-encrypted and sent
 * by CommonAsyTask to the phone-and-code login endpoint. On success the returned userName is used
 * to load user info and is saved with type "2", and the activity finishes with RESULT_OK; on
 * failure only a toast is shown.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.WisUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONObject;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;

public class VerificationCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_verification_code );
        VerificationCodeEditText verificationCodeEditText = (VerificationCodeEditText) findViewById( R.id.VerificationCodeEditText );
        verificationCodeEditText.requestFocus();
        // Focus plus an always-visible input mode opens the keyboard on the code field at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        verificationCodeEditText.setOnVerificationCodeChangedListener( new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onInputCompleted( CharSequence s ) {
                // Fires once every digit cell is filled, so the login request starts without a
                // submit button.
                phoneCodeLogin(s.toString());
                System.out.println("dddddddd");
            }

            @Override
            public void onVerCodeChanged( CharSequence s, int start, int before, int count ) {

            }
        } );
    }
    private void phoneCodeLogin(String code) {
        String phone=getIntent().getStringExtra("phone");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone",phone);
        jsonObject.put("code",code);
        String aesResult;
        try {
            // If encryption throws, a toast is shown and no request is sent.
            aesResult = AESUtils.Encrypt( jsonObject.toString(), getApplicationContext() );
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText( this, getString( R.string.handle_wrong ), Toast.LENGTH_LONG ).show();
            return;
        }
        String urlName = null;
        // A non-Chinese locale passes "login-macc" as the URL name; a Chinese locale passes null.
        if (!LanguageUtil.isZh(this)) {
            urlName = "login-macc";
        }
        CommonAsyTask commonAsyTask = new CommonAsyTask("wmg/user2/loginByPhoneAndCode",this,true,urlName) {

            @Override
            protected void dealSuccess(String dataStr) {
                JSONObject jsonObject = (JSONObject) JSONObject.parse( dataStr );
                String userName=jsonObject.getString( "userName" );
                WisUtils.getUserInfoByUsername( getContext(), userName );

                // Reads the stored record, changes only username and type, then writes it back so
                // its other fields are kept.
                OldUserNameData data = new OldUserNameData().readUserName( getApplicationContext() );
                data.setUsername( userName );
                data.setUserType( "2" );
                OldUserNameData writeoldNameData = new OldUserNameData();
                writeoldNameData.writeUserName( data, getApplicationContext() );
                Toast.makeText( getApplicationContext(), "登录成功！" , Toast.LENGTH_SHORT ).show();
                Intent intent = new Intent();
                // The result tells the calling activity that login succeeded; the intent carries
                // no extras.
                VerificationCodeActivity.this.setResult(Activity.RESULT_OK, intent);
                VerificationCodeActivity.this.finish();
            }

            @Override
            protected void dealFailure(String dataStr) {
                Toast.makeText( getApplicationContext(), "登录失败！" , Toast.LENGTH_SHORT ).show();
            }
        };
        commonAsyTask.execute(aesResult);
    }
    /**
     * Held statically, so it stays set across instances until replaced.
     */
    static private refreshOnDisplayListener listener;

    static public void setOnDisplayRefreshListener( refreshOnDisplayListener listener) {
        VerificationCodeActivity.listener = listener;
    }
    public interface refreshOnDisplayListener{
        void returnRefresh();
    }
}
