/*
 * Hosts an InterfereViewVertical chart and feeds it scan results plus drawing options pushed in
 * through the activity's notifyFragment callback. updateParameters draws at once if the view
 * already exists, and it always caches every argument. onCreateView replays that cache, so data
 * sent before the view is created, or before it is recreated, still gets drawn.
 */
package cn.com.prirarix.wifibox.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.SsidTakeALookActivity;
import cn.com.prirarix.wifibox.customview.InterfereViewVertical;
import cn.com.prirarix.wifibox.utils.Log;

import java.util.HashMap;
import java.util.List;

public class SsidInterfereChartFragment extends Fragment implements SsidTakeALookActivity.notifyFragment {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments Bundle.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private InterfereViewVertical mInterfereView;
    private final static String TAG = "QQ";
    private List<ScanResult> mScList;
    private int mType;
    private HashMap<String, Integer> mSsidFilterMap;
    private HashMap<String, Integer> mSsidColorMap;
    private int[] mColors;
    private int mChannel;
    private String mCurSsid;
    private boolean mFilterAll;
    private String mCurbssid;
    private float mRatio;
    private HashMap<String, Integer> mRssiDiff;
    private boolean mChannelJudge;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SsidInterfereChartFragment newInstance(int sectionNumber) {
        Log.d(TAG, "newInstance");
        SsidInterfereChartFragment fragment = new SsidInterfereChartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_ssid_take_alook, container, false);
        mInterfereView = (InterfereViewVertical) rootView.findViewById(R.id.viewInterfere_vertical);
        // Replays the last cached parameters. When nothing has been cached yet, or the list is
        // empty, the chart is left exactly as inflated.
        if (mScList != null && !mScList.isEmpty()) {
            mInterfereView.setInterfereList(mScList, mType, mSsidFilterMap, mSsidColorMap, mColors, mChannel, mCurSsid, mCurbssid, mFilterAll, mRatio, mRssiDiff, mChannelJudge);
            mInterfereView.invalidate();
        }
        return rootView;
    }

    /**
     * Public no-argument constructor, which the framework needs in order to recreate the fragment;
     * it only logs.
     */
    public SsidInterfereChartFragment() {
        Log.d(TAG, "SsidInterfereChartFragment");
    }

    @Override
    public void updateParameters(List<ScanResult> scList, int type, HashMap<String, Integer> filterMap, HashMap<String, Integer> colerMap, int channel, String curSsid, String curbssid, int[] colors, boolean filterAll, float ratio, HashMap<String, Integer> rssiDiff, boolean channelJudge) {
        // The view is null until onCreateView has run. In that case only the cache below is
        // filled, and drawing waits until the view is created.
        if (mInterfereView != null) {
            mInterfereView.setInterfereList(scList, type, filterMap, colerMap, colors, channel, curSsid, curbssid, filterAll, ratio, rssiDiff, channelJudge);
            // invalidate forces a redraw, so the new list shows without waiting for another layout
            // pass.
            mInterfereView.invalidate();
        }
        {
            // 保存参数，在onCreateView中使用
            mScList = scList;
            mType = type;
            mSsidFilterMap = filterMap;
            mSsidColorMap = colerMap;
            mChannel = channel;
            mCurSsid = curSsid;
            mCurbssid = curbssid;
            mColors = colors;
            mFilterAll = filterAll;
            mRatio = ratio;
            mRssiDiff = rssiDiff;
            mChannelJudge = channelJudge;
        }
    }
}
