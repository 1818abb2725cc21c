/*
 * Stores and reads AP placement records in the PutApHistory table that PutApDBOpenHelper defines.
 * Each record keeps its placed points as three parallel '#'-separated strings of x, y and type,
 * and getInfoByPicname splits them back into one MpPicCoord per index. Every method gets its
 * database from the helper created in the constructor, so callers need no other setup or call
 * order. Lists come back newest first by the time column, and deletes can target all rows, one
 * plan file or one view value.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import cn.com.prirarix.wifibox.common.MpPicCoord;
import cn.com.prirarix.wifibox.common.PutApData;

import java.util.ArrayList;
import java.util.List;

public class PutApCommit {

	/**
	 * Package-visible helper created once per instance; each method asks it for a database rather
	 * than holding one open.
	 */
	PutApDBOpenHelper putApDBOpenHelper;

	public PutApCommit(Context context) {
		putApDBOpenHelper = new PutApDBOpenHelper(context);
	}

	/**
	 * Writes one row from data and lets the autoincrement _id be assigned. The point strings are
	 * stored as given, so x, y and type must already be '#'-joined with matching entry counts for
	 * getInfoByPicname to read them back.
	 */
	public void insert(PutApData data) {
		SQLiteDatabase db = putApDBOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(PutApDBOpenHelper.PUTAP_NAME, data.getPutapName());
		values.put(PutApDBOpenHelper.PUTAP_TIME, data.getPutapTime());
		// The count column is declared text, so the int is stored as text and findAll turns it
		// back into an int with getInt.
		values.put(PutApDBOpenHelper.PUTAP_COUNT, data.getApCount());
		values.put(PutApDBOpenHelper.PUTAP_VIEW, data.getPutapView());
		values.put(PutApDBOpenHelper.PUTAP_PIC_ORI, data.getPutapPicOri());
		values.put(PutApDBOpenHelper.POINT_TYPE, data.getPointType());
		values.put(PutApDBOpenHelper.POINT_Y, data.getPointY());
		values.put(PutApDBOpenHelper.POINT_X, data.getPointX());
		values.put(PutApDBOpenHelper.PUTAP_FILE, data.getPutapFile());
		db.insert(PutApDBOpenHelper.TABLE_NAME, null, values);
	}
	
	public List<PutApData> findAll(){
		List<PutApData> list = new ArrayList<PutApData>();
		SQLiteDatabase db = putApDBOpenHelper.getReadableDatabase();
		// The time column is text, so "desc" sorts by string comparison; times only come out
		// newest first if their text sorts in time order.
		Cursor cursor = db.rawQuery("select * from " + PutApDBOpenHelper.TABLE_NAME+" order by "+PutApDBOpenHelper.PUTAP_TIME+" desc", null);
		try {
			while(cursor.moveToNext()){
				PutApData data = new PutApData();
				data.setId(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.ID)));
				data.setPutapName(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_NAME)));
				data.setPutapTime(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_TIME)));
				data.setPutapFile(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_FILE))); 
				data.setPutapView(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_VIEW)));
				data.setPutapPicOri(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_PIC_ORI)));
				data.setApCount(cursor.getInt(cursor.getColumnIndex(PutApDBOpenHelper.PUTAP_COUNT)));
				data.setPointType(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_TYPE)));
				data.setPointX(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_X)));
				data.setPointY(cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_Y)));
				list.add(data);
			}
		} finally{
			// Closing in finally releases the cursor even when a column read throws partway
			// through.
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * 全部删除
	 */
	public void deleteAll(){
		SQLiteDatabase db = putApDBOpenHelper.getWritableDatabase();
		// Removes every row with no filter; the autoincrement counter is kept, so later ids
		// continue from the last one used.
		db.execSQL("delete from "+PutApDBOpenHelper.TABLE_NAME);
	}
	
	/**
	 * 删除
	 */
	
	public void deleteByFile(String filename){
		SQLiteDatabase db = putApDBOpenHelper.getWritableDatabase();
		// The bound argument must equal the stored plan file name exactly; no rows is not an
		// error.
		db.execSQL("delete from "+PutApDBOpenHelper.TABLE_NAME+ " where "+PutApDBOpenHelper.PUTAP_FILE+"=?", new Object[]{filename});
	}
	
	
	/**
	 * 删除
	 */
	
	public void deleteByView(String view){
		SQLiteDatabase db = putApDBOpenHelper.getWritableDatabase();
		// Same as deleteByFile but matches on the view column.
		db.execSQL("delete from "+PutApDBOpenHelper.TABLE_NAME+ " where "+PutApDBOpenHelper.PUTAP_VIEW+"=?", new Object[]{view});
	}
	

	
	/*查询一个图片的所有信息*/
	
	public ArrayList<MpPicCoord> getInfoByPicname(String picname)
	{
		ArrayList<MpPicCoord> mpPicCoord = new ArrayList<MpPicCoord>();
		SQLiteDatabase db = putApDBOpenHelper.getWritableDatabase();
		// String.valueOf turns a null picname into the text "null", so a null argument matches
		// rows whose picture name is that text instead of throwing.
		Cursor cursor = db.rawQuery("select * from " + PutApDBOpenHelper.TABLE_NAME + " where "+PutApDBOpenHelper.PUTAP_PIC_ORI+"=?", new String[]{String.valueOf(picname)});
		try {
			if(cursor.moveToFirst())
			{
				do{
					String pointX = cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_X));
					String pointY = cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_Y));
					String pointType = cursor.getString(cursor.getColumnIndex(PutApDBOpenHelper.POINT_TYPE));
					// Example: pointX "10.5#20", pointY "3#4", pointType "1.0#2" give two entries,
					// (10.5, 3) with result 1 and (20, 4) with result 2. The loop follows the x
					// count, so y or type with fewer entries throws
					// ArrayIndexOutOfBoundsException, and a non-numeric entry throws
					// NumberFormatException.
					String[] pointX_arr = pointX.split("#");
					String[] pointY_arr = pointY.split("#");
					String[] pointType_arr = pointType.split("#");
					for ( int i=0;i<pointX_arr.length;i++) {
						PointF pointf = new PointF(Float.parseFloat(pointX_arr[i]), Float.parseFloat(pointY_arr[i]));
						MpPicCoord mpPicCoordinfo = new MpPicCoord();
						mpPicCoordinfo.setPointF(pointf);
						// Type is parsed as a float and then truncated, so "2", "2.0" and "2.9"
						// all give 2.
						mpPicCoordinfo.setResult((int)Float.parseFloat(pointType_arr[i]));
						mpPicCoord.add(mpPicCoordinfo);
					}
				}while(cursor.moveToNext());
			}
			
			
		} finally{
			cursor.close();
		}
		// Empty when no row has this picture name; rows found add as many entries as their x
		// string has.
		return mpPicCoord;
	}
}
