/*
 * Picks the speed-test servers the app will use and stores the choice as a JSON string in saved
 * preferences. init or initByDefault runs the whole chain on a worker thread: write a one-server
 * fallback choice, fetch the client/ISP configuration XML, load a server list, sort it by distance
 * from the device, ping it in groups of five, and save the first two servers that answer. The
 * singleton keeps serverList, servers, myServerConfig, pingIndex and pingResult between these
 * steps, so the steps must run in that order. serverListTest is a separate path: it uploads to
 * every listed server, drops failing ones from the XML and writes what remains to external
 * storage.
 */
package cn.com.prirarix.wifibox.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.datakeep.SpeedTestSettingData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.version.MyOkHttpClient;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 测速服务器选择
 */
public class SpeedTestLookup {
    /**
     * Lazily created by getInstance with double-checked locking; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    private static volatile SpeedTestLookup instance = null;
    private String TAG = getClass().getName();
    /**
     * isInited and isIniting together give three states: idle (both false, isWait2BInited true),
     * running, and done.
     */
    private boolean isInited = false;
    private boolean isIniting = false;

    /**
     * Each map holds the string keys id, url, name, country, sponsor, lat, lon and dis (km). After
     * a selection step it is sorted by dis ascending, and ping slots are addressed as pingIndex +
     * offset into it.
     */
    private List<Map<String, String>> serverList = new ArrayList<>();
    /**
     * Parsed server-list XML. getServers and the upload error callback both read the server
     * elements under the root's child at index 1.
     */
    private Document servers;//xml内容
    private Document myServerConfig;
    private Context mContext;

    /**
     * Base index of the group of five being pinged. Ping threads compare the base they were
     * started with against this field so that a late reply from an earlier group is dropped.
     */
    private volatile int pingIndex;//当前正在ping的列表偏移基址
    /**
     * Five slots of delay in ms for the current group; 0 means no usable reply.
     */
    private int[] pingResult;//ping结果
    private boolean findPingOk = false;
    /**
     * Set while getMyServerConfig runs so a second initIspInfo call does not start another fetch.
     */
    private boolean isGettingConfig = false;

    private SpeedTestLookup() {
    }

    public static SpeedTestLookup getInstance() {
        if (instance == null) {
            synchronized (SpeedTestLookup.class) {
                if (instance == null) {
                    instance = new SpeedTestLookup();
                }
            }
        }
        return instance;
    }

    /**
     * 是否等待初始化
     */
    public boolean isWait2BInited() {
        //未初始化、不在初始化中
        return !isInited && !isIniting;
    }

    /**
     * 导出服务器列表的json数组
     */
    public String getServerListString() {
        // Copies each server map into a JSON object with fixed keys; a key the map lacks is looked
        // up as null.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < serverList.size(); i++) {
            JSONObject obj = new JSONObject();
            Map<String, String> data = serverList.get(i);
            obj.put("id", data.get("id"));
            obj.put("url", data.get("url"));
            obj.put("name", data.get("name"));
            obj.put("country", data.get("country"));
            obj.put("sponsor", data.get("sponsor"));
            obj.put("lat", data.get("lat"));
            obj.put("lon", data.get("lon"));
            obj.put("dis", data.get("dis"));
            obj.put("ping", data.get("ping"));
            jsonArray.add(obj);
        }
        return jsonArray.toString();
    }

    /**
     * 是否正在工作
     */
    public synchronized boolean isIniting() {
        return isIniting;
    }


    /**
     * 需要启动线程进行,这里是所有的工作，消耗时间
     */
    public void init(Context context) {
        // Blocks for network I/O and for up to two 5 s ping waits, so it must run off the main
        // thread; reFindPingOkServer starts it on a new thread.
        this.mContext = context;
        isInited = false;
        isIniting = true;
        findPingOk = false;

        //挑选最优的2个
        int server1 = -1;
        int server2 = -1;

        // Written first so a usable choice is already stored while the slower steps run or if they
        // fail.
        saveServerDefault();//保存默认测速服务器
        initIspInfo();//获取isp信息
        // One retry of the config fetch; it is skipped while a fetch is still flagged as running.
        if (myServerConfig == null) {//isp init fail
            initIspInfo();
        }
        initServerSelection();//获取服务器列表。
        findPingOkServer();//ping
        // Takes the two lowest slots with a reply, which are the nearest answering servers.
        // Example: pingResult {0, 35, 0, 120, 80} gives server1 = 1 and server2 = 3, then the loop
        // stops. With a single reply server2 stays -1 and only one server is saved.
        if (findPingOk) {
            for (int i = 0; i < 5; i++) {
                if (pingResult[i] > 0) {
                    if (server1 < 0) {
                        server1 = i;
                    } else if (server2 < 0) {
                        server2 = i;
                        break;
                    }
                }
            }
            // pingIndex still holds the base of the group in which findPingOkServer found a reply.
            saveServer(pingIndex, server1, server2);
        }
        // Checks the stored choice again and writes the fallback if it ended up empty.
        String json = DefaultSaveData.readStringData(context, "SPEEDTEST_SERVER_JSON");//保存配置json树
        if (TextUtils.isEmpty(json)) {
            saveServerDefault();//保存默认测速服务器
        }
        isIniting = false;
        isInited = true;
    }

    /**
     * 使用默认初始化
     */
    public void initByDefault(Context context) {
        // Same flow as init, but with no config retry and no network server list: only the bundled
        // asset or the built-in list is used.
        this.mContext = context;
        isInited = false;
        isIniting = true;
        findPingOk = false;

        //挑选最优的2个
        int server1 = -1;
        int server2 = -1;

        saveServerDefault();//保存默认测速服务器
        initIspInfo();//获取isp信息
        initServerSelectionByDefault();//获取服务器列表。
        findPingOkServer();//ping
        if (findPingOk) {
            for (int i = 0; i < 5; i++) {
                if (pingResult[i] > 0) {
                    if (server1 < 0) {
                        server1 = i;
                    } else if (server2 < 0) {
                        server2 = i;
                        break;
                    }
                }
            }
            saveServer(pingIndex, server1, server2);
        }
        String json = DefaultSaveData.readStringData(context, "SPEEDTEST_SERVER_JSON");//保存配置json树
        if (TextUtils.isEmpty(json)) {
            saveServerDefault();//保存默认测速服务器
        }
        isIniting = false;
        isInited = true;
    }

    private void initIspInfo() {
        // getMyServerConfig clears the flag itself when it finishes, whether it succeeded or not.
        if (!isGettingConfig) {
            isGettingConfig = true;
            getMyServerConfig();//获取本地isp配置
        }
    }

    /**
     * 寻找一个ping通的列表offset基址，从0起，每组测试5个
     * 最多搜索前10个,列表内已经按照距离排过序
     */
    private void findPingOkServer() {
        // With maxSearchSize 10 and steps of 5, at most two groups are tried: offsets 0–4, then
        // 5–9. The method returns as soon as a group has a reply, leaving pingIndex at that
        // group's base. If neither group answers, pingIndex ends at 10 and findPingOk stays false.
        pingIndex = 0;
        int maxSearchSize = 10;//最大搜索数量
        pingResult = new int[5];
        findPingOk = false;
        while (pingIndex < maxSearchSize) {
            for (int i = 0; i < 5; i++) {//my ping test
                // Clearing is needed because the array is reused, and a value left from the
                // previous group would count as a reply.
                pingResult[i] = 0;
            }
            Log.e(TAG, "index = " + pingIndex);
            fastPingTest(pingIndex, 5);//ping 5 servers
            try {
                // The ping threads are not joined; the check below sees only the slots that were
                // filled during this wait.
                Thread.sleep(5 * 1000);//wait for result
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (int i1 = 0; i1 < 5; i1++) {//check result
                if (pingResult[i1] > 0) {
                    findPingOk = true;
                    Log.e(TAG, "ping result " + i1 + " = " + pingResult[i1]);
                }
            }

            if (findPingOk) return;
            // Move on to the next five servers in distance order.
            pingIndex += 5;//index down a group
        }
    }

    //并发ping测试
    private void fastPingTest(final int index, final int maxTestCount) {
        // Starts one thread per offset, so all pings in a group run at the same time; index is
        // captured so each thread knows which group it belongs to.
        for (int i = 0; i < maxTestCount; i++) {
            final int offset = i;
            Thread pingTestThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Offsets past the end of a short list, such as the four built-in servers,
                    // just leave their slot at 0.
                    if (index + offset < serverList.size()) {
                        String url = serverList.get(index + offset).get("url");
                        // Replaces everything after the last slash with the latency file name and
                        // a seconds timestamp, e.g. ".../speedtest/upload.php" becomes
                        // ".../speedtest/latency.txt?x=<seconds>", so each round requests a
                        // different URL.
                        String realUrl = url.substring(0, url.lastIndexOf("/") + 1) + "latency.txt?x=" + System.currentTimeMillis() / 1000;
                        long res = ping(realUrl);
                        // Stores the value only while its group is still current and only for
                        // delays of 6 to 3999 ms. The failure value -1 and out-of-range times
                        // leave the slot at 0.
                        if (offset < 5 && index == pingIndex) {
                            if (res > 5 && res < 4000) {
                                pingResult[offset] = (int) res;
                            }
                        }
                    }
                }
            });
            pingTestThread.start();
        }
    }

    /**
     * Measures the delay from OkHttp's request-sent and response-received timestamps, not wall
     * time around execute, and never reads the body. Any HTTP status counts as a reply; only an
     * IOException returns -1.
     */
    private long ping(String url) {
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).build();
        Call call = MyOkHttpClient.getInstance().newCall(request);
        long start = 0;
        long end = 0;
        try {
            Response res = call.execute();
            end = res.receivedResponseAtMillis();
            start = res.sentRequestAtMillis();
            res.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return end - start;//return delay time
    }

    /**
     * 获取服务器列表并按距离排序
     */
    private void initServerSelection() {
        // Tries the network list first, keeping servers within 2000 km; if that fetch fails, it
        // uses the bundled asset with no distance filter. If both yield nothing, the built-in
        // four-server list is used.
        Log.e(TAG, "initServerSelection begin");
        if (parseServersXml()) {
            serverList = getServers(false);
        } else if (parseServersDefaultXml()) {
            serverList = getServers(true);
        }
        if (serverList.size() == 0) serverList = defaultInitServerList();

        Collections.sort(serverList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a1, Map<String, String> a2) {
                // Both distances are cut to whole km before subtracting, so 12.9 and 12.1 compare
                // equal and keep their prior order, since Collections.sort is stable.
                return (int) Double.parseDouble(a1.get("dis")) - (int) Double.parseDouble(a2.get("dis"));//use
                // distance only
            }
        });
        Log.e(TAG, "initServerSelection end");
    }

    /**
     * 使用默认的提取策略
     */
    private void initServerSelectionByDefault() {
        Log.e(TAG, "initServerSelectionByDefault begin");

        // Only the bundled asset is tried; it is parsed without the distance filter.
        if (parseServersDefaultXml()) {
            serverList = getServers(true);
        }
        if (serverList.size() == 0) serverList = defaultInitServerList();

        Collections.sort(serverList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a1, Map<String, String> a2) {
                return (int) Double.parseDouble(a1.get("dis")) - (int) Double.parseDouble(a2.get("dis"));//use
                // distance only
            }
        });
        Log.e(TAG, "initServerSelectionByDefault end");
    }


    /**
     * 获取本地isp配置
     */
    private void getMyServerConfig() {
        // On any failure (URL, timeout, parse) the exception is only logged and myServerConfig
        // keeps its earlier value, which is null before the first success. Connect and read each
        // time out after 10 s.
        Log.e(TAG, "getMyServerConfig begin");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            // Entity references are left as nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            URL url = new URL(Property.server("https://www.speedtest.net/speedtest-config.php"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(1000 * 10);
                conn.setReadTimeout(1000 * 10);
                InputStream in = conn.getInputStream();
                myServerConfig = db.parse(in);
                in.close();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        isGettingConfig = false;
        Log.e(TAG, "getMyServerConfig end");
    }

    /**
     * 获取自带的xml并解析
     */
    private boolean parseServersDefaultXml() {
        Log.e(TAG, "parseServersDefaultXml begin");
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The asset is read from the app's assets; a missing or malformed file makes this
            // return false.
            InputStream io = mContext.getResources().getAssets().open("servers_default.xml");
            servers = db.parse(io);
        } catch (Exception e) {

            e.printStackTrace();
            Log.e(TAG, "parseServersDefaultXml init fail" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 获取公网的xml并解析 当局域网无法连接公网时，调用此方法无效
     */
    private boolean parseServersXml() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Same fetch pattern as getMyServerConfig; on success it replaces the servers document
            // that getServers and save2File read.
            URL url = new URL(Property.server("https://www.speedtest.net/speedtest-servers-static.php"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(1000 * 10);
                conn.setReadTimeout(1000 * 10);
                InputStream in = conn.getInputStream();
                servers = db.parse(in);
                in.close();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取当前地理的评分列表 默认只取2000km以内的服务器
     */
    private List<Map<String, String>> getServers(boolean outChina) {
        Log.e(TAG, "getServers begin");
        List<Map<String, String>> testServer = new ArrayList<>();
        try {
            // Walks the children of the root's child at index 1 and uses only the Element nodes.
            // Any exception ends the walk, and the entries gathered so far are still returned.
            NodeList nodeList = servers.getDocumentElement().getChildNodes().item(1).getChildNodes();
            double lat, lon = 0;
            // The location array is ordered [lat, lon]; the log prints it as lon,lat.
            double[] here = getCurrentLocation();
            Log.e(TAG, here[1] + "," + here[0]);
            double distance;
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element server = (Element) node;

                    // An empty or non-numeric lat/lon throws here and ends the whole loop through
                    // the catch below.
                    lat = Double.parseDouble(server.getAttribute("lat"));
                    lon = Double.parseDouble(server.getAttribute("lon"));
                    double[] serverPoint = new double[]{lat, lon};
                    distance = getDistance(here, serverPoint);
                    // With outChina true every server is kept. Otherwise servers up to and
                    // including 2000 km are kept; a NaN distance also passes, because NaN > 2000
                    // is false.
                    if (outChina || !(distance > 2000)) {
                        Map<String, String> mapElement = new HashMap<>();
                        mapElement.put("id", server.getAttribute("id"));
                        mapElement.put("url", server.getAttribute("url"));
                        mapElement.put("name", server.getAttribute("name"));
                        mapElement.put("country", server.getAttribute("country"));
                        mapElement.put("sponsor", server.getAttribute("sponsor"));
                        mapElement.put("lat", server.getAttribute("lat"));
                        mapElement.put("lon", server.getAttribute("lon"));
                        // Stored as the double's string form; the sort comparators parse it back.
                        mapElement.put("dis", String.valueOf(distance));
                        testServer.add(mapElement);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.e(TAG, "getServers end");
        }
        return testServer;
    }

    /**
     * Returns "" on any failure, including a null config.
     */
    private String getCountryCC() {
        String country;
        try {
            Element elem = (Element) myServerConfig.getDocumentElement().getChildNodes().item(1);
            country = elem.getAttribute("country");
        } catch (Exception e) {
            country = "";
        }
        return country;
    }

    /**
     * Doubles the threadcount attribute of the first server-config element, e.g. "4" gives 8. A
     * null config, a missing element, or an empty or non-numeric attribute makes it return 4.
     */
    private int getSpeedTestThreads() {
        try {
            // 获取线程数
            int temp = Integer.valueOf(((Element) myServerConfig.getDocumentElement()
                    .getElementsByTagName("server-config")
                    .item(0)).getAttribute("threadcount"));
            return temp * 2;
        } catch (Exception e) {
            return 4;
        }
    }

    //返回isp信息
    public Map<String, String> getIspInfo(Context context) {
        // On any failure, including a null config, it returns the localized unknown text and
        // starts a blocking config fetch, unless one is already flagged. The fetched result is not
        // used in this return value.
        Map<String, String> ispInfo = new HashMap<>();
        try {
            Element elem = (Element) myServerConfig.getDocumentElement().getChildNodes().item(1);
            ispInfo.put("ip", elem.getAttribute("ip"));
            ispInfo.put("isp", elem.getAttribute("isp"));
        } catch (Exception e) {
            ispInfo.put("ip", context.getString(R.string.unknown1));
            ispInfo.put("isp", context.getString(R.string.unknown1));
            initIspInfo();
        }
        return ispInfo;
    }

    //返回服务器isp信息
    private Map<String, String> getMyServerGpsInfo() {
        // Empty strings mean "not known"; getCurrentLocation checks for exactly that.
        Map<String, String> ispInfo = new HashMap<>();
        try {
            Element elem = (Element) myServerConfig.getDocumentElement().getChildNodes().item(1);
            ispInfo.put("lon", elem.getAttribute("lon"));
            ispInfo.put("lat", elem.getAttribute("lat"));
        } catch (Exception e) {
            ispInfo.put("lon", "");
            ispInfo.put("lat", "");
            initIspInfo();
        }
        return ispInfo;
    }

    /**
     * 获取当前位置 优先读取已保存的经纬度
     */
    private double[] getCurrentLocation() {

        // Lookup order: saved preferences, then the lat/lon from the ISP config (which is then
        // saved for later calls), then a fixed coordinate pair. Once a location is saved it is
        // reused even if the config changes.
        double[] currentLocation;
        String savedLong = DefaultSaveData.readStringData(mContext, "LOCATION_LONG");
        String savedLat = DefaultSaveData.readStringData(mContext, "LOCATION_LAT");
        if (!TextUtils.isEmpty(savedLong) && !TextUtils.isEmpty(savedLat)) {
            Log.e(TAG, "get from saved");
            Double longitude = Double.parseDouble(savedLong);
            Double latitude = Double.parseDouble(savedLat);
            currentLocation = new double[]{latitude, longitude};
        } else {//之前未获取经纬度时
            //从isp信息获取
            Map<String, String> gps = getMyServerGpsInfo();
            if (!TextUtils.isEmpty(gps.get("lat")) && !TextUtils.isEmpty(gps.get("lon"))) {
                //保存经纬度
                Log.e(TAG, "get from isp");
                Double longitude = Double.parseDouble(gps.get("lon"));
                Double latitude = Double.parseDouble(gps.get("lat"));
                currentLocation = new double[]{latitude, longitude};
                DefaultSaveData.writeStringData(mContext, "LOCATION_LONG", gps.get("lon"));
                DefaultSaveData.writeStringData(mContext, "LOCATION_LAT", gps.get("lat"));
            } else {//当前位置无法获取isp
                Log.e(TAG, "get from shanghai");
                currentLocation = new double[]{31.22, 121.48};
            }
        }
        return currentLocation;
    }

    /**
     * haversine 计算经纬度之间的距离
     */
    private double getDistance(double[] location1, double[] location2) {
        // Haversine great-circle distance in km with an Earth radius of 6371; inputs are [lat,
        // lon] in degrees. Example: (0, 0) to (0, 1) gives hav_dlon = sin(0.0087266)^2 ≈ 7.615e-5
        // and res ≈ 7.615e-5, so 2·atan2(0.0087265, ≈1)·6371 ≈ 111.19 km.
        double lat = location1[0];
        double lon = location1[1];

        double lat2 = location2[0];
        double lon2 = location2[1];

        double delta_lat = Math.toRadians(lat2 - lat);
        double delta_lng = Math.toRadians(lon2 - lon);
        double hav_dlat = Math.sin(delta_lat / 2);
        hav_dlat *= hav_dlat;//haversin(delta_lat)
        double coslat1 = Math.cos(Math.toRadians(lat));
        double coslat2 = Math.cos(Math.toRadians(lat2));
        double hav_dlon = Math.sin(delta_lng / 2);
        double res = hav_dlat + coslat1 * coslat2 * hav_dlon * hav_dlon;
        return (Math.atan2(Math.sqrt(res), Math.sqrt(1 - res)) * 2 * 6371);
    }

    /**
     * The check and set share a monitor with isIniting(), so only one caller starts the worker
     * thread. init sets isIniting again and clears it when done.
     */
    public void reFindPingOkServer(final Context context) {
        synchronized (this) {
            if (isIniting) return;
            isIniting = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        }).start();
    }

    /**
     * write into sp
     *
     * @param pingIndex 当前ping的offset基址
     * @param index1
     * @param index2
     */
    private void saveServer(int pingIndex, int index1, int index2) {
        // index1 and index2 are offsets 0–4 inside the group that starts at pingIndex, and each is
        // bounds-checked against serverList. The saved JSON has the keys server, isp, ip and
        // thread. Only the first server's id becomes the stored choice.
        JSONObject serverSelect = new JSONObject();//server
        JSONArray testServer = new JSONArray();
        String selectId = null;
        if (index1 >= 0 && (pingIndex + index1) < serverList.size()) {//0-4
            JSONObject json1 = new JSONObject();
            Map<String, String> data1 = serverList.get(pingIndex + index1);
            json1.put("id", data1.get("id"));
            json1.put("url", data1.get("url"));
            json1.put("name", data1.get("name"));
            json1.put("country", data1.get("country"));
            json1.put("sponsor", data1.get("sponsor"));
            json1.put("lat", data1.get("lat"));
            json1.put("lon", data1.get("lon"));
            json1.put("dis", data1.get("dis"));
            json1.put("ping", pingResult[index1]);
            testServer.add(json1);
            selectId = data1.get("id");
        }
        if (index2 >= 0 && (pingIndex + index2) < serverList.size()) {
            JSONObject json2 = new JSONObject();
            Map<String, String> data2 = serverList.get(pingIndex + index2);
            json2.put("id", data2.get("id"));
            json2.put("url", data2.get("url"));
            json2.put("name", data2.get("name"));
            json2.put("country", data2.get("country"));
            json2.put("sponsor", data2.get("sponsor"));
            json2.put("lat", data2.get("lat"));
            json2.put("lon", data2.get("lon"));
            json2.put("dis", data2.get("dis"));
            json2.put("ping", pingResult[index2]);
            testServer.add(json2);
        }
        // getIspInfo may start a blocking config refetch if the config lacks the expected node.
        if (myServerConfig != null) {
            Map<String, String> data = getIspInfo(mContext);
            serverSelect.put("isp", data.get("isp"));
            serverSelect.put("ip", data.get("ip"));
            serverSelect.put("thread", getSpeedTestThreads());//获取测速时的线程数
        }
        //有可用服务器时,才进行服务器保存
        if (testServer.size() > 0) {
            serverSelect.put("server", testServer);
            DefaultSaveData.writeStringData(mContext, "SPEEDTEST_SERVER_JSON", serverSelect.toString());
            SpeedTestSettingData.writeServerChoice(mContext, selectId);
        }
    }

    /**
     * Always overwrites the stored choice with one built-in server. Here thread is stored as the
     * string "4", while saveServer stores an int.
     */
    private void saveServerDefault() {
        JSONObject serverSelect = new JSONObject();//server
        JSONArray testServer = new JSONArray();


        JSONObject json1 = new JSONObject();
        json1.put("id", "7509");
        json1.put("url", Property.server("http://122.229.136.10:8080/speedtest/upload.php"));
        json1.put("name", "Hangzhou");
        json1.put("country", "China");
        json1.put("sponsor", "China Telecom ZheJiang Branch");
        json1.put("lat", "30.2500");
        json1.put("lon", "120.1667");
        json1.put("dis", "1");
        json1.put("ping", "10");
        testServer.add(json1);

        serverSelect.put("server", testServer);

        // On the first run the config is still null, so isp, ip and thread are left out.
        if (myServerConfig != null) {
            Map<String, String> data = getIspInfo(mContext);
            serverSelect.put("isp", data.get("isp"));
            serverSelect.put("ip", data.get("ip"));
            serverSelect.put("thread", "4");
        }
        DefaultSaveData.writeStringData(mContext, "SPEEDTEST_SERVER_JSON", serverSelect.toString());
        SpeedTestSettingData.writeServerChoice(mContext, "7509");
    }

    /**
     * 测速服务器初始化时发生错误
     */
    public void initError() {
        // Resets both flags so isWait2BInited reports true again and a caller may retry.
        isIniting = false;
        isInited = false;
    }

    /**
     * 获取列表失败时使用的内置服务器列表
     */
    private List<Map<String, String>> defaultInitServerList() {
        // Builds four fixed entries, each with its distance from the current location, so they
        // sort like fetched servers. The second and third share coordinates and so end up next to
        // each other.
        List<Map<String, String>> testServer = new ArrayList<>();

        double[] here = getCurrentLocation();

        double lat = 39.9139;
        double lon = 116.3917;
        double[] serverPoint = new double[]{lat, lon};
        double distance = getDistance(here, serverPoint);
        Map<String, String> mapElement = new HashMap<>();
        mapElement.put("id", "5145");
        mapElement.put("url", Property.server("http://www2.unicomtest.com/speedtest/upload.php"));
        mapElement.put("name", "Beijing");
        mapElement.put("country", "China");
        mapElement.put("sponsor", "Beijing Unicom");
        mapElement.put("lat", String.valueOf(lat));
        mapElement.put("lon", String.valueOf(lon));
        mapElement.put("dis", String.valueOf(distance));
        testServer.add(mapElement);

        lat = 30.6586;//chengdu
        lon = 104.0647;
        serverPoint[0] = lat;
        serverPoint[1] = lon;
        double distance1 = getDistance(here, serverPoint);
        mapElement = new HashMap<>();
        mapElement.put("id", "2461");
        mapElement.put("url", Property.server("http://speedtest1.wangjia.net/speedtest/upload.php"));
        mapElement.put("name", "Chengdu");
        mapElement.put("country", "China");
        mapElement.put("sponsor", "China Unicom");
        mapElement.put("lat", String.valueOf(lat));
        mapElement.put("lon", String.valueOf(lon));
        mapElement.put("dis", String.valueOf(distance1));
        testServer.add(mapElement);

        lat = 30.6586;//chengdu
        lon = 104.0647;
        serverPoint[0] = lat;
        serverPoint[1] = lon;
        distance = getDistance(here, serverPoint);
        mapElement = new HashMap<>();
        mapElement.put("id", "11444");
        mapElement.put("url", Property.server("http://sp1.uestc.edu.cn/upload.php"));
        mapElement.put("name", "Chengdu");
        mapElement.put("country", "China");
        mapElement.put("sponsor", "University of Electronic Science and Technology of China");
        mapElement.put("lat", String.valueOf(lat));
        mapElement.put("lon", String.valueOf(lon));
        mapElement.put("dis", String.valueOf(distance));
        testServer.add(mapElement);

        lat = 30.2500;
        lon = 120.1667;
        serverPoint[0] = lat;
        serverPoint[1] = lon;
        distance = getDistance(here, serverPoint);
        mapElement = new HashMap<>();
        mapElement.put("id", "7509");
        mapElement.put("url", Property.server("http://122.229.136.10/speedtest/upload.php"));
        mapElement.put("name", "Hangzhou");
        mapElement.put("country", "China");
        mapElement.put("sponsor", "China Telecom ZheJiang Branch");
        mapElement.put("lat", "30.2500");
        mapElement.put("lon", "120.1667");
        mapElement.put("dis", String.valueOf(distance));
        testServer.add(mapElement);
        return testServer;
    }


    //计算服务器速度
    public void serverListTest(Context context) {
        // Uses the full network list with no distance filter. If the fetch fails, the list from an
        // earlier selection is kept, and servers keeps its earlier document.
        this.mContext = context;
        if (parseServersXml()) {
            serverList = getServers(true);
        }

        Collections.sort(serverList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a1, Map<String, String> a2) {
                return (int) Double.parseDouble(a1.get("dis")) - (int) Double.parseDouble(a2.get("dis"));//use
                // distance only
            }
        });
        // Uploads are started one after another, 2 s apart, and are not awaited. Callbacks may
        // still arrive after save2File has run.
        for (int i = 0; i < serverList.size(); i++) {
            speedTest(serverList.get(i));
            Log.e(TAG, "serverList index:" + (i + 1) + "/" + serverList.size());
            try {
                Thread.sleep(2000);//wait for result
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        save2File();
    }

    /**
     * 上传测速
     */
    private void speedTest(Map<String, String> server) {
        // An error for this server removes its element from the servers document, so the file
        // written later lists only servers that did not report an error before the write.
        String uploadAddr = server.get("url");
        final String id = server.get("id");

        SpeedTestSocket speedTestSocket = new SpeedTestSocket();

        // add a listener to wait for speedtest completion and progress
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {


            @Override
            public void onCompletion(SpeedTestReport report) {

            }

            @Override
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                // called when a download/upload error occur
                Log.e("uploadTest", "[ERROR] [" + id + "]:" + errorMessage);
                try {
                    // Locks the same monitor as save2File, so removals never happen while the
                    // document is being written out.
                    synchronized (SpeedTestLookup.this) {
                        NodeList nodeList = servers.getDocumentElement().getChildNodes().item(1).getChildNodes();
                        Node node;
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            node = nodeList.item(i);
                            if (node instanceof Element) {
                                Element server = (Element) node;
                                if (server.getAttribute("id").equals(id)) {
                                    // Removes only the first element whose id matches, then stops
                                    // scanning.
                                    servers.getDocumentElement().getChildNodes().item(1).removeChild(node);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onProgress(float percent, SpeedTestReport report) {
                // called to notify download/upload progress
                Log.v("speedtest", "[PROGRESS] [" + id + "] rate in bit/s   : " + report.getTransferRateBit());
            }

        });

        // Starts a fixed upload of 20,000,000 bytes to the server's upload URL; results arrive
        // through the listener above.
        speedTestSocket.startFixedUpload(uploadAddr, 20000000, 2000);
    }

    /**
     * 保存filter2xml
     */
    private synchronized void save2File() {
        //保存到SDcard
        String path = Environment.getExternalStorageDirectory() + "//wifim/speedtest_data";
        // Writes the whole servers document through an identity Transformer to filter.xml under
        // the external storage root, replacing any earlier file. The folder is created first if it
        // is missing.
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        String fileName = path + "/filter.xml";
        try {
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transFormer = transFactory.newTransformer();
            DOMSource domSource = new DOMSource(servers);
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                StreamResult xmlResult = new StreamResult(fos);
                transFormer.transform(domSource, xmlResult);
            } finally {
                // The stream is closed even if the transform throws; any error is only logged.
                fos.close();
            }
            Log.e(TAG, "save2File success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
