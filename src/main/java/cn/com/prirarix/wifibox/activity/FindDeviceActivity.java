/*
 * Scans the devices on the current Wi-Fi network and lists each one with its IP, MAC and
 * manufacturer. onCreate builds the list adapter and progress bar, then posts SCANDEVICE_START to
 * mHandler, which runs a ScanDeviceTool on a background thread and passes it the same handler. The
 * handler then takes numeric messages 31, 32 and 30 (total addresses, one address done, finished)
 * to move the progress bar and rebuild mDeviceList from the two result maps. The share menu item
 * shows a dialog and posts MSG_SHARE_BEGIN, which renders the list into an image. Once finish()
 * clears threadAlive, the handler ignores every message.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ScanDeviceTool;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindDeviceActivity extends AppCompatActivity {
    /**
     * These are the `what` codes that mHandler switches on. The scan tool's codes 30 to 32 appear
     * only as literals in the switch.
     */
    private final int REFRESHDETAIL = 1;
    private final int MSG_SHARE_DONE = 2;
    private final int MSG_REFRESH = 3;
    private final int PROGRESS_UP = 4;
    private final int MSG_SHARE_BEGIN = 5;

    /**
     * Posted once from onCreate to start the background scan.
     */
    private final int SCANDEVICE_START = 19;

    private final String TAG = "QQ";

    private BaseAdapter mBaseAdapter;
    private AlphaInAnimationAdapter mAdapter;

    private Button mBtnHelp;
    /**
     * Each item is a Map<String, String> with keys ip, manu and mac. The adapter casts items back
     * to that map, so nothing else may be added. Message 30 clears it and refills it.
     */
    private ArrayList<Object> mDeviceList;
    /**
     * Wi-Fi MAC of this device. It is used to look up the manufacturer for the row whose IP
     * matches this device's own address.
     */
    private String mMac;
    private Thread mThread;
    private RelativeLayout mRLRoot;
    private ListView mList;
    private LinearLayout mTv;
    private ProgressDialog mProgressDialog;
    /**
     * Set to false in finish(). After that, handleMessage returns at once, so messages that arrive
     * late from the scan thread no longer touch views.
     */
    private boolean threadAlive = true;
    /**
     * buddyMap maps IP to manufacturer and macMap maps IP to MAC. Both come from the list carried
     * by message 30.
     */
    private Map<String, String> buddyMap;
    private Map<String, String> macMap;
    /**
     * step is shared by PROGRESS_UP and message 32, and nothing shown here resets it. ipTotal
     * comes from message 31.
     */
    private int step = 0;
    private int ipTotal;
    private TextView mTVProgress;

    private RoundCornerProgressBar mProgress;

    private WifiManager mWifiManager;
    /**
     * The handler is created with the activity, so handleMessage runs on the main thread. That is
     * why it may update views while the scan thread posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!threadAlive) {
                return;
            }
            switch (msg.what) {
                case PROGRESS_UP:
                    // Each tick adds 10%. For example, at step 3 the bar shows 30, and from the
                    // tenth tick onward it stays at 100.
                    step++;
                    if (step < 10) {
                        mTVProgress.setText(String.valueOf(step * 10));
                        mProgress.setProgress(step * 10);
                    } else {
                        mTVProgress.setText("100");
                        mProgress.setProgress(100);
                    }
                    break;
                case MSG_SHARE_BEGIN:
                    saveScreen(mRLRoot);
                    break;
                case SCANDEVICE_START:
                    // The scan runs on its own thread to keep network work off the main thread.
                    // The tool gets mHandler so it can post messages 30 to 32 back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ScanDeviceTool tool = new ScanDeviceTool(getApplicationContext(), mHandler, mWifiManager);
                            tool.scan();
                        }
                    }).start();
                    break;
                case 31:
                    // total number of addresses to scan
                    ipTotal = msg.arg1;
                    break;
                case 32:
                    // one address scanned
                    step++;
                    // Integer percentage, rounded down. For example, with ipTotal 254 and step
                    // 127, 127 * 100 / 254 = 50.
                    if (step < ipTotal) {
                        mTVProgress.setText(String.valueOf(step * 100 / ipTotal));
                        mProgress.setProgress(step * 100 / ipTotal);
                    } else {
                        mTVProgress.setText("100");
                        mProgress.setProgress(100);
                    }
                    break;
                case 30:
                    // scan finished
                    mTVProgress.setText("100");
                    mProgress.setProgress(100);
                    // msg.obj is expected to be a List whose index 0 is the IP-to-manufacturer map
                    // and whose index 1 is the IP-to-MAC map. When obj is null, the old rows stay
                    // as they are.
                    if (msg.obj != null) {
                        buddyMap = (Map<String, String>) ((List) msg.obj).get(0);
                        macMap = (Map<String, String>) ((List) msg.obj).get(1);
                        // The list is cleared and the adapter notified before the refill, so rows
                        // from a previous result are dropped.
                        mDeviceList.clear();
                        mAdapter.notifyDataSetChanged();
                        // Rows follow the order of the ipRange list in the message Bundle, not the
                        // map's key order. Any IP that is not in buddyMap is skipped. Without
                        // ipRange the list stays empty.
                        ArrayList<String> ipRange = msg.getData().getStringArrayList("ipRange");
                        if (ipRange != null) {
                            for (String ip : ipRange) {
                                if (buddyMap.containsKey(ip)) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("ip", ip);
                                    map.put("manu", buddyMap.get(ip));
                                    map.put("mac", macMap.get(ip));
                                    mDeviceList.add(map);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                    }

                    // The stats block and the device count are shown on every finish message, even
                    // when obj was null.
                    findViewById(R.id.stats).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.textView_total)).setText(String.valueOf(mDeviceList.size()));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_device);

        //back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is created before the adapter, whose methods read it directly.
        mDeviceList = new ArrayList<Object>();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiAdmin wifiAdmin = new WifiAdmin(getApplicationContext());
        mMac = wifiAdmin.getMacAddress();
        // The adapter turns each map in mDeviceList into a row. It reuses convertView through a
        // ViewHolder stored in the view's tag.
        mBaseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mDeviceList.size();
            }

            @Override
            public Object getItem(int position) {
                return mDeviceList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.adapter_device_item, parent, false);
                    viewHolder.ll_me = (LinearLayout) convertView.findViewById(R.id.ll_me);
                    viewHolder.iv_logo = (ImageView) convertView
                            .findViewById(R.id.iv_logo);
                    viewHolder.tv_manu_name = (TextView) convertView
                            .findViewById(R.id.tv_manu_name);
                    viewHolder.tv_ip = (TextView) convertView
                            .findViewById(R.id.tv_ip);
                    viewHolder.tv_mac = (TextView) convertView
                            .findViewById(R.id.tv_mac);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                String manu = (String) ((Map<String, String>) mDeviceList.get(position)).get("manu");
                // An empty or missing manufacturer shows the "unknown" string.
                if (TextUtils.isEmpty(manu)) {
                    viewHolder.tv_manu_name.setText(getString(R.string.unknown_manu));//搜索不到厂商名
                } else {
                    viewHolder.tv_manu_name.setText(manu);

                }
                String ip = (String) ((Map<String, String>) mDeviceList.get(position)).get("ip");

                viewHolder.tv_ip.setText(ip);
                String mac = (String) ((Map<String, String>) mDeviceList.get(position)).get("mac");
                // The MAC line is hidden entirely when no MAC was found.
                if (!TextUtils.isEmpty(mac)) {
                    viewHolder.tv_mac.setVisibility(View.VISIBLE);
                    viewHolder.tv_mac.setText(mac);
                } else {
                    viewHolder.tv_mac.setVisibility(View.GONE);
                }
                // This device's own IP is rebuilt from the DHCP info for every row. When a row
                // matches it, the "me" marker is shown and the scanned manufacturer is replaced by
                // an OUI lookup on this device's own MAC. INVISIBLE keeps the marker's space in
                // the other rows.
                String myCurrentIp = CommonUtil.intToIp(mWifiManager.getDhcpInfo().ipAddress);
                if (myCurrentIp.equals(ip)) {
                    viewHolder.ll_me.setVisibility(View.VISIBLE);
                    manu = OUILookup
                            .getInstance().ouiLookup(
                                    getApplicationContext(), OUILookup
                                    .getInstance().formatForOuiLookup(mMac),
                                    true);
                    viewHolder.tv_manu_name.setText(manu);
                } else {
                    viewHolder.ll_me.setVisibility(View.INVISIBLE);
                }

                // The logo is picked from manu after the override above, so this device's logo
                // follows its own MAC lookup.
                CommonUtil.setManuImage(manu, viewHolder.iv_logo);
                return convertView;
            }

            class ViewHolder {
                LinearLayout ll_me;
                ImageView iv_logo;
                TextView tv_manu_name;
                TextView tv_ip;
                TextView tv_mac;
            }
        };
        // The fade-in wrapper is the adapter that the handler notifies. setAbsListView is called
        // before setAdapter.
        mAdapter = new AlphaInAnimationAdapter(mBaseAdapter);
        // The spinner cannot be cancelled by back or by an outside touch. It stays up until
        // saveScreen dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.generating_pic));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgress = (RoundCornerProgressBar) findViewById(R.id.progress_bar);
        mProgress.setProgressColor(getResources().getColor(R.color.blue));
        mProgress.setProgressBackgroundColor(getResources().getColor(R.color.dark1f));
        mProgress.setRadius(1);
        mProgress.setMax(100);
        mProgress.setProgress(0);
        mRLRoot = (RelativeLayout) findViewById(R.id.relativeLayout_root);
        mTv = (LinearLayout) findViewById(R.id.linearLayout_No_Ssid);
        mTVProgress = ((TextView) findViewById(R.id.progress));
        mList = (ListView) findViewById(R.id.ListView);
        mList.setVisibility(View.VISIBLE);
        mAdapter.setAbsListView(mList);
        mList.setAdapter(mAdapter);
        // The OUI table is loaded on a separate thread only when it still needs loading. This runs
        // at the same time as the scan started below.
        if (OUILookup.getInstance().isWait2BInited()) {
            new Thread(new Runnable() {
                public void run() {
                    Log.d(TAG, "init OuiMap");
                    OUILookup.getInstance().initOuiMap(getApplicationContext());
                }
            }).start();
        }
        // This is queued to the handler, so the scan starts after onCreate has returned.
        mHandler.sendEmptyMessage(SCANDEVICE_START);

        mBtnHelp = (Button) findViewById(R.id.btn_find_buddy_help);
        // The help link is offered only in a Chinese locale. Otherwise the button is hidden.
        if (LanguageUtil.isZh(getApplicationContext())) {
            mBtnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FindDeviceActivity.this, ExplorerDetailActivity.class);
                    intent.putExtra("url", "https://help.example/p/find-buddy");
                    intent.putExtra("title", getString(R.string.tool_find_buddy_help));
                    startActivity(intent);
                }
            });
        } else {
            mBtnHelp.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                // The dialog is shown first, and the 100 ms delay returns control to the main
                // looper so the dialog can draw before the bitmap work blocks the thread.
                mProgressDialog.show();
                mHandler.sendEmptyMessageDelayed(MSG_SHARE_BEGIN, 100);
                break;
            default:
                break;
        }

        // The superclass result is returned even for items that were handled above.
        return super.onOptionsItemSelected(item);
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

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish(). From then on the handler drops scan and share messages.
        threadAlive = false;
    }

    /**
     * 保存图片并分享
     *
     * @param view the view
     */
    private void saveScreen(final View view) {
        // With nothing listed, no image is made. The dialog is dismissed and a message is shown
        // instead.
        if (mDeviceList == null || mDeviceList.isEmpty()) {
            mProgressDialog.dismiss();
            Snackbar.make(view, getString(R.string.nothing_to_share), Snackbar.LENGTH_LONG).show();
            return;
        }

        // Requests garbage collection before a list-sized bitmap is allocated.
        System.gc();
        // A null bitmap leads to the short "nothing to share" message instead of saving.
        Bitmap bitmap = ShareUtil.createListBitmap(mList);
        if (bitmap != null) {
            // The file name is the tool's title, an underscore, and a timestamp whose parts are
            // joined by underscores and one space.
            ShareUtil.picSaveAndShare(this, view, bitmap,
                    getString(R.string.tool_find_buddy) + "_" + new SimpleDateFormat("yyyy_MM_dd HH_mm_ss").format(new Date()));
        } else {
            Snackbar.make(view, getString(R.string.nothing_to_share), Snackbar.LENGTH_SHORT).show();
        }

        // The dialog is dismissed whether or not a bitmap was made.
        mProgressDialog.dismiss();
    }


}
