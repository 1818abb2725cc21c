/*
 * Runs the app's launch screen, which sets up first-run state and then opens MainActivity. On
 * create it picks a splash image for the language and, while a stored disclaimer flag reads true,
 * shows a modal disclaimer. Otherwise, or after the user accepts, it starts
 * WelcomePermissionActivity for a result. A permission-OK result checks storage and creates
 * folders on the main thread, then starts a worker thread that seeds settings and database rows,
 * builds upload test files and loads the OUI map. It then posts a message that opens MainActivity
 * after about two seconds. Each one-shot step reads a named FirstOpen flag, runs while the flag
 * reads true, and then writes false so it does not run again.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.application.CrashHandler;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.CustomOneKeyCheckMode;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.database.CustomOneKeyCheckModeCommit;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.datakeep.SetupData;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.datakeep.TestModeData;
import cn.com.prirarix.wifibox.datakeep.WangYouSettingData;
import cn.com.prirarix.wifibox.entity.DaoSession;
import cn.com.prirarix.wifibox.entity.WalkingTestConfig;
import cn.com.prirarix.wifibox.entity.WalkingTestConfigDao;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WelcomeActivity extends Activity {
    /**
     * Result codes that onActivityResult checks; it switches on these and ignores the request
     * code.
     */
    public static final int RESULT_PERMISSIONOK = 3;
    public static final int RESULT_PERMISSIONNO = 4;
    /**
     * Used both as the Handler message code that opens the main screen and as the request code
     * when starting the permission screen.
     */
    private static final int NEW_WELCOME_PAGE = 0x1;
    private static final String TOKEN = "YOUR_TOKEN";
    private static final String TEST_UID = "wifimohoooooooo";
    /**
     * Built once from the external storage root, when the class is loaded.
     */
    private static final String WYFILEPATH = Environment.getExternalStorageDirectory() + "/wifim/wy_data/wy_result.txt";
    private final String READED_HELP = "readed_help";
    /**
     * Set in onCreate and read by the Handler and the background threads, so nothing may use it
     * before onCreate.
     */
    private Context mContext;
    /**
     * Debug Tag
     */
    private String TAG = getClass().getSimpleName();

    /**
     * The Handler is created on the main thread along with the activity, so this message runs
     * there even though the worker thread sends it. Starting MainActivity before finish() hands
     * the task straight to the next screen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_WELCOME_PAGE:
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                    break;
            }
        }
    };

    /**
     * Assigned only in LanguageSwitch; initWalkingTestSetting uses a local of the same name, which
     * hides this field.
     */
    private WalkingTestConfigDao walkingTestConfigDao;
    private List<WalkingTestConfig> walkingTestConfigList;

    /**
     * Shows the "no SD card" toast and stops when no card is mounted or it reports no free space.
     * The below-10 warning uses whatever unit getSdCardFreeSize returns.
     */
    private void cpmSDFreeSizeAndFile() throws IOException {
        long freeSize = 0;

        // A null path or a free size of zero or less shows the toast and returns, so the below-10
        // check further down runs only when some space is reported.
        if (FileOperationUtil.getSdCardPath() == null || (FileOperationUtil.getSdCardFreeSize() <= 0)) {
            Toast.makeText(WelcomeActivity.this, getString(R.string.sd_not_exit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            InputStream inputstream1 = getResources().openRawResource(R.raw.template_qrcode_sample);
            InputStream inputstream2 = getResources().openRawResource(R.raw.template_qrcode);

            // Adds the byte counts that available() reports for the two raw QR-code templates,
            // starting from zero; the total goes only to the log.
            freeSize = freeSize + inputstream1.available() + inputstream2.available();
            inputstream1.close();
            inputstream2.close();
            Log.e("cpmSDFreeSizeAndFile", String.valueOf(freeSize));
            if (FileOperationUtil.getSdCardFreeSize() < 10) {
                Toast.makeText(WelcomeActivity.this, getString(R.string.sd_space), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 功能相关初始化 - SD卡空间检查 - 文件夹创建 - 首次启动默认设置
     */
    private void appInit() {
        // Any exception from the storage check is printed and swallowed, so folder creation and
        // the first-run flag below still run without a card.
        try {
            cpmSDFreeSizeAndFile();// 检查SD卡空间
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建文件夹
        createDir();


        /**
         * 参加体验计划默认打开，只对第一次启动的用户。
         */
        FirstOpen fo = new FirstOpen();
        // The flag key is the prefix joined with a version string. On a true read the flag is
        // cleared first, then the setup data is read, changed and written back with the experience
        // plan switched on.
        boolean firstOpenVer = fo.readFirstOpen(mContext, "DISCLAIMER" + "1.11");
        if (firstOpenVer) {
            fo.writeFirstOpen(mContext, "DISCLAIMER" + "1.11", false); // 更新标志位
            SetupData data = (new SetupData()).readSetupData(mContext);
            data.setExperiencePlan(true);// 参加体验计划
            data.writeSetupData(data, mContext);
        }

    }

    /**
     * 创建相关文件夹。
     */
    private void createDir() {
        // Creates four folders, three under the external storage root and one at the Excel report
        // path from FileOperationUtil. Each failure is only logged, so later writes into that
        // folder may fail on their own.
        createFileDir(Environment.getExternalStorageDirectory() + "/wifim/speedtest_data", "SPEEDTEST_DATA_DIR");
        createFileDir(FileOperationUtil.getExcelDirectorySpTest(this.getApplicationContext()), "APP_EXPORT_DIR_EXCEL_REPORT");
        createFileDir(Environment.getExternalStorageDirectory() + "/wifim/excel/" + "AP规划/", "APP_EXPORT_DIR_EXCEL_APPLAN");
        createFileDir(Environment.getExternalStorageDirectory() + "/wifim/oui_data", "OUI_DATA_DIR");
    }

    /**
     * 辅助方法： 根据传入的路径 创建相应的文件夹。
     *
     * @param strDir 文件夹路径
     * @param name   文件夹名称（辅助日志记录使用，区分各个文件夹）
     */
    private void createFileDir(String strDir, String name) {
        File file = new File(strDir);
        // mkdirs also creates missing parent folders. A path that already exists, even as a plain
        // file, is left alone.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e(TAG, name + " create fail! " + strDir);
            }
        }
    }


    /**
     * 权限获取成功后的初始化。
     */
    private void orgInit() {
        // appInit runs on the main thread and finishes before welcome2Mohoo starts the worker
        // thread, so the folders exist before the background steps write into them.
        appInit();// 设置功能相关个项的初始化
        welcome2Mohoo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Set up first, before super.onCreate and any layout or dialog work in this method.
        CrashHandler.getInstance().init(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the splash layout is first drawn
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        mContext = this;

        // The language is initialised before isZh is read, so the splash picks up the configured
        // language rather than an earlier state.
        LanguageUtil.initLanguage(this);
        if (!LanguageUtil.isZh(getApplicationContext())) {
            ImageView splash = (ImageView) findViewById(R.id.imageView_welcome);
            splash.setImageResource(R.drawable.splash_v3_en);
        } else {
            ImageView splash = (ImageView) findViewById(R.id.imageView_welcome);
            splash.setImageResource(R.drawable.splash_v3_cn);
        }

        /** 声明界面 */
        final FirstOpen firstOpen = new FirstOpen();
        // A true read shows the disclaimer. With cancelable and autoDismiss both false, the dialog
        // stays up until a button handler dismisses it, and the empty onBackPressed keeps back
        // from leaving the screen.
        boolean flag = firstOpen.readFirstOpen(getApplicationContext(), "FIRST_DISCLAIMER_1");
        if (flag) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.disclaimer))
                    .content(getString(R.string.disclaimer_content))
                    .cancelable(false)
                    .autoDismiss(false)
                    .negativeText(R.string.disagree)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // 写入声明状态为true
                            firstOpen.writeFirstOpen(getApplicationContext(), "FIRST_DISCLAIMER_1", true);
                            dialog.dismiss();
                            finish();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // 判断checkbox是否选中
                    if (dialog.isPromptCheckBoxChecked()) {
                        // 写入声明状态为false
                        firstOpen.writeFirstOpen(getApplicationContext(), "FIRST_DISCLAIMER_1", false);
                        dialog.dismiss();
                        Intent welcomePermissionAct = new Intent(getApplicationContext(), WelcomePermissionActivity.class);
                        startActivityForResult(welcomePermissionAct, NEW_WELCOME_PAGE);
                    } else {
                        Toast.makeText(mContext, getString(R.string.need_accept), Toast.LENGTH_SHORT).show();
                    }
                }
            }).positiveText(R.string.agree).checkBoxPrompt(getString(R.string.i_accept), LanguageUtil.isZh(getApplicationContext()), null).show();
        } else {
            // The disclaimer was already accepted, so the flow goes straight to the permission
            // screen with the same request code.
            Intent welcomePermissionAct2 = new Intent(getApplicationContext(), WelcomePermissionActivity.class);
            startActivityForResult(welcomePermissionAct2, NEW_WELCOME_PAGE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);// 友盟统计页面
        // Runs on every return to the foreground, not only the first.
        CommonUtil.checkScanService(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);// 友盟统计页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OldUserNameData data = new OldUserNameData().readUserName(getApplicationContext());
        // TextUtils.isEmpty is true for null and for "", so the equals call below only runs on a
        // non-empty user type. A type of "5" clears the stored user name whenever this screen is
        // destroyed.
        if (!TextUtils.isEmpty(data.getUserType())) {
            if (data.getUserType().equals("5")) {
                data.clearUserName(getApplicationContext());
            }
        }

        ImageView splash = (ImageView) findViewById(R.id.imageView_welcome);
        // Setting resource 0 takes the splash drawable off the ImageView before the collection
        // request below.
        splash.setImageResource(0);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code only. Any other code, including the platform's cancel code
        // 0, does nothing, and the splash stays on screen.
        switch (resultCode) {
            case RESULT_PERMISSIONOK:
                Log.d(TAG, "permissions ok");
                // Permissions were granted, so init runs and the worker thread starts from here.
                orgInit();
                break;
            case RESULT_PERMISSIONNO:
                Log.e(TAG, "permissions no");
                Toast.makeText(getApplicationContext(), getString(R.string.permit_ungranted), Toast.LENGTH_LONG)
                        .show();
                // Without permissions the activity closes after the toast, and no init runs.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 后台初始化，2秒后进入主界面
     */
    private void welcome2Mohoo() {

        // backgroundSet runs on this thread, while the inner thread below builds the upload files
        // and the OUI map at the same time. The inner thread is never joined, so the main screen
        // can open before it finishes.
        new Thread() {

            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createUploadFile();
                        // 初始化oui
                        OUILookup.getInstance().initOuiMap(getApplicationContext());
                    }
                }).start();

                // The two-second wait only starts after backgroundSet returns, so the delay before
                // the main screen is its run time plus about two seconds.
                backgroundSet();

                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the message below is still sent.
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(NEW_WELCOME_PAGE);
            }
        }.start();
    }

    /**
     * createDir 之后执行。 清除旧数据/初始化旧数据。
     */
    private void initWalkingTestSetting() {
        FirstOpen fo = new FirstOpen();
        // Seeds the two preset walking-test modes once. The session check below returns before the
        // flag is written, so without a database session the whole step, including the language
        // switch and the document copy, is retried on the next launch.
        boolean firstOpenVer = fo.readFirstOpen(getApplicationContext(), WalkingTestConfig.FIRST_TAG);

        if (firstOpenVer) {

            // The stored mode choices are reset before the two default rows are added.
            TestModeData.resetChoiceData(getApplicationContext());

            // Chosen once here and passed into both rows, so their test site host and name follow
            // the language at the time of seeding.
            boolean b = LanguageUtil.isZh(getApplicationContext());

            DaoSession daoSession = ((App) getApplication()).getDaoSession();
            if (daoSession == null) {
                return;
            }

            WalkingTestConfigDao walkingTestConfigDao = daoSession.getWalkingTestConfigDao();
            // 添加标准模式
            WalkingTestConfig standardMode = new WalkingTestConfig(null,
                    getString(R.string.standard_mode),
                    getString(R.string.standard_mode_intro),
                    true, 65, 3,
                    true, 50, 64, 50, 3, getString(R.string.gateway), true, 2, 7, 5,
                    1.0F,
                    false, "192.168.0.1", true, 1, 3, true, 65, 10,
                    true, 7, b ? "www.baidu.com" : "www.google.com",
                    b ? "baidu" : "google",
                    true
            );
            walkingTestConfigDao.insert(standardMode);
            // 添加极简模式
            WalkingTestConfig lessMode = new WalkingTestConfig(null,
                    getString(R.string.mini_mode),
                    getString(R.string.mini_mode_intro),
                    true, 65, 3,
                    true, 50, 64, 50, 3, getString(R.string.gateway), false, 2, 7, 5,
                    1.0F,
                    false, "192.168.0.1", false, 1, 3, false, 65, 10,
                    false, 7, b ? "www.baidu.com" : "www.google.com",
                    b ? "baidu" : "google",
                    false
            );
            walkingTestConfigDao.insert(lessMode);
            // The flag is cleared only after both inserts return. An exception between them leaves
            // the flag set, so the seeding runs again on the next launch.
            fo.writeFirstOpen(getApplicationContext(), WalkingTestConfig.FIRST_TAG, false);
        }

        // Runs on every launch, outside the one-shot block, so rows seeded under Chinese are
        // renamed once the app runs in another language.
        LanguageSwitch();// 英文模式

        // 复制 test.doc 和 EnglishTest.doc 到 SD卡
        copyAssetsSingleFile(FileOperationUtil.getWordDirectory(), "test.doc");
        copyAssetsSingleFile(FileOperationUtil.getWordDirectory(), "EnglishTest.doc");
    }

    /**
     * 复制assets下的单个文件到目标文件夹
     *
     * @param targetFolder 目标文件夹
     * @param targetPath   文件名
     * @return true成功 false失败 (如果文件存在，将被覆盖。)
     */
    private boolean copyAssetsSingleFile(String targetFolder, String targetPath) {
        File dir = new File(targetFolder);
        // If the folder cannot be created, the method returns false before opening any stream.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                android.util.Log.e("--Method--", "copyAssetsSingleFile: cannot create directory.");
                return false;
            }
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A missing asset throws IOException, which the catch below turns into a false return.
            inputStream = this.getAssets().open(targetPath);
            File file = new File(dir, targetPath);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
            // Each write passes byteCount, so only the bytes actually read are written.
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            // The streams are closed here on success, and the finally block closes them again. A
            // second close of these streams does nothing, and the finally block also covers the
            // failure path.
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void LanguageSwitch() {
        // Runs only when the language is not Chinese. It looks for rows whose title still equals
        // the Chinese literal and rewrites them with the current language's strings. Renamed rows
        // no longer match, so repeat runs change nothing.
        if (!LanguageUtil.isZh(getApplicationContext())) {
            DaoSession daoSession = ((App) getApplication()).getDaoSession();
            if (daoSession == null) {
                return;
            }
            walkingTestConfigDao = daoSession.getWalkingTestConfigDao();

            walkingTestConfigList = walkingTestConfigDao.queryBuilder().list();
            for (WalkingTestConfig config : walkingTestConfigList) {
                if (config.getModeTitle().equals("标准模式")) {
                    config.setModeTitle(getString(R.string.standard_mode));
                    config.setModeIntro(getString(R.string.standard_mode_intro));
                    // For the standard mode only, the ping address is also reset to the localized
                    // gateway text.
                    config.setPingAddr(getString(R.string.gateway));
                    walkingTestConfigDao.update(config);
                } else if (config.getModeTitle().equals("极简模式")) {
                    config.setModeTitle(getString(R.string.mini_mode));
                    config.setModeIntro(getString(R.string.mini_mode_intro));
                    walkingTestConfigDao.update(config);
                }
            }
        }
    }

    /**
     * 设置 参数 初始化
     */
    private void firstInitWangyouSetting() {

        // Read before the flag check because both branches use the same settings. Called after the
        // WangYou default blocks in backgroundSet, so on a fresh install this copies those
        // defaults.
        WangYouSettingData data = (new WangYouSettingData()).readData(mContext);

        FirstOpen fo = new FirstOpen();
        boolean first = fo.readFirstOpen(getApplicationContext(), "oneKeyCheckDefaultMode" + "3.9.5");
        // On the first run, every WangYou threshold and switch is copied into one custom one-key
        // mode named as the standard mode, and the flag is then cleared.
        if (first) {
            // 存储即可
            CustomOneKeyCheckMode saveData = new CustomOneKeyCheckMode();
            saveData.setModeTitle(getString(R.string.standard_mode));
            saveData.setModeIntro(getString(R.string.standard_mode_intro));
            saveData.setEt_rssi_base(data.getEt_rssi_base());
            saveData.setEt_ping_packet_num(data.getEt_ping_packet_num());
            saveData.setEt_ping_packet_size(data.getEt_ping_packet_size());
            saveData.setEt_web_open_time(data.getEt_web_open_time());
            saveData.setEt_http_url(data.getEt_http_url());
            saveData.setEt_http_urlname(data.getEt_http_urlname());
            saveData.setEt_ping_delay(data.getEt_ping_delay());
            saveData.setEt_ping_loss_rate(data.getEt_ping_loss_rate());
            saveData.setEt_ping_addr(data.getEt_ping_addr());
            saveData.setEt_thr_test_times(data.getEt_thr_test_times());
            saveData.setEt_break_interval(data.getEt_break_interval());
            saveData.setEt_ass_test_times(data.getEt_ass_test_times());
            saveData.setEt_associate_time(data.getEt_associate_time());
            saveData.setEt_same_ap_rssi(data.getEt_same_ap_rssi());
            saveData.setEt_speed_test_second(data.getEt_speed_test_second());
            saveData.setEt_rssi_test_times(data.getEt_rssi_test_times());
            saveData.setEt_avg_speed(data.getEt_avg_speed());
            saveData.setEt_same_ap_limit(data.getEt_same_ap_limit());
            saveData.setEt_sever_url(data.getEt_sever_url());
            saveData.setTb_rssi(data.isTb_rssi());
            saveData.setTb_ping(data.isTb_ping());
            saveData.setTb_throughput(data.isTb_throughput());
            saveData.setTb_associate(data.isTb_associate());
            saveData.setTb_samechannel(data.isTb_samechannel());
            saveData.setTb_http(data.isTb_http());
            saveData.setTb_fenbu(data.isTb_fenbu());
            saveData.setTb_local_sever(data.isTb_local_sever());
            CustomOneKeyCheckModeCommit commit = new CustomOneKeyCheckModeCommit(mContext);
            commit.insert(saveData);
            fo.writeFirstOpen(getApplicationContext(), "oneKeyCheckDefaultMode" + "3.9.5", false);
        }

        // Runs on every launch and switches the preset mode between the English and Chinese title
        // and intro pairs to match the current language. The title lookup alone is not enough: the
        // intro must still equal the preset intro in the other language, so a mode the user edited
        // is left alone.
        CustomOneKeyCheckModeCommit commit = new CustomOneKeyCheckModeCommit(mContext);
        if (LanguageUtil.isZh(mContext)) {
            // 中文，但是单词错误
            CustomOneKeyCheckMode newMode = commit.getInfoByTitle("Standard mode");
            if (newMode != null) {
                if (newMode.getModeIntro() != null) {
                    if (newMode.getModeIntro().equals("Default mode")) {
                        newMode.setModeTitle("常规模式");
                        newMode.setModeIntro("魔盒预设模式");
                        commit.updateById(newMode);
                    }
                }

            }
        } else {
            // 英文
            CustomOneKeyCheckMode newMode = commit.getInfoByTitle("常规模式");
            if (newMode != null) {
                if (newMode.getModeIntro() != null) {
                    if (newMode.getModeIntro().equals("魔盒预设模式")) {
                        newMode.setModeTitle("Standard mode");
                        newMode.setModeIntro("Default mode");
                        commit.updateById(newMode);
                    }
                }
            }
        }
    }

    /**
     * 在SD中创建上传文件
     */
    protected void createUploadFile() {
        String path = Environment.getExternalStorageDirectory() + "/uploadfile.txt";
        String uploadDir = Environment.getExternalStorageDirectory() + "/wifim/speedtest_data/uploadFiles";
        File dir = new File(path);
        File uploadDirDir = new File(uploadDir);
        // Any old upload file at the storage root is deleted before the folder of sized files is
        // prepared.
        if (dir.exists()) {
            dir.delete();
        }
        // If the upload folder cannot be created, the method returns before trying any file.
        if (!uploadDirDir.exists()) {
            if (!uploadDirDir.mkdirs()) {
                Log.e("QQ", "uploadDir create fail! " + uploadDir);
                return;
            }
        }
        // Builds three files with size values 10, 5 and 1, each handled on its own by
        // createUploadFileX.
        int size = 10;
        createUploadFileX(size);

        size = 5;
        createUploadFileX(size);

        size = 1;
        createUploadFileX(size);
    }

    /**
     * 新建一个文件
     *
     * @param size 文件尺寸
     */
    private void createUploadFileX(int size) {
        // The size number is the file name suffix, for example uploadfile10.
        String path = Environment.getExternalStorageDirectory() + "/wifim/speedtest_data/uploadFiles/uploadfile" + size;
        File dir = new File(path);
        // An existing file is kept as it is, so each size is built only once. Its length is not
        // checked again.
        if (dir.exists()) {
            return;
        }
        // Skips the file when the free size reported by getSdCardFreeSize, in whatever unit it
        // uses, is less than size.
        if (FileOperationUtil.getSdCardFreeSize() < size) {
            Log.e("QQ", "has enough Free Size, uploadFile " + size + " create fail!");
            return;
        }

        try {
            // A false return stops here. An IOException is only printed, and the method goes on to
            // open the stream, which creates the file itself.
            if (!dir.createNewFile()) {
                Log.e("QQ", "uploadFile " + size + " create fail!");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            byte[] data = new byte[10240];
            // Writes the 10240-byte zeroed buffer 100 × size times. For size 10 that is 1000
            // writes, or 10,240,000 bytes.
            for (int i = 0; i < 100 * size; i++) {
                fos.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file. Without that, the existence check above
            // would keep the short file on every later launch.
            dir.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * WY, ST参数，默认值设置。
     * 应用使用过程中，只针对低版本的升级才会有效。
     * 第一次安装时。 默认值写入 settingdata。
     */
    private void backgroundSet() {
        Log.d(TAG, "*****backgroundSet*****");

        FirstOpen fo = new FirstOpen();
        // 删除/wifim/wy_data/目录下的上次结果文件
        boolean first = fo.readFirstOpen(mContext, "wyFlie" + "2.0");
        // One-shot step: the previous result file is deleted once, then its flag is cleared.
        if (first) {
            File file = new File(WYFILEPATH);
            if (file.exists()) {
                file.delete();
            }

            fo.writeFirstOpen(mContext, "wyFlie" + "2.0", false); // 更新标志位

        }

        /**
         * WY参数默认值设置3.0版本
         */
        boolean firstOpenVer = fo.readFirstOpen(mContext, "wySetVer" + "3");
        if (firstOpenVer) {
            WangYouSettingData data = (new WangYouSettingData()).readData(mContext);

            data.setEt_ass_test_times("5");/* 漫游测试 关联次数 */
            data.setEt_associate_time("5");/* 每次漫游耗时 */
            data.setEt_break_interval("5");/* 断开重连间隔 */
            data.setEt_speed_test_second("7");/* 网络吞吐测试时间 */
            data.setEt_ping_delay("50");
            data.setEt_ping_loss_rate("3");
            data.setEt_ping_packet_num("50");
            data.setEt_ping_packet_size("64");
            data.setEt_rssi_test_times("3");
            data.setEt_rssi_base("65");
            data.setEt_same_ap_rssi("65");
            data.setEt_thr_test_times("2");
            data.setEt_avg_speed("1.0");
            data.setEt_same_ap_limit("10");
            data.setEt_web_open_time("7");

            // 将测试网站是否为默认的进行区分。
            if (LanguageUtil.isZh(this)) {
                data.setEt_http_url("www.baidu.com");/* http address */
                data.setEt_http_urlname("百度主页");/* http name */
            } else {
                data.setEt_http_url("www.google.com");/* http address */
                data.setEt_http_urlname("Google Home Page");/* http name */
            }

            // 对测速时间做最大值和最小值限定。
            if (Integer.valueOf(data.getEt_speed_test_second()) > 10) {
                data.setEt_speed_test_second("10");
            }
            if (Integer.valueOf(data.getEt_speed_test_second()) < 3) {
                data.setEt_speed_test_second("3");
            }

            data.setEt_sever_url("172.24.129.54");/* rssi server */
            data.setEt_packet_path("speed.rar");/* 网络吞吐测试路径 */

            data.writeData(mContext, data);
            fo.writeFirstOpen(mContext, "wySetVer" + "3", false); // 更新标志位

        }


        /**
         * ST参数默认值设置
         */
        boolean firstOpenVer2 = fo.readFirstOpen(mContext, "stSetVer" + "4.0");
        if (firstOpenVer2) {

            SpeedTestSettingData data = (new SpeedTestSettingData()).readData(mContext);
            // The speed test server default comes from Property.server applied to the given
            // address. It is written once under its own flag.
            data.setEt_sever_url(Property.server("http://192.168.201.110:8080/speed.zip"));
            data.writeData(mContext, data);
            fo.writeFirstOpen(mContext, "stSetVer" + "4.0", false); // 更新标志位

        }

        /**
         * WY 3.9.5版本 参数新增添加
         */
        boolean firstOpenVer3_9_4 = fo.readFirstOpen(mContext, "wySetVer" + "3.9.5");
        // Checked after the earlier WangYou block, so a fresh install first gets the full
        // defaults, then the ping address is set to the localized gateway text.
        if (firstOpenVer3_9_4) {
            WangYouSettingData data = (new WangYouSettingData()).readData(mContext);
            data.setEt_ping_addr(getString(R.string.gateway));
            data.writeData(mContext, data);
            fo.writeFirstOpen(mContext, "wySetVer" + "3.9.5", false); // 更新标志位
        }

        // 显示主界面漫游的新手提示框
        DefaultSaveData.writeBoolData(this.getApplicationContext(), true, "main_tip");
        // 3.9.5 一键测试时，无冲突 初始化数据默认值
        firstInitWangyouSetting();

        // 手动测试模式选择 默认标准模式选中，极简模式不选。版本3.9.5
        // 支持标准模式编辑,极简模式不可编辑,支持自定义模式编辑
        initWalkingTestSetting();

        // 清除 server地址 正在下载 标志
        DefaultSaveData.writeBoolData(this.getApplicationContext(), false, "UPDATE_SERVERS_DATE_ING");
        // 清除 厂商信息 正在下载 标志
        DefaultSaveData.writeBoolData(this.getApplicationContext(), false, "UPDATE_OUI_OTHERS_ING");
        // 清除 无线厂商信息 正在下载 标志
        DefaultSaveData.writeBoolData(this.getApplicationContext(), false, "UPDATE_OUI_WIRELESS_ING");
    }
}
