/*
 * Maps WalkingTestSet objects to the WALKING_TEST_SET table for greenDAO. The Properties ordinals
 * fix the column order: bindValues writes each field to statement slot ordinal plus one, and both
 * readEntity forms read cursor column offset plus ordinal. The table definition, Properties,
 * binding and reading must therefore change together. After an insert with no id, SQLite assigns
 * the row id and updateKeyAfterInsert copies it back into the entity.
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
 * DAO for table "WALKING_TEST_SET".
*/
public class WalkingTestSetDao extends AbstractDao<WalkingTestSet, Long> {

    public static final String TABLENAME = "WALKING_TEST_SET";

    /**
     * Properties of entity WalkingTestSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the _id column, which greenDAO's key lookups
         * use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Stored as an INTEGER holding epoch milliseconds, not as a date string.
         */
        public final static Property TestDate = new Property(1, java.util.Date.class, "testDate", false, "TEST_DATE");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property TotalPoints = new Property(3, int.class, "totalPoints", false, "TOTAL_POINTS");
        public final static Property OkPoints = new Property(4, int.class, "okPoints", false, "OK_POINTS");
        public final static Property PicPath = new Property(5, String.class, "picPath", false, "PIC_PATH");
    }


    public WalkingTestSetDao(DaoConfig config) {
        super(config);
    }
    
    public WalkingTestSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it when
        // the table exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a null id gets
        // the next row id. TOTAL_POINTS and OK_POINTS are NOT NULL to match their int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"WALKING_TEST_SET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEST_DATE\" INTEGER," + // 1: testDate
                "\"SSID\" TEXT," + // 2: ssid
                "\"TOTAL_POINTS\" INTEGER NOT NULL ," + // 3: totalPoints
                "\"OK_POINTS\" INTEGER NOT NULL ," + // 4: okPoints
                "\"PIC_PATH\" TEXT);"); // 5: picPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALKING_TEST_SET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WalkingTestSet entity) {
        // Statements are reused between rows; clearing first makes every slot skipped below bind
        // as NULL instead of keeping the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            // Example: a Date whose getTime is 1500 is stored as 1500 and read back as new
            // Date(1500).
            stmt.bindLong(2, testDate.getTime());
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }
        // The primitive counts are bound on every call, which satisfies the NOT NULL columns; a
        // count never set is 0.
        stmt.bindLong(4, entity.getTotalPoints());
        stmt.bindLong(5, entity.getOkPoints());
 
        String picPath = entity.getPicPath();
        if (picPath != null) {
            stmt.bindString(6, picPath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WalkingTestSet entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date testDate = entity.getTestDate();
        if (testDate != null) {
            stmt.bindLong(2, testDate.getTime());
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }
        stmt.bindLong(4, entity.getTotalPoints());
        stmt.bindLong(5, entity.getOkPoints());
 
        String picPath = entity.getPicPath();
        if (picPath != null) {
            stmt.bindString(6, picPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WalkingTestSet readEntity(Cursor cursor, int offset) {
        // Nullable columns map NULL to null; the two counts are read without a null check because
        // their columns are NOT NULL.
        WalkingTestSet entity = new WalkingTestSet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // testDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
            cursor.getInt(offset + 3), // totalPoints
            cursor.getInt(offset + 4), // okPoints
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // picPath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WalkingTestSet entity, int offset) {
        // Fills an existing object in place, reading the same columns in the same order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalPoints(cursor.getInt(offset + 3));
        entity.setOkPoints(cursor.getInt(offset + 4));
        entity.setPicPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WalkingTestSet entity, long rowId) {
        // Example: an insert that SQLite gives row id 42 sets the entity's id to 42 and returns 42
        // as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WalkingTestSet entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WalkingTestSet entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
