/*
 * Maps WifiScanResult objects to the WIFI_SCAN_RESULT table, whose one column is the _id key.
 * Binding writes the id to slot 1 when it is present, and reading takes it from the cursor at the
 * given offset. After an insert without an id, updateKeyAfterInsert copies the SQLite row id back
 * into the entity.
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
 * DAO for table "WIFI_SCAN_RESULT".
*/
public class WifiScanResultDao extends AbstractDao<WifiScanResult, Long> {

    public static final String TABLENAME = "WIFI_SCAN_RESULT";

    /**
     * Properties of entity WifiScanResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is the entity's one property, so queries on this table can filter by _id alone.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public WifiScanResultDao(DaoConfig config) {
        super(config);
    }
    
    public WifiScanResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Adding IF NOT EXISTS makes a repeated call on an existing table do nothing. INTEGER
        // PRIMARY KEY makes _id an alias of the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_SCAN_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_SCAN_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WifiScanResult entity) {
        // Clearing resets slot 1 from its previous use, so a null id binds as NULL and SQLite
        // assigns the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WifiScanResult entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the first column of this entity in the cursor; a NULL becomes
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public WifiScanResult readEntity(Cursor cursor, int offset) {
        WifiScanResult entity = new WifiScanResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WifiScanResult entity, int offset) {
        // Overwrites the id of an existing object from the same column that the constructor form
        // reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(WifiScanResult entity, long rowId) {
        // Example: a row inserted with row id 7 gives the entity id 7 and returns 7 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(WifiScanResult entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WifiScanResult entity) {
        // Dereferences entity, so a null entity throws NullPointerException, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
