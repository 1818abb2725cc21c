/*
 * Shows an introduction screen whose button opens UserActivity for a result; when that activity
 * returns, the stored user type decides whether to move on to SaoYiSaoWebActivity. The type is
 * read from OldUserNameData, and any value other than empty or "3" forwards to the web screen and
 * closes this one. Resume and pause are forwarded to UmengUtils, Up finishes the screen, and the
 * tips action opens ExplorerDetailActivity.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class SaoYiSaoIntroActivity extends AppCompatActivity {
    private String TAG = "QQ";
    private int REQUEST_CODE_SAOYISAO_WEB = 0x01;

    /**
     * Runs for any request and result code; the decision rests only on the saved user type, not on
     * the returned intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult " +  resultCode);

        OldUserNameData oldUserNameData =new OldUserNameData().readUserName(getApplicationContext());
        // An empty type or "3" keeps the user here; any other value, for example "1", forwards and
        // finishes.
        if (!oldUserNameData.getUserType().equals("") && !oldUserNameData.getUserType().equals("3")) {
            Intent intent = new Intent(this, SaoYiSaoWebActivity.class);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_yi_sao_intro);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), UserActivity.class);
                // The request code is not checked when the result comes back.
                startActivityForResult(intent, REQUEST_CODE_SAOYISAO_WEB);
            }
        });
    }

    /**
     * onResume and onPause each make the matching UmengUtils call.
     */
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onTipsClick(View view) {
        // The detail screen receives the page to load under "url" and its heading under "title".
        Intent intent = new Intent(getApplicationContext(), ExplorerDetailActivity.class);
        intent.putExtra("url", "https://www.jianshu.com/p/0cd936a05951");
        intent.putExtra("title",getString(R.string.explorer_cooperation));
        startActivity(intent);
    }
}
