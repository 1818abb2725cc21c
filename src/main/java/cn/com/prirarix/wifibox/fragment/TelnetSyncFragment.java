/*
 * Runs a telnet session from a dialog against a wireless controller's command line: it logs in
 * through the username, password and enable prompts, then runs four show commands and stores the
 * parsed controller, AP, version and BSSID data through WisUtils. A looper thread connects and
 * writes commands, a reader thread appends incoming characters to a shared buffer, and an output
 * thread posts MSG_OUTPUT to the main-thread handler. On the main thread, output() matches the
 * buffer against sync_step and advances a state machine; each goto step clears the buffer and
 * sends the next command. Cancel, errors, success and onDestroy all end in resetTelnet, and
 * results reach the host activity through the endSync callback.
 */
package cn.com.prirarix.wifibox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.database.entity.TAp;
import cn.com.prirarix.wifibox.database.entity.TProject;
import cn.com.prirarix.wifibox.database.entity.TProjectAcInfo;
import cn.com.prirarix.wifibox.database.entity.TProjectAcMac;
import cn.com.prirarix.wifibox.database.entity.TUserProjectRole;
import cn.com.prirarix.wifibox.database.entity.TWlanBssid;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.WisUtils;

import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetSyncFragment extends DialogFragment {
    private String mIpAddr;
    private Context mContext;
    private endSync mCallback;
    private CircleProgressBar mProgress;
    private TextView mTVProgress,mTVStep,mTVDetail;
    private final String TAG="QQ";
    /**
     * Message codes. MSG_SEND is handled only by the LooperThread's handler; every other code is
     * handled by mHandler on the main thread.
     */
    private final int IP_ADDR_ERROR=1, MSG_OUTPUT=2, MSG_CONNECT_FAILED=3, MSG_SEND=4,
            MSG_CONNECT_OK=5, MSG_CONNECT_BROKEN=6, MSG_SEND_DONE=7;
    /**
     * Arguments from newInstance. encode names the charset used to decode the telnet input stream,
     * while outgoing commands are encoded with cmd.getBytes(), the platform default charset.
     */
    private String username,pwd,enPwd,encode;

    private LooperThread mThread;
    private TelnetClient mTelnet;

    /**
     * mConnected gates both reading and sending. mThreadAlive keeps the reader and output loops
     * running, and once it is false both handlers ignore any message that arrives.
     */
    private volatile boolean mConnected=false,mThreadAlive=false;
    /**
     * mSbResult holds only the output since the last command, because each step clears it, and
     * output() matches against it. mSbResultEntire is only ever appended to or trimmed by
     * backspaces.
     */
    private StringBuilder mSbResult=new StringBuilder(), mSbResultEntire=new StringBuilder();
    /**
     * Set by the reader after each received character and cleared by the output thread when it
     * posts MSG_OUTPUT, so a burst of characters produces one redraw per poll.
     */
    private volatile boolean mNotifyOutput=false;

    /**
     * The device prompt captured in syncReady, for example "AC1#". A data step treats its output
     * as complete when the buffer ends with this prompt, and the table parsers use it to find the
     * last row.
     */
    private String cliAcName;

    private Long userId;
    private Long projectId;
    /**
     * Set in parseAcConfig and copied into every AP row by findApNameList, so the AC step must run
     * before APNAME.
     */
    private String acMac;

    /**
     * CONNECT to ENPWD cover the login, READY marks the privileged prompt, and AC to APBSSID each
     * run one show command. output() has no case for FINISH, so later ticks do nothing.
     */
    private enum STEP{
        CONNECT,USERNAME,PWD,EN,ENPWD,READY,AC,APNAME,APVER,APBSSID,FINISH
    }
    private STEP sync_step;

    /**
     * The attaching activity must implement this: onAttachToContext casts the context to it, which
     * throws ClassCastException if it does not.
     */
    public interface endSync {
        void syncCancel();
        void syncError(String err);
        void syncFinish();
    }

    private Thread mThreadRead;
    private Thread mThreadOutput;

    public static TelnetSyncFragment newInstance(String ip_addr, String username, String pwd, String enPwd, String encode){
        TelnetSyncFragment f = new TelnetSyncFragment();
        Bundle args = new Bundle();
        args.putString("ip",ip_addr);
        args.putString("username",username);
        args.putString("pwd",pwd);
        args.putString("enPwd",enPwd);
        args.putString("encode",encode);
        f.setArguments(args);
        return f;
    }

    /**
     * On API 23 and later the framework calls this overload, and super.onAttach(context) also
     * calls onAttach(Activity). The SDK check there stops the callback from being cast twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    /**
     * A null context leaves mCallback unset. Every later callback use would then fail.
     */
    protected void onAttachToContext(Context context){
        if(context!=null){
            mCallback =(endSync) context;
        }
    }
    /**
     * The timestamp is taken once, when the fragment is created, in "yyyyMMddHHmmss" form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle args=getArguments();
        if(args!=null){
            mIpAddr=args.getString("ip");
            username=args.getString("username");
            pwd=args.getString("pwd");
            enPwd=args.getString("enPwd");
            encode=args.getString("encode");
        }
        dateStr=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));//当前时间
    }

    /**
     * Creating the dialog also starts the session through TelnetSync. Both close controls report
     * syncCancel first and then tear down the connection.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v= getActivity().getLayoutInflater().inflate(R.layout.fragment_wis_sync,null);
        mTVDetail=v.findViewById(R.id.tv_detail);mTVDetail.setVisibility(View.GONE);
        mTVStep=v.findViewById(R.id.tv_step);mTVStep.setText(getString(R.string.sync_telnet_connect));
        if(!LanguageUtil.isZh(mContext)){
            mTVStep.setTextSize(18);mTVDetail.setTextSize(16);
        }
        mTVProgress=v.findViewById(R.id.textView_progress);
        mProgress=v.findViewById(R.id.line_progress); mProgress.setMax(100);mProgress.setProgress(0);
        LinearLayout llNoWifi =v.findViewById(R.id.linearlayout_no_wifi);
        // The no-Wi-Fi notice is only informative: the sync still starts.
        if(!CommonUtil.checkWifiAvailable(mContext)) llNoWifi.setVisibility(View.VISIBLE);
        v.findViewById(R.id.relativeLayout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.syncCancel();
                resetTelnet();
                dismiss();
            }
        });
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(v);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        View imgCancel=v.findViewById(R.id.imageView_close);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.syncCancel();
                resetTelnet();
                dialog.dismiss();
            }
        });
        // Must be set before the AC step, because parseAcConfig stores it as the project's creator
        // and in the user's role record.
        userId= WisUtils.getUserId(mContext);
        TelnetSync();
        return dialog;
    }

    private void TelnetSync(){
        mSbResult.setLength(0);
        sync_step=STEP.CONNECT;
        mTVStep.setText(getString(R.string.sync_telnet_connect));
        // This must be set before IP_ADDR_ERROR is posted, because mHandler drops every message
        // while mThreadAlive is false.
        mThreadAlive=true;
        if(TextUtils.isEmpty(mIpAddr) || !CommonUtil.isIp(mIpAddr.split(":")[0])){
            mHandler.sendEmptyMessage(IP_ADDR_ERROR);
            return;
        }
        mTelnet=new TelnetClient();
        mThread=new LooperThread();
        mThread.start();
        mThreadRead=new Thread(new Runnable() {
            @Override
            public void run() {
                // telnetRead blocks inside its own loop until the stream ends or fails. The sleep
                // only paces the wait for the connection to be made.
                while (mThreadAlive) {
                    if(mConnected)
                        telnetRead();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThreadRead.setDaemon(true);
        mThreadRead.start();
        mThreadOutput=new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts MSG_OUTPUT within about 200 ms of new data, and at least every 1 to 1.2
                // seconds without any. The idle tick is what moves READY on to AC, since syncReady
                // sends nothing and no new output arrives to trigger a redraw.
                long cur = System.currentTimeMillis();
                while (mThreadAlive) {
                    boolean timeup = false;
                    if (System.currentTimeMillis()-cur > 1000) {
                        timeup = true;
                        cur = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mNotifyOutput || timeup) {
                        mNotifyOutput = false;
                        mHandler.sendEmptyMessage(MSG_OUTPUT);
                    }
                }
            }
        });
        mThreadOutput.setDaemon(true);
        mThreadOutput.start();
    }

    /**
     * Reads one character at a time through a reader that decodes with the encode charset. End of
     * stream (-1) marks the link as broken. Each character is applied under the fragment's
     * monitor, the same lock that output() and resetTelnet use, so output() never sees a
     * half-updated buffer.
     */
    public void telnetRead()
    {
        BufferedReader inReader=null;
        try {
            inReader = new BufferedReader(new InputStreamReader(mTelnet.getInputStream(),encode));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(inReader==null) return;
        int ret_read = 0;
        try {
            while (true) {
                ret_read = inReader.read();
                if (ret_read == -1) {
                    mConnected=false;
                    mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
                    Log.d(TAG, "MSG_CONNECT_BROKEN");
                    return;
                }

                // A read of 0, a NUL character, is logged and followed by a 500 ms pause instead
                // of being stored.
                if (ret_read > 0) {
                    synchronized (TelnetSyncFragment.this) {
                    // 8 is a backspace: drop the last received character
                    if (ret_read == 8) {
                        if (mSbResult.length() > 0) mSbResult.deleteCharAt(mSbResult.length() - 1);
                        if (mSbResultEntire.length() > 0) mSbResultEntire.deleteCharAt(mSbResultEntire.length() - 1);
                    } else {
                        mSbResult.append((char) ret_read);
                        mSbResultEntire.append((char) ret_read);
                        // The window covers the 8 characters that end one before the last, so it
                        // matches "--More--" followed by one more character. For example, with a
                        // buffer ending "--More-- " of length 20, substring(11, 19) is "--More--".
                        // The space reply does not clear mSbResult, so every page collects into
                        // one buffer for the parsers.
                        if (mSbResult.length()> 9) {
                            // answer the pager prompt with a space to get the next page
                            if (mSbResult.substring(mSbResult.length() - 9, mSbResult.length() - 1).equals("--More--")) {
                                Message m = Message.obtain();
                                Bundle bl = new Bundle();
                                bl.putString("msg", " ");
                                m.setData(bl);
                                m.what = MSG_SEND;
                                // Drops any space that is still pending, so repeated matches leave
                                // only one reply queued, sent 200 ms later. The handler then
                                // appends CRLF to it.
                                mThread.handler.removeMessages(MSG_SEND);
                                mThread.handler.sendMessageDelayed(m, 200);
                            }
                        }
                    }
                    }
                    // This runs for backspaces too, so a deletion also triggers a redraw.
                    mNotifyOutput = true;
                } else {
                    Log.d("QQ", "read 0!");
                    SystemClock.sleep(500);
                }
            }
        } catch(Exception e){
            // Any read failure is reported as a broken connection. The main-thread handler then
            // calls resetTelnet, which clears the flags and dismisses the dialog.
            mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
            System.err.println("Exception while reading socket:" + e.getMessage());
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the socket and the worker loops when the fragment is destroyed, even if the sync
        // is still running.
        resetTelnet();
    }

    private void connect() {
        int port=23;
        String ip=mIpAddr;
        try {
            if(mIpAddr.contains(":")){
                port=Integer.valueOf(mIpAddr.substring(mIpAddr.lastIndexOf(":")+1));
                ip=mIpAddr.substring(0,mIpAddr.lastIndexOf(":"));
            }
            mTelnet.connect(ip,port);
            mHandler.sendEmptyMessage(MSG_CONNECT_OK);
            mConnected=true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "failed to connect to " + mIpAddr + "@" + port);
            save2LogFile(TAG, "failed to connect to " + mIpAddr + "@" + port);
            mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
        }
    }
    /**
     * The progress change is animated only on API 24 and later, where setProgress(int, boolean)
     * exists.
     */
    private void changeProgress(int progress){
        mTVProgress.setText(progress+"%");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            mProgress.setProgress(progress,true);
        }else{
            mProgress.setProgress(progress);
        }
    }

    /**
     * Runs on the main thread for each MSG_OUTPUT. During login it picks the next step from the
     * latest prompt: ">" is user mode, so it sends "en", and "#" is privileged mode, so it is
     * ready. A repeated "Username:" in USERNAME means the name was rejected, and any prompt in PWD
     * means the password failed. Each data step waits until the buffer ends with the saved prompt,
     * including all pager pages, then parses and moves on. In CONNECT nothing matches until the
     * device prints its banner.
     */
    private synchronized void output() {
        String outStr = mSbResult.toString();
        Log.e(TAG,"step->"+sync_step);
        save2LogFile(TAG,"step->"+sync_step);
        switch (sync_step){
            case CONNECT:
                changeProgress(0);
                if(outStr.contains("Username:")){
                    needUsername();
                }else if(outStr.contains("Password:")){
                    needPassword();
                }else if(outStr.endsWith(">")){
                    gotoEn();
                }else if(outStr.endsWith("#")){
                    syncReady();
                }
                break;
            case USERNAME:
                changeProgress(3);
                if(outStr.contains("Username:")){
                    usernameError();
                }else if(outStr.contains("Password:")){
                    needPassword();
                }else if(outStr.endsWith(">")){
                    gotoEn();
                }else if(outStr.endsWith("#")){
                    syncReady();
                }
                break;
            case PWD:
                changeProgress(6);
                if(outStr.contains("Username:")){
                    passwordError();
                }else if(outStr.contains("Password:")){
                    passwordError();
                }else if(outStr.endsWith(">")){
                    gotoEn();
                }else if(outStr.endsWith("#")){
                    syncReady();
                }
                break;
            case EN:
                changeProgress(7);
                if(outStr.contains("Password:")){
                    needEnPassword();
                }else if(outStr.endsWith("#")){
                    syncReady();
                }
                break;
            case ENPWD:
                changeProgress(9);
                if(outStr.contains("Password:")){
                    enPasswordError();
                }else if(outStr.endsWith("#")){
                    syncReady();
                }
                break;
            case READY:
                changeProgress(10);
                gotoAc();
                break;
            case AC:
                changeProgress(15);
                mTVStep.setText(getString(R.string.sync_telnet_ac));
                // With cliAcName "AC1#", output counts as complete only once the prompt reappears
                // after "show ac-config".
                if(outStr.endsWith(cliAcName.trim())){
                    parseAcConfig(outStr);
                    gotoApname();
                }
                break;
            case APNAME:
                changeProgress(30);
                mTVStep.setText(getString(R.string.sync_telnet_ap_name));
                if(outStr.endsWith(cliAcName.trim())){
                    parseApName(outStr);
                    gotoApVer();
                }
                break;
            case APVER:
                changeProgress(50);
                mTVStep.setText(getString(R.string.sync_telnet_ap_ver));
                if(outStr.endsWith(cliAcName.trim())){
                    parseApVer(outStr);
                    gotoApBssid();
                }
                break;
            case APBSSID:
                changeProgress(70);
                mTVStep.setText(getString(R.string.sync_telnet_bssid));
                if(outStr.endsWith(cliAcName.trim())){
                    parseApBssid(outStr);
                    syncSuccess();
                }
                break;
        }
    }

    /**
     * Marks the step FINISH so later ticks fall through the switch. It records the success under
     * the stored user name and shows a check mark, then after 1.5 seconds notifies the host and
     * resets. The Handler is created on the main thread, since output() runs there.
     */
    private void syncSuccess(){
        sync_step=STEP.FINISH;
        changeProgress(100);
        OldUserNameData oldUserNameData = new OldUserNameData().readUserName(mContext);
        WisUtils.updateSyncSuccess(mContext, new Handler(), oldUserNameData.getUsername());
        mTVStep.setText(getString(R.string.sync_success));
        mTVDetail.setVisibility(View.GONE);
        mTVProgress.setText("√");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.syncFinish();
                resetTelnet();
            }
        },1500);
    }

    /**
     * The buffer is cleared before the next tick so the parsed text cannot be matched again.
     */
    private void parseApBssid(String outStr){
        Log.e("PARSE",outStr);
        save2LogFile("parseApBssid",outStr);
        mSbResult.setLength(0);
        List<TWlanBssid> listBssids = findBssidList(outStr);
        WisUtils.updateTWlanBssid(mContext, listBssids);
    }

    /**
     * Skips to the first line containing "------" and treats each following line, up to the one
     * containing the prompt, as a table row. Only that first table is read. For the row
     * "0011.2233.4455  1  aabb.ccdd.eeff", apMac is "0011.2233.4455", radioId is "1" and bssid is
     * "aabb.ccdd.eeff". A row with no match is still added, with its fields left unset. Lines keep
     * a trailing "\r", which the \s*$ pattern and trim absorb.
     */
    private List<TWlanBssid> findBssidList(String input){
        List<TWlanBssid> rtn=new ArrayList<>();
        String[] test=input.split("\n");
        for (int i=0;i<test.length;i++){
            if(test[i].contains("------")){//find start of list
                while(i++<test.length+1){
                    if(test[i].contains(cliAcName)){//find end of list
                        break;
                    }
                    TWlanBssid bssid=new TWlanBssid();
                    Pattern p= Pattern.compile("^\\w{4}\\.\\w{4}\\.\\w{4}");//apMac
                    Matcher m=p.matcher(test[i]);
                    if(m.find()){
                        bssid.setApMac(m.group(0).trim());
                    }
                    p= Pattern.compile("\\w{4}\\.\\w{4}\\.\\w{4}\\s*$");//bssid
                    m=p.matcher(test[i]);
                    if(m.find()){
                        bssid.setBssid(m.group(0).trim());
                    }
                    p= Pattern.compile("\\s\\d\\s");//radioId
                    m=p.matcher(test[i]);
                    if(m.find()){
                        bssid.setRadioId(m.group(0).trim());
                    }
                    rtn.add(bssid);
                    save2LogFile("get a bssid",bssid.getApMac()+"~"+bssid.getBssid());
                }
                break;
            }
        }
        return rtn;
    }

    /**
     * Clears the buffer before sending, so the APBSSID check sees only this command's output.
     */
    private void gotoApBssid() {
        sync_step=STEP.APBSSID;
        mSbResult.setLength(0);
        send("show ap-config bssid");
    }
    /**
     * The AP version rows are stored through WisUtils.updateTApByVerAll, which matches them by the
     * fields findApVerList fills.
     */
    private void parseApVer(String outStr){
        Log.e("PARSE",outStr);
        save2LogFile("parseApVer",outStr);
        mSbResult.setLength(0);
        List<TAp> listApVers = findApVerList(outStr);
        WisUtils.updateTApByVerAll(mContext, listApVers);
    }

    /**
     * Splitting on "s version:" leaves one chunk per AP section, and chunk 0, the text before the
     * first marker, is skipped. Inside a chunk, a labelled line gives the text between its first
     * and second colon, trimmed. For example, "  MAC address : 0011.2233.4455" gives
     * "0011.2233.4455". An AP is added even if no label matched.
     */
    private List<TAp> findApVerList(String input){
        List<TAp> rtn=new ArrayList<>();
        String[] test=input.split("s version:");
        for (int i=1;i<test.length;i++){
            TAp ap=new TAp();
            String [] lines = test[i].split("\n");
            for (int line_count =0; line_count <lines.length; line_count ++){
                if(lines[line_count].contains("MAC address")){
                    ap.setApMac(lines[line_count].split(":")[1].trim());
                }else if (lines[line_count].contains("Serial number")){
                    ap.setSerialNumber(lines[line_count].split(":")[1].trim());
                }else if (lines[line_count].contains("Software version")){
                    ap.setSoftwareVersion(lines[line_count].split(":")[1].trim());
                }else if (lines[line_count].contains("Product ID")){
                    ap.setProductId(lines[line_count].split(":")[1].trim());
                }
            }
            rtn.add(ap);
        }
        return rtn;
    }

    /**
     * "show ver all" is paged. The space replies from telnetRead fill the buffer until the prompt
     * ends it.
     */
    private void gotoApVer() {
        sync_step=STEP.APVER;
        mSbResult.setLength(0);
        send("show ver all");
    }

    private void parseApName(String outStr){
        Log.e("PARSE",outStr);
        save2LogFile("parseApName",outStr);
        mSbResult.setLength(0);
        List<TAp> listAps = findApNameList(outStr);
        WisUtils.updateTApByConfigSum(mContext, listAps);
    }

    /**
     * Reads rows the same way as findBssidList, from the line after the "------" separator to the
     * prompt line. The name is the first token at line start, the IP is the first dotted quad and
     * the MAC is the first xxxx.xxxx.xxxx group. Only rows with a MAC are kept, and they get the
     * state (the last word on the line) and the controller's acMac.
     */
    private List<TAp> findApNameList(String input){
        List<TAp> rtn=new ArrayList<>();
        String[] test=input.split("\n");
        for (int i=0;i<test.length;i++){
            if(test[i].contains("------")){//find start of list
                while(i++<test.length+1){
                    if(test[i].contains(cliAcName)){//find end of list
                        break;
                    }
                    TAp ap=new TAp();
                    Pattern p= Pattern.compile("^\\S+\\s");//apName
                    Matcher m=p.matcher(test[i]);
                    if(m.find()){
                        ap.setApName(m.group(0).trim());
                    }
                    p= Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");//ip
                    m=p.matcher(test[i]);
                    if(m.find()){
                        ap.setIp(m.group(0));
                    }
                    p= Pattern.compile("\\w{4}\\.\\w{4}\\.\\w{4}");//mac
                    m=p.matcher(test[i]);
                    if(m.find()){
                        ap.setApMac(m.group(0));
                        p= Pattern.compile("\\s\\w+\\s*$");//state
                        m=p.matcher(test[i]);
                        if(m.find()){
                            ap.setState(m.group(0).trim());
                        }
                        ap.setAcMac(acMac);
                        rtn.add(ap);
                        save2LogFile("get a apname",ap.getApMac()+"~"+ap.getApName());
                    }
                }
                break;
            }
        }
        return rtn;
    }

    /**
     * The rows parsed from "show ap-config sum" are the only ones linked to the controller through
     * acMac.
     */
    private void gotoApname() {
        sync_step=STEP.APNAME;
        mSbResult.setLength(0);
        send("show ap-config sum");
    }

    /**
     * Pulls four values out of "show ac-config" and writes the controller info. It then creates a
     * project named "TELNET_" plus the AC MAC, gives the current user role 0 in it, and links the
     * AC to it with a start time of now and a fixed end time. The order matters: updateTProject
     * returns the projectId that the role and link records need.
     */
    private void parseAcConfig(String outStr){
        Log.e("PARSE",outStr);
        save2LogFile("parseAcConfig",outStr);
        mSbResult.setLength(0);

        acMac = findAcConfigString(outStr, "Mac address");
        String acName = findAcConfigString(outStr, "ac_name");
        String product_id = findAcConfigString(outStr, "Product ID");
        String software_version = findAcConfigString(outStr, "SW Ver");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf_updateTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String updateTime  = sdf_updateTime.format(new Date());
        TProjectAcInfo tProjectAcInfo = new TProjectAcInfo();
        tProjectAcInfo.setAcMac(acMac);
        tProjectAcInfo.setAcName(acName);
        tProjectAcInfo.setProductId(product_id);
        tProjectAcInfo.setSoftwareVersion(software_version);
        tProjectAcInfo.setUpdateTime(updateTime);
        WisUtils.updateTProjectAcInfo(mContext, tProjectAcInfo);
        TProject tProject = new TProject();
        tProject.setName("TELNET_" + acMac);
        tProject.setCreateUserId(userId);
        projectId = WisUtils.updateTProject(mContext, tProject);
        TUserProjectRole tUserProjectRole = new TUserProjectRole();
        tUserProjectRole.setUserId(userId);
        tUserProjectRole.setProjectId(projectId);
        tUserProjectRole.setRoleId(0);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf_startTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime  = sdf_startTime.format(new Date());
        String endTime = "2037-12-31 23:59:59";
        tUserProjectRole.setStartTime(startTime);
        tUserProjectRole.setEndTime(endTime);
        WisUtils.updateTUserProjectRole(mContext, tUserProjectRole);
        TProjectAcMac tProjectAcMac = new TProjectAcMac();
        tProjectAcMac.setProjectId(projectId);
        tProjectAcMac.setAcMac(acMac);
        tProjectAcMac.setAcName(acName);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf_startTime_2 =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime_2  = sdf_startTime_2.format(new Date());
        String endTime_2 = "2037-12-31 23:59:59";
        tProjectAcMac.setStartTime(startTime_2);
        tProjectAcMac.setEndTime(endTime_2);
        WisUtils.updateTProjectAcMac(mContext, tProjectAcMac);
    }

    /**
     * Returns the text between the first and second colon of the first line containing key,
     * trimmed, or "" if no line contains it. Matching is by substring, so the first line that
     * includes the key anywhere wins. For example, "Mac address : 0011.2233.4455" gives
     * "0011.2233.4455".
     */
    private String findAcConfigString(String input,String key){
        String ans="";
        String[] test=input.split("\n");
        for (int i=0;i<test.length;i++){
            if(test[i].contains(key)){
                ans=test[i].split(":")[1].trim();
                break;
            }
        }
        return ans;
    }

    /**
     * Entered from READY on the next output tick, after syncReady has captured the prompt that
     * this step's completion check relies on.
     */
    private void gotoAc() {
        sync_step=STEP.AC;
        mSbResult.setLength(0);
        send("show ac-config");
    }

    /**
     * Takes the last non-space token of the buffer as the prompt, so "...\r\nAC1#" gives "AC1#".
     * Nothing is sent here; the next MSG_OUTPUT tick finds READY and starts the AC command.
     */
    private void syncReady() {
        cliAcName =mSbResult.toString();
        Pattern p= Pattern.compile("\\S+\\s*$");
        Matcher m=p.matcher(cliAcName);
        if(m.find()){
            cliAcName=m.group(0).trim();
        }
        sync_step=STEP.READY;
    }

    /**
     * An empty enable password ends the sync with an error, because the device asked for one.
     */
    private void needEnPassword(){
        sync_step= STEP.ENPWD;
        if(TextUtils.isEmpty(enPwd)){
            mCallback.syncError(getString(R.string.need_en_password));
            resetTelnet();
        }else{
            mSbResult.setLength(0);
            send(enPwd);
        }
    }

    private void passwordError() {
        mCallback.syncError(getString(R.string.password_error));
        resetTelnet();
    }

    private void enPasswordError() {
        mCallback.syncError(getString(R.string.en_password_error));
        resetTelnet();
    }

    /**
     * Asks for privileged mode. The reply is either "Password:", handled by needEnPassword, or a
     * "#" prompt.
     */
    private void gotoEn(){
        sync_step= STEP.EN;
        mSbResult.setLength(0);
        send("en");
    }

    private void usernameError() {
        mCallback.syncError(getString(R.string.username_error));
        resetTelnet();
    }

    /**
     * The step is set before the empty check, but resetTelnet then resets it to CONNECT.
     */
    private void needPassword() {
        sync_step= STEP.PWD;
        if(TextUtils.isEmpty(pwd)){
            mCallback.syncError(getString(R.string.need_password));
            resetTelnet();
        }else{
            mSbResult.setLength(0);
            send(pwd);
        }
    }

    private void needUsername() {
        sync_step= STEP.USERNAME;
        if(TextUtils.isEmpty(username)){
            mCallback.syncError(getString(R.string.need_username));
            resetTelnet();
        }else{
            mSbResult.setLength(0);
            send(username);
        }
    }

    /**
     * If not connected, this starts a new connection attempt and discards msg, so that command is
     * never sent. Otherwise it queues the text for the LooperThread, which writes it to the
     * socket.
     */
    private void send(final String msg) {
        if (!mConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }).start();
            return;
        }
        Message m = Message.obtain();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        m.setData(b);
        m.what = MSG_SEND;
        mThread.handler.sendMessage(m);
    }

    /**
     * Connects first and only then creates its Looper and handler, so handler stays null until the
     * connection attempt finishes. MSG_SEND writes the text plus "\r\n" and reports MSG_SEND_DONE,
     * or reports a broken connection if the write fails.
     */
    private class LooperThread extends Thread {
        public Handler handler;

        @Override
        public void run() {
            super.run();
            connect();
            Looper.prepare();

            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(!mThreadAlive) return;
                    if (msg.what == MSG_SEND && mConnected) {
                        String cmd = msg.getData().getString("msg") + "\r\n";
                        try {
                            mTelnet.getOutputStream().write(cmd.getBytes());
                            mTelnet.getOutputStream().flush();
                            mHandler.sendEmptyMessage(MSG_SEND_DONE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "write error：" + e.getMessage());
                            save2LogFile("write error", e.getMessage());
                            mHandler.sendEmptyMessage(MSG_CONNECT_BROKEN);
                        }

                    }
                }
            };
            // If a reset happened during connect() or Looper.prepare(), the thread ends here
            // instead of looping with nothing left to quit it.
            if(!mThreadAlive) return;
            Looper.loop();
        }
    }

    /**
     * Formatted once in onCreate. save2LogFile receives messages but keeps nothing.
     */
    private String dateStr;
    // writing to a log file is disabled
    private void save2LogFile(String tag,String filename){
    }

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment, and every UI update and callback runs there. It drops messages once mThreadAlive
     * is false, so messages that arrive after a reset do nothing.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!mThreadAlive) return;
            switch (msg.what) {
                case MSG_CONNECT_FAILED:
                    mCallback.syncError(getString(R.string.con_fail));
                    resetTelnet();
                    break;
                case MSG_CONNECT_OK:
                    Log.e(TAG, getString(R.string.connect_success));
                    save2LogFile(TAG, getString(R.string.connect_success));
                    break;
                case MSG_CONNECT_BROKEN:
                    mCallback.syncError(getString(R.string.con_interrupt));
                    resetTelnet();
                    break;
                case MSG_SEND_DONE:
                    Log.e(TAG, "MSG_SEND_DONE");
                    save2LogFile(TAG, "MSG_SEND_DONE");
                    break;
                case IP_ADDR_ERROR:
                    mCallback.syncError(getString(R.string.ip_wrong));
                    resetTelnet();
                    break;
                case MSG_OUTPUT:
                    output();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reached from cancel, every error path, success and onDestroy, so it can run more than once.
     * A later call finds the client disconnected and skips disconnect(). Clearing mThreadAlive
     * lets the reader and output loops exit at their next check, and quitting the Looper ends the
     * LooperThread.
     */
    private void resetTelnet() {
        if(mTelnet!=null && mTelnet.isConnected()){
            try {
                mTelnet.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            mSbResult.setLength(0);
        }
        sync_step=STEP.CONNECT;
        mConnected=false;
        mThreadAlive=false;
        if(mThread!=null && mThread.handler!=null){
            mThread.handler.getLooper().quit();
        }
        cliAcName = "";
        // Also reached from the sync's replies, which may come after the app's state was saved.
        dismissAllowingStateLoss();
    }
}
