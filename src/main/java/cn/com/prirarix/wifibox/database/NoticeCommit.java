/*
 * Keeps notice entries, each a title and a URL, in Notice.db through NoticeDBOpenHelper. insert
 * adds one row, getAllInfo returns every row as a map keyed "title" and "url", and deleteAll
 * empties the table. Each call opens its own database handle and closes it before returning.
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

public class NoticeCommit {
    NoticeDBOpenHelper noticeDBOpenHelper;

    public NoticeCommit(Context context) {
        noticeDBOpenHelper = new NoticeDBOpenHelper(context);
    }

    /**
     * insert data.
     */
    public void insert(String title, String url) {
        SQLiteDatabase db = noticeDBOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Nothing checks for duplicates, so inserting the same title and URL twice gives two rows.
        contentValues.put(NoticeDBOpenHelper.TITLE, title);
        contentValues.put(NoticeDBOpenHelper.URL, url);
        //执行插入的代码, 第一个参数是表名，第二个参数是字段名，第三个参数是键值对的类型的记录（内容），返回的是这个id
        db.insert(NoticeDBOpenHelper.TABLE_NAME, null,
                contentValues);
        db.close();
    }

    /**
     * query data.
     */
    public List<Map<String, String>> getAllInfo() {
        SQLiteDatabase db = noticeDBOpenHelper.getWritableDatabase();
        // SQLite reads the quoted name as the Notice table. With no ORDER BY, rows come back in
        // SQLite's own order.
        Cursor cursor = db.rawQuery("select * from '"
                + NoticeDBOpenHelper.TABLE_NAME + "'", null);
        List<Map<String, String>> insurantDataList = new ArrayList<>();
        try {
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> insuranntData = new HashMap<>();
                    insuranntData.put(NoticeDBOpenHelper.TITLE,
                            cursor.getString(cursor.getColumnIndex(NoticeDBOpenHelper.TITLE)));
                    insuranntData.put(NoticeDBOpenHelper.URL,
                            cursor.getString(cursor.getColumnIndex(NoticeDBOpenHelper.URL)));
                    insurantDataList.add(insuranntData);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // The handle is closed only after the finally block has closed the cursor.
        db.close();
        return insurantDataList;
    }

    public void deleteAll() {
        SQLiteDatabase db = noticeDBOpenHelper.getWritableDatabase();
        db.execSQL("delete from " + NoticeDBOpenHelper.TABLE_NAME);
        db.close();
    }

}
