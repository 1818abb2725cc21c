/*
 * Collects a telnet target (address, login name, password, enable password and character encoding)
 * from a form, saves it as a TelnetAddress under the current stored user name, and passes the same
 * values to TelnetSyncManager to show its sync notice dialog. Each onResume reloads that user name
 * and the addresses saved under it into a history ListView, which opens when the address field is
 * tapped. Picking an entry refills the whole form from the database. The endSync callbacks close
 * the screen on success and show a Snackbar on error or cancel.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterTelnetAddrHistoryList;
import cn.com.prirarix.wifibox.database.TelnetCommit;
import cn.com.prirarix.wifibox.database.entity.TelnetAddress;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.TelnetSyncFragment;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.TelnetSyncManager;

import java.util.ArrayList;
import java.util.List;

public class Telnet2AcActivity extends AppCompatActivity implements TelnetSyncFragment.endSync {
    @Override
    public void syncFinish() {
        finish();
    }

    @Override
    public void syncError(String error) {
        // A null or empty error falls back to the generic sync_fail text, so the user always sees
        // some message.
        if (TextUtils.isEmpty(error)) {
            // The Snackbar is anchored to the address field, which onCreate assigns before any
            // sync can start.
            Snackbar.make(mETIp, getString(R.string.sync_fail), Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(mETIp, error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void syncCancel() {
        Snackbar.make(mETIp, getString(R.string.sync_cancel), Snackbar.LENGTH_LONG).show();
    }

    private Spinner mSpinner;
    private ImageView mIVEye;
    private ImageView mIVEnEye;
    private Button mBtnSybnc;
    private EditText mETIp;
    private EditText mETUsername;
    private EditText mETPwd;
    private EditText mETEnPwd;
    private String mIpAddr;
    private String username;
    private String pwd;
    private String enPwd;
    private String encode;
    /**
     * Starts false, so the first tap on the eye icon takes the else branch and masks the password
     * with the plain eye icon. The second tap, now with true, shows the text with the opened icon.
     */
    private boolean mIsHidden;
    private boolean mEnIsHidden;
    /* 历史部分 */
    public final String SEARCH_HISTORY = "telnet_history";
    private final String TAG = "QQ";
    /**
     * The user name read in onResume, used as the owner key both when saving an address and when
     * looking one up from the history list.
     */
    private String mohoo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telnet2ac);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mETIp = (EditText) this.findViewById(R.id.et_ip);
        // Only a tap on the address field opens the history list; taps on the other three fields
        // close it.
        mETIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIpHistory.setVisibility(View.VISIBLE);
            }
        });
        mETUsername = (EditText) this.findViewById(R.id.et_username);
        mETUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIpHistory.setVisibility(View.GONE);
            }
        });
        mETPwd = (EditText) this.findViewById(R.id.et_pwd);
        mETPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIpHistory.setVisibility(View.GONE);
            }
        });
        mETEnPwd = (EditText) this.findViewById(R.id.et_en_pwd);
        mETEnPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIpHistory.setVisibility(View.GONE);
            }
        });
        mBtnSybnc = (Button) this.findViewById(R.id.btn_sync_telnet);
        mBtnSybnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field text is read raw, with no trimming or emptiness check, so empty strings
                // are saved and passed to the sync dialog as they are.
                mIpAddr = mETIp.getText().toString();
                username = mETUsername.getText().toString();
                pwd = mETPwd.getText().toString();
                enPwd = mETEnPwd.getText().toString();
                // Positions follow the adapter order set at the end of onCreate: 0 gives UTF-8 and
                // 1 gives GBK. Any other position would leave encode at its previous value, which
                // is null before the first press.
                switch (mSpinner.getSelectedItemPosition()) {
                    case 0:
                        encode = "UTF-8";
                        break;
                    case 1:
                        encode = "GBK";
                        break;
                }
                /* 保存telnet地址 */
                TelnetAddress telnetAddress = new TelnetAddress();
                telnetAddress.setMohooUsername(mohoo);
                telnetAddress.setIp(mIpAddr);
                telnetAddress.setUsername(username);
                telnetAddress.setPassword(pwd);
                telnetAddress.setEnPassword(enPwd);
                telnetAddress.setEncode(encode);
                TelnetCommit telnetCommit = new TelnetCommit(getApplicationContext());
                telnetCommit.updateAddress(telnetAddress);

                // The manager receives this activity and the fragment manager along with the same
                // values just saved.
                TelnetSyncManager telnetSyncManager = new TelnetSyncManager(Telnet2AcActivity.this, getFragmentManager());
                telnetSyncManager.showNoticeDialog(mIpAddr, username, pwd, enPwd, encode);
            }
        });
        mIVEye = (ImageView) this.findViewById(R.id.iv_eye);
        mIVEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsHidden) {
                    // 设置EditText文本为可见的
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置EditText文本为隐藏的
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The flag is flipped after the branch, so it records the state the next tap will
                // switch away from.
                mIsHidden = !mIsHidden;
                mETPwd.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mETPwd.getText();
                // Changing the transformation method can move the cursor, so the selection is
                // reset to the text length to place it at the end.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        mIVEnEye = (ImageView) this.findViewById(R.id.iv_en_eye);
        mIVEnEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnIsHidden) {
                    // 设置EditText文本为可见的
                    mIVEnEye.setImageResource(R.drawable.eye_opened);
                    mETEnPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置EditText文本为隐藏的
                    mIVEnEye.setImageResource(R.drawable.eye);
                    mETEnPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEnIsHidden = !mEnIsHidden;
                mETEnPwd.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = mETEnPwd.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // The field is declared near the bottom of the class. The click listeners above use it
        // only when fired, which happens after this assignment.
        mIpHistory = (ListView) this.findViewById(R.id.listview_history);
        mIpHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter built from mList in onResume, so the item is
                // one of the addresses saved under mohoo.
                String ip = mAddrHistoryList.getListItemByPosition(position);
                TelnetCommit telnetCommit = new TelnetCommit(getApplicationContext());
                TelnetAddress telnetAddress = telnetCommit.selectAddress(mohoo, ip);
                mETIp.setText(ip);
                mETIp.setSelection(mETIp.getText().length());
                mETUsername.setText(telnetAddress.getUsername());
                mETPwd.setText(telnetAddress.getPassword());
                mETEnPwd.setText(telnetAddress.getEnPassword());
                mIpHistory.setVisibility(View.GONE);
                // The null check must come first, because a switch on a null String throws a
                // NullPointerException. A missing encoding or an unknown one both select UTF-8.
                if(telnetAddress.getEncode() == null) {
                    mSpinner.setSelection(0);
                } else switch (telnetAddress.getEncode()) {
                    case "UTF-8":
                        mSpinner.setSelection(0);
                        break;
                    case "GBK":
                        mSpinner.setSelection(1);
                        break;
                    default:
                        mSpinner.setSelection(0);
                        break;
                }
            }
        });
        // The spinner is assigned after the listeners that read it; they only run on later user
        // input, so the order is harmless.
        mSpinner = (Spinner) this.findViewById(R.id.spinner_encode);
        ArrayAdapter por_list = new ArrayAdapter(this, android.R.layout.simple_spinner_item);  //设置数据适配器
        por_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  //设置下拉列表选择项样式
        por_list.add("UTF-8");
        por_list.add("GBK");
        mSpinner.setAdapter(por_list);  //用por_list填充选择框
        // The form defaults to UTF-8 until the user picks GBK or a history entry sets it.
        mSpinner.setSelection(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns false even when the up button was handled; finish has already been requested by
        // then.
        return false;
    }
    private List<String> mList;
    /**
     * Maps each saved TelnetAddress for the given user name to its address string, in the order
     * selectAllAddress returns them. If nothing is saved, it returns an empty list.
     */
    private List<String> getAddrHistory(String oldUserName) {
        List<String> IpAddrList = new ArrayList<>();
        TelnetCommit telnetCommit = new TelnetCommit(getApplicationContext());
        List<TelnetAddress> telnetAddressList = telnetCommit.selectAllAddress(oldUserName);
        for (int i = 0; i < telnetAddressList.size(); i++) {
            IpAddrList.add(telnetAddressList.get(i).getIp());
        }
        return IpAddrList;
    }
    private AdapterTelnetAddrHistoryList mAddrHistoryList;
    private ListView mIpHistory;

    @Override
    public void onResume(){
        super.onResume();
        UmengUtils.onResume(this);
        /* 更新mohoo */
        String userName = new OldUserNameData().readUserName(this).getUsername();
        mohoo = userName;
        mList = getAddrHistory(userName);
        // A new adapter replaces the previous one on each resume, so addresses saved during the
        // last visit appear in the list.
        mAddrHistoryList = new AdapterTelnetAddrHistoryList(getApplicationContext(), mList, "PingActivity", SEARCH_HISTORY);
        mIpHistory.setAdapter(mAddrHistoryList);
    }

    /**
     * 统计界面时长
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the UmengUtils.onResume call so the time spent on this screen is measured
        // between the two.
        UmengUtils.onPause(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a child view reach this handler. It hides the soft keyboard for
        // all four fields and collapses the history list.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mETIp.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mETEnPwd.getWindowToken(), 0);
        mIpHistory.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }
}
