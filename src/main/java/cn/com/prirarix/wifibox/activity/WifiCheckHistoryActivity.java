/*
 * Lists stored Wi-Fi check results and opens the result screen for the one tapped. The adapter
 * receives mHandler and reports taps as INFO_CLICK messages carrying the record id, which the
 * handler turns into a WifiCheckResultActivity launch. The list is rebuilt from
 * WifiCheckInfoCommit in every onResume and after the delete-all confirmation, with an empty-state
 * text shown when nothing is stored. mActivityAlive is cleared in finish so that taps delivered
 * after closing are ignored.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterWifiCheckHistory;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckHistoryActivity extends AppCompatActivity {

    /**
     * The value expected in msg.what for a row tap; the record id travels in the message data
     * under "_id".
     */
    public static final int INFO_CLICK = 1;

    private ListView mListView;
    private TextView mTVEmpty;
    private WifiCheckInfoCommit mWifiCheckInfoCommit;
    /**
     * The list is shared with the adapter, so refresh changes it in place and then notifies rather
     * than replacing it.
     */
    private List<Map<String, Object>> mList;
    private AdapterWifiCheckHistory mAdapterWifiCheckHistory;

    private boolean mActivityAlive = true;

    private String TAG = getClass().getName();

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!mActivityAlive) {
                return;
            }

            if (msg.what == INFO_CLICK) {
                // Bundle.getLong gives 0 when no "_id" was put in, and that id is forwarded
                // unchanged.
                long id = msg.getData().getLong("_id");

                Log.d(TAG, "id " + id);

                Intent intent = new Intent(WifiCheckHistoryActivity.this, WifiCheckResultActivity.class);
                intent.putExtra("_id", id);
                startActivity(intent);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mList = new ArrayList<Map<String, Object>>();
        mAdapterWifiCheckHistory = new AdapterWifiCheckHistory(getApplicationContext(), mHandler, mList);
        mWifiCheckInfoCommit = new WifiCheckInfoCommit(getApplicationContext());
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapterWifiCheckHistory);
        mListView.setDividerHeight(0);	//间隔改为0
        mListView.setPadding(0, 0, 0, 0);

        mTVEmpty = (TextView) findViewById(R.id.textView_no_history);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wifi_check_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home closes the screen; delete asks for confirmation before wiping every stored
            // result.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:

                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(WifiCheckHistoryActivity.this)
                        .setTitle(getString(R.string.notify))
                        .setMessage(getString(R.string.sure_to_delete1));

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // refresh follows deleteAll so that the list and the empty text match the
                        // now empty store at once.
                        mWifiCheckInfoCommit.deleteAll();
                        refresh();
                    }
                }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();

                break;
        }

        // Returns false in every case, including the items handled above.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        UmengUtils.onResume(this);
        // Reloading here also picks up records that were added or changed while another screen was
        // in front.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        //umeng
        UmengUtils.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that a tap message already queued does not open another
        // screen.
        mActivityAlive = false;
    }

    private void refresh() {

        List<WifiCheckResult> listWifiCheckResult = mWifiCheckInfoCommit.getAllInfo();

        // The adapter learns of the clear before the loop, so an empty store still leaves an empty
        // list on screen. The second notify runs only when rows were added.
        mList.clear();
        mAdapterWifiCheckHistory.notifyDataSetChanged();

        for (WifiCheckResult wifiCheckResult : listWifiCheckResult) {
            // Each record becomes a map under these fixed keys, in the order getAllInfo returns
            // them.
            Map<String, Object> itemMap = new HashMap<String, Object>();
            itemMap.put("_id", wifiCheckResult.getId());
            itemMap.put("ssid", wifiCheckResult.getSsid());
            itemMap.put("location", wifiCheckResult.getLocation());
            itemMap.put("overall", wifiCheckResult.getOverall());
            itemMap.put("check_time", wifiCheckResult.getCheckTime());

            mList.add(itemMap);
        }

        if (mList.size() > 0) {
            mTVEmpty.setVisibility(View.GONE);
            mAdapterWifiCheckHistory.notifyDataSetChanged();
        } else {

            mTVEmpty.setVisibility(View.VISIBLE);
        }
    }
}
