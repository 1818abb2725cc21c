/*
 * Renders a Wi-Fi interference chart from a scan list. Channels found in the scan become
 * equal-height rows, each access point becomes an oval centred at the left column whose width
 * grows with its signal level, and side columns show the channel numbers and the number of APs per
 * channel. setInterfereList stores the inputs and derives the row list, and onDraw renders
 * everything through drawArc from those fields. Until setInterfereList is called mList is null and
 * nothing is drawn. The setter does not call invalidate itself.
 */
package cn.com.prirarix.wifibox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.utils.Log;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterfereView extends View {
    final private String TAG = "QQ";
    private Paint mPaint;
    private Paint mTextPaint;
    private Context mContext;
    /**
     * Scan results for the current band; each one is counted and drawn as one oval.
     */
    List<ScanResult> mList = null;
    List<Integer> mChannelList = new ArrayList<>();
    private List<Integer> mChannelAvList;

    private HashMap<String, Integer> mSsidColorMap;
    /**
     * Starts as the chart library's colour template; setInterfereList replaces it with the
     * caller's palette.
     */
    int[] mColors = ColorTemplate.COLORFUL_COLORS;
    /**
     * SSID keys that select an AP for highlighting. A key equal to the R.string.all text
     * highlights every AP.
     */
    HashMap<String, Integer> mFilteMap = null;
    private String mySsid;

    private String mBssid;

    /**
     * Channel of the current connection; its row gets the R.string.now1 label.
     */
    private int mChannelNow = 0;

    public InterfereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mTextPaint = new Paint();
    }

    public void setInterfereList(
            List<ScanResult> list, int band,
            HashMap<String, Integer> filterMap,
            HashMap<String, Integer> ssidColorMap,
            int[] colors,
            int nowChannel,
            String SSID,
            String BSSID
    ) {
        mList = list;
        mFilteMap = filterMap;
        mSsidColorMap = ssidColorMap;
        mColors = colors;
        mChannelNow = nowChannel;
        mySsid = SSID;
        mBssid = BSSID;
        // Used only as a set of distinct channels, and the values are ignored. Several APs on one
        // channel collapse into a single key.
        HashMap<Integer, String> channelMap = new HashMap<>();
        for (ScanResult res : mList) {
            int channel = WifiUtil.frequency2channel(res.frequency);
            if (!channelMap.containsKey(channel)) {
                channelMap.put(channel, "");
            }
        }

        // An AP's position in mChannelList is its row index in drawArc. mChannelAvList only
        // decides whether a row's channel number is printed.
        mChannelList = WifiUtil.getChannelIndexList(channelMap, band);
        mChannelAvList = WifiUtil.getChannelList(band);
    }

    private void drawArc(Canvas canvas) {
        int CHANNEL_COUNT = mChannelList.size();
        if (mList != null) {
            // counts[k] is the number of APs whose channel sits at row k; it fills the right-hand
            // count column.
            int[] counts = new int[CHANNEL_COUNT];
            for (ScanResult res : mList) {
                int channel = WifiUtil.frequency2channel(res.frequency);
                // indexOf boxes the int channel and compares by equals. Channels missing from the
                // row list are logged and skipped both here and in the oval loop.
                int index = mChannelList.indexOf(channel);
                if (index < 0) {
                    Log.d(TAG, "ch " + channel + " freq " + res.frequency + " is unsupported");
                    continue;
                }
                counts[index]++;
            }

            float w = canvas.getWidth();
            float h = canvas.getHeight();
            // The height is split evenly into one row per channel, and the width into 10 columns.
            // The first column holds channel numbers and the last holds counts; a width of 1000
            // gives x_step 100 and a count column from 900 to 1000.
            float y_step = h / CHANNEL_COUNT;
            float x_step = w / 10;

            for (int i = 0; i < mChannelList.size(); ++i) {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStrokeWidth(3);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(getResources().getColor(R.color.interfereBack));
                // Shades every other row, starting with the first, to form background stripes.
                if (i % 2 == 0) {
                    canvas.drawRect(0, i * y_step, w, (i + 1) * y_step, mPaint);
                }
            }

            // draw the vertical line
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.GrayEb));
            mPaint.setPathEffect(new DashPathEffect(new float[]{8, 8, 8, 8}, 1));
            // The ten dashed lines sit at x_step, 2·x_step … 10·x_step, so the last one lies on
            // the right edge.
            for (int i = 1; i <= 10; ++i) {
                Path path = new Path();
                path.moveTo(x_step * i, 0);
                path.lineTo(x_step * i, h);
                canvas.drawPath(path, mPaint);
            }

            final boolean allFlag = mFilteMap.containsKey(mContext.getString(R.string.all));
            // draw the selected ssid if exists
            for (ScanResult res : mList) {
                int i = WifiUtil.frequency2channel(res.frequency);
                int index = mChannelList.indexOf(i);
                if (index < 0) {
                    Log.d(TAG, "ch " + i + " freq " + res.frequency + " is unsupported");
                    continue;
                }
                // The oval is centred on the AP's row and spans two row heights above and below
                // that centre. It is four rows tall and overlaps its neighbours.
                float cy = index * y_step + y_step / 2;
                float n_up = cy - y_step * 2;
                float n_below = cy + y_step * 2;
                // This maps the level linearly, so -100 dBm gives width 0 and -20 dBm gives 2·(w −
                // 2·x_step). With w = 1000 and a level of -60: 40/80 = 0.5, then 0.5·800·2 = 800.
                float n_right = (res.level + 100) / 80.0f * (w - x_step * 2) * 2;
                RectF oval = new RectF(0, n_up, n_right, n_below);

                boolean filterSSidFlag = false;
                boolean isOwnFilter = false;
                boolean isCurrentAp = false;
                int color = 0;
                float sw = 0;


                String ssid = WifiUtil.removeDoubleQuotes(res.SSID);
                // Our own network is matched on the unquoted SSID, while isCurrentAp singles out
                // the exact access point by BSSID. Own-network ovals take precedence over filter
                // highlighting.
                if (ssid.equals(mySsid)) { // our ap
                    isOwnFilter = true;
                    color = getResources().getColor(R.color.appGreen);
                    sw = getResources().getDimension(R.dimen.curSsidStroke);

                    isCurrentAp = res.BSSID.equals(mBssid);
                } else if (allFlag || mFilteMap.containsKey(res.SSID)) { // selected ssid
                    filterSSidFlag = true;
                    // mSsidColorMap maps the unquoted SSID to an index into mColors.
                    color = mColors[mSsidColorMap.get(ssid)];

                    sw = getResources().getDimension(R.dimen.filterSsidStroke);
                } else { // not selected ssid
                    color = getResources().getColor(R.color.ssidNormal);
                    sw = getResources().getDimension(R.dimen.normalStroke);
                }

                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(color);
                mPaint.setStrokeWidth(sw);

                int w_arc = (int) (n_right);

                // The shift moves the oval's centre (n_right/2) onto x = x_step, so only its right
                // half shows past the channel column, which is painted over later. With n_right
                // 800 and x_step 100, cx = -300 and the oval spans -300 to 500. At -20 dBm the
                // right edge reaches w − x_step, the start of the count column.
                float cx = x_step - n_right / 2f;
                canvas.translate(cx, 0);
                canvas.drawArc(oval, -90, 360, true, mPaint);

                // draw the SSID text
                if (isOwnFilter || filterSSidFlag) {
                    // A 20px-wide box just right of the oval's edge, spanning the oval's height,
                    // in translated coordinates. The label is centred in it and rotated 90° about
                    // its centre, so it runs down beside the arc.
                    Rect src_text = new Rect(w_arc, (int) n_up, w_arc + 20, (int) n_below);
                    // draw "SSID"
                    mPaint.reset();
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeWidth(0);
                    mPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMini));
                    Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
                    // Centres the text vertically in the box. For a box from 100 to 140 with font
                    // top -30 and bottom 8: (240 − 8 + 30) / 2 = 131.
                    int baseline = (src_text.bottom + src_text.top - fontMetrics.bottom - fontMetrics.top) / 2;
                    mPaint.setColor(color);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // save/restore undoes only the rotation. The cx translation is undone
                    // separately after the label, and skipping that would make every following
                    // oval drift by the accumulated offsets.
                    canvas.save();
                    canvas.rotate(90, n_right + 10, n_up + (n_below - n_up)/2);
                    if (isCurrentAp)
                        canvas.drawText(ssid + mContext.getString(R.string.now), src_text.centerX(), baseline, mPaint);
                    else
                        canvas.drawText(ssid, src_text.centerX(), baseline, mPaint);
                    canvas.restore();
                }
                canvas.translate(-cx, 0);
            }

            // draw the channel num column
            RectF src = new RectF(0, 0, x_step, h);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawRect(src, mPaint);
            RectF src_f = new RectF(0, 0, x_step, y_step);
            mTextPaint.reset();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setStrokeWidth(3);
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMediumSmall));
            mTextPaint.setColor(getResources().getColor(R.color.signalNum));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The header sits at a quarter of the first row's height, above that row's channel
            // number.
            canvas.drawText(mContext.getString(R.string.channel), x_step / 2, src_f.bottom / 4, mTextPaint);
            for (int i = 0; i < mChannelList.size(); ++i) {
                mTextPaint.reset();
                mTextPaint.setAntiAlias(true);
                mTextPaint.setStrokeWidth(3);

                mTextPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
                Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();

                boolean exists = false;
                // Channel numbers are printed only for channels in the band's available list,
                // while the count in the right column is printed for every row.
                for (Integer c : mChannelAvList) {
                    if (mChannelList.get(i).equals(c)) {
                        exists = true;
                        break;
                    }
                }


                if (exists) {
                    // draw the channel number
                    RectF src_text = new RectF(0, i * y_step, x_step, (1 + i) * y_step);

                    mTextPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
                    mTextPaint.setColor(getResources().getColor(R.color.signalNum));
                    mTextPaint.setTextAlign(Paint.Align.CENTER);

                    // 计算文字基线
                    float baseline = (src_text.bottom + src_text.top - fontMetrics.bottom - fontMetrics.top) / 2.0f;
                    canvas.drawText(String.valueOf(mChannelList.get(i)), src_text.centerX(), baseline, mTextPaint);
                }

                // draw the interfere num
                RectF src_int = new RectF(9 * x_step, i * y_step, w, (1 + i) * y_step);

                mTextPaint.setTextSize(getResources().getDimension(R.dimen.textSizeMedium));
                mTextPaint.setColor(getResources().getColor(R.color.interfere));
                mTextPaint.setTextAlign(Paint.Align.CENTER);

                // 计算文字基线
                float baseline = (src_int.bottom + src_int.top - fontMetrics.bottom - fontMetrics.top) / 2.0f;
                canvas.drawText(String.valueOf(counts[i]), src_int.centerX(), baseline, mTextPaint);

                // The "now" marker is drawn at the left edge, a quarter row below the row's text
                // baseline.
                if (mChannelNow == mChannelList.get(i)) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(getResources().getDimension(R.dimen.textSizeMediumSmall));
                    paint.setColor(getResources().getColor(R.color.interfereText));
                    canvas.drawText(mContext.getString(R.string.now1), 0, baseline + y_step / 4, paint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
    }
}
