/*
 * Drives the floor-plan feature end to end under Robolectric: storage permissions are granted,
 * external storage is mounted, and a blank 200×100 PNG is served from a content URI as the gallery
 * pick. One test then moves through the intro, the pin editor, the save dialog, the album list and
 * the delete action in a fixed order. The steps share the saved folder path and the PutApCommit
 * table, so each later check depends on the earlier save. The two helpers advance the paused main
 * looper and follow whatever activity the previous step started.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.customview.MyPinView;
import cn.com.prirarix.wifibox.database.PutApCommit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J9: a floor plan from the gallery gets an AP pin, is saved, listed in the album, reopened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PutApTest {

    /**
     * Advances the paused main-looper clock by ms, running every task posted or delayed up to that
     * point, so handlers the screens schedule fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Consumes the oldest activity start recorded on from, checks that it targets type, and builds
     * that activity through setup() with the same intent so its extras arrive as on a device; it
     * fails with a null pointer if from started nothing.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void placesSavesListsReopensAndDeletesAFloorPlan() throws Exception {
        // The permission grants and the mounted state let the screens read the picked image and
        // write under external storage.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO from the desktop JVM encodes an all-black 200×100 RGB image, giving real PNG
        // bytes that Android's decoder will accept.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] plan = png.toByteArray();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier hands out a new stream over the same bytes on every call, so each open of
        // the URI reads from the start.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(plan);
            }
        });

        // the Toolbox tile opens the intro; its first button picks the plan from the gallery
        PutAPIntroActivity intro = Robolectric.buildActivity(PutAPIntroActivity.class,
                new Intent(app, PutAPIntroActivity.class)).setup().get();
        intro.onBeginDrawClick(null);
        // The pick is started for a result; receiveResult then answers that exact intent with
        // RESULT_OK and the registered URI, as the gallery would.
        Intent pick = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(intro).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        PutMyAPActivity editor = next(intro, PutMyAPActivity.class);
        // Lets the editor load and lay out the picked image before its size is used.
        idle(100);

        // a tap on the plan puts a blue AP pin there; confirm counts it
        MyPinView pins = (MyPinView) editor.findViewById(R.id.pin_view_draw);
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup and the idle
        // above having given the pin view a size; the offscreen draw runs the view's drawing code
        // once before any touch.
        pins.draw(new Canvas(Bitmap.createBitmap(pins.getWidth(), pins.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        float x = pins.getWidth() / 2f;
        float y = pins.getHeight() / 2f;
        // A down and an up at the view's centre, 50 ms apart and at the same point, make a tap.
        pins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pins.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the view posted after the up event before the pin list is read.
        idle(400);
        assertEquals(1, pins.getPinList().size());
        // The single pin must carry the blue AP type.
        assertEquals(MyPinView.blue_ap, pins.getPinList().get(0).getAp_type());
        editor.findViewById(R.id.btn_confirm).performClick();
        // The count label only changes after confirm, so it reads "1" here, not before.
        assertEquals("1", ((TextView) editor.findViewById(R.id.tv_ap_count)).getText().toString());
        // back with an unsaved pin asks first instead of leaving
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both halves of the back key are sent; the activity must still be open because a pin is
        // unsaved.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(editor.isFinishing());
        // The prompt is closed without a choice, leaving the pin unsaved and the editor open for
        // the save below.
        ShadowDialog.getLatestDialog().dismiss();

        // save under a name: marked and original PNG in ap_album/<name>_<date>/ and a Putap.db row
        editor.findViewById(R.id.button2).performClick();
        // The name dialog's custom view is the EditText itself, so it is cast directly.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Floor 1");
        // After the positive button the save finishes during the 1100 ms idle; reading the folder
        // any earlier could find nothing.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1100);
        // Takes the folder from the first stored row; a fresh PutApCommit reads what the save
        // wrote.
        String folder = new PutApCommit(app).findAll().get(0).getPutapFile();
        // Exactly two files, the marked plan and the original.
        assertEquals(2, new File(folder).listFiles().length);
        // The folder name is the typed name, an underscore, then a date, e.g. "Floor 1_" plus the
        // date.
        assertTrue(folder.startsWith(Environment.getExternalStorageDirectory() + "/wifim/ap_album/Floor 1_"));

        // the album lists it; a tap reopens the plan with its pin
        intro.onOpenAlbumClick(null);
        final MyAPAlbumActivity album = next(intro, MyAPAlbumActivity.class);
        // The album fills its list off the main thread; runUntil polls for up to 5000 ms until the
        // adapter holds one row.
        assertTrue(WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) album.findViewById(R.id.Listview_my_ap_album);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }, 5000));
        ListView list = (ListView) album.findViewById(R.id.Listview_my_ap_album);
        // No layout pass runs in the test, so populateItems makes the ListView build its child
        // rows before getChildAt.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Floor 1", ((TextView) row.findViewById(R.id.album_name)).getText().toString());
        // The save time is shown as yyyy-MM-dd HH:mm:ss, e.g. "2024-01-02 03:04:05" fits this
        // pattern.
        assertTrue(((TextView) row.findViewById(R.id.album_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        row.performClick();
        idle(10);
        // The reopened editor restores the saved pin, so both the pin list and the count show one.
        PutMyAPActivity reopened = next(album, PutMyAPActivity.class);
        assertEquals(1, ((MyPinView) reopened.findViewById(R.id.pin_view_draw)).getPinList().size());
        assertEquals("1", ((TextView) reopened.findViewById(R.id.tv_ap_count)).getText().toString());

        // a long press shows the delete icon, which removes the files and the row
        row.performLongClick();
        // The delete icon is clicked after the long press that reveals it; the idle lets the
        // removal finish.
        row.findViewById(R.id.imageView_del).performClick();
        idle(10);
        // With no rows left, the empty-state view is shown, the table is empty and the folder is
        // gone from disk.
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_no_history).getVisibility());
        assertTrue(new PutApCommit(app).findAll().isEmpty());
        assertFalse(new File(folder).exists());
    }
}
