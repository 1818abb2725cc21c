/*
 * Runs a cooperation WiFi check for one project location and uploads its summary. initData reads
 * the project, room, location and assocTime extras, and calls finish when WiFi is off or the
 * connection info, SSID or BSSID is null. initView then adds a WifiCheckFragment under the tag
 * TAG. The fragment reports through notifyFinish, and for index 2 the summary is posted via
 * ProjectUtil, whose handler codes 27 and 28 end the flow. Code 28 reposts automatically up to
 * three times before asking the user to retry or give up.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.fragment.WifiCheckFragment;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONObject;

public class CooperationCheckActivity extends BaseActivity
        implements WifiCheckFragment.OnFragmentInteractionListener {

    /**
     * Simple class name, used both as the log tag and as the fragment tag looked up by initView
     * and removeFragment.
     */
    private final String TAG = getClass().getSimpleName();

    //工程信息
    private String mProjectId;
    private String mProjectName;

    private String mRoomName;

    //测试信息
    private String mLocationName;
    private String mLocationId;

    /**
     * Read with Bundle.getInt, so a missing extra gives 0; it is passed on to
     * WifiCheckFragment.newInstance.
     */
    private int mAssocTime; //子测试的关联信息

    private ProjectUtil mProjectUtil;

    //测试结果
    private JSONObject mJsonSummary;

    private ProgressDialog mProgressDialog;

    //wifi接口
    private WifiManager mWifiManager;

    //线程状态
    private boolean mThreadAlive = true;

    //retry
    private int mRetry = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_check);
        // Fade animation on entry, matched by the same pair in finish().
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
        initActionBar();

        initData();
        initView();
    }

    public void onResume() {
        super.onResume();
        CommonUtil.checkLocationService(this);
    }

    public void finish() {

        // super.finish() runs first; the flag is then cleared so mHandler drops any late upload
        // reply, and the fragment is removed.
        super.finish();

        //控制流程状态
        mThreadAlive = false;

        //移除CheckFragment
        removeFragment();
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    private void initData() {

        //获取传递参数
        Bundle bundle = getIntent().getExtras();

        // getExtras() must return a bundle; every field below comes from the extras put by the
        // starting intent.
        mProjectId = bundle.getString("projectId");
        mProjectName = bundle.getString("projectName");

        mRoomName = bundle.getString("roomName");

        mLocationName = bundle.getString("locationName");
        mLocationId = bundle.getString("locationId");

        mAssocTime = bundle.getInt("assocTime");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mRoomName + "-" + mLocationName);
        }

        //项目管理
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);

        //wifi接口
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        //如果WiFi未打开或连接
        if (!mWifiManager.isWifiEnabled()
                || mWifiManager.getConnectionInfo() == null
                || mWifiManager.getConnectionInfo().getSSID() == null
                || mWifiManager.getConnectionInfo().getBSSID() == null) {

            Toast.makeText(getApplicationContext(), "未连接WiFi",
                    Toast.LENGTH_LONG).show();

            // finish() does not return from onCreate, so initView still runs after this call.
            finish();
        }
    }

    private void initView() {

        // 初始化转圈条,上传结果时显示
        mProgressDialog = new ProgressDialog(CooperationCheckActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.upload_wait));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        //初始化CheckFragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // Any fragment already under TAG is removed before the new one is added, so one check
        // occupies fragment_container.
        Fragment observerFragment = fragmentManager.findFragmentByTag(TAG);

        if (observerFragment != null) {
            fragmentTransaction.remove(observerFragment);       //移除旧的检测
        }
        // The config type is passed as the enum's ordinal, together with assocTime, project id,
        // project name and location id.
        fragmentTransaction.add(R.id.fragment_container,
                WifiCheckFragment.newInstance(WifiCheckFragment.CONFIG_TYPE.TYPE_COOPERATION_CHECK.ordinal(), mAssocTime, mProjectId, mProjectName, mLocationId), TAG);
        // commitAllowingStateLoss lets the transaction proceed even after the activity state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 移除CheckFragment
     */
    private void removeFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Fragment baseFragment = fragmentManager.findFragmentByTag(TAG);
        // When no fragment carries TAG, the transaction is left uncommitted.
        if (baseFragment != null) {
            fragmentTransaction.remove(baseFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Replies after finish() are ignored.
            if (!mThreadAlive) {
                return;
            }

            switch (msg.what) {
                case 27:    //上传成功
                    // 进度条消失
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.upload_record_success),
                            Toast.LENGTH_LONG).show();
                    finish();
                    break;

                case 28:    //上传失败
                    // mRetry counts automatic reposts. Failures seen with mRetry at 0, 1 and 2
                    // each repost, so the fourth failure shows the dialog. mRetry is never reset,
                    // so every later failure goes straight to the dialog, including one from a
                    // manual retry.
                    if (mRetry < 3) {
                        Log.d(TAG, "retry " + mRetry);

                        ++mRetry;

                        // When CommonUtil.checkWifiAvailable is false but connection info exists,
                        // the current network id is re-enabled with enableNetwork(nid, true)
                        // before reposting.
                        if (!CommonUtil.checkWifiAvailable(getApplicationContext()) &&
                                mWifiManager.getConnectionInfo() != null) {
                            int nid = mWifiManager.getConnectionInfo().getNetworkId();
                            mWifiManager.enableNetwork(nid, true);
                        }

                        // Reposts the same mJsonSummary stored by notifyFinish.
                        mProjectUtil.postCooTestResult(mJsonSummary);
                    } else {
                        // 中断转圈条
                        mProgressDialog.dismiss();

                        AlertDialog alertDialog = new AlertDialog.Builder(
                                CooperationCheckActivity.this).create();
                        alertDialog.setTitle(getString(R.string.notify));

                        alertDialog.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                getString(R.string.retry),
                                new DialogInterface.OnClickListener() {
                                    // A manual retry reposts the summary and shows the spinner
                                    // again, without resetting mRetry.
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        //重新发送数据
                                        mProjectUtil.postCooTestResult(mJsonSummary);
                                        //进度条出现
                                        mProgressDialog.show();
                                        //点击后对话框消失
                                        CommonUtil.closeDialog(dialog);
                                    }
                                });

                        alertDialog.setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.giveup),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        CommonUtil.closeDialog(dialog);
                                        // Giving up closes the dialog and leaves the screen
                                        // without uploading.
                                        finish();
                                    }
                                });

                        // The alert cannot be cancelled, so only its buttons close it.
                        alertDialog.setCancelable(false);

                        //未连接wifi或者数据流量时,提示连接
                        if (!CommonUtil.checkWifiOrDataAvailable(getApplicationContext())) {
                            // With neither WiFi nor mobile data available, the message asks for a
                            // network, and a neutral button opens the system WiFi settings.
                            alertDialog.setMessage("上传失败，请先连接网络");
                            alertDialog.setButton(
                                    DialogInterface.BUTTON_NEUTRAL,
                                    "连接WiFi",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            try {
                                                startActivity(new Intent(
                                                        android.provider.Settings.ACTION_WIFI_SETTINGS));
                                            } catch (ActivityNotFoundException ex) {
                                                Log.e(TAG, "ACTION_WIFI_SETTINGS does not exist...");
                                            }
                                            // Calls CommonUtil.keepOpen here rather than
                                            // closeDialog, which the retry and give-up buttons
                                            // use.
                                            CommonUtil.keepOpen(dialog);
                                        }
                                    });
                        } else {
                            alertDialog.setMessage("上传失败，请稍后重试");
                        }

                        alertDialog.show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called by WifiCheckFragment. Index 1 removes the fragment and closes the screen. Index 2
     * parses the summary string into mJsonSummary, posts it and shows the spinner, which stays
     * until code 27 or the failure dialog dismisses it. Any other index does nothing.
     */
    @Override
    public void notifyFinish(int index, String summary,
                             WifiCheckResult wifiCheckResult) {

        //退出状态
        if (index == 1) {
            removeFragment();
            finish();
        }

        //完成状态
        else if (index == 2) {
            //保存测试结果
            mJsonSummary = JSONObject.parseObject(summary);

            //发送数据
            mProjectUtil.postCooTestResult(mJsonSummary);

            //进度条出现
            mProgressDialog.show();
        }
    }
}
