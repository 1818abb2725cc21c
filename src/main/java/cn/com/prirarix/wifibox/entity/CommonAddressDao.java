/*
 * Maps CommonAddress objects to the COMMON_ADDRESS SQLite table for greenDAO: Properties names
 * each column with its index, createTable and dropTable manage the schema, bindValues writes an
 * object into an insert or update statement, and readEntity turns a cursor row back into an
 * object. Column order must agree in all these places, since binding uses positions 1 to 8 and
 * reading uses offsets 0 to 7. After an insert the row id is copied into the object's id.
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
 * DAO for table "COMMON_ADDRESS".
*/
public class CommonAddressDao extends AbstractDao<CommonAddress, Long> {

    public static final String TABLENAME = "COMMON_ADDRESS";

    /**
     * Properties of entity CommonAddress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position; readEntity reads offset + n and
         * bindValues binds index n + 1, so reordering here without changing both breaks the
         * mapping.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Ip = new Property(3, String.class, "ip", false, "IP");
        public final static Property CreateTime = new Property(4, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property PassWord = new Property(6, String.class, "passWord", false, "PASS_WORD");
        public final static Property Port = new Property(7, int.class, "port", false, "PORT");
    }


    public CommonAddressDao(DaoConfig config) {
        super(config);
    }
    
    public CommonAddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the row id, so an insert with no id
        // bound gets the next row id; TYPE and PORT are NOT NULL, matching the int fields that are
        // always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_ADDRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"IP\" TEXT," + // 3: ip
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"USERNAME\" TEXT," + // 5: username
                "\"PASS_WORD\" TEXT," + // 6: passWord
                "\"PORT\" INTEGER NOT NULL );"); // 7: port
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMON_ADDRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonAddress entity) {
        // Statements are reused between rows, so old bindings are cleared first and any field left
        // unbound goes in as NULL; without this, inserting a row with name "a" and then one with a
        // null name would write "a" twice.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as milliseconds from getTime(), for example a Date of 1000 ms after the epoch
            // is written as 1000.
            stmt.bindLong(5, createTime.getTime());
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(7, passWord);
        }
        stmt.bindLong(8, entity.getPort());
    }

    /**
     * Same binding as the DatabaseStatement version above but for a plain SQLiteStatement; a
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonAddress entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String ip = entity.getIp();
        if (ip != null) {
            stmt.bindString(4, ip);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime.getTime());
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(7, passWord);
        }
        stmt.bindLong(8, entity.getPort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CommonAddress readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 0, column 4
        // is CREATE_TIME, turned back into a Date from milliseconds. type and port are read with
        // no null check because the table forbids NULL there.
        CommonAddress entity = new CommonAddress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ip
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // passWord
            cursor.getInt(offset + 7) // port
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CommonAddress entity, int offset) {
        // Fills an existing object in place with the same mapping, overwriting every field,
        // including setting id to null when _id is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassWord(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPort(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CommonAddress entity, long rowId) {
        // Copies SQLite's new row id into the object so later updates and deletes find the row; an
        // object inserted with a null id that lands at row 5 now has id 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CommonAddress entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommonAddress entity) {
        // True only once id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
