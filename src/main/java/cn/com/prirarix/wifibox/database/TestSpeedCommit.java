/*
 * Stores speed test results in the testspeed table and caps its size. insert(values) keeps at most
 * RECORD_COUNT rows by overwriting the row with the lowest time once full, and insert(values,
 * ssid) keeps at most four rows per SSID by overwriting the first matching row. findAll reads
 * every result back newest first, and delete and update work on single rows by id.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.database.entity.TestSpeed;

import java.util.ArrayList;
import java.util.List;

public class TestSpeedCommit {

	/**
	 * Creates or upgrades testspeed.db on first use; each method fetches a database from it.
	 */
	private TestSpeedDbOpenHelper dbOpenHelper;

	public TestSpeedCommit(Context context) {
		dbOpenHelper = new TestSpeedDbOpenHelper(context);
	}

	/**
	 * Returns the id of the row written. Below the cap a new row is inserted (the insert returns
	 * -1 on failure); at the cap the oldest row by time text is overwritten and its id returned.
	 * Example: with 1000 rows stored, the next result replaces the row with the lowest time and
	 * the count stays 1000.
	 */
	public long insert(ContentValues values) {
		long id = 0;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "
				+ TestSpeedDbOpenHelper.TABLE_NAME + " order by "
				+ TestSpeedDbOpenHelper.TIME + " asc", null);
		try {
			if (cursor.getCount() < RECORD_COUNT) {
				id = db.insert(TestSpeedDbOpenHelper.TABLE_NAME, null, values);
			} else {
				// Rows are in ascending time order, so the first row is the oldest and is the one
				// reused.
				cursor.moveToFirst();
				String sid = cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.ID));
				update(values, sid);
				// The reused row keeps its id, so this is the value handed back.
				id = Long.parseLong(sid);
			}
		} finally {
			cursor.close();
		}
		return id;
	}

	/**
	 * Limits results per SSID to four: with fewer a new row is added, otherwise the first matching
	 * row is overwritten. That query has no order by, so the row replaced is whichever SQLite
	 * returns first, not necessarily the oldest.
	 */
	public void insert(ContentValues values, String ssid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from "
				+ TestSpeedDbOpenHelper.TABLE_NAME + " where "
				+ TestSpeedDbOpenHelper.SSID + "=?", new String[] { ssid });

		try {
			if (cursor.getCount() < 4) {
				db.insert(TestSpeedDbOpenHelper.TABLE_NAME, null, values);
			} else {
				cursor.moveToFirst();
				String sid = cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.ID));
				update(values, sid);

			}
		} finally {
			cursor.close();
		}

	}

	/**
	 * Removes one result by id; an unknown id removes nothing.
	 */
	public void delete(String id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + TestSpeedDbOpenHelper.TABLE_NAME
				+ " where " + TestSpeedDbOpenHelper.ID + "=?",
				new Object[] { id });
	}

	/**
	 * Only the columns present in values change; the others keep their stored data.
	 */
	public void update(ContentValues values, String id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.update(TestSpeedDbOpenHelper.TABLE_NAME, values,
				TestSpeedDbOpenHelper.ID + " = ?", new String[] { id });
	}

	/**
	 * All results, newest first by comparing the time text.
	 */
	public List<TestSpeed> findAll() {
		List<TestSpeed> list = new ArrayList<TestSpeed>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TestSpeedDbOpenHelper.TABLE_NAME
				+ " order by " + TestSpeedDbOpenHelper.TIME + " desc", null);
		try {
			while (cursor.moveToNext()) {
				TestSpeed testSpeed = new TestSpeed();
				testSpeed.setId(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.ID)));
				testSpeed.setType(cursor.getInt(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.TYPE)));
				testSpeed.setSsid(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.SSID)));
				testSpeed.setBssid(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.BSSID)));
				testSpeed.setUploadSpeed(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.UPLOAD_SPEED)));
				testSpeed.setDownloadSpeed(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.DOWNLOAD_SPEED)));
				testSpeed.setTime(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.TIME)));
				testSpeed.setPing(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.PING)));
				testSpeed.setIsp(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.ISP_NAME)));
				testSpeed.setLocation(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.LOCATION)));
				testSpeed.setPhoneType(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.PHONE_TYPE)));//phone_type
				testSpeed.setInIp(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.IN_IP)));
				testSpeed.setExIp(cursor.getString(cursor
						.getColumnIndex(TestSpeedDbOpenHelper.EX_IP)));
				list.add(testSpeed);
			}
		} finally {
			cursor.close();
		}

		return list;
	}
	
	/**
	 * Size cap used by insert(values); the count check reads it for each insert.
	 */
	private final int RECORD_COUNT = 1000;

}
