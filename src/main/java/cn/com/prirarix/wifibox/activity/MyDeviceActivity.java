/*
 * Shows the synced device summary for the stored user and lets that user start a new sync, open a
 * terminal screen or contact support. refreshView reads the last update time and the AC and AP
 * counts through WisUtils, keyed by the saved user name. It runs on create, on every resume, and
 * when the sync fragment calls refreshInfo. The sync button uses the cached updateTime to refuse a
 * new sync within five minutes of the last one. The other sync callbacks only show a Snackbar.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.WisSyncFragment;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.WisUtils;
import cn.com.prirarix.wifibox.version.WisSyncManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the sync fragment's callback interface, so the results of a sync started here come
 * back to this screen.
 */
public class MyDeviceActivity extends AppCompatActivity implements WisSyncFragment.endSync{

    private TextView mTVUpdateTime, mTVAcNum, mTVApNum;
    /**
     * The last update time as stored, or empty when nothing has been synced. It is set only by
     * refreshView and read by the sync button.
     */
    private String updateTime;
    @Override
    public void refreshInfo() {
        refreshView();
    }

    @Override
    public void syncError(String reason) {
        // An empty reason falls back to the generic failure text, so a Snackbar is shown in either
        // case.
        if(TextUtils.isEmpty(reason)) {
            Snackbar.make(mTVApNum, getString(R.string.sync_fail), Snackbar.LENGTH_LONG).show();
        }else{
            Snackbar.make(mTVApNum, reason, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void syncCancel() {
        Snackbar.make(mTVApNum, getString(R.string.sync_cancel), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which closes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btn_syn_wis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no recorded sync there is no interval to check, so the sync notice dialog
                // opens at once.
                if(TextUtils.isEmpty(updateTime)) {
                    WisSyncManager syncManager = new WisSyncManager(MyDeviceActivity.this, getFragmentManager());
                    syncManager.showNoticeDialog();
                }
                else {
                    try {
                        // The pattern must match the stored time text. On a ParseException the
                        // trace is printed and neither a dialog nor a message is shown.
                        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(updateTime);
                        Date d1 = new Date();
                        long diff = d1.getTime() - d.getTime();
                        // The limit is 1000*60*5 = 300000 ms. A sync 3 minutes ago gives diff
                        // 180000, which is within the limit, so the user is asked to try later. A
                        // stored time in the future gives a negative diff and is refused the same
                        // way.
                        if(diff <= (1000*60*5)) {
                            Snackbar.make(mTVApNum, getString(R.string.sync_later), Snackbar.LENGTH_LONG).show();
                        }else{
                            WisSyncManager syncManager = new WisSyncManager(MyDeviceActivity.this, getFragmentManager());
                            syncManager.showNoticeDialog();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.btn_telnet_ac).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyDeviceActivity.this, Telnet2AcActivity.class));
            }
        });
        findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        // When LanguageUtil.isZh is true, the app opens a chat deep link with the number resource;
        // otherwise it opens a mail composer addressed to the service_phone_number resource.
        // Failures are only printed.
        if(LanguageUtil.isZh(getApplicationContext())) {
            try {
                String qq = getString(R.string.office_qq_number);
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));//跳转到聊天
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Intent data=new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:"+getString(R.string.service_phone_number)));
            try {
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
            }
    });

        // Runs after the listeners are set, so mTVApNum, which is the Snackbar anchor, is assigned
        // before any click can use it.
        refreshView();
    }


    private void refreshView(){
        // The views are looked up again on every call. The fields are first set here, not in
        // onCreate.
        mTVUpdateTime = (TextView) findViewById(R.id.tv_update_time);
        mTVAcNum = (TextView) findViewById(R.id.tv_ac_num);
        mTVApNum = (TextView) findViewById(R.id.tv_ap_num);
        OldUserNameData oldUserNameData = new OldUserNameData().readUserName(this);
        updateTime = WisUtils.getApInfoUpdateTime(getApplicationContext(), oldUserNameData.getUsername());

        // An empty time shows placeholders, and the counts are not read.
        if(TextUtils.isEmpty(updateTime)) {
            mTVUpdateTime.setText(getString(R.string.update_time,getString(R.string.nodata) ));
            mTVAcNum.setText(getString(R.string.NA));
            mTVApNum.setText(getString(R.string.NA));

        }else {
            mTVUpdateTime.setText(getString(R.string.update_time,updateTime ));

            int acNum = WisUtils.getAcNum(getApplicationContext(), oldUserNameData.getUsername());
            int apNum = WisUtils.getApNum(getApplicationContext(), oldUserNameData.getUsername());
            mTVAcNum.setText(String.valueOf(acNum));
            mTVApNum.setText(String.valueOf(apNum));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The help menu is inflated only when isZh is true. True is still returned, so the menu is
        // shown even if it is empty.
        if(LanguageUtil.isZh(getApplicationContext())) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_cooperation_help, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_help:
                Intent explorer = new Intent(this, ExplorerDetailActivity.class);
                explorer.putExtra("url", "https://www.jianshu.com/p/5e7dec85392a");
                explorer.putExtra("title", getString(R.string.make_mac_easy));
                startActivity(explorer);
                break;
        }
        // Returns false even for the items handled here.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a sync that finished while another screen was in front.
        refreshView();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }
}
