package cn.com.prirarix.wifibox.version;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the app shares (one connection pool and dispatcher).
 */
public class MyOkHttpClient {
    private static volatile OkHttpClient instance;

    public static OkHttpClient getInstance() {
        if (instance == null) {
            synchronized (MyOkHttpClient.class) {
                if (instance == null) {
                    instance = new OkHttpClient();
                }
            }
        }
        return instance;
    }
}
