/*
 * Shows one stored Wi-Fi check result as a list of subject sections and lets the user share it
 * either as an image of that list or as a filled-in .doc report. onCreate loads the record by the
 * "_id" intent extra, parses its JSON summary into subjects and builds the section views through
 * WifiCheckUtil. The save menu item opens a popup whose two entries call share or shareWord.
 * shareWord parses the same JSON again, copies selected values into the String fields below and
 * maps them to $-delimited placeholders. It then passes the map to writeDoc, which rewrites a
 * template .doc with Apache POI.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckSubjectSideBySide;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.utils.WifiCheckUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

public class WifiCheckResultDetailActivity extends AppCompatActivity {
    /**
     * The record and its data-access object are set in onCreate by the intent id; shareWord and
     * share read mWifiCheckResult again later, so both depend on onCreate having got past its
     * early returns.
     */
    private WifiCheckInfoCommit mWifiCheckInfoCommit;
    private WifiCheckResult mWifiCheckResult;
    /**
     * The subject sections are added to this container, and share captures the same container as
     * the image.
     */
    private LinearLayout llSubjects;
    private TextView tvContact;
    //九维诊断
    private String wifiName;
    /**
     * Together with wifiName above, these hold the general-info subject (logoId "0"); shareWord
     * fills them from sideBySide entries whose titles match the listed string resources.
     */
    private String apManu;
    private String deviceType;
    private String externalIpAddress;
    private String internalIpAddress;
    private String dnsAddress;
    private String isp;


    //问题诊断描述
    //信号强度
    private String rssi;
    /**
     * These come from subject logoId "1": rssi takes the description, signalIntensityDescribe the
     * conclusion, and signalIntensity the sideBySide entry titled ave_signal_strength.
     */
    private String signalIntensity;
    private String signalIntensityDescribe;
    //干扰情况
    private String interference;
    /**
     * These come from subject logoId "2": interference is the description and this field is the
     * conclusion.
     */
    private String theSameFrequencyInterference;
    //信道分析
    private String toolChannel;
    //终端关联体验
    private String terminalAssociatedDescription;
    /**
     * These come from subject logoId "4": the conclusion plus the device_type and associated_ave
     * sideBySide entries.
     */
    private String associateDdeviceType;
    private String associatedAve;
    //网页体验
    private String webMedicalDescribe;
    /**
     * These come from subject logoId "5": the conclusion plus the web_address and
     * load_time_consume entries.
     */
    private String webAddress;
    private String loadTimeConsume;
    //DNS
    private String DNSDescribe;
    /**
     * These come from subject logoId "7"; the gateway fields below use the same three titles but
     * come from logoId "6".
     */
    private String DNSIpAddr;
    private String DNSTimeDelay;
    private String DNSPacketLossRate;
    //网关检测
    private String gateDescribe;
    private String gateIpAddr;
    private String gateTimeDelay;
    private String gataPacketLossRate;
    //网络测速
    private String speedDescribe;
    /**
     * These come from subject logoId "8": the conclusion plus the server, download and upload
     * entries.
     */
    private String speedTestServer;
    private String speedDownload;
    private String speedUpload;
    //在线终端
    private String onLineDescribe;
    /**
     * These come from subject logoId "9": the raw description, and a conclusion that is kept only
     * above ten devices.
     */
    private String theNumberOfOnLine;
    //安全评估
    private String encrypt;


    /**
     * A logoId "12" subject in shareWord sets this to false, and nothing in this class sets it
     * back to true, so the diagnosis block stays in every later export from this screen.
     */
    boolean theNetworkSpeedNormal = true;
    //非网速正常的问题诊断描述
    private String problemDiagnosis;
    /**
     * These come from the sideBySide entries of subject logoId "12", matched by the
     * diagnostic_result, possible_reason and solution titles.
     */
    private String diagnosticResults;
    private String possibleCause;
    private String solution;

    //安全检查
    private String safetyArp;
    /**
     * These come from subject logoId "11"; encrypt above comes from the description of logoId
     * "10".
     */
    private String safetyDns;
    private String safetyFish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_result_detail);
        // Every report value starts as the unknown1 string, so the document shows that text for
        // any subject or sideBySide title the summary lacks.
        possibleCause =getString(R.string.unknown1);
        diagnosticResults =getString(R.string.unknown1);
        solution = getString(R.string.unknown1);

        wifiName = getString(R.string.unknown1);
        apManu = getString(R.string.unknown1);
        deviceType = getString(R.string.unknown1);
        externalIpAddress = getString(R.string.unknown1);
        internalIpAddress = getString(R.string.unknown1);
        dnsAddress = getString(R.string.unknown1);
        isp = getString(R.string.unknown1);

        rssi = getString(R.string.unknown1);
        signalIntensity = getString(R.string.unknown1);
        signalIntensityDescribe = getString(R.string.unknown1);
        interference = getString(R.string.unknown1);
        theSameFrequencyInterference = getString(R.string.unknown1);
        toolChannel = getString(R.string.unknown1);
        terminalAssociatedDescription = getString(R.string.unknown1);
        associateDdeviceType = getString(R.string.unknown1);
        associatedAve = getString(R.string.unknown1);

        webMedicalDescribe = getString(R.string.unknown1);
        webAddress = getString(R.string.unknown1);
        loadTimeConsume = getString(R.string.unknown1);

        DNSDescribe = getString(R.string.unknown1);
        DNSIpAddr = getString(R.string.unknown1);
        DNSTimeDelay = getString(R.string.unknown1);
        DNSPacketLossRate = getString(R.string.unknown1);

        gateDescribe = getString(R.string.unknown1);
        gateIpAddr = getString(R.string.unknown1);
        gateTimeDelay = getString(R.string.unknown1);
        gataPacketLossRate = getString(R.string.unknown1);

        speedDescribe = getString(R.string.unknown1);
        speedTestServer = getString(R.string.unknown1);
        speedDownload = getString(R.string.unknown1);
        speedUpload = getString(R.string.unknown1);

        onLineDescribe = getString(R.string.unknown1);
        theNumberOfOnLine = getString(R.string.unknown1);

        encrypt = getString(R.string.unknown1);
        safetyArp=getString(R.string.unknown1);
        safetyFish=getString(R.string.unknown1);
        safetyDns=getString(R.string.unknown1);

        problemDiagnosis = getString(R.string.unknown1);

        ActionBar aBar = getSupportActionBar();
        if (aBar != null) {
            aBar.setDisplayHomeAsUpEnabled(true);
        }
        // With no intent the screen keeps the bare layout: no record is loaded, and
        // mWifiCheckResult stays null for the later menu actions.
        if (getIntent() == null) {
            return;
        }

        // mkdir creates only the last path segment, so this does nothing if a parent directory is
        // missing.
        File file = new File(FileOperationUtil.getWordDirectory());

        if (!file.exists()) {
            file.mkdir();
        }
        // -1 is the default when the extra is absent, so any negative id, whether supplied or
        // missing, ends the screen with the database_error toast.
        long id = getIntent().getLongExtra("_id", -1);
        if (id < 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.database_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // This deletes test.doc at this fixed external-storage path each time the screen opens,
        // before the record is loaded.
        File file1 = new File(Environment.getExternalStorageDirectory() + "/wifim/oui_data/test.doc");
        if (file1.exists()) {
            file1.delete();
        }

        mWifiCheckInfoCommit = new WifiCheckInfoCommit(getApplicationContext());
        mWifiCheckResult = mWifiCheckInfoCommit.getInfoById(id);
        // A null record is handled like a bad id.
        if (mWifiCheckResult == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.database_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        llSubjects = (LinearLayout) findViewById(R.id.ll_subjects);
        // The summary is a JSON array of subject objects with subjectTitle, description,
        // conclusion, logoId and an optional sideBySide array of title/content pairs; one section
        // is added per subject, in array order.
        JSONArray jSummary = JSONArray.parseArray(mWifiCheckResult.getJsonSummary());
        for (int index = 0; index < jSummary.size(); index++) {
            JSONObject jSubject = jSummary.getJSONObject(index);
            JSONArray jSideBySide = jSubject.getJSONArray("sideBySide");
            List<WifiCheckSubjectSideBySide> subjectSideBySides = new ArrayList<>();
            // A subject without sideBySide gets an empty list instead of null.
            if (jSideBySide != null) {
                for (int i = 0; i < jSideBySide.size(); i++) {
                    WifiCheckSubjectSideBySide sub = new WifiCheckSubjectSideBySide();
                    sub.setTitle(jSideBySide.getJSONObject(i).getString("title"));
                    // These two sentinel contents are shown as Unable_to_get instead of the raw
                    // value, in any subject; shareWord applies the same substitution only to
                    // wifiName and apManu.
                    if (jSideBySide.getJSONObject(i).getString("content").equals("<unknow ssid>")) {
                        sub.setContent(getString(R.string.Unable_to_get));
                    } else if (jSideBySide.getJSONObject(i).getString("content").equals("DIGITAL EQUIPMENT CORPORATION")){
                        sub.setContent(getString(R.string.Unable_to_get));
                    }else{
                        sub.setContent(jSideBySide.getJSONObject(i).getString("content"));
                    }
                    subjectSideBySides.add(sub);
                }
            }
            String title = jSubject.getString("subjectTitle");
            String desc = jSubject.getString("description");
            String conclusion = jSubject.getString("conclusion");
            int logoId = jSubject.getIntValue("logoId");
            // style stays null when the conclusion is empty, and addDetailLayout receives that
            // null.
            SpannableStringBuilder style = null;
            if (!TextUtils.isEmpty(conclusion)) {
                style = new SpannableStringBuilder(conclusion);
                // Conclusions are shown in dark7a, except the subject whose logoId equals the
                // LOGO_DIAG ordinal, which is shown in wifiCheckGreen; the span covers the whole
                // text.
                int cons = getResources().getColor(R.color.dark7a);
                if (logoId == WifiCheckUtil.LOGO_ID_ARRAY.LOGO_DIAG.ordinal()) {
                    cons = getResources().getColor(R.color.wifiCheckGreen);
                }
                style.setSpan(new ForegroundColorSpan(cons), 0, conclusion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            WifiCheckUtil.addDetailLayout(getApplicationContext(), mWifiCheckResult, llSubjects, title, logoId, subjectSideBySides, desc, style);
            // Split lines go only between sections: with 3 subjects, indexes 0 and 1 each get one,
            // giving 2 lines.
            if (index != jSummary.size() - 1) {
                WifiCheckUtil.addDetailSplitLine(getApplicationContext(), llSubjects);
            }
        }
        // The tail showing the check time is appended after all sections.
        WifiCheckUtil.addDetailTail(getApplicationContext(), mWifiCheckResult.getCheckTime(), llSubjects);
        //联系我们
        tvContact = (TextView) findViewById(R.id.tv_contact_us);
        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chinese locales open a chat URI built from the office_qq_number resource; the
                // catch handles the exception thrown when no app takes that scheme, so the tap
                // then only logs a stack trace.
                if (LanguageUtil.isZh(getApplicationContext())) {
                    try {
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.office_qq_number);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other locales open a chooser over the apps that handle the mailto URI, with
                    // the same address also passed as EXTRA_EMAIL.
                    String[] reciver = new String[]{"service@support.example"};
                    Uri mailData = Uri.parse("mailto:service@support.example");
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO,mailData);
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
                    startActivity(Intent.createChooser(mailIntent, "please choose the email"));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume is reported to UmengUtils, and onPause reports the matching pause.
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and the save item opens the share popup; in both cases
        // the call still reaches super, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            showShareWindow();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a placeholder map from the stored summary, fills a localized template through
     * writeDoc and shares the result. The file name joins mohoo_test_report and the check time
     * with colons turned into dashes, so a time of 12:30:05 gives a name ending in 12-30-05.doc. A
     * second export of the same record reuses that name.
     */
    private void shareWord() {
        //文件夹路径
        String pathurl = FileOperationUtil.getExcelDirectory();
        //老的word模板
        String oldDocPath = "";
        // Chinese locales use test.doc as the template and all others EnglishTest.doc; a missing
        // template makes writeDoc log the error without writing anything.
        if (LanguageUtil.isZh(getApplicationContext())) {
            oldDocPath = FileOperationUtil.getWordDirectory() + "test.doc";
        } else {
            oldDocPath =  FileOperationUtil.getWordDirectory() + "EnglishTest.doc";
        }
        //测试时间
        String checkTime = mWifiCheckResult.getCheckTime().replaceAll(":", "-");
        //生成的word文件名
        String newDocPath = pathurl + getString(R.string.mohoo_test_report) + checkTime + ".doc";

        File olddoc = new File(oldDocPath);
        File newdoc = new File(newDocPath);
        try {
            Map<String, String> map = new HashMap<>();
            JSONArray jSummary = JSONArray.parseArray(mWifiCheckResult.getJsonSummary());

            // Subjects are told apart by logoId read as a string, and sideBySide titles are
            // compared with string resources of the current locale, so titles stored in another
            // language keep the unknown1 default. A later subject with the same logoId overwrites
            // earlier values.
            for (int index = 0; index < jSummary.size(); index++) {
                JSONObject jSubject = jSummary.getJSONObject(index);
                if (jSubject.getString("logoId").equals("12")) {
                    theNetworkSpeedNormal = false;
                    problemDiagnosis = String.valueOf(jSummary.getJSONObject(index).getString("subjectTitle"));
                    jSummary.getJSONObject(index).getJSONArray("sideBySide");
                    for (int i = 0; i < jSummary.getJSONObject(index).getJSONArray("sideBySide").size(); i++) {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.diagnostic_result)))
                        {
                            diagnosticResults = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.possible_reason)))
                        {
                            possibleCause =     jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.solution)))
                        {
                            solution =     jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        }
                    }
                } else if (jSubject.getString("logoId").equals("0")) {
                    jSummary.getJSONObject(index).getJSONArray("sideBySide");
                    for (int i = 0; i < jSummary.getJSONObject(index).getJSONArray("sideBySide").size(); i++) {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.wifi_name)))
                        {
                            wifiName = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.router_maker)))
                        {
                            apManu = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.device_type)))
                        {
                            deviceType = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.external_ip_address)))
                        {
                            externalIpAddress = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.internal_ip_address)))
                        {
                            internalIpAddress = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals("DNS"))
                        {
                            dnsAddress = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.isp)))
                        {
                            isp = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                    }
                } else if (jSubject.getString("logoId").equals("1")) {
                    // String.valueOf turns a missing description or conclusion into the text
                    // "null" rather than a null value.
                    rssi =  String.valueOf(jSummary.getJSONObject(index).getString("description"));
                    signalIntensityDescribe = String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    jSummary.getJSONObject(index).getJSONArray("sideBySide");
                    for (int i = 0; i < jSummary.getJSONObject(index).getJSONArray("sideBySide").size(); i++) {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.ave_signal_strength)))
                        {
                            signalIntensity = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                    }
                } else if (jSubject.getString("logoId").equals("2")) {
                    interference =  String.valueOf(jSummary.getJSONObject(index).getString("description"));
                    theSameFrequencyInterference =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));

                } else if (jSubject.getString("logoId").equals("3")) {
                    // Channel analysis keeps only the description; this subject's sideBySide is
                    // not read.
                    toolChannel =  String.valueOf(jSummary.getJSONObject(index).getString("description"));

                } else if (jSubject.getString("logoId").equals("4")) {
                    terminalAssociatedDescription =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    jSummary.getJSONObject(index).getJSONArray("sideBySide");
                    for (int i = 0; i < jSummary.getJSONObject(index).getJSONArray("sideBySide").size(); i++) {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.device_type)))
                        {
                            associateDdeviceType = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.associated_ave)))
                        {
                            associatedAve = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                    }
                } else if (jSubject.getString("logoId").equals("5")) {
                    webMedicalDescribe =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    for(int i=0;i<jSummary.getJSONObject(index).getJSONArray("sideBySide").size();i++)
                    {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.web_address)))
                        {
                            webAddress= jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.load_time_consume)))
                        {
                            loadTimeConsume=     jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                    }


                } else if (jSubject.getString("logoId").equals("7")) {
                    // The DNS subject and the gateway subject below match the same ip_address,
                    // avg_delay and packet_loss_rate titles, so logoId alone decides which set of
                    // fields is filled.
                    DNSDescribe =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    for(int i=0;i<jSummary.getJSONObject(index).getJSONArray("sideBySide").size();i++)
                    {
                        if(jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.ip_address)))
                        {
                            DNSIpAddr = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.avg_delay)))
                        {
                            DNSTimeDelay = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                        else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.packet_loss_rate)))
                        {
                            DNSPacketLossRate = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");

                        }
                    }
                } else if (jSubject.getString("logoId").equals("6")) {
                    gateDescribe =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    for(int i=0;i<jSummary.getJSONObject(index).getJSONArray("sideBySide").size();i++) {
                        if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.ip_address))) {
                            gateIpAddr = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.avg_delay))) {
                            gateTimeDelay = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.packet_loss_rate))) {
                            gataPacketLossRate = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        }
                    }
                } else if (jSubject.getString("logoId").equals("8")) {
                    speedDescribe =  String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));
                    for(int i=0;i<jSummary.getJSONObject(index).getJSONArray("sideBySide").size();i++) {
                        if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.speedtest_server))) {
                            speedTestServer = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.speed_download))) {
                            speedDownload = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.speed_upload))) {
                            speedUpload = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        }
                    }
                } else if (jSubject.getString("logoId").equals("9")) {
                    // The description holds a count with a "个" suffix or non-breaking spaces, and
                    // both are stripped before parsing; for example "12个" gives 12. Any other
                    // non-digit text throws here. The outer catch reports it, so no document is
                    // written or shared.
                    theNumberOfOnLine =  String.valueOf(jSummary.getJSONObject(index).getString("description"));
                    int numberOfOnLine =0;
                    if(theNumberOfOnLine.contains("个"))
                    {
                        numberOfOnLine = Integer.parseInt(theNumberOfOnLine.replace("个",""));
                    }else{
                        numberOfOnLine = Integer.parseInt(theNumberOfOnLine.replaceAll("\u00A0", ""));
                    }

                    // The online-device conclusion reaches the document only above 10 devices: 12
                    // keeps it, while 10 replaces the placeholder with an empty string.
                    if(numberOfOnLine>10){
                        onLineDescribe = String.valueOf(jSummary.getJSONObject(index).getString("conclusion"));

                    }else{
                        onLineDescribe = "";
                    }
                } else if(jSubject.getString("logoId").equals("10")){
                    encrypt = String.valueOf(jSummary.getJSONObject(index).getString("description"));

                }else if(jSubject.getString("logoId").equals("11")){
                    for(int i=0;i<jSummary.getJSONObject(index).getJSONArray("sideBySide").size();i++) {
                        if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.safety_arp))) {
                            safetyArp = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.safety_dns))) {
                            safetyDns = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        } else if (jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("title").equals(getString(R.string.safety_fish))) {
                            safetyFish = jSummary.getJSONObject(index).getJSONArray("sideBySide").getJSONObject(i).getString("content");
                        }
                    }
                }

            }

            //网速正常的传参
            if(theNetworkSpeedNormal){
                // Without a diagnosis subject, both diagnosis placeholders become a single space.
                map.put("$问题诊断$", " ");
                map.put("$诊断结果$", " ");
            }else{
                //网速不正常时传参
                map.put("$问题诊断$", ""+problemDiagnosis);
                // Each labelled line gets two \r before and after it, for example \r\r followed by
                // the diagnostic_result label, "：" and the value; in Word binary text \r ends a
                // paragraph, so every label gets its own paragraph with an empty one between.
                map.put("$诊断结果$", "\r" + "\r"+ getString(R.string.diagnostic_result)+"：" + diagnosticResults+ "\r" + "\r"+ getString(R.string.possible_reason) +"："+ possibleCause + "\r" + "\r"+ getString(R.string.solution)+"："+ solution + "\r" + "\r");
            }

            //测试时间
            map.put("$测试时间$", mWifiCheckResult.getCheckTime());

            //wifi名称和路由器品牌无法获取时显示"无法获取"
            if(wifiName.equals("<unknow ssid>")){
                wifiName = getString(R.string.Unable_to_get);
            }
            if(apManu.equals("DIGITAL EQUIPMENT CORPORATION")){
                apManu = getString(R.string.Unable_to_get);
            }

            map.put("$Wi-Fi名称$",wifiName);
            map.put("$路由器品牌$",apManu);

            //九维扫描参数
            map.put("$终端型号$", deviceType);
            map.put("$外网IP$", externalIpAddress);
            map.put("$内网IP$", internalIpAddress);
            map.put("$DNS$", dnsAddress);
            map.put("$网络运营商$", isp);

            //6维评估参数
            map.put("$信号强度$", rssi);
            map.put("$平均信号强度$", signalIntensity);
            map.put("$信号强度描述$", signalIntensityDescribe);
            map.put("$干扰情况$", interference);
            map.put("$同频干扰数$", theSameFrequencyInterference);
            map.put("$信道分析$", toolChannel);
            map.put("$终端关联型号$", associateDdeviceType);
            map.put("$关联平均耗时$", associatedAve);
            map.put("$终端关联描述$", terminalAssociatedDescription);
            map.put("$网址$", webAddress);
            map.put("$加载耗时$", loadTimeConsume);
            map.put("$网页体验描述$", webMedicalDescribe);
            map.put("$DNS_IP地址$", DNSIpAddr);
            map.put("$DNS平均时延$", DNSTimeDelay);
            map.put("$DNS丢包率$", DNSPacketLossRate);
            map.put("$连通DNS描述$", DNSDescribe);
            map.put("$网关IP地址$", gateIpAddr);
            map.put("$网关平均时延$", gateTimeDelay);
            map.put("$网关丢包率$", gataPacketLossRate);
            map.put("$连通网关描述$", gateDescribe);
            map.put("$测速服务器$", speedTestServer);
            map.put("$下载速度$", speedDownload);
            map.put("$上传速度$", speedUpload);
            map.put("$网速描述$", speedDescribe);
            // The online count is inserted as the raw description, suffix included, not as the
            // parsed number.
            map.put("$在线终端人数$", theNumberOfOnLine);
            map.put("$在线终端描述$", onLineDescribe);
            map.put("$加密$", encrypt);

            // The safety values come from subject logoId "11" and keep unknown1 when their titles
            // are missing.
            map.put("$ARP检查$", safetyArp);
            map.put("$DNS检查$", safetyDns);
            map.put("$钓鱼Wi_Fi$", safetyFish);

            // writeDoc logs its own failures, removes any partial output and returns normally, so
            // the share runs only when the file exists.
            writeDoc(olddoc, newdoc, map);
            if (newdoc.exists()) {
                ShareUtil.shareSingleFile(this,newDocPath);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_share), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.nothing_to_share), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a drop-down popup under the space view: tv_pic calls share and tv_excel calls
     * shareWord, and neither click handler dismisses the popup.
     */
    private void showShareWindow() {
        //菜单视图
        View mMenuView;

        // The menu is inflated with a null parent, so the root layout params of that layout are
        // not applied; the popup size comes from the WRAP_CONTENT values below.
        mMenuView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wifi_check_result_share_menu, null);
        mMenuView.setFocusable(false);
        mMenuView.findViewById(R.id.tv_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mMenuView.findViewById(R.id.tv_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWord();
            }
        });

        // The final true makes the popup focusable, so it receives back presses and touches
        // outside it.
        PopupWindow popupWindow = new PopupWindow(mMenuView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        //允许触摸
        popupWindow.setTouchable(true);
        //判断外部点击事件
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
               // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // The background is set before the popup is shown; on older platform versions a popup with
        // no background does not dismiss on outside touches.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.gray245));
        popupWindow.showAsDropDown(findViewById(R.id.space));
    }

    /**
     * 生成文件
     *
     * @param oldDoc  要修改的老文件
     * @param newDoc  要生成的新文件
     * @param strings 要修改的内容
     */
    @SuppressWarnings({"deprecation", "rawtypes"})
    public void writeDoc(File oldDoc, File newDoc, Map<String, String> strings) {
        // 文件修改
        FileInputStream is = null;
        // out stays null until the target is opened; the catch blocks use this to delete newDoc
        // only after this call has opened it for writing.
        OutputStream out = null;
        try {
            is = new FileInputStream(oldDoc);
            // HWPFDocument reads only the binary .doc format, so a template in any other format
            // fails here and falls to the catch blocks.
            HWPFDocument hdt = new HWPFDocument(is);
            Range range = hdt.getRange();
            // Each key is replaced across the whole document range in HashMap order, which is
            // unspecified; every key begins and ends with $ and none occurs inside another, so the
            // order does not change the result.
            Iterator iterator = strings.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry elem = (Map.Entry) iterator.next();
                range.replaceText((String) elem.getKey(), (String) elem.getValue());
            }
            // 输出字节流
            OutputStream os = new ByteArrayOutputStream();
            out = new FileOutputStream(newDoc);
            hdt.write(os);
            byte[] content = ((ByteArrayOutputStream) os).toByteArray();
            out.write(content);
            // These closes run only on success; the finally block closes is and out again quietly
            // in every case.
            out.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes the possibly partial output; if opening the template or parsing it failed,
            // out is still null and any existing file at newDoc is left in place.
            if (out != null) {
                newDoc.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                newDoc.delete();
            }
        } finally {
            FileOperationUtil.closeQuietly(is);
            FileOperationUtil.closeQuietly(out);
        }
    }


    /**
     * Draws the view into a new bitmap at its current size, so the view must already be laid out,
     * and its layout params must be MarginLayoutParams or the cast throws.
     */
    private Bitmap getBitmap(Context context, View view) {
        int width = view.getWidth();
        // The height adds the top and bottom margins, for example 1000 + 16 + 24 = 1040; the view
        // draws from the top-left corner, so the extra rows at the bottom keep the white fill.
        int height = view.getHeight() + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin
                + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;

        // RGB_565 has no alpha channel, so the canvas is filled white first and transparent parts
        // of the view end up white.
        Bitmap  mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(context.getResources().getColor(R.color.white));
        view.draw(mCanvas);

        return mBitmap;
    }

    /**
     * Captures the subject list as an image and passes it to ShareUtil with a title made of
     * wifi_check, detail and the dash-separated check time, joined by underscores.
     */
    private void share() {
        Bitmap bitMap = getBitmap(getApplicationContext(), llSubjects);
        if (bitMap != null) {
            String shareTitle = getString(R.string.wifi_check) + "_" + getString(R.string.detail) + "_" + mWifiCheckResult.getCheckTime().replaceAll(":", "-");
            ShareUtil.picSaveAndShare(this, llSubjects, bitMap, shareTitle);
        } else {
            // The snackbar is anchored to the subject list and uses the same nothing_to_share text
            // as the document export.
            Snackbar.make(llSubjects, getString(R.string.nothing_to_share),
                    Snackbar.LENGTH_SHORT).show();
        }
    }
}
