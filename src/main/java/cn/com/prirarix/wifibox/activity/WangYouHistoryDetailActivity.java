/*
 * Displays a saved test-result text file and lets the user add a remark to it or share it.
 * onCreate reads the file named by the PATH extra into mResult and shows it. parseSummary then
 * scans the section that starts at the total marker for each test's "excellent rate" line, adding
 * one icon tile per test found and an overall verdict. The markers searched depend on
 * LanguageUtil.isZh, so a file written in the other language shows no summary. Remark edits
 * rewrite the tail of mResult and save it back to the same file, while sharing first writes a copy
 * to a separate directory.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WangYouHistoryDetailActivity extends AppCompatActivity {

    private String TAG = "QQ";

    /**
     * Full text of the opened result file and the single buffer that display, parsing, saving and
     * sharing all read; remark edits change it in place.
     */
    private StringBuilder mResult;
    private ImageView mIVSummary;
    private TextView mTVSummary;
    private LinearLayout mLLSummary1;
    private LinearLayout mLLSummary2;
    private LinearLayout mLLSummary;
    private LinearLayout mLLButtons;
    private TextView mTVComment;
    private String mComment;
    private String mDate;
    private String mFilePath;
    private TextView mTVTestRes;
    private Button mBTSw;
    private ScrollView mSV;
    /**
     * Ratio threshold used for both the per-test tiles and the overall verdict; a rate must be
     * strictly greater, so 8/10 = 0.8 counts as good while 7/10 = 0.7 does not.
     */
    public static float OK_STANDARD = 0.7f;
    private String resultFilePath;
    /**
     * Set true after save2File writes successfully and false when a remark edit changes the
     * comment.
     */
    private boolean resultSaved;
    private ProgressDialog pDialog;
    /**
     * Number of summary tiles added so far; the first three go to the first row and the rest to
     * the second, and parseSummary resets it before rebuilding.
     */
    private int mViewCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wang_you_history_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        mFilePath = bundle.getString("PATH");
        File file = new File(mFilePath);
        // A missing file is reported and the screen is asked to close.
        if (!file.exists()){
            Toast.makeText(getApplicationContext(),getString(R.string.file_not_exist),Toast.LENGTH_LONG).show();
            finish();
        }

        mComment = bundle.getString("COMMENT");
        // Either placeholder text for "no comment" is treated as an empty comment, so the remark
        // editor opens blank instead of prefilled with the placeholder.
        if (mComment.equals("未备注")||mComment.equals("No comments"))
            mComment = "";
        mDate = bundle.getString("DATE");

        mResult = new StringBuilder();
        mBTSw = (Button) findViewById(R.id.btn_sw);
        mLLButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        mLLSummary = (LinearLayout) findViewById(R.id.linearLayout_summary);
        mTVComment = (TextView) findViewById(R.id.textView_comment);
        mIVSummary = (ImageView) findViewById(R.id.imageView_summary_general);
        mTVSummary = ((TextView) findViewById(R.id.textView_summary_general));
        mLLSummary1 = (LinearLayout) findViewById(R.id.linearLayout_summary_item_1);
        mLLSummary2 = (LinearLayout) findViewById(R.id.linearLayout_summary_item_2);
        // init ProgressDialog
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 进度框样式

        pDialog.setTitle(getString(R.string.wait));
        pDialog.setMessage(getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        mSV = (ScrollView) findViewById(R.id.sv_testres);
        mTVTestRes = (TextView) findViewById(R.id.tv_testres);
        mTVTestRes.setText("");
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The whole file is read into one buffer sized by available() and decoded as UTF-8
            // before display.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            mResult.setLength(0);
            mResult.append(new String(buffer, "UTF-8"));
            mTVTestRes.setText(mResult.toString());
            inputStream.close();
            // Runs only after mResult is filled and mComment is set, because it reads both.
            parseSummary();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_onekeycheck_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                shareButton();
                break;
        }

        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * Refreshes the text view from mResult. The scroll is posted so that it runs after the new
     * text has been laid out and the full height is known.
     */
    private void outputResult() {
        mTVTestRes.setText(mResult.toString());
        mSV.post(new Runnable() {
            @Override
            public void run() {
                mSV.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void shareButton() {
        save2ShareFile();
        // resultFilePath is set by save2ShareFile, and cleared when the write fails, so this call
        // must run first.
        if (resultFilePath != null)
            ShareUtil.shareSingleFile(this, resultFilePath);
    }

    /**
     * Builds the share path as directory + signal_accept string + "_" + mDate + ".txt". Writing
     * with append false replaces any earlier share file for the same date, and a failed write
     * clears resultFilePath and shows the exception text.
     */
    private void save2ShareFile() {
        String fileDir = FileOperationUtil.getTxtDirectorySpTest(getApplicationContext());
        StringBuilder filePath = new StringBuilder();
        filePath.append(fileDir);
        filePath.append(getString(R.string.signal_accept));
        filePath.append("_");
        filePath.append(mDate);
        filePath.append(".txt");
        resultFilePath = filePath.toString();
        File file = new File(fileDir);
        if(!file.exists()){
            file.mkdirs();
        }
        try {
            FileWriter fileWriter = new FileWriter(resultFilePath, false);
            fileWriter.write(mResult.toString());
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            resultFilePath = null;
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a dialog whose EditText is prefilled with the current comment; confirming replaces the
     * remark section at the end of mResult, refreshes the views and saves the file.
     */
    private void remarkButton() {
        final EditText et_remark = new EditText(getApplicationContext());
        et_remark.setTextColor(getResources().getColor(R.color.Dark5c));
        et_remark.setBackgroundColor(getResources().getColor(R.color.gray245));
        if (!TextUtils.isEmpty(mComment))
            et_remark.setText(mComment);
        // Captured before editing so the confirm handler can tell whether the comment actually
        // changed.
        final String preComment = mComment;
        new AlertDialog.Builder(this).setTitle(getString(R.string.fill_remark))
                .setView(et_remark)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mComment = et_remark.getText().toString().trim();
                        if (LanguageUtil.isZh(WangYouHistoryDetailActivity.this)) {
                            // Everything from the last remark marker to the end of the text is cut
                            // off, so the remark section must be the tail of the file for other
                            // content to survive.
                            if (mResult.toString().lastIndexOf("【备注】") != -1) {
                                String tmpString = mResult.toString().substring(0, mResult.toString().lastIndexOf("【备注】"));
                                mResult.setLength(0);
                                mResult.append(tmpString);
                            }
                        } else {
                            if (mResult.toString().lastIndexOf("【Remarks】") != -1) {
                                String tmpString = mResult.toString().substring(0, mResult.toString().lastIndexOf("【Remarks】"));
                                mResult.setLength(0);
                                mResult.append(tmpString);
                            }
                        }
                        // An empty comment leaves no remark section in mResult and shows the
                        // "uncommented" text; otherwise the remark heading resource, CRLF, the
                        // comment and CRLF are appended.
                        if (TextUtils.isEmpty(mComment))
                            mTVComment.setText(getString(R.string.uncommented));
                        else {
                            mResult.append(getString(R.string.remark) + "\r\n" + mComment + "\r\n");
                            mTVComment.setText(mComment);
                        }
                        outputResult();
                        // Only a real change clears resultSaved, but save2File below runs either
                        // way and sets it true again on success.
                        if (!preComment.equals(mComment)) {
                            resultSaved = false;
                        }
                        save2File();
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Adds one result tile for a test, choosing the icon from excellent/sum.
     */
    private void addSummaryView(final float excellent, final float sum, String type) {
        View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_wangyou_summary_item, null);
        // For example, 9/10 = 0.9 gets the good icon. With sum 0, 0/0 is NaN, which fails the
        // comparison and gets the bad icon, while 5/0 is Infinity and gets the good icon.
        float summary_rate = excellent / sum;
        if (summary_rate > OK_STANDARD) {
            //优秀
            ((ImageView) convertView.findViewById(R.id.imageView_summary)).setImageResource(R.drawable.ic_check_good_l);
        } else {
            ((ImageView) convertView.findViewById(R.id.imageView_summary)).setImageResource(R.drawable.ic_check_bad_l);
        }
        ((TextView) convertView.findViewById(R.id.textView_summary_name)).setText(type);
        // Zero width with weight 1 makes the tiles in a row share its width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        convertView.setLayoutParams(layoutParams);
        // Counts 0, 1 and 2 land in the first row and count 3 onward in the second.
        if (mViewCount >= 3)
            mLLSummary2.addView(convertView);
        else
            mLLSummary1.addView(convertView);
        mViewCount++;
    }

    /**
     * Shows the comment text, then builds the summary from the part of mResult that begins at the
     * total marker. Without that marker the summary area and switch button are hidden.
     */
    private void parseSummary() {
        if (TextUtils.isEmpty(mComment))
            mTVComment.setText(getString(R.string.uncommented));
        else
            mTVComment.setText(mComment);
        int index;
        if (LanguageUtil.isZh(this)) {
            index = mResult.indexOf("【合计】");
        } else {
            index = mResult.indexOf("【total】");
        }
        if (index != -1) {
            mLLSummary.setVisibility(View.VISIBLE);
            mBTSw.setVisibility(View.VISIBLE);
            mBTSw.setText(getString(R.string.watch_detail));
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.gray245));
            int beginIndex;
            if (LanguageUtil.isZh(this)) {
                beginIndex = mResult.indexOf("【备注】");
            } else {
                beginIndex = mResult.indexOf("【Remarks】");
            }
            // The summary slice ends at the first remark marker only if it lies after the total
            // marker; otherwise it runs to the end. For example, total at 100 and remark at 400
            // gives substring(100, 400), while remark at 50 gives the text from 100 to the end.
            if (beginIndex < 0 || beginIndex < index)
                beginIndex = mResult.length();
            String tempString = mResult.substring(index, beginIndex);
            mViewCount = 0;
            mLLSummary1.removeAllViews();
            mLLSummary2.removeAllViews();
            Pattern p;
            if (LanguageUtil.isZh(this)) {
                // Each pattern needs the test heading, CRLF, the rate label, then
                // numerator/denominator ending in CRLF. The lazy groups capture, for example, "8"
                // and "10" from "8/10", and only the first match per test is used.
                p = Pattern.compile("【信号强度测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【Signal strength test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }

            Matcher m = p.matcher(tempString);
            // Counts are pooled across tests instead of averaging rates. Signal 8/10 plus Ping 1/2
            // gives 9/12 = 0.75, which is rated good even though Ping alone is 0.5.
            float sum_excellent = 0, sum = 0;
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, getString(R.string.signal_strength));
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            if (LanguageUtil.isZh(this)) {
                p = Pattern.compile("【Ping测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【Ping test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            m = p.matcher(tempString);
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, "Ping");
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            if (LanguageUtil.isZh(this)) {
                p = Pattern.compile("【吞吐量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【Throughput test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            m = p.matcher(tempString);
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, getString(R.string.throughput));
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            if (LanguageUtil.isZh(this)) {
                p = Pattern.compile("【同频AP数量测试项】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【The Co-channel APs test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            m = p.matcher(tempString);
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, getString(R.string.same_ap));
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            if (LanguageUtil.isZh(this)) {
                p = Pattern.compile("【http浏览测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【Web browsing test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            m = p.matcher(tempString);
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, getString(R.string.http_browse));
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            if (LanguageUtil.isZh(this)) {
                p = Pattern.compile("【关联测试项目】[\\r][\\n]优秀率：(.*?)/(.*?)[\\r][\\n]");
            } else {
                p = Pattern.compile("【Connection test】[\\r][\\n]excellent rate:(.*?)/(.*?)[\\r][\\n]");
            }
            m = p.matcher(tempString);
            if (m.find()) {
                Log.d(TAG, "group " + m.group() + " 1 " + m.group(1) + " 2 " + m.group(2));
                float tmpExcellet = Float.parseFloat(m.group(1));
                float tmpSum = Float.parseFloat(m.group(2));
                addSummaryView(tmpExcellet, tmpSum, getString(R.string.association_test));
                sum_excellent += tmpExcellet;
                sum += tmpSum;
            }
            // When no test line matched, sum stays 0 and the verdict icon and text keep their
            // layout defaults.
            if (sum != 0) {
                if (sum_excellent / sum > OK_STANDARD) {
                    //优秀
                    mIVSummary.setImageResource(R.drawable.ic_excellent);
                    mTVSummary.setText(getString(R.string.acception_good));
                } else {
                    mIVSummary.setImageResource(R.drawable.ic_qualified);
                    mTVSummary.setText(getString(R.string.acception_normal));
                }
            }
        } else {
            mLLSummary.setVisibility(View.GONE);
            mBTSw.setVisibility(View.GONE);

            mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Overwrites the original file at mFilePath with mResult, so remark edits persist for the next
     * time it is opened. Setting fileWriter to null after close stops the finally block from
     * closing it twice; only an exception before that point leaves it open for finally to close.
     */
    private void save2File() {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(mFilePath, false);
            fileWriter.write(mResult.toString());
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
            resultSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Switches between the summary and the full text by comparing the button's current label with
     * the literal "查看详情" or "Details" texts; any other label shows the summary again.
     */
    public void onSwitchClick(View view) {
        if (mBTSw.getText().toString().equals("查看详情")||mBTSw.getText().toString().equals("Details")) {
            mLLSummary.setVisibility(View.GONE);
            mBTSw.setText(LanguageUtil.isZh(this) ? "查看概要" : "Summary");
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            mLLSummary.setVisibility(View.VISIBLE);
            mBTSw.setText(getString(R.string.watch_detail));
            mLLButtons.setBackgroundColor(getResources().getColor(R.color.gray245));
        }
    }

    /**
     * Opens the remark editor dialog.
     */
    public void onCommentClick(View view) {
        remarkButton();
    }
}
