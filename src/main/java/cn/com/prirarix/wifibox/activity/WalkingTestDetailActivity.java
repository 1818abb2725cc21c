/*
 * Runs a walking Wi-Fi test over a floor-plan image: the user taps the plan to place a tentative
 * pin, confirms to run a point test in a WalkingTestDetailFragment, and gets back a pass or fail
 * pin plus a WalkingTestPoint row stored under a WalkingTestSet inserted at startup. After each
 * point a headless WalkingTestRoamFragment is added and fed Wi-Fi broadcasts; when the next point
 * test starts, it is finished and its WalkingTestLine is saved. pointCount, testSeq and
 * replaceLastPin together decide whether a tap replaces the tentative pin or adds a new one.
 * Leaving with no tested point deletes the set and its rows; otherwise the picture and totals are
 * saved first.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.customview.WalkingTestPinLinkedView;
import cn.com.prirarix.wifibox.datakeep.WalkingTestSettingData;
import cn.com.prirarix.wifibox.entity.DaoSession;
import cn.com.prirarix.wifibox.entity.WalkingTestLine;
import cn.com.prirarix.wifibox.entity.WalkingTestLineDao;
import cn.com.prirarix.wifibox.entity.WalkingTestPoint;
import cn.com.prirarix.wifibox.entity.WalkingTestPointDao;
import cn.com.prirarix.wifibox.entity.WalkingTestSet;
import cn.com.prirarix.wifibox.entity.WalkingTestSetDao;
import cn.com.prirarix.wifibox.fragment.WalkingTestDetailFragment;
import cn.com.prirarix.wifibox.fragment.WalkingTestRoamFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WalkingTestDetailActivity extends PermissionMgrActivity implements WalkingTestDetailFragment.OnFragmentInteractionListener, WalkingTestRoamFragment.OnFragmentInteractionListener {

    private Context mContext;
    private WifiManager wifiManager;
    private WifiStateReceiver mWifiStateReceiver;

    /**
     * Serves as the log tag and as the fragment tag that finds the point-test fragment when it is
     * replaced or removed.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Tag of the roam fragment, which is added without a container, so this tag is the only way to
     * look it up again.
     */
    private String TAG_FOR_ROAM = getClass().getSimpleName() + "Roam";

    /**
     * Number of pins now on the image, the tentative tap pin included; a tap adds one, and
     * replacing, starting a test or cancelling removes one.
     */
    private int pointCount = 0;

    private LinearLayout llFragmentContainer;
    private Bitmap mBitmap;
    private String mSsidName;

    /**
     * Set once the user confirms finishing; after that, taps are ignored and onFinishAll returns
     * at once.
     */
    private boolean isFinish;
    private String mpDataPath;
    private Uri selectedImage;

    /**
     * Source-image coordinate of the last accepted tap, reused by notifyProgress for the result
     * pin and the stored x and y; taps are ignored while a point test shows, so it cannot move
     * mid-test.
     */
    private PointF mCurPointf;
    private WalkingTestPinLinkedView testImage;

    private GestureDetector gestureDetector;

    private RelativeLayout rlNextHint;
    private RelativeLayout rlHint;
    private Button btnConfirm;
    private Button btnCancel;

    /**
     * True while the last pin is a tentative tap pin, so the next tap removes it before adding its
     * own; false once that pin was consumed, cancelled or turned into a result.
     */
    private boolean replaceLastPin = true;
    /**
     * Holds the whole options menu from onCreateOptionsMenu; the tap handler and the button
     * handlers use it without a null check.
     */
    private Menu itemFinish;
    /**
     * Is -1 when the intent carries no "mode" extra, because that is the getLongExtra default.
     */
    private Long currentMode;
    private String serverUrl = null;

    private boolean isRoamTesting = false;

    /**
     * Row id of the set inserted in initData, used as the foreign key for every point and line and
     * as the "setId" extra for the result screen.
     */
    private long testSetId;
    /**
     * Count of completed points, which is also the sequence number of the last one; zero at finish
     * means nothing was tested and the set is deleted.
     */
    private int testSeq = 0;
    private int okPoints = 0;

    private WalkingTestSetDao walkingTestSetDao;
    private WalkingTestPointDao walkingTestPointDao;
    private WalkingTestLineDao walkingTestLineDao;

    private WalkingTestSet walkingTestSet;
    /**
     * Test date of the set, reused to name the folder and file of the saved picture.
     */
    private Date mDate;

    /**
     * Gateway address passed to the roam fragment; refreshed in beginRoamTest when DHCP reports a
     * non-zero gateway.
     */
    private String gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test_detail);

        // initData must run before initView, because initImage opens the selectedImage URI read
        // from the intent.
        initActionBar();
        initData();
        initView();
    }

    @SuppressWarnings("ConstantConditions")
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0); // remove the plane line
        }
    }

    private void initData() {
        mContext = this;
        mWifiStateReceiver = new WifiStateReceiver();

        // 1. WifiManager object, used to get the information of the connection
        // network
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        // 2. The gateway IP of connection network.
        DhcpInfo di = wifiManager.getDhcpInfo();
        // DhcpInfo holds the gateway as an int; intToIp converts it to the text form passed to the
        // roam fragment.
        gateway = ClassPathResource.intToIp(di.gateway);

        // 3. The image path and mode in the intent of this activity.
        Intent intent = getIntent();
        if (intent != null) {
            selectedImage = intent.getParcelableExtra("imageAddress");
            // getLongExtra returns the default -1 when the caller set no "mode".
            currentMode = intent.getLongExtra("mode", -1);
            mSsidName = intent
                    .getStringExtra("ssid");
            serverUrl = intent.getStringExtra("serverAddress");
        } else {
            this.finish();
        }

        // A set row is inserted on every creation, before any point exists; finish removes it
        // again through clearTemporaries if testSeq is still 0.
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        walkingTestSetDao = daoSession.getWalkingTestSetDao();
        walkingTestSet = new WalkingTestSet();
        mDate = new Date();
        walkingTestSet.setTestDate(mDate);
        walkingTestSet.setSsid(mSsidName);
        // insert returns the new row id, written back so later update calls in saveRecords target
        // this same row.
        testSetId = walkingTestSetDao.insert(walkingTestSet);
        walkingTestSet.setId(testSetId);

        walkingTestPointDao = daoSession.getWalkingTestPointDao();
        walkingTestLineDao = daoSession.getWalkingTestLineDao();
    }

    private void initView() {

        llFragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
        rlNextHint = (RelativeLayout) findViewById(R.id.rl_next_hint);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        isFinish = false; // init the flag of finish test
        mCurPointf = new PointF();

        // used to store the data from mp
        mpDataPath = Environment.getExternalStorageDirectory()
                + "/wifim/mp_data";
        // The mp_data directory under external storage is created only if it is missing; mkdirs
        // also makes the wifim parent.
        File file = new File(mpDataPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        initImage();

        rlHint = (RelativeLayout) findViewById(R.id.fragment_hint);
        // The tap-anywhere hint shows only while the setting allows it and is disabled right away,
        // so it appears at most once.
        if (WalkingTestSettingData.showTestHint(mContext)) {

            rlHint.setVisibility(View.VISIBLE);
            WalkingTestSettingData.disableTestHint(mContext); // execute once
        }

        rlHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlHint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Init test image floor plan
     */
    private void initImage() {

        testImage = (WalkingTestPinLinkedView) findViewById(R.id.view_test_image);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode fills only options.outWidth and outHeight; the stream is closed and
            // the URI reopened because this pass has consumed it.
            options.inJustDecodeBounds = true; // just get the size of bitmap without set the pixels
            InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // measure methods for view ,make the view have the heigth and width
            CommonUtil.measureView(this.getApplicationContext(), testImage);

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inJustDecodeBounds = false;
            // The sample size comes from the original bounds and the view size; for example a
            // value of 2 makes BitmapFactory decode at half width and half height, saving memory
            // on large plans.
            opts2.inSampleSize = CommonUtil.calculateInSampleSize2(
                    options, testImage.getMeasuredWidth(),
                    testImage.getMeasuredHeight());

            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
            mBitmap = BitmapFactory.decodeStream(imageStream, null, opts2
            );
            imageStream.close();

            // pan limit mode 3 of the scale view
            testImage.setPanLimit(3);
            testImage.setImage(ImageSource.bitmap(mBitmap));

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Whether the dot is selected
        gestureDetector = new GestureDetector(testImage.getContext(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {

                        // A tap counts only when the plan is loaded, the test is not finished and
                        // no point-test fragment is showing.
                        if (testImage.isReady() && !isFinish
                                && llFragmentContainer.getVisibility() != View.VISIBLE) {

                            // Converting to source coordinates keeps the pin on the same spot of
                            // the plan whatever the zoom or pan.
                            mCurPointf.set(testImage.viewToSourceCoord(
                                    event.getX(), event.getY()));

                            // Example: the first tap adds a pin and pointCount becomes 1; a second
                            // tap before confirming removes it (0) and adds the new one (1); after
                            // a result, replaceLastPin is false, so the next tap keeps the result
                            // pin and pointCount becomes 2.
                            if (pointCount > 0 && replaceLastPin) {
                                testImage.removeLastPin();
                                --pointCount;
                            }

                            // Style 0 marks the tentative pin; notifyProgress later adds 1 for a
                            // pass and 2 for a fail.
                            testImage.addPin(mCurPointf, 0);
                            ++pointCount;
                            replaceLastPin = true;

                            // after select the point of test, show the button
                            // of cancel and confirm, make the hint of "next"
                            // gone; hide the menu button of finish test.
                            rlNextHint.setVisibility(View.GONE);
                            btnConfirm.setVisibility(View.VISIBLE);
                            itemFinish.findItem(R.id.action_finish).setVisible(false);
                            btnCancel.setVisibility(View.VISIBLE);

                            Log.d(TAG,"viewWidth: " + testImage.getWidth() + " height: "+testImage.getHeight());

                        }
                        return false;
                    }
                }
        );

        testImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouch returns what the detector returns, so when that is false the image view
                // still handles the event itself, for example for panning and zooming.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);

        // Permissions and the location service are checked on every resume, not only at creation.
        checkPermission(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        });
        // Check if Location Service is enabled
        CommonUtil.checkLocationService(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered here and unregistered in onPause, so broadcasts reach the roam fragment only
        // while the activity is in front.
        registerReceiver(mWifiStateReceiver, intentFilter);

        // let the running roam test refresh its Wi-Fi state
        WalkingTestRoamFragment roamFragment =
                getRoamFragment();

        // Broadcasts missed while paused are made up for by asking the roam fragment to refresh
        // its Wi-Fi state now.
        if (roamFragment != null) {
            roamFragment.updateWifiState();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        UmengUtils.onPause(this);

        unregisterReceiver(mWifiStateReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_walking_test_finish, menu);

        itemFinish = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        } else if (item.getItemId() == R.id.action_finish) {
            onFinishAll(llFragmentContainer);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press of a held key reaches goBack, which may
        // show a dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Stops any roam test, frees the bitmap and the view, and deletes the set's rows when no
        // point was completed.
        super.finish();

        cancelRoamTest();
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        testImage.releaseView();

        UmengUtils.onPause(this);
        System.gc();

        if (testSeq == 0) {
            clearTemporaries();
        }
    }

    /*
        remove all records of a set with no tested point
     */
    private void clearTemporaries() {
        walkingTestLineDao
                .queryBuilder()
                .where(WalkingTestLineDao.Properties.SetId.eq(testSetId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        walkingTestPointDao
                .queryBuilder()
                .where(WalkingTestPointDao.Properties.SetId.eq(testSetId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        walkingTestSetDao
                .queryBuilder()
                .where(WalkingTestSetDao.Properties.Id.eq(testSetId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Writes the totals and, through update, any picPath set by saveOriginalPic, so callers save
     * the picture first; it also runs after each point so the row stays current.
     */
    private void saveRecords() {

        walkingTestSet.setTotalPoints(testSeq);
        walkingTestSet.setOkPoints(okPoints);
        walkingTestSetDao.update(walkingTestSet);
    }

    private void saveOriginalPic() {

        // The folder is "walking_test" plus mDate formatted to the second; the file name is the
        // tool name, "@", the same timestamp and "@original".
        String path = "walking_test" + "//"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(mDate);

        String name = getString(R.string.tool_walking_test)
                + "@"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(mDate)
                + "@original";

        String picPath = ShareUtil.saveSinglePic(testImage, mBitmap, path, name);

        // A null path from saveSinglePic leaves the set's picPath as it was.
        if (picPath != null) {
            walkingTestSet.setPicPath(picPath);
        }
    }

    private void goBack() {
        // Asks only when at least one point is tested and the test is not finished; confirming
        // saves picture and totals before finish, and cancelling keeps the user here.
        if (!isFinish && testSeq > 0) {

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.notify)
                    .setMessage(R.string.walking_test_back_hint)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    saveOriginalPic();
                                    saveRecords();
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else {
            finish();
        }
    }

    private WalkingTestRoamFragment getRoamFragment() {
        return (WalkingTestRoamFragment) getFragmentManager().findFragmentByTag(TAG_FOR_ROAM);
    }

    /**
     * Replaces any old roam fragment with a new one in a single transaction, using the current
     * gateway and the test SSID.
     */
    private void beginRoamTest() {

        isRoamTesting = true;

        WalkingTestRoamFragment roamFragment = getRoamFragment();
        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        if (roamFragment != null) {
            fragTransaction.remove(roamFragment);
        }

        // The gateway is refreshed only when DHCP info exists and reports a non-zero address;
        // otherwise the value from initData or the last refresh is kept.
        if (wifiManager.getDhcpInfo() != null && wifiManager.getDhcpInfo().gateway != 0) {
            gateway = ClassPathResource.intToIp(wifiManager.getDhcpInfo().gateway);
        }
        fragTransaction.add(WalkingTestRoamFragment.newInstance(gateway, mSsidName), TAG_FOR_ROAM);

        // commitAllowingStateLoss lets this run from a fragment callback even after the activity
        // state has been saved.
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * Stops the running roam test without saving a line; the flag makes repeated calls do nothing.
     */
    private void cancelRoamTest() {

        if (!isRoamTesting) {
            return;
        }

        WalkingTestRoamFragment roamFragment = getRoamFragment();

        if (roamFragment != null) {
            roamFragment.doStop();
        }

        isRoamTesting = false;
    }


    /**
     * Closes the roam test that ran since the last point and saves it as a line ending at the next
     * sequence, e.g. after point 3 (testSeq 3) the line ends at 4; finishTest fills in the rest of
     * the line and returns it.
     */
    private void finishRoamTest() {

        if (!isRoamTesting) {
            return;
        }

        WalkingTestRoamFragment roamFragment = getRoamFragment();

        if (roamFragment != null) {
            WalkingTestLine line = new WalkingTestLine();
            line.setEndSeq(testSeq + 1);
            line.setSetId(testSetId);
            line.setTestDate(new Date());

            line = roamFragment.finishTest(line);

            walkingTestLineDao.insert(line);
        }

        isRoamTesting = false;
    }

    /**
     * Starts a point test only if Wi-Fi is up and still on the test SSID, then closes the roam
     * segment and shows the point-test fragment for sequence testSeq + 1.
     */
    public void onStartTest(View v) {

        if (!CommonUtil.checkWifiAvailable(getApplicationContext())) {

            Snackbar
                    .make(v.getRootView(), getString(R.string.please_connect_wifi),
                            Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        String curSsidName = WifiUtil.removeDoubleQuotes(wifiManager
                .getConnectionInfo().getSSID());

        // A changed SSID aborts before anything is altered, so the tentative pin stays and the
        // user can retry.
        if (!curSsidName.equals(mSsidName)) {

            Snackbar
                    .make(v.getRootView(), getString(R.string.walking_test_ssid_changed),
                            Snackbar.LENGTH_LONG)
                    .show();

            return;
        }

        // begin test
        itemFinish.findItem(R.id.action_finish).setVisible(true);
        finishRoamTest();

        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        Fragment curFragment = fragManager.findFragmentByTag(TAG);
        if (curFragment != null) {
            fragTransaction.remove(curFragment);
        }

        fragTransaction.add(
                R.id.fragment_container,
                WalkingTestDetailFragment.newInstance(
                        testSeq + 1,
                        currentMode,
                        mSsidName,
                        serverUrl
                ), TAG
        );
        fragTransaction.commitAllowingStateLoss();
        llFragmentContainer.setVisibility(View.VISIBLE);
        // The tentative pin is removed here and replaced in notifyProgress by a pass or fail pin
        // at mCurPointf; e.g. pointCount goes 1 to 0 here and back to 1 on the result.
        testImage.removeLastPin();
        --pointCount;
        replaceLastPin = false;
        System.gc();
    }

    /**
     * Removes the tentative pin; e.g. with one result pin and one tentative pin, pointCount goes
     * from 2 to 1 and the next-point hint shows.
     */
    public void onCancel(View v) {
        itemFinish.findItem(R.id.action_finish).setVisible(true);
        testImage.removeLastPin();
        --pointCount;
        btnCancel.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        if (pointCount > 0) {
            rlNextHint.setVisibility(View.VISIBLE);
        }
        // Cleared so the next tap does not remove the remaining result pin.
        replaceLastPin = false;
    }

    /**
     * Needs at least one pin on the plan; confirming blocks further taps, saves picture then
     * totals, opens the result screen for this set and closes this one.
     */
    public void onFinishAll(View v) {

        if (isFinish) {
            return;
        }

        if (pointCount > 0) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.notify)
                    .setMessage(R.string.end_test)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    isFinish = true;

                                    saveOriginalPic();
                                    saveRecords();

                                    Intent i = new Intent(
                                            getApplicationContext(),
                                            WalkingTestResultActivity.class);
                                    i.putExtra(
                                            "setId",
                                            testSetId);
                                    startActivity(i);

                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {

            Snackbar.make(v, getString(R.string.mp_test_finish),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the point-test outcome: progress of 100 or more with a point means done, and -1
     * means the SSID changed; other values are ignored here.
     */
    @Override
    public void notifyProgress(int progress, WalkingTestPoint point) {

        if (progress >= 100 && point != null) {

            // Style 1 marks a passed point and style 2 a failed one, both at the tapped
            // coordinate.
            if (point.isPass()) {
                testImage.addPin(mCurPointf, 1);
                ++okPoints;
            } else {
                testImage.addPin(mCurPointf, 2);
            }

            // testSeq becomes the new point's sequence, and pointCount rises again after
            // onStartTest removed the tentative pin.
            ++testSeq;
            ++pointCount;
            replaceLastPin = false;

            // The set totals are updated before the point row itself is inserted.
            saveRecords();
            point.setSeq(testSeq);
            point.setX(mCurPointf.x);
            point.setY(mCurPointf.y);
            point.setSetId(testSetId);
            point.setTestDate(new Date());
            walkingTestPointDao.insert(point);

            // Roaming is watched from this point until the next point test starts and
            // finishRoamTest closes the segment.
            beginRoamTest();

        } else if (progress == -1) { // stop test under ssid changed situation

            // Resets the screen for a new tap: the fragment is removed, the buttons hidden, and
            // the next-point hint shown only if pins remain.
            replaceLastPin = false;

            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();

            Fragment curFragment = fragManager.findFragmentByTag(TAG);
            if (curFragment != null) {
                fragTransaction.remove(curFragment);
                fragTransaction.commitAllowingStateLoss();
            }

            llFragmentContainer.setVisibility(View.GONE);
            if (pointCount > 0) {
                rlNextHint.setVisibility(View.VISIBLE);
            }
            btnConfirm.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);

            Snackbar
                    .make(testImage, getString(R.string.walking_test_ssid_changed),
                            Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Called when the point-test fragment is done; it removes that fragment and restores the tap
     * state the same way as the SSID-change case.
     */
    @Override
    public void notifyFinish() {

        FragmentManager fragManager = getFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();

        Fragment curFragment = fragManager.findFragmentByTag(TAG);
        if (curFragment != null) {
            fragTransaction.remove(curFragment);
            fragTransaction.commitAllowingStateLoss();
        }

        llFragmentContainer.setVisibility(View.GONE);
        if (pointCount > 0) {
            rlNextHint.setVisibility(View.VISIBLE);
        }
        btnConfirm.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    @Override
    public void notifyRoamResult(String roamResult) {
    }


    /**
     * Listens to Wi-Fi state, connection and scan result changes
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ||
                    WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                WalkingTestRoamFragment roamFragment = getRoamFragment();

                if (roamFragment != null) {
                    roamFragment.updateWifiState();
                }

            } else if (intent.getAction()
                    .equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                WalkingTestRoamFragment roamFragment = getRoamFragment();

                if (roamFragment != null) {
                    roamFragment.scanAnalyse();
                }
            }
        }
    }
}
