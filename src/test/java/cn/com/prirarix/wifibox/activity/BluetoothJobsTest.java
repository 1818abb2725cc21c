/*
 * Exercises the app's Bluetooth LE screens under Robolectric, with shadow adapters, scanners and
 * GATT connections playing the device side. setUp grants the permissions, switches BLE, GPS and
 * the adapter on, gives the media player a fixed sound length and pauses frame callbacks, so time
 * moves only when a test idles the main looper. The scan test feeds results into the scanner
 * callback and checks the device list, the radar icons and the screens they open. The detail tests
 * bind a real BluetoothLeService, give the GATT a UART-like service, and check the bytes written
 * for commands and keys, the log that answers reach, and the saved and shared log file.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.bluetooth.BluetoothLeService;
import cn.com.prirarix.wifibox.common.FileOperationUtil;

/** Bluetooth console: scan lists and draws the APs; a connected AP answers typed and saved commands; the log is saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    /**
     * The one AP address; its last two bytes, EE:01, show up in the list and radar labels.
     */
    private static final String AP = "AA:BB:CC:DD:EE:01";
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting location, scan and connect permissions up front lets the activities go on
        // without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // BLE is reported as supported here; phoneWithoutBleClosesTheScan turns it off again for
        // its own case.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The adapter is switched on so the screens can scan and connect at once.
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // the radar beep: any sound the player is given lasts 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // the radar and the spinners turn for ever: frames only run when the clock moves
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Builds a scan result for a named device at the given RSSI; the same address gives the same
     * BluetoothDevice, so repeated results refer to one device.
     */
    private ScanResult seen(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), rssi, 0);
    }

    @Test
    public void scanListsDevicesAndRadarShowsTheAps() {
        BluetoothActivityFirst first = Robolectric.buildActivity(BluetoothActivityFirst.class,
                new Intent(app, BluetoothActivityFirst.class)).setup().get();
        first.findViewById(R.id.btn_bluetooth).performClick();
        // The first screen's button must start the scan screen, and its intent is reused to build
        // BluetoothActivity.
        Intent toScan = shadowOf(first).getNextStartedActivity();
        BluetoothActivity a = Robolectric.buildActivity(BluetoothActivity.class, toScan).setup().get();

        // The activity starts a scan when it is set up; the first registered callback is taken and
        // fed results by hand.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen("AA:BB:CC:DD:EE:02", "Phone", -40));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen(AP, "RG-IWT911", -60));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen(AP, "RG-IWT911", -55));   // seen again: refreshed, not added

        ListView list = (ListView) a.findViewById(R.id.listView);
        // Three results give two rows, because the repeated AP updates its row in place.
        assertEquals(2, list.getAdapter().getCount());
        // the AP goes first, ahead of the stronger phone
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name);
        TextView rssi = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_rssi);
        // The list label is the name followed by the address's last two bytes, so
        // AA:BB:CC:DD:EE:01 gives EE:01, and the RSSI shown is the latest, -55.
        assertEquals("RG-IWT911(EE:01)", name.getText().toString());
        assertEquals("-55dBm", rssi.getText().toString());

        // only the AP gets a radar icon
        RelativeLayout radar = (RelativeLayout) a.findViewById(R.id.rl_bluetooth_addview);
        // The radar holds one child for the AP alone, and its label ends with -60, the RSSI of the
        // first sighting rather than the refreshed -55.
        assertEquals(1, radar.getChildCount());
        assertEquals("AP630(EE:01)(-60)", ((TextView) radar.getChildAt(0).findViewById(R.id.tv_ap_name)).getText().toString());
        // The found-count text is built from has_found_for, the count 1, device_unit and ":)".
        assertEquals(a.getString(R.string.has_found_for) + "1" + a.getString(R.string.device_unit) + ":)",
                ((TextView) a.findViewById(R.id.tv_equipment)).getText().toString());

        a.findViewById(R.id.textView_status).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(CantFindAPActivity.class.getName(), help.getComponent().getClassName());
        // Building CantFindAPActivity from the started intent checks that the help screen sets up
        // without error.
        Robolectric.buildActivity(CantFindAPActivity.class, help).setup();

        // Tapping the radar icon must open the detail screen with the AP's address under
        // EXTRAS_DEVICE_ADDRESS.
        radar.getChildAt(0).findViewById(R.id.iv).performClick();
        Intent toDetail = shadowOf(a).getNextStartedActivity();
        assertEquals(BluetoothDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(AP, toDetail.getStringExtra(BluetoothDetailActivity.EXTRAS_DEVICE_ADDRESS));
    }

    @Test
    public void phoneWithoutBleClosesTheScan() {
        // With BLE reported missing, create() alone is enough: the activity must toast
        // ble_not_supported and finish.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BluetoothActivity a = Robolectric.buildActivity(BluetoothActivity.class,
                new Intent(app, BluetoothActivity.class)).create().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsGoToTheApAndTheLogIsSavedAndShared() throws Exception {
        // The service is set up by Robolectric and its binder registered for that component, so
        // the activity's bindService receives this instance.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        // the AP's UART service: commands are written to tx, answers are notified on rx
        BluetoothGattService uart = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristics get random UUIDs, so the test relies on the activity finding tx and
        // rx without fixed ids.
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        uart.addCharacteristic(tx);
        uart.addCharacteristic(rx);

        Intent intent = new Intent(app, BluetoothDetailActivity.class);
        intent.putExtra("DEVICE_NAME", "RG-IWT911");
        intent.putExtra("DEVICE_ADDRESS", AP);
        BluetoothDetailActivity a = Robolectric.buildActivity(BluetoothDetailActivity.class, intent).setup().get();
        // Idling lets the binding and the connection request run, so a GATT exists for the AP
        // below.
        idle();

        // getBluetoothGatts().get(0) is the connection the activity opened to the AP.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(AP)).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(uart);
        // The service is added before notifyConnection so discovery finds it once connected;
        // fl_bluetooth must then be gone.
        shadowOf(gatt).notifyConnection(AP);
        idle();
        assertEquals(android.view.View.GONE, a.findViewById(R.id.fl_bluetooth).getVisibility());
        // After connecting, the activity's latest write is a lone carriage return, and each
        // command below ends with one as well.
        assertEquals("\r", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));

        // typed command
        EditText input = (EditText) a.findViewById(R.id.editText);
        input.setText("show clock");
        a.findViewById(R.id.textView_send).performClick();
        assertEquals("show clock\r", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));
        idle();
        // The input is checked after idling, once the work posted by the send has run.
        assertEquals("", input.getText().toString());

        // saved command: the "Version" tile fills the input
        GridView grid = (GridView) a.findViewById(R.id.gridView_button);
        // The tile is found by its tv_command text; if none matches check_version, pos stays -1
        // and getView below fails.
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (a.getString(R.string.check_version).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("tv_command"))) {
                pos = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        assertEquals("show version", input.getText().toString());
        a.findViewById(R.id.textView_send).performClick();
        assertEquals("show version\r", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));

        // the AP answers
        rx.setValue("Version 11.9\r\n");
        // Calling the GATT callback's onCharacteristicChanged with rx delivers the answer as a
        // notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
        TextView log = (TextView) a.findViewById(R.id.textView);
        // The answer may reach the log through another thread, so the loop sleeps and idles up to
        // 300 times, about 3 s of wall time, until the text appears.
        for (int i = 0; i < 300 && !log.getText().toString().contains("Version 11.9"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(log.getText().toString().contains("Version 11.9"));

        // save and share the log
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Exactly one file must be saved, and the shared URI must end with that file's encoded
        // name and its text must hold the answer.
        File[] saved = new File(FileOperationUtil.getTxtDirectoryBluetooth()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(shared.toString().endsWith(Uri.encode(saved[0].getName())));
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("Version 11.9"));
        a.finish();
    }

    @Test
    public void keysBeforeTheServicesAndLeftPastAShortLogDoNotCrash() {
        // Checks that key presses made before services are discovered, and left presses on an
        // empty log, neither throw nor move the cursor below zero.
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        Intent intent = new Intent(app, BluetoothDetailActivity.class);
        intent.putExtra("DEVICE_NAME", "RG-IWT911");
        intent.putExtra("DEVICE_ADDRESS", AP);
        BluetoothDetailActivity a = Robolectric.buildActivity(BluetoothDetailActivity.class, intent).setup().get();
        idle();
        // services not discovered yet: the key buttons send nothing
        a.onCPU(null);
        a.onESC(null);

        BluetoothGattService uart = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        uart.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(AP)).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(uart);
        shadowOf(gatt).notifyConnection(AP);
        idle();
        // the log is still empty: more left presses than characters keep the cursor at its start
        for (int i = 0; i < 3; i++) {
            a.onLeft(null);
        }
        // Each left press writes the same sequence, so the latest write equals it, and the log's
        // selection start stays at 0 rather than going negative.
        assertEquals("\33[D", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));
        assertEquals(0, ((TextView) a.findViewById(R.id.textView)).getSelectionStart());
        a.finish();
    }

    /**
     * Moves the main looper clock 20 ms; with frames paused, this step is what runs posted and
     * delayed work and lets the animations advance.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
