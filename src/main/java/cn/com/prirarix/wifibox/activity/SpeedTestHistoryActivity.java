/*
 * Lists the saved speed-test results loaded through TestSpeedCommit.findAll, shown by
 * AdapterTestSpeed in a swipe list that allows left swipes only. Tapping a row copies that
 * record's fields into a JSON object and passes it as the "json" extra to
 * SpeedTestResultDetailActivity. onRemove, a DragSortListView listener, deletes a record by
 * position from both the database and the list.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterTestSpeed;
import cn.com.prirarix.wifibox.database.TestSpeedCommit;
import cn.com.prirarix.wifibox.database.entity.TestSpeed;
import cn.com.prirarix.wifibox.draglistview.DragSortListView;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONObject;
import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestHistoryActivity extends AppCompatActivity implements CustomSwipeListView.RemoveItemCustomSwipeListener{

    private CustomSwipeUndoDialog mUndoDialog;
    private AdapterTestSpeed mAdapter;
    /**
     * Handed to the adapter in onCreate; list positions from clicks and from onRemove are used
     * directly as indexes into it.
     */
    private List<TestSpeed> mList = new ArrayList<TestSpeed>();
    private TestSpeedCommit testSpeedCommit;
    private CustomSwipeListView mLvTestSpeed;
    private int typeindex;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testspeed_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(SpeedTestHistoryActivity.this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(R.string.wait));
        // The spinner cannot be dismissed with Back or by touching outside it.
        pDialog.setCancelable(false);
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        testSpeedCommit = new TestSpeedCommit(getApplicationContext());
        mLvTestSpeed = (CustomSwipeListView) findViewById(R.id.lv_testSpeed);
        mLvTestSpeed.setRemoveItemCustomSwipeListener(this);
        mLvTestSpeed.setSwipeItemLeftEnable(true);
        mLvTestSpeed.setSwipeItemRightEnable(false);
        // Left swipes animate over 100 ms; right swipes are disabled above and get no animation
        // time.
        mLvTestSpeed.setAnimationLeftDuration(100);
        mLvTestSpeed.setAnimationRightDuration(0);
        mLvTestSpeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TestSpeed testSpeed = mList.get(i);
                // These keys are what the detail activity receives in its JSON extra, for example
                // upload_speed, download_speed and ping alongside the record's _id.
                JSONObject o = new JSONObject();
                o.put("_id",testSpeed.getId());
                o.put("time",testSpeed.getTime());
                o.put("type",testSpeed.getType());
                o.put("ssid",testSpeed.getSsid());
                o.put("bssid",testSpeed.getBssid());
                o.put("upload_speed",testSpeed.getUploadSpeed());
                o.put("download_speed",testSpeed.getDownloadSpeed());
                o.put("ping",testSpeed.getPing());
                o.put("location",testSpeed.getLocation());
                o.put("isp_name",testSpeed.getIsp());
                o.put("phone_type",testSpeed.getPhoneType());
                o.put("internal_ip",testSpeed.getInIp());
                o.put("external_ip",testSpeed.getExIp());
                Intent in = new Intent(SpeedTestHistoryActivity.this,SpeedTestResultDetailActivity.class);
                in.putExtra("json",o.toString());
                startActivity(in);
            }
        });

        mUndoDialog = new CustomSwipeUndoDialog(this);
        mUndoDialog.setUndoActionListener(mAdapter);

        // All stored records are loaded once here; onResume does not reload them.
        List<TestSpeed> l = testSpeedCommit.findAll();
        mList.addAll(l);
        mAdapter = new AdapterTestSpeed(getApplicationContext(),mList);
        mLvTestSpeed.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so the action bar carries only the Up button enabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so each selection is treated as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }


    /**
     * Deletes the database row by the record's id first, then removes the entry from mList and
     * refreshes the adapter; which must be a valid index into mList.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    testSpeedCommit.delete(mList.get(which).getId());
                    mList.remove(which);
                    mAdapter.notifyDataSetChanged();
                }
            };

    @Override
    public void onRemoveItemListener(int position) {
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Dismisses the dialog so it is not left attached to the destroyed window before the
        // reference is cleared.
        pDialog.dismiss();
        pDialog = null;
    }
}
