/*
 * Lists every stored roaming test from ManyouCheckInfoCommit in a swipe list and opens
 * ManYouResultActivity with type 2 for the tapped record. The list fetched in onCreate is handed
 * to the adapter and kept in mManyouHistory, which item clicks index by position and the clear-all
 * action empties. The empty-history text appears at start when nothing is stored, whenever the
 * adapter reports zero items, and after clearing.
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
import cn.com.prirarix.wifibox.adapter.AdapterManYouHistoryList;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.database.ManyouCheckInfoCommit;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.xyczero.customswipelistview.CustomSwipeListView;
import com.xyczero.customswipelistview.CustomSwipeUndoDialog;

import java.util.List;

public class ManyouHistoryActivity extends AppCompatActivity implements CustomSwipeListView.RemoveItemCustomSwipeListener {

	/**
	 * Kept alongside the adapter so that a clicked position looks up its record directly in this
	 * list.
	 */
	private List<ManyouCheckInfo> mManyouHistory;
	private CustomSwipeListView mManyouHistoryListView;
	private AdapterManYouHistoryList adapterManyouHistoryList;
	private CustomSwipeUndoDialog mUndoDialog; // 撤销对话框(自定义)
	private ManyouCheckInfoCommit mcic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manyou_history);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mcic = new ManyouCheckInfoCommit(getApplicationContext());
		mManyouHistory = mcic.getAllInfo();
		if (mManyouHistory.size() == 0) {
			findViewById(R.id.textView_no_history).setVisibility(View.VISIBLE);
		}

		mManyouHistoryListView = (CustomSwipeListView) findViewById(R.id.lv_manyou_history);
		adapterManyouHistoryList = new AdapterManYouHistoryList(getApplicationContext(), mManyouHistory);
		// Catches the adapter dropping to zero items, for example after swipe deletions, and shows
		// the empty-history text.
		adapterManyouHistoryList.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (adapterManyouHistoryList.getCount() == 0) {
					findViewById(R.id.textView_no_history).setVisibility(View.VISIBLE);
				}
			}
		});
		mManyouHistoryListView.setAdapter(adapterManyouHistoryList);
		mManyouHistoryListView.setRemoveItemCustomSwipeListener(this);
		// Only left swipes remove items, animated over 100 ms; right swipes are disabled.
		mManyouHistoryListView.setSwipeItemLeftEnable(true);
		mManyouHistoryListView.setSwipeItemRightEnable(false);
		mManyouHistoryListView.setAnimationLeftDuration(100);
		mManyouHistoryListView.setAnimationRightDuration(0);
		mManyouHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(ManyouHistoryActivity.this, ManYouResultActivity.class);
				intent.putExtra("historyId", mManyouHistory.get(position).getId());
				// Type 2 tells the result screen to also load the saved text result.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		mUndoDialog = new CustomSwipeUndoDialog(this);
		// The adapter receives the undo actions for items swiped away.
		mUndoDialog.setUndoActionListener(adapterManyouHistoryList);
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

	@Override
	public void onRemoveItemListener(int position) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_clear) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notify);
			builder.setMessage(this.getString(R.string.sure_to_delete_all));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes every stored row first, then clears the in-memory list and
							// notifies the adapter so the view matches the store.
							mcic.deleteAll();
							mManyouHistory.clear();
							adapterManyouHistoryList.notifyDataSetChanged();
							dialog.dismiss();
							findViewById(R.id.textView_no_history).setVisibility(View.VISIBLE);
						}
					});

			builder.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_manyou_history, menu);
	    return true;
	}
}
