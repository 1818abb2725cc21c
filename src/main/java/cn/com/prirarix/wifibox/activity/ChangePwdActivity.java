/*
 * Lets the user change their password. The form collects the old password, the new one and a
 * repeat of the new one, and checks them in order, showing a message for the first problem it
 * finds. When all checks pass it encrypts both passwords with AESUtils and adds the stored
 * username and user type. It then posts the JSON to the relative endpoint URL through
 * CommonAsyTask and closes the screen once the request succeeds.
 */
package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONObject;

public class ChangePwdActivity extends AppCompatActivity implements
		View.OnClickListener {

	private static final String URL = "wmg/user/updatePwdAn";
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_change_repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.change_pwd1);
		}

		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_old_pwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_new_pwd.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_change_repwd.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	private void initView() {
		Button btn = (Button) findViewById(R.id.btn_change_pwd_commit);
		btn.setOnClickListener(this);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_change_repwd = (EditText) findViewById(R.id.et_change_repwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_pwd_commit:
			pwd_check();
			break;
		}
	}

	public void pwd_check() {
		/**
		 * 1、查看是否输入 2、查看新密码和重复密码是否不一致 3、网络请求
		 */
		String old_pwd = et_old_pwd.getText().toString();
		String new_pwd = et_new_pwd.getText().toString();
		String change_repwd = et_change_repwd.getText().toString();

		// The checks run in order and stop at the first failure: old password empty, new password
		// empty, repeat empty, then new and repeat different. Only one message is shown per tap,
		// and nothing is sent unless every check passes.
		if (old_pwd.isEmpty()) {
			Toast.makeText(this, getString(R.string.old_pwd_hint),
					Toast.LENGTH_LONG).show();
		} else if (new_pwd.isEmpty()) {
			Toast.makeText(this, getString(R.string.new_pwd_hint),
					Toast.LENGTH_LONG).show();
		} else if (change_repwd.isEmpty()) {
			Toast.makeText(this, getString(R.string.re_pwd_hint),
					Toast.LENGTH_LONG).show();
		} else if (!new_pwd.equals(change_repwd)) {
			Toast.makeText(this, getString(R.string.two_pwd_diff),
					Toast.LENGTH_LONG).show();
		} else {
			// The username and user type come from the stored login data rather than from this
			// form.
			OldUserNameData userNameData = new OldUserNameData()
					.readUserName(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", userNameData.getUsername());
			// If encryption throws, the error is only printed, so the request is still sent
			// without the password fields.
			try {
				jsonObject.put("oldPassword", AESUtils.Encrypt(old_pwd, this));
				jsonObject.put("newPassword", AESUtils.Encrypt(new_pwd, this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonObject.put("userType", userNameData.getUserType());
			// isEn is true whenever the app language is not Chinese.
			jsonObject.put("isEn", !LanguageUtil.isZh(getApplicationContext()));

			CommonAsyTask fasTask = new CommonAsyTask(URL, this, true) {
				@Override
				protected void dealSuccess(String result) {
					// The screen only closes when the request succeeds; otherwise the user stays
					// on the form.
					ChangePwdActivity.this.finish();
				}
			};
			fasTask.execute(jsonObject.toJSONString());

		}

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
