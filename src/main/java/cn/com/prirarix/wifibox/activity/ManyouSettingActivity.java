/*
 * Edits the roaming test's ping settings: the interval in seconds, the packet size and the target
 * URL, all loaded from ManyouSettingData in onCreate. Leaving through the back key or the home
 * button runs checkok first; when a value is out of range, an alert is shown and the screen stays
 * open. finish() then writes back every non-empty field, so a field the user cleared keeps its
 * stored value.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.datakeep.ManyouSettingData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class ManyouSettingActivity extends AppCompatActivity {

	private EditText et_ping_interval;
	private EditText et_packet_size;
	private EditText et_ping_url;
	private ProgressDialog m_pDialog; // 进度条

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manyou_setting);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);

		ManyouSettingData mManyouSettingData = new ManyouSettingData().readData(this);

		et_ping_interval = (EditText) findViewById(R.id.et_ping_interval);
		et_ping_interval.setText(mManyouSettingData.getEt_ping_interval());

		et_packet_size = (EditText) findViewById(R.id.et_packet_size);
		et_packet_size.setText(mManyouSettingData.getEt_packet_size());

		et_ping_url = (EditText) findViewById(R.id.et_ping_url);
		et_ping_url.setText(mManyouSettingData.getEt_ping_url());
	}

	/**
	 * Touches that reach the activity, that is, those no child view consumed, hide the soft
	 * keyboard for all three fields.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_ping_interval.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_packet_size.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_ping_url.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	// 检查
	protected boolean checkok() {
		// Collects one message per failed rule, joined by newlines, and shows them all in a single
		// alert.
		boolean isok = true;
		StringBuilder sb = new StringBuilder();
		// Unparseable text counts as 0 and so fails; for example 0.1 fails and 0.2 passes the
		// 0.2-second minimum.
		if (TextUtils.isEmpty(et_ping_interval.getText().toString())
				|| CommonUtil.parseFloatOr(et_ping_interval.getText().toString(), 0F) < 0.2F) {
			isok = false;
			if (!TextUtils.isEmpty(sb.toString()))
				sb.append("\n");
			sb.append(this.getString(R.string.ping_least_unterval) + 0.2f + this.getString(R.string.second));
		}
		// An unparseable size counts as -1 and fails; the accepted range is 8 to 65500 inclusive.
		if (TextUtils.isEmpty(et_packet_size.getText().toString())
				|| CommonUtil.parseIntOr(et_packet_size.getText().toString(), -1)< 8
				|| CommonUtil.parseIntOr(et_packet_size.getText().toString(), -1)> 65500 ) {
			isok = false;
			if (!TextUtils.isEmpty(sb.toString()))
				sb.append("\n");
			sb.append(this.getString(R.string.valid_data_range) + "8 ~ 65500");
		}
		if (!isok) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.atten)).setMessage(sb.toString())
					.setPositiveButton(this.getString(R.string.ok), null).show();
		}
		return isok;
	}

	@Override
	public void finish() {
		super.finish();
		// Reads the stored settings again so that empty fields leave their saved values untouched.
		ManyouSettingData mManyouSettingData = new ManyouSettingData().readData(this);
		if (!TextUtils.isEmpty(et_ping_interval.getText().toString()))
			mManyouSettingData.setEt_ping_interval(et_ping_interval.getText().toString());

		if (!TextUtils.isEmpty(et_packet_size.getText().toString()))
			mManyouSettingData.setEt_packet_size(et_packet_size.getText().toString());

		if (!TextUtils.isEmpty(et_ping_url.getText().toString()))
			mManyouSettingData.setEt_ping_url(et_ping_url.getText().toString());
		
		// 写入数据
		mManyouSettingData.writeData(this, mManyouSettingData);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		// Only the first back event (repeat count 0) is checked, and returning true consumes it so
		// the screen stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getRepeatCount() == 0)) {
			if (!checkok())
				return true;
		}
		return super.onKeyDown(keyCode, paramKeyEvent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home finishes only when the input is valid; in both cases the event still goes to the
		// superclass.
		if (id == android.R.id.home) {
			if (checkok())
				finish();
		}

		return super.onOptionsItemSelected(item);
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
}
