/*
 * Defines the SQLite database "info", which holds a single table with one row per cellular signal
 * sample. Each row is keyed by an autoincrement _id and tagged with a SIM slot number.
 * Signal5gDBService inserts rows by these column names and exports them in the column order
 * declared here, so the two classes must change together.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Signal5gDBHelper extends SQLiteOpenHelper  {
    //构造函数， 创建数据库
    public Signal5gDBHelper(Context context){
        // Opens the database file "info" with the default cursor factory at schema version 1;
        // Android compares this version to decide whether onUpgrade runs.
        super(context,"info",null,1);
    }
    //创建表
    public static final String TB_NAME="sim";    //表名
    /**
     * Runs only when the database file is first created. Because the version stays 1 and onUpgrade
     * is empty, devices that already have the table keep its old layout. SQLite reads
     * single-quoted names such as 'NR_TAC' as plain identifiers, so that column is NR_TAC. Each
     * data column defaults to '', so a field left out of an insert reads back as empty text.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //SQL语句
        String TB_STRUCT="CREATE TABLE IF NOT EXISTS "+TB_NAME+" ( _id integer primary key autoincrement," +
                "slot_sn integer," +
                "TIME varchar DEFAULT ''," +
                "LATITUDE float DEFAULT ''," +
                "LONGITUDE float DEFAULT ''," +
                "TYPE varchar DEFAULT 'NONE'," +
                "'NR_TAC' integer DEFAULT ''," +
                "'NR_PCI' integer DEFAULT ''," +
                "'NR_CI' integer DEFAULT ''," +
                "'NR_ARFCI' integer DEFAULT ''," +
                "'CSI_RSRP' integer DEFAULT ''," +
                "'CSI_RSRQ' integer DEFAULT ''," +
                "'CSI_SINR' integer DEFAULT ''," +
                "'SS_RSRP' integer DEFAULT ''," +
                "'SS_RSRQ' integer DEFAULT ''," +
                "'SS_SINR' integer DEFAULT ''," +
                "TAC integer DEFAULT ''," +
                "PCI integer DEFAULT ''," +
                "ECI varchar DEFAULT ''," +
                "EARFCN varchar DEFAULT ''," +
                "BAND_WIDTH varchar DEFAULT ''," +
                "RSSI integer DEFAULT ''," +
                "RSRP integer DEFAULT ''," +
                "RSRQ integer DEFAULT ''," +
                "SINR double DEFAULT ''," +
                "CQI integer DEFAULT ''," +
                "LAC integer DEFAULT ''," +
                "CI integer DEFAULT ''," +
                "RXLEV integer DEFAULT ''," +
                "ARFCN integer DEFAULT ''," +
                "BSIC integer DEFAULT ''," +
                "PSC integer DEFAULT ''," +
                "UARFCN integer DEFAULT ''," +
                "NID integer DEFAULT ''," +
                "BID integer DEFAULT ''," +
                "SID integer DEFAULT ''," +
                "CDMADBM integer DEFAULT ''," +
                "CDMAECIO integer DEFAULT ''," +
                "EVDODBM integer DEFAULT ''," +
                "EVDOECIO integer DEFAULT ''," +
                "EVDOSNR integer DEFAULT '') ";
        //执行SQL语句， 创建表
        db.execSQL(TB_STRUCT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
