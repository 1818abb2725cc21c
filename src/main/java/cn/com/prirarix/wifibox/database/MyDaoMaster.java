package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.prirarix.wifibox.entity.CommonAddressDao;
import cn.com.prirarix.wifibox.entity.DaoMaster;
import cn.com.prirarix.wifibox.entity.WifiScanResultDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Master of DAO (schema version 13): knows all DAOs.
 */
public class MyDaoMaster extends DaoMaster {
    /**
     * Passed to DatabaseOpenHelper. Raising it makes existing databases go through
     * DevOpenHelper.onUpgrade.
     */
    public static final int SCHEMA_VERSION = 13;

    private static final String TAG = MyDaoMaster.class.getSimpleName();

    public MyDaoMaster(SQLiteDatabase db) {
        super(db);
    }

    public MyDaoMaster(Database db) {
        super(db);
    }

    /**
     * Calls {@link DaoMaster#createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.d(TAG, "Creating tables for schema version " + SCHEMA_VERSION);
            // false creates the tables without IF NOT EXISTS, so this expects a database with none
            // of them yet.
            DaoMaster.createAllTables(db, false);
        }
    }

    /**
     * Migrates from versions 12 and 10; on any other upgrade drops and recreates all tables.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // A database at 10 gets the WifiScanResult table and then the COMMON_ADDRESS copy,
            // one at 12 only gets the COMMON_ADDRESS copy, and any other old version has all
            // tables dropped and its data lost.
            if (oldVersion == 10) {
                WifiScanResultDao.createTable(db, true);
            }
            if (oldVersion == 12 || oldVersion == 10) {
                // Renaming keeps the old rows while a table with the new columns is created under
                // the original name.
                db.execSQL(" ALTER TABLE COMMON_ADDRESS RENAME TO _temp_user");//将老表数据名字改为"_temp_user"
                // true adds IF NOT EXISTS.
                CommonAddressDao.createTable(db,true);//建立一张新表
                // _id is copied so existing ids stay the same. USERNAME, PASS_WORD and PORT are
                // set to 0 for every migrated row.
                String insertSql = "insert into COMMON_ADDRESS" +
                        "(_id , TYPE, NAME, IP,CREATE_TIME,USERNAME,PASS_WORD,PORT) " +
                        " select " + "_id , TYPE, NAME, IP,CREATE_TIME,0,0,0 " + " from _temp_user";//将老表的数据插入新表(注意"select ......from temp_user"中要加空格，否则语句不完整)

                db.execSQL(insertSql);
                // Dropping the temp table frees the _temp_user name for any later rename.
                db.execSQL("DROP TABLE _temp_user");//删除老表数据
            } else {
                DaoMaster.dropAllTables(db, false);
                onCreate(db);
            }

        }
    }

}
