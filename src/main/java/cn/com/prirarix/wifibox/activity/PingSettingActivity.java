/*
 * Lets the user edit ping settings (interval, a count or endless pinging, and a packet size that
 * is either constant or increasing between a minimum and a maximum), loading them from
 * PingSettingData in onCreate and writing them back in finish. onCreate looks up the views and
 * installs two listeners that keep endless pinging and increasing size mutually exclusive, then
 * calls initData. The Up button and a first back-key press both run checkok first, which keeps the
 * screen open and shows a dialog listing every broken rule when the input is invalid.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.datakeep.PingSettingData;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class PingSettingActivity extends AppCompatActivity {

    /**
     * Checked means endless pinging: the count row ll_pingnum is hidden and checkok skips the
     * count rule.
     */
    private ToggleButton tb_pingnum;
    private EditText et_ping_interval, et_ping_num, et_ping_size,
            mETDataMin, mETDataMax;
    private Context mContext;
    /**
     * mLLConstant holds the single size field and mLLIncreasing the min/max fields; the spinner
     * shows one of them and hides the other.
     */
    private LinearLayout ll_pingnum, mLLConstant, mLLIncreasing;
    private Spinner mSpinnerDataType;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // On invalid input checkok has already shown its dialog, so the activity simply stays
            // open.
            if (checkok()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //读取数据显示到界面上
    private void initData() {
        //先读sharepreference中的值，恢复上次退出时的配置
        PingSettingData pingSettingData = new PingSettingData();
        // readData returns the stored object, which replaces the empty instance created just
        // above.
        pingSettingData = pingSettingData.readData(PingSettingActivity.this);
        et_ping_interval.setText(String.valueOf(pingSettingData.getEt_ping_interval()));
        et_ping_num.setText(String.valueOf(pingSettingData.getEt_ping_num()));
        et_ping_size.setText(String.valueOf(pingSettingData.getEt_ping_size()));

        // The toggle listener is registered before this call, so when setChecked(true) changes the
        // state it also resets the spinner to position 0; the setSelection at the end of this
        // method then applies the stored data type.
        if (pingSettingData.isTb_pingnum()) {
            tb_pingnum.setChecked(true);
            ll_pingnum.setVisibility(View.GONE);
        } else {
            tb_pingnum.setChecked(false);
            ll_pingnum.setVisibility(View.VISIBLE);
        }

        mETDataMin.setText(String.valueOf(pingSettingData.getData_inc_min()));
        mETDataMax.setText(String.valueOf(pingSettingData.getData_inc_max()));
        mSpinnerDataType.setSelection(pingSettingData.getData_type());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_setting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        mContext = this;
        et_ping_interval = (EditText) findViewById(R.id.et_ping_interval);
        et_ping_num = (EditText) findViewById(R.id.et_ping_num);
        et_ping_size = (EditText) findViewById(R.id.et_ping_size);
        tb_pingnum = (ToggleButton) findViewById(R.id.tb_pingnum);
        ll_pingnum = (LinearLayout) findViewById(R.id.ll_pingnum);
        // Checking endless pinging forces constant size and hides the count; the spinner listener
        // below does the reverse by unchecking the toggle when increasing size is chosen.
        tb_pingnum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mSpinnerDataType.setSelection(0);//constant data size
                    ll_pingnum.setVisibility(View.GONE);
                } else {
                    ll_pingnum.setVisibility(View.VISIBLE);
                }
            }
        });

        mETDataMin = (EditText) findViewById(R.id.et_ping_increasing_min);
        mETDataMax = (EditText) findViewById(R.id.et_ping_increasing_max);
        mLLConstant = (LinearLayout) findViewById(R.id.linearLayout_constant);
        mLLIncreasing = (LinearLayout) findViewById(R.id.linearLayout_increasing);
        mSpinnerDataType = (Spinner) findViewById(R.id.spinner_data_type);
        mSpinnerDataType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {//constant data size
                    mLLConstant.setVisibility(View.VISIBLE);
                    mLLIncreasing.setVisibility(View.GONE);
                } else {//increasing data size
                    tb_pingnum.setChecked(false);//not infinite
                    mLLConstant.setVisibility(View.GONE);
                    mLLIncreasing.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Must run after every view lookup above, because it writes to all the fields and can
        // trigger both listeners.
        initData();
    }

    //检查输入格式准确性 :ping间隔不能为空且不能小于0.2秒，次数不能为空，至少为1次，ping包大小不能为空，最小不小于8bytes，最大不超过65500
    protected boolean checkok() {
        // b holds the overall verdict while sb gathers one message line per failed rule, so a
        // single dialog reports every problem at once.
        boolean b = true;
        StringBuilder sb = new StringBuilder();
        // Example: "0.1" fails and "0.2" passes; if parseFloatOr returns its fallback 0 for
        // unreadable text, that fails as well.
        if ((TextUtils.isEmpty(et_ping_interval.getText().toString())) || CommonUtil.parseFloatOr(et_ping_interval.getText().toString(), 0f) < 0.2f) {
            b = false;
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(getString(R.string.interval_time) + 0.2f
                    + getString(R.string.second));
        }
        // The count only matters when pinging is not endless; with the toggle checked an empty or
        // zero count is accepted.
        if (!tb_pingnum.isChecked()) {
            if (TextUtils.isEmpty(et_ping_num.getText().toString())
                    || CommonUtil.parseIntOr(et_ping_num.getText().toString(), 0) < 1) {
                b = false;
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append("\n");
                }
                sb.append(getString(R.string.ping_least_num));
            }
        }



        // All three size fields are checked in every mode, including the ones hidden by the
        // spinner. If parseIntOr returns its fallback Integer.MAX_VALUE, that exceeds 65500 and
        // fails this check too.
        if (TextUtils.isEmpty(et_ping_size.getText().toString())
                || TextUtils.isEmpty(mETDataMin.getText().toString())
                || TextUtils.isEmpty(mETDataMax.getText().toString())
                || CommonUtil.parseIntOr(et_ping_size.getText().toString(), Integer.MAX_VALUE) < 8
                || CommonUtil.parseIntOr(et_ping_size.getText().toString(), Integer.MAX_VALUE) > 65500
                || CommonUtil.parseIntOr(mETDataMin.getText().toString(), Integer.MAX_VALUE) < 8
                || CommonUtil.parseIntOr(mETDataMin.getText().toString(), Integer.MAX_VALUE) > 65500
                || CommonUtil.parseIntOr(mETDataMax.getText().toString(), Integer.MAX_VALUE) < 8
                || CommonUtil.parseIntOr(mETDataMax.getText().toString(), Integer.MAX_VALUE) > 65500) {
            b = false;
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(getString(R.string.valid_data_range) + "8 ~ 65500");
        }

        // The minimum must be strictly below the maximum: 100 and 100 fail, 100 and 101 pass. This
        // check is separate from the range check above, so both messages can appear together.
        if (!TextUtils.isEmpty(mETDataMin.getText().toString()) && !TextUtils.isEmpty(mETDataMax.getText().toString())
                && CommonUtil.parseIntOr(mETDataMin.getText().toString(), Integer.MAX_VALUE) >= CommonUtil.parseIntOr(mETDataMax.getText().toString(), Integer.MAX_VALUE)) {
            b = false;
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("\n");
            }
            sb.append(getString(R.string.data_range_wrong));
        }

        // The dialog only informs the user; its button has no listener, and each caller acts on
        // the returned false.
        if (!b) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(getString(R.string.atten)).setMessage(sb.toString())
                    .setPositiveButton(getString(R.string.sure), null).show();
        }
        return b;

    }

    //限制ping包大小输入范围：8~65500
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Only all-digit text is checked: 70000 shows a toast and empties et_ping_size, while 500
        // is kept.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().matches("[0-9]+")) {
                int value = Integer.parseInt(s.toString());
                if (value > 65500 || value < 8) {
                    Toast.makeText(PingSettingActivity.this, getString(R.string.out_of_range), Toast.LENGTH_SHORT).show();
                    et_ping_size.setText("");
                }
            }
        }
    };

    //点击屏幕时收起键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no child view consumed, such as taps on empty space,
        // and hides the keyboard for each input field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_ping_interval.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(et_ping_num.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(et_ping_size.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromWindow(mETDataMin.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETDataMax.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    //退出时保存配置
    public void finish() {
        // Starts from the stored values so that any field left empty keeps its last saved value
        // instead of being overwritten.
        PingSettingData pingSettingData = new PingSettingData();
        pingSettingData = pingSettingData.readData(PingSettingActivity.this);
        //if阻止空白字符串解析成数字时出错
        //ping间隔保存
        if (!TextUtils.isEmpty(et_ping_interval.getText().toString())) {
            pingSettingData.setEt_ping_interval(Float.valueOf(et_ping_interval.getText().toString()));
        }
        //ping次数保存
        if (!TextUtils.isEmpty(et_ping_num.getText().toString())) {
            // The stored count is passed as the fallback, so text that parseIntOr cannot use keeps
            // the previous count.
            pingSettingData.setEt_ping_num(CommonUtil.parseIntOr(et_ping_num.getText().toString(), pingSettingData.getEt_ping_num()));
        }
        //ping包大小保存
        if (!TextUtils.isEmpty(et_ping_size.getText().toString())) {
            pingSettingData.setEt_ping_size(Integer.valueOf(et_ping_size.getText().toString()));
        }
        //无限ping保存,true表示无限ping
        pingSettingData.setTb_pingnum(tb_pingnum.isChecked());

        // The spinner's selected item id is stored as the data type, which initData later passes
        // to setSelection as a position.
        pingSettingData.setData_type((int) mSpinnerDataType.getSelectedItemId());
        if (!TextUtils.isEmpty(mETDataMin.getText().toString())) {
            pingSettingData.setData_inc_min(Integer.valueOf(mETDataMin.getText().toString()));
        }
        if (!TextUtils.isEmpty(mETDataMax.getText().toString())) {
            pingSettingData.setData_inc_max(Integer.valueOf(mETDataMax.getText().toString()));
        }
        //提交数据保存
        pingSettingData.writeData(PingSettingActivity.this, pingSettingData);
        // super.finish runs only after writeData, so every call to finish saves, whether it comes
        // from the Up button or the back key.
        super.finish();
    }

    //返回键：输入不合法时拦截，不退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is validated. Returning true consumes it and the
        // screen stays open; otherwise the event goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!checkok())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
