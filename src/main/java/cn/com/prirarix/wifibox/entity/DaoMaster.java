/*
 * Builds and tears down the schema and hands out sessions. The constructors register each entity
 * DAO with the greenDAO base class, which fills daoConfigMap with one config per DAO. newSession
 * then passes that map to a DaoSession, which clones the configs it needs. createAllTables and
 * dropAllTables run each DAO's static table statement on a Database the caller supplies.
 */
package cn.com.prirarix.wifibox.entity;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO: knows all DAOs. Its open helpers live in database.MyDaoMaster, which holds the
 * schema version and the upgrade steps.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the base class together with the database; it is the version that the tables
     * created below describe.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE TABLE gets IF NOT EXISTS, so running this on a
        // database that already has some of the tables adds just the missing ones instead of
        // failing.
        CommonAddressDao.createTable(db, ifNotExists);
        WalkingTestConfigDao.createTable(db, ifNotExists);
        WalkingTestLineDao.createTable(db, ifNotExists);
        WalkingTestPointDao.createTable(db, ifNotExists);
        WalkingTestSetDao.createTable(db, ifNotExists);
        WifiScanResultDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail, and the
        // tables after it in this list are not dropped.
        CommonAddressDao.dropTable(db, ifExists);
        WalkingTestConfigDao.dropTable(db, ifExists);
        WalkingTestLineDao.dropTable(db, ifExists);
        WalkingTestPointDao.dropTable(db, ifExists);
        WalkingTestSetDao.dropTable(db, ifExists);
        WifiScanResultDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase so both constructors go
        // through the same registration path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CommonAddressDao.class);
        registerDaoClass(WalkingTestConfigDao.class);
        registerDaoClass(WalkingTestLineDao.class);
        registerDaoClass(WalkingTestPointDao.class);
        registerDaoClass(WalkingTestSetDao.class);
        registerDaoClass(WifiScanResultDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, so within one session loading the same key twice yields
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
