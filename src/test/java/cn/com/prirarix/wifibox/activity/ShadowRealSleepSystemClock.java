package cn.com.prirarix.wifibox.activity;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep() really waits on worker threads, as on a phone, and advances the
 * paused main-looper clock as usual. The check's background steps poll with SystemClock.sleep
 * for work the main thread (WebView, speed-test handlers) does meanwhile.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
