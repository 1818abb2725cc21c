/*
 * Maps WalkingTestPoint objects to rows of the WALKING_TEST_POINT SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The static createTable and dropTable build or remove the
 * table and its two indexes. The bind methods write an entity's 34 fields into a prepared
 * statement, and readKey and the readEntity methods turn a cursor row back into fields. All of
 * these rely on one shared column order: property ordinal n is cursor column offset + n and
 * statement placeholder n + 1, so a column added or moved must change Properties, the CREATE
 * statement, both bind methods and both readers together. After an insert, updateKeyAfterInsert
 * copies the generated row id into the entity.
 */
package cn.com.prirarix.wifibox.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WALKING_TEST_POINT".
*/
public class WalkingTestPointDao extends AbstractDao<WalkingTestPoint, Long> {

    /**
     * Table name as it appears, quoted, in the SQL below; changing it here alone would not change
     * the quoted literals in createTable or dropTable.
     */
    public static final String TABLENAME = "WALKING_TEST_POINT";

    /**
     * Properties of entity WalkingTestPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, the only Property with the pk flag set, and maps to the
         * _id column; each Property's first argument is its position in the column list, which the
         * readers add to the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * X and Y are primitive floats stored in REAL columns; they are bound with bindDouble and
         * read back with getFloat, so values pass through double and back to float.
         */
        public final static Property X = new Property(1, float.class, "x", false, "X");
        public final static Property Y = new Property(2, float.class, "y", false, "Y");
        /**
         * Pass is a primitive boolean kept in an INTEGER column as 1 or 0.
         */
        public final static Property Pass = new Property(3, boolean.class, "pass", false, "PASS");
        /**
         * SetId is a nullable Long, unlike Seq, which is a primitive int and therefore always
         * written; both columns carry an index built in createTable.
         */
        public final static Property SetId = new Property(4, Long.class, "setId", false, "SET_ID");
        public final static Property Seq = new Property(5, int.class, "seq", false, "SEQ");
        public final static Property ResultDetail = new Property(6, String.class, "resultDetail", false, "RESULT_DETAIL");
        /**
         * TestDate is stored as the millisecond value from Date.getTime in an INTEGER column, not
         * as text.
         */
        public final static Property TestDate = new Property(7, java.util.Date.class, "testDate", false, "TEST_DATE");
        public final static Property Bssid = new Property(8, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(9, String.class, "ssid", false, "SSID");
        public final static Property ApManufacturer = new Property(10, String.class, "apManufacturer", false, "AP_MANUFACTURER");
        public final static Property TerminalType = new Property(11, String.class, "terminalType", false, "TERMINAL_TYPE");
        public final static Property TerminalMac = new Property(12, String.class, "terminalMac", false, "TERMINAL_MAC");
        /**
         * From RssiAvg on, every measured value is a nullable String in a TEXT column, so sorting
         * or comparing these in queries follows text rules, e.g. "9" sorts after "10".
         */
        public final static Property RssiAvg = new Property(13, String.class, "rssiAvg", false, "RSSI_AVG");
        public final static Property RssiStandard = new Property(14, String.class, "rssiStandard", false, "RSSI_STANDARD");
        public final static Property RssiResult = new Property(15, String.class, "rssiResult", false, "RSSI_RESULT");
        public final static Property PingNetAddr = new Property(16, String.class, "pingNetAddr", false, "PING_NET_ADDR");
        public final static Property PingAvg = new Property(17, String.class, "pingAvg", false, "PING_AVG");
        public final static Property PingLoss = new Property(18, String.class, "pingLoss", false, "PING_LOSS");
        public final static Property PingMax = new Property(19, String.class, "pingMax", false, "PING_MAX");
        public final static Property PingMin = new Property(20, String.class, "pingMin", false, "PING_MIN");
        public final static Property PingResult = new Property(21, String.class, "pingResult", false, "PING_RESULT");
        public final static Property CoChannelNum = new Property(22, String.class, "coChannelNum", false, "CO_CHANNEL_NUM");
        public final static Property CoChannelResult = new Property(23, String.class, "coChannelResult", false, "CO_CHANNEL_RESULT");
        public final static Property HttpVisitNet = new Property(24, String.class, "httpVisitNet", false, "HTTP_VISIT_NET");
        public final static Property HttpTimeConsume = new Property(25, String.class, "httpTimeConsume", false, "HTTP_TIME_CONSUME");
        public final static Property HttpResult = new Property(26, String.class, "httpResult", false, "HTTP_RESULT");
        public final static Property AssociatedBssid = new Property(27, String.class, "associatedBssid", false, "ASSOCIATED_BSSID");
        public final static Property AssociatedAvgTime = new Property(28, String.class, "associatedAvgTime", false, "ASSOCIATED_AVG_TIME");
        public final static Property AssociatedTimeout = new Property(29, String.class, "associatedTimeout", false, "ASSOCIATED_TIMEOUT");
        public final static Property AssociatedResult = new Property(30, String.class, "associatedResult", false, "ASSOCIATED_RESULT");
        public final static Property DownloadAvg = new Property(31, String.class, "downloadAvg", false, "DOWNLOAD_AVG");
        public final static Property UploadAvg = new Property(32, String.class, "uploadAvg", false, "UPLOAD_AVG");
        /**
         * SpeedResult has the last ordinal, 33, so it uses bind index 34 and cursor column offset
         * + 33.
         */
        public final static Property SpeedResult = new Property(33, String.class, "speedResult", false, "SPEED_RESULT");
    }


    /**
     * Builds the DAO from a configuration alone, with no session attached.
     */
    public WalkingTestPointDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the session it belongs to, handed to the base class together with the
     * configuration.
     */
    public WalkingTestPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // One prefix serves the table and both indexes, so createTable(db, true) issues CREATE
        // TABLE IF NOT EXISTS and CREATE INDEX IF NOT EXISTS and can run again on an existing
        // database without error; with false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only X, Y, PASS and SEQ are NOT NULL, matching the four primitive fields that the bind
        // methods always write; every other column may hold NULL. Because _id is INTEGER PRIMARY
        // KEY AUTOINCREMENT, an insert that leaves it unbound gets a new row id that is not reused
        // from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"WALKING_TEST_POINT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"X\" REAL NOT NULL ," + // 1: x
                "\"Y\" REAL NOT NULL ," + // 2: y
                "\"PASS\" INTEGER NOT NULL ," + // 3: pass
                "\"SET_ID\" INTEGER," + // 4: setId
                "\"SEQ\" INTEGER NOT NULL ," + // 5: seq
                "\"RESULT_DETAIL\" TEXT," + // 6: resultDetail
                "\"TEST_DATE\" INTEGER," + // 7: testDate
                "\"BSSID\" TEXT," + // 8: bssid
                "\"SSID\" TEXT," + // 9: ssid
                "\"AP_MANUFACTURER\" TEXT," + // 10: apManufacturer
                "\"TERMINAL_TYPE\" TEXT," + // 11: terminalType
                "\"TERMINAL_MAC\" TEXT," + // 12: terminalMac
                "\"RSSI_AVG\" TEXT," + // 13: rssiAvg
                "\"RSSI_STANDARD\" TEXT," + // 14: rssiStandard
                "\"RSSI_RESULT\" TEXT," + // 15: rssiResult
                "\"PING_NET_ADDR\" TEXT," + // 16: pingNetAddr
                "\"PING_AVG\" TEXT," + // 17: pingAvg
                "\"PING_LOSS\" TEXT," + // 18: pingLoss
                "\"PING_MAX\" TEXT," + // 19: pingMax
                "\"PING_MIN\" TEXT," + // 20: pingMin
                "\"PING_RESULT\" TEXT," + // 21: pingResult
                "\"CO_CHANNEL_NUM\" TEXT," + // 22: coChannelNum
                "\"CO_CHANNEL_RESULT\" TEXT," + // 23: coChannelResult
                "\"HTTP_VISIT_NET\" TEXT," + // 24: httpVisitNet
                "\"HTTP_TIME_CONSUME\" TEXT," + // 25: httpTimeConsume
                "\"HTTP_RESULT\" TEXT," + // 26: httpResult
                "\"ASSOCIATED_BSSID\" TEXT," + // 27: associatedBssid
                "\"ASSOCIATED_AVG_TIME\" TEXT," + // 28: associatedAvgTime
                "\"ASSOCIATED_TIMEOUT\" TEXT," + // 29: associatedTimeout
                "\"ASSOCIATED_RESULT\" TEXT," + // 30: associatedResult
                "\"DOWNLOAD_AVG\" TEXT," + // 31: downloadAvg
                "\"UPLOAD_AVG\" TEXT," + // 32: uploadAvg
                "\"SPEED_RESULT\" TEXT);"); // 33: speedResult
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WALKING_TEST_POINT_SET_ID ON \"WALKING_TEST_POINT\"" +
                " (\"SET_ID\" ASC);");
        // Both index names are fixed, so without the IF NOT EXISTS prefix a second createTable
        // fails on the indexes just as it does on the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WALKING_TEST_POINT_SEQ ON \"WALKING_TEST_POINT\"" +
                " (\"SEQ\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL fail; SQLite removes the two
        // indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALKING_TEST_POINT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a reused prepared statement from the entity with placeholder index = property ordinal
     * + 1, because statement bindings count from 1 while ordinals count from 0; for example ssid,
     * ordinal 9, goes to placeholder 10.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WalkingTestPoint entity) {
        // Clearing first is needed because the statement is reused across entities: a nullable
        // field skipped below stays NULL instead of keeping the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves placeholder 1 NULL, which lets SQLite assign the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getX());
        stmt.bindDouble(3, entity.getY());
        // true becomes 1 and false becomes 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(4, entity.getPass() ? 1L: 0L);
 
        Long setId = entity.getSetId();
        // Each nullable field follows this shape: bind only when non-null, otherwise leave the
        // NULL set by clearBindings.
        if (setId != null) {
            stmt.bindLong(5, setId);
        }
        // seq is a primitive int and is always bound, 0 included, which satisfies the NOT NULL
        // constraint on SEQ.
        stmt.bindLong(6, entity.getSeq());
 
        String resultDetail = entity.getResultDetail();
        if (resultDetail != null) {
            stmt.bindString(7, resultDetail);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            // Only the epoch milliseconds are kept, so a Date 1000 ms after the epoch is written
            // as 1000 and read back as the same instant.
            stmt.bindLong(8, testDate.getTime());
        }
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(9, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(10, ssid);
        }
 
        String apManufacturer = entity.getApManufacturer();
        if (apManufacturer != null) {
            stmt.bindString(11, apManufacturer);
        }
 
        String terminalType = entity.getTerminalType();
        if (terminalType != null) {
            stmt.bindString(12, terminalType);
        }
 
        String terminalMac = entity.getTerminalMac();
        if (terminalMac != null) {
            stmt.bindString(13, terminalMac);
        }
 
        String rssiAvg = entity.getRssiAvg();
        if (rssiAvg != null) {
            stmt.bindString(14, rssiAvg);
        }
 
        String rssiStandard = entity.getRssiStandard();
        if (rssiStandard != null) {
            stmt.bindString(15, rssiStandard);
        }
 
        String rssiResult = entity.getRssiResult();
        if (rssiResult != null) {
            stmt.bindString(16, rssiResult);
        }
 
        String pingNetAddr = entity.getPingNetAddr();
        if (pingNetAddr != null) {
            stmt.bindString(17, pingNetAddr);
        }
 
        String pingAvg = entity.getPingAvg();
        if (pingAvg != null) {
            stmt.bindString(18, pingAvg);
        }
 
        String pingLoss = entity.getPingLoss();
        if (pingLoss != null) {
            stmt.bindString(19, pingLoss);
        }
 
        String pingMax = entity.getPingMax();
        if (pingMax != null) {
            stmt.bindString(20, pingMax);
        }
 
        String pingMin = entity.getPingMin();
        if (pingMin != null) {
            stmt.bindString(21, pingMin);
        }
 
        String pingResult = entity.getPingResult();
        if (pingResult != null) {
            stmt.bindString(22, pingResult);
        }
 
        String coChannelNum = entity.getCoChannelNum();
        if (coChannelNum != null) {
            stmt.bindString(23, coChannelNum);
        }
 
        String coChannelResult = entity.getCoChannelResult();
        if (coChannelResult != null) {
            stmt.bindString(24, coChannelResult);
        }
 
        String httpVisitNet = entity.getHttpVisitNet();
        if (httpVisitNet != null) {
            stmt.bindString(25, httpVisitNet);
        }
 
        String httpTimeConsume = entity.getHttpTimeConsume();
        if (httpTimeConsume != null) {
            stmt.bindString(26, httpTimeConsume);
        }
 
        String httpResult = entity.getHttpResult();
        if (httpResult != null) {
            stmt.bindString(27, httpResult);
        }
 
        String associatedBssid = entity.getAssociatedBssid();
        if (associatedBssid != null) {
            stmt.bindString(28, associatedBssid);
        }
 
        String associatedAvgTime = entity.getAssociatedAvgTime();
        if (associatedAvgTime != null) {
            stmt.bindString(29, associatedAvgTime);
        }
 
        String associatedTimeout = entity.getAssociatedTimeout();
        if (associatedTimeout != null) {
            stmt.bindString(30, associatedTimeout);
        }
 
        String associatedResult = entity.getAssociatedResult();
        if (associatedResult != null) {
            stmt.bindString(31, associatedResult);
        }
 
        String downloadAvg = entity.getDownloadAvg();
        if (downloadAvg != null) {
            stmt.bindString(32, downloadAvg);
        }
 
        String uploadAvg = entity.getUploadAvg();
        if (uploadAvg != null) {
            stmt.bindString(33, uploadAvg);
        }
 
        String speedResult = entity.getSpeedResult();
        if (speedResult != null) {
            // speedResult fills the last placeholder, 34, matching the 34 columns of the table.
            stmt.bindString(34, speedResult);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, but for Android's SQLiteStatement; the two
     * must change together, or rows written through one path will differ from rows written through
     * the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WalkingTestPoint entity) {
        // As in the other bind method, clearing keeps a skipped nullable field from inheriting the
        // previous entity's binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getX());
        stmt.bindDouble(3, entity.getY());
        stmt.bindLong(4, entity.getPass() ? 1L: 0L);
 
        Long setId = entity.getSetId();
        if (setId != null) {
            stmt.bindLong(5, setId);
        }
        stmt.bindLong(6, entity.getSeq());
 
        String resultDetail = entity.getResultDetail();
        if (resultDetail != null) {
            stmt.bindString(7, resultDetail);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            stmt.bindLong(8, testDate.getTime());
        }
 
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(9, bssid);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(10, ssid);
        }
 
        String apManufacturer = entity.getApManufacturer();
        if (apManufacturer != null) {
            stmt.bindString(11, apManufacturer);
        }
 
        String terminalType = entity.getTerminalType();
        if (terminalType != null) {
            stmt.bindString(12, terminalType);
        }
 
        String terminalMac = entity.getTerminalMac();
        if (terminalMac != null) {
            stmt.bindString(13, terminalMac);
        }
 
        String rssiAvg = entity.getRssiAvg();
        if (rssiAvg != null) {
            stmt.bindString(14, rssiAvg);
        }
 
        String rssiStandard = entity.getRssiStandard();
        if (rssiStandard != null) {
            stmt.bindString(15, rssiStandard);
        }
 
        String rssiResult = entity.getRssiResult();
        if (rssiResult != null) {
            stmt.bindString(16, rssiResult);
        }
 
        String pingNetAddr = entity.getPingNetAddr();
        if (pingNetAddr != null) {
            stmt.bindString(17, pingNetAddr);
        }
 
        String pingAvg = entity.getPingAvg();
        if (pingAvg != null) {
            stmt.bindString(18, pingAvg);
        }
 
        String pingLoss = entity.getPingLoss();
        if (pingLoss != null) {
            stmt.bindString(19, pingLoss);
        }
 
        String pingMax = entity.getPingMax();
        if (pingMax != null) {
            stmt.bindString(20, pingMax);
        }
 
        String pingMin = entity.getPingMin();
        if (pingMin != null) {
            stmt.bindString(21, pingMin);
        }
 
        String pingResult = entity.getPingResult();
        if (pingResult != null) {
            stmt.bindString(22, pingResult);
        }
 
        String coChannelNum = entity.getCoChannelNum();
        if (coChannelNum != null) {
            stmt.bindString(23, coChannelNum);
        }
 
        String coChannelResult = entity.getCoChannelResult();
        if (coChannelResult != null) {
            stmt.bindString(24, coChannelResult);
        }
 
        String httpVisitNet = entity.getHttpVisitNet();
        if (httpVisitNet != null) {
            stmt.bindString(25, httpVisitNet);
        }
 
        String httpTimeConsume = entity.getHttpTimeConsume();
        if (httpTimeConsume != null) {
            stmt.bindString(26, httpTimeConsume);
        }
 
        String httpResult = entity.getHttpResult();
        if (httpResult != null) {
            stmt.bindString(27, httpResult);
        }
 
        String associatedBssid = entity.getAssociatedBssid();
        if (associatedBssid != null) {
            stmt.bindString(28, associatedBssid);
        }
 
        String associatedAvgTime = entity.getAssociatedAvgTime();
        if (associatedAvgTime != null) {
            stmt.bindString(29, associatedAvgTime);
        }
 
        String associatedTimeout = entity.getAssociatedTimeout();
        if (associatedTimeout != null) {
            stmt.bindString(30, associatedTimeout);
        }
 
        String associatedResult = entity.getAssociatedResult();
        if (associatedResult != null) {
            stmt.bindString(31, associatedResult);
        }
 
        String downloadAvg = entity.getDownloadAvg();
        if (downloadAvg != null) {
            stmt.bindString(32, downloadAvg);
        }
 
        String uploadAvg = entity.getUploadAvg();
        if (uploadAvg != null) {
            stmt.bindString(33, uploadAvg);
        }
 
        String speedResult = entity.getSpeedResult();
        if (speedResult != null) {
            stmt.bindString(34, speedResult);
        }
    }

    /**
     * Reads only the primary key from column offset + 0, checking isNull first so a NULL _id
     * becomes null rather than a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WalkingTestPoint readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose argument order must match
        // ordinals 0 to 33. The offset lets the entity's columns start anywhere in the cursor:
        // with offset 5, _id is read from column 5 and speedResult from column 38.
        WalkingTestPoint entity = new WalkingTestPoint(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // x
            cursor.getFloat(offset + 2), // y
            cursor.getShort(offset + 3) != 0, // pass
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // setId
            cursor.getInt(offset + 5), // seq
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resultDetail
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // testDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bssid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ssid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // apManufacturer
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // terminalType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // terminalMac
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // rssiAvg
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // rssiStandard
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // rssiResult
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // pingNetAddr
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // pingAvg
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // pingLoss
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // pingMax
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // pingMin
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // pingResult
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // coChannelNum
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // coChannelResult
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // httpVisitNet
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // httpTimeConsume
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // httpResult
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // associatedBssid
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // associatedAvgTime
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // associatedTimeout
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // associatedResult
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // downloadAvg
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // uploadAvg
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // speedResult
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WalkingTestPoint entity, int offset) {
        // Overwrites every field of an existing entity from the row at the given offset, setting a
        // field to null where its column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // X, Y, pass and seq skip the null check because their columns are NOT NULL; pass is true
        // for any nonzero stored value, e.g. 2 reads as true.
        entity.setX(cursor.getFloat(offset + 1));
        entity.setY(cursor.getFloat(offset + 2));
        entity.setPass(cursor.getShort(offset + 3) != 0);
        entity.setSetId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSeq(cursor.getInt(offset + 5));
        entity.setResultDetail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The stored milliseconds are wrapped in a new Date, the reverse of getTime in the bind
        // methods.
        entity.setTestDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setBssid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSsid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setApManufacturer(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTerminalType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTerminalMac(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRssiAvg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRssiStandard(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRssiResult(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPingNetAddr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPingAvg(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPingLoss(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPingMax(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPingMin(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPingResult(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCoChannelNum(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCoChannelResult(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setHttpVisitNet(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setHttpTimeConsume(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setHttpResult(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAssociatedBssid(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setAssociatedAvgTime(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setAssociatedTimeout(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAssociatedResult(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDownloadAvg(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setUploadAvg(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSpeedResult(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
     }
    
    /**
     * Called after an insert with the row id SQLite produced; it writes that id into the entity so
     * later updates and deletes can find the row, and returns it as the key. E.g. inserting an
     * entity with a null id when the largest id ever used is 7 sets its id to 8.
     */
    @Override
    protected final Long updateKeyAfterInsert(WalkingTestPoint entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id, or null for a null entity or for one whose id was never set.
     */
    @Override
    public Long getKey(WalkingTestPoint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, whether the caller set it or updateKeyAfterInsert copied it
     * in.
     */
    @Override
    public boolean hasKey(WalkingTestPoint entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks entities of this type as updatable in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
