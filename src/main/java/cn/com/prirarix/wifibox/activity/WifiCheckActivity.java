/*
 * Hosts the Wi-Fi check fragment, gets its result through notifyFinish, and turns a finished check
 * into a background upload plus a jump to the result screen. onCreate builds the toolbar, places a
 * fresh fragment under TAG, then posts GO_TO_MARKET so that a counter stored under "SHARE_TIMES"
 * is bumped when the message is handled. On code 2 the compressed, encrypted data is posted while
 * the activity opens WifiCheckResultActivity and finishes at once. A failed or empty reply saves
 * the payload to a text file named after the check time. mThreadAlive is cleared in finish, which
 * stops a still-queued handler message from acting.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.fragment.WifiCheckFragment;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.Zipper;
import cn.com.prirarix.wifibox.version.asytask.CommonPostAsyTask;

import com.alibaba.fastjson.JSONObject;

public class WifiCheckActivity extends BaseActivity implements WifiCheckFragment.OnFragmentInteractionListener {

    private final int GO_TO_MARKET = 1;
    /**
     * TAG is also the fragment tag, so initView and removeFragment find the same fragment by it.
     */
    private final String TAG = getClass().getSimpleName();

    private Handler mHandler;
    private boolean mThreadAlive = true;

    public WifiCheckActivity() {
        // The handler is created with the activity on the main thread, so the message posted from
        // onCreate is handled there after onCreate returns.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A GO_TO_MARKET message still queued when finish() ran is dropped here.
                if (!mThreadAlive) {
                    return;
                }

                if (msg.what == GO_TO_MARKET) {
                    //分享次数
                    int num = DefaultSaveData.readIntData(getApplicationContext(), "SHARE_TIMES");
                    // The counter stops changing once it passes 3, so the prompt appears only on
                    // the run where a stored 2 becomes 3. A stored 3 becomes 4 with no prompt, and
                    // from 4 on nothing is written.
                    if (num <= 3) {
                        num++;
                        //第三次时弹出评论
                        if (num == 3) {
                            CommonUtil.showGoToMarket(WifiCheckActivity.this);
                        }
                        //重新写入次数
                        DefaultSaveData.writeIntData(getApplicationContext(), num, "SHARE_TIMES");
                    }
                }
            }
        };
    }

    @Override
    public void initActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //标题不显示
        getSupportActionBar().setTitle(getString(R.string.app_name));   //标题
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
        initActionBar();
        initData();
        initView();
        // Sent last, so the counter is updated once for each creation of this activity, including
        // a re-creation.
        mHandler.sendEmptyMessage(GO_TO_MARKET);
    }

    private void initData() {

    }

    private void initView() {

        // A fragment already under TAG, such as one restored after re-creation, is removed in the
        // same transaction that adds the new one, so the container ends up with one check
        // fragment.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment existFragment = fm.findFragmentByTag(TAG);
        if (null != existFragment) {
            fragmentTransaction.remove(existFragment);
        }

        // Only the check type is chosen here; the remaining arguments are 0 and null.
        Fragment f = WifiCheckFragment.newInstance(WifiCheckFragment.CONFIG_TYPE.TYPE_WIFI_CHECK.ordinal(),
                0, null,
                null, null);
        fragmentTransaction.add(R.id.fragment_container, f, TAG);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();

        // Cleared after super.finish() so the handler ignores any message delivered from now on.
        mThreadAlive = false;

        // The fragment is detached right away rather than when the activity is destroyed.
        removeFragment();

        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    @Override
    public void notifyFinish(int code, String macAddr, final WifiCheckResult currWifiCheckResult) {
        // Code 1 only closes the screen, and code 2 is a completed check; any other code does
        // nothing.
        if (code == 1) {
            removeFragment();
            finish();
        } else if (code == 2) {

            String strUpload = null;
            //拼zip包上传
            try {
                // Any exception while compressing or encrypting leaves strUpload null, which skips
                // the upload but still shows the result.
                strUpload = AESUtils.Encrypt(Zipper.compressNew(macAddr), getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "failed to compress/encrypt");
                e.printStackTrace();
            }

            if (null != strUpload) {
                //在异步任务中上传文件并处理异常
                final String strUpload2 = strUpload;
                // These callbacks can run after this activity has finished, so they use only the
                // captured strUpload2 and currWifiCheckResult.
                CommonPostAsyTask commonPostAsyTask = new CommonPostAsyTask("wmg/cubetest/postCubeTestResult2", getApplicationContext(), false) {

                    @Override
                    protected void dealSuccess(String s) {
                        Log.d(TAG, "dealSuccess");
                        try {
                            // The reply is only logged. A missing object or status_msg gives a
                            // null status, and parse errors are caught here.
                            JSONObject jsonObject = JSONObject.parseObject(s);
                            String status = null == jsonObject ? null : jsonObject.getString("status_msg");
                            if (null != status) {
                                status = status.trim();
                            }
                            Log.d(TAG, "status " + status);
                        } catch (Exception e) {
                            Log.e(TAG, "failed to parse reply");
                        }

                    }

                    // Failure and a null response both keep the payload locally so the result is
                    // not lost.
                    @Override
                    protected void dealFailure(String s) {
                        Log.d(TAG, "dealFailure");
                        //保存至本地
                        saveFile(strUpload2, currWifiCheckResult.getCheckTime());
                    }

                    @Override
                    protected void dealwithResposeNull() {
                        Log.d(TAG, "dealwithResposeNull");
                        //保存至本地
                        saveFile(strUpload2, currWifiCheckResult.getCheckTime());
                    }
                };
                commonPostAsyTask.execute(strUpload);
            }


            // The result screen opens whether or not the upload succeeds, using the record id
            // carried by currWifiCheckResult.
            Intent i = new Intent(getApplicationContext(), WifiCheckResultActivity.class);
            i.putExtra("_id", currWifiCheckResult.getId());
            startActivity(i);
            finish();

        }
    }

    /**
     * A removal is committed only when a fragment is registered under TAG; with none, the
     * transaction is dropped.
     */
    private void removeFragment() {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(TAG);
        if (null != f) {
            fragmentTransaction.remove(f);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void saveFile(String s, String t) {
        // Colons are replaced so that the check time can serve as a file name, e.g. "12:30:05"
        // becomes "12-30-05".
        t = t.replaceAll(":", "-");
        String txtFile = FileOperationUtil.getTxtDirectoryWifiCheck();
        FileOperationUtil.saveStringToFile(txtFile, t, s);
    }
}
