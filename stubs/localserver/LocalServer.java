/*
 * Serves every request on one loopback HttpServer. handle() sends speed-test paths to speed(),
 * which streams its bodies outside the object lock. Every other request has its body read in full
 * and goes to route() under that lock. route() picks a handler by path prefix and content type and
 * decodes the body with open(). The reply sets the response: null gives 404, a byte array a binary
 * download, a String is sent as it stands, anything else as JSON, and an exception gives 500 with
 * its text. The settings map is shared by /_admin writes and every handler that reads data, so
 * such data must be posted before the app asks for it, and rooms, locations and results only work
 * under a project created first.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local stand-in for every server the app talks to: the portal (wmg/...: accounts, notices, update check, feedback,
 * Wi-Fi check and error uploads, dealers, QR code, WIS sync, cooperation projects and reports), the cloud sign-in
 * (MACC /service/api/..., SSO /sso/wrappedlogin), the OUI files, the speed-test servers and the IP-location API.
 * Everything is kept in memory; replies are computed from the requests and from what was posted before.
 * Bodies use the app's encodings: form field "param", JSON, AES (utils/AESUtils, same KEY) and compress+AES
 * (CommonUtil.compressAndEncrpMsg). Data the app only reads (latest app version, notices, Discover articles, dealers, QR records,
 * WIS data, OUI files, location) is set with POST /_admin/{key} (body JSON or text) and read back with GET.
 * Start: java -cp <classes>:<fastjson.jar> localserver.LocalServer PORT, then run the app with
 * -Dwifibox.server=http://127.0.0.1:PORT/
 */
public class LocalServer implements HttpHandler {

    /** Shared with utils/AESUtils. */
    static final String KEY = "wifibox-local-k1";
    static final String PASS = "qualified ", FAIL = "unqualified ";

    private final HttpServer http;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();      // portal users by username
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();   // cloud/SSO accounts by account
    private final Map<String, String> codes = new HashMap<>();                // phone or e-mail -> code sent
    private final Map<String, Object> settings = new HashMap<>();             // set through /_admin
    private final List<JSONObject> records = new ArrayList<>();               // everything uploaded
    private final List<JSONObject> projects = new ArrayList<>();              // cooperation projects
    private final List<JSONObject> rooms = new ArrayList<>();                 // {projectId, roomName, className, mode, ...}
    private final List<JSONObject> locations = new ArrayList<>();             // {projectId, roomName, locationName, locationId}
    private final List<JSONObject> tests = new ArrayList<>();                 // posted cooperation results
    private final Map<String, String> reports = new HashMap<>();
    private long nextId = 1;
    private long uploadedBytes;

    public LocalServer(int port) throws IOException {
        // Bound to the loopback address only, so unlike the servers it imitates it cannot be
        // reached from other machines; a port of 0 lets the system pick a free one, which url()
        // then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        LocalServer s = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("local server on " + s.url());
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public synchronized List<JSONObject> records() { return new ArrayList<>(records); }

    public synchronized String code(String phoneOrEmail) { return codes.get(phoneOrEmail); }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (speed(ex, raw, q)) return;
            byte[] body = readAll(ex.getRequestBody());
            String path = raw.replaceAll("^/|/$", "");
            Object reply;
            synchronized (this) {
                reply = route(ex, path, q, body);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                send(ex, 200, "application/json; charset=utf-8", (reply instanceof String ? (String) reply
                        : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- speed test (streams, not synchronized)

    private static final Pattern RANDOM = Pattern.compile(".*random(\\d+)x(\\d+)\\d*\\.jpg");

    private boolean speed(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (path.endsWith("speedtest-config.php")) {
            JSONObject loc = location();
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            // Unlike the public speed-test configuration, the client entry carries the caller's
            // own address and the fixed or /_admin location rather than a looked-up position.
            text(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<client ip=\"" + ip + "\" lat=\""
                    + loc.getString("lat") + "\" lon=\"" + loc.getString("lon") + "\" isp=\"" + loc.getString("isp")
                    + "\" country=\"" + loc.getString("country") + "\"/>\n<server-config threadcount=\""
                    + loc.getString("threadcount") + "\"/>\n</settings>\n");
        } else if (path.endsWith("speedtest-servers-static.php")) {
            JSONObject loc = location();
            // Lists this server as the one and only test server, its upload URL built from the
            // request's Host header, where the public list offers many servers.
            text(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n<server url=\"http://" + host
                    + "/speedtest/upload.php\" lat=\"" + loc.getString("lat") + "\" lon=\"" + loc.getString("lon")
                    + "\" name=\"" + host + "\" country=\"" + loc.getString("country") + "\" sponsor=\""
                    + loc.getString("isp") + "\" id=\"" + http.getAddress().getPort() + "\"/>\n</servers>\n</settings>\n");
        } else if (path.endsWith("latency.txt") || (path.endsWith("/") && !path.startsWith("/wmg/") && "GET".equals(ex.getRequestMethod()))) {
            // latency probes (latency.txt; <dir>/ for a typed internal server): answered after a network-like
            // delay, as the app drops round trips under 10 ms (SpeedtestUtil) and 5 ms (SpeedTestLookup)
            try { Thread.sleep(15); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            text(ex, "test=test\n");
        } else if (RANDOM.matcher(path).matches()) {
            Matcher m = RANDOM.matcher(path);
            m.matches();
            // The body is random bytes sent as image/jpeg, not a real picture, sized 2 × width ×
            // height from the name: random350x350.jpg gives 2 × 350 × 350 = 245000 bytes.
            stream(ex, 2L * Long.parseLong(m.group(1)) * Long.parseLong(m.group(2)), true);
        } else if (path.endsWith(".zip") || path.endsWith(".rar")) {
            // Every .zip or .rar name gives the same 8 << 20 = 8388608 bytes of random data,
            // unpaced, whatever file was asked for.
            stream(ex, 8L << 20, false);
        } else if (path.endsWith("upload.php") || (path.endsWith("/") && !path.startsWith("/wmg/") && "POST".equals(ex.getRequestMethod()))) {
            long n = 0;
            byte[] buf = new byte[65536];
            InputStream in = ex.getRequestBody();
            long t0 = System.nanoTime();
            for (int r; (r = in.read(buf)) > 0; pace(t0, n)) n += r;
            synchronized (this) { uploadedBytes += n; }
            text(ex, "size=" + n);
        } else {
            return false;
        }
        return true;
    }

    private synchronized JSONObject location() {
        JSONObject loc = new JSONObject();
        loc.put("lat", "31.2200");   // the app's own fallback position
        loc.put("lon", "121.4800");
        loc.put("isp", "Local network");
        loc.put("country", "Local");
        loc.put("threadcount", "2");
        if (settings.get("location") instanceof JSONObject) loc.putAll((JSONObject) settings.get("location"));
        return loc;
    }

    /**
     * Speed-test bodies move at about 8 MB/s a connection, as on a fast real link: the app's speed
     * counters are ints sized for network speeds, which loopback speeds overflow.
     */
    private static void pace(long startNanos, long bytes) {
        long ahead = bytes / 8192 - (System.nanoTime() - startNanos) / 1000000;
        if (ahead > 0) try { Thread.sleep(ahead); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    private void stream(HttpExchange ex, long size, boolean paced) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, size);
        byte[] buf = new byte[65536];
        new Random(size).nextBytes(buf);
        OutputStream out = ex.getResponseBody();
        long t0 = System.nanoTime();
        try {
            for (long left = size; left > 0; left -= buf.length) {
                out.write(buf, 0, (int) Math.min(buf.length, left));
                if (paced) pace(t0, size - left + buf.length);
            }
        } catch (IOException closedByClient) {
            // the app stops downloads when its time is up
        }
        ex.close();
    }

    // ---------------------------------------------------------------- routing

    private Object route(HttpExchange ex, String p, Map<String, String> q, byte[] bytes) throws Exception {
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(bytes, StandardCharsets.UTF_8);
        if (p.startsWith("_admin/")) return admin(ex.getRequestMethod(), p.substring(7), body);
        if (p.startsWith("service/api/") || p.startsWith("sso/")) return cloud(p, q, body);
        if (p.endsWith("ip/ip2addr")) return ipLocation(q.get("ip"));
        if (ctype.startsWith("multipart/form-data")) return upload(p, multipart(bytes, ctype));
        JSONObject d;
        if (ctype.startsWith("application/x-www-form-urlencoded")) {
            d = open(query(body).get("param"));
        } else {
            d = open(body);
        }
        if (p.startsWith("wmg/cooperation/") || p.startsWith("wmg/report/")) return cooperation(p.substring(p.indexOf('/', 4) + 1), d, q);
        if (p.startsWith("wmg/download/")) return wis(p.substring(13), d);
        if (p.startsWith("wmg/api/")) return oui(p.substring(8), q);
        return portal(p, d, q, body);
    }

    private Object admin(String method, String key, String body) {
        if ("records".equals(key)) return records;
        if ("POST".equals(method)) {
            Object v;
            try {
                v = JSON.parse(body);
            } catch (Exception e) {
                v = body;
            }
            settings.put(key, v == null ? body : v);
            return ok();
        }
        return settings.containsKey(key) ? settings.get(key) : fail(1, "not set");
    }

    // ---------------------------------------------------------------- portal: accounts, update, notices, uploads

    private Object portal(String p, JSONObject d, Map<String, String> q, String body) throws Exception {
        switch (p) {
            case "wmg/user2/loginAn": {
                JSONObject u = users.get(d.getString("username"));
                if (u == null || !u.getString("password").equals(plain(d.getString("password")))) {
                    return fail(1, "username or password incorrect");
                }
                u.put("loggedIn", true);
                JSONObject r = ok();
                r.put("user_source", "wifimg");
                r.put("userName", u.getString("username"));
                return r;
            }
            case "wmg/user/loginAn":     // device without account
            case "wmg/user2/exitAn": {
                JSONObject u = users.get(d.getString("username"));
                if (u != null && p.endsWith("exitAn")) u.put("loggedIn", false);
                return record(p, d);
            }
            case "wmg/user2/registerAn": {
                String name = d.getString("username");
                if (name == null || name.isEmpty()) return fail(1, "username is empty");
                if (users.containsKey(name)) return fail(1, "username already exists");
                JSONObject u = new JSONObject();
                u.put("id", String.valueOf(nextId++));
                u.put("username", name);
                u.put("password", plain(d.getString("password")));
                u.put("phone", d.getString("phone"));
                u.put("mail", d.getString("mail"));
                u.put("nickName", d.getString("nickName"));
                u.put("registerTime", now());
                users.put(name, u);
                return ok();
            }
            case "wmg/user/updatePwdAn": {
                JSONObject u = users.get(d.getString("username"));
                if (u == null || !u.getString("password").equals(plain(d.getString("oldPassword")))) {
                    return fail(1, "old password incorrect");
                }
                u.put("password", plain(d.getString("newPassword")));
                return ok();
            }
            case "register/getCodeValidate":     // "4" number taken, "1" code sent
                return byPhone(q.get("phoneNumber")) != null ? "\"4\"" : "\"" + sendCode(q.get("phoneNumber")) + "\"";
            case "register/sendCode":            // login by phone: the number must belong to a user
                return byPhone(q.get("phoneNumber")) == null ? "\"4\"" : "\"" + sendCode(q.get("phoneNumber")) + "\"";
            case "register/phoneCodeValidate":
                return String.valueOf(codeOk(q.get("code")));
            case "register/getCodeValidateForgot": {
                JSONObject u = byPhone(q.get("phoneNumber"));
                if (u == null) return fail(1, "phone number is not registered");
                sendCode(q.get("phoneNumber"));
                return fail(0, u.getString("username"));
            }
            case "register/phoneCodeValidateForgot": {
                JSONObject u = users.get(plain(d.getString("username")));
                if (!codeOk(q.get("code")) || u == null) return fail(1, "verification code incorrect");
                u.put("password", plain(d.getString("newPassword")));
                return ok();
            }
            case "wmg/user2/loginByPhoneAndCode": {
                JSONObject u = byPhone(d.getString("phone"));
                if (u == null || !String.valueOf(d.getString("code")).equals(codes.get(d.getString("phone")))) {
                    return fail(1, "verification code incorrect");
                }
                JSONObject r = ok();
                r.put("userName", u.getString("username"));
                return r;
            }
            case "login/forgotpasswordApp": {
                String mail = d.getString("email") != null ? d.getString("email") : q.get("email");
                for (JSONObject u : users.values()) {
                    if (mail != null && (mail.equals(u.getString("mail")) || mail.equals(u.getString("username")))) {
                        record(p, d);
                        // No mail goes out here; a matching account is only kept as a record
                        // before the reply.
                        return fail(0, "邮件已发送，请尽快登录邮箱查看");
                    }
                }
                return fail(0, "账号不存在");
            }
            case "wmg/user/getLatestAppAn":
            case "wmg/user/getLatestBetaAppAn": {
                Object latest = settings.get(p.contains("Beta") ? "latestBetaApp" : "latestApp");
                if (!(latest instanceof JSONObject)) return fail(1, "no release");
                JSONObject r = ok();
                r.putAll((JSONObject) latest);
                return r;
            }
            case "wmg/user2/getNormalNotificationAn":
            case "wmg/user2/getCooperationNotification": {
                Object list = settings.get(p.contains("Cooperation") ? "cooperationNotices" : "notices");
                JSONObject r = ok();
                r.put("notificationList", list instanceof JSONArray ? list : new JSONArray());
                return r;
            }
            case "wmg/user/addFeedBackAn":
            case "wmg/app/dealerApply/add":
                return d.isEmpty() ? fail(1, "empty request") : record(p, d);
            case "wmg/cubetest/postCubeTestResult2":
                return d.isEmpty() ? fail(1, "result cannot be decoded") : record(p, d);
            case "wmg/app/dealers/getLocale": {
                Set<String> locales = new LinkedHashSet<>();
                for (JSONObject dealer : list("dealers")) if (dealer.getString("locale") != null) locales.add(dealer.getString("locale"));
                JSONObject r = ok();
                r.put("locale", locales);
                return r;
            }
            case "wmg/app/dealers/get":
                return dealers(d);
            case "wmg/discover/getDiscoverAn": {   // Discover articles {title, picUrl, url}, set through /_admin/discover
                JSONObject r = ok();
                r.put("discoverList", list("discover"));
                return r;
            }
            case "wmg/qrcode/existingProjects":
            case "wmg/qrcode/existingAcIPs":
            case "wmg/qrcode/existingBuildings": {
                String field = p.endsWith("Projects") ? "projectName" : p.endsWith("AcIPs") ? "acip" : "building";
                Set<String> values = new LinkedHashSet<>();
                for (JSONObject r : qrcode(d)) if (r.getString(field) != null) values.add(r.getString(field));
                JSONObject r = ok();
                r.put(p.endsWith("Projects") ? "projects" : p.endsWith("AcIPs") ? "acIPs" : "buildings", values);
                return r;
            }
            case "wmg/qrcode/download/config":
            case "wmg/qrcode/download/merger": {
                JSONObject f = open(q.get("param"));
                StringBuilder sb = new StringBuilder();
                Object building = f.get("building");
                for (JSONObject r : qrcode(f)) {
                    String acip = f.getString("acip");
                    if (acip != null && !("none".equals(acip) ? r.getString("acip") == null : acip.equals(r.getString("acip")))) continue;
                    if (building != null && !(building instanceof JSONArray ? ((JSONArray) building).contains(r.getString("building"))
                            : building.equals(r.getString("building")))) continue;
                    if (p.endsWith("config")) {
                        sb.append(r.getString("config")).append("\r\n");
                    } else {
                        sb.append(r.getString("building")).append('\t').append(r.getString("acip")).append('\t')
                                .append(r.getString("name")).append('\t').append(r.getString("mac")).append("\r\n");
                    }
                }
                return sb.toString().getBytes(StandardCharsets.UTF_8);
            }
            default:
                return null;
        }
    }

    private Object upload(String p, Map<String, String> parts) {
        if (!p.equals("wmg/user/uploaderror") && !p.equals("wmg/qrcode/uploadwangyou")) return null;
        if (parts.get("file") == null) return fail(1, "no file");
        JSONObject r = record(p, new JSONObject(new LinkedHashMap<String, Object>(parts)));
        if (p.endsWith("uploadwangyou")) {   // the uploaded project now lists for its user
            JSONObject qr = new JSONObject();
            qr.put("username", parts.get("userName"));
            qr.put("projectName", parts.get("projectname"));
            qr.put("uploaded", true);
            qrcodeRecords().add(qr);
        }
        return r;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) if (phone != null && phone.equals(u.getString("phone"))) return u;
        return null;
    }

    private String sendCode(String to) {
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        codes.put(to, code);
        // Unlike the real services, no text message or mail is sent: the six-digit code is only
        // printed here and kept in codes, where code() lets a test read it.
        System.out.println("local server: code for " + to + " is " + code);
        return "1";
    }

    /** "code/phone" as the register screens send it. */
    private boolean codeOk(String codeAndPhone) {
        if (codeAndPhone == null || codeAndPhone.indexOf('/') < 0) return false;
        String[] cp = codeAndPhone.split("/", 2);
        return cp[0].equals(codes.get(cp[1]));
    }

    private Object dealers(JSONObject d) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String locale = d.getString("locale"), name = d.getString("nameFilter");
        Double lat = d.getDouble("latitude"), lon = d.getDouble("longitude");
        for (JSONObject dealer : list("dealers")) {
            if (locale != null && !locale.isEmpty() && !locale.equals(dealer.getString("locale"))) continue;
            if (name != null && !String.valueOf(dealer.getString("name")).contains(name)) continue;
            JSONObject o = new JSONObject();
            for (String k : new String[]{"name", "address", "businessManager", "bmTel"}) o.put(k, dealer.get(k));
            if (lat != null && lon != null && dealer.getDouble("latitude") != null && dealer.getDouble("longitude") != null) {
                o.put("distance", km(lat, lon, dealer.getDouble("latitude"), dealer.getDouble("longitude")));
            }
            found.add(o);
        }
        if ("distance".equals(d.getString("sort"))) {
            found.sort((a, b) -> Double.compare(a.getDouble("distance") == null ? Double.MAX_VALUE : a.getDouble("distance"),
                    b.getDouble("distance") == null ? Double.MAX_VALUE : b.getDouble("distance")));
        }
        int page = Math.max(1, d.getIntValue("page")), length = d.getIntValue("length") > 0 ? d.getIntValue("length") : 10;
        List<JSONObject> slice = found.subList(Math.min(found.size(), (page - 1) * length), Math.min(found.size(), page * length));
        JSONObject pg = new JSONObject();
        pg.put("current", page);
        pg.put("length", length);
        pg.put("total", (found.size() + length - 1) / length);
        JSONObject r = ok();
        r.put("dealers", aes(JSON.toJSONString(slice)));
        r.put("page", pg);
        return r;
    }

    private List<JSONObject> qrcode(JSONObject d) {
        List<JSONObject> out = new ArrayList<>();
        String user = d.getString("username"), project = d.getString("projectName");
        for (JSONObject r : qrcodeRecords()) {
            if (user != null && !user.equals(r.getString("username"))) continue;
            if (project != null && !project.equals(r.getString("projectName"))) continue;
            if (project != null && Boolean.TRUE.equals(r.getBoolean("uploaded"))) continue;
            out.add(r);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> qrcodeRecords() {
        if (!(settings.get("qrcode") instanceof JSONArray)) settings.put("qrcode", new JSONArray());
        return (List<JSONObject>) (List<?>) settings.get("qrcode");
    }

    // ---------------------------------------------------------------- OUI files

    private Object oui(String p, Map<String, String> q) throws Exception {
        String file = p.contains("Wireless") ? "ouiWireless" : "ouiOther";
        String text = settings.get(file) == null ? "" : settings.get(file).toString();
        if (p.startsWith("needDownload")) {
            JSONObject r = new JSONObject();
            r.put("status_code", 0);
            r.put("status_msg", !text.isEmpty() && !md5(text).equalsIgnoreCase(String.valueOf(q.get("md5"))));
            return r;
        }
        return p.startsWith("download/") ? text.getBytes(StandardCharsets.UTF_8) : null;
    }

    // ---------------------------------------------------------------- cloud sign-in (replies use code/msg)

    private Object cloud(String p, Map<String, String> q, String body) {
        JSONObject d = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        String[] seg = p.split("/");
        if (p.equals("sso/wrappedlogin")) {
            JSONObject a = accounts.get(q.get("account"));
            return a != null && a.getString("password").equals(d.getString("password")) ? msg(0, "success") : msg(1, "username or password incorrect");
        }
        if (p.startsWith("service/api/internationalRegister/email/signup/")) {
            sendCode(seg[seg.length - 1]);
            return msg(0, "verification code sent");
        }
        if (p.equals("service/api/internationalRegister/tenant/signUp")) {
            String account = d.getString("account");
            if (account == null || !String.valueOf(d.getString("valCode")).equals(codes.get(d.getString("email")))) {
                return msg(1, "verification code incorrect");
            }
            JSONObject a = accounts.get(account);
            if (a != null) {
                if (!a.getString("password").equals(d.getString("password"))) return msg(1, "account already exists");
                JSONObject r = msg(1060, "account exists in SSO");
                r.put("account", a);
                return r;
            }
            a = new JSONObject();
            a.put("account", account);
            a.put("email", d.getString("email"));
            a.put("password", d.getString("password"));
            a.put("address", d.getString("address"));
            a.put("permitModifyAccount", "false");
            a.put("needAddInfo", "false");
            a.put("language", "en");
            a.put("guide", "false");
            accounts.put(account, a);
            return msg(0, "success");
        }
        if (p.startsWith("service/api/signup/sso/") && p.endsWith("/register")) {
            JSONObject a = accounts.get(d.getString("account"));
            if (a == null || !a.getString("password").equals(d.getString("password"))) return msg(1, "account not found");
            a.put("sso", seg[4]);
            return msg(0, "success");
        }
        if (p.equals("service/api/intlSso/register/tenant/signUp")) {
            JSONObject a = d.getJSONObject("account") == null ? null : accounts.get(d.getJSONObject("account").getString("account"));
            return a == null ? msg(1, "account not found") : msg(0, "success");
        }
        if (p.startsWith("service/api/internationalRegister/email/pwd/")) {
            String mail = seg[seg.length - 1];
            if (accountByMail(mail) == null) return msg(1, "account does not exist");
            sendCode(mail);
            return msg(0, "verification code sent");
        }
        if (p.equals("service/api/password/rest/email")) {
            JSONObject a = accountByMail(d.getString("email"));
            if (a == null || !String.valueOf(d.getString("captcha")).equals(codes.get(d.getString("email")))) {
                return msg(1, "verification code incorrect");
            }
            a.put("password", d.getString("password"));
            return msg(0, "success");
        }
        return null;
    }

    private JSONObject accountByMail(String mail) {
        for (JSONObject a : accounts.values()) if (mail != null && mail.equals(a.getString("email"))) return a;
        return null;
    }

    // ---------------------------------------------------------------- IP location (trace route)

    private Object ipLocation(String ip) {
        JSONObject r = new JSONObject();
        InetAddress a;
        try {
            // Unlike the IP-location service it imitates, no geolocation is done: the address
            // class (loopback, site-local, link-local or other) gives the area, and any other
            // address gets the ISP from location() as its location.
            if (ip == null || !ip.matches("[0-9.]+|[0-9a-fA-F:]+")) throw new IllegalArgumentException();
            a = InetAddress.getByName(ip);
        } catch (Exception e) {
            r.put("error_code", 201);
            r.put("reason", "invalid ip");
            return r;
        }
        JSONObject res = new JSONObject();
        res.put("area", a.isLoopbackAddress() ? "Loopback" : a.isSiteLocalAddress() ? "LAN"
                : a.isLinkLocalAddress() ? "Link-local" : "Internet");
        res.put("location", a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isLinkLocalAddress()
                ? "Private address" : location().getString("isp"));
        r.put("error_code", 0);
        r.put("reason", "success");
        r.put("result", res);
        return r;
    }

    // ---------------------------------------------------------------- WIS sync

    private Object wis(String action, JSONObject d) throws Exception {
        JSONObject r = ok();
        if (action.equals("getUserInfoByUsername")) {
            JSONObject u = users.get(d.getString("username"));
            if (u == null) return fail(1, "user not found");
            JSONObject info = new JSONObject();
            info.put("id", u.getString("id"));
            info.put("username", u.getString("username"));
            info.put("mail", u.getString("mail"));
            info.put("telPhone", u.getString("phone"));
            info.put("registerTime", u.getString("registerTime"));
            info.put("realName", u.getString("nickName"));
            info.put("projectNum", String.valueOf(wisProjects(u.getString("id")).size()));
            r.put("userInfo", seal(info.toJSONString()));
            return r;
        }
        JSONObject u = users.get(d.getString("username"));
        String userId = u == null ? "" : u.getString("id");
        Set<String> projectIds = wisProjects(userId);
        switch (action) {
            case "getProjectListByUsername":
                return sealed(r, "projectList", wisList("projectList", "id", projectIds));
            case "getUserProjectRoleByUsername":
                return sealed(r, "roleList", wisList("roleList", "user_id", new LinkedHashSet<>(Arrays.asList(userId))));
            case "getProjectAcInfoByUsername":
                return sealed(r, "acInfoList", wisList("acInfoList", "project_id", projectIds));
            case "getProjectAcMacByUsername": {
                // the project-AC links (id, project_id, ac_mac, ac_name, start_time, end_time, status), each with
                // the number of APs and BSSIDs of its AC
                JSONArray macs = new JSONArray();
                Set<String> seen = new LinkedHashSet<>();
                for (JSONObject ac : wisList("acMacList", "project_id", projectIds)) {
                    if (!seen.add(ac.getString("ac_mac"))) continue;
                    Set<String> one = new LinkedHashSet<>(Arrays.asList(ac.getString("ac_mac")));
                    JSONObject m = new JSONObject(new LinkedHashMap<>(ac));
                    m.put("apNum", wisList("apList", "ac_mac", one).size());
                    m.put("bssidNum", wisList("bssidList", "ac_mac", one).size());
                    macs.add(m);
                }
                return sealed(r, "acMacList", macs);
            }
            case "getApByAcMac":
            case "getBssidByAcMac": {
                String key = action.startsWith("getAp") ? "apList" : "bssidList";
                List<JSONObject> all = wisList(key, "ac_mac", new LinkedHashSet<>(Arrays.asList(d.getString("acMac"))));
                int size = d.getIntValue("pageSize") > 0 ? d.getIntValue("pageSize") : all.size() + 1;
                int from = Math.min(all.size(), Math.max(0, d.getIntValue("pageIndex")) * size);   // pages count from 0
                JSONObject page = new JSONObject();
                page.put("data", all.subList(from, Math.min(all.size(), from + size)));
                return sealed(r, key, page);
            }
            default:
                return null;
        }
    }

    private Set<String> wisProjects(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject role : wisList("roleList", "user_id", new LinkedHashSet<>(Arrays.asList(userId)))) ids.add(role.getString("project_id"));
        return ids;
    }

    private List<JSONObject> wisList(String key, String field, Set<String> values) {
        List<JSONObject> out = new ArrayList<>();
        Object wis = settings.get("wis");
        JSONArray all = wis instanceof JSONObject ? ((JSONObject) wis).getJSONArray(key) : null;
        if (all != null) for (int i = 0; i < all.size(); i++) if (values.contains(all.getJSONObject(i).getString(field))) out.add(all.getJSONObject(i));
        return out;
    }

    // ---------------------------------------------------------------- cooperation projects and reports

    private Object cooperation(String a, JSONObject d, Map<String, String> q) throws Exception {
        JSONObject r = ok();
        String user = d.getString("userName");
        JSONObject pr = d.getString("projectId") != null ? project("projectId", d.getString("projectId"))
                : d.getString("projectName") != null ? project("projectName", d.getString("projectName")) : null;
        switch (a) {
            case "projectNotExists":
                return pr == null ? r : fail(1, "project name already exists");
            case "newCreateProject": {
                if (pr != null) return fail(1, "project name already exists");
                if (d.getString("projectName") == null || user == null) return fail(1, "project name is empty");
                pr = new JSONObject();
                pr.put("projectId", String.valueOf(nextId++));
                pr.put("projectName", d.getString("projectName"));
                pr.put("industry", d.getString("industry") == null ? "" : d.getString("industry"));
                pr.put("startTime", String.valueOf(System.currentTimeMillis()));   // epoch ms, as the project list parses it
                pr.put("owner", user);
                pr.put("members", new JSONArray());
                pr.put("projectKey", Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36));
                pr.put("customEnable", "0");
                pr.put("round", 1);
                projects.add(pr);
                return r;
            }
            case "checkProjectKey": {
                JSONObject byKey = project("projectKey", d.getString("projectKey"));
                if (byKey == null) return fail(1, "project key incorrect");
                if (byKey.getString("owner").equals(user)) return fail(3, "this is your own project");
                if (byKey.getJSONArray("members").contains(user)) return fail(2, "already joined");
                byKey.getJSONArray("members").add(user);
                return r;
            }
            case "getMyProjects": {
                JSONArray list = new JSONArray();
                for (JSONObject p : projects) {
                    if (!p.getString("owner").equals(user) && !p.getJSONArray("members").contains(user)) continue;
                    JSONObject o = new JSONObject();
                    for (String k : new String[]{"projectId", "projectName", "industry", "startTime"}) o.put(k, p.get(k));
                    o.putAll(stat(p));
                    o.remove("failLocationList");
                    list.add(o);
                }
                return sealed(r, "projects", list);
            }
        }
        if (pr == null && !a.equals("deleteTestResult")) return fail(1, "project not found");
        String pid = pr == null ? null : pr.getString("projectId");
        switch (a) {
            case "deleteProject":
                if (pr.getString("owner").equals(user)) {
                    projects.remove(pr);
                    removeWhere(rooms, "projectId", pid);
                    removeWhere(locations, "projectId", pid);
                    removeWhere(tests, "projectId", pid);
                } else {
                    pr.getJSONArray("members").remove(user);
                }
                return r;
            case "getProjectKey":
                return sealed(r, "projectKey", pr.getString("projectKey"));
            case "createRoomList": {
                int start = d.getIntValue("start"), end = d.getIntValue("end"), nums = d.getIntValue("nums");
                for (int n = start; n <= end; n++) {
                    if (n % 100 >= 1 && n % 100 <= nums) addRoom(pid, d.getString("roomName") + n, d, user);
                }
                return r;
            }
            case "createRoom":
                if (room(pid, d.getString("roomName")) != null) return fail(1, "room already exists");
                addRoom(pid, d.getString("roomName"), d, user);
                return r;
            case "createLocation": {
                if (room(pid, d.getString("roomName")) == null) return fail(1, "room not found");
                if (location(pid, d.getString("roomName"), d.getString("locationName")) != null) return fail(1, "location already exists");
                JSONObject l = new JSONObject();
                l.put("projectId", pid);
                l.put("roomName", d.getString("roomName"));
                l.put("locationName", d.getString("locationName"));
                l.put("locationId", String.valueOf(nextId++));
                locations.add(l);
                return r;
            }
            case "getRoomList":
            case "getRoomListInAClass":
                return sealed(r, "rooms", roomRows(pr, d.getString("className")));
            case "getLocList": {
                JSONArray locs = new JSONArray();
                for (JSONObject l : locations) if (l.getString("projectId").equals(pid) && l.getString("roomName").equals(d.getString("roomName"))) locs.add(l);
                return sealed(r, "locs", locs);
            }
            case "editRoomName": {
                JSONObject room = room(pid, d.getString("oldRoomName"));
                if (room == null) return fail(1, "room not found");
                if (room(pid, d.getString("newRoomName")) != null) return fail(1, "room already exists");
                room.put("roomName", d.getString("newRoomName"));
                room.put("className", d.getString("newClassName"));
                for (JSONObject l : locations) if (l.getString("projectId").equals(pid) && l.getString("roomName").equals(d.getString("oldRoomName"))) l.put("roomName", d.getString("newRoomName"));
                return r;
            }
            case "editLocName": {
                JSONObject l = location(pid, d.getString("roomName"), d.getString("oldLocName"));
                if (l == null) return fail(1, "location not found");
                l.put("locationName", d.getString("newLocName"));
                return r;
            }
            case "deleteRoom": {
                JSONObject room = room(pid, d.getString("roomName"));
                if (room == null) return fail(1, "room not found");
                rooms.remove(room);
                for (Iterator<JSONObject> it = locations.iterator(); it.hasNext(); ) {
                    JSONObject l = it.next();
                    if (l.getString("projectId").equals(pid) && l.getString("roomName").equals(d.getString("roomName"))) {
                        removeWhere(tests, "locationId", l.getString("locationId"));
                        it.remove();
                    }
                }
                return r;
            }
            case "deleteLoc": {
                JSONObject l = location(pid, d.getString("roomName"), d.getString("locName"));
                if (l == null) return fail(1, "location not found");
                locations.remove(l);
                removeWhere(tests, "locationId", l.getString("locationId"));
                return r;
            }
            case "deleteTestResult":
                return removeWhere(tests, "testId", d.getString("testId")) ? r : fail(1, "test result not found");
            case "postCooTestResult": {
                if (d.getString("locationId") == null || !locationIds(pid).contains(d.getString("locationId"))) return fail(1, "location not found");
                JSONObject t = new JSONObject();
                t.put("testId", String.valueOf(nextId++));
                t.put("projectId", pid);
                t.put("locationId", d.getString("locationId"));
                t.put("round", pr.getIntValue("round"));
                t.put("testTime", String.valueOf(System.currentTimeMillis()));
                t.put("detail", judge(d, modes(pr).getJSONObject("1".equals(pr.getString("customEnable")) ? 1 : 0)));
                t.put("overall", PASS.equals(t.getJSONObject("detail").getString("verdict")) ? PASS : FAIL);
                tests.add(t);
                return r;
            }
            case "getTestResult": {
                JSONArray list = new JSONArray();
                for (JSONObject t : tests) {
                    if (!t.getString("projectId").equals(pid) || !t.getString("locationId").equals(d.getString("locationId"))) continue;
                    JSONObject o = new JSONObject();
                    for (String k : new String[]{"overall", "testTime", "testId"}) o.put(k, t.get(k));
                    list.add(o);
                }
                return sealed(r, "test", list);
            }
            case "getLocationTestResult": {
                for (JSONObject t : tests) {
                    if (!t.getString("testId").equals(d.getString("testId"))) continue;
                    JSONObject detail = (JSONObject) t.getJSONObject("detail").clone();
                    detail.remove("verdict");
                    return sealed(r, "detail_result", detail);
                }
                return fail(1, "test result not found");
            }
            case "getStatInfo": {   // the owner manages the project (reports, new rounds)
                JSONObject s = stat(pr);
                s.put("isAdmin", pr.getString("owner").equals(user) ? 1 : 0);
                return sealed(r, "statInfo", s);
            }
            case "startNewRound":
                pr.put("round", pr.getIntValue("round") + 1);
                return r;
            case "getLatestRound":
                r.put("round", pr.getIntValue("round"));
                return r;
            case "getModes":
                r.put("customEnable", pr.getString("customEnable"));
                return sealed(r, "modes", modes(pr));
            case "customModeEnable":
                pr.put("customEnable", "1".equals(d.getString("customEnable")) ? "1" : "0");
                return r;
            case "modifyCustomMode": {
                JSONObject mode = new JSONObject();
                for (String k : new String[]{"modeName", "modeIntro", "rssi", "ping", "web", "speed", "freq", "assoc"}) mode.put(k, d.get(k));
                modes(pr).set(1, mode);
                return r;
            }
            case "getProjectTestRound": {   // first entry stands for the latest round
                JSONArray rounds = new JSONArray();
                rounds.add("latest");
                for (int i = 1; i <= pr.getIntValue("round"); i++) rounds.add(String.valueOf(i));
                r.put("status_msg", rounds);
                return r;
            }
            case "generateCooReport": {
                String round = d.getString("round") == null || d.getString("round").isEmpty() ? String.valueOf(pr.getIntValue("round")) : d.getString("round");
                StringBuilder sb = new StringBuilder("room,location,overall,testTime\r\n");
                for (JSONObject row : roomRows(pr, null)) {
                    JSONObject t = latest(row.getString("locationId"), Integer.parseInt(round));
                    if (t != null) sb.append(row.getString("roomName")).append(',').append(row.getString("locationName")).append(',')
                            .append(t.getString("overall").trim()).append(',').append(t.getString("testTime")).append("\r\n");
                }
                String file = pid + "-round" + round + "-" + System.currentTimeMillis() + ".csv";
                reports.put(file, sb.toString());
                return fail(0, file);
            }
            case "downloadCooReport":
                return reports.containsKey(q.get("fullfileName")) ? reports.get(q.get("fullfileName")).getBytes(StandardCharsets.UTF_8) : null;
            default:
                return null;
        }
    }

    private JSONObject project(String field, String value) {
        for (JSONObject p : projects) if (value != null && value.equals(p.getString(field))) return p;
        return null;
    }

    private JSONObject room(String pid, String name) {
        for (JSONObject r : rooms) if (r.getString("projectId").equals(pid) && r.getString("roomName").equals(name)) return r;
        return null;
    }

    private JSONObject location(String pid, String room, String name) {
        for (JSONObject l : locations) {
            if (l.getString("projectId").equals(pid) && l.getString("roomName").equals(room) && l.getString("locationName").equals(name)) return l;
        }
        return null;
    }

    private Set<String> locationIds(String pid) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject l : locations) if (l.getString("projectId").equals(pid)) ids.add(l.getString("locationId"));
        return ids;
    }

    private void addRoom(String pid, String name, JSONObject d, String user) {
        JSONObject room = new JSONObject();
        room.put("projectId", pid);
        room.put("roomName", name);
        room.put("className", d.getString("className"));
        room.put("mode", d.getString("mode"));
        room.put("createUserId", user);
        room.put("createTime", now());
        rooms.add(room);
    }

    /** One row per location, and a "@@@" row for a room without any. */
    private List<JSONObject> roomRows(JSONObject pr, String className) {
        List<JSONObject> rows = new ArrayList<>();
        int round = pr.getIntValue("round");
        for (JSONObject room : rooms) {
            if (!room.getString("projectId").equals(pr.getString("projectId"))) continue;
            if (className != null && !className.equals(room.getString("className"))) continue;
            boolean any = false;
            for (JSONObject l : locations) {
                if (!l.getString("projectId").equals(pr.getString("projectId")) || !l.getString("roomName").equals(room.getString("roomName"))) continue;
                JSONObject t = latest(l.getString("locationId"), round);
                rows.add(row(room, l.getString("locationName"), l.getString("locationId"), t == null ? "" : t.getString("overall"), t == null ? "" : t.getString("testTime")));
                any = true;
            }
            if (!any) rows.add(row(room, "@@@", "", "", ""));
        }
        return rows;
    }

    private JSONObject row(JSONObject room, String loc, String locId, String overall, String testTime) {
        JSONObject o = new JSONObject();
        o.put("projectId", room.getString("projectId"));
        o.put("roomName", room.getString("roomName"));
        o.put("createUserId", room.getString("createUserId"));
        o.put("industry", room.getString("mode"));
        o.put("createTime", room.getString("createTime"));
        o.put("locationName", loc);
        o.put("locationId", locId);
        o.put("overall", overall);
        o.put("testTime", testTime);
        return o;
    }

    private JSONObject latest(String locationId, int round) {
        JSONObject last = null;
        for (JSONObject t : tests) if (t.getString("locationId").equals(locationId) && t.getIntValue("round") == round) last = t;
        return last;
    }

    private JSONObject stat(JSONObject pr) {
        int roomTotal = 0, total = 0, tested = 0, ok = 0;
        JSONArray failed = new JSONArray();
        Set<String> roomNames = new LinkedHashSet<>();
        for (JSONObject row : roomRows(pr, null)) {
            roomNames.add(row.getString("roomName"));
            if ("@@@".equals(row.getString("locationName"))) continue;
            total++;
            if (row.getString("overall").isEmpty()) continue;
            tested++;
            if (PASS.equals(row.getString("overall"))) {
                ok++;
            } else {
                JSONObject f = new JSONObject();
                f.put("roomName", row.getString("roomName"));
                f.put("locationName", row.getString("locationName"));
                failed.add(f);
            }
        }
        roomTotal = roomNames.size();
        JSONObject s = new JSONObject();
        s.put("roomTotal", roomTotal);
        s.put("locationTotal", total);
        s.put("testedLocationNum", tested);
        s.put("okLocationNum", ok);
        s.put("failLocationList", failed);
        return s;
    }

    /** [standard mode, custom mode]; the custom one starts as a copy until modifyCustomMode sets it. */
    private JSONArray modes(JSONObject pr) {
        if (pr.getJSONArray("modes") == null) {
            JSONObject std = JSON.parseObject("{\"modeName\":\"Standard mode\",\"modeIntro\":\"Default thresholds\","
                    + "\"rssi\":{\"thr\":-70},\"ping\":{\"bytes\":64,\"pkts\":5,\"thr\":80,\"loss\":3,\"addr\":[{\"ip\":\"gateway\"},{\"ip\":\"dns\"}]},"
                    + "\"web\":{\"thr\":6000,\"timeout\":15000,\"addr\":[]},\"speed\":{\"downThr\":3072,\"upThr\":384,\"appDownload\":false},"
                    + "\"freq\":{\"same\":5,\"sameRssi\":-50,\"neib\":10,\"neibRssi\":-55},\"assoc\":{\"times\":2,\"timeout\":7000,\"thr\":5000}}");
            JSONArray modes = new JSONArray();
            modes.add(std);
            modes.add(std.clone());
            pr.put("modes", modes);
        }
        return pr.getJSONArray("modes");
    }

    /** Judges a posted result against the project's mode: {overall, subjects[{subject, content, overall}], verdict}. */
    private JSONObject judge(JSONObject t, JSONObject mode) {
        JSONArray subjects = new JSONArray();
        boolean all = true;
        JSONObject ping = t.getJSONObject("pingResult") == null ? new JSONObject() : t.getJSONObject("pingResult");
        String[][] info = {{"信道", t.getString("channel")}, {"加密", String.valueOf(t.getBoolean("isEncrypt"))}, {"SSID", t.getString("ssid")},
                {"AP厂商", t.getString("apType")}, {"终端型号", t.getString("deviceType")}, {"终端MAC", t.getString("staMac")},
                {"BSSID", t.getString("bssid")}, {"外网IP", ping.getString("exIp")}, {"内网IP", ping.getString("inIp")},
                {"DNS", ping.getString("dns")}, {"网络运营商", ping.getString("isp")}};
        for (String[] s : info) subjects.add(subject(s[0], s[1], ""));
        double rssi = average(t, "rssiResult", "rssi");
        if (!Double.isNaN(rssi)) {
            boolean ok = rssi >= mode.getJSONObject("rssi").getDoubleValue("thr");
            all &= ok;
            subjects.add(subject("Signal", Math.round(rssi) + " dBm", ok ? "Pass" : "Fail"));
        }
        double delay = average(t, "pingResult", "avg"), loss = average(t, "pingResult", "lossPercent");
        if (!Double.isNaN(delay)) {
            boolean ok = delay <= mode.getJSONObject("ping").getDoubleValue("thr") && !(loss > mode.getJSONObject("ping").getDoubleValue("loss"));
            all &= ok;
            subjects.add(subject("Ping", delay + " ms, loss " + loss + "%", ok ? "Pass" : "Fail"));
        }
        double down = average(t, "speedResult", "download");
        if (!Double.isNaN(down)) {   // Mbit/s against a threshold in kbit/s
            boolean ok = down * 1024 >= mode.getJSONObject("speed").getDoubleValue("downThr");
            all &= ok;
            subjects.add(subject("Speed", down + " Mbps down, " + average(t, "speedResult", "upload") + " Mbps up", ok ? "Pass" : "Fail"));
        }
        double same = average(t, "channelResult", "sameFreq");
        if (!Double.isNaN(same)) {
            boolean ok = same <= mode.getJSONObject("freq").getDoubleValue("same");
            all &= ok;
            subjects.add(subject("Co-channel APs", String.valueOf(Math.round(same)), ok ? "Pass" : "Fail"));
        }
        JSONObject j = new JSONObject();
        j.put("overall", all ? "Pass" : "Fail");
        j.put("subjects", subjects);
        j.put("verdict", all ? PASS : FAIL);
        return j;
    }

    private static JSONObject subject(String subject, String content, String overall) {
        JSONObject s = new JSONObject();
        s.put("subject", subject);
        s.put("content", content == null ? "" : content);
        s.put("overall", overall);
        return s;
    }

    private static double average(JSONObject t, String part, String field) {
        JSONObject o = t.getJSONObject(part);
        JSONArray list = o == null ? null : o.getJSONArray("resultList");
        double sum = 0;
        int n = 0;
        for (int i = 0; list != null && i < list.size(); i++) {
            Double v = list.getJSONObject(i).getDouble(field);
            if (v != null) { sum += v; n++; }
        }
        return n == 0 ? Double.NaN : sum / n;
    }

    private static boolean removeWhere(List<JSONObject> list, String field, String value) {
        boolean any = false;
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) if (value != null && value.equals(it.next().getString(field))) { it.remove(); any = true; }
        return any;
    }

    // ---------------------------------------------------------------- replies and codecs

    private JSONObject record(String path, JSONObject d) {
        JSONObject r = new JSONObject();
        r.put("path", path);
        r.put("time", now());
        r.put("data", d);
        records.add(r);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String key) {
        return settings.get(key) instanceof JSONArray ? (List<JSONObject>) (List<?>) settings.get(key) : new ArrayList<JSONObject>();
    }

    private static JSONObject ok() { return fail(0, "ok"); }

    private static JSONObject fail(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("status_code", code);
        r.put("status_msg", msg);
        return r;
    }

    private static JSONObject msg(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static JSONObject sealed(JSONObject r, String field, Object value) throws Exception {
        r.put(field, seal(JSON.toJSONString(value)));
        return r;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A request body or param: plain JSON, AES(JSON) or AES(compressed JSON); anything else gives {}. */
    static JSONObject open(String s) {
        if (s == null || s.trim().isEmpty()) return new JSONObject();
        s = s.trim();
        try {
            if (!s.startsWith("{")) s = plain(s);
            if (!s.trim().startsWith("{")) s = decompress(s);
            return JSON.parseObject(s);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** An AES field as its text, or the text itself when it is not AES. */
    static String plain(String s) {
        try {
            return aesDecrypt(s);
        } catch (Exception e) {
            return s;
        }
    }

    static String seal(String json) throws Exception { return aes(compress(json)); }

    static String aes(String s) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(s.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String aesDecrypt(String s) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(s);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** utils/Zipper.compressNew: UTF-8 bytes serialized as byte[], one zip entry "0", Base64. */
    static String compress(String s) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bo);
        oos.writeObject(s.getBytes(StandardCharsets.UTF_8));
        oos.close();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipped);
        zip.putNextEntry(new ZipEntry("0"));
        zip.write(bo.toByteArray());
        zip.closeEntry();
        zip.close();
        return Base64.getEncoder().encodeToString(zipped.toByteArray());
    }

    static String decompress(String s) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)));
        zip.getNextEntry();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(readAll(zip))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!byte[].class.getName().equals(desc.getName())) throw new InvalidClassException(desc.getName());
                return super.resolveClass(desc);
            }
        };
        return new String((byte[]) in.readObject(), StandardCharsets.UTF_8);
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** multipart/form-data fields (the file part under "file", its name under "file.filename"). */
    static Map<String, String> multipart(byte[] body, String ctype) {
        Map<String, String> parts = new LinkedHashMap<>();
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String name = m.group(1);
            if (m.find()) parts.put(name + ".filename", m.group(1));
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            parts.put(name, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                q.put(kv, "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }
}
