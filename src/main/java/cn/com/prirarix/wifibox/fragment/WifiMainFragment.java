/*
 * Shows the connected network's SSID and the stored last check for that SSID, and opens
 * WifiCheckActivity from the check button. onAttach keeps the context, onCreateView gets the
 * WifiManager and both text views, and refreshWiFiState fills them on each onResume and on each
 * updateWifiState call once the view exists. refreshWiFiState needs onCreateView to have run
 * first, since it uses mWifiManager and both text views.
 */
package cn.com.prirarix.wifibox.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.MainActivity;
import cn.com.prirarix.wifibox.activity.WifiCheckActivity;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;

/**
 * Wi-Fi tab: shows the current connection and the last check result for it, and starts the
 * one-key check. The host activity pushes connectivity changes through updateWifiState.
 */
public class WifiMainFragment extends Fragment implements MainActivity.updateWifiState {

    /**
     * Set in onAttach and used for the Wi-Fi service, the stored-result lookup and the check
     * activity's intent.
     */
    private Context mContext;
    private WifiManager mWifiManager;
    private TextView mTvSsid;
    private TextView mTvLastCheck;

    public static WifiMainFragment newInstance() {
        WifiMainFragment fragment = new WifiMainFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the application context, so the manager is not tied to the attached activity.
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        View rootView = inflater.inflate(R.layout.fragment_wifi_main, container, false);
        mTvSsid = (TextView) rootView.findViewById(R.id.textView_ssid);
        mTvLastCheck = (TextView) rootView.findViewById(R.id.textView_last_check);

        rootView.findViewById(R.id.button_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WifiCheckActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection is read again each time the tab returns, so a result stored while the
        // fragment was paused shows up.
        refreshWiFiState();
    }

    private void refreshWiFiState() {
        if (CommonUtil.checkWifiAvailable(mContext)) {
            // getSSID returns the name wrapped in double quotes when it is valid UTF-8; the
            // stripped name is both shown and used as the key for the stored result.
            String ssid = WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            mTvSsid.setText(ssid);
            // A new WifiCheckInfoCommit is made on each refresh; a null result means nothing is
            // stored for this SSID.
            WifiCheckResult result = new WifiCheckInfoCommit(mContext).getInfoBySsid(ssid);
            if (result != null) {
                // The overall result is passed first and the check time second, so the
                // placeholders in last_check_result must follow that order.
                mTvLastCheck.setText(getString(R.string.last_check_result, result.getOverall(), result.getCheckTime()));
            } else {
                mTvLastCheck.setText(getString(R.string.no_check_result));
            }
        } else {
            mTvSsid.setText(getString(R.string.please_connect_wifi));
            // Cleared so a result for the previously connected network does not stay on screen.
            mTvLastCheck.setText("");
        }
    }

    @Override
    public void updateWifiState() {
        // Called by the host activity when connectivity changes; the view may not exist yet.
        if (getView() != null) {
            refreshWiFiState();
        }
    }
}
