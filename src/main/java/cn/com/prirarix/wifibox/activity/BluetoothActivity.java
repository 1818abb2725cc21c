/*
 * Scans for Bluetooth LE devices and shows each result two ways: it goes into a list adapter, and
 * results named with one of three recognised device names also get an icon at a random spot on a
 * radar-style layout. onResume asks for location permission, then either asks the system to enable
 * Bluetooth or starts a scan, and onPause stops it. scanLeDevice uses the older LeScanCallback
 * below Lollipop and the newer ScanCallback from Lollipop on. Both callbacks pass results to the
 * UI thread, where the address list arr keeps a device from getting a second icon. Tapping a
 * recognised device in the list or on the radar opens BluetoothDetailActivity with its name and
 * address.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterLeDeviceListOld;
import cn.com.prirarix.wifibox.bluetooth.BluetoothLeService;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BluetoothActivity extends PermissionMgrActivity {
    private final String TAG = this.getClass().getSimpleName();
    private ListView mListView;
    private AdapterLeDeviceListOld adapterLeDeviceList;
    private BluetoothAdapter mBluetoothAdapter;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * In milliseconds: 999999999 ms is about 11.6 days, so in practice a scan ends through
     * scanLeDevice(false), the status label or an icon tap rather than through this timer.
     */
    private static final long SCAN_PERIOD = 999999999;
    private Handler mHandler;
    private ScanCallback mScanCallback;
    private ImageView mIVPoint;
    private RelativeLayout mRLBluetooth;
    private RelativeLayout mRLBluetoothAddView;
    private TextView mTVEquipment;
    private TextView mTVStatus;
    private Animation operatingAnim;
    private Animation Testing;
    private ImageView mIVTesting;

    private static final long VIBRATE_DURATION = 200L;
    private static final float BEEP_VOLUME = 0.3f;


    private MediaPlayer mediaPlayer;
    /**
     * Rewinds the beep after each play so the next start() in playBeepSoundAndVibrate plays it
     * again from the beginning.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private boolean mScanning = false;
    private boolean playBeep = true;
    /**
     * Holds every address already handed to addView, recognised name or not, so each address
     * reaches addView at most once until the list is cleared by the scan button or an icon tap.
     */
    private List arr = new ArrayList();
    /**
     * Number of radar icons added since the last reset; addView raises it and the scan button and
     * icon tap set it back to 0.
     */
    private int mEquipment = 0;
    /**
     * Measured size of mRLBluetooth, set in onWindowFocusChanged and used by addView to place
     * icons; both stay 0 until the window first gains focus.
     */
    private int mIMWidth;
    private int mIMHeightmIVPoint;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth enable request is handled here: a cancel closes the screen and
        // returns before super is called, and any other result starts a fresh scan through
        // refreshDetail.
        if (requestCode == REQUEST_ENABLE_BT) {
            // User chose not to enable Bluetooth.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                return;
            } else {
                refreshDetail();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        mRLBluetooth = (RelativeLayout) findViewById(R.id.rl_bluetooth);
        mRLBluetoothAddView = (RelativeLayout) findViewById(R.id.rl_bluetooth_addview);
        mTVEquipment = (TextView) findViewById(R.id.tv_equipment);
        // initData must run first: it creates the adapter that initView attaches to the list view,
        // and it picks the scan callback that the click handlers stop.
        initData();// 初始化数据
        initView();// 初始化界面控件
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // The layout is measured by the time the window has focus, so the radar area's real
            // size is read here rather than in onCreate.
            mIMWidth = mRLBluetooth.getMeasuredWidth();
            mIMHeightmIVPoint = mRLBluetooth.getMeasuredHeight();
            Log.d("width:", String.valueOf(mIMWidth));
            Log.d("height:", String.valueOf(mIMHeightmIVPoint));
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // 初始化设备搜索
        mTVEquipment.setText(getString(R.string.has_found_for) + "0" + getString(R.string.device_unit) + ":)");
        // The location permission check and location service check come before scanning.
        checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        CommonUtil.checkLocationService(this);
        // 初始化Bluetooth适配器
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // 扫描
            refreshDetail();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        // 扫面结束
        scanLeDevice(false);
        adapterLeDeviceList.clear();
        adapterLeDeviceList.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // 停止服务
        final Intent intent = new Intent(getApplicationContext(), BluetoothLeService.class);
        stopService(intent);
    }

    private void initDataOld() {
        // 设备搜索
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Wraps the raw result together with the time it was seen. The adapter, arr and
                // views are only touched inside runOnUiThread.
                final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
                Log.d(TAG, "mac " + deviceLe.getAddress() + " name " + deviceLe.getName() + " rssi " + deviceLe.getRssi());

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapterLeDeviceList.addDevice(deviceLe);
                        adapterLeDeviceList.notifyDataSetChanged();
                        // The adapter receives every result, but an address that is already in arr
                        // is not offered to addView again, so no device gets a second radar icon.
                        if (!isExists(arr, deviceLe.getAddress())) {
                            arr.add(deviceLe.getAddress());
                            addView(deviceLe.getAddress(), deviceLe.getName(), deviceLe.getRssi());
                        }
                    }
                });
            }
        };
    }

    private void initDataNew() {
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BluetoothDevice device = result.getDevice();
                // Converts the Lollipop ScanResult into the same BluetoothLeDevice form the older
                // callback builds, so both paths share the adapter and addView logic.
                final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, result.getRssi(), result.getScanRecord().getBytes(), System.currentTimeMillis());
                Log.d(TAG, "mac " + deviceLe.getAddress() + " name " + deviceLe.getName() + " rssi " + deviceLe.getRssi());

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapterLeDeviceList.addDevice(deviceLe);
                        adapterLeDeviceList.notifyDataSetChanged();
                        if (!isExists(arr, deviceLe.getAddress())) {
                            arr.add(deviceLe.getAddress());
                            addView(deviceLe.getAddress(), deviceLe.getName(), deviceLe.getRssi());
                        }
                    }
                });
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                // Each result in a batch gets its own UI-thread task, following the same steps as
                // a single result.
                for (ScanResult result : results) {
                    BluetoothDevice device = result.getDevice();
                    final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, result.getRssi(), result.getScanRecord().getBytes(), System.currentTimeMillis());
                    Log.d(TAG, "mac " + deviceLe.getAddress() + " name " + deviceLe.getName() + " rssi " + deviceLe.getRssi());

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapterLeDeviceList.addDevice(deviceLe);
                            adapterLeDeviceList.notifyDataSetChanged();
                            if (!isExists(arr, deviceLe.getAddress())) {
                                arr.add(deviceLe.getAddress());
                                addView(deviceLe.getAddress(), deviceLe.getName(), deviceLe.getRssi());
                            }
                        }
                    });
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }

    private void initData() {
        mHandler = new Handler();
        adapterLeDeviceList = new AdapterLeDeviceListOld(this, mListener);
        // 检查蓝牙是否存在
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // 初始化蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查蓝牙是否支持
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only one of mLeScanCallback or mScanCallback is created, matching the API that
        // scanLeDevice and the stop calls choose by the same SDK test.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            initDataOld();
        } else {
            initDataNew();
        }

    }

    private void initView() {
        mIVPoint = (ImageView) findViewById(R.id.imageView_point);
        mIVTesting = (ImageView) findViewById(R.id.iv_testing);
        mTVStatus = (TextView) findViewById(R.id.textView_status);
        mTVStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scan directly instead of through scanLeDevice, so mScanning, the
                // pending timer and the animations stay as they are, then opens
                // CantFindAPActivity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } else {
                    if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                    }
                }
                startActivity(new Intent(getApplicationContext(), CantFindAPActivity.class));
            }
        });
        findViewById(R.id.button_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button toggles the scan. Starting one first clears the list, the radar
                // icons, arr, the counter and its label, so the new scan begins from nothing.
                if (!mScanning) {
                    adapterLeDeviceList.clear();
                    adapterLeDeviceList.notifyDataSetChanged();
                    mRLBluetoothAddView.removeAllViews();
                    arr.clear();
                    mEquipment = 0;
                    mTVEquipment.setText(getString(R.string.has_found_for) + "0" + getString(R.string.device_unit) + ":)");
                    scanLeDevice(true);
                } else {
                    scanLeDevice(false);
                }
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String name = ((BluetoothLeDevice) adapterLeDeviceList.getItem(arg2)).getName();
                // Only rows whose name matches one of the three recognised names open the detail
                // screen; other rows, and rows without a name, ignore the tap.
                if ((!TextUtils.isEmpty(name)) && (name.equals("SimpleBLEPeripheral") || name.equals("AP680(CD)-UART") || name.equals("RG-IWT911"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("DEVICE_NAME", name);
                    bundle.putString("DEVICE_ADDRESS", ((BluetoothLeDevice) adapterLeDeviceList.getItem(arg2)).getAddress());
                    final Intent intent = new Intent(BluetoothActivity.this, BluetoothDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mListView.setAdapter(adapterLeDeviceList);
        // 加载Alpha和Rotate动画
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_ping_rotate);
        Testing = AnimationUtils.loadAnimation(this, R.anim.anim_testing_bluetooth);

        // A linear interpolator keeps the rotation and testing animations at a constant speed
        // instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        Testing.setInterpolator(lin);

        initBeepSound();
    }

    private AdapterLeDeviceListOld.Listener mListener = new AdapterLeDeviceListOld.Listener() {

        @Override
        public void playSound() {
            playBeepSoundAndVibrate();
        }
    };

    /**
     * 蓝牙重新搜索
     */
    private void refreshDetail() {
        // 初始化设备清单适配器
        adapterLeDeviceList = new AdapterLeDeviceListOld(this, mListener);
        mListView.setAdapter(adapterLeDeviceList);
        // 开始搜索
        scanLeDevice(true);
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // 设置搜索期
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIVPoint.clearAnimation();
                    mIVTesting.clearAnimation();
                    mScanning = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    } else {
                        if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                        }
                    }
                }
            }, SCAN_PERIOD);

            // 动图
            mIVPoint.setAnimation(operatingAnim);
            mIVTesting.setAnimation(Testing);
            mScanning = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
                }
            }
        } else {
            // Manual stop: cancels the pending timed stop and then does the same work that timer
            // would have done.
            mHandler.removeCallbacksAndMessages(null);
            mIVPoint.clearAnimation();
            mIVTesting.clearAnimation();
            mScanning = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                }
            }
        }
    }

    // 扫描过程声音中
    private void playBeepSoundAndVibrate() {
        // The sound plays only while playBeep is set and initBeepSound prepared a player; the 200
        // ms vibration happens either way.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * 判断字符串在list是否存在
     */
    public boolean isExists(List list, String string) {
        // Compares each element with equals and returns true if any of them matches; an empty list
        // gives false.
        boolean b = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(string)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 增加View
     */
    private void addView(String mac, final String APName, int rssi) {
        // Only these three names get a radar icon; AP680(CD)-UART uses the 680 icon and label, and
        // the other two use the AP630 ones.
        if ((!TextUtils.isEmpty(APName)) && (APName.equals("SimpleBLEPeripheral") || APName.equals("RG-IWT911") || APName.equals("AP680(CD)-UART"))) {
            // 创建Layout
            View vTemp = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_bluetooth_icon, null);

            // ImageView迭代子
            ImageView iv;
            // TextView迭代子
            TextView tv;
            if (APName.equals("AP680(CD)-UART")) {
                iv = (ImageView) vTemp.findViewById(R.id.iv);
                iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_680));
                tv = (TextView) vTemp.findViewById(R.id.tv_ap_name);
                // The label shows only the last five characters of the address, or the whole
                // string when it is five characters or shorter; for a 17-character colon-separated
                // address that is the last two octets with their colon, followed by the signal
                // strength in brackets.
                tv.setText("AP680-CD(" + mac.substring(mac.length() > 5 ? mac.length() - 5 : 0, mac.length()) + ")(" + rssi + ")");
            } else {
                iv = (ImageView) vTemp.findViewById(R.id.iv);
                iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_ap630));
                tv = (TextView) vTemp.findViewById(R.id.tv_ap_name);
                tv.setText("AP630(" + mac.substring(mac.length() > 5 ? mac.length() - 5 : 0, mac.length()) + ")(" + rssi + ")");
            }

            // The icon's offset is random inside the measured area. With a width of 1080, upx is
            // 830 and xx falls in 20 to 830; with a height of 1500, upy is 1200 and yy falls in
            // 300 to 1200.
            int upx = mIMWidth - 250;
            int upy = mIMHeightmIVPoint - 300;

            // 随机
            int xx = (int) Math.round((Math.random() * (upx - 20) + 20));

            int yy = (int) Math.round((Math.random() * (upy - 300) + 300));
            LinearLayout ll = (LinearLayout) vTemp.findViewById(R.id.ll_icon);
            // Left and top padding on the icon's inner layout is what moves the icon to (xx, yy)
            // inside the radar view.
            ll.setPadding(xx, yy, 1, 1);

            iv = (ImageView) vTemp.findViewById(R.id.iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an icon stops the scan and clears arr, the icons and the counter
                    // before opening the detail screen, so the device can be found and drawn again
                    // on the next scan.
                    if (!TextUtils.isEmpty(APName)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("DEVICE_NAME", APName);
                        bundle.putString("DEVICE_ADDRESS", mac);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        } else {
                            if (mBluetoothAdapter.getBluetoothLeScanner() != null) {
                                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                            }
                        }

                        arr.clear();
                        mRLBluetoothAddView.removeAllViews();
                        mEquipment = 0;
                        final Intent intent = new Intent(BluetoothActivity.this, BluetoothDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            mRLBluetoothAddView.addView(vTemp);
            // Counts only devices that passed the name filter, so the label counts radar icons,
            // not list rows.
            mEquipment++;
            mTVEquipment.setText(getString(R.string.has_found_for) + mEquipment + getString(R.string.device_unit) + ":)");
        }
    }

    /**
     * 音频的初始化
     */
    private void initBeepSound() {
        // Prepares the player only once; later calls do nothing while a player exists.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.radar);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading or preparing fails the player is dropped, so playBeepSoundAndVibrate
                // vibrates without sound.
                mediaPlayer = null;
            }
        }
    }
}
