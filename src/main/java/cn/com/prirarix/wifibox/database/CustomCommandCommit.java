/*
 * Reads and writes user-defined commands in the CustomCommand table, where each row holds a type,
 * title and content under an autoincrement _id. Every instance opens its own
 * CustomCommandDBOpenHelper, and each method fetches a database from it per call. Rows are grouped
 * by type: lookup by type returns a list, lookup by title is limited to one type, and edits and
 * single deletes address a row by _id. insert and updateById close the database when done, and the
 * next call reopens it through getWritableDatabase.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomCommandCommit {
    private final String TAG = "QQ";
    /**
     * Belongs to this instance only; separate instances create separate helpers on the same
     * database file.
     */
    CustomCommandDBOpenHelper customCommandDBOpenHelper;

    public CustomCommandCommit(Context context) {
        customCommandDBOpenHelper = new CustomCommandDBOpenHelper(context);
    }

    public long insert(String cmd_type, String cmd_title, String cmd_content) {
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CustomCommandDBOpenHelper.CMD_TYPE, cmd_type);
        values.put(CustomCommandDBOpenHelper.CMD_TITLE, cmd_title);
        values.put(CustomCommandDBOpenHelper.CMD_CONTENT, cmd_content);

        // Stays -1 if insert throws. db.insert also returns -1 when it fails, and otherwise
        // returns the new row id.
        long id = -1;
        try {
            id = db.insert(CustomCommandDBOpenHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closed after every insert, whether it succeeded or not.
            db.close();
        }
        return id;
    }

    public List<CustomCommand> getInfoByType(String type){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        // String.valueOf turns a null type into the text null, so the query then matches only rows
        // that store that literal.
        Cursor cursor = db.rawQuery("select * from " + CustomCommandDBOpenHelper.TABLE_NAME + " where " + CustomCommandDBOpenHelper.CMD_TYPE + "=?", new String[]{ String.valueOf(type) });
        List<CustomCommand> infoList = new ArrayList<CustomCommand>();
        try{
            // Collects every row in cursor order. No match gives an empty list, never null.
            if(cursor.moveToFirst()){
                do {
                    CustomCommand customCommand = new CustomCommand();
                    customCommand.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    customCommand.setCmdType(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TYPE)));
                    customCommand.setCmdTitle(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TITLE)));
                    customCommand.setCmdContent(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_CONTENT)));
                    Log.d(TAG, "id " + customCommand.getId() + " " + customCommand.getCmdTitle());
                    infoList.add(customCommand);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return infoList;
    }

    public CustomCommand getInfoById(int id){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + CustomCommandDBOpenHelper.TABLE_NAME + " where " + "_id =" + id, null);
        // Created before the query, so an unknown id returns a CustomCommand with no fields set
        // rather than null, unlike getInfoByTitle.
        CustomCommand customCommand = new CustomCommand();
        try{
            if(cursor.moveToFirst()){
                customCommand.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                customCommand.setCmdType(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TYPE)));
                customCommand.setCmdTitle(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TITLE)));
                customCommand.setCmdContent(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_CONTENT)));
                Log.d(TAG, "id " + customCommand.getId() + " " + customCommand.getCmdTitle());
            }
        } finally {
            cursor.close();
        }
        return customCommand;
    }

    public CustomCommand getInfoByTitle(String type, String title){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        // Title and type must both match. With several matches only the first row is returned, and
        // no match returns null.
        Cursor cursor = db.rawQuery("select * from " + CustomCommandDBOpenHelper.TABLE_NAME + " where " + CustomCommandDBOpenHelper.CMD_TITLE + "=? and " + CustomCommandDBOpenHelper.CMD_TYPE + "=?", new String[]{ String.valueOf(title), String.valueOf(type) });
        CustomCommand customCommand = null;
        try{
            if(cursor.moveToFirst()){
                customCommand = new CustomCommand();
                customCommand.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                customCommand.setCmdType(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TYPE)));
                customCommand.setCmdTitle(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_TITLE)));
                customCommand.setCmdContent(cursor.getString(cursor.getColumnIndex(CustomCommandDBOpenHelper.CMD_CONTENT)));
                Log.d(TAG, "id " + customCommand.getId() + " " + customCommand.getCmdTitle());
            }
        } finally {
            cursor.close();
        }
        return customCommand;
    }

    public void deleteById(int id){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        // Removes at most one row, since _id is the primary key.
        db.execSQL("delete from " + CustomCommandDBOpenHelper.TABLE_NAME + " where _id=" + id);
    }

    public void deleteByType(String type){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        // Clears every command of the given type.
        db.execSQL("delete from " + CustomCommandDBOpenHelper.TABLE_NAME + " where " + CustomCommandDBOpenHelper.CMD_TYPE + "=?", new Object[]{ String.valueOf(type) });
    }

    public long updateById(CustomCommand customCommand){
        SQLiteDatabase db = customCommandDBOpenHelper.getWritableDatabase();
        try {
            // Only title and content change; type and _id stay as stored, and the row is chosen by
            // the object's id.
            db.execSQL("update " + CustomCommandDBOpenHelper.TABLE_NAME + " set " + CustomCommandDBOpenHelper.CMD_TITLE + "=?, " + CustomCommandDBOpenHelper.CMD_CONTENT + "=? where " + "_id=" + customCommand.getId(),
                    new Object[]{ String.valueOf(customCommand.getCmdTitle()), String.valueOf(customCommand.getCmdContent()) });
        } catch (Exception e) {
            e.printStackTrace();
            // Returns -1 when the update throws and 0 otherwise, including when no row has that
            // id.
            return -1;
        } finally {
            db.close();
        }
        return 0;
    }

}
