/*
 * Drives the app's async request classes against the local TestServer rule and checks both their
 * callbacks and what the server stored. Each helper runs a task, collects the callback text in an
 * AtomicReference and polls the main looper until that text arrives. Request bodies are built the
 * way the app sends them: AES-encrypted with the app context, sometimes compressed first. One
 * reply is decrypted and uncompressed back with CommonUtil.
 */
package cn.com.prirarix.wifibox.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.Zipper;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CommonPostAsyTask;
import cn.com.prirarix.wifibox.version.asytask.CooperationPostAsyTask;
import cn.com.prirarix.wifibox.TestServer;

/** The app's own request classes against the stand-in server, pointed at through the wifibox.server property. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /**
     * The rule wraps every test, and JUnit makes a fresh instance of it for each test method.
     */
    @Rule
    public final TestServer server = new TestServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** Waits (bounded) until the task has delivered a reply on the main looper. */
    private static String await(AtomicReference<String> reply) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. Idling the main looper runs the
        // posted callback that fills the reference, and null comes back on timeout.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply.get();
    }

    private String form(String url, String param) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        new CommonAsyTask(url, app, false) {
            @Override
            protected void dealSuccess(String response) { reply.set("ok " + response); }

            @Override
            protected void dealFailure(String response) { reply.set("fail " + response); }
        }.execute(param);
        return await(reply);
    }

    private String cooperation(String url, String json) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        new CooperationPostAsyTask(url, app, false) {
            // Success passes the raw reply through so that it can be parsed as JSON directly.
            @Override
            protected void dealSuccess(String response) { reply.set(response); }

            @Override
            protected void dealFailure(String response) { reply.set("fail " + response); }
        }.execute(json);
        return await(reply);
    }

    @Test
    public void registerThenLoginWithAesBodies() throws Exception {
        JSONObject reg = new JSONObject();
        reg.put("username", "alice");
        // The password is encrypted on its own, and then the whole body is encrypted again.
        reg.put("password", AESUtils.Encrypt("s3cret", app));
        reg.put("phone", "13800000000");
        assertTrue(form("wmg/user2/registerAn", AESUtils.Encrypt(reg.toString(), app)).startsWith("ok"));

        JSONObject login = new JSONObject();
        login.put("username", "alice");
        login.put("password", AESUtils.Encrypt("s3cret", app));
        String ok = form("wmg/user2/loginAn", AESUtils.Encrypt(login.toString(), app));
        // substring(3) strips the "ok " prefix before the reply is parsed.
        assertEquals("alice", JSONObject.parseObject(ok.substring(3)).getString("userName"));

        login.put("password", AESUtils.Encrypt("wrong", app));
        // A wrong password reaches dealFailure.
        assertTrue(form("wmg/user2/loginAn", AESUtils.Encrypt(login.toString(), app)).startsWith("fail"));
    }

    @Test
    public void compressedEncryptedBodiesReachTheServerAndComeBackDecoded() throws Exception {
        JSONObject check = new JSONObject();
        check.put("staMac", "aabb.ccdd.eeff");
        check.put("ssid", "office");
        final AtomicReference<String> reply = new AtomicReference<>();
        // Only dealSuccess is overridden, so a failure leaves the reference empty and await
        // returns null.
        new CommonPostAsyTask("wmg/cubetest/postCubeTestResult2", app, false) {
            @Override
            protected void dealSuccess(String s) { reply.set(s); }
        }.execute(AESUtils.Encrypt(Zipper.compressNew(check.toString()), app));
        assertEquals(0, JSONObject.parseObject(await(reply)).getIntValue("status_code"));
        // The server holds the readable JSON under data, so both encoding steps were undone on
        // arrival.
        assertEquals("office", server.records().get(0).getJSONObject("data").getString("ssid"));

        JSONObject project = new JSONObject();
        project.put("projectName", "Hotel A");
        project.put("userName", "alice");
        // The create reply is not checked; the listing below shows that the project was stored.
        cooperation("wmg/cooperation/newCreateProject", project.toString());
        JSONObject mine = new JSONObject();
        mine.put("userName", "alice");
        String projects = JSONObject.parseObject(cooperation("wmg/cooperation/getMyProjects", mine.toString())).getString("projects");
        // The projects field arrives encrypted and compressed, and decrpAndUncomMsg turns it back
        // into a JSON array.
        JSONArray list = JSONArray.parseArray(CommonUtil.decrpAndUncomMsg(app, projects));
        assertEquals("Hotel A", list.getJSONObject(0).getString("projectName"));
    }
}
