package cn.com.prirarix.wifibox.activity;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Test-only helpers for the survey screens' tests. */
final class SurveyTestSupport {
    private SurveyTestSupport() {
    }

    /**
     * FileProvider keeps the roots it read on first use in a static cache, but each test gets a
     * new external-storage folder: forget them so a share in this test resolves under its own.
     */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
