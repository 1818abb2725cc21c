/*
 * Paints a chart of Wi-Fi scan results by channel. setInterfereList stores the scan list, the
 * filter and color maps, the current channel and the current SSID/BSSID, and picks the channel
 * columns from WifiUtil.getChannelIndexList. onDraw hands every repaint to drawArc, which rebuilds
 * the whole picture from those fields. When mChannelJudge is set, it draws one bar per channel
 * from ChannelJudge grades and labels the highest and lowest. Otherwise it draws one oval per
 * access point, sized by channel width and signal level and colored by connection or filter state.
 * Both modes end with a bottom strip of channel numbers and per-channel network counts. The setter
 * must run first, because a null or empty list makes drawArc paint nothing.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ChannelJudge;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.utils.Log;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterfereViewVertical extends View {
    private final String TAG = this.getClass().getName();
    /**
     * Scan results to draw; null or empty makes drawArc return before painting anything.
     */
    List<ScanResult> mList = null;
    /**
     * Channel numbers in column order; a result's column is the index of its channel here, so
     * channels not listed are skipped.
     */
    List<Integer> mChannelList = new ArrayList<Integer>();
    /**
     * True selects the grade-bar mode, false the per-network oval mode; it also picks which
     * vertical grid and axis labels are drawn.
     */
    private boolean mChannelJudge;
    /**
     * Palette indexed by the integers stored in mSsidColorMap.
     */
    int[] mColors = ColorTemplate.COLORFUL_COLORS;
    /**
     * Single Paint shared by every drawing step; each step calls reset() first so no style, shader
     * or path effect carries over from the step before.
     */
    private Paint mPaint;
    /**
     * Only its keys are read: SSIDs when isFilterByBssid is false, BSSIDs when it is true.
     */
    HashMap<String, Integer> mFilterMap = null;
    /**
     * Channel whose bottom cell gets the gradient highlight and a larger white number.
     */
    private int mChannelNow = 0;
    /**
     * Maps an SSID or BSSID to an index into mColors; the Integer is unboxed, so a filtered key
     * without an entry here cannot be drawn.
     */
    private HashMap<String, Integer> mSsidColorMap;
    private String mCurSsid = null;
    /**
     * When both SSID and this BSSID match a result, its label gets the "now" suffix.
     */
    private String mCurBssid;
    /**
     * Set in drawArc when the strongest level is above -30 dBm, switching to a grid spacing
     * computed from the chosen scale.
     */
    private boolean redraw = false;
    private Context mContext;
    /**
     * 1 selects the layout with ovals centered in mid-column and larger width offsets; any other
     * value uses left-edge placement and the smaller offsets.
     */
    private int mType;
    private boolean mFilterAll;
    /**
     * Weight for the per-BSSID RSSI correction: the drawn level is level - diff * (1 - ratio), so
     * 1.0 applies no correction.
     */
    private float mRatio;
    /**
     * Per-BSSID level difference in dB, used only when the result's BSSID is a key.
     */
    private HashMap<String, Integer> mRssiDiff;
    /**
     * Chooses BSSID keys instead of SSID keys when matching mFilterMap and mSsidColorMap.
     */
    private boolean isFilterByBssid;

    public InterfereViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Delegates first and sets isFilterByBssid afterwards, because the other overload resets the
     * flag to false as its last step; swapping the order would lose the flag.
     */
    public void setInterfereList(List<ScanResult> scanResults, int type,
        HashMap<String, Integer> filterMap, HashMap<String, Integer> ssidColorMap, int[] colors,
        int mChannelNow, String curSsid, String mSsid, boolean filterAll, float ration,
        HashMap<String, Integer> rssiDiffMap, boolean channelJudge, boolean filterByBssid) {
        setInterfereList(scanResults, type, filterMap, ssidColorMap, colors, mChannelNow, curSsid,
            mSsid, filterAll, ration, rssiDiffMap, channelJudge);
        isFilterByBssid = filterByBssid;
    }

    /**
     * Stores every argument in the fields drawArc reads; mSsid is kept as the current BSSID.
     */
    public void setInterfereList(List<ScanResult> list, int type, HashMap<String, Integer> filterMap,
        HashMap<String, Integer> ssidColorMap, int[] colors, int channelNow,
        String curSsid, String mSsid, boolean filterAll, float ration,
        HashMap<String, Integer> rssiDiffMap, boolean channelJudge) {
        mList = list;
        mFilterMap = filterMap;
        mSsidColorMap = ssidColorMap;
        mColors = colors;
        mChannelNow = channelNow;
        mCurSsid = curSsid;
        mCurBssid = mSsid;
        mType = type;
        mFilterAll = filterAll;
        mRatio = ration;
        mRssiDiff = rssiDiffMap;
        mChannelJudge = channelJudge;

        HashMap<Integer, String> channelFreqMap = new HashMap<Integer, String>();
        if (mList != null) {
            for (ScanResult a : mList) {
                int channel = WifiUtil.frequency2channel(a.frequency);
                if (!channelFreqMap.containsKey(channel)) {
                    channelFreqMap.put(channel, "");
                }
            }
            // Columns are refreshed only for a non-null list, so a null list keeps the previous
            // channel layout, and drawArc then returns early anyway.
            mChannelList = WifiUtil.getChannelIndexList(type);
        }
        // Callers of this overload always get SSID-based filtering; the 13-argument overload sets
        // the flag again after this returns.
        isFilterByBssid = false;
    }

    /**
     * Builds the whole frame in layers: background, grid, then either grade bars or network ovals,
     * then the bottom strip drawn over the ovals' lower halves, then the axis labels.
     */
    private void drawArc(Canvas canvas) {
        if (null == mList || mList.size() == 0) {
            return;
        }

        // The background fill comes first, so every frame starts from a blank canvas.
        canvas.drawColor(getResources().getColor(R.color.channel_black));
        redraw = false;
        int channelCount = mChannelList.size();
        int[] signalNum = new int[channelCount];
        float mCanvasWidth = canvas.getWidth();
        float mCanvasHeight = canvas.getHeight();
        // Layout units, e.g. a 750x850 canvas with 13 channels: the label column is 750/7.5 = 100
        // px, each channel column is 650/13 = 50 px, and the bottom strip is 850/8.5 = 100 px
        // tall, with channel numbers in its upper half and counts in its lower half.
        float mOrdinateWidth = (float) (mCanvasWidth / 7.5);
        float mRowWidth = (mCanvasWidth - mOrdinateWidth) / channelCount;
        float mVerticalOrdinateWidth = (mCanvasHeight) / (8 + 0.5f);

        // Grade index i is drawn in column i-1 by the bar loop below, so index 0 is never read by
        // the max/min search or the bars.
        float[] inference = new ChannelJudge().getGrade(mList, mChannelList, mType, mCurBssid);
        // Both searches start at index 1 and use strict comparisons, so on ties the earliest index
        // wins.
        int minIndex = 1, maxIndex = 1;
        //定义一个最大最小的索引值
        for (int i = 1; i < inference.length; i++) {
            if (inference[maxIndex] < inference[i]) {
                maxIndex = i;
            }
            if (inference[minIndex] > inference[i]) {
                minIndex = i;
            }
        }
        //定义一个信道宽度的偏移值
        float offset = (mType == 1) ? 2 : 0;
        // Seeded with the first result and raised to the strongest level in the loop; results
        // whose channel has no column are skipped and do not raise it.
        int level = mList.get(0).level;
        //记录每个信道下面的扫描到的设备个数
        for (ScanResult result : mList) {
            int channel = WifiUtil.frequency2channel(result.frequency);
            int pos = mChannelList.indexOf(channel);

            // A channel missing from mChannelList gives index -1, which would be out of range for
            // signalNum.
            if (pos < 0) {
                Log.d(TAG, "ch " + channel + " freq " + result.frequency + " is unsupported");
                continue;
            }

            // A level of exactly -101 is not counted in the per-channel totals shown in the strip.
            if (result.level != -101) {
                signalNum[pos]++;
            }

            if (level < result.level) { //find max level
                level = result.level;
            }
        }
		/*
		 * 河格处理
		 */
        int scale;
        int width;
        // Picks the number of grid steps and the dB span: strongest -25 gives 9/80, -15 gives
        // 10/90, -5 gives 11/100, and -30 or weaker gives 8/70 with redraw left false.
        if (level > -30) { // 20：120
            redraw = true;
            if (level < -20) { // 10：110
                scale = 9;
                width = 80;
            } else if (level < -10) { // 0：100
                scale = 10;
                width = 90;
            } else {
                scale = 11;
                width = 100;
            }
        } else {
            scale = 8;
            width = 70;
        }

        float mVerticalScale;
        if (redraw) { // 超过-30改变刻度
            // E.g. height 850, strip 100, scale 9: 750 / 8.5 is about 88 px per step; without
            // redraw the step equals the strip height, 100 px.
            mVerticalScale = (float) ((mCanvasHeight - mVerticalOrdinateWidth) / (scale - 1 + 0.5f));
        } else {
            mVerticalScale = mVerticalOrdinateWidth;
        }
        if (!mChannelJudge) {
            /*
			 * draw the vertical scale grid
			 */
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.Dark5c));
            //划线 dahslineInterfere
            DashPathEffect f = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
            mPaint.setPathEffect(f);
            // Dashed lines sit at (i + 0.5) steps for i = 1 .. scale-2; with scale 8 that is six
            // lines from 1.5 to 6.5 steps, matching the dBm labels drawn at the end.
            for (int i = 1; i < scale - 1; i++) {
                Path path = new Path();
                float y = (float) ((i + 0.5f) * mVerticalScale);
                path.moveTo(mOrdinateWidth, y);
                path.lineTo(mCanvasWidth, y);
                canvas.drawPath(path, mPaint);
            }
        } else {
            /*
			 * draw the vertical scale grid
			 */
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.Dark5c));
            //划线 dahslineInterfere
            DashPathEffect f = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
            mPaint.setPathEffect(f);
            //算纵坐标有多少格
            int judge = (int) ((inference[maxIndex] / 200) + 1);
            //算纵坐标每格的像素
            int tops = (int) ((mCanvasHeight - mVerticalOrdinateWidth) / (judge + 0.5));
            //画纵坐标的格数
            for (int i = 0; i < judge; i++) {
                // judge is the number of 200-unit grade cells, (int)(max/200 + 1); e.g. max 450
                // gives 3 cells and tops = 750 / 3.5 = 214 px, with lines at 0.5, 1.5 and 2.5
                // cells from the top.
                Path path = new Path();
                float y = (float) ((i + 0.5f) * tops);
                path.moveTo(mOrdinateWidth, y);
                path.lineTo(mCanvasWidth, y);
                canvas.drawPath(path, mPaint);
            }
        }
        if (mChannelJudge) {
            //算纵坐标有多少格
            int judge = (int) ((inference[maxIndex] / 200) + 1);
            // Bars equal to the maximum grade get ping_max and those equal to the minimum get
            // ping_min, so tied values share the color; if all grades are equal, every bar gets
            // the maximum color.
            for (int i = 1; i < inference.length; i++) {
                //对最大最小值进行截取和颜色的改变
                if (inference[i] == inference[maxIndex]) {
                    //最大值
                    mPaint.reset();
                    mPaint.setColor(getResources().getColor(R.color.ping_max));
                } else if (inference[i] == inference[minIndex]) {
                    //最小值
                    mPaint.reset();
                    mPaint.setColor(getResources().getColor(R.color.ping_min));
                } else {
                    //其他
                    mPaint.reset();
                    mPaint.setColor(getResources().getColor(R.color.orange));
                }
                // The bar spans (i - 0.8) to (i - 0.2) columns. Its height is plot *
                // judge/(judge+0.5) * grade/(judge*200); e.g. judge 3, plot 750, grade 450 gives
                // about 482 px, and a grade of judge*200 would reach the top grid line.
                float oY = i;
                //画长条
                canvas.drawRect(//
                    (float) (mOrdinateWidth + (oY - 0.8f) * mRowWidth),//left
                    (float) (mCanvasHeight - mVerticalOrdinateWidth) - (float) (judge / (judge + 0.5f)) * (float) (mCanvasHeight - mVerticalOrdinateWidth) * inference[i] / (judge * 200), //top
                    (float) (mOrdinateWidth + (oY - 0.2f) * mRowWidth), //right
                    (float) (mCanvasHeight - mVerticalOrdinateWidth),//bottom
                    mPaint);
                mPaint.setColor(getResources().getColor(R.color.white));
                mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
            }
            // Text box for the worst label: from the highest bar's top up by another 30 grade
            // units, so the word sits just above that bar.
            Rect t1 = new Rect((int) (mOrdinateWidth + (maxIndex - 0.8f) * mRowWidth),
                (int) ((mCanvasHeight - mVerticalOrdinateWidth) - ((inference[maxIndex] + 30) * (float) (judge / (judge + 0.5f)) * (float) (mCanvasHeight - mVerticalOrdinateWidth) / (judge * 200))),
                (int) (mOrdinateWidth + (maxIndex - 0.2f) * mRowWidth),
                (int) ((mCanvasHeight - mVerticalOrdinateWidth) - (inference[maxIndex] * (float) (judge / (judge + 0.5f)) * (float) (mCanvasHeight - mVerticalOrdinateWidth) / (judge * 200)))
            );
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(getResources().getColor(R.color.ping_max));
            //设置位置的居中
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
            Paint.FontMetricsInt fon1 = mPaint.getFontMetricsInt();
            // FontMetrics top is negative, so (bottom + top - fm.bottom - fm.top) / 2 centers the
            // glyphs vertically in the box.
            int baseline = (t1.bottom + t1.top - fon1.bottom - fon1.top) / 2;
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mContext.getString(R.string.worst), t1.centerX(), baseline, mPaint);

            // Same 30-unit box above the lowest bar, for the best label.
            Rect t3 = new Rect((int) (mOrdinateWidth + (minIndex - 0.8f) * mRowWidth),
                (int) ((mCanvasHeight - mVerticalOrdinateWidth) - ((inference[minIndex] + 30) * (float) (judge / (judge + 0.5f)) * (float) (mCanvasHeight - mVerticalOrdinateWidth) / (judge * 200))),
                (int) (mOrdinateWidth + (minIndex - 0.2f) * mRowWidth),
                (int) ((mCanvasHeight - mVerticalOrdinateWidth) - (inference[minIndex] * (float) (judge / (judge + 0.5f)) * (float) (mCanvasHeight - mVerticalOrdinateWidth) / (judge * 200)))
            );
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(getResources().getColor(R.color.ping_min));
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
            Paint.FontMetricsInt fon3 = mPaint.getFontMetricsInt();
            int ba3 = (t3.bottom + t3.top - fon3.bottom - fon3.top) / 2;
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mContext.getString(R.string.best), t3.centerX(), ba3
                , mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2);
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
            mPaint.setColor(getResources().getColor(R.color.ordinate_text));
            // Axis title drawn near the top-left corner, in the label column.
            canvas.drawText(mContext.getString(R.string.inference1), (float) (mOrdinateWidth / 3),
                (float) (mVerticalScale / 4), mPaint);

        } else {
            /*
		 * plot points, distinct into colors for different ssid
		 */
            for (ScanResult result : mList) {
                int channel = WifiUtil.frequency2channel(result.frequency);
                int pos = mChannelList.indexOf(channel);

                if (pos < 0) {
                    Log.d(TAG, "ch " + channel + " freq " + result.frequency + " is unsupported");
                    continue;
                }
                // ScanResult.channelWidth is only read on API 23 and later; its values 0-3 are 20,
                // 40, 80 and 160 MHz, and the offsets are oval half-widths in columns.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (mType == 1) {//2.4G
                        if (//
                            result.channelWidth == 0) {
                            offset = 2;
                        } else if (result.channelWidth == 1) {
                            offset = 4;
                        } else if (result.channelWidth == 2) {
                            offset = 8;
                        } else {
                            offset = 16;
                        }
                    } else {
                        if (result.channelWidth == 0) {
                            offset = 0;
                        } else if (result.channelWidth == 1) {
                            offset = 0.5f;
                        } else if (result.channelWidth == 2) {
                            offset = 1.5f;
                        } else {
                            offset = 3.5f;
                        }
                    }
                }

                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(2);
                mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
                mPaint.setColor(getResources().getColor(R.color.ordinate_text));
                canvas.drawText(mContext.getString(R.string.signal_DBM), (float) (mOrdinateWidth / 3),
                    (float) (mVerticalScale / 4), mPaint);

                //oX为器件间频道的偏移量
                float oX = (mType == 1) ? pos * mRowWidth + mOrdinateWidth + mRowWidth / 2 : pos * mRowWidth + mOrdinateWidth;
                //left的位置
                oX = oX - offset * mRowWidth;
                //计算部分里面的标记
                float levels = (result.level + 100) / (float) (width + 5);
                //像素点的高度
                float mLTop = levels* (mCanvasHeight - mVerticalOrdinateWidth)*2f;
                // levels maps dBm onto the chosen span, and mLTop is the full oval height; e.g.
                // -60 dBm with width 70 gives 40/75 = 0.533, and with a 750 px plot the oval is
                // 800 px tall, so its visible upper half peaks 400 px above the strip.
                HashMap<String, Integer> rssiDiffMap = mRssiDiff;
                if (rssiDiffMap != null && rssiDiffMap.containsKey(result.BSSID)) {
                    // E.g. level -60, diff 10, ratio 0.5: -60 - 5 = -65 dBm is what gets drawn.
                    levels = (result.level - (float) rssiDiffMap.get(result.BSSID) * (1.0f - mRatio) + 100) / (float) (width + 5);
                    mLTop = levels * (mCanvasHeight - mVerticalOrdinateWidth) *2f;
                }
                RectF rectF = null;

                // With type 1 the oval is centered mid-column, otherwise on the column's left
                // edge, and it extends offset columns each way; e.g. pos 5, 50 px columns, 100 px
                // label column, offset 2: center 375, left 275, right 475.
                if (mType == 1) {
                    rectF = new RectF(oX, 0, pos * mRowWidth + mOrdinateWidth + mRowWidth / 2 + offset * mRowWidth,
                        mLTop);
                } else {
                    rectF = new RectF(oX, 0, (pos + 1) * mRowWidth + mOrdinateWidth + offset * mRowWidth, mLTop);
                }

                // Only a -101 level drawn with ratio exactly 1.0 counts as empty, and empty ovals
                // get no SSID label.
                boolean isNull = (result.level == -101 && mRatio == 1.0) ? true : false;
                int color;
                float strokeWidth;
                String ssid = WifiUtil.removeDoubleQuotes(result.SSID);

		    	/*
		     	* 当前连接的ssid, bssid 也相同时在名称后标注当前
		     	*/
                boolean isCur = false, isFilter = false, isMulti = false;
                // Precedence: current SSID (green, thick) beats a filter match, which beats normal
                // gray. mFilterAll || (!isFilterByBssid && ...) means filter-all colors every
                // non-current network, and mFilterMap is read only when mFilterAll is false.
                if (//
                    mCurSsid != null && ssid.equals(mCurSsid)) {
                    isCur = true;
                    color = getResources().getColor(R.color.appGreen);
                    strokeWidth = getResources().getDimension(R.dimen.curSsidStroke);
                    // The "now" suffix needs both the SSID and the BSSID to match the connection.
                    if (mCurBssid != null && result.BSSID.equals(mCurBssid)) {
                        isMulti = true;
                    }
                } else if (mFilterAll || !isFilterByBssid && mFilterMap.containsKey(ssid)) {
                    isFilter = true;
                    color = mColors[mSsidColorMap.get(ssid)];
                    strokeWidth = getResources().getDimension(R.dimen.filterSsidStroke);
                } else if (isFilterByBssid && mFilterMap.containsKey(result.BSSID)) {
                    isFilter = true;
                    color = mColors[mSsidColorMap.get(result.BSSID)];
                    strokeWidth = getResources().getDimension(R.dimen.filterSsidStroke);
                } else {
                    color = getResources().getColor(R.color.ssidNormal);
                    strokeWidth = getResources().getDimension(R.dimen.normalStroke);
                }

                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(strokeWidth);
                mPaint.setColor(color);
                mPaint.setStyle(Paint.Style.STROKE);
                // The oval rect spans 0..mLTop, so moving down by (plot - mLTop/2) centers it on
                // the strip's top edge; the strip drawn later covers the lower half, leaving an
                // arch.
                canvas.translate(0, //
                    (mCanvasHeight - mVerticalOrdinateWidth) - mLTop / 2);
                // A -360 sweep draws the full oval outline.
                canvas.drawArc(rectF, 0, -360, true, mPaint);
            /*
			 * show ssid
			 */
                if ((isCur || isFilter) && !isNull) {
                    float y = 0;
                    // In the translated frame y = 0 is the arch's peak, so the label box is the 20
                    // px band just above it, centered over the oval.
                    Rect t = new Rect((int) oX, (int) y - 20, (int) rectF.right, (int) y);
                    mPaint.reset();
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeWidth(0);
                    mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
                    Paint.FontMetricsInt fon = mPaint.getFontMetricsInt();

                    int baseline = (t.bottom + t.top - fon.bottom - fon.top) / 2;
                    //颜色
                    mPaint.setColor(color);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    if (isMulti) {
                        canvas.drawText(ssid + mContext.getString(R.string.now), t.centerX(),
                            baseline,
                            mPaint);
                    } else {
                        canvas.drawText(ssid, t.centerX(), baseline, mPaint);
                    }
                }
                // Undoes the earlier translate exactly, so the next result and the bottom strip
                // are drawn in untranslated coordinates; dropping it would shift everything below
                // by the sum of earlier moves.
                canvas.translate(0, -mCanvasHeight + mVerticalOrdinateWidth + mLTop / 2);
            }
        }


	/*
	 * 底框固定显示
	 */
        //起点
        int a = (int) (mCanvasHeight - mVerticalOrdinateWidth / 2);

        // Lower half of the strip, under the network counts, across the full width.
        Rect mRect = new Rect(0, //
            (int) (mCanvasHeight - mVerticalOrdinateWidth / 2), //
            (int) mCanvasWidth, (int) mCanvasHeight);

        Paint mVerticalScalePaint = new Paint();
        mVerticalScalePaint.reset();
        mVerticalScalePaint.setAntiAlias(true);
        mVerticalScalePaint.setStrokeWidth(2);
        mVerticalScalePaint.setColor(getResources().getColor(R.color.dark1f));
        canvas.drawRect(mRect, mVerticalScalePaint);
		/*
		 * 边框
		 */
        mVerticalScalePaint.reset();
        mVerticalScalePaint.setAntiAlias(true);
        mVerticalScalePaint.setStrokeWidth(2);
        mVerticalScalePaint.setColor(getResources().getColor(R.color.channel_black));
        //去除边框第一个小格
        canvas.drawRect(new Rect(0, (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) mOrdinateWidth, a), mVerticalScalePaint);
        // Upper strip cell per column: the current channel gets a black-to-chan_to gradient; when
        // mType is 1, column indexes 0, 5 and 10 (not channel numbers) get a black-to-chan_from
        // gradient; all other cells are plain black.
        for (int i = 0; i < mChannelList.size(); i++) {
            mVerticalScalePaint.reset();
            mVerticalScalePaint.setAntiAlias(true);
            mVerticalScalePaint.setStrokeWidth(2);
            //color 常亮
            if ((mChannelList.get(i).equals(mChannelNow))) {
                Rect mC = new Rect((int) (i * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));
                int color_to = getResources().getColor(R.color.chan_to);
                int color_from = getResources().getColor(R.color.channel_black);
                //建立渐变颜色
                int x0 = (int) (i * mRowWidth + mOrdinateWidth);
                int y0 = (int) (mCanvasHeight - mVerticalOrdinateWidth);
                int x1 = x0;
                int y1 = (int) (mCanvasHeight - mVerticalOrdinateWidth / 2);
                //当前频道
                final Shader shader = new LinearGradient(x0, y0, x1, y1,//
                    color_from, color_to, Shader.TileMode.REPEAT);
                mVerticalScalePaint.setShader(shader);
                canvas.drawRect(mC, mVerticalScalePaint);
            } else if (i == 0 || i == 5 || i == 10) {
                //频道间隔
                //左边 频道 底位的边框从from渲染到to(不相同的)
                if (mType == 1) {
                    Rect mC = new Rect((int) (i * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));
                    //建立渐变颜色
                    int color_to = getResources().getColor(R.color.chan_from);
                    int color_from = getResources().getColor(R.color.channel_black);
                    int x0 = (int) (i * mRowWidth + mOrdinateWidth);
                    int y0 = (int) (mCanvasHeight - mVerticalOrdinateWidth);
                    int x1 = x0;
                    int y1 = (int) (mCanvasHeight - mVerticalOrdinateWidth / 2);
                    final Shader shader = new LinearGradient(x0, y0, x1, y1, color_from, color_to, Shader.TileMode.REPEAT);
                    mVerticalScalePaint.setShader(shader);
                    canvas.drawRect(mC, mVerticalScalePaint);
                } else {
                    Rect mC = new Rect((int) (i * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));
                    //建立渐变颜色
                    int color_from = getResources().getColor(R.color.channel_black);
                    int color_to = getResources().getColor(R.color.channel_black);
                    int x0 = (int) (i * mRowWidth + mOrdinateWidth);
                    int y0 = (int) (mCanvasHeight - mVerticalOrdinateWidth);
                    int x1 = x0;
                    int y1 = (int) (mCanvasHeight - mVerticalOrdinateWidth / 2);
                    final Shader shader = new LinearGradient(x0, y0, x1, y1, color_from, color_to, Shader.TileMode.REPEAT);
                    mVerticalScalePaint.setShader(shader);
                    canvas.drawRect(mC, mVerticalScalePaint);
                }
            } else {
                //其余的频道
                Rect mC = new Rect((int) (i * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));
                int color_to = getResources().getColor(R.color.channel_black);
                int color_from = getResources().getColor(R.color.channel_black);
                //建立渐变颜色
                int x0 = (int) (i * mRowWidth + mOrdinateWidth);
                int y0 = (int) (mCanvasHeight - mVerticalOrdinateWidth);
                int x1 = x0;
                int y1 = (int) (mCanvasHeight - mVerticalOrdinateWidth / 2);
                final Shader shader = new LinearGradient(x0, y0, x1, y1, color_from, color_to, Shader.TileMode.REPEAT);
                mVerticalScalePaint.setShader(shader);
                canvas.drawRect(mC, mVerticalScalePaint);
            }
        }
	/*
	 * 画频道号、信号数和分隔线
	 */

        for (int i = 0; i < mChannelList.size(); i++) {
            // Upper cell holds the channel number, drawn larger and white for the current channel.
            Rect mC = new Rect((int) (i * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth), (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
            if ((mChannelList.get(i).equals(mChannelNow))) {
                mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMediumSmall));
                mPaint.setColor(getResources().getColor(R.color.white));
            } else {
                mPaint.setColor(getResources().getColor(R.color.signalNum));
            }
//设置文字居中
            Paint.FontMetricsInt fon = mPaint.getFontMetricsInt();
            int baseline = (mC.bottom + mC.top - fon.bottom - fon.top) / 2;
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(mChannelList.get(i)), mC.centerX(), baseline, mPaint);
		 /*
		  * 显示信号数
		  */
            Rect mSignal = new Rect((int) (i * mRowWidth + mOrdinateWidth), //
                (int) (mCanvasHeight - mVerticalOrdinateWidth / 2), //
                (int) ((1 + i) * mRowWidth + mOrdinateWidth), (int) mCanvasHeight);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
            mPaint.setColor(getResources().getColor(R.color.interfere));
            int ba = (mSignal.bottom + mSignal.top - fon.bottom - fon.top) / 2;
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The count comes from signalNum, filled in the first pass over mList.
            canvas.drawText(String.valueOf(signalNum[i]), mSignal.centerX(), ba, mPaint);

            Path path = new Path();
            // Dashed divider along each column's left edge, through both halves of the strip.
            float x = (int) (i * mRowWidth + mOrdinateWidth);
            path.moveTo(x, //
                (int) (mCanvasHeight - mVerticalOrdinateWidth));
            path.lineTo(x, mCanvasHeight);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.dashlineEdge));
            //划线 dahslineInterfere
            DashPathEffect f1 = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
            mPaint.setPathEffect(f1);
            canvas.drawPath(path, mPaint);
        }

	    /*
	     * draw the channel label of the left column
	     */
        Rect mLeft = new Rect(0, //
            (int) (mCanvasHeight - mVerticalOrdinateWidth), //
            (int) (mOrdinateWidth), (int) (mCanvasHeight - mVerticalOrdinateWidth / 2));



        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
        mPaint.setColor(getResources().getColor(R.color.signal));
        Paint.FontMetricsInt fon = mPaint.getFontMetricsInt();
        int baseline = (mLeft.bottom + mLeft.top - fon.bottom - fon.top) / 2;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Row caption for the channel numbers, in the label column.
        canvas.drawText(mContext.getString(R.string.channel), mLeft.centerX(), baseline, mPaint);

	/*
	 * draw the second left row: draw 干扰
	 */

        Rect mLeftSignal = new Rect(0, //
            (int) (mCanvasHeight - mVerticalOrdinateWidth / 2), (int) (mOrdinateWidth),
            (int) mCanvasHeight);

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
        mPaint.setColor(getResources().getColor(R.color.signal));
        Paint.FontMetricsInt fonSpace = mPaint.getFontMetricsInt();
        int baselineSignal = (mLeftSignal.bottom + mLeftSignal.top - fonSpace.bottom - fonSpace.top) / 2;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Row caption for the count row.
        canvas.drawText(mContext.getString(R.string.inference), mLeftSignal.centerX(), baselineSignal, mPaint);

	    /*
	     * 画纵坐标刻度
	     */
        if (!mChannelJudge) {
            // dBm labels sit on the grid lines from the grid step, reading (scale-3-i)*10 - 90;
            // e.g. scale 8 gives -40 at 1.5 steps down to -90 at 6.5, and scale 11 starts at -10.
            for (int i = 0; i < scale - 2; i++) {
                Rect mTmpLeft = new Rect(0, //
                    (int) ((i + 1.5) * mVerticalScale - mVerticalOrdinateWidth / 2), //
                    (int) (mOrdinateWidth), (int) ((i + 1.5) * mVerticalScale + mVerticalOrdinateWidth / 2));
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(2);
                mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
                mPaint.setColor(getResources().getColor(R.color.ordinate_text));
                Paint.FontMetricsInt fonTmp = mPaint.getFontMetricsInt();
                int baselineTmp = (mTmpLeft.bottom + mTmpLeft.top - fonTmp.bottom - fonTmp.top) / 2;
                mPaint.setTextAlign(Paint.Align.CENTER);

                canvas.drawText(String.valueOf((scale - 3 - i) * 10 - 90), mTmpLeft.centerX(), baselineTmp, mPaint);
            }
        } else {
            //算纵坐标有多少格
            int judge = (int) ((inference[maxIndex] / 200) + 1);
            //算纵坐标的格子像素
            int tops = (int) ((mCanvasHeight - mVerticalOrdinateWidth) / (judge + 0.5));
            // Grade labels read judge*200 down to 200 at (i + 0.5) cells, matching the bar scale;
            // e.g. judge 3 shows 600, 400 and 200.
            for (int i = 0; i < judge; i++) {
                Rect mTmpLeft = new Rect(0, //
                    (int) ((i + 0.5) * tops - mVerticalOrdinateWidth / 2), //
                    (int) (mOrdinateWidth), (int) ((i + 0.5) * tops + mVerticalOrdinateWidth / 2));
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(2);
                mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeSmall));
                mPaint.setColor(getResources().getColor(R.color.ordinate_text));
                Paint.FontMetricsInt fonTmp = mPaint.getFontMetricsInt();
                int baselineTmp = (mTmpLeft.bottom + mTmpLeft.top - fonTmp.bottom - fonTmp.top) / 2;
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf((int) (judge * 200 - i * 200)), mTmpLeft.centerX(), baselineTmp, mPaint);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every repaint redraws the whole chart from the fields set by setInterfereList.
        drawArc(canvas);
    }
}
