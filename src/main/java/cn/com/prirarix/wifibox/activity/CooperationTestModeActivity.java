/*
 * Shows one project's joint-test modes as a list, lets the user choose between the first two rows
 * and edit the second, and stores the chosen config when the screen closes. onResume, list clicks
 * and every dismissed dialog call syncModes, which hides the list behind a sync text and asks
 * ProjectUtil for the modes. The Handler given to ProjectUtil treats message 45 as the reply:
 * procModeInfo reads customEnable into mIndex and rebuilds the list through refreshModeList and
 * parseModeList. Message 46 repeats the request after one second. finish hands mWifiCheckConfig to
 * WifiCheckConfig.setConfigForCooperation.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterCooperationTestModeItem;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联调的情景列表界面
 *
 */

public class CooperationTestModeActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Stays null until refreshModeList runs, and list clicks and onModeClick index into it, so
     * they rely on a mode reply having arrived first.
     */
    private List<WifiCheckConfig> wifiCheckConfigList;

    /**
     * Config of the selected row, replaced on each reply and each click; finish saves it when it
     * is non-null.
     */
    private WifiCheckConfig mWifiCheckConfig;

    private ListView mListView;
    private AdapterCooperationTestModeItem adapterListModeItem;

    private Context mContext;

    private ProjectUtil mProjectUtil;
    private String mProjectId;
    private String mProjectName;
    private TextView mTVSync;
    private ProgressDialog mProgressDialog;

    /**
     * Selected row, where 0 is the first mode and 1 the custom one; each reply resets it from
     * customEnable, and it is passed to the adapter's constructor.
     */
    private int mIndex = 0;

    /**
     * Built in a field initializer, so it is tied to the looper of the thread creating the
     * activity, the main thread; only what codes 45 and 46 are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // modes fetched successfully
                case 45:
                    // obj must be a String with the JSON object procModeInfo parses, otherwise the
                    // cast throws.
                    String modeInfo = (String) msg.obj;
                    procModeInfo(modeInfo);
                    break;

                // fetching modes failed, retry
                case 46:
                    // Resends the same request a second later, with the same project id and name,
                    // while the screen is still open.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isDestroyed needs API 17; the check keeps a late retry from touching
                            // the views of a closed screen.
                            if (!isFinishing() && !isDestroyed()) {
                                syncModes();
                            }
                        }
                    }, 1000);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // The up arrow goes through finish, so leaving this way also stores the selected config.
        if (menuId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_test_mode);
        // The extras must carry projectId and projectName, since both are reused for every request
        // this screen makes; getExtras gives null for an intent with no extras.
        Bundle bundle = getIntent().getExtras();
        mProjectId = bundle.getString("projectId");
        mProjectName = bundle.getString("projectName");

        // mHandler goes to ProjectUtil, and this screen reacts to results only through messages 45
        // and 46 on it.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);

        // initView has to run before onResume, because syncModes touches mTVSync and mListView.
        initActionBar();
        initData();
        initView();
    }

    private void initData() {
        // Activity context that parseModeList and finish later pass to WifiCheckConfig.
        mContext = CooperationTestModeActivity.this;
        mIndex = 0;
    }

    private void initView() {

        mTVSync = (TextView) findViewById(R.id.textView_sync);

        mListView = (ListView) findViewById(R.id.mode_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        // The spinner is built so that neither back nor an outside touch can cancel it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void onListItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {
        mIndex = position;
        // Only row 1 selects the custom mode; every other position falls back to config 0 and
        // sends "0", so tapping row 3 still picks config 0.
        if (position == 1) {
            mWifiCheckConfig = wifiCheckConfigList.get(1);
            mProjectUtil.customModeEnable(this.mProjectId, "1");
        } else {
            mWifiCheckConfig = wifiCheckConfigList.get(0);
            mProjectUtil.customModeEnable(this.mProjectId, "0");
        }
        // Refetches so the list follows the server after the change; the reply's customEnable
        // overwrites mIndex again.
        syncModes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the modes are fetched afresh each time.
        CommonUtil.checkLocationService(CooperationTestModeActivity.this);
        syncModes();
    }

    private void syncModes() {
        Log.d(TAG, "syncModes...");
        // The list stays hidden until refreshModeList shows it, and after a failed request it
        // stays hidden while message 46 retries.
        mTVSync.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mProjectUtil.getModes(mProjectId, mProjectName);
    }

    private void procModeInfo(final String modeInfo) {
        // Expects the keys modes and customEnable; getString gives null for a missing key, and the
        // equals call below would then throw.
        JSONObject msgJSON = JSONObject.parseObject(modeInfo);
        String modes = msgJSON.getString("modes");
        String customEnable = msgJSON.getString("customEnable");

        Context context = getApplicationContext();
        modes = CommonUtil.decrpAndUncomMsg(context, modes);
        JSONArray modeArray = JSONArray.parseArray(modes);
        // The server's flag decides the selection: "1" selects row 1 and anything else row 0,
        // overriding any row picked locally.
        if (customEnable.equals("1")) {
            mIndex = 1;
            refreshModeList(modeArray);
        } else {
            mIndex = 0;
            refreshModeList(modeArray);
        }
    }

    /**
     * 点击打开菜单弹框操作
     *
     * @param index
     */
    public void onModeClick(final int index) {

        // Row 0 opens read-only with only Cancel; every other row also gets Save, which checks the
        // fields and sends the edited config.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final View linearLayout = inflater.inflate(R.layout.dialog_custom_cooperation_mode, null);

        //获取UI控件
        final EditText et_title = (EditText) linearLayout.findViewById(R.id.editText_mode_name);
        final EditText et_intro = (EditText) linearLayout.findViewById(R.id.editText_mode_intro);
        final EditText et_rssi_base = (EditText) linearLayout.findViewById(R.id.et_rssi_base);
        final EditText et_ping_packet_size = (EditText) linearLayout.findViewById(R.id.et_ping_packet_size);
        final EditText et_ping_delay = (EditText) linearLayout.findViewById(R.id.et_ping_delay);
        final EditText et_ping_loss_rate = (EditText) linearLayout.findViewById(R.id.et_ping_loss_rate);
        final EditText et_associate_time = (EditText) linearLayout.findViewById(R.id.et_associate_time);
        final EditText et_same_ap_rssi = (EditText) linearLayout.findViewById(R.id.et_same_ap_rssi);
        final EditText et_same_ap_limit = (EditText) linearLayout.findViewById(R.id.et_same_ap_limit);
        final EditText et_avg_speed_down = (EditText) linearLayout.findViewById(R.id.et_avg_speed_down);
        final EditText et_web_open_time = (EditText) linearLayout.findViewById(R.id.et_web_open_time);
        final EditText et_app_url = (EditText) linearLayout.findViewById(R.id.et_app_download_url);
        final LinearLayout ll_app_download = (LinearLayout) linearLayout.findViewById(R.id.ll_app_download);
        final ToggleButton tb_app_download = (ToggleButton) linearLayout.findViewById(R.id.tb_app_download);
        tb_app_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ll_app_download.setVisibility(View.VISIBLE);
                }else{
                    ll_app_download.setVisibility(View.GONE);
                }
            }
        });

        //获取历史数据
        final WifiCheckConfig config = wifiCheckConfigList.get(index);
        et_title.setText(config.getmModeName());
        et_intro.setText(config.getmModeIntro());
        int rssi_thr = config.getmTestParamSignalThr();
        // Signal thresholds are stored as negatives and shown as positives: a stored -70 appears
        // as 70, and Save negates it back.
        rssi_thr = 0 - rssi_thr;
        //显示信号强度强度绝对值
        et_rssi_base.setText(String.valueOf(rssi_thr));
        et_ping_delay.setText(String.valueOf(config.getmTestParamPingDelay()));
        et_ping_loss_rate.setText(String.valueOf(config.getmTestParamPingLossRate()));
        et_avg_speed_down.setText(String.valueOf(config.getmTestParamSpeedTestDownloadThr()));
        et_associate_time.setText(String.valueOf(config.getmTestParamAssocTimeThr()));
        //显示同频强度强度绝对值
        et_same_ap_rssi.setText(String.valueOf(0-config.getmTestParamSameFreqRssiThr()));
        et_same_ap_limit.setText(String.valueOf(config.getmTestParamSameFreqThr()));
        et_web_open_time.setText(String.valueOf(config.getmTestParamWebDelay()));
        // String.valueOf turns a null URL into the text "null", so the field is not empty in that
        // case.
        et_app_url.setText(String.valueOf(config.getmTestParamAppDownloadUrl()));
        if(config.ismTestParamAppDownload()){
            tb_app_download.setChecked(true);
            ll_app_download.setVisibility(View.VISIBLE);
        }else{
            tb_app_download.setChecked(false);
            ll_app_download.setVisibility(View.GONE);
        }

        // Save edits the config object held in the list itself, not a copy made here.
        AlertDialog customDialog = new AlertDialog.Builder(this).create();
        customDialog.setView(linearLayout);
        if (index == 0) {
            customDialog.setTitle(getString(R.string.check_mode));
        } else {
            customDialog.setTitle(getString(R.string.edit_custom_mode));
            customDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuilder msg = new StringBuilder();
                    boolean success = true;

                    String modeTitle = et_title.getText().toString();
                    String modeIntro = et_intro.getText().toString();
                    // An empty title rejects the whole form, but name and intro are written to
                    // config before the other checks, so they stay in memory even when a later
                    // check fails.
                    if (!TextUtils.isEmpty(modeTitle)) {
                        config.setmModeName(modeTitle);
                        config.setmModeIntro(modeIntro);
                        // Packet size must parse to at least 8, with 0 as the fallback, so both
                        // "5" and "abc" fail.
                        if (TextUtils.isEmpty(et_ping_packet_size.getText().toString()) || CommonUtil.parseIntOr(et_ping_packet_size.getText().toString(), 0) < 8) {
                            // Messages are joined with newlines so that several failures show in
                            // one Snackbar.
                            if (!TextUtils.isEmpty(msg.toString())) msg.append("\n");
                            msg.append(getString(R.string.ping_packet_least1));
                            success = false;
                        }
                        if (TextUtils.isEmpty(et_app_url.getText().toString())) {
                            if (!TextUtils.isEmpty(msg.toString())) msg.append("\n");
                            msg.append(getString(R.string.enter_http_url));
                            success = false;
                        }
                        if (!success) {
                            Snackbar.make(et_title, msg.toString(), Snackbar.LENGTH_LONG).show();
                            CommonUtil.keepOpen(dialog);
                        } else {
                            // An empty field keeps the stored value; non-empty ones go through
                            // Integer or Float parsing, which throw on text that does not parse.
                            if (!TextUtils.isEmpty(et_rssi_base.getText().toString())) {
                                // An entered 70 is stored as -70, undoing the sign flip used for
                                // display.
                                config.setmTestParamSignalThr(0 - Integer.parseInt(et_rssi_base.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_ping_packet_size.getText().toString())) {
                                config.setmTestParamPingBytes(Integer.parseInt(et_ping_packet_size.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_ping_delay.getText().toString())) {
                                config.setmTestParamPingDelay(Float.parseFloat(et_ping_delay.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_ping_loss_rate.getText().toString())) {
                                config.setmTestParamPingLossRate(Float.parseFloat(et_ping_loss_rate.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_associate_time.getText().toString())) {
                                config.setmTestParamAssocTimeThr(Integer.parseInt(et_associate_time.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_same_ap_rssi.getText().toString())) {
                                config.setmTestParamSameFreqRssiThr(0 - Integer.parseInt(et_same_ap_rssi.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_same_ap_limit.getText().toString())) {
                                config.setmTestParamSameFreqThr(Integer.parseInt(et_same_ap_limit.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_avg_speed_down.getText().toString())) {
                                config.setmTestParamSpeedTestDownloadThr(Float.parseFloat(et_avg_speed_down.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_web_open_time.getText().toString())) {
                                config.setmTestParamWebDelay(Integer.parseInt(et_web_open_time.getText().toString()));
                            }
                            if (!TextUtils.isEmpty(et_app_url.getText().toString())) {
                                config.setmTestParamAppDownloadUrl(et_app_url.getText().toString());
                            }
                            // The toggle is saved on every successful Save, unlike the text
                            // fields, which are skipped when empty.
                            config.setmTestParamAppDownload(tb_app_download.isChecked());
                            // Sends the edited config; the dismiss listener then calls syncModes,
                            // which reloads the modes from the server.
                            mProjectUtil.modifyCustomMode(mProjectId, mProjectName, config);
                        }
                    } else {
                        Snackbar.make(et_title, getString(R.string.title_empty), Snackbar.LENGTH_LONG).show();
                        CommonUtil.keepOpen(dialog);
                    }
                }
            });
        }
        customDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CommonUtil.closeDialog(dialog);
            }
        });

        // Runs whenever the dialog is dismissed, so closing it reloads the modes.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                syncModes();
            }
        });

        customDialog.show();
    }

    private void refreshModeList(JSONArray modeArray) {
        // mIndex must be a valid position: a reply with fewer than mIndex + 1 modes makes get
        // throw.
        this.wifiCheckConfigList = parseModeList(modeArray);
        mWifiCheckConfig = wifiCheckConfigList.get(mIndex);

        // A new adapter is built for each reply, with mIndex as the row it is given.
        adapterListModeItem = new AdapterCooperationTestModeItem(
                getApplicationContext(), this.wifiCheckConfigList, mIndex);
        // Each "more" tap builds a new popup anchored to the tapped view. Its x offset is -(popup
        // width - half the anchor width), so a 300px popup on a 100px anchor starts 250px before
        // the anchor's start and ends at the anchor's middle.
        adapterListModeItem.setOnItemMoreClickListener(new AdapterCooperationTestModeItem.onItemMoreListener() {
            @Override
            public void onMoreClick(View v, final int position) {
                //点击弹框按钮
                View view = getLayoutInflater().inflate(R.layout.mode_more_pop_window, null);

                //获取view对象
                TextView tv_check_mode = (TextView) view.findViewById(R.id.tv_check_mode);
                // The custom row relabels the entry as editing; other rows keep the layout's
                // default text.
                if (position == 1) {
                    tv_check_mode.setText(R.string.edit_custom_mode);
                }
                //去掉删除功能
                TextView tv_delete_mode = (TextView) view.findViewById(R.id.tv_delete_mode);
                tv_delete_mode.setVisibility(View.GONE);

                //创建popupWindow对象
                final PopupWindow popupWindow = new PopupWindow(view,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);

                //获取popupWindow里的view的宽高，内容显示
                popupWindow.getContentView().measure(
                        makeDropDownMeasureSpec(popupWindow.getWidth()),
                        makeDropDownMeasureSpec(popupWindow.getHeight()));

                //查看点击的条目的对象信息
                tv_check_mode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the dialog for the tapped row, then closes the popup.
                        CooperationTestModeActivity.this.onModeClick(position);
                        popupWindow.dismiss();
                    }
                });

                // setElevation exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    popupWindow.setElevation(2);
                }
                //设置动画
                popupWindow.setAnimationStyle(R.style.popup_window_anim);
                //设置背景
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                //获取焦点
                popupWindow.setFocusable(true);
                //点击外部消失，设置此属性，一定要设置点击外部的背景颜色
                popupWindow.setOutsideTouchable(true);
                //刷新状态
                popupWindow.update();
                //设置显示位置
                PopupWindowCompat.showAsDropDown(popupWindow, v,
                        -(popupWindow.getContentView().getMeasuredWidth() - v.getWidth() / 2),
                        0, Gravity.START);
            }
        });
        mListView.setAdapter(adapterListModeItem);
        // Swaps the sync text back for the list, ending the state set by syncModes.
        mTVSync.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes one config per array entry, starting from newConfigForCooperation and overwriting it
     * from the nested objects rssi, ping, web, speed, freq and assoc, each read as a string and
     * parsed again. getInteger results are unboxed into int, so a missing numeric key throws.
     */
    private List<WifiCheckConfig> parseModeList(JSONArray modeArray) {
        List<WifiCheckConfig> wifiCheckConfigList = new ArrayList<WifiCheckConfig>();
        for (int i = 0; i < modeArray.size(); ++i) {
            JSONObject modeObj = modeArray.getJSONObject(i);
            WifiCheckConfig config = WifiCheckConfig.newConfigForCooperation(mContext);

            String rssiJSON = modeObj.getString("rssi");
            JSONObject rssiObj = JSONObject.parseObject(rssiJSON);
            int thr = rssiObj.getInteger("thr");
            config.setmTestParamSignalThr(thr);

            String pingJSON = modeObj.getString("ping");
            JSONObject pingObj = JSONObject.parseObject(pingJSON);
            int bytes = pingObj.getInteger("bytes");
            int pkts = pingObj.getInteger("pkts");
            // thr is reused: first the signal threshold, here the ping delay, later the web delay.
            thr = pingObj.getInteger("thr");
            int loss = pingObj.getInteger("loss");

            JSONArray pingAddrArray = pingObj.getJSONArray("addr");
            // addr is optional; without it the config keeps the addresses newConfigForCooperation
            // gave it.
            if (pingAddrArray != null) {
                List<String> addrList = new ArrayList<>();
                for (int j = 0; j < pingAddrArray.size(); j++) {
                    JSONObject addr = pingAddrArray.getJSONObject(j);
                    addrList.add(addr.getString("ip"));
                }
                config.setmTestParamPingAddr(addrList);
            }

            config.setmTestParamPingBytes(bytes);
            config.setmTestParamPingTimes(pkts);
            config.setmTestParamPingDelay(thr);
            config.setmTestParamPingLossRate(loss);

            String webJSON = modeObj.getString("web");
            JSONObject webObj = JSONObject.parseObject(webJSON);
            thr = webObj.getInteger("thr");
            int timeout = webObj.getInteger("timeout");

            JSONArray webAddrArray = webObj.getJSONArray("addr");
            if (webAddrArray != null) {
                List<String> addrList = new ArrayList<>();
                for (int j = 0; j < webAddrArray.size(); j++) {
                    JSONObject addr = webAddrArray.getJSONObject(j);
                    addrList.add(addr.getString("ip"));
                }
                config.setmTestParamWebAddr(addrList);
            }

            config.setmTestParamWebDelay(thr);
            config.setmTestParamWebTimeout(timeout);

            String speedJSON = modeObj.getString("speed");
            JSONObject speedObj = JSONObject.parseObject(speedJSON);
            int upThr = speedObj.getInteger("upThr");
            int downThr = speedObj.getInteger("downThr");

            config.setmTestParamSpeedTestDownloadThr(downThr);
            config.setmTestParamSpeedTestUploadThr(upThr);
            //"appDownload" and "appUrl" may be missing from the json data

            if (speedObj.getBoolean("appDownload") != null) {
                config.setmTestParamAppDownload(speedObj.getBoolean("appDownload"));
            } else {
                config.setmTestParamAppDownload(false);
            }

            if (speedObj.getString("appUrl") != null) {
                config.setmTestParamAppDownloadUrl(speedObj.getString("appUrl"));
            } else {
                // A missing appUrl falls back to a string resource, so the dialog's URL field
                // opens filled.
                config.setmTestParamAppDownloadUrl(getString(R.string.server_url_eg));
            }

            String freqJSON = modeObj.getString("freq");
            JSONObject freqObj = JSONObject.parseObject(freqJSON);
            int sameFreqThr = freqObj.getInteger("same");
            int sameRssThr = freqObj.getInteger("sameRssi");
            int neibFreqThr = freqObj.getInteger("neib");
            int neibRssThr = freqObj.getInteger("neibRssi");
            config.setmTestParamSameFreqThr(sameFreqThr);
            config.setmTestParamSameFreqRssiThr(sameRssThr);
            config.setmTestParamNeibFreqThr(neibFreqThr);
            config.setmTestParamNeibFreqRssiThr(neibRssThr);

            String authJSON = modeObj.getString("assoc");
            JSONObject authObj = JSONObject.parseObject(authJSON);
            int times = authObj.getInteger("times");
            // timeout is reused from the web section, whose value was already stored before this
            // overwrite.
            timeout = authObj.getInteger("timeout");
            int authThr = authObj.getInteger("thr");

            config.setmTestParamAssocTimes(times);
            config.setmTestParamAssocTimeout(timeout);
            config.setmTestParamAssocTimeThr(authThr);

            config.setmModeName(modeObj.getString("modeName"));
            config.setmModeIntro(modeObj.getString("modeIntro"));

            wifiCheckConfigList.add(config);
        }
        return wifiCheckConfigList;
    }

    /**
     * WRAP_CONTENT gives UNSPECIFIED, so the popup, built with WRAP_CONTENT for both sides,
     * measures to its content in each dimension; any other value gives EXACTLY with that size.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    @Override
    public void finish() {
        // Runs on every finish, including the up arrow; nothing is stored if no reply ever came.
        if (this.mWifiCheckConfig != null) {
            WifiCheckConfig.setConfigForCooperation(mContext,mWifiCheckConfig);
        }
        super.finish();
    }



}
