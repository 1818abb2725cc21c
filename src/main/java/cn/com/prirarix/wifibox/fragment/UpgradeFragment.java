/*
 * Shows an upgrade dialog with the version text and change log. It also holds code that downloads
 * an APK on a background thread, reports progress through a Handler, then backs up device info
 * files and launches the package installer. onCreate copies the newInstance arguments into fields
 * that both onCreateDialog and the download thread read. The thread and the dialog share progress,
 * mSavePath and the mCancelUpgrade flag, and a DOWNLOAD_FINISH message is what triggers
 * installApk.
 */
package cn.com.prirarix.wifibox.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;

import com.dinuscxj.progressbar.CircleProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeFragment extends DialogFragment {
    /**
     * Message codes sent from the download thread to mHandler; handleMessage maps each one to a UI
     * step.
     */
    private static final int DOWNLOAD = 1;// 正在下载状态
    private static final int DOWNLOAD_FINISH = 2;// 下载结束状态
    private static final int DOWNLOAD_FAILED = 3;// 下载失败状态
    private Context mContext;
    private CircleProgressBar mProgress;// 进度条控件
    /**
     * Filled from the arguments in onCreate. mName must be non-null before a download or install,
     * because endsWith is called on it to build the APK file name.
     */
    private String mVersion, mLog, mUrl, mName, mVersionCode;
    /**
     * Set by the download thread to the external storage root plus "download"; installApk reads it
     * to find the APK.
     */
    private String mSavePath; // 文件保存路径
    private String TAG = "QQ";
    /**
     * Percent from 0 to 100, written by the download thread and read by the handler on each
     * DOWNLOAD message.
     */
    private int progress = 0;// 下载进度条
    private TextView mTVProgress;
    /**
     * Set by either close control. The download loop checks it after each chunk and stops writing
     * once it is true.
     */
    private boolean mCancelUpgrade = false;

    public static UpgradeFragment newInstance(String version, String log, String url, String name, String versionCode) {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        args.putString("version", version);
        args.putString("log", log);
        args.putString("url", url);
        args.putString("name", name);
        args.putString("versionCode", versionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was not built through newInstance, and the fields
        // then stay null.
        if (getArguments() != null) {
            mVersion = getArguments().getString("version");
            mLog = getArguments().getString("log");
            mUrl = getArguments().getString("url");
            mName = getArguments().getString("name");
            mVersionCode = getArguments().getString("versionCode");
        }
        mContext = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_upgrade, null);

        TextView textView_version = (TextView) view.findViewById(R.id.textView_version);
        textView_version.setText(mVersion);
        TextView textView_log = (TextView) view.findViewById(R.id.textView_log);
        textView_log.setText(mLog);
        mTVProgress = (TextView) view.findViewById(R.id.textView_progress);

        mProgress = (CircleProgressBar) view.findViewById(R.id.line_progress);
        mProgress.setMax(100);
        mProgress.setProgress(0);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_no_wifi);
        // The no-wifi notice is only ever made visible here and never hidden. When Wi-Fi is
        // available, its visibility comes from the layout.
        if (!CommonUtil.checkWifiAvailable(mContext)) {// 没有wifi下显示文案
            linearLayout.setVisibility(View.VISIBLE);
        }
        final LinearLayout linearLayout_notify = (LinearLayout) view.findViewById(R.id.linearLayout_notify);
        final RelativeLayout linearLayout_upgrade = (RelativeLayout) view.findViewById(R.id.linearLayout_upgrade);
        final TextView textView_button = (TextView) view.findViewById(R.id.textView_button);
        View relativeLayout_button = view.findViewById(R.id.relativeLayout_button);
        relativeLayout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's role is decided by its current label. If it reads upgrade_now,
                // ShareUtil.evaluation runs; any other label cancels the download and closes the
                // dialog.
                if (textView_button.getText().toString().equals(getString(R.string.upgrade_now))) {
                    ShareUtil.evaluation(mContext);
                } else {
                    mCancelUpgrade = true;
                    dismiss();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final Dialog dialog = builder.create();
        // A transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        View imageView_close = view.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cancel path as the button, but it dismisses the dialog object directly
                // instead of the fragment.
                mCancelUpgrade = true;
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 先备份设备信息文件，再安装已下载的APK
     */
    private void installApk() {

        // Backup runs before the install. Files in deviceinfo_data are copied into a new folder
        // under deviceinfo_dataold, named with the back_up string plus a 14-digit yyyyMMddHHmmss
        // timestamp, so runs in different seconds get different folders.
        String infoPath = Environment.getExternalStorageDirectory() + "/deviceinfo_data";
        String infoOldPath = Environment.getExternalStorageDirectory() + "/deviceinfo_dataold";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String newPath = infoOldPath + "/" + getString(R.string.back_up) + dateFormat.format(new Date());
        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] infoFiles
                = new File(infoPath).listFiles();
        if (infoFiles != null && infoFiles.length != 0) {
            for (File infoFile : infoFiles) {
                // At the top level, only plain files ending in .xls are copied and all other files
                // are skipped.
                if (!infoFile.isDirectory() && infoFile.getAbsolutePath().endsWith(".xls")) {
                    try {
                        copyFiletoOld(newPath + "/" + infoFile.getAbsolutePath().substring(infoFile.getAbsolutePath().lastIndexOf("/") + 1), infoFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Subfolders are walked one level deep, and every entry in them is copied whatever
                // its extension. An IOException on one entry is only printed, and the loop moves
                // on to the next.
                if (infoFile.isDirectory()) {
                    File[] infoFiles2 = infoFile.listFiles();
                    if (infoFiles2 != null && infoFiles2.length != 0) {
                        String path = newPath + "/" + infoFile.getAbsolutePath().substring(infoFile.getAbsolutePath().lastIndexOf("/") + 1);
                        file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        for (File infoFile2 : infoFiles2) {
                            try {
                                copyFiletoOld(path + "/" + infoFile2.getAbsolutePath().substring(infoFile2.getAbsolutePath().lastIndexOf("/") + 1), infoFile2.getAbsolutePath());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (infoFiles2 != null) {
                        // 空文件夹拷贝
                        String path = newPath + "/" + infoFile.getAbsolutePath().substring(infoFile.getAbsolutePath().lastIndexOf("/") + 1);
                        // An empty subfolder is still recreated, so the backup keeps the same
                        // folder layout.
                        file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            }
        }
        String str;
        // The name must match the one the download thread builds. For example, versionCode "12"
        // with name "wifibox" or "wifibox.apk" both give "12wifibox.apk".
        if (mName.endsWith(".apk")) {
            str = mVersionCode + mName;
        } else {
            str = mVersionCode + mName + ".apk";
        }
        File apkfile = new File(mSavePath, str);
        // If no downloaded file is found, nothing is installed and the backup above is the only
        // effect.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getContext(), "com.prirarix.wifim.fileprovider", apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkfile);
        }
        i.setDataAndType(uri,
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * Arguments are the destination first, then the source. An existing destination is left
     * untouched; otherwise the source is streamed across in 8 KB chunks until read returns no more
     * bytes.
     */
    private void copyFiletoOld(String newPath, String path) throws IOException {
        File src = new File(path);
        File dest = new File(newPath);
        if (!dest.exists()) {
            FileInputStream fileInputStream = new FileInputStream(src);
            FileOutputStream fileOutputStream = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = fileInputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.close();
            fileInputStream.close();
        }
    }

    /**
     * Network I/O cannot run on the main thread, so this runs on its own thread and posts every UI
     * change through mHandler.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // When external storage is not mounted, the method ends without sending any message,
            // so the dialog shows neither progress nor failure.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(mUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Sets a 20-second connect timeout; no read timeout is set.
                    conn.setConnectTimeout(20 * 1000);
                    String str;
                    if (mName.endsWith(".apk")) {
                        str = mVersionCode + mName;
                    } else {
                        str = mVersionCode + mName + ".apk";
                    }
                    File apkFile = new File(mSavePath, str);
                    // A leftover file with the same name is deleted first, because the output
                    // stream below opens in append mode and would otherwise add to it.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. Only 0 counts
                    // as a failure here; with -1 the download continues, but progress stays
                    // unchanged.
                    int length = conn.getContentLength();
                    if (length == 0) {
                        Log.d(TAG, "content = 0");
                        dismiss();
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                        return;
                    }
                    int downloadedLength = 0;
                    length += downloadedLength;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = conn.getInputStream();
                        File file = new File(mSavePath);
                        // 判断文件目录是否存在
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        fos = new FileOutputStream(apkFile, true);
                        byte buf[] = new byte[1024];
                        do {
                            int numRead = is.read(buf);
                            downloadedLength += numRead;
                            // 更新进度条
                            if (length > 0) {
                                // The float cast avoids integer division. For example, 500000 of
                                // 2000000 bytes gives 0.25 * 100 = 25, where int division would
                                // give 0.
                                progress = (int) (((float) downloadedLength / length) * 100);
                            }
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            // read returns -1 at the end of the stream, which ends the loop with
                            // DOWNLOAD_FINISH and so leads to installApk. A cancel instead exits
                            // through the while check without that message.
                            if (numRead <= 0) {
                                // 下载完成
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        } while (!mCancelUpgrade);// 点击取消就停止下载.
                    } finally {
                        // The nested finally blocks still close the input stream and disconnect if
                        // closing the output stream throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } finally {
                                conn.disconnect();
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed mUrl and any I/O error both end in the same download-failed toast.
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the fragment and handles these messages there, off the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 更新下载进度
                    mTVProgress.setText(progress + "%");
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    installApk();
                    break;
                case DOWNLOAD_FAILED:// 下载失败
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
