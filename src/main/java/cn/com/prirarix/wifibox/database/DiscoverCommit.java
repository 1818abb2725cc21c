/*
 * Writes, lists and clears the links shown on the discover page. The links are kept as title,
 * picture URL and page URL rows in the table that DiscoverDBOpenHelper defines and seeds. Each
 * method opens the database through the instance's helper.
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

/**
 * 发现页拉取链接到数据库的动作
 */
public class DiscoverCommit {
    DiscoverDBOpenHelper discoverDBOpenHelper;
    private final String TAG = "QQ";

    public DiscoverCommit(Context context) {
        discoverDBOpenHelper = new DiscoverDBOpenHelper(context);
    }

    /**
     * 插入
     *
     * @param title 第title的值
     * @param picUrl 第pic_url的值
     * @param url 第url的值
     */
    public void insert(String title, String picUrl, String url) {
        SQLiteDatabase database = discoverDBOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DiscoverDBOpenHelper.TITLE, title);
        contentValues.put(DiscoverDBOpenHelper.PIC_URL, picUrl);
        contentValues.put(DiscoverDBOpenHelper.URL, url);
        // The result of insert, the new _id or -1 on failure, is not passed back to the caller.
        database.insert(DiscoverDBOpenHelper.TABLE_NAME, null, contentValues);
        database.close();
    }


    /**
     * 查询所有
     *
     * @return 查询结果
     */
    public List<Map<String, Object>> getAllInfo() {
        SQLiteDatabase database = discoverDBOpenHelper.getWritableDatabase();
        String sql = "select * from '" + DiscoverDBOpenHelper.TABLE_NAME + "'";
        Cursor cursor = database.rawQuery(sql, null);
        List<Map<String, Object>> discoverList = new ArrayList<Map<String, Object>>();
        try {
            // An empty table skips the loop and returns an empty list, not null.
            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes a map keyed by the same column-name constants, so callers
                    // read entries with DiscoverDBOpenHelper.TITLE, PIC_URL and URL; _id is not
                    // copied.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(DiscoverDBOpenHelper.TITLE, cursor.getString(cursor.getColumnIndex(DiscoverDBOpenHelper.TITLE)));
                    map.put(DiscoverDBOpenHelper.PIC_URL, cursor.getString(cursor.getColumnIndex(DiscoverDBOpenHelper.PIC_URL)));
                    map.put(DiscoverDBOpenHelper.URL, cursor.getString(cursor.getColumnIndex(DiscoverDBOpenHelper.URL)));
                    discoverList.add(map);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // The database is closed only after the finally block has closed the cursor.
        database.close();
        return discoverList;
    }


    /**
     * 删除所有
     */
    public void deleteAll() {
        SQLiteDatabase database = discoverDBOpenHelper.getWritableDatabase();
        // Removes every row, including the three seeded by onCreate; the table itself stays, so
        // insert keeps working afterwards.
        String sql = "delete from " + DiscoverDBOpenHelper.TABLE_NAME;
        database.execSQL(sql);
        database.close();
    }
}
