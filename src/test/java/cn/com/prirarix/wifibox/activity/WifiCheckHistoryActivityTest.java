/*
 * Checks the history screen with two stored checks. It must list the check stored second first and
 * open that check on a click. After the delete-all menu and its confirm dialog, the list and the
 * table must be empty and the no-history text must show.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.database.WifiCheckInfoCommit;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckHistoryActivityTest {

    /**
     * Inserts a minimal result and returns its row id, which is later matched against the id the
     * history screen passes on.
     */
    private static long store(WifiCheckInfoCommit commit, String ssid, String time) {
        WifiCheckResult r = new WifiCheckResult();
        r.setSsid(ssid);
        r.setCheckTime(time);
        r.setOverall("Good");
        r.setInterfereOk(true);
        return commit.insert(r);
    }

    /** J4: history lists newest first, a row opens its result, and the menu deletes all. */
    @Test
    public void historyListsNewestFirstOpensOneAndDeletesAll() {
        Application app = RuntimeEnvironment.getApplication();
        WifiCheckInfoCommit commit = new WifiCheckInfoCommit(app);
        // Clears the table so that the list holds exactly the two rows stored below.
        commit.deleteAll();
        store(commit, "Older", "2024-01-01 08:00:00");
        long newest = store(commit, "Newer", "2024-03-01 09:30:00");

        // MyAccountActivity starts the history screen this way
        WifiCheckHistoryActivity history = Robolectric.buildActivity(WifiCheckHistoryActivity.class,
                new Intent(app, WifiCheckHistoryActivity.class)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Each adapter item is a map keyed by field name, such as "ssid".
        assertEquals("Newer", ((Map<?, ?>) list.getAdapter().getItem(0)).get("ssid"));
        assertEquals("Older", ((Map<?, ?>) list.getAdapter().getItem(1)).get("ssid"));

        // Clicking the view built for row 0 starts the open; idling the looper runs any work the
        // click posted.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(WifiCheckResultActivity.class.getName(), open.getComponent().getClassName());
        // The extra must be the row id of the newer check, not its position in the list.
        assertEquals(newest, open.getLongExtra("_id", -1));

        shadowOf(history).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation first, and nothing is removed until the positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, commit.getCountOfAll());
        // Once the list is empty, the screen shows the no-history text.
        assertEquals(View.VISIBLE, history.findViewById(R.id.textView_no_history).getVisibility());
    }
}
