/*
 * Traces the route to an address by running the system ping command with a rising TTL, then prints
 * each hop with three round-trip times and, under a Chinese locale, a location looked up over
 * HTTP. Each ping runs in an ExecuteTracerouteAsyncTask. Its onPostExecute chooses the next step
 * and starts the next task, so a trace is a chain of tasks that share the activity's fields (ttl,
 * ttlTemp, ipToPingNow, ipToPingNowTimes, traces, sb). After a hop is printed, its location step
 * ends in Handler message 2, which prints the location and starts the next hop; message 1 redraws
 * the text. The traceRun counter and the tracert_over flag make tasks left over from a stopped,
 * replaced or closed trace drop their results. A finished trace can be written to a text file and
 * shared, and a saved file can be reopened from the history.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.version.Property;
import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.SearchAutoAdapter;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.entity.SearchAutoIP;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, so it enables the up arrow and
 * handles the menu itself.
 */
public class TracertDetailActivity extends AppCompatActivity {
    // 聚合数据ip归属地接口 Appkey
    public static final String APPKEY = "YOUR_JUHE_APPKEY";
    public static final String ipurl = "http://apis.juhe.cn/ip/ip2addr";
    /**
     * Set to the LAN label on the main thread or by ExecuteIpLocationAsyncTask on its worker
     * thread, and read by message 2 on the main thread.
     */
    String ip_area;

    String ip_location;
    String ip_reason;
    /** 请求超时 */
    public static final int DEF_CONN_TIMEOUT = 30000;
    /** 读取数据超时 */
    public static final int DEF_READ_TIMEOUT = 30000;
    /** 默认编码 */
    public static final String DEF_CHATSET = "UTF-8";
    public static final String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";

    /**
     * Highest hop number tried. It is also the TTL given to the timing pings sent straight to a
     * hop that has been found.
     */
    private final int MAX_TTL = 30;
    /**
     * Number of timing pings per hop. It is also the most times a hop discovery is repeated when
     * it returns an address already listed.
     */
    private final int MAX_PING_PRE_IP=3;
    protected String TargetUrl;
    private String ipToPing;
    /**
     * Address of the hop being timed; reset to empty when the trace moves to the next TTL.
     */
    private String ipToPingNow;
    /**
     * Timing pings already started for the current hop; 0 means the next result is the discovery
     * ping for ttl.
     */
    private int ipToPingNowTimes;
    /** Re-pings of the current TTL that returned an address already in ipList. */
    private int sameHopRetries;
    private Button btn_tracert;
    private Button btn_tracertstop;
    private TextView tv_tracertres;
    protected boolean first;
    /**
     * Hop addresses already accepted in this run, used to spot a discovery that repeats an earlier
     * hop.
     */
    protected ArrayList<String> ipList;
    private Context mContext;
    /**
     * True while no trace is running; the ping read loop and every task check it and stop acting
     * once it is set.
     */
    public boolean tracert_over=true;
    /**
     * Bumped on each Start. Every task copies it when created and ignores its result once the two
     * differ, so tasks from an earlier run cannot change a new one. It is volatile because the
     * ping loop reads it on a worker thread.
     */
    private volatile int traceRun;
    private ScrollView sv;
    /**
     * Holds the real hop number while ttl is set to MAX_TTL for timing pings; ttl is restored from
     * it before moving on or printing a timeout.
     */
    public int ttlTemp;
    private int ttl = 1;
    /**
     * Wall-clock milliseconds from starting ping to the last output line that names a sender, set
     * in launchPing.
     */
    private float elapsedTime;
    /**
     * Used as a stack: doInBackground pushes one entry per ping and onPostExecute reads and pops
     * the top one.
     */
    private List<TracerouteContainer> traces = new ArrayList<TracerouteContainer>();
    /**
     * The whole trace text on screen, which is also what a share writes to the file.
     */
    private StringBuilder sb;
    /**
     * Controls whether the share item is shown, and keeps message 2 from starting another hop.
     */
    private boolean mIsFinished = false;
    private boolean mIsHistory;

    /**
     * Cleared by any failed lookup and never set back in the shown code, so from then on the
     * activity makes no lookups and prints no locations.
     */
    private boolean ipAsyncTaskSucceed = true;

    /**
     * Markers searched for in the text that ping prints.
     */
    private static final String PING = "PING";
    private static final String TIME_PING = "time=";
    private static final String PARENTHESE_OPEN_PING = "(";
    private static final String PARENTHESE_CLOSE_PING = ")";
    private static final String UNREACHABLE_PING = "100%";
    private static final String FROM_PING = "From";
    private static final String SMALL_FROM_PING = "from";
    private static final String EXCEED_PING = "exceed";
    private ListView mAutoListView;
    private SearchAutoAdapter mSearchAutoAdapter;
    private EditText et_ip;
    private String resultFilePath;
    /**
     * Used both as the name of the preferences file and as the key of the comma-separated history
     * string.
     */
    public static final String SEARCH_HISTORY = "search_history";
    /**
     * Gateway address passed to the suggestion adapter, or the unknown label when Wi-Fi is off.
     */
    private String gateway;
    private LinearLayout tracertlayout;

    //在主线程实例化 Handler，子线程通过它把消息发到主线程更新界面
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows sb and scrolls to its end. Message 2 comes after each hop's location
            // step and is what moves the trace on.
            switch (msg.what) {
                case 1:
                    tv_tracertres.setText(sb);
                    // Posted so the scroll runs after the new text has been laid out.
                    sv.post(new Runnable() {
                        @Override
                        public void run() {
                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    break;
                case 2:
                    // Location text is added only under a Chinese locale and while lookups have
                    // not failed. A LAN hop gets only the LAN label, because no location was
                    // fetched for it.
                    if (ipAsyncTaskSucceed && LanguageUtil.isZh(getApplicationContext())) {
                            if (!ip_area.equals(getString(R.string.lan)))
                                sb.append("\t\t" + ip_area + "\t\t" + ip_location + "\r\n");
                            else sb.append("\t\t" + ip_area + "\r\n");
                    }
                     // ipToPing is the destination resolved from the first ping's header. For any
                     // other hop of an unfinished trace, onPostExecute has already advanced ttl, so
                     // the next hop number is printed and its discovery ping starts.
                     if(!ipToPingNow.equals(ipToPing))
                    {
                        if (!mIsFinished) {
                            sb.append(ttl);
                            new ExecuteTracerouteAsyncTask(MAX_TTL, TargetUrl).execute();
                        }
                     }
                     else sb.append("\r\n"+getString(R.string.track_done)+"\t");
                     mHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracert);

        // No null check here, so the theme must supply an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext=this;

        init_view();

        // Opened from the address screen with "address", or from the history with a saved file.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_history", false)) {
            showHistory(intent.getStringExtra("filename"));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("address"))) {
            et_ip.setText(intent.getStringExtra("address"));
            // performClick runs the same start path as a tap, so an address passed in starts
            // tracing at once.
            btn_tracert.performClick();
        }
    }

    /**
     * Shows a trace saved under /wifim/txt/Tracert/; the share item then sends that file.
     */
    private void showHistory(String fileName) {
        // Marks the text as loaded from a file, so sharing sends that file rather than writing a
        // new one.
        mIsHistory = true;
        resultFilePath = Environment.getExternalStorageDirectory() + "/wifim/txt/Tracert/" + fileName;
        try {
            // Each line gets "\r\n" added back because readLine strips line ends. If a read fails,
            // sb keeps whatever was read before the failure.
            BufferedReader reader = new BufferedReader(new FileReader(resultFilePath));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\r\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        tv_tracertres.setText(sb);
        // Counts as finished so the share item appears for the loaded trace.
        mIsFinished = true;
        invalidateOptionsMenu();
    }

    private void init_view(){
        WifiAdmin mwifiAdmin = new WifiAdmin(mContext);
        // Any Wi-Fi state other than enabled, including enabling, gives the unknown label.
        if (mwifiAdmin.GetWifiManager().getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            gateway = getString(R.string.unknown2);
        } else {
            gateway = ClassPathResource.intToIp(mwifiAdmin.GetWifiManager().getDhcpInfo().gateway);
        }

        sv=(ScrollView)findViewById(R.id.scrollView);

        et_ip=(EditText) findViewById(R.id.et_ip);
        et_ip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //焦点改变后马上让键盘消失
                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_ip.getWindowToken(), 0);

                    // Losing focus hides both the keyboard and the suggestion list.
                    mSearchAutoAdapter.gone();
                }
                else {
                    // Gaining focus shows suggestions for the text already in the field.
                    mSearchAutoAdapter.performFiltering(et_ip.getText().toString());
                }
            }
        });

        mSearchAutoAdapter = new SearchAutoAdapter(mContext, 10, gateway);
        mAutoListView = (ListView) findViewById(R.id.listview_history);
        mAutoListView.setAdapter(mSearchAutoAdapter);
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAutoIP autoip = (SearchAutoIP) mSearchAutoAdapter.getItem(position);
                // Non-header entries hold a label before the colon string, and only the text after
                // the first colon goes into the field.
                if (autoip.gettype() != 0) { //标题栏以外
                    String ip = autoip.getContent();
                    ip = ip.substring(ip.indexOf(getString(R.string.colon)) + 1, ip.length());
                    et_ip.setText(ip);
                    et_ip.setSelection(ip.length());
                } else {
                    et_ip.setText(autoip.getContent());
                    et_ip.setSelection(autoip.getContent().length());
                }
                mSearchAutoAdapter.gone();
            }
        });

        et_ip.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                mSearchAutoAdapter.performFiltering(text);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The list stays hidden until the field gains focus.
        mSearchAutoAdapter.gone();


        btn_tracert=(Button)findViewById(R.id.btn_tracert);
        btn_tracertstop=(Button)findViewById(R.id.btn_tracertstop);
        tv_tracertres=(TextView)findViewById(R.id.tv_tracertres);
        sb = new StringBuilder("");

        btn_tracert.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mIsFinished = false;
                invalidateOptionsMenu();

                WifiAdmin mWifiAdmin=new WifiAdmin(mContext);
                mWifiAdmin.Refresh(mContext);
                //收缩输入面板
                et_ip.clearFocus();

                // The history is saved before the empty check below; saveSearchHistory skips blank
                // input on its own.
                saveSearchHistory();
                mSearchAutoAdapter.initSearchHistory(gateway);
                mSearchAutoAdapter.gone();

                TargetUrl=et_ip.getText().toString();
                if (TextUtils.isEmpty(TargetUrl)) {
                    Toast.makeText(mContext, getString(R.string.input_ip), Toast.LENGTH_SHORT).show();
                    return;
                }
                frame_change(1);
                tracert_over=false;
                // Bumping the counter makes any task still running from an earlier trace drop its
                // result.
                traceRun++;
                mIsHistory = false;
                // Every field the tasks share is reset before the first task starts, because each
                // task reads and updates them.
                ipList=new ArrayList<String>();
                ipToPingNowTimes=0;
                sameHopRetries=0;
                ipToPingNow="";
                first=true;
                ttl = 1;
                ttlTemp=ttl;
                sb.setLength(0);
                // The header with the resolved address is added later by the first launchPing,
                // once ping has printed it.
                sb.append("tracert "+TargetUrl+"\r\n"+"\r\n");
                sb.append(getString(R.string.pass_most)+MAX_TTL+getString(R.string.tracer) + " \r\n");

                new ExecuteTracerouteAsyncTask(MAX_TTL,TargetUrl).execute();
            }
        });
        btn_tracertstop.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //收缩输入面板
                et_ip.clearFocus();
                frame_change(0);
                mIsFinished = true;
                // Setting tracert_over ends the ping read loop and makes each pending task return
                // without acting. With mIsFinished set, the partial trace can be shared.
                tracert_over=true;
                invalidateOptionsMenu();
            }
        });

        tracertlayout=(LinearLayout) findViewById(R.id.tracertact);
        //屏障失去焦点
        tracertlayout.setFocusable(true);
        tracertlayout.setFocusableInTouchMode(true);
        // Returning false leaves the touch to normal handling. Moving focus to the layout takes it
        // from the address field, whose listener then hides the keyboard and the list.
        tracertlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tracertlayout.requestFocus();
                return false;
            }
        });
    }

    /**
     * 1 shows Stop in place of Start; any other value shows Start.
     */
    private void frame_change(int val){
        if(val==1){
            btn_tracert.setVisibility(View.GONE);
            btn_tracertstop.setVisibility(View.VISIBLE);
        }
        else{
            btn_tracert.setVisibility(View.VISIBLE);
            btn_tracertstop.setVisibility(View.GONE);
        }
    }
    private void saveSearchHistory() {
        List<String> history_arr;
        String text_input = et_ip.getText().toString().trim();

        if (text_input.length() < 1) return;

        SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
        String longhistory = sp.getString(SEARCH_HISTORY, "");
        // split drops trailing empty strings, so the final comma adds no entry.
        String[] tmpHistory = longhistory.split(",");
        history_arr = new ArrayList<String>(Arrays.asList(tmpHistory));
        if (history_arr.size() > 0) {
            for (int i = 0; i < history_arr.size(); i++) {
                if (text_input.equals(history_arr.get(i))) {
                    history_arr.remove(i);
                    break;
                }
            }
            history_arr.add(0, text_input);
        }
        if (history_arr.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < history_arr.size(); i++) {
                sb.append(history_arr.get(i) + ",");
            }
            // commit writes at once, so the adapter's initSearchHistory, called right after, can
            // read the new value.
            sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
        } else {
            sp.edit().putString(SEARCH_HISTORY, text_input + ",").commit();
        }
    }

    /**
     * Method to get the IP from Ping
     */
    private String parseIpFromPing(String ping) {
        String ip;
        if (ping.contains(FROM_PING)) {
            ip = ping.substring(ping.indexOf(FROM_PING) + 5);
            if (ip.contains(PARENTHESE_OPEN_PING)) {
                ip = ip.substring(ip.indexOf(PARENTHESE_OPEN_PING) + 1, ip.indexOf(PARENTHESE_CLOSE_PING));
            } else {
                String tmp = ip.substring(0, ip.indexOf("\n"));
                tmp = tmp.contains(":") ? tmp.substring(0, tmp.indexOf(":")) : tmp.substring(0, tmp.indexOf(" "));
                ip = tmp;
            }
        } else {
            ip = ping.substring(ping.indexOf(PARENTHESE_OPEN_PING) + 1, ping.indexOf(PARENTHESE_CLOSE_PING));
        }
        return ip;
    }

    /**
     * The address in parentheses on ping's "PING host (address)" line, or the unknown-address
     * label when the output has no PING line.
     */
    private String parseIpToPingFromPing(String ping) {
        String ip = getString(R.string.unknownIp);
        if (ping.contains(PING)) {
            ip = ping.substring(ping.indexOf(PARENTHESE_OPEN_PING) + 1, ping.indexOf(PARENTHESE_CLOSE_PING));
        }
        return ip;
    }

    /**
     * Method to get the time from a line ping
     */
    private String parseTimeFromPing(String ping) {
        // Takes the text after "time=" up to the next space, so "time=12.3 ms" gives "12.3". It is
        // "0" when there is no time.
        String time;
        if (ping.contains(TIME_PING)) {
            time = ping.substring(ping.indexOf(TIME_PING) + 5);
            time = time.substring(0, time.indexOf(" "));
        } else {
            time = "0";
        }
        return time;
    }
    /**
     * One ping result: the parsed address and a time in milliseconds. Every construction in the
     * shown code passes an empty hostname.
     */
    class TracerouteContainer {
        String ip;
        String hostname;
        float elapsedTime;

        public TracerouteContainer(String hostName, String ipAddr, float time) {
            ip = ipAddr;
            hostname = hostName;
            elapsedTime = time;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getHostname() {
            return hostname;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public float getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(float elapsedTime) {
            this.elapsedTime = elapsedTime;
        }
    }
    /**
     * One ping at the current ttl to url, run off the main thread. onPostExecute turns its result
     * into the next step of the trace.
     */
    private class ExecuteTracerouteAsyncTask extends AsyncTask<Void,Void,String> {

        private int maxTtl;
        private String url;
        private boolean pingerror=false;
        /**
         * The run counter at creation, compared with traceRun to tell whether this task belongs to
         * the current trace.
         */
        private final int run = traceRun;

        public ExecuteTracerouteAsyncTask(int maxTtlRoute,String urlRoute) {
            maxTtl=maxTtlRoute;
            url=urlRoute;
        }

        @Override
        protected String doInBackground(Void... voids) {
                String result = "";
                try {
                    result = launchPing(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // A stopped or stale trace, or an empty ping output, skips parsing; onPostExecute
            // handles each case.
            if(tracert_over || run != traceRun)
                return result;
            else if(pingerror)
                return result;

            TracerouteContainer tmp;

            // Total loss with no time-exceeded notice. During discovery, with no From line, the
            // hop did not answer and is treated as a timeout. In any other case an address is
            // still parsed so the chain can go on.
            if (result.contains(UNREACHABLE_PING) && !result.contains(EXCEED_PING)) {
                if (ipToPingNowTimes == 0 && !result.contains(FROM_PING)) {
                    pingerror = true;
                    return result;
                }
                tmp = new TracerouteContainer("", parseIpFromPing(result), elapsedTime);
            } else {
                // Timing pings run with ttl set to maxTtl, so they use ping's own time= value.
                // Discovery pings use the wall-clock elapsedTime.
                tmp = new TracerouteContainer("", parseIpFromPing(result), ttl == maxTtl ? Float.parseFloat(parseTimeFromPing(result)) : elapsedTime);
            }
            traces.add(tmp);

                return result;
            }

        /**
         * Runs ping once with TTL ttl and collects its output. Reading stops early when the trace
         * is stopped or replaced, and the process is then destroyed.
         */
        private String launchPing(String ip) throws IOException {
            String result = "";
            String cmd;
            Process proc;
            cmd = String.format("ping -c 1 -t %d ", ttl);
            long start,end;
            start = System.nanoTime();
            proc = Runtime.getRuntime().exec(cmd +  ip);
            BufferedReader stdin = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            while ((line = stdin.readLine()) != null && !tracert_over && run == traceRun){
                result += line + "\n";
                // The time is taken at every line that names a sender, so the last such line sets
                // it.
                if (line.contains(FROM_PING) || line.contains(SMALL_FROM_PING)) {
                    end = System.nanoTime();
                    elapsedTime = (end - start) / 1000000f;
                }
            }
            proc.destroy();

            if(tracert_over || run != traceRun){
                return result;
            }
            else{
                // Error one -- timeout
                if(result.equals("")) {pingerror=true;}
                // firstpinginfo
                if(first) {
                    // Only the first run of a trace prints the header, with the destination taken
                    // from ping's "PING host (address)" line. The header is appended on the main
                    // thread, which then posts message 1 to refresh the view.
                    first = false;
                    ipToPing = parseIpToPingFromPing(result);
                    // ip is the typed target, and ipToPing is the address ping resolved it to.
                    final String header = getString(R.string.to) + ip + " [" + ipToPing + "] " + getString(R.string.router)+ "\r\n" + "\r\n";
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sb.append(header);
                            sb.append(getString(R.string.hop_count)+"\r\n");
                            mHandler.sendEmptyMessage(1);
                            sb.append(ttl);
                        }
                    });
                }
                return result;
            }

        }

        @Override
        protected void onPostExecute(String ip) {
            if(tracert_over || run != traceRun)
                return;
            // Timeout
            else if(pingerror){
                // Fills the missing probe columns: three stars when discovery timed out, fewer if
                // some timing pings were already printed.
                for(int i=ipToPingNowTimes;i<MAX_PING_PRE_IP;i++)  sb.append("\t\t*\t\t");
                sb.append("\t\t"+getString(R.string.request_timeout)+"\r\n");
                // ttl may still be maxTtl from timing pings, so the hop's own number is restored
                // before one is added.
                ttl=ttlTemp;
                if(ttl < maxTtl){
                    ipToPingNowTimes=0;
                    sameHopRetries=0;
                    ipToPingNow="";
                    ttl += 1;
                    ttlTemp=ttl;
                    new ExecuteTracerouteAsyncTask(maxTtl,TargetUrl).execute();
                }

                //the end
                else{
                    frame_change(0);
                    sb.append("\r\n"+getString(R.string.track_stop)+"\r\n");
                    mIsFinished = true;
                    invalidateOptionsMenu();
                }
                // Unlike a printed hop, a timeout starts the next TTL directly, without going
                // through message 2.
                mHandler.sendEmptyMessage(1);
                pingerror=false;
            }
            else {
                // The first result for a TTL is the hop discovery ping, and its parsed address
                // becomes the hop to time. An address already in ipList is dropped and the same
                // TTL is pinged again, since ttl is not changed on this path, at most
                // MAX_PING_PRE_IP times; after that it is kept as this hop.
                if(ipToPingNowTimes==0) {
                    ipToPingNow = traces.get(traces.size() - 1).getIp();
                    if (ipList.contains(ipToPingNow) && sameHopRetries < MAX_PING_PRE_IP) {
                        sameHopRetries++;
                        traces.remove(traces.size() - 1);
                        new ExecuteTracerouteAsyncTask(maxTtl, TargetUrl).execute();
                        return;
                    } else ipList.add(ipToPingNow);
                }
                // For a new hop, the discovery result (count 0) starts timing ping 1 without
                // printing. Results 1 and 2 print their times and start pings 2 and 3. Result 3
                // falls to the else branch, which prints the third time and the address.
                if(ipToPingNowTimes<MAX_PING_PRE_IP){
                    // Timing pings go straight to the hop's address with the largest TTL, so the
                    // hop answers them itself.
                    ttl = maxTtl;
                    if(ipToPingNowTimes>0) sb.append("\t\t"+ (int)traces.get(traces.size()-1).getElapsedTime()+"ms");
                    ipToPingNowTimes++;
                    // The entry just read is popped so each result is used once.
                    traces.remove(traces.size() - 1);
                    new ExecuteTracerouteAsyncTask(maxTtl, ipToPingNow).execute();
                }
                else {
                    // Reaching the resolved destination ends the trace. The hop is still printed
                    // and looked up, and message 2 then prints the done line because ipToPingNow
                    // matches ipToPing.
                    if (ipToPingNow.equals(ipToPing)) {
                        //TTL连接到目的地址后，结果为时间、主机名／IP、ms。
                        sb.append("\t\t" + (int) traces.get(traces.size() - 1).getElapsedTime() + "ms\t");
                        sb.append("\t" + ipToPingNow + "\r\n");
                        // Location step: a LAN address skips the lookup, and so does every hop
                        // after an earlier failed lookup. Either way message 2 follows.
                        if (ipAsyncTaskSucceed) {
                            if (isLANIp(ipToPingNow)) {
                                ip_area = getString(R.string.lan);
                                mHandler.sendEmptyMessage(2);
                            } else  new ExecuteIpLocationAsyncTask(ipToPingNow).execute();
                        }
                        else mHandler.sendEmptyMessage(2);
                        // Set before the queued message 2 runs, so that message does not start
                        // another hop.
                        mIsFinished = true;
                        frame_change(0);
                        invalidateOptionsMenu();
                    }
                    else {
                        sb.append("\t\t" + (int) traces.get(traces.size() - 1).getElapsedTime() + "ms\t");
                        sb.append("\t" + ipToPingNow + "\r\n");
                        if (ipAsyncTaskSucceed) {
                            if (isLANIp(ipToPingNow)) {
                                ip_area = getString(R.string.lan);
                                mHandler.sendEmptyMessage(2);
                            } else new ExecuteIpLocationAsyncTask(ipToPingNow).execute();
                        }
                        else mHandler.sendEmptyMessage(2);

                        // ttl is restored and advanced here, but the next discovery task is
                        // started by message 2 once the location step is done.
                        ttl=ttlTemp;
                        if(ttl<maxTtl){
                            ipToPingNowTimes=0;
                            sameHopRetries=0;
                            ipToPingNow="";
                            ttl += 1;
                            ttlTemp=ttl;
                        }
                        //the end
                        else{
                            // Past maxTtl without reaching the destination, the trace ends with
                            // the stop line.
                            frame_change(0);
                            sb.append("\r\n"+getString(R.string.track_stop)+"\r\n");
                            mIsFinished = true;
                            invalidateOptionsMenu();
                        }
                    }
                }
            }
            super.onPostExecute(ip);
        }
    }

    @Override
    public void finish() {
        // Stops running pings and makes pending tasks drop their results when the screen closes.
        tracert_over = true;
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * The share item starts blank with no icon, and onPrepareOptionsMenu fills it in once a trace
     * is finished.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        menu.findItem(R.id.action_share).setTitle(" ");
        menu.findItem(R.id.action_share).setIcon(null);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs after each invalidateOptionsMenu, which the code calls whenever mIsFinished
        // changes.
        if(mIsFinished) {
            menu.findItem(R.id.action_share).setTitle(getString(R.string.share));
            menu.findItem(R.id.action_share).setIcon(getResources().getDrawable(R.drawable.icon_share));
        } else {
            menu.findItem(R.id.action_share).setTitle(" ");
            menu.findItem(R.id.action_share).setIcon(null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home://左上角返回键
                finish();
                break;
            case R.id.action_share:
                shareButton();
                break;
        }

        // Returns false even when the item was handled.
        return false;
    }
    /**
     * A live trace is first written to a new file, while a history entry shares its own file.
     * Nothing is shared if the write failed.
     */
    private void shareButton() {
        if (!mIsHistory) save2ShareFile();
        if (resultFilePath != null)
            ShareUtil.shareSingleFile(this, resultFilePath);
    }

    private void save2ShareFile() {
        String filePath = Environment.getExternalStorageDirectory() + "/wifim/txt/Tracert/";
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
        String d1 = d.format(new Date(System.currentTimeMillis()));
        // The file name carries the address and a timestamp to the second, as the history reads it.
        // The writer truncates the file rather than appending to it.
        resultFilePath = filePath + getString(R.string.tool_tracert) + "@" + TargetUrl + "@" + d1 + ".txt";

        // mkdirs creates every missing folder on the path.
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileWriter fw = new FileWriter(resultFilePath, false);
            fw.write(sb.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Cleared so shareButton sends nothing after a failed write.
            resultFilePath = null;
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Looks up the area and location of one hop address over HTTP, then sends message 2 so the
     * trace continues.
     */
    private class ExecuteIpLocationAsyncTask extends AsyncTask<Void, Void, String> {
        String ip=null;
        /**
         * Lets a lookup that finishes after a new trace has started skip its message 2.
         */
        private final int run = traceRun;

        public ExecuteIpLocationAsyncTask(String ipAddress) {
            ip=ipAddress;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            String url = Property.server(ipurl);//请求接口地址
            Map params = new HashMap();//请求参数
            params.put("key", APPKEY);//APP Key
            params.put("ip", ip);//需要查询的ip

            try {
                result = net(url, params, "GET");
                // Expects JSON with error_code 0 and a result object holding area and location.
                // Any other code, or any exception on the way, marks lookups as failed.
                JSONObject object = (JSONObject) JSONObject.parseObject(result);
                if (object.getInteger("error_code") == 0) {
                    //返回结果处理
                    JSONObject res = (JSONObject) object.get("result");
                    // Written on this worker thread and read by message 2 on the main thread after
                    // onPostExecute.
                    ip_area = res.getString("area");//地区
                    ip_location = res.getString("location");//exact location
                } else {
                    ipAsyncTaskSucceed = false;
                    ip_area=null;
                    ip_location = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ipAsyncTaskSucceed = false;
                ip_area = null;
                ip_location = null;
            }
            // The results travel through the shared fields, so nothing is returned.
            return null;
        }

        @Override
        protected void onPostExecute(String entity) {
            // Message 2 is sent for the current trace whether or not the lookup worked, because
            // that message is what continues the trace.
            if (run == traceRun) mHandler.sendEmptyMessage(2);
            super.onPostExecute(entity);
        }

        /**
         * Puts "&" only after the first entry, which for the two parameters sent here gives
         * "key=…&ip=…" in the map's iteration order. Values are URL-encoded in UTF-8.
         */
        public String urlencode(Map<String, String> data) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (Map.Entry entry : data.entrySet()) {
                try {
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue() + "", DEF_CHATSET));
                    if (i == 0) sb.append("&");
                    i++;
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
            return sb.toString();
        }

        /**
         * Sends a GET with params in the query string, or a POST with them in the body, and
         * returns the response as one string with its line breaks removed. An IOException is
         * printed and gives null.
         */
        public String net(String strUrl, Map params, String method) throws Exception {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            String rs = null;
            try {
                StringBuffer sb = new StringBuffer();
                if (method == null || method.equals("GET")) {
                    strUrl = strUrl + "?" + urlencode(params);
                }
                URL url = new URL(strUrl);
                conn = (HttpURLConnection) url.openConnection();
                if (method == null || method.equals("GET")) {
                    conn.setRequestMethod("GET");
                } else {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                }
                conn.setRequestProperty("User-agent", userAgent);
                conn.setUseCaches(false);
                conn.setConnectTimeout(DEF_CONN_TIMEOUT);
                conn.setReadTimeout(DEF_READ_TIMEOUT);
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                // For a POST the body is written after connect and before the response is read.
                if (params != null && method.equals("POST")) {
                    try {
                        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                        out.writeBytes(urlencode(params));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, DEF_CHATSET));
                String strRead = null;
                while ((strRead = reader.readLine()) != null) {
                    sb.append(strRead);
                }
                rs = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return rs;
        }
    }

    public boolean isLANIp(String ip){
        //IP地址分为A、B、C、D、E五类
        //局域网的私有ip形如
        //A类：10.0.0.0 --- 10.255.255.255
        //B类：172.16.0.0 --- 172.31.255.255
        //C类：192.168.0.0 --- 192.168.255.255
        //0.0.0.0是空地址  127.0.0.1是本地环回地址
        String IPaddr[]=ip.split("\\.");
        if(IPaddr[0].equals("10")) return true;
        else if(IPaddr[0].equals("172")&&(Integer.parseInt(IPaddr[1])<=31&&(Integer.parseInt(IPaddr[1])>=16))) return true;
        else if(IPaddr[0].equals("192")&&IPaddr[1].equals("168")) return true;
        else return false;
    }
}
