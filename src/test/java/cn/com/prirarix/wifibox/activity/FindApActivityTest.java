/*
 * Drives the AP finder through one scan of four access points: Office on two APs with different
 * vendor prefixes, plus Guest and Lab. It checks the SSID grouping, the vendor sort reached
 * through a popup, the spreadsheet export and the vendor record. The scan list is installed before
 * the activity is built, so the first list the screen draws already holds all four results. The
 * activity field and the @After hook together make sure each run finishes the screen, whichever
 * assertion fails.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.SsidData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J6: the AP finder, opened as its Toolbox tile opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleepSystemClock.class)
public class FindApActivityTest {
    /**
     * Set once the screen is built, and stays null if the test fails before that, which the
     * cleanup checks.
     */
    private FindApActivity activity;

    /** Ends the screen's ticker thread even when a check fails, so it cannot flood later tests. */
    @After
    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Reads back each group's label from its first child: the vendor name, or the SSID joined with
     * the signal. An Office group led by -50 reads "Office-50", because the minus sign comes from
     * the number itself.
     */
    private static List<String> groups(ExpandableListView list, boolean manufacturer) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            SsidData first = (SsidData) ((List<?>) adapter.getGroup(i)).get(0);
            names.add(manufacturer ? first.getManufacturer() : first.getSsidName() + first.getSignal());
        }
        return names;
    }

    private static void tap(Application app, int id) {
        // Clicks the view with this id inside the most recently shown popup, then runs 200 ms of
        // main-looper time so work the click posts has run before the next assertion.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void groupsBySsidOrVendorExportsASheetAndRecordsVendors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The vendor table is loaded before the screen is built, because the vendor-name checks
        // further down depend on these prefix lookups.
        OUILookup.getInstance().initOuiMap(app);
        WifiCheckTestSupport.connect(app, Arrays.asList(
                WifiCheckTestSupport.scan("Office", "00:03:93:00:00:01", 2412, -50),
                WifiCheckTestSupport.scan("Office", "00:00:0c:00:00:02", 2437, -60),
                WifiCheckTestSupport.scan("Guest", "00:00:0c:00:00:03", 2462, -40),
                WifiCheckTestSupport.scan("Lab", "00:03:93:00:00:04", 5180, -70)));
        activity = Robolectric.buildActivity(FindApActivity.class,
                new Intent(app, FindApActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);

        // by SSID, strongest group first; each group strongest first
        assertEquals(Arrays.asList("Guest-40", "Office-50", "Lab-70"), groups(list, false));
        // Group 1 is Office, led by its -50 AP. Its second child is the weaker -60 AP, which shows
        // the order inside a group.
        assertEquals(-60, ((SsidData) ((List<?>) list.getExpandableListAdapter().getGroup(1)).get(1)).getSignal());

        // by vendor (OUI), A to Z, SSID groups by signal inside each vendor
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        tap(app, R.id.ll_sort_by_manu);
        // Each vendor gets two labels because Office is split: its -50 AP has one prefix and its
        // -60 AP the other, so each vendor holds two SSID groups.
        assertEquals(Arrays.asList("Apple, Inc.", "Apple, Inc.", "Cisco Systems, Inc", "Cisco Systems, Inc"), groups(list, true));
        // Within the first vendor Office-50 comes before Lab-70, and within the second Guest-40
        // comes before Office-60, strongest first in both.
        assertEquals(Arrays.asList("Office-50", "Lab-70", "Guest-40", "Office-60"), groups(list, false));

        // .xls export in the shown order, handed to the share chooser
        WifiCheckTestSupport.forgetFileProviderRoots();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        tap(app, R.id.textView_excel);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        File[] sheets = new File(FileOperationUtil.getExcelDirectory()).listFiles();
        Sheet sheet = Workbook.getWorkbook(sheets[0]).getSheet(0);
        // Five rows are a header plus the four APs, in the order shown on screen.
        assertEquals(5, sheet.getRows());
        // In vendor order the rows are Office, Lab, Guest, Office, so row 2 is Lab and column 2 of
        // row 3 holds Guest's vendor.
        assertEquals("Lab", sheet.getCell(0, 2).getContents());
        assertEquals("Cisco Systems, Inc", sheet.getCell(2, 3).getContents());

        // record: vendors seen while recording go to record_data/manufacturer@<date>.xls
        activity.onRecordClick(activity.findViewById(R.id.fab));
        // Recording spans one scan broadcast between the two clicks, and the looper idle lets the
        // receiver handle it before recording is stopped.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onRecordClick(activity.findViewById(R.id.fab));
        File[] records = new File(Environment.getExternalStorageDirectory() + "/wifim/record_data").listFiles();
        assertTrue(records[0].getName().startsWith("manufacturer@"));
        Sheet record = Workbook.getWorkbook(records[0]).getSheet(0);
        // The first vendor has Office and Lab and the second has Guest and Office: four pairs,
        // plus the header, makes 5.
        assertEquals(5, record.getRows());   // a header, then one row per vendor and SSID
    }
}
