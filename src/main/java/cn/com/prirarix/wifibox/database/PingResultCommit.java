/*
 * Records ping runs in SQLite, one row per reply packet. Each row also carries the run's start
 * time, totals, address and average delay, so the rows sharing a start_time make up one run.
 * insert writes one such row. getInfoByStartTime rebuilds one run into a PingResultHistory, while
 * getAllInfo lists the distinct start times newest first and rebuilds each run with a second
 * query. A history's run-level fields come from the first row read for it, and every row becomes a
 * PingResult in its list.
 */
package cn.com.prirarix.wifibox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.prirarix.wifibox.common.PingResult;
import cn.com.prirarix.wifibox.common.PingResultHistory;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class PingResultCommit {
    /**
     * Shared by every method. Each method opens its own handle from it, and the helper migrates
     * the table to version 7 on first use.
     */
    PingResultDBOpenHelper pingResultDBOpenHelper;
    private final String TAG = "QQ";

    public PingResultCommit(Context context) {
        pingResultDBOpenHelper = new PingResultDBOpenHelper(context);
    }

    /**
     * insert data.
     */
    public void insert(PingResult pingResult, String pingTime, String mAddr, String mTotal,
                       String mLost, int mAvgDelay) {
        // One call stores one packet. Callers pass the same pingTime, total, lost, address and
        // average delay for each packet of a run, so the readers can take these from any single
        // row.
        SQLiteDatabase db = pingResultDBOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PingResultDBOpenHelper.PING_TIME, pingTime);
        contentValues.put(PingResultDBOpenHelper.TOTAL, mTotal);
        contentValues.put(PingResultDBOpenHelper.LOST, mLost);
        contentValues.put(PingResultDBOpenHelper.ADDR, mAddr);
        // An int put into a text column. SQLite's text affinity stores 12 as "12", which is why
        // the readers read it with getString and parseInt.
        contentValues.put(PingResultDBOpenHelper.mAvgDelay, mAvgDelay);
        // Every value lands in a text column. The readers parse seq, bytes and ttl with
        // Integer.valueOf and delay with Double.valueOf, so these must read back as numeric text
        // or the read throws.
        contentValues.put(PingResultDBOpenHelper.SEQ, pingResult.getIdx());
        contentValues.put(PingResultDBOpenHelper.PKT_TIME, pingResult.getTimeStamp());
        contentValues.put(PingResultDBOpenHelper.BYTES, pingResult.getBytes());
        contentValues.put(PingResultDBOpenHelper.DELAY, pingResult.getDelay());
        contentValues.put(PingResultDBOpenHelper.TTL, pingResult.getTtl());
        contentValues.put(PingResultDBOpenHelper.DEST, pingResult.getDestIp());
        contentValues.put(PingResultDBOpenHelper.REPLY, pingResult.getFromIp());
        //执行插入的代码, 第一个参数是表名，第二个参数是字段名，第三个参数是键值对的类型的记录（内容），返回的是这个id
        db.insert(PingResultDBOpenHelper.TABLE_NAME, null,
                contentValues);
        db.close();
    }

    /**
     * query data.
     */
    public PingResultHistory getInfoByStartTime(String startTime) {
        PingResultHistory pingResultHistory;
        SQLiteDatabase db = pingResultDBOpenHelper.getWritableDatabase();
        // The start time is passed as a bound argument, so its text is matched exactly and never
        // read as SQL. String.valueOf turns a null startTime into the text "null", which matches
        // only rows holding that literal text.
        Cursor cursor = db.rawQuery("select * from "
                + PingResultDBOpenHelper.TABLE_NAME + " where "
                + PingResultDBOpenHelper.PING_TIME + "=?", new String[]{String.valueOf(startTime)});
        try {
            pingResultHistory = new PingResultHistory();
            // Set before any row is read, so an unknown start time still returns a non-null
            // history. Its list is empty and its run-level fields are left unset.
            pingResultHistory.setmStartTime(startTime);
            List<PingResult> pingResults = new ArrayList<PingResult>();
            // Marks the first row of the run. Only that row supplies total, lost, addr, mAvgDelay
            // and the history's delay.
            boolean first = true;

            if (cursor.moveToFirst()) {
                do {
                    //获取列的位置
                    if (first) {
                        first = false;
                        // Integer.valueOf parses the stored text, so "10" becomes 10. Null or
                        // non-numeric text throws, and the finally block still closes the cursor.
                        pingResultHistory.setmTotal(
                                Integer.valueOf(cursor
                                        .getString(
                                                cursor.getColumnIndex(PingResultDBOpenHelper.TOTAL))
                                )
                        );
                        pingResultHistory.setmLost(
                                Integer.valueOf(cursor
                                        .getString(
                                                cursor.getColumnIndex(PingResultDBOpenHelper.LOST))
                                )
                        );
                        pingResultHistory.setmAddr(cursor
                                .getString(
                                        cursor.getColumnIndex(PingResultDBOpenHelper.ADDR)));
                        pingResultHistory.setmAvgDelay(Integer.parseInt(cursor.getString(
                                cursor.getColumnIndex(PingResultDBOpenHelper.mAvgDelay)
                        )));
                        // The history's delay is the first row's packet delay, not an average. For
                        // rows with delays 3.1, 5.0 and 4.2 it is 3.1.
                        pingResultHistory.setDelay(Double.parseDouble(
                                cursor.getString(
                                        cursor.getColumnIndex(PingResultDBOpenHelper.DELAY))
                        ));
                    }
                    // One PingResult per row, added in cursor order. The query has no ORDER BY, so
                    // that order is SQLite's choice, not seq order.
                    PingResult pingResult = new PingResult();
                    pingResult.setIdx(Integer.valueOf(
                            cursor.getString(cursor.getColumnIndex(PingResultDBOpenHelper.SEQ)))
                    );
                    pingResult.setTimeStamp(
                            cursor.getString(cursor.getColumnIndex(PingResultDBOpenHelper.PKT_TIME))
                    );

                    pingResult.setBytes(
                            Integer.valueOf(
                                    cursor.getString(
                                            cursor.getColumnIndex(PingResultDBOpenHelper.BYTES))
                            )
                    );
                    pingResult.setDelay(
                            Double.valueOf(
                                    cursor.getString(
                                            cursor.getColumnIndex(PingResultDBOpenHelper.DELAY))
                            )
                    );
                    pingResult.setTtl(Integer.valueOf(cursor
                            .getString(
                                    cursor.getColumnIndex(PingResultDBOpenHelper.TTL))
                    ));

                    pingResult.setDestIp(cursor
                            .getString(
                                    cursor.getColumnIndex(PingResultDBOpenHelper.DEST))
                    );

                    pingResult.setFromIp(cursor
                            .getString(
                                    cursor.getColumnIndex(PingResultDBOpenHelper.REPLY))
                    );
                    pingResults.add(pingResult);
                    // Works like a do-while on moveToNext. The loop ends right after the last row
                    // is added.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                } while (true);
            }

            // The list is attached even when empty, so callers always get a list.
            pingResultHistory.setmPingResultList(pingResults);
        } finally {
            cursor.close();
        }
        return pingResultHistory;
    }

    public List<PingResultHistory> getAllInfo() {
        List<PingResultHistory> pingResultHistoryList = new ArrayList<PingResultHistory>();
        SQLiteDatabase db = pingResultDBOpenHelper.getWritableDatabase();
        // GROUP BY gives one row per distinct start_time. The descending sort compares text, so
        // "9" comes before "10"; start times must be zero-padded or fixed-width to come out newest
        // first.
        Cursor cursor = db.rawQuery("select " + PingResultDBOpenHelper.PING_TIME
                + " from " + PingResultDBOpenHelper.TABLE_NAME
                + " group by " + PingResultDBOpenHelper.PING_TIME
                + " ORDER BY " + PingResultDBOpenHelper.PING_TIME + " DESC", null);
        List<PingResult> pingResults;
        try {
            if (cursor.moveToFirst()) {
                do {
                    PingResultHistory pingResultHistory = new PingResultHistory();
                    // Reset for each run, so each history takes its run-level fields from its own
                    // first row.
                    boolean first = true;
                    String startTime = cursor.getString(cursor.getColumnIndex(
                            PingResultDBOpenHelper.PING_TIME
                    ));
                    Log.d(TAG, "select " + startTime);
                    pingResultHistory.setmStartTime(startTime);
                    // A fresh list for each run, so no two histories share a list.
                    pingResults = new ArrayList<PingResult>();
                    // A second query runs on the same handle while the outer cursor is still open.
                    // N distinct start times cost N+1 queries.
                    Cursor cursor1 = db.rawQuery("select * from "
                            + PingResultDBOpenHelper.TABLE_NAME + " where "
                            + PingResultDBOpenHelper.PING_TIME + "=?",
                            new String[]{String.valueOf(startTime)});
                    try {
                        // A NULL start_time forms its own group. getString returns null there, and
                        // String.valueOf makes it "null", so this query finds no rows and that
                        // history is added with an empty list.
                        if (cursor1.moveToFirst()) {
                            do {
                                //获取列的位置
                                if (first) {
                                    // Same rule as in getInfoByStartTime: only the first row of
                                    // each run sets the history's total, lost, addr, mAvgDelay and
                                    // delay.
                                    first = false;
                                    pingResultHistory.setmTotal(
                                            Integer.valueOf(cursor1
                                                    .getString(
                                                            cursor1.getColumnIndex(PingResultDBOpenHelper.TOTAL))
                                            )
                                    );
                                    pingResultHistory.setmLost(
                                            Integer.valueOf(cursor1
                                                    .getString(
                                                            cursor1.getColumnIndex(PingResultDBOpenHelper.LOST))
                                            )
                                    );
                                    pingResultHistory.setmAddr(cursor1
                                            .getString(
                                                    cursor1.getColumnIndex(PingResultDBOpenHelper.ADDR)));
                                    pingResultHistory.setmAvgDelay(Integer.parseInt(cursor1.getString(
                                            cursor1.getColumnIndex(PingResultDBOpenHelper.mAvgDelay)
                                    )));
                                    pingResultHistory.setDelay(Double.parseDouble(
                                            cursor1.getString(
                                                    cursor1.getColumnIndex(PingResultDBOpenHelper.DELAY))
                                    ));
                                }
                                PingResult pingResult = new PingResult();
                                pingResult.setIdx(Integer.valueOf(
                                        cursor1.getString(cursor1.getColumnIndex(
                                                PingResultDBOpenHelper.SEQ
                                        )))
                                );
                                pingResult.setTimeStamp(
                                        cursor1.getString(cursor1.getColumnIndex(
                                                PingResultDBOpenHelper.PKT_TIME
                                        ))
                                );

                                pingResult.setBytes(
                                        Integer.valueOf(
                                                cursor1.getString(
                                                        cursor1.getColumnIndex(PingResultDBOpenHelper.BYTES))
                                        )
                                );
                                pingResult.setDelay(
                                        Double.valueOf(
                                                cursor1.getString(
                                                        cursor1.getColumnIndex(PingResultDBOpenHelper.DELAY))
                                        )
                                );
                                pingResult.setTtl(Integer.valueOf(cursor1
                                        .getString(
                                                cursor1.getColumnIndex(PingResultDBOpenHelper.TTL))
                                ));

                                pingResult.setDestIp(cursor1
                                        .getString(
                                                cursor1.getColumnIndex(PingResultDBOpenHelper.DEST))
                                );

                                pingResult.setFromIp(cursor1
                                        .getString(
                                                cursor1.getColumnIndex(PingResultDBOpenHelper.REPLY))
                                );
                                pingResults.add(pingResult);
                                if (!cursor1.moveToNext()) {
                                    break;
                                }
                            } while (true);
                        }
                        pingResultHistory.setmPingResultList(pingResults);
                        // The history is added only after its whole run has been read. If parsing
                        // any row throws, the exception leaves getAllInfo and no list is returned.
                        pingResultHistoryList.add(pingResultHistory);
                    } finally {
                        // Closes each inner cursor before the outer cursor moves to the next start
                        // time.
                        cursor1.close();
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The outer cursor is closed last, after every inner cursor. An empty table skips both
            // loops and returns an empty list.
            cursor.close();
        }
        return pingResultHistoryList;
    }

    public void deleteByStartTime(String startTime) {
        SQLiteDatabase db = pingResultDBOpenHelper.getWritableDatabase();
        // Removes every packet row of one run through a bound argument. A start time with no rows
        // deletes nothing.
        db.execSQL("delete from " + PingResultDBOpenHelper.TABLE_NAME
                + " where " + PingResultDBOpenHelper.PING_TIME + "=?",
                new Object[]{String.valueOf(startTime)});

    }

    public void deleteAll() {
        SQLiteDatabase db = pingResultDBOpenHelper.getWritableDatabase();
        // Empties the table, removing every run at once.
        db.execSQL("delete from " + PingResultDBOpenHelper.TABLE_NAME);
    }

}
