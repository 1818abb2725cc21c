/*
 * Checks the dealer screens against a local server loaded with three dealers, one in North and two
 * in South: the full list when no location can be found, filtering by area, searching by name with
 * the keyword kept in the search history, and the agent application form. The search and
 * application screens are built from Intents started by the dealer list, so the steps run in order
 * on one activity. At the end the test reads the first request the server recorded to see how the
 * form fields were mapped.
 */
package cn.com.prirarix.wifibox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.DealerUtil;
import cn.com.prirarix.wifibox.TestServer;

/** Dealers (ToolBox "dealers" tile, zh): list by area, search by name, apply to be an agent. */
@RunWith(RobolectricTestRunner.class)
public class DealersJobsTest {
    /**
     * Three dealers in the server's order: the first in North, the last two in South, so choosing
     * South must leave two rows.
     */
    private static final String DEALERS = "[{\"name\":\"North Net\",\"locale\":\"North\",\"address\":\"1 North Rd\",\"businessManager\":\"Li\",\"bmTel\":\"0100001\"},"
            + "{\"name\":\"South Net\",\"locale\":\"South\",\"address\":\"2 South Rd\",\"businessManager\":\"Wu\",\"bmTel\":\"0200002\"},"
            + "{\"name\":\"South Link\",\"locale\":\"South\",\"address\":\"3 South Rd\",\"businessManager\":\"Ma\",\"bmTel\":\"0200003\"}]";
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ZhTestSupport.admin(server, "dealers", DEALERS);
    }

    /**
     * Reads the company name from a new adapter row view for position i.
     */
    private static String name(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.company)).getText().toString();
    }

    @Test
    public void listByAreaSearchAndApply() throws Exception {
        // ZhTestSupport.locationService prepares the location service, and with no location found
        // the screen shows the location-failure toast and falls back to every area.
        ZhTestSupport.locationService(app);
        final DealersActivity a = Robolectric.buildActivity(DealersActivity.class, new Intent(app, DealersActivity.class)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_dealers);
        // no location data here: after the client's retries the dealers of every area are listed
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 3; }
        }, 30000);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(a.getString(R.string.dealer_bd_location_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // choosing an area lists only its dealers
        AdapterView.OnItemSelectedListener area = ReflectionHelpers.getField(a.findViewById(R.id.ns_area), "mOnItemSelectedListener");
        area.onItemSelected(null, null, 1, 1);   // locales in the order the server lists them: North, South
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 2; }
        }, 10000);
        assertEquals("South Net", name(list, 0));
        assertEquals("South Link", name(list, 1));

        // search by name from the menu; the keyword goes to the history
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent search = shadowOf(a).getNextStartedActivity();
        DealerSearchActivity s = Robolectric.buildActivity(DealerSearchActivity.class, search).setup().get();
        final ListView found = (ListView) s.findViewById(R.id.lv_dealers);
        TextView box = (TextView) s.findViewById(R.id.et_search);
        box.setText("Link");
        // The Done action on the search box starts the search; "Link" matches only the third
        // dealer.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WifiCheckTestSupport.runUntil(new Callable<Boolean>() {
            public Boolean call() { return found.getAdapter().getCount() == 1; }
        }, 10000);
        assertEquals("South Link", name(found, 0));
        assertTrue(DealerUtil.getSearchHistoryList(app).contains("Link"));

        // apply to be an agent: the form goes out encrypted and the result screen follows
        a.findViewById(R.id.button_toBeAgent).performClick();
        final DealerToBeAgentActivity apply = Robolectric.buildActivity(DealerToBeAgentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        AccountTest.type(apply, R.id.et_name, "Zhang");
        AccountTest.type(apply, R.id.et_phone, "13800000000");
        AccountTest.type(apply, R.id.et_area, "Fujian-Fuzhou");
        AccountTest.type(apply, R.id.et_company, "Net Co");
        AccountTest.type(apply, R.id.et_reason, "Local partner");
        apply.findViewById(R.id.btn_application_commit).performClick();
        AccountTest.finished(apply);
        assertEquals(DealerSubmitResultActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        // The application is the first request the server recorded; et_area is sent as province,
        // et_company as name and et_name as generalManager.
        JSONObject sent = server.records().get(0);
        assertEquals("wmg/app/dealerApply/add", sent.getString("path"));
        assertEquals("Fujian-Fuzhou", sent.getJSONObject("data").getString("province"));
        assertEquals("Net Co", sent.getJSONObject("data").getString("name"));
        assertEquals("Zhang", sent.getJSONObject("data").getString("generalManager"));
    }
}
