/*
 * Runs independent sync jobs against the main server and stores what comes back locally. Each
 * public entry point keeps the application context and, except for an early return in
 * updateServerListFromSpeedTest, hands its work to inBackground, so callers return at once and
 * jobs may overlap. Most JSON calls go through post, which yields the parsed reply only on success
 * and null otherwise, so each job treats null as "keep what is stored". Results land in
 * SharedPreferences (DefaultSaveData or the "NewWifiCheckConfig" file), in the DiscoverCommit and
 * NoticeCommit stores, or in files on external storage; the OUI sync talks to OkHttp directly.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cn.com.prirarix.wifibox.database.DiscoverCommit;
import cn.com.prirarix.wifibox.database.NoticeCommit;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.version.JsonOverHttpSender;
import cn.com.prirarix.wifibox.version.MyOkHttpClient;
import cn.com.prirarix.wifibox.version.Property;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The "experience plan" syncs with the main server, each on its own thread: device info, Wi-Fi
 * check results kept after a failed upload, the Wi-Fi check configuration, Discover articles, the
 * speed-test server list (once a day), the OUI tables, the scan configuration and the notices.
 * Replies are JSON with status_code 0 on success.
 */
public class ExperiencePlan {
    private static final String TAG = "ExperiencePlan";

    /**
     * Sends the body as a JSON string to the main server URL plus path and returns null for an
     * empty reply, text that fastjson cannot parse, or a non-zero status_code; because getIntValue
     * reads a missing key as 0, a reply without status_code counts as success.
     */
    private static JSONObject post(Context context, String path, JSONObject body) {
        String reply = new JsonOverHttpSender(context).send(Property.getWifimUrl() + path, body.toJSONString());
        if (TextUtils.isEmpty(reply)) {
            return null;
        }
        try {
            JSONObject json = JSONObject.parseObject(reply);
            return json != null && json.getIntValue("status_code") == 0 ? json : null;
        } catch (Exception e) {
            Log.e(TAG, path + " reply is no JSON");
            return null;
        }
    }

    /**
     * Starts a new unnamed thread for every call, with no queue, so two calls of the same sync can
     * run at once; any Exception is only logged, which keeps a failing sync from reaching the
     * caller.
     */
    private static void inBackground(final Runnable job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    Log.e(TAG, "sync failed: " + e);
                }
            }
        }).start();
    }

    /**
     * Device model, system and app version, with the phone's Wi-Fi MAC.
     */
    public static void sendDeviceMsg(final Context context) {
        // The application context is captured because the thread can outlive the caller that
        // passed its own context.
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                body.put("mac", ClassPathResource.phone2web(new WifiAdmin(ctx).getMacAddress()));
                body.put("mobileType", Build.MODEL);
                body.put("operatingSystem", Build.VERSION.RELEASE);
                // Falls back to an empty version string when the package lookup fails, and the
                // device info is still posted.
                String version = "";
                try {
                    version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "no version name");
                }
                body.put("appVersion", version);
                // The reply is ignored, so a failed post is neither retried nor recorded.
                post(ctx, "wmg/user/addMobileInfoAn", body);
            }
        });
    }

    /**
     * Posts each Wi-Fi check result that WifiCheckActivity kept on a failed upload again, and
     * deletes the files the server took.
     */
    public static void uploadLocalWifiCheckResult(final Context context) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the directory is missing or cannot be read, which
                // ends the job quietly.
                File[] files = new File(FileOperationUtil.getTxtDirectoryWifiCheck()).listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    String content;
                    try {
                        FileInputStream in = new FileInputStream(file);
                        byte[] data = new byte[(int) file.length()];
                        int n = 0;
                        int r;
                        // read may return fewer bytes than asked, so the loop adds up n until the
                        // buffer is full or the stream ends.
                        while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                            n += r;
                        }
                        in.close();
                        content = new String(data, "UTF-8");
                    } catch (Exception e) {
                        // A file that cannot be read is skipped and left on disk for the next
                        // call.
                        continue;
                    }
                    if (TextUtils.isEmpty(content.trim())) {
                        continue;
                    }
                    // The trimmed file text is sent as the request body unchanged, with
                    // JsonOverHttpSender called directly so each file's reply can be judged on its
                    // own.
                    String reply = new JsonOverHttpSender(ctx).send(Property.getWifimUrl() + "wmg/cubetest/postCubeTestResult2", content.trim());
                    try {
                        // Only a JSON reply with status_code 0 deletes the file; any other reply
                        // leaves it to be sent again on a later call.
                        if (!TextUtils.isEmpty(reply) && JSONObject.parseObject(reply).getIntValue("status_code") == 0) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "upload reply of " + file.getName() + " is no JSON");
                    }
                }
            }
        });
    }

    /**
     * The Wi-Fi check thresholds set for this network (its BSSID as webMac): each field of the
     * reply's "config" is stored under its own name in the Wi-Fi check settings, which
     * WifiCheckConfig reads.
     */
    public static void syncWifiCheckConfig(final Context context, final String webMac) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                body.put("bssid", webMac);
                JSONObject reply = post(ctx, "wmg/cubetest/getCubeTestConfig", body);
                // A failed request or a reply without a "config" object leaves the stored settings
                // as they are.
                JSONObject config = reply == null ? null : reply.getJSONObject("config");
                if (config == null) {
                    return;
                }
                // The editor is not cleared, so keys missing from this reply keep their earlier
                // values.
                SharedPreferences.Editor editor = ctx.getSharedPreferences("NewWifiCheckConfig", Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, Object> entry : config.entrySet()) {
                    Object v = entry.getValue();
                    // Each value is stored by its parsed type: true goes to putBoolean and 5 goes
                    // to putInt. 2.5, which fastjson parses as BigDecimal, becomes the float 2.5f.
                    // ["a","a","b"] becomes the set {a, b}, so order and duplicates are lost. A
                    // Long such as 3000000000, a string or a nested object is stored as its text.
                    if (v instanceof Boolean) {
                        editor.putBoolean(entry.getKey(), (Boolean) v);
                    } else if (v instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) v);
                    } else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
                        editor.putFloat(entry.getKey(), ((Number) v).floatValue());
                    } else if (v instanceof JSONArray) {
                        Set<String> set = new HashSet<String>();
                        for (Object o : (JSONArray) v) {
                            set.add(String.valueOf(o));
                        }
                        editor.putStringSet(entry.getKey(), set);
                    } else if (v != null) {
                        editor.putString(entry.getKey(), String.valueOf(v));
                    }
                }
                // apply saves in the background, so a read right after this thread ends may still
                // see the old values.
                editor.apply();
            }
        });
    }

    /**
     * Replaces the Discover articles with the server's list ({title, picUrl, url}).
     */
    public static void syncDiscoverContent(final Context context) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = post(ctx, "wmg/discover/getDiscoverAn", new JSONObject());
                JSONArray list = reply == null ? null : reply.getJSONArray("discoverList");
                // A missing or empty list returns early, so the stored articles stay; the notice
                // sync differs and clears on an empty list.
                if (list == null || list.size() == 0) {
                    return;
                }
                DiscoverCommit commit = new DiscoverCommit(ctx);
                // Old rows are removed first, so after the loop the store holds the server's list
                // in the order it was sent.
                commit.deleteAll();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    commit.insert(item.getString("title"), item.getString("picUrl"), item.getString("url"));
                }
            }
        });
    }

    /**
     * Searches the speed-test servers again, once a day (UPDATE_SERVERS_DATE).
     */
    public static void updateServerListFromSpeedTest(final Context context) {
        final Context ctx = context.getApplicationContext();
        // An eight-digit year-month-day string in the default locale; it only needs to match the
        // value stored on the last successful run.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        // The check runs on the caller's thread and skips the job when it already ran today or
        // when a lookup init is in progress.
        if (today.equals(DefaultSaveData.readStringData(ctx, DefaultSaveData.UPDATE_SERVERS_DATE))
                || SpeedTestLookup.getInstance().isIniting()) {
            return;
        }
        inBackground(new Runnable() {
            @Override
            public void run() {
                SpeedTestLookup.getInstance().init(ctx);
                // The date is written only after init returns, so if init throws, the next call
                // tries again the same day.
                DefaultSaveData.writeStringData(ctx, DefaultSaveData.UPDATE_SERVERS_DATE, today);
            }
        });
    }

    /**
     * The OUI tables from the main server: each file is fetched when the server says the local
     * copy (by MD5) is out of date, then the tables are reloaded.
     */
    public static void syncOUItxtFromWmg(final Context context) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                // Both files are always tried, in turn, because each result goes into its own
                // variable before they are combined; the tables are reloaded if either file
                // changed.
                boolean wireless = syncOuiFile(ctx, "Wireless", "oui_fix_wireless.txt", DefaultSaveData.UPDATE_OUI_WIRELESS_ING);
                boolean others = syncOuiFile(ctx, "Other", "oui_fix_others.txt", DefaultSaveData.UPDATE_OUI_OTHERS_ING);
                if (wireless || others) {
                    OUILookup.getInstance().initOuiMap(ctx);
                }
            }
        });
    }

    private static boolean syncOuiFile(Context ctx, String kind, String fileName, String flag) {
        File file = new File(Environment.getExternalStorageDirectory() + "/wifim/oui_data/" + fileName);
        String md5 = "";
        try {
            // When the local file cannot be hashed, md5 stays empty and the server is asked with
            // that value.
            md5 = CommonUtil.getFileMD5(file);
        } catch (Exception e) {
            Log.d(TAG, "no local " + fileName);
        }
        try {
            // For example, kind "Wireless" asks wmg/api/needDownloadWireless with the local MD5 in
            // the query, posting an empty JSON body.
            Request need = new Request.Builder().url(Property.getWifimUrl() + "wmg/api/needDownload" + kind + "?md5=" + md5)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "")).build();
            Response response = MyOkHttpClient.getInstance().newCall(need).execute();
            // Goes on only on HTTP 200 with status_msg true; a missing status_msg reads as false,
            // and a non-JSON body throws into the catch below. On the success path, string() has
            // already consumed and closed the body.
            if (response.code() != 200 || !JSONObject.parseObject(response.body().string()).getBooleanValue("status_msg")) {
                response.close();
                return false;
            }
            Response download = MyOkHttpClient.getInstance().newCall(new Request.Builder()
                    .url(Property.getWifimUrl() + "wmg/api/download/" + kind + "Txt/").build()).execute();
            if (download.code() != 200) {
                download.close();
                return false;
            }
            // The whole download is held in memory before the file is opened, so a failed download
            // leaves the old file untouched.
            byte[] data = download.body().bytes();
            // The flag stays true while the file is rewritten; if the write throws, the line that
            // clears it is skipped and it stays true.
            DefaultSaveData.writeBoolData(ctx, true, flag);
            // Creates wifim/oui_data on the first download.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            DefaultSaveData.writeBoolData(ctx, false, flag);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "oui " + kind + " " + e.getMessage());
            return false;
        }
    }

    /**
     * The background scan settings (SCAN_ON, SCAN_LOCATION_ON, SCAN_MAX_LIMIT, upload and config
     * intervals) that checkScanService follows.
     */
    public static void syncScanConfig(final Context context) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = post(ctx, "wmg/scan/getScanConfigAn", new JSONObject());
                if (reply == null) {
                    return;
                }
                // getBooleanValue and getIntValue read missing fields as false and 0, so a field
                // the server leaves out overwrites the stored value with false or 0.
                DefaultSaveData.writeBoolData(ctx, reply.getBooleanValue("scanOn"), DefaultSaveData.SCAN_ON);
                DefaultSaveData.writeBoolData(ctx, reply.getBooleanValue("scanUploadOn"), DefaultSaveData.SCAN_UPLOAD_ON);
                DefaultSaveData.writeBoolData(ctx, reply.getBooleanValue("locationOn"), DefaultSaveData.SCAN_LOCATION_ON);
                DefaultSaveData.writeIntData(ctx, reply.getIntValue("maxLimit"), DefaultSaveData.SCAN_MAX_LIMIT);
                DefaultSaveData.writeIntData(ctx, reply.getIntValue("uploadInterval"), DefaultSaveData.SCAN_UPLOAD_INTERVAL);
                DefaultSaveData.writeIntData(ctx, reply.getIntValue("configInterval"), DefaultSaveData.SCAN_CONFIG_INTERVAL);
                // Records when the config was last applied, as milliseconds since the epoch in
                // string form.
                DefaultSaveData.writeStringData(ctx, DefaultSaveData.SCAN_CONFIG_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
            }
        });
    }

    /**
     * Replaces the stored notices (title, url) with the server's notification list.
     */
    public static void syncNoticeContent(final Context context) {
        final Context ctx = context.getApplicationContext();
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = post(ctx, "wmg/user2/getNormalNotificationAn", new JSONObject());
                JSONArray list = reply == null ? null : reply.getJSONArray("notificationList");
                // Only a missing list returns early; an empty list still clears every stored
                // notice.
                if (list == null) {
                    return;
                }
                NoticeCommit commit = new NoticeCommit(ctx);
                commit.deleteAll();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject notice = list.getJSONObject(i);
                    // The notice title comes from the server's "name" field.
                    commit.insert(notice.getString("name"), notice.getString("url"));
                }
            }
        });
    }
}
