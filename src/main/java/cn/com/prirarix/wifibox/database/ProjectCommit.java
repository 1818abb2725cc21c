/*
 * Saves and lists project summaries in the Project table of Cooperation.db through
 * ProjectDBOpenHelper. insert writes one row from its arguments, getAllInfo returns every row as a
 * map keyed by the helper's column-name constants, and deleteAll empties the table. Each of the
 * three calls opens its own database handle and closes it before returning.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectCommit {
    ProjectDBOpenHelper projectDBOpenHelper;
    private final String TAG = "QQ";

    public ProjectCommit(Context context) {
        projectDBOpenHelper = new ProjectDBOpenHelper(context);
    }

    /**
     * insert data.
     */
    public void insert(String projectId, String projectName, String industry, String startTime, int completedRate, int passRate) {
        SQLiteDatabase db = projectDBOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // projectId goes into a plain text column with no unique rule, so saving the same id twice
        // gives two rows.
        contentValues.put(ProjectDBOpenHelper.PROJECTID, projectId);
        contentValues.put(ProjectDBOpenHelper.PROJECTNAME, projectName);
        contentValues.put(ProjectDBOpenHelper.INDUSTRY, industry);
        contentValues.put(ProjectDBOpenHelper.STARTTIME, startTime);
        // The rates go into integer columns exactly as passed, with no range check, so 85 is
        // stored as 85 and 150 as 150.
        contentValues.put(ProjectDBOpenHelper.COMPLETEDRATE, completedRate);
        contentValues.put(ProjectDBOpenHelper.PASSRATE, passRate);
        //执行插入的代码, 第一个参数是表名，第二个参数是字段名，第三个参数是键值对的类型的记录（内容），返回的是这个id
        db.insert(ProjectDBOpenHelper.TABLE_NAME, null,
                contentValues);
        db.close();
    }

    /**
     * query data.
     */
    public List<Map<String, Object>> getAllInfo() {
        SQLiteDatabase db = projectDBOpenHelper.getWritableDatabase();
        // SQLite reads the single-quoted name in FROM as the Project table. With no ORDER BY, rows
        // come back in SQLite's own order.
        Cursor cursor = db.rawQuery("select * from '"
                + ProjectDBOpenHelper.TABLE_NAME + "'", null);
        List<Map<String, Object>> insurantDataList = new ArrayList<>();
        try {
            // moveToFirst is false on an empty table, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    // Values are mixed: the four text columns come back as String and the two
                    // rates as Integer from getInt, so callers must cast by key.
                    Map<String, Object> insuranntData = new HashMap<>();
                    insuranntData.put(ProjectDBOpenHelper.PROJECTID,
                            cursor.getString(cursor.getColumnIndex(ProjectDBOpenHelper.PROJECTID)));
                    insuranntData.put(ProjectDBOpenHelper.PROJECTNAME,
                            cursor.getString(cursor.getColumnIndex(ProjectDBOpenHelper.PROJECTNAME)));
                    insuranntData.put(ProjectDBOpenHelper.INDUSTRY,
                            cursor.getString(cursor.getColumnIndex(ProjectDBOpenHelper.INDUSTRY)));
                    insuranntData.put(ProjectDBOpenHelper.STARTTIME,
                            cursor.getString(cursor.getColumnIndex(ProjectDBOpenHelper.STARTTIME)));
                    insuranntData.put(ProjectDBOpenHelper.COMPLETEDRATE,
                            cursor.getInt(cursor.getColumnIndex(ProjectDBOpenHelper.COMPLETEDRATE)));
                    insuranntData.put(ProjectDBOpenHelper.PASSRATE,
                            cursor.getInt(cursor.getColumnIndex(ProjectDBOpenHelper.PASSRATE)));
                    insurantDataList.add(insuranntData);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // The handle is closed after the finally block has closed the cursor.
        db.close();
        return insurantDataList;
    }

    public void deleteAll() {
        SQLiteDatabase db = projectDBOpenHelper.getWritableDatabase();
        // Removes every project row; the _id counter is not reset.
        db.execSQL("delete from " + ProjectDBOpenHelper.TABLE_NAME);
        db.close();
    }

}
