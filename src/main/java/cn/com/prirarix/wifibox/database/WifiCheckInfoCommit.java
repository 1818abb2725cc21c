/*
 * Stores, updates and reads Wi-Fi check results in one SQLite table. Each WifiCheckResult field
 * maps to a column through getCVFromClass on the way in and through getCurrentItem on the way out.
 * Every instance uses the helper returned by WifiCheckInfoDBOpenHelper's shared-instance method,
 * so all of them work on the same database file. Single quotes are stripped from the SSID both
 * when storing and in getInfoBySsid's argument, so lookups compare the same form of the name.
 * Lists and SSID lookups order rows by check_time, newest first by text comparison.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi检测结果数据库操作类
 */
public class WifiCheckInfoCommit {
	private final String TAG = getClass().getName();
	private WifiCheckInfoDBOpenHelper wifiCheckInfoDBOpenHelper;
	/**
	 * Localized text, read once in the constructor, that getCurrentItem shows in place of a stored
	 * SSID equal to "<unknow ssid>".
	 */
	private final String UnableToGet;

	public WifiCheckInfoCommit(Context context) {
		UnableToGet = context.getString(R.string.Unable_to_get);
		wifiCheckInfoDBOpenHelper = WifiCheckInfoDBOpenHelper.getWifiCheckInfoDBOpenHelperInstance(context);
	}

	/**
	 * 更新某条数据
	 */
	public int update(WifiCheckResult wifiCheckResult) {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();

		// Matches the row by its primary key. The ID column is not in the values built by
		// getCVFromClass, so the key itself is never rewritten.
		String whereClause = WifiCheckInfoDBOpenHelper.ID + "=?";

		String[] whereArgs = {String.valueOf(wifiCheckResult.getId())};

		// Overwrites every mapped column with the object's current values. Returns the number of
		// rows changed: 0 when no row has this id, and at most 1 because the key is unique.
		int result = db.update(WifiCheckInfoDBOpenHelper.TABLE_NAME, getCVFromClass(wifiCheckResult), whereClause, whereArgs);

		Log.d(TAG, "update ret " + result);

		db.close();

		return result;
	}

	/**
	 * Builds the column-to-value map shared by insert and update. getSsid() and isInterfereOk()
	 * are called on directly, so both must be non-null.
	 */
	private ContentValues getCVFromClass(WifiCheckResult wifiCheckResult) {
		// Quotes are dropped so the stored name matches the quote-free string getInfoBySsid
		// searches for; for example "Cafe's Net" is stored as "Cafes Net".
		String ssid = wifiCheckResult.getSsid().replaceAll("'", "");
		ContentValues values = new ContentValues();
		values.put(WifiCheckInfoDBOpenHelper.SSID, ssid);
		values.put(WifiCheckInfoDBOpenHelper.BSSID, wifiCheckResult.getBssid());
		values.put(WifiCheckInfoDBOpenHelper.IP, wifiCheckResult.getIp());
		values.put(WifiCheckInfoDBOpenHelper.SIGNAL_RESULT, wifiCheckResult.getSignalResult());
		values.put(WifiCheckInfoDBOpenHelper.SIGNAL_SCORE, wifiCheckResult.getSignalScore());
		values.put(WifiCheckInfoDBOpenHelper.EXP_RESULT, wifiCheckResult.getExpResult());
		values.put(WifiCheckInfoDBOpenHelper.EXP_SCORE, wifiCheckResult.getExpScore());
		values.put(WifiCheckInfoDBOpenHelper.SAFETY_RESULT, wifiCheckResult.getSafetyResult());
		values.put(WifiCheckInfoDBOpenHelper.SAFETY_SCORE, wifiCheckResult.getSafetyScore());
		values.put(WifiCheckInfoDBOpenHelper.OVERALL, wifiCheckResult.getOverall());
		values.put(WifiCheckInfoDBOpenHelper.LOCATION, wifiCheckResult.getLocation());
		values.put(WifiCheckInfoDBOpenHelper.AP_TYPE, wifiCheckResult.getApOui());
		values.put(WifiCheckInfoDBOpenHelper.MOBILE_TYPE, wifiCheckResult.getMobileModel());
		values.put(WifiCheckInfoDBOpenHelper.TOTAL_RATE, wifiCheckResult.getTotalRate());
		values.put(WifiCheckInfoDBOpenHelper.SPEED, wifiCheckResult.getSpeed());
		values.put(WifiCheckInfoDBOpenHelper.SAFETY, wifiCheckResult.getSafety());
		values.put(WifiCheckInfoDBOpenHelper.BUDDY_LIST, wifiCheckResult.getBuddyList());
		values.put(WifiCheckInfoDBOpenHelper.LOC_ADDRESS, wifiCheckResult.getLocAddress());
		values.put(WifiCheckInfoDBOpenHelper.JSON_SUMMARY, wifiCheckResult.getJsonSummary());
		values.put(WifiCheckInfoDBOpenHelper.CHECK_TIME, wifiCheckResult.getCheckTime());
		values.put(WifiCheckInfoDBOpenHelper.SIGNAL_VALUE, wifiCheckResult.getSignalValue());
		// Stored as the text "true" or "false". getCurrentItem reads it back with Boolean.valueOf,
		// which turns anything other than "true" (ignoring case), including null, into false.
		values.put(WifiCheckInfoDBOpenHelper.IS_INTERFERE_OK, wifiCheckResult.isInterfereOk().toString());
		values.put(WifiCheckInfoDBOpenHelper.CHANNEL, wifiCheckResult.getChannel());
		values.put(WifiCheckInfoDBOpenHelper.PUBLIC_IP, wifiCheckResult.getPublicIp());
		values.put(WifiCheckInfoDBOpenHelper.ISP, wifiCheckResult.getIsp());
		values.put(WifiCheckInfoDBOpenHelper.NEIGHBOUR_LIST, wifiCheckResult.getNeighbourList());
		values.put(WifiCheckInfoDBOpenHelper.CO_CHANNEL_LIST, wifiCheckResult.getCoChannelList());
		values.put(WifiCheckInfoDBOpenHelper.SCAN_RESULT_LIST, wifiCheckResult.getScanResultList());
		values.put(WifiCheckInfoDBOpenHelper.FREQUENCY, wifiCheckResult.getFrequency());

		return values;

	}

	/**
	 * 插入检测数据
	 * 
	 */
	public long insert(WifiCheckResult wifiCheckResult) {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();

		// Returns the new row's _id, or -1 if SQLiteDatabase.insert fails.
		long result = db.insert(WifiCheckInfoDBOpenHelper.TABLE_NAME, null, getCVFromClass(wifiCheckResult));

		db.close();

		return result;
	}

	/**
	 * 获取当前查询结果
	 * 
	 */
	private WifiCheckResult getCurrentItem(Cursor cursor) {
		// Reads the row the cursor is currently on. Each column is looked up by name, so the
		// column order in the table does not matter. The caller positions the cursor and closes
		// it.
		WifiCheckResult wci = new WifiCheckResult();
		wci.setId(cursor.getLong(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.ID)));
		// A stored SSID equal to this literal is replaced by the localized UnableToGet text. The
		// column must be non-null here, since equals is called on it directly.
		if (cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SSID)).equals("<unknow ssid>")) {
			wci.setSsid(UnableToGet);
		} else {
			wci.setSsid(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SSID)));
		}
		wci.setBssid(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.BSSID)));
		wci.setIp(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.IP)));
		wci.setResult(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.RESULT)));
		wci.setSignalResult(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SIGNAL_RESULT)));
		wci.setSignalScore(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SIGNAL_SCORE)));
		wci.setExpResult(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.EXP_RESULT)));
		wci.setExpScore(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.EXP_SCORE)));
		wci.setSafetyResult(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SAFETY_RESULT)));
		wci.setSafetyScore(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SAFETY_SCORE)));
		wci.setOverall(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.OVERALL)));
		wci.setLocation(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.LOCATION)));
		wci.setApOui(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.AP_TYPE)));
		wci.setMobileModel(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.MOBILE_TYPE)));
		wci.setTotalRate(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.TOTAL_RATE)));
		wci.setSpeed(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SPEED)));
		wci.setSafety(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SAFETY)));
		wci.setBuddyList(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.BUDDY_LIST)));
		wci.setLocAddress(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.LOC_ADDRESS)));
		wci.setJsonSummary(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.JSON_SUMMARY)));
		wci.setCheckTime(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.CHECK_TIME)));
		wci.setSignalValue(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SIGNAL_VALUE)));
		wci.setInterfereOk(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.IS_INTERFERE_OK))));
		wci.setChannel(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.CHANNEL)));
		wci.setPublicIp(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.PUBLIC_IP)));
		wci.setIsp(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.ISP)));
		wci.setNeighbourList(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.NEIGHBOUR_LIST)));
		wci.setCoChannelList(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.CO_CHANNEL_LIST)));
		wci.setScanResultList(cursor.getString(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.SCAN_RESULT_LIST)));
		wci.setFrequency(cursor.getInt(cursor.getColumnIndex(WifiCheckInfoDBOpenHelper.FREQUENCY)));
		return wci;
	}

	/**
	 * 获取所有检测结果
	 * 
	 */
	public List<WifiCheckResult> getAllInfo() {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();
		// check_time is a text column, so DESC sorts by character comparison: "9" comes before
		// "10". The order follows time only when the stored times compare that way as strings.
		Cursor cursor = db.rawQuery("select * from " + WifiCheckInfoDBOpenHelper.TABLE_NAME + " order by " + WifiCheckInfoDBOpenHelper.CHECK_TIME + " DESC", null);
		List<WifiCheckResult> res = new ArrayList<WifiCheckResult>();
		// The finally block closes the cursor even if building an item throws.
		try {
			while (cursor.moveToNext()) {
				WifiCheckResult item = getCurrentItem(cursor);
				res.add(item);
			}
		} finally {
			cursor.close();
		}
		return res;
	}

	/**
	 * 通过ssid查找最新的检测结果
	 * 
	 * @param ssid
	 *            Wi-Fi名称
	 */
	public WifiCheckResult getInfoBySsid(String ssid) {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();
		// Quotes are removed the same way the writers remove them, so an SSID that contained
		// quotes still finds its row.
		ssid = ssid.replaceAll("'", "");
		// Uses the same check_time ordering as getAllInfo, and limit 1 keeps only the latest check
		// for this SSID. The method returns null when no check was stored for it.
		Cursor cursor = db.rawQuery("select * from " + WifiCheckInfoDBOpenHelper.TABLE_NAME + " where " + WifiCheckInfoDBOpenHelper.SSID + "='" + ssid + "'" + " order by " + WifiCheckInfoDBOpenHelper.CHECK_TIME + " DESC limit 1", null);
		try {
			if (cursor.moveToFirst()) {
				return getCurrentItem(cursor);
			} else {
				return null;
			}

		} finally {
			cursor.close();
		}

	}

	/**
	 * 通过Id查找某个检测结果
	 * 
	 */
	public WifiCheckResult getInfoById(long Id) {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();
		// The id is appended as a plain number. The primary key matches at most one row, so
		// moveToFirst is false only when no such row exists, and then null is returned.
		Cursor cursor = db.rawQuery("select * from " + WifiCheckInfoDBOpenHelper.TABLE_NAME + " where " + WifiCheckInfoDBOpenHelper.ID + "=" + Id, null);
		try {
			if (cursor.moveToFirst()) {
				return getCurrentItem(cursor);
			} else {
				return null;
			}

		} finally {
			cursor.close();
		}
	}

	/**
	 * 删除所有数据
	 * 
	 */
	public void deleteAll() {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();
		// Removes every stored result but keeps the table. Because the key is declared
		// autoincrement, SQLite does not reuse the old ids after this.
		db.execSQL("delete from " + WifiCheckInfoDBOpenHelper.TABLE_NAME);
		return;
	}

	/**
	 * 获取所有数据的数量
	 * 
	 */
	public int getCountOfAll() {
		SQLiteDatabase db = wifiCheckInfoDBOpenHelper.getWritableDatabase();
		// count(*) always yields one row, aliased num so it can be read by name. The 0 default is
		// kept only if moveToFirst finds no row.
		Cursor cursor = db.rawQuery("select count(*) as num from " + WifiCheckInfoDBOpenHelper.TABLE_NAME, null);
		int num = 0;
		if (cursor.moveToFirst()) {
			num = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();

		return num;
	}
}
