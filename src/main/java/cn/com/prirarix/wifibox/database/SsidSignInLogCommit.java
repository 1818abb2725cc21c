/*
 * Keeps sign-in log points in t_ssid_sign_in_log and groups them into saved histories through the
 * log_id column. Rows with log_id 0 form the current unsaved session: getTempLogNum counts them,
 * saveHistory stamps them with a name and a new id, and findHistoryList skips them. deleteHistory
 * removes the saved groups and leaves the unsaved ones. Every method gets its database from the
 * helper built in the constructor.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.common.SsidSignInData;
import cn.com.prirarix.wifibox.common.SsidSignInHistoryData;

import java.util.ArrayList;
import java.util.List;

public class SsidSignInLogCommit {

	/**
	 * Creates ssidsignin.db on first use; each method fetches a database from it.
	 */
	private SsidSignInLogDbOpenHelper dbOpenHelper;

	public SsidSignInLogCommit(Context context) {
		dbOpenHelper = new SsidSignInLogDbOpenHelper(context);
	}

	/**
	 * Adds one log point; a history id of 0 puts it in the unsaved session until saveHistory runs.
	 */
	public void insert(SsidSignInData data) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SsidSignInLogDbOpenHelper.TIME, data.getDate());
		values.put(SsidSignInLogDbOpenHelper.SSID, data.getSsid());
		values.put(SsidSignInLogDbOpenHelper.RSSI, data.getRssi());
		values.put(SsidSignInLogDbOpenHelper.LEVEL, data.getLevel());
		values.put(SsidSignInLogDbOpenHelper.LOCATION, data.getLocation());
		// log_id has integer affinity, so a numeric history id is stored as an integer, which is
		// what lets the "=0" and "!= 0" filters elsewhere match.
		values.put(SsidSignInLogDbOpenHelper.HISTORYID, data.getHistoryId());
		values.put(SsidSignInLogDbOpenHelper.HISTORYNAME, data.getHistoryName());

		db.insert(SsidSignInLogDbOpenHelper.TABLE_NAME, null, values);
	}

	/**
	 * Removes a single log point by its primary key.
	 */
	public void deleteById(String id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + SsidSignInLogDbOpenHelper.TABLE_NAME + " where "
						+ SsidSignInLogDbOpenHelper.ID + "=? ", new Object[] { id });
	}

	/**
	 * Removes every point of one saved history; passing 0 clears the unsaved session.
	 */
	public void deleteByHistoryId(String historyId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + SsidSignInLogDbOpenHelper.TABLE_NAME + " where "
						+ SsidSignInLogDbOpenHelper.HISTORYID + "=? ", new Object[] { historyId });
	}

	/**
	 * Rows with log_id 0 survive, and so do rows with a NULL log_id, because NULL != 0 is not true
	 * in SQL.
	 */
	public void deleteHistory() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + SsidSignInLogDbOpenHelper.TABLE_NAME + " where "
				+ SsidSignInLogDbOpenHelper.HISTORYID + " != 0");
	}

	public List<SsidSignInData> findAllByHistoryId(String historyId) {
		List<SsidSignInData> list = new ArrayList<SsidSignInData>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Points of one history, newest first by comparing the time text.
		Cursor cursor = db.rawQuery("select * from " + SsidSignInLogDbOpenHelper.TABLE_NAME + " where "
						+ SsidSignInLogDbOpenHelper.HISTORYID + "=? order by "
						+ SsidSignInLogDbOpenHelper.TIME + " desc", new String[] { historyId });
		
		try {
			while (cursor.moveToNext()) {
				SsidSignInData data = new SsidSignInData();
				data.setId(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.ID)));
				data.setRssi(cursor.getInt(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.RSSI)));
				data.setSsid(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.SSID)));
				data.setLevel(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.LEVEL)));
				data.setLocation(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.LOCATION)));
				data.setHistoryId(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.HISTORYID)));
				data.setHistoryName(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.HISTORYNAME)));
				data.setDate(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.TIME)));
				list.add(data);
			}

		} finally {
			cursor.close();
		}

		return list;
	}

	public List<SsidSignInHistoryData> findHistoryList() {
		List<SsidSignInHistoryData> list = new ArrayList<SsidSignInHistoryData>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Grouping by log_id gives one row per history, with log_num as its point count; the other
		// columns of select * come from one row of each group as SQLite picks it, so name and time
		// are that row's values and the ordering uses that time.
		String groupby = "group by " + SsidSignInLogDbOpenHelper.HISTORYID;
		Cursor cursor = db.rawQuery("select *,"
				+"COUNT(*) as log_num " +
				" from " + SsidSignInLogDbOpenHelper.TABLE_NAME + " "
				+ groupby + " order by " + SsidSignInLogDbOpenHelper.TIME
				+ " desc", null);
		try {
			while (cursor.moveToNext()) {
				SsidSignInHistoryData data = new SsidSignInHistoryData();
				String id = cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.HISTORYID));
				// The unsaved session is grouped too, so it is dropped here; its integer 0 reads
				// back through getString as "0".
				if(id.equals("0")){
					continue;
				}
				data.setHistoryId(id);
				data.setLogNum(cursor.getInt(cursor.getColumnIndex("log_num")));
				data.setHistoryName(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.HISTORYNAME)));
				data.setDate(cursor.getString(cursor.getColumnIndex(SsidSignInLogDbOpenHelper.TIME)));
				list.add(data);
			}

		} finally {
			cursor.close();
		}

		return list;
	}
	
	/**
	 * Gives every unsaved row the name and then the id. The name update must run first: once
	 * log_id is changed, no row has log_id 0 and the name update would match nothing. Example:
	 * three rows with log_id 0 become three rows with the given id and name, and getTempLogNum
	 * then returns 0.
	 */
	public void saveHistory(String historyId, String historyName){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("update "+SsidSignInLogDbOpenHelper.TABLE_NAME+" set "+SsidSignInLogDbOpenHelper.HISTORYNAME+" =? where "+ SsidSignInLogDbOpenHelper.HISTORYID+"=0", new Object[]{historyName});
		db.execSQL("update "+SsidSignInLogDbOpenHelper.TABLE_NAME+" set "+SsidSignInLogDbOpenHelper.HISTORYID+" =? where "+ SsidSignInLogDbOpenHelper.HISTORYID+"=0", new Object[]{historyId});
	}
	
	/**
	 * Number of points in the unsaved session; COUNT always returns one row, so the default 0 only
	 * stays if that read fails to move.
	 */
	public int getTempLogNum(){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select COUNT(*) as num from " +SsidSignInLogDbOpenHelper.TABLE_NAME+" where "+SsidSignInLogDbOpenHelper.HISTORYID+"=0", null);
		int result = 0;
		try {
			if(cursor.moveToFirst()){
				 result = cursor.getInt(cursor.getColumnIndex("num"));
			}
		} finally{
			cursor.close();
		}
		return result;
	}
}
