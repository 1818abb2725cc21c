/*
 * Shows live signal data for up to two SIM slots on a two-page ViewPager, with one page per slot.
 * onCreate first checks runtime permissions. When all are granted, it resolves a TelephonyManager
 * and subscription id for each slot through reflection and fills each slot's PhoneInfo with
 * carrier, ICCID and, on Android 10+, normalized MNC/MCC. For each ready slot it then registers a
 * MyPhoneStateListener and schedules a Task that repeats every second, copying the listener's info
 * into that slot's UpdateView. onResume forces a cell refresh when a slot's network type has
 * changed; onDestroy cancels the repeating tasks and unregisters the listeners.
 */
package cn.com.prirarix.wifibox.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.constants.Mnc;
import cn.com.prirarix.wifibox.entity.PhoneInfo;
import cn.com.prirarix.wifibox.signal5g.MyPhoneStateListener;
import cn.com.prirarix.wifibox.signal5g.UpdateView;
import cn.com.prirarix.wifibox.utils.Cast;
import cn.com.prirarix.wifibox.utils.LocationUtil;
import cn.com.prirarix.wifibox.utils.ReflectUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Signal5gActivity extends PermissionMgrActivity implements View.OnClickListener {
    /**
     * Slot indexes double as ViewPager page positions and as the values Task.run compares with
     * currIndex.
     */
    private static final int CARD_SLOT_ONE = 0;
    private static final int CARD_SLOT_TWO = 1;
    /**
     * Period of each Task repeat and the longest wait in updateCellInfo, in milliseconds.
     */
    private static final int DELAY_MILLIS = 1000;
    private View cardSlot1;
    private View cardSlot2;
    private Context mContext;
    final int REQUEST_PERMISSION = 7;
    /**
     * One listener per slot, created only when that slot's SIM is ready, so it is null otherwise;
     * onDestroy checks for that before unregistering.
     */
    MyPhoneStateListener myPhoneStateListener1;
    MyPhoneStateListener myPhoneStateListener2;
    private String[] mPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION,//定位权限
            Manifest.permission.ACCESS_FINE_LOCATION,//定位权限
            Manifest.permission.READ_PHONE_STATE,//电话状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入权限
            Manifest.permission.READ_EXTERNAL_STORAGE};//读取权限
    TelephonyManager phoneManager1;//第一张SIM卡电话管理器
    TelephonyManager phoneManager2;//第二张SIM卡电话管理器
    /**
     * Render each slot's data into view1 and view2 respectively; set only for ready slots.
     */
    UpdateView updateView1;
    UpdateView updateView2;
    View view1;
    View view2;

    /**
     * Last data and voice network types seen per slot, used by onResume to detect a change; voice
     * types stay null below Android N, so networkChange skips that comparison.
     */
    private Integer networkType1;
    private Integer voiceNetworkType1;
    private Integer networkType2;
    private Integer voiceNetworkType2;

    public PhoneInfo sim1PhoneInfo;//第一张卡信息
    public PhoneInfo sim2PhoneInfo;//第二张卡信息

    /**
     * Result of getSimState per slot, or 0 when no TelephonyManager could be built for the slot;
     * only SIM_STATE_READY slots get listeners and tasks.
     */
    private int sim1State;
    private int sim2State;
    private int numSlots;
    private int one;

    Task task1;
    Task task2;

    public Handler mMainHandler = new Handler();
    /**
     * Task.run pushes data to the slot's view only while this equals that slot's index, besides
     * the "init" case.
     */
    private int currIndex = 0;//当前页卡编号

    public static Signal5gActivity newInstance() {
        return new Signal5gActivity();
    }

    /**
     * True when the single permission is denied for the given context.
     */
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;

    }

    /**
     * 判断权限集合
     *
     * @param context 上下文
     * @param mPer    permissions
     */
    public boolean lacksPermissions(Context context, String[] mPer) {
        // Returns false on the first denied permission and true only when every entry is granted,
        // so true means nothing is lacking; an empty array yields true.
        for (String permission : mPer) {
            if (lacksPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * UI
     */
    private ViewPager viewPager;// 对应的viewPager
    private ArrayList<View> pageview;//页卡列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_5g);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tool_single5g);
        this.mContext = this;
        //恢复默认配置
        Resources resource = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resource.updateConfiguration(config, resource.getDisplayMetrics());

        mContext = this;
        viewPager = (ViewPager) findViewById(R.id.viewPager); // 找到ViewPager对象
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent so the pager adapter can attach them when it instantiates each
        // page.
        view1 = inflater.inflate(R.layout.fragment_5g_card_slot_one, null);
        view2 = inflater.inflate(R.layout.fragment_5g_card_slot_two, null);

        cardSlot1 = findViewById(R.id.cardSlot1);
        cardSlot2 = findViewById(R.id.cardSlot2);
        cardSlot1.setOnClickListener(this);
        cardSlot2.setOnClickListener(this);
        pageview = new ArrayList<>();
        pageview.add(view1); // 将第一项效果展示的view加入到ArrayLlist
        pageview.add(view2);

        /*
         * 填充ViewPager的数据适配器PagerAdapter
         */
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            // instantiateItem returns the page view itself, so an identity comparison matches a
            // page to its key.
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageview.size();
            }

            // Removes the same view that instantiateItem added, so it can be added again when the
            // page comes back.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageview.get(position));

            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageview.get(position));

                return pageview.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter); // 为viewpager绑定数据适配器
        viewPager.setCurrentItem(0);
        viewPager//增加滑动监听
                .addOnPageChangeListener(new MyOnPageChangeListener());

        /*收集没有同意的权限*/
        List<String> mPermissionList = new ArrayList<>();
        // Collects only the permissions that are not yet granted, to decide whether to ask at all.
        for (int i = 0; i < mPermissions.length; i++) {
            if (PermissionChecker.checkSelfPermission(this.getApplicationContext(), mPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(mPermissions[i]);
            }
        }
        if (!mPermissionList.isEmpty()) {//存在未授予的权限，申请权限
            // The whole permission array is requested, not only the missing entries, and all slot
            // setup below is skipped in this call.
            ActivityCompat.requestPermissions(this, mPermissions, REQUEST_PERMISSION);
        } else {
            sim1PhoneInfo = new PhoneInfo();
            sim2PhoneInfo = new PhoneInfo();
            // Defaults used only below API 22; above it, setTelephonyManager always returns a
            // "subId" entry, which is 0 when the slot has none.
            int subId1 = 0;
            int subId2 = 1;
            LocationUtil locationTelephony = new LocationUtil(mContext);
            //按卡槽获取双卡信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                sm = ((SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
                Map<String, Object> teleMap = setTelephonyManager(0);
                phoneManager1 = (TelephonyManager) teleMap.get("TelephonyManager");
                Object obj = teleMap.get("subId");
                if (obj != null) {
                    subId1 = (Integer) obj;
                }
                // A missing manager gives state 0, which never equals SIM_STATE_READY, so that
                // slot gets no listener or task.
                if (phoneManager1 != null) {
                    sim1State = phoneManager1.getSimState();
                } else {
                    sim1State = 0;
                }

                teleMap = setTelephonyManager(1);
                phoneManager2 = (TelephonyManager) teleMap.get("TelephonyManager");
                obj = teleMap.get("subId");
                if (obj != null) {
                    subId2 = (Integer) obj;
                }
                if (phoneManager2 != null) {
                    sim2State = phoneManager2.getSimState();
                } else {
                    sim2State = 0;
                }

                //获取所有SIM卡信息列表
                List<SubscriptionInfo> SubscriptionInfoList = new ArrayList<>();
                // Calls the hidden getAllSubscriptionInfoList by reflection; a null result leaves
                // the empty list.
                Object objList = ReflectUtil.reflexMethod(sm, "getAllSubscriptionInfoList", null, null);
                if (null != objList) {
                    SubscriptionInfoList = Cast.castList(objList, SubscriptionInfo.class);
                }

                numSlots = SubscriptionInfoList.size();
                //遍历SIM卡信息列表，获取MNC/MCC
                for (SubscriptionInfo info : SubscriptionInfoList) {
                    int curSimSlotIndex = info.getSimSlotIndex();
                    // If READ_PHONE_STATE is missing here, onCreate returns before any listener or
                    // task is started.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    SubscriptionInfo subscriptionInfo = null;
                    // Looks up the active subscription with the id resolved for the same slot;
                    // setMncMcc then writes into sim1PhoneInfo or sim2PhoneInfo.
                    if (curSimSlotIndex == 0) {
                        subscriptionInfo = sm.getActiveSubscriptionInfo(subId1);
                    } else if (curSimSlotIndex == 1) {
                        subscriptionInfo = sm.getActiveSubscriptionInfo(subId2);
                    }
                    if (null != subscriptionInfo) {
                        setMncMcc(subscriptionInfo, curSimSlotIndex);
                    }
                }
            }

            // Counts slots whose SIM is ready, replacing the list size above; for example, slot
            // one ready and slot two empty gives 1, and that count is handed to each listener.
            if (sim1State == TelephonyManager.SIM_STATE_READY && sim2State == TelephonyManager.SIM_STATE_READY) {
                numSlots = 2;
            } else if (sim1State == TelephonyManager.SIM_STATE_READY) {
                numSlots = 1;
            } else if (sim2State == TelephonyManager.SIM_STATE_READY) {
                numSlots = 1;
            } else {
                numSlots = 0;
            }

            // For a ready slot, starts signal-strength listening, binds an UpdateView to the
            // slot's page, stores baseline network types for onResume, and schedules the first
            // Task one second later.
            if (sim1State == TelephonyManager.SIM_STATE_READY) {
                myPhoneStateListener1 = new MyPhoneStateListener(mContext, CARD_SLOT_ONE, subId1, numSlots, locationTelephony, phoneManager1, sim1PhoneInfo);
                phoneManager1.listen(myPhoneStateListener1, MyPhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                updateView1 = new UpdateView(mContext, view1, CARD_SLOT_ONE, locationTelephony);
                networkType1 = phoneManager1.getNetworkType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    voiceNetworkType1 = phoneManager1.getVoiceNetworkType();
                }
                task1 = new Task(CARD_SLOT_ONE);
                mMainHandler.postDelayed(task1, DELAY_MILLIS);
            }
            if (sim2State == TelephonyManager.SIM_STATE_READY) {
                myPhoneStateListener2 = new MyPhoneStateListener(mContext, CARD_SLOT_TWO, subId2, numSlots, locationTelephony, phoneManager2, sim2PhoneInfo);
                phoneManager2.listen(myPhoneStateListener2, MyPhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                updateView2 = new UpdateView(mContext, view2, CARD_SLOT_TWO, locationTelephony);
                networkType2 = phoneManager2.getNetworkType();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    voiceNetworkType2 = phoneManager2.getVoiceNetworkType();
                }
                task2 = new Task(CARD_SLOT_TWO);
                mMainHandler.postDelayed(task2, DELAY_MILLIS);

            }

        }
    }

    View rootView = null;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * 根据SIM卡槽位获取手机信息
     *
     * @param simSlotIndex
     * @return
     */
    public Map<String, Object> setTelephonyManager(int simSlotIndex) {
        // Calls the hidden SubscriptionManager.getSubId(int) for the slot, takes the first id and
        // builds a TelephonyManager through its hidden (Context, int) constructor. Both keys are
        // always present: with a null or empty id array, "TelephonyManager" is null and "subId" is
        // 0. Needs sm set beforehand.
        Map<String, Object> teleMap = new HashMap<String, Object>();
        int[] subId = {};
        int subIdTemp = 0;
        TelephonyManager telephonyManager = null;
        Object obj = ReflectUtil.reflexMethod(sm, "getSubId", new Class[]{int.class}, simSlotIndex);
        if (null != obj) {
            subId = (int[]) obj;
        }

        if (subId.length != 0) {
            subIdTemp = subId[0];
            telephonyManager = (TelephonyManager) ReflectUtil.structureMethod("android.telephony.TelephonyManager", new Class[]{Context.class, int.class}, new Object[]{mContext, subIdTemp});
        }

        teleMap.put("TelephonyManager", telephonyManager);
        teleMap.put("subId", subIdTemp);
        return teleMap;
    }

    /**
     * 根据SIM卡槽位设置该SIM卡信息的MCC/MNC
     *
     * @param subscriptionInfo
     * @param simSlotIndex
     */
    public void setMncMcc(SubscriptionInfo subscriptionInfo, int simSlotIndex) {
        // Picks sim1PhoneInfo or sim2PhoneInfo by slot, and any other slot fills a throwaway
        // object. MNC/MCC need Android 10, while carrier name (used for both operator fields) and
        // ICCID need API 22.
        PhoneInfo curPhoneInfo = new PhoneInfo();
        if (simSlotIndex == 0) {
            curPhoneInfo = sim1PhoneInfo;
        } else if (simSlotIndex == 1) {
            curPhoneInfo = sim2PhoneInfo;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Map<String, String> mncMap = judgeMnc(subscriptionInfo.getMncString());
            curPhoneInfo.setMnc(mncMap.get("mnc"));
            curPhoneInfo.setMcc(subscriptionInfo.getMccString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            curPhoneInfo.setNetworkoperator((String) subscriptionInfo.getCarrierName());
            curPhoneInfo.setSimoperator((String) subscriptionInfo.getCarrierName());
            curPhoneInfo.setIccid(subscriptionInfo.getIccId());
        }
    }

    /**
     * 判断Mnc对应的运营商，并返回制定规则的Mnc
     *
     * @param mnc
     * @return
     */
    public Map<String, String> judgeMnc(String mnc) {
        // Maps an MNC to one code per operator group in Mnc and records the operator name: a
        // mobile-list MNC becomes "00", unicom "01", telecom "11". An MNC in none of the lists is
        // returned unchanged with no "operator" key.
        Map<String, String> mncMap = new HashMap<String, String>();
        if (Mnc.mobileList.contains(mnc)) {
            mncMap.put("operator", "中国移动");
            mnc = "00";
        } else if (Mnc.unicomList.contains(mnc)) {
            mncMap.put("operator", "中国联通");
            mnc = "01";
        } else if (Mnc.telecomList.contains(mnc)) {
            mncMap.put("operator", "中国电信");
            mnc = "11";
        }
        mncMap.put("mnc", mnc);
        return mncMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored types for a slot are replaced only when networkChange reports a change and
        // returns a map.
        if (sim1State == TelephonyManager.SIM_STATE_READY) {
            Map<String, Integer> networkTypeMap = networkChange(phoneManager1, networkType1, voiceNetworkType1, myPhoneStateListener1);
            if (networkTypeMap != null) {
                networkType1 = networkTypeMap.get("networkType");
                voiceNetworkType1 = networkTypeMap.get("voiceNetworkType");
            }
        }
        if (sim2State == TelephonyManager.SIM_STATE_READY) {
            Map<String, Integer> networkTypeMap = networkChange(phoneManager2, networkType2, voiceNetworkType2, myPhoneStateListener2);
            if (networkTypeMap != null) {
                networkType2 = networkTypeMap.get("networkType");
                voiceNetworkType2 = networkTypeMap.get("voiceNetworkType");
            }
        }
        UmengUtils.onResume(this);
    }

    /**
     * 根据SIM卡信息的变化相应地修改网络改变标识
     *
     * @param phoneManager     电话管理器
     * @param networkType      数据网络类型
     * @param voiceNetworkType 语音网络类型
     * @param listener         电话状态监听器
     * @return
     */
    public Map<String, Integer> networkChange(TelephonyManager phoneManager, Integer networkType, Integer voiceNetworkType, MyPhoneStateListener listener) {
        // Reads the current data type and, on API 24+, the voice type; a change is flagged when a
        // stored non-null value differs. On change it waits for a cell refresh, notifies the
        // listener and returns the new types. Otherwise it returns null, as it also does when
        // phoneManager is null or READ_PHONE_STATE is missing.
        int networkTypeTemp = 0;
        int voiceNetworkTypeTemp = 0;
        boolean changeFlag = false;
        if (phoneManager != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            networkTypeTemp = phoneManager.getNetworkType();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceNetworkTypeTemp = phoneManager.getVoiceNetworkType();
            }
            // The Integer is unboxed against the int, so values are compared; for example, stored
            // LTE and current NR flags a change.
            if (networkType != null && networkType != networkTypeTemp) {
                changeFlag = true;
            } else if (voiceNetworkType != null && voiceNetworkType != voiceNetworkTypeTemp) {
                changeFlag = true;
            }
        }
        if (changeFlag)//网络类型或语音网络类型改变
        {
            Map<String, Integer> networkTypeMap = new HashMap<String, Integer>();
            updateCellInfo(phoneManager);
            listener.changeNetwork();
            networkTypeMap.put("networkType", networkTypeTemp);
            networkTypeMap.put("voiceNetworkType", voiceNetworkTypeTemp);
            return networkTypeMap;
        }
        return null;
    }

    /**
     * Runs each callback directly on the thread that delivers it, so countDown needs no other
     * thread.
     */
    Executor mRequestCellExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    SubscriptionManager sm;

    /**
     * 调用SDK接口 获取当前基站列表
     */
    public void updateCellInfo(TelephonyManager phoneManager) {
        // Blocks the calling thread, here the main thread via onResume, for up to DELAY_MILLIS
        // until the cell-info result or error arrives. Below Android 10 no request is made, so the
        // await runs the full second. Without ACCESS_FINE_LOCATION it returns at once.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//安卓版本号>=29（安卓10）强制刷新
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            phoneManager.requestCellInfoUpdate(mRequestCellExecutor, new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> list) {
                    countDownLatch.countDown();
                }

                @Override
                public void onError(int errorCode, Throwable detail) {
                    // Counting down on error too keeps the wait from lasting the full timeout when
                    // the refresh fails.
                    super.onError(errorCode, detail);
                    countDownLatch.countDown();
                }
            });
        }
        try {
            countDownLatch.await(DELAY_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置对应的onClickListener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Tab buttons switch the page and highlight themselves; onPageSelected also runs for the
        // page change and repeats the same highlighting.
        switch (v.getId()) {
            case R.id.cardSlot1:
                currIndex = CARD_SLOT_ONE;
                viewPager.setCurrentItem(CARD_SLOT_ONE);
                cardSlot1.setBackgroundResource(R.drawable.card_btn_click);
                cardSlot2.setBackgroundResource(R.drawable.card_btn);
                break;
            case R.id.cardSlot2:
                currIndex = CARD_SLOT_TWO;
                viewPager.setCurrentItem(CARD_SLOT_TWO);
                cardSlot2.setBackgroundResource(R.drawable.card_btn_click);
                cardSlot1.setBackgroundResource(R.drawable.card_btn);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button acts, closing the activity; false is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Removes both self-reposting Tasks, which would otherwise keep running and keep this
        // activity referenced.
        mMainHandler.removeCallbacksAndMessages(null);
        // Unregisters with LISTEN_NONE; the null checks cover slots that were never ready.
        if (phoneManager1 != null && myPhoneStateListener1 != null) {
            phoneManager1.listen(myPhoneStateListener1, MyPhoneStateListener.LISTEN_NONE);
        }
        if (phoneManager2 != null && myPhoneStateListener2 != null) {
            phoneManager2.listen(myPhoneStateListener2, MyPhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Highlights the button for the new page and stores the position so Task shows that slot's
         * data.
         */
        @Override
        public void onPageSelected(int position) {//页面转向change
            Animation animation = null;
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    cardSlot1.setBackgroundResource(R.drawable.card_btn_click);
                    cardSlot2.setBackgroundResource(R.drawable.card_btn);
                    break;
                case 1:
                    animation = new TranslateAnimation(0, one, 0, 0);
                    cardSlot2.setBackgroundResource(R.drawable.card_btn_click);
                    cardSlot1.setBackgroundResource(R.drawable.card_btn);
                    break;
            }
            currIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(0);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Refresher for one slot: each run re-registers the slot's listener, reads its info map and
     * shows it, then posts itself again after DELAY_MILLIS until onDestroy removes it.
     */
    class Task implements Runnable {
        int stateSim;

        Task(Integer num) {
            stateSim = num;
        }

        @Override
        public void run() {
            MyPhoneStateListener myPhoneStateListener = null;
            TelephonyManager phoneManager = null;
            UpdateView updateView = null;
            int simState = 0;
            // The manager is dereferenced directly; tasks are created only for slots that were
            // ready, which had a non-null manager.
            if (stateSim == CARD_SLOT_ONE) {
                myPhoneStateListener = myPhoneStateListener1;
                phoneManager = phoneManager1;
                updateView = updateView1;
                simState = phoneManager1.getSimState();
            } else if (stateSim == CARD_SLOT_TWO) {
                myPhoneStateListener = myPhoneStateListener2;
                phoneManager = phoneManager2;
                updateView = updateView2;
                simState = phoneManager2.getSimState();
            }
            Map<String, Object> map = null;
            // When the SIM is no longer ready, nothing is shown, but the task keeps reposting and
            // resumes showing data once the SIM is ready again.
            if (simState == TelephonyManager.SIM_STATE_READY) {
                phoneManager.listen(myPhoneStateListener, MyPhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                if (null != myPhoneStateListener) {
                    map = myPhoneStateListener.getInfo();
                    Object value = map.get("init");
                    // When the listener marks its data as "init", the view is updated even if
                    // another page is on screen; otherwise only the visible slot is refreshed.
                    if (value != null && (Boolean) value) {
                        updateView.showData(map);
                    }
                }
                if (currIndex == stateSim && null != updateView) {
                    updateView.showData(map);
                }
            }
            mMainHandler.postDelayed(this, DELAY_MILLIS);

        }
    }
}
