/*
 * Stores per-slot cellular signal samples in the helper's table and turns them into CSV files. add
 * maps a PhoneInfo and a CellInfo onto one row, and deleteByTime prunes old rows; for both, the
 * caller supplies and owns the open database. exportToCSV opens its own readable database and
 * reads every row for one SIM slot. It writes those rows into a dated folder under the app's
 * external files directory, then closes the cursor and database before returning.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.entity.CellInfo;
import cn.com.prirarix.wifibox.entity.PhoneInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class Signal5gDBService {

    /**
     * Only exportToCSV uses this helper; add and deleteByTime work on a database that is passed
     * in.
     */
    private final Signal5gDBHelper dbHelper;

    private final Context context;

    public Signal5gDBService(Context context) {
        dbHelper =new Signal5gDBHelper(context);
        this.context = context;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails. A field is put
     * only when it is non-null, so a missing value falls back to the column default '' rather than
     * SQL NULL, and the exported cell is empty. Each key must match a column name in
     * Signal5gDBHelper exactly.
     */
    public Long add(SQLiteDatabase db, PhoneInfo phoneInfo, CellInfo cellInfo) {
        ContentValues values = new ContentValues();
        // slot_sn is always put because it is the only filter exportToCSV uses; a row stored under
        // the wrong slot appears in that other slot's export.
        values.put("slot_sn",phoneInfo.getSlotSn());
        if (cellInfo.getTime()!=null){
            values.put("TIME",cellInfo.getTime());
        }
        if (phoneInfo.getLatitude()!=null){
            values.put("LATITUDE",phoneInfo.getLatitude());
        }
        if (phoneInfo.getLongitude()!=null){
            values.put("LONGITUDE",phoneInfo.getLongitude());
        }
        if (cellInfo.getType()!=null){
            values.put("TYPE",cellInfo.getType());
        }
        if (cellInfo.getNrTac()!=null){
            values.put("NR_TAC",cellInfo.getNrTac());
        }
        if (cellInfo.getNrPci()!=null){
            values.put("NR_PCI",cellInfo.getNrPci());
        }
        if (cellInfo.getNci()!=null){
            values.put("NR_CI",cellInfo.getNci());
        }
        if (cellInfo.getNrarfcn()!=null){
            values.put("NR_ARFCI",cellInfo.getNrarfcn());
        }
        if (cellInfo.getCsiRsrp()!=null){
            values.put("CSI_RSRP",cellInfo.getCsiRsrp());
        }
        if (cellInfo.getCsiRsrq()!=null){
            values.put("CSI_RSRQ",cellInfo.getCsiRsrq());
        }
        if (cellInfo.getCsiSinr()!=null){
            values.put("CSI_SINR",cellInfo.getCsiSinr());
        }
        if (cellInfo.getSsRsrp()!=null){
            values.put("SS_RSRP",cellInfo.getSsRsrp());
        }
        if (cellInfo.getSsRsrq()!=null){
            values.put("SS_RSRQ",cellInfo.getSsRsrq());
        }
        if (cellInfo.getSsSinr()!=null){
            values.put("SS_SINR",cellInfo.getSsSinr());
        }
        if (cellInfo.getTac()!=null){
            values.put("TAC",cellInfo.getTac());
        }
        if (cellInfo.getPci()!=null){
            values.put("PCI",cellInfo.getPci());
        }
        if (cellInfo.getEci()!=null){
            values.put("ECI",cellInfo.getEci());
        }
        if (cellInfo.getEarfcn()!=null){
            values.put("EARFCN",cellInfo.getEarfcn());
        }
        if (cellInfo.getBandWidth()!=null){
            values.put("BAND_WIDTH",cellInfo.getBandWidth());
        }
        if (cellInfo.getRssi()!=null){
            values.put("RSSI",cellInfo.getRssi());
        }
        if (cellInfo.getRsrp()!=null){
            values.put("RSRP",cellInfo.getRsrp());
        }
        if (cellInfo.getRsrq()!=null){
            values.put("RSRQ",cellInfo.getRsrq());
        }
        if (cellInfo.getSinr()!=null){
            values.put("SINR",cellInfo.getSinr());
        }
        if (cellInfo.getCqi()!=null){
            values.put("CQI",cellInfo.getCqi());
        }
        if (cellInfo.getLac()!=null){
            values.put("LAC",cellInfo.getLac());
        }
        if (cellInfo.getCi()!=null){
            values.put("CI",cellInfo.getCi());
        }
        if (cellInfo.getRxlev()!=null){
            values.put("RXLEV",cellInfo.getRxlev());
        }
        if (cellInfo.getArfcn()!=null){
            values.put("ARFCN",cellInfo.getArfcn());
        }
        if (cellInfo.getBsic()!=null){
            values.put("BSIC",cellInfo.getBsic());
        }
        if (cellInfo.getPsc()!=null){
            values.put("PSC",cellInfo.getPsc());
        }
        if (cellInfo.getNid()!=null){
            values.put("NID",cellInfo.getNid());
        }
        if (cellInfo.getBid()!=null){
            values.put("BID",cellInfo.getBid());
        }
        if (cellInfo.getSid()!=null){
            values.put("SID",cellInfo.getSid());
        }
        if (cellInfo.getCdmadbm()!=null){
            values.put("CDMADBM",cellInfo.getCdmadbm());
        }
        if (cellInfo.getCdmaecio()!=null){
            values.put("CDMAECIO",cellInfo.getCdmaecio());
        }
        if (cellInfo.getEvdoDbm()!=null){
            values.put("EVDODBM",cellInfo.getEvdoDbm());
        }
        if (cellInfo.getEvdoEcio()!=null){
            values.put("EVDOECIO",cellInfo.getEvdoEcio());
        }
        if (cellInfo.getEvdoSinr()!=null){
            values.put("EVDOSNR",cellInfo.getEvdoSinr());
        }
        return db.insert(Signal5gDBHelper.TB_NAME,null,values);
    }

    /**
     * Holds the CSV column titles, one for each table column from TIME through EVDOSNR, in
     * declared order (39 entries). The export writes cursor columns 2 onward by position, so a new
     * table column needs a title at the same place, or the titles shift against the data.
     */
    static String[] header = {"TIME","LATITUDE","LONGITUD","TYPE","NR-TAC","NR-PCI","NR-CI","NR-ARFCI","CSI-RSRP","CSI-RSRQ","CSI-SINR","SS-RSRP","SS-RSRQ","SS-SINR","TAC","PCI","ECI","EARFCN","BAND_WIDTH","RSSI","RSRP","RSRQ","SINR","CQI","LAC","CI","RXLEV","ARFCN","BSIC","PSC","UARFCN","NID","BID","SID","CDMADBM","CDMAECIO","EVDODBM","EVDOECIO","EVDOSNR"};
    //导出CSV文件
    public File exportToCSV(int slot_sn) {
        long starttime = System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // select * returns columns in the table's declared order, which the positional loop below
        // relies on; the slot is bound as a parameter.
        Cursor cursor = db.rawQuery("select * from "+Signal5gDBHelper.TB_NAME+" where "+"slot_sn = ?",new String[]{String.valueOf(slot_sn)});

        StringBuilder csv = new StringBuilder();
        // The folder is named for the export day (yyyyMMdd), and the file name adds the time to
        // the second plus the slot. For example, slot 2 gives "Cellular <yyyyMMdd> <HHmmss>
        // SLOT2.CSV". Two exports of the same slot within one second get the same path, and the
        // later export overwrites the earlier.
        String filePrefix = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
        String csvfilepath;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            csvfilepath = context.getExternalFilesDir("").getPath() + "/" + filePrefix + "/";
        }
        else{
            csvfilepath = context.getExternalFilesDir("").getPath() + "/" + filePrefix + "/";
        }
        // mkdir creates only this last folder level, which works because getExternalFilesDir has
        // already made the parent.
        isExist(csvfilepath);
        csvfilepath = csvfilepath+"Cellular "+new SimpleDateFormat("yyyyMMdd HHmmss").format(System.currentTimeMillis())+" SLOT"+slot_sn+".CSV";

        File slotFile = new File(csvfilepath);

        BufferedOutputStream bos = null;
        try
        {
            int totalNum = cursor.getCount();
            int columnCount = cursor.getColumnCount();
            // When the slot has no rows, no file is created and null is returned, so callers see
            // null both for "nothing to export" and for a failed write.
            if (totalNum > 0) {
                FileOutputStream fos = new FileOutputStream(slotFile);
                bos = new BufferedOutputStream(fos);
                cursor.moveToFirst();
                for(int i =0; i < header.length; i++){
                    if (i != header.length-1){
                        csv.append(header[i]).append(',');
                    }else {
                        csv.append(header[i]).append("\n");
                    }
                }
                int rowIndex = 0;
                // columns 0 and 1 (_id, slot_sn) are left out of the export
                do {
                    for(int i=2; i<columnCount; i++) {
                        if(i != columnCount-1) {
                            // getString turns each stored value into text, and values are appended
                            // unquoted, so a comma inside a value splits it into two CSV cells.
                            csv.append(cursor.getString(i)).append(',');
                        }
                        else {
                            csv.append(cursor.getString(i)).append("\n");
                        }
                    }
                    rowIndex++;
                } while (cursor.moveToNext());

                bos.write(csv.toString().getBytes());
                bos.flush();
                bos.close();
                Log.d("导出数据", "导出完毕！共"+rowIndex+"条");
            }
            else {
                return null;
            }
        }  catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            // On a write error the partly written file is deleted and null is returned; the
            // finally block still closes the cursor and the database.
            FileOperationUtil.closeQuietly(bos);
            bos = null;
            slotFile.delete();
            return null;
        } finally {
            FileOperationUtil.closeQuietly(bos);
            cursor.close();
            db.close();
        }
        long endTime = System.currentTimeMillis();
        Log.d("exportToCSV 运行时间：", endTime-starttime+"ms");
        return slotFile;
    }

    /**
     * Deletes rows whose TIME text sorts before time. The comparison is on strings, so it follows
     * chronological order only when the stored times and the argument share a zero-padded,
     * year-first format. Rows whose TIME is the default '' sort first and are removed by any
     * non-empty argument.
     */
    public void deleteByTime(SQLiteDatabase db,String time){
        db.delete(Signal5gDBHelper.TB_NAME, ("TIME < ?"), new String[]{time});
    }


    /**
     * Creates filePath as a single directory when it is missing. The mkdir result is only logged,
     * so a failure here shows up later, when the file is opened for writing.
     */
    public static void isExist(String filePath) {
        File file1 = new File(filePath);
        if (!file1.exists()) {
            boolean md = file1.mkdir();
            if (md) {
                Log.i("mkdir", "success");
            }
        }
    }
}
