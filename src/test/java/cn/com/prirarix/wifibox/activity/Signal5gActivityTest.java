/*
 * Tests the cellular signal viewer with Robolectric telephony and location shadows: one SIM in
 * slot 0, one registered LTE cell, a GPS fix, and signal reports on the activity's slot-1 manager.
 * Three one-second looper steps drive per-second updates, and the first test then reads the cell
 * and card tables, metrics, chart, SQLite rows in table sim, the shared status JSON and the
 * exported CSV. It ends by calling showData directly to cover an empty tick and an RSSI series
 * broken by a null. The second test calls MyPhoneStateListener.updateLineChartList alone to check
 * one update on each series.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.database.Signal5gDBHelper;
import cn.com.prirarix.wifibox.entity.CellInfo;
import cn.com.prirarix.wifibox.entity.PhoneInfo;
import cn.com.prirarix.wifibox.signal5g.MyPhoneStateListener;
import cn.com.prirarix.wifibox.utils.LocationUtil;

/** Cellular viewer: the SIM in slot 1 on an LTE cell gives readings, band decoding, chart, per-second rows and a CSV. */
@RunWith(RobolectricTestRunner.class)
public class Signal5gActivityTest {

    /**
     * State is shared through the activity's slot-1 TelephonyManager, its view1 tree and the
     * database the per-second updates fill.
     */
    @Test
    public void showsServingLteCellKeepsRowsAndExportsCsv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 is marked ready and the single subscription sits in slot index 0.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0)
                .setIccId("89860000192000000000").setCarrierName("CMCC").buildSubscriptionInfo();
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sm).setActiveSubscriptionInfos(sim);
        shadowOf(sm).setAllSubscriptionInfos(sim);
        // One registered LTE cell with ECI 26633227, PCI 101, TAC 4660, EARFCN 1300 and 20 MHz
        // bandwidth, which the cell table decodes below.
        shadowOf(tm).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(26633227).setPci(101).setTac(4660)
                        .setEarfcn(1300).setBandwidth(20000).build()).build()));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is enabled and a fix at 30.25, 120.17 is supplied, so the rows and CSV can
        // carry a position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        Signal5gActivity a = Robolectric.buildActivity(Signal5gActivity.class, new Intent(app, Signal5gActivity.class)).setup().get();
        // the modem of slot 1: China Mobile on LTE
        TelephonyManager slot1 = a.phoneManager1;
        shadowOf(slot1).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(slot1).setNetworkOperator("46000");
        shadowOf(slot1).setSimOperatorName("CMCC");
        // The LTE part takes rssi -70, rsrp -95, rsrq -11, rssnr 12, cqi 10 and timing advance 1;
        // rsrp shows as RSRP -95 and rssnr as SINR 12.0.
        SignalStrength signal = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-70, -95, -11, 12, 10, 1), new CellSignalStrengthNr());
        shadowOf(slot1).setSignalStrength(signal);   // first report: asks for the position
        shadowOf(slot1).setSignalStrength(signal);   // then the readings
        // Each one-second step lets the per-second update run once, giving at least three rows and
        // chart points.
        for (int s = 0; s < 3; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // By the 3GPP band 3 rules, EARFCN 1300 gives downlink 1805 + 0.1 × (1300 − 1200) = 1815
        // MHz and uplink EARFCN 1300 + 18000 = 19300, i.e. 1720 MHz; ECI 26633227 is 104036 × 256
        // + 11.
        String cell = texts(a.view1.findViewById(R.id.tlCell));
        assertTrue(cell, cell.contains("EARFCN|1300/19300|"));
        assertTrue(cell, cell.contains("FREQ|1815/1720 MHz|"));
        assertTrue(cell, cell.contains("BAND|3 FDD|"));
        assertTrue(cell, cell.contains("ECI|26633227(104036-11)|"));
        String card = texts(a.view1.findViewById(R.id.tlCardSlot));
        // The card table shows operator, region and a year worked out from the SIM's data.
        assertTrue(card, card.contains("中国移动 广东 2020"));
        String metrics = texts(a.view1.findViewById(R.id.warpLinearLayout));
        assertTrue(metrics, metrics.contains("RSRP\n-95|") && metrics.contains("SINR\n12.0|"));
        LineChart chart = (LineChart) a.view1.findViewById(R.id.lineChart);
        // The chart keeps 61 x-axis labels however many seconds have passed.
        assertEquals(61, chart.getData().getXValCount());
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() >= 3);

        SQLiteDatabase db = new Signal5gDBHelper(app).getReadableDatabase();
        // Rows are kept per slot; slot_sn "0" is the SIM in slot 0.
        Cursor rows = db.rawQuery("select RSRP, EARFCN, TYPE from sim where slot_sn = ?", new String[]{"0"});
        assertTrue(rows.getCount() >= 3);
        // The last row holds the latest reading, so its RSRP is -95 and its EARFCN is kept as
        // text.
        rows.moveToLast();
        assertEquals(-95, rows.getInt(0));
        assertEquals("1300", rows.getString(1));
        assertEquals("LTE", rows.getString(2));
        rows.close();
        db.close();

        a.view1.findViewById(R.id.exportCurrentStatus).performClick();
        Intent status = shadowOf(a).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so the JSON text is read from the inner
        // intent.
        String shared = ((Intent) status.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("\"earfcn\":1300") && shared.contains("\"iccid\":\"89860000192000000000\""));

        a.view1.findViewById(R.id.exportSaveData).performClick();
        Intent chooser = null;
        // The export finishes off the main thread; the loop waits up to 300 × 10 ms, 3 s, idling
        // the looper each pass until the chooser starts.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // Files go into a per-day folder under the app's external files dir, with one CSV for slot
        // 0.
        File[] days = app.getExternalFilesDir("").listFiles();
        File csv = days[0].listFiles()[0];
        assertTrue(csv.getName(), csv.getName().matches("Cellular \\d{8} \\d{6} SLOT0\\.CSV"));
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\n");
        assertTrue(lines[0].startsWith("TIME,LATITUDE,LONGITUD,TYPE,"));
        // A header plus at least the three rows written during the steps.
        assertTrue(lines.length >= 4);
        assertTrue(lines[1], lines[1].contains(",LTE,") && lines[1].contains(",1300,"));

        // a tick without phone info does not crash; a run ended by a gap is drawn once
        Map<String, Object> tick = new HashMap<>();
        // A tick with no "phoneInfo" entry must return without error.
        a.updateView1.showData(tick);
        PhoneInfo info = new PhoneInfo();
        info.setRatType(TelephonyManager.NETWORK_TYPE_LTE);
        info.setCell(new CellInfo());
        // Two readings ended by a null, so the RSSI run stops at the gap.
        info.getCell().setRssiList(new ArrayList<>(Arrays.asList(-90, -91, null)));
        tick.put("phoneInfo", info);
        a.updateView1.showData(tick);
        a.view1.findViewById(0).performClick();              // the RSSI button
        // Entries are summed over all data sets, so the two readings drawn once give 2, not 4.
        int points = 0;
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
            points += chart.getData().getDataSetByIndex(i).getEntryCount();
        }
        assertEquals(2, points);
    }

    @Test
    public void oneUpdateAddsOnePointToEachSeries() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneInfo info = new PhoneInfo();
        CellInfo cell = new CellInfo();
        // A one-entry RSSI list and an RSRP of -100 with no list yet.
        cell.setRssiList(new ArrayList<>(Collections.singletonList(-70)));   // RSSI no longer reported
        cell.setRsrp(-100);
        info.setCell(cell);
        MyPhoneStateListener listener = new MyPhoneStateListener(app, 0, 3, 1, new LocationUtil(app),
                (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE), info);
        // One update puts one entry at the head of each list: RSRP gets -100, and RSSI gets null
        // in front of the older -70.
        listener.updateLineChartList();
        assertEquals(Collections.singletonList(-100), cell.getRsrpList());
        assertEquals(Arrays.asList(null, -70), cell.getRssiList());
    }

    /**
     * Flattens a view tree depth first, writing each TextView's text followed by "|" and skipping
     * other leaves, so a label and its value read as "EARFCN|1300/19300|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
