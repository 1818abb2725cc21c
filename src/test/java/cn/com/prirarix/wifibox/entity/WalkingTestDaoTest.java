/*
 * Round-trips greenDAO entities through the session owned by the App instance, and checks upgrades
 * of older database files through MyDaoMaster.DevOpenHelper. Walking-test sets, points and lines
 * are tied together by the set's row id, and common addresses are checked by type number. The
 * upgrade tests build a bare COMMON_ADDRESS table at an old schema version and read its row back
 * after the helper opens it.
 */
package cn.com.prirarix.wifibox.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.database.MyDaoMaster;

/** The greenDAO tables round-trip through the application's session, as the walking-test screens use it. */
@RunWith(RobolectricTestRunner.class)
public class WalkingTestDaoTest {

    @Test
    public void walkingTestSetWithPointsAndLines() {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getApp hands back the same instance that Robolectric created.
        assertSame(app, App.getApp());
        DaoSession session = app.getDaoSession();

        WalkingTestSet set = new WalkingTestSet();
        set.setTestDate(new Date(1000L));
        set.setSsid("lab");
        // insert returns the row id, which ties the points and the line below to this set.
        long setId = session.getWalkingTestSetDao().insert(set);
        set.setTotalPoints(2);
        set.setOkPoints(1);
        // The totals are set after the insert and written with update; the read-back checks that
        // the update reached the row.
        session.getWalkingTestSetDao().update(set);

        for (int seq = 1; seq <= 2; seq++) {
            WalkingTestPoint point = new WalkingTestPoint();
            point.setSetId(setId);
            point.setSeq(seq);
            // Only the first point passes, so ordering by sequence puts the passing point at index
            // 0.
            point.setPass(seq == 1);
            session.getWalkingTestPointDao().insert(point);
        }
        WalkingTestLine line = new WalkingTestLine();
        line.setSetId(setId);
        line.setEndSeq(2);
        session.getWalkingTestLineDao().insert(line);

        // Clearing the identity scopes makes the queries below load rows from the database instead
        // of handing back the cached objects.
        session.getWalkingTestSetDao().detachAll();
        session.getWalkingTestPointDao().detachAll();
        WalkingTestSet stored = session.getWalkingTestSetDao().queryBuilder()
                .where(WalkingTestSetDao.Properties.Id.eq(setId)).unique();
        assertEquals("lab", stored.getSsid());
        assertEquals(new Date(1000L), stored.getTestDate());
        assertEquals(1, stored.getOkPoints());
        List<WalkingTestPoint> points = session.getWalkingTestPointDao().queryBuilder()
                .where(WalkingTestPointDao.Properties.SetId.eq(setId))
                .orderAsc(WalkingTestPointDao.Properties.Seq).list();
        assertEquals(2, points.size());
        assertEquals(true, points.get(0).getPass());
        assertEquals(1, session.getWalkingTestLineDao().queryBuilder()
                .where(WalkingTestLineDao.Properties.SetId.eq(setId)).count());
    }

    @Test
    public void commonAddressHistoryIsTheTypeAfterItsFavourites() {
        DaoSession session = ((App) RuntimeEnvironment.getApplication()).getDaoSession();
        // Types are stored as enum ordinals.
        int type = CommonAddress.TYPES.TYPE_TRACE_RT.ordinal();
        CommonAddress history = new CommonAddress();
        // The history entry is stored under the next type number, so the trace-route type itself
        // holds nothing.
        history.setType(type + 1);
        history.setIp("127.0.0.1");
        history.setCreateTime(new Date(2000L));
        session.getCommonAddressDao().insert(history);

        assertEquals(0, session.getCommonAddressDao().queryBuilder()
                .where(CommonAddressDao.Properties.Type.eq(type)).count());
        CommonAddress found = session.getCommonAddressDao().queryBuilder()
                .where(CommonAddressDao.Properties.Type.eq(type + 1),
                        CommonAddressDao.Properties.Ip.eq("127.0.0.1")).unique();
        assertEquals(new Date(2000L), found.getCreateTime());
    }

    /** A database file as schema version 10 or 12 left it: the address table without its newer columns. */
    private static DaoSession upgradedFrom(int version) {
        App app = (App) RuntimeEnvironment.getApplication();
        // Each version gets its own file, so the two upgrade tests never share a database.
        String name = "v" + version + ".db";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        old.execSQL("CREATE TABLE COMMON_ADDRESS (_id INTEGER PRIMARY KEY, TYPE INTEGER NOT NULL, NAME TEXT,"
                + " IP TEXT, CREATE_TIME INTEGER)");
        old.execSQL("INSERT INTO COMMON_ADDRESS VALUES (7, 1, 'gw', '127.0.0.1', 3000)");
        old.setVersion(version);
        old.close();

        // Opening through the dev helper runs its upgrade path from the version stamped on the
        // file.
        Database db = new MyDaoMaster.DevOpenHelper(app, name).getWritableDb();
        return new MyDaoMaster(db).newSession();
    }

    @Test
    public void upgradeFromVersion12KeepsCommonAddresses() {
        // Row 7 keeps its IP and creation time through the upgrade.
        CommonAddress kept = upgradedFrom(12).getCommonAddressDao().load(7L);
        assertEquals("127.0.0.1", kept.getIp());
        assertEquals(new Date(3000L), kept.getCreateTime());
    }

    @Test
    public void upgradeFromVersion10KeepsCommonAddressesAndAddsTheScanTable() {
        DaoSession session = upgradedFrom(10);
        assertEquals(new Date(3000L), session.getCommonAddressDao().load(7L).getCreateTime());
        // A count of zero that does not throw shows the scan-result table exists after upgrading
        // from 10.
        assertEquals(0, session.getDao(WifiScanResult.class).count());
    }
}
