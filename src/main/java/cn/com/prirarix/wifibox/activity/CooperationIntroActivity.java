/*
 * Introduces the cooperation feature and sends the user to log in before opening
 * CooperationActivity. onLoginClick starts UserActivity for a result. When it returns,
 * onActivityResult reads the saved user record, and if the user type is neither empty nor "3" it
 * opens CooperationActivity when a network is available (otherwise it shows a toast) and then
 * closes this screen.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class CooperationIntroActivity extends AppCompatActivity {

    private Context mContext;
    private String TAG = "QQ";
    /**
     * The only request code this screen uses, and the one onActivityResult checks.
     */
    private int REQUEST_CODE_COOPERATION = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OldUserNameData oldUserNameData = new OldUserNameData();
        oldUserNameData = oldUserNameData.readUserName(mContext);
        // resultCode is not checked. The decision rests on the stored user type, and a type of ""
        // or "3" leaves this screen open.
        if (!oldUserNameData.getUserType().equals("")
                && !oldUserNameData.getUserType().equals("3")
                && requestCode == REQUEST_CODE_COOPERATION) {
            if (CommonUtil.checkWifiOrDataAvailable(mContext)) {
                startActivity(new Intent(mContext, CooperationActivity.class));
            } else {
                Toast.makeText(mContext, "请先连接网络", Toast.LENGTH_LONG).show();
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_intro);
        // mContext is the activity itself, set before any click or result callback can use it.
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    public void onLoginClick(View view) {
        Intent intent = new Intent(mContext, UserActivity.class);
        startActivityForResult(intent, REQUEST_CODE_COOPERATION);
    }

    public void onTipsClick(View view) {
        Intent intent = new Intent(mContext, ExplorerDetailActivity.class);
        // ExplorerDetailActivity receives the page address and title as extras and shows the tips
        // page.
        intent.putExtra("url", "https://www.jianshu.com/p/f3746205dd2d");
        intent.putExtra("title", getString(R.string.explorer_cooperation));
        startActivity(intent);
    }
}
