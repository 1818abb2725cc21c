/*
 * Shows one cooperation project's rooms, each grouped with its test locations, and lets the user
 * create rooms singly or in batches, add locations, rename or delete rooms, share an invite code
 * and open statistics. syncRoomList asks ProjectUtil for the room list and the test modes, and the
 * replies are handled on mHandler. procRoomList groups the flat location rows by room name into
 * mRoomList, and seeOnlyUnqualified derives mRoomFilterList from it using the search text and the
 * unqualified toggle. The adapter shows mRoomFilterList. Each dialog-driven request shows
 * mProgressDialog, and the handler dismisses it and often reloads the list.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterCooperationRoom;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协作-机房列表
 */
public class CooperationRoomListActivity extends AppCompatActivity {
    private String TAG = "QQ";
    /**
     * Request code passed to the statistics screen, and the result code that screen must return
     * for onActivityResult to act.
     */
    private static final int GET_NEW_ROUND = 200;
    private static final int SET_NEW_ROUND = 201;
    private AdapterCooperationRoom mAdapterCooperationRoom;
    private ListView mRoomListView;
    private ProjectUtil mProjectUtil;
    private String mProjectId;
    private String mProjectName;
    private String mIndustry;
    private String mStartTime;
    private String mUserName;
    /**
     * Complete grouped list from the last room-list reply, sorted by room name. Each entry holds
     * "roomName" and "CHILD_LOCATION", a list of location maps sorted by location name. Only
     * procRoomList rebuilds it.
     */
    private List<Map<String, Object>> mRoomList;
    /**
     * Subset of mRoomList that the adapter displays. It was given to the adapter at construction
     * and is only cleared and refilled in place, never reassigned, and notifyDataSetChanged
     * follows each change.
     */
    private List<Map<String, Object>> mRoomFilterList;
    private TextView mTVNoRoom;
    private LinearLayout mTVSync;
    private EditText mETSearch;
    /**
     * Null until the search box first changes; TextUtils.isEmpty treats null and "" alike, so
     * either means no room-name filter.
     */
    private String mRoomFilterStr;
    /**
     * When true, seeOnlyUnqualified keeps only tested locations whose overall result is
     * unqualified and drops rooms left with none.
     */
    private boolean isOnlyUnqualified;
    private Button mButton_unqualified;
    private WifiStateReceiver mWifiStateReceiver;
    private ProjectUtil.SortBySpecify mSortByRoomName;
    private ProjectUtil.SortBySpecify mSortByLocationName;
    private ProgressDialog mProgressDialog;
    private boolean mActivityAlive = true; // finish 后不再处理消息
    /**
     * Scratch grouping map from room name to its list of location maps, cleared and refilled on
     * every room-list reply.
     */
    private Map<String,Object> mMapRoom=new HashMap<>();
    private Map<String,Object> mMapClass=new HashMap<>();

    /**
     * Created on the main thread, so every case below runs on the UI thread. It is handed to
     * ProjectUtil and to the adapter, and the codes it handles are its only link to them.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // finish() clears this flag, so replies that arrive after the activity has started
            // finishing no longer touch its dialog or views.
            if (!mActivityAlive) {
                return;
            }
            switch (msg.what) {
                // Codes 11, 13, 19 and 23 close the progress dialog and reload the list, so a
                // finished change shows at once. Codes 12, 14, 20, 24 and 6 only close the dialog.
                case 11:
                    mProgressDialog.dismiss();
                    syncRoomList();
                    break;
                case 12:
                    mProgressDialog.dismiss();
                    break;
                case 15:
                    // msg.obj holds the room-list reply JSON, which procRoomList parses and turns
                    // into the grouped lists.
                    procRoomList((String) msg.obj);
                    break;
                case 16:
                    // Code 16 asks for the room list again without touching the progress dialog.
                    Log.d(TAG, "getRoomList again...");
                    syncRoomList();
                    break;
                case 13:
                    mProgressDialog.dismiss();
                    syncRoomList();
                    break;
                case 14:
                    mProgressDialog.dismiss();
                    break;
                case 19:
                    mProgressDialog.dismiss();
                    syncRoomList();
                    break;
                case 20:
                    mProgressDialog.dismiss();
                    break;
                case 23:
                    mProgressDialog.dismiss();
                    syncRoomList();
                    break;
                case 24:
                    mProgressDialog.dismiss();
                    break;

                // Codes 100 and 101 carry an index into mRoomFilterList in arg1, and 102 and 103
                // carry names in the message Bundle.
                case 100:
                    editRoom(msg.arg1);
                    break;

                case 101:
                    delRoom(msg.arg1);
                    break;
                case 103:
                    onCreatePointClick((String) msg.getData().get("roomName"));
                    break;
                // Opens the check history of one location, passing the project together with the
                // room and location from the message.
                case 102:
                    Log.d(TAG, "check location  " + msg.getData().get("locationName"));
                    Intent intent = new Intent(CooperationRoomListActivity.this, CooperationCheckHistoryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("projectId", mProjectId);
                    bundle.putString("projectName", mProjectName);
                    bundle.putString("roomName", (String) msg.getData().get("roomName"));
                    bundle.putString("locationName", (String) msg.getData().get("locationName"));
                    bundle.putString("locationId", (String) msg.getData().get("locationId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 5:
                    // 分享邀请码
                    mProgressDialog.dismiss();
                    // Reply carrying the invite code: "projectKey" goes through
                    // CommonUtil.decrpAndUncomMsg, its surrounding double quotes are removed, and
                    // the text goes to the share sheet.
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    String code = jsonObject.getString("projectKey");
                    code = CommonUtil.decrpAndUncomMsg(getApplicationContext(), code);
                    ShareUtil.shareText(CooperationRoomListActivity.this, WifiUtil.removeDoubleQuotes(code));
                    break;
                case 6:
                    mProgressDialog.dismiss();
                    break;

                // Test-mode reply, which procModeInfo turns into the stored cooperation config.
                case 45:
                    procModeInfo((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_room_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ProjectUtil is built with mHandler before any request is sent, because its results come
        // back only through handler messages.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);
        mWifiStateReceiver = new WifiStateReceiver();
        mSortByRoomName = new ProjectUtil.SortBySpecify("roomName");
        mSortByLocationName = new ProjectUtil.SortBySpecify("locationName");

        // One non-cancellable spinner dialog serves every request, and each caller sets its own
        // message before show().
        mProgressDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 的进度条是否不明确
        mProgressDialog.setIndeterminate(false);
        // 设置ProgressDialog是否可以按退回按键取消
        mProgressDialog.setCancelable(false);

        // 当点击屏幕时是否取消
        mProgressDialog.setCanceledOnTouchOutside(false);

        mButton_unqualified = (Button) findViewById(R.id.button_unqualified);

        // Expects the extras projectId, projectName, industry, startTime and username. They are
        // forwarded to requests and to the statistics screen.
        Bundle bundle = getIntent().getExtras();
        mProjectId = bundle.getString("projectId");
        mProjectName = bundle.getString("projectName");
        mIndustry = bundle.getString("industry");
        mStartTime = bundle.getString("startTime");
        mUserName = bundle.getString("username");

        // Both lists must exist before the adapter is built, because the adapter is handed
        // mRoomFilterList itself.
        mRoomList = new ArrayList<>();
        mRoomFilterList = new ArrayList<>();
        mAdapterCooperationRoom = new AdapterCooperationRoom(getApplicationContext(), mHandler, mRoomFilterList);

        isOnlyUnqualified = false;
        mETSearch = (EditText) findViewById(R.id.editText_search);
        mETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the cached mRoomList locally, with no network request,
                // keeping the unqualified toggle.
                mRoomFilterStr = s.toString();
                seeOnlyUnqualified();
            }
        });

        mTVNoRoom = (TextView) findViewById(R.id.textView_no_room);
        mTVSync = (LinearLayout) findViewById(R.id.textView_sync);
        mRoomListView = (ListView) findViewById(R.id.listView);
        mRoomListView.setAdapter(mAdapterCooperationRoom);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cooperation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Shows the progress dialog first. The project-key reply (code 5) or code 6 closes it.
            case R.id.action_invite:
                mProgressDialog.setMessage(getString(R.string.get_invite_code));
                mProgressDialog.show();
                mProjectUtil.getProjectKey(mProjectName);
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        UmengUtils.onResume(this);

        // Registered here and unregistered in onPause, so the receiver is live only while the
        // activity is in the foreground and each call is paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(mWifiStateReceiver, intentFilter);

        // The list is reloaded on every resume, including the return from the statistics screen or
        // the check history.
        syncRoomList();
    }

    @Override
    public void onPause() {
        super.onPause();

        UmengUtils.onPause(this);

        unregisterReceiver(mWifiStateReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Marks the activity dead after super.finish(), so mHandler ignores messages from then on.
        mActivityAlive = false;
    }

    /**
     * Converts the room-list reply into the grouped lists. "rooms" holds an encoded JSON array of
     * location rows, one per location, each naming its room.
     */
    private void procRoomList(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        JSONArray array = JSONArray.parseArray(CommonUtil.decrpAndUncomMsg(getApplicationContext(), jsonObject.getString("rooms")));
        Log.d(TAG, "array " + array.toString());
        // Clearing first makes sure each reply replaces the grouping from the previous one.
        mMapRoom.clear();
        mMapClass.clear();
        //过滤<roomName,locationlist>
        for (int i = 0; i < array.size(); i++) {
            JSONObject roomJsonObject = array.getJSONObject(i);
            String projectId = roomJsonObject.getString("projectId");
            String roomName = roomJsonObject.getString("roomName");
            String createUserId = roomJsonObject.getString("createUserId");
            String industry = roomJsonObject.getString("industry");
            String createTime = roomJsonObject.getString("createTime");
            String locationName = roomJsonObject.getString("locationName");
            String locationId = roomJsonObject.getString("locationId");
            String overall = roomJsonObject.getString("overall");
            String testTime = roomJsonObject.getString("testTime");
            Map<String, Object> mapLocation = new HashMap<>();
            mapLocation.put("projectId", projectId);
            mapLocation.put("roomName", roomName);
            mapLocation.put("createUserId", createUserId);
            mapLocation.put("industry", industry);
            mapLocation.put("createTime", createTime);
            mapLocation.put("locationName", locationName);
            mapLocation.put("locationId", locationId);
            mapLocation.put("overall", overall);
            mapLocation.put("testTime", testTime);
            // Rows with an empty room name are skipped even though their map was already built.
            if (TextUtils.isEmpty(roomName)) {
                continue;
            }
            // Groups rows by room. For example, rows (A, L2), (A, L1), (B, L3) give A -> [L2, L1]
            // and B -> [L3].
            if (mMapRoom.containsKey(roomName)) {
                List<Map<String, Object>> locationList = (List<Map<String, Object>>) mMapRoom.get(roomName);
                locationList.add(mapLocation);
            } else {
                List<Map<String, Object>> mapListRoom = new ArrayList<>();
                mapListRoom.add(mapLocation);
                mMapRoom.put(roomName, mapListRoom);
            }

        }
        // Cleared and notified before rebuilding so the adapter never sees the old entries mixed
        // with the new ones.
        mRoomList.clear();
        mRoomFilterList.clear();
        mAdapterCooperationRoom.notifyDataSetChanged();
        // HashMap key order is unspecified, so both lists are sorted by room name after this loop.
        // Continuing the example, A's locations become [L1, L2].
        for (String key : mMapRoom.keySet()) {
            Map<String, Object> mapRoomName = new HashMap<>();
            mapRoomName.put("roomName", key);
            List<Map<String, Object>> locationList = (List<Map<String, Object>>) mMapRoom.get(key);
            Collections.sort(locationList, mSortByLocationName);
            mapRoomName.put("CHILD_LOCATION", locationList);
            mRoomList.add(mapRoomName);
            // Applies the current search text as a substring match, so "A" keeps rooms "A" and
            // "RA" but not "B".
            if (TextUtils.isEmpty(mRoomFilterStr)) {
                mRoomFilterList.add(mapRoomName);
            } else if (key.contains(mRoomFilterStr)) {
                mRoomFilterList.add(mapRoomName);
            }
        }

        // mRoomFilterList is sorted before the adapter is notified, so the first layout is already
        // ordered.
        Collections.sort(mRoomList, mSortByRoomName);
        Collections.sort(mRoomFilterList, mSortByRoomName);
        mAdapterCooperationRoom.notifyDataSetChanged();

        // Hides the sync indicator that syncRoomList showed, now that a reply has been handled.
        mTVSync.setVisibility(View.GONE);
        if (mRoomList.size() > 0) {
            // This rebuilds mRoomFilterList again with the location filter applied. In this branch
            // the list is shown and the empty-room text is hidden as well.
            if (isOnlyUnqualified) {
                seeOnlyUnqualified();
                mRoomListView.setVisibility(View.VISIBLE);
                mTVNoRoom.setVisibility(View.GONE);
            } else {
                mRoomListView.setVisibility(View.VISIBLE);
                mTVNoRoom.setVisibility(View.GONE);
            }
        } else {
            mRoomListView.setVisibility(View.GONE);
            mTVNoRoom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the sync indicator and sends two requests: one for the room list and one for the modes
     * that drive the create dialogs.
     */
    private void syncRoomList() {
        mTVSync.setVisibility(View.VISIBLE);
        mProjectUtil.getRoomList(mProjectId);
        mProjectUtil.getModes(mProjectId, mProjectName);
    }

    /**
     * 批量创建机房的处理
     * 自定义机房名字前缀、编号范围、选择测试类型、选择创建多少个机房点
     *
     * @param v
     */
    public void onCreateRoomBatchClick(View v) {
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_coorperation_batch_create_room, null);
        final TextView roomName = (TextView) view.findViewById(R.id.prefix);
        final TextView range1 = (TextView) view.findViewById(R.id.range1);
        final TextView range2 = (TextView) view.findViewById(R.id.range2);
        final TextView nums = (TextView) view.findViewById(R.id.nums);
        final Spinner mode = (Spinner) view.findViewById(R.id.spinner_mode);
        // The mode choices come from the comma-separated mode string in the stored cooperation
        // config, which procModeInfo replaces when a mode reply arrives.
        String testCase = WifiCheckConfig.getConfigForCooperation(getApplicationContext()).getmCooperationMode();
        final String[] modeArray = testCase.split(",");
        mode.setAdapter(new ArrayAdapter(this, R.layout.spinner_simple_item, modeArray));
        // Preselects the mode used last time. If the saved name is missing or no longer offered,
        // the first mode stays selected.
        String modename = DefaultSaveData.readStringData(getApplicationContext(), DefaultSaveData.COO_CREATE_MODE);
        mode.setSelection(0);
        int n = 0;
        for (String item : modeArray) {
            if (item.equals(modename)) {
                mode.setSelection(n);
                break;
            }
            n++;
        }

        final AlertDialog rb = new AlertDialog.Builder(this).create();
        rb.setView(view);
        rb.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.create), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The prefix is not checked, so an empty prefix is passed on as "".
                String prefix = roomName.getText().toString().trim();
                final String rangeEdit1 = range1.getText().toString().trim();
                final String rangeEdit2 = range2.getText().toString().trim();
                String roomNum = nums.getText().toString().trim();
                // Every check that fails shows a Snackbar on the offending field, calls
                // CommonUtil.keepOpen and returns before any request is sent.
                if (TextUtils.isEmpty(rangeEdit1)) {
                    Snackbar.make(range1, getString(R.string.range_empty), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                if (TextUtils.isEmpty(rangeEdit2)) {
                    Snackbar.make(range2, getString(R.string.range_empty), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                int elementNumRange1 = Integer.parseInt(rangeEdit1);
                int elementNumRange2 = Integer.parseInt(rangeEdit2);
                // The start number must be below the end number. For example, 120 to 110 fails
                // here, while 101 to 110 goes on.
                if (elementNumRange1 >= elementNumRange2) {
                    Snackbar.make(range2, getString(R.string.range_error), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                // Both range ends must be above 100, so 100 to 110 is refused at this check.
                if (elementNumRange1 <= 100) {
                    Snackbar.make(range1, getString(R.string.range_1000), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                if (elementNumRange2 <= 100) {
                    Snackbar.make(range2, getString(R.string.range_1000), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                if (TextUtils.isEmpty(roomNum)) {
                    Snackbar.make(nums, getString(R.string.nums_empty), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                // The count may not exceed 100. With 101 to 110 and count 5, every check passes.
                int num = Integer.parseInt(roomNum);
                if (num > 100) {
                    Snackbar.make(nums, getString(R.string.nums_error), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                    return;
                }
                // Hides the keyboard for every field before the dialog closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(roomName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(range1.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(range2.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(nums.getWindowToken(), 0);
                // The chosen mode name is looked up in the same array that fills the spinner.
                String cmode = modeArray[(int) mode.getSelectedItemId()];
                // Saving the mode before the request makes the next create dialog preselect it.
                DefaultSaveData.writeStringData(getApplicationContext(), DefaultSaveData.COO_CREATE_MODE, cmode);
                // The range ends and the count go to ProjectUtil as the trimmed text the user
                // typed.
                mProjectUtil.createRoomBatch(mUserName, mProjectId, prefix, rangeEdit1, rangeEdit2, roomNum, "", cmode);
                mProgressDialog.setMessage(getString(R.string.creating));
                mProgressDialog.show();
                // The dialog closes only after the request is sent and the progress dialog is up.
                // A later handler message dismisses the progress dialog.
                CommonUtil.closeDialog(dialog);
            }
        });
        rb.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.closeDialog(dialog);
            }
        });
        rb.show();
    }

    /**
     * 创建一个自定义名字的机房
     *
     * @param v
     */
    public void onCreateRoomClick(View v) {
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_coorperation_edit_room, null);
        final EditText et = (EditText) view.findViewById(R.id.editText_room_name);
        final Spinner mode = (Spinner) view.findViewById(R.id.spinner_mode);
        String testCase = WifiCheckConfig.getConfigForCooperation(getApplicationContext()).getmCooperationMode();
        // Uses the same mode list and last-used preselection as the batch dialog.
        final String[] modeArray = testCase.split(",");
        mode.setAdapter(new ArrayAdapter(this, R.layout.spinner_simple_item, modeArray));
        mode.setSelection(0);
        String modename = DefaultSaveData.readStringData(getApplicationContext(), DefaultSaveData.COO_CREATE_MODE);

        mode.setSelection(0);
        int n = 0;
        for (String item : modeArray) {
            if (item.equals(modename)) {
                mode.setSelection(n);
                break;
            }
            n++;
        }
        final AlertDialog rb = new AlertDialog.Builder(this).create();
        rb.setView(view);
        rb.setTitle(getString(R.string.create_room));
        rb.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.create), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String room = et.getText().toString();
                if (TextUtils.isEmpty(room)) {
                    Snackbar.make(et, getString(R.string.room_empty), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    // Trimming happens after the emptiness check, on the name that is sent.
                    room = room.trim();
                    String cmode = modeArray[(int) mode.getSelectedItemId()];
                    DefaultSaveData.writeStringData(getApplicationContext(), DefaultSaveData.COO_CREATE_MODE, cmode);

                    // Creates one named room with the selected mode, and saves that mode as the
                    // new default first.
                    mProjectUtil.createRoom(mUserName, mProjectId, room, "", cmode);
                    mProgressDialog.setMessage(getString(R.string.creating));
                    mProgressDialog.show();
                    CommonUtil.closeDialog(dialog);
                }
            }
        });
        rb.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.closeDialog(dialog);
            }
        });
        rb.show();
    }


    /**
     * 创建一个location点
     * 输入点名字即可
     *
     * @param roomName
     */
    public void onCreatePointClick(final String roomName) {
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_coorperation_new_point, null);
        final EditText et = (EditText) view.findViewById(R.id.editText_location_name);
        new AlertDialog.Builder(this).setTitle(getString(R.string.create_location))
                .setView(view)
                .setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String location = et.getText().toString();
                        if (TextUtils.isEmpty(location)) {
                            Snackbar.make(et, getString(R.string.location_empty), Snackbar.LENGTH_SHORT).show();
                            CommonUtil.keepOpen(dialog);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            location = location.trim();
                            mProjectUtil.createLocation(mUserName, mProjectId, roomName, location);
                            mProgressDialog.setMessage(getString(R.string.creating));
                            mProgressDialog.show();
                            CommonUtil.closeDialog(dialog);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtil.closeDialog(dialog);
                    }
                })
                .show();
    }

    private void editRoom(int position) {
        // The position refers to mRoomFilterList, the list the user sees, so it is resolved there
        // and not in mRoomList.
        final String roomName = (String) mRoomFilterList.get(position).get("roomName");
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_coorperation_edit_room, null);
        // Reuses the create-room layout but hides the mode and class section, so only the new name
        // is asked for.
        view.findViewById(R.id.linearLayout_mode_and_class).setVisibility(View.GONE);
        final EditText et = (EditText) view.findViewById(R.id.editText_room_name);
        AlertDialog rb = new AlertDialog.Builder(this).create();
        rb.setView(view);
        rb.setTitle(getString(R.string.input_room_title_class));
        rb.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String room = et.getText().toString();
                if (TextUtils.isEmpty(room)) {
                    Snackbar.make(et, getString(R.string.room_empty), Snackbar.LENGTH_SHORT).show();
                    CommonUtil.keepOpen(dialog);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    room = room.trim();

                    // Renames the room from its current name to the trimmed new name. The last
                    // argument is always "" here.
                    mProjectUtil.editRoomName(mProjectId, roomName, room, "");
                    mProgressDialog.setMessage(getString(R.string.edit_ing));
                    mProgressDialog.show();
                    CommonUtil.closeDialog(dialog);
                }
            }
        });
        rb.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.closeDialog(dialog);
            }
        });
        rb.show();
    }

    private void delRoom(int position) {
        // The name is read when the dialog opens, so the confirmation and the request use the same
        // room even if the list refreshes meanwhile.
        final String roomName = (String) mRoomFilterList.get(position).get("roomName");
        new AlertDialog.Builder(this).setTitle(getString(R.string.notify))
                .setMessage(getString(R.string.del_hint) + "\"" + roomName + "\"?")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the delete request and shows the progress dialog. A
                        // later handler message closes it.
                        mProjectUtil.deleteRoom(mProjectId, roomName);
                        mProgressDialog.setMessage(getString(R.string.del_ing));
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens statistics for the project and waits for a result, using the same extras this screen
     * received.
     */
    public void onStatClick(View v) {
        Intent intent = new Intent(CooperationRoomListActivity.this, CooperationStatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("projectId", mProjectId);
        bundle.putString("projectName", mProjectName);
        bundle.putString("industry", mIndustry);
        bundle.putString("startTime", mStartTime);
        bundle.putString("username", mUserName);
        intent.putExtras(bundle);
        startActivityForResult(intent, GET_NEW_ROUND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SET_NEW_ROUND result code triggers the notice. Any other result leaves the
        // filter state unchanged.
        if (requestCode == GET_NEW_ROUND && resultCode == SET_NEW_ROUND) {
            Toast.makeText(this, getString(R.string.begin_new_round_test), Toast.LENGTH_LONG).show();
            // The flag is cleared so the reload in onResume shows all locations again.
            isOnlyUnqualified = false;
        }
    }

    /**
     * 切换是否只显示已测试且不合格的点
     *
     * @param v
     */
    public void onlookUnqualifiedClick(View v) {
        // Flips the filter, re-derives the visible list and switches the button between its
        // green/white and white/grey styles to match.
        if (!isOnlyUnqualified) {
            isOnlyUnqualified = true;
            seeOnlyUnqualified();
            mButton_unqualified.setBackground(getResources().getDrawable(R.drawable.custom_corner_button_pad_green));
            mButton_unqualified.setTextColor(getResources().getColor(R.color.white));
        } else {
            isOnlyUnqualified = false;
            seeOnlyUnqualified();
            mButton_unqualified.setBackground(getResources().getDrawable(R.drawable.custom_corner_button_pad_white));
            mButton_unqualified.setTextColor(getResources().getColor(R.color.Grayb8));
        }
    }

    /**
     * Rebuilds mRoomFilterList from the cached mRoomList using the search text and then the
     * unqualified flag. Both the text watcher and the toggle use it, and procRoomList does too
     * when the flag is set.
     */
    public void seeOnlyUnqualified() {
        // Clearing and notifying first keeps the adapter from reading entries while the list is
        // rebuilt.
        mRoomFilterList.clear();
        mAdapterCooperationRoom.notifyDataSetChanged();
        //按搜索字符串过滤机房
        for (Map<String, Object> m : mRoomList) {
            // Each room gets a new wrapper map, so replacing its CHILD_LOCATION below leaves
            // mRoomList's entries unchanged. The location maps themselves are shared.
            Map<String, Object> mapRoomName1 = new HashMap<>();
            mapRoomName1.put("roomName", m.get("roomName"));
            mapRoomName1.put("CHILD_LOCATION", m.get("CHILD_LOCATION"));
            if (TextUtils.isEmpty(mRoomFilterStr)) {
                mRoomFilterList.add(mapRoomName1);
            } else if (((String) m.get("roomName")).contains(mRoomFilterStr)) {
                mRoomFilterList.add(mapRoomName1);
            }
        }
        //分组刷新列表
        for (int i = 0; i < mRoomFilterList.size(); i++) {
            List<Map<String, Object>> chileList = (List<Map<String, Object>>) mRoomFilterList.get(i).get("CHILD_LOCATION");
            List<Map<String, Object>> chileListNew = new ArrayList<>();
            for (Map<String, Object> map : chileList) {
                if (isOnlyUnqualified) {
                    // A location is kept only when its name is not "@@@", testTime and overall are
                    // both non-empty, and overall is one of the two literal unqualified values.
                    // For example, L1 with a test time and overall "不合格" stays, while L2 with no
                    // test time is dropped.
                    if(
                       !map.get("locationName").equals("@@@")
                            && !TextUtils.isEmpty((String)map.get("testTime"))
                            && !TextUtils.isEmpty((String)map.get("overall"))
                            && (((String)map.get("overall")).equals("不合格") || ((String)map.get("overall")).equals("unqualified "))
                            ){
                        chileListNew.add(map);
                    }
                } else {
                    chileListNew.add(map);
                }
            }

            // The filtered copy replaces only the wrapper's child list, so turning the filter off
            // later restores every location from mRoomList.
            mRoomFilterList.get(i).put("CHILD_LOCATION", chileListNew);

        }
        //删除没有点的机房
        for (int i = 0; i < mRoomFilterList.size(); i++) {
            if(((List<Map<String, Object>>)mRoomFilterList.get(i).get("CHILD_LOCATION")).size()==0){
                mRoomFilterList.remove(i);
                i--;
            }
        }

        Log.d(TAG, "chileList=   " + mRoomFilterList.toString());
        mAdapterCooperationRoom.notifyDataSetChanged();
        // Sorts the visible rooms by name after the rebuild.
        Collections.sort(mRoomFilterList, mSortByRoomName);
    }

    /**
     * Listens for the two Wi-Fi actions registered in onResume and tells them apart by action
     * string.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {

            } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {

            }
        }
    }

    /**
     * Selects the active test mode from the mode reply. "modes" is an encoded JSON array of mode
     * definitions, and "customEnable" chooses which one to use.
     */
    private void procModeInfo(String json) {
        JSONObject jsonObject = JSONObject.parseObject(json);
        String modeConfig = jsonObject.getString("modes");
        modeConfig = CommonUtil.decrpAndUncomMsg(getApplicationContext(), modeConfig);
        String customEnable = jsonObject.getString("customEnable");
        JSONArray arrayModes = JSONArray.parseArray(modeConfig);
        List<WifiCheckConfig> mWifiCheckConfigList = parseModeList(arrayModes);
        // When customEnable is "1" the second parsed mode becomes the cooperation config,
        // otherwise the first. The create dialogs read their mode list from this stored config.
        if (customEnable.equals("1")) {
            WifiCheckConfig config = mWifiCheckConfigList.get(1);
            WifiCheckConfig.setConfigForCooperation(getApplicationContext(), config);
        } else {
            WifiCheckConfig config = mWifiCheckConfigList.get(0);
            WifiCheckConfig.setConfigForCooperation(getApplicationContext(), config);
        }

    }

    /**
     * Builds one WifiCheckConfig per mode object, in array order. Each test section (rssi, ping,
     * web, speed, freq, assoc) is a nested JSON string and is parsed on its own.
     */
    private List<WifiCheckConfig> parseModeList(JSONArray array) {
        List<WifiCheckConfig> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            WifiCheckConfig config;
            JSONObject object = array.getJSONObject(i);
            String modeName = object.getString("modeName");
            String modeIntro = object.getString("modeIntro");

            // Starts from a new cooperation config, and the thresholds below overwrite its values
            // field by field.
            config = WifiCheckConfig.newConfigForCooperation(getApplicationContext());

            String rssi = object.getString("rssi");
            JSONObject jsonObject = JSONObject.parseObject(rssi);
            int rssiThr = jsonObject.getInteger("thr");
            config.setmTestParamSignalThr(rssiThr);

            String ping = object.getString("ping");
            jsonObject = JSONObject.parseObject(ping);
            int pingBytes = jsonObject.getInteger("bytes");
            int pingPkt = jsonObject.getInteger("pkts");
            int pingThr = jsonObject.getInteger("thr");
            int lossRate = jsonObject.getInteger("loss");

            // The ping address list is optional. When "addr" is absent the config keeps whatever
            // addresses it started with.
            JSONArray arrayPing = jsonObject.getJSONArray("addr");
            if (arrayPing != null) {
                List<String> pingAddr = new ArrayList<>();
                for (int j = 0; j < arrayPing.size(); j++) {
                    JSONObject ip = arrayPing.getJSONObject(j);
                    String host = ip.getString("ip");
                    pingAddr.add(host);
                }
                config.setmTestParamPingAddr(pingAddr);
            }

            // The ping object's "pkts" goes into the ping count and its "thr" into the delay
            // threshold.
            config.setmTestParamPingBytes(pingBytes);
            config.setmTestParamPingTimes(pingPkt);
            config.setmTestParamPingDelay(pingThr);
            config.setmTestParamPingLossRate(lossRate);


            String web = object.getString("web");
            jsonObject = JSONObject.parseObject(web);
            int webThr = jsonObject.getInteger("thr");
            int webTimeout = jsonObject.getInteger("timeout");
            JSONArray arrayWeb = jsonObject.getJSONArray("addr");
            if (arrayWeb != null) {
                List<String> webAddr = new ArrayList<>();
                for (int j = 0; j < arrayWeb.size(); j++) {
                    JSONObject url = arrayWeb.getJSONObject(j);
                    String urlStr = url.getString("ip");
                    webAddr.add(urlStr);
                }
                config.setmTestParamWebAddr(webAddr);
            }
            config.setmTestParamWebDelay(webThr);
            config.setmTestParamWebTimeout(webTimeout);


            String speed = object.getString("speed");
            jsonObject = JSONObject.parseObject(speed);
            int downloadThr = jsonObject.getInteger("downThr");
            int uploadThr = jsonObject.getInteger("upThr");
            config.setmTestParamSpeedTestDownloadThr(downloadThr);
            config.setmTestParamSpeedTestUploadThr(uploadThr);
            // A missing appDownload flag counts as false.
            if (jsonObject.getBoolean("appDownload") != null) {
                config.setmTestParamAppDownload(jsonObject.getBoolean("appDownload"));
            } else {
                config.setmTestParamAppDownload(false);
            }
            // A missing appUrl falls back to the app's server_url_eg string resource.
            if (jsonObject.getString("appUrl") != null) {
                config.setmTestParamAppDownloadUrl(jsonObject.getString("appUrl"));
            } else {
                config.setmTestParamAppDownloadUrl(getString(R.string.server_url_eg));
            }


            // Same- and neighbour-channel limits: counts and RSSI thresholds read from "same",
            // "sameRssi", "neib" and "neibRssi".
            String freq = object.getString("freq");
            jsonObject = JSONObject.parseObject(freq);
            int same = jsonObject.getInteger("same");
            int sameRssi = jsonObject.getInteger("sameRssi");
            int neighbour = jsonObject.getInteger("neib");
            int neighbourRssi = jsonObject.getInteger("neibRssi");
            config.setmTestParamSameFreqThr(same);
            config.setmTestParamSameFreqRssiThr(sameRssi);
            config.setmTestParamNeibFreqThr(neighbour);
            config.setmTestParamNeibFreqRssiThr(neighbourRssi);


            // Association test settings: attempt count, timeout and time threshold.
            String assoct = object.getString("assoc");
            jsonObject = JSONObject.parseObject(assoct);
            int assoctTimes = jsonObject.getInteger("times");
            int assoctTimeout = jsonObject.getInteger("timeout");
            int assoctThr = jsonObject.getInteger("thr");
            config.setmTestParamAssocTimes(assoctTimes);
            config.setmTestParamAssocTimeout(assoctTimeout);
            config.setmTestParamAssocTimeThr(assoctThr);
            // Name and description are set last, and the finished config is added at this mode's
            // index.
            config.setmModeName(modeName);
            config.setmModeIntro(modeIntro);
            list.add(config);
        }
        // The index order matches the server array, which procModeInfo relies on when it picks
        // entry 0 or 1.
        return list;
    }
}
