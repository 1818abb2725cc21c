/*
 * Shows the cooperation test statistics for one project and lets the user download a report or
 * start a new test round, all through ProjectUtil, which answers by posting message codes to
 * mHandler. Each onResume queues code 107, which runs syncStat. Code 39 delivers the stats JSON to
 * procStat, while codes 40 and 111 queue 107 again, after 1000 ms or 100 ms. For downloads,
 * onDownloadClick asks for the rounds (code 116), downloadDialog requests a report for the chosen
 * round, and code 114 opens the download URL. Confirming a retest leads to code 110, which returns
 * SET_NEW_ROUND to the caller and finishes.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.ProjectUtil;
import cn.com.prirarix.wifibox.customview.CustomDialog;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.Property;

import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Project id, name and user come from the launching intent and are shared by the sync, download
 * and retest flows through the fields below.
 */
public class CooperationStatActivity extends AppCompatActivity {

    /**
     * One spinner dialog is reused by the download flow; the handler hides it on codes 114 to 117.
     */
    private ProgressDialog mProgressDialog;
    private ProjectUtil mProjectUtil;
    private Button mBtnRetest;
    private LinearLayout mRLOk;
    private TextView mTVOk2;

    private String
            mProjectId, mProjectName, mIndustry, mStartTime, mUserName;

    private TextView mTVProject;

    private TextView mTVRoomNumber;
    private TextView mTVLocationNumber;
    private TextView mTVTestedNumber;
    private TextView mTVPassRate;
    private TextView mTVFailList;

    /**
     * Maps a room name to the List of failed location names in that room; it is cleared and
     * rebuilt on each procStat call.
     */
    private List<Map<String, Object>> mFailList;
    private Map<String, Object> mFailMap;
    private CommonUtil.SortString mSort;
    private LinearLayout mRLTested;
    private TextView failRoom;
    private TextView mTVOk;
    private TextView mTVTested;
    private TextView mTVTested2;
    private RoundCornerProgressBar mRCProgress;
    private LinearLayout mLLSync;
    private String TAG = "QQ";
    private TextView mTVWeb;
    private TextView mTVFaillocList;
    private TextView mTVFailroomList;

    /**
     * Result code passed to setResult when a new round has been started, so the calling screen can
     * react.
     */
    private static final int SET_NEW_ROUND = 201;

    /**
     * Set to false in finish() so messages that ProjectUtil posts later are ignored instead of
     * touching a closed screen.
     */
    private boolean mActivityAlive = true;

    /**
     * Lists the round names from code 116 and requests a report for the one the user picks; the
     * answer arrives as code 114 or 115.
     */
    private void downloadDialog(List<String> mList) {
        final List<String> list = mList;
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select_round))
                .items(mList)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        mProgressDialog.show();
                        // Index 0 sends an empty round string rather than that item's text; any
                        // other index sends its own item, e.g. picking index 2 sends list.get(2).
                        if (which == 0)
                            mProjectUtil.generateCooReport(mProjectName, "");
                        else
                            mProjectUtil.generateCooReport(mProjectName, list.get(which));
                    }
                })
                .negativeText(R.string.cancel)
                .cancelable(false)
                .show();
    }

    /**
     * Opens the server download link for the report file named in the code 114 message.
     */
    private void downloadReport(String fileName) {
        String wifimUrl = Property.getWifimUrl();
        // fileName and mProjectName are encoded into the query. The link opens in whatever
        // app handles ACTION_VIEW.
        String url = wifimUrl + "wmg/report/downloadCooReport/?fullfileName=" + Uri.encode(fileName) + "&name=" + Uri.encode(mProjectName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri cont = Uri.parse(url);
        intent.setData(cont);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_stat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must not return null here; projectId drives stats and new rounds,
        // projectName drives rounds and reports.
        Bundle extras = getIntent().getExtras();
        mProjectId = extras.getString("projectId");
        mProjectName = extras.getString("projectName");
        mIndustry = extras.getString("industry");
        mStartTime = extras.getString("startTime");
        mUserName = extras.getString("username");

        // mHandler is a field initializer, so it already exists when this runs, and ProjectUtil
        // posts every result to it.
        mProjectUtil = new ProjectUtil(getApplicationContext(), mHandler);

        mSort = new CommonUtil.SortString();
        mFailList = new ArrayList<>();
        mFailMap = new HashMap<>();

        mTVWeb = (TextView) findViewById(R.id.textView_web_hint);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(getString(R.string.con_wait));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mLLSync = (LinearLayout) findViewById(R.id.ll_sync);
        mTVProject = (TextView) findViewById(R.id.textView_project_name);
        mTVProject.setText(mProjectName);
        mTVRoomNumber = (TextView) findViewById(R.id.textView_room_number);
        mTVLocationNumber = (TextView) findViewById(R.id.textView_location_number);
        mTVTestedNumber = (TextView) findViewById(R.id.textView_tested_number);
        mTVPassRate = (TextView) findViewById(R.id.textView_pass_rate);
        mTVFailList = (TextView) findViewById(R.id.textView_fail_location_list);
        mRLOk = (LinearLayout) findViewById(R.id.rl_ok_location_number);
        mTVOk2 = (TextView) findViewById(R.id.textView_location_ok_number2);
        mTVOk = (TextView) findViewById(R.id.textView_location_ok_number);
        mRLTested = (LinearLayout) findViewById(R.id.rl_tested_location_number);
        mTVTested2 = (TextView) findViewById(R.id.textView_tested_location_number2);
        mTVTested = (TextView) findViewById(R.id.textView_tested_location_number);
        failRoom = (TextView) findViewById(R.id.faild_room);
        mTVFaillocList = (TextView) findViewById(R.id.textView_fail_location_list);
        mTVFailroomList = (TextView) findViewById(R.id.textView_fail_room_list);

        // The hint is colored only for Chinese; other languages keep the layout's text.
        if (LanguageUtil.isZh(getApplicationContext())) {
            String str_pre = getString(R.string.cooperation_web_hint_pre);
            String str_post = getString(R.string.cooperation_web_hint_post);
            String str_web = getString(R.string.cooperation_web_hint);
            SpannableStringBuilder builder = new SpannableStringBuilder(str_pre + str_web + str_post);
            ForegroundColorSpan mySpan = new ForegroundColorSpan(getResources().getColor(R.color.appGreen));
            // The span starts at the end of the prefix and ends after the web text, so only the
            // web part turns green; a 5-char prefix and 10-char web text give the range 5 to 15.
            builder.setSpan(mySpan, getString(R.string.cooperation_web_hint_pre).length(), (getString(R.string.cooperation_web_hint_pre) + str_web).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTVWeb.setText(builder);
        }

        mTVWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping copies the site address to the clipboard instead of opening it.
                String url = Property.getWifimUrl() + "wmg";
                CommonUtil.copy(url, getApplicationContext());
                Toast.makeText(getApplicationContext(), getString(R.string.already_copy), Toast.LENGTH_LONG).show();
            }
        });

        mRCProgress = (RoundCornerProgressBar) findViewById(R.id.RoundCornerProgressBar);
        mRCProgress.setSecondaryProgressColor(getResources().getColor(R.color.tested));
        mRCProgress.setProgressColor(getResources().getColor(R.color.appGreen));
        mRCProgress.setProgressBackgroundColor(getResources().getColor(R.color.GrayEb));
        mRCProgress.setRadius(0);
        // This max of 100 lasts only until procStat sets the max to the location total.
        mRCProgress.setMax(100);
    }

    /**
     * Handler created on the main thread during construction, so every case runs on the UI thread
     * and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mActivityAlive) return;
            int id = msg.what;
            switch (id) {
                case 114:
                    // report generated, open download link
                    mProgressDialog.dismiss();
                    downloadReport((String) msg.obj);
                    break;
                case 115:
                    mProgressDialog.dismiss();
                    break;
                case 116:
                    // test rounds received
                    mProgressDialog.dismiss();
                    downloadDialog((List<String>) msg.obj);
                    break;
                case 117:
                    mProgressDialog.dismiss();
                    break;
                case 107:
                    syncStat();
                    break;
                case 39:
                    procStat((String) msg.obj);
                    break;
                case 111:
                    // Schedules a sync 100 ms later instead of running it at once.
                    mHandler.sendEmptyMessageDelayed(107, 100);
                    break;
                case 40:
                    // retry stat sync after a delay
                    mHandler.sendEmptyMessageDelayed(107, 1000);
                    break;
                // Code 110 follows startNewRound from the retest dialog and ends this screen with
                // the new-round result.
                case 110:
                    Intent intent = new Intent();
                    setResult(SET_NEW_ROUND, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The progress dialog stays up until the handler receives code 116 or 117.
     */
    public void onDownloadClick(View view) {
        mProgressDialog.show();
        mProjectUtil.getProjectTestRound(mProjectName);
    }

    /**
     * Builds a confirmation dialog whose positive button starts a new round for mProjectId.
     */
    public void onRetestClick(View view) {
        CustomDialog mDialog = new CustomDialog(this);
        mDialog.setDialog_title(getString(R.string.tool_coorperation));

        final CustomDialog mCustomDialog = mDialog;
        TextView mTextView = new TextView(mCustomDialog.getContext());

        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(getResources().getColor(R.color.Dark2e));
        mTextView.setLinkTextColor(getResources().getColor(R.color.blue));
        mTextView.setLineSpacing(1.3f, 1f);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);

        if (LanguageUtil.isZh(getApplicationContext())) {
            String content = getString(R.string.retest_content);
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan mySpan = new ForegroundColorSpan(getResources().getColor(R.color.appGreen));
            // The green span starts at a fixed offset of 18 and covers the URL length plus one
            // character, so it depends on where the Chinese retest text puts the address.
            builder.setSpan(mySpan, 18, 18 + 1 + Property.getWifimUrl().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(builder);
        } else {
            mTextView.setText(getString(R.string.retest_content));
        }

        mCustomDialog.addViewToContent(mTextView);

        // Tapping the dialog text copies the site address, as the hint in onCreate does.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Property.getWifimUrl() + "wmg";
                CommonUtil.copy(url, getApplicationContext());
                Toast.makeText(getApplicationContext(), getString(R.string.already_copy), Toast.LENGTH_LONG).show();
            }
        });

        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
        mCustomDialog.setPositive_button(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes when the new round is requested, and code 110 closes the
                // whole screen.
                mCustomDialog.dismiss();
                mProjectUtil.startNewRound(mProjectId);
            }
        });
        // Cancel only closes the dialog; no round is started.
        mCustomDialog.setOnCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen; the setting item opens the test-mode screen for the same
        // project.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_setting) {
            Intent intent = new Intent(this, CooperationTestModeActivity.class);
            Bundle b = new Bundle();
            b.putString("projectId", mProjectId);
            b.putString("projectName", mProjectName);
            intent.putExtras(b);
            startActivity(intent);
        }
        // Returns false even when an item was handled.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // Every resume starts a fresh sync, so the stats refresh when the user comes back from the
        // test-mode screen.
        mHandler.sendEmptyMessage(107);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Dropping queued 107 messages ends the retry loop that codes 40 and 111 keep going.
        mHandler.removeMessages(107);
        mActivityAlive = false;
    }

    /**
     * The sync banner stays visible through retries and is hidden only when procStat runs.
     */
    private void syncStat() {
        mLLSync.setVisibility(View.VISIBLE);
        mProjectUtil.getStatInfo(mProjectId, mUserName);
    }

    private void procStat(String result) {
        mLLSync.setVisibility(View.GONE);
        // The reply carries an encoded statInfo string that CommonUtil turns back into the stats
        // JSON read below.
        JSONObject jsonObject = JSONObject.parseObject(result);
        String json = CommonUtil.decrpAndUncomMsg(getApplicationContext(), jsonObject.getString("statInfo"));

        Log.d(TAG, "jsonObject " + json);
        mFailList.clear();
        mFailMap.clear();

        JSONObject jsonObj = (JSONObject) JSONObject.parse(json);
        // These four counts are unboxed to int, so each field must be present in the stats JSON.
        int roomTotal = jsonObj.getInteger("roomTotal");
        int locationTotal = jsonObj.getInteger("locationTotal");

        int testedLocationNum = jsonObj.getInteger("testedLocationNum");

        int okLocationNum = jsonObj.getInteger("okLocationNum");
        JSONArray jsonArray = jsonObj.getJSONArray("failLocationList");
        // Groups failed locations by room, e.g. (A,1), (A,2), (B,3) become A: [1, 2] and B: [3].
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);
                String roomName = obj.getString("roomName");
                String locationName = obj.getString("locationName");
                if (mFailMap.containsKey(roomName))
                    ((List) mFailMap.get(roomName)).add(locationName);
                else {
                    List<String> faketable = new ArrayList<>();
                    faketable.add(locationName);
                    mFailMap.put(roomName, faketable);
                }
            }
        }

        mTVRoomNumber.setText(String.valueOf(roomTotal));

        mTVLocationNumber.setText(String.valueOf(locationTotal));
        // At least one integer digit and exactly two decimals, e.g. 75 prints as 75.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        float testedLocationPercent = 0.0f;
        // Share of locations tested, e.g. 30 of 40 gives 75.00%; a zero location total shows 0.00%
        // instead of dividing by zero.
        testedLocationPercent = locationTotal != 0 ? (((float) testedLocationNum) / ((float) locationTotal) * 100) : 0.0f;
        mTVTestedNumber.setText(df.format(testedLocationPercent) + "%");
        float passRatePercent = 0.0f;
        // Pass rate is measured against tested locations, not all locations, e.g. 27 ok of 30
        // tested gives 90.00%.
        passRatePercent = testedLocationNum != 0 ? (((float) okLocationNum) / ((float) testedLocationNum) * 100) : 0.0f;
        mTVPassRate.setText(String.valueOf(df.format(passRatePercent) + "%"));

        // The bar's scale is the location count: the secondary fill shows tested locations and the
        // primary fill shows passed ones, drawn over it.
        mRCProgress.setMax(locationTotal);
        mRCProgress.setSecondaryProgress(testedLocationNum);
        mRCProgress.setProgress(okLocationNum);

        mTVOk.setText(String.valueOf(okLocationNum));
        mTVTested.setText(String.valueOf(testedLocationNum));

        // Views are measured before their widths are read so the label widths below can be
        // compared with the bar.
        CommonUtil.measureView(getApplicationContext(), mRCProgress);
        CommonUtil.measureView(getApplicationContext(), mTVOk);
        CommonUtil.measureView(getApplicationContext(), mTVTested);
        CommonUtil.measureView(getApplicationContext(), mTVTested2);
        CommonUtil.measureView(getApplicationContext(), mTVOk2);
        float measureWidth = mRCProgress.getWidth();
        // Each segment width scales the bar width by its share of all locations, e.g. a 400 px bar
        // with 30 of 40 tested gives 300 px.
        float testWidth = ((float) testedLocationNum) / ((float) locationTotal) * measureWidth;
        float testWidthRL = mRLTested.getWidth();
        float testWidthTV = mTVTested2.getWidth();
        float okWidth = ((float) okLocationNum) / ((float) locationTotal) * measureWidth;
        float okWidthRL = mRLOk.getWidth();
        float okWidthTV = mTVOk2.getWidth();
        Log.d(TAG, "allWidth " + measureWidth + " testedWidth " + testWidth + " testedWidthTv "+ testWidthRL);
        // Each label row and text view is widened to match its bar segment only when the segment
        // is at least as wide; they are never narrowed here.
        if (testWidth >= testWidthRL) {
            ViewGroup.LayoutParams layoutParams = mRLTested.getLayoutParams();
            layoutParams.width = (int) testWidth;
            mRLTested.setLayoutParams(layoutParams);
            mRLTested.invalidate();
        }
        if (testWidth >= testWidthTV) {
            ViewGroup.LayoutParams layoutParams2 = mTVTested2.getLayoutParams();
            layoutParams2.width = (int) testWidth;
            mTVTested2.setLayoutParams(layoutParams2);
            mTVTested2.invalidate();
        }
        if (okWidth >= okWidthRL) {
            ViewGroup.LayoutParams layoutParams3 = mRLOk.getLayoutParams();
            layoutParams3.width = (int) okWidth;
            mRLOk.setLayoutParams(layoutParams3);
            mRLOk.invalidate();
        }
        if (okWidth >= okWidthTV) {
            ViewGroup.LayoutParams layoutParams4 = mTVOk2.getLayoutParams();
            layoutParams4.width = (int) okWidth;
            mTVOk2.setLayoutParams(layoutParams4);
            mTVOk2.invalidate();
        }

        // Builds one line per room as "room：loc1，loc2" using full-width colon and comma; rooms
        // follow HashMap order, locations are sorted with mSort.
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        Iterator it = mFailMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            sb.append(key + "：");
            List<String> value = (List<String>) mFailMap.get(key);
            Collections.sort(value, mSort);
            sb2.setLength(0);
            Iterator it2 = value.iterator();
            while (it2.hasNext()) {
                sb2.append((String) it2.next() + "，");
            }
            // Removes the trailing comma; each room list holds at least one location, so there is
            // always one to remove.
            if (sb2.lastIndexOf("，") != -1) {
                sb.append(sb2.substring(0, sb2.length() - 1));
            }
            sb.append("\n");
        }
        // Splits each line at the colon so the room names and their locations fill two TextViews
        // row by row, e.g. "A：1，2" gives "A" and "：1，2" with the colon kept.
        if (sb.length() > 0) {
            String hh = sb.toString();
            String[] str = hh.split("\n");
            StringBuilder sbroom = new StringBuilder();
            StringBuilder sbloca = new StringBuilder();
            for (int i = 0; i < str.length; i++) {
                int indexI = str[i].indexOf("：");
                sbroom.append(str[i].substring(0, indexI) + "\n");
                Log.d(TAG, "str[i]=" + str[i] + "\n" + "sbroom\n" + sbroom.toString());
                int lenL = str[i].length();
                sbloca.append(str[i].substring(indexI, lenL) + "\n");
                Log.d(TAG, "str[i]=" + str[i] + "\n" + "sbloca\n" + sbloca.toString());

            }
            mTVFailroomList.setText(sbroom);
            mTVFaillocList.setText(sbloca);
            // The number of lines equals the number of rooms with a failed location.
            failRoom.setText(getResources().getString(R.string.fail_room)+"("+str.length+")");
        }else {
            // With no failures the room column shows the "none" text and the count shows 0.
            sb.append(getString(R.string.none));
            mTVFailroomList.setText(sb.toString());
            mTVFaillocList.setText("");
            failRoom.setText(getResources().getString(R.string.fail_room)+"( 0 )");
        }
        // The admin flag may be missing, so it is read as Integer; only the value 1 shows the
        // manager section.
        Integer isAdmin = jsonObj.getInteger(ProjectUtil.IS_ADMIN);
        if (isAdmin != null && isAdmin == 1) {
            findViewById(R.id.ll_manager).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_manager).setVisibility(View.GONE);
        }
    }
}
