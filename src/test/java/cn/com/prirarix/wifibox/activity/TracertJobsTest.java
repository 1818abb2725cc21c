/*
 * Covers the trace-route screens. CommonAddressActivitytracert is opened with type, label and
 * target-class extras and hands a typed or saved address to TracertDetailActivity.
 * TracertDetailActivity writes hops into tv_tracertres until a done or stop string appears. One
 * test traces loopback with a LocalServer URL in the wifibox.server system property, shares the
 * result and reopens it from TracertHistoryActivity. Another traces an invalid address until it
 * stops. A third checks the isLANIp ranges, and a fourth adds, picks and deletes a saved address.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.customview.CommonAddressWrapLayout;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.entity.CommonAddress;
import cn.com.prirarix.wifibox.entity.CommonAddressDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trace route, its history, and the saved addresses screen, started as the toolbox tile starts them. */
@RunWith(RobolectricTestRunner.class)
public class TracertJobsTest {

    /**
     * Robolectric's application, from which the Wi-Fi service and the DAO session are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Wi-Fi on with a DHCP lease, as the trace screen reads the gateway from it. */
    private void wifiConnected() {
        // The trace screen reads the gateway from this lease, so it is set before any trace screen
        // is built.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private CommonAddressActivitytracert startAddresses() {
        Intent intent = new Intent(app, CommonAddressActivitytracert.class);
        // The type travels as the enum ordinal, and "class" names the activity that goto starts.
        intent.putExtra("type", CommonAddress.TYPES.TYPE_TRACE_RT.ordinal());
        intent.putExtra("label", app.getString(R.string.tool_tracert));
        intent.putExtra("class", TracertDetailActivity.class.getName());
        return Robolectric.buildActivity(CommonAddressActivitytracert.class, intent).setup().get();
    }

    /** Starts the trace screen as its caller does and waits up to 20 s for the text {@code endId} in its output. */
    private static TracertDetailActivity traceUntil(Intent go, final int endId) throws Exception {
        // The trace runs off the main thread and posts its lines to the main looper. idleUntil
        // keeps that looper running for up to 20 000 ms until the end string shows.
        final TracertDetailActivity trace = Robolectric.buildActivity(TracertDetailActivity.class, go).setup().get();
        final TextView out = (TextView) trace.findViewById(R.id.tv_tracertres);
        PingJobsTest.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return out.getText().toString().contains(trace.getString(endId));
            }
        }, 20000);
        return trace;
    }

    @Test
    public void tracesLocalhostSavesAndReopensFromHistory() throws Exception {
        LocalServer server = new LocalServer(0);
        server.start();
        // Set before the activities start so they pick up the local server; cleared in finally so
        // later tests do not inherit it.
        System.setProperty("wifibox.server", server.url());
        try {
            wifiConnected();
            CommonAddressActivitytracert addresses = startAddresses();
            ((EditText) addresses.findViewById(R.id.et_address)).setText("127.0.0.1");
            addresses.findViewById(R.id.button_goto).performClick();
            Intent go = shadowOf(addresses).getNextStartedActivity();
            // goto passes the typed address under the "address" extra.
            assertEquals("127.0.0.1", go.getStringExtra("address"));

            TracertDetailActivity trace = traceUntil(go, R.string.track_done);
            String result = ((TextView) trace.findViewById(R.id.tv_tracertres)).getText().toString();
            assertTrue(result, result.contains(trace.getString(R.string.track_done)));
            assertTrue(result.contains("[127.0.0.1]"));
            assertTrue(result.matches("(?s).*1\\t\\t\\d+ms\\t\\t\\d+ms\\t\\t\\d+ms\\t\\t127\\.0\\.0\\.1.*"));

            WifiCheckTestSupport.forgetFileProviderRoots();
            // The history checked next has exactly one entry, the trace just shared.
            shadowOf(trace).clickMenuItem(R.id.action_share);
            shadowOf(addresses).clickMenuItem(R.id.action_history);
            TracertHistoryActivity history = Robolectric.buildActivity(TracertHistoryActivity.class,
                    shadowOf(addresses).getNextStartedActivity()).setup().get();
            ListView list = (ListView) history.findViewById(R.id.listview_history);
            assertEquals(1, list.getAdapter().getCount());
            // Clicking the entry starts a detail screen that must show the saved output, done
            // string included.
            list.performItemClick(null, 0, 0);
            TracertDetailActivity saved = Robolectric.buildActivity(TracertDetailActivity.class,
                    shadowOf(history).getNextStartedActivity()).setup().get();
            assertTrue(((TextView) saved.findViewById(R.id.tv_tracertres)).getText().toString()
                    .contains(trace.getString(R.string.track_done)));
        } finally {
            // Runs even when an assertion fails, so the property and server never leak into other
            // tests.
            System.clearProperty("wifibox.server");
            server.stop();
        }
    }

    @Test
    public void hopsThatTimeOutAreShownUntilTheTraceStops() throws Exception {
        wifiConnected();
        TracertDetailActivity trace = traceUntil(
                new Intent(app, TracertDetailActivity.class).putExtra("address", "127.0.0.300"), R.string.track_stop);
        String result = ((TextView) trace.findViewById(R.id.tv_tracertres)).getText().toString();
        assertTrue(result, result.contains(trace.getString(R.string.track_stop)));
        assertTrue(result.contains(trace.getString(R.string.request_timeout)));
    }

    @Test
    public void lanAddressRule() {
        wifiConnected();
        TracertDetailActivity t = Robolectric.buildActivity(TracertDetailActivity.class).setup().get();
        // The private ranges count as LAN: 10.x, 172.16–172.31 and 192.168.x. Their neighbours
        // 172.15, 172.32 and 192.169 do not, and neither does loopback.
        assertTrue(t.isLANIp("10.1.2.3") && t.isLANIp("172.16.0.1") && t.isLANIp("172.31.9.9") && t.isLANIp("192.168.1.1"));
        assertFalse(t.isLANIp("172.32.0.1") || t.isLANIp("172.15.0.1") || t.isLANIp("127.0.0.1") || t.isLANIp("192.169.0.1"));
    }

    @Test
    public void savedAddressesAddPickDelete() {
        CommonAddressActivitytracert addresses = startAddresses();
        // With no saved addresses, the layout holds only the empty hint and the add button. The
        // last child is the add button, and its first child is clicked.
        CommonAddressWrapLayout marks = (CommonAddressWrapLayout) addresses.findViewById(R.id.wl_commonly_use);
        // children: empty hint, add button
        ((ViewGroup) marks.getChildAt(marks.getChildCount() - 1)).getChildAt(0).performClick();
        // Idling lets the add dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("Loopback");
        ((EditText) add.findViewById(R.id.et_ip)).setText("127.0.0.1");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A saved mark comes before the hint and button, so child 0 is the mark and its first
        // child is the label.
        TextView mark = (TextView) ((ViewGroup) marks.getChildAt(0)).getChildAt(0);
        assertEquals("Loopback", mark.getText().toString());
        mark.performClick();
        // Picking a mark starts the trace with its IP and records it in history, giving two rows
        // there.
        assertEquals("127.0.0.1", shadowOf(addresses).getNextStartedActivity().getStringExtra("address"));
        LinearLayout history = (LinearLayout) addresses.findViewById(R.id.ll_history);
        assertEquals(2, history.getChildCount());               // the address and "clear history"

        // A long click reveals the mark's delete control as its second child. Deleting it leaves
        // only the hint and button and removes the row from the database.
        mark.performLongClick();
        ((ViewGroup) marks.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(2, marks.getChildCount());                 // empty hint and add button again
        assertEquals(0, ((App) app).getDaoSession().getCommonAddressDao()
                .queryBuilder().where(CommonAddressDao.Properties.Type.eq(0)).list().size());
    }
}
