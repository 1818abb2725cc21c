/*
 * Creates and versions Cooperation.db with one Project table. It holds an autoincrement _id, text
 * columns for project id, name, industry and start time, and integer columns for the completed and
 * pass rates.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProjectDBOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Cooperation.db";

    public static final String TABLE_NAME = "Project";
    public static final String PROJECTID = "projectId";
    public static final String PROJECTNAME = "projectName";
    public static final String INDUSTRY = "industry";
    public static final String STARTTIME = "startTime";
    public static final String COMPLETEDRATE = "completedRate";
    public static final String PASSRATE = "passRate";

    public ProjectDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two rates are the only integer columns, which is why ProjectCommit reads them with
        // getInt and everything else with getString.
        db.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id"
                + " integer primary key autoincrement, " + PROJECTID
                + " text, "+ PROJECTNAME + " text, " + INDUSTRY
                + " text, " + STARTTIME + " text, "+COMPLETEDRATE+" integer, "+PASSRATE+" integer"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and rebuilds it empty, so every stored project
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
