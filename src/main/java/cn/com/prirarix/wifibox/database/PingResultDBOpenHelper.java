/*
 * Defines Ping.db at version 7: one PingResultHistory table where every column but the
 * autoincrement _id is text. The columns hold a run's start time, totals, address and average
 * delay next to each packet's seq, time, bytes, delay, TTL and addresses. onCreate builds the
 * table fresh. onUpgrade moves an older table to this layout by copying its rows into a new table
 * and filling mAvgDelay with 0.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PingResultDBOpenHelper extends SQLiteOpenHelper {
    /**
     * When a stored database has a lower version, SQLiteOpenHelper calls onUpgrade with newVersion
     * set to this value.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String DATABASE_NAME = "Ping.db";

    public static final String TABLE_NAME = "PingResultHistory";
    public static final String PING_TIME = "start_time";
    public static final String TOTAL = "total";
    public static final String LOST = "lost";
    public static final String ADDR = "addr";
    /**
     * The constant's name is also the column text "mAvgDelay", which the upgrade's copy SQL spells
     * out literally.
     */
    public static final String mAvgDelay = "mAvgDelay";
    public static final String SEQ = "seq";
    public static final String PKT_TIME = "pkt_time";
    public static final String BYTES = "bytes";
    public static final String DELAY = "delay";
    public static final String TTL = "ttl";
    public static final String DEST = "dest_addr";
    public static final String REPLY = "reply_addr";

    public PingResultDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id"
                + " integer primary key autoincrement, " + PING_TIME
                + " text, " + TOTAL + " text, " + LOST
                + " text, " + ADDR + " text, "  + mAvgDelay + " text, " + SEQ
                + " text, " + PKT_TIME + " text, "
                + BYTES + " text, " + DELAY + " text, "
                + REPLY + " text,"
                + DEST + " text,"
                + TTL + " text"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The copy runs only when the target version is 7, whatever the old version is; any other
        // target leaves the table as it stands. The old table must already have every column in
        // the select list except mAvgDelay, or the insert fails.
        if (newVersion == 7) {
            db.execSQL(" ALTER TABLE PingResultHistory RENAME TO _temp_user");//将老表数据名字改为"_temp_user"
            // Must match the statement in onCreate, so upgraded and freshly created databases end
            // up with the same columns.
            db.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id"
                    + " integer primary key autoincrement, " + PING_TIME
                    + " text, " + TOTAL + " text, " + LOST
                    + " text, " + ADDR + " text, "  + mAvgDelay + " text, " + SEQ
                    + " text, " + PKT_TIME + " text, "
                    + BYTES + " text, " + DELAY + " text, "
                    + REPLY + " text,"
                    + DEST + " text,"
                    + TTL + " text"
                    + ")");//建立一张新表
            // Old rows keep their _id and every packet field, and mAvgDelay becomes 0. Text
            // affinity stores that as "0", so the readers parse it as an average delay of 0.
            String insertSql = "insert into PingResultHistory" +
                    "(_id , start_time, total, lost,addr,mAvgDelay,seq,pkt_time,bytes,delay,reply_addr,dest_addr,ttl) " +
                    " select " + "_id , start_time, total, lost,addr,0,seq,pkt_time,bytes,delay,reply_addr,dest_addr,ttl " + " from _temp_user";//将老表的数据插入新表(注意"select ......from temp_user"中要加空格，否则语句不完整)

            db.execSQL(insertSql);
            db.execSQL("DROP TABLE _temp_user");//删除老表数据
        }
    }

}
