/*
 * Shows one stored Wi-Fi check result, looked up by the "_id" extra, as a stack of summary rows,
 * and can export the screen as a picture to share. onCreate closes the screen with a
 * database-error toast when the id is missing or has no record. Otherwise initView fills in the
 * logo, SSID and phone model and adds signal, interference, speed, security and online-terminal
 * rows to llSubjects through WifiCheckUtil.addResultLayout. The detail button opens
 * WifiCheckResultDetailActivity, and the terminal row opens a device-list dialog built from the
 * stored buddy JSON. The share button draws header, rows and a footer image into one bitmap for
 * ShareUtil.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterDeviceList;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.WifiCheckConfig;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiCheckResultActivity extends AppCompatActivity {

    private Button mButtonDetail;
    private Button mButtonShare;
    private ImageView mIVLogo;
    private TextView mTVSsid;
    private TextView mTVPhoneType;
    private LinearLayout llSubjects;
    private LinearLayout mLLButtons;
    private RelativeLayout rlRootHeader;
    /**
     * The record id from the intent, -1 when the extra is absent.
     */
    private long resultId;
    private WifiCheckInfoCommit mWifiCheckInfoCommit;
    private WifiCheckResult mWifiCheckResult;

    /**
     * Both maps are keyed by IP, so a repeated IP in the buddy list keeps only its last
     * manufacturer and MAC.
     */
    private Map<String, String> buddyMap;
    private Map<String, String> buddyMacMap;

    /**
     * Kept so that onShareClick can hide the row's expand marker while the picture is taken.
     */
    private View viewOnlineTerminals;


    private String TAG = getClass().getName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultId = this.getIntent().getLongExtra("_id", -1);
        // Any negative id, including the -1 default, counts as a missing record.
        if (resultId < 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.database_error), Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps initView from running on a finishing activity with no record.
            return;
        }

        mWifiCheckInfoCommit = new WifiCheckInfoCommit(getApplicationContext());
        mWifiCheckResult = mWifiCheckInfoCommit.getInfoById(resultId);
        // An id whose record no longer exists in the database ends the same way.
        if (null == mWifiCheckResult) {
            Toast.makeText(getApplicationContext(), getString(R.string.database_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //umeng
        UmengUtils.onPause(this);
    }


    /**
     * Forwards resultId under the same "_id" key this screen was started with.
     */
    public void onDetailClick(View v) {

        Intent i = new Intent(this, WifiCheckResultDetailActivity.class);
        i.putExtra("_id", resultId);
        startActivity(i);
    }

    private void onTerminalsClick() {

        if (buddyMap.size() < 0) {
            return;
        }

        // The dialog data is parsed again from the stored JSON rather than taken from buddyMap, so
        // every entry appears in stored order, repeated IPs included.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray jArray = JSON.parseArray(mWifiCheckResult.getBuddyList());
        for (int i = 0; i < jArray.size(); i++) {

            JSONObject jsonObjectItem = jArray.getJSONObject(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("ip", jsonObjectItem.getString("ip"));
            map.put("manu", jsonObjectItem.getString("manu"));
            map.put("mac", jsonObjectItem.getString("mac"));
            list.add(map);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AdapterDeviceList adapterBuddy = new AdapterDeviceList(getApplicationContext(), list);

        builder.setTitle(getString(R.string.buddy));
        // A null click listener makes the rows display-only; the OK button just closes the dialog.
        builder.setAdapter(adapterBuddy, null);
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.show();
    }

    private void initView() {

        rlRootHeader = (RelativeLayout) findViewById(R.id.relativeLayout_header);
        llSubjects = (LinearLayout) findViewById(R.id.ll_subjects);
        mLLButtons = (LinearLayout) findViewById(R.id.linearLayout_buttons);
        mButtonDetail = (Button) findViewById(R.id.button_detail);
        mButtonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailClick(v);
            }
        });
        mButtonShare = (Button) findViewById(R.id.button_share);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onShareClick();
            }
        });

        mIVLogo = (ImageView) findViewById(R.id.imageView_logo);
        // An AP stored with the unknown-manufacturer text gets another lookup by its BSSID each
        // time this screen opens. A hit is written back to the database, so later visits show it
        // without the lookup.
        if (getString(R.string.unknown_manu).equals(mWifiCheckResult.getApOui())) {
            Log.d(TAG, "no oui, try to find one");

            String ouiNew = OUILookup.getInstance().ouiLookup(getApplicationContext(), mWifiCheckResult.getBssid(), false);
            if (!getString(R.string.unknown_manu).equals(ouiNew)) {
                Log.d(TAG, "found oui, update db");
                mWifiCheckResult.setApOui(ouiNew);
                mWifiCheckInfoCommit.update(mWifiCheckResult);
            }
        }
        // This runs after the possible update, so a newly found manufacturer's image shows at
        // once.
        CommonUtil.setManuImage(mWifiCheckResult.getApOui(), mIVLogo);
        mTVSsid = (TextView) findViewById(R.id.textView_ssid);
        mTVSsid.setText(mWifiCheckResult.getSsid());
        mTVPhoneType = (TextView) findViewById(R.id.textView_phone_type);
        mTVPhoneType.setText(mWifiCheckResult.getMobileModel());

        //signal
        SpannableStringBuilder ssb;
        String signalString = "";
        String signalStringUnit;
        String signalStrength = null;
        int signalValue = mWifiCheckResult.getSignalValue();
        // -1 marks a failed signal test; the row then shows the error text and no grade.
        if (signalValue != -1) {

            // Values above the configured threshold are strong, values from -80 up to it are
            // intermediate, and lower ones are weak. For example, -85 is weak unless the threshold
            // itself is below -85.
            if (signalValue > WifiCheckConfig.getConfigForWifiCheck(getApplicationContext()).getmTestParamSignalThr()) {
                signalStrength = getString(R.string.strong);
            } else if (signalValue >= -80) {
                signalStrength = getString(R.string.intermediate);
            } else {
                signalStrength = getString(R.string.weak);
            }

            signalStringUnit = " dBm";
            signalString = signalValue + " dBm";
        } else {

            signalStringUnit = "";
            signalString = getString(R.string.test_error);
        }

        // The number is sized 18 and the unit 12 and tinted, so with "-62 dBm" the spans cover
        // "-62" and " dBm". For the error text the unit is empty, so all of it is sized 18 and the
        // unit spans cover nothing.
        ssb = new SpannableStringBuilder(signalString);
        ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, signalString.length() - signalStringUnit.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(12, true), signalString.length() - signalStringUnit.length()
                , signalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Dark5c)), signalString.length() - signalStringUnit.length()
                , signalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        WifiCheckUtil.addResultLayout(getApplicationContext(), llSubjects, getString(R.string.rssi),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SIGNAL.ordinal(), ssb, signalStrength, false, true);
        //干扰
        String wifiInterference = null;
        // Interference has three outcomes: bad, fine with none found, or fine otherwise.
        if (mWifiCheckResult.isInterfereOk()) {
            if (WifiCheckUtil.isInterfereNotFound(mWifiCheckResult)) {

                wifiInterference = getString(R.string.interference_not_found);
            } else {

                wifiInterference = getString(R.string.interference_ok);
            }
        } else {

            wifiInterference = getString(R.string.interference_terrible);
        }

        WifiCheckUtil.addResultLayout(getApplicationContext(), llSubjects, getString(R.string.Wi_Fi_interfere),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_INTERFERE.ordinal(), wifiInterference, null, false, true);

        //带宽
        Double bwY = Double.parseDouble(mWifiCheckResult.getSpeed());
        // The stored speed is treated as megabits and divided by 8 for MB/s, e.g. "20" gives "2.50
        // MB/s" and a comment built from "20.0M". A speed string that is not a number makes
        // parseDouble throw.
        DecimalFormat df = new DecimalFormat("#0.00");
        double vpn = bwY / 8.0d;
        String vpnString = df.format(vpn) + " MB/s";
        String bandwidthComment = getString(R.string.equal) + bwY + "M" + getString(R.string.bandwidth);

        ssb = new SpannableStringBuilder(vpnString);
        // 5 is the length of " MB/s", so the split falls between number and unit, as in the signal
        // row.
        ssb.setSpan(new AbsoluteSizeSpan(18, true), 0, vpnString.length() - 5
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(12, true), vpnString.length() - 5
                , vpnString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Dark5c)), vpnString.length() - 5
                , vpnString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        WifiCheckUtil.addResultLayout(getApplicationContext(), llSubjects, getString(R.string.exp_speed),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SPEED.ordinal(), ssb, bandwidthComment, false, true);

        //安全
        String securityGrade = null;
        // The score bands are exclusive: 81 gives five stars, exactly 80 gives four, and 20 or
        // less gives one star with the very-dangerous note.
        if (mWifiCheckResult.getSafetyScore() > 80) {
            //Very safe;
            securityGrade = getString(R.string.five_star) + " " + getString(R.string.very_safe);
        } else if (mWifiCheckResult.getSafetyScore() > 60) {
            securityGrade = getString(R.string.four_star);
        } else if (mWifiCheckResult.getSafetyScore() > 40) {
            securityGrade = getString(R.string.three_star);
        } else if (mWifiCheckResult.getSafetyScore() > 20) {
            securityGrade = getString(R.string.two_star);
        } else {
            //十分危险
            //very_dangerous
            securityGrade = getString(R.string.one_star) + " " + getString(R.string.very_dangerous);

        }

        WifiCheckUtil.addResultLayout(getApplicationContext(), llSubjects, getString(R.string.security_level),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_SECURITY.ordinal(), securityGrade, null, false, true);

        buddyMap = new HashMap<String, String>();
        buddyMacMap = new HashMap<String, String>();
        String buddyStr;
        // Each array element is read for "ip", "manu" and "mac".
        JSONArray jArray = JSON.parseArray(mWifiCheckResult.getBuddyList());
        for (int i = 0; i < jArray.size(); i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);
            buddyMap.put(jsonObject.getString("ip"), jsonObject.getString("manu"));
            buddyMacMap.put(jsonObject.getString("ip"), jsonObject.getString("mac"));
        }

        String sTitle0 = getString(R.string.there_are) + " ";
        String sTitle2 = " " + getString(R.string.terminals_with_u);
        if (jArray.size() < 0) {

            buddyStr = sTitle0 +  "0" + sTitle2;
        } else {

            // The count is the number of array entries, so repeated IPs are counted even though
            // the maps keep one per IP.
            buddyStr = sTitle0 + jArray.size() + sTitle2;
        }
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(buddyStr);
        // Only the number between the two fixed texts is enlarged, e.g. the "3" in "<there_are> 3
        // <terminals_with_u>".
        ssb1.setSpan(new AbsoluteSizeSpan(18, true), sTitle0.length(), buddyStr.length() - sTitle2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //在线终端
        viewOnlineTerminals = WifiCheckUtil.addResultLayout(getApplicationContext(), llSubjects, getString(R.string.online_terminal_num),
                WifiCheckUtil.LOGO_ID_ARRAY.LOGO_TERMINALS.ordinal(), ssb1, null, true, false);
        // The row returned by addResultLayout is made clickable and lists the terminals.
        viewOnlineTerminals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTerminalsClick();
            }
        });

    }

    /**
     * Sizes come from getWidth and getHeight, so the views must already be laid out, which holds
     * when this runs from the share button.
     */
    private Bitmap getResultBitmap(Context context, View viewSettings) {

        int res = CommonUtil.getFooterRes(getApplicationContext());

        //1.拿到底部图片
        Bitmap bmFoot = BitmapFactory.decodeResource(getResources(), res);

        //2.底部bitmap拉伸
        int widthFoot = viewSettings.getWidth();
        Matrix matrixFoot = new Matrix();
        // The footer is scaled evenly to the header's width; a 540-pixel-wide footer under a
        // 1080-pixel header is doubled in both directions.
        float scaleFoot = widthFoot / (float) bmFoot.getWidth();
        matrixFoot.postScale(scaleFoot, scaleFoot);
        bmFoot = Bitmap.createBitmap(bmFoot, 0, 0, bmFoot.getWidth(), bmFoot.getHeight(), matrixFoot, true);

        // Heights include top and bottom margins, so the parts keep their on-screen spacing when
        // stacked. Both views must have MarginLayoutParams for these casts.
        int heightView = viewSettings.getHeight() + ((ViewGroup.MarginLayoutParams) viewSettings.getLayoutParams()).topMargin
                + ((ViewGroup.MarginLayoutParams) viewSettings.getLayoutParams()).bottomMargin;
        int heightLL = llSubjects.getHeight() + ((ViewGroup.MarginLayoutParams) llSubjects.getLayoutParams()).topMargin
                + ((ViewGroup.MarginLayoutParams) llSubjects.getLayoutParams()).bottomMargin;
        int heightAll = heightView + heightLL;
        //3.生成合并后的bitmap.
        Bitmap bmAll = Bitmap.createBitmap(
                widthFoot,   //width
                heightAll + bmFoot.getHeight(),  //height
                Bitmap.Config.RGB_565);
        //4.产生一个canvas，然后先画内部列表图片，再画底部图片
        Canvas cvAll = new Canvas(bmAll);
        // RGB_565 has no alpha channel, so the canvas is filled white first to give every area a
        // defined background.
        cvAll.drawColor(context.getResources().getColor(R.color.white));    //画布背景颜色
        // The header is drawn at the top from its own origin; the rows are drawn into a separate
        // bitmap and placed below it.
        viewSettings.draw(cvAll);

        //draw linearLayout
        Bitmap bmLL = Bitmap.createBitmap(
                widthFoot,   //width
                heightLL,  //height
                Bitmap.Config.RGB_565);

        Canvas cvLL = new Canvas(bmLL);
        cvLL.drawColor(context.getResources().getColor(R.color.white));    //画布背景颜色
        llSubjects.draw(cvLL);

        // Rows go at heightView and the footer at heightAll, stacking header, rows and footer with
        // no overlap.
        cvAll.drawBitmap(bmLL, 0, heightView, null);
        cvAll.drawBitmap(bmFoot, 0, heightAll, null);
        return bmAll;
    }

    private void onShareClick() {
        // The up arrow, the buttons and the expand marker are hidden before the capture so they
        // stay out of the picture. They are shown again once it is built, all within this call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mLLButtons.setVisibility(View.GONE);
        View viewCut = viewOnlineTerminals.findViewById(R.id.iv_expand_flag);
        viewCut.setVisibility(View.GONE);
        rlRootHeader.invalidate();
        // The picture's name is the Wi-Fi check string plus the check time, with colons turned
        // into dashes.
        ShareUtil.picSaveAndShare(this, rlRootHeader, getResultBitmap(getApplicationContext(), rlRootHeader),
                getString(R.string.wifi_check)  + "_" + mWifiCheckResult.getCheckTime().replaceAll(":", "-"));
        mLLButtons.setVisibility(View.VISIBLE);
        viewCut.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


}
