/*
 * Exercises the single-AP locator screen, started with the extras the AP finder passes for one
 * WPA2 network. It covers the live signal reading and graph, the connect dialog's join and forget
 * paths, and the dialog's life across recreation and backgrounding. A WifiManager shadow keeps
 * scan results unchanged unless a test sets them and sends the broadcast itself, so each reading
 * change comes from the test. connectTo swaps the connection info the screen sees, and that
 * controls whether the dialog's wait for association can end.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.customview.LineGraphicView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** J7 and J8: locating one AP from the AP finder, then connecting to it and forgetting it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindApLocationActivityTest.ShadowScanByTestWifiManager.class)
public class FindApLocationActivityTest {
    /**
     * The BSSID the screen is opened for, and the one the association waits compare against.
     */
    private static final String BSSID = "00:03:93:00:00:0a";

    /** The screen asks for a scan after each refresh; here a scan result arrives only when the test sends one. */
    @Implements(WifiManager.class)
    public static class ShadowScanByTestWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean startScan() {
            // Only reports success, so the stored scan results stay as the test last set them.
            return true;
        }
    }

    private static Dialog openConnectionDialog(FindApLocationActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_connect);
        // Lets the dialog fragment's show transaction commit, so the tag lookup below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(FindApLocationActivity.TAG)).getDialog();
    }

    /** The AP finder's screen for the WPA2 network "Cafe", as FindApActivity's row click opens it. */
    private static Intent cafe(Application app) {
        // The WPA2 capabilities string is what makes the dialog ask for a password.
        Bundle bundle = new Bundle();
        bundle.putString("ssid", "Cafe");
        bundle.putString("bssid", BSSID);
        bundle.putInt("signal", -60);
        bundle.putString("capabilities", "[WPA2-PSK-CCMP][ESS]");
        return new Intent(app, FindApLocationActivity.class).putExtras(bundle);
    }

    private static void connectTo(WifiManager wm, String bssid) {
        // Builds an associated state at this BSSID and sets it as the manager's current
        // connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
    }

    @Test
    public void followsTheRssiThenConnectsAndForgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One scan result on 2437 MHz, which is 2.4 GHz channel (2437 - 2407) / 5 = 6, the value
        // the channel label checks below.
        WifiCheckTestSupport.connect(app, Arrays.asList(WifiCheckTestSupport.scan("Cafe", BSSID, 2437, -60)));
        final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        FindApLocationActivity activity = Robolectric.buildActivity(FindApLocationActivity.class, cafe(app)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-60", ((TextView) activity.findViewById(R.id.tv_rssi)).getText().toString());
        assertEquals("CH.6", ((TextView) activity.findViewById(R.id.tv_channel)).getText().toString());

        // a new scan moves the gauge reading and adds a point to the graph
        shadowOf(wm).setScanResults(Arrays.asList(WifiCheckTestSupport.scan("Cafe", BSSID, 2437, -45)));
        // Only the signal changes between the two scans, from -60 to -45, so both the text and the
        // graph's newest point must follow it.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-45", ((TextView) activity.findViewById(R.id.tv_rssi)).getText().toString());
        // The newest sample is last in the graph's raw list.
        List<Integer> graph = ((LineGraphicView) activity.findViewById(R.id.lineGraphicView)).getyRawData();
        assertEquals(Integer.valueOf(-45), graph.get(graph.size() - 1));

        // a new WPA2 network asks for the password, saves it and waits for association with this BSSID
        final Dialog connect = openConnectionDialog(activity);
        ((EditText) connect.findViewById(R.id.editTextPwd)).setText("secret123");
        // Associated at Cafe's BSSID before the click, so the wait that follows the click finds a
        // matching connection.
        connectTo(wm, BSSID);
        connect.findViewById(R.id.btConnect).performClick();
        final TextView result = (TextView) connect.findViewById(R.id.tvResult);
        // Polls for up to 5000 ms for the success string in the dialog's result line.
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.connect_success).equals(result.getText().toString());
            }
        }, 5000));
        List<WifiConfiguration> saved = wm.getConfiguredNetworks();
        // Android keeps both the SSID and the passphrase inside double quotes, hence the escaped
        // quotes in the expected values.
        assertEquals("\"Cafe\"", saved.get(0).SSID);
        assertEquals("\"secret123\"", saved.get(0).preSharedKey);

        // a saved network offers Forget, which removes it
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !connect.isShowing();
            }
        }, 5000));
        // The first dialog must have closed by itself after success, because Forget needs a fresh
        // dialog. The connection is also moved off Cafe, and what is checked is only that Forget
        // shows for the saved network.
        connectTo(wm, WifiCheckTestSupport.BSSID);
        final Dialog forget = openConnectionDialog(activity);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.btForget).getVisibility());
        forget.findViewById(R.id.btForget).performClick();
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only once the config list is empty and the dialog is gone as well.
                return wm.getConfiguredNetworks().isEmpty() && !forget.isShowing();
            }
        }, 5000));

        // with Wi-Fi off, connect only says so
        wm.setWifiEnabled(false);
        // Nothing is asserted: this step passes as long as the menu click throws nothing with
        // Wi-Fi off.
        shadowOf(activity).clickMenuItem(R.id.action_connect);
        // This class has no cleanup hook, so the screen is finished inside the test.
        activity.finish();
    }

    /** The connection dialog outlives a rotation while it waits, and closes after the app has gone to the background. */
    @Test
    public void connectionDialogOutlivesRotationAndClosesInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiCheckTestSupport.connect(app, Arrays.asList(WifiCheckTestSupport.scan("Cafe", BSSID, 2437, -60)));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The controller is kept so the test can recreate, pause and stop this same activity.
        ActivityController<FindApLocationActivity> controller = Robolectric.buildActivity(FindApLocationActivity.class, cafe(app)).setup();
        Dialog connect = openConnectionDialog(controller.get());
        ((EditText) connect.findViewById(R.id.editTextPwd)).setText("secret123");
        connect.findViewById(R.id.btConnect).performClick();   // waits: the phone is still on another AP
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation replaces the activity with one built from saved state. The dialog fragment
        // comes back under the same tag, with its SSID restored.
        final FindApLocationActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(FindApLocationActivity.TAG)).getDialog();
        assertEquals("Cafe", ((TextView) again.findViewById(R.id.tvSsid)).getText().toString());
        // the first dialog's wait ends on association and reports to a fragment that has left
        connectTo(wm, BSSID);
        // The condition is always false, so this only spends 2500 ms in the polling loop. That
        // gives the first dialog's wait time to end after the association above; its outcome is
        // not asserted.
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return false; }
        }, 2500);

        ((EditText) again.findViewById(R.id.editTextPwd)).setText("secret123");
        // A second connect from the restored dialog. Pause, state save and stop then put the
        // activity in the background while that wait runs.
        again.findViewById(R.id.btConnect).performClick();
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Passes once the fragment manager no longer holds the dialog under the tag.
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return activity.getFragmentManager().findFragmentByTag(FindApLocationActivity.TAG) == null; }
        }, 5000));
    }
}
