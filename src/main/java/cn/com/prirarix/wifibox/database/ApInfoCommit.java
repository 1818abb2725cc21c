/*
 * Stores and reads access point records in the ap_info table, matched by bssid. Each method asks
 * the shared ApInfoDBOpenHelper for a database on every call, so an instance needs no setup beyond
 * the constructor and can be created freely. Rows are written from ApInfo getters and read back
 * into a new ApInfo with the same six columns. Cursors are closed in finally blocks, while
 * databases are left open.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.entity.ApInfo;

public class ApInfoCommit {
	/**
	 * Obtained from getInstance, so every instance of this class works through the same helper
	 * object.
	 */
	private ApInfoDBOpenHelper apInfoDBOpenHelper;
	
	public ApInfoCommit(Context context){
		apInfoDBOpenHelper = ApInfoDBOpenHelper.getInstance(context);
	}
	
	public void insert(ApInfo apInfo){ //新增
    	SQLiteDatabase db = apInfoDBOpenHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(ApInfoDBOpenHelper.BSSID, apInfo.getBssid());
    	values.put(ApInfoDBOpenHelper.APMAC, apInfo.getApmac());
    	values.put(ApInfoDBOpenHelper.APNAME, apInfo.getApname());
    	values.put(ApInfoDBOpenHelper.APTYPE, apInfo.getAptype());
    	values.put(ApInfoDBOpenHelper.APPROJECT, apInfo.getApproject());
    	values.put(ApInfoDBOpenHelper.USERNAME, apInfo.getUsername());
    	db.insert(ApInfoDBOpenHelper.TABLE_NAME, null, values);
	}
	
	public void delete(String bssid){ //删除
		SQLiteDatabase db = apInfoDBOpenHelper.getWritableDatabase();
		// Removes every row with this bssid, since the schema does not make bssid unique.
		db.execSQL("delete from ap_info where bssid=?", new Object[]{ bssid });
	}
	
	public void update(ContentValues values, String bssid){ //修改
		SQLiteDatabase db = apInfoDBOpenHelper.getWritableDatabase();
		db.update(ApInfoDBOpenHelper.TABLE_NAME, values, "bssid = ?", new String[] { bssid });
	}
	
	/**
	 * Writes all six columns from the entity to the rows whose bssid equals the entity's bssid, so
	 * bssid itself cannot change here; the ContentValues overload can change it if the values
	 * include it.
	 */
	public void update(ApInfo apInfo){ //修改
		SQLiteDatabase db = apInfoDBOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
    	values.put(ApInfoDBOpenHelper.BSSID, apInfo.getBssid());
    	values.put(ApInfoDBOpenHelper.APMAC, apInfo.getApmac());
    	values.put(ApInfoDBOpenHelper.APNAME, apInfo.getApname());
    	values.put(ApInfoDBOpenHelper.APTYPE, apInfo.getAptype());
    	values.put(ApInfoDBOpenHelper.APPROJECT, apInfo.getApproject());
    	values.put(ApInfoDBOpenHelper.USERNAME, apInfo.getUsername());
		db.update(ApInfoDBOpenHelper.TABLE_NAME, values, "bssid = ?", new String[] { apInfo.getBssid() });
	}
	
	public ApInfo find(String bssid){ //查询
		// A null bssid returns null before touching the database, the same result as no match.
		if (bssid == null) {
			return null;
		}
		SQLiteDatabase db = apInfoDBOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from ap_info where bssid=?", new String[]{ bssid });
		ApInfo apInfo = null;
		try {
			// Only the first matching row is read; any others with the same bssid are ignored.
			if(cursor.moveToFirst()){
				apInfo = new ApInfo();
				apInfo.setBssid(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.BSSID)));
				apInfo.setApmac(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.APMAC)));
				apInfo.setApname(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.APNAME)));
				apInfo.setAptype(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.APTYPE)));
				apInfo.setApproject(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.APPROJECT)));
				apInfo.setUsername(cursor.getString(cursor.getColumnIndex(ApInfoDBOpenHelper.USERNAME)));
			}
		} finally {
			cursor.close();
		}
		
		return apInfo;
	}
	
	public int sumOfApInfo(){ //查询数据库总条数
		int count;
		SQLiteDatabase db = apInfoDBOpenHelper.getReadableDatabase();
		// Counts rows by loading the whole table into a cursor; an empty table gives 0.
		Cursor cursor = db.rawQuery("select * from ap_info", null);
		try {
			count = cursor.getCount();
		} finally {
			cursor.close();
		}
		return count;
	}
}
