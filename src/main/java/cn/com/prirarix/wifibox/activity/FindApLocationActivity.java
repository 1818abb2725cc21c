/*
 * Tracks one access point by its BSSID so the user can walk toward it, driving a line graph, a
 * rotating gauge needle and an optional looping beep whose speed follows the signal level. A
 * Handler loop runs the work: each refresh reads the latest scan results into the shared signal
 * field, redraws from it, requests a new scan and schedules a fallback refresh four seconds later.
 * The broadcast receiver shortens that wait by cancelling the pending refresh and running one as
 * soon as scan results arrive. The receiver is registered in onResume and removed in onPause, and
 * all queued messages are dropped in onDestroy.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.customview.ArcLineView;
import cn.com.prirarix.wifibox.customview.LineGraphicView;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.fragment.ConnectionFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

public class FindApLocationActivity extends AppCompatActivity {
    public static String TAG = FindApLocationActivity.class.getName();
    private String ssid;
    private String bssid;
    /**
     * Last known RSSI in dBm, seeded from the launching intent and then overwritten by
     * refreshRssi; minRssi also marks a lost signal.
     */
    private int signal;
    private String capabilities;
    private LineGraphicView mLineGraphicView;
    private ArcLineView arcLineView;
    private WifiManager mWifiMgr;
    private TextView tvSsid;
    private TextView tvBssid;
    private TextView tvChannel;
    private TextView tvRssi;
    private TextView tvRssiUnit;
    private ImageView ivLogo;
    private ImageView mIvSpeed;
    private ImageView mIvSound;

    private final int MSG_START_REFRESH = 1;
    private final int MSG_FINISH_REFRESH = 2;
    /**
     * These two bounds define the gauge scale, so getAngle maps -120 to 0 degrees and -20 to 180
     * degrees.
     */
    public static final int maxRssi = -20;
    public static final int minRssi = -120;
    public static final int maxXCounts = 20; // x轴最大点个数
    private int mChannel = 1;
    public static final int delayMillis = 1000;
    /**
     * Cleared in finish so that messages still queued after the user leaves are ignored by the
     * Handler.
     */
    private boolean threadAlive = true;
    /**
     * Start angle of the next needle rotation, so each animation continues from where the previous
     * one ended.
     */
    private int begin = 0;
    /**
     * Consecutive refreshes in which the tracked BSSID was absent from the scan results; reset to
     * zero whenever it is found.
     */
    private int lossSignalCount=0;
    private boolean playSound;
    private SoundPool soundPool;
    private int maxSoundStreams=16;
    /**
     * Holds the sample ID from load until a play call succeeds, and from then on the returned
     * stream ID, which setRate, pause and resume take.
     */
    private int soundId=0;

    private static final float BEEP_VOLUME = 0.50f;
    private boolean loadComplete=false;

    /**
     * wifi scan广播
     */
    private WiFiScanReceiver mWifiReceiver = new WiFiScanReceiver();

    protected class WiFiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "recv" + action);
            if (action == null) {
                return;
            }
            // Connect or disconnect events only change the menu title, so they trigger a menu
            // rebuild instead of a refresh.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                if (detailedState.equals(NetworkInfo.DetailedState.CONNECTED) || detailedState.equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                    invalidateOptionsMenu();
                }
            } else {
                // Any other action is a scan-results broadcast: drop the pending delayed refresh
                // and refresh now, so refreshes are never doubled.
                mHandler.removeMessages(MSG_START_REFRESH);
                mHandler.sendEmptyMessage(MSG_START_REFRESH);
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!threadAlive) {
                return;
            }

            switch (msg.what) {
                // Falls through on purpose, so every refresh also starts a new scan and schedules
                // the next refresh.
                case MSG_START_REFRESH:
                    refreshRssi();
                    refreshView();
                    // 刷新后继续发起扫描
                case MSG_FINISH_REFRESH:
                    mWifiMgr.startScan();
                    // Fallback period of 4000 ms in case no scan-results broadcast arrives.
                    mHandler.sendEmptyMessageDelayed(MSG_START_REFRESH, delayMillis * 4);
                    break;
            }
        }
    };

    /**
     * 根据信号强度调整音频播放速率
     */
    private void playSound() {
        // The rate can only change after the asynchronous load has finished; until then the call
        // is skipped.
        if (loadComplete && soundId != 0) {
            float rate = getRate(signal);
            soundPool.setRate(soundId, rate);
        }
    }

    /**
     * 速度表动画刷新，x轴动态刷新
     */
    private void refreshView() {
        ArrayList<String> xRawDatas = mLineGraphicView.getxRawDatas();
        if (xRawDatas == null) {
            xRawDatas = new ArrayList<String>();
        }

        ArrayList<Integer> yRawDatas = mLineGraphicView.getyRawData();
        if (yRawDatas == null) {
            yRawDatas = new ArrayList<Integer>();
        }

        // Keeps a sliding window of at most maxXCounts points: with 20 points stored, the oldest
        // is removed before the new one is added, so the count stays at 20.
        if (xRawDatas.size() >= maxXCounts) {
            xRawDatas.remove(0);
            yRawDatas.remove(0);
        }
        // X labels are empty strings, so the graph shows only the shape of the signal over time.
        xRawDatas.add("");
        yRawDatas.add(signal);
        mLineGraphicView.setData(yRawDatas, xRawDatas);
        mLineGraphicView.invalidate();
        setChannel();

        float angle = getAngle(signal);
        startAnimation((int) angle);
        arcLineView.setData(angle);
        arcLineView.invalidate();

        // minRssi is the lost-signal marker, so the number and its unit are replaced by a text
        // label.
        if (signal != minRssi) {
            tvRssi.setText(String.valueOf(signal));
            tvRssiUnit.setVisibility(View.VISIBLE);
        } else {
            tvRssi.setText(getString(R.string.signal_lost));
            tvRssiUnit.setVisibility(View.GONE);
        }

       playSound();
    }

    /**
     * 刷新信号值
     */
    private void refreshRssi() {
        boolean isLoseSignal = true;
        List<ScanResult> scanResults = mWifiMgr.getScanResults();
        for (ScanResult scanResult : scanResults) {
            // The tracked AP is matched by BSSID alone; the last matching entry wins.
            if (scanResult.BSSID.equals(bssid)) {
                isLoseSignal = false;
                lossSignalCount =0;
                signal = scanResult.level;
            }
        }
        // A missed scan does not drop the signal at once. The tolerated number of misses grows
        // with the last level, because a strong AP that vanishes is more likely a missed scan.
        if(isLoseSignal){
            lossSignalCount++;
            int count=2;
            // With count 2, the limits are 20 misses at -40 dBm or above, 15 at -50, 10 at -60 and
            // 5 at -70. Below -70, including a signal already at minRssi, the last value is kept.
            if(signal>=-40){
                if(lossSignalCount>=count*10){
                    signal = minRssi;
                }
            }else if(signal>=-50){
                if(lossSignalCount>=(int)(count*7.5)){
                    signal = minRssi;
                }
            }else if(signal>=-60){
                if(lossSignalCount>=count*5){
                    signal = minRssi;
                }
            }else if(signal>=-70){
                if(lossSignalCount>=(int)(count*2.5)){
                    signal = minRssi;
                }
            }
        }
    }

    /**
     * 设置信道信息
     */
    private void setChannel() {
        List<ScanResult> scanResults = mWifiMgr.getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (scanResult.BSSID.equals(bssid)) {
                // The channel keeps its previous value when the AP is absent from the results.
                mChannel = WifiUtil.frequency2channel(scanResult.frequency);
            }
        }

        if (signal != minRssi) {
            tvChannel.setText("CH." + String.valueOf(mChannel));
        } else {
            tvChannel.setText("CH.--");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ap_location);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry ssid, bssid, signal and capabilities extras.
        ssid = extras.getString("ssid");
        bssid = extras.getString("bssid");
        signal = extras.getInt("signal");
        capabilities = extras.getString("capabilities");

        mWifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        playSound = DefaultSaveData.readBoolData(getApplicationContext(), DefaultSaveData.LOCATE_AP_PLAY_SOUND);
        // Set up before any refresh, because refreshView calls playSound and the load listener
        // reads signal.
        initBeepSound();
        mLineGraphicView = (LineGraphicView) findViewById(R.id.lineGraphicView);
        arcLineView = (ArcLineView) findViewById(R.id.arcLineView);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        tvBssid = (TextView) findViewById(R.id.tv_bssid);
        tvChannel = (TextView) findViewById(R.id.tv_channel);
        tvRssi = (TextView) findViewById(R.id.tv_rssi);
        tvRssiUnit = (TextView) findViewById(R.id.tv_rssi_unit);
        mIvSpeed = (ImageView) findViewById(R.id.iv_needle);
        mIvSound = (ImageView) findViewById(R.id.iv_sound_switch);

        if (playSound) {
            mIvSound.setImageResource(R.drawable.ic_sound_on);
        } else {
            mIvSound.setImageResource(R.drawable.ic_sound_off);
        }
        CommonUtil.setManuImage(OUILookup.getInstance().ouiLookup(getApplicationContext(), OUILookup.getInstance().formatForOuiLookup(bssid), false), ivLogo);
        tvSsid.setText(ssid);
        tvBssid.setText(CommonUtil.getApName(getApplicationContext(), bssid));

        // Draws the first point from the intent's signal right away, before any scan result is
        // available.
        refreshView();
        // Starts the refresh loop; from here the Handler keeps itself going.
        mHandler.sendEmptyMessage(MSG_START_REFRESH);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiReceiver, intentFilter);

        // Resumes only a stream that was already started; a first start happens in the load
        // listener or the switch handler.
        if (soundPlayed && playSound) {
            soundPool.resume(soundId);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        unregisterReceiver(mWifiReceiver);
        // Paired with the resume in onResume, so the beep stops while the screen is hidden.
        soundPool.pause(soundId);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that any message handled later returns early.
        threadAlive = false;
    }

    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending refresh, ending the loop.
        mHandler.removeCallbacksAndMessages(null);
        soundPool.stop(soundId);
        soundPool.release();
        mIvSpeed.clearAnimation();
        mIvSpeed.setImageResource(0);
        System.gc();
    }

    /**********************************************************************************************/
    /*********************************************功能设置**********************************************/
    /**********************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connect, menu);
        return true;
    }

    /**
     * 根据连接状态设置Menu标题
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title offers a disconnect only when the device is connected to this exact BSSID; the
        // receiver rebuilds the menu on connect and disconnect so this stays current.
        if (mWifiMgr.getConnectionInfo().getBSSID() != null && bssid.equals(mWifiMgr.getConnectionInfo().getBSSID())) {
            menu.findItem(R.id.action_connect).setTitle(getString(R.string.disconnect));
        } else {
            menu.findItem(R.id.action_connect).setTitle(getString(R.string.connect2));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 处理ActionBar item点击事件
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_connect:
                if (mWifiMgr.isWifiEnabled()) {
                    if (mWifiMgr.getConnectionInfo().getBSSID() != null && bssid.equals(mWifiMgr.getConnectionInfo().getBSSID())) {
                        mWifiMgr.disconnect();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ssid", ssid);
                        bundle.putString("bssid", bssid);
                        bundle.putInt("signal", signal);
                        // When the caller did not supply capabilities, they are looked up in the
                        // current scan list, falling back to an empty string if the AP is not
                        // found.
                        if (!TextUtils.isEmpty(capabilities)) {
                            bundle.putString("capabilities", capabilities);
                        } else {
                            String capa = "";
                            List<ScanResult> scanResultList = CommonUtil.getScanResultList(getApplicationContext(), mWifiMgr);
                            if (scanResultList != null) {
                                for (ScanResult scanResult : scanResultList) {
                                    if (scanResult.BSSID.equals(bssid)) {
                                        capa = scanResult.capabilities;
                                    }
                                }
                            }
                            bundle.putString("capabilities", capa);
                        }

                        // Not cancelable, so the dialog closes only through its own controls.
                        ConnectionFragment dialog = ConnectionFragment.newInstance(bundle);
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), TAG);
                    }
                } else {
                    // Connecting or disconnecting needs Wi-Fi on, so a message is shown instead.
                    Snackbar.make(findViewById(android.R.id.content),getString(R.string.wifi_disable),Snackbar.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True once a looping stream has started; from then on toggling pauses and resumes that stream
     * instead of starting a new one.
     */
    private boolean soundPlayed=false;
    /**
     * Toggles the beep and saves the choice, so the next launch reads it in onCreate.
     */
    public synchronized void onSoundSwitchClick(View view) {
        playSound = !playSound;
        if (playSound) {
            mIvSound.setImageResource(R.drawable.ic_sound_on);
            if(soundPlayed){
                soundPool.resume(soundId);
            }else{
                float rate = getRate(signal);
                // Loop -1 repeats the sample until paused or stopped; a return of 0 means the play
                // failed, and the state stays unchanged so the next toggle tries again.
                int tempId = soundPool.play(soundId, BEEP_VOLUME, BEEP_VOLUME, 0, -1, rate);
                if(tempId!=0){
                    soundId = tempId;
                    soundPlayed=true;
                }
            }
        } else {
            mIvSound.setImageResource(R.drawable.ic_sound_off);
            soundPool.pause(soundId);
        }

        DefaultSaveData.writeBoolData(getApplicationContext(), playSound, DefaultSaveData.LOCATE_AP_PLAY_SOUND);
    }

    /**
     * 计算速度表指针刻度角度，范围在0-180度
     *
     * @param signal 信号值范围在最小-120~最大-20
     * @return
     */
    public float getAngle(double signal) {
        // The signal is shifted and scaled linearly: -70 dBm gives (50 / 100) * 180 = 90 degrees.
        // Values outside the range give angles outside 0 to 180.
        return ((float) (signal - minRssi) / (float) (maxRssi - minRssi)) * 180;
    }

    /**
     * 获取音频播放速率
     * @param signal
     * @return
     */
    public float getRate(double signal){
        // The rate is 1.0 at -70 dBm and changes by 0.02 per dB: -45 gives 1.5, -95 gives 0.5.
        float baseRssi=-70;
        float rate;
        if(signal>=baseRssi){
            rate = 1+ (float) (signal-baseRssi)/50f;
        }else{
            rate = 1 - (float) (baseRssi-signal)/50f;
        }

        // Clamped to the range 0.5 to 2.0: -10 dBm would give 2.2 and becomes 2.0, while the lost
        // marker -120 would give 0.0 and becomes 0.5.
        if(rate>2.0f){
            rate=2.0f;
        }else if(rate<0.5f){
            rate=0.5f;
        }

        return rate;
    }

    /**
     * 速度表指针转动动画
     *
     * @param degree
     */
    protected void startAnimation(int degree) {
        //以自身中心为原点进行旋转
        RotateAnimation rotate = new RotateAnimation(begin, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The turn lasts as long as one second, and fill-after keeps the needle at the new angle
        // instead of snapping back.
        rotate.setDuration(delayMillis);
        rotate.setFillAfter(true);
        mIvSpeed.startAnimation(rotate);
        begin = degree;
    }

    private void initBeepSound(){
        // SoundPool.Builder and AudioAttributes exist from API 21; older versions use the
        // deprecated constructor with the same stream count and stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder1 = new SoundPool.Builder();
            builder1.setMaxStreams(maxSoundStreams);
            AudioAttributes.Builder builder2 = new AudioAttributes.Builder();
            builder2.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder1.setAudioAttributes(builder2.build());
            soundPool = builder1.build();
        } else {
            soundPool = new SoundPool(maxSoundStreams, AudioManager.STREAM_SYSTEM, 0);
        }

        // Loading is asynchronous, so playback can only start in the completion listener below.
        soundId = soundPool.load(this,R.raw.dududu,1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                // Sets the flag before playback so that playSound may adjust the rate from now on.
                // Playback starts at once only if the user already turned sound on.
                loadComplete =true;
                if(playSound){
                    float rate = getRate(signal);
                    int tempId = sp.play(soundId, BEEP_VOLUME, BEEP_VOLUME, 0, -1, rate);
                    if(tempId!=0){
                        soundId=tempId;
                        soundPlayed=true;
                    }
                }
            }
        });

    }


}
