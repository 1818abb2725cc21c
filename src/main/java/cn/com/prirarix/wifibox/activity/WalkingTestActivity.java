/*
 * Runs the start screen of a walking test and the history list beneath it, with every record read
 * from and written to the greenDAO session that the App class provides. onCreate wires the views
 * and listeners, and onResume redraws the SSID and server line, the mode grid and the history each
 * time the screen comes back. The chosen picture, mode and server are held in fields that the
 * picker and mode screens fill through onActivityResult. onStartClick reads those fields and hands
 * them to the detail screen as intent extras.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterGridModeItem;
import cn.com.prirarix.wifibox.adapter.AdapterWalkingTestHistory;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.TestModeData;
import cn.com.prirarix.wifibox.entity.DaoSession;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;
import cn.com.prirarix.wifibox.entity.WalkingTestLineDao;
import cn.com.prirarix.wifibox.entity.WalkingTestPointDao;
import cn.com.prirarix.wifibox.entity.WalkingTestSet;
import cn.com.prirarix.wifibox.entity.WalkingTestSetDao;
import cn.com.prirarix.wifibox.utils.Log;

import com.alibaba.fastjson.JSONObject;
import com.xyczero.customswipelistview.CustomSwipeListView;

import java.util.List;

/**
 * Start screen of the walking test. The floor plan picture, the test mode and the speed test
 * server are chosen here for the connected SSID, and WalkingTestDetailActivity runs the test on
 * them. Earlier sets are listed below; a tap opens WalkingTestResultActivity, the swipe button
 * deletes the set with its points and lines.
 */
public class WalkingTestActivity extends PermissionMgrActivity {

    /**
     * Request codes that tell onActivityResult which launched screen is answering.
     */
    private static final int PICK_IMAGE = 1;
    private static final int CHOOSE_MODE = 2;

    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    private WifiManager mWifiManager;
    private ImageView mIVPlan;
    private TextView mTVSsid;
    private TextView mTVServer;
    private TextView mTVModeIntro;
    private GridView mGVMode;
    private CustomSwipeListView mLVHistory;

    /**
     * Stays null until a picture has been picked, and onStartClick refuses to start while it is
     * null.
     */
    private Uri selectedImage;
    /**
     * Filled by refreshDetail from the stored server JSON; it keeps its old value, or null, when
     * no server is stored.
     */
    private String serverUrl;
    private String mModeName;
    private String mModeIntro;
    /**
     * Row id of the chosen WalkingTestConfig, sent to the detail screen as the "mode" extra.
     */
    private long mModeId;

    private DaoSession daoSession;
    private List<WalkingTestConfig> walkingTestConfigList;
    private AdapterWalkingTestHistory adapterWalkingTestHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mContext = this;
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        daoSession = ((App) getApplication()).getDaoSession();

        // The speed test servers are looked up once, as on the acceptance test screen.
        if (SpeedTestLookup.getInstance().isWait2BInited()) {
            // The lookup runs on its own thread, so onCreate does not wait for it; until it
            // finishes, refreshDetail may find no server.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SpeedTestLookup.getInstance().init(getApplicationContext());
                }
            }).start();
        }

        mIVPlan = (ImageView) findViewById(R.id.iv_plan);
        mTVSsid = (TextView) findViewById(R.id.tv_ssid);
        mTVServer = (TextView) findViewById(R.id.tv_server);
        mTVModeIntro = (TextView) findViewById(R.id.tv_mode_intro);
        mGVMode = (GridView) findViewById(R.id.gv_mode);
        mLVHistory = (CustomSwipeListView) findViewById(R.id.lv_history);

        // The chosen mode is kept by TestModeData as an index into the mode table, the same way
        // WalkingTestModeActivity reads and writes it.
        walkingTestConfigList = daoSession.getWalkingTestConfigDao().queryBuilder().list();
        // The stored index must lie inside the config list, or get throws
        // IndexOutOfBoundsException.
        chooseMode(TestModeData.getChoiceData(getApplicationContext()));

        mGVMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fields are set before writeChoiceData stores them, and the grid is then
                // rebuilt so the adapter gets the new mode name.
                chooseMode(position);
                TestModeData.writeChoiceData(getApplicationContext(), position, mModeName, mModeIntro);
                refreshModeGrid();
            }
        });

        // The adapter starts with the sets ordered newest test date first.
        adapterWalkingTestHistory = new AdapterWalkingTestHistory(mContext, loadSets());
        adapterWalkingTestHistory.setDelListener(new AdapterWalkingTestHistory.DelListener() {
            @Override
            public void delete(Long id) {
                // The database rows go first, then the list is re-queried so the deleted set
                // disappears.
                deleteSet(id);
                refreshHistory();
                Snackbar.make(mLVHistory, getString(R.string.delete_recode_success), Snackbar.LENGTH_SHORT).show();
            }
        });
        mLVHistory.setAdapter(adapterWalkingTestHistory);
        // Only the left swipe is used, to show the delete button.
        mLVHistory.setSwipeItemLeftEnable(true);
        mLVHistory.setSwipeItemRightEnable(false);
        mLVHistory.setAnimationLeftDuration(100);
        mLVHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, WalkingTestResultActivity.class);
                // The position indexes the adapter's current list; the Long id is unboxed, so a
                // set without an id would throw here.
                intent.putExtra("setId", adapterWalkingTestHistory.getItem(position).getId().longValue());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions and location service are checked on every resume, not only at creation.
        checkPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        CommonUtil.checkLocationService(this);
        // Android delivers onActivityResult before onResume, so a mode returned by
        // WalkingTestModeActivity already sits in the fields when the grid is rebuilt here.
        refreshDetail();
        refreshModeGrid();
        refreshHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen instead of navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the earlier picture and mode untouched.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            selectedImage = data.getData();
            mIVPlan.setImageURI(selectedImage);
        } else if (requestCode == CHOOSE_MODE && resultCode == RESULT_FIRST_USER && data != null) {
            // WalkingTestModeActivity returns the mode chosen there.
            mModeName = data.getStringExtra("modeName");
            // -1 is stored if the reply lacks the "modeId" extra.
            mModeId = data.getLongExtra("modeId", -1);
            mModeIntro = data.getStringExtra("modeNameIntro");
        }
    }

    public void onChoosePicClick(View view) {
        // Lets the user choose any image from a content provider; the returned Uri is what the
        // detail screen receives.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    public void onModeSettingClick(View view) {
        startActivityForResult(new Intent(mContext, WalkingTestModeActivity.class), CHOOSE_MODE);
    }

    public void onStartClick(View view) {
        // Refreshing first makes the SSID text and serverUrl current before they are put into the
        // intent.
        refreshDetail();
        if (!CommonUtil.checkWifiAvailable(mContext)) {
            Snackbar.make(view, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
            return;
        }
        if (selectedImage == null) {
            Snackbar.make(view, getString(R.string.walking_test_choose_pic), Snackbar.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(mContext, WalkingTestDetailActivity.class);
        // The Uri goes as a Parcelable extra; serverUrl may still be null if no server has been
        // stored.
        intent.putExtra("imageAddress", selectedImage);
        intent.putExtra("mode", mModeId);
        intent.putExtra("ssid", mTVSsid.getText().toString());
        intent.putExtra("serverAddress", serverUrl);
        Log.d(TAG, "mode " + mModeName + " server " + serverUrl);
        startActivity(intent);
    }

    private void chooseMode(int index) {
        // Reads from the list last loaded by onCreate or refreshModeGrid, so a grid position
        // matches the same row as long as the table order is unchanged.
        WalkingTestConfig walkingTestConfig = walkingTestConfigList.get(index);
        mModeName = walkingTestConfig.getModeTitle();
        mModeIntro = walkingTestConfig.getModeIntro();
        mModeId = walkingTestConfig.getId();
    }

    /**
     * Shows the connected SSID (without its quotes) and the selected speed test server.
     */
    private void refreshDetail() {
        if (CommonUtil.checkWifiAvailable(mContext)) {
            // Android reports the SSID in double quotes, so a reported "\"Office\"" is shown as
            // Office.
            mTVSsid.setText(WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()));
        } else {
            mTVSsid.setText(getString(R.string.please_connect_wifi));
        }
        String serverJson = CommonUtil.getSelectServerJson(mContext);
        if (!TextUtils.isEmpty(serverJson)) {
            // The stored JSON must hold name, sponsor and url; a server named A with sponsor B is
            // shown as the server label followed by "A,B".
            JSONObject serverObject = JSONObject.parseObject(serverJson);
            mTVServer.setText(getString(R.string.server1) + serverObject.getString("name") + ","
                    + serverObject.getString("sponsor"));
            serverUrl = serverObject.getString("url");
        } else {
            // serverUrl is not cleared here, so an earlier value can still be sent.
            mTVServer.setText(getString(R.string.speedtest_server_init_error));
        }
    }

    private void refreshModeGrid() {
        // The table is re-read on each redraw, and the fresh list also replaces the one that
        // chooseMode indexes.
        walkingTestConfigList = daoSession.getWalkingTestConfigDao().queryBuilder().list();
        // The adapter is given mModeName, the mode name it is built with.
        mGVMode.setAdapter(new AdapterGridModeItem(mContext, walkingTestConfigList, mModeName));
        mTVModeIntro.setText(mModeIntro);
    }

    private List<WalkingTestSet> loadSets() {
        return daoSession.getWalkingTestSetDao().queryBuilder()
                .orderDesc(WalkingTestSetDao.Properties.TestDate)
                .list();
    }

    private void refreshHistory() {
        // The query runs again so the adapter shows the set rows currently in the database.
        adapterWalkingTestHistory.setAdapterData(loadSets());
        adapterWalkingTestHistory.notifyDataSetChanged();
    }

    /**
     * Removes a set with its lines and points.
     */
    private void deleteSet(Long id) {
        // Lines and points carrying this set id are removed before the set row; each delete runs
        // as SQL without detaching entities already cached in the session's identity scope.
        daoSession.getWalkingTestLineDao().queryBuilder()
                .where(WalkingTestLineDao.Properties.SetId.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getWalkingTestPointDao().queryBuilder()
                .where(WalkingTestPointDao.Properties.SetId.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getWalkingTestSetDao().queryBuilder()
                .where(WalkingTestSetDao.Properties.Id.eq(id))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
