/*
 * Defines the SQLite file, its single table and the column names that CustomOneKeyCheckModeCommit
 * uses to store one-key check templates. SQLiteOpenHelper calls onCreate when the file has no
 * table yet. It calls onUpgrade when the stored version is below DATABASE_VERSION, and upgrading
 * drops the table and rebuilds it empty, so saved templates do not survive a version change.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**自定义一键拨测模板的数据库
 */
public class CustomOneKeyCheckModeDBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "CustomOneKeyCheckMode.db";
    /**
     * Raising this number makes every existing install run onUpgrade on its next open, which
     * deletes all stored templates.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String TABLE_NAME = "CustomOneKeyCheckMode";
    /**
     * Each constant's value must equal the column name spelled out in onCreate, since the Commit
     * class reads and writes by these constants while onCreate writes the names as literals.
     */
    public static final String mode_title = "mode_title";
    public static final String mode_intro = "mode_intro";

    public static final String et_rssi_base = "et_rssi_base";       //信号目标值
    public static final String et_ping_packet_num = "et_ping_packet_num";
    public static final String et_ping_packet_size = "et_ping_packet_size";
    public static final String et_ping_addr = "et_ping_addr";
    public static final String et_web_open_time = "et_web_open_time";
    public static final String et_http_url = "et_http_url";
    public static final String et_http_urlname = "et_http_urlname";
    public static final String et_ping_delay = "et_ping_delay";
    public static final String et_ping_loss_rate = "et_ping_loss_rate";
    public static final String et_thr_test_times = "et_thr_test_times";
    public static final String et_break_interval = "et_break_interval";
    public static final String et_ass_test_times = "et_ass_test_times";
    public static final String et_associate_time = "et_associate_time";
    public static final String et_same_ap_rssi = "et_same_ap_rssi";
    public static final String et_speed_test_second = "et_speed_test_second";
    public static final String et_rssi_test_times = "et_rssi_test_times";
    public static final String et_avg_speed = "et_avg_speed";
    public static final String et_same_ap_limit = "et_same_ap_limit";
    public static final String et_sever_url = "et_sever_url";


    /**
     * The tb_ columns hold the text "true" or "false" rather than an integer, matching how the
     * Commit class writes and parses them.
     */
    public static final String tb_rssi = "tb_rssi";
    public static final String tb_ping = "tb_ping";
    public static final String tb_throughput = "tb_throughput";
    public static final String tb_associate = "tb_associate";
    public static final String tb_samechannel = "tb_samechannel";
    public static final String tb_http = "tb_http";

    public static final String tb_fenbu = "tb_fenbu";
    public static final String tb_local_sever = "tb_local_sever";



    public CustomOneKeyCheckModeDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column besides _id is text with no constraints, so duplicate titles and NULL
        // values are accepted. _id autoincrement gives each inserted template the id that
        // updateById and deleteById look up.
        String sql = "CREATE TABLE  " + TABLE_NAME + " (" +
                "_id integer primary key autoincrement, " +
                " mode_title text,"+
                " mode_intro text," +

                " et_rssi_base text," +
                " et_ping_packet_num text," +
                " et_ping_packet_size text," +
                " et_ping_addr text," +
                " et_web_open_time text," +
                " et_http_url text," +
                " et_http_urlname text," +
                " et_ping_delay text," +
                " et_ping_loss_rate text," +
                " et_thr_test_times text," +
                " et_break_interval text," +
                " et_ass_test_times text," +
                " et_associate_time text," +
                " et_same_ap_rssi text," +
                " et_speed_test_second text," +
                " et_rssi_test_times text," +
                " et_avg_speed text," +
                " et_same_ap_limit text," +
                " et_sever_url text," +

                " tb_rssi text," +
                " tb_ping text," +
                " tb_throughput text," +
                " tb_associate text," +
                " tb_samechannel text," +
                " tb_http text," +

                " tb_fenbu text," +
                " tb_local_sever text" +

                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because onCreate uses CREATE TABLE without IF NOT EXISTS and
        // would fail while the old table is still present.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
