/*
 * Shows the account screen: the login text and portrait, counts of tests, projects and devices,
 * and the phone's model name, plus rows that open related screens. A user type from
 * OldUserNameData that is empty or "3" is treated as not logged in. In that case the device row
 * sends the user to UserActivity with a toast, and the cooperation and scan rows open their intro
 * screens. A logged-in user reaches CooperationActivity or SaoYiSaoWebActivity only when
 * CommonUtil reports a network. onResume calls initAccountView on each return, so the counts and
 * login text pick up changes made on other screens.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.WisUtils;

import com.jaredrummler.android.device.DeviceName;

public class MyAccountActivity extends AppCompatActivity {

    private ImageView mIVAccount;

    /**
     * Count and label views found once in onCreate and filled in by initAccountView on each
     * resume.
     */
    private TextView mTVAccount,mTVCooNum,mTVSaoyisaoNum,mTVDeviceName;
    private String mDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.ll_user_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),UserActivity.class));
            }
        });

        findViewById(R.id.ll_my_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),WifiCheckHistoryActivity.class));
            }
        });

        findViewById(R.id.ll_my_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user type is read again on every click, so a login completed in UserActivity
                // takes effect without recreating this screen.
                OldUserNameData oldUserNameData = null;
                oldUserNameData = new OldUserNameData().readUserName(getApplicationContext());
                if(oldUserNameData.getUserType().equals("")||oldUserNameData.getUserType().equals("3")) {
                    startActivity(new Intent(getApplicationContext(),UserActivity.class));
                    Toast.makeText(getApplicationContext(),getString(R.string.need_account),Toast.LENGTH_LONG).show();
                }else {
                    startActivity(new Intent(getApplicationContext(),MyDeviceActivity.class));
                }
            }
        });

        //仅中文环境下显示
        if(!LanguageUtil.isZh(getApplicationContext())){
            findViewById(R.id.ll_prirarix_only).setVisibility(View.GONE);
        }else {
        findViewById(R.id.ll_coo_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OldUserNameData oldUserNameData = null;
                oldUserNameData = new OldUserNameData().readUserName(getApplicationContext());
                if(oldUserNameData.getUserType().equals("")||oldUserNameData.getUserType().equals("3")) {
                    startActivity(new Intent(getApplicationContext(),CooperationIntroActivity.class));
                }else {
                    // Without Wi-Fi or mobile data the user gets a toast instead of the
                    // cooperation screen; the scan row below follows the same rule.
                    if (CommonUtil.checkWifiOrDataAvailable(getApplicationContext()))
                        startActivity(new Intent(getApplicationContext(), CooperationActivity.class));
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.con_network), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.ll_saoyisao_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OldUserNameData oldUserNameData = null;
                oldUserNameData = new OldUserNameData().readUserName(getApplicationContext());
                if(oldUserNameData.getUserType().equals("")||oldUserNameData.getUserType().equals("3")) {
                    startActivity(new Intent(getApplicationContext(),SaoYiSaoIntroActivity.class));
                }else {
                    if (CommonUtil.checkWifiOrDataAvailable(getApplicationContext()))
                        startActivity(new Intent(getApplicationContext(), SaoYiSaoWebActivity.class));
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.con_network), Toast.LENGTH_LONG).show();
                }
            }
        });
        }

        mTVCooNum = (TextView) findViewById(R.id.tv_coo_num);
        mTVSaoyisaoNum = (TextView) findViewById(R.id.tv_saoyisao_num);

        mTVAccount = (TextView) findViewById(R.id.tv_account);
        mIVAccount = (ImageView) findViewById(R.id.iv_account);

        mTVDeviceName = (TextView) findViewById(R.id.tv_device_type);
        // Model name from the DeviceName library, read once when the activity is created.
        mDeviceName = DeviceName.getDeviceName();
        mTVDeviceName.setText(mDeviceName);
    }

    private void initAccountView(){
        // Both project counts start at the NA text on every resume and stay that way for a user
        // who is not logged in.
        mTVCooNum.setText(getString(R.string.NA));
        mTVSaoyisaoNum.setText(getString(R.string.NA));

        final OldUserNameData oldUserNameData = new OldUserNameData().readUserName(MyAccountActivity.this);
        if(oldUserNameData.getUserType().equals("")||oldUserNameData.getUserType().equals("3")) {
            mTVAccount.setText(getString(R.string.loginHint));
            mIVAccount.setImageResource(R.drawable.login_face);
        }else {
            // For a logged-in user the counts are fetched 500 ms later on the main thread; until
            // then the NA text stays. Both rows show the same WisUtils.getProjectNum value, and
            // the device count comes from WisUtils.getApNum.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int projectNum = WisUtils.getProjectNum(getApplicationContext(),oldUserNameData.getUsername());
                    mTVCooNum.setText(String.valueOf(projectNum));
                    mTVSaoyisaoNum.setText(String.valueOf(projectNum));
                    TextView tvDeviceNum = (TextView) findViewById(R.id.tv_device_num);
                    tvDeviceNum.setText(String.valueOf(WisUtils.getApNum(getApplicationContext(),oldUserNameData.getUsername())));
                }
            },500);

            mTVAccount.setText(oldUserNameData.getMaccUsername());
            // The logged-in portrait is set through CommonUtil.setImage, while the logged-out
            // branch sets the drawable directly.
            CommonUtil.setImage(getApplicationContext(), mIVAccount, getResources(), R.drawable.portrait_logined);
        }

        // The test count comes from the local WifiCheckInfoCommit table and is shown whatever the
        // user type.
        TextView TVTestNum = (TextView) findViewById(R.id.tv_test_num);
        TVTestNum.setText(String.valueOf(new WifiCheckInfoCommit(getApplicationContext()).getCountOfAll()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity; false is returned for every item, including Up.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // Refreshes the account views after the analytics resume call, each time the screen
        // returns; the views it uses were found in onCreate, which runs first.
        initAccountView();
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

}
