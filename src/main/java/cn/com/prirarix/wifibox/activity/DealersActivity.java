/*
 * Shows a paged, pull-to-refresh list of dealers, with a locale spinner filter and a button that
 * opens the apply screen. onCreate wires the views, resets the query state, starts location and
 * loads the locale list. A location fix switches the sort to distance and triggers the first load.
 * After four failed attempts, the first load uses default order instead. Refresh and load-more do
 * nothing until one of these outcomes sets mIsLocationDown. Both request kinds post the same JSON
 * fields to one endpoint and decrypt the "dealers" field. A reload replaces mDealers and an append
 * extends it. mDealersLoadHandler then updates the adapter, ends the refresh or load-more
 * animation and sets whether more pages remain.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterDealers;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.datakeep.DefaultSaveData;
import cn.com.prirarix.wifibox.entity.TAppDealer;
import cn.com.prirarix.wifibox.pagination.Page;
import cn.com.prirarix.wifibox.utils.AESUtils;
import cn.com.prirarix.wifibox.utils.MyAMapLocationListener;
import cn.com.prirarix.wifibox.version.asytask.CommonAsyTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

/**
 * 官方代理商列表和官方代理查询界面的整合
 */
public class DealersActivity extends BaseActivity {

    private RefreshLayout mRefreshLayout; // 带刷新的列表控件
    private List<TAppDealer> mDealers = new ArrayList<>(); // 官方代理列表数据
    private AdapterDealers mDealersAdapter; // 官方代理容器
    /**
     * Replaced by the server's page object after each successful load; its current and length
     * values build the next load-more request.
     */
    private Page mPage; // 分页信息
    /**
     * Null means no locale filter; it is set from the spinner and reset to null when the "all"
     * entry is picked.
     */
    private String mSearchLocale; // 地区搜索项
    private NiceSpinner mNiceSpinner; // 地区选择器

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, DealersActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu); // 给action bar添加选项
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and search opens DealerSearchActivity; both still fall through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(DealersActivity.this, DealerSearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer);

        // Order matters: resetMember calls the adapter and the spinner, so initDealerList and
        // initSpinner must run first, and location starts only after the state is reset.
        initActionBar();
        initBeAgent();
        initRefrashLayout();
        initDealerList();
        initSpinner();
        resetMember();
        initLocation();
        loadLocaleAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client created in initLocation.
        mLocationClient.onDestroy();
    }

    private void initBeAgent() {
        Button toBeAgent = findViewById(R.id.button_toBeAgent);
        toBeAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DealerToBeAgentActivity.startAction(DealersActivity.this);
            }
        });
    }

    /**
     * 初始化位置信息
     */
    private void initLocation() {
        // 创建定位客户端
        MyAMapLocationListener mLocationListener = new MyAMapLocationListener(mLocationHandler, TAG);
        // mLocationHandler expects message code 0 with an AMapLocation as obj for a fix and code 1
        // for a failure.
        mLocationClient = LocationUtil.initLocationClient(getApplicationContext(), mLocationListener);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * 初始化地址选择器
     */
    private void initSpinner() {
        mNiceSpinner = (NiceSpinner) findViewById(R.id.ns_area);
        // Until the server locales arrive, the spinner holds only the "all" entry and stays
        // disabled through resetMember.
        LinkedList<String> dataset = new LinkedList<>(Arrays.asList(getString(R.string.dealer_locale_all)));
        mNiceSpinner.attachDataSource(dataset);
    }

    /**
     * 初始化刷新列表控件
     */
    private void initRefrashLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // 执行刷新列表
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Before location has resolved (success or the retry limit), a pull just ends the
                // animation, because the sort mode and coordinates are not settled yet.
                if (mIsLocationDown) {
                    renderDealerList();
                } else {
                    refreshlayout.finishRefresh();
                }
            }
        });
        // 执行加载更多
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Same gate as refresh, so no page beyond 0 is requested before the first list
                // load.
                if (mIsLocationDown) {
                    loadMoreDealerList();
                } else {
                    refreshlayout.finishLoadmore();
                }
            }
        });
    }

    /**
     * 初始化官方代理列表控件
     */
    private void initDealerList() {
        final ListView dealersListView = (ListView) findViewById(R.id.lv_dealers);
        mDealersAdapter = new AdapterDealers(DealersActivity.this, mDealers); // 初始化Adapter
        dealersListView.setAdapter(mDealersAdapter); // listview绑定Adapter
    }

    /**
     * 重置页内成员和查询参数
     */
    private void resetMember() {
        // Returns to the state before location: empty list, first page of 20, no locale, default
        // sort, no coordinates and a zero error count.
        mDealers.clear();
        mDealersAdapter.notifyDataSetChanged();
        mPage = new Page(0, 20);
        mSearchLocale = null;
        mNiceSpinner.setEnabled(false);
        mLocationErrorCount = 0;
        mSortType = "default";
        mLocationLon = null;
        mLocationLat = null;
        mIsLocationDown = false;
    }

    /**
     * 异步加载地区信息数据
     */
    private void loadLocaleAsync() {
        // On success the locale list is handed to mLocalesLoadHandler with code 2; failures only
        // show a toast and leave the spinner disabled.
        new CommonAsyTask("wmg/app/dealers/getLocale", this, false) {
            @Override
            protected void dealSuccess(String returnDate) {
                JSONObject resultJson = JSONObject.parseObject(returnDate);
                List<String> localeList = JSONArray.parseArray(resultJson.get("locale").toString(), String.class);
                Message msg = new Message();
                msg.obj = localeList;
                msg.what = 2;
                mLocalesLoadHandler.sendMessage(msg);
            }

            @Override
            protected void dealFailure(String returnDate) {
                Toast.makeText(DealersActivity.this, R.string.dealer_locale_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                Toast.makeText(DealersActivity.this, getString(R.string.connect_sever_fail), Toast.LENGTH_SHORT).show();
            }
        }.execute("");
    }

    /**
     * 地址信息加载成功
     *
     * @param localeList 地址信息列表
     */
    private void handleLocaleLoadSuccess(final List<String> localeList) {
        // The server list replaces the initial single entry, and selection becomes possible only
        // from now on.
        mNiceSpinner.attachDataSource(localeList);
        mNiceSpinner.setEnabled(true);
        mNiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the server list; only an entry equal to the "all" string
                // clears the filter. Each pick reloads from the first page.
                mSearchLocale = localeList.get(position);
                if (mSearchLocale.equals(getString(R.string.dealer_locale_all))) {
                    mSearchLocale = null; // 选择全部时，java空
                }
                renderDealerList(); // 重新加载列表
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 定位客户端
     */
    private AMapLocationClient mLocationClient = null;
    /**
     * 是否完成定位
     */
    private boolean mIsLocationDown = false;
    /**
     * Counts consecutive location failures; it is zeroed on success and in resetMember, and
     * handleLocationError compares it against 3.
     */
    private int mLocationErrorCount;
    /**
     * 定位经度
     */
    private Double mLocationLon = null;
    /**
     * 定位纬度
     */
    private Double mLocationLat = null;
    /**
     * 排序方式：default 或 distance
     */
    private String mSortType = "default";
    /**
     * 定位处理handle
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 carries the fix and code 1 a failure; other codes are ignored.
            switch (msg.what) {
                case 0: // 定位成功
                    handleLocationSuccess((AMapLocation) msg.obj);
                    break;
                case 1: // 定位失败
                    handleLocationError();
                    break;
            }
        }
    };
    /**
     * 地址信息加载处理handle
     */
    private final Handler mLocalesLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 2 is the only message loadLocaleAsync sends.
            switch (msg.what) {
                case 2:
                    handleLocaleLoadSuccess((List<String>) msg.obj);
                    break;
            }
        }
    };

    /**
     * 定位成功
     *
     * @param location 定位信息
     */
    private void handleLocationSuccess(final AMapLocation location) {
        // Stopping after the first fix means the list is loaded once per location start, and
        // distance sort then uses these coordinates for every later request.
        mLocationClient.stopLocation();
        mIsLocationDown = true;
        mLocationErrorCount = 0;
        mSortType = "distance";
        mLocationLat = location.getLatitude();
        mLocationLon = location.getLongitude();
        // 渲染官方代理信息
        renderDealerList();
        // 緩存坐标信息
        DefaultSaveData sp = new DefaultSaveData();
        // The coordinates are saved as strings under these two keys after the list request has
        // started.
        sp.writeData(getApplicationContext(), "LOCATION_LAT", String.valueOf(location.getLatitude()));
        sp.writeData(getApplicationContext(), "LOCATION_LONG", String.valueOf(location.getLongitude()));
    }

    /**
     * 定位失败
     */
    private void handleLocationError() {
        // Marks location as resolved even on failure, so the gestures work while retries continue.
        // Trace: failures one to three give counts 1 to 3 and restart location; the fourth gives
        // count 4, shows a toast and loads the list in default order.
        mLocationClient.stopLocation();
        mIsLocationDown = true;
        mLocationErrorCount++;
        if (3 >= mLocationErrorCount) {
            // 再尝试一次
            mLocationClient.startLocation();
        } else {
            Toast.makeText(this, getString(R.string.dealer_bd_location_fail), Toast.LENGTH_SHORT).show();
            // 多次失败，按默认排序列出列表
            mSortType = "default";
            renderDealerList();
        }
    }

    /**
     * 完成刷新动作，重新加载代理列表
     */
    private void renderDealerList() {
        // Always asks for page 0 with length 20, whatever mPage holds; longitude and latitude are
        // added only in distance sort.
        JSONObject json4Post = new JSONObject();
        Page page = new Page(0, 20);
        json4Post.put("page", page.getCurrent());
        json4Post.put("length", page.getLength());
        json4Post.put("locale", mSearchLocale);
        json4Post.put("sort", mSortType);
        if (mSortType.equals("distance")) {
            json4Post.put("longitude", mLocationLon);
            json4Post.put("latitude", mLocationLat);
        }
        Log.d(TAG, "renderDealerList: params=" + json4Post.toJSONString());
        reloadDealersAsync(json4Post); // 重新请求获取新的代理信息
    }

    /**
     * 异步重新加载代理列表信息
     *
     * @param params 请求参数
     */
    private void reloadDealersAsync(final JSONObject params) {
        // On success the decrypted dealers replace mDealers, and the server page becomes mPage
        // before code 3 is posted.
        new CommonAsyTask("wmg/app/dealers/get", this, false) {
            @Override
            protected void dealSuccess(String returnDate) {
                try {
                    JSONObject resultJson = JSONObject.parseObject(returnDate);
                    List<TAppDealer> tempDealers = JSONArray.parseArray(AESUtils.Decrypt(resultJson.get("dealers").toString(), DealersActivity.this), TAppDealer.class);
                    mDealers.clear();
                    mDealers.addAll(tempDealers);
                    Page page = JSONObject.parseObject(resultJson.get("page").toString(), Page.class);
                    mPage = page;
                    mDealersLoadHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Log.e(TAG, "dealSuccess:", e);
                    Toast.makeText(DealersActivity.this, getString(R.string.dealer_aes_dec_error), Toast.LENGTH_SHORT).show();
                    mDealersLoadHandler.sendEmptyMessage(4);
                }

            }

            @Override
            protected void dealFailure(String returnDate) {
                // The failure body is parsed so its status_msg can be shown.
                JSONObject resultJson = JSONObject.parseObject(returnDate);
                Toast.makeText(DealersActivity.this, resultJson.get("status_msg") + "", Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(4);
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                Toast.makeText(DealersActivity.this, getString(R.string.connect_sever_fail), Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(4);
            }
        }.execute(params.toJSONString());
    }


    /**
     * Codes 1 and 2 come from load-more and codes 3 and 4 from reload; the adapter is notified
     * only here, after mDealers has changed.
     */
    private final Handler mDealersLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 加载成功
                    handleDealerLoadSuccess();
                    break;
                case 2: // 加载失败
                    handleDealerLoadError();
                    break;
                case 3: // 重新加载成功
                    handleDealerReloadSuccess();
                    break;
                case 4: // 重新加载失败
                    handleDealerReloadError();
                    break;
            }
        }
    };

    /**
     * 官方代理重新加载成功
     */
    private void handleDealerReloadSuccess() {
        mDealersAdapter.notifyDataSetChanged(); // 重新加载
        mRefreshLayout.finishRefresh(); // 加载完毕
        // Sets load-more in both directions. Example: a server page with current 3 and total 3
        // turns it off, while current 1 and total 3 turns it back on after an earlier last page.
        mRefreshLayout.setLoadmoreFinished(mPage.getCurrent() == mPage.getTotal()); // 重置是否可以加载更多选项
    }

    /**
     * 官方代理重新加载失败
     */
    private void handleDealerReloadError() {
        mRefreshLayout.finishRefresh(); // 加载完毕
    }

    /**
     * 完成加载更多动作，加载更多代理列表
     */
    private void loadMoreDealerList() {
        JSONObject json4Post = new JSONObject();
        // The next page is the server's current plus one; for example, current 2 with length 20
        // requests page 3 with 20 rows.
        json4Post.put("page", mPage.getCurrent() + 1);
        json4Post.put("length", mPage.getLength());
        json4Post.put("locale", mSearchLocale);
        json4Post.put("sort", mSortType);
        if (mSortType.equals("distance")) {
            json4Post.put("longitude", mLocationLon);
            json4Post.put("latitude", mLocationLat);
        }
        Log.d(TAG, "loadMoreDealerList: params=" + json4Post.toJSONString());
        // 执行加载更多操作
        loadDealersAsync(json4Post);
    }

    /**
     * 异步加载更多代理记录
     *
     * @param params 查询参数
     */
    private void loadDealersAsync(final JSONObject params) {
        new CommonAsyTask("wmg/app/dealers/get", this, false) {
            @Override
            protected void dealSuccess(String returnDate) {
                try {
                    JSONObject resultJson = JSONObject.parseObject(returnDate);
                    List<TAppDealer> tempDealers = JSONArray.parseArray(AESUtils.Decrypt(resultJson.get("dealers").toString(), DealersActivity.this), TAppDealer.class);
                    // New rows are appended to the existing ones rather than replacing them.
                    mDealers.addAll(tempDealers);
                    Page page = JSONObject.parseObject(resultJson.get("page").toString(), Page.class);
                    mPage = page;
                    Log.d(TAG, "dealSuccess page: " + page.toString());
                    Log.d(TAG, "dealSuccess mPage: " + mPage.toString());

                    mDealersLoadHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Log.e(TAG, "dealSuccess:", e);
                    Toast.makeText(DealersActivity.this, getString(R.string.dealer_aes_dec_error), Toast.LENGTH_SHORT).show();
                    mDealersLoadHandler.sendEmptyMessage(2);
                }

            }

            @Override
            protected void dealFailure(String returnDate) {
                JSONObject.parseObject(returnDate);
                mDealersLoadHandler.sendEmptyMessage(2);
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                Toast.makeText(DealersActivity.this, getString(R.string.connect_sever_fail), Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(2);
            }
        }.execute(params.toJSONString());
    }

    /**
     * 官方代理加载成功
     */
    private void handleDealerLoadSuccess() {
        mDealersAdapter.notifyDataSetChanged(); // 重新加载
        mRefreshLayout.finishLoadmore(); // 加载完毕
        // Here load-more can only be switched off; it is switched back on only by
        // handleDealerReloadSuccess.
        if (mPage.getCurrent() == mPage.getTotal()) {
            mRefreshLayout.setLoadmoreFinished(true); // 加载完成后，进行判断是否可以继续加载更多
        }
    }

    /**
     * 官方代理加载失败
     */
    private void handleDealerLoadError() {
        // mPage is unchanged on failure, so the next load-more requests the same page again.
        mRefreshLayout.finishLoadmore(); // 加载完毕
    }

}
