/*
 * Runs a terminal-style console for one Bluetooth LE device whose address arrives in the intent
 * extras. The activity binds BluetoothLeService, connects, and once services are discovered picks
 * a write characteristic and a notify characteristic from the same GATT service. Commands go out
 * as characteristic writes; they come from the input box, a grid of stored custom commands, or key
 * buttons such as arrows and ESC. Replies come back as broadcasts, are passed to a main-thread
 * Handler, and build up in a bounded buffer. A background thread asks that handler every 500 ms to
 * redraw the buffer into the output view. The mConnected flag, set by the connect and disconnect
 * broadcasts, decides whether the send button writes or reconnects.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.bluetooth.BluetoothLeService;
import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.customview.BluetoothEditText;
import cn.com.prirarix.wifibox.customview.MyGridView;
import cn.com.prirarix.wifibox.database.CustomCommandCommit;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothDetailActivity extends AppCompatActivity {

    /**
     * Log tag used by almost every Log call here; mTag below is a different value and serves as
     * the storage type for commands.
     */
    private final String TAG = "QQ";

    /**
     * What codes for mHandler: MSG_AVAILABLE carries one reply string under REPLY_MSG, and
     * MSG_OUTPUT carries no data and only triggers a redraw through output().
     */
    private final int MSG_AVAILABLE = 1;
    private final int MSG_OUTPUT = 2;

    /**
     * Map key under which getCmdData stores each grid tile's title; SimpleAdapter binds this key
     * to the R.id.tv_command view of the tile layout.
     */
    private final String tv_command = "tv_command";
    /**
     * Bundle key used to pass a reply from the broadcast receiver to mHandler.
     */
    private final String REPLY_MSG = "reply_msg";

    /**
     * The simple class name serves as the command type when reading and seeding rows through
     * CustomCommandCommit, and as STORAGE_TAG for CustomCommandActivity, so this grid shows only
     * commands stored under this type.
     */
    private final String mTag = BluetoothDetailActivity.class.getSimpleName();


    private LinearLayout mRootView;

    private FrameLayout mFLBluetooth;
    private FrameLayout mFLBluetoothFail;
    private Button mBTBluetooth;
    private ProgressDialog mProgDialogConnection;
    private ProgressDialog mProgDialogSend;
    private ScrollView mScrollView;
    private BluetoothEditText BttEt;
    private EditText mET;
    private MyGridView mGridView;
    private TextView mTVSend;
    private ImageView mIVClear;

    private SimpleAdapter mSimpleAdapter;
    private ImageView mIVBg, mBTNPlus;
    private LinearLayout mLLBottom, mLLCustom;
    private Map<String, CustomCommand> mCmdMap;
    private CustomCommandCommit mCustomCommandCommit;
    /**
     * True while the custom-command panel is shown; plus() flips it together with the bottom bar's
     * layout rules.
     */
    private boolean mIsCostumShow;
    /**
     * The scroll view's touch listener clears this when the user drags away from the bottom;
     * output() scrolls to the end only while it is true.
     */
    public boolean mIsAutoScroll = true;
    /**
     * Reply text shown in the output view, capped at MAX_BUFFER_LENGTH chars by the handler; only
     * main-thread code changes it.
     */
    private StringBuilder mSbResult;


    /**
     * Cap, in chars, for mSbResult: 30 * 1024 = 30720.
     */
    private int MAX_BUFFER_LENGTH = 30 * 1024;


    private BluetoothLeService mBluetoothLeService;
    private BluetoothGattCharacteristic mReadCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Set by the GATT connect and disconnect broadcasts. It decides whether send() writes or
     * reconnects, and whether the text watcher changes the send button.
     */
    private boolean mConnected;
    private String mDeviceAddress;
    private String mDeviceName;
    private Handler mHandler;
    private Thread mThread;
    /**
     * Loop flag of the refresh thread; onDestroy clears it so the loop ends after its current
     * sleep.
     */
    private boolean mThreadAlive = true;
    /**
     * Text last pushed into the output view, so output() can skip redraws that would change
     * nothing.
     */
    private String mLastText = "";


    /**
     * Length of the text output() last read from mSbResult; onLeft and onRight count the caret
     * position back from this end.
     */
    private int editTextLength;
    // 返回的字符串
    private String returnString = "\r";
    // 继续显示下面的信息，即读下一条
    private String goAhead = " \r";

    /**
     * Copy of every accepted reply; unlike mSbResult it is only appended to and never trimmed.
     */
    private StringBuilder mSbResultEntire = new StringBuilder();

    // 左移后忽略下一条回显
    private boolean isLeft = false;
    // 光标左移动距离
    private int theLeftCursor = 0;
    private int leftTime = 0;

    /**
     * Set by onRight; the handler drops the next reply while it is set, the same way it does for
     * isLeft.
     */
    private boolean isRight = false;
    // 光标右移距离
    private int theRightCuror = 0;


    /**
     * Date pattern used in shared log file names: month-day, '@', weekday name, then
     * hour-minute-second with dashes.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("MM-dd@E,HH-mm-ss");


    /**
     * Intent extra keys the starting screen must fill. The address is used to connect, to title
     * the action bar and to name shared log files.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    // A service that interacts with the BluetoothLeService.
    private final ServiceConnection mServiceConnection;

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    // This can be a result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver;

    {
        // Runs before onCreate and assigns the two final callback fields. Their bodies touch views
        // only when the callbacks fire on the main thread, which is after onCreate has looked the
        // views up.
        mSbResult = new StringBuilder();
        mIsCostumShow = false;
        mConnected = false;

        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The binder is cast to the service's LocalBinder, so this works only for an
                // in-process bind. The output view also gets the service reference through
                // initBluetoothLeService.
                mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                BttEt.initBluetoothLeService(mBluetoothLeService);
                // If initialize fails, the activity is finished, but the connect call below still
                // runs within this same callback.
                if (!mBluetoothLeService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                    finish();
                }
                // Automatically connects to the device upon successful start-up initialization.
                if (!mBluetoothLeService.connect(mDeviceAddress)) {
                    Log.e(TAG, "Connect request false");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mBluetoothLeService = null;
            }
        };

        // The action strings must match the literals registered in makeGattUpdateIntentFilter and
        // broadcast by BluetoothLeService. The receiver is registered only between onResume and
        // onPause.
        mGattUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                    Log.e(TAG, "GATT_CONNECTED");
                    mConnected = true;

                    // Turns the button label back from reconnect to send. It then shows send if
                    // the input has text, or plus if it is empty, matching what the text watcher
                    // shows.
                    mTVSend.setText(getString(R.string.send));

                    if (!TextUtils.isEmpty(mET.getText()) && mET.getText().toString().length() > 0) {
                        mTVSend.setVisibility(View.VISIBLE);
                        mBTNPlus.setVisibility(View.INVISIBLE);
                        mIVBg.setImageResource(R.color.appGreen);
                    } else {
                        mTVSend.setVisibility(View.INVISIBLE);
                        mBTNPlus.setVisibility(View.VISIBLE);
                        mIVBg.setImageResource(R.color.white);
                    }
                    // Dismisses the interruption alert built in onCreate, if it is on screen.
                    mAlertDialog.dismiss();

                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    Log.e(TAG, "GATT_DISCONNECTED");
                    mConnected = false;
                    // On disconnect: shows the failure overlay, stops the connecting spinner and
                    // turns the button into a pink reconnect button, so send() calls connect
                    // instead of writing.
                    mFLBluetoothFail.setVisibility(View.VISIBLE);
                    mProgDialogConnection.dismiss();
                    mTVSend.setText(getString(R.string.reconnect));
                    mTVSend.setVisibility(View.VISIBLE);
                    mBTNPlus.setVisibility(View.INVISIBLE);
                    mIVBg.setImageResource(R.color.pink);

                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    Log.e(TAG, "GATT_SERVICES_DISCOVERED");
                    // On service discovery: hides the connect overlay, chooses the
                    // characteristics, then subscribes to notifications on the read one and reads
                    // it once.
                    mProgDialogConnection.dismiss();
                    mFLBluetooth.setVisibility(View.GONE);
                    displayGattServices(mBluetoothLeService.getSupportedGattServices());
                    if (mReadCharacteristic != null) {
                        mBluetoothLeService.setCharacteristicNotification(mReadCharacteristic, true);
                        mBluetoothLeService.readCharacteristic(mReadCharacteristic);
                    }
                    if (mWriteCharacteristic != null) {
                        // Writes a bare carriage return right after discovery, so the device gets
                        // a line of input as soon as the link is usable.
                        mWriteCharacteristic.setValue(returnString);
                        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
                    }

                } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                    // This extra key must match the one BluetoothLeService uses for the received
                    // data.
                    String reply_msg = intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
                    Log.e(TAG, "ACTION_DATA_AVAILABLE " + reply_msg);

                    // The reply goes to mHandler instead of being handled here, so every buffer
                    // change passes through the same message queue as the MSG_OUTPUT redraws and
                    // keeps their order.
                    Message msg = mHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString(REPLY_MSG, reply_msg);
                    msg.setData(data);
                    msg.what = MSG_AVAILABLE;
                    mHandler.sendMessage(msg);

                } else if ("com.example.bluetooth.le.ACTION_DATA_WRITE".equals(action)) {
                    // Only a write started by send() shows this dialog, so only that write clears
                    // the input box; writes from key buttons leave the typed text as it is.
                    if (mProgDialogSend != null && mProgDialogSend.isShowing()) {
                        mProgDialogSend.dismiss();
                        mET.setText("");
                    }

                    Log.e(TAG, "ACTION_DATA_WRITE");
                }
            }
        };
    }

    /**
     * While connected, keeps the send and plus buttons in step with the input box. The clear icon
     * shows whenever the input is non-empty, whether connected or not.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mConnected) {
                if (editable.toString().length() > 0) {
                    mTVSend.setVisibility(View.VISIBLE);
                    mBTNPlus.setVisibility(View.INVISIBLE);
                    mIVBg.setImageResource(R.color.appGreen);

                } else {
                    mTVSend.setVisibility(View.INVISIBLE);
                    mBTNPlus.setVisibility(View.VISIBLE);
                    mIVBg.setImageResource(R.color.white);

                }
            }

            if (editable.toString().length() > 0) {
                mIVClear.setVisibility(View.VISIBLE);
            } else {
                mIVClear.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Alert that cannot be cancelled; its only button finishes the activity. Built in onCreate.
     */
    private AlertDialog mAlertDialog;


    /**
     * A new filter is built each time onResume registers the receiver; its action names are the
     * same literals the receiver compares against.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.EXTRA_DATA");
        return intentFilter;
    }

    /**
     * @Desc: 获取CPU频率
     */
    public static String getCurCpuFreq() {
        // Returns the trimmed first line of cpu0's scaling_cur_freq sysfs file, or "N/A" when the
        // file is missing or reading it throws IOException.
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text;
            try {
                text = br.readLine();
            } finally {
                // Closing in finally releases the reader even when readLine throws.
                br.close();
            }
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @Desc: 获取CPU的名称
     */
    public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            try {
                text = br.readLine();
            } finally {
                br.close();
            }
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[array.length - 1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static long[] readCpu(Process proc) {
        long[] retn = new long[2];
        try {
            proc.getOutputStream().close();
            InputStreamReader ir = new InputStreamReader(proc.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = input.readLine();
            if (line == null || line.length() < 10) {
                return null;
            }
            int capidx = line.indexOf("Caption");
            int cmdidx = line.indexOf("CommandLine");
            int rocidx = line.indexOf("ReadOperationCount");
            int umtidx = line.indexOf("UserModeTime");
            int kmtidx = line.indexOf("KernelModeTime");
            int wocidx = line.indexOf("WriteOperationCount");
            long idletime = 0;
            long kneltime = 0;
            long usertime = 0;

            while ((line = input.readLine()) != null) {

                if (line.length() < wocidx) {
                    continue;
                }
                // 字段出现顺序：Caption,CommandLine,KernelModeTime,ReadOperationCount,
                // ThreadCount,UserModeTime,WriteOperation
                String caption = substring(line, capidx, cmdidx - 1).trim();
                String cmd = substring(line, cmdidx, kmtidx - 1).trim();
                if (cmd.indexOf("wmic.exe") >= 0) {
                    continue;
                }

                String s1 = substring(line, kmtidx, rocidx - 1).trim();
                String s2 = substring(line, umtidx, wocidx - 1).trim();
                if (caption.equals("System Idle Process") || caption.equals("System")) {
                    if (s1.length() > 0)
                        idletime += Long.valueOf(s1);
                    if (s2.length() > 0)
                        idletime += Long.valueOf(s2);
                    continue;
                }


                if (s1.length() > 0)

                    kneltime += Long.valueOf(s1);

                if (s2.length() > 0)
                    usertime += Long.valueOf(s2);
            }
            retn[0] = idletime;
            retn[1] = kneltime + usertime;
            return retn;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                proc.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 按字节截取字符串
     *
     * @param src       要截取的字符串
     * @param start_idx 开始坐标（包括该坐标)
     * @param end_idx   截止坐标（包括该坐标）
     */
    private static String substring(String src, int start_idx, int end_idx) {
        byte[] b = src.getBytes();
        String tgt = "";
        for (int i = start_idx; i <= end_idx; i++) {
            tgt += (char) b[i];
        }
        return tgt;
    }


    /**
     * Called on the main thread for each MSG_OUTPUT tick, about every 500 ms. editTextLength is
     * updated before the early return, so arrow-key caret math always uses the current buffer
     * length. When the text is unchanged, the method returns without resetting the caret or scroll
     * position.
     */
    private synchronized void output() {
        String reply_msg = mSbResult.toString();
        editTextLength = reply_msg.length();

        if (mLastText.equals(reply_msg)) {
            return;
        }

        mLastText = reply_msg;

        // Places the caret at the end, which also discards any caret position set by onLeft or
        // onRight once new text arrives.
        BttEt.setText(reply_msg);
        BttEt.setSelection(reply_msg.length());

        if (mIsAutoScroll) {
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Operator precedence makes && bind tighter than ||, so a write characteristic needs WRITE
     * plus READ, or WRITE plus WRITE_NO_RESPONSE. Any characteristic with NOTIFY becomes the read
     * one, and if several qualify in a service, the last one wins.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }

        for (BluetoothGattService gattService : gattServices) {

            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();

            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE)) > 0 &&
                        ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ)) > 0 ||
                        ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE)) > 0 &&
                                ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {

                    mWriteCharacteristic = characteristic;
                    BttEt.initWriteCharacteristic(mWriteCharacteristic);
                }
                if (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)) > 0) {
                    mReadCharacteristic = characteristic;
                }
            }

            // Both fields are kept only when one service supplies both. Example: service 1 has
            // only a notify characteristic, so both are cleared; service 2 has write+read and
            // notify, so the loop breaks there. The output view keeps the last write
            // characteristic handed to it even when the fields are cleared here.
            if (mWriteCharacteristic == null || mReadCharacteristic == null) {
                mWriteCharacteristic = null;
                mReadCharacteristic = null;
            } else {
                break;
            }
        }
    }

    /**
     * When disconnected, it shows the connecting spinner and asks the service to reconnect; the
     * result arrives later as GATT broadcasts. When connected, it writes the input plus "\r". The
     * send spinner and input text are cleared when ACTION_DATA_WRITE arrives. With no write
     * characteristic, nothing is sent and no spinner appears.
     */
    public void send(View view) {
        if (!mConnected) {
            mProgDialogConnection.show();
            try {
                mBluetoothLeService.connect(mDeviceAddress);
            } catch (Exception e) {
                Log.e(TAG, "connect failed, " + e.getMessage());
                mProgDialogConnection.dismiss();
                Snackbar.make(mRootView, getString(R.string.connect_wrong), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // Empty input is rejected with a snackbar, so a bare "\r" is never sent from here.
            if (TextUtils.isEmpty(mET.getText().toString())) {
                Snackbar.make(mRootView, getString(R.string.invalid_command), Snackbar.LENGTH_SHORT).show();
                return;
            }

            String command = mET.getText().toString() + "\r";
            if (mWriteCharacteristic != null) {
                mProgDialogSend.show();
                mWriteCharacteristic.setValue(command);
                mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
            }
        }
    }

    /**
     * Toggles the custom-command panel. The bottom bar is anchored above the panel while it shows
     * and to the parent bottom otherwise; passing 0 as the value removes that rule.
     */
    public void plus(View view) {
        if (!mIsCostumShow) {
            mIsCostumShow = true;
            mLLCustom.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLLBottom.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.linearLayout_custom);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mLLBottom.setLayoutParams(lp);
        } else {
            mIsCostumShow = false;
            mLLCustom.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLLBottom.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            mLLBottom.setLayoutParams(lp);

        }
    }

    /**
     * Rebuilds the grid rows from the database on every call and refills mCmdMap by title, which
     * the click handlers use to find a command. If two rows share a title, both tiles appear but
     * the map keeps the last row read, so both tiles act on it. A "+" tile is appended last and
     * opens the add screen.
     */
    private List<Map<String, Object>> getCmdData() {
        List<Map<String, Object>> list = new ArrayList<>();

        //get data from db
        List<CustomCommand> cmds = mCustomCommandCommit.getInfoByType(mTag);
        mCmdMap.clear();
        for (CustomCommand item : cmds) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(tv_command, item.getCmdTitle());

            mCmdMap.put(item.getCmdTitle(), item);
            list.add(map);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put(tv_command, "+");
        list.add(map);

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);

        ActionBar actionBar = getSupportActionBar();
        Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

        if (actionBar != null) {
            actionBar.setTitle(mDeviceAddress);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mCustomCommandCommit = new CustomCommandCommit(getApplicationContext());
        mCmdMap = new HashMap<>();


        // Spinner shown by send() while reconnecting; the disconnect and services-discovered
        // broadcasts dismiss it.
        mProgDialogConnection = new ProgressDialog(this);
        mProgDialogConnection.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialogConnection.setMessage(getString(R.string.con_wait));
        mProgDialogConnection.setIndeterminate(false);
        mProgDialogConnection.setCancelable(true);

        // Spinner shown while a typed command is written; the ACTION_DATA_WRITE broadcast
        // dismisses it.
        mProgDialogSend = new ProgressDialog(this);
        mProgDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialogSend.setMessage(getString(R.string.send_wait));
        mProgDialogSend.setIndeterminate(false);
        mProgDialogSend.setCancelable(true);

        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.atten))
                .setMessage(getString(R.string.bluetooth_interrupt))
                .setPositiveButton(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).create();


        mRootView = (LinearLayout) findViewById(R.id.relativeLayout_root);
        mFLBluetooth = (FrameLayout) findViewById(R.id.fl_bluetooth);
        mFLBluetoothFail = (FrameLayout) findViewById(R.id.fl_bluetooth_fail);

        mBTBluetooth = (Button) findViewById(R.id.btn_bluetooth);
        mBTBluetooth.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // Example: child 2000 px tall, view 800 px, scrollY 1200 gives 2000, so auto-scroll is on.
        // At scrollY 1000 it is off until the user drags back to the bottom. Returning false lets
        // the scroll view still handle the touch.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                        mIsAutoScroll = scrollY + height == scrollViewMeasuredHeight;
                        break;
                }
                return false;
            }
        });
        BttEt = (BluetoothEditText) findViewById(R.id.textView);
        BttEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on the output view toggles the soft keyboard.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        BttEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mET = (EditText) findViewById(R.id.editText);
        mET.addTextChangedListener(textWatcher);

        mIVClear = (ImageView) findViewById(R.id.imageView_clear);
        mIVClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mET.setText("");
            }
        });

        mTVSend = (TextView) findViewById(R.id.textView_send);

        mIVBg = (ImageView) findViewById(R.id.imageView);
        mBTNPlus = (ImageView) findViewById(R.id.button);

        mLLBottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        mLLCustom = (LinearLayout) findViewById(R.id.linearLayout_custom);
        mLLCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick!!!!!!!");
            }
        });
        mGridView = (MyGridView) findViewById(R.id.gridView_button);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tile shows the command title, or "+". The stored command content, not the
                // title, goes into the input box, and the user still has to press send.
                TextView tv = (TextView) view.findViewById(R.id.tv_command);
                final String cmdContent = tv.getText().toString();
                if (cmdContent.equals("+")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("CONFIG_TYPE", 0);
                    bundle.putString("STORAGE_TAG", mTag);
                    Intent intent = new Intent(BluetoothDetailActivity.this, CustomCommandActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    mET.setText(mCmdMap.get(cmdContent).getCmdContent());
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.tv_command);
                // A long press on a command tile vibrates for 500 ms and swaps the title for
                // delete and edit icons. The listeners are set on this tile's views and capture
                // its title.
                if (!tv.getText().toString().equals("+")) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                    view.findViewById(R.id.tv_command).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_del).setVisibility(View.VISIBLE);
                    final String cmdContent = ((TextView) view.findViewById(R.id.tv_command)).getText().toString();

                    view.findViewById(R.id.imageView_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(BluetoothDetailActivity.this)
                                    .setTitle(getString(R.string.hint))
                                    .setMessage(getString(R.string.sure_to_delete4))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes the row whose id is mapped to this title,
                                            // then rebuilds the adapter from the database so the
                                            // grid and mCmdMap both drop it.
                                            mCustomCommandCommit.deleteById(mCmdMap.get(cmdContent).getId());
                                            mSimpleAdapter = new SimpleAdapter(BluetoothDetailActivity.this,
                                                    getCmdData(),
                                                    R.layout.custom_command_view,
                                                    new String[]{tv_command},
                                                    new int[]{R.id.tv_command});
                                            mGridView.setAdapter(mSimpleAdapter);

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), null).show();
                        }
                    });
                    view.findViewById(R.id.imageView_edit).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // CONFIG_TYPE 1 with CONFIG_ID opens the editor on an existing row,
                            // while the "+" tile sends CONFIG_TYPE 0 with no id. onResume reloads
                            // the grid on return.
                            bundle.putInt("CONFIG_TYPE", 1);
                            bundle.putString("STORAGE_TAG", mTag);
                            bundle.putInt("CONFIG_ID", mCmdMap.get(cmdContent).getId());
                            Intent intent = new Intent(BluetoothDetailActivity.this, CustomCommandActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                }
                return true;
            }
        });
        mGridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                Log.e(TAG, "onTouchBlank");
                // Touching an empty part of the grid rebuilds the adapter from the database,
                // replacing tiles that were switched to icons by a long press.
                mSimpleAdapter = new SimpleAdapter(BluetoothDetailActivity.this,
                        getCmdData(),
                        R.layout.custom_command_view,
                        new String[]{tv_command},
                        new int[]{R.id.tv_command});
                mGridView.setAdapter(mSimpleAdapter);

                return true;
            }
        });

        // Bound only after all views are found, because onServiceConnected uses the output view.
        // BIND_AUTO_CREATE creates the service if needed, and onDestroy unbinds it.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Created on the main thread, so broadcast replies and timer ticks are both handled there,
        // and buffers and views are changed on that thread only.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AVAILABLE) {
                    Bundle data = msg.getData();
                    String reply_msg = data.getString(REPLY_MSG);
                    // Empty replies, and any reply containing a backspace, are dropped whole.
                    if (TextUtils.isEmpty(reply_msg)) {
                        return;
                    }
                    if (reply_msg.contains("\b")) {
                        return;
                    }

                    // After a left or right arrow, the next reply is taken as the device's echo of
                    // the cursor move and dropped. The flags are booleans, so pressing an arrow
                    // twice before a reply still skips only one reply.
                    if (isLeft) {
                        isLeft = false;
                        return;
                    }
                    if (isRight) {
                        isRight = false;
                        return;
                    }
                    // 追加最新到达的字符串
                    mSbResult.append(reply_msg);
                    // 追加历史字符串
                    mSbResultEntire.append(reply_msg);
                    // Example: 30700 chars plus a 100-char reply makes 30800, so the first 80 are
                    // cut and the last 30720 kept.
                    if (mSbResult.length() > MAX_BUFFER_LENGTH) {
                        String subStr = mSbResult.substring(mSbResult.length() - MAX_BUFFER_LENGTH);
                        mSbResult.setLength(0);
                        mSbResult.append(subStr);
                    }

                    // The pager prompt is also matched by pieces, since one prompt can be split
                    // over several notifications. A match writes goAhead, a space plus CR, to
                    // fetch the next page; any reply containing "More" counts as a match.
                    if (reply_msg.contains("-More-")
                            || reply_msg.contains("--M")
                            || reply_msg.contains("ore-")
                            || reply_msg.contains("-Mor")
                            || reply_msg.contains("--Mo")
                            || reply_msg.contains("More")) {

                        mWriteCharacteristic.setValue(goAhead);
                        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
                    }
                } else if (msg.what == MSG_OUTPUT) {
                    output();
                }
            }
        };


        // 0.5秒刷新一次output输出
        mThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The worker only sleeps and posts messages; output itself runs on the
                        // main thread. Exceptions such as an interrupt are logged and the loop
                        // goes on.
                        while (mThreadAlive) {
                            try {
                                Thread.sleep(500);
                                mHandler.sendEmptyMessage(MSG_OUTPUT);
                            } catch (Exception e) {
                                Log.e(TAG, "exception " + e.getMessage());
                            }
                        }
                    }
                });
        mThread.start();


        // The screen starts in the pink reconnect look until the GATT_CONNECTED broadcast switches
        // it to send.
        mTVSend.setText(getString(R.string.reconnect));
        mTVSend.setVisibility(View.VISIBLE);
        mBTNPlus.setVisibility(View.INVISIBLE);
        mIVBg.setImageResource(R.color.pink);

        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The first time the "blePreConfig" flag is read as set, four default commands are seeded
        // under mTag; the flag is then cleared so they are added only once.
        FirstOpen firstOpen = new FirstOpen();
        boolean isFirstOpen = firstOpen.readFirstOpen(getApplicationContext(), "blePreConfig");
        if (isFirstOpen) {
            mCustomCommandCommit.insert(mTag, getString(R.string.check_cpu), "show cpu");
            mCustomCommandCommit.insert(mTag, getString(R.string.check_conf), "show run");
            mCustomCommandCommit.insert(mTag, getString(R.string.check_momory), "show memo");
            mCustomCommandCommit.insert(mTag, getString(R.string.check_version), "show version");
            firstOpen.writeFirstOpen(getApplicationContext(), "blePreConfig", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // The receiver is registered here and unregistered in onPause, so GATT events that arrive
        // while paused are not seen. The grid is rebuilt so changes made in CustomCommandActivity
        // appear.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        mSimpleAdapter = new SimpleAdapter(this,
                getCmdData(),
                R.layout.custom_command_view,
                new String[]{tv_command},
                new int[]{R.id.tv_command});
        mGridView.setAdapter(mSimpleAdapter);

    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop, disconnects only if the service is bound, unbinds, then
        // dismisses dialogs tied to this window.
        mThreadAlive = false;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
        unbindService(mServiceConnection);
        mProgDialogConnection.dismiss();
        mAlertDialog.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the input box's keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mET.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        menu.findItem(R.id.action_share).setTitle(getString(R.string.share));
        menu.findItem(R.id.action_share).setIcon(getResources().getDrawable(R.drawable.icon_share));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
        } else if (item.getItemId() == R.id.action_share) {
            String path = FileOperationUtil.getTxtDirectoryBluetooth();
            // Example: address AA:BB:CC:DD:EE:FF gives "ble_EE:FF" followed by the date; an
            // address of 5 chars or fewer is used whole. The text written is what the output view
            // holds, that is the trimmed buffer, not mSbResultEntire.
            String fileName = path + "ble_" + mDeviceAddress.substring(mDeviceAddress.length() > 5 ? (mDeviceAddress.length() - 5) : 0) + mSdf.format(new Date()) + ".txt";

            try {
                File dirFile = new File(path);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                FileWriter fileWriter = new FileWriter(fileName);
                try {
                    fileWriter.write(BttEt.getText().toString());
                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }
                // The file is shared only after it has been written and closed; an IOException
                // shows a snackbar with the message instead.
                ShareUtil.shareSingleFile(this, fileName);
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(mRootView, getString(R.string.saved_log_wrong)
                        + e.getMessage(), Snackbar.LENGTH_SHORT).show();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press shows the exit dialog; auto-repeats of a held back key fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes one character; does nothing until displayGattServices has picked a write
     * characteristic.
     */
    private void sendChar(char c) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue(String.valueOf(c));
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notify);
        builder.setMessage(getString(R.string.sure_to_quit));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void onESC(View view) {
        if (mWriteCharacteristic == null) return;
        // "\33" is an octal escape for char 27, ESC. Each key button below checks for a write
        // characteristic first and does nothing without one.
        mWriteCharacteristic.setValue("\33");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onHome(View view) {
        if (mWriteCharacteristic == null) return;
        // Sends ESC, '[' and a digit: 1 here, 5 for page up and 6 for page down.
        mWriteCharacteristic.setValue("\33[1");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onPgUp(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("\33[5");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onPgDn(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("\33[6");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onEndClick(View view) {
        // Sends only a carriage return, leaving the input box untouched.
        sendChar('\r');
    }

    public void onUp(View view) {
        if (mWriteCharacteristic == null) return;
        // ESC [ A is the ANSI cursor-up sequence; onDown uses B, onRight C and onLeft D.
        mWriteCharacteristic.setValue("\33[A");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard only when the input method manager reports it is active.
        if (imm.isActive()) {
            imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onCtrlClick(View view) {
        sendChar((char) 17);
    }

    public void onCPU(View view) {
        if (mWriteCharacteristic == null) return;
        // The fixed commands end in "\r\n", unlike send(), which appends only "\r". They are
        // written directly, without the input box or the send spinner.
        mWriteCharacteristic.setValue("show cpu\r\n");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onMomory(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("show mem\r\n");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onConfiguration(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("show run\r\n");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onCheckVersion(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("show version\r\n");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onTabClick(View view) {
        if (mWriteCharacteristic == null) return;
        // Sends the current input followed by a tab; the input box is not cleared and no spinner
        // is shown.
        String command = mET.getText().toString();
        mWriteCharacteristic.setValue(command + "\t");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onSpaceClick(View view) {
        sendChar(' ');
    }

    public void onALT(View view) {
        // Char 27 is the same byte onESC sends. This handler also logs the CPU frequency from
        // getCurCpuFreq.
        sendChar((char) 27);

        String cpuFreq = getCurCpuFreq();
        Log.d("CPU:", cpuFreq);
    }

    public void onLeft(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("\33[D");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
        // Besides moving the device's cursor, this moves the output view's caret. theLeftCursor
        // counts moves back from the end and is capped so the net offset stays below
        // editTextLength; theRightCuror counts moves forward.
        isLeft = true;
        if (theLeftCursor - theRightCuror < editTextLength) {
            ++theLeftCursor;
        }
        ++leftTime;
        // Example: editTextLength 50, two lefts and then one right give 50 - 2 + 1 = 49.
        BttEt.setSelection(editTextLength - theLeftCursor + theRightCuror);
    }

    public void onDown(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("\33[B");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
    }

    public void onRight(View view) {
        if (mWriteCharacteristic == null) return;
        mWriteCharacteristic.setValue("\33[C");
        mBluetoothLeService.writeCharacteristic(mWriteCharacteristic);
        isRight = true;
        // A right move is counted only while it trails the left count, so the caret stops at the
        // end of the text.
        if (theRightCuror < theLeftCursor) {
            ++theRightCuror;
        }
        BttEt.setSelection(editTextLength - theLeftCursor + theRightCuror);
    }

    public String[] getVersion() {
        // Slot 0 is the third whitespace-separated token of the first line of /proc/version, the
        // kernel release in its usual "Linux version X ..." form; it stays "null" if the file
        // cannot be read. Slots 1 to 3 are the Android release, model and display build strings.
        String[] returnStr = {"null", "null", "null", "null"};
        try {
            FileReader fr = new FileReader("/proc/version");
            BufferedReader br = new BufferedReader(fr, 8192);
            returnStr[0] = br.readLine().split("\\s+")[2];
            br.close();
        } catch (IOException e) {
        }
        returnStr[1] = Build.VERSION.RELEASE;
        returnStr[2] = Build.MODEL;
        returnStr[3] = Build.DISPLAY;
        return returnStr;
    }

    public String getCpuRatio() {
        String ret = "CPU使用率:0%";
        try {
            // 取进程信息
            String cmd = System.getenv("windir") + "//system32//" + "wbem//wmic.exe process get Caption,CommandLine,"
                    + "KernelModeTime,ReadOperationCount,ThreadCount,UserModeTime,WriteOperationCount";
            long[] idleCpuTimes = readCpu(Runtime.getRuntime().exec(cmd));
            // 休眠200毫秒
            Thread.sleep(200);
            long[] cpuTimes = readCpu(Runtime.getRuntime().exec(cmd));
            if (idleCpuTimes != null && cpuTimes != null) {
                long idleTime = cpuTimes[0] - idleCpuTimes[0];
                long busyTime = cpuTimes[1] - idleCpuTimes[1];
                double cpuUsedRatio = 100L * busyTime * 1.0 / (busyTime + idleTime);
                Integer i = (Double.valueOf(cpuUsedRatio)).intValue();
                ret = "CPU使用率:" + i + "%";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = "CPU使用率:0%";
        }

        return ret;
    }

}
