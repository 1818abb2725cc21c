/*
 * Lets the user pick a saved custom check mode, see the connected Wi-Fi SSID and the selected
 * speed-test server, and start a test in WangYouResultActivity with the chosen mode title, SSID
 * and server URL. onResume registers a Wi-Fi broadcast receiver and rebuilds both the connection
 * details and the mode list; the receiver refreshes the details on each Wi-Fi or network state
 * change. Refreshing the details also refreshes the server, which may start a background poll that
 * reports back as a message to mHandler on the main thread. The mode list is rebuilt from
 * CustomOneKeyCheckModeCommit into mModeMaplist, which the list adapter was built with; the
 * adapter is also handed mHandler, whose MODE_CLICK message opens the mode editor and whose
 * MODE_REFRESH message rebuilds the list. The editor dialog validates its fields, inserts or
 * updates the mode through the commit object and rebuilds the list when it is dismissed.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterWangyouCustomModeList;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.CustomOneKeyCheckMode;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.customview.MyGridView;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;
import cn.com.prirarix.wifibox.datakeep.WangYouSettingData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONObject;
import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends PermissionMgrActivity so that checkPermission can ask for location and storage
 * permissions each time the screen resumes. The swipe-remove listener interface is implemented
 * only to receive onRemoveItemListener, which just logs.
 */
public class WangYouActivity extends PermissionMgrActivity  implements CustomSwipeListView.RemoveItemCustomSwipeListener{
    /**
     * Message codes handled by mHandler. They are public and mHandler is given to the list
     * adapter, so code holding the handler can ask for the edit dialog of one mode (MODE_CLICK,
     * with the mode title in the message data under "tv_command") or for a full list rebuild
     * (MODE_REFRESH).
     */
    public static final int MODE_CLICK = 1;
    public static final int MODE_REFRESH = 2;
    /**
     * Sent by the checkServer worker thread once polling ends: the error code when no selected
     * server JSON exists, the finish code otherwise. All message codes, 1, 2 and 4 to 7, share one
     * switch in mHandler and must stay distinct.
     */
    private static final int SERVER_INIT_ERROR = 7;
    private static final int SERVER_INIT_FINISH = 6;
    private MyGridView mGridView;
    private AdapterWangyouCustomModeList mAdapterWangyouCustomModeList;
    private CustomSwipeListView mListView;
    private CustomOneKeyCheckModeCommit mCustomOneKeyCheckModeCommit;
    /**
     * Handled by mHandler: success hides the progress dialog and offers to share resultFilePath,
     * failure hides it and shows a toast.
     */
    private final int EXPORT_SUCCESS = 4;
    private final int EXPORT_FAILD = 5;
    WifiAdmin wifia;
    private String TAG = "QQ";
    private Context mContext;
    private TextView mTVSsid, mTVSsidName;
    private TextView mTVSwitch;
    /**
     * Latest rows from getAllInfo, replaced on every refreshModeList call; the indices of
     * mModeMaplist follow this list one to one.
     */
    private List<CustomOneKeyCheckMode> mModeList;
    /**
     * Row data for the adapter, one map per mode with keys "tv_command" (title), "tv_intro"
     * (intro) and "iv_selected" (drawable id, or 0 when not selected). refreshModeList clears and
     * refills this same list object rather than assigning a new one, then notifies the adapter
     * that was built with it.
     */
    List<Map<String, Object>> mModeMaplist;
    /**
     * Path handed to ShareUtil when the user picks the share button after an export succeeds.
     */
    private String resultFilePath;
    /**
     * Position of the selected mode in the list. Set by a row tap and reset to 0 in
     * refreshModeList whenever it points past the last mode.
     */
    private int mIndex = 0;
    private int serIndex = 0;
    /**
     * Title of the selected mode, rebuilt by refreshModeList. It is empty when there are no modes,
     * and onTestClick refuses to start a test while it is empty.
     */
    private String mMode = "";
    /**
     * Registered with the adapter as its undo action listener in onCreate.
     */
    private CustomSwipeUndoDialog mUndoDialog;
    private WifiManager mWifiManager;
    private WifiStateReceiver mWifiStateReceiver;
    private TextView mTVServer;
    private ImageView mIVServerList;
    private ProgressDialog pDialog;
    /**
     * Server list text cached from SpeedTestLookup by refreshServerName. The server list icon
     * opens SpeedTestServerListActivity only while this is non-empty.
     */
    private String mServerListStr = null;
    /**
     * The "url" field of the selected server JSON, forwarded to the result activity as the
     * "serverUrl" extra. It stays null until refreshServerName finds a selected server.
     */
    private String serverUrl;
    /**
     * Sent as the "testtype" extra so the result activity knows which kind of test to run.
     */
    private static final int WYTEST = 11;

    /**
     * Reads the selected server as JSON from CommonUtil.getSelectServerJson and shows the server1
     * label followed by name and sponsor; for example name "A" and sponsor "B" gives the label
     * text then "A,B". On success it also caches the lookup's server list string and the server's
     * url for later intents. With no selection it marks the lookup as failed through initError,
     * shows the error text and an alert, and leaves mServerListStr and serverUrl at their earlier
     * values.
     */
    private void refreshServerName() {
        String serverJson = CommonUtil.getSelectServerJson(mContext);
        if (!TextUtils.isEmpty(serverJson)) {
            JSONObject serverObject = JSONObject.parseObject(serverJson);
            String name = serverObject.getString("name");
            String sponsor = serverObject.getString("sponsor");
            String toDisplay = getString(R.string.server1) + name + "," + sponsor;
            mTVServer.setText(toDisplay);
            mServerListStr = SpeedTestLookup.getInstance().getServerListString();
            serverUrl = serverObject.getString("url");
        } else {
            SpeedTestLookup.getInstance().initError();
            mTVServer.setText(getString(R.string.speedtest_server_init_error));
            new AlertDialog.Builder(mContext).setMessage(getString(R.string.speedtest_server_init_error_msg))
                    .setPositiveButton(getString(R.string.ok), null).show();
        }
    }

    /**
     * Sets up the reusable progress dialog, starts the server lookup in the background if it is
     * still waiting to be initialised, wires the mode list with its swipe behaviour and the server
     * list icon, and warns once when Wi-Fi is off. Receiver registration and list filling are left
     * to onResume, which runs after this on every return to the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangyou);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = this;

        // One progress dialog is reused by refreshServer and by the handler cases, which hide it
        // rather than dismiss it so it can be shown again. It cannot be cancelled by the user, so
        // it stays up until a handler message hides it.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.wait));
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否的以取消
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        // The lookup is initialised on its own thread so onCreate returns without waiting.
        // refreshServer later checks isIniting and, while it is true, polls for completion through
        // checkServer.
        if (SpeedTestLookup.getInstance().isWait2BInited()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SpeedTestLookup.getInstance().init(getApplicationContext());
                }
            }).start();
        }

        mWifiStateReceiver = new WifiStateReceiver();
        mCustomOneKeyCheckModeCommit = new CustomOneKeyCheckModeCommit(getApplicationContext());
        mModeMaplist = new ArrayList<Map<String, Object>>();
        mAdapterWangyouCustomModeList = new AdapterWangyouCustomModeList(mContext, mHandler, mModeMaplist);
        mTVSsid = (TextView) findViewById(R.id.textView_ssid);
        mTVSsidName = (TextView) findViewById(R.id.textView_ssid_name);
        mTVSwitch = (TextView) findViewById(R.id.textView_switch);

        mListView = (CustomSwipeListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapterWangyouCustomModeList);
        // A tap only moves the selection: refreshModeList rebuilds every row map, so the selected
        // marker and mMode follow the new mIndex.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIndex = position;
                refreshModeList();
            }
        });
        // Rows can be swiped to the left with a 100 ms animation; swiping right is turned off. The
        // removal callback here only logs, and undo goes through mUndoDialog to the adapter.
        mListView.setRemoveItemCustomSwipeListener(this);
        mListView.setSwipeItemLeftEnable(true);
        mListView.setSwipeItemRightEnable(false);
        mListView.setAnimationLeftDuration(100);
        mListView.setAnimationRightDuration(0);
        mUndoDialog = new CustomSwipeUndoDialog(this);
        mUndoDialog.setUndoActionListener(mAdapterWangyouCustomModeList);

        mTVServer = (TextView) findViewById(R.id.wy_tv_server);
        mIVServerList = (ImageView) findViewById(R.id.wy_imageView_server_list);

        // Taken from the application context and used for the Wi-Fi enabled checks, for the SSID
        // shown in refreshDetail and for choosing the snackbar text of the server list icon.
        mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            new AlertDialog.Builder(mContext).setTitle(getString(R.string.remind))
                    .setMessage(getString(R.string.acceptance_open_wifi))
                    .setPositiveButton(getString(R.string.i_known), null).show();
        }

        // With a cached server list the icon opens the server list screen, passing the cached
        // string as the "json" extra. Otherwise the snackbar tells apart two cases: Wi-Fi on but
        // no server list yet, or Wi-Fi off.
        mIVServerList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mServerListStr)) {
                    Intent intent = new Intent(mContext, SpeedTestServerListActivity.class);
                    intent.putExtra("json", mServerListStr);
                    startActivity(intent);
                } else {
                    if (mWifiManager.isWifiEnabled()) {
                        Snackbar.make(v, getString(R.string.server_is_empty2), Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        Snackbar.make(v, getString(R.string.please_connect_wifi), Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_onekeycheck, menu);
        return true;
    }

    /**
     * Home closes the screen and the history item opens WangYouHistoryActivity; other items fall
     * through to the final return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
            case R.id.action_history:
                Intent intent = new Intent(WangYouActivity.this, WangYouHistoryActivity.class);
                startActivity(intent);
                return false;
        }
        return false;
    }

    /**
     * The receiver registered here is unregistered in onPause, so Wi-Fi broadcasts reach this
     * screen only while it is in the foreground. Details and modes are rebuilt on every resume, so
     * modes changed elsewhere and Wi-Fi changes made in system settings, for example after
     * onSwitchClick, show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // Asked on each resume through PermissionMgrActivity.checkPermission; location is
        // requested together with storage, and CommonUtil.checkLocationService is called right
        // after.
        checkPermission(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE });
        CommonUtil.checkLocationService(WangYouActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, filter);
        refreshDetail();
        refreshModeList();
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        unregisterReceiver(mWifiStateReceiver);
    }

    /**
     * Cleared in onDestroy. mHandler drops every message once it is false, so a checkServer thread
     * that ends after the screen is gone does not touch the dismissed dialog or the views.
     */
    private boolean mThreadAlive = true;

    /**
     * mThreadAlive is cleared before pDialog is set to null; since mHandler runs on the same main
     * thread, no handler case that calls pDialog.hide can run after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThreadAlive = false;
        pDialog.dismiss();
        pDialog = null;
    }

    /**
     * Both actions lead to the same refreshDetail call, which updates the SSID labels and, when
     * Wi-Fi is available, refreshes the server and may start another checkServer poll.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                refreshDetail();
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshDetail();
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it runs on the main looper; worker threads post results here so that only the main thread
     * touches views and dialogs. Every message is ignored after onDestroy, without a context or
     * while the activity is finishing.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!mThreadAlive) {
                return;
            }
            if (mContext == null || isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MODE_CLICK:
                    // The title arrives in the message data under "tv_command", the same key the
                    // row maps use for the mode title, and opens the edit form for that stored
                    // mode.
                    String modeTitle = msg.getData().getString("tv_command");
                    onModeClick(false, modeTitle);
                    break;
                case MODE_REFRESH:
                    refreshModeList();
                    break;
                case EXPORT_SUCCESS:
                    // Hidden rather than dismissed so the same progress dialog can be shown again
                    // by refreshServer.
                    pDialog.hide();
                    new AlertDialog.Builder(mContext).setTitle(getString(R.string.test_report))
                            .setMessage(
                                    getString(R.string.save_in_sd)
                                            + "\""
                                            + FileOperationUtil
                                            .getExcelDirectorySpTest(getApplicationContext())
                                            + "\"" + getString(R.string.file))
                            .setPositiveButton(getString(R.string.share_now), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShareUtil.shareSingleFile(WangYouActivity.this, resultFilePath);
                                }
                            }).setNegativeButton(getString(R.string.not_share), null).show();
                    break;
                case EXPORT_FAILD:
                    pDialog.hide();
                    Toast.makeText(getApplicationContext(), getString(R.string.download_failed),
                            Toast.LENGTH_LONG).show();
                    break;
                // The selection is read again through refreshServerName, which still falls back to
                // its own error display if no server JSON is found at that point.
                case SERVER_INIT_FINISH:
                    pDialog.hide();
                    refreshServerName();
                    break;
                // Shows the same error text and alert as the empty branch of refreshServerName,
                // but without calling initError on the lookup.
                case SERVER_INIT_ERROR:
                    pDialog.hide();
                    mTVServer.setText(getString(R.string.speedtest_server_init_error));
                    new AlertDialog.Builder(mContext).setMessage(getString(R.string.speedtest_server_init_error_msg))
                            .setPositiveButton(getString(R.string.ok), null).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the mode editor. With isCreate true a new CustomOneKeyCheckMode is filled from the
     * defaults saved in WangYouSettingData, with the ping address, HTTP URL and URL name taken
     * from string resources; otherwise the stored mode with modeTitle is loaded and all of its
     * fields shown. Save validates, checks that the title is unique, copies the fields and inserts
     * or updates by id; Cancel just closes. Every dismissal rebuilds the mode list.
     */
    public void onModeClick(final boolean isCreate, String modeTitle) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        // Inflated with the application context and no parent; the resulting view becomes the
        // dialog body further down.
        View view = layoutInflater.inflate(R.layout.dialog_custom_onekeycheck_mode, null);
        final CustomOneKeyCheckMode customOneKeyCheckModeStorage;
        final EditText et_title = (EditText) view.findViewById(R.id.editText_mode_name);
        final EditText et_intro = (EditText) view.findViewById(R.id.editText_mode_intro);
        final EditText et_rssi_base = (EditText) view.findViewById(R.id.et_rssi_base);
        final EditText et_ping_packet_num = (EditText) view.findViewById(R.id.et_ping_packet_num);
        final EditText et_ping_packet_size = (EditText) view.findViewById(R.id.et_ping_packet_size);
        final EditText et_ping_delay = (EditText) view.findViewById(R.id.et_ping_delay);
        final EditText et_ping_loss_rate = (EditText) view.findViewById(R.id.et_ping_loss_rate);
        final EditText et_ping_addr = (EditText) view.findViewById(R.id.et_ping_addr);
        final EditText et_thr_test_times = (EditText) view.findViewById(R.id.et_thr_test_times);
        final EditText et_break_interval = (EditText) view.findViewById(R.id.et_break_interval);
        final EditText et_speed_test_second = (EditText) view.findViewById(R.id.et_speed_test_second);
        final EditText et_ass_test_times = (EditText) view.findViewById(R.id.et_ass_test_times);
        final EditText et_associate_time = (EditText) view.findViewById(R.id.et_associate_time);
        final EditText et_same_ap_rssi = (EditText) view.findViewById(R.id.et_same_ap_rssi);
        final EditText et_rssi_test_times = (EditText) view.findViewById(R.id.et_rssi_test_times);
        final EditText et_avg_speed = (EditText) view.findViewById(R.id.et_avg_speed);
        final EditText et_same_ap_limit = (EditText) view.findViewById(R.id.et_same_ap_limit);
        final EditText et_web_open_time = (EditText) view.findViewById(R.id.et_web_open_time);
        final EditText et_http_url = (EditText) view.findViewById(R.id.et_http_url);
        final EditText et_http_urlname = (EditText) view.findViewById(R.id.et_http_urlname);
        final ToggleButton tb_rssi = (ToggleButton) view.findViewById(R.id.tb_rssi);
        final ToggleButton tb_ping = (ToggleButton) view.findViewById(R.id.tb_ping);
        final ToggleButton tb_throughput = (ToggleButton) view.findViewById(R.id.tb_throughput);
        final ToggleButton tb_associate = (ToggleButton) view.findViewById(R.id.tb_associate);
        final ToggleButton tb_samechannel = (ToggleButton) view.findViewById(R.id.tb_samechannel);
        final ToggleButton tb_http = (ToggleButton) view.findViewById(R.id.tb_http);
        final ToggleButton tb_fenbu = (ToggleButton) view.findViewById(R.id.tb_fenbu);
        final LinearLayout ll_rssi = (LinearLayout) view.findViewById(R.id.ll_rssi);
        final LinearLayout ll_ping = (LinearLayout) view.findViewById(R.id.ll_ping);
        final LinearLayout ll_throughput = (LinearLayout) view.findViewById(R.id.ll_throughput);
        final LinearLayout ll_associate = (LinearLayout) view.findViewById(R.id.ll_associate);
        final LinearLayout ll_samechannel = (LinearLayout) view.findViewById(R.id.ll_samechannel);
        final LinearLayout ll_http = (LinearLayout) view.findViewById(R.id.ll_http);
        final EditText et_sever_url = (EditText) view.findViewById(R.id.et_sever_url);
        final ToggleButton tb_local_sever = (ToggleButton) view.findViewById(R.id.tb_local_sever);
        final LinearLayout ll_local_sever = (LinearLayout) view.findViewById(R.id.ll_local_sever);
        // Each test toggle shows its settings section when checked and hides it when unchecked, so
        // only the settings of enabled tests are visible while editing.
        tb_local_sever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_local_sever.setVisibility(View.VISIBLE);
                } else {
                    ll_local_sever.setVisibility(View.GONE);
                }
            }
        });
        tb_rssi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_rssi.setVisibility(View.VISIBLE);
                } else {
                    ll_rssi.setVisibility(View.GONE);
                }
            }
        });
        tb_ping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_ping.setVisibility(View.VISIBLE);
                } else {
                    ll_ping.setVisibility(View.GONE);
                }
            }
        });
        tb_throughput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_throughput.setVisibility(View.VISIBLE);
                } else {
                    ll_throughput.setVisibility(View.GONE);
                }
            }
        });
        tb_associate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_associate.setVisibility(View.VISIBLE);
                } else {
                    ll_associate.setVisibility(View.GONE);
                }
            }
        });
        tb_samechannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_samechannel.setVisibility(View.VISIBLE);
                } else {
                    ll_samechannel.setVisibility(View.GONE);
                }
            }
        });
        tb_http.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_http.setVisibility(View.VISIBLE);
                } else {
                    ll_http.setVisibility(View.GONE);
                }
            }
        });
        // setChecked fires these listeners only when the state actually changes, so each branch
        // below also sets the section visibility itself; without that a section could stay visible
        // or hidden against its toggle.
        if (isCreate) {
            customOneKeyCheckModeStorage = new CustomOneKeyCheckMode();
            // readData returns the stored defaults; the fresh WangYouSettingData is used only to
            // make that call.
            WangYouSettingData defaultData = new WangYouSettingData();
            WangYouSettingData data = defaultData.readData(mContext);
            et_rssi_base.setText(data.getEt_rssi_base());
            et_ping_packet_num.setText(data.getEt_ping_packet_num());
            et_ping_packet_size.setText(data.getEt_ping_packet_size());
            et_ping_delay.setText(data.getEt_ping_delay());
            et_ping_loss_rate.setText(data.getEt_ping_loss_rate());
            et_ping_addr.setText(getString(R.string.gateway));
            et_thr_test_times.setText(data.getEt_thr_test_times());
            et_break_interval.setText(data.getEt_break_interval());
            et_speed_test_second.setText(data.getEt_speed_test_second());
            et_ass_test_times.setText(data.getEt_ass_test_times());
            et_associate_time.setText(data.getEt_associate_time());
            et_same_ap_rssi.setText(data.getEt_same_ap_rssi());
            et_rssi_test_times.setText(data.getEt_rssi_test_times());
            et_avg_speed.setText(data.getEt_avg_speed());
            et_same_ap_limit.setText(data.getEt_same_ap_limit());
            et_web_open_time.setText(data.getEt_web_open_time());
            et_http_url.setText(getString(R.string.http_test_address));
            et_http_urlname.setText(getString(R.string.baidu_home));
            et_sever_url.setText(data.getEt_sever_url());
            if (data.isTb_rssi()) {
                tb_rssi.setChecked(true);
                ll_rssi.setVisibility(View.VISIBLE);
            } else {
                tb_rssi.setChecked(false);
                ll_rssi.setVisibility(View.GONE);
            }
            if (data.isTb_ping()) {
                tb_ping.setChecked(true);
                ll_ping.setVisibility(View.VISIBLE);
            } else {
                tb_ping.setChecked(false);
                ll_ping.setVisibility(View.GONE);
            }
            if (data.isTb_throughput()) {
                tb_throughput.setChecked(true);
                ll_throughput.setVisibility(View.VISIBLE);
            } else {
                tb_throughput.setChecked(false);
                ll_throughput.setVisibility(View.GONE);
            }
            if (data.isTb_associate()) {
                tb_associate.setChecked(true);
                ll_associate.setVisibility(View.VISIBLE);
            } else {
                tb_associate.setChecked(false);
                ll_associate.setVisibility(View.GONE);
            }
            if (data.isTb_samechannel()) {
                tb_samechannel.setChecked(true);
                ll_samechannel.setVisibility(View.VISIBLE);
            } else {
                tb_samechannel.setChecked(false);
                ll_samechannel.setVisibility(View.GONE);
            }
            if (data.isTb_http()) {
                tb_http.setChecked(true);
                ll_http.setVisibility(View.VISIBLE);
            } else {
                tb_http.setChecked(false);
                ll_http.setVisibility(View.GONE);
            }
            // tb_fenbu has no settings section, so only its checked state is restored.
            if (data.isTb_fenbu()) {
                tb_fenbu.setChecked(true);
            } else {
                tb_fenbu.setChecked(false);
            }
            if (data.isTb_local_sever()) {
                tb_local_sever.setChecked(true);
                ll_local_sever.setVisibility(View.VISIBLE);
            } else {
                tb_local_sever.setChecked(false);
                ll_local_sever.setVisibility(View.GONE);
            }
        } else {
            // The title comes from the tapped row. The loaded object keeps its id, which the title
            // conflict check and updateById both rely on.
            customOneKeyCheckModeStorage = mCustomOneKeyCheckModeCommit.getInfoByTitle(modeTitle);
            et_title.setText(customOneKeyCheckModeStorage.getModeTitle());
            et_intro.setText(customOneKeyCheckModeStorage.getModeIntro());
            et_rssi_base.setText(customOneKeyCheckModeStorage.getEt_rssi_base());
            et_ping_packet_num.setText(customOneKeyCheckModeStorage.getEt_ping_packet_num());
            et_ping_packet_size.setText(customOneKeyCheckModeStorage.getEt_ping_packet_size());
            et_ping_delay.setText(customOneKeyCheckModeStorage.getEt_ping_delay());
            et_ping_loss_rate.setText(customOneKeyCheckModeStorage.getEt_ping_loss_rate());
            et_ping_addr.setText(customOneKeyCheckModeStorage.getEt_ping_addr());
            et_thr_test_times.setText(customOneKeyCheckModeStorage.getEt_thr_test_times());
            et_break_interval.setText(customOneKeyCheckModeStorage.getEt_break_interval());
            et_speed_test_second.setText(customOneKeyCheckModeStorage.getEt_speed_test_second());
            et_ass_test_times.setText(customOneKeyCheckModeStorage.getEt_ass_test_times());
            et_associate_time.setText(customOneKeyCheckModeStorage.getEt_associate_time());
            et_same_ap_rssi.setText(customOneKeyCheckModeStorage.getEt_same_ap_rssi());
            et_rssi_test_times.setText(customOneKeyCheckModeStorage.getEt_rssi_test_times());
            et_avg_speed.setText(customOneKeyCheckModeStorage.getEt_avg_speed());
            et_same_ap_limit.setText(customOneKeyCheckModeStorage.getEt_same_ap_limit());
            et_web_open_time.setText(customOneKeyCheckModeStorage.getEt_web_open_time());
            et_http_url.setText(customOneKeyCheckModeStorage.getEt_http_url());
            et_http_urlname.setText(customOneKeyCheckModeStorage.getEt_http_urlname());
            et_sever_url.setText(customOneKeyCheckModeStorage.getEt_sever_url());
            if (customOneKeyCheckModeStorage.isTb_rssi()) {
                tb_rssi.setChecked(true);
                ll_rssi.setVisibility(View.VISIBLE);
            } else {
                tb_rssi.setChecked(false);
                ll_rssi.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_ping()) {
                tb_ping.setChecked(true);
                ll_ping.setVisibility(View.VISIBLE);
            } else {
                tb_ping.setChecked(false);
                ll_ping.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_throughput()) {
                tb_throughput.setChecked(true);
                ll_throughput.setVisibility(View.VISIBLE);
            } else {
                tb_throughput.setChecked(false);
                ll_throughput.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_associate()) {
                tb_associate.setChecked(true);
                ll_associate.setVisibility(View.VISIBLE);
            } else {
                tb_associate.setChecked(false);
                ll_associate.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_samechannel()) {
                tb_samechannel.setChecked(true);
                ll_samechannel.setVisibility(View.VISIBLE);
            } else {
                tb_samechannel.setChecked(false);
                ll_samechannel.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_http()) {
                tb_http.setChecked(true);
                ll_http.setVisibility(View.VISIBLE);
            } else {
                tb_http.setChecked(false);
                ll_http.setVisibility(View.GONE);
            }
            if (customOneKeyCheckModeStorage.isTb_fenbu()) {
                tb_fenbu.setChecked(true);
            } else {
                tb_fenbu.setChecked(false);
            }
            if (customOneKeyCheckModeStorage.isTb_local_sever()) {
                tb_local_sever.setChecked(true);
                ll_local_sever.setVisibility(View.VISIBLE);
            } else {
                tb_local_sever.setChecked(false);
                ll_local_sever.setVisibility(View.GONE);
            }
        }
        // The dialog is created first and the view, title and buttons are then set on the
        // AlertDialog itself rather than on the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        if (isCreate) {
            dialog.setTitle(getString(R.string.create_custom_mode));
        } else {
            dialog.setTitle(getString(R.string.edit_custom_mode));
        }
        // Any failed check calls CommonUtil.keepOpen and returns so the user can correct the form;
        // success calls CommonUtil.closeDialog. The title checks stop at the first failure, while
        // the section checks gather every message into tips, one per line, before a single
        // snackbar shows them all.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder tips = new StringBuilder();
                        String title = et_title.getText().toString();
                        String intro = et_intro.getText().toString();
                        boolean test = true;
                        if (TextUtils.isEmpty(title)) {
                            Snackbar.make(et_title, getString(R.string.title_empty), Snackbar.LENGTH_LONG).show();
                            CommonUtil.keepOpen(dialog);
                            return;
                        }
                        // A single quote in either the title or the intro is rejected; the
                        // non-short-circuit | evaluates both contains calls but gives the same
                        // result as ||.
                        if (intro.contains("'") | title.contains("'")) {
                            Snackbar.make(et_title, getString(R.string.title_illegal), Snackbar.LENGTH_LONG).show();
                            CommonUtil.keepOpen(dialog);
                            return;
                        }
                        // Title and intro are copied into the object before the remaining checks,
                        // so an edited mode object already carries them even if a later check
                        // keeps the dialog open.
                        customOneKeyCheckModeStorage.setModeTitle(title);
                        customOneKeyCheckModeStorage.setModeIntro(intro);

                        // Each check runs only for an enabled test, so a disabled section may hold
                        // empty or zero values and still pass.
                        if (tb_rssi.isChecked()) {
                            if (TextUtils.isEmpty(et_rssi_test_times.getText().toString())
                                    || Integer.valueOf(et_rssi_test_times.getText().toString()) == 0) {
                                // A newline is added only when tips already has text, so messages
                                // are separated by line breaks without a leading blank line.
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.signal_test_least));
                                test = false;
                            }
                        }

                        if (tb_ping.isChecked()) {
                            if (TextUtils.isEmpty(et_ping_packet_num.getText().toString())
                                    || Integer.valueOf(et_ping_packet_num.getText().toString()) == 0) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.ping_packet_least));
                                test = false;
                            }
                            // parseIntOr falls back to 0, so empty or unparsable text fails the
                            // same way as a small number; "4" fails and "8" passes.
                            if (TextUtils.isEmpty(et_ping_packet_size.getText().toString())
                                    || CommonUtil.parseIntOr(et_ping_packet_size.getText().toString(), 0) < 8) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.ping_packet_least1));
                                test = false;
                            }
                        }

                        // The throughput count must be 1 to 10 and the speed test duration 3 to 10
                        // seconds. A count of 0 adds the "least" message and 12 adds the "most"
                        // message; an empty count adds both, because each of the two conditions
                        // treats empty text as a failure, and the duration field behaves the same
                        // way.
                        if (tb_throughput.isChecked()) {
                            if (TextUtils.isEmpty(et_thr_test_times.getText().toString())
                                    || Integer.valueOf(et_thr_test_times.getText().toString()) == 0) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.throughput_quota_least));
                                test = false;
                            }
                            if (TextUtils.isEmpty(et_thr_test_times.getText().toString())
                                    || Integer.valueOf(et_thr_test_times.getText().toString()) > 10) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.throughput_quota_most));
                                test = false;
                            }
                            if (TextUtils.isEmpty(et_speed_test_second.getText().toString())
                                    || Integer.valueOf(et_speed_test_second.getText().toString()) < 3) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.speed_test_least));
                                test = false;
                            }
                            if (TextUtils.isEmpty(et_speed_test_second.getText().toString())
                                    || Integer.valueOf(et_speed_test_second.getText().toString()) > 10) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.speed_test_most));
                                test = false;
                            }
                        }
                        // The association test needs a nonzero test count.
                        if (tb_associate.isChecked()) {
                            if (TextUtils.isEmpty(et_ass_test_times.getText().toString())
                                    || Integer.valueOf(et_ass_test_times.getText().toString()) == 0) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.correlation_test_least));
                                test = false;
                            }
                        }

                        // Both the HTTP address and its display name must be filled in when the
                        // HTTP test is on.
                        if (tb_http.isChecked()) {
                            if (TextUtils.isEmpty(et_http_url.getText().toString())) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.enter_http_url));
                                test = false;
                            }
                            if (TextUtils.isEmpty(et_http_urlname.getText().toString())) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.enter_http_url1));
                                test = false;
                            }
                        }
                        // A local server needs its URL when its toggle is on.
                        if (tb_local_sever.isChecked()) {
                            if (TextUtils.isEmpty(et_sever_url.getText().toString())) {
                                if (!TextUtils.isEmpty(tips.toString())) {
                                    tips.append("\n");
                                }
                                tips.append(getString(R.string.local_sever_empty));
                                test = false;
                            }
                        }
                        // At least one of the seven test toggles must be on. tb_local_sever is not
                        // among them, so a mode with only the local server toggled on is rejected.
                        if (!tb_rssi.isChecked() && !tb_ping.isChecked() && !tb_throughput.isChecked()
                                && !tb_associate.isChecked() && !tb_samechannel.isChecked() && !tb_http.isChecked()
                                && !tb_fenbu.isChecked()) {
                            tips.append(getString(R.string.project_least));
                            test = false;
                        }
                        if (!test) {
                            Snackbar.make(et_title, tips.toString(), Snackbar.LENGTH_LONG).show();
                            CommonUtil.keepOpen(dialog);
                            return;
                        }

                        // Another stored mode with the same title but a different id blocks the
                        // save. When an existing mode is saved under its own title, the lookup
                        // finds that same mode and the matching ids let it pass.
                        CustomOneKeyCheckMode tempCustomOneKeyCheckMode = mCustomOneKeyCheckModeCommit
                                .getInfoByTitle(customOneKeyCheckModeStorage.getModeTitle());
                        if (tempCustomOneKeyCheckMode != null
                                && tempCustomOneKeyCheckMode.getId() != customOneKeyCheckModeStorage.getId()) {
                            Snackbar.make(et_title, getString(R.string.title_conflict), Snackbar.LENGTH_LONG)
                                    .show();
                            CommonUtil.keepOpen(dialog);
                            return;
                        }
                        // Empty text fields are not written, so the object keeps what it already
                        // held: the stored value when editing, or whatever the new object starts
                        // with when creating.
                        if (!TextUtils.isEmpty(et_rssi_base.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_rssi_base(et_rssi_base.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_ping_packet_num.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_ping_packet_num(et_ping_packet_num.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_ping_packet_size.getText().toString())) {
                            customOneKeyCheckModeStorage
                                    .setEt_ping_packet_size(et_ping_packet_size.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_ping_delay.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_ping_delay(et_ping_delay.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_ping_loss_rate.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_ping_loss_rate(et_ping_loss_rate.getText().toString());
                        }
                        // An empty ping address is stored as the gateway string resource, the same
                        // value a new mode starts with.
                        if (!TextUtils.isEmpty(et_ping_addr.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_ping_addr(et_ping_addr.getText().toString());
                        } else {
                            customOneKeyCheckModeStorage.setEt_ping_addr(getString(R.string.gateway));
                        }
                        if (!TextUtils.isEmpty(et_thr_test_times.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_thr_test_times(et_thr_test_times.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_break_interval.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_break_interval(et_break_interval.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_speed_test_second.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_speed_test_second(et_speed_test_second.getText()
                                    .toString());
                        }
                        if (!TextUtils.isEmpty(et_ass_test_times.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_ass_test_times(et_ass_test_times.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_associate_time.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_associate_time(et_associate_time.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_same_ap_rssi.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_same_ap_rssi(et_same_ap_rssi.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_rssi_test_times.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_rssi_test_times(et_rssi_test_times.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_avg_speed.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_avg_speed(et_avg_speed.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_same_ap_limit.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_same_ap_limit(et_same_ap_limit.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_web_open_time.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_web_open_time(et_web_open_time.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_http_url.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_http_url(et_http_url.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_http_urlname.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_http_urlname(et_http_urlname.getText().toString());
                        }
                        if (!TextUtils.isEmpty(et_sever_url.getText().toString())) {
                            customOneKeyCheckModeStorage.setEt_sever_url(et_sever_url.getText().toString());
                        }
                        // Toggle states are always written, unlike the text fields, so each flag
                        // stored matches what the form showed at save time.
                        customOneKeyCheckModeStorage.setTb_rssi(tb_rssi.isChecked());
                        customOneKeyCheckModeStorage.setTb_ping(tb_ping.isChecked());
                        customOneKeyCheckModeStorage.setTb_throughput(tb_throughput.isChecked());
                        customOneKeyCheckModeStorage.setTb_associate(tb_associate.isChecked());
                        customOneKeyCheckModeStorage.setTb_samechannel(tb_samechannel.isChecked());
                        customOneKeyCheckModeStorage.setTb_http(tb_http.isChecked());
                        customOneKeyCheckModeStorage.setTb_fenbu(tb_fenbu.isChecked());
                        customOneKeyCheckModeStorage.setTb_local_sever(tb_local_sever.isChecked());

                        // New modes are inserted and edited ones updated by id. A negative result
                        // shows the sql_failed message and keeps the dialog open so the user can
                        // try again.
                        long result = isCreate ? mCustomOneKeyCheckModeCommit.insert(customOneKeyCheckModeStorage)
                                : mCustomOneKeyCheckModeCommit.updateById(customOneKeyCheckModeStorage);
                        if (result < 0) {
                            Snackbar.make(et_title, getString(R.string.sql_failed), Snackbar.LENGTH_LONG).show();
                            CommonUtil.keepOpen(dialog);
                        } else {
                            CommonUtil.closeDialog(dialog);
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtil.closeDialog(dialog);
                    }
                });
        // Runs after Save as well as Cancel, so the list reflects whatever was stored and the
        // selection is re-checked against the new list size.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshModeList();
            }
        });

        dialog.show();
    }

    /**
     * Starts a test only when Wi-Fi is available and a mode is selected. The SSID is read back
     * from the label refreshDetail fills, and serverUrl is passed as it stands, null when no
     * server has been resolved yet.
     */
    public void onTestClick(View view) {
        if (!CommonUtil.checkWifiAvailable(mContext)) {
            Snackbar.make(view, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(mMode)) {
            Snackbar.make(view, getString(R.string.must_choose_mode), Snackbar.LENGTH_LONG).show();
            return;
        }
        String ssid = ((TextView) findViewById(R.id.textView_ssid_name)).getText().toString();
        Intent intent = new Intent(WangYouActivity.this, WangYouResultActivity.class);
        intent.putExtra("ssidfortest", ssid);
        intent.putExtra("mode", mMode);
        intent.putExtra("testtype", WYTEST);
        intent.putExtra("serverUrl", serverUrl);
        Log.e(TAG, "serverUrl " + serverUrl);
        startActivity(intent);
    }

    /**
     * The title argument is null because the create branch of onModeClick does not read it.
     */
    public void onCreateModeClick(View view) {
        onModeClick(true, null);
    }

    /**
     * Opens the system Wi-Fi settings; if no activity handles that intent, the failure is only
     * logged. The next onResume shows any connection change made there.
     */
    public void onSwitchClick(View view) {
        Intent oldIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        try {
            startActivity(oldIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ACTION_WIFI_SETTINGS does not exist...");
        }
    }

    /**
     * When Wi-Fi is available it shows the SSID without its surrounding double quotes and the
     * switch label, then refreshes the server; otherwise it hides the SSID, asks the user to
     * connect and relabels the switch text. The server is refreshed only on the available branch.
     */
    private void refreshDetail() {
        if (CommonUtil.checkWifiAvailable(mContext)) {
            mTVSsid.setText(getString(R.string.current_SSID));
            mTVSsidName.setVisibility(View.VISIBLE);
            mTVSsidName.setText(WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()));

            mTVSwitch.setText(getString(R.string.switch_str));
            refreshServer();
        } else {
            mTVSsid.setText(getString(R.string.please_connect_wifi));
            mTVSsidName.setVisibility(View.GONE);
            mTVSwitch.setText(getString(R.string.connect));
        }
    }

    /**
     * While the lookup is still initialising, the progress dialog is shown with the optimising
     * message and checkServer waits for the result in the background; otherwise the current
     * selection is shown at once.
     */
    private void refreshServer() {
        if (SpeedTestLookup.getInstance().isIniting()) {
            pDialog.setMessage(getString(R.string.is_optimize_server));
            pDialog.show();
            checkServer();
        } else {
            refreshServerName();
        }
    }

    /**
     * An interrupted sleep does not advance i, so interruptions make the wait longer than the
     * nominal total. After the loop, whether the lookup finished or the wait ran out, the outcome
     * depends only on whether a selected server JSON exists, and it goes to mHandler because only
     * the main thread may update the views.
     */
    private void checkServer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // wait up to 20 * 500 ms for the server lookup to finish
                int i = 0;
                while ((i < 20) && (SpeedTestLookup.getInstance().isIniting())) {
                    try {
                        Thread.sleep(500);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String json = CommonUtil.getSelectServerJson(mContext);
                if (TextUtils.isEmpty(json)) {
                    mHandler.sendEmptyMessage(SERVER_INIT_ERROR);
                } else {
                    mHandler.sendEmptyMessage(SERVER_INIT_FINISH);
                }
            }
        }).start();
    }

    /**
     * Reloads every mode and rebuilds the row maps. mIndex is reset to 0 when it points past the
     * end: with 3 modes and mIndex 5, 5 > 2 gives 0. With no modes, 0 > -1 also resets it, no row
     * is added and mMode stays empty, so onTestClick refuses to run.
     */
    private void refreshModeList() {
        // 手动刷新列表
        mModeList = mCustomOneKeyCheckModeCommit.getAllInfo();
        mModeMaplist.clear();
        // The adapter is told of the emptied list before it is refilled, and again once the new
        // rows are added.
        mAdapterWangyouCustomModeList.notifyDataSetChanged();
        Map<String, Object> listMap = null;
        mMode = "";
        if (mIndex > mModeList.size() - 1) {
            mIndex = 0;
        }
        int i = 0;
        for (CustomOneKeyCheckMode customOneKeyCheckMode : mModeList) {
            listMap = new HashMap<String, Object>();
            listMap.put("tv_command", customOneKeyCheckMode.getModeTitle());
            listMap.put("tv_intro", customOneKeyCheckMode.getModeIntro());
            // Exactly one row, the one at mIndex, gets the selected drawable, and mMode records
            // its title; every other row stores 0 for "iv_selected".
            if (i == mIndex) {
                listMap.put("iv_selected", R.drawable.selected);
                mMode = customOneKeyCheckMode.getModeTitle();
            } else {
                listMap.put("iv_selected", 0);
            }
            i++;
            mModeMaplist.add(listMap);
        }
        mAdapterWangyouCustomModeList.notifyDataSetChanged();
    }

    /**
     * Only logs the removal; it neither rebuilds the list nor changes mIndex or mMode.
     */
    @Override
    public void onRemoveItemListener(int position) {
        Log.d(TAG, "onRemoveItemListener");
    }
}
