package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.APSService;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.com.prirarix.wifibox.TestServer;

/** Stores data the app only reads on the stand-in server (POST /_admin/{key}); runs AMap's location service in-process. */
final class ZhTestSupport {
    private ZhTestSupport() {
    }

    /** The AMap client binds to the library's APSService; Robolectric connects it to a created instance. */
    static void locationService(Application app) {
        Intent bind = new Intent(app, APSService.class);
        IBinder binder = Robolectric.buildService(APSService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class), binder);
    }

    static void admin(TestServer server, String key, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "_admin/" + key).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
