package cn.com.prirarix.wifibox.activity;

import android.database.sqlite.SQLiteDatabase;

/**
 * The SSH store shared by the SSH screens: its database name, its two tables and the open database.
 * SSHTerminalActivity opens the database and creates the tables; tablehost keeps the host keys the
 * user has accepted (fingerprint, key, type, hostName), tablepref the saved connections.
 */
public class SSHHomepageActivity {
    public static SQLiteDatabase sqLiteDatabase;
    public static String DATABASE_NAME = "ssh.db";
    public static String tablepref = "tablepref";
    public static String tablehost = "tablehost";
}
