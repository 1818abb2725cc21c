package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.PingResult;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.database.CustomCommandCommit;
import cn.com.prirarix.wifibox.database.PingResultCommit;
import cn.com.prirarix.wifibox.datakeep.PingSettingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ping, its settings, history, Excel export and custom command tiles, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class PingJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls done, idling the main looper and sleeping 20 ms between tries, until it returns true
     * or ms pass. It does not fail on timeout; the caller's assertions after it do. The final idle
     * runs whatever the last poll's work posted.
     */
    static void idleUntil(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the ping screen as its tile starts it, with no extras.
     */
    private PingActivity startPingTool() {
        return Robolectric.buildActivity(PingActivity.class, new Intent(app, PingActivity.class)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Seeds one stored run: packet 1 answered in 10 ms, packet 2 lost. */
    private void seedRun() {
        PingResultCommit commit = new PingResultCommit(app);
        for (int i = 2; i >= 1; i--) {           // stored newest first, as a run saves them
            PingResult pr = new PingResult();
            pr.setIdx(i);
            // The two timestamps differ only in their last seconds digit, which is taken from i.
            pr.setTimeStamp("01-02@Tue,03:04:0" + i + ".000");
            pr.setBytes(56);
            // A -1 delay and a 0 TTL mark packet 2 as lost.
            pr.setDelay(i == 1 ? 10 : -1);
            pr.setTtl(i == 1 ? 64 : 0);
            pr.setDestIp("127.0.0.1");
            pr.setFromIp("127.0.0.1");
            // Both rows go in under the same run time string, which the export test later passes
            // as the "time" extra to open this run.
            commit.insert(pr, "2024-01-02 03:04:05", "127.0.0.1", "2", "1", 10);
        }
    }

    @Test
    public void settingsRefuseBadValuesAndSaveGoodOnes() {
        PingActivity ping = startPingTool();
        shadowOf(ping).clickMenuItem(R.id.action_setting);
        PingSettingActivity s = Robolectric.buildActivity(PingSettingActivity.class,
                shadowOf(ping).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.et_ping_interval)).setText("0.1");
        ((EditText) s.findViewById(R.id.et_ping_increasing_min)).setText("100");
        ((EditText) s.findViewById(R.id.et_ping_increasing_max)).setText("100");
        // With an interval of 0.1 and the increase range's min equal to its max, back is consumed
        // (true) and the screen stays open while a dialog lists the problems.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(s.isFinishing());
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message names the interval field and the range error.
        assertTrue(msg.contains(s.getString(R.string.interval_time)) && msg.contains(s.getString(R.string.data_range_wrong)));

        // values that are not numbers at all are refused the same way
        ((ToggleButton) s.findViewById(R.id.tb_pingnum)).setChecked(false);     // a set count
        ((EditText) s.findViewById(R.id.et_ping_interval)).setText(".");
        ((EditText) s.findViewById(R.id.et_ping_num)).setText("99999999999");
        // "." is not a number, and 99999999999 exceeds the int maximum of 2147483647, so both the
        // interval and the count are refused.
        assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(s.isFinishing());
        msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // This time the message names the interval and the minimum-count rule.
        assertTrue(msg.contains(s.getString(R.string.interval_time)) && msg.contains(s.getString(R.string.ping_least_num)));

        ((EditText) s.findViewById(R.id.et_ping_interval)).setText("0.2");
        ((EditText) s.findViewById(R.id.et_ping_increasing_max)).setText("200");
        ((EditText) s.findViewById(R.id.et_ping_num)).setText("2");
        // An interval of 0.2, a max of 200 above the min of 100, and a count of 2 pass the same
        // check, so home saves and finishes.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        PingSettingData saved = new PingSettingData().readData(app);
        assertEquals(2, saved.getEt_ping_num());
        // Float comparison with a 0.001 tolerance.
        assertEquals(0.2f, saved.getEt_ping_interval(), 0.001f);
    }

    @Test
    public void pingsLocalhostShowsSummaryAndSavesRows() throws Exception {
        // Two pings 0.2 s apart, a set count rather than an endless run, and a constant packet
        // size, written before the screen is built.
        PingSettingData d = new PingSettingData().readData(app);
        d.setEt_ping_num(2);
        d.setEt_ping_interval(0.2f);
        d.setTb_pingnum(false);
        d.setData_type(PingSettingData.CONSTANT_DATA_SIZE);
        new PingSettingData().writeData(app, d);

        PingActivity ping = startPingTool();
        EditText et = (EditText) ping.findViewById(R.id.editText_ip);
        // An empty string, a host name and an IPv6 address are each refused, so no activity is
        // started.
        for (String bad : new String[]{"", "a.cn", "::1"}) {
            et.setText(bad);
            ping.onClick(et);
            assertNull(bad, shadowOf(ping).getNextStartedActivity());
        }
        et.setText("127.0.0.1");
        ping.onClick(et);
        Intent started = shadowOf(ping).getNextStartedActivity();
        assertEquals(PingDetailActivity.class.getName(), started.getComponent().getClassName());

        final PingDetailActivity detail = Robolectric.buildActivity(PingDetailActivity.class, started).setup().get();
        // Any of the three ratings in the status field means the run has ended.
        final String[] rating = {detail.getString(R.string.excellent), detail.getString(R.string.good), detail.getString(R.string.poor)};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String st = text(detail, R.id.tv_ping_status);
                return st.equals(rating[0]) || st.equals(rating[1]) || st.equals(rating[2]);
            }
        }, 15000);
        assertEquals("2", text(detail, R.id.textView_send_value));
        assertEquals("2", text(detail, R.id.textView_recv_value));
        // 0 lost out of 2 sent gives 0.00%.
        assertEquals("0.00%", text(detail, R.id.textView_per_value));
        assertEquals("127.0.0.1", text(detail, R.id.textView_reply_ip));
        assertTrue(text(detail, R.id.textView_max).endsWith(" ms"));

        shadowOf(detail).clickMenuItem(R.id.action_share);      // "finish": stores the run
        idleUntil(new Callable<Boolean>() {                       // the save thread has ended (SQLFINISH)
            public Boolean call() {
                // Reads the private flag through reflection; the test waits for it to turn false.
                return !org.robolectric.util.ReflectionHelpers.<Boolean>getField(detail, "mMenusInvalide");
            }
        }, 5000);
        PingResultCommit commit = new PingResultCommit(app);
        // Index 0 is this run, the only one stored in this test.
        PingResultHistory run = commit.getAllInfo().get(0);
        assertEquals("127.0.0.1", run.getmAddr());
        assertEquals(2, run.getmTotal());
        assertEquals(0, run.getmLost());
        assertEquals(2, run.getmPingResultList().size());
    }

    @Test
    public void backDuringAnInfinitePingAsksBeforeClosing() throws Exception {
        PingSettingData d = new PingSettingData().readData(app);
        // tb_pingnum true means pinging with no set count, so the run is still going when back is
        // pressed.
        d.setTb_pingnum(true);
        d.setEt_ping_interval(0.2f);
        d.setData_type(PingSettingData.CONSTANT_DATA_SIZE);
        new PingSettingData().writeData(app, d);
        PingActivity ping = startPingTool();
        EditText et = (EditText) ping.findViewById(R.id.editText_ip);
        et.setText("127.0.0.1");
        ping.onClick(et);
        ActivityController<PingDetailActivity> c = Robolectric.buildActivity(PingDetailActivity.class,
                shadowOf(ping).getNextStartedActivity()).setup();
        PingDetailActivity detail = c.get();
        // Back is sent as a down event and then an up event, the way a real key press arrives.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Instead of closing, the screen asks for confirmation with the terminal_ping message.
        assertFalse(detail.isFinishing());
        assertEquals(detail.getString(R.string.terminal_ping),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Destroying through the controller ends the endless run before the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void historyListsOpensAndClearsRuns() {
        seedRun();
        PingActivity ping = startPingTool();
        shadowOf(ping).clickMenuItem(R.id.action_history);
        PingHistoryActivity history = Robolectric.buildActivity(PingHistoryActivity.class,
                shadowOf(ping).getNextStartedActivity()).setup().get();
        // The two seeded rows share one run, so the list has a single entry.
        ListView list = (ListView) history.findViewById(R.id.listview_history);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        // The history row flags its intent as history, so the detail screen opens the stored run.
        assertTrue(open.getBooleanExtra("is_history", false));
        PingDetailActivity detail = Robolectric.buildActivity(PingDetailActivity.class, open).setup().get();
        assertEquals("2", text(detail, R.id.textView_send_value));
        assertEquals("1", text(detail, R.id.textView_recv_value));
        // 1 lost out of 2 sent is 50.00%.
        assertEquals("50.00%", text(detail, R.id.textView_per_value));
        assertEquals("10 ms", text(detail, R.id.textView_delay_value));   // the lost packet's -1 is not averaged in

        shadowOf(history).clickMenuItem(R.id.action_clear);
        // Confirms the clear dialog; the idle lets the list refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new PingResultCommit(app).getAllInfo().size());
        // The empty-history text shows once nothing is left.
        assertEquals(View.VISIBLE, history.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void exportsRunAsExcelAndShares() throws Exception {
        seedRun();
        // Opens the seeded run directly by its time string.
        Intent intent = new Intent(app, PingDetailActivity.class).putExtra("is_history", true).putExtra("time", "2024-01-02 03:04:05");
        PingDetailActivity detail = Robolectric.buildActivity(PingDetailActivity.class, intent).setup().get();
        WifiCheckTestSupport.forgetFileProviderRoots();
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share first asks for a name in a text field, and the name typed here becomes the
        // sheet name.
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(where).getView()).setText("Lab 1");
        where.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file name is Ping_, then the address, then the run time with ':' turned into '-',
        // then TOTAL_2 and LOST_1 from the two seeded rows.
        File xls = new File(FileOperationUtil.getExcelDirectory(), "Ping_127.0.0.1_2024-01-02 03-04-05_TOTAL_2_LOST_1.xls");
        assertTrue(xls.exists());
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals("Lab 1", sheet.getName());
        // A header row plus one row per packet.
        assertEquals(3, sheet.getRows());
        // Row 1 holds packet 1 even though it was stored second, so the rows run in packet order.
        assertEquals("1", sheet.getCell(0, 1).getContents());
        // Row 2, column 3 is the lost packet's delay cell, which shows the timeout text.
        assertEquals(detail.getString(R.string.TimeOut), sheet.getCell(3, 2).getContents());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void customCommandTilesAddRunDelete() {
        // The controller is kept so the screen can be paused and resumed to reload its tiles.
        ActivityController<PingActivity> c = Robolectric.buildActivity(PingActivity.class, new Intent(app, PingActivity.class)).setup();
        PingActivity ping = c.get();
        GridView grid = (GridView) ping.findViewById(R.id.gridView_button);
        assertEquals(1, grid.getAdapter().getCount());          // only "+"
        addCommand(ping, "loop");

        // Pausing and resuming makes the grid reload and show the new command.
        c.pause().resume();
        grid = (GridView) ping.findViewById(R.id.gridView_button);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is now the added command, with the "+" tile after it.
        View tile = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(tile, 0, 0);
        // Clicking a command tile starts its target with the stored address in the "ip" extra.
        assertEquals("127.0.0.1", shadowOf(ping).getNextStartedActivity().getStringExtra("ip"));

        // A long press puts the tile in its editing state, where its delete icon is clicked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, 0, 0);
        tile.findViewById(R.id.imageView_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Commands are stored with the PingActivity class name as their type.
        List<?> left = new CustomCommandCommit(app).getInfoByType(PingActivity.class.getName());
        assertEquals(0, left.size());
        assertEquals(1, ((GridView) ping.findViewById(R.id.gridView_button)).getAdapter().getCount());
    }

    @Test
    public void customCommandWithAQuoteIsEditedAndKeepsTheTypedTitle() {
        ActivityController<PingActivity> c = Robolectric.buildActivity(PingActivity.class, new Intent(app, PingActivity.class)).setup();
        PingActivity ping = c.get();
        // A title containing a single quote must read back and edit exactly as typed.
        addCommand(ping, "it's");

        c.pause().resume();
        GridView grid = (GridView) ping.findViewById(R.id.gridView_button);
        View tile = grid.getAdapter().getView(0, null, grid);
        // Long press, then the edit icon, opens the edit screen for this command.
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, 0, 0);
        tile.findViewById(R.id.imageView_edit).performClick();
        ActivityController<CustomCommandActivity> e = Robolectric.buildActivity(CustomCommandActivity.class,
                shadowOf(ping).getNextStartedActivity()).setup();
        EditText title = (EditText) e.get().findViewById(R.id.editText_title);
        assertEquals("it's", title.getText().toString());
        title.setText("it's mine");
        // Pause and resume must not reload the stored title over the one typed.
        e.pause().resume();                                      // the typed title is kept
        assertEquals("it's mine", title.getText().toString());
        shadowOf(e.get()).clickMenuItem(R.id.action_submit);
        assertTrue(e.get().isFinishing());
        // An edit reports modify_successful as its toast, which tells it apart from an add.
        assertEquals(e.get().getString(R.string.modify_successful), ShadowToast.getTextOfLatestToast());
    }

    /** Adds a command for 127.0.0.1 through the "+" tile and its add screen. */
    private static void addCommand(PingActivity ping, String title) {
        // Clicks position 0, which is the "+" tile only while no command exists yet; both callers
        // start from an empty list.
        GridView grid = (GridView) ping.findViewById(R.id.gridView_button);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        CustomCommandActivity add = Robolectric.buildActivity(CustomCommandActivity.class,
                shadowOf(ping).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.editText_title)).setText(title);
        ((EditText) add.findViewById(R.id.editText_content)).setText("127.0.0.1");
        // Submitting stores the command and finishes the add screen.
        shadowOf(add).clickMenuItem(R.id.action_submit);
        assertTrue(add.isFinishing());
    }
}
