/*
 * Collects an application to become an agent through five form fields and submits it to the
 * server. The area field is filled by a city picker, and the last picked province and city are
 * kept so the picker reopens at that choice. When the commit button is clicked, checkOk stops at
 * the first empty field. If all fields are filled, submit builds a TAppDealerApply, converts it to
 * JSON, encrypts it with AESUtils and posts it with CommonAsyTask. Each task callback only posts a
 * code to mDealersLoadHandler, which either opens the result screen or shows a failure toast.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.entity.TAppDealerApply;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSON;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.citywheel.CityPickerView;

public class DealerToBeAgentActivity extends BaseActivity {

    /**
     * Message codes for mDealersLoadHandler: 0 means the apply succeeded, and every failure path,
     * including a null response, posts 1.
     */
    private static final int APPLY_ADD_SUCCESS = 0;
    private static final int APPLY_ADD_ERROR = 1;
    private EditText etName;
    private EditText etPhone;
    /**
     * Held as a TextView because onLocationClick sets its text to "province-city" from the picker.
     */
    private TextView etArea;
    private EditText etCompany;
    private EditText etReason;

    /**
     * Rebuilt on every picker open so the province and city wheels start at lastProvince and
     * lastCity, which are the previous selection or the initial defaults on the first open.
     */
    private CityConfig getCityConfig() {
        return new CityConfig.Builder(DealerToBeAgentActivity.this)
                .title(getString(R.string.choose_location))
                .textSize(14)
                .titleTextColor("#5c5c5c")
                .confirTextColor("#1aa35a")
                .cancelTextColor("#b8b8b8")
                .province(lastProvince)
                .city(lastCity)
                .visibleItemsCount(5)
                .provinceCyclic(true)
                .cityCyclic(true)
                .showBackground(true)
                .districtCyclic(false)
                .itemPadding(5)
                .setCityInfoType(CityConfig.CityInfoType.BASE)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .build();
    }

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, DealerToBeAgentActivity.class));
    }

    @Override
    public void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_to_be_agent);
        initActionBar();
        initBtnApplicationCommit();
        // The fields are looked up after the commit listener is attached; that order works because
        // the listener reads them only when the button is clicked.
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etArea = findViewById(R.id.et_area);
        etCompany = findViewById(R.id.et_company);
        etReason = findViewById(R.id.et_reason);
    }

    private void initBtnApplicationCommit() {
        findViewById(R.id.btn_application_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOk()) {
                    submit();
                }
            }
        });
    }

    /**
     * Runs only after checkOk passed, so every field copied here is non-empty.
     */
    private void submit() {
        TAppDealerApply tAppDealerApply = new TAppDealerApply();
        tAppDealerApply.setGeneralManager(etName.getText().toString());
        tAppDealerApply.setGmTel(etPhone.getText().toString());
        // The combined picker text, for example "P-C" for province P and city C, goes into the
        // province property; the address is always the fixed placeholder.
        tAppDealerApply.setProvince(etArea.getText().toString());
        tAppDealerApply.setAddress("NotCollected");
        tAppDealerApply.setName(etCompany.getText().toString());
        tAppDealerApply.setApplyReason(etReason.getText().toString());
        String encString;
        try {
            // If encryption throws, a toast is shown and the method returns before any request;
            // the task receives only the encrypted JSON string.
            encString = AESUtils.Encrypt(JSON.toJSONString(tAppDealerApply), this);
        } catch (Exception e) {
            Toast.makeText(this, R.string.delear_be_agent_apply_send_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        new CommonAsyTask("wmg/app/dealerApply/add", this, false) {
            @Override
            protected void dealSuccess(String returnDate) {
                DealerToBeAgentActivity.this.mDealersLoadHandler.sendEmptyMessage(APPLY_ADD_SUCCESS);
            }

            @Override
            protected void dealFailure(String returnDate) {
                DealerToBeAgentActivity.this.mDealersLoadHandler.sendEmptyMessage(APPLY_ADD_ERROR);
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                DealerToBeAgentActivity.this.mDealersLoadHandler.sendEmptyMessage(APPLY_ADD_ERROR);
            }
        }.execute(encString);
    }

    /**
     * On success it opens DealerSubmitResultActivity and finishes this screen, so Back does not
     * return to the filled form; on failure the form stays as it was so the user can retry.
     */
    private Handler mDealersLoadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case APPLY_ADD_SUCCESS:
                    Intent intent = new Intent(DealerToBeAgentActivity.this, DealerSubmitResultActivity.class);
                    DealerToBeAgentActivity.this.startActivity(intent);
                    DealerToBeAgentActivity.this.finish();
                    break;
                case APPLY_ADD_ERROR:
                    Toast.makeText(DealerToBeAgentActivity.this, "申请提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Clears the soft keyboard using each field's window token; it runs before the picker opens
     * and on unconsumed touches.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etArea.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etCompany.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etReason.getWindowToken(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    /**
     * Checks name, phone, area, company and reason in that order and reports only the first empty
     * one, with a Snackbar anchored to that field. Example: if the name is filled and the phone is
     * empty, only the phone prompt shows. Only zero length is rejected, so text made of spaces
     * passes.
     */
    private boolean checkOk() {
        if (TextUtils.isEmpty(etName.getText())) {
            Snackbar.make(etName, "请填姓名", Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(etPhone.getText())) {
            Snackbar.make(etPhone, "请填写手机", Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(etArea.getText())) {
            Snackbar.make(etArea, "请填写所在城市", Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(etCompany.getText())) {
            Snackbar.make(etCompany, "请填写公司名称", Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (TextUtils.isEmpty(etReason.getText())) {
            Snackbar.make(etReason, "请填写申请代理商的原因", Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Starting values give the picker's first position; they change only when a selection includes
     * both a province and a city.
     */
    private String lastProvince = "福建";
    private String lastCity = "福州";

    /**
     * Hides the keyboard first so the picker is not covered, then registers the listener after
     * show().
     */
    public void onLocationClick(View view) {
        hideKeyboard();
        CityPickerView main = new CityPickerView(getCityConfig());
        main.show();
        main.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // A selection missing the province or the city leaves the stored names and the
                // field text unchanged; the district is never used.
                if (province != null && city != null) {
                    DealerToBeAgentActivity.this.lastProvince = province.getName();
                    DealerToBeAgentActivity.this.lastCity = city.getName();
                    DealerToBeAgentActivity.this.etArea.setText(lastProvince + "-" + lastCity);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
