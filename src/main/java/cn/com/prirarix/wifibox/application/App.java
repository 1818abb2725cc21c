package cn.com.prirarix.wifibox.application;

import android.app.Application;

import cn.com.prirarix.wifibox.database.MyDaoMaster;
import cn.com.prirarix.wifibox.entity.DaoSession;

/**
 * The application: keeps itself for {@link #getApp()} and opens the greenDAO database (walking
 * test modes, sets, points and lines, and the address lists) once for the whole process.
 */
public class App extends Application {

    private static final String DB_NAME = "greendao.db";

    private static App app;

    private DaoSession daoSession;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        MyDaoMaster.DevOpenHelper helper = new MyDaoMaster.DevOpenHelper(this, DB_NAME);
        daoSession = new MyDaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
