/*
 * Writes, updates, clears and lists Wi-Fi event records in the table defined by
 * WifiEventDbOpenHelper. Unlike the check-result class, each WifiEventCommit builds its own
 * helper. insert stores an event with quotes removed from its SSID, update rewrites rows by BSSID,
 * and findAll reads every row back into WifiEvent objects.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.database.entity.WifiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi事件数据库操作类
 */
public class WifiEventCommit {
	private WifiEventDbOpenHelper dbOpenHelper;
	
	public WifiEventCommit(Context context) {
		dbOpenHelper = new WifiEventDbOpenHelper(context);
	}
	/**
	 * 插入事件数据
	 * @param wifiEvent
	*/ 
	public void insert(WifiEvent wifiEvent) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		
		// Single quotes are stripped just as the check-result writer does, so "Cafe's Net" is
		// stored as "Cafes Net". getSsid() must be non-null.
		String ssid = wifiEvent.getSsid().replaceAll("'", "");
		
		ContentValues values = new ContentValues();
		values.put(WifiEventDbOpenHelper.SSID, ssid);
		values.put(WifiEventDbOpenHelper.BSSID, wifiEvent.getBssid());
		values.put(WifiEventDbOpenHelper.EVENT_TYPE, wifiEvent.getEventType());
		values.put(WifiEventDbOpenHelper.EVENT_CONTENT, wifiEvent.getEventContent());
		values.put(WifiEventDbOpenHelper.STA_MAC, wifiEvent.getStamac());
		values.put(WifiEventDbOpenHelper.TIME, wifiEvent.getTime());
		
		db.insert(WifiEventDbOpenHelper.TABLE_NAME, null, values);
		db.close();
	}
	/**
	 * 删除所有事件数据
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.execSQL("delete from " + WifiEventDbOpenHelper.TABLE_NAME);
	}
	/**
	 * 更新事件数据库
	 * @param values
	 * @param bssid
	*/ 
	public void update(ContentValues values, String bssid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Changes every row whose bssid equals the argument, not just one. The keys in values must
		// be column names from WifiEventDbOpenHelper.
		db.update(WifiEventDbOpenHelper.TABLE_NAME, values, "bssid = ?", new String[]{bssid});
	}
	/**
	 * 查询所有Wifi事件数据
	*/ 	
	public List<WifiEvent> findAll() {
		List<WifiEvent> list = new ArrayList<WifiEvent>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// There is no order by clause, so rows come back in whatever order SQLite returns them.
		// The _id column is not copied into the events.
		Cursor cursor = db.rawQuery("select * from " + WifiEventDbOpenHelper.TABLE_NAME,null);
		// The finally block closes the cursor even if reading a row throws.
		try {
			while(cursor.moveToNext()) {
				WifiEvent we = new WifiEvent();
				we.setSsid(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.SSID)));
				we.setBssid(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.BSSID)));
				we.setTime(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.TIME)));
				we.setEventType(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.EVENT_TYPE)));
				we.setEventContent(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.EVENT_CONTENT)));
				we.setStamac(cursor.getString(cursor.getColumnIndex(WifiEventDbOpenHelper.STA_MAC)));
				list.add(we);
			}
		} finally {
			cursor.close();
		}
		
		return list;
		
	}

}
