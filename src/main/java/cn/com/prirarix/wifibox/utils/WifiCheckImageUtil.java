/*
 * Renders a Wi-Fi channel chart onto an Android Canvas from a list of scan results. The
 * constructor stores the results, the filter and colour maps, the highlighted channel and the
 * layout type, and fetches the ordered channel columns from WifiUtil. drawCanvas then draws
 * everything in one pass. In signal mode it draws one oval per access point, with height set by
 * signal level against a dBm grid. In judge mode it draws one bar per channel from
 * ChannelJudgeForWifiCheck grades on a 200-point grid. Both modes end with a bottom band of
 * channel numbers and per-channel access-point counts; later elements cover earlier ones, so the
 * order of steps decides what stays visible.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ChannelJudgeForWifiCheck;
import cn.com.prirarix.wifibox.common.WifiCheckScanResult;
import cn.com.prirarix.wifibox.common.WifiUtil;

import java.util.HashMap;
import java.util.List;

public class WifiCheckImageUtil {
	private final String TAG = this.getClass().getName();

	/**
	 * Palette for filtered networks; each entry is picked by the index stored for that BSSID in
	 * mBssidColorMap.
	 */
	int[] mColors;

	List<WifiCheckScanResult> mList = null;

	/**
	 * Only the keys are consulted: a BSSID present here is drawn in its palette colour with the
	 * filter stroke width and an SSID label.
	 */
	HashMap<String, Integer> mBssidFilter = null;

	/**
	 * Channels in column order; a channel's position in this list is its column on the x axis, and
	 * results on channels not in it are skipped.
	 */
	List<Integer> mChannelList;
	/**
	 * Channel whose cell in the bottom band is highlighted and whose interference count is shown
	 * one lower.
	 */
	private int mChannelNow = 0;
	private int mType;
	private Context mContext;
	/**
	 * Set on each draw when the strongest level exceeds -30, which switches the grid to a taller
	 * scale.
	 */
	private boolean redraw = false;
	private String mCurBssid;
	private boolean mChannelJudge;
	/**
	 * Shared by every drawing step, so each step resets it first; otherwise a dash effect, stroke
	 * style or text alignment from an earlier step would carry over.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<String, Integer> mBssidColorMap;

	public WifiCheckImageUtil(List<WifiCheckScanResult> scanResults, int type,
			HashMap<String, Integer> bssidFilter,
			HashMap<String, Integer> bssidColorMap, int[] colors,
			int chStart, String curBssid, boolean isJudgeChannel) {

		mList = scanResults;
		mBssidFilter = bssidFilter;
		mBssidColorMap = bssidColorMap;
		mColors = colors;
		mChannelNow = chStart;
		mCurBssid = curBssid;
		mType = type;
		mChannelJudge = isJudgeChannel;

		HashMap<Integer, String> result_freq = new HashMap<Integer, String>();
		for (WifiCheckScanResult wifiCheckScanResult : mList) {
			int ch = WifiUtil.frequency2channel(wifiCheckScanResult.frequency);
			if (result_freq.containsKey(ch) == false) {
				result_freq.put(ch, "");
			}
		}

		// The column list depends only on mType, so every draw of this instance uses the same x
		// axis.
		mChannelList = WifiUtil.getChannelIndexList(mType);
	}

	/**
	 * Returns false without touching the canvas when there are no results, otherwise draws the
	 * full chart and returns true; the context is kept in mContext for string lookups.
	 */
	public boolean drawCanvas(Context context, Canvas canvas) {
		if (mList == null || mList.size() == 0) {
			return false;
		}
		mContext = context;
		// 画布背景颜色
		canvas.drawColor(context.getResources().getColor(R.color.channel_black));
		redraw = false;
		int chan_count = mChannelList.size();
		int[] chan_interf = new int[chan_count];
		float totalWidth = canvas.getWidth();
		float totalHeight = canvas.getHeight();
		// Layout: a left margin of width/7.5 holds the axis labels, and the rest is split evenly
		// into one column per channel. A bottom band of height/8.5 is split into a channel-number
		// row and a count row. Example: 750 px wide with 15 channels gives a 100 px margin and
		// columns of 43.3 px.
		float interval_left = (float) (totalWidth / 7.5);
		float interval_base = (totalWidth - interval_left) / chan_count;
		float interval_topandbottom = (float) (totalHeight / (8 + 0.5));
		int stopHeight_2g = 80;
		float[] grades = ChannelJudgeForWifiCheck.getGrade(mList, mType,
				mCurBssid);
		// Seeds the maximum with the first result's level even if that result's channel is later
		// skipped as unsupported.
		int level_report = mList.get(0).level;

		// Both searches start at index 1, so grades[0] never takes part; grades[i] is drawn in
		// column i-1.
		int index_max = 1, index_min = 1;
		for (int i = 1; i < grades.length; i++) {
			if (grades[index_max] < grades[i]) {
				index_max = i;
			}
			if (grades[index_min] > grades[i]) {
				index_min = i;
			}
		}
		// 5G 默认圆弧宽度
		float width_d = 0;
		if (mType == 1) {
			width_d = (float) 2.0;
		}
		// Counts, per column, the results whose level is not -101, and raises level_report to the
		// strongest level among supported channels.
		for (WifiCheckScanResult resultBssid : mList) {
			int ch = WifiUtil.frequency2channel(resultBssid.frequency);

			int index = mChannelList.indexOf(ch);
			if (index < 0) {
				Log.d(TAG, "ch " + ch + " freq " + resultBssid.frequency
						+ " is unsupported");
				continue;
			}
			if (resultBssid.level != -101) {
				chan_interf[index]++;
			}

			if (level_report < resultBssid.level) {
				level_report = resultBssid.level;
			}
		}
		/**
		 * 根据最强信号强度调整刻度数量和刻度范围
		 */
		int block_cnt = 11;
		// The grid always has -90 on its last line and -100 at the band edge; stopHeight_2g is the
		// dB span from -100 up to the top line. Example: strongest -25 gives 9 blocks with a top
		// label of -20, 80 dB above -100; strongest -45 gives 8 blocks topping at -30.
		if (level_report > -30) {
			redraw = true;
			if (level_report < -20) {
				block_cnt = 9;
				stopHeight_2g = 80;
			} else if (level_report < -10) {
				stopHeight_2g = 90;
				block_cnt = 10;
			} else {
				stopHeight_2g = 100;
				block_cnt = 11;
			}
		} else {
			block_cnt = 8;
			stopHeight_2g = 70;
		}
		float interval = 0;
		// The step is chosen so that block_cnt-0.5 steps fill the chart above the band; with 8
		// blocks this equals interval_topandbottom, so both branches agree there.
		if (redraw) {
			interval = (float) ((totalHeight - interval_topandbottom) / (block_cnt - 1 + 0.5));
		} else {
			interval = interval_topandbottom;
		}
		if (mChannelJudge== false) {
			// 绘制横向虚线
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(context.getResources().getColor(R.color.Dark5c));
			mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 },
					1));
			// block_cnt-1 lines at half-step offsets from the top; the label loop near the end
			// writes one value beside each.
			for (int i = 0; i < block_cnt - 1; i++) {
				Path path_line = new Path();
				path_line.moveTo(interval_left, (float) ((i + 0.5) * interval));
				path_line.lineTo(totalWidth, (float) ((i + 0.5) * interval));
				canvas.drawPath(path_line, mPaint);
			}
		} else {
			// 绘制横向虚线(每格200分)
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(context.getResources().getColor(R.color.Dark5c));
			mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 },
					1));
			// Grade grid with one line per 200 points, enough lines to pass the highest grade.
			// Example: a highest grade of 450 gives amount 3, a step of chart height/3.5, and
			// lines labelled 600, 400 and 200.
			int amount=(int) (grades[index_max] / 200 + 1);
			int height = (int) ((totalHeight - interval_topandbottom)/(amount+ 0.5));
			for (int i = 0; i < amount; i++) {
				Path path_line = new Path();
				path_line.moveTo(interval_left,
						(float) ((i + 0.5) * height));
				path_line.lineTo(totalWidth,(float) ((i + 0.5) * height));
				canvas.drawPath(path_line, mPaint);
			}
		}
		if (mChannelJudge== true) {
			// 预测评分条
			int amount = (int) (grades[index_max] / 200 + 1);
			// Each bar spans the middle 60% of column i-1 and rises grades[i]/200 grid steps above
			// the band, because amount/(amount+0.5) of the chart height equals amount steps. With
			// a 100 px step, a grade of 450 gives a 225 px bar. Bars tied with the highest grade
			// get ping_max and ties with the lowest get ping_min.
			for (int i = 1; i < grades.length; i++) {
				if (grades[i] == grades[index_max]) {
					mPaint.reset();
					mPaint.setColor(context.getResources().getColor(R.color.ping_max));
				}else if(grades[i] == grades[index_min]){
					mPaint.reset();
					mPaint.setColor(context.getResources().getColor(R.color.ping_min));
				}else{
					mPaint.reset();
					mPaint.setColor(context.getResources().getColor(R.color.orange));
				}
				canvas.drawRect((float) (interval_left + interval_base * (i - 0.8)),
						(float) (totalHeight - interval_topandbottom - (float) ((amount / (amount + 0.5)) * (totalHeight - interval_topandbottom)
								* (grades[i]) / (200 * amount))),
								(float) (interval_left + interval_base * (i - 0.2)),
								(float) (totalHeight - interval_topandbottom), mPaint);
				mPaint.setColor(context.getResources().getColor(R.color.white));
				mPaint.setTextSize(context.getResources().getDimension(
						R.dimen.textSizeMedium));
			}
			// The highest-grade bar is tagged with the worst string in a box 30 grade units tall
			// just above it; this is skipped when one index is both highest and lowest, leaving
			// only the best tag.
			if (index_max != index_min) {
				Rect worstRect = new Rect((int) (interval_left + interval_base * (index_max - 0.8)),
					(int) (totalHeight - interval_topandbottom - (float) ((amount / (amount + 0.5)) * (totalHeight - interval_topandbottom) * (grades[index_max] + 30) / (200 * amount))),
					(int) (interval_left + interval_base * (index_max - 0.2)),
					(int) (totalHeight - interval_topandbottom - (float) ((amount / (amount + 0.5)) * (totalHeight - interval_topandbottom) * (grades[index_max]) / (200 * amount))));
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setStrokeWidth(0);
				mPaint.setColor(context.getResources().getColor(R.color.ping_max));
				Paint.FontMetricsInt fontMetrics_worst = mPaint
						.getFontMetricsInt();
				// FontMetricsInt top is negative and bottom positive, so (rect.bottom + rect.top -
				// fm.bottom - fm.top)/2 centres the text box vertically in the rect; every label
				// below uses the same formula.
				int baseline_worst = (worstRect.bottom + worstRect.top
						- fontMetrics_worst.bottom - fontMetrics_worst.top) / 2;
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setTextSize(context.getResources().getDimension(
						R.dimen.textSizeSmall));
				canvas.drawText(mContext.getString(R.string.worst),
						worstRect.centerX(), baseline_worst, mPaint);
			}
			// The lowest-grade bar always gets the best tag, in a box of the same size.
			Rect bestRect = new Rect((int) (interval_left + interval_base * (index_min - 0.8)),
				(int) (totalHeight - interval_topandbottom -(float) ((amount / (amount + 0.5)) * (totalHeight - interval_topandbottom) * (grades[index_min]+30) / (200 * amount))),
				(int) (interval_left + interval_base * (index_min - 0.2)),
				(int) (totalHeight - interval_topandbottom -(float) ((amount / (amount + 0.5)) * (totalHeight - interval_topandbottom) * (grades[index_min]) / (200 * amount))));
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(context.getResources().getColor(R.color.ping_min));
			Paint.FontMetricsInt fontMetrics_best = mPaint.getFontMetricsInt();
			int baseline_best = (bestRect.bottom + bestRect.top
					- fontMetrics_best.bottom - fontMetrics_best.top) / 2;
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(context.getResources().getDimension(
					R.dimen.textSizeSmall));
			canvas.drawText(mContext.getString(R.string.best),
					bestRect.centerX(), baseline_best, mPaint);
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);
			mPaint.setTextSize(context.getResources().getDimension(
					R.dimen.textSizeSmall));
			mPaint.setColor(context.getResources().getColor(R.color.ordinate_text));
			// Axis caption at the top left, placed using the signal-scale step computed earlier
			// even in this mode.
			canvas.drawText(mContext.getString(R.string.inference1), interval_left / 4,
					interval / 4 + 5, mPaint);

		} else {
			// 绘制扩散的圆
			for (WifiCheckScanResult resultBssid : mList) {
				int ch = WifiUtil
						.frequency2channel(resultBssid.frequency);

				int index = mChannelList.indexOf(ch);
				if (index < 0) {
					Log.d(TAG, "ch " + ch + " freq " + resultBssid.frequency
							+ " is unsupported");
					continue;
				}
				// Below Android M the arc half-width keeps its default (2 columns for type 1, 0
				// otherwise); from M on it is set per result from channelWidth, growing with each
				// value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (mType == 1) {
						if (resultBssid.channelWidth == 0) {
							width_d = (float) 2.0;
						} else if (resultBssid.channelWidth == 1) {
							width_d = (float) 4.0;
						} else if (resultBssid.channelWidth == 2) {
							width_d = (float) 8.0;
						} else {
							width_d = (float) 16.0;
						}
					} else {
						if (resultBssid.channelWidth == 0) {
							width_d = (float) 0.0;
						} else if (resultBssid.channelWidth == 1) {
							width_d = (float) 0.5;
						} else if (resultBssid.channelWidth == 2) {
							width_d = (float) 1.5;
						} else {
							width_d = (float) 3.5;
						}
					}
				}

				// Type 1 centres the oval on the middle of its column and extends width_d columns
				// to each side. Other types span the column itself, widened by width_d columns on
				// each side. Example: type 0 with width_d 1.5 covers 4 columns.
				float offset_base_left = interval_left + index * interval_base;
				if (mType == 1) {
					offset_base_left = offset_base_left + interval_base / 2;
				} else {
					offset_base_left = interval_left + index * interval_base;
				}
				float left = offset_base_left - interval_base * (width_d);
				float top = 0;
				float right = 0;
				// top is the full oval height, twice the peak height, so the peak rises
				// (level+100)/(stopHeight_2g+5) of the chart height, matching the dBm grid.
				// Example: level -50 with stopHeight_2g 70 peaks at 50/75, two thirds of the
				// chart, on the -50 line.
				top = (float) ((float) (totalHeight - interval_topandbottom) * (resultBssid.level
						+ 100) / (stopHeight_2g + 5) * 2);

				float offset_height = top / 2; // 偏移高度

				if (mType == 1) {
					right = offset_base_left + interval_base * (width_d);
				} else {
					right = interval_left + (index + 1) * interval_base + interval_base * (width_d);
				}

				// The oval runs from y 0 to top in shifted coordinates, so its centre lands on the
				// band's top edge; its lower half is covered by the band rectangles drawn after
				// this loop.
				RectF arcRect = new RectF(left, 0, right, top);
				String ssid = WifiUtil.removeDoubleQuotes(resultBssid.SSID);
				String bssid = resultBssid.BSSID;
				int curColor;
				float curWidth;
				boolean isCur, isFilter;
				isCur = isFilter = false;
				// The connected BSSID takes priority over the filter; a filtered BSSID also needs
				// an entry in mBssidColorMap for the palette lookup.
				if (bssid.equals(mCurBssid)) {
					curColor = context.getResources().getColor(
							R.color.wifiCheckCurrent);
					curWidth = context.getResources().getDimension(
							R.dimen.curSsidStroke);
					isCur = true;
				} else if (mBssidFilter.containsKey(bssid)) {
					int col = mBssidColorMap.get(bssid);
					curWidth = context.getResources().getDimension(
							R.dimen.filterSsidStroke);
					curColor = mColors[col];
					isFilter = true;
				} else {
					curColor = context.getResources().getColor(
							R.color.wifiCheckOthers);
					curWidth = context.getResources().getDimension(
							R.dimen.normalStroke);
				}
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setStrokeWidth(curWidth);
				mPaint.setColor(curColor);
				mPaint.setStyle(Paint.Style.STROKE);
				// Shifts the origin so that y 0 of the oval sits top/2 above the band; the
				// matching translate below undoes it, and without that the shifts would pile up
				// across results.
				canvas.translate(0, (float) (totalHeight
						- interval_topandbottom - offset_height));
				canvas.drawArc(arcRect, 0, -360, true, mPaint);
				if (isCur || isFilter) {
					// A label strip 20 px tall sits just above the peak in the shifted coordinates
					// and spans the oval's width.
					Rect ssidRect = new Rect((int) left, (int) (0 - 20),
							(int) right, (int) (0));
					Paint.FontMetricsInt fontMetrics_ssid = mPaint
							.getFontMetricsInt();
					int baseline_ssid = (ssidRect.bottom + ssidRect.top
							- fontMetrics_ssid.bottom - fontMetrics_ssid.top) / 2;
					mPaint.reset();
					mPaint.setAntiAlias(true);
					mPaint.setStrokeWidth(0);
					mPaint.setTextSize(context.getResources().getDimension(
							R.dimen.textSizeSmall));
					mPaint.setColor(curColor);
					mPaint.setTextAlign(Paint.Align.CENTER);
					if (isCur) {
						// The connected network's SSID carries the now string as a suffix.
						canvas.drawText(
								ssid + mContext.getString(R.string.now),
								ssidRect.centerX(), baseline_ssid, mPaint);
					} else {
						canvas.drawText(ssid, ssidRect.centerX(),
								baseline_ssid, mPaint);
					}
				}
				canvas.translate(0, -totalHeight + interval_topandbottom
						+ offset_height);
			}
		}
		// 信号栏背景
		Rect numRect = new Rect(
				0,
				(int) (totalHeight - interval_topandbottom / 2),
				(int) totalWidth,
				(int) (totalHeight));

		// 信号栏背景
		Paint backPaint = new Paint();
		// Count-row background across the full width; drawn after the ovals so it hides their
		// lower halves.
		backPaint.reset();
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(2);
		backPaint.setColor(context.getResources().getColor(R.color.dark1f));
		canvas.drawRect(numRect, backPaint);

		// 信号栏左边标题
		numRect = new Rect(
				0,
				(int) (totalHeight - interval_topandbottom),
				(int) interval_left,
				(int) (totalHeight - interval_topandbottom / 2));

		// Left title cell of the channel-number row, painted over the ovals as well.
		backPaint.reset();
		backPaint.setAntiAlias(true);
		backPaint.setStrokeWidth(2);
		backPaint.setColor(context.getResources()
				.getColor(R.color.channel_black));
		canvas.drawRect(numRect, backPaint);

		// 绘制默认背景色
		for (int i = 0; i < mChannelList.size(); i++) {
			backPaint.reset();
			backPaint.setAntiAlias(true);
			backPaint.setStrokeWidth(2);
			// The cell for mChannelNow gets a vertical gradient from channel_black to chan_to;
			// every other cell gets a gradient between the same colour, which is a flat fill.
			if (mChannelList.get(i).equals(mChannelNow)) {
				numRect = new Rect(
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom),
						(int) (interval_left + interval_base * (i + 1)),
						(int) (totalHeight - interval_topandbottom / 2));
				Shader shader = new LinearGradient(
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom),
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom / 2),
						context.getResources().getColor(
								R.color.channel_black), context.getResources()
								.getColor(R.color.chan_to),
						Shader.TileMode.REPEAT);
				backPaint.setShader(shader);
				canvas.drawRect(numRect, backPaint);
			} else {
				numRect = new Rect(
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom),
						(int) (interval_left + interval_base * (i + 1)),
						(int) (totalHeight - interval_topandbottom / 2));
				Shader shader = new LinearGradient(
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom),
						(int) (interval_left + interval_base * i),
						(int) (totalHeight - interval_topandbottom / 2),
						context.getResources().getColor(
								R.color.channel_black), context.getResources()
								.getColor(R.color.channel_black),
						Shader.TileMode.REPEAT);
				backPaint.setShader(shader);
				canvas.drawRect(numRect, backPaint);
			}
		}

		// 绘制信道条
		for (int i = 0; i < mChannelList.size(); i++) {
			numRect = new Rect(
					(int) (interval_left + interval_base * i),
					(int) (totalHeight - interval_topandbottom),
					(int) (interval_left + interval_base * (i + 1)),
					(int) (totalHeight - interval_topandbottom / 2));
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(0);
			// The highlighted channel's number is drawn larger and in white.
			if (mChannelList.get(i).equals(mChannelNow)) {
				mPaint.setTextSize(context.getResources().getDimension(
						R.dimen.textSizeMediumSmall));
				mPaint.setColor(context.getResources().getColor(R.color.white));
			} else {
				mPaint.setTextSize(context.getResources().getDimension(
						R.dimen.textSizeMini));
				mPaint.setColor(context.getResources().getColor(
						R.color.signalNum));
			}
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			int baseline = (numRect.bottom + numRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(mChannelList.get(i)),
					numRect.centerX(), baseline, mPaint);

			// 绘制最下面干扰设备数
			numRect = new Rect(
					(int) (interval_left + interval_base * i),
					(int) (totalHeight - interval_topandbottom / 2),
					(int) (interval_left + interval_base * (i + 1)),
					(int) (totalHeight));
			mPaint.setTextSize(context.getResources().getDimension(
					R.dimen.textSizeMin));
			Paint.FontMetricsInt fontMetrics_2 = mPaint.getFontMetricsInt();
			mPaint.setColor(context.getResources()
					.getColor(R.color.interfere));
			int baseline_2 = (numRect.bottom + numRect.top
					- fontMetrics_2.bottom - fontMetrics_2.top) / 2;
			// The highlighted channel shows its count minus one; if nothing was counted there, the
			// label reads -1.
			if (mChannelList.get(i).equals(mChannelNow)) {
				canvas.drawText(String.valueOf((chan_interf[i] - 1)),
						numRect.centerX(), baseline_2, mPaint);
			} else {
				canvas.drawText(String.valueOf(chan_interf[i]),
						numRect.centerX(), baseline_2, mPaint);
			}

			// Dashed divider on each column's left edge, running through both band rows.
			Path path_dash = new Path();
			path_dash.moveTo((int) (interval_left + interval_base * i),
					(int) (totalHeight - interval_topandbottom));
			path_dash.lineTo((int) (interval_left + interval_base * i),
					(float) totalHeight);
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(context.getResources().getColor(
					R.color.dashlineEdge));
			mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 },
					1));
			canvas.drawPath(path_dash, mPaint);
		}

		// 标注信道
		numRect = new Rect(0, (int) (totalHeight - interval_topandbottom),
				(int) interval_left,
				(int) (totalHeight - interval_topandbottom / 2));
		// Captions for the two band rows go in the left margin.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(context.getResources().getDimension(
				R.dimen.textSizeMin));
		mPaint.setColor(context.getResources().getColor(R.color.signal));
		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		int baseline = (numRect.bottom + numRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mContext.getString(R.string.channel), numRect.centerX(),
				baseline, mPaint);

		// 标注干扰个数
		numRect = new Rect(
				0,
				(int) (totalHeight - interval_topandbottom / 2),
				(int) interval_left, (int) (totalHeight));
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(context.getResources().getDimension(
				R.dimen.textSizeMin));
		mPaint.setColor(context.getResources().getColor(R.color.signal));
		Paint.FontMetricsInt fontMetrics_2 = mPaint.getFontMetricsInt();
		int baseline_2 = (numRect.bottom + numRect.top - fontMetrics_2.bottom - fontMetrics_2.top) / 2;
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mContext.getString(R.string.inference),
				numRect.centerX(), baseline_2, mPaint);

		if (mChannelJudge== false) {
			// 标注刻度
			for (int i = -1; i < block_cnt - 2; i++) {
				numRect = new Rect(0,
						(int) ((i + 1.5) * interval - interval_topandbottom
								/ 2),
						(int) interval_left,
						(int) ((i + 1.5) * interval + interval_topandbottom
								/ 2));
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setStrokeWidth(2);
				mPaint.setTextSize(context.getResources().getDimension(
						R.dimen.textSizeSmall));
				mPaint.setColor(context.getResources().getColor(
						R.color.ordinate_text));
				Paint.FontMetricsInt fontMetrics_stand = mPaint
						.getFontMetricsInt();
				int baseline_stand = (numRect.bottom + numRect.top
						- fontMetrics_stand.bottom - fontMetrics_stand.top) / 2;
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(
						String.valueOf((block_cnt - 3 - i) * 10 - 90),
						numRect.centerX(), baseline_stand, mPaint);
			}
		} else {
			// 标注刻度(文本)
			int amount=(int) (grades[index_max] / 200 + 1);
			// Grade labels run from amount*200 at the top down to 200; the step is truncated to
			// int, as in the grade grid lines, while the bars use the untruncated chart height.
			int height = (int) ((totalHeight - interval_topandbottom)/(amount+ 0.5));
			for (int i = 0; i < amount; i++) {
				numRect = new Rect(0, (int) ((i + 0.5) * height - interval_topandbottom/ 2),(int) interval_left,(int) ((i + 0.5) * height + interval_topandbottom/ 2));
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setStrokeWidth(2);
				mPaint.setTextSize(context.getResources().getDimension(R.dimen.textSizeSmall));
				mPaint.setColor(context.getResources().getColor(R.color.ordinate_text));
				Paint.FontMetricsInt fontMetrics_stand = mPaint.getFontMetricsInt();
				int baseline_stand = (numRect.bottom + numRect.top - fontMetrics_stand.bottom - fontMetrics_stand.top) / 2;
				mPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(String.valueOf(amount * 200 - i * 200),numRect.centerX(), baseline_stand, mPaint);
			}
		}
		return true;
	}
}
