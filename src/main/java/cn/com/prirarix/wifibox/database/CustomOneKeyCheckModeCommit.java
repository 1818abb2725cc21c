/*
 * Stores, reads, replaces and deletes custom one-key check templates as rows of the single SQLite
 * table that CustomOneKeyCheckModeDBOpenHelper creates and names. Each CustomOneKeyCheckMode field
 * maps to one text column. The string settings are written as they are. The eight boolean switches
 * are written as the text "true" or "false" and are rebuilt by comparing with "true". Every method
 * gets the database from the one helper held by the instance, so no call needs another to have run
 * first.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.common.CustomOneKeyCheckMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义一键检测模板的增删查改
 */
public class CustomOneKeyCheckModeCommit {
    /**
     * One helper per instance; SQLiteOpenHelper creates or upgrades the table on the first
     * getWritableDatabase call, so no setup call is needed before any method below.
     */
    CustomOneKeyCheckModeDBOpenHelper customOneKeyCheckModeDBOpenHelper;
    private final String TAG = "QQ";
    /**
     * Only builds the helper; SQLiteOpenHelper opens the database file lazily on the first
     * getWritableDatabase call, so constructing this object does no disk work.
     */
    public CustomOneKeyCheckModeCommit(Context context) {
        customOneKeyCheckModeDBOpenHelper = new CustomOneKeyCheckModeDBOpenHelper(context);
    }

    /**插入
     */
    public long insert(CustomOneKeyCheckMode info) {
        // Builds one ContentValues entry per column, keyed by the helper's column-name constants,
        // then inserts it as a new row; _id is left out so SQLite assigns it.
        SQLiteDatabase database = customOneKeyCheckModeDBOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.mode_title,info.getModeTitle());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.mode_intro,info.getModeIntro());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_rssi_base,info.getEt_rssi_base());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_num,info.getEt_ping_packet_num());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_size,info.getEt_ping_packet_size());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ping_addr,info.getEt_ping_addr());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_web_open_time,info.getEt_web_open_time());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_http_url,info.getEt_http_url());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_http_urlname,info.getEt_http_urlname());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ping_delay,info.getEt_ping_delay());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ping_loss_rate,info.getEt_ping_loss_rate());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_thr_test_times,info.getEt_thr_test_times());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_break_interval,info.getEt_break_interval());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_ass_test_times,info.getEt_ass_test_times());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_associate_time,info.getEt_associate_time());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_rssi,info.getEt_same_ap_rssi());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_speed_test_second,info.getEt_speed_test_second());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_rssi_test_times,info.getEt_rssi_test_times());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_avg_speed,info.getEt_avg_speed());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_limit,info.getEt_same_ap_limit());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.et_sever_url,info.getEt_sever_url());

        // Concatenating with an empty string turns the boolean into the text "true" or "false";
        // the readers below rebuild true only from exactly "true", so any other spelling would
        // read back as false.
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_rssi,""+info.isTb_rssi());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_ping,""+info.isTb_ping());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_throughput,""+info.isTb_throughput());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_associate,""+info.isTb_associate());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_samechannel,""+info.isTb_samechannel());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_http,""+info.isTb_http());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_fenbu,""+info.isTb_fenbu());
        contentValues.put(CustomOneKeyCheckModeDBOpenHelper.tb_local_sever,""+info.isTb_local_sever());
        // Stays -1 if insert throws; SQLiteDatabase.insert itself also returns -1 when the row
        // cannot be written, so callers get -1 for either kind of failure and the new _id
        // otherwise.
        long id = -1;
        try {
            // Passing null as the nullColumnHack is fine here because contentValues is never
            // empty; it always holds all 29 non-_id columns.
            id = database.insert(CustomOneKeyCheckModeDBOpenHelper.TABLE_NAME, null, contentValues);

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing in finally releases the handle even after a failure; the helper opens a
            // fresh one on the next getWritableDatabase call.
            database.close();
        }
        return id;
    }

    /**通过title查询
     */
    public CustomOneKeyCheckMode getInfoByTitle(String modeTitle) {
        // Looks the template up by exact title match; the title is bound as a query parameter, so
        // quotes inside a title need no escaping.
        SQLiteDatabase database = customOneKeyCheckModeDBOpenHelper.getWritableDatabase();
        String sql = "select * from "+ CustomOneKeyCheckModeDBOpenHelper.TABLE_NAME+" where mode_title=?";
        // String.valueOf turns a null title into the text "null", so a null argument searches for
        // a template literally titled that, not for rows with no title.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(modeTitle)});
        CustomOneKeyCheckMode customOneKeyCheckMode = null;
        try {
            // Only the first matching row is read; the table has no unique constraint on
            // mode_title, so further rows with the same title are ignored, and when none match the
            // method returns null.
            if (cursor.moveToFirst()) {
                customOneKeyCheckMode = new CustomOneKeyCheckMode();
                // Columns are looked up by name rather than position, so the result does not
                // depend on column order in the CREATE TABLE statement; each name must still exist
                // in the table.
                customOneKeyCheckMode.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                customOneKeyCheckMode.setModeTitle(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.mode_title)));
                customOneKeyCheckMode.setModeIntro(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.mode_intro)));
                // Every et_ setting stays text in the table and in the object, so values such as
                // packet counts or thresholds come back exactly as stored, with no number parsing
                // here.
                customOneKeyCheckMode.setEt_rssi_base(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_rssi_base)));
                customOneKeyCheckMode.setEt_ping_packet_num(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_num)));
                customOneKeyCheckMode.setEt_ping_packet_size(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_size)));
                customOneKeyCheckMode.setEt_ping_addr(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_addr)));
                customOneKeyCheckMode.setEt_web_open_time(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_web_open_time)));
                customOneKeyCheckMode.setEt_http_url(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_http_url)));
                customOneKeyCheckMode.setEt_http_urlname(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_http_urlname)));
                customOneKeyCheckMode.setEt_ping_delay(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_delay)));
                customOneKeyCheckMode.setEt_ping_loss_rate(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_loss_rate)));
                customOneKeyCheckMode.setEt_thr_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_thr_test_times)));
                customOneKeyCheckMode.setEt_break_interval(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_break_interval)));
                customOneKeyCheckMode.setEt_ass_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ass_test_times)));
                customOneKeyCheckMode.setEt_associate_time(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_associate_time)));
                customOneKeyCheckMode.setEt_same_ap_rssi(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_rssi)));
                customOneKeyCheckMode.setEt_speed_test_second(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_speed_test_second)));
                customOneKeyCheckMode.setEt_rssi_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_rssi_test_times)));
                customOneKeyCheckMode.setEt_avg_speed(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_avg_speed)));
                customOneKeyCheckMode.setEt_same_ap_limit(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_limit)));
                customOneKeyCheckMode.setEt_sever_url(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_sever_url)));

                // A stored "true" yields true; "false" or any other text yields false. For
                // example, a row written by insert with isTb_ping() false holds "false" in tb_ping
                // and reads back as false.
                customOneKeyCheckMode.setTb_rssi(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_rssi)).equals("true"));
                customOneKeyCheckMode.setTb_ping(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_ping)).equals("true"));
                customOneKeyCheckMode.setTb_throughput(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_throughput)).equals("true"));
                customOneKeyCheckMode.setTb_associate(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_associate)).equals("true"));
                customOneKeyCheckMode.setTb_samechannel(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_samechannel)).equals("true"));
                customOneKeyCheckMode.setTb_http(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_http)).equals("true"));
                customOneKeyCheckMode.setTb_fenbu(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_fenbu)).equals("true"));
                customOneKeyCheckMode.setTb_local_sever(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_local_sever)).equals("true"));

            }

        } finally {
            // The cursor is closed before the database it reads from, and this runs whether or not
            // mapping the row throws.
            cursor.close();
            database.close();
        }
        return customOneKeyCheckMode;
    }

    /**
     * 查询所有
     */
    public List<CustomOneKeyCheckMode> getAllInfo() {
        // Reads every row with no WHERE clause or ORDER BY, so the list holds one template per row
        // in whatever order SQLite returns them.
        SQLiteDatabase database = customOneKeyCheckModeDBOpenHelper.getWritableDatabase();
        String sql = "select * from "+CustomOneKeyCheckModeDBOpenHelper.TABLE_NAME;
        Cursor cursor = database.rawQuery(sql, null);
        // Created before the cursor is read, so an empty table yields an empty list rather than
        // null.
        List<CustomOneKeyCheckMode> customOneKeyCheckModeList = new ArrayList<CustomOneKeyCheckMode>();
        try {
            // moveToFirst returns false for an empty result and skips the do-while; otherwise the
            // body runs once per row until moveToNext reports no more rows.
            if (cursor.moveToFirst()) {
                do {
                    // This field-by-field mapping matches the one in getInfoByTitle; a column
                    // added to the table must be read in both places and also written in insert
                    // and updateById.
                    CustomOneKeyCheckMode customOneKeyCheckMode = new CustomOneKeyCheckMode();
                    customOneKeyCheckMode.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    customOneKeyCheckMode.setModeTitle(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.mode_title)));
                    customOneKeyCheckMode.setModeIntro(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.mode_intro)));
                    customOneKeyCheckMode.setEt_rssi_base(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_rssi_base)));
                    customOneKeyCheckMode.setEt_ping_packet_num(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_num)));
                    customOneKeyCheckMode.setEt_ping_packet_size(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_size)));
                    customOneKeyCheckMode.setEt_ping_addr(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_addr)));
                    customOneKeyCheckMode.setEt_web_open_time(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_web_open_time)));
                    customOneKeyCheckMode.setEt_http_url(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_http_url)));
                    customOneKeyCheckMode.setEt_http_urlname(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_http_urlname)));
                    customOneKeyCheckMode.setEt_ping_delay(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_delay)));
                    customOneKeyCheckMode.setEt_ping_loss_rate(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ping_loss_rate)));
                    customOneKeyCheckMode.setEt_thr_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_thr_test_times)));
                    customOneKeyCheckMode.setEt_break_interval(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_break_interval)));
                    customOneKeyCheckMode.setEt_ass_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_ass_test_times)));
                    customOneKeyCheckMode.setEt_associate_time(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_associate_time)));
                    customOneKeyCheckMode.setEt_same_ap_rssi(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_rssi)));
                    customOneKeyCheckMode.setEt_speed_test_second(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_speed_test_second)));
                    customOneKeyCheckMode.setEt_rssi_test_times(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_rssi_test_times)));
                    customOneKeyCheckMode.setEt_avg_speed(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_avg_speed)));
                    customOneKeyCheckMode.setEt_same_ap_limit(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_same_ap_limit)));
                    customOneKeyCheckMode.setEt_sever_url(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.et_sever_url)));

                    customOneKeyCheckMode.setTb_rssi(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_rssi)).equals("true"));
                    customOneKeyCheckMode.setTb_ping(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_ping)).equals("true"));
                    customOneKeyCheckMode.setTb_throughput(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_throughput)).equals("true"));
                    customOneKeyCheckMode.setTb_associate(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_associate)).equals("true"));
                    customOneKeyCheckMode.setTb_samechannel(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_samechannel)).equals("true"));
                    customOneKeyCheckMode.setTb_http(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_http)).equals("true"));
                    customOneKeyCheckMode.setTb_fenbu(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_fenbu)).equals("true"));
                    customOneKeyCheckMode.setTb_local_sever(cursor.getString(cursor.getColumnIndex(CustomOneKeyCheckModeDBOpenHelper.tb_local_sever)).equals("true"));

                    customOneKeyCheckModeList.add(customOneKeyCheckMode);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            database.close();
        }

        return customOneKeyCheckModeList;
    }


    //删除
    public void deleteById(int id){
        SQLiteDatabase database = customOneKeyCheckModeDBOpenHelper.getWritableDatabase();
        // The int id is joined into the SQL text, so id 5 gives "delete from CustomOneKeyCheckMode
        // where _id=5"; an id with no row deletes nothing and raises no error.
        String sql = "delete from "+CustomOneKeyCheckModeDBOpenHelper.TABLE_NAME+" where _id=" + id;
        database.execSQL(sql);
    }


    //更新
    public long updateById(CustomOneKeyCheckMode info){
        // Replaces every column of the row whose _id equals info.getId(); there is no partial
        // update, so info must carry all fields, not only the changed ones.
        SQLiteDatabase database = customOneKeyCheckModeDBOpenHelper.getWritableDatabase();

        try {
            // The 29 placeholders are filled by position from the array below: two title fields,
            // then 19 et_ settings, then eight tb_ switches. Adding, removing or reordering a
            // column here needs the same change there. The booleans go through String.valueOf,
            // which gives the same "true"/"false" text that insert writes. The _id is appended
            // directly as an int.
            String sql = "update " + CustomOneKeyCheckModeDBOpenHelper.TABLE_NAME + " set " +
                    CustomOneKeyCheckModeDBOpenHelper.mode_title + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.mode_intro+ "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_rssi_base+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_num+ "=?" +
                    "," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ping_packet_size+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ping_addr+ "=?" +
                    "," +
                    CustomOneKeyCheckModeDBOpenHelper.et_web_open_time+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_http_url+ "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_http_urlname+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ping_delay+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ping_loss_rate+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_thr_test_times+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_break_interval+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_ass_test_times+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_associate_time+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_same_ap_rssi+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_speed_test_second+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_rssi_test_times+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_avg_speed+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_same_ap_limit+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.et_sever_url+"=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_rssi + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_ping + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_throughput + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_associate + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_samechannel + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_http + "=?," +

                    CustomOneKeyCheckModeDBOpenHelper.tb_fenbu + "=?," +
                    CustomOneKeyCheckModeDBOpenHelper.tb_local_sever + "=?" +

                    " where _id=" + info.getId();
            // values are bound as text, and a null field is bound as NULL, as insert stores it
            database.execSQL(sql, new Object[]{
                    info.getModeTitle(),
                    info.getModeIntro(),
                    info.getEt_rssi_base(),
                    info.getEt_ping_packet_num(),
                    info.getEt_ping_packet_size(),
                    info.getEt_ping_addr(),
                    info.getEt_web_open_time(),
                    info.getEt_http_url(),
                    info.getEt_http_urlname(),
                    info.getEt_ping_delay(),
                    info.getEt_ping_loss_rate(),
                    info.getEt_thr_test_times(),
                    info.getEt_break_interval(),
                    info.getEt_ass_test_times(),
                    info.getEt_associate_time(),
                    info.getEt_same_ap_rssi(),
                    info.getEt_speed_test_second(),
                    info.getEt_rssi_test_times(),
                    info.getEt_avg_speed(),
                    info.getEt_same_ap_limit(),
                    info.getEt_sever_url(),
                    String.valueOf(info.isTb_rssi()),
                    String.valueOf(info.isTb_ping()),
                    String.valueOf(info.isTb_throughput()),
                    String.valueOf(info.isTb_associate()),
                    String.valueOf(info.isTb_samechannel()),
                    String.valueOf(info.isTb_http()),
                    String.valueOf(info.isTb_fenbu()),
                    String.valueOf(info.isTb_local_sever())
            });
        }catch (Exception e){
            e.printStackTrace();
            // -1 signals that the statement threw; the finally block still closes the database
            // before this value reaches the caller.
            return -1;
        }finally {
            database.close();
        }

        // 0 means the statement ran, not that a row changed: an id that matches no row also
        // returns 0.
        return 0;
    }

}
