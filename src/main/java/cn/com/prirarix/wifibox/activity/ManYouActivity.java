/*
 * Settings screen for a Wi-Fi ping test. It shows the connected SSID and lets the user pick a ping
 * target, an interval and a packet size, then launches ManYouTestActivity with those values.
 * Interval and packet size are loaded from ManyouSettingData in onCreate and written back by
 * saveSetting, both before the test screen starts and whenever the activity finishes. onResume
 * registers a Wi-Fi broadcast receiver that onPause unregisters, and each Wi-Fi or network state
 * change reruns refreshDetail to rebuild the SSID label and the target spinner. A first back press
 * is refused while checkok rejects either numeric field.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.ManyouSettingData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

/**
 * IPing 设置界面 可以设置 两次ping的 时间间隔
 */
public class ManYouActivity extends PermissionMgrActivity implements
        View.OnClickListener {
    /**
     * Ping target text. It holds the HTML-styled gateway label, the test address picked in the
     * dialog, or free text typed by the user, and onTestClick turns it into the address it sends.
     */
    private EditText mETText;
    /**
     * Interval in seconds, kept as text. It is loaded from saved settings, replaced by onModeClick
     * and validated by checkok.
     */
    private TextView mETPingInterval;
    /**
     * Packet size in bytes, kept as text. It is loaded from saved settings, replaced by
     * onbyteclick and validated by checkok.
     */
    private TextView mETPacketSize;

    /**
     * Shown and hidden together with mTVTips as the help overlay.
     */
    private ImageView mIVLoudou;


    /**
     * Target resolved in onTestClick and passed to the test screen as the "pingAddr" extra.
     */
    private String address;
    private Context mContext;

    /**
     * Reassigned in onCreate and refreshDetail, each time from the application context's Wi-Fi
     * service.
     */
    private WifiManager mWifiManager;

    private ImageButton mIBHelp;

    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private WifiStateReceiver mWifiStateReceiver;

    private TextView mTVSsid;

    private TextView mTVSsidName;

    private Spinner mSpinner;

    private LinearLayout mLLPingAddr;

    private TextView mTVSwitch;

    private RelativeLayout mRLManyou;

    private TextView mTVTips;

    private TextView mTVHelp;

    /**
     * Gateway IPv4 text taken from the current DHCP lease when the screen is created.
     */
    private String gateway;

    /**
     * Gateway with a coloured label prefix as HTML markup. onClick reuses it, so the dialog item
     * and the text field show the same label.
     */
    private String gatewayText;

    private ProgressDialog m_pDialog;

    /**
     * Saved custom ping URL, shown as the third spinner entry.
     */
    private String customAddr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manyou);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mETText = (EditText) findViewById(R.id.et_text);

        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // DhcpInfo gives the gateway as an int, and ClassPathResource.intToIp turns it into dotted
        // text.
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        gateway = ClassPathResource.intToIp(dhcpInfo.gateway);
        gatewayText = "<font color='#3BB86F'>[网关]</font>" + gateway;
        String englishGatewayText;
        // Chooses the label language. gatewayText is overwritten in the English branch so the
        // later dialog uses the same wording as the field.
        if (LanguageUtil.isZh(getApplicationContext())) {
            mETText.setText(Html.fromHtml(gatewayText));
        } else {
            englishGatewayText = "<font color='#3BB86F'>[gateway]</font>" + gateway;
            gatewayText = englishGatewayText;
            mETText.setText(Html.fromHtml(englishGatewayText));
        }

        // The clear icon opens the target dialog in onClick. It is the only view in onCreate that
        // uses this activity as its click listener.
        ImageView clear = (ImageView) findViewById(R.id.iv_value);
        clear.setOnClickListener(this);


        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Set ProgressDialog Indeterminate
        m_pDialog.setIndeterminate(false);
        // Set ProgressDialog Cancelable True
        m_pDialog.setCancelable(true);

        // Text fields start from the stored values, but the dialog index fields below stay at 0.
        ManyouSettingData manyouSettingData = new ManyouSettingData().readData(this);
        mETPingInterval = (TextView) findViewById(R.id.et_ping_interval);
        mETPingInterval.setText(manyouSettingData.getEt_ping_interval());

        mETPacketSize = (TextView) findViewById(R.id.et_packet_size);
        mETPacketSize.setText(manyouSettingData.getEt_packet_size());

        mContext = this;
        mWifiStateReceiver = new WifiStateReceiver();


        mTVSsid = (TextView) findViewById(R.id.textView_ssid);
        mTVSsidName = (TextView) findViewById(R.id.textView_ssid_name);
        mTVSwitch = (TextView) findViewById(R.id.textView_switch);

        mRLManyou = (RelativeLayout) findViewById(R.id.rl_manyou);
        // Tapping the container hides the help overlay, and the help text or button shows it.
        // mIVLoudou and mTVTips are assigned further down, but the listeners only run on a click
        // after onCreate has set them.
        mRLManyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIVLoudou.setVisibility(View.GONE);
                mTVTips.setVisibility(View.GONE);
            }
        });
        mTVTips = (TextView) findViewById(R.id.tv_manyoutips);
        mIVLoudou = (ImageView) findViewById(R.id.iv_loudou);
        mTVHelp = (TextView) findViewById(R.id.tv_manyouhelp);
        mTVHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIVLoudou.setVisibility(View.VISIBLE);
                mTVTips.setVisibility(View.VISIBLE);
            }
        });
        mIBHelp = (ImageButton) findViewById(R.id.ib_manyouhelp);
        mIBHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIVLoudou.setVisibility(View.VISIBLE);
                mTVTips.setVisibility(View.VISIBLE);
            }
        });


        mLLPingAddr = (LinearLayout) findViewById(R.id.ll_pingAddr);
        mSpinner = (Spinner) findViewById(R.id.spinner_pingAddr);
        // Persists the chosen index under MANYOU_PINGADDR_ID. The index follows the adapter order
        // built in refreshDetail: 0 gateway, 1 test address, 2 custom.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DefaultSaveData defaultSaveData = new DefaultSaveData();
                defaultSaveData.writeIntData(ManYouActivity.this, position, "MANYOU_PINGADDR_ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiManager = wifiManager;
        // A disabled radio only gets an information dialog. The screen still finishes loading.
        if (!wifiManager.isWifiEnabled()) {
            new AlertDialog.Builder(mContext).setTitle(getString(R.string.caption)).setMessage(
                    getString(R.string.open_wifi)).setPositiveButton(
                    getString(R.string.ok), null).show();

        }

    }


    /**
     * Two-item target dialog. Html.fromHtml(gatewayText) + "" drops the markup so the item shows
     * plain text. Choosing item 0 puts the styled label back in the field, and item 1 writes the
     * plain test address. pingAdressRecord keeps the checked item across openings.
     */
    @Override
    public void onClick(View v) {
        final String items[] = new String[]{Html.fromHtml(gatewayText) + "", getString(R.string.baidu_address)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ManYouActivity.this).setTitle(getString(R.string.Please_select_ping_adress))
                .setSingleChoiceItems(items, pingAdressRecord, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pingAdressRecord = which;
                        switch (which) {
                            case 0:
                                mETText.setText(Html.fromHtml(gatewayText));
                                break;
                            case 1:
                                mETText.setText(items[1]);
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Last chosen interval index. Like the two fields below it starts at 0, so the first opening
     * checks the first item even when the saved text differs.
     */
    private int record = 0;

    /**
     * Last chosen ping target index in the onClick dialog.
     */
    private int pingAdressRecord = 0;

    /**
     * Last chosen packet size index in the onbyteclick dialog.
     */
    private int byteRecord = 0;

    /**
     * Interval dialog. The chosen index maps to one more second, e.g. which 2 writes "3", so every
     * option is within checkok's 0.2 second minimum.
     */
    public void onModeClick(View view) {
        final String items[] = new String[]{getString(R.string.seconds1), getString(R.string.seconds2),
                getString(R.string.seconds3), getString(R.string.seconds4), getString(R.string.seconds5)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ManYouActivity.this).setTitle(getString(R.string.Please_select_time_interval)).setSingleChoiceItems(items, record,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        record = which;
                        switch (which) {
                            case 0:
                                mETPingInterval.setText("1");
                                break;
                            case 1:
                                mETPingInterval.setText("2");
                                break;
                            case 2:
                                mETPingInterval.setText("3");
                                break;
                            case 3:
                                mETPingInterval.setText("4");
                                break;
                            case 4:
                                mETPingInterval.setText("5");
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Packet size dialog mapping index 0 to 3 onto 16, 32, 64 and 128 bytes. For example, which 3
     * writes "128", which is inside checkok's 8 to 65500 range.
     */
    public void onbyteclick(View view) {
        final String byteItems[] = new String[]{getString(R.string.bytes16), getString(R.string.bytes32),
                getString(R.string.bytes64), getString(R.string.bytes128)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ManYouActivity.this).setTitle(getString(R.string.Please_select_byte_size)).setSingleChoiceItems(byteItems, byteRecord,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        byteRecord = which;
                        switch (which) {
                            case 0:
                                mETPacketSize.setText("16");
                                break;
                            case 1:
                                mETPacketSize.setText("32");
                                break;
                            case 2:
                                mETPacketSize.setText("64");
                                break;
                            case 3:
                                mETPacketSize.setText("128");
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();

        ManyouSettingData manyouSettingData = new ManyouSettingData().readData(getApplicationContext());

        manyouSettingData.setEt_packet_size(mETPacketSize.getText().toString());

    }


    /**
     * Handler for the Test button. Resolves the ping address and opens the
     * ping test screen.
     *
     * @param view the clicked view, used to anchor the Snackbar
     */
    public void onTestClick(View view) {
        // Without a usable Wi-Fi connection nothing is resolved or saved. The Snackbar is anchored
        // to the clicked view.
        if (!CommonUtil.checkWifiAvailable(mContext)) {
            Snackbar.make(view, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
            return;
        }

        String s = String.valueOf(mETText.getText());

        if (s.contains(getString(R.string.http_test_address))) {
            address = getString(R.string.http_test_address);
        } else if (s.equals(getString(R.string.personal))) {
            address = getString(R.string.personal);
        } else if (s.contains(getString(R.string.gateway))) {
            address = ClassPathResource.intToIp(mWifiManager.getDhcpInfo().gateway);
        } else {
            address = String.valueOf(mETText.getText());
        }

        // The empty check runs after resolution. Empty text shows a toast and starts nothing.
        if (s.equals("")) {
            Toast.makeText(this, getString(R.string.no_input_Ping),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, ManYouTestActivity.class);
            // The interval and SSID are read from the visible labels at click time, not from the
            // saved settings.
            i.putExtra("interval", mETPingInterval.getText().toString());
            i.putExtra("pingAddr", address);
            i.putExtra("ssid", mTVSsidName.getText());
            saveSetting();
            startActivity(i);
        }

    }


    /**
     * Handler for the switch label. Opens the system Wi-Fi settings.
     *
     * @param view Unused
     */
    public void onSwitchClick(View view) {
        startActivity((new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    /**
     * Home calls finish() directly, so it skips the checkok gate used for the back key, though
     * finish still saves. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_history:
                startActivity(new Intent(this, ManyouHistoryActivity.class));
                break;
        }

        return false;
    }


    /**
     * Permissions and location service are checked on each resume. Registering and refreshing here
     * updates the screen on return from the system settings opened by onSwitchClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        CommonUtil.checkLocationService(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mWifiStateReceiver, filter);

        refreshDetail();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver that onResume registered.
        super.onPause();
        UmengUtils.onPause(this);
        unregisterReceiver(mWifiStateReceiver);
    }


    /**
     * Rebuilds the connection area from current Wi-Fi state. When connected it shows the unquoted
     * SSID and a fresh three-entry target spinner and restores the saved index. Otherwise it shows
     * a connect prompt and hides the SSID and target row.
     */
    private void refreshDetail() {


        if (CommonUtil.checkWifiAvailable(mContext)) {
            mTVSsid.setText(getString(R.string.current_SSID));
            mTVSsidName.setVisibility(View.VISIBLE);
            mTVSsidName.setText(WifiUtil.removeDoubleQuotes(mWifiManager
                    .getConnectionInfo().getSSID()));
            mLLPingAddr.setVisibility(View.VISIBLE);

            mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Entry order fixes the indexes that the spinner listener saves, so reordering these
            // adds would change what a stored index selects.
            spinnerAdapter.add(
                    "[" + getString(R.string.gateway) + "]" + ClassPathResource.intToIp(mWifiManager.getDhcpInfo().gateway));
            spinnerAdapter.add("[" + getString(R.string.baidu_text) + "]" + getString(R.string.http_test_address));//百度

            ManyouSettingData manyouSettingData = new ManyouSettingData().readData(this);
            // Re-read on each refresh so a custom URL saved elsewhere appears when the screen
            // returns.
            customAddr = manyouSettingData.getEt_ping_url();
            spinnerAdapter.add("[" + getString(R.string.custom) + "]" + customAddr);//自定义

            mSpinner.setAdapter(spinnerAdapter);

            DefaultSaveData defaultSaveData = new DefaultSaveData();
            // Selects the index the spinner listener last stored.
            int iconId = defaultSaveData.readIntData(this, "MANYOU_PINGADDR_ID");
            mSpinner.setSelection(iconId);


        } else {
            // Not connected: the target row is hidden along with the SSID name.
            mTVSsid.setText(getString(R.string.please_connect_wifi));
            mTVSsidName.setVisibility(View.GONE);
            mLLPingAddr.setVisibility(View.GONE);
        }
    }


    /**
     * Both registered actions lead to the same full refresh. Because it is registered without a
     * handler, onReceive runs on the main thread, where touching the views is allowed.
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


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a child view land here. This hides the keyboard for both value
        // fields before normal handling.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mETPingInterval.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(mETPacketSize.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Validates both fields and collects one message per failure. For example, interval "0.1" and
     * size "70000" fail both checks, giving two lines in one dialog and a false result. It returns
     * true only when both pass.
     */
    protected boolean checkok() {
        StringBuilder sb = new StringBuilder();
        boolean check = true;

        // isEmpty is tested first, so Float.valueOf is never given empty text. An interval of
        // exactly 0.2 passes.
        if (TextUtils.isEmpty(mETPingInterval.getText().toString()) || Float.valueOf(mETPingInterval.getText().toString()) < 0.2f) {
            check = false;
            // A newline is added only when a message already exists. The first failure therefore
            // starts the text without a blank line.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(getString(R.string.ping_least_unterval) + 0.2f + getString(R.string.second));
        }

        // Empty text is rejected before parsing. 8 and 65500 themselves pass.
        if (TextUtils.isEmpty(mETPacketSize.getText().toString()) || Integer.valueOf(mETPacketSize.getText().toString()) < 8 || Integer.valueOf(mETPacketSize.getText().toString()) > 65500) {
            check = false;
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(getString(R.string.valid_data_range) + 8 + " ~ " + 65500);
        }
        if (!check) {
            // Only warns. The caller decides what to block based on the returned value.
            new AlertDialog.Builder(this).setTitle(getString(R.string.atten)).setMessage(
                    sb.toString()).setPositiveButton(
                    getString(R.string.ok), null).show();
        }
        return check;
    }

    /**
     * Saves the interval and packet size on every close.
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(). The activity is still a usable Context at this point, so the
        // write still succeeds.
        saveSetting();
    }

    /**
     * Saves the interval and packet size, on close and before the test screen reads them. The
     * stored settings are read first so other saved fields, such as the custom ping URL, are
     * written back unchanged. An empty field keeps its previously stored value.
     */
    private void saveSetting() {
        ManyouSettingData dataBean = new ManyouSettingData().readData(this);
        if (!TextUtils.isEmpty(mETPingInterval.getText().toString())) {
            dataBean.setEt_ping_interval(mETPingInterval.getText().toString());
        }
        if (!TextUtils.isEmpty(mETPacketSize.getText().toString())) {
            dataBean.setEt_packet_size(mETPacketSize.getText().toString());
        }
        dataBean.writeData(this, dataBean);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监视back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!checkok()) {
                // Consuming the key keeps the activity open while the warning dialog shows. Valid
                // input falls through to default handling, which finishes the activity and so
                // saves.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
