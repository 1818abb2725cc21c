/*
 * Exercises the app's SQLite record stores on Robolectric's application: ping runs, custom
 * commands, speed tests, Wi-Fi check results, AP placement points, roaming checks and the
 * WisDBOpenHelper open of an existing file. Each test builds its own commit object, writes rows,
 * reads them back through the store's query methods and deletes some to check counts. The counts
 * assume empty tables at the start of each test.
 */
package cn.com.prirarix.wifibox.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.common.MpPicCoord;
import cn.com.prirarix.wifibox.common.PingResult;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.common.PutApData;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.entity.TestSpeed;

/** Each SQLite store keeps rows through its own API and gives them back the way its screens read them. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds one ping reply with a fixed size and TTL; only the index, timestamp and delay vary.
     */
    private static PingResult packet(int idx, double delay) {
        PingResult p = new PingResult();
        p.setIdx(idx);
        p.setTimeStamp("t" + idx);
        p.setBytes(64);
        p.setDelay(delay);
        p.setTtl(64);
        p.setDestIp("127.0.0.1");
        p.setFromIp("127.0.0.1");
        return p;
    }

    @Test
    public void pingRunsAreGroupedByStartTimeNewestFirst() {
        PingResultCommit commit = new PingResultCommit(ctx);
        // Both packets share one start time, so they are read back as a single run.
        commit.insert(packet(1, 0.5), "20240101120000", "127.0.0.1", "2", "1", 1);
        commit.insert(packet(2, 0.7), "20240101120000", "127.0.0.1", "2", "1", 1);
        commit.insert(packet(1, 0.9), "20240102120000", "localhost", "1", "0", 0);

        PingResultHistory run = commit.getInfoByStartTime("20240101120000");
        assertEquals(2, run.getmPingResultList().size());
        assertEquals(2, run.getmTotal());
        // Lost is 1 although both packets were stored, so the run's counts come from the values
        // given to insert, not from the packet list.
        assertEquals(1, run.getmLost());
        // Packets keep their insertion order within a run, so index 1 holds the second one.
        assertEquals("t2", run.getmPingResultList().get(1).getTimeStamp());

        List<PingResultHistory> all = commit.getAllInfo();
        assertEquals(2, all.size());
        // Runs are listed newest start time first, so the later run comes before the earlier one.
        assertEquals("localhost", all.get(0).getmAddr());

        commit.deleteByStartTime("20240102120000");
        assertEquals(1, commit.getAllInfo().size());
    }

    @Test
    public void customCommandsByTypeTitleAndId() {
        CustomCommandCommit commit = new CustomCommandCommit(ctx);
        // insert returns the new row id, which is used below for lookup, update and delete.
        long id = commit.insert("TelnetDetailActivity", "cpu", "show cpu");
        commit.insert("PingActivity", "gw", "192.0.2.1");

        List<CustomCommand> telnet = commit.getInfoByType("TelnetDetailActivity");
        assertEquals(1, telnet.size());
        assertEquals("show cpu", telnet.get(0).getCmdContent());

        CustomCommand cmd = commit.getInfoById((int) id);
        cmd.setCmdContent("show cpu all");
        commit.updateById(cmd);
        // updateById writes the edited content back by id, and a lookup by type and title sees the
        // change.
        assertEquals("show cpu all", commit.getInfoByTitle("TelnetDetailActivity", "cpu").getCmdContent());

        commit.deleteById((int) id);
        // Once the row is deleted, the title lookup returns null rather than an empty command.
        assertNull(commit.getInfoByTitle("TelnetDetailActivity", "cpu"));
    }

    @Test
    public void speedTestRowsAndPerSsidCap() {
        TestSpeedCommit commit = new TestSpeedCommit(ctx);
        ContentValues v = new ContentValues();
        v.put(TestSpeedDbOpenHelper.TYPE, 0);
        v.put(TestSpeedDbOpenHelper.SSID, "lab");
        v.put(TestSpeedDbOpenHelper.DOWNLOAD_SPEED, "12.5");
        v.put(TestSpeedDbOpenHelper.TIME, "2024-01-01 12:00:00");
        // The first row goes in through the plain insert, which returns its id.
        long id = commit.insert(v);

        List<TestSpeed> rows = commit.findAll();
        assertEquals(1, rows.size());
        assertEquals(String.valueOf(id), rows.get(0).getId());
        assertEquals("12.5", rows.get(0).getDownloadSpeed());

        // insert(values, ssid) keeps at most four rows of one SSID.
        for (int i = 0; i < 5; i++) {
            // The values are the same each time, so all five rows count against the one SSID.
            commit.insert(v, "lab");
        }
        // One plain row plus five capped inserts leaves four rows, the cap for the SSID.
        assertEquals(4, commit.findAll().size());

        commit.delete(String.valueOf(id));
        // Deleting the first id takes four rows down to three, so that row was among those kept.
        assertEquals(3, commit.findAll().size());
    }

    private static WifiCheckResult check(String ssid, String time) {
        WifiCheckResult r = new WifiCheckResult();
        r.setSsid(ssid);
        r.setCheckTime(time);
        r.setInterfereOk(true);
        r.setChannel(6);
        return r;
    }

    @Test
    public void wifiCheckResultsLatestPerSsid() {
        WifiCheckInfoCommit commit = new WifiCheckInfoCommit(ctx);
        commit.insert(check("Bob's", "2024-01-01 10:00"));
        long id = commit.insert(check("Bob's", "2024-01-02 10:00"));
        // An SSID in this placeholder form is read back as the localized unable-to-get text.
        commit.insert(check("<unknow ssid>", "2024-01-03 10:00"));

        WifiCheckResult latest = commit.getInfoBySsid("Bob's");
        assertEquals(id, latest.getId());
        // The newest row for the SSID is returned, and the apostrophe is gone from its name.
        assertEquals("Bobs", latest.getSsid());
        assertEquals(Boolean.TRUE, latest.isInterfereOk());
        assertEquals(6, latest.getChannel());
        // getAllInfo lists the latest check first, which here is the placeholder row.
        assertEquals(ctx.getString(R.string.Unable_to_get), commit.getAllInfo().get(0).getSsid());
        assertEquals(3, commit.getCountOfAll());
    }

    @Test
    public void putApPointsComeBackPerPicture() {
        PutApCommit commit = new PutApCommit(ctx);
        PutApData data = new PutApData();
        data.setPutapName("floor1");
        data.setPutapTime("2024-01-01 12:00");
        data.setApCount(2);
        data.setPutapPicOri("floor1.png");
        data.setPutapFile("floor1_plan.png");
        data.setPutapView("view1");
        data.setPointX("1.5#20");
        data.setPointY("3#4.25");
        data.setPointType("1#2");
        // X, Y and type are '#'-separated lists that pair up by position, giving two points.
        commit.insert(data);

        assertEquals(2, commit.findAll().get(0).getApCount());
        List<MpPicCoord> points = commit.getInfoByPicname("floor1.png");
        assertEquals(2, points.size());
        // The second point pairs the second entry of each list: x 20, y 4.25 and type 2.
        assertEquals(20f, points.get(1).getPointF().x, 0.001f);
        assertEquals(4.25f, points.get(1).getPointF().y, 0.001f);
        assertEquals(2, points.get(1).getResult());

        // Rows are found by the original picture name but deleted by the plan file name.
        commit.deleteByFile("floor1_plan.png");
        assertEquals(0, commit.findAll().size());
    }

    @Test
    public void roamingChecksLatestAndById() {
        ManyouCheckInfoCommit commit = new ManyouCheckInfoCommit(ctx);
        ManyouCheckInfo info = new ManyouCheckInfo();
        info.setSsid("roam");
        info.setResult("ok");
        info.setCheckTime("2024-01-01 10:00");
        commit.insert(info);
        info.setCheckTime("2024-01-02 10:00");
        info.setResult("fail");
        // The same object is inserted twice with a new time and result, which gives two rows.
        commit.insert(info);

        ManyouCheckInfo latest = commit.getLastestInfo();
        assertEquals("fail", latest.getResult());
        // The two rows got consecutive ids, so one less than the latest id is the first insert.
        assertEquals("ok", commit.getInfoById(latest.getId() - 1).getResult());

        commit.deleteById(latest.getId());
        assertEquals(1, commit.getAllInfo().size());
        assertNull(commit.getInfoById(latest.getId()));
    }

    @Test
    public void wisDatabaseAlreadyAt1001OpensWithItsBssids() {
        // Creates wis.db by hand at version 1001 with one row before the helper ever opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("wis.db"), null);
        old.execSQL("CREATE TABLE t_wlan_bssid(bssid TEXT PRIMARY KEY, ap_mac TEXT, radio_id TEXT)");
        old.execSQL("INSERT INTO t_wlan_bssid VALUES ('aa:bb:cc:dd:ee:01', 'aa:bb:cc:dd:ee:00', '0')");
        old.setVersion(1001);
        old.close();

        SQLiteDatabase db = new WisDBOpenHelper(ctx).getWritableDatabase();
        // Opening the file through the helper keeps the hand-written row, so nothing at this
        // version drops or recreates the table.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_wlan_bssid"));
        db.close();
    }
}
