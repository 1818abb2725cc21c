/*
 * Builds export paths under external storage for the app's text, Excel, Word and screenshot
 * output, and writes, clears and measures files there. Most getters only build the path string;
 * getExcelDirectoryWalkingTest and saveStringToFile also create directories.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileOperationUtil {
    private final static String TAG = FileOperationUtil.class.getSimpleName();

    public static final String APP_EXPORT_DIR = "/wifim/";
    private static final String APP_EXPORT_DIR_EXCEL = "/wifim/excel/";
    public static final String APP_EXPORT_DIR_EXCEL_APPLAN = "/wifim/excel/AP规划/";
    private static final String APP_EXPORT_DIR_WORD = "/wifim/word/";
    private static final String APP_EXPORT_DIR_SCREENSHOTS = "/wifim/screenshot/";
    private static final String APP_EXPORT_DIR_TXT = "/wifim/txt/";
    public static final String APP_EXPORT_DIR_TXT_APCONFIG = "/wifim/txt/AP配置/";
    private static final String APP_EXPORT_DIR_TXT_BLUETOOTH = "/wifim/txt/bluetooth/";
    public static final String APP_EXPORT_DIR_TXT_TELNET = "/wifim/txt/telnet/";
    public static final String APP_EXPORT_DIR_TXT_TRACERT = "/wifim/txt/Tracert/";
    private static final String APP_EXPORT_DIR_TXT_WIFICHECK = "/wifim/txt/wificheck/";
    /**
     * Relative folder name appended to the excel directory by getExcelDirectoryWalkingTest.
     */
    public static final String WALKING_TEST_DIR = "walking_test" + "/";// 测试路线目录

    private FileOperationUtil() {

    }

    /**
     * mkdir creates one level only, so the excel directory is made first and walking_test inside
     * it; the path is returned even if creation failed.
     */
    public static String getExcelDirectoryWalkingTest() {
        File excelOutSubDir = new File(getSdCardPath() + APP_EXPORT_DIR_EXCEL);
        if (!excelOutSubDir.exists()) {
            excelOutSubDir.mkdir();
        }
        File floorOutDir = new File(getSdCardPath() + APP_EXPORT_DIR_EXCEL + WALKING_TEST_DIR);
        if (!floorOutDir.exists()) {
            floorOutDir.mkdir();
        }
        return getSdCardPath() + APP_EXPORT_DIR_EXCEL + WALKING_TEST_DIR;
    }

    public static String getTxtDirectoryTrail(Context context) {
        // Builds the path from a string resource; no directory is created.
        String outDir = getSdCardPath() + APP_EXPORT_DIR_TXT + context.getString(R.string.trail_path);
        return outDir;
    }

    public static String getExcelDirectorySpTest(Context context) {
        String outDir = getSdCardPath() + APP_EXPORT_DIR_EXCEL + context.getString(R.string.single_point_path);
        return outDir;
    }
    
    public static String getTxtDirectorySpTest(Context context) {
        String outDir = getSdCardPath() + APP_EXPORT_DIR_TXT + context.getString(R.string.single_point_path_txt);
        return outDir;
    }

    /**
     * Creates the whole directory chain if needed and overwrites <fileDir>/<filename>.txt with
     * data; write errors are logged, not thrown. Example: ("/x", "log", s) writes /x/log.txt.
     */
    public static void saveStringToFile(String fileDir, String filename, String data) {
        File path = new File(fileDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        String fileName = fileDir + "/" + filename + ".txt";
        File pathName = new File(fileName);
        if (!pathName.exists()) {
            try {
                pathName.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileWriter w = null;
        try {
            // false makes the write replace the previous content instead of appending to it.
            w = new FileWriter(fileName, false);
            w.write(data);
            w.flush();
            w.close();
        } catch (IOException e) {
            Log.e(TAG, "write file error " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getScreenShotDirectory() {
        String floorOutDir = getSdCardPath() + APP_EXPORT_DIR_SCREENSHOTS;
        return floorOutDir;
    }

    /**
     * Uses the storage directory without the mount check done by getSdCardPath.
     */
    public static String getExcelDirectory() {
        String floorOutDir = Environment.getExternalStorageDirectory() + APP_EXPORT_DIR_EXCEL;
        return floorOutDir;
    }

    public static String getWordDirectory() {
        String floorOutDir = Environment.getExternalStorageDirectory() + APP_EXPORT_DIR_WORD;
        return floorOutDir;
    }

    public static String getTxtDirectoryBluetooth() {
        String outDir = Environment.getExternalStorageDirectory() + APP_EXPORT_DIR_TXT_BLUETOOTH;
        return outDir;
    }

    public static String getTxtDirectoryTelnet() {
        String outDir = Environment.getExternalStorageDirectory() + APP_EXPORT_DIR_TXT_TELNET;
        return outDir;
    }

    public static String getTxtDirectoryWifiCheck() {
        String outDir = Environment.getExternalStorageDirectory() + APP_EXPORT_DIR_TXT_WIFICHECK;
        return outDir;
    }

    /**
     * 清除目录下文件
     */
    public static void clearDirectory(Context context, String fileDir) {
        // fileDir is relative to /wifim/ under the storage root.
        String path = getSdCardPath() + APP_EXPORT_DIR + fileDir;
        File file = new File(path);
        // listFiles returns null when the path is missing or not a directory. An existing empty
        // directory gives an empty array, so no toast is shown for it. Toast needs a thread with a
        // Looper, such as the main thread.
        if (file.listFiles() == null) {
            Toast.makeText(context, context.getString(R.string.nothing_to_clear), Toast.LENGTH_LONG).show();
            return;
        }
        for (File fileTop : file.listFiles()) {
            Log.d(TAG, "file " + fileTop.getName());
            // Deletes the entries of each direct subdirectory, then the subdirectory itself.
            if (fileTop.isDirectory()) {
                for (File fileLow : fileTop.listFiles()) {
                    fileLow.delete();
                }
                fileTop.delete();
            } else {
                fileTop.delete();
            }
        }
    }

    /**
     * 获取SD卡的跟目录
     * 
     * @return String
     */
    public static String getSdCardPath() {
        // Returns null unless storage is mounted; the callers here concatenate the result into
        // path strings.
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exist) {
            File path = Environment.getExternalStorageDirectory();
            return path.toString();
        } else {
            return null;
        }
    }

    /**
     * 返回SD卡可用空间大小 M字节
     *
     * @return long
     */
    public static long getSdCardFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Available bytes converted to whole megabytes of 1024 × 1024. Example: 1,000,000 blocks
        // of 4096 bytes is 4,096,000,000 bytes, giving 3906.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * @brief ログがエクスポートされたファイルのストレージパス
     * @return ファイルパス
     */
    public static String getExportDir() {
        // Root export folder, for example <storage>/wifim/.
        return getSdCardPath() + APP_EXPORT_DIR;
    }

    /** Closes c if it is open; a failure to close is only printed. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
