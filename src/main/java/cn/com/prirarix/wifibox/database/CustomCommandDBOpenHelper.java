/*
 * Creates CustomCommand.db with one CustomCommand table: an autoincrement _id plus text columns
 * for type, title and content. CustomCommandCommit takes its column names from the constants here.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomCommandDBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CustomCommand.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "CustomCommand";
    public static final String CMD_TYPE = "command_type";
    public static final String CMD_TITLE = "command_title";
    public static final String CMD_CONTENT = "command_content";

    public CustomCommandDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the key that every id-based query in CustomCommandCommit relies on; no other
        // column is unique.
        db.execSQL("CREATE TABLE  " + TABLE_NAME
                + " (_id integer primary key autoincrement, " + CMD_TYPE
                + " text, " + CMD_TITLE + " text, " + CMD_CONTENT + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and rebuilds it empty, discarding saved commands.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
