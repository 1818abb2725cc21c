/*
 * Defines the apinfo.db schema and hands out a single, lazily created helper through getInstance.
 * The schema is one ap_info table with an autoincrement _id and six text columns. ApInfoCommit
 * uses the column constants here to build its queries.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApInfoDBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "apinfo.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "ap_info";
	public static final String BSSID = "bssid";
	public static final String APMAC = "apmac";
	public static final String APNAME = "apname";
	public static final String APTYPE = "aptype";
	public static final String APPROJECT = "approject";
	public static final String USERNAME = "username";

	private static ApInfoDBOpenHelper mInstance;
	
    public static ApInfoDBOpenHelper getInstance(Context context) {
        // Created once from the application context, so the cached helper does not keep the
        // caller's Context.
        if (mInstance == null) {
        	mInstance = new ApInfoDBOpenHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
    	this.close();
    	super.finalize();
    }

	public ApInfoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE  " + TABLE_NAME
				+ " (_id integer primary key autoincrement, " + BSSID
				+ " text, " + APMAC + " text , " + APNAME + " text , " + APTYPE + " text , " + APPROJECT + " text , "
				+ USERNAME + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored records are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
