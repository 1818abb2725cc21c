/*
 * Shows the saved test results for one location of a project and starts new tests from it.
 * onCreate reads the project, room and location keys from the intent extras, and onResume
 * registers a Wi-Fi broadcast receiver and asks ProjectUtil for the results. Replies and list
 * clicks arrive as messages on mHandler, which drives the dialogs, list refreshes and screen
 * changes. Starting a test first drops and rejoins the current Wi-Fi network on a worker thread,
 * timing the reconnect, then hands that time to CooperationCheckActivity. mActivityAlive, cleared
 * in finish, stops both the worker thread and the handler from acting once the screen is closing.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterCooperationTestResult;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperationCheckHistoryActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mTV;
    private TextView mTVSsid;
    private TextView mTVNoWifi;
    private TextView mTVNoResult;
    private LinearLayout mTVSync;
    private ProjectUtil mProjectUtil;
    private WifiManager mWifiManager;
    private ProgressDialog mProgressDialog;
    private WifiStateReceiver mWifiStateReceiver;

    private AdapterCooperationTestResult mAdapterCooperationTestResult;
    /**
     * Backing list shared by reference with the adapter. Each entry holds overall, testTime
     * (already formatted as text) and testId, and positions in this list are what msg.arg1 indexes
     * in handler cases 101 and 102.
     */
    private List<Map<String, Object>> mResultList;

    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Comparator built on the testTime key and applied in procTestResult after every time has been
     * turned into a formatted string.
     */
    private ProjectUtil.SortBySpecifyInvert mSortByTestTime;

    private String mProjectId;
    private String mProjectName;
    private String mLocationName;
    private String mRoomName;
    private String mLocationId;

    /**
     * Set to false only in finish. The reconnect thread's wait loops and handleMessage both check
     * it, so no further work or UI change follows once the activity starts closing.
     */
    private boolean mActivityAlive = true;

    private String TAG = "QQ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_check_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        mProjectId = extras.getString("projectId");
        mProjectName = extras.getString("projectName");
        mRoomName = extras.getString("roomName");
        mLocationName = extras.getString("locationName");
        mLocationId = extras.getString("locationId");

        getSupportActionBar().setTitle(mRoomName + "-" + mLocationName);

        // mHandler is a field initializer, so it already exists here; handing it to ProjectUtil is
        // how that helper's replies come back into handleMessage.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiStateReceiver = new WifiStateReceiver();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        mProgressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        mProgressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        mProgressDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失

        mSortByTestTime = new ProjectUtil.SortBySpecifyInvert("testTime");

        mResultList = new ArrayList<Map<String, Object>>();
        // The adapter gets the same list instance and the same handler, so the list view changes
        // only when mResultList is changed and notifyDataSetChanged is called.
        mAdapterCooperationTestResult = new AdapterCooperationTestResult(
                getApplicationContext(), mHandler, mResultList);

        mTV = (TextView) findViewById(R.id.textView);
        mTVNoWifi = (TextView) findViewById(R.id.textView_no_wifi);
        mTVSsid = (TextView) findViewById(R.id.textView_ssid);
        // The SSID is shown once here; later changes come only through refreshSsid, which the
        // receiver calls.
        mTVSsid.setText(WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()));
        mTVSync = (LinearLayout) findViewById(R.id.textView_sync);
        mTVNoResult = (TextView) findViewById(R.id.textView_no_result);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapterCooperationTestResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on every resume and unregistered in onPause, so the two calls pair within
        // each foreground period.
        registerReceiver(mWifiStateReceiver, intentFilter);

        // Results are fetched again on every resume, which also refreshes the list after returning
        // from a test or result screen.
        syncTestResult();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cooperation_check_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                // Deleting the whole location is confirmed first. After the request, the progress
                // dialog stays up until the handler dismisses it in case 25 (which also finishes
                // this screen) or case 26.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.notify))
                        .setMessage(getString(R.string.del_hint) + "\"" + mLocationName + "\"?")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mProjectUtil.deleteLoc(mProjectId, mRoomName, mLocationName);
                                mProgressDialog.setMessage(getString(R.string.del_ing));
                                mProgressDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Returning false still lets the framework run its default handling after these cases.
        return false;
    }

    private void syncTestResult() {
        // The sync indicator stays visible until procTestResult hides it. Handler case 36 calls
        // this method again.
        mTVSync.setVisibility(View.VISIBLE);
        mProjectUtil.getTestResult(mProjectId, mLocationId);
    }

    /**
     * Both broadcast actions lead to the same refresh, so either a Wi-Fi on/off change or a
     * connection change updates the SSID display.
     */
    public class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                refreshSsid();
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshSsid();
            }
        }
    }

    /**
     * The message is a JSON object whose test field is passed through CommonUtil.decrpAndUncomMsg.
     * The result is parsed as a JSON array, and each element becomes one map row.
     */
    private void procTestResult(String message) {
        // The list is cleared and the adapter notified before parsing, so a missing or empty test
        // field ends in the empty state rather than leaving old rows.
        mResultList.clear();
        mAdapterCooperationTestResult.notifyDataSetChanged();
        JSONObject jsonObject = JSONObject.parseObject(message);

        if (!TextUtils.isEmpty(jsonObject.getString("test"))) {
            String json = CommonUtil.decrpAndUncomMsg(getApplicationContext(), jsonObject.getString("test"));
            if (!TextUtils.isEmpty(json)) {
                JSONArray jArray = JSONArray.parseArray(json);
                Log.d(TAG, "array " + jArray.toString());
                for (int i = 0; i < jArray.size(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    String overall = jObject.getString("overall");
                    // testTime must be a decimal string of epoch milliseconds. Anything else makes
                    // Long.parseLong throw, and the value is then formatted with mSdf in the
                    // device time zone.
                    Long testTime = Long.parseLong(jObject.getString("testTime"));
                    Log.d(TAG, "overall " + overall + " testTime " + testTime);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("overall", overall);
                    map.put("testTime", mSdf.format(new Date(testTime)));
                    map.put("testId", jObject.getString("testId"));
                    mResultList.add(map);
                }
                // The list is sorted once, after every row has been added, and then the adapter is
                // notified a single time.
                Collections.sort(mResultList, mSortByTestTime);
                mAdapterCooperationTestResult.notifyDataSetChanged();
            }
        }

        // Exactly one of the no-result text and the list view is visible after each sync.
        if (mResultList.size() == 0) {
            mTVNoResult.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTVNoResult.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        // Reached on every path through the method, so the sync indicator is always hidden once a
        // reply has been processed.
        mTVSync.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
        // Pairs with the registration in onResume.
        unregisterReceiver(mWifiStateReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish. Any handler message still queued, or any reconnect loop
        // still running, sees false and stops.
        mActivityAlive = false;
    }

    private void refreshSsid() {
        // With Wi-Fi available, the SSID and its label mTV are shown. Otherwise only the no-Wi-Fi
        // text is shown.
        if (CommonUtil.checkWifiAvailable(this.getApplicationContext())) {
            mTVSsid.setText(WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()));
            mTVNoWifi.setVisibility(View.GONE);
            mTVSsid.setVisibility(View.VISIBLE);
            mTV.setVisibility(View.VISIBLE);
        } else {
            mTVNoWifi.setVisibility(View.VISIBLE);
            mTVSsid.setVisibility(View.GONE);
            mTV.setVisibility(View.GONE);
        }
    }

    /**
     * Needs working Wi-Fi, and otherwise only shows a snackbar. A connection with no saved network
     * id (-1) skips the reconnect and goes straight to the test with assocTime -1, through the
     * same handler case 108.
     */
    public void onTestBeginClick(View view) {
        if (CommonUtil.checkWifiAvailable(this.getApplicationContext())) {
            final String originalSSID = mWifiManager.getConnectionInfo().getSSID();
            String originalBSSID = mWifiManager.getConnectionInfo().getBSSID();
            final int originalNetID = mWifiManager.getConnectionInfo().getNetworkId();
            Log.d(TAG, "current networkId " + originalNetID + " current bssid " + originalBSSID);

            if (originalNetID != -1) {
                mProgressDialog.setMessage(getString(R.string.reconnect_msg));
                mProgressDialog.show();

                // The disconnect and reconnect waits sleep for up to about 40 seconds in total, so
                // they run off the main thread and report back only through mHandler messages.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Log.d(TAG, "begin to reconnect");

                        // From Android 10 on the reconnect is skipped and a fixed time is reported
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Posting 108 instead of calling gotoTest directly keeps the start of
                            // the test on the main thread, where the progress dialog is also
                            // dismissed.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 108;
                            msg.arg1 = 1000;
                            mHandler.sendMessage(msg);
                            return;
                        }

                        mWifiManager.disconnect();

                        // Polls every 200 ms for at most 100 rounds, so it gives up after about 20
                        // seconds if Wi-Fi still reports as available.
                        int disconnectTime = 0;
                        while (mActivityAlive && CommonUtil.checkWifiAvailable(getApplicationContext())
                                && disconnectTime < 100) {
                            SystemClock.sleep(200);
                            Log.d(TAG, "waiting for disconnected");
                            disconnectTime++;
                        }

                        // If the activity finished while waiting, the thread ends without posting
                        // anything.
                        if (!mActivityAlive) return;

                        // A disconnect that never happened still starts the test, but with
                        // assocTime -1, meaning no time was measured.
                        if (disconnectTime >= 100) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 108;
                            msg.arg1 = -1;
                            mHandler.sendMessage(msg);
                        } else {
                            long connectTime;
                            // t1 is taken before enableNetwork, so the measured time covers the
                            // whole span from the reconnect request until Wi-Fi is available
                            // again.
                            long t1 = System.currentTimeMillis();
                            mWifiManager.enableNetwork(originalNetID, true);
                            int connectCnt = 0;
                            // Polls every 500 ms for at most 40 rounds, about 20 seconds. Because
                            // of that step, the measured time is coarse: Wi-Fi seen after three
                            // sleeps gives roughly 1500 ms plus call overhead.
                            while (mActivityAlive && !CommonUtil.checkWifiAvailable(getApplicationContext())
                                    && connectCnt < 40) {
                                Log.d(TAG, "waiting for reconnected");
                                SystemClock.sleep(500);
                                connectCnt++;
                            }
                            long t2 = System.currentTimeMillis();

                            if (!mActivityAlive) return;

                            // Both SSIDs come from getConnectionInfo in the same form, so they are
                            // compared as returned, quotes included.
                            if (connectCnt < 40
                                    && mWifiManager.getConnectionInfo().getSSID().equals(originalSSID)) {
                                Log.d(TAG, "connect original network, current bssid "
                                        + mWifiManager.getConnectionInfo().getBSSID());
                                Message msg = mHandler.obtainMessage();
                                msg.what = 108;
                                // The wait is capped near 20 seconds, so the millisecond
                                // difference fits in int when cast into arg1.
                                connectTime = t2 - t1;
                                msg.arg1 = (int)connectTime;
                                mHandler.sendMessage(msg);
                            } else if(connectCnt < 40) {
                                Log.d(TAG, "connect to a different ssid "
                                        + mWifiManager.getConnectionInfo().getSSID());
                                Message msg = mHandler.obtainMessage();
                                msg.arg1 = 2;
                                msg.what = 109;
                                mHandler.sendMessage(msg);
                            } else {
                                Log.d(TAG, "connect timeout!");
                                Message msg = mHandler.obtainMessage();
                                msg.arg1 = 1;
                                msg.what = 109;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }.start();

            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 108;
                msg.arg1 = -1;
                mHandler.sendMessage(msg);
            }
        } else {
            // Snackbar.make needs a view to anchor to, which is why the clicked view is used.
            Snackbar.make(view, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Created on the main thread, so ProjectUtil replies, adapter events and worker-thread reports
     * are all handled there in arrival order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish are dropped, so no dialog or activity start
            // happens on a closing screen.
            if (!mActivityAlive) return;
            switch (msg.what) {
                case 25:
                    mProgressDialog.dismiss();
                    finish();
                    break;
                case 26:
                    mProgressDialog.dismiss();
                    break;
                case 35:
                    procTestResult((String) msg.obj);
                    break;
                case 36:
                    Log.d(TAG, "sync again...");
                    syncTestResult();
                    break;
                case 37:
                    mProgressDialog.dismiss();
                    syncTestResult();
                    break;
                case 38:
                    mProgressDialog.dismiss();
                    break;
                case 101:
                    // arg1 is a list position, and the row is captured before the dialog opens so
                    // the confirm button deletes that row's testId.
                    final Map<String, Object> map = mResultList.get(msg.arg1);
                    new AlertDialog.Builder(CooperationCheckHistoryActivity.this)
                            .setTitle(getString(R.string.notify))
                            .setMessage(getString(R.string.del_hint2))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mProjectUtil.deleteTestResult((String)map.get("testId"));
                                    mProgressDialog.setMessage(getString(R.string.del_ing));
                                    mProgressDialog.show();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                    break;
                case 102:
                    goToCooperationResultActivity(msg.arg1);
                    break;
                case 108:
                    mProgressDialog.dismiss();
                    // arg1 becomes the assocTime: the measured reconnect time in ms, 1000 from
                    // Android 10 on, or -1 when nothing was measured.
                    gotoTest(msg.arg1);
                    break;
                case 109:
                    mProgressDialog.dismiss();
                    // arg is copied into a final local so the dialog code can read it.
                    final int arg = msg.arg1;
                    final AlertDialog dd = new AlertDialog.Builder(CooperationCheckHistoryActivity.this).create();
                    dd.setTitle(getString(R.string.notify));
                    dd.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.begin_test), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The test can start only with Wi-Fi available, and always with
                            // assocTime -1. Otherwise a toast is shown and CommonUtil.keepOpen is
                            // called on the dialog.
                            if (CommonUtil.checkWifiAvailable(getApplicationContext())) {
                                CommonUtil.closeDialog(dialog);
                                gotoTest(-1);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.please_connect_wifi), Toast.LENGTH_LONG).show();
                                CommonUtil.keepOpen(dialog);
                            }
                        }
                    });
                    dd.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtil.closeDialog(dialog);
                        }
                    });
                    // Not cancelable, so the back key cannot close it and only its buttons can.
                    dd.setCancelable(false);
                    dd.setMessage(arg == 1 ? getString(R.string.coo_associate_fail) : getString(R.string.coo_connect_wifi));
                    // Opens the system Wi-Fi settings and calls keepOpen on the dialog, so the
                    // user can come back and press begin test after connecting.
                    dd.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.connect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "ACTION_WIFI_SETTINGS does not exist...");
                            }
                            CommonUtil.keepOpen(dialog);
                        }
                    });
                    dd.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the same identifiers this screen received, plus assocTime, to the test screen.
     */
    private void gotoTest(int assocTime) {
        Intent intent = new Intent(CooperationCheckHistoryActivity.this,
                CooperationCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("projectId", mProjectId);
        bundle.putString("projectName", mProjectName);
        bundle.putString("roomName", mRoomName);
        bundle.putString("locationName", mLocationName);
        bundle.putString("locationId", mLocationId);
        bundle.putInt("assocTime", assocTime);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * arg is a position in mResultList, and only that row's testId is forwarded along with the
     * project, location and room names.
     */
    private void goToCooperationResultActivity(int arg) {
        Intent intent = new Intent(CooperationCheckHistoryActivity.this,
                CooperationLocationResultActivity.class);
        intent.putExtra("projectId", mProjectId);
        intent.putExtra("locationName", mLocationName);
        intent.putExtra("roomName", mRoomName);
        Map<String, Object> map = mResultList.get(arg);
        intent.putExtra("testId", (String) map.get("testId"));
        startActivity(intent);
    }

    public void onSwitchClick(View view) {
        // Some devices have no activity for the Wi-Fi settings action, and the catch only logs
        // that case.
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ACTION_WIFI_SETTINGS does not exist...");
        }
    }
}
