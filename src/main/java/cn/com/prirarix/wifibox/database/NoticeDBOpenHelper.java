/*
 * Creates Notice.db at version 1 with one Notice table: an autoincrement _id plus text title and
 * url columns. The public constants give NoticeCommit the column names.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoticeDBOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Notice.db";

    public static final String TABLE_NAME = "Notice";
    public static final String TITLE = "title";
    public static final String URL = "url";

    public NoticeDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id"
                + " integer primary key autoincrement, " + TITLE
                + " text, " + URL + " text"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and recreates it empty, so every saved notice
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
