/*
 * Shows the detailed result of one location test. Each time the screen resumes, it shows a syncing
 * indicator and asks ProjectUtil for the result, which comes back on mHandler as message 41 with a
 * JSON string. procTestResult converts that string's "detail_result" through CommonUtil, shows the
 * overall verdict in colour, and passes each subject to addSummaryView. Known subjects fill fixed
 * fields of the basic block; every other subject becomes an inflated row added below it. Message
 * 42 repeats the request, and mActivityAlive, cleared in finish, makes the handler drop messages
 * after the screen closes.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CooperationLocationResultActivity extends AppCompatActivity {
    /**
     * Only finish sets this to false; the handler checks it so that replies arriving after the
     * screen has closed never touch its views.
     */
    public boolean mActivityAlive = true;
    private String TAG = "QQ";
    private String mTestId;
    private String mProjectId;
    private String mRoomName;
    private String mLocationName;
    private ProjectUtil mProjectUtil;

    private List<Map<String, Object>> mResultList;
    private TextView mTVLocation;
    private TextView mTVOverall;
    private LinearLayout mTVSync;
    private LinearLayout mLLResults;
    private LinearLayout mLLBasic;
    private TextView mTVSsid;//SSID
    private TextView mTVManu;//AP厂商
    private TextView mTVDeviceType;//终端型号
    private TextView mTVDeviceMac;//终端mac
    private TextView mTVBssid;//bssid
    private TextView mTVChannel;//信道
    private TextView mTVEncrypt;//加密
    private TextView mTVExip;//外网ip
    private TextView mTVInip;//内网ip
    private TextView mTVDns;//DNS
    private TextView mTVIsp;//网络运营商
    /**
     * ProjectUtil is built with this handler, so its replies arrive here on the main thread;
     * messages with any other what code are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!mActivityAlive) {
                return;
            }

            switch (msg.what) {
                // location test result detail received
                case 41:
                    procTestResult((String) msg.obj);
                    break;
                // sync again
                case 42:
                    Log.d(TAG, "sync again...");
                    syncTestResult();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_location_result);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // testId and projectId identify the request sent to ProjectUtil; roomName and locationName
        // are used only for the title.
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("testId");
        mProjectId = intent.getStringExtra("projectId");
        mRoomName = intent.getStringExtra("roomName");
        mLocationName = intent.getStringExtra("locationName");

        Log.d(TAG, "testId " + mTestId + " mProjectId " + mProjectId);

        // Handing mHandler over is what routes the results back as messages 41 and 42.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);

        mResultList = new ArrayList<>();

        mTVSync = (LinearLayout) findViewById(R.id.textView_sync);
        mTVLocation = (TextView) findViewById(R.id.textView_title);
        mTVOverall = (TextView) findViewById(R.id.textView_overall);
        mLLResults = (LinearLayout) findViewById(R.id.linearLayout_subjects);

        mLLBasic = (LinearLayout) findViewById(R.id.ll_basic_content);
        mTVSsid = (TextView) findViewById(R.id.tv_ssid);
        mTVManu = (TextView) findViewById(R.id.tv_manufacturer);
        mTVDeviceType = (TextView) findViewById(R.id.tv_device_type);
        mTVDeviceMac = (TextView) findViewById(R.id.tv_device_mac);
        mTVBssid = (TextView) findViewById(R.id.tv_bssid);
        mTVChannel = (TextView) findViewById(R.id.tv_channel);
        mTVEncrypt = (TextView) findViewById(R.id.tv_encrypt);
        mTVExip = (TextView) findViewById(R.id.tv_ex_ip);
        mTVInip = (TextView) findViewById(R.id.tv_in_ip);
        mTVDns = (TextView) findViewById(R.id.tv_dns);
        mTVIsp = (TextView) findViewById(R.id.tv_isp);

        // For example, room "A" and location "2" give the title "A-2"; a missing extra is
        // concatenated as the text "null".
        mTVLocation.setText(mRoomName + "-" + mLocationName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns false even after handling the home button; finish has already been called by
        // then.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        //友盟统计
        UmengUtils.onResume(this);

        // Runs on every resume, so coming back to this screen fetches the result again and
        // rebuilds the list.
        syncTestResult();
    }

    @Override
    public void onPause() {
        super.onPause();

        //友盟统计
        UmengUtils.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is cleared after super.finish, so any pending reply reaching the handler
        // afterwards is dropped.
        mActivityAlive = false;
    }

    private void syncTestResult() {
        // The indicator stays visible until procTestResult hides it when a result arrives.
        mTVSync.setVisibility(View.VISIBLE);
        mProjectUtil.getLocationResultDetail(mProjectId, mTestId);
    }

    private void procTestResult(String resultStr) {
        mTVSync.setVisibility(View.GONE);
        // Clears earlier rows and re-adds the basic block first, so repeated syncs do not
        // duplicate subject rows and the basic block always stays at the top.
        mLLResults.removeAllViews();
        mLLResults.addView(mLLBasic);

        JSONObject resultJson = JSONObject.parseObject(resultStr);
        String resultEncrp = resultJson.getString("detail_result");

        // The detail is converted by CommonUtil into JSON text; if that is empty, only the basic
        // block remains and the sync indicator is already hidden.
        String jsonStr = CommonUtil.decrpAndUncomMsg(this.getApplicationContext(), resultEncrp);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        Log.d(TAG, "jsonStr " + jsonStr);
        try {
            JSONObject obj = JSONObject.parseObject(jsonStr);
            String overall = obj.getString("overall");
            mTVOverall.setText(overall);
            // Any verdict other than the localized pass string, including failed or unknown
            // values, is shown in red; a missing "overall" throws here and is logged by the catch
            // below, so no subject rows are added.
            if (overall.equals(getString(R.string.pass))) {
                mTVOverall.setTextColor(getResources().getColor(R.color.appGreen));
            } else {
                mTVOverall.setTextColor(getResources().getColor(R.color.appRed));
            }

            JSONArray subjects = obj.getJSONArray("subjects");
            // Each entry carries "subject", "content" and "overall"; they are handled in array
            // order, so extra rows appear in the same order as in the JSON.
            for (int i = 0; i < subjects.size(); i++) {
                JSONObject subjectJsonObj = subjects.getJSONObject(i);
                String subject = subjectJsonObj.getString("subject");
                String subConent = subjectJsonObj.getString("content");
                String subOverall = subjectJsonObj.getString("overall");
                addSummaryView(subOverall, subject, subConent);
            }

        } catch (Exception e) {
            // Rows added before the failing entry stay on screen; later entries are skipped.
            e.printStackTrace();
            Log.e(TAG, "parse error " + e.getMessage());
        }
    }

    /**
     * Shows one subject: known labels write their content into the basic block, and any other
     * label becomes its own row.
     */
    private void addSummaryView(String overall, String subject, String subContent) {
        // A row is inflated for every subject, but only the default branch attaches it; for known
        // subjects the row is discarded.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_cooperation_result_subject_item, null);
        // A pass verdict shows in green as "[pass text]", a failed verdict in red, and any other
        // value hides the tag; a null overall throws, which the caller's catch logs.
        if (overall.equals(getString(R.string.pass))) {
            ((TextView) view.findViewById(R.id.textView_overall)).setText("[" + overall + "]");
            ((TextView) view.findViewById(R.id.textView_overall)).setTextColor(getResources().getColor(R.color.appGreen));
        } else if (overall.equals(getString(R.string.failed))) {
            ((TextView) view.findViewById(R.id.textView_overall)).setTextColor(getResources().getColor(R.color.appRed));
            ((TextView) view.findViewById(R.id.textView_overall)).setText("[" + overall + "]");
        } else {
            view.findViewById(R.id.textView_overall).setVisibility(View.GONE);
        }

        // Labels must match exactly, including case, as with "终端MAC" and "外网IP"; a null subject
        // throws, which the caller's catch logs.
        switch (subject) {
            //信道 加密 SSID
            case "信道":
                mTVChannel.setText(subContent);
                break;
            case "加密":
                mTVEncrypt.setText(subContent);
                break;
            case "SSID":
                mTVSsid.setText(subContent);
                break;
            //AP厂商
            case "AP厂商":
                mTVManu.setText(subContent);
                break;
            //终端型号
            case "终端型号":
                mTVDeviceType.setText(subContent);
                break;
            //终端mac
            case "终端MAC":
                mTVDeviceMac.setText(subContent);
                break;
            //bssid
            case "BSSID":
                mTVBssid.setText(subContent);
                break;
            //外网ip
            case "外网IP":
                mTVExip.setText(subContent);
                break;
            //内网ip
            case "内网IP":
                mTVInip.setText(subContent);
                break;
            //DNS
            case "DNS":
                mTVDns.setText(subContent);
                break;
            //网络运营商
            case "网络运营商":
                mTVIsp.setText(subContent);
                break;
            // Unmatched subjects are added after the basic block, each with its label, its content
            // and its verdict tag.
            default:
                // other subjects are shown as separate rows
                ((TextView) view.findViewById(R.id.textView_subject)).setText(subject);
                ((TextView) view.findViewById(R.id.textView_content)).setText(subContent);
                mLLResults.addView(view);
                break;

        }
    }
}
