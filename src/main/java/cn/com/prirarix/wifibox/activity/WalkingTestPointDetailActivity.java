/*
 * Displays the stored result of one walking-test point and a pass/fail summary built from it.
 * onCreate runs initData first, which loads the point by the id in the launching intent and fills
 * mComment and mResult; if no row is found the activity finishes and the view steps are skipped.
 * initView then binds the views and shows the raw result text, and parseSummary regex-scans the
 * total section of that text for six test items, adding one graded tile per item found and grading
 * the pooled totals. onSwitchClick later flips between the summary panel and the plain detail
 * text, using the button label as its state.
 */
package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.entity.WalkingTestPoint;
import cn.com.prirarix.wifibox.entity.WalkingTestPointDao;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalkingTestPointDetailActivity extends BaseActivity {

    /**
     * Toggle button whose current label doubles as the summary/detail state read by onSwitchClick.
     */
    private Button mBTSw;
    private LinearLayout mLLButtons;
    private LinearLayout mLLSummary;
    private TextView mTVComment;
    private ImageView mIVSummary;
    private TextView mTVSummary;
    private LinearLayout mLLSummary1;
    private LinearLayout mLLSummary2;
    /**
     * Header line built in initData from the point's sequence number; shown by parseSummary.
     */
    private String mComment;
    /**
     * Raw result text of the point; set by initData and read by initView and parseSummary, so both
     * must run after it.
     */
    private StringBuilder mResult;
    private TextView mTVTestRes;

    /**
     * Pass threshold shared by each item tile and the overall grade; a ratio must be strictly
     * above it, so 7/10 = 0.7 grades as bad while 8/10 = 0.8 grades as good.
     */
    public static float OK_STANDARD = 0.7f;
    private String TAG = "QQ";
    /**
     * Number of tiles added so far; addSummaryView uses it to choose the row, and parseSummary
     * resets it before rebuilding.
     */
    private int mViewCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test_point_detail);
        initActionBar();
        initData();
        // initData calls finish() when the point is missing and leaves mResult null, so returning
        // here keeps initView from calling toString on null.
        if (isFinishing()) {
            return;
        }
        initView();
        parseSummary();
    }

    private void initData() {
        // The extra's key is the string form of the Id property, and -1 is used when the extra is
        // absent.
        long walkingTestPointId = getIntent().getLongExtra(
                String.valueOf(WalkingTestPointDao.Properties.Id), -1);
        WalkingTestPointDao walkingTestPointDao = ((App) getApplication())
                .getDaoSession().getWalkingTestPointDao();
        // unique() yields the single matching row or null, and null is handled just below.
        WalkingTestPoint walkingTestPoint = walkingTestPointDao.queryBuilder()
                .where(WalkingTestPointDao.Properties.Id.eq(walkingTestPointId)
                ).unique();
        if (walkingTestPoint == null) {
            finish();
            return;
        }
        mComment = getString(R.string.walking_test_no_seq_location_pre) +
                walkingTestPoint.getSeq() + getString(R.string
                .testing_no_seq_location_suffix);
        // StringBuilder.append of a null String adds the text "null", so a point without detail
        // shows that word.
        mResult = new StringBuilder();
        mResult.append(walkingTestPoint.getResultDetail());
    }

    private void initView() {
        mBTSw = (Button) findViewById(R.id.btn_sw);
        mLLButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        mLLSummary = (LinearLayout) findViewById(
                R.id.linearLayout_summary);
        mTVComment = (TextView) findViewById(R.id.textView_comment);
        mIVSummary = (ImageView) findViewById(R.id.imageView_summary_general);
        mTVSummary = (TextView) findViewById(R.id.textView_summary_general);
        mLLSummary1 = (LinearLayout) findViewById(
                R.id.linearLayout_summary_item_1);
        mLLSummary2 = (LinearLayout) findViewById(
                R.id.linearLayout_summary_item_2);
        mTVTestRes = (TextView) findViewById(R.id.tv_testres);
        // Relies on initData having filled mResult.
        mTVTestRes.setText(mResult.toString());
    }

    /**
     * Inflates one summary tile, marks it good or bad by okRecord/recordCount against OK_STANDARD,
     * labels it, and places it in the first or second row. With recordCount 0 the float division
     * gives NaN for 0/0, which grades bad, or Infinity for a positive count, which grades good.
     */
    private void addSummaryView(float okRecord, float recordCount, String
            summaryName) {
        View walkingTestItemView = LayoutInflater.from(
                getApplicationContext()).inflate(
                R.layout.custom_wangyou_summary_item, null);
        if (okRecord / recordCount > OK_STANDARD) {
            ((ImageView) walkingTestItemView.findViewById(R.id
                    .imageView_summary)).setImageResource(
                    R.drawable.ic_check_good_l
            );
        } else {
            ((ImageView) walkingTestItemView.findViewById(R.id
                    .imageView_summary)).setImageResource(
                    R.drawable.ic_check_bad_l
            );
        }
        ((TextView) walkingTestItemView.findViewById(R.id
                .textView_summary_name)).setText(
                summaryName
        );
        // Zero width with weight 1 makes the tiles in a row share its width equally.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        itemParams.weight = 1;
        walkingTestItemView.setLayoutParams(itemParams);
        // the first three items go into the first row, the rest into the second
        if (mViewCount >= 3) {
            // parseSummary tries six items and each adds at most one tile, so the first three
            // found fill row one and up to three more fill row two.
            mLLSummary2.addView(walkingTestItemView);
        } else {
            mLLSummary1.addView(walkingTestItemView);
        }
        mViewCount++;
    }

    // Reads the "excellent rate: ok/count" line of each test item from the
    // total section of the result and fills in the summary views.
    private void parseSummary() {
        // The header comment is shown whether or not a total section exists.
        mTVComment.setText(mComment);
        int contentStartIndex;
        // The marker's language follows the current locale, so result text stored in the other
        // language yields no summary.
        if(LanguageUtil.isZh(this)){
            contentStartIndex = mResult.indexOf("【合计】");
        }else{
            contentStartIndex = mResult.indexOf("【total】");
        }

        // A negative index means no total section; the else branch then hides the summary and the
        // toggle button.
        if (contentStartIndex != -1) {
            mLLSummary.setVisibility(View.VISIBLE);
            mBTSw.setVisibility(View.VISIBLE);
             // onSwitchClick treats the label as the detail state only when it equals "查看详情" or
             // "Details", so this resource's text must be one of those for the first click to hide
             // the summary.
             mBTSw.setText(getString(R.string.watch_detail));
            mLLButtons.setBackgroundColor(getResources().getColor
                    (R.color.gray245));
            int contentEndIndex;
            if(LanguageUtil.isZh(this)){
                contentEndIndex = mResult.indexOf("【备注】");
            }else{
                contentEndIndex = mResult.indexOf("【Remarks】");
            }
            // A missing remarks marker, or one that comes before the total marker, makes the
            // section run to the end of the text.
            if (contentEndIndex < 0 || contentEndIndex < contentStartIndex) {
                contentEndIndex = mResult.length();
            }
            String content = mResult.substring(contentStartIndex, contentEndIndex);
            // Clearing both rows and the counter keeps a repeated call from adding duplicate tiles
            // or misplacing them between rows.
            mViewCount = 0;
            mLLSummary1.removeAllViews();
            mLLSummary2.removeAllViews();
            String formatSignal;
            Pattern patternSignal;
            if(LanguageUtil.isZh(this)){
                // Each item pattern requires the header, a CRLF, the rate label and a CRLF after
                // the value; a bare LF does not match. The lazy groups split the value at the
                // first slash, so "优秀率：8/10\r\n" gives group 1 "8" and group 2 "10". The Chinese
                // label uses a full-width colon, the English one an ASCII colon with no space
                // after it.
                formatSignal = "【信号强度测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternSignal = Pattern.compile(formatSignal);
            }else{
                formatSignal = "【Signal strength test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternSignal = Pattern.compile(formatSignal);
            }
            Matcher matcherSignal = patternSignal.matcher(content);

            // Totals pool the raw counts over all matched items rather than averaging their
            // ratios: signal 8/10 plus Ping 1/10 gives 9/20 = 0.45, graded as qualified even
            // though one item passed.
            float okRecord = 0.0f;
            float recordCount = 0.0f;
            // find() takes only the first match inside the total section; later repeats of the
            // same header are ignored.
            if (matcherSignal.find()) {
                Log.d(TAG,"group " + matcherSignal.group() + " 1 " +
                        matcherSignal.group(1) + " 2 " + matcherSignal.group(2));
                float okRecordTemp = Float.parseFloat(matcherSignal.group(1));
                float recordCountTemp = Float.parseFloat(matcherSignal.group(2));
                addSummaryView(okRecordTemp, recordCountTemp,
                        getString(R.string.signal_strength)
                );
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }

            String formatPing;
            Pattern patternPing;
            if(LanguageUtil.isZh(this)){
                formatPing = "【Ping测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternPing = Pattern.compile(formatPing);
            }else{
                formatPing = "【Ping test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternPing = Pattern.compile(formatPing);
            }
            Matcher matcherPing = patternPing.matcher(content);
            if (matcherPing.find()) {
                Log.d(TAG,"group " + matcherPing.group() + " 1 " +
                        matcherPing.group(1) + " 2 " + matcherPing.group(2));
                float okRecordTemp = Float.parseFloat(matcherPing.group(1));
                float recordCountTemp = Float.parseFloat(matcherPing.group(2));
                // The Ping tile uses a literal label rather than a string resource, so it reads
                // the same in both languages.
                addSummaryView(okRecordTemp, recordCountTemp, "Ping");
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }

            String formatThroughout;
            Pattern patternThroughout;
            if(LanguageUtil.isZh(this)){
                formatThroughout = "【吞吐量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternThroughout = Pattern.compile(formatThroughout);
            }else{
                formatThroughout = "【Throughput test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternThroughout = Pattern.compile(formatThroughout);
            }
            Matcher matcherThroughout = patternThroughout.matcher(content);
            if (matcherThroughout.find()) {
                Log.d(TAG,"group " + matcherThroughout.group() + " 1 " +
                        matcherThroughout.group(1) + " 2 " + matcherThroughout
                        .group(2));
                float okRecordTemp = Float.parseFloat(matcherThroughout.group
                        (1));
                float recordCountTemp = Float.parseFloat(matcherThroughout
                        .group(2));
                addSummaryView(okRecordTemp, recordCountTemp,
                        getString(R.string.throughput));
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }
            String formatSameAP;
            Pattern patternSameAP;
            if(LanguageUtil.isZh(this)){
                formatSameAP = "【同频AP数量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternSameAP = Pattern.compile(formatSameAP);
            }else{
                formatSameAP = "【The Co-channel APs test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternSameAP = Pattern.compile(formatSameAP);
            }
            Matcher matcherSameAP = patternSameAP.matcher(content);
            if (matcherSameAP.find()) {
                Log.d(TAG,"group " + matcherSameAP.group() + " 1 " +
                        matcherSameAP.group(1) + " 2 " + matcherSameAP.group(2));
                float okRecordTemp = Float.parseFloat(matcherSameAP.group(1));
                float recordCountTemp = Float.parseFloat(matcherSameAP.group(2));
                addSummaryView(okRecordTemp, recordCountTemp,
                        getString(R.string.same_ap));
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }

            String formatHTTPBrowse;
            Pattern patternHTTPBrowse;
            if(LanguageUtil.isZh(this)){
                formatHTTPBrowse = "【http浏览测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternHTTPBrowse = Pattern.compile(formatHTTPBrowse);
            }else{
                formatHTTPBrowse = "【Web browsing test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternHTTPBrowse = Pattern.compile(formatHTTPBrowse);
            }
            Matcher matcherHTTPBrowse = patternHTTPBrowse.matcher(content);
            if (matcherHTTPBrowse.find()) {
                Log.d(TAG,"group " + matcherHTTPBrowse.group() + " 1 " +
                        matcherHTTPBrowse.group(1) + " 2 " + matcherHTTPBrowse
                        .group(2));
                float okRecordTemp = Float.parseFloat(matcherHTTPBrowse.group
                        (1));
                float recordCountTemp = Float.parseFloat(matcherHTTPBrowse
                        .group(2));
                addSummaryView(okRecordTemp, recordCountTemp,
                        getString(R.string.http_browse));
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }

            String formatAssociation;
            Pattern patternAssociation;
            if(LanguageUtil.isZh(this)){
                formatAssociation = "【关联测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]";
                patternAssociation = Pattern.compile(formatAssociation);
            }else{
                formatAssociation = "【Connection test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]";
                patternAssociation = Pattern.compile(formatAssociation);
            }
            Matcher matcherAssociation = patternAssociation.matcher(content);
            if (matcherAssociation.find()) {
                Log.d(TAG,"group " + matcherAssociation.group() + " 1 " +
                        matcherAssociation.group(1) + " 2 " +
                        matcherAssociation.group(2));
                float okRecordTemp = Float.parseFloat(matcherAssociation.group
                        (1));
                float recordCountTemp = Float.parseFloat(matcherAssociation
                        .group(2));
                addSummaryView(okRecordTemp, recordCountTemp,
                        getString(R.string.association_test));
                okRecord = okRecord + okRecordTemp;
                recordCount = recordCount + recordCountTemp;
            }
            // When no item matched, recordCount stays 0, the division is skipped, and the overall
            // icon and text keep whatever the layout defines.
            if(recordCount != 0){
                if(okRecord/recordCount > OK_STANDARD){
                    mIVSummary.setImageResource(R.drawable.ic_excellent);
                    mTVSummary.setText(getString(R.string.acception_good));
                }else{
                    mIVSummary.setImageResource(R.drawable.ic_qualified);
                    mTVSummary.setText(getString(R.string.acception_normal));
                }
            }
        } else {
            // Without a total section only the raw text remains, so the panel and toggle are
            // hidden and the button bar background made transparent.
            mLLSummary.setVisibility(View.GONE);
            mBTSw.setVisibility(View.GONE);
            mLLButtons.setBackgroundColor(getResources().getColor
                    (R.color.transparent));
        }
    }


    /**
     * Toggles between summary and detail from the button label: a detail label hides the summary
     * and switches to a summary label, and any other label, including the summary label set here,
     * shows the summary again and restores the detail label.
     */
    public void onSwitchClick(View view) {
        if (mBTSw.getText().toString().equals("查看详情") || mBTSw.getText
                ().toString()
                .equals("Details")) {
            mLLSummary.setVisibility(View.GONE);
            // These literals are not among the two detail labels checked above, so the next click
            // always takes the else branch and restores the summary.
            mBTSw.setText(LanguageUtil.isZh(this) ? "查看概要" : "Summary");
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            // Restores the same state parseSummary sets when it finds a total section: panel
            // visible, detail label, gray245 background.
            mLLSummary.setVisibility(View.VISIBLE);
            mBTSw.setText(getString(R.string.watch_detail));
            mLLButtons.setBackgroundColor(getResources().getColor
                    (R.color.gray245));
        }
    }
}
