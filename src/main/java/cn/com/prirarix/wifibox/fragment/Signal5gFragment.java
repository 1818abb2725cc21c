/*
 * Shows live signal data for up to two SIM slots as two pages of a ViewPager, with two tab views
 * above it for choosing the page. onCreateView inflates the layout once and keeps it. On API 22
 * and later it builds a TelephonyManager for each slot by reflection and reads each SIM's state
 * and subscription details. For each ready SIM it registers a MyPhoneStateListener and posts a
 * Task that pulls the listener's data into an UpdateView every second. onResume checks whether the
 * data or voice network type has changed, and if so refreshes cell info and tells the listener.
 * onDestroy stops the tasks and unregisters the listeners.
 */
package cn.com.prirarix.wifibox.fragment;

import static android.telephony.TelephonyManager.SIM_STATE_READY;
import static android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Signal5gFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the Task period, as the delay before a Task first runs, and as the most time
     * updateCellInfo waits for its callback.
     */
    private static final int DELAY_MILLIS = 1000 ;
    /**
     * These values serve as both the slot index and the ViewPager page index, so page 0 shows slot
     * 0 and page 1 shows slot 1.
     */
    private static final int CARD_SLOT_ONE = 0 ;
    private static final int CARD_SLOT_TWO = 1 ;
    private Context mContext ;
    private View cardSlot1 ;
    private View cardSlot2 ;
    private ViewPager viewPager ;
    /**
     * Holds both page views, built once in onCreateView; the adapter adds and removes these same
     * instances and does not inflate new ones.
     */
    private ArrayList<View> pageview ;
    View view1 ;
    View view2 ;

    TelephonyManager phoneManager1 ;
    TelephonyManager phoneManager2 ;
    MyPhoneStateListener myPhoneStateListener1 ;
    MyPhoneStateListener myPhoneStateListener2 ;
    SubscriptionManager sm ;
    private int numSlots ;
    private int one;
    /**
     * Index of the page on screen, set by tab clicks and page swipes; a Task repaints its own
     * slot's view only while this equals its slot.
     */
    private int currIndex = 0 ;
    UpdateView updateView1 ;
    UpdateView updateView2 ;
    public PhoneInfo sim1PhoneInfo ;
    public PhoneInfo sim2PhoneInfo ;
    /**
     * Below API 22 these are never assigned, so they stay at 0, which equals SIM_STATE_UNKNOWN,
     * and neither slot gets a listener or task.
     */
    private int sim1State ;
    private int sim2State ;
    /**
     * These stay null until the matching SIM is ready; the voice types also stay null below API
     * 24, which makes networkChange skip the voice comparison.
     */
    private Integer networkType1 ;
    private Integer networkType2 ;
    private Integer voiceNetworkType1 ;
    private Integer voiceNetworkType2 ;
    View rootView = null;
    /**
     * A Task reposts itself on mMainHandler, so these loops run until onDestroy clears the
     * handler's queue.
     */
    Task task1 ;
    Task task2 ;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment; the Tasks run there.
     */
    public Handler mMainHandler = new Handler();
    /**
     * Runs each command at once on the calling thread, so cell-info callbacks count the latch down
     * on whatever thread delivers them.
     */
    Executor mRequestCellExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public static Signal5gFragment newInstance() {
        return new Signal5gFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once; onDestroyView detaches it from its parent so
        // a later onCreateView can return the same view.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_5g, container, false);
            //将资源配置重置为默认值
            Resources res = super.getResources();
            // Replaces the app resources' configuration with defaults, such as a font scale of 1,
            // before the rest of the layout is inflated.
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());

            viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);

            //初始化卡1、卡2的ui界面
            view1 = inflater.inflate(R.layout.fragment_5g_card_slot_one,null);
            view2 = inflater.inflate(R.layout.fragment_5g_card_slot_two,null);

            cardSlot1 = rootView.findViewById(R.id.cardSlot1);
            cardSlot2 = rootView.findViewById(R.id.cardSlot2);
            cardSlot1.setOnClickListener(this);
            cardSlot2.setOnClickListener(this);

            pageview = new ArrayList<View>();
            pageview.add(view1);
            pageview.add(view2);

            //数据适配器
            PagerAdapter mPagerAdapter = new PagerAdapter(){
                @Override
                public int getCount(){
                    return pageview.size();
                }
                // Each page's key object is its view itself, so identity is enough to match them.
                @Override
                public boolean isViewFromObject(View arg0, Object arg1){
                    return arg0 == arg1;
                }
                @Override
                public void destroyItem(View container, int position, Object object){
                    ((ViewPager)container).removeView(pageview.get(position));
                }

                // Adds the ready-made view for this position and returns it as the page's key.
                @Override
                public Object instantiateItem(View container, int position){
                    ((ViewPager)container).addView(pageview.get(position));
                    return pageview.get(position);
                }
            };
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setCurrentItem(0);
            // The listener keeps the tab highlight and currIndex in step when the user swipes
            // between pages.
            viewPager.addOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器

            //检查权限
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // rootView is cleared here, so a later call inflates the layout and runs setup
                // again.
                rootView = null ;
                // Returning here leaves no listeners, tasks or PhoneInfo objects in place.
                return null ;
            }

            //设置sim1PhoneInfo和sim2PhoneInfo
            sim1PhoneInfo = new PhoneInfo();
            sim2PhoneInfo = new PhoneInfo();
            //获取位置信息的对象
            LocationUtil locationUtil = new LocationUtil(mContext) ;
            // These defaults are used when reflection gives no subscription id for a slot.
            int subId1 = 0 ;
            int subId2 = 1 ;
            // Below API 22, the manager fields stay null and no subscription data is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                sm = (SubscriptionManager)getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // Needs sm, which is set just above, because the reflective getSubId call is made
                // on it.
                Map<String,Object> sim1Map = setTelephonyManager(0);
                phoneManager1 = (TelephonyManager)sim1Map.get("TelephonyManager") ;
                Object sim1SubId = sim1Map.get("subId") ;
                if(sim1SubId != null){
                    subId1 = (int)sim1SubId ;
                }
                if (phoneManager1 != null) {
                    sim1State = phoneManager1.getSimState();
                }else {
                    sim1State = SIM_STATE_UNKNOWN ;
                }

                Map<String,Object> sim2Map = setTelephonyManager(1);
                phoneManager2 = (TelephonyManager)sim2Map.get("TelephonyManager") ;
                Object sim2SubId = sim2Map.get("subId") ;
                if(sim2SubId != null){
                    subId2 = (int)sim2SubId ;
                }
                if (phoneManager2 != null) {
                    sim2State = phoneManager2.getSimState();
                }else {
                    sim2State = SIM_STATE_UNKNOWN ;
                }

                //获取运营商信息
                List<SubscriptionInfo> simCount = new ArrayList<SubscriptionInfo>() ;
                // A null reflection result leaves the list empty, so numSlots becomes 0 and the
                // loop below does nothing.
                Object simCountObj = ReflectUtil.reflexMethod(sm,"getAllSubscriptionInfoList",null,null);
                if(simCountObj != null){
                    simCount = Cast.castList(simCountObj,SubscriptionInfo.class) ;
                }
                //检查手机卡的数量

                numSlots = simCount.size();

                // Each subscription fills in carrier data for its slot; subscriptions in slots
                // other than 0 and 1 are ignored.
                for (SubscriptionInfo subInfo : simCount) {
                    int slotId = subInfo.getSimSlotIndex();
                    SubscriptionInfo subscriptionInfo = null ;
                    if(slotId == 0){
                        // Looks up the active subscription by the slot's id from
                        // setTelephonyManager, not by the id carried in subInfo.
                        subscriptionInfo =  sm.getActiveSubscriptionInfo(subId1) ;
                    }else if(slotId == 1){
                        subscriptionInfo =  sm.getActiveSubscriptionInfo(subId2) ;
                    }
                    if(subscriptionInfo != null){
                        setMncMcc(subscriptionInfo,slotId) ;
                    }
                }

            }
            // The ready-SIM count replaces the subscription count; for example, 3 subscriptions
            // with only slot 2 ready gives 1. With neither SIM ready, the subscription count is
            // kept.
            if(sim1State == SIM_STATE_READY && sim2State == SIM_STATE_READY){
                numSlots = 2 ;
            }else if( sim1State == SIM_STATE_READY ){
                numSlots = 1 ;
            }else if( sim2State == SIM_STATE_READY ){
                numSlots = 1 ;
            }

            //根据sim信息显示对应的view界面
            if( sim1State == SIM_STATE_READY ){
                //给手机添加监听器、定时更新数据
                myPhoneStateListener1 = new MyPhoneStateListener(mContext,CARD_SLOT_ONE,subId1,numSlots,locationUtil,phoneManager1,sim1PhoneInfo);
                // Signal-strength callbacks go to the listener, which fills sim1PhoneInfo; the
                // Task reads that data back through getInfo.
                phoneManager1.listen(myPhoneStateListener1,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                //设置ui展示界面
                updateView1 = new UpdateView(mContext, view1, CARD_SLOT_ONE,locationUtil) ;
                //获取手机的网络类型
                networkType1 = phoneManager1.getNetworkType();//手机网络类型（2g、3g、4g）
                //根据系统版本初始化语音网络类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    voiceNetworkType1 = phoneManager1.getVoiceNetworkType();
                }
                task1 = new Task(CARD_SLOT_ONE);
                // The first refresh runs one DELAY_MILLIS after setup, and each run then schedules
                // the next.
                mMainHandler.postDelayed(task1,DELAY_MILLIS);
            }
            if( sim2State == SIM_STATE_READY ){
                //给手机添加监听器、定时更新数据
                myPhoneStateListener2 = new MyPhoneStateListener(mContext,CARD_SLOT_TWO,subId2,numSlots,locationUtil,phoneManager2,sim2PhoneInfo);
                phoneManager2.listen(myPhoneStateListener2,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                //设置ui展示界面
                updateView2 = new UpdateView(mContext, view2, CARD_SLOT_TWO,locationUtil) ;
                //获取手机的网络类型
                networkType2 = phoneManager2.getNetworkType();//手机网络类型（2g、3g、4g）
                //根据系统版本判断语音网络类型
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    voiceNetworkType2 = phoneManager2.getVoiceNetworkType();
                }
                task2 = new Task(CARD_SLOT_TWO);
                mMainHandler.postDelayed(task2,DELAY_MILLIS);
            }

        }
        return rootView;
    }

    /**
     * Returns a map with keys "TelephonyManager" and "subId". The manager is null and subId is 0
     * when the slot has no subscription id.
     */
    public Map<String,Object> setTelephonyManager(int slotId){
        TelephonyManager phoneManager ;
        int subId = 0 ;
        Map<String,Object> res = new HashMap<>() ;
        int[] subIds = new int[0];
        // Calls getSubId(slot) through reflection; a null result is treated as an empty id array.
        Object subObj = ReflectUtil.reflexMethod(sm,"getSubId",new Class[]{int.class},slotId) ;
        if(subObj != null){
            subIds = (int[])subObj ;
        }
        if(subIds.length != 0) {
            // Only the first id of a slot is used.
            subId = subIds[0];
            Class<?>[] argsClass = new Class[] { Context.class, int.class };
            Object[] args = new Object[] {mContext,subId};
            // Builds a TelephonyManager bound to this subscription through its (Context, int)
            // constructor, called by reflection.
            phoneManager = (TelephonyManager)ReflectUtil.structureMethod("android.telephony.TelephonyManager", argsClass, args);

        } else {
            phoneManager = null;
        }
        res.put("TelephonyManager",phoneManager);
        // subId is stored even when the manager is null, so callers still get a value, 0 in that
        // case.
        res.put("subId",subId);
        return res ;
    }
    /**
     * Copies one subscription's carrier details into the PhoneInfo for its slot.
     */
    public void setMncMcc(SubscriptionInfo info,int slotId){
        //初始化sim1PhoneInfo和sim2PhoneInfo
        PhoneInfo phoneInfo = new PhoneInfo() ;
        // For a slot other than 0 or 1, the values go into a new PhoneInfo that nothing else
        // holds, so they are dropped.
        if(slotId == 0){
            phoneInfo = sim1PhoneInfo ;
        }else if(slotId == 1){
            phoneInfo = sim2PhoneInfo ;
        }
        // The MNC and MCC strings are only read on API 29 and later; before that, these fields of
        // the PhoneInfo are left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String simMnc = info.getMncString();
            Map<String,String>res = judgeMnc(simMnc) ;
            // For example, an MNC found in Mnc.unicomList is stored as "01".
            simMnc = res.get("mnc") ;//返回运营商id:00、01、11，未匹配时为原值
            phoneInfo.setMnc(simMnc) ;
            phoneInfo.setMcc(info.getMccString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //设置运营商信息
            phoneInfo.setNetworkoperator((String)info.getCarrierName());
            phoneInfo.setSimoperator((String)info.getCarrierName());
            //设置ICCID
            phoneInfo.setIccid(info.getIccId());
        }
    }
    /**
     * Returns a map whose "mnc" entry is either the normalized code or the input unchanged.
     * "operator" is present only when a list matched.
     */
    public Map<String,String> judgeMnc(String mnc){
        //判断是不是中国移动和中国联通或者中国电信，用mnc来区分
        Map<String,String> res  = new HashMap<>() ;
        // The lists are checked in this order and the first match wins, so an MNC in more than one
        // list gets the earlier code.
        if (Mnc.mobileList.contains(mnc)) {
            res.put("operator","中国移动") ;
            mnc = "00";
        } else if (Mnc.unicomList.contains(mnc)) {
            res.put("operator","中国联通") ;
            mnc = "01";
        } else if (Mnc.telecomList.contains(mnc)) {
            res.put("operator","中国电信") ;
            mnc = "11";
        }
        // When no list matches, the input is stored as it was, including null.
        res.put("mnc",mnc) ;
        return res ;
    }

    /**
     * mContext is set here, before onCreateView, which needs it for permission checks and for
     * building managers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the kept rootView lets it be added to a new container when the view is created
        // again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        // Removing every queued message stops both Task loops, because each Task only runs again
        // when it reposts itself.
        mMainHandler.removeCallbacksAndMessages(null);
        if (phoneManager1 != null && myPhoneStateListener1 != null) {
            phoneManager1.listen(myPhoneStateListener1, PhoneStateListener.LISTEN_NONE);
        }
        if (phoneManager2 != null && myPhoneStateListener2 != null) {
            phoneManager2.listen(myPhoneStateListener2, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only slots that were ready at creation are checked; new types are stored only when
        // networkChange reports a change.
        if(sim1State == SIM_STATE_READY){
            Map<String,Integer> res = networkChange(phoneManager1,networkType1,voiceNetworkType1,myPhoneStateListener1) ;
            if(res != null){
                networkType1 = res.get("networkType") ;
                voiceNetworkType1 = res.get("voiceNetworkType") ;
            }
        }
        if(sim2State == SIM_STATE_READY){
            Map<String,Integer> res = networkChange(phoneManager2,networkType2,voiceNetworkType2,myPhoneStateListener2) ;
            if(res != null){
                networkType2 = res.get("networkType") ;
                voiceNetworkType2 = res.get("voiceNetworkType") ;
            }
        }
    }

    /**
     * Returns the current data and voice network types when either differs from the stored values,
     * after refreshing cell info and notifying the listener. It returns null when nothing changed,
     * when tm is null, or when READ_PHONE_STATE is missing.
     */
    public Map<String,Integer> networkChange(TelephonyManager tm,Integer networkType,Integer voiceNetworkType,MyPhoneStateListener myPhoneStateListener){
        int netType = 0 ;
        int voiceNetType = 0 ;
        boolean isNetChanged = false ;
        if(tm != null){
            //检查权限(5g功能权限)
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Nothing is stored in this case, so the old types stay in place for the next
                // check.
                return null ;
            }
            netType = tm.getNetworkType();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                voiceNetType = tm.getVoiceNetworkType();
            }
            //判断手机网络类型是否发生变化
            if( networkType != null && networkType != netType ){
                // Integer and int are compared by value here; for example, a stored 13 against a
                // current 20 counts as a change. A null stored value never counts as changed.
                isNetChanged = true ;
            }else if(isNetChanged == false && voiceNetworkType != null && voiceNetworkType != voiceNetType){
                isNetChanged = true ;
            }
        }
        // When there is a change, tm is not null, because a null tm keeps isNetChanged false.
        if(isNetChanged){
            Map<String,Integer> res = new HashMap<>() ;
            //重新获取一遍数据
            updateCellInfo(tm);
            // Called after updateCellInfo, which blocks for up to DELAY_MILLIS, so the listener is
            // told only after the cell-info request has had its chance to finish.
            myPhoneStateListener.changeNetwork();

            res.put("networkType",netType) ;
            res.put("voiceNetworkType",voiceNetType) ;
            return res ;
        }
        return null ;
    }


    //请求刷新小区信息，最多等待1秒
    public void updateCellInfo(TelephonyManager phoneManager) {
        // Blocks the calling thread until a cell-info callback arrives or DELAY_MILLIS passes,
        // whichever comes first.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Below API 29 no request is made, so the latch is never counted down and the wait below
        // lasts the full DELAY_MILLIS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                // Without fine location permission, it returns at once and does not wait.
                return;
            }
            // Both the success and the error callback release the latch, so a failed request ends
            // the wait early as well.
            phoneManager.requestCellInfoUpdate(mRequestCellExecutor,new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    countDownLatch.countDown();
                }

                @Override
                public void onError(int errorCode, Throwable detail) {
                    super.onError(errorCode, detail);
                    countDownLatch.countDown();
                }
            });
        }
        try {
            // An interrupt ends the wait early; its stack trace is printed and the method returns.
            countDownLatch.await(DELAY_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Choosing a tab sets currIndex and the highlights directly, and also moves the pager,
        // which makes onPageSelected apply the same state.
        switch ( view.getId() ){
            case R.id.cardSlot1:
                currIndex = CARD_SLOT_ONE ;
                viewPager.setCurrentItem(CARD_SLOT_ONE);//到了1号view
                cardSlot1.setBackgroundResource(R.drawable.textview_onclick);
                cardSlot2.setBackgroundResource(R.drawable.button_border);
                break ;
            case R.id.cardSlot2:
                currIndex = CARD_SLOT_TWO ;
                viewPager.setCurrentItem(CARD_SLOT_TWO);//到了2号view
                cardSlot2.setBackgroundResource(R.drawable.textview_onclick);
                cardSlot1.setBackgroundResource(R.drawable.button_border);
                break ;
            default:
                break ;
        }

    }

    /**
     * Keeps the highlighted tab and currIndex in step with the selected page; pages other than 0
     * and 1 leave the highlights as they are.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int current_index) {
            Animation animation = null;
            switch (current_index) {
                case CARD_SLOT_ONE:
                    animation = new TranslateAnimation(one , 0, 0, 0);
                    cardSlot1.setBackgroundResource(R.drawable.textview_onclick);
                    cardSlot2.setBackgroundResource(R.drawable.button_border);
                    break;
                case CARD_SLOT_TWO:
                    animation = new TranslateAnimation(0, one, 0, 0);
                    cardSlot2.setBackgroundResource(R.drawable.textview_onclick);
                    cardSlot1.setBackgroundResource(R.drawable.button_border);
                    break;
            }
            // Set for every page, so a Task starts repainting its slot at its next tick after the
            // page changes.
            currIndex = current_index;

            if(animation != null ) {
                animation.setFillAfter(true);
                animation.setDuration(0);
            }
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

    }

    //每隔一段时间不断更新数据的任务
    class  Task implements Runnable{
        /**
         * The slot this task refreshes, either CARD_SLOT_ONE or CARD_SLOT_TWO.
         */
        int stateSim ;
        Task(Integer stateSim){
            this.stateSim = stateSim ;
        }
        /**
         * Each run picks its slot's listener, manager and view, shows fresh data if the SIM is
         * ready, and reposts itself.
         */
        @Override
        public void run() {
            MyPhoneStateListener myPhoneStateListener = null ;
            TelephonyManager tm = null ;
            UpdateView updateView = null ;
            int simState = 0 ;
            if( stateSim == CARD_SLOT_ONE ){
                myPhoneStateListener = myPhoneStateListener1 ;
                tm = phoneManager1 ;
                updateView = updateView1 ;
                // The SIM state is read again on each run, so a SIM that stops being ready is
                // skipped until it is ready again.
                simState = phoneManager1.getSimState() ;
            }else if( stateSim == CARD_SLOT_TWO ){
                myPhoneStateListener = myPhoneStateListener2 ;
                tm = phoneManager2 ;
                updateView = updateView2 ;
                simState = phoneManager2.getSimState() ;
            }
            if(simState == SIM_STATE_READY){
                // The listener is registered again for signal strengths on each run.
                tm.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                Map<String,Object> res = null ;
                if(myPhoneStateListener != null){
                    res = myPhoneStateListener.getInfo() ;
                    // When the listener reports "init" as true, its data is shown whichever page
                    // is on screen.
                    Object initObj = res.get("init") ;
                    if(initObj != null){
                        if((boolean)initObj){
                            updateView.showData(res);
                        }
                    }
                }

                // The view of the page on screen is repainted on each run, so in the "init" case
                // it is shown twice.
                if( currIndex == stateSim && updateView != null ){
                    updateView.showData(res);//更新显示
                }
            }
            // The task is reposted whether or not anything was shown, so the loop only ends when
            // onDestroy clears the handler.
            mMainHandler.postDelayed(this,DELAY_MILLIS);//1秒更新一次。
        }
    }


}
