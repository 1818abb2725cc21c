/*
 * Runs the ping launcher screen: the user types an address, picks one from the saved history, taps
 * the gateway, DNS or test-address buttons, or taps a custom command tile, and each path ends in
 * startPing. startPing rejects short or colon-containing input, checks connectivity, records the
 * address, then packs the address and the saved ping settings into a Bundle for
 * PingDetailActivity. Address history is one comma-joined string in the SharedPreferences file
 * SHARETAG under SEARCH_HISTORY, newest first, written by savePingHistory and read back by
 * getPingHistory in onResume. Custom command tiles come from getCmdData, which also rebuilds
 * mCmdMap, so the grid adapter must be rebuilt through it before a tile title is looked up.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterPingAddrHistoryList;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.CustomCommand;
import cn.com.prirarix.wifibox.customview.MyGridView;
import cn.com.prirarix.wifibox.database.CustomCommandCommit;
import cn.com.prirarix.wifibox.datakeep.PingSettingData;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ping页面
 */
public class PingActivity extends AppCompatActivity {

    /**
     * 保存本次窗口状态的文件名
     */
    public static final String SHARETAG = "PingActivity";

    /**
     * 域名搜索历史的键名
     */
    public static final String SEARCH_HISTORY = "ping_history";

    /**
     * 输入框
     */
    private EditText mETIp;

    /**
     * 自定义命令按钮
     */
    private MyGridView mGridView;

    /**
     * Rebuilt, never updated in place, each time the command grid must reflect the database or
     * drop tiles out of edit mode.
     */
    private SimpleAdapter mSimpleAdapter;

    /**
     * Key shared by getCmdData's row maps and the SimpleAdapter "from" array; the two must match
     * or the tiles render blank.
     */
    private final String tv_command = "tv_command";

    /**
     * Database access for custom commands, used to list them by mTag and to delete one by id.
     */
    private CustomCommandCommit mCustomCommandCommit;

    /**
     * Maps each tile title to its command so clicks can recover the address and id; when titles
     * repeat, the last command read wins.
     */
    private Map<String, CustomCommand> mCmdMap;

    /**
     * 搜索历史的默认个数
     */
    public static int DEFAULT_HISTORY_MAX = 5;

    /**
     * Log tag used by the blank-touch handler.
     */
    private String TAG = "QQ";

    /**
     * 搜索历史列表
     */
    private ListView mListPingHistory;

    /**
     * 搜索历史列表适配器
     */
    private AdapterPingAddrHistoryList mAdapterPingAddrHistoryList;

    /**
     * 搜索历史数据
     */
    private List<String> mList = new ArrayList<String>();

    /**
     * 清空输入框的按钮
     */
    private ImageView mIVClear;

    /**
     * Activity 标识
     */
    private String mTag = PingActivity.class.getName();

    /**
     * Inflates the menu that carries the history and settings actions handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_and_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_history) {
            startActivity(new Intent(PingActivity.this, PingHistoryActivity.class));
        } else if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(PingActivity.this, PingSettingActivity.class));
        }
        // Called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 启动Ping
     *
     * @param v  触发的视图
     * @param ip ip地址
     */
    private void startPing(View v, String ip) {
        // Rough filter only: anything of four characters or fewer (for example "1.1" or "a.cn")
        // and anything with a colon, such as an IPv6 address or "host:port", is refused with a
        // Snackbar.
        if (ip.length() <= 4 || ip.contains(":")) {
            Snackbar.make(v, getString(R.string.enter_valid_add), Snackbar.LENGTH_SHORT).show();
        } else {
            // Checked after the format test, so an offline user with bad input sees the format
            // message first; returning here skips both history writes.
            if (!CommonUtil.checkWifiOrDataAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_wifi_or_data), Toast.LENGTH_LONG).show();
                return;
            }
            // 存储当前文本框的地址
            PingSettingData.writeHistoryAddr(getApplicationContext(), ip);
            // 存储到本次历史记录
            savePingHistory(ip);

            // The start time is stamped here and sent as text in the "yyyy-MM-dd HH:mm:ss" pattern
            // under "time".
            long date = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Its getters supply every ping parameter placed in the Bundle below.
            PingSettingData pData = new PingSettingData().readData(this);

            // "is_history" false marks a fresh run; the remaining keys carry the interval, packet
            // size, endless-mode flag, count, data type and size range.
            Bundle b = new Bundle();
            b.putBoolean("is_history", false);
            b.putString("ip", ip);
            b.putFloat("interval", pData.getEt_ping_interval());
            b.putInt("bytes", pData.getEt_ping_size());
            b.putBoolean("no_stop", pData.isTb_pingnum());
            b.putInt("num", pData.getEt_ping_num());
            b.putInt("data_type", pData.getData_type());

            // Minimum and maximum packet size, sent alongside "data_type".
            b.putInt("bytes_min", pData.getData_inc_min());
            b.putInt("bytes_max", pData.getData_inc_max());

            b.putString("time", sdf.format(new Date(date)));

            Intent i = new Intent(PingActivity.this,
                    PingDetailActivity.class);
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * button点击事件 ping输入框中的地址
     *
     * @param v 触发的视图
     */
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mETIp.getWindowToken(), 0);
        // Trimmed so stray spaces neither fail the length check nor get stored in the history.
        startPing(v, mETIp.getText().toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // mCmdMap starts empty and is filled by the first getCmdData call in onResume.
        mCustomCommandCommit = new CustomCommandCommit(getApplicationContext());
        mCmdMap = new HashMap<String, CustomCommand>();

        // 历史
        mListPingHistory = (ListView) findViewById(R.id.listview_history);
        // Copies the tapped history entry into the input box and puts the cursor at its end.
        mListPingHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                mETIp.setText(mAdapterPingAddrHistoryList.getListItemByPosition(position));
                mETIp.setSelection(mETIp.getText().length());
            }
        });

        // Starts on the empty mList; onResume fills the list and installs a fresh adapter.
        mAdapterPingAddrHistoryList = new AdapterPingAddrHistoryList(
                getApplicationContext(), mList);
        mListPingHistory.setAdapter(mAdapterPingAddrHistoryList);
        mIVClear = (ImageView) findViewById(R.id.imageView_clear);
        mIVClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only clears the text; the history list stays visible until a touch outside hides
                // it.
                mETIp.setText("");
            }
        });

        mETIp = (EditText) findViewById(R.id.editText_ip);
        // Tapping the input box shows the history list and clear icon that onTouchEvent hides
        // again.
        mETIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListPingHistory.setVisibility(View.VISIBLE);
                mIVClear.setVisibility(View.VISIBLE);
                mETIp.setSelection(mETIp.getText().length());
            }
        });
        // 把缓存IP地址设置上
        String old = PingSettingData.readHistoryAddr(getApplicationContext());
        mETIp.setText(old);
        mETIp.setSelection(mETIp.getText().length());
        findViewById(R.id.button_gateway).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiManager wm = (WifiManager) getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        // A gateway value of 0 in the DHCP info is treated as "no gateway", as is
                        // the lack of Wi-Fi.
                        if (!CommonUtil.checkWifiAvailable(getApplicationContext()) || wm.getDhcpInfo().gateway == 0) {
                            Snackbar.make(v, getString(R.string.no_gateway_wifi), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // The DHCP gateway is an int and is turned into address text by
                        // ClassPathResource.intToIp before it goes through the same checks as
                        // typed input.
                        String gateWay = ClassPathResource.intToIp((wm.getDhcpInfo().gateway));
                        startPing(v, gateWay);
                    }
                }
        );
        findViewById(R.id.button_dns).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiManager wm = (WifiManager) getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        // Same test as the gateway button, applied to the primary DNS server dns1.
                        if (!CommonUtil.checkWifiAvailable(getApplicationContext()) || wm.getDhcpInfo().dns1 == 0) {
                            Snackbar.make(v, getString(R.string.no_DNS_wifi), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        String DNS = ClassPathResource.intToIp((wm.getDhcpInfo().dns1));
                        startPing(v, DNS);
                    }
                }
        );
        // Pings the fixed test address from the string resources.
        findViewById(R.id.button_baidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPing(v, getString(R.string.http_test_address));
            }
        });

        mGridView = (MyGridView) findViewById(R.id.gridView_button);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tile's visible title decides the action: "+" opens the add screen, any other
                // title is looked up in mCmdMap.
                TextView tv = (TextView) view.findViewById(R.id.tv_command);
                String content = tv.getText().toString();
                if (content.equals("+")) {
                    Bundle bundle = new Bundle();
                    // CONFIG_TYPE 0 asks CustomCommandActivity for a new command stored under this
                    // screen's mTag; onResume then reloads the grid.
                    bundle.putInt("CONFIG_TYPE", 0);
                    bundle.putString("STORAGE_TAG", mTag);
                    Intent intent = new Intent(PingActivity.this, CustomCommandActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Relies on mCmdMap having been rebuilt by the getCmdData call that produced
                    // this tile.
                    CustomCommand command = mCmdMap.get(content);
                    String cmdContent = command.getCmdContent();
                    startPing(view, cmdContent);
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // The "+" tile has no edit mode; other tiles vibrate for 500 ms and swap their
                // title for delete and edit icons.
                if (!((TextView) view.findViewById(R.id.tv_command)).getText().toString().equals("+")) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    view.findViewById(R.id.tv_command).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.imageView_del).setVisibility(View.VISIBLE);
                    // Captured before the title is hidden so the icon handlers can still find the
                    // command in mCmdMap.
                    final String commandContent = ((TextView) view.findViewById(R.id.tv_command)).getText().toString();

                    view.findViewById(R.id.imageView_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(PingActivity.this).setTitle(getString(R.string.hint))
                                    .setMessage(getString(R.string.del_confirm))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Deletes by database id, then rebuilds the adapter so
                                            // the tile disappears and mCmdMap drops the command.
                                            mCustomCommandCommit.deleteById(mCmdMap.get(commandContent).getId());

                                            mSimpleAdapter = new SimpleAdapter(PingActivity.this, getCmdData(),
                                                    R.layout.custom_command_view, new String[]{tv_command}, new int[]{R.id.tv_command});
                                            mGridView.setAdapter(mSimpleAdapter);
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null).show();
                        }
                    });

                    view.findViewById(R.id.imageView_edit).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageView_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // CONFIG_TYPE 1 with CONFIG_ID opens the existing command for editing.
                            bundle.putInt("CONFIG_TYPE", 1);
                            bundle.putString("STORAGE_TAG", mTag);
                            int id = mCmdMap.get(commandContent).getId();
                            bundle.putInt("CONFIG_ID", id);
                            Intent intent = new Intent(PingActivity.this, CustomCommandActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
                // Consumes the long press so the tile's normal click does not also run a ping.
                return true;
            }
        });

        // Tapping empty grid space rebuilds the adapter from fresh views, which leaves every tile
        // out of edit mode.
        mGridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                Log.e(TAG, "onTouchBlank");
                mSimpleAdapter = new SimpleAdapter(PingActivity.this, getCmdData(),
                        R.layout.custom_command_view, new String[]{tv_command}, new int[]{R.id.tv_command});
                mGridView.setAdapter(mSimpleAdapter);
                return true;
            }
        });
    }

    /**
     * Builds one row per command stored under mTag, using its title as the label, and re-fills
     * mCmdMap at the same time. The "+" tile is always added last, so with two saved commands the
     * grid shows three tiles.
     */
    private List<Map<String, Object>> getCmdData() {

        List<Map<String, Object>> items = new ArrayList<>();

        List<CustomCommand> commandList = mCustomCommandCommit.getInfoByType(mTag);
        // Cleared first so deleted commands cannot linger between rebuilds.
        mCmdMap.clear();
        for (CustomCommand command : commandList) {
            Map<String, Object> map = new HashMap<>();
            map.put(tv_command, command.getCmdTitle());
            mCmdMap.put(command.getCmdTitle(), command);
            items.add(map);
        }
        Map<String, Object> map = new HashMap<>();
        map.put(tv_command, "+");
        items.add(map);
        return items;
    }

    /**
     * A touch outside the widgets closes the keyboard and hides the history dropdown and clear
     * icon.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mETIp.getWindowToken(), 0);
        mListPingHistory.setVisibility(View.GONE);
        mIVClear.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    /**
     * Runs on first show and on return from the history, settings or command screens, so the
     * history list and command grid reflect any changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
        // mList is refilled in place before a new adapter wraps it.
        mList.clear();
        mList.addAll(getPingHistory());
        mAdapterPingAddrHistoryList = new AdapterPingAddrHistoryList(
                getApplicationContext(), mList);
        mListPingHistory.setAdapter(mAdapterPingAddrHistoryList);
        // This is the first point where mCmdMap is filled, before any tile can be tapped.
        mSimpleAdapter = new SimpleAdapter(PingActivity.this, getCmdData(),
                R.layout.custom_command_view, new String[]{tv_command}, new int[]{R.id.tv_command});
        mGridView.setAdapter(mSimpleAdapter);
    }

    @Override
    protected void onPause() {
        // Paired with the UmengUtils.onResume call in onResume.
        super.onPause();
        UmengUtils.onPause(this);
    }

    /**
     * 插入新的历史记录
     *
     * @param newAddr 新的历史记录
     */
    private void savePingHistory(String newAddr) {
        // Empty input leaves the stored history untouched.
        if (newAddr.length() < 1)
            return;
        // Counts how many earlier entries may still be kept, so the saved list holds the new
        // address plus at most DEFAULT_HISTORY_MAX older ones.
        int i = DEFAULT_HISTORY_MAX;

        List<String> addrListTemp = new ArrayList<String>();
        SharedPreferences pingPrefs = getSharedPreferences(
                PingActivity.SHARETAG, MODE_PRIVATE);
        String entireAddrList = pingPrefs.getString(SEARCH_HISTORY, "");
        // Entries are stored as "a,b," with a trailing comma, and split drops the trailing empty
        // piece; an empty store yields a single "" that the loop skips.
        String[] addrList = entireAddrList.split(",");
        // 最新的域名放在第一位
        addrListTemp.add(newAddr);
        int k = 0;
        // Copies the older entries after the new one, skipping copies of it. With "b,a," stored
        // and "a" entered, the result is "a,b,", moving "a" to the front without a duplicate.
        while (k < addrList.length) {
            // 如果记录已经存在，则跳过
            if (!addrList[k].equals(newAddr) && !addrList[k].equals("")) {
                if (i > 0) {
                    addrListTemp.add(addrList[k]);
                    i--;
                } else
                    break;
            }
            k++;
        }

        if (addrListTemp.size() > 0) {
            StringBuilder newAddrList = new StringBuilder();
            for (int j = 0; j < addrListTemp.size(); j++) {
                newAddrList.append(addrListTemp.get(j) + ",");
            }
            // Every entry, the last included, is written followed by a comma, matching what
            // getPingHistory splits; commit writes synchronously.
            pingPrefs.edit()
                    .putString(SEARCH_HISTORY, newAddrList.toString()).commit();
        } else
            pingPrefs.edit().putString(SEARCH_HISTORY, newAddr + ",").commit();

        Log.d("QQ",
                "addrlist "
                        + pingPrefs.getString(PingActivity.SEARCH_HISTORY, ""));
    }

    /**
     * 获取历史记录
     *
     * @return 历史记录表
     */
    private List<String> getPingHistory() {
        // Reverses savePingHistory: it splits the stored string on commas and drops empty pieces,
        // so an empty or missing value gives an empty list.
        List<String> history = new ArrayList<String>();
        SharedPreferences pingPrefs = getSharedPreferences(
                PingActivity.SHARETAG, MODE_PRIVATE);
        String entireAddrList = pingPrefs.getString(SEARCH_HISTORY, "");
        Log.d("QQ", "entireHistory " + entireAddrList);
        String[] addrList = entireAddrList.split(",");
        if (addrList.length < 1)
            return history;
        for (int k = 0; k < addrList.length; k++) {
            if (!addrList[k].equals(""))
                history.add(addrList[k]);
        }
        return history;
    }

    /**
     * 根据实用的正则表达式 校验IP 地址合法性 输入： value 需要校验的字符串
     *
     * @return 合法：true 非法：false
     */
    private boolean checkValidIp(String value) {
        // Four dot-separated octets, each 0 to 255; alternatives such as "[0-1]\d{2}" also accept
        // leading zeros like "010".
        Pattern pattern = Pattern
                .compile("(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)");
        Matcher mat = pattern.matcher(value);
        return mat.matches();
    }
}
