/*
 * An Android screen where the user types an address, or picks one from saved favourites or recent
 * history, and opens the activity whose class name came in the launching intent, passing the
 * address along. Favourites and history are rows of the same CommonAddress DAO table, told apart
 * by type: favourites use the intent's type and history uses type + 1. initData must run before
 * initView and the refresh calls, because they read type, hisType, label and the DAO it sets up.
 * Each launch through go() records the address in history, trims history to ten rows and redraws
 * it.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.customview.CommonAddressWrapLayout;
import cn.com.prirarix.wifibox.entity.CommonAddress;
import cn.com.prirarix.wifibox.entity.CommonAddressDao;
import cn.com.prirarix.wifibox.fragment.CommonAddressAddFragment;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonAddressActivitytracert extends BaseActivity implements
		CommonAddressAddFragment.OnFragmentInteractionListener {
	/**
	 * Properties
	 */
	private CommonAddressWrapLayout wlCollection;
	private EditText etPort;
	private EditText etAddress;
	private LinearLayout llHistory;

	private List<CommonAddress> collectionList;
	private List<String> historyList;

	private int type; //CommonAddress Type
	/**
	 * Type used for history rows, derived in initData as type + 1, so favourites of type 3 keep
	 * their history under type 4 in the same table.
	 */
	private int hisType; //CommonAddress Type
	private String label;
	private String className;
	/**
	 * Most history rows kept; refreshHistory deletes any older rows beyond this count.
	 */
	private final int HISTORY_LIMIT = 10;

	/**
	 * 备注数据缓存类
	 */
	private CommonAddressDao commonAddressDao;

	/**
	 * The index goes into the row's tag so onClickListener can tell which entry was tapped; a
	 * negative index marks the "clear history" row and makes its icon visible.
	 */
	public static void addHistory(Context context, ViewGroup parent,
	                              int index, String key, View.OnClickListener onClick){
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_history_address, null);
		TextView tv = (TextView) layout.findViewById(R.id.tv);
		ImageView iv = (ImageView) layout.findViewById(R.id.iv);
		if(index < 0){
			iv.setVisibility(View.VISIBLE);
		}
		tv.setText(key);
		tv.setTag(index);
		tv.setOnClickListener(onClick);
		parent.addView(layout);
	}
	public static void addEmptyHistory(Context context, ViewGroup parent){
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_history_empty, null);
		parent.addView(layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The history menu is offered only when the title passed in the intent matches the tracert
		// tool string; label is filled in by initData.
		if(label.equals(getString(R.string.tool_tracert))){
			getMenuInflater().inflate(R.menu.menu_history, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}else if (item.getItemId() == R.id.action_history) {
			startActivity(new Intent(this, TracertHistoryActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	private void initData() {
		Intent intent = getIntent();
		label = intent.getStringExtra("label");
		getSupportActionBar().setTitle(label);
		type = intent.getIntExtra("type", 0);
		hisType = type +1;
		className = intent.getStringExtra("class");
		commonAddressDao = ((App) getApplication()).getDaoSession().getCommonAddressDao();
		historyList = new ArrayList<>();
	}

	private void initView() {
		wlCollection = (CommonAddressWrapLayout) findViewById(R.id.wl_commonly_use);
		wlCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the layout while an item is in clear state only leaves that state and
				// redraws from the cached list, with no database query.
				if(wlCollection.inClearState()){
					wlCollection.dismissClearState();
					refreshCollection(false);
				}
			}
		});
		wlCollection.setMarkClickListener(markClickListener);
		wlCollection.setAssistBtnClickListener(assistBtnClickListener);
		etPort = (EditText) findViewById(R.id.port);
		etAddress = (EditText) findViewById(R.id.et_address);
		etAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text uses the smaller size of 12 and any typed text uses 16.
				if(TextUtils.isEmpty(etAddress.getText())){
					etAddress.setTextSize(12);
				}else{
					etAddress.setTextSize(16);
				}
			}
		});

		findViewById(R.id.button_goto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go();
			}
		});

		llHistory = (LinearLayout) findViewById(R.id.ll_history);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address_tracert);
		initActionBar();
		initData();
		initView();
		refreshCollection(true);
		refreshHistory();
	}

	/**
	 * With reData true the favourites are reloaded from the database, newest first; with false the
	 * cached collectionList is redrawn, which is enough when only the layout's display state
	 * changed.
	 */
	private void refreshCollection(boolean reData){
		if(reData){
			collectionList = commonAddressDao.queryBuilder()
					.where(CommonAddressDao.Properties.Type.eq(type))
					.orderDesc(CommonAddressDao.Properties.CreateTime)
					.list();
		}
		wlCollection.removeAllViews();
		wlCollection.setData(collectionList, this, 12);
		wlCollection.invalidate();
	}

	private void refreshHistory(){
		historyList.clear();
		//获取 10条记录
		List<CommonAddress> historyTemp = commonAddressDao.queryBuilder()
				.where(CommonAddressDao.Properties.Type.eq(hisType))
				.orderDesc(CommonAddressDao.Properties.CreateTime)
				.list();
		// Rows are ordered newest first, so trimming drops the oldest: with 13 rows, indices 10,
		// 11 and 12 are deleted from the database and the first 10 are kept.
		if(historyTemp.size() > HISTORY_LIMIT){
			for(int i = HISTORY_LIMIT; i<historyTemp.size() ; i++){
				commonAddressDao.delete(historyTemp.get(i));
			}
			historyTemp = historyTemp.subList(0, HISTORY_LIMIT);
		}

		for(CommonAddress temp: historyTemp){
			historyList.add(temp.getIp());
		}

		llHistory.removeAllViews();
		// The tag index i equals the entry's position in historyList, which onClickListener relies
		// on.
		for(int i=0; i<historyList.size(); i++){
			String key = historyList.get(i);
			addHistory(this, llHistory, i, key, onClickListener);
		}
		// The clear row is added only when there is history; otherwise an empty placeholder is
		// shown.
		if(historyList.size() > 0){
			addHistory(this, llHistory, -1, getString(R.string.clear_history), onClickListener);
		}else{
			addEmptyHistory(this, llHistory);
		}
	}

	private CommonAddressWrapLayout.AssistBtnClickListener assistBtnClickListener = new CommonAddressWrapLayout.AssistBtnClickListener() {
		@Override
		public void clickAssist(int index) {
			// While an item is in clear state, any assist button click only leaves that state.
			if(wlCollection.inClearState()){
				wlCollection.dismissClearState();
				refreshCollection(false);
				return;
			}

			// Index 0 toggles the expanded display and redraws; index 1 opens the add dialog for
			// this type, whose outcome comes back through notifyAddResult.
			switch(index){
				case 0:
					//文字的切换
					wlCollection.convertExpandFlag();
					refreshCollection(false);
					break;
				case 1:
					CommonAddressAddFragment.newInstance(type).show(getFragmentManager(), TAG);
					break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tag set by addHistory: an index into historyList, or -1 for the clear row.
			int index = (Integer)v.getTag();
			if(index >= 0){
				etAddress.setText(historyList.get(index));
				etAddress.setSelection(etAddress.getText().length());
				go();
			}else{
				// Removes every history row of hisType at once; favourites are untouched because
				// they are stored under a different type.
				commonAddressDao.queryBuilder().where(CommonAddressDao.Properties.Type.eq(hisType))
						.buildDelete()
						.executeDeleteWithoutDetachingEntities();
				refreshHistory();
			}
		}
	};

	private CommonAddressWrapLayout.MarkClickListener markClickListener = new CommonAddressWrapLayout.MarkClickListener() {
		@Override
		public void clickMark(int index) {
			Log.d(TAG, "click " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
			if(wlCollection.inClearState()){
				wlCollection.dismissClearState();
				refreshCollection(false);
			}else{
				// Picking a favourite copies its address into the field and launches straight
				// away.
				etAddress.setText(collectionList.get(index).getIp());
				etAddress.setSelection(etAddress.getText().length());
				go();
			}
		}

		@Override
		public void longClickMark(int index) {
			Log.d(TAG, "longClick " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
			// Marks the item for deletion; the redraw shows it in clear state so deleteMark can
			// follow.
			wlCollection.setIndexToBeClear(index);
			refreshCollection(false);
		}

		@Override
		public void deleteMark(int index) {
			Log.d(TAG, "delete " + collectionList.get(index).getName() + " / " + collectionList.get(index).getIp());
			CommonAddress commonAddress = collectionList.get(index);
			// After deleting, the list is reloaded from the database so later indices from the
			// layout match collectionList again.
			commonAddressDao.delete(commonAddress);
			wlCollection.dismissClearState();
			refreshCollection(true);
		}
	};

	/**
	 * Hides the keyboard, rejects a blank address with a toast, records the trimmed address in
	 * history, then starts the target activity with it as the "address" extra.
	 */
	private void go(){
		InputMethodManager cn=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (cn!=null)cn.hideSoftInputFromWindow(etAddress.getWindowToken(),0);
		if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), getString(R.string.please_input_address),
					Toast.LENGTH_LONG).show();
		} else {
			String address = etAddress.getText().toString().trim();

			//更新历史记录
			CommonAddress tempAddress = commonAddressDao.queryBuilder()
					.where(CommonAddressDao.Properties.Type.eq(hisType),
							CommonAddressDao.Properties.Ip.eq(address))
					.unique();
			if(tempAddress != null){
				// Refreshing the time moves the address to the top of the newest-first history.
				tempAddress.setCreateTime(new Date());
				commonAddressDao.update(tempAddress);
			}else{
				tempAddress = new CommonAddress();
				tempAddress.setCreateTime(new Date());
				tempAddress.setIp(address);
				tempAddress.setType(hisType);
				commonAddressDao.insert(tempAddress);
			}
			refreshHistory();

			//跳转到具体响应界面
			try {
				// className comes from the intent; if it cannot be resolved, the stack trace is
				// printed and no screen opens, though history has already been updated.
				Intent intent = new Intent(getApplicationContext(), Class.forName(className));
				intent.putExtra("address", address);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyAddResult(boolean isOK) {
		// Favourites are reloaded only when the add dialog reports success.
		if(isOK){
			refreshCollection(true);
		}
	}
}
