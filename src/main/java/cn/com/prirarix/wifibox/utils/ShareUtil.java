/*
 * Saves bitmaps as PNG files, and hands files, images or text to other apps through ACTION_SEND
 * chooser intents. It can also render every row of a ListView's adapter into one bitmap.
 * picSaveAndShare writes through MediaStore on Android Q and later, or into a screenshot directory
 * on older versions, then passes the saved file's path to shareSingleImage. shareSingleImage wraps
 * that path as a FileProvider content URI on Android N and later, or as a plain file URI before
 * that. createListBitmap measures all adapter rows, then draws each through viewToBitmap onto one
 * canvas, scaled down to at most 720 pixels wide.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.FileOperationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "QQ";

    /**
     * Private so the class is only used through its static methods.
     */
    private ShareUtil() {
    }

    /**
     * Writes bitmap as a PNG at getExportDir() + folder + "/" + picName + ".png" and returns that
     * path. It returns null after showing a Snackbar on root when there is no SD card path or any
     * step throws. For example, folder "shots" and picName "a" give <exportDir>shots/a.png.
     * Because folder is appended directly, any separator between the export directory and folder
     * must come from one of them.
     */
    public static String saveSinglePic(View root, Bitmap bitmap, String folder, String picName) {
        // A null SD card path means there is nowhere to write, so the method stops before touching
        // the file system.
        if (FileOperationUtil.getSdCardPath() == null) {
            Snackbar.make(root, root.getContext().getString(R.string.no_sd_card_to_save_pic),
                    Snackbar.LENGTH_LONG).show();
            return null;
        }

        String picPath = FileOperationUtil.getExportDir() + folder;
        try {
            File dirFile = new File(picPath);
            String fileName = picPath + "/" + picName + ".png";
            File picFile = new File(fileName);

            // mkdirs creates any missing parent directories too; if it fails, opening the
            // FileOutputStream below throws into the outer catch.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // An existing file is deleted and recreated so the new PNG replaces it. Errors during
            // that replacement are only logged and writing still proceeds, since FileOutputStream
            // creates or truncates the file when it opens.
            if (!picFile.exists()) {
                picFile.createNewFile();
            } else {
                try {
                    picFile.delete();
                    picFile.createNewFile();
                } catch (Exception e) {
                    Log.e(TAG, "file operation failed!");
                }
            }

            FileOutputStream fos = new FileOutputStream(picFile);
            try {
                // PNG is lossless, so the quality argument does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(root, root.getContext().getString(R.string.save_exception),
                    Snackbar.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Saves bitmap as a PNG and immediately opens a share chooser for it. Failures show a Snackbar
     * on root, and then nothing is shared. Only the pre-Q path recycles the bitmap, so there the
     * caller must not draw or reuse it afterwards.
     */
    public static void picSaveAndShare(Context context, View root, Bitmap bitmap, String picName) {

        // From Android Q (API 29) the image goes through MediaStore into the shared DCIM
        // collection, not a raw file path on shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values;
            values = new ContentValues();
            // DISPLAY_NAME is picName without an extension; MIME_TYPE tells MediaStore the content
            // is a PNG.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, picName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment
                    .DIRECTORY_DCIM);

            ContentResolver resolver = context.getContentResolver();
            // insert returns null when the row cannot be created; then nothing is written, shared
            // or reported.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    OutputStream stream = resolver.openOutputStream(uri);
                    if (stream != null) {
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90,
                                    stream);
                        } finally {
                            stream.close();
                        }
                        // The content URI is turned back into a file path because shareSingleImage
                        // builds its own URI from a path through FileProvider.
                        shareSingleImage(context, UriToPathUtils.getRealPathFromUri(context, uri));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(root, root.getContext().getString(R.string.save_exception),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            if (FileOperationUtil.getSdCardPath() == null) {
                Snackbar.make(root, root.getContext().getString(R.string.no_sd_card_to_save_pic),
                        Snackbar.LENGTH_LONG).show();
            } else {
                // The file name is this directory concatenated with picName and ".png" with no
                // separator added, so the directory string is expected to end with one.
                String screenShotPath = FileOperationUtil.getScreenShotDirectory();

                try {
                    File dirFile = new File(screenShotPath);
                    String fileName = screenShotPath + picName + ".png";
                    File picFile = new File(fileName);

                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    if (!picFile.exists()) {
                        picFile.createNewFile();
                    } else {
                        try {
                            picFile.delete();
                            picFile.createNewFile();
                        } catch (Exception e) {
                            Log.e(TAG, "file operation failed!");
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(picFile);

                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Sharing starts only after the stream is closed, so the receiving app sees
                    // the complete file.
                    shareSingleImage(context, fileName);
                    // Recycled after the chooser is launched; the share intent carries only the
                    // URI, not the bitmap.
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(root, root.getContext().getString(R.string.save_exception),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }

    }

    private static void shareSingleImage(Context context, String filePath) {
        Intent shareIntent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    "com.prirarix.wifim.fileprovider", new File(filePath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent,
                context.getString(R.string.share_to)));
    }

    public static void shareSingleFile(Context context, String filePath) {
        Intent shareIntent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    "com.prirarix.wifim.fileprovider", new File(filePath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("*/*");
        context.startActivity(Intent.createChooser(shareIntent,
                context.getString(R.string.share_to)));
    }

    /**
     * Sends the text as EXTRA_TEXT rather than as a stream, so targets receive the string itself.
     */
    public static void shareText(Context context, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
    }


    /**
     * Lays out an already measured view at orgWidth by orgHieght and renders it through the
     * drawing cache. When orgWidth exceeds toWidth, it returns a copy scaled uniformly by
     * toWidth/orgWidth. For example, 1080 to 720 gives a scale of about 0.667, so a 1080x150 row
     * becomes about 720x100. The result is null when the drawing cache cannot be built.
     */
    private static Bitmap viewToBitmap(View addedView, int orgWidth, int toWidth, int orgHieght) {
        addedView.layout(0, 0, orgWidth, orgHieght);
        // layout must run before buildDrawingCache, because the cache is drawn at the view's
        // laid-out size.
        addedView.buildDrawingCache();
        Bitmap bitmap = addedView.getDrawingCache();
        if (bitmap != null && orgWidth > toWidth) {
            float scale = (float) toWidth / orgWidth;

            Matrix matrix = new Matrix();

            matrix.postScale(scale, scale);

            Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Once the scaled copy exists, the source bitmap is released and the copy takes its
            // place as the return value.
            bitmap.recycle();
            bitmap = tmp;
        }

        return bitmap;

    }

    /**
     * Builds one tall RGB_565 bitmap of every adapter row, not only the visible ones, on a white
     * background. It returns null if the ListView has not been laid out yet, meaning its width or
     * height is zero. Rows are drawn at the list's width, and the bitmap is scaled to at most 720
     * pixels wide.
     */
    public static Bitmap createListBitmap(ListView mlistView) {
        if (mlistView.getWidth() == 0 || mlistView.getHeight() == 0) {
            return null;
        }
        List<View> viewList = new ArrayList<>();
        int width = mlistView.getWidth();
        int height = 0;
        ListAdapter adapter = mlistView.getAdapter();
        // Passing null as convertView inflates a fresh view for each position, so no row view is
        // shared between positions.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View view = adapter.getView(i, null, mlistView);

            // EXACTLY pins each row to the list's width; UNSPECIFIED height lets each row report
            // its full natural height, which is summed into the total.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View
                    .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            viewList.add(view);

            height += view.getMeasuredHeight();
        }

        final int ORG_WIDTH = width;
        final int TO_WIDTH = 720;

        final int orgHeight = height;
        int toHeight = height;


        // Output is capped at 720 pixels wide, with height scaled by the same ratio. For example,
        // a 1080-wide list whose rows total 3000 pixels gives 720 by (int)(3000 * 0.6667) = 2000.
        if (ORG_WIDTH > TO_WIDTH) {
            toHeight = (int) (orgHeight * ((float) TO_WIDTH / ORG_WIDTH));
            width = TO_WIDTH;
        }

        Log.d(TAG, "org width " + ORG_WIDTH + " height " + orgHeight);
        Log.d(TAG, "final width " + width + " height " + toHeight);

        // RGB_565 uses two bytes per pixel and has no alpha, so the canvas is filled white before
        // the rows are drawn.
        Bitmap bitmap = Bitmap.createBitmap(width, toHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(mlistView.getResources().getColor(R.color.white));

        int itemYPos = 0;

        // Rows are stacked top to bottom. itemYPos advances by each row's height even when its
        // bitmap is null, keeping later rows where the total height placed them.
        for (int i = 0; i < viewList.size(); i++) {
            View addedView = viewList.get(i);
            int orgHeightItem = addedView.getMeasuredHeight();
            int finalHeightItem = orgHeightItem;
            Bitmap tmp = viewToBitmap(addedView, ORG_WIDTH, TO_WIDTH, orgHeightItem);
            if (tmp != null) {
                if (ORG_WIDTH > TO_WIDTH) {
                    // Same ratio as toHeight, so each scaled row takes its share of the scaled
                    // total.
                    finalHeightItem = (int) (orgHeightItem * ((float) TO_WIDTH / ORG_WIDTH));
                }
                canvas.drawBitmap(tmp, 0, itemYPos, null);
                tmp.recycle();
            }
            itemYPos += finalHeightItem;
        }

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    public static void evaluation(Context context) {
        String packageName = context.getPackageName();
        try {
            Uri url = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "evaluation fail");
            e.printStackTrace();
            Uri url = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(
                    Intent.ACTION_VIEW, url);
            try {
                // Same market URI, but sent to one store's proxy activity by explicit class name.
                marketIntent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity");
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
                // This store takes an http details URL with the package as appId instead of a
                // market URI.
                Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail" +
                        ".as?appId=" + packageName);
                Intent sIntent = new Intent();
                sIntent.setClassName("com.sec.android.app.samsungapps",
                        "com.sec.android.app.samsungapps.Main");
                sIntent.setData(uri);
                try {
                    context.startActivity(sIntent);
                } catch (ActivityNotFoundException e2) {
                    e2.printStackTrace();
                    Intent letvIntent = new Intent();
                    try {
                        // The last store gets the package name as an extra on its own custom
                        // action rather than inside a URI.
                        letvIntent.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
                        letvIntent.setAction("com.letv.app.appstore.appdetailactivity");
                        letvIntent.putExtra("packageName", packageName);
                        context.startActivity(letvIntent);
                    } catch (Exception e3) {
                        //手机中没有应用商店，不能进行跳转
                        Toast.makeText(context, context.getString(R.string.no_app_store_found), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
