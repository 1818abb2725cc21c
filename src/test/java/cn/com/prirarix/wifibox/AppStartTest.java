/*
 * Drives the app through Robolectric from its launch intent. Each journey builds WelcomeActivity,
 * answers the disclaimer dialog, passes the permission screen, and then uses openMain to wait
 * until the splash starts MainActivity; that controller is kept so tearDown can close it.
 * connectWifi fixes the Wi-Fi, DHCP, scan and connectivity shadows before any screen starts, so
 * the tabs read a known SSID and signal. Work the app finishes in the background, such as writing
 * upload files or downloading OUI files, is polled with runUntil and a timeout in milliseconds.
 * The test server rule serves whatever admin stores beforehand.
 */
package cn.com.prirarix.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.com.prirarix.wifibox.activity.WifiCheckTestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.prirarix.wifibox.activity.AboutUsActivity;
import cn.com.prirarix.wifibox.activity.BluetoothActivityFirst;
import cn.com.prirarix.wifibox.activity.CommonAddressActivitytracert;
import cn.com.prirarix.wifibox.activity.EvolutionActivity;
import cn.com.prirarix.wifibox.activity.ExplorerDetailOverWriteActivity;
import cn.com.prirarix.wifibox.activity.FeedbackActivity_bak;
import cn.com.prirarix.wifibox.activity.FindApActivity;
import cn.com.prirarix.wifibox.activity.FindDeviceActivity;
import cn.com.prirarix.wifibox.activity.MainActivity;
import cn.com.prirarix.wifibox.activity.ManYouActivity;
import cn.com.prirarix.wifibox.activity.MyAccountActivity;
import cn.com.prirarix.wifibox.activity.PingActivity;
import cn.com.prirarix.wifibox.activity.PowerControllerActivity;
import cn.com.prirarix.wifibox.activity.PutAPIntroActivity;
import cn.com.prirarix.wifibox.activity.SettingActivity;
import cn.com.prirarix.wifibox.activity.ShadowRealSleepSystemClock;
import cn.com.prirarix.wifibox.activity.SpeedTestActivity;
import cn.com.prirarix.wifibox.activity.SsidTakeALookActivity;
import cn.com.prirarix.wifibox.activity.SubnetMaskCalculator;
import cn.com.prirarix.wifibox.activity.TracertDetailActivity;
import cn.com.prirarix.wifibox.activity.WalkingTestActivity;
import cn.com.prirarix.wifibox.activity.WangYouActivity;
import cn.com.prirarix.wifibox.activity.WelcomeActivity;
import cn.com.prirarix.wifibox.activity.WelcomePermissionActivity;
import cn.com.prirarix.wifibox.activity.WifiCheckActivity;
import cn.com.prirarix.wifibox.activity.telnetAndSSHActivity;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.datakeep.SetupData;
import cn.com.prirarix.wifibox.datakeep.WangYouSettingData;
import cn.com.prirarix.wifibox.fragment.ToolBoxFragment;
import cn.com.prirarix.wifibox.fragment.WifiMainFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app from its launcher: splash and disclaimer, permission screen, one-time set-up, then the
 * main screen with its drawer, the Wi-Fi tab, the toolbox tiles and the OUI file sync, all against
 * the stand-in server. The first test prints what the main screen shows
 * (mvn -B test -Dtest=AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleepSystemClock.class)
public class AppStartTest {
    /**
     * The SSID is expected verbatim in both tab headers. The first three bytes of the BSSID,
     * 02:ab:cd, are the prefix the OUI test maps to a vendor.
     */
    private static final String SSID = "TestNet";
    private static final String BSSID = "02:ab:cd:00:00:01";

    /**
     * As a Rule the server is set up around every test; admin appends "_admin/" directly to
     * server.url(), so that URL is expected to end with a slash.
     */
    @Rule
    public final TestServer server = new TestServer();
    private Application app;
    /**
     * Stays null in tests that never reach the main screen, such as the disagree test, so tearDown
     * skips it there.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported mounted before any activity starts, since the main-screen
        // checks expect folders and files under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Takes the main screen through pause, stop and destroy, in that order, after each
            // test that opened it.
            main.pause().stop().destroy();
        }
    }

    /** J1: launcher → disclaimer → permissions → one-time set-up → main screen with the tabs Wi-Fi and Toolbox. */
    @Test
    public void startFromTheLauncherShowsTheMainScreen() throws Exception {
        // Gives the storage directory 100000 blocks, with 50000 free and 50000 available, for any
        // StatFs query during set-up.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        connectWifi();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must resolve to WelcomeActivity, so the manifest's launcher entry is
        // checked as well.
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume, and the disclaimer dialog is showing once it
        // returns.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();

        MaterialDialog disclaimer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.disclaimer), disclaimer.getTitleView().getText().toString());
        // With the box unticked, the positive button only shows the need_accept toast and the
        // dialog stays open.
        disclaimer.getActionButton(DialogAction.POSITIVE).performClick();   // box not ticked: stays
        assertEquals(app.getString(R.string.need_accept), ShadowToast.getTextOfLatestToast());
        assertTrue(disclaimer.isShowing());
        disclaimer.setPromptCheckBoxChecked(true);
        disclaimer.getActionButton(DialogAction.POSITIVE).performClick();

        // The splash opens the permission screen for a result; the record holds both the intent
        // and the request code.
        ShadowActivity.IntentForResult forResult = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(WelcomePermissionActivity.class.getName(), forResult.intent.getComponent().getClassName());
        WelcomePermissionActivity permission = Robolectric.buildActivity(WelcomePermissionActivity.class,
                forResult.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads
        // as granted.
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        assertTrue(permission.isFinishing());
        assertEquals(WelcomeActivity.RESULT_PERMISSIONOK, shadowOf(permission).getResultCode());
        // The two activities were built separately, so the permission screen's result code is
        // handed back to the splash by hand.
        shadowOf(welcome).receiveResult(forResult.intent, shadowOf(permission).getResultCode(), null);

        // openMain waits for the splash's delayed start of MainActivity, then builds it.
        MainActivity activity = openMain(welcome);

        // one-time set-up: folders, upload files, default settings, seeded rows and documents
        String sd = Environment.getExternalStorageDirectory().getPath();
        assertTrue(new File(sd + "/wifim/speedtest_data").isDirectory());
        assertTrue(new File(FileOperationUtil.getExcelDirectorySpTest(app)).isDirectory());
        assertTrue(new File(sd + "/wifim/oui_data").isDirectory());
        assertTrue(new File(FileOperationUtil.getWordDirectory(), "EnglishTest.doc").isFile());
        // The upload files appear in the background, so uploadfile1 is polled for up to 10000 ms
        // until it holds exactly 1024000 bytes.
        final File upload1 = new File(sd + "/wifim/speedtest_data/uploadFiles/uploadfile1");
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload1.length() == 1024000;
            }
        }, 10000));
        // uploadfile10 is checked once, without waiting, for ten times that size.
        assertEquals(10240000, new File(sd + "/wifim/speedtest_data/uploadFiles/uploadfile10").length());
        // The default ping address in the saved settings is the gateway string itself.
        assertEquals(app.getString(R.string.gateway), new WangYouSettingData().readData(app).getEt_ping_addr());
        assertTrue(new SetupData().readSetupData(app).isExperiencePlan());
        assertNotNull(new CustomOneKeyCheckModeCommit(app).getInfoByTitle(app.getString(R.string.standard_mode)));
        // The one-time set-up seeds exactly two walking-test configurations.
        assertEquals(2, ((App) app).getDaoSession().getWalkingTestConfigDao().count());
        // Accepting clears FIRST_DISCLAIMER_1; in the disagree test it stays true.
        assertFalse(new FirstOpen().readFirstOpen(app, "FIRST_DISCLAIMER_1"));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Exactly two tabs are expected, Wi-Fi first and then Toolbox.
        assertEquals(java.util.Arrays.asList(app.getString(R.string.WiFi), app.getString(R.string.toolsbox)), titles);
        View wifiTab = fragment(activity, WifiMainFragment.class).getView();
        View toolTab = fragment(activity, ToolBoxFragment.class).getView();
        assertEquals(SSID, text(wifiTab, R.id.textView_ssid));
        assertEquals(SSID, text(toolTab, R.id.textView_ssid));
        // "-50" is the RSSI connectWifi sets on the shadow WifiInfo.
        assertEquals("-50", text(toolTab, R.id.textView_signal));

        // The rest of this test only prints what the screen shows; nothing below is asserted.
        System.out.println("Start: launcher " + launcher.getComponent().getShortClassName()
                + " -> disclaimer \"" + disclaimer.getTitleView().getText() + "\" accepted -> "
                + asked.requestedPermissions.length + " permissions granted -> "
                + activity.getClass().getSimpleName());
        System.out.println("Tabs: " + titles);
        System.out.println("Wi-Fi tab: " + texts(wifiTab));
        System.out.println("Toolbox header: " + text(toolTab, R.id.textView_ssid) + ", signal "
                + text(toolTab, R.id.textView_signal) + ", " + text(toolTab, R.id.textView_chan) + ", "
                + text(toolTab, R.id.textView_ip));
        List<String> tiles = new ArrayList<>();
        // The grid is reached by going two parents up from one tile, tile to row to grid, so each
        // grid child is a row of tiles.
        ViewGroup grid = (ViewGroup) toolTab.findViewById(R.id.linearLayout_tool_look_interfere).getParent().getParent();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    // texts joins labels with " | ", so a tile reading "X | " plus the new_flag
                    // text is listed as "X*"; hidden tiles are left out.
                    tiles.add(texts(row.getChildAt(j)).replace(" | " + app.getString(R.string.new_flag), "*"));
                }
            }
        }
        System.out.println("Toolbox tiles (* new): " + tiles);
    }

    /** Disagreeing closes the splash; refused permissions close it with a notice. */
    @Test
    public void disagreeOrRefusedPermissionsCloseTheStart() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        MaterialDialog disclaimer = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the splash, and the disclaimer flag stays true, so the dialog
        // shows again on the next start.
        disclaimer.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(new FirstOpen().readFirstOpen(app, "FIRST_DISCLAIMER_1"));

        // The same launcher intent is used again; the disclaimer reappears because the flag is
        // still true.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        disclaimer = (MaterialDialog) ShadowDialog.getLatestDialog();
        disclaimer.setPromptCheckBoxChecked(true);
        disclaimer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent asked = shadowOf(welcome).getNextStartedActivityForResult().intent;
        WelcomePermissionActivity permission = Robolectric.buildActivity(WelcomePermissionActivity.class, asked)
                .setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        // PERMISSION_DENIED is -1, so every permission is reported refused.
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals(WelcomeActivity.RESULT_PERMISSIONNO, shadowOf(permission).getResultCode());
        shadowOf(welcome).receiveResult(asked, shadowOf(permission).getResultCode(), null);
        // After RESULT_PERMISSIONNO the splash shows the permit_ungranted toast and finishes.
        assertEquals(app.getString(R.string.permit_ungranted), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    /** J2: the drawer entries and the menu open their screens; back closes the drawer, then asks to quit. */
    @Test
    public void drawerOpensItsScreensAndBackClosesItThenAsksToQuit() throws Exception {
        MainActivity activity = startApp();
        // rows and screens pair up by index, so the two arrays must keep the same length and
        // order.
        int[] rows = {R.id.relativeLayout_login, R.id.linearLayout_evolution, R.id.linearLayout_feedback,
                R.id.linearLayout_setting, R.id.linearLayout_about};
        Class<?>[] screens = {MyAccountActivity.class, EvolutionActivity.class, FeedbackActivity_bak.class,
                SettingActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // nextStarted takes the intent off the queue, so each click is checked only against
            // its own started screen.
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        activity.findViewById(R.id.linearLayout_go_to_market).performClick();
        // The market row starts an intent whose data is a market details link carrying this
        // package name.
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(activity).getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_share).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_signal_history);
        // The signal-history menu item opens the same account screen as the login row.
        assertEquals(MyAccountActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The latest dialog is remembered, so the check after the first back press can show that
        // closing the drawer created no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        // Gives the closing slide up to 100 rounds of 20 ms, 2 s in all, and stops as soon as the
        // drawer reports closed.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();   // the closing slide advances as frames are drawn
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertSame(before, ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        // The quit dialog is cast to the support-library AlertDialog; the framework
        // BUTTON_POSITIVE constant still picks its OK button.
        android.support.v7.app.AlertDialog quit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** J3: each toolbox tile opens its screen, the BLE tile says when there is no BLE, speed test needs a network. */
    @Test
    public void everyToolboxTileOpensItsScreen() throws Exception {
        MainActivity activity = startApp();
        View tab = fragment(activity, ToolBoxFragment.class).getView();
        // tiles and screens pair by index. The interference and channel tiles both open
        // SsidTakeALookActivity and differ only in the isChannelJudge extra checked below.
        int[] tiles = {R.id.linearLayout_tool_look_interfere, R.id.linearLayout_tool_find_ap,
                R.id.linearlayout_tool_ping, R.id.linearLayout_tool_telnet, R.id.linearLayout_tool_roam,
                R.id.linearLayout_tool_speedtest, R.id.linearLayout_tool_tracert, R.id.linearLayout_tool_channel,
                R.id.calculator, R.id.tool_power_controller, R.id.ll_lightning_rabbit,
                R.id.linearLayout_tool_cooperation, R.id.linearLayout_tool_walking_test, R.id.linearLayout_tool_PutAp,
                R.id.linearLayout_tool_find_buddy, R.id.button_feedback};
        Class<?>[] screens = {SsidTakeALookActivity.class, FindApActivity.class, PingActivity.class,
                telnetAndSSHActivity.class, ManYouActivity.class, SpeedTestActivity.class,
                CommonAddressActivitytracert.class, SsidTakeALookActivity.class, SubnetMaskCalculator.class,
                PowerControllerActivity.class, ExplorerDetailOverWriteActivity.class, WangYouActivity.class,
                WalkingTestActivity.class, PutAPIntroActivity.class, FindDeviceActivity.class,
                FeedbackActivity_bak.class};
        for (int i = 0; i < tiles.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            Intent started = nextStarted(activity);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (tiles[i] == R.id.linearLayout_tool_channel) {
                assertTrue(started.getBooleanExtra("isChannelJudge", false));
            } else if (tiles[i] == R.id.linearLayout_tool_tracert) {
                // The tracert tile names its next screen in the "class" extra.
                assertEquals(TracertDetailActivity.class.getName(), started.getStringExtra("class"));
            }
        }
        assertEquals(View.GONE, tab.findViewById(R.id.linearLayout_tool_dealers).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.iv_new_connect).getVisibility());   // cleared by its tile

        tab.findViewById(R.id.linearLayout_tool_bluetooth).performClick();
        AlertDialog noBle = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.unsupport_bluetooth5), shadowOf(noBle).getMessage().toString());
        // With no BLE feature, the tile shows only the unsupported dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once FEATURE_BLUETOOTH_LE is reported, the same tile opens BluetoothActivityFirst.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        tab.findViewById(R.id.linearLayout_tool_bluetooth).performClick();
        assertEquals(BluetoothActivityFirst.class.getName(), nextStarted(activity).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the speed-test tile shows the con_network toast instead of
        // starting its screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab.findViewById(R.id.linearLayout_tool_speedtest).performClick();
        assertEquals(app.getString(R.string.con_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** J4: the Wi-Fi tab shows the connection and its last check, follows Wi-Fi broadcasts and starts the check. */
    @Test
    public void wifiTabShowsTheConnectionAndStartsTheCheck() throws Exception {
        // The last check is stored before startApp, so the Wi-Fi tab finds it the first time it is
        // shown.
        WifiCheckResult last = new WifiCheckResult();
        last.setSsid(SSID);
        last.setOverall(app.getString(R.string.good));
        last.setCheckTime("2024-01-02 03:04:05");
        last.setInterfereOk(true);
        new WifiCheckInfoCommit(app).insert(last);
        MainActivity activity = startApp();
        View tab = fragment(activity, WifiMainFragment.class).getView();
        assertEquals(SSID, text(tab, R.id.textView_ssid));
        // last_check_result is formatted with the overall rating first and then the check time.
        assertEquals(app.getString(R.string.last_check_result, app.getString(R.string.good), "2024-01-02 03:04:05"),
                text(tab, R.id.textView_last_check));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi type's NetworkInfo is switched to DISCONNECTED; the active network info
        // that connectWifi set is left alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idling delivers the broadcast to receivers registered on the main looper before the
        // header is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.please_connect_wifi), text(tab, R.id.textView_ssid));
        View toolTab = fragment(activity, ToolBoxFragment.class).getView();
        // While disconnected, the toolbox tab shows its connect row, whose detail button leads to
        // the system Wi-Fi settings.
        assertEquals(View.VISIBLE, toolTab.findViewById(R.id.connect).getVisibility());
        toolTab.findViewById(R.id.button_detail).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).getAction());

        tab.findViewById(R.id.button_check).performClick();
        assertEquals(WifiCheckActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** J5: OUI files the server holds in a newer version are downloaded and used for vendor names. */
    @Test
    public void newerOuiFilesAreDownloadedAndUsed() throws Exception {
        // Both OUI bodies are stored on the server before startApp, so the app's first sync
        // already sees them.
        admin("ouiWireless", "02:ab:cd=Wireless Vendor\n");
        admin("ouiOther", "02:ab:ce=Other Vendor\n");
        startApp();
        String dir = Environment.getExternalStorageDirectory() + "/wifim/oui_data/";
        final File wireless = new File(dir + "oui_fix_wireless.txt");
        final File other = new File(dir + "oui_fix_others.txt");
        assertTrue("OUI files not synced", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All four conditions must hold at once: both files have more than 10 bytes, both
                // updating flags are cleared, and 02:ab:ce:00:00:01 resolves through the ouiOther
                // line to "Other Vendor". runUntil polls for up to 15000 ms.
                return wireless.length() > 10 && other.length() > 10
                        && !DefaultSaveData.readBoolData(app, "UPDATE_OUI_WIRELESS_ING")
                        && !DefaultSaveData.readBoolData(app, "UPDATE_OUI_OTHERS_ING")
                        && "Other Vendor".equals(OUILookup.getInstance().ouiLookup(app, "02:ab:ce:00:00:01", true));
            }
        }, 15000));
        // The stored wireless file must match the posted body byte for byte.
        assertEquals("02:ab:cd=Wireless Vendor\n",
                new String(java.nio.file.Files.readAllBytes(wireless.toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher → disclaimer accepted → permissions already granted → main screen. */
    private MainActivity startApp() throws Exception {
        // These five permissions are granted up front, so the permission screen reaches its result
        // without any dialog.
        connectWifi();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        MaterialDialog disclaimer = (MaterialDialog) ShadowDialog.getLatestDialog();
        disclaimer.setPromptCheckBoxChecked(true);
        disclaimer.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(welcome).getNextStartedActivityForResult();
        Activity permission = Robolectric.buildActivity(WelcomePermissionActivity.class, forResult.intent)
                .setup().get();
        // Whatever result code the permission screen set is passed back to the splash.
        shadowOf(welcome).receiveResult(forResult.intent, shadowOf(permission).getResultCode(), null);
        return openMain(welcome);
    }

    /** Waits for the splash to open the main screen (after its 2 s), then starts it. */
    private MainActivity openMain(final WelcomeActivity welcome) throws Exception {
        // A one-element array, because the anonymous Callable can capture only final locals yet
        // has to hand back the intent.
        final Intent[] opened = new Intent[1];
        assertTrue("main screen not opened", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // passes over the permission screen started before
                for (Intent i; opened[0] == null && (i = shadowOf(welcome).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                        opened[0] = i;
                    }
                }
                return opened[0] != null;
            }
        }, 10000));
        Intent intent = opened[0];
        // The splash finishes itself once it has opened the main screen.
        assertTrue(welcome.isFinishing());
        // The controller is kept in the field so tearDown can close this screen.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work queued during creation, so the fragments' views are filled before tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Wi-Fi "TestNet" connected on channel 6. */
    private void connectWifi() throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setRssi(-50);
        // A loopback address serves as the phone's IP.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 127 | (1 << 24);
        dhcp.dns1 = 127 | (1 << 24);
        shadowOf(wm).setDhcpInfo(dhcp);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = BSSID;
        // 2437 MHz is 2407 + 5 × 6, which is channel 6 in the 2.4 GHz band.
        scan.frequency = 2437;
        scan.level = -50;
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wm).setScanResults(Collections.singletonList(scan));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // One CONNECTED NetworkInfo serves as both the Wi-Fi type entry and the active network.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test with "nothing started" when a click opened no screen.
        assertNotNull("nothing started", intent);
        return intent;
    }

    /**
     * Returns the first attached fragment of the type and throws AssertionError if none is shown.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Expects the view with this id to exist and to be a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, joined with " | ". */
    private static String texts(View view) {
        // Invisible views and their whole subtree add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Empty results are skipped, so no separator is doubled: children reading "A", ""
                // and "B" give "A | B".
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** Stores what the stand-in server hands out (POST /_admin/{key}). */
    private void admin(String key, String body) throws Exception {
        // POSTs the body to server.url() + "_admin/" + key as raw UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "_admin/" + key).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // try-with-resources closes the body stream before the response code is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the calling test before the app starts.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

}
