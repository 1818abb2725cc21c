/*
 * Stores network check records in one SQLite table and reads them back. Each ManyouCheckInfo
 * becomes one row, and each row read becomes a ManyouCheckInfo. Every method opens the database
 * through the single helper made in the constructor, so calls need no set order and share only
 * that helper. Reads come back newest first by the text check_time column, as a full list, as the
 * single latest row, or as the row with a given _id. Deletes remove one _id or every row.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.common.ManyouCheckInfo;

import java.util.ArrayList;
import java.util.List;

public class ManyouCheckInfoCommit {
    /**
     * Created once per instance. Every method below gets its database handle from it, and the
     * helper creates or upgrades the table on first use.
     */
    ManyouCheckInfoDBOpenHelper manyouCheckInfoDBOpenHelper;
    private final String TAG = "QQ";

    public ManyouCheckInfoCommit(Context context) {
        manyouCheckInfoDBOpenHelper = new ManyouCheckInfoDBOpenHelper(context);
    }

    /**
     * insert data.
     */
    public void insert(ManyouCheckInfo manyouCheckInfo1) {
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        // getSsid must not be null, or this line throws before anything is written. Every
        // apostrophe is removed, so "Lab's AP" is stored and later read back as "Labs AP".
        String ssid = manyouCheckInfo1.getSsid().replaceAll("'", "");
        ContentValues contentValues = new ContentValues();
        contentValues.put(ManyouCheckInfoDBOpenHelper.SSID, ssid);
        contentValues.put(ManyouCheckInfoDBOpenHelper.REMARK,
                manyouCheckInfo1.getRemark());
        contentValues.put(ManyouCheckInfoDBOpenHelper.RESULT,
                manyouCheckInfo1.getResult());
        contentValues.put(ManyouCheckInfoDBOpenHelper.JSON_SUMMARY,
                manyouCheckInfo1.getJsonSummary());
        // Stored as the given text. The readers sort on this column as text, so zero-padded values
        // order as expected: "09" comes before "10", but an unpadded "9" sorts after "10".
        contentValues.put(ManyouCheckInfoDBOpenHelper.CHECK_TIME,
                manyouCheckInfo1.getCheckTime());
        //执行插入的代码, 第一个参数是表名，第二个参数是字段名，第三个参数是键值对的类型的记录（内容），返回的是这个id
        db.insert(ManyouCheckInfoDBOpenHelper.TABLE_NAME, null,
                contentValues);
        // The row id that insert returns is dropped, so callers cannot learn the new _id from this
        // method.
        db.close();
    }

    /**
     * query data.
     */
    public List<ManyouCheckInfo> getAllInfo() {
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        // Sorting on check_time descending puts the largest text first. Rows with equal check_time
        // come back in whatever order SQLite picks.
        Cursor cursor = db.rawQuery("select * from "
                + ManyouCheckInfoDBOpenHelper.TABLE_NAME + " order by "
                + ManyouCheckInfoDBOpenHelper.CHECK_TIME + " DESC", null);
        List<ManyouCheckInfo> manyouCheckInfoList = new ArrayList<>();
        try {
            // The cursor starts before the first row, so moveToNext visits every row. An empty
            // table skips the loop and returns an empty list.
            while (cursor.moveToNext()) {
                ManyouCheckInfo manyouCheckInfo = new ManyouCheckInfo();
                manyouCheckInfo.setId(cursor.getInt(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.ID)));
                manyouCheckInfo.setSsid(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.SSID)));
                manyouCheckInfo.setRemark(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.REMARK)));
                manyouCheckInfo.setResult(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.RESULT)));
                manyouCheckInfo.setJsonSummary(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.JSON_SUMMARY)));
                manyouCheckInfo.setCheckTime(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.CHECK_TIME)));
                manyouCheckInfoList.add(manyouCheckInfo);
            }
        } finally {
            // Runs even if a getter throws, so the cursor is released on every path.
            cursor.close();
        }
        return manyouCheckInfoList;
    }

    /**
     * query data.
     */
    public ManyouCheckInfo getInfoById(int id) {
        ManyouCheckInfo manyouCheckInfo = null;
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        // id is an int joined into the SQL text, so the condition is always a plain numeric
        // comparison on _id. At most one row can match, because _id is the primary key.
        Cursor cursor = db.rawQuery("select * from "
                + ManyouCheckInfoDBOpenHelper.TABLE_NAME
                + " where " + ManyouCheckInfoDBOpenHelper.ID + "=" + id, null);
        try {
            // The object is built before the row check but thrown away when no row matches. Its id
            // comes from the argument, since the where clause makes it equal to the row's _id.
            manyouCheckInfo = new ManyouCheckInfo();
            //表示游标移动到第一行的位置
            if (cursor.moveToFirst()) {
                //获取列的位置
                manyouCheckInfo.setId(id);
                manyouCheckInfo.setSsid(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.SSID)));
                manyouCheckInfo.setRemark(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.REMARK)));
                manyouCheckInfo.setResult(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.RESULT)));
                manyouCheckInfo.setJsonSummary(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.JSON_SUMMARY)));
                manyouCheckInfo.setCheckTime(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.CHECK_TIME)));
            } else {
                // Returning from inside try still runs the finally block, so the cursor is closed
                // before null goes back.
                return null;
            }
        } finally {
            cursor.close();
        }
        return manyouCheckInfo;
    }

    /**
     * Sorting descending on check_time with LIMIT 1 gives the row with the largest check_time
     * text. An empty table returns null, and the cursor is still closed.
     */
    public ManyouCheckInfo getLastestInfo() {
        ManyouCheckInfo manyouCheckInfo = null;
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from "
                + ManyouCheckInfoDBOpenHelper.TABLE_NAME +
                " order by " + ManyouCheckInfoDBOpenHelper.CHECK_TIME
                + " DESC LIMIT 1", null);
        try {
            manyouCheckInfo = new ManyouCheckInfo();
            //表示游标移动到第一行的位置
            if (cursor.moveToFirst()) {
                //获取列的位置
                manyouCheckInfo.setId(cursor
                        .getInt(cursor.getColumnIndex(ManyouCheckInfoDBOpenHelper.ID)));
                manyouCheckInfo.setSsid(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.SSID)));
                manyouCheckInfo.setRemark(cursor.getString(cursor
                        .getColumnIndex(ManyouCheckInfoDBOpenHelper.REMARK)));
                manyouCheckInfo.setResult(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.RESULT)));
                manyouCheckInfo.setJsonSummary(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.JSON_SUMMARY)));
                manyouCheckInfo.setCheckTime(cursor.getString(cursor.getColumnIndex(
                        ManyouCheckInfoDBOpenHelper.CHECK_TIME)));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return manyouCheckInfo;
    }

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    public void deleteById(int id) {
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        db.execSQL("delete from " + ManyouCheckInfoDBOpenHelper.TABLE_NAME
                + " where " + ManyouCheckInfoDBOpenHelper.ID + "=" + id);
    }

    public void deleteAll() {
        SQLiteDatabase db = manyouCheckInfoDBOpenHelper.getWritableDatabase();
        // Every row is removed. Because _id is AUTOINCREMENT, SQLite keeps its counter, so new
        // rows do not reuse the ids of deleted ones.
        db.execSQL("delete from " + ManyouCheckInfoDBOpenHelper.TABLE_NAME);
    }

}
