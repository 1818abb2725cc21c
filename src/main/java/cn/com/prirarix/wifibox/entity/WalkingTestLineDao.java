/*
 * Maps WalkingTestLine objects to rows of the WALKING_TEST_LINE SQLite table through greenDAO's
 * AbstractDao, keyed by a Long held in the _id column. createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement, and readKey and the readEntity
 * methods read one back from a cursor. A single column order ties all of these together: the
 * Properties ordinals 0–12, the CREATE TABLE column order, the cursor offsets and the bind indexes
 * (ordinal + 1) must stay aligned, so adding or moving a column means changing every one of them.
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
 * DAO for table "WALKING_TEST_LINE".
*/
public class WalkingTestLineDao extends AbstractDao<WalkingTestLine, Long> {

    /**
     * The DDL strings below spell the table name out literally rather than using this constant, so
     * a rename must change both.
     */
    public static final String TABLENAME = "WALKING_TEST_LINE";

    /**
     * Properties of entity WalkingTestLine.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id passes true as the primary-key flag, and its column is _id rather than an
         * upper-case form of the property name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EndSeq = new Property(1, int.class, "endSeq", false, "END_SEQ");
        public final static Property Result = new Property(2, String.class, "result", false, "RESULT");
        public final static Property TotalLoss = new Property(3, long.class, "totalLoss", false, "TOTAL_LOSS");
        public final static Property TotalPing = new Property(4, long.class, "totalPing", false, "TOTAL_PING");
        public final static Property AvgRssi = new Property(5, int.class, "avgRssi", false, "AVG_RSSI");
        public final static Property MinRssi = new Property(6, int.class, "minRssi", false, "MIN_RSSI");
        public final static Property AvgDelay = new Property(7, float.class, "avgDelay", false, "AVG_DELAY");
        public final static Property TestDetail = new Property(8, String.class, "testDetail", false, "TEST_DETAIL");
        /**
         * Ordinal and positions line up: SetId has ordinal 9, is bound at statement index 10 and
         * is read at cursor offset + 9.
         */
        public final static Property SetId = new Property(9, Long.class, "setId", false, "SET_ID");
        /**
         * Declared as a Date but stored in an INTEGER column as epoch milliseconds; bindValues and
         * readEntity do the conversion.
         */
        public final static Property TestDate = new Property(10, java.util.Date.class, "testDate", false, "TEST_DATE");
        /**
         * Booleans live in INTEGER NOT NULL columns as 1 or 0.
         */
        public final static Property RoamHappened = new Property(11, boolean.class, "roamHappened", false, "ROAM_HAPPENED");
        public final static Property DisconnectionHappened = new Property(12, boolean.class, "disconnectionHappened", false, "DISCONNECTION_HAPPENED");
    }


    public WalkingTestLineDao(DaoConfig config) {
        super(config);
    }
    
    public WalkingTestLineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, both the CREATE TABLE and the CREATE INDEX get IF NOT EXISTS, so
        // running this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite treats _id INTEGER PRIMARY KEY as the rowid alias, so inserting with the id left
        // NULL makes SQLite assign a new rowid. Columns for primitive fields are NOT NULL, while
        // result, testDetail, setId and testDate may be NULL. The SET_ID index created next serves
        // lookups of lines by setId.
        db.execSQL("CREATE TABLE " + constraint + "\"WALKING_TEST_LINE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"END_SEQ\" INTEGER NOT NULL ," + // 1: endSeq
                "\"RESULT\" TEXT," + // 2: result
                "\"TOTAL_LOSS\" INTEGER NOT NULL ," + // 3: totalLoss
                "\"TOTAL_PING\" INTEGER NOT NULL ," + // 4: totalPing
                "\"AVG_RSSI\" INTEGER NOT NULL ," + // 5: avgRssi
                "\"MIN_RSSI\" INTEGER NOT NULL ," + // 6: minRssi
                "\"AVG_DELAY\" REAL NOT NULL ," + // 7: avgDelay
                "\"TEST_DETAIL\" TEXT," + // 8: testDetail
                "\"SET_ID\" INTEGER," + // 9: setId
                "\"TEST_DATE\" INTEGER," + // 10: testDate
                "\"ROAM_HAPPENED\" INTEGER NOT NULL ," + // 11: roamHappened
                "\"DISCONNECTION_HAPPENED\" INTEGER NOT NULL );"); // 12: disconnectionHappened
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WALKING_TEST_LINE_SET_ID ON \"WALKING_TEST_LINE\"" +
                " (\"SET_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is absent. SQLite removes the SET_ID index
        // together with its table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALKING_TEST_LINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WalkingTestLine entity) {
        // Statements are reused, so clearing first is what turns a skipped null field into SQL
        // NULL; otherwise the index would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, which is NULL, so SQLite generates the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEndSeq());
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(3, result);
        }
        stmt.bindLong(4, entity.getTotalLoss());
        stmt.bindLong(5, entity.getTotalPing());
        stmt.bindLong(6, entity.getAvgRssi());
        stmt.bindLong(7, entity.getMinRssi());
        // The float avgDelay is widened to double for the REAL column; readEntity narrows it back
        // with getFloat.
        stmt.bindDouble(8, entity.getAvgDelay());
 
        String testDetail = entity.getTestDetail();
        if (testDetail != null) {
            stmt.bindString(9, testDetail);
        }
 
        Long setId = entity.getSetId();
        if (setId != null) {
            stmt.bindLong(10, setId);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            // getTime stores the date as milliseconds since the epoch; readEntity rebuilds the
            // Date from that long.
            stmt.bindLong(11, testDate.getTime());
        }
        // true and false become 1 and 0; readEntity treats any non-zero value as true.
        stmt.bindLong(12, entity.getRoamHappened() ? 1L: 0L);
        stmt.bindLong(13, entity.getDisconnectionHappened() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WalkingTestLine entity) {
        // Same bindings as the DatabaseStatement overload above, here for a raw Android
        // SQLiteStatement; when columns change, the two bodies must be changed identically.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getEndSeq());
 
        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(3, result);
        }
        stmt.bindLong(4, entity.getTotalLoss());
        stmt.bindLong(5, entity.getTotalPing());
        stmt.bindLong(6, entity.getAvgRssi());
        stmt.bindLong(7, entity.getMinRssi());
        stmt.bindDouble(8, entity.getAvgDelay());
 
        String testDetail = entity.getTestDetail();
        if (testDetail != null) {
            stmt.bindString(9, testDetail);
        }
 
        Long setId = entity.getSetId();
        if (setId != null) {
            stmt.bindLong(10, setId);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            stmt.bindLong(11, testDate.getTime());
        }
        stmt.bindLong(12, entity.getRoamHappened() ? 1L: 0L);
        stmt.bindLong(13, entity.getDisconnectionHappened() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them: with offset 5, the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WalkingTestLine readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order.
        // Nullable columns are checked with isNull first so that a missing value comes back as
        // null rather than a primitive default, while NOT NULL columns are read directly.
        WalkingTestLine entity = new WalkingTestLine( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // endSeq
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // result
            cursor.getLong(offset + 3), // totalLoss
            cursor.getLong(offset + 4), // totalPing
            cursor.getInt(offset + 5), // avgRssi
            cursor.getInt(offset + 6), // minRssi
            cursor.getFloat(offset + 7), // avgDelay
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // testDetail
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // setId
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // testDate
            cursor.getShort(offset + 11) != 0, // roamHappened
            cursor.getShort(offset + 12) != 0 // disconnectionHappened
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WalkingTestLine entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEndSeq(cursor.getInt(offset + 1));
        entity.setResult(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalLoss(cursor.getLong(offset + 3));
        entity.setTotalPing(cursor.getLong(offset + 4));
        entity.setAvgRssi(cursor.getInt(offset + 5));
        entity.setMinRssi(cursor.getInt(offset + 6));
        entity.setAvgDelay(cursor.getFloat(offset + 7));
        entity.setTestDetail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSetId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTestDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setRoamHappened(cursor.getShort(offset + 11) != 0);
        entity.setDisconnectionHappened(cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WalkingTestLine entity, long rowId) {
        // Copies the rowid of the newly inserted row into the entity, so afterwards hasKey returns
        // true and the entity can be addressed by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WalkingTestLine entity) {
        // A null entity yields a null key instead of a dereference.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WalkingTestLine entity) {
        // Unlike getKey, this dereferences entity directly, so the argument must be non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true marks this table's rows as updatable through the DAO.
        return true;
    }
    
}
