/*
 * Builds the Wi-Fi check report. initWifiCheckResult fills a WifiCheckResult from the current
 * connection and DHCP data. The add* methods each inflate one report row and append it to a
 * ViewGroup the caller passes in, so rows appear in the order of the calls. The logo for a row is
 * picked by using an LOGO_ID_ARRAY ordinal as an index into logoArray. For the interference and
 * analysis subjects, addDetailLayout also renders a chart: drawInterfereView parses the scan JSON
 * stored in the result and hands the marked-AP maps to WifiCheckImageUtil.
 */
package cn.com.prirarix.wifibox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.common.SizeUtil;
import cn.com.prirarix.wifibox.common.WifiCheckResult;
import cn.com.prirarix.wifibox.common.WifiCheckScanResult;
import cn.com.prirarix.wifibox.common.WifiCheckSubjectSideBySide;
import cn.com.prirarix.wifibox.common.WifiUtil;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.android.device.DeviceName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WifiCheckUtil {
    /**
     * String keys. The last five are the field names read from each scan object in
     * getScanResultFromJsonString.
     */
    public static final String SIDE_BY_SIDE = "sideBySide";
    public static final String SUBJECT_TITLE = "subjectTitle";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String SUBJECT_LOGO_ID = "logoId";
    public static final String CONCLUSION = "conclusion";
    public static final String DESCRIPTION = "description";
    public static final String BSSID = "bssid";
    public static final String SSID = "ssid";
    public static final String FREQUENCY = "frequency";
    public static final String CHAN_WIDTH = "channelWidth";
    public static final String LEVEL = "level";
    /**
     * Band codes returned by getWifiFrequencyType and passed on as freqType to WifiCheckImageUtil.
     */
    public static final int TYPE_2G = 1;
    public static final int TYPE_5G2 = 2;
    public static final int TYPE_5G5 = 3;
    public static final int TYPE_5G8 = 4;
    /**
     * Formats check times as year-month-day hour:minute:second in the default locale and time
     * zone; one instance is shared by every call to initWifiCheckResult.
     */
    static private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Indexed by logoId, so its order must match the LOGO_ID_ARRAY constants: 13 drawables for 13
     * constants. A logoId outside 0..12 makes addResultLayout and addDetailLayout throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] logoArray = new int[]{
            R.drawable.ic_test_base,
            R.drawable.ic_test_signal,
            R.drawable.ic_test_interfere,
            R.drawable.ic_test_analysis,
            R.drawable.ic_test_relevance,
            R.drawable.ic_test_web,
            R.drawable.ic_test_gateway,
            R.drawable.ic_test_dns,
            R.drawable.ic_test_speed,
            R.drawable.ic_test_users,
            R.drawable.ic_test_encryption,
            R.drawable.ic_test_security,
            R.drawable.ic_test_suggest,
    };

    /**
     * Only static members, so no instances are made.
     */
    private WifiCheckUtil() {
    }

    /**
     * Snapshots the live connection: SSID without surrounding quotes, BSSID, the DHCP IP, gateway
     * and DNS addresses as dotted strings, the device model, and the current time as checkTime.
     */
    public static WifiCheckResult initWifiCheckResult(Context context, WifiManager wifiManager) {
        WifiCheckResult wifiCheckResult = new WifiCheckResult();
        wifiCheckResult.setSsid(WifiUtil.removeDoubleQuotes(wifiManager.getConnectionInfo().getSSID()));
        wifiCheckResult.setIp(CommonUtil.intToIp(wifiManager.getDhcpInfo().ipAddress));
        wifiCheckResult.setBssid(wifiManager.getConnectionInfo().getBSSID());
        wifiCheckResult.setCheckTime(mSdf.format(new Date()));
        // Reads the BSSID back from the result, so it depends on setBssid having run on the line
        // above.
        wifiCheckResult.setApOui(OUILookup.getInstance().ouiLookup(context, wifiCheckResult.getBssid(), false));
        wifiCheckResult.setMobileModel(DeviceName.getDeviceName());
        wifiCheckResult.setDnsIp(CommonUtil.intToIp(wifiManager.getDhcpInfo().dns1));
        // DhcpInfo reports 0 when there is no secondary DNS server; in that case setDnsIp2 is
        // never called and the field keeps the WifiCheckResult default.
        if (0 != wifiManager.getDhcpInfo().dns2) {
            wifiCheckResult.setDnsIp2(CommonUtil.intToIp(wifiManager.getDhcpInfo().dns2));
        }
        wifiCheckResult.setGateway(CommonUtil.intToIp(wifiManager.getDhcpInfo().gateway));
        return wifiCheckResult;
    }

    /**
     * Inflates one summary row with a null parent, appends it at the end of layout and returns it.
     * A null or empty description hides the description text. A null or empty conclusion hides the
     * whole rl_conclusion container, not only its text. When showSplit is set, a split line is
     * appended right after the row.
     */
    public static View addResultLayout(Context context, ViewGroup layout, String title, int logoId, CharSequence description, CharSequence conclusionString, boolean showExpand, boolean showSplit) {
        View subjectView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_result_subject, null);
        ImageView logo = (ImageView) subjectView.findViewById(R.id.iv_subject_logo);
        TextView subTitle = (TextView) subjectView.findViewById(R.id.tv_subject_name);
        TextView descriptionText = (TextView) subjectView.findViewById(R.id.tv_subject_description);
        RelativeLayout conclusionLayout = (RelativeLayout) subjectView.findViewById(R.id.rl_conclusion);
        TextView conclusion = (TextView) subjectView.findViewById(R.id.tv_subject_conclusion);
        ImageView expandFlag = (ImageView) subjectView.findViewById(R.id.iv_expand_flag);

        subTitle.setText(title);
        logo.setImageResource(logoArray[logoId]);
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(conclusionString)) {
            conclusionLayout.setVisibility(View.VISIBLE);
            conclusion.setVisibility(View.VISIBLE);
            conclusion.setText(conclusionString);
        } else {
            conclusionLayout.setVisibility(View.GONE);
        }

        if (showExpand) {
            expandFlag.setVisibility(View.VISIBLE);
        } else {
            expandFlag.setVisibility(View.GONE);
        }

        layout.addView(subjectView);

        if (showSplit) {
            addResultSplitLine(context, layout);
        }
        return subjectView;
    }

    public static void addResultSplitLine(Context context, ViewGroup layout) {
        View splitView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_result_split, null);

        layout.addView(splitView);
    }

    /**
     * Builds one detail block: the title and logo, an optional description, one side-by-side row
     * per list entry, an optional chart, and an optional conclusion. Rows and chart are inserted
     * into contentLayout at explicit positions rather than appended.
     */
    public static View addDetailLayout(Context context, WifiCheckResult wifiCheckResult, ViewGroup layout, String title,
                                       int logoId, List<WifiCheckSubjectSideBySide> sideBySideList, CharSequence description, CharSequence conclusionString) {
        View subjectView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_result_detail_subject, null);
        ImageView logo = (ImageView) subjectView.findViewById(R.id.iv_subject_logo);
        TextView subTitle = (TextView) subjectView.findViewById(R.id.tv_subject_name);
        LinearLayout contentLayout = (LinearLayout) subjectView.findViewById(R.id.layout_subject_content);
        TextView descriptionText = (TextView) subjectView.findViewById(R.id.tv_subject_description);
        TextView conclusion = (TextView) subjectView.findViewById(R.id.tv_subject_conclusion);
        subTitle.setText(title);
        logo.setImageResource(logoArray[logoId]);
        // Counts the slots taken ahead of the chart. With a description and two rows, the rows go
        // to positions 1 and 2 and the chart to position 3.
        int index = 0;
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
            index++;
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (sideBySideList != null) {
            int i = 0;
            for (WifiCheckSubjectSideBySide sideBySide : sideBySideList) {
                View sideBySideView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_side_by_side, null);
                TextView leftTextView = (TextView) sideBySideView.findViewById(R.id.tv_sub_subject_name);
                TextView rightTextView = (TextView) sideBySideView.findViewById(R.id.tv_sub_subject_content);
                leftTextView.setText(sideBySide.getTitle());
                // Only in the diagnosis subject, a row whose title equals the localized solution
                // string gets its content coloured green.
                if (logoId == LOGO_ID_ARRAY.LOGO_DIAG.ordinal() && sideBySide.getTitle().equals(context.getString(R.string.solution))) {
                    rightTextView.setTextColor(context.getResources().getColor(R.color.wifiCheckGreen));
                }
                rightTextView.setText(sideBySide.getContent());
                contentLayout.addView(sideBySideView, i + index);
                i++;
            }
            index += i;
        }

        // The interference subject draws the chart with the connected and interfering APs marked.
        // The analysis subject draws it with isAnalysis true, which leaves both maps empty. A null
        // view from drawInterfereView means nothing is inserted.
        if (logoId == LOGO_ID_ARRAY.LOGO_INTERFERE.ordinal()) {
            View interfereView = drawInterfereView(context, wifiCheckResult, false);
            if (interfereView != null) {
                contentLayout.addView(interfereView, index);
            }
        } else if (logoId == LOGO_ID_ARRAY.LOGO_ANALYSIS.ordinal()) {
            View analysisView = drawInterfereView(context, wifiCheckResult, true);
            if (analysisView != null) {
                contentLayout.addView(analysisView, index);
            }
        }
        if (!TextUtils.isEmpty(conclusionString)) {
            conclusion.setVisibility(View.VISIBLE);
            conclusion.setText(conclusionString);
        } else {
            conclusion.setVisibility(View.GONE);
        }

        layout.addView(subjectView);
        return subjectView;
    }

    /**
     * Shows the checkTime label text followed directly by the checkTime string, with nothing added
     * between them, and appends the row at the end of layout.
     */
    public static void addDetailTail(Context context, String checkTime, ViewGroup layout) {
        View detailTailView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_result_detail_tail, null);
        TextView checkTimeView = (TextView) detailTailView.findViewById(R.id.tv_check_time);
        checkTimeView.setText(context.getResources().getString(R.string.checkTime) + checkTime);
        layout.addView(detailTailView);
    }

    public static void addDetailSplitLine(Context context, ViewGroup layout) {
        View splitView = LayoutInflater.from(context).inflate(R.layout.layout_wificheck_result_detail_split, null);

        layout.addView(splitView);
    }

    /**
     * Turns the stored scan-list JSON array into WifiCheckScanResult objects in array order.
     * fastjson's getIntValue yields 0 for a missing key, so absent frequency, width or level
     * fields become 0. SSID and BSSID are set as public fields, the rest through setters.
     */
    public static List<WifiCheckScanResult> getScanResultFromJsonString(String scanListString) {
        JSONArray scanArray = JSONArray.parseArray(scanListString);
        List<WifiCheckScanResult> scanResults = new ArrayList<>();
        for (int i = 0; i < scanArray.size(); i++) {
            JSONObject scanObject = scanArray.getJSONObject(i);
            WifiCheckScanResult result = new WifiCheckScanResult();
            result.SSID = scanObject.getString(SSID);
            result.BSSID = scanObject.getString(BSSID);
            result.setFrequency(scanObject.getIntValue(FREQUENCY));
            result.setChannelWidth(scanObject.getIntValue(CHAN_WIDTH));
            result.setLevel(scanObject.getIntValue(LEVEL));
            scanResults.add(result);
        }
        return scanResults;
    }

    /**
     * Draws the channel chart into a bitmap and wraps it in an ImageView. It returns null when
     * WifiCheckImageUtil.drawCanvas reports failure.
     */
    private static View drawInterfereView(Context context, WifiCheckResult result, boolean isAnalysis) {
        HashMap<String, Integer> markedApMap = new HashMap<>();
        // 1 marks a neighbour-channel AP, 0 a co-channel AP
        HashMap<String, Integer> interfereTypeMap = new HashMap<>();
        String bssid = result.getBssid();
        // Only the interference view marks APs. Every marked MAC, including the connected BSSID,
        // maps to 0 in markedApMap. interfereTypeMap stores 1 for a neighbour-list MAC and 0 for a
        // co-channel MAC. Both lists are hyphen-separated, and the co-channel loop runs second, so
        // a MAC found in both lists ends up typed 0.
        if (!isAnalysis) {
            markedApMap.put(bssid, 0);
            String neighborList = result.getNeighbourList();
            if (!TextUtils.isEmpty(neighborList)) {
                String[] neighborArray = neighborList.split("-");
                if (neighborArray.length > 0) {
                    for (String mac : Arrays.asList(neighborArray)) {
                        markedApMap.put(mac, 0);
                        interfereTypeMap.put(mac, 1);
                    }
                }
            }
            String cochannelList = result.getCoChannelList();
            if (!TextUtils.isEmpty(cochannelList)) {
                String[] cochannelArray = cochannelList.split("-");
                if (cochannelArray.length > 0) {
                    for (String mac : Arrays.asList(cochannelArray)) {
                        markedApMap.put(mac, 0);
                        interfereTypeMap.put(mac, 0);
                    }
                }
            }
        }
        List<WifiCheckScanResult> scanResults = getScanResultFromJsonString(result.getScanResultList());

        int[] colorArray = CommonUtil.generateColorsForCheck();
        int channel = result.getChannel();
        int freqType = WifiCheckUtil.getWifiFrequencyType(result.getFrequency());
        // The chart is laid out at 288x328 dp and scaled to the screen width minus 72 dp, keeping
        // that aspect ratio. On a 1440 px screen at density 3: width 864, height 984, margin 216,
        // finalWidth 1224, finalHeight 984 * 1224 / 864 = 1394.
        int width = CommonUtil.dip2px(context, 288);
        int height = CommonUtil.dip2px(context, 328);

        int margin = CommonUtil.dip2px(context, 72);
        int finalWidth = SizeUtil.getScreenWidth(context) - margin;
        int finalHeight = (int) (height * ((float) finalWidth / width));

        // RGB_565 stores no alpha, so the canvas has no transparent pixels.
        Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        WifiCheckImageUtil wifiCheckImageUtil = new WifiCheckImageUtil(scanResults, freqType, markedApMap, interfereTypeMap, colorArray, channel, bssid, isAnalysis);
        if (!wifiCheckImageUtil.drawCanvas(context, canvas)) {
            return null;
        } else {
            // The layout params fix the view to exactly the bitmap's size with the same 8-margin
            // dimension on all four sides. FIT_XY then draws the bitmap over the whole view.
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(finalWidth, finalHeight);
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_8), context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_8),
                    context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_8),
                    context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_8));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }

    /**
     * Returns true when neither the neighbour list nor the co-channel list names any AP. A null or
     * empty string counts as zero entries. Because Java's split drops trailing empty strings, a
     * list made only of hyphens, such as "--", also splits to zero entries.
     */
    public static boolean isInterfereNotFound(WifiCheckResult wifiCheckResult) {
        String neighborString = wifiCheckResult.getNeighbourList();
        int neighborSSIDNum = 0;
        if (!TextUtils.isEmpty(neighborString)) {
            neighborSSIDNum = neighborString.split("-").length;
        }
        String cochannelString = wifiCheckResult.getCoChannelList();
        int cochannelNeighborSSIDNum = 0;
        if (!TextUtils.isEmpty(cochannelString)) {
            cochannelNeighborSSIDNum = cochannelString.split("-").length;
        }
        return neighborSSIDNum == 0 && cochannelNeighborSSIDNum == 0;
    }

    /**
     * Decides whether bssid belongs to the same AP as currentBssid. It returns false if either is
     * null or empty.
     */
    public static boolean isSameAp(Context context, String currentBssid, String bssid, int centerCh, int ch) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(currentBssid) && !TextUtils.isEmpty(bssid)) {
            boolean isSameMac = false;
            // for full MACs only the middle octets are compared
            if (currentBssid.length() == 17 && bssid.length() == currentBssid.length()) {
                isSameMac = currentBssid.substring(3, currentBssid.length() - 3).equals(bssid.substring(3, bssid.length() - 3));
            } else {
                isSameMac = currentBssid.equals(bssid);
            }
            // && binds tighter than ||. A middle-octet match counts only within five channels of
            // centerCh, while an exact BSSID match counts on any channel. With centerCh 6 and a
            // middle-octet match, ch 11 gives true and ch 12 gives false.
            isSame = isSameMac && ch <= centerCh + 5 && ch >= centerCh - 5 || currentBssid.equals(bssid);
            // For user type "2", the AP MACs that WisUtils maps each BSSID to replace the result
            // above, but only when both lookups return non-empty strings; otherwise the earlier
            // result stands.
            if ("2".equals(new OldUserNameData().readUserName(context).getUserType())) {
                String currentApMac = WisUtils.getApMacByBssid(context, currentBssid);
                String apMac = WisUtils.getApMacByBssid(context, bssid);
                if (!TextUtils.isEmpty(currentApMac) && !TextUtils.isEmpty(apMac)) {
                    isSame = currentApMac.equals(apMac);
                }
            }
        }
        return isSame;
    }

    /**
     * Maps a frequency in MHz to a band code. Below 2500 gives TYPE_2G, 5001–5320 gives TYPE_5G2,
     * 5321–5700 gives TYPE_5G5, and 5745 or more gives TYPE_5G8. Values in the gaps fall back to
     * TYPE_2G: 5180 gives TYPE_5G2, while 5720 and 3000 give TYPE_2G.
     */
    public static int getWifiFrequencyType(int frequency) {
        int frequencyType;
        if (frequency < 2500) {
            frequencyType = TYPE_2G;
        } else if (frequency > 5000 && frequency <= 5320) {
            frequencyType = TYPE_5G2;
        } else if (frequency > 5320 && frequency <= 5700) {
            frequencyType = TYPE_5G5;
        } else if (frequency >= 5745) {
            frequencyType = TYPE_5G8;
        } else {
            frequencyType = TYPE_2G;
        }
        return frequencyType;
    }

    /**
     * Each ordinal indexes logoArray and identifies a subject in addDetailLayout. Reordering the
     * constants changes which drawable each subject gets and which subjects draw a chart or green
     * solution text.
     */
    public enum LOGO_ID_ARRAY {
        LOGO_BASE,
        LOGO_SIGNAL,
        LOGO_INTERFERE,
        LOGO_ANALYSIS,
        LOGO_ASSOCIATION,
        LOGO_WEB,
        LOGO_GATEWAY,
        LOGO_DNS,
        LOGO_SPEED,
        LOGO_TERMINALS,
        LOGO_ENCRYPTION,
        LOGO_SECURITY,
        LOGO_DIAG,
    }
}
