/*
 * Shows a dialog for one scanned Wi-Fi network and lets the user connect to it, enter or change
 * its password, or forget it when it is already saved. Network details come from the arguments, so
 * setArguments must run before onCreateDialog reads them to fill the views and choose which
 * controls to show. Button clicks post messages to a Handler created in the constructor. That
 * Handler starts background threads for connecting and forgetting, and those threads report back
 * through the same Handler, so every view change runs on the Handler's thread. While the dialog is
 * resumed, a broadcast receiver can cut the connect polling short by pushing the shared counter
 * mThreadCount to its limit.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.utils.Log;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class ConnectionFragment extends DialogFragment {

    /**
     * Log tag used for the connect-failure message and the receiver's state logs.
     */
    private final String TAG = "QQ";
    /**
     * Number of one-second polls the connect thread makes, about 20 seconds in all. It is also the
     * progress bar's maximum, so a poll count maps straight onto the bar.
     */
    private final int CONNECTIONTIMEOUT = 20;
    /**
     * The message codes below, 1 to 10, are the cases of mHandler's switch and must stay distinct
     * from one another.
     */
    private final int CONNTIMEOUT = 1;
    private final int STARTCONN = 2;
    private final int NOTASSOCSPECIFICBSSID = 3;
    private final int CONNECTOK = 4;
    private final int SETPROGRESS = 5;
    private final int ABORTCONN = 6;
    private final int STARTFORGET = 7;
    private final int FORGETOK = 8;
    private final int FORGETFAILED = 9;
    private final int FORGETOVER = 10;

    /**
     * Filled by setArguments from the keys "ssid", "bssid", "capabilities" and "signal";
     * onCreateDialog and both worker threads read them.
     */
    private String mSsid;
    private String mBssid;
    private String mCapabilities;
    private int mSignal;



    private ImageView mIVEye;
    private EditText mETPwd;
    private Button mBTChangePwd;
    private Button mBTCancel;
    private Button mBTConnect;
    private Button mBTForget;
    private LinearLayout mLayoutPwd;
    private LinearLayout mLayoutProg;
    private RoundCornerProgressBar mProgress;
    private TextView mTVResult;

    /**
     * Set in onCreateDialog from the capabilities string, and used by the click listeners to
     * choose between the system Wi-Fi picker, a password prompt, or a direct connect.
     */
    private boolean mIsOpen = true;
    /**
     * True while the password field is masked; the eye icon flips it on each click.
     */
    private boolean mIsHidden = true;
    private boolean mIsEap = false;
    /**
     * True when WifiUtil.isNewConnection reports the network as new. It controls whether the
     * password layout starts open and whether Forget is offered.
     */
    private boolean mIsNew = false;
    WifiManager mWifiManager;
    private WifiStateReceiver wifiStateReceiver;
    private Handler mHandler;
    /**
     * Poll counter of the connect thread. The main thread also writes it on ABORTCONN to end the
     * polling early.
     */
    int mThreadCount = 0;


    public ConnectionFragment() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment.
        // Worker threads send to it so that their results reach the views on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A thread can still report after the dialog has closed or been recreated; the
                // detached fragment has no views or resources left to update.
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case CONNTIMEOUT:
                        // The app may be in the background by now, after its state was saved.
                        dismissAllowingStateLoss();
                        break;
                    case STARTCONN:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reset so that each connect attempt gets the full polling budget.
                                mThreadCount = 0;

                                // The post-increment tests the old value. With a limit of 20, the
                                // body runs with counts 1 to 20, and after a full timeout the
                                // counter ends at 21.
                                while (mThreadCount++ < CONNECTIONTIMEOUT) {
                                    // COMPLETED means the supplicant has finished association and
                                    // authentication. It is still checked together with the BSSID,
                                    // because the device may have completed against another access
                                    // point.
                                    boolean supState = mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED;
                                    // Keep waiting while Wi-Fi is off, the supplicant is not done,
                                    // there is no BSSID, or the BSSID differs from the target.
                                    // Each wait reports the count, so count 5 of max 20 fills a
                                    // quarter of the bar.
                                    if ( (!mWifiManager.isWifiEnabled()) ||
                                         (!supState) ||
                                         (mWifiManager.getConnectionInfo().getBSSID() == null) ||
                                         (!mWifiManager.getConnectionInfo().getBSSID().equals(mBssid))){

                                        Message msgProgress = mHandler.obtainMessage();
                                        msgProgress.what = SETPROGRESS;
                                        msgProgress.arg1 = mThreadCount;
                                        mHandler.sendMessage(msgProgress);

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // Connected to exactly the requested access point; the
                                        // loop stops at once.
                                        mHandler.sendEmptyMessage(CONNECTOK);
                                        break;
                                    }

                                }

                                // True after all polls ran out, or after ABORTCONN set the counter
                                // to the limit. In either case the user sees the failure text for
                                // the specific BSSID.
                                if (mThreadCount >= CONNECTIONTIMEOUT) {
                                    mHandler.sendEmptyMessage(NOTASSOCSPECIFICBSSID);
                                }

                                // The one-second pause keeps the result text on screen before
                                // CONNTIMEOUT closes the dialog.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mHandler.sendEmptyMessage(CONNTIMEOUT);
                            }
                        }).start();
                        break;
                    case NOTASSOCSPECIFICBSSID:
                        // Replaces the progress bar with the failure text; the dialog closes a
                        // second later through CONNTIMEOUT.
                        mTVResult.setVisibility(View.VISIBLE);
                        mTVResult.setText(getString(R.string.con_bssid_fail));
                        mProgress.setVisibility(View.GONE);
                        break;
                    case CONNECTOK:
                        mTVResult.setVisibility(View.VISIBLE);
                        mTVResult.setText(getString(R.string.connect_success));
                        mProgress.setVisibility(View.GONE);
                        break;
                    case SETPROGRESS:
                        // The first progress tick swaps the password area for the progress area.
                        mLayoutProg.setVisibility(View.VISIBLE);
                        mLayoutPwd.setVisibility(View.GONE);
                        mProgress.setProgress(msg.arg1);
                        break;
                    case ABORTCONN:
                        // With the counter at the limit, the polling thread's next loop test
                        // fails. The thread stops within about a second and then reports
                        // NOTASSOCSPECIFICBSSID.
                        mThreadCount = CONNECTIONTIMEOUT;
                        break;
                    case STARTFORGET:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The forget call runs off the main thread. On success, FORGETOK
                                // fills the bar and FORGETOVER closes the dialog one second later;
                                // on failure, FORGETFAILED leaves the dialog open.
                                if (WifiUtil.forget(mWifiManager, mSsid, mBssid, mCapabilities)) {
                                    mHandler.sendEmptyMessage(FORGETOK);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mHandler.sendEmptyMessage(FORGETOVER);
                                } else {
                                    mHandler.sendEmptyMessage(FORGETFAILED);
                                }
                            }
                        }).start();
                        break;
                    case FORGETOK:
                        mLayoutProg.setVisibility(View.VISIBLE);
                        mLayoutPwd.setVisibility(View.GONE);
                        // Forget has no stepwise progress, so the bar jumps straight to full to
                        // mark it done.
                        mProgress.setProgress(mProgress.getMax());
                        break;
                    case FORGETFAILED:
                        mLayoutProg.setVisibility(View.VISIBLE);
                        mLayoutPwd.setVisibility(View.GONE);
                        mTVResult.setVisibility(View.VISIBLE);
                        mTVResult.setText(getString(R.string.delete_fail));
                        // The forget click made Cancel invisible, so it is restored here. The
                        // disabled Forget button is then re-enabled and reused to open the system
                        // Wi-Fi settings.
                        mBTCancel.setVisibility(View.VISIBLE);

                        mBTForget.setEnabled(true);
                        mBTForget.setText(getString(R.string.wifi_setting));
                        mBTForget.setTextColor(getResources().getColor(R.color.Dark2e));
                        mBTForget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                // The same picker intent and extras are built in three places, so
                                // any change must be made to all three.
                                i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                                i.putExtra("extra_prefs_show_button_bar", true);
                                i.putExtra("extra_prefs_set_next_text", getString(R.string.finish));
                                i.putExtra("extra_prefs_set_back_text", getString(R.string.back));
                                i.putExtra("wifi_enable_next_on_connect", true);
                                startActivity(i);
                                dismiss();
                            }
                        });
                        mProgress.setVisibility(View.GONE);
                        break;
                    case FORGETOVER:
                        dismissAllowingStateLoss();
                        break;
                    default: break;
                }
            }
        };
    }

    /**
     * Use this rather than the constructor alone, because setArguments fills the fields that
     * onCreateDialog needs.
     */
    public static ConnectionFragment newInstance(Bundle args) {
        ConnectionFragment fragment = new ConnectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {
        // Kept by the fragment too, so a dialog that the system recreates gets them back.
        super.setArguments(args);
        // args must not be null. Missing string keys give null, and a missing signal gives 0.
        mSsid = args.getString("ssid");
        mBssid = args.getString("bssid");
        mSignal = args.getInt("signal");
        mCapabilities = args.getString("capabilities");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, and paired with the unregister in onPause.
        // wifiStateReceiver is created in onCreateDialog, which runs before onResume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiStateReceiver,filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because the AlertDialog built at the end hosts this view.
        View root = inflater.inflate(R.layout.fragment_connection, null);

        // Uses the application context, so the WifiManager is not tied to the activity.
        mWifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiStateReceiver = new WifiStateReceiver();

        // Maps the signal level to a strength icon; the raw value is also shown below in dBm.
        int signalResourceId = WifiUtil.getSignalResourceBySignal(mSignal);
        ImageView iv = (ImageView)root.findViewById(R.id.imWifi);
        iv.setImageResource(signalResourceId);

        TextView tv = (TextView)root.findViewById(R.id.tvSsid);
        tv.setText(mSsid);

        tv = (TextView)root.findViewById(R.id.tvBssid);
        tv.setText(mBssid);

        tv = (TextView)root.findViewById(R.id.tvSignal);
        tv.setText(mSignal + " dBm");

        tv = (TextView)root.findViewById(R.id.tvKeyType);
        tv.setText(WifiUtil.getDisplaySecurityString(mCapabilities));

        mTVResult = (TextView)root.findViewById(R.id.tvResult);

        mLayoutProg = (LinearLayout)root.findViewById(R.id.linearLayoutProgress);

        mBTChangePwd = (Button)root.findViewById(R.id.buttonChangePwd);
        mBTChangePwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // EAP networks are configured in the system settings. Otherwise the first click
                // reveals the password field and hides this button, so psk will be read on
                // Connect.
                if (mIsEap) {
                    Intent i = new Intent();
                    i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    i.putExtra("extra_prefs_show_button_bar", true);
                    i.putExtra("extra_prefs_set_next_text", getString(R.string.finish));
                    i.putExtra("extra_prefs_set_back_text", getString(R.string.back));
                    i.putExtra("wifi_enable_next_on_connect", true);
                    startActivity(i);
                } else if (mLayoutPwd.getVisibility() == View.INVISIBLE ||
                           mLayoutPwd.getVisibility() == View.GONE) {
                    mLayoutPwd.setVisibility(View.VISIBLE);
                    mBTChangePwd.setVisibility(View.GONE);
                }
            }
        });

        mETPwd = (EditText)root.findViewById(R.id.editTextPwd);
        mIVEye = (ImageView)root.findViewById(R.id.imageEye);
        mIVEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain and masked text. Swapping the transformation method resets
                // the cursor, which is why it is moved back to the end below.
                if (mIsHidden) {
                    mIVEye.setImageResource(R.drawable.eye_opened);
                    mETPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    mIVEye.setImageResource(R.drawable.eye);
                    mETPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mIsHidden = !mIsHidden;
                mETPwd.postInvalidate();

                CharSequence text = mETPwd.getText();

                // Move the cursor to the end of the text.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable)text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        mProgress = (RoundCornerProgressBar)root.findViewById(R.id.progressConn);
        mProgress.setProgressColor(getActivity().getResources().getColor(R.color.green));
        mProgress.setProgressBackgroundColor(getActivity().getResources().getColor(R.color.white));
        mProgress.setRadius(1);
        // Each SETPROGRESS arg1, from 1 to CONNECTIONTIMEOUT, becomes one step of the bar.
        mProgress.setMax(CONNECTIONTIMEOUT);
        mProgress.setProgress(0);

        mLayoutPwd = (LinearLayout)root.findViewById(R.id.linearLayoutPwd);

        // Computed before the security checks, because it decides which controls each branch
        // shows.
        mIsNew = WifiUtil.isNewConnection(mWifiManager, mSsid, mBssid, mCapabilities);

        String cap = WifiUtil.getScanResultSecurity(mCapabilities);
        // Open networks need no password, so the change-password button is hidden. The password
        // layout keeps the visibility it has in the layout file.
        if (WifiUtil.isOpenNetwork(cap)) {
            mIsOpen = true;
            mBTChangePwd.setVisibility(View.GONE);
        } else {
            mIsOpen = false;
            // security index 3 is EAP
            if (WifiUtil.getSecurityIndex(mCapabilities) == 3) {
                mIsEap = true;
            }

            //// if not a new connection, show change
            //// password button
            //// if a new connection, show pwd edit layout
            if (mIsNew) {
                // A new EAP network cannot be joined from here. The dialog shows a hint, and
                // Connect opens the system picker instead.
                if (mIsEap) {
                    mBTChangePwd.setVisibility(View.GONE);
                    mLayoutPwd.setVisibility(View.GONE);

                    mLayoutProg.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    mTVResult.setVisibility(View.VISIBLE);
                    mTVResult.setText(getString(R.string.first_setting));
                } else {
                    mBTChangePwd.setVisibility(View.GONE);
                    mLayoutPwd.setVisibility(View.VISIBLE);
                }
            } else {
                // A saved network can connect without a password. psk stays null unless the user
                // presses Change password to reveal the field.
                mBTChangePwd.setVisibility(View.VISIBLE);
                mLayoutPwd.setVisibility(View.GONE);
            }
        }

        mBTForget = (Button)root.findViewById(R.id.btForget);
        // Forget is offered only for saved networks. For new ones the button keeps its layout
        // visibility and gets no listener.
        if (!mIsNew) {
            mBTForget.setVisibility(View.VISIBLE);
            mBTForget.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mBTConnect and mBTCancel are looked up further down, but this click can only
                    // fire after onCreateDialog returns, so both are set by then.
                    mBTForget.setText(getString(R.string.please_wait));
                    mBTConnect.setVisibility(View.INVISIBLE);
                    mBTCancel.setVisibility(View.INVISIBLE);
                    mBTForget.setEnabled(false);
                    mHandler.sendEmptyMessage(STARTFORGET);
                }
            });
        }

        mBTCancel = (Button)root.findViewById(R.id.btCancel);
        mBTConnect= (Button)root.findViewById(R.id.btConnect);
        mBTConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for open networks and for saved networks whose password field is
                // hidden, and is passed to doWifiConnect that way.
                String psk = null;

                if (!mWifiManager.isWifiEnabled()) {
                    Snackbar.make(v, getString(R.string.please_open_wifi), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                if (mIsEap && mIsNew) { /// a new EAP network is set up in the system Wi-Fi settings
                    Intent i = new Intent();
                    i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                    i.putExtra("extra_prefs_show_button_bar", true);
                    i.putExtra("extra_prefs_set_next_text", getString(R.string.finish));
                    i.putExtra("extra_prefs_set_back_text", getString(R.string.back));
                    i.putExtra("wifi_enable_next_on_connect", true);
                    startActivity(i);
                    dismiss();
                    return;
                }

                // An empty password is rejected only when the field is shown; a hidden field means
                // the saved credentials are used.
                if (!mIsOpen && mLayoutPwd.getVisibility() == View.VISIBLE) {
                    if (mETPwd.getText().toString().isEmpty()) {
                        Snackbar.make(mETPwd, getString(R.string.enter_valid_pwd), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (!mIsOpen && mLayoutPwd.getVisibility() == View.VISIBLE) {
                    psk = mETPwd.getText().toString();
                }

                // Hides the keyboard so it does not cover the progress area that replaces the
                // password field.
                InputMethodManager imm1 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(mETPwd.getWindowToken(), 0);

                // On success, the buttons lock and polling starts through STARTCONN. On failure,
                // the dialog shows the failure text and hides Connect, leaving Cancel to close it.
                if (WifiUtil.doWifiConnect(getActivity(), v, mWifiManager, mSsid, mBssid, mCapabilities, psk)) {
                    mBTConnect.setEnabled(false);
                    mBTConnect.setText(getString(R.string.please_wait));
                    mBTCancel.setVisibility(View.INVISIBLE);
                    // Hidden even when it was never made visible, so that no other action can
                    // start during polling.
                    mBTForget.setVisibility(View.INVISIBLE);
                    mHandler.sendEmptyMessage(STARTCONN);
                } else {
                    Log.e(TAG, "failed to doWifiConnect");
                    mLayoutPwd.setVisibility(View.GONE);
                    mLayoutProg.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mTVResult.setText(getString(R.string.fail_connect));
                    mTVResult.setVisibility(View.VISIBLE);
                    mBTConnect.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Same view as mBTCancel, looked up again to attach the dismiss listener.
        View v = root.findViewById(R.id.btCancel);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog gets only the custom view and no built-in buttons, so every action goes
        // through the listeners above.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);

        return builder.create();
    }

    private OnFragmentInteractionListener mListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a detached fragment does not call back into its former host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void updateConnectionStatus(int status);
    }

    /**
     * Forwards only while a listener is set; with none set, the status is dropped.
     */
    private void onUpdateConnectionStatus(int status) {
        if (mListener != null) {
            mListener.updateConnectionStatus(status);
        }
    }

    /**
     * Watches Wi-Fi broadcasts while the dialog is resumed and only ever posts ABORTCONN, which
     * makes the polling thread stop and report failure.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "NETWORK_STATE_CHANGED_ACTION --------");
                NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState nwState = nwInfo.getDetailedState();
                Log.e(TAG, "DetailedState " + nwState);

                // If the device connects to a different access point, for example another BSSID
                // with the same SSID, waiting further cannot succeed.
                if (nwState.equals(NetworkInfo.DetailedState.CONNECTED)) {
                    if ( (mWifiManager.getConnectionInfo() != null) &&
                         (mWifiManager.getConnectionInfo().getBSSID() != null) &&
                         (!mWifiManager.getConnectionInfo().getBSSID().equals(mBssid))){
                        mHandler.sendEmptyMessage(ABORTCONN);
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "WIFI_STATE_CHANGED_ACTION");
                // A missing state extra defaults to disabled, so such a broadcast also aborts the
                // polling.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED){
                    mHandler.sendEmptyMessage(ABORTCONN);
                }
            }
        }
    }
}
