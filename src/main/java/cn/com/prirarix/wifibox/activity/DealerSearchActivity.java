/*
 * Searches dealers by keyword and shows the results in a paged, pull-to-refresh list, sorted by
 * distance when a location fix is available. The first page always comes from renderDealerList and
 * reloadDealersAsync, which replace the list; further pages come from loadMoreDealerList and
 * loadDealersAsync, which append to it. Both request paths report back through
 * mDealersLoadHandler, so the list, the empty-result text and the refresh footer are updated
 * there. Location is requested when the screen is created, retried on failure, and the outcome
 * sets the sort mode and triggers a search. Submitted keywords are kept as a search history that
 * is shown as clickable tags above the list while the search box is active.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.adapter.AdapterDealers;
import cn.com.prirarix.wifibox.common.DealerUtil;
import cn.com.prirarix.wifibox.common.LocationUtil;
import cn.com.prirarix.wifibox.customview.WrapLayout;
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
import java.util.List;

/**
 * 经销商搜索页面
 */
public class DealerSearchActivity extends BaseActivity {
    /**
     * Click handler bound from the layout; it leaves the search screen.
     */
    public void onCancelClick(View view) {
        finish();
    }

    /**
     * Clears only the box text; the list already shown and mLoadedKeyword are kept.
     */
    public void onClearClick(View view) {
        etSearch.setText("");
    }

    /**
     * 隐藏 键盘 搜索栏和搜索历史
     */
    private void awayFromSearchBar() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        // 隐藏搜索历史
        rlHistory.setVisibility(View.GONE);

        // 隐藏清除按钮
        llClear.setVisibility(View.GONE);
    }

    /**
     * Touches that no child view consumes reach the activity, so tapping empty space closes the
     * keyboard, the history panel and the clear button.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //处理手机屏幕的触摸事件
        awayFromSearchBar();
        return super.onTouchEvent(event);
    }

    private RelativeLayout rlHistory; // 历史搜索区域

    private WrapLayout wlHistory; // 历史搜索关键字

    private TextView tvNoResult; // 无搜索结果区域

    private EditText etSearch; // 搜索框

    private LinearLayout llClear; // 清除按钮

    /**
     * Reloads the stored history into the tag layout and rebinds the click listener, because
     * hisList is replaced on each call and the listener indexes into it by position.
     */
    private void resetSearchHistory() {
        // 重新获取 搜索历史
        hisList = DealerUtil.getSearchHistoryList(getApplicationContext());

        wlHistory.removeAllViews();
        // The spacing and size arguments are passed through to WrapLayout as they stand.
        wlHistory.setData(hisList, this, 12, 12, 9, 12, 9, 12, 12, 12, 12);

        wlHistory.setMarkClickListener(new WrapLayout.MarkClickListener() {
            @Override
            public void clickMark(int position) {
                // 关键字搜索
                etSearch.setText(hisList.get(position));

                // 进行搜索
                goSearch();
            }
        });
        wlHistory.invalidate();
    }

    /**
     * onCreate calls this before etSearch is assigned; that is safe because etSearch is only read
     * when a history tag is clicked.
     */
    private void initSearchHistory() {
        // 搜索历史区域
        rlHistory = (RelativeLayout) findViewById(R.id.rl_history);

        // 存放搜索历史关键字的区域
        wlHistory = (WrapLayout) findViewById(R.id.wl_history);

        // 无搜索结果区域
        tvNoResult = (TextView) findViewById(R.id.tv_no_result);

        // 获取搜索历史
        resetSearchHistory();
    }

    /**
     * Hides the search UI and then either clears the adapter keyword for empty text or records the
     * trimmed keyword in history before asking for results.
     */
    private void goSearch() {
        awayFromSearchBar(); // 隐藏键盘 搜索栏 历史搜索
        // With empty text, renderDealerList returns at once, so only the adapter's keyword is
        // reset and the list keeps its old rows.
        if (TextUtils.isEmpty(etSearch.getText())) {
            mDealersAdapter.setKeyWord(null);
        } else {
            String currentKw = etSearch.getText().toString().trim();
            mDealersAdapter.setKeyWord(currentKw);

            // 记录搜索的关键字
            DealerUtil.addSearchHistory(getApplicationContext(), currentKw);

            // 重新获取 搜索历史
            resetSearchHistory();
        }

        // 加载结果
        renderDealerList();
    }

    /**
     * Setup order matters: resetMember uses the adapter that initDealerList creates, and
     * initLocation starts a request whose results come back through a handler after onCreate has
     * finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_search);

        // 初始化 ActionBar
        initActionBar();

        // 初始化 刷新控件
        initRefrashLayout();

        // 初始化 经销商列表
        initDealerList();

        // 初始化 公共属性
        resetMember();

        // 初始化 定位客户端
        initLocation();

        // 初始化 显示搜索历史
        initSearchHistory();

        // 搜索框
        etSearch = (EditText) findViewById(R.id.et_search);

        // 清除按钮
        llClear = (LinearLayout) findViewById(R.id.ll_clear);

        // 绑定搜索输入框点击事件，完成 清除按钮和搜索历史显示
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示清除按钮
                llClear.setVisibility(View.VISIBLE);

                // 显示搜索历史
                rlHistory.setVisibility(View.VISIBLE);
            }
        });

        // 绑定 搜索事件
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    goSearch();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the location client started in initLocation.
        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
    }

    /**
     * 初始化 ActionBar
     */
    @Override
    public void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 定位客户端
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * The listener forwards results to mLocationHandler, so location outcomes are handled on the
     * thread that created that handler.
     */
    private void initLocation() {
        MyAMapLocationListener mLocationListener = new MyAMapLocationListener(mLocationHandler, TAG);
        mLocationClient = LocationUtil.initLocationClient(getApplicationContext(), mLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }

    private RefreshLayout mRefreshLayout;

    /**
     * Pull-down reloads the first page and pull-up appends the next page; each gesture is ended at
     * once when its condition does not hold, so the spinner stops.
     */
    private void initRefrashLayout() {
        // 初始化刷新控件
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // 刷新加载事件
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 判断是否能刷新
                if (mIsLocationDown && !TextUtils.isEmpty(etSearch.getText())) {
                    renderDealerList();
                } else {
                    refreshlayout.finishRefresh();
                }
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 判断是否能加载数据
                if (mIsLocationDown) {
                    loadMoreDealerList();
                } else {
                    refreshlayout.finishLoadmore();
                }
            }
        });
    }

    private AdapterDealers mDealersAdapter;

    /**
     * The adapter holds mDealers itself, so the list is changed in place and then followed by
     * notifyDataSetChanged, never replaced.
     */
    private void initDealerList() {
        // 获取控件
        ListView lvDealers = ((ListView) findViewById(R.id.lv_dealers));

        // 初始化 优购商数据
        mDealersAdapter = new AdapterDealers(this, mDealers);

        // 绑定优购商
        lvDealers.setAdapter(mDealersAdapter);
    }

    private List<String> hisList = null;    //搜索历史列表

    private List<TAppDealer> mDealers = new ArrayList<>();    //经销商列表

    private Page mPage;          //分页

    /**
     * Keyword of the last successful reload; paging uses it rather than the box text, so later
     * pages match the rows already shown even if the user has edited the box.
     */
    private String mLoadedKeyword;    //当前列表对应的搜索关键字

    private int mLocationErrorCount;      //定位错误计数

    /**
     * Set to true after the first success or after any location error, not only when coordinates
     * exist.
     */
    private boolean mIsLocationDown = false;   //记录经纬度是否下载完毕

    /**
     * Only "distance" sends coordinates to the server; every other value sends none.
     */
    private String mSortType = "default";     //排序方式，有两种：distance按距离排序，default按默认方式

    private Double mLocationLon = null;
    private Double mLocationLat = null;

    /**
     * Starts with an empty list, default sorting, no coordinates and location marked as not
     * finished.
     */
    private void resetMember() {
        mDealers.clear();
        mDealersAdapter.notifyDataSetChanged();
        mPage = new Page(0, 20);

        mLocationErrorCount = 0;
        mSortType = "default";

        mLocationLon = null;
        mLocationLat = null;
        mIsLocationDown = false;
    }

    /**
     * Message 0 carries an AMapLocation in obj; message 1 reports a failed attempt.
     */
    private final Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  //定位成功
                    handleLocationSuccess((AMapLocation) msg.obj);
                    break;
                case 1:  //定位失败
                    handleLocationError();
                    break;
            }
        }
    };

    /**
     * Stops the client after the first fix, switches to distance sorting with the new coordinates
     * and reloads, then stores the coordinates as strings under LOCATION_LAT and LOCATION_LONG.
     */
    private void handleLocationSuccess(AMapLocation location) {
        mLocationClient.stopLocation();

        mIsLocationDown = true;
        mLocationErrorCount = 0;
        mSortType = "distance";

        mLocationLat = location.getLatitude();
        mLocationLon = location.getLongitude();

        renderDealerList();

        //将最近一次获取的经纬度保存起来
        DefaultSaveData dataEditor = new DefaultSaveData();
        dataEditor.writeData(getApplicationContext(), "LOCATION_LAT", String.valueOf(location.getLatitude()));
        dataEditor.writeData(getApplicationContext(), "LOCATION_LONG", String.valueOf(location.getLongitude()));
    }

    /**
     * A failure increments the error count and restarts location while the count is at most 3, so
     * there are three retries; the fourth failure gives up, shows a toast and reloads with default
     * sorting.
     */
    private void handleLocationError() {
        mLocationClient.stopLocation();
        mIsLocationDown = true;

        // 定位失败最多重试 3 次
        if (3 >= ++mLocationErrorCount) {
            mLocationClient.startLocation();
        } else {
            Toast.makeText(this, getString(R.string.dealer_bd_location_fail), Toast.LENGTH_SHORT).show();
            mSortType = "default";
            renderDealerList();
        }
    }

    /**
     * Builds the request for the first page from the trimmed box text and passes it to
     * reloadDealersAsync.
     */
    private void renderDealerList() {
        // 搜索关键字为空
        if (TextUtils.isEmpty(etSearch.getText())) {
            Log.d(TAG, "etSearch is empty");
            return;
        }
        // 获取搜索的关键字
        String keyword = etSearch.getText().toString().trim();

        JSONObject params = new JSONObject();

        // A fresh Page(0, 20) is used here instead of mPage, so every reload asks for the same
        // starting page and page size whatever has been loaded so far.
        Page page = new Page(0, 20);

        params.put("page", page.getCurrent());
        params.put("nameFilter", keyword);
        params.put("length", page.getLength());
        // The locale key is present but null.
        params.put("locale", null);

        params.put("sort", mSortType);

        if (mSortType.equals("distance")) {
            params.put("longitude", mLocationLon);
            params.put("latitude", mLocationLat);
        }

        Log.d(TAG, "renderDealerList: params=" + params.toJSONString());

        reloadDealersAsync(params); //经销商列表
    }

    /**
     * Codes 1 and 2 come from load-more, 3 and 4 from reload; the list and the refresh layout are
     * changed only on the thread that created this handler.
     */
    private final Handler mDealersLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:  // 加载更多成功
                    handleDealerLoadSuccess();
                    break;
                case 2:  // 加载更多失败
                    handleDealerLoadError();
                    break;
                case 3:  // 重新加载成功
                    handleDealerReloadSuccess();
                    break;
                case 4:  // 重新加载失败
                    handleDealerReloadError();
                    break;
            }
        }
    };

    private void reloadDealersAsync(JSONObject params) {
        // Captured now so that a success records the keyword this request was sent with, even if
        // the box changes while it is running.
        final String requestKeyword = params.getString("nameFilter");

        CommonAsyTask reloadDealersAsync = new CommonAsyTask("wmg/app/dealers/get", this, false) {
            @Override
            protected void dealSuccess(String respose) {
                try {
                    JSONObject jsonResponse = JSONObject.parseObject(respose);

                    // The dealers field is decrypted through AESUtils.Decrypt and then parsed as a
                    // JSON array; any failure in decrypting or parsing goes to the catch, which
                    // reports reload failure (code 4) and leaves the old list in place.
                    List<TAppDealer> dealers = JSONArray.parseArray(AESUtils.Decrypt(
                            jsonResponse.get("dealers").toString(), DealerSearchActivity.this), TAppDealer.class);

                    // 重置旧的经销商列表
                    mDealers.clear();
                    // 将新的经销商列表加入到旧的经销商列表
                    mDealers.addAll(dealers);

                    // 重置 最新的分页信息
                    Page newPage = JSONObject.parseObject(jsonResponse.get("page").toString(), Page.class);
                    mPage = newPage;
                    // The keyword is stored only after the list and the page have both been
                    // replaced, so it always describes the rows on screen.
                    mLoadedKeyword = requestKeyword;

                    mDealersLoadHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Log.e(TAG, "dealSuccess:", e);
                    Toast.makeText(DealerSearchActivity.this, getString(R.string.dealer_aes_dec_error), Toast.LENGTH_SHORT).show();
                    mDealersLoadHandler.sendEmptyMessage(4);
                }
            }

            @Override
            protected void dealFailure(String respose) {
                // The server's status_msg is shown as it is, and the concatenation turns a missing
                // value into the text "null".
                JSONObject jsonResponse = JSONObject.parseObject(respose);
                Toast.makeText(DealerSearchActivity.this, "" + jsonResponse.get("status_msg"),
                        Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(4);
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                Toast.makeText(DealerSearchActivity.this, getString(R.string.connect_sever_fail),
                        Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(4);
            }
        };
        reloadDealersAsync.execute(params.toJSONString());
    }

    /**
     * Updates the empty-result text and the list after a reload, then turns load-more on or off;
     * for example, a page whose current value equals its total of 3 marks loading as finished.
     */
    private void handleDealerReloadSuccess() {
        // 重置 经销商列表
        if (mDealers.isEmpty()) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
        mDealersAdapter.notifyDataSetChanged();

        mRefreshLayout.finishRefresh();
        mRefreshLayout.setLoadmoreFinished(mPage.getCurrent() == mPage.getTotal() ? true : false);
    }

    private void handleDealerReloadError() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * Asks for the page after mPage's current one, using the same length, sort and coordinates;
     * when mLoadedKeyword is empty, the name filter is left out.
     */
    private void loadMoreDealerList() {
        JSONObject params = new JSONObject();
        params.put("page", mPage.getCurrent() + 1);   //下一页
        if (!TextUtils.isEmpty(mLoadedKeyword)) {
            params.put("nameFilter", mLoadedKeyword);
        }
        params.put("length", mPage.getLength());
        params.put("locale", null);
        params.put("sort", mSortType);

        if (mSortType.equals("distance")) {
            params.put("longitude", mLocationLon);
            params.put("latitude", mLocationLat);
        }

        Log.d(TAG, "loadMoreDealerList: params=" + params.toJSONString());

        loadDealersAsync(params);     //加载经销商列表
    }

    private void loadDealersAsync(JSONObject params) {

        CommonAsyTask loadDealersAsync = new CommonAsyTask("wmg/app/dealers/get", this, false) {
            @Override
            protected void dealSuccess(String respose) {

                try {
                    JSONObject jsonResponse = JSONObject.parseObject(respose);

                    List<TAppDealer> dealers = JSONArray.parseArray(AESUtils.Decrypt(jsonResponse.get(
                            "dealers").toString(), DealerSearchActivity.this), TAppDealer.class);

                    // New rows are appended after the ones already shown.
                    mDealers.addAll(dealers);

                    Page newPage = JSONObject.parseObject(jsonResponse.get("page").toString(), Page.class);
                    mPage = newPage;
                    Log.d(TAG, "dealSuccess page: " + newPage.toString());

                    Log.d(TAG, "dealSuccess mPage: " + mPage.toString());
                    mDealersLoadHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    Log.e(TAG, "dealSuccess:", e);
                    Toast.makeText(DealerSearchActivity.this, getString(R.string.dealer_aes_dec_error), Toast.LENGTH_SHORT).show();
                    mDealersLoadHandler.sendEmptyMessage(2);
                }
            }

            // Unlike reload, a failed load-more shows no message; the response is parsed but its
            // result is not used.
            @Override
            protected void dealFailure(String respose) {
                JSONObject.parseObject(respose);
                mDealersLoadHandler.sendEmptyMessage(2);
            }

            @Override
            protected void dealwithResposeNull() {
                super.dealwithResposeNull();
                Toast.makeText(DealerSearchActivity.this, getString(R.string.connect_sever_fail),
                        Toast.LENGTH_SHORT).show();
                mDealersLoadHandler.sendEmptyMessage(2);
            }
        };
        loadDealersAsync.execute(params.toJSONString());
    }

    /**
     * Once current equals total, load-more is switched off; this path never switches it back on,
     * only a reload can.
     */
    private void handleDealerLoadSuccess() {

        if (mDealers.isEmpty()) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }
        mDealersAdapter.notifyDataSetChanged();

        mRefreshLayout.finishLoadmore();
        if (mPage.getCurrent() == mPage.getTotal()) {
            mRefreshLayout.setLoadmoreFinished(true);
        }
    }

    private void handleDealerLoadError() {
        mRefreshLayout.finishLoadmore();
    }

    /**
     * Clears the stored history and redraws the empty tag area.
     */
    public void onHisClearClick(View view) {
        // 清除搜索历史
        DealerUtil.clearSearchHistory(getApplicationContext());

        // 重新获取 搜索历史
        resetSearchHistory();
    }
}
