/*
 * Drives the feedback screen against a local server: pressing submit with empty text keeps the
 * screen open and sends nothing, while text, a contact and a three-star rating are sent to the
 * feedback path and then close the screen. The submit button is found by its label text, and after
 * the second press the main looper is polled until the screen finishes.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.TestServer;

/** Feedback (drawer "feedback"): text, contact and stars reach the server; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void sendsTextContactAndRatingButRefusesEmptyText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackActivity_bak a = Robolectric.buildActivity(FeedbackActivity_bak.class,
                new Intent(app, FeedbackActivity_bak.class)).setup().get();
        ArrayList<View> submit = new ArrayList<>();
        // The submit view is found by the text of the title_submit string, not by an id.
        a.getWindow().getDecorView().findViewsWithText(submit, a.getString(R.string.title_submit), View.FIND_VIEWS_WITH_TEXT);

        submit.get(0).performClick();
        assertFalse(a.isFinishing());
        assertTrue(server.records().isEmpty());

        ((EditText) a.findViewById(R.id.et_content)).setText("Scan is slow");
        ((EditText) a.findViewById(R.id.et_phone)).setText("me@example.com");
        a.findViewById(R.id.imageView_star_3).performClick();
        assertEquals(a.getString(R.string.rate_bb_average), ((TextView) a.findViewById(R.id.textView_rate_bb)).getText().toString());
        submit.get(0).performClick();
        // Polls for up to 500 × 10 ms = 5 s of real time, running main-looper work, until the
        // screen finishes after the reply.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        JSONObject sent = server.records().get(0);
        assertEquals("wmg/user/addFeedBackAn", sent.getString("path"));
        assertEquals("Scan is slow", sent.getJSONObject("data").getString("content"));
        assertEquals("me@example.com", sent.getJSONObject("data").getString("contactWay"));
        // The third star gives the "average" label on screen and is sent as score "6".
        assertEquals("6", sent.getJSONObject("data").getString("score"));
    }
}
