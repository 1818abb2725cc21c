/*
 * Saves and looks up telnet login entries, each keyed by the pair of IP and MOHOO_USERNAME value,
 * in the table TelnetDBOpenHelper defines. The constructor takes the shared helper and opens one
 * writable database, kept in db and used by every method. updateAddress inserts a new entry or
 * rewrites the existing one for the same pair, selectAddress reads one entry back or null,
 * selectAllAddress lists an account's entries and deleteAddress removes one.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.database.entity.TelnetAddress;

import java.util.ArrayList;
import java.util.List;

public class TelnetCommit {

	/**
	 * Shared instance from getInstance, so all TelnetCommit objects use the same helper.
	 */
	TelnetDBOpenHelper telnetDBOpenHelper;
	/**
	 * Opened once in the constructor and reused by each method; creating or upgrading telnet.db
	 * happens at that point.
	 */
	SQLiteDatabase db;
	
	public TelnetCommit(Context context) {
		telnetDBOpenHelper = TelnetDBOpenHelper.getInstance(context);
		db = telnetDBOpenHelper.getWritableDatabase();
	}

	/**
	 * Upsert on the (IP, MOHOO_USERNAME) pair: a matching row gets every field rewritten,
	 * otherwise a new row is added.
	 */
	public void updateAddress(TelnetAddress telnetAddress) {

		ContentValues values = new ContentValues();
		values.put(TelnetDBOpenHelper.MOHOO_USERNAME,telnetAddress.getMohooUsername());
		values.put(TelnetDBOpenHelper.IP,telnetAddress.getIp());
		values.put(TelnetDBOpenHelper.USERNAME, telnetAddress.getUsername());
		values.put(TelnetDBOpenHelper.PASSWORD, telnetAddress.getPassword());
		values.put(TelnetDBOpenHelper.EN_PASSWORD, telnetAddress.getEnPassword());
		values.put(TelnetDBOpenHelper.ENCODE_TYPE, telnetAddress.getEncode());

		Cursor cursor = db.rawQuery("select * from "+TelnetDBOpenHelper.T_TELNET_ADDRESS+" where "+TelnetDBOpenHelper.IP+"=? and "+TelnetDBOpenHelper.MOHOO_USERNAME+"=?",
				 new String[]{telnetAddress.getIp(),telnetAddress.getMohooUsername()});
		if(cursor.moveToFirst()){
			// Copying the found id into the values keeps the row's id unchanged when the update
			// writes its columns.
			values.put(TelnetDBOpenHelper._id, cursor.getInt(cursor.getColumnIndex(TelnetDBOpenHelper._id)));
			db.update(TelnetDBOpenHelper.T_TELNET_ADDRESS, values, TelnetDBOpenHelper.IP+"=? and "+TelnetDBOpenHelper.MOHOO_USERNAME+"=?", new String[]{telnetAddress.getIp(),telnetAddress.getMohooUsername()});
		}else{
			// No match, so the entry is added with a new autoincrement id.
			db.insert(TelnetDBOpenHelper.T_TELNET_ADDRESS, null,values);
		}
		// Closed only after the write, since moveToFirst and the id read both use it.
		cursor.close();
	}

	public TelnetAddress selectAddress(String mohooUsername, String ip) {
		TelnetAddress telnetAddress = null;
		Cursor cursor = db.rawQuery("select * from "+TelnetDBOpenHelper.T_TELNET_ADDRESS+" where "+TelnetDBOpenHelper.IP+"=? and "+TelnetDBOpenHelper.MOHOO_USERNAME+"=?",
				 new String[]{ip,mohooUsername});
		if(cursor.moveToFirst()){
			telnetAddress = new TelnetAddress();
			telnetAddress.setId(cursor.getInt(cursor.getColumnIndex(TelnetDBOpenHelper._id)));
			// Username and IP are taken from the arguments because they are the match keys and
			// equal the stored values.
			telnetAddress.setMohooUsername(mohooUsername);
			telnetAddress.setIp(ip);
			telnetAddress.setUsername(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.USERNAME)));
			telnetAddress.setPassword(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.PASSWORD)));
			telnetAddress.setEnPassword(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.EN_PASSWORD)));
			telnetAddress.setEncode(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.ENCODE_TYPE)));
		}
		cursor.close();
		// Null when no entry matches the pair; callers must check before use.
		return telnetAddress;
	}
	
	/**
	 * Every entry for one account, in whatever order SQLite returns them since there is no order
	 * by; empty when the account has none.
	 */
	public List<TelnetAddress> selectAllAddress(String mohooUsername) {
		List<TelnetAddress> list = new ArrayList<TelnetAddress>();
		Cursor cursor = db.rawQuery("select * from "+TelnetDBOpenHelper.T_TELNET_ADDRESS+" where "+TelnetDBOpenHelper.MOHOO_USERNAME+"=?", new String[]{mohooUsername});
		while(cursor.moveToNext()){
			TelnetAddress telnetAddress = new TelnetAddress();
			telnetAddress.setId(cursor.getInt(cursor.getColumnIndex(TelnetDBOpenHelper._id)));
			telnetAddress.setMohooUsername(mohooUsername);
			telnetAddress.setIp(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.IP)));
			telnetAddress.setUsername(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.USERNAME)));
			telnetAddress.setPassword(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.PASSWORD)));
			telnetAddress.setEnPassword(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.EN_PASSWORD)));
			telnetAddress.setEncode(cursor.getString(cursor.getColumnIndex(TelnetDBOpenHelper.ENCODE_TYPE)));
			list.add(telnetAddress);
		}
		cursor.close();
		return list;
	}

	/**
	 * Argument order follows the where clause: account first, then IP.
	 */
	public void deleteAddress(String mohooUsername, String ip) {
		db.execSQL("delete from "+TelnetDBOpenHelper.T_TELNET_ADDRESS+" where " +
				TelnetDBOpenHelper.MOHOO_USERNAME+"=? and "+TelnetDBOpenHelper.IP+"=? ", 
				new String[]{mohooUsername, ip});
	}
}
