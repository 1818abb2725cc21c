package cn.com.prirarix.wifibox;

import java.util.List;

import org.junit.rules.ExternalResource;

import com.alibaba.fastjson.JSONObject;

import cn.com.prirarix.wifibox.version.Property;
import localserver.LocalServer;

/** The stand-in server, started for each test (or class, as a @ClassRule) with the app pointed at it. */
public class TestServer extends ExternalResource {
    private LocalServer server;

    @Override
    protected void before() throws Throwable {
        server = new LocalServer(0);
        server.start();
        System.setProperty(Property.SERVER_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(Property.SERVER_PROPERTY);
        server.stop();
    }

    public String url() { return server.url(); }

    public List<JSONObject> records() { return server.records(); }

    public String code(String phoneOrEmail) { return server.code(phoneOrEmail); }
}
