/*
 * Runs a staged data sync in a dialog and shows its progress, chaining WisUtils requests through
 * one Handler. The stages are projects, role, AC info, then AC MACs, then paged AP downloads per
 * AC, then paged BSSID downloads per AC, and finally marking the sync done. Each reply handled in
 * mHandler moves the progress bar and starts the next request. The download phases share the
 * cursor fields acIndex, pageIndex and count. mCancelSync halts the chain once the dialog is
 * closed or detached.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.WisUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dinuscxj.progressbar.CircleProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WisSyncFragment extends DialogFragment {
    /**
     * The host activity must implement this; it is told to refresh its data, and whether the sync
     * failed or was cancelled.
     */
    public interface endSync {
        void refreshInfo();
        void syncError(String msg);
        void syncCancel();
    }

    private Context mContext;
    /**
     * Set by casting the attached context; every close, success and failure path calls it without
     * a null check.
     */
    private endSync mCallback;
    private CircleProgressBar mProgress;
    private TextView mTVStep;
    private TextView mTVDetail;
    private TextView mTVProgress;
    /**
     * MACs of the ACs with a non-empty ac_mac, rebuilt from each AC MAC reply; both download
     * phases walk it by acIndex.
     */
    private List<String> acList;
    private String username;
    private int progress = 0;
    /**
     * Sums taken from the AC MAC reply; they serve as divisors when scaling progress in each
     * download phase.
     */
    private int apTotal;
    private int bssidTotal;
    /**
     * Cursors shared by both download phases: the current AC in acList, the page within that AC,
     * and the rows received so far in the phase.
     */
    private int acIndex;
    private int pageIndex;
    private int count;
    /**
     * Checked by the handler and the delayed success runnable, so replies arriving after close or
     * detach leave the UI and the callbacks alone.
     */
    private boolean mCancelSync = false;

    /**
     * Values of msg.what handled in mHandler; the requests made here are each given mHandler.
     */
    public static final int GET_PROJECT_SUCCESS = 1;
    public static final int GET_ROLE_SUCCESS = 2;
    public static final int GET_AC_INFO_SUCCESS = 3;
    public static final int GET_AC_MAC_SUCCESS = 4;
    public static final int GET_WLAN_BSSID = 5;
    public static final int GET_AP_SUCCESS = 6;
    public static final int SYNC_SUCCESS = 7;
    public static final int SYNC_FAIL = 0;

    /**
     * Rows asked for per page; a reply with fewer rows than this marks that AC's last page.
     */
    public static final int PAGE_SIZE = 1000;

    public static WisSyncFragment newInstance() {
        WisSyncFragment fragment = new WisSyncFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the Context overload also runs, so limiting this path to older versions
        // stops the callback from being attached twice.
        if (Build.VERSION.SDK_INT < 23) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        if (context != null) {
            // Throws ClassCastException if the host does not implement endSync.
            mCallback = (endSync) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_wis_sync, null);

        mTVDetail = (TextView) view.findViewById(R.id.tv_detail);
        mTVDetail.setVisibility(View.GONE);
        mTVStep = (TextView) view.findViewById(R.id.tv_step);
        if (!LanguageUtil.isZh(mContext)){
            mTVStep.setTextSize(18f);
            mTVDetail.setTextSize(16f);
        }
        mTVStep.setText(getString(R.string.sync_wis_project));
        mTVProgress = (TextView) view.findViewById(R.id.textView_progress);
        mProgress = (CircleProgressBar) view.findViewById(R.id.line_progress);
        mProgress.setMax(100);
        mProgress.setProgress(0);
        //if no wlan, show it
        LinearLayout llNoWifi = (LinearLayout) view.findViewById(R.id.linearlayout_no_wifi);
        if (!CommonUtil.checkWifiAvailable(mContext)) {
            llNoWifi.setVisibility(View.VISIBLE);
        }
        // The flag is set first so queued replies are dropped, then the host is told to refresh
        // and that the sync was cancelled.
        View.OnClickListener closeDialogListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mCancelSync = true;
                mCallback.refreshInfo();
                mCallback.syncCancel();
                dismiss();
            }
        };
        view.findViewById(R.id.relativeLayout_button).setOnClickListener(closeDialogListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final Dialog dialog = builder.create();
        // The window background is made transparent so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // Has the same effect as the close button, but dismisses the dialog object directly.
        View.OnClickListener cancelDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelSync = true;
                mCallback.refreshInfo();
                mCallback.syncCancel();
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.imageView_close).setOnClickListener(cancelDialogListener);

        username = new OldUserNameData().readUserName(mContext).getUsername();
        // Starts the chain each time the dialog is built; the reply comes back as
        // GET_PROJECT_SUCCESS.
        WisUtils.getProjectListByUsername(mContext, mHandler, username);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCancelSync = true;
    }

    /**
     * Created without a Looper argument, so messages run on the thread that built the fragment,
     * where touching views is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mCancelSync) return;
            switch (msg.what) {
                case GET_PROJECT_SUCCESS:
                    // The steps before the download phases move progress in fixed steps of 5, 10,
                    // 15 and 20.
                    changeProgress(5);
                    WisUtils.getUserProjectRoleByUsername(mContext, mHandler, username);
                    break;
                case GET_ROLE_SUCCESS:
                    changeProgress(10);
                    mTVStep.setText(getString(R.string.sync_wis_ac));
                    WisUtils.getProjectAcInfoByUsername(mContext, mHandler, username);
                    break;
                case GET_AC_INFO_SUCCESS://请求ac信息返回
                    changeProgress(15);
                    WisUtils.getProjectAcMacByUsername(mContext, mHandler, username);
                    break;
                case GET_AC_MAC_SUCCESS://请求MAC返回
                    changeProgress(20);
                    // ACs with an empty ac_mac are skipped and add nothing to the totals; apNum
                    // and bssidNum must parse as integers, or parseInt throws.
                    JSONArray acInfo = JSONArray.parseArray((String) msg.obj);
                    apTotal = 0;
                    bssidTotal = 0;
                    acList = new ArrayList<>();
                    for (int i = 0; i < acInfo.size(); i++) {
                        JSONObject ac = acInfo.getJSONObject(i);
                        if (!TextUtils.isEmpty(ac.getString("ac_mac"))) {
                            apTotal += Integer.parseInt(ac.getString("apNum"));
                            bssidTotal += Integer.parseInt(ac.getString("bssidNum"));
                            acList.add(ac.getString("ac_mac"));
                        }
                    }
                    // With no APs, progress jumps to 60 and goes to BSSIDs; if there are no BSSIDs
                    // either, it goes straight to 100 and success.
                    if (apTotal == 0) {
                        changeProgress(60);
                        if (bssidTotal == 0){
                            changeProgress(100);
                            WisUtils.updateSyncSuccess(mContext, mHandler, username);
                            break;
                        }
                        downloadBssid();
                    } else {
                        downloadAp();
                    }
                    break;
                case GET_AP_SUCCESS:
                    // arg1 is the row count of the page just received.
                    int size = msg.arg1;
                    count += size;
                    // The AP phase fills 20 to 60: with apTotal 2500, pages of 1000, 1000 and 500
                    // give 36, 52 and 60.
                    int p = count * 40 / apTotal + 20;
                    changeProgress(p);
                    // A full page may have more rows behind it, so the same AC's next page is
                    // fetched; a short page moves on to page 0 of the next AC.
                    if (size < PAGE_SIZE) {
                        acIndex++;
                        pageIndex = 0;
                    } else {
                        pageIndex++;
                    }
                    // Once all ACs are done, it goes to BSSIDs if any exist, otherwise it finishes
                    // at 100.
                    if (acIndex < acList.size()) {
                        WisUtils.getApByAcMac(mContext, mHandler, acList.get(acIndex), pageIndex, PAGE_SIZE);
                    } else if (bssidTotal != 0) {
                        downloadBssid();
                    }else{
                        changeProgress(100);
                        WisUtils.updateSyncSuccess(mContext, mHandler, username);
                    }
                    break;
                case GET_WLAN_BSSID:
                    int total = msg.arg1;
                    count += total;
                    // The BSSID phase fills 60 to 100: with bssidTotal 1500, a first page of 1000
                    // gives 1000*40/1500+60 = 86.
                    int pro = count * 40 / bssidTotal + 60;
                    changeProgress(pro);
                    if (total < PAGE_SIZE) {
                        // The AC's last page is stamped with the current time under its MAC;
                        // findNextAcBssid reads this back to skip recent ACs.
                        if (acIndex < acList.size()){
                            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                            DefaultSaveData.writeStringData(mContext, acList.get(acIndex), now);
                        }
                        acIndex++;
                        pageIndex = 0;
                        // After moving to the next AC, ACs synced within the hour are passed over
                        // before the next request.
                        findNextAcBssid();
                    }else{
                        pageIndex++;
                    }
                    // ACs skipped as recent add nothing to count, so the final step sets 100
                    // explicitly rather than relying on the ratio.
                    if (acIndex < acList.size()) {
                        WisUtils.getBssidByAcMac(mContext, mHandler, acList.get(acIndex), pageIndex, PAGE_SIZE);
                    } else {
                        changeProgress(100);
                        WisUtils.updateSyncSuccess(mContext, mHandler, username);
                    }

                    break;
                case SYNC_SUCCESS:
                    mTVStep.setText(getString(R.string.sync_success));
                    mTVDetail.setVisibility(View.GONE);
                    mTVProgress.setText("√");
                    // The tick is shown for 1.5 s, then the host refreshes and the dialog closes,
                    // unless it was cancelled meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCancelSync) return;
                            mCallback.refreshInfo();
                            // The app may be in the background by now, after its state was saved.
                            dismissAllowingStateLoss();
                        }
                    }, 1500);
                    break;
                case SYNC_FAIL:
                    // The host gets an empty error message; it must supply its own text.
                    mCallback.refreshInfo();
                    mCallback.syncError("");
                    dismissAllowingStateLoss();
                    break;
            }
        }
    };

    /**
     * Resetting count makes BSSID progress start from 60 regardless of AP rows already counted.
     */
    private void downloadBssid() {
        showBssidTotal();
        count = 0;
        acIndex = 0;
        pageIndex = 0;
        findNextAcBssid();
        // If every AC was synced within the hour, no request is made and the sync finishes at
        // once.
        if (acIndex < acList.size()) WisUtils.getBssidByAcMac(mContext, mHandler, acList.get(acIndex), pageIndex, PAGE_SIZE);
        else {
            changeProgress(100);
            WisUtils.updateSyncSuccess(mContext, mHandler, username);
        }
    }

    // Skips ACs whose BSSIDs were synced within the last hour
    private void findNextAcBssid() {
        // Stops at the first AC with no stored time or one older than 3,600,000 ms; an AC synced
        // 30 minutes ago (1,800,000 ms) is skipped. An unparseable time is caught, and the AC is
        // also skipped.
        while (acIndex < acList.size()) {
            try {
                String acLastSyncStr = DefaultSaveData.readStringData(mContext, acList.get(acIndex));
                if (TextUtils.isEmpty(acLastSyncStr))
                    break;
                Date acLastSync = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(acLastSyncStr);
                long delta = new Date().getTime() - acLastSync.getTime();
                if (delta > 60 * 60 * 1000)
                    break;

            } catch (ParseException e) {
                e.printStackTrace();
            }
            acIndex++;
        }
    }

    /**
     * Called only when apTotal is non-zero, which needs at least one entry added to acList, so
     * index 0 exists.
     */
    private void downloadAp() {
        showApTotal();
        count = 0;
        acIndex = 0;
        pageIndex = 0;
        WisUtils.getApByAcMac(mContext, mHandler, acList.get(0), pageIndex, PAGE_SIZE);
    }

    private void changeProgress(int p) {
        mTVProgress.setText(p + "%");
        // The animated setProgress overload is used only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgress.setProgress(p, true);
        } else {
            mProgress.setProgress(p);
        }
    }

    private void showApTotal() {
        mTVStep.setText(getString(R.string.sync_wis_ap));
        // The shared detail string takes the count and a label, so the same resource serves both
        // phases.
        mTVDetail.setText(getString(R.string.sync_wis_ap_detail, apTotal, "AP"));
        mTVDetail.setVisibility(View.VISIBLE);
    }

    private void showBssidTotal() {
        mTVStep.setText(getString(R.string.sync_wis_bssid));
        mTVDetail.setText(getString(R.string.sync_wis_ap_detail, bssidTotal, "BSSID"));
        mTVDetail.setVisibility(View.VISIBLE);
    }


}
