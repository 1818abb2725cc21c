/*
 * Drives the Telnet console against a local TelnetDevice that emulates one AC with three APs and
 * pages its output every 3 lines. The flow goes from the home tile to the address list to
 * TelnetDetailActivity, each screen built from the intent the previous one started. The device's
 * Username:/Password: prompts are answered through the input field and send control. A paged
 * command must then arrive whole without "--More--", and sharing must leave exactly one transcript
 * file. A second test feeds TelnetIOUtil.readWrite a remote stream whose read always throws.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.TelnetIOUtil;
import cn.com.prirarix.wifibox.customview.MohooEditText;
import localserver.TelnetDevice;

/** Telnet from the Telnet/SSH tile to a local AC console: log in, run a paged command, share the transcript. */
@RunWith(RobolectricTestRunner.class)
public class TelnetTerminalTest {

    /**
     * Created in startDevice and stopped in stopDevice, so each test gets its own listener.
     */
    private TelnetDevice device;

    @Before
    public void startDevice() throws Exception {
        // Port 0 lets device.port() report the real port. pageLines(3) makes the AP summary longer
        // than one page, so AP-103 appears only if the console answers the pager.
        device = new TelnetDevice(0, "admin", "pw1", "en1", "AC-Lab", "5869.6c00.0001", "WS6008", "AC_1.0")
                .addAp("AP-101", "192.0.2.11", "5869.6c11.0001", "Run", "S1", "AP_1.0", "AP720")
                .addAp("AP-102", "192.0.2.12", "5869.6c11.0002", "Run", "S2", "AP_1.0", "AP720")
                .addAp("AP-103", "192.0.2.13", "5869.6c11.0003", "Quit", "S3", "AP_1.0", "AP720")
                .pageLines(3);
        device.start();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", WifiCheckTestSupport.runUntil(condition, 10000));
    }

    @Test
    public void telnetSessionAnswersThePagerAndSharesTheTranscript() throws Exception {
        telnetAndSSHActivity home = Robolectric.buildActivity(telnetAndSSHActivity.class).setup().get();
        // The telnet button starts CommonAddressActivity; that intent is replayed to build it, and
        // its goto button in turn starts the detail screen.
        home.findViewById(R.id.btn_telnet).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        CommonAddressActivity addresses = Robolectric.buildActivity(CommonAddressActivity.class, list).setup().get();
        ((EditText) addresses.findViewById(R.id.et_address)).setText("127.0.0.1");
        ((EditText) addresses.findViewById(R.id.et_port)).setText(String.valueOf(device.port()));
        addresses.findViewById(R.id.button_goto).performClick();
        Intent detail = shadowOf(addresses).getNextStartedActivity();
        assertEquals(TelnetDetailActivity.class.getName(), detail.getComponent().getClassName());

        ActivityController<TelnetDetailActivity> controller = Robolectric.buildActivity(TelnetDetailActivity.class, detail).setup();
        TelnetDetailActivity telnet = controller.get();
        final MohooEditText screen = (MohooEditText) telnet.findViewById(R.id.mh_et);
        EditText input = (EditText) telnet.findViewById(R.id.editText);
        View send = telnet.findViewById(R.id.textView_send);

        // Device output arrives on another thread, so each prompt is awaited by polling the
        // screen's text.
        waitFor(() -> screen.getText().toString().endsWith("Username:"));
        input.setText("admin");
        // The send control is expected to be visible once the field holds text.
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        waitFor(() -> screen.getText().toString().endsWith("Password:"));
        input.setText("pw1");
        send.performClick();
        waitFor(() -> screen.getText().toString().endsWith("AC-Lab>"));
        // After a successful send the input field is cleared.
        assertEquals("", input.getText().toString());

        input.setText("show ap-config sum");
        send.performClick();
        // Waits for both the prompt and the last AP, so the whole paged output has arrived and not
        // just the first page.
        waitFor(() -> screen.getText().toString().endsWith("AC-Lab>") && screen.getText().toString().contains("AP-103"));
        String shown = screen.getText().toString();
        // The pager prompt must be consumed by the console rather than left in the displayed text.
        assertFalse(shown.contains("--More--"));
        assertTrue(shown.contains("AP-101             192.0.2.11"));

        shadowOf(telnet).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(telnet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File[] files = new File(FileOperationUtil.getTxtDirectoryTelnet()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("tel_127.0.0.1"));
        String transcript = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(transcript.contains("show ap-config sum") && transcript.contains("AP-103"));
        controller.destroy();
    }

    /** A read error on the remote side ends the console's copy loop and the session, not the app. */
    @Test
    public void remoteReadErrorEndsTheSession() throws Exception {
        // Every read throws, the way a reset connection does.
        java.io.InputStream failing = new java.io.InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("connection reset");
            }
        };
        java.io.ByteArrayOutputStream local = new java.io.ByteArrayOutputStream();
        // The remote input fails on the first read and the local input is empty. readWrite must
        // return without the exception escaping, and must copy nothing to the local output.
        TelnetIOUtil.readWrite(failing, new java.io.ByteArrayOutputStream(), new java.io.ByteArrayInputStream(new byte[0]), local);
        assertEquals(0, local.size());
    }
}
