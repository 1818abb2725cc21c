/*
 * Maps WalkingTestConfig objects to and from rows of the WALKING_TEST_CONFIG SQLite table for
 * greenDAO, keyed by a Long in the _id column. createTable and dropTable manage the schema. The
 * two bindValues methods write an entity's 30 fields into statement parameters, and readKey and
 * the readEntity pair rebuild keys and entities from cursor rows. Properties, the CREATE TABLE
 * column list, the bind parameter numbers and the cursor offsets all follow one column order, so a
 * field that is added or moved must change in all of them together. Booleans are stored as 0/1
 * integers, and null strings or a null id become SQL NULL.
 */
package cn.com.prirarix.wifibox.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "WALKING_TEST_CONFIG".
 */
public class WalkingTestConfigDao extends AbstractDao<WalkingTestConfig, Long> {

    /**
     * The SQL strings in this class spell the table name out in quotes rather than using this
     * constant, so renaming the table means changing both.
     */
    public static final String TABLENAME = "WALKING_TEST_CONFIG";

    /**
     * Properties of entity WalkingTestConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column ordinal, Java type, field name, whether it is the primary
         * key, and the column name. The ordinal is the cursor index relative to offset, and the
         * bind parameter is ordinal + 1. For example, ModeTitle (ordinal 1) is read at offset + 1
         * and bound as parameter 2. Id is the only primary key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ModeTitle = new Property(1, String.class, "modeTitle", false, "MODE_TITLE");
        public final static Property ModeIntro = new Property(2, String.class, "modeIntro", false, "MODE_INTRO");
        /**
         * Boolean fields such as this one live in INTEGER NOT NULL columns that hold 1 for true
         * and 0 for false.
         */
        public final static Property TestRssi = new Property(3, boolean.class, "testRssi", false, "TEST_RSSI");
        public final static Property RssiBase = new Property(4, int.class, "rssiBase", false, "RSSI_BASE");
        public final static Property RssiTestTimes = new Property(5, int.class, "rssiTestTimes", false, "RSSI_TEST_TIMES");
        public final static Property TestPing = new Property(6, boolean.class, "testPing", false, "TEST_PING");
        public final static Property PingPacketNum = new Property(7, int.class, "pingPacketNum", false, "PING_PACKET_NUM");
        public final static Property PingPacketSize = new Property(8, int.class, "pingPacketSize", false, "PING_PACKET_SIZE");
        public final static Property PingDelay = new Property(9, int.class, "pingDelay", false, "PING_DELAY");
        public final static Property PingLossRate = new Property(10, int.class, "pingLossRate", false, "PING_LOSS_RATE");
        public final static Property PingAddr = new Property(11, String.class, "pingAddr", false, "PING_ADDR");
        public final static Property TestSpeed = new Property(12, boolean.class, "testSpeed", false, "TEST_SPEED");
        public final static Property SpeedTestTimes = new Property(13, int.class, "speedTestTimes", false, "SPEED_TEST_TIMES");
        public final static Property SpeedTestSecond = new Property(14, int.class, "speedTestSecond", false, "SPEED_TEST_SECOND");
        public final static Property SpeedBreakInterval = new Property(15, int.class, "speedBreakInterval", false, "SPEED_BREAK_INTERVAL");
        /**
         * This is the only float column. It is stored as REAL, bound with bindDouble and read back
         * with getFloat, so the value widens to double on the way in and narrows again on the way
         * out.
         */
        public final static Property SpeedAvgMbps = new Property(16, float.class, "speedAvgMbps", false, "SPEED_AVG_MBPS");
        public final static Property SpeedLocalServer = new Property(17, boolean.class, "speedLocalServer", false, "SPEED_LOCAL_SERVER");
        public final static Property SpeedLocalSeverUrl = new Property(18, String.class, "speedLocalSeverUrl", false, "SPEED_LOCAL_SEVER_URL");
        public final static Property TestAssoc = new Property(19, boolean.class, "testAssoc", false, "TEST_ASSOC");
        public final static Property AssocTestTimes = new Property(20, int.class, "assocTestTimes", false, "ASSOC_TEST_TIMES");
        public final static Property AssocTime = new Property(21, int.class, "assocTime", false, "ASSOC_TIME");
        public final static Property TestCoChannel = new Property(22, boolean.class, "testCoChannel", false, "TEST_CO_CHANNEL");
        public final static Property CoChannelRssi = new Property(23, int.class, "coChannelRssi", false, "CO_CHANNEL_RSSI");
        public final static Property CoChannelLimit = new Property(24, int.class, "coChannelLimit", false, "CO_CHANNEL_LIMIT");
        public final static Property TestHttp = new Property(25, boolean.class, "testHttp", false, "TEST_HTTP");
        public final static Property HttpLoadTime = new Property(26, int.class, "httpLoadTime", false, "HTTP_LOAD_TIME");
        public final static Property HttpUrl = new Property(27, String.class, "httpUrl", false, "HTTP_URL");
        public final static Property HttpUrlName = new Property(28, String.class, "httpUrlName", false, "HTTP_URL_NAME");
        public final static Property TestSsidList = new Property(29, boolean.class, "testSsidList", false, "TEST_SSID_LIST");
    }


    /**
     * Builds the DAO from its table config alone, with no DaoSession passed to AbstractDao.
     */
    public WalkingTestConfigDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with both the table config and a DaoSession handed to AbstractDao.
     */
    public WalkingTestConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the same IF NOT EXISTS prefix guards both the table and its
        // index. Calling this on an existing schema then leaves it as it is instead of raising an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a row
        // inserted with no id bound is given one. Primitive fields are NOT NULL, while the id and
        // String columns may hold NULL. The index created next on MODE_TITLE serves queries that
        // filter or sort by that column.
        db.execSQL("CREATE TABLE " + constraint + "\"WALKING_TEST_CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MODE_TITLE\" TEXT," + // 1: modeTitle
                "\"MODE_INTRO\" TEXT," + // 2: modeIntro
                "\"TEST_RSSI\" INTEGER NOT NULL ," + // 3: testRssi
                "\"RSSI_BASE\" INTEGER NOT NULL ," + // 4: rssiBase
                "\"RSSI_TEST_TIMES\" INTEGER NOT NULL ," + // 5: rssiTestTimes
                "\"TEST_PING\" INTEGER NOT NULL ," + // 6: testPing
                "\"PING_PACKET_NUM\" INTEGER NOT NULL ," + // 7: pingPacketNum
                "\"PING_PACKET_SIZE\" INTEGER NOT NULL ," + // 8: pingPacketSize
                "\"PING_DELAY\" INTEGER NOT NULL ," + // 9: pingDelay
                "\"PING_LOSS_RATE\" INTEGER NOT NULL ," + // 10: pingLossRate
                "\"PING_ADDR\" TEXT," + // 11: pingAddr
                "\"TEST_SPEED\" INTEGER NOT NULL ," + // 12: testSpeed
                "\"SPEED_TEST_TIMES\" INTEGER NOT NULL ," + // 13: speedTestTimes
                "\"SPEED_TEST_SECOND\" INTEGER NOT NULL ," + // 14: speedTestSecond
                "\"SPEED_BREAK_INTERVAL\" INTEGER NOT NULL ," + // 15: speedBreakInterval
                "\"SPEED_AVG_MBPS\" REAL NOT NULL ," + // 16: speedAvgMbps
                "\"SPEED_LOCAL_SERVER\" INTEGER NOT NULL ," + // 17: speedLocalServer
                "\"SPEED_LOCAL_SEVER_URL\" TEXT," + // 18: speedLocalSeverUrl
                "\"TEST_ASSOC\" INTEGER NOT NULL ," + // 19: testAssoc
                "\"ASSOC_TEST_TIMES\" INTEGER NOT NULL ," + // 20: assocTestTimes
                "\"ASSOC_TIME\" INTEGER NOT NULL ," + // 21: assocTime
                "\"TEST_CO_CHANNEL\" INTEGER NOT NULL ," + // 22: testCoChannel
                "\"CO_CHANNEL_RSSI\" INTEGER NOT NULL ," + // 23: coChannelRssi
                "\"CO_CHANNEL_LIMIT\" INTEGER NOT NULL ," + // 24: coChannelLimit
                "\"TEST_HTTP\" INTEGER NOT NULL ," + // 25: testHttp
                "\"HTTP_LOAD_TIME\" INTEGER NOT NULL ," + // 26: httpLoadTime
                "\"HTTP_URL\" TEXT," + // 27: httpUrl
                "\"HTTP_URL_NAME\" TEXT," + // 28: httpUrlName
                "\"TEST_SSID_LIST\" INTEGER NOT NULL );"); // 29: testSsidList
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WALKING_TEST_CONFIG_MODE_TITLE" +
                " ON \"WALKING_TEST_CONFIG\"" +
                " (\"MODE_TITLE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is absent does nothing instead of failing. SQLite
        // removes the MODE_TITLE index together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALKING_TEST_CONFIG\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database abstraction. SQL parameters
     * are 1-based, so column ordinal n is bound at n + 1; for example, testSsidList (ordinal 29)
     * goes to parameter 30. This body must match the SQLiteStatement overload below line for line.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WalkingTestConfig entity) {
        // Clearing first is needed because null fields are skipped rather than bound. Without it,
        // a reused statement would keep the previous entity's value in a skipped parameter; after
        // clearing, that parameter is SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which lets SQLite choose the rowid on insert;
        // updateKeyAfterInsert then copies that value into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String modeTitle = entity.getModeTitle();
        if (modeTitle != null) {
            stmt.bindString(2, modeTitle);
        }
 
        String modeIntro = entity.getModeIntro();
        if (modeIntro != null) {
            stmt.bindString(3, modeIntro);
        }
        // Booleans are bound as 1L or 0L to fit their INTEGER NOT NULL columns, and readEntity
        // turns any nonzero stored value back into true.
        stmt.bindLong(4, entity.getTestRssi() ? 1L: 0L);
        stmt.bindLong(5, entity.getRssiBase());
        stmt.bindLong(6, entity.getRssiTestTimes());
        stmt.bindLong(7, entity.getTestPing() ? 1L: 0L);
        stmt.bindLong(8, entity.getPingPacketNum());
        stmt.bindLong(9, entity.getPingPacketSize());
        stmt.bindLong(10, entity.getPingDelay());
        stmt.bindLong(11, entity.getPingLossRate());
 
        String pingAddr = entity.getPingAddr();
        if (pingAddr != null) {
            stmt.bindString(12, pingAddr);
        }
        stmt.bindLong(13, entity.getTestSpeed() ? 1L: 0L);
        stmt.bindLong(14, entity.getSpeedTestTimes());
        stmt.bindLong(15, entity.getSpeedTestSecond());
        stmt.bindLong(16, entity.getSpeedBreakInterval());
        // The float widens to double for binding into the REAL column.
        stmt.bindDouble(17, entity.getSpeedAvgMbps());
        stmt.bindLong(18, entity.getSpeedLocalServer() ? 1L: 0L);
 
        String speedLocalSeverUrl = entity.getSpeedLocalSeverUrl();
        if (speedLocalSeverUrl != null) {
            stmt.bindString(19, speedLocalSeverUrl);
        }
        stmt.bindLong(20, entity.getTestAssoc() ? 1L: 0L);
        stmt.bindLong(21, entity.getAssocTestTimes());
        stmt.bindLong(22, entity.getAssocTime());
        stmt.bindLong(23, entity.getTestCoChannel() ? 1L: 0L);
        stmt.bindLong(24, entity.getCoChannelRssi());
        stmt.bindLong(25, entity.getCoChannelLimit());
        stmt.bindLong(26, entity.getTestHttp() ? 1L: 0L);
        stmt.bindLong(27, entity.getHttpLoadTime());
 
        String httpUrl = entity.getHttpUrl();
        if (httpUrl != null) {
            stmt.bindString(28, httpUrl);
        }
 
        String httpUrlName = entity.getHttpUrlName();
        if (httpUrlName != null) {
            stmt.bindString(29, httpUrlName);
        }
        stmt.bindLong(30, entity.getTestSsidList() ? 1L: 0L);
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but for the platform
     * SQLiteStatement. The two must change together, or rows written through the two paths would
     * differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WalkingTestConfig entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String modeTitle = entity.getModeTitle();
        if (modeTitle != null) {
            stmt.bindString(2, modeTitle);
        }
 
        String modeIntro = entity.getModeIntro();
        if (modeIntro != null) {
            stmt.bindString(3, modeIntro);
        }
        stmt.bindLong(4, entity.getTestRssi() ? 1L: 0L);
        stmt.bindLong(5, entity.getRssiBase());
        stmt.bindLong(6, entity.getRssiTestTimes());
        stmt.bindLong(7, entity.getTestPing() ? 1L: 0L);
        stmt.bindLong(8, entity.getPingPacketNum());
        stmt.bindLong(9, entity.getPingPacketSize());
        stmt.bindLong(10, entity.getPingDelay());
        stmt.bindLong(11, entity.getPingLossRate());
 
        String pingAddr = entity.getPingAddr();
        if (pingAddr != null) {
            stmt.bindString(12, pingAddr);
        }
        stmt.bindLong(13, entity.getTestSpeed() ? 1L: 0L);
        stmt.bindLong(14, entity.getSpeedTestTimes());
        stmt.bindLong(15, entity.getSpeedTestSecond());
        stmt.bindLong(16, entity.getSpeedBreakInterval());
        stmt.bindDouble(17, entity.getSpeedAvgMbps());
        stmt.bindLong(18, entity.getSpeedLocalServer() ? 1L: 0L);
 
        String speedLocalSeverUrl = entity.getSpeedLocalSeverUrl();
        if (speedLocalSeverUrl != null) {
            stmt.bindString(19, speedLocalSeverUrl);
        }
        stmt.bindLong(20, entity.getTestAssoc() ? 1L: 0L);
        stmt.bindLong(21, entity.getAssocTestTimes());
        stmt.bindLong(22, entity.getAssocTime());
        stmt.bindLong(23, entity.getTestCoChannel() ? 1L: 0L);
        stmt.bindLong(24, entity.getCoChannelRssi());
        stmt.bindLong(25, entity.getCoChannelLimit());
        stmt.bindLong(26, entity.getTestHttp() ? 1L: 0L);
        stmt.bindLong(27, entity.getHttpLoadTime());
 
        String httpUrl = entity.getHttpUrl();
        if (httpUrl != null) {
            stmt.bindString(28, httpUrl);
        }
 
        String httpUrlName = entity.getHttpUrlName();
        if (httpUrlName != null) {
            stmt.bindString(29, httpUrlName);
        }
        stmt.bindLong(30, entity.getTestSsidList() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which sits at offset, and returns null when _id is NULL
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WalkingTestConfig readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the cursor row, where offset is the index of this table's first
        // column and column n is read at offset + n. The constructor arguments follow the column
        // order, so the constructor and the schema must agree. Only nullable columns are checked
        // with isNull; primitive columns are read directly. Booleans come from getShort != 0, so a
        // stored 1 gives true and a stored 0 gives false.
        WalkingTestConfig entity = new WalkingTestConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modeTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // modeIntro
            cursor.getShort(offset + 3) != 0, // testRssi
            cursor.getInt(offset + 4), // rssiBase
            cursor.getInt(offset + 5), // rssiTestTimes
            cursor.getShort(offset + 6) != 0, // testPing
            cursor.getInt(offset + 7), // pingPacketNum
            cursor.getInt(offset + 8), // pingPacketSize
            cursor.getInt(offset + 9), // pingDelay
            cursor.getInt(offset + 10), // pingLossRate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pingAddr
            cursor.getShort(offset + 12) != 0, // testSpeed
            cursor.getInt(offset + 13), // speedTestTimes
            cursor.getInt(offset + 14), // speedTestSecond
            cursor.getInt(offset + 15), // speedBreakInterval
            cursor.getFloat(offset + 16), // speedAvgMbps
            cursor.getShort(offset + 17) != 0, // speedLocalServer
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // speedLocalSeverUrl
            cursor.getShort(offset + 19) != 0, // testAssoc
            cursor.getInt(offset + 20), // assocTestTimes
            cursor.getInt(offset + 21), // assocTime
            cursor.getShort(offset + 22) != 0, // testCoChannel
            cursor.getInt(offset + 23), // coChannelRssi
            cursor.getInt(offset + 24), // coChannelLimit
            cursor.getShort(offset + 25) != 0, // testHttp
            cursor.getInt(offset + 26), // httpLoadTime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // httpUrl
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // httpUrlName
            cursor.getShort(offset + 29) != 0 // testSsidList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WalkingTestConfig entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, using the same
        // mapping and null handling as the constructor-based readEntity, so the caller keeps the
        // same object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModeTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModeIntro(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTestRssi(cursor.getShort(offset + 3) != 0);
        entity.setRssiBase(cursor.getInt(offset + 4));
        entity.setRssiTestTimes(cursor.getInt(offset + 5));
        entity.setTestPing(cursor.getShort(offset + 6) != 0);
        entity.setPingPacketNum(cursor.getInt(offset + 7));
        entity.setPingPacketSize(cursor.getInt(offset + 8));
        entity.setPingDelay(cursor.getInt(offset + 9));
        entity.setPingLossRate(cursor.getInt(offset + 10));
        entity.setPingAddr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTestSpeed(cursor.getShort(offset + 12) != 0);
        entity.setSpeedTestTimes(cursor.getInt(offset + 13));
        entity.setSpeedTestSecond(cursor.getInt(offset + 14));
        entity.setSpeedBreakInterval(cursor.getInt(offset + 15));
        entity.setSpeedAvgMbps(cursor.getFloat(offset + 16));
        entity.setSpeedLocalServer(cursor.getShort(offset + 17) != 0);
        entity.setSpeedLocalSeverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTestAssoc(cursor.getShort(offset + 19) != 0);
        entity.setAssocTestTimes(cursor.getInt(offset + 20));
        entity.setAssocTime(cursor.getInt(offset + 21));
        entity.setTestCoChannel(cursor.getShort(offset + 22) != 0);
        entity.setCoChannelRssi(cursor.getInt(offset + 23));
        entity.setCoChannelLimit(cursor.getInt(offset + 24));
        entity.setTestHttp(cursor.getShort(offset + 25) != 0);
        entity.setHttpLoadTime(cursor.getInt(offset + 26));
        entity.setHttpUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHttpUrlName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTestSsidList(cursor.getShort(offset + 29) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WalkingTestConfig entity, long rowId) {
        // Runs after an insert, receiving the rowid SQLite assigned. Because _id is the rowid
        // alias, that rowid is the key, and storing it makes hasKey return true from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WalkingTestConfig entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WalkingTestConfig entity) {
        // An entity whose id is null counts as not yet stored. Unlike getKey, this method calls
        // getId directly, so it needs a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to run updates against existing rows of this table.
        return true;
    }
    
}
