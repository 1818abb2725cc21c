/*
 * Drives the about screen and the evolution screen under Robolectric and checks what they show and
 * which screens they start. The single test builds AboutUsActivity and reads its version label and
 * the hidden QQ row. It then clicks three rows through SettingActivityTest's helpers: the
 * disclaimer must open a dialog holding the disclaimer text, contact must start a mail intent, and
 * the farmers row must start FarmersIntroductionActivity. Last, it builds EvolutionActivity and
 * checks the timeline's row count and three of its rows.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.prirarix.wifibox.R;

/** About (drawer "about") and Evolution (drawer "evolution"). */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void versionDisclaimerContactsAndTimeline() {
        Application app = RuntimeEnvironment.getApplication();
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, new Intent(app, AboutUsActivity.class)).setup().get();
        assertEquals("1.0", ((TextView) a.findViewById(R.id.textView_version)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_office_qq).getVisibility());

        SettingActivityTest.clickRow(a, R.string.disclaimer);
        TextView text = (TextView) SettingActivityTest.dialog(a, "QQ").findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.disclaimer_content), text.getText().toString());

        SettingActivityTest.clickRow(a, R.string.contact_us);
        // getNextStartedActivity hands back started intents one at a time, so each click's intent
        // is read right after that click; the mail address is taken from the service_phone_number
        // string.
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.service_phone_number), mail.getDataString());
        SettingActivityTest.clickRow(a, R.string.farmers);
        assertEquals(FarmersIntroductionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        EvolutionActivity e = Robolectric.buildActivity(EvolutionActivity.class, new Intent(app, EvolutionActivity.class)).setup().get();
        LinearLayout timeline = (LinearLayout) e.findViewById(R.id.linearLayout);
        // The timeline must hold exactly 23 rows: index 0 carries a year, index 1 a version label
        // and index 22, the last, the log_0000 text, so adding or removing a row shifts these
        // checks.
        assertEquals(23, timeline.getChildCount());
        assertEquals("2019", ((TextView) timeline.getChildAt(0).findViewById(R.id.tv_ev_year)).getText().toString());
        assertEquals("v 3.11", ((TextView) timeline.getChildAt(1).findViewById(R.id.textView_version)).getText().toString());
        assertEquals(e.getString(R.string.log_0000), ((TextView) timeline.getChildAt(22).findViewById(R.id.textView_log)).getText().toString());
    }
}
