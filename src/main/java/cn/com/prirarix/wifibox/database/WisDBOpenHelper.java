/*
 * Defines the SQLite schema for the local "wis.db" file and hands out one shared helper held in a
 * static field. Package-visible constants name the tables and columns, and each must match the
 * text in the CREATE statements. Android calls onCreate or onUpgrade when the database is first
 * opened through this helper, comparing the stored version with DATABASE_VERSION. onCreate builds
 * the base tables and indexes, then replays the upgrade steps from 1000, so a new file ends up
 * with the same tables as an upgraded one.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WisDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Holds the shared helper, built on the first getInstance call and returned on every later
     * one.
     */
    private static WisDBOpenHelper mInstance = null;

    /**
     * Builds the helper from the application context, so the long-lived static instance does not
     * keep whichever component passed the context.
     */
    public static WisDBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WisDBOpenHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Closes any database this helper has opened before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static final String LOG = "WisDBHelper";

    /**
     * The version stored in the database file. Raising it makes Android call onUpgrade on the next
     * open, with the stored value as oldVersion and this value as newVersion.
     */
    private static final int DATABASE_VERSION = 1006;

    private static final String DATABASE_NAME = "wis.db";

    /**
     * In SQLite, id INTEGER PRIMARY KEY is an alias for the rowid, so an insert that leaves id out
     * gets a new value automatically.
     */
    private static final String CREATE_T_USER = "CREATE TABLE t_user("
            + "id INTEGER PRIMARY KEY," + "username TEXT," // 用户名
            + "mail TEXT," // 邮箱
            + "tel_phone TEXT," // 电话
            + "register_time TEXT," // 注册时间
            + "nick_name TEXT," // 昵称
            + "real_name TEXT," // 真实名
            + "ap_info_update_time TEXT," // 更新AP和AC的时间
            + "project_num INTEGER," + "ac_num INTEGER," // 总AC数量
            + "ap_num INTEGER" // 总AP数量
            + ")";

    /**
     * Renaming one of these constants without changing CREATE_T_USER, or the reverse, makes
     * queries name a column that does not exist.
     */
    static final String T_USER = "t_user";

    static final String USERNAME = "username";

    static final String MAIL = "mail";

    static final String TEL_PHONE = "tel_phone";

    static final String REGISTER_TIME = "register_time";

    static final String NICK_NAME = "nick_name";

    static final String REAL_NAME = "real_name";

    static final String _ID = "id";

    static final String AP_INFO_UPDATE_TIME = "ap_info_update_time";

    static final String PROJECT_NUM = "project_num";

    static final String AC_NUM = "ac_num";

    static final String AP_NUM = "ap_num";

    /**
     * The four-column key lets the same user, project and role appear more than once only with
     * different start_time values. For example, one role granted at two start times gives two
     * rows, while repeating all four values conflicts.
     */
    private static final String CREATE_T_USER_PROJECT_ROLE = "CREATE TABLE t_user_project_role("
            + "user_id INTEGER," + "project_id INTEGER," + "role_id INTEGER,"
            + "start_time TEXT," + "end_time TEXT,"
            + "PRIMARY KEY (user_id,project_id,role_id,start_time)" + ")";

    static final String T_USER_PROJECT_ROLE = "t_user_project_role";

    static final String USER_ID = "user_id";

    static final String PROJECT_ID = "project_id";

    static final String ROLE_ID = "role_id";

    /**
     * START_TIME and END_TIME also name the same-named columns of t_project and t_project_ac_mac.
     */
    static final String START_TIME = "start_time";

    static final String END_TIME = "end_time";

    private static final String CREATE_T_PROJECT = "CREATE TABLE t_project("
            + "id INTEGER PRIMARY KEY," + "org_id INTEGER," // 机构id
            + "name TEXT," // 工程名
            + "customer_name1 TEXT," // 客户姓名
            + "create_time TEXT," // 创建时间
            + "access_time TEXT," // 入网时间
            + "create_user_id INTEGER," // 创建者id
            + "start_time TEXT," // 进度开始时间
            + "end_time TEXT," // 进度结束时间
            + "industry_name TEXT," // 行业属性
            + "progress_remark TEXT," // 工程备注
            + "investment_org_id INTEGER," // 投资机构
            + "org_level INTEGER," // 机构级别
            + "project_stage TEXT," + "expect_apnum INTEGER," // 预期AP数量
            + "org_province TEXT," // 省
            + "source TEXT," + "install_way TEXT," + "project_type TEXT,"
            + "isvalid TEXT," + "is_config TEXT," + "server_address TEXT,"
            + "country_code TEXT" + ")";

    /**
     * t_project's id, start_time and end_time columns reuse _ID, START_TIME and END_TIME, which
     * are declared with the earlier tables.
     */
    static final String T_PROJECT = "t_project";

    static final String COUNTRY_CODE = "country_code";

    static final String ORG_ID = "org_id";

    static final String NAME = "name";

    static final String CUSTOMER_NAME1 = "customer_name1";

    static final String CREATE_TIME = "create_time";

    static final String ACCESS_TIME = "access_time";

    static final String CREATE_USER_ID = "create_user_id";

    static final String INDUSTRY_NAME = "industry_name";

    static final String PROGRESS_REMARK = "progress_remark";

    static final String INVESTMENT_ORG_ID = "investment_org_id";

    static final String ORG_LEVEL = "org_level";

    static final String PROJECT_STAGE = "project_stage";

    static final String EXPECT_APNUM = "expect_apnum";

    static final String ORG_PROVINCE = "org_province";

    static final String SOURCE = "source";

    static final String INSTALL_WAY = "install_way";

    static final String PROJECT_TYPE = "project_type";

    static final String ISVALID = "isvalid";

    static final String IS_CONFIG = "is_config";

    static final String SERVER_ADDRESS = "server_address";

    /**
     * ac_mac is the primary key, so the table holds at most one row per AC MAC, and inserting an
     * existing MAC conflicts.
     */
    private static final String CREATE_T_PROJECT_AC_INFO = "CREATE TABLE t_project_ac_info("
            + "ac_mac TEXT PRIMARY KEY,"
            +

            "ac_name TEXT,"
            + // AC名
            "software_version TEXT,"
            + // 软件版本
            "product_id TEXT,"
            + // 产品Id
            "system_description TEXT,"
            + // 系统描述
            "update_time TEXT,"
            + // 更新时间
            "software_number TEXT" + ")";

    /**
     * PRODUCT_ID and SOFTWARE_VERSION also name the same columns in t_ap and t_ap_current.
     */
    static final String T_PROJECT_AC_INFO = "t_project_ac_info";

    static final String AC_MAC = "ac_mac";

    static final String AC_NAME = "ac_name";

    static final String SOFTWARE_VERSION = "software_version";

    static final String PRODUCT_ID = "product_id";

    static final String SYSTEM_DESCRIPTION = "system_description";

    static final String UPDATE_TIME = "update_time";

    static final String SOFTWARE_NUMBER = "software_number";

    /**
     * This table has its own id key, so one AC MAC may appear in several rows, each tying it to a
     * project for a start and end time.
     */
    private static final String CREATE_T_PROJECT_AC_MAC = "CREATE TABLE t_project_ac_mac("
            + "id INTEGER PRIMARY KEY," + "project_id INTEGER,"
            + "ac_mac TEXT," + "ac_name TEXT," + "start_time TEXT,"
            + "end_time TEXT," + "state TEXT" + ")";

    static final String T_PROJECT_AC_MAC = "t_project_ac_mac";

    /**
     * STATE names the state column of t_project_ac_mac, t_ap and t_ap_current.
     */
    static final String STATE = "state";

    /**
     * t_wlan_bssid is not in onCreate's own list of statements. It is created by the 1001 step of
     * onUpgrade.
     */
    static final String BSSID = "bssid";

    static final String T_WLAN_BSSID = "t_wlan_bssid";

    static final String AP_MAC = "ap_mac";

    static final String RADIO_ID = "radio_id";

    /**
     * bssid is the key, so each BSSID maps to exactly one AP MAC and radio id.
     */
    private static final String CREATE_T_WLAN_BSSID = "CREATE TABLE t_wlan_bssid("
            + "bssid TEXT PRIMARY KEY,"
            + "ap_mac TEXT,"
            + "radio_id TEXT"
            + ")";

    private static final String CREATE_T_AP = "CREATE TABLE t_ap("
            + "ap_mac TEXT PRIMARY KEY,"
            +

            "ap_name TEXT,"
            + // AP名
            "ac_mac TEXT,"
            + // AC的MAC
            "group_name TEXT,"
            + // Ap组名
            "product_id TEXT,"
            + // 产品Id
            "software_version TEXT,"
            + // 软件版本
            "serial_number TEXT,"
            + // 序列号
            "ip TEXT,"
            + // IP地址
            "state TEXT" + ")";
    /**
     * Indexes t_ap by ac_mac so that finding the APs under one AC can use the index instead of
     * scanning the whole table.
     */
    private static final String CREATE_T_AP_INDEX = "CREATE INDEX t_ap_ac_mac on t_ap(ac_mac)";

    static final String T_AP = "t_ap";

    static final String AP_NAME = "ap_name";

    static final String GROUP_NAME = "group_name";

    static final String SERIAL_NUMBER = "serial_number";

    static final String IP = "ip";

    /**
     * t_ap_current has the same columns as t_ap, so the t_ap column constants serve both tables.
     */
    private static final String CREATE_T_AP_CURRENT = "CREATE TABLE t_ap_current("
            + "ap_mac TEXT PRIMARY KEY,"
            +

            "ap_name TEXT,"
            + // AP名
            "ac_mac TEXT,"
            + // AC的MAC
            "group_name TEXT,"
            + // Ap组名
            "product_id TEXT,"
            + // 产品Id
            "software_version TEXT,"
            + // 软件版本
            "serial_number TEXT,"
            + // 序列号
            "ip TEXT,"
            + // IP地址
            "state TEXT" + ")";
    /**
     * This index has its own name because SQLite index names must be unique within a database.
     */
    private static final String CREATE_T_AP_CURRENT_INDEX = "CREATE INDEX t_ap_current_ac_mac on t_ap_current(ac_mac)";

    static final String T_AP_CURRENT = "t_ap_current";

    /**
     * Calling this constructor directly gives a helper separate from the one that getInstance
     * shares.
     */
    public WisDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each index statement must follow the CREATE TABLE of the table it indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_T_USER);
        db.execSQL(CREATE_T_USER_PROJECT_ROLE);
        db.execSQL(CREATE_T_PROJECT);
        db.execSQL(CREATE_T_PROJECT_AC_INFO);
        db.execSQL(CREATE_T_PROJECT_AC_MAC);
        db.execSQL(CREATE_T_AP);
        db.execSQL(CREATE_T_AP_INDEX);
        db.execSQL(CREATE_T_AP_CURRENT);
        db.execSQL(CREATE_T_AP_CURRENT_INDEX);
        // 新建的库补齐从1000起的全部升级步骤
        onUpgrade(db, 1000,
                DATABASE_VERSION);
    }

    /**
     * Runs every step after oldVersion up to and including newVersion. For example, a fresh
     * install calls this with 1000 and 1006 and visits 1001 to 1006. Only 1001 has work,
     * which is to create t_wlan_bssid. A step keyed to oldVersion itself does not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        oldVersion++;
        // Example: an existing file at 1005 opened with 1006 visits only 1006, which has no
        // branch, so the schema is left unchanged.
        while (oldVersion <= newVersion) {

            // A new schema change goes in a branch keyed to the version that introduces it.
            // Because onCreate replays from 1000, the same branch also runs for fresh installs.
            if (oldVersion == 1001) {
                addWlanBssidTable(db);
            }

            oldVersion++;
        }
    }

    /**
     * The statement has no IF NOT EXISTS, so running it on a database that already has
     * t_wlan_bssid throws. The loop runs it at most once per call.
     */
    private void addWlanBssidTable(SQLiteDatabase db) {
        db.execSQL(CREATE_T_WLAN_BSSID);
    }

}
