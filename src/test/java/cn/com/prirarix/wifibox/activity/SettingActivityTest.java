/*
 * Checks the settings screen with Wi-Fi reported as connected through the ConnectivityManager
 * shadow. One test walks the rows in turn: the scan interval dialog survives a recreate and still
 * saves, the HTTP address is stored, the speed-test server shows after the lookup and a Wi-Fi
 * broadcast, and the language dialog toasts or finishes. The helpers find a row by its label text
 * and fetch a dialog from a fragment tag, and every tap is followed by a main-looper idle so
 * posted work runs before the checks.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.SpeedTestLookup;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.fragment.RefreshSettingFragment;
import cn.com.prirarix.wifibox.TestServer;

/** Settings (drawer "setting"): scan interval, HTTP test address, speed-test server and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final TestServer server = new TestServer();

    /**
     * Runs every task now due on the paused main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that holds the label. */
    static void clickRow(Activity a, int label) {
        // findViewsWithText matches views whose text contains the label, so the first hit is taken
        // and its parent, the row, gets the click; a label that is not found fails with an index
        // error.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    static Dialog dialog(Activity a, String tag) {
        // Works only for framework DialogFragments; a missing tag gives null and then a null
        // pointer.
        return ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void intervalHttpAddressServerAndLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi NetworkInfo, reused below as the extra of the state-change broadcast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup();
        SettingActivity s = controller.get();

        // The default interval before anything is chosen.
        assertEquals("5 s", ((TextView) s.findViewById(R.id.textView_refresh_interval)).getText().toString());
        clickRow(s, R.string.setting_refresh_interval);
        // the open interval dialog outlives a rotation and still saves under its key
        s = controller.recreate().get();
        // The recreated activity restores the dialog fragment under tag "PUBLIC", so it is fetched
        // from the new activity.
        idle();
        TextView interval = (TextView) s.findViewById(R.id.textView_refresh_interval);
        AlertDialog refresh = (AlertDialog) dialog(s, "PUBLIC");
        ListView list = (ListView) refresh.findViewById(R.id.listView);
        // The list has no laid-out children, so the row view is taken from the adapter; position 0
        // gives 3 s.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        refresh.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3 s", interval.getText().toString());
        // The value read back under "PUBLIC" is the number of seconds, 3.
        assertEquals(3, RefreshSettingFragment.LoadData(app, "PUBLIC"));

        clickRow(s, R.string.http_test_address_label);
        // The HTTP address dialog uses the same "PUBLIC" tag as the interval dialog.
        Dialog http = dialog(s, "PUBLIC");
        ((EditText) http.findViewById(R.id.editView_http)).setText("127.0.0.1/index.html");
        http.findViewById(R.id.button_ok).performClick();
        idle();
        assertEquals("127.0.0.1/index.html", ((TextView) s.findViewById(R.id.textView_http)).getText().toString());
        // The typed address is stored under "HTTPTEST_EN" exactly as entered, with no scheme
        // added.
        assertEquals("127.0.0.1/index.html", DefaultSaveData.readStringData(app, "HTTPTEST_EN"));

        // the server lookup started by the screen runs against the stand-in server; a Wi-Fi
        // connection broadcast refreshes the shown server
        for (int i = 0; i < 300 && SpeedTestLookup.getInstance().isIniting(); i++) {
            // Waits at most 300 × 50 ms, 15 s, while the lookup is still starting; each pass idles
            // the looper so its posted results are applied.
            Thread.sleep(50);
            idle();
        }
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi);
        // The broadcast with the connected info makes the screen refresh the server line, which
        // then contains a comma.
        app.sendBroadcast(connected);
        idle();
        assertTrue(((TextView) s.findViewById(R.id.textView_server)).getText().toString().contains(","));
        clickRow(s, R.string.speedtest_server);
        Intent list2 = shadowOf(s).getNextStartedActivity();
        assertEquals(SpeedTestServerListActivity.class.getName(), list2.getComponent().getClassName());
        // A length above 2 rules out an empty "[]" or "{}" server list.
        assertTrue(list2.getStringExtra("json").length() > 2);

        clickRow(s, R.string.language);
        // The language dialog is tagged with the activity's simple class name, not "PUBLIC".
        Dialog language = dialog(s, SettingActivity.class.getSimpleName());
        language.findViewById(R.id.textView_en).performClick();
        assertEquals(s.getString(R.string.en_now), ShadowToast.getTextOfLatestToast());
        language.findViewById(R.id.textView_zh).performClick();
        assertTrue(s.isFinishing());
        // Choosing Chinese finishes the screen with result code 1.
        assertEquals(1, shadowOf(s).getResultCode());
    }
}
