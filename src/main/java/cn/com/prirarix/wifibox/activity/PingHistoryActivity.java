/*
 * Shows the ping runs stored by PingResultCommit in a swipe list, with a text view that appears
 * once the list is empty. A tap passes the run's start time to PingDetailActivity, which opens it
 * as history. The clear menu item asks for confirmation, then deletes every stored run and empties
 * the list. The list, the adapter and the database helper are created in onCreate and shared by
 * the click, menu and dialog callbacks, so those callbacks rely on onCreate having run first.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterPingResultHistoryList;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.database.PingResultCommit;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.util.List;

/**
 * Lists the stored ping runs. A tap opens one in PingDetailActivity; the menu deletes all of them.
 */
public class PingHistoryActivity extends AppCompatActivity implements CustomSwipeListView.RemoveItemCustomSwipeListener {

    /**
     * Read once in onCreate. A tap picks its run by index into this list, and the clear action
     * empties it in place.
     */
    private List<PingResultHistory> mPingResultList;
    private CustomSwipeListView mPingResultHistoryListView;
    private AdapterPingResultHistoryList adapterPingResultHistoryList;
    private CustomSwipeUndoDialog mUndoDialog;
    private PingResultCommit mPingResultCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_history);
        // This screen extends AppCompatActivity rather than BaseActivity, so it turns on the up
        // arrow here and handles android.R.id.home itself in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPingResultCommit = new PingResultCommit(getApplicationContext());
        mPingResultList = mPingResultCommit.getAllInfo();
        // With no stored runs, the empty text shows at once. The observer below covers the list
        // becoming empty later, for example after the clear action.
        if (0 == mPingResultList.size()) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        }
        mPingResultHistoryListView = (CustomSwipeListView) findViewById(R.id.listview_history);
        adapterPingResultHistoryList = new AdapterPingResultHistoryList(getApplicationContext(), mPingResultList);
        // Runs on every notifyDataSetChanged and only ever shows the empty text. Nothing in this
        // class hides it again.
        adapterPingResultHistoryList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapterPingResultHistoryList.getCount() == 0) {
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                }
            }
        });

        mPingResultHistoryListView.setAdapter(adapterPingResultHistoryList);

        mPingResultHistoryListView.setRemoveItemCustomSwipeListener(this);
        mPingResultHistoryListView.setSwipeItemLeftEnable(true); // 指定 List 左滑允许
        mPingResultHistoryListView.setSwipeItemRightEnable(false); // 指定 List 右滑禁止
        mPingResultHistoryListView.setAnimationLeftDuration(100);
        mPingResultHistoryListView.setAnimationRightDuration(0);

        mPingResultHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // PingDetailActivity reloads the run from the database by its start time.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_history", true);
                // Position i indexes mPingResultList directly, so the rows must stay in the same
                // order as that list.
                bundle.putString("time", mPingResultList.get(i).getmStartTime());
                Intent intent = new Intent(PingHistoryActivity.this, PingDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Undo actions from the dialog go to the adapter, which is passed in as the undo listener.
        mUndoDialog = new CustomSwipeUndoDialog(this);
        mUndoDialog.setUndoActionListener(adapterPingResultHistoryList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng calls are paired, one in onResume and one in onPause.
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void onRemoveItemListener(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.action_clear) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.notify);
            alertBuilder.setMessage(getString(R.string.sure_to_delete_all));
            alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The stored rows are deleted first, then the in-memory list is cleared and
                    // the adapter notified, so the screen matches the store. The empty text is
                    // also shown directly, not only through the observer.
                    mPingResultCommit.deleteAll();
                    mPingResultList.clear();
                    adapterPingResultHistoryList.notifyDataSetChanged();
                    dialogInterface.dismiss();
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                }
            });
            alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertBuilder.create().show();
        }
        // Both handled items still fall through, and the superclass result is returned for them as
        // well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the action_clear item handled above.
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return true;
    }
}
