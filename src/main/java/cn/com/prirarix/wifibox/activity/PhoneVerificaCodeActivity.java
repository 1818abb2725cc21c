/*
 * Phone-number SMS login screen. Tapping the agreement image flips isAgreeProtocol, and the login
 * button reads that flag before it sends a code request through CommonAsyTask. A reply of exactly
 * "1" opens VerificationCodeActivity with the number. The agreement text gets two coloured,
 * clickable ranges that open ExplorerDetailActivity with a url and a title. A second button opens
 * UserActivity, and this screen closes whenever either child activity returns RESULT_OK.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

public class PhoneVerificaCodeActivity extends AppCompatActivity {
    EditText editText;
    /**
     * Starts false, so login is refused until the image has been tapped an odd number of times;
     * only the image listener changes it.
     */
    private boolean isAgreeProtocol = false;
    private ImageView agreeImageView;

    private TextView protocolTextView;

    private Button accountBtn;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verifaication_code);

        mContext=getApplicationContext();

        editText=(EditText)findViewById(R.id.phone_edit);
        //登录
        findViewById(R.id.immediately_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // The only gate on requesting a code; the phone number itself is checked later,
                // inside getLoginSmsCode.
                if(isAgreeProtocol)
                {//已同意
                    getLoginSmsCode();
                }
                else
                {//未同意
                    Toast.makeText(getApplicationContext(),"请点击同意用户协议和隐私政策",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //是否同意用户协议和隐私政策按钮
        agreeImageView=(ImageView)findViewById(R.id.agree_imageview);
        agreeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(isAgreeProtocol)
                {//当前已同意则改为未同意状态
                    agreeImageView.setImageResource(R.drawable.un_agree_protocol);
                }
                else
                {//当前未同意则改为同意状态
                    agreeImageView.setImageResource(R.drawable.agree_protocol);
                }

                //更新同意状态
                isAgreeProtocol=!isAgreeProtocol;
            }
        });

        //文本
        protocolTextView=(TextView)findViewById(R.id.textView_agree_protocol);

        String agreeString=mContext.getString(R.string.user_pro_policy);
        SpannableString spannableString=new SpannableString(agreeString);


        //改变颜色
        int spanColor=mContext.getResources().getColor(R.color.weak_green);

        // The ranges are counted from the end of the resource string. For a 20-character string
        // this colours indices 11 to 14, and the same range is made clickable below.
        spannableString.setSpan(new ForegroundColorSpan(spanColor),agreeString.length()-9,agreeString.length()-5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent protocolIntent =new Intent(getApplicationContext(),ExplorerDetailActivity.class);
                protocolIntent.putExtra("url","https://service.example/wmg/static/homepager/tos.htm");
                protocolIntent.putExtra("title",getString(R.string.tos));
                startActivity(protocolIntent);
            }
        },agreeString.length()-9,agreeString.length()-5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Covers the last four characters, so for a 20-character string that is indices 16 to 19;
        // index 15, between the two ranges, stays unstyled and inert.
        spannableString.setSpan(new ForegroundColorSpan(spanColor),agreeString.length()-4,agreeString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent protocolIntent =new Intent(getApplicationContext(),ExplorerDetailActivity.class);
                protocolIntent.putExtra("url","https://service.example/wmg/static/homepager/privacy.htm");
                protocolIntent.putExtra("title",getString(R.string.privacy));
                startActivity(protocolIntent);

            }
        },agreeString.length()-4,agreeString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans never receive taps, and the text would
        // only be coloured.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(spannableString);


        //按账户密码方式登录
        accountBtn=(Button)findViewById(R.id.textView_des);
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),UserActivity.class);

                // Uses the same request code 0 as the verification screen; onActivityResult does
                // not tell the two apart.
                startActivityForResult(intent, 0);
            }
        });

    }

    /*
获取登陆验证码
 */
    private void getLoginSmsCode() {

        // Looks up the same view already stored in onCreate, so the field ends up holding the same
        // EditText.
        editText=(EditText)findViewById(R.id.phone_edit);

        final String phone=editText.getText().toString();

        // Empty input is rejected before CommonUtil.isMobileNO is consulted, and both cases get
        // the same long toast.
        if(!TextUtils.isEmpty(phone) && CommonUtil.isMobileNO(phone)) {
            // A relative path handed to CommonAsyTask, with the number appended as typed.
            final String url="register/sendCode?phoneNumber="+phone;

            new CommonAsyTask(url,this,true,true){

                @Override
                protected void dealSuccess(String message) {

                    // The comparison is exact and includes the quote characters, so a bare 1 or
                    // added whitespace counts as failure.
                    if(message.equals("\"1\"")) {
                        Intent intent = new Intent(getApplicationContext(), VerificationCodeActivity.class);
                        intent.putExtra("phone", phone);
                        startActivityForResult(intent, 0);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),getString(R.string.verification_failed),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void dealFailure(String message) {
                    // Failure, a null response and a non-matching reply all show the same message,
                    // so the user cannot tell them apart.
                    Toast.makeText(getApplicationContext(),getString(R.string.verification_failed),Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void dealwithResposeNull() {

                    Toast.makeText(getApplicationContext(),getString(R.string.verification_failed),Toast.LENGTH_SHORT).show();

                }
            }.execute("");
        }
        else {
            Toast.makeText(getApplicationContext(),getString(R.string.true_phone_number), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is ignored. A RESULT_OK from UserActivity or from
        // VerificationCodeActivity ends this screen, while any other result leaves it open for
        // another try.
        if(resultCode==RESULT_OK)
        {
            finish();
        }
    }

}
