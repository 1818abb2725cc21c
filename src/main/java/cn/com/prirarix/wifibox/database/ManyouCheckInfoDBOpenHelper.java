/*
 * Creates and versions ManyouCheck.db, whose one table holds an autoincrement _id plus text
 * columns for SSID, remark, result, JSON summary and check time. The public constants give these
 * column names to ManyouCheckInfoCommit.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManyouCheckInfoDBOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "ManyouCheck.db";

    public static final String TABLE_NAME = "ManyouCheckInfo";
    public static final String ID = "_id";
    public static final String SSID = "ssid";
    public static final String REMARK = "remark";
    public static final String RESULT = "result";
    public static final String JSON_SUMMARY = "jsonSummary";
    /**
     * Declared as text, so ORDER BY on it compares strings character by character, not times.
     */
    public static final String CHECK_TIME = "check_time";

    public ManyouCheckInfoDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  " + TABLE_NAME + " (" + ID
                + " integer primary key autoincrement, " + SSID
                + " text, " + REMARK + " text, " + RESULT
                + " text, " + JSON_SUMMARY + " text,"
                + CHECK_TIME + " text" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When DATABASE_VERSION rises, the table is dropped and rebuilt, so every stored check is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
