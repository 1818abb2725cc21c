/*
 * Defines the discover-page SQLite file and its table of title, picture URL and page URL, and
 * seeds it with three rows when the table is created. onUpgrade drops the table and runs onCreate
 * again, so any version change replaces all stored rows with the same three seed rows.
 */
package cn.com.prirarix.wifibox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**在线文章数据库
 */

public class DiscoverDBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Discover.db";
    /**
     * Raising this resets the table to the seed rows on every install that opens it afterwards.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAME = "Discover";
    public static final String TITLE = "title";
    public static final String PIC_URL = "pic_url";
    public static final String URL = "url";


    public DiscoverDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE  " + TABLE_NAME + " (" +
                "_id integer primary key autoincrement, " +
                " title text,"+
                " pic_url text," +
                " url text" +
                ")";
        db.execSQL(sql);
        // Each seed insert names the table and columns as literals, so they must stay in step with
        // TABLE_NAME and the column constants.
        sql="INSERT INTO Discover (title,pic_url,url) VALUES ('如果把终端和AP的相遇看作一场恋爱，那AP一定算得上是渣男','https://assets.example/images/zhanan.jpg','https://mp.weixin.qq.com/s?__biz=MzA5ODA0OTg4OA==&mid=2649686979&idx=1&sn=b7bc5ee108d36b8d419581de50442130&scene=21#wechat_redirect');";
        db.execSQL(sql);
        sql="INSERT INTO Discover (title,pic_url,url) VALUES ('若即若离的wifi速率','https://assets.example/images/sulv1.png','https://mp.weixin.qq.com/s?__biz=MzA5ODA0OTg4OA==&mid=2649686890&idx=1&sn=1b39484adfe1013120899aaa3ff06f03&scene=21#wechat_redirect');";
        db.execSQL(sql);
        sql="INSERT INTO Discover (title,pic_url,url) VALUES ('无线的宿命-根本性的平衡','https://assets.example/images/milu.jpg','https://mp.weixin.qq.com/s?__biz=MzA5ODA0OTg4OA==&mid=2649686821&idx=1&sn=8d88713fd6776bb0731cea9d9c0d53fa&scene=21#wechat_redirect');";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because onCreate uses CREATE TABLE without IF NOT EXISTS.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
