/*
 * Shows a grid of network tools plus a live panel for the current Wi‑Fi connection, and sends a
 * background login and a notice check when its view is built. onAttach must run first because
 * every step reads mContext. onCreateView binds the views, wires each tool tile, starts both
 * requests, sets up the signal chart and starts a polling thread. While the fragment is resumed
 * and visible, that thread posts REFRESH_DETAIL every 2 s to mHandler, whose refreshWiFiDetail
 * updates the text fields and adds one RSSI point to the chart. updateWifiState posts
 * REFRESH_STATE to switch between the connected and not‑connected panels, and onDetach clears
 * mThreadAlive to stop the thread and the handler.
 */
package cn.com.prirarix.wifibox.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.BluetoothActivityFirst;
import cn.com.prirarix.wifibox.activity.CommonAddressActivitytracert;
import cn.com.prirarix.wifibox.activity.CooperationActivity;
import cn.com.prirarix.wifibox.activity.CooperationIntroActivity;
import cn.com.prirarix.wifibox.activity.DealersActivity;
import cn.com.prirarix.wifibox.activity.ExplorerDetailOverWriteActivity;
import cn.com.prirarix.wifibox.activity.FeedbackActivity;
import cn.com.prirarix.wifibox.activity.FeedbackActivity_bak;
import cn.com.prirarix.wifibox.activity.FindApActivity;
import cn.com.prirarix.wifibox.activity.FindDeviceActivity;
import cn.com.prirarix.wifibox.activity.LightningRabbitActivity;
import cn.com.prirarix.wifibox.activity.MainActivity;
import cn.com.prirarix.wifibox.activity.ManYouActivity;
import cn.com.prirarix.wifibox.activity.PingActivity;
import cn.com.prirarix.wifibox.activity.PowerControllerActivity;
import cn.com.prirarix.wifibox.activity.PutAPIntroActivity;
import cn.com.prirarix.wifibox.activity.SaoYiSaoIntroActivity;
import cn.com.prirarix.wifibox.activity.SaoYiSaoWebActivity;
import cn.com.prirarix.wifibox.activity.SpeedTestActivity;
import cn.com.prirarix.wifibox.activity.SsidTakeALookActivity;
import cn.com.prirarix.wifibox.activity.SubnetMaskCalculator;
import cn.com.prirarix.wifibox.activity.TracertDetailActivity;
import cn.com.prirarix.wifibox.activity.WalkingTestActivity;
import cn.com.prirarix.wifibox.activity.WangYouActivity;
import cn.com.prirarix.wifibox.activity.telnetAndSSHActivity;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.customview.RippleBackground;
import cn.com.prirarix.wifibox.datakeep.FirstOpen;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.entity.CommonAddress;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.WisUtils;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements MainActivity.updateWifiState so the hosting activity can report Wi‑Fi changes. Nearly
 * every method reads mContext, which is set only in onAttach, so onAttach must run before
 * onCreateView.
 */
public class ToolBoxFragment extends Fragment implements MainActivity.updateWifiState {

    /**
     * Relative endpoint that checkNotification passes to CommonAsyTask. The reply is parsed for a
     * "notificationList" array.
     */
    private final String GET_NOTE_URL = "wmg/user2/getNormalNotificationAn";

    // 加密登录接口，参数：username、password、userType、oldUsername、mac、mobileInfo、appVersion、ip、isEn
    private final String LOGIN_URL = "wmg/user2/loginAn";

    /**
     * Endpoint backLogin uses when no usable stored account exists. Its payload is sent as plain
     * JSON, unlike LOGIN_URL, whose payload is AES-encrypted first.
     */
    private final String LOGIN_URL_PLAIN = "wmg/user/loginAn";

    /**
     * Message code for mHandler that switches between the connected and not‑connected panels, then
     * refreshes the details.
     */
    private final int REFRESH_STATE = 1;
    /**
     * Message code for mHandler that refreshes only the detail values and the chart. The polling
     * thread sends it every 2 s.
     */
    private final int REFRESH_DETAIL = 2;
    /**
     * Number of chart points kept in view. addSignalEntry scrolls so only the newest MAX_X_RANGE +
     * 1 indices show.
     */
    private final int MAX_X_RANGE = 10;
    private final int minSignal = -100;


    /**
     * Runs its ripple animation while Wi‑Fi is available. refreshWiFiState starts and stops it.
     */
    private RippleBackground rippleBackground;

    /**
     * The "please connect" panel. It is shown only when no Wi‑Fi is available, and mLLDetail and
     * mLLHead take the opposite visibility.
     */
    private RelativeLayout mRLConnect;

    private LinearLayout mLLDetail;
    private LinearLayout mLLHead;
    private AppBarLayout mAppBarLayout;

    /**
     * Set from setUserVisibleHint. The polling thread posts refreshes only when this and mIsResume
     * are both true.
     */
    private boolean mIsVisible = false;
    private ImageView mIVLogo;

    private TextView mTvSsid;
    private TextView mTvBssid;
    private TextView mTvApIp;
    private TextView mTVSignal;
    private TextView mTVChan;
    private TextView mTVIp;
    private TextView mTVMac;
    private TextView mTVLink;
    private TextView mTVGate;
    private TextView mTVDns;
    private TextView mChanWidth;
    private TextView m5g;
    private TextView mWifi6;

    private LineChart mChart;
    private String mMac; // 手机的 mac地址

    private String TAG = "QQ";
    private WifiManager mWifiManager;
    /**
     * Loop condition of the polling thread and an early‑return guard in mHandler. It is cleared
     * only in onDetach.
     */
    private boolean mThreadAlive = true;
    /**
     * Set true at the end of onCreateView. The next setUserVisibleHint consumes it to expand the
     * app bar once.
     */
    private boolean isInited = false;
    private boolean mIsResume = false;
    /**
     * Latest RSSI in dBm. refreshWiFiDetail writes it and addSignalEntry plots it.
     */
    private int mSignal;
    /**
     * Channel of the last scan result that matched the connected BSSID. It is shown when the
     * current scan has no match, and it decides the 5G badge.
     */
    private int mPreChannel;
    private Context mContext;
    private Context SPEED;

    /**
     * Starts empty, so the first refresh with a non-empty SSID always writes the SSID text.
     */
    private String preSsid = "";

    /**
     * Factory with no arguments. The fragment keeps no state in its arguments bundle.
     */
    public static ToolBoxFragment newInstance() {
        ToolBoxFragment fragment = new ToolBoxFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Attaches a click listener to every tool tile and shows the "new" badges. The locale branch
     * decides which tiles exist: in a Chinese locale the scan, dealers, onecheck and cooperation
     * tiles open their own screens, and otherwise three of them are hidden. Tiles that need the
     * network check it before launching and show a toast otherwise.
     */
    private void initToolsGrid(View rootView) {
        rootView.findViewById(R.id.linearLayout_tool_look_interfere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SsidTakeALookActivity.class);
                // SsidTakeALookActivity serves two tiles. This one passes isChannelJudge=false,
                // and the channel tile below passes true.
                intent.putExtra("isChannelJudge", false);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_find_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FindApActivity.class));
            }
        });

        rootView.findViewById(R.id.linearlayout_tool_ping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PingActivity.class));
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_telnet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRootView returns the window's top view, so findViewById inside the clear
                // method can reach the badge from whichever view was clicked.
                clearConnectNewFlag(v.getRootView());
                Intent intent = new Intent(mContext,  telnetAndSSHActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_roam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ManYouActivity.class));
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_speedtest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speed test accepts either Wi‑Fi or mobile data. With neither, it only shows the
                // con_network toast.
                if (CommonUtil.checkWifiOrDataAvailable(mContext)) {
                    startActivity(new Intent(mContext, SpeedTestActivity.class));
                } else {
                    Toast.makeText(mContext, getString(R.string.con_network), Toast.LENGTH_LONG).show();
                }

            }
        });

        rootView.findViewById(R.id.linearLayout_tool_tracert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonAddressActivitytracert.class);
                // The common-address list screen receives the ordinal of TYPE_TRACE_RT, a title,
                // and the class name of TracertDetailActivity as extras.
                intent.putExtra("type", CommonAddress.TYPES.TYPE_TRACE_RT.ordinal());
                intent.putExtra("label", getString(R.string.tool_tracert));
                intent.putExtra("class", TracertDetailActivity.class.getName());
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SsidTakeALookActivity.class);
                intent.putExtra("isChannelJudge", true);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.linearLayout_tool_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices without Bluetooth LE get a dialog whose button has a null listener, so
                // tapping it only dismisses the dialog.
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    new android.app.AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.sorry))
                            .setMessage(getString(R.string.unsupport_bluetooth5))
                            .setPositiveButton(getString(R.string.i_known), null)
                            .show();
                } else {
                    startActivity(new Intent(mContext, BluetoothActivityFirst.class));
                }
            }
        });

        //添加计算器部分
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCalculatorNewFlag(v.getRootView());
                Intent intent = new Intent(mContext,  SubnetMaskCalculator.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.tool_power_controller).setOnClickListener(v -> {
            clearCalculatorNewFlag(v.getRootView());
            startActivity(new Intent(mContext, PowerControllerActivity.class));
        });

        //根据语言添加资源;
        if (LanguageUtil.isZh(getActivity())) {
            //添加闪电兔代码
            rootView.findViewById(R.id.ll_lightning_rabbit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the badge writes the stored flag as well as hiding the icon, so the
                    // badge stays hidden after the view is rebuilt.
                    clearRabbitNewFlag(v.getRootView());
                    startActivity(new Intent(mContext,  LightningRabbitActivity.class));
                }
            });

            rootView.findViewById(R.id.relativeLayout__tool_scanap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by stored user type. An empty type or "3", which is the type
                    // backLogin sends for users without stored credentials, opens the intro
                    // screen, and any other type opens SaoYiSaoWebActivity directly.
                    OldUserNameData oldUserNameData = new OldUserNameData().readUserName(mContext);

                    if (oldUserNameData.getUserType().equals("") || oldUserNameData.getUserType().equals("3")) {
                        Intent intent = new Intent(mContext, SaoYiSaoIntroActivity.class);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(mContext, SaoYiSaoWebActivity.class));
                    }
                }
            });

            rootView.findViewById(R.id.linearLayout_tool_dealers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.checkWifiOrDataAvailable(mContext)) {
                        // The dealers screen is launched through its static helper, but only if
                        // Wi‑Fi or mobile data is available.
                        DealersActivity.startAction(mContext);
                    } else {
                        Toast.makeText(mContext, getString(R.string.con_network), Toast.LENGTH_LONG).show();
                    }
                }
            });

            rootView.findViewById(R.id.linearLayout_tool_onecheck).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, WangYouActivity.class));
                }
            });

            rootView.findViewById(R.id.linearLayout_tool_cooperation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same user-type gate as the scan tile. Users with another type also
                    // need Wi‑Fi or mobile data before CooperationActivity opens.
                    OldUserNameData oldUserNameData = new OldUserNameData().readUserName(mContext);

                    if (oldUserNameData.getUserType().equals("") || oldUserNameData.getUserType().equals("3")) {
                        startActivity(new Intent(mContext, CooperationIntroActivity.class));
                    } else {
                        if (CommonUtil.checkWifiOrDataAvailable(mContext)) {
                            startActivity(new Intent(mContext, CooperationActivity.class));
                        } else {
                            Toast.makeText(mContext, getString(R.string.con_network), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        } else {
            //添加闪电兔代码
            rootView.findViewById(R.id.ll_lightning_rabbit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRabbitNewFlag(v.getRootView());
                    // Outside a Chinese locale this tile opens an in-app web page in
                    // ExplorerDetailOverWriteActivity, passing the "url" and "title" extras.
                    Intent intent = new Intent(mContext, ExplorerDetailOverWriteActivity.class);
                    intent.putExtra("url", "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM");
                    intent.putExtra("title", getString(R.string.lightning_rabbit));
                    startActivity(intent);
                }
            });

            // Outside a Chinese locale the scanap, onecheck and dealers tiles are hidden. The cooperation
            // tile is reused with the onecheck icon and label and opens WangYouActivity.
            rootView.findViewById(R.id.relativeLayout__tool_scanap).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayout_tool_onecheck).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayout_tool_dealers).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.iv_cooperation)).setImageResource(R.drawable.tool_onecheck);
            ((TextView) rootView.findViewById(R.id.tv_cooperation)).setText(getString(R.string.tool_onecheck));
            rootView.findViewById(R.id.linearLayout_tool_cooperation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, WangYouActivity.class));
                }
            });

        }
        rootView.findViewById(R.id.linearLayout_tool_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    new android.app.AlertDialog.Builder(mContext)
                            .setTitle(getString(R.string.sorry))
                            .setMessage(getString(R.string.unsupport_bluetooth5))
                            .setPositiveButton(getString(R.string.i_known), null)
                            .show();
                } else {
                    startActivity(new Intent(mContext, BluetoothActivityFirst.class));
                }
            }
        });


        // Opens the walking test, then clears its badge on the current screen. startActivity only
        // queues the launch, so the badge is still hidden here.
        rootView.findViewById(R.id.linearLayout_tool_walking_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WalkingTestActivity.class));
                // clearNewFlag stores false under "walking_test_used", which checkNewFlag reads to
                // hide the badge on later view builds.
                clearNewFlag(v.getRootView());
            }
        });

        // Sets the initial badge visibility from stored flags each time the grid is built. Each
        // badge has its own FirstOpen key.
        checkNewFlag(rootView);
        checkConnectNewFlag(rootView);  //Telnet ssh
        checkCalculatorNewFlag(rootView); //Calculator
        checkRabbitNewFlag(rootView); //Rabbit
        // The PutAp tile always opens its intro activity, with no network or user checks.
        rootView.findViewById(R.id.linearLayout_tool_PutAp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加放AP代码
                startActivity(new Intent(mContext, PutAPIntroActivity.class));
            }
        });

    }

    /**
     * Shows the walking-test badge only while readFirstOpen returns true for "walking_test_used".
     * clearNewFlag writes false under the same key.
     */
    private void checkNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        if (!firstOpen.readFirstOpen(mContext, "walking_test_used")) {
            rootView.findViewById(R.id.iv_new_flag).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_new_flag).setVisibility(View.VISIBLE);
        }
    }


   /**
    * Same pattern for the Telnet/SSH badge, using FirstOpen's connect reader and writer with the
    * key "connect".
    */
   private void checkConnectNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        if (!firstOpen.readConnectFirstOpen(mContext, "connect")) {
            rootView.findViewById(R.id.iv_new_connect).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_new_connect).setVisibility(View.VISIBLE);
        }
   }

    /**
     * Same pattern for the rabbit tile's badge, keyed "rabbit". clearRabbitNewFlag is its only
     * writer in this class.
     */
    private void checkRabbitNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        if (!firstOpen.readRabbitFirstOpen(mContext, "rabbit")) {
            rootView.findViewById(R.id.iv_new_rabbit).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_new_rabbit).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same pattern for the calculator badge, keyed "calculator".
     */
    private void checkCalculatorNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        if (!firstOpen.readCalculatorFirstOpen(mContext, "calculator")) {
            rootView.findViewById(R.id.iv_new_calculator).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_new_calculator).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Persists false and then hides the icon, so both this screen and later rebuilds agree.
     */
    private void clearNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        firstOpen.writeFirstOpen(mContext, "walking_test_used", false);
        rootView.findViewById(R.id.iv_new_flag).setVisibility(View.GONE);
    }

    private void clearConnectNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        firstOpen.writeConnectFirstOpen(mContext, "connect", false);
        rootView.findViewById(R.id.iv_new_connect).setVisibility(View.GONE);
    }

    private void clearRabbitNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        firstOpen.writeRabbitFirstOpen(mContext, "rabbit", false);
        rootView.findViewById(R.id.iv_new_rabbit).setVisibility(View.GONE);
    }

    private void clearCalculatorNewFlag(View rootView) {
        FirstOpen firstOpen = new FirstOpen();
        firstOpen.writeCalculatorFirstOpen(mContext, "calculator", false);
        rootView.findViewById(R.id.iv_new_calculator).setVisibility(View.GONE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the application context so WifiManager is not bound to the activity context stored
        // in mContext.
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiAdmin mWifiAdmin = new WifiAdmin(mContext);
        // Read once per view creation. It is shown through ClassPathResource.phone2web and is not
        // refreshed by the polling.
        mMac = mWifiAdmin.getMacAddress();

        View rootView = inflater.inflate(R.layout.fragment_tool_box, container, false);


        mRLConnect = (RelativeLayout) rootView.findViewById(R.id.connect);
        mLLDetail = (LinearLayout) rootView.findViewById(R.id.detail);
        mLLHead = (LinearLayout) rootView.findViewById(R.id.head);
        mAppBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);

        rippleBackground = (RippleBackground) rootView.findViewById(R.id.ssid_ripple);

        // Opens the system Wi‑Fi settings. If no activity handles that intent, the exception is
        // only logged and the tap does nothing.
        rootView.findViewById(R.id.button_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ACTION_WIFI_SETTINGS does not exist...");
                }
            }
        });


        mIVLogo = (ImageView) rootView.findViewById(R.id.imageView_manu_logo);


        mTvSsid = (TextView) rootView.findViewById(R.id.textView_ssid);
        mTvBssid = (TextView) rootView.findViewById(R.id.textView_bssid);

        mTvApIp = (TextView) rootView.findViewById(R.id.tv_ap_ip);
        mTVSignal = (TextView) rootView.findViewById(R.id.textView_signal);
        mTVChan = (TextView) rootView.findViewById(R.id.textView_chan);
        mTVIp = (TextView) rootView.findViewById(R.id.textView_ip);
        mTVMac = (TextView) rootView.findViewById(R.id.textView_mac);
        mTVMac.setText(getString(R.string.mac) + ClassPathResource.phone2web(mMac));
        mTVLink = (TextView) rootView.findViewById(R.id.textView_link);
        mTVGate = (TextView) rootView.findViewById(R.id.textView_gate);
        mTVDns = (TextView) rootView.findViewById(R.id.textView_dns);
        mChanWidth = (TextView) rootView.findViewById(R.id.textView_channelwidth);
        m5g = (TextView) rootView.findViewById(R.id.textView_5g);
        mWifi6 = (TextView) rootView.findViewById(R.id.textView_wifi6);


        // Unlike the speed test, finding devices needs Wi‑Fi specifically. Without it, a Snackbar
        // is anchored to the tapped view.
        rootView.findViewById(R.id.linearLayout_tool_find_buddy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.checkWifiAvailable(mContext)) {
                    Intent intent = new Intent(mContext, FindDeviceActivity.class);
                    startActivity(intent);
                } else {
                    // 提示未连接WiFi
                    Snackbar.make(view, getString(R.string.please_connect_wifi), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Runs after the fields above are bound, because it also reads mContext and may rewrite
        // tile icons and labels.
        initToolsGrid(rootView);

        // Feedback screen depends on the locale: FeedbackActivity in Chinese, FeedbackActivity_bak
        // otherwise.
        rootView.findViewById(R.id.button_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LanguageUtil.isZh(getContext())) {
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                } else {
                    startActivity(new Intent(mContext, FeedbackActivity_bak.class));
                }
            }
        });

        // Both calls start asynchronous requests, so every view creation, including a rebuild,
        // sends the login and notice requests again.
        backLogin();
        checkNotification();
        // Must run before the first refresh can reach addSignalEntry, which expects mChart and its
        // LineData to exist.
        initChart(rootView);


        //Thread to refresh the detail UI of wifi
        Thread refreshDetail = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until onDetach clears mThreadAlive. A new thread is created on each
                // onCreateView call.
                while (mThreadAlive) {
                    // Sleeps 2000 ms per pass and only posts a message. UI changes happen when
                    // mHandler processes REFRESH_DETAIL on its looper thread, not on this thread.
                    SystemClock.sleep(2000);
                    if (mIsResume && mIsVisible) {
                        mHandler.sendEmptyMessage(REFRESH_DETAIL);
                    }

                }
            }
        });
        refreshDetail.start();

        // Lets the first setUserVisibleHint after view creation expand the app bar.
        isInited = true;
        return rootView;
    }


    /**
     * Called by the pager with the visibility of this page. Calls before onCreateView find
     * isInited false and only record visibility. The first call after it expands the app bar with
     * animation and clears the flag, so later calls leave the app bar alone.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisible = isVisibleToUser;
        if (isInited) {
            isInited = false;
            mAppBarLayout.setExpanded(true, true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the panel at once on resume, then enables polling. Otherwise the screen would
        // show stale values for up to 2 s.
        refreshWiFiState();
        mIsResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops new polling posts. The thread itself keeps looping and sleeping until onDetach.
        mIsResume = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every method here reads this context, so it must be set before onCreateView.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The polling loop exits after its current 2 s sleep, and mHandler drops any message still
        // queued.
        mThreadAlive = false;
    }

//请求服务器是否有未读消息
    public void checkNotification(){
        // Requests notices with an empty body. For each entry, the key "NotiVer" + version (for
        // example version "7" gives "NotiVer7") is read from FirstOpen, and a dialog is shown
        // while that flag is true. The negative button stores false so the notice is not shown
        // again. The positive button only dismisses, so the notice appears again on the next view
        // creation.
        CommonAsyTask iPostsModel =
                new CommonAsyTask(GET_NOTE_URL, mContext, false) {
                    @Override
                    protected void dealSuccess(String string) {
                        JSONObject json = JSONObject.parseObject(string);    //将字符串转成JSON类型对象，方便取属性值

                        // The list arrives as a JSON string field that is parsed a second time
                        // into an array.
                        JSONArray notificationList = JSONObject.parseArray(json.getString("notificationList"));

                        FirstOpen mFirOpen = new FirstOpen();
                        for (int i = 0; i < notificationList.size(); i++) {

                            JSONObject jsonObject = notificationList.getJSONObject(i);
                            String version = jsonObject.getString("version");
                            String name = jsonObject.getString("name");
                            String message = jsonObject.getString("message");


                            if (mFirOpen.readFirstOpen(mContext, "NotiVer" + version)) {
                                //弹框显示公告消息
                                new android.app.AlertDialog.Builder(mContext)
                                        .setTitle(name)
                                        .setMessage(message)
                                        .setPositiveButton(getString(R.string.look_nest), null)
                                        .setNegativeButton(getString(R.string.i_known), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // version is a loop-local captured by the listener,
                                                // so each dialog clears its own notice's key.
                                                mFirOpen.writeFirstOpen(mContext, "NotiVer" + version, false);
                                            }
                                        })
                                        .show();
                            }

                        }
                    }
                };

        // The request body is an empty string. Only the endpoint decides what comes back.
        iPostsModel.execute("");

    }


    /**
     * Sends a login in one of two forms. With no stored username or type, or with type "5", it
     * sends an anonymous plain-JSON login as type "3" and ignores the reply. Otherwise it sends
     * the stored account as an AES-encrypted payload and, on success, fetches that user's info.
     */
    private void backLogin(){
        WifiAdmin wAdmin= new WifiAdmin(mContext);
        // Refresh is called before getMacAddress and GetIPAddress are read below, so the payload
        // takes the values available after it.
        wAdmin.Refresh(mContext);

        OldUserNameData oldUserNameData = new OldUserNameData().readUserName(mContext);
        JSONObject info = new JSONObject();
        // For example, a stored username "abc" with type "5" still takes this branch and logs in
        // anonymously as "3".
        if (TextUtils.isEmpty(oldUserNameData.getUsername()) || TextUtils.isEmpty(oldUserNameData.getUserType()) || oldUserNameData.getUserType().equals("5")) {

            info.put("username", "");
            info.put("password", "");
            info.put("userType", "3");
            info.put("oldUsername", "");
            // The MAC is formatted with phone2web, the same form compared against stored names in
            // the other branch.
            info.put("mac", ClassPathResource.phone2web(wAdmin.getMacAddress()));

            JSONObject infoMachine = new JSONObject();
            infoMachine.put("mac", ClassPathResource.phone2web(wAdmin.getMacAddress()));
            infoMachine.put("mobileType", Build.MODEL);
            infoMachine.put("operatingSystem", Build.VERSION.RELEASE);

            info.put("mobileInfo", infoMachine);

            String mVersion = "";

            try {
                // On NameNotFoundException, mVersion stays "" and that empty value is sent.
                mVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            info.put("appVersion", mVersion);
            // GetIPAddress returns an int that intToIp turns into a dotted string.
            info.put("ip", ClassPathResource.intToIp(wAdmin.GetIPAddress()));

            CommonAsyTask iPostsModel =
                    new CommonAsyTask(LOGIN_URL_PLAIN, mContext, false) {
                        @Override
                        protected void dealSuccess(String string) {
                        }
                    };

            // This branch has no "isEn" field and sends the JSON unencrypted.
            iPostsModel.execute(info.toString());
        }else{
            info.put("username", oldUserNameData.getUsername());
            // A stored username equal to this device's formatted MAC is sent as "" instead.
            if (oldUserNameData.getUsername().equals(ClassPathResource.phone2web(wAdmin.getMacAddress()))) {
                info.put("username", "");
            }
            try {
                // The password is encrypted by itself here. If that throws, the "password" key is
                // left out, but the request still proceeds and the whole payload is encrypted
                // again below.
                info.put("password", AESUtils.Encrypt(oldUserNameData.getPassword(), mContext));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            info.put("userType", oldUserNameData.getUserType());
            info.put("oldUsername", oldUserNameData.getOldusername());
            // Same MAC check for the old username: a value equal to the device MAC is sent as "".
            if (oldUserNameData.getOldusername().equals(ClassPathResource.phone2web(wAdmin.getMacAddress()))) {
                info.put("oldUsername", "");
            }
            info.put("mac", ClassPathResource.phone2web(wAdmin.getMacAddress()));

            JSONObject infoMachine = new JSONObject();
            infoMachine.put("mac", ClassPathResource.phone2web(wAdmin.getMacAddress()));
            infoMachine.put("mobileType", Build.MODEL);
            infoMachine.put("operatingSystem", Build.VERSION.RELEASE);

            info.put("mobileInfo", infoMachine);

            String mVersion = "";

            //获取当前app的版本号
            try {
                mVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            info.put("appVersion", mVersion);
            info.put("ip", ClassPathResource.intToIp(wAdmin.GetIPAddress()));

            // isEn is true whenever the locale is not Chinese.
            info.put("isEn", !LanguageUtil.isZh(getContext()));

            String strEnCode;
            try {
                // If encrypting the full payload fails, the method returns and no request is sent.
                strEnCode = AESUtils.Encrypt(info.toString(), getContext());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            CommonAsyTask iPostsModel =

                    new CommonAsyTask(LOGIN_URL, mContext, false) {

                        @Override
                        protected void dealSuccess(String string) {
                            // Reads "username" back from the payload, so it is "" when the stored
                            // name matched the device MAC.
                            WisUtils.getUserInfoByUsernameBack(getContext(), info.getString("username"));
                        }
                    };

            iPostsModel.execute(strEnCode);
        }
    }

    /**
     * Builds the single data set: a white 1 px line with 2 px filled dots, on the left axis, with
     * value labels off. The last setValueTextSize, 9f, is the one that stays.
     */
    private LineDataSet createSet() {
        LineDataSet set = new LineDataSet(null, "");
        set.setLineWidth(1f);
        set.setCircleRadius(2f);
        set.setColor(getResources().getColor(R.color.white));
        set.setCircleColor(getResources().getColor(R.color.white));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }


    /**
     * Adds one point per call. The x label is the time as HH:mm:ss, and the entry index is the
     * set's current count, so points sit at 0, 1, 2, and so on. It then limits the view to
     * MAX_X_RANGE and scrolls to the newest points.
     */
    private void addSignalEntry() {
        LineData data = mChart.getData();
        // initChart always installs a LineData, so this is null only if called before initChart.
        if (data != null) {
            ILineDataSet set = data.getDataSetByIndex(0);
            // The first call creates the data set lazily and turns the legend off.
            if (set == null) {
                set = createSet();
                data.addDataSet(set);
                mChart.getLegend().setEnabled(false);
            }

            final Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            final String formatDate = format.format(date);
            data.addXValue(formatDate);
            // The y value is mSignal, whatever refreshWiFiDetail stored last.
            data.addEntry(new Entry(mSignal, set.getEntryCount()), 0);

            mChart.notifyDataSetChanged();
            mChart.setVisibleXRangeMaximum(MAX_X_RANGE);
            // With 15 points, XValCount is 15, so the left edge moves to index 15 - 10 - 1 = 4 and
            // indices 4 to 14 show. The y value -60 is the midpoint of the fixed -100 to -20 axis.
            mChart.moveViewTo(data.getXValCount() - MAX_X_RANGE - 1, -60, YAxis.AxisDependency.LEFT);

        }
    }


    /**
     * Configures a display-only chart. Touch, drag and zoom are off, the X axis and right axis are
     * hidden, and the left axis is fixed to the RSSI range -100 to -20 dBm. Installing an empty
     * LineData here is what lets addSignalEntry add to it later.
     */
    private void initChart(View root_view) {
        mChart = (LineChart) root_view.findViewById(R.id.chart);

        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);
        mChart.setDragEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        mChart.setScaleXEnabled(false);
        mChart.setNoDataText("");

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // Top of the fixed range. With setLabelCount(5, true) the labels are -100, -80, -60, -40
        // and -20.
        leftAxis.setAxisMaxValue(-20f);
        leftAxis.setAxisMinValue(-100f);
        leftAxis.setDrawLabels(true);
        leftAxis.setLabelCount(5, true);  //设置显示Y轴label的个数
        leftAxis.setDrawZeroLine(true);  //draw a zero dashline

        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setTextColor(getResources().getColor(R.color.white_alpha));
        leftAxis.setSpaceBottom(0f);
        leftAxis.setSpaceTop(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(2f, 2f, 2f);
        leftAxis.setGridColor(getResources().getColor(R.color.grid_line2));
        leftAxis.setDrawLimitLinesBehindData(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(false);

        LineData mData = new LineData();
        mChart.setData(mData);
        // Animates the x-axis reveal over 2500 ms with an in-out quartic curve.
        mChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
        mChart.setDescription("");
    }

    /**
     * Does nothing when Wi‑Fi is not available, so the values, badges and chart keep their last
     * state. It is called both by polling and by refreshWiFiState.
     */
    private void refreshWiFiDetail() {
        if (CommonUtil.checkWifiAvailable(mContext)) {
            if (!rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }

            String mBSSID = mWifiManager.getConnectionInfo().getBSSID();
            // The BSSID is mapped to a display name by CommonUtil.getApName. The AP IP line is
            // shown only when getApIp returns a non-empty value.
            mTvBssid.setText(CommonUtil.getApName(mContext, mBSSID));
            String apIp = CommonUtil.getApIp(mContext, mBSSID);
            if (!TextUtils.isEmpty(apIp)) {
                mTvApIp.setVisibility(View.VISIBLE);
                mTvApIp.setText(getString(R.string.apIp, apIp));
            } else {
                mTvApIp.setVisibility(View.GONE);
            }
            mSignal = mWifiManager.getConnectionInfo().getRssi();
            mTVSignal.setText(String.valueOf(mSignal));
            String tempSsid = WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID());
            // The SSID text is rewritten only when the quote-stripped SSID differs from the last
            // one shown.
            if (!preSsid.equals(tempSsid)) {
                preSsid = tempSsid;
                mTvSsid.setText(WifiUtil.removeDoubleQuotes(mWifiManager.getConnectionInfo().getSSID()));
            }

            mTVIp.setText(String.valueOf(getString(R.string.ip) + CommonUtil.intToIp(mWifiManager.getConnectionInfo().getIpAddress())));

            // Looks up the manufacturer from the BSSID's OUI and sets the matching logo.
            CommonUtil.setManuImage(OUILookup.getInstance().ouiLookup(mContext, mBSSID, false), mIVLogo);
            List<ScanResult> results = CommonUtil.getScanResultList(mContext, mWifiManager);

            // -1 means the connected BSSID was not found in this scan.
            int changed = -1;
            if (results != null) {
                for (ScanResult result : results) {
                    if (result.BSSID.equals(mBSSID)) {
                        // Converts the matched result's frequency to a channel number and
                        // remembers it for later refreshes.
                        changed = WifiUtil.frequency2channel(result.frequency);
                        mPreChannel = changed;

                        // On API 23 and above, ScanResult.channelWidth values 1 to 4 mean 40, 80,
                        // 160 and 80+80 MHz and select a matching badge. Any other value,
                        // including 0 for 20 MHz, hides the badge.
                        if (Build.VERSION.SDK_INT >= 23) {

                            if (result.channelWidth == 1) {
                                mChanWidth.setBackgroundResource(R.drawable.channelwidth_40mhz);
                                mChanWidth.setText(getString(R.string.channel_width_40Mhz));
                                mChanWidth.setVisibility(View.VISIBLE);
                            } else if (result.channelWidth == 2) {
                                mChanWidth.setBackgroundResource(R.drawable.channelwidth_80mhz);
                                mChanWidth.setVisibility(View.VISIBLE);
                                mChanWidth.setText(getString(R.string.channel_width_80Mhz));

                            } else if (result.channelWidth == 3) {
                                mChanWidth.setBackgroundResource(R.drawable.channelwidth_160mhz);
                                mChanWidth.setVisibility(View.VISIBLE);
                                mChanWidth.setText(getString(R.string.channel_width_160Mhz));
                            } else if (result.channelWidth == 4) {
                                mChanWidth.setBackgroundResource(R.drawable.channelwidth_8080mhz);
                                mChanWidth.setVisibility(View.VISIBLE);
                                mChanWidth.setText(getString(R.string.channel_width_8080Mhz));
                            } else {
                                mChanWidth.setVisibility(View.GONE);
                            }
                        }

                        // On API 30 and above, getWifiStandard() equal to 6 is
                        // ScanResult.WIFI_STANDARD_11AX, which shows the Wi‑Fi 6 badge.
                        if (Build.VERSION.SDK_INT >= 30) {
                            if (result.getWifiStandard() == 6) {
                                mWifi6.setVisibility(View.VISIBLE);
                            } else {
                                mWifi6.setVisibility(View.GONE);
                            }

                        } else {   //老的手机按信道宽度和连接速率判断
                                // Below API 30 the badge is decided by link speed per channel
                                // width, with thresholds 346.8, 800, 1733.2 and 3466.8 Mbps for
                                // widths 0 to 3, and width 4 always qualifies. For example, an 80
                                // MHz link at 866 Mbps is below 1733.2, so this code does not show
                                // the badge.
                                int mLinkSpeed = mWifiManager.getConnectionInfo().getLinkSpeed();

                                if (Build.VERSION.SDK_INT >= 23) {

                                    if (result.channelWidth == 0 && mLinkSpeed > 346.8) {
                                        mWifi6.setVisibility(View.VISIBLE);
                                    }
                                    if (result.channelWidth == 1 && mLinkSpeed > 800) {
                                        mWifi6.setVisibility(View.VISIBLE);
                                    }
                                    if (result.channelWidth == 2 && mLinkSpeed > 1733.2) {
                                        mWifi6.setVisibility(View.VISIBLE);
                                    }
                                    if (result.channelWidth == 3 && mLinkSpeed > 3466.8) {
                                        mWifi6.setVisibility(View.VISIBLE);
                                    }
                                    if (result.channelWidth == 4) {
                                        mWifi6.setVisibility(View.VISIBLE);
                                    }
                                }

                        }
                        // Stops at the first result whose BSSID matches.
                        break;
                    }
                }
            }

            // Falls back to the last matched channel. Before any match, mPreChannel is 0, so 0 is
            // shown.
            if (changed == -1)
                changed = mPreChannel;
            mTVChan.setText(String.valueOf(getString(R.string.channel3) + changed));

            mTVLink.setText(String.valueOf(getString(R.string.linkspeed) + mWifiManager.getConnectionInfo().getLinkSpeed() + " Mbps"));

            mTVDns.setText(String.valueOf(getString(R.string.dns) + CommonUtil.intToIp(mWifiManager.getDhcpInfo().dns1)));
            mTVGate.setText(String.valueOf(getString(R.string.gate) + CommonUtil.intToIp(mWifiManager.getDhcpInfo().gateway)));

            // Channel 36 or above shows the 5G badge. For example, channel 6 hides it and channel
            // 149 shows it.
            if (mPreChannel >= 36) {
                m5g.setVisibility(View.VISIBLE);
            } else {
                m5g.setVisibility(View.GONE);
            }
            // Adds a point on every connected refresh, about every 2 s while polling, plus one on
            // each state refresh.
            addSignalEntry();
        }


    }

    /**
     * Chooses the panel. When Wi‑Fi is available it shows the details, starts the ripple and
     * refreshes the values. Otherwise it stops the ripple and shows only the connect panel.
     */
    private void refreshWiFiState() {
        if (CommonUtil.checkWifiAvailable(mContext)) {
            if (!rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }
            mLLDetail.setVisibility(View.VISIBLE);
            mLLHead.setVisibility(View.VISIBLE);
            mRLConnect.setVisibility(View.GONE);
            refreshWiFiDetail();
        } else {
            if (rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.stopRippleAnimation();
            }
            mLLDetail.setVisibility(View.GONE);
            mLLHead.setVisibility(View.GONE);
            mRLConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Both
     * the polling thread and updateWifiState send their messages here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // After onDetach, queued messages are dropped so no refresh touches views of a
            // detached fragment.
            if (!mThreadAlive) return;
            switch (msg.what) {
                case REFRESH_STATE:
                    refreshWiFiState();
                    break;
                case REFRESH_DETAIL:
                    refreshWiFiDetail();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Called through the MainActivity.updateWifiState interface. It posts REFRESH_STATE so the
     * panel refresh runs on the handler's looper, then asks WifiManager for a new scan so later
     * detail refreshes can match newer scan results.
     */
    @Override
    public void updateWifiState() {
        mHandler.sendEmptyMessage(REFRESH_STATE);
        mWifiManager.startScan();
    }
}
