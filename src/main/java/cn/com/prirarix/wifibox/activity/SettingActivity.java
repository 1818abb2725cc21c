/*
 * Runs the settings screen, which shows the refresh interval, language, HTTP test address and
 * selected speed-test server. onCreate fills these views from stored values and, if the
 * SpeedTestLookup singleton is still waiting to start, runs its init on a background thread.
 * onResume registers a Wi-Fi state receiver and calls refreshServer, which either shows a spinner
 * and polls in checkServer or reads the stored server selection at once. The polling thread posts
 * SERVER_INIT_FINISH or SERVER_INIT_ERROR to mHandler, which updates views on the main thread. The
 * dialog fragments report changes back through updateRefreshInterval and updateHttp.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.fragment.HttptestChangeFragment;
import cn.com.prirarix.wifibox.fragment.LanguageChangeFragment;
import cn.com.prirarix.wifibox.fragment.RefreshSettingFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONObject;

public class SettingActivity extends AppCompatActivity implements
        RefreshSettingFragment.OnFragmentInteractionListener
        ,HttptestChangeFragment.OnHttptestChangeListener {
    private final String TAG = "QQ";

    private TextView mTVRefreshInterval;
    private TextView mLanguage;
    private WifiStateReceiver mWifiStateReceiver;
    /**
     * Message codes that the polling thread in checkServer posts to mHandler.
     */
    private static final int SERVER_INIT_FINISH = 2;
    private static final int SERVER_INIT_ERROR = 3;
    private Context mContext;
    private TextView mTVServer;
    private TextView mHttptest;
    private ProgressDialog pDialog;
    /**
     * Server list JSON handed to SpeedTestServerListActivity; it stays empty until a selected
     * server is found, and OnServerClick shows a Snackbar instead while it is empty.
     */
    private String mServerListStr;
    /**
     * Set to false in onDestroy so that a message arriving later returns early instead of using
     * pDialog, which onDestroy sets to null.
     */
    private boolean mThreadAlive = true;
    //刷新server名字
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!mThreadAlive){
                return ;
            }
            switch (msg.what) {

                case SERVER_INIT_FINISH: {//初始化完成
                    pDialog.hide();
                    mServerListStr = SpeedTestLookup.getInstance().getServerListString();
                    refreshServerName();
                }
                break;
                case SERVER_INIT_ERROR: {//初始化错误
                    pDialog.hide();
                    mTVServer.setText(getString(R.string.speedtest_server_init_error));
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
                    builder3.setMessage(getString(R.string.speedtest_server_init_error_msg));
                    builder3.setPositiveButton(getString(R.string.ok), null);
                    builder3.show();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the stored server selection as name and sponsor joined by a comma, so
     * {"name":"A","sponsor":"B"} displays "A,B". An empty selection counts as a failed init:
     * SpeedTestLookup is told through initError and the same alert as SERVER_INIT_ERROR is shown.
     */
    private void refreshServerName(){
        String selectServerJson = CommonUtil.getSelectServerJson(mContext);
        if(!TextUtils.isEmpty(selectServerJson)){
            JSONObject o = JSONObject.parseObject(selectServerJson);
            String name = o.getString("name");
            String sponsor = o.getString("sponsor");
            mTVServer.setText(name+","+sponsor);
            mServerListStr = SpeedTestLookup.getInstance().getServerListString();
        }else{
            SpeedTestLookup.getInstance().initError();
            mTVServer.setText(getString(R.string.speedtest_server_init_error));
            AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
            builder3.setMessage(getString(R.string.speedtest_server_init_error_msg));
            builder3.setPositiveButton(getString(R.string.ok), null);
            builder3.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);
        mContext = this;
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mTVRefreshInterval = (TextView) findViewById(R.id.textView_refresh_interval);

        int refreshInterval = RefreshSettingFragment.LoadData(getApplicationContext(),"PUBLIC");
        showRefreshInterval(refreshInterval);

        mWifiStateReceiver = new WifiStateReceiver();

        mLanguage = (TextView) findViewById(R.id.textView_language);
        showLanguage();

        mTVServer = (TextView) findViewById(R.id.textView_server);
        mTVServer.setText(getString(R.string.searching_servers));
        mServerListStr = "";

        mHttptest = (TextView) findViewById(R.id.textView_http);
        // The HTTP test address is stored per language: under HTTPTEST when the app language is
        // Chinese, otherwise under HTTPTEST_EN.
        String httpKey = LanguageUtil.isZh(getApplicationContext()) ? "HTTPTEST" : "HTTPTEST_EN";
        String http = DefaultSaveData.readStringData(this, httpKey);
        // An empty stored value is replaced by the default address from resources and written
        // back, so later reads under this key find it.
        if (http.length() != 0){
            mHttptest.setText(http);
        }else{
            mHttptest.setText(getString(R.string.http_test_address));
            DefaultSaveData.writeStringData(this, httpKey, getString(R.string.http_test_address));
        }

        /**intialize dialog*/
        pDialog = new ProgressDialog(mContext);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.wait));

        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);

        // Init runs on its own thread so onCreate is not blocked; refreshServer later checks
        // isIniting to decide whether to wait for it.
        if(SpeedTestLookup.getInstance().isWait2BInited()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeedTestLookup.getInstance().init(getApplicationContext());
                }
            }).start();
        }
    }

    /**
     * Polls every 500 ms while init is running, at most 20 times (about 10 seconds). It then posts
     * FINISH or ERROR based only on whether a selected server JSON is stored, not on whether init
     * ended.
     */
    private void checkServer(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int retries = 0;
                while(retries < 20 && SpeedTestLookup.getInstance().isIniting()){
                    try {
                        Thread.sleep(500);
                        retries++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(TextUtils.isEmpty(CommonUtil.getSelectServerJson(mContext))){
                    mHandler.sendEmptyMessage(SERVER_INIT_ERROR);
                }else{
                    mHandler.sendEmptyMessage(SERVER_INIT_FINISH);
                }
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // The receiver is registered here and unregistered in onPause, so network changes update
        // the server line only while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, intentFilter);
        refreshServer();
    }

    /** 刷新server信息 */
    private void refreshServer(){
        // While lookup is initing, the spinner stays up and checkServer reports back through
        // mHandler; otherwise the stored selection is read right away.
        if(SpeedTestLookup.getInstance().isIniting()){
            pDialog.setMessage(getString(R.string.is_optimize_server));
            pDialog.show();
            checkServer();
        }else{
            refreshServerName();
        }
    }

    /**
     * When the network state is CONNECTED it re-runs refreshServer; any other state asks the user
     * to check Wi-Fi or mobile data. Broadcasts without NetworkInfo are ignored.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    boolean status = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                    if(status){
                        refreshServer();
                    }else{
                        mTVServer.setText(getString(R.string.check_wifi_or_data));
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mWifiStateReceiver);
        UmengUtils.onPause(this);
    }

    @Override
    public void updateRefreshInterval(int interval) {
        Log.e(TAG, "updateRefreshInterval to " + interval);
        showRefreshInterval(interval);
    }

    private void showRefreshInterval(int interval) {
        // -1 means automatic scanning is off; any other value is shown followed by the unit
        // string, so 30 shows as "30" plus auto_scan_unit.
        if (interval == -1) {
            mTVRefreshInterval.setText(getResources().getString(R.string.no_auto_scan));
        } else {
            mTVRefreshInterval.setText(String.valueOf(interval) + getResources().getString(R.string.auto_scan_unit));
        }
    }

    /**
     * Opens the language picker dialog, tagged with this activity's simple class name.
     */
    public void OnLanguageClick(View view){
        DialogFragment dialog = new LanguageChangeFragment();
        dialog.show(getFragmentManager(), getClass().getSimpleName());
    }

    public void OnRefreshIntervalClick(View view) {
        // The "PUBLIC" key matches the one onCreate passes to RefreshSettingFragment.LoadData, so
        // the dialog edits the same stored interval that is shown here.
        DialogFragment dialog = new RefreshSettingFragment("PUBLIC");
        dialog.show(getFragmentManager(), "PUBLIC");
    }

    public void OnServerClick(View view){
        // Without Wi-Fi, the system Wi-Fi settings open instead of the server list.
        if(!CommonUtil.checkWifiAvailable(mContext)){
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            return ;
        }
        if(!TextUtils.isEmpty(mServerListStr)){
            Intent in = new Intent(mContext,SpeedTestServerListActivity.class);
            in.putExtra("json",mServerListStr);
            startActivity(in);
        }else{
            Snackbar.make(view,getString(R.string.server_is_empty2),Snackbar.LENGTH_SHORT).show();
        }
    }

    private void showLanguage() {
        if(LanguageUtil.isZh(getApplicationContext())) {
            mLanguage.setText(getString(R.string.chinese));
        } else {
            mLanguage.setText(getString(R.string.english));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the reference is dropped, and mThreadAlive is cleared
        // after it so pending handler messages return early.
        pDialog.dismiss();
        pDialog = null;
        mThreadAlive = false;
    }

    @Override
    public void updateHttp(String http) {
        Log.e("QQ","HTTP URL= "+http);
        // Called by HttptestChangeFragment with the new address; only the text view is updated
        // here.
        mHttptest.setText(http);
    }

    public void OnHttpClick(View view){
        DialogFragment dialog = new HttptestChangeFragment("PUBLIC");
        dialog.show(getFragmentManager(), "PUBLIC");
    }
}
