/*
 * Renders the cellular-signal page for one SIM slot: a card-slot table, a serving-cell table, one
 * button per available signal metric with a 60-second line chart for the selected metric, the
 * previous serving cell, and neighbor cells grouped by radio type. A caller hands a map to
 * showData. showData copies the entries into fields through setData and then redraws each section;
 * the signal, history and neighbor sections are redrawn only while isPosition is true. Fields such
 * as lineChatState, init and historyEyes keep their values between refreshes, so the user's
 * choices survive each redraw. The constructor wires the export, share and speed-test buttons,
 * prepares the chart and starts a background HandlerThread that runs the CSV export.
 */
package cn.com.prirarix.wifibox.signal5g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.SpeedTestActivity;
import cn.com.prirarix.wifibox.constants.Mnc;
import cn.com.prirarix.wifibox.database.Signal5gDBService;
import cn.com.prirarix.wifibox.entity.CellInfo;
import cn.com.prirarix.wifibox.entity.PhoneInfo;
import cn.com.prirarix.wifibox.signal5g.viewGroup.WarpLinearLayout;
import cn.com.prirarix.wifibox.utils.Cast;
import cn.com.prirarix.wifibox.utils.IccidInfo;
import cn.com.prirarix.wifibox.utils.LocationUtil;
import cn.com.prirarix.wifibox.utils.freqband.FreqAndBand;
import cn.com.prirarix.wifibox.utils.freqband.GsmFreq;
import cn.com.prirarix.wifibox.utils.freqband.NrFreqAndNrBand;
import cn.com.prirarix.wifibox.utils.share2.Share2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements OnChartValueSelectedListener so that initLineChat can register this instance on the
 * chart. Both callbacks are empty, and touch is turned off on the chart.
 */
public class UpdateView implements OnChartValueSelectedListener {

    /**
     * Request code passed to Share2.setOnActivityResult when exportCsvTask shares the exported CSV
     * file.
     */
    private static final int REQUEST_SHARE_FILE_CODE = 120;
    private final Context context;
    private final View view;
    private PhoneInfo phoneInfo;
    private CellInfo historyCell;
    /**
     * Gates the detail rows in updateCardSlot. No code in this class reassigns it, so those rows
     * are built on every refresh.
     */
    private boolean cardSlotEyes = true;
    /**
     * Gates the "my position" row in updateCellView. No code in this class reassigns it.
     */
    private boolean positionEyes = true;
    /**
     * Index (0 to 16) of the metric whose history is charted. The same number is the view id of
     * that metric's button. It is changed by button clicks and may be reset by updateSignalView
     * while init is true.
     */
    private int lineChatState = 0;
    /**
     * Metric indices the caller reports as available. setOnClickTextView sorts this list in place
     * and uses it to decide where a new button goes in the row.
     */
    private List<Integer> lineChartStateList = new ArrayList<>();
    /**
     * While true, the next updateSignalView that sees a non-empty state list moves lineChatState
     * to a valid index and then clears this flag. setData can set it back to true from the map.
     */
    private boolean init = true;
    private LineChart lineChart;
    /**
     * Seconds since the previous serving cell. -1 means none: the history section stays empty and
     * no limit line is drawn on the chart.
     */
    private int historyTimeCount = -1;
    /**
     * Toggled by the eye icon in the history title. When false, only the title row of the history
     * section is built.
     */
    private boolean historyEyes = true;
    /**
     * Comes from the map. When false, showData skips the signal, history and neighbor sections,
     * and each cell-type branch shows the location hint instead of the cell details.
     */
    private boolean isPosition = true;
    private String cityName;

    /**
     * Labels for x indices 0, 20, 40 and 60, set by the x-axis formatter in updateAxis. Every
     * other index gets an empty label.
     */
    private final String[] xStrs = new String[]{"1分钟", "40s前", "20s前", "现在"};
    private final Signal5gDBService service;
    private final Integer slotSn;
    /**
     * Packed ARGB color int. It is used for "NO VALUE" message text and for the history limit line
     * on the chart.
     */
    private static final int LIGHT_GREEN = -11155582;
    /**
     * Cached by updateAxis and read later, at draw time, by the fill formatter created in
     * addEntry. It stays null until updateAxis has run with a chart present.
     */
    YAxis leftAxis = null;
    HandlerThread handlerThread;
    /**
     * Handler bound to handlerThread's looper. setExportSaveData posts exportCsvTask here, so the
     * CSV export runs off the main thread.
     */
    public Handler updateViewHandler;
    private final LocationUtil locationUtil;

    /**
     * The three button setups call findViewById without null checks, so the view must contain
     * exportCurrentStatus, exportSaveData and jumpToTestSpeed. The service is created after the
     * listeners, which is enough because it is only read when the export task runs. The handler
     * must be created after start(), since getLooper waits for the started thread to prepare its
     * looper.
     */
    public UpdateView(Context context, View view, int slot, LocationUtil locationUtil) {
        this.context = context;
        this.view = view;
        this.slotSn = slot;
        setExportCurrentStatus();
        setExportSaveData();
        toTestSpeed();
        initLineChat();
        this.service = new Signal5gDBService(context);
        handlerThread = new HandlerThread("exprotCsvTask");
        handlerThread.start();
        updateViewHandler = new Handler(handlerThread.getLooper());
        this.locationUtil = locationUtil;
    }

    /**
     * setData runs first so that every section renders the new values. The card-slot and cell
     * tables always refresh. The three chart, history and neighbor sections depend on the
     * isPosition value that was just read from the map.
     */
    public synchronized void showData(Map<String, Object> map) {
        //setData
        setData(map);
        //updateCardSlot
        updateCardSlot();
        //updateCellView
        updateCellView();
        //updateSignalView and updateHistoryView and updateNeighborView
        if (isPosition) {
            updateSignalView();
            updateHistoryView();
            updateNeighborView();
        }
    }

    /**
     * phoneInfo and historyCell are overwritten on every call, and a missing key sets them to
     * null. The other keys leave their field unchanged when absent or null; for example, a map
     * without "init" keeps the previous init value. The casts throw ClassCastException when a
     * value has an unexpected type, such as a Long under "historyTimeCount".
     */
    public void setData(Map<String, Object> map) {
        phoneInfo = (PhoneInfo) map.get("phoneInfo");
        historyCell = (CellInfo) map.get("historyCell");
        Object current = map.get("historyTimeCount");
        if (current != null)
            historyTimeCount = (int) current;
        Object i = map.get("init");
        if (i != null)
            init = (boolean) i;
        Object l = map.get("lineChartStateList");
        if (l != null)
            lineChartStateList = Cast.castList(l, Integer.class);
        Object ip = map.get("isPosition");
        if (ip != null)
            isPosition = (boolean) ip;
        Object infoIccid = map.get("cityName");
        if (infoIccid != null) {
            cityName = (String) infoIccid;
        }
    }

    /**
     * card槽页渲染
     */
    public synchronized void updateCardSlot() {
        // The table may be absent from the view. In that case childCount stays 0 and no rows are
        // removed.
        TableLayout tlCardSlot = view.findViewById(R.id.tlCardSlot);
        int childCount = 0;
        if (tlCardSlot != null) {
            childCount = tlCardSlot.getChildCount();
        }
        if (childCount > 0) {
            // Walks from the last index down to 0, so earlier indices are not shifted while later
            // children are removed. Every existing row is cleared before the table is rebuilt.
            for (int i = childCount; i >= 0; i--) {
                tlCardSlot.removeView(tlCardSlot.getChildAt(i));
            }
        }
        // The operator row is added whenever phoneInfo exists. If the MNC is null or in none of
        // the three Mnc lists, the image shows only its border background.
        if (this.phoneInfo != null) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.table_border);
            if (this.phoneInfo.getMnc() != null) {
                if (Mnc.mobileList.contains(this.phoneInfo.getMnc())) {
                    imageView.setImageResource(R.drawable.china_mobile);
                } else if (Mnc.unicomList.contains(this.phoneInfo.getMnc())) {
                    imageView.setImageResource(R.drawable.china_unicom);
                } else if (Mnc.telecomList.contains(this.phoneInfo.getMnc())) {
                    imageView.setImageResource(R.drawable.china_telecom);
                }
            }
            // Padding is given in dp and converted through dip2px, so the spacing scales with
            // screen density.
            imageView.setPadding(0, dip2px(10), dip2px(16), 0);
            setTableRowImage(tlCardSlot, "运营商", imageView);
        }
        if (cardSlotEyes) {
            if (this.phoneInfo != null) {
                setTableRow(tlCardSlot, "MEID", this.phoneInfo.getMeid());
                setTableRow(tlCardSlot, "IMEI", this.phoneInfo.getImei());
                setTableRow(tlCardSlot, "SIM 运营商", this.phoneInfo.getSimoperator());
                setTableRow(tlCardSlot, "SIM IMSI", this.phoneInfo.getImsi());
                // IccidInfo.getICCIDInfo derives a description from the ICCID and cityName. The
                // row appears only when both the ICCID and that description are usable strings.
                setIccidTableRow(tlCardSlot, "ICCID", this.phoneInfo.getIccid(), IccidInfo.getICCIDInfo(this.phoneInfo.getIccid(), cityName));
                setTableRow(tlCardSlot, "电话号码", this.phoneInfo.getMsisdn());
                setTableRow(tlCardSlot, "MCC", String.valueOf(this.phoneInfo.getMcc()));
                // Pads a one-digit MNC to two digits: MNC 1 becomes "01". A null MNC turns into
                // the text "null", which is four characters long, so it is not padded, and
                // setTableRow then drops it.
                String mnc = String.valueOf(this.phoneInfo.getMnc());
                if (mnc.length() == 1) {
                    mnc = "0" + this.phoneInfo.getMnc();
                }
                setTableRow(tlCardSlot, "MNC", mnc);
            }
            // "NO VALUE" is added only when nothing at all was added above, including the operator
            // row. A null phoneInfo therefore ends in this message.
            if (tlCardSlot != null && tlCardSlot.getChildCount() == 0) {
                setBigTableRow(tlCardSlot, "NO VALUE");
            }
        }
    }

    /**
     * Skips null, empty and literal "null" values. String.valueOf on a null boxed number yields
     * "null", so missing numeric fields give no row instead of showing the word.
     */
    public void setTableRow(TableLayout tlCardSlot, String title, String value) {
        if (value != null && !value.equals("") && !value.equals("null")) {
            TableRow tableRow = new TableRow(context);
            tableRow.setBackgroundResource(R.drawable.textview_border);
            setTextViewTitle(tableRow, title);
            setTextView(tableRow, value);
            tlCardSlot.addView(tableRow);
        }
    }

    /**
     * Builds a horizontal row with two parts. On the left is a table holding the title (weight 1).
     * On the right is a table (weight 0.5) with two right-aligned rows: the raw ICCID above its
     * description. The row is added only when both strings are non-empty and not "null".
     */
    public void setIccidTableRow(TableLayout tlCardSlot, String title, String iccid, String info) {
        if (iccid != null && info != null && !iccid.equals("") && !iccid.equals("null") && !info.equals("") && !info.equals("null")) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundResource(R.drawable.textview_border);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            linearLayout.setLayoutParams(layoutParams);

            TableLayout tableLayout = new TableLayout(context);

            TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tableLayout.setLayoutParams(layoutParams1);

            TextView tvKey = new TextView(context);
            tvKey.setText(title);
            tvKey.setGravity(Gravity.CENTER_VERTICAL);
            tvKey.setPadding(dip2px(16), dip2px(10), 0, 0);

            TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            tvKey.setLayoutParams(tableRowLayoutParams);

            tvKey.setTextColor(context.getResources().getColor(R.color.sing5gTitle));
            tableLayout.addView(tvKey);

            linearLayout.addView(tableLayout);

            TableLayout iccidTable = new TableLayout(context);

            TableLayout.LayoutParams layoutParams2 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
            iccidTable.setLayoutParams(layoutParams2);

            TableRow tableRowIccid = new TableRow(context);

            TextView tvIccid = new TextView(context);
            tvIccid.setText(iccid);
            tvIccid.setGravity(Gravity.RIGHT);
            tvIccid.setPadding(0, dip2px(10), dip2px(16), 0);


            TableRow.LayoutParams tableRowLayoutParams1 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
            tvIccid.setLayoutParams(tableRowLayoutParams1);

            tvIccid.setTextColor(Color.BLACK);
            tableRowIccid.addView(tvIccid);

            iccidTable.addView(tableRowIccid);

            TableRow tableRowIccidInfo = new TableRow(context);

            TextView tvInfo = new TextView(context);
            tvInfo.setText(info);
            tvInfo.setGravity(Gravity.RIGHT);
            tvInfo.setPadding(0, dip2px(10), dip2px(16), 0);

            TableRow.LayoutParams tableRowLayoutParams2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tvInfo.setLayoutParams(tableRowLayoutParams2);

            tvInfo.setTextColor(Color.BLACK);
            tableRowIccidInfo.addView(tvInfo);

            iccidTable.addView(tableRowIccidInfo);

            linearLayout.addView(iccidTable);

            tlCardSlot.addView(linearLayout);
        }
    }

    /**
     * Adds a title cell with weight 1 and puts the image in a right-gravity LinearLayout, which
     * pushes the logo to the row's right edge. Nothing is added for a null image.
     */
    public void setTableRowImage(TableLayout tlCardSlot, String title, ImageView imageView) {
        if (imageView != null && !imageView.equals("") && !imageView.equals("null")) {
            TableRow tableRow = new TableRow(context);
            tableRow.setBackgroundResource(R.drawable.textview_border);

            TextView tvKey = new TextView(context);
            tvKey.setText(title);
            tvKey.setGravity(Gravity.CENTER_VERTICAL);
            tvKey.setPadding(dip2px(16), dip2px(10), 0, 0);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
            tvKey.setLayoutParams(lp);
            tvKey.setTextColor(context.getResources().getColor(R.color.sing5gTitle));
            tableRow.addView(tvKey);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.RIGHT);
            linearLayout.addView(imageView);
            tableRow.addView(linearLayout);

            tlCardSlot.addView(tableRow);
        }
    }

    /**
     * Left-hand label cell with weight 1, in the title color. It is paired with setTextView, which
     * adds the right-aligned value cell to the same row.
     */
    public void setTextViewTitle(TableRow tableRow, String title) {
        TextView textViewKey = new TextView(context);
        textViewKey.setText(title);
        textViewKey.setGravity(Gravity.CENTER_VERTICAL);
        textViewKey.setPadding(dip2px(16), dip2px(10), 0, 0);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1);
        textViewKey.setLayoutParams(lp);
        textViewKey.setTextColor(context.getResources().getColor(R.color.sing5gTitle));
        tableRow.addView(textViewKey);
    }

    /**
     * Right-aligned black value cell with weight 1. It shares the row's width equally with the
     * label cell from setTextViewTitle.
     */
    public void setTextView(TableRow tableRow, String value) {
        TextView textViewValue = new TextView(context);
        textViewValue.setText(value);
        textViewValue.setGravity(Gravity.RIGHT);
        textViewValue.setPadding(0, dip2px(10), dip2px(16), 0);
        TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
        textViewValue.setLayoutParams(lp1);
        textViewValue.setTextColor(Color.BLACK);
        tableRow.addView(textViewValue);
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel. At density 2.75, 10dp gives
     * 27.5 + 0.5 = 28.0, which is truncated to 28.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adds one full-width row 50dp tall with centered text in LIGHT_GREEN. It is used both for "NO
     * VALUE" and for the location-permission hint.
     */
    public void setBigTableRow(TableLayout tlCardSlot, String msg) {
        TableRow tableRowError = new TableRow(context);
        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, dip2px(50), 1);
        tvMsg.setLayoutParams(lp);
        tvMsg.setTextColor(LIGHT_GREEN);
        TableLayout.LayoutParams lt = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        tableRowError.setLayoutParams(lt);
        tableRowError.setBackgroundResource(R.drawable.textview_border);
        tableRowError.addView(tvMsg);
        tlCardSlot.addView(tableRowError);
    }

    /**
     * cell页渲染
     */
    public synchronized void updateCellView() {
        // Unlike the card-slot table, this table keeps its child at index 0. The loop stops at i >
        // 0, and the "NO VALUE" check below counts that child as the empty state.
        TableLayout tlCell = view.findViewById(R.id.tlCell);
        if (this.phoneInfo != null) {
            CellInfo cell = this.phoneInfo.getCell();
            if (cell != null) {
                int childCount = tlCell.getChildCount();
                if (childCount > 1) {
                    for (int i = childCount; i > 0; i--) {
                        tlCell.removeView(tlCell.getChildAt(i));
                    }
                }
                if (positionEyes) {
                    // Shows "longitude/latitude", or "-/-" when either coordinate is null. Because
                    // that text is never empty, the row always appears while positionEyes is true.
                    setTableRow(tlCell, "我的位置", this.phoneInfo.getLongitude() != null && this.phoneInfo.getLatitude() != null ? this.phoneInfo.getLongitude() + "/" + this.phoneInfo.getLatitude() : "-/-");
                }
                // The ratType codes match Android TelephonyManager network types: 13 is LTE, 7 is
                // 1xRTT (CDMA), 1 and 2 are GPRS and EDGE (GSM), and 20 is NR. Any other code adds
                // no cell rows.
                if (this.phoneInfo.getRatType() == 13) {//lte
                    String earfcn = "";
                    String freq = "";
                    String band = "";
                    if (cell.getEarfcn() != null) {
                        // FreqAndBand.countEarfcn returns display strings under "earfcn", "freq"
                        // and "band". With a null EARFCN the three stay empty, so setTableRow
                        // drops their rows.
                        Map<String, String> map1 = FreqAndBand.countEarfcn(cell.getEarfcn());
                        earfcn = map1.get("earfcn");
                        freq = map1.get("freq");
                        band = map1.get("band");
                    }
                    setTableRow(tlCell, "数据网", this.phoneInfo.getDatanet());
                    if (isPosition) {
                        setTableRow(tlCell, "小区类型", cell.getType());
                        setTableRow(tlCell, "TAC", String.valueOf(cell.getTac()));
                        setTableRow(tlCell, "PCI", String.valueOf(cell.getPci()));
                        if (cell.getEci() != null) {
                            setTableRow(tlCell, "ECI", eciToHex(cell.getEci()));
                        }
                        if (cell.getBandWidth() != null) {
                            // The reported bandwidth is divided by 1000 before the "MHz" suffix is
                            // added.
                            setTableRow(tlCell, "BAND WIDTH", cell.getBandWidth() / 1000 + "MHz");
                        }
                        setTableRow(tlCell, "EARFCN", earfcn);
                        setTableRow(tlCell, "FREQ", freq);
                        setTableRow(tlCell, "BAND", band);
                        setTableRow(tlCell, "NID", String.valueOf(cell.getNid()));
                        setTableRow(tlCell, "BID", String.valueOf(cell.getBid()));
                        setTableRow(tlCell, "SID", String.valueOf(cell.getSid()));
                    } else {
                        // Without location access, only the data-network row and this hint (turn
                        // on location service, grant location permission) are shown.
                        setBigTableRow(tlCell, "获取服务小区信息失败，请尝试：\n打开位置服务 -> 授予定位权限");
                    }
                } else if (this.phoneInfo.getRatType() == 7) {//cdma
                    setTableRow(tlCell, "数据网", this.phoneInfo.getDatanet());
                    if (isPosition) {
                        setTableRow(tlCell, "小区类型", cell.getType());
                        setTableRow(tlCell, "LAC", String.valueOf(cell.getLac()));
                        if (cell.getCi() != null) {
                            setTableRow(tlCell, "CI", String.valueOf(cell.getCi()));
                        }
                        setTableRow(tlCell, "NID", String.valueOf(cell.getNid()));
                        setTableRow(tlCell, "BID", String.valueOf(cell.getBid()));
                        setTableRow(tlCell, "SID", String.valueOf(cell.getSid()));
                    } else {
                        setBigTableRow(tlCell, "获取服务小区信息失败，请尝试：\n打开位置服务 -> 授予定位权限");
                    }
                } else if (this.phoneInfo.getRatType() == 2 || this.phoneInfo.getRatType() == 1) {//gsm
                    setTableRow(tlCell, "数据网", this.phoneInfo.getDatanet());
                    if (isPosition) {
                        setTableRow(tlCell, "小区类型", cell.getType());
                        setTableRow(tlCell, "LAC", String.valueOf(cell.getLac()));
                        if (cell.getCi() != null) {
                            setTableRow(tlCell, "CI", String.valueOf(cell.getCi()));
                        }
                        if (cell.getBsic() != null) {
                            // BSIC is shown in octal form through ciToOct, as "value(first octal
                            // digit-second octal digit)".
                            setTableRow(tlCell, "BSIC", ciToOct(cell.getBsic()));
                        }
                        if (cell.getArfcn() != null) {
                            // The false flag selects GsmFreq's form of the result for this table.
                            // The history and neighbor tables call it with true and read only
                            // "freq".
                            Map<String, String> map = GsmFreq.getFreq(cell.getArfcn(), false);
                            setTableRow(tlCell, "BAND", map.get("band"));
                            setTableRow(tlCell, "ARFCN", String.valueOf(cell.getArfcn()));
                            setTableRow(tlCell, "FREQ", map.get("freq"));
                        }
                    } else {
                        setBigTableRow(tlCell, "获取服务小区信息失败，请尝试：\n打开位置服务 -> 授予定位权限");
                    }
                } else if (this.phoneInfo.getRatType() == 20) {//nr
                    String nrFreq = "";
                    String bands = "";
                    if (cell.getNrarfcn() != null) {
                        // Converts the NR-ARFCN into the display strings under "nrFreq" and
                        // "bands". Both stay empty when the NR-ARFCN is null; String.valueOf then
                        // prints them as empty, so their rows are dropped.
                        Map<String, String> map1 = NrFreqAndNrBand.getNrFreqAndNrBand(cell.getNrarfcn());
                        nrFreq = map1.get("nrFreq");
                        bands = map1.get("bands");
                    }
                    setTableRow(tlCell, "数据网", this.phoneInfo.getDatanet());
                    if (isPosition) {
                        setTableRow(tlCell, "小区类型", cell.getType());
                        setTableRow(tlCell, "NR-TAC", String.valueOf(cell.getNrTac()));
                        setTableRow(tlCell, "NR-PCI", String.valueOf(cell.getNrPci()));
                        // eciToHex returns null for a null NCI, and setTableRow then skips the
                        // row.
                        setTableRow(tlCell, "NR-CI", eciToHex(cell.getNci()));
                        setTableRow(tlCell, "NR-ARFCN", String.valueOf(cell.getNrarfcn()));
                        setTableRow(tlCell, "NR-FREQ", String.valueOf(nrFreq));
                        setTableRow(tlCell, "NR-BAND", String.valueOf(bands));
                        setTableRow(tlCell, "LAC", String.valueOf(cell.getLac()));
                        setTableRow(tlCell, "PSC", String.valueOf(cell.getPsc()));
                    } else {
                        setBigTableRow(tlCell, "获取服务小区信息失败，请尝试：\n打开位置服务 -> 授予定位权限");
                    }
                }
            }
        }
        // A child count of 1 means only the kept first child remains, which happens when phoneInfo
        // or its cell is null or the ratType matched no branch.
        if (tlCell != null && tlCell.getChildCount() == 1) {
            setBigTableRow(tlCell, "NO VALUE");
        }
    }

    /**
     * Splits the identifier at its last two hex digits, that is, its low 8 bits. Example: 0x1A2B3C
     * = 1715004 gives hex "1a2b3c"; "1a2b" is 6699 and "3c" is 60, so the result is
     * "1715004(6699-60)". Values below 0x10 have one hex digit and return "-".
     */
    public String eciToHex(Long eci) {
        if (eci == null) {
            return null;
        }
        String eNodeBString = null;
        String sectorString = null;
        String eNodeBInt = null;
        String sectorInt = null;
        String s1 = Long.toHexString(eci);
        if (s1.length() < 2) return "-";
        eNodeBString = s1.substring(0, s1.length() - 2);
        sectorString = s1.substring(s1.length() - 2);
        eNodeBInt = Integer.parseInt(eNodeBString, 16) + "";
        sectorInt = Integer.parseInt(sectorString, 16) + "";
        return eci + "(" + eNodeBInt + "-" + sectorInt + ")";
    }

    /**
     * Takes the first two octal digits as a pair. Example: 45 is octal "55" and gives "45(5-5)". A
     * single-digit value gets a leading 0: 5 gives "5(0-5)". Digits after the second are not
     * shown.
     */
    public String ciToOct(long ci) {
        String octalString = Long.toOctalString(ci);
        String result = "";
        if (octalString.length() >= 2) {
            result = ci + "(" + octalString.charAt(0) + "-" + octalString.charAt(1) + ")";
        } else {
            result = octalString + "(0-" + octalString.charAt(0) + ")";
        }
        return result;
    }

    /**
     * 点击后的折线图处理
     */
    //折线图数据显示
    public synchronized void updateSignalView() {
        // Holds one button per metric, keyed by view id. Buttons are added or removed on each
        // refresh to match which metrics the current cell reports.
        final WarpLinearLayout warpLinearLayout = view.findViewById(R.id.warpLinearLayout);
        CellInfo cell = this.phoneInfo != null ? this.phoneInfo.getCell() : null;
        if (cell != null) {
            // On the first refresh after init is set, if the selected metric is not offered, the
            // smallest offered index is chosen. Example: list [1, 3, 14] with state 0 selects 1.
            if (init && lineChartStateList.size() != 0) {
                if (!lineChartStateList.contains(lineChatState)) {
                    lineChatState = Collections.min(lineChartStateList);
                }
                init = false;
            }

            // A metric's button is kept when either its history list or its current value exists.
            // The integer argument is the button's id, the state it selects, and its sort key in
            // the row.
            if (cell.getRssiList() != null || cell.getRssi() != null) {
                setOnClickTextView(warpLinearLayout, "RSSI\n", String.valueOf(cell.getRssi()), 0);
            } else {
                deleteClickTextView(warpLinearLayout, 0);
            }

            if (cell.getRsrpList() != null || cell.getRsrp() != null) {
                setOnClickTextView(warpLinearLayout, "RSRP\n", String.valueOf(cell.getRsrp()), 1);
            } else {
                deleteClickTextView(warpLinearLayout, 1);
            }

            if (cell.getRsrqList() != null || cell.getRsrq() != null) {
                setOnClickTextView(warpLinearLayout, "RSRQ\n", String.valueOf(cell.getRsrq()), 2);
            } else {
                deleteClickTextView(warpLinearLayout, 2);
            }

            if (cell.getSinrList() != null || cell.getSinr() != null) {
                // Scales SINR differently by SDK. Above 28, only values over 100 are divided by
                // 10, so 215 shows as 21.5. At 28 or below, every value is divided, so 150 shows
                // as 15.0.
                Double sinr = cell.getSinr();
                if (sinr != null) {
                    if (this.phoneInfo.getSdk() > 28) {
                        if (sinr > 100) {
                            sinr = sinr / 10;
                        }
                    } else {
                        sinr = sinr / 10;
                    }
                }
                setOnClickTextView(warpLinearLayout, "SINR\n", String.valueOf(sinr), 3);
            } else {
                deleteClickTextView(warpLinearLayout, 3);
            }

            if (cell.getRxlevList() != null || cell.getRxlev() != null) {
                setOnClickTextView(warpLinearLayout, "RXLEV\n", String.valueOf(cell.getRxlev()), 4);
            } else {
                deleteClickTextView(warpLinearLayout, 4);
            }

            if (cell.getCdmaDbmList() != null || cell.getCdmadbm() != null) {
                setOnClickTextView(warpLinearLayout, "CDMA DBM\n", String.valueOf(cell.getCdmadbm()), 5);
            } else {
                deleteClickTextView(warpLinearLayout, 5);
            }

            if (cell.getCdmaEcioList() != null || cell.getCdmaecio() != null) {
                setOnClickTextView(warpLinearLayout, "CDMA ECIO\n", String.valueOf(cell.getCdmaecio()), 6);
            } else {
                deleteClickTextView(warpLinearLayout, 6);
            }

            if (cell.getEvdoDbmList() != null || cell.getEvdoDbm() != null) {
                setOnClickTextView(warpLinearLayout, "EVDO DBM\n", String.valueOf(cell.getEvdoDbm()), 7);
            } else {
                deleteClickTextView(warpLinearLayout, 7);
            }

            if (cell.getEvdoEcioList() != null || cell.getEvdoEcio() != null) {
                setOnClickTextView(warpLinearLayout, "EVDO ECIO\n", String.valueOf(cell.getEvdoEcio()), 8);
            } else {
                deleteClickTextView(warpLinearLayout, 8);
            }

            if (cell.getEvdoSinrList() != null || cell.getEvdoSinr() != null) {
                setOnClickTextView(warpLinearLayout, "EVDO SINR\n", String.valueOf(cell.getEvdoSinr()), 9);
            } else {
                deleteClickTextView(warpLinearLayout, 9);
            }

            if (cell.getCsiRsrpList() != null || cell.getCsiRsrp() != null) {
                setOnClickTextView(warpLinearLayout, "CSI RSRP\n", String.valueOf(cell.getCsiRsrp()), 10);
            } else {
                deleteClickTextView(warpLinearLayout, 10);
            }

            if (cell.getCsiRsrqList() != null || cell.getCsiRsrq() != null) {
                setOnClickTextView(warpLinearLayout, "CSI RSRQ\n", String.valueOf(cell.getCsiRsrq()), 11);
            } else {
                deleteClickTextView(warpLinearLayout, 11);
            }

            if (cell.getCsiSinrList() != null || cell.getCsiSinr() != null) {
                setOnClickTextView(warpLinearLayout, "CSI SINR\n", String.valueOf(cell.getCsiSinr()), 12);
            } else {
                deleteClickTextView(warpLinearLayout, 12);
            }

            if (cell.getSsRssiList() != null || cell.getSsRssi() != null) {
                setOnClickTextView(warpLinearLayout, "SS RSSI\n", String.valueOf(cell.getSsRssi()), 13);
            } else {
                deleteClickTextView(warpLinearLayout, 13);
            }

            if (cell.getSsRsrpList() != null || cell.getSsRsrp() != null) {
                setOnClickTextView(warpLinearLayout, "SS RSRP\n", String.valueOf(cell.getSsRsrp()), 14);
            } else {
                deleteClickTextView(warpLinearLayout, 14);
            }

            if (cell.getSsRsrqList() != null || cell.getSsRsrq() != null) {
                setOnClickTextView(warpLinearLayout, "SS RSRQ\n", String.valueOf(cell.getSsRsrq()), 15);
            } else {
                deleteClickTextView(warpLinearLayout, 15);
            }

            if (cell.getSsSinrList() != null || cell.getSsSinr() != null) {
                setOnClickTextView(warpLinearLayout, "SS SINR\n", String.valueOf(cell.getSsSinr()), 16);
            } else {
                deleteClickTextView(warpLinearLayout, 16);
            }

            // Maps the selected state to its history list.
            List<Integer> integerList = new ArrayList<>();
            if (lineChatState == 0) {
                integerList = cell.getRssiList();
            } else if (lineChatState == 1) {
                integerList = cell.getRsrpList();
            } else if (lineChatState == 2) {
                integerList = cell.getRsrqList();
            } else if (lineChatState == 3) {
                integerList = cell.getSinrList();
            } else if (lineChatState == 4) {
                integerList = cell.getRxlevList();
            } else if (lineChatState == 5) {
                integerList = cell.getCdmaDbmList();
            } else if (lineChatState == 6) {
                integerList = cell.getCdmaEcioList();
            } else if (lineChatState == 7) {
                integerList = cell.getEvdoDbmList();
            } else if (lineChatState == 8) {
                integerList = cell.getEvdoEcioList();
            } else if (lineChatState == 9) {
                integerList = cell.getEvdoSinrList();
            } else if (lineChatState == 10) {
                integerList = cell.getCsiRsrpList();
            } else if (lineChatState == 11) {
                integerList = cell.getCsiRsrqList();
            } else if (lineChatState == 12) {
                integerList = cell.getCsiSinrList();
            } else if (lineChatState == 13) {
                integerList = cell.getSsRssiList();
            } else if (lineChatState == 14) {
                integerList = cell.getSsRsrpList();
            } else if (lineChatState == 15) {
                integerList = cell.getSsRsrqList();
            } else if (lineChatState == 16) {
                integerList = cell.getSsSinrList();
            }
            // With no history for the selected metric the chart is cleared. updateAxis then does
            // nothing for a null list, so the chart keeps its no-data text.
            if (integerList == null && lineChart != null) {
                lineChart.clear();
            }
            updateAxis(integerList);
        }
    }

    /**
     * Shows "-" when the value text is "null" or exactly "0.0". A zero printed as "0" is shown as
     * is. The selected button gets white text on the highlighted background; the others get black
     * text on the bordered background.
     */
    public void setOnClickTextView(WarpLinearLayout warpLinearLayout, String title, String value, int newSign) {
        if (value.equals("null") || value.equals("0.0")) {
            value = "-";
        }
        int flag;
        if (lineChatState == newSign) {
            flag = 1;
        } else {
            flag = 0;
        }
        // findViewById matches the metric index used as the button id. A hit means the button
        // exists and only its text and colors need updating.
        Button textView = warpLinearLayout.findViewById(newSign);
        SpannableString spannableString = new SpannableString(title + value);
        if (textView == null) {//新建按钮
            Button button = new Button(context);
            button.setId(newSign);
            button.setText(spannableString);
            button.setGravity(Gravity.CENTER);

            button.setMinHeight(0);
            button.setMinWidth(0);
            button.setMinimumHeight(0);
            button.setMinimumWidth(0);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(lp);
            button.setPadding(dip2px(13), dip2px(4), dip2px(13), dip2px(4));
            button.setClickable(true);
            // A click records the new selection and redraws only the signal section, so the
            // highlight and the chart follow at once without waiting for the next showData.
            button.setOnClickListener(view -> {
                lineChatState = newSign;
                updateSignalView();
            });
            if (flag != 0) {
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.textview_onclick);
            } else {
                button.setTextColor(Color.BLACK);
                button.setBackgroundResource(R.drawable.button_border);
            }
            int i = 0;
            if (warpLinearLayout != null) {
                i = warpLinearLayout.getChildCount();
            }
            // The first button goes at position 0. Later buttons go at their index in the sorted
            // state list. Example: with list [0, 1, 3] and buttons 0 and 3 present, button 1 is
            // inserted at position 1. An index missing from the list gives -1, and addView appends
            // it.
            if (i == 0) {
                warpLinearLayout.addView(button);
            } else {
                Collections.sort(lineChartStateList);
                Log.d("lineChartStateList", "setOnClickTextView: " + lineChartStateList);
                int index = lineChartStateList.indexOf(newSign);
                warpLinearLayout.addView(button, index);
            }
        } else {//更改字体颜色和背景
            textView.setText(spannableString);
            if (flag != 0) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.textview_onclick);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(R.drawable.button_border);
            }
        }
    }

    /**
     * Removes the metric's button if one with that id exists. When none is found, the layout is
     * left as it is.
     */
    public void deleteClickTextView(WarpLinearLayout warpLinearLayout, int newSign) {
        Button button = warpLinearLayout.findViewById(newSign);
        warpLinearLayout.removeView(button);
    }

    /**
     * Turns off touch, borders, the legend and the right axis, and adds extra bottom offset for
     * the x labels. Axis ranges and data are left to updateAxis on each refresh.
     */
    private void initLineChat() {
        Legend l = null;
        lineChart = view.findViewById(R.id.lineChart);
        if (lineChart != null) {
            lineChart.setOnChartValueSelectedListener(this);
            lineChart.setNoDataText("NO VALUE");

            lineChart.setTouchEnabled(false);

            lineChart.setDrawBorders(false);

            lineChart.setExtraBottomOffset(10f);

            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);
            l = lineChart.getLegend();
        }
        if (l != null) {
            l.setEnabled(false);
        }
        if (lineChart != null) {
            lineChart.invalidate();
        }
    }

    /**
     * A null list does nothing. Otherwise the x axis is configured, the y range is fitted to the
     * non-null values, and the full list, nulls included, is passed on for plotting.
     */
    private void updateAxis(List<Integer> integerList) {
        if (integerList != null) {
            Integer last = null;
            if (this.historyTimeCount >= 0) {
                last = this.historyTimeCount;
            }
            /*
                X轴的设置
             */
            XAxis x = null;
            if (lineChart != null) {
                x = lineChart.getXAxis();
                leftAxis = lineChart.getAxisLeft();
            }
            if (x != null) {
                x.setTextColor(context.getResources().getColor(R.color.sing5gTitle));
                x.setAxisLineColor(-11711155);
                x.setDrawAxisLine(false);
                // The x range 0 to 60 matches the 61 empty x values added in setLineChartData, one
                // slot per second with "now" at 60.
                x.setAxisMinValue(0);
                x.setAxisMaxValue(60);
                x.setPosition(XAxis.XAxisPosition.BOTTOM);
                x.setGridLineWidth(1);
                x.setValueFormatter((String original, int index, ViewPortHandler viewPortHandler) -> {
                    if (index == 0) {
                        return xStrs[0];
                    } else if (index == 20) {
                        return xStrs[1];
                    } else if (index == 40) {
                        return xStrs[2];
                    } else if (index == 60) {
                        return xStrs[3];
                    } else {
                        return "";
                    }
                });
                x.setDrawGridLines(false);
                // Old limit lines are removed first so they do not pile up over refreshes. A line
                // is drawn at 60 - historyTimeCount; for example 15 gives x = 45, 15 seconds to
                // the left of "now".
                x.removeAllLimitLines();

                if (last != null) {
                    LimitLine ll1 = new LimitLine(60 - last, "");
                    ll1.setLineWidth(0.1f);
                    ll1.setTextColor(LIGHT_GREEN);
                    ll1.enableDashedLine(10f, 10f, 0f);
                    x.addLimitLine(ll1);
                }
            }

            /*
                Y轴的设置
             */
            List<Integer> resetList = new ArrayList<>();
            // Nulls are dropped only to compute the axis range. An all-null list leaves the y axis
            // unchanged but still reaches setLineChartData.
            for (Integer i : integerList) {
                if (i != null) {
                    resetList.add(i);
                }
            }

            if (leftAxis != null && !resetList.isEmpty()) {
                leftAxis.setGranularity(1);
                long axisMinValue = 0;
                long axisMaxValue = 0;
                axisMaxValue = Collections.max(resetList);
                // If the first sample lies more than 100 below the maximum, the first sample
                // becomes the top instead. Example: [-130, -20] has maximum -20, and -130 < -120,
                // so the top starts at -130.
                if (resetList.get(0) < axisMaxValue - 100) {
                    axisMaxValue = resetList.get(0);
                }
                // Moves the top strictly up to the next multiple of 20, so a top already on a
                // multiple also rises: -88 becomes -80, and -80 becomes -60. Java's % keeps the
                // sign, so -79 % 20 = -19 and the loop continues.
                while (true) {
                    axisMaxValue = axisMaxValue + 1;
                    if (axisMaxValue % 20 == 0) {
                        break;
                    }
                }

                axisMinValue = Collections.min(resetList);
                long numerator = (axisMaxValue - axisMinValue);
                // A span under 60 fixes the bottom at top - 60, and a span over 100 fixes it at
                // top - 100. Otherwise the minimum moves strictly down to a multiple of 20.
                // Example: values -95, -88, -102 give top -80 and minimum -102; the span is 22, so
                // the bottom is -140.
                if (numerator < 60) {
                    axisMinValue = (axisMaxValue - 60);
                } else if (numerator > 100) {
                    axisMinValue = (axisMaxValue - 100);
                } else {
                    while (true) {
                        axisMinValue = axisMinValue - 1;
                        if (axisMinValue % 20 == 0) {
                            break;
                        }
                    }
                }
                // Number of 20-unit bands between the bounds. In the example above, (-80 - -140) /
                // 20 = 3, which is passed to setLabelCount as a non-forced count.
                int granularityCount = (int) ((axisMaxValue - axisMinValue) / 20);
                leftAxis.setTextColor(context.getResources().getColor(R.color.sing5gTitle));
                leftAxis.setAxisMaxValue(axisMaxValue);
                leftAxis.setAxisMinValue(axisMinValue);
                leftAxis.setLabelCount(granularityCount, false);
                long finalAxisMaxValue = axisMaxValue;
                long finalAxisMinValue = axisMinValue;
                // The value is truncated to an int, and labels equal to either bound are left
                // empty, so only the inner labels are printed.
                leftAxis.setValueFormatter((float value, YAxis axis) -> {
                    int i = (int) value;
                    if (i == finalAxisMaxValue) {
                        return "";
                    } else if (i == finalAxisMinValue) {
                        return "";
                    } else {
                        return String.valueOf(i);
                    }
                });
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawGridLines(false);
            }

            setLineChartData(integerList, lineChart);
        }
    }

    /**
     * List index j is plotted at x = 60 - j, so the first element sits at "now" and index 60 at
     * the left edge. Indices beyond 60 are ignored. Each null ends the current run, so gaps show
     * as breaks between datasets. Example: [-90, -91, null, -93] gives one set at x = 60 and 59
     * and another at x = 57.
     */
    private void setLineChartData(List<Integer> integerList, LineChart lineChart) {
        List<ILineDataSet> sets = new ArrayList<>();
        List<Entry> entries = null;

        if (integerList.size() != 0) {
            boolean flag = false;
            for (int j = 0; j < integerList.size(); j++) {
                if (j <= 60) {
                    if (integerList.get(j) != null) {
                        if (!flag) {
                            flag = true;
                            entries = new ArrayList<>();
                        }
                        // Inserting at the front keeps each run's entries in ascending x, because
                        // x falls as j rises.
                        entries.add(0, new Entry(integerList.get(j), 60 - j));
                    } else {
                        if (flag) {
                            sets.add(addEntry(entries));
                            entries = null;
                            flag = false;
                        }
                    }
                }
            }
        }
        // The last run is always added as one more set. When the final value was null or there
        // were no values, this set is built from a null list.
        sets.add(addEntry(entries));

        //折线图数据
        LineData lineData = new LineData();
        // The x-index API needs one x value per slot, so 61 empty labels reserve indices 0 to 60.
        for (int i = 0; i < 61; i++) {
            lineData.addXValue("");
        }

        for (ILineDataSet iLineDataSet : sets) {
            lineData.addDataSet(iLineDataSet);
        }
        // set data
        lineChart.setData(lineData);

        lineChart.setDescription("");
        lineChart.invalidate();
    }

    /**
     * Each run gets the same green bezier line with a gradient fill. The fill reaches down to the
     * left axis minimum, which is read through leftAxis when the chart draws.
     */
    private LineDataSet addEntry(List<Entry> entries) {
        // create a dataset
        LineDataSet set1 = new LineDataSet(entries, "");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.parseColor("#1B8D52"));
        set1.setDrawCircles(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawValues(false);
        set1.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return leftAxis.getAxisMinimum();
            }
        });
        // One dp of line width, converted to pixels with the display density.
        set1.setLineWidth(1 * context.getResources().getDisplayMetrics().density);
        set1.setDrawFilled(true);
        set1.setFillDrawable(context.getResources().getDrawable(R.drawable.line_gradient_bg_shape));
        return set1;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * 历史小区渲染
     */
    private synchronized void updateHistoryView() {
        // Rebuilds the whole history table on each call. While children exist its margins are
        // zero; margins become 5dp only when a previous cell is shown.
        TableLayout tlHistory = view.findViewById(R.id.tlHistory);
        int childCount = 0;
        if (tlHistory != null) {
            childCount = tlHistory.getChildCount();
        } else {
            childCount = 0;
        }
        if (childCount > 0) {
            for (int i = childCount; i >= 0; i--) {
                tlHistory.removeView(tlHistory.getChildAt(i));
                //历史渲染前无历史小区的空视图，margin方案
                setMargins(tlHistory, 0, 0, 0, 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        // A previous cell is shown only when historyTimeCount is 0 or more and historyCell is
        // non-null. Without one the table stays empty.
        if (this.historyTimeCount > -1 && this.historyCell != null) {
            //历史渲染后有历史小区的实际视图，margin方案
            if (tlHistory != null) {
                setMargins(tlHistory, 5, 5, 5, 5, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            String ci = "";
            // Type 20 labels the identifier as NR-CI from the NCI. Any other type labels it ECI.
            // When the chosen identifier is null, the title has no identifier part.
            if (historyCell.getRatType() == 20) {
                if (historyCell.getNci() != null) {
                    ci = "NR-CI:" + eciToHex(historyCell.getNci());
                }
            } else {
                if (historyCell.getEci() != null) {
                    ci = "ECI:" + eciToHex(historyCell.getEci());
                }
            }
            // With historyTimeCount 15, the title reads "前一个服务小区15S前 " followed by the identifier
            // text.
            setHistoryTableTitle(tlHistory, "前一个服务小区" + this.historyTimeCount + "S前 " + ci);
            if (historyEyes) {
                LinearLayout linearLayout = new LinearLayout(this.context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                TableLayout tableLayout = new TableLayout(this.context);
                LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
                tableLayout.setLayoutParams(lt);

                // Keys and values go into two parallel rows in one table, so each key sits above
                // its value. setHistoryView appends to both rows in the same call.
                TableRow tableRowKey = new TableRow(context);
                tableLayout.addView(tableRowKey);

                TableRow tableRowValue = new TableRow(context);

                String band = null;
                String earfcn = null;
                //单个tr行渲染
                if (historyCell.getEarfcn() != null) {
                    Map<String, String> map1 = FreqAndBand.countEarfcn(historyCell.getEarfcn());
                    // Keeps only the first space-separated token of the band text from FreqAndBand
                    // for the narrow column.
                    band = map1.get("band").split(" ")[0];
                    earfcn = map1.get("earfcn");
                }

                // getType() must be non-null here, since a switch on a null String throws
                // NullPointerException. Unrecognized types fall to default and leave both rows
                // empty.
                switch (historyCell.getType()) {
                    case "LTE":
                        if (band != null) {
                            setHistoryView(tableRowKey, tableRowValue, "BAND", band, false);
                        }
                        setHistoryView(tableRowKey, tableRowValue, "EARFCN", String.valueOf(historyCell.getEarfcn()), false);
                        setHistoryView(tableRowKey, tableRowValue, "PCI", String.valueOf(historyCell.getPci()), false);
                        setHistoryView(tableRowKey, tableRowValue, "RSSI", String.valueOf(historyCell.getRssi()), false);
                        setHistoryView(tableRowKey, tableRowValue, "RSRP", String.valueOf(historyCell.getRsrp()), false);
                        // Only the last column passes true, which gives it the textview_border
                        // background; the earlier columns use table_border.
                        setHistoryView(tableRowKey, tableRowValue, "RSRQ", String.valueOf(historyCell.getRsrq()), true);
                        break;
                    case "NR":
                        // The "null" literals are turned into "-" by setTableTextView, so the BAND
                        // and NR ARFCN columns still appear when no value was computed.
                        setHistoryView(tableRowKey, tableRowValue, "BAND", band == null ? "null" : band, false);
                        setHistoryView(tableRowKey, tableRowValue, "NR ARFCN", earfcn == null ? "null" : earfcn, false);
                        setHistoryView(tableRowKey, tableRowValue, "PCI", String.valueOf(historyCell.getNrPci()), false);
                        // NR history shows the SS measurements with an "ss " prefix, and null
                        // measurements show as "-".
                        setHistoryView(tableRowKey, tableRowValue, "RSRP", historyCell.getSsRsrp() != null ? "ss " + historyCell.getSsRsrp() : null, false);
                        setHistoryView(tableRowKey, tableRowValue, "RSRQ", historyCell.getSsRsrq() != null ? "ss " + historyCell.getSsRsrq() : null, false);
                        setHistoryView(tableRowKey, tableRowValue, "SINR", historyCell.getSsSinr() != null ? "ss " + historyCell.getSsSinr() : null, true);
                        break;
                    case "GSM":
                    case "CDMA":
                        setHistoryView(tableRowKey, tableRowValue, "LAC", String.valueOf(historyCell.getLac()), false);
                        setHistoryView(tableRowKey, tableRowValue, "CI", String.valueOf(historyCell.getCi()), false);
                        setHistoryView(tableRowKey, tableRowValue, "RXLEV", String.valueOf(historyCell.getRxlev()), false);
                        setHistoryView(tableRowKey, tableRowValue, "ARFCN", String.valueOf(historyCell.getArfcn()), false);
                        // GsmFreq is called only when an ARFCN exists. Otherwise "null" is passed
                        // and shown as "-".
                        setHistoryView(tableRowKey, tableRowValue, "FREQUENCY", historyCell.getArfcn() != null ? (String) GsmFreq.getFreq(historyCell.getArfcn(), true).get("freq") : "null", false);
                        setHistoryView(tableRowKey, tableRowValue, "BSIC", String.valueOf(historyCell.getBsic()), true);
                        break;
                    default:
                        break;
                }

                tableLayout.addView(tableRowValue);

                //历史渲染后实际视图添加
                if (tlHistory != null) {
                    linearLayout.addView(tableLayout);
                    tlHistory.addView(linearLayout);
                }
            }
        }
    }

    /**
     * Writes the key to the first row and the value to the second with the same border style, so
     * the two rows stay aligned column by column.
     */
    public void setHistoryView(TableRow tableRowKey, TableRow tableRowValue, String key, String value, boolean bottomLineFlag) {
        setTableTextView(tableRowKey, key, context.getResources().getColor(R.color.sing5gTitle), bottomLineFlag);
        setTableTextView(tableRowValue, value, Color.BLACK, bottomLineFlag);
    }

    /**
     * Replaces the view's layout params with new TableRow params whose dp margins are converted to
     * pixels. Any earlier params, including weights, are discarded.
     */
    public void setMargins(View view, float left, float top, float right, float bottom, int width, int height) {
        //setMargins方案
        TableRow.LayoutParams lp = new TableRow.LayoutParams(width, height);
        lp.setMargins(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
        view.setLayoutParams(lp);
    }

    /**
     * Null and literal "null" both show as "-". Each cell has weight 1, so all cells in a row
     * share the width equally.
     */
    public void setTableTextView(TableRow tableRow, String textViewContext, int fontColor, boolean bottomLineFlag) {
        if (textViewContext == null) {
            textViewContext = "-";
        }
        if (textViewContext.equals("null")) {
            textViewContext = "-";
        }
        TextView tvKey = new TextView(context);
        tvKey.setGravity(Gravity.CENTER_HORIZONTAL);
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        tvKey.setLayoutParams(lp2);
        tvKey.setTextColor(fontColor);
        if (!bottomLineFlag) {
            tvKey.setBackgroundResource(R.drawable.table_border);
        } else {
            tvKey.setBackgroundResource(R.drawable.textview_border);
        }
        tvKey.setText(textViewContext);

        test(tvKey);

        tableRow.addView(tvKey);
    }

    /**
     * Returns at once when the view has no positive minimum width. Otherwise it measures with the
     * TextView's own paint and lowers the size by 2px per step until the text fits the minimum
     * width minus padding. The last call sets the size through setTextSize(float), whose unit is
     * scaled pixels.
     */
    private void test(TextView textView) {
        Paint textPaintClone;
        String text;
        int widthLimit;
        float textSize;
        textPaintClone = textView.getPaint();
        text = textView.getText().toString();

        widthLimit = textView.getMinWidth();
        if (widthLimit <= 0) {
            return;
        }
        widthLimit = widthLimit - textView.getPaddingLeft() - textView.getPaddingRight();
        textSize = textView.getTextSize();
        textPaintClone.setTextSize(textSize);
        while (true) {
            float textWidth = textPaintClone.measureText(text);
            if (textWidth <= widthLimit) {
                break;
            }
            textSize -= 2;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setTextSize(textSize);
    }

    private void resetViewTextSize(TextView view, int viewWidth, String text) {
        int maxTextWidth = viewWidth - view.getPaddingRight() - view.getPaddingLeft();
        if (maxTextWidth <= 0) {  //视图还没有加载完成
            return;
        }
        TextPaint textPaintClone = new TextPaint(view.getPaint());
        float size = textPaintClone.getTextSize();
        while (true) {
            float textWidth = textPaintClone.measureText(text);
            if (textWidth > maxTextWidth) {
                size -= 1;
                textPaintClone.setTextSize(size);
            } else {
                break;
            }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Adds nothing for a null or empty title. The eye icon's click handler flips historyEyes and
     * runs updateHistoryView again, which rebuilds the table, this title row included.
     */
    public void setHistoryTableTitle(TableLayout tableLayout, String title) {
        if (title != null && !title.equals("")) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundResource(R.drawable.tab_border);
            TableRow tableRow = new TableRow(context);
            LinearLayout.LayoutParams lt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tableRow.setLayoutParams(lt);

            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.BLACK);
            setMargins(tvTitle, 10, 0, 0, 0, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableRow.addView(tvTitle);
            final ImageView imageView = new ImageView(context);
            if (historyEyes) {
                imageView.setImageResource(R.drawable.eyes_open);
            } else {
                imageView.setImageResource(R.drawable.eyes_closed);
            }
            setMargins(imageView, 0, 0, 10, 0, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setClickable(true);
            imageView.setOnClickListener(view -> {
                historyEyes = !historyEyes;
                if (historyEyes) {
                    imageView.setImageResource(R.drawable.eyes_open);
                } else {
                    imageView.setImageResource(R.drawable.eyes_closed);
                }
                updateHistoryView();
            });
            linearLayout.addView(tableRow);
            linearLayout.addView(imageView);
            tableLayout.addView(linearLayout);
        }
    }

    /**
     * 邻区渲染
     */
    private synchronized void updateNeighborView() {
        // Keeps the child at index 0 and removes the rest from the end. "NO VALUE" is added only
        // when that first child is the only one left.
        TableLayout tlNeighbor = view.findViewById(R.id.tlNeighbor);
        if (tlNeighbor != null) {
            int childCount = tlNeighbor.getChildCount();
            if (childCount > 1) {
                for (int i = childCount; i > 0; i--) {
                    tlNeighbor.removeView(tlNeighbor.getChildAt(i));
                }
            }
        }
        List<CellInfo> ncells = null;
        if (this.phoneInfo != null) {
            ncells = this.phoneInfo.getNcells();
        }
        if (ncells != null && tlNeighbor != null && ncells.size() != 0) {
            // Groups neighbors by type string. HashMap order is not defined, so the order of
            // groups on screen can vary between refreshes. Every neighbor needs a non-null type,
            // because the key is compared with equals below.
            Map<String, List<CellInfo>> ncellsMap = new HashMap<>();
            for (CellInfo cellInfo : ncells) {
                String type = cellInfo.getType();
                if (ncellsMap.containsKey(type)) {
                    Objects.requireNonNull(ncellsMap.get(type)).add(cellInfo);
                } else {
                    List<CellInfo> ncellsList = new ArrayList<>();
                    ncellsList.add(cellInfo);
                    ncellsMap.put(type, ncellsList);
                }
            }

            //首行渲染
            for (Map.Entry<String, List<CellInfo>> stringListEntry : ncellsMap.entrySet()) {
                TableRow tableRowKey = new TableRow(context);
                // LTE headers are BAND, EARFCN, PCI, RSSI, RSRP, RSRQ. NR headers are BAND, NR
                // ARFCN, PCI, RSRP, RSRQ, SINR. flag marks RSRQ as the last column only for LTE,
                // since NR adds SINR after it.
                if (stringListEntry.getKey().equals("LTE") || stringListEntry.getKey().equals("NR")) {
                    setTableTextView(tableRowKey, "BAND", context.getResources().getColor(R.color.sing5gTitle), false);
                    if (stringListEntry.getValue().get(0).getType().equals("LTE")) {
                        setTableTextView(tableRowKey, "EARFCN", context.getResources().getColor(R.color.sing5gTitle), false);
                    } else if (stringListEntry.getValue().get(0).getType().equals("NR")) {
                        setTableTextView(tableRowKey, "NR ARFCN", context.getResources().getColor(R.color.sing5gTitle), false);
                    }
                    setTableTextView(tableRowKey, "PCI", context.getResources().getColor(R.color.sing5gTitle), false);
                    boolean flag = false;
                    if (stringListEntry.getValue().get(0).getType().equals("LTE")) {
                        setTableTextView(tableRowKey, "RSSI", context.getResources().getColor(R.color.sing5gTitle), false);
                        flag = true;
                    }
                    setTableTextView(tableRowKey, "RSRP", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "RSRQ", context.getResources().getColor(R.color.sing5gTitle), flag);
                    if (stringListEntry.getValue().get(0).getType().equals("NR")) {
                        setTableTextView(tableRowKey, "SINR", context.getResources().getColor(R.color.sing5gTitle), true);
                    }
                } else if (stringListEntry.getKey().equals("GSM")) {
                    setTableTextView(tableRowKey, "LAC", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "CI", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "RXLEV", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "ARFCN", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "FREQUENCY", context.getResources().getColor(R.color.sing5gTitle), false);
                    setTableTextView(tableRowKey, "BSIC", context.getResources().getColor(R.color.sing5gTitle), true);
                }
                // A group of any other type still gets an empty header row here, and its cells hit
                // the default case and get empty value rows.
                tlNeighbor.addView(tableRowKey);

                //邻区渲染

                for (CellInfo cell : stringListEntry.getValue()) {
                    TableRow tableRowValue = new TableRow(context);
                    switch (cell.getType()) {
                        case "LTE":
                            //单个tr行渲染
                            String band = null;
                            if (cell.getEarfcn() != null) {
                                Map<String, String> map1 = FreqAndBand.countEarfcn(cell.getEarfcn());
                                band = map1.get("band").split(" ")[0];
                            }
                            if (band != null) {
                                setTableTextView(tableRowValue, band, Color.BLACK, false);
                            }
                            setTableTextView(tableRowValue, String.valueOf(cell.getEarfcn()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getPci()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getRssi()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getRsrp()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getRsrq()), Color.BLACK, true);
                            break;
                        case "GSM":
                            setTableTextView(tableRowValue, String.valueOf(cell.getLac()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getCi()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getRxlev()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getArfcn()), Color.BLACK, false);
                            setTableTextView(tableRowValue, (String) GsmFreq.getFreq(cell.getArfcn(), true).get("freq"), Color.BLACK, false);
                            // A null BSIC is shown as "-", because ciToOct takes a primitive
                            // long.
                            setTableTextView(tableRowValue, cell.getBsic() != null ? ciToOct(cell.getBsic()) : null, Color.BLACK, true);
                            break;
                        case "NR":
                            String bandNr = null;
                            if (cell.getNrarfcn() != null) {
                                Map<String, String> map = NrFreqAndNrBand.getNrFreqAndNrBand(cell.getNrarfcn());
                                bandNr = map.get("bands");
                            }
                            if (bandNr != null) {
                                // Keeps the first space-separated token of the NR band text. The
                                // band column is left out when no NR-ARFCN is present.
                                setTableTextView(tableRowValue, bandNr.split(" ")[0], Color.BLACK, false);
                            }
                            setTableTextView(tableRowValue, String.valueOf(cell.getNrarfcn()), Color.BLACK, false);
                            setTableTextView(tableRowValue, String.valueOf(cell.getNrPci()), Color.BLACK, false);
                            setTableTextView(tableRowValue, cell.getSsRsrp() != null ? "ss " + cell.getSsRsrp() : null, Color.BLACK, false);
                            setTableTextView(tableRowValue, cell.getSsRsrq() != null ? "ss " + cell.getSsRsrq() : null, Color.BLACK, false);
                            setTableTextView(tableRowValue, cell.getSsSinr() != null ? "ss " + cell.getSsSinr() : null, Color.BLACK, true);
                            break;
                        default:
                            break;
                    }
                    tlNeighbor.addView(tableRowValue);
                }
            }
        }
        if (tlNeighbor != null && tlNeighbor.getChildCount() == 1) {
            setBigTableRow(tlNeighbor, "NO VALUE");
        }
    }

    /**
     * The view's context must be an Activity, because Share2.Builder receives it through a cast.
     * An absent phoneInfo gives null content and a failure toast instead of a share.
     */
    public void setExportCurrentStatus() {
        TextView exportCurrentStatus = view.findViewById(R.id.exportCurrentStatus);
        exportCurrentStatus.setClickable(true);
        exportCurrentStatus.setOnClickListener(view -> {
            Toast.makeText(context, "请稍等", Toast.LENGTH_SHORT).show();
            String content = exportCurrentStatus();
            if (content != null) {
                new Share2.Builder((Activity) context).setContentType("text/plain")
                        .setTextContent(content).setTitle("")
                        .build().shareBySystem();
            } else {
                Toast.makeText(context, "数据为空，导出失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String exportCurrentStatus() {
        // Stamps phoneInfo itself with the current time, so the shared object keeps this time
        // after the export.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        String time = simpleDateFormat.format(System.currentTimeMillis());
        if (this.phoneInfo == null) {
            return null;
        }
        this.phoneInfo.setTime(time);
        // Only fields marked with Gson's @Expose are written, under lowercase underscore names
        // (ratType becomes rat_type).
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        String s = gson.toJson(this.phoneInfo);
        StringBuffer stringBuffer = new StringBuffer(s);
        // Breaks the one-line JSON into lines: a newline after each "{", before each "}" and after
        // each ",". Example: {"a":1,"b":{"c":2}} becomes six lines: {, "a":1,, "b":{, "c":2, }, }.
        insertEnter(stringBuffer, "{", 1);
        insertEnter(stringBuffer, "}", 0);
        insertEnter(stringBuffer, ",", 1);
        stringBuffer.insert(0, "/*** cellular " + this.phoneInfo.getTime() + " ***/\n");
        return String.valueOf(stringBuffer);
    }

    /**
     * Returns every start index of str in ascending order. Each search resumes one past the last
     * match, so overlapping matches are found too.
     */
    public static List<Integer> getEnterIndex(StringBuffer stringBuffer, String str) {
        List<Integer> integerList = new ArrayList<>();
        int index = stringBuffer.indexOf(str);
        while (index != -1) {
            integerList.add(index);
            index = index + 1;
            index = stringBuffer.indexOf(str, index);
        }
        return integerList;
    }

    /**
     * Each inserted newline shifts later positions right by one, so the i-th original index is
     * offset by i. Example: "a,b,c" has commas at [1, 3]; with increment 1 the inserts land at 2
     * and then 5, giving "a,\nb,\nc".
     */
    public void insertEnter(StringBuffer stringBuffer, String str, int increment) {
        List<Integer> enterIndex = getEnterIndex(stringBuffer, str);
        for (int i = 0; i < enterIndex.size(); i++) {
            stringBuffer.insert(enterIndex.get(i) + increment + i, "\n");
        }
    }

    /**
     * Posts the export to the background handler, so the database query and file writing in
     * exportCsvTask run off the main thread.
     */
    public void setExportSaveData() {
        TextView exportSaveData = view.findViewById(R.id.exportSaveData);
        exportSaveData.setClickable(true);
        exportSaveData.setOnClickListener(view -> {
            Toast.makeText(context, "请稍等", Toast.LENGTH_SHORT).show();
            updateViewHandler.post(new exportCsvTask());
        });
    }

    /**
     * Opens SpeedTestActivity with an explicit intent built from the stored context.
     */
    public void toTestSpeed() {
        TextView exportCurrentStatus = view.findViewById(R.id.jumpToTestSpeed);
        exportCurrentStatus.setClickable(true);
        exportCurrentStatus.setOnClickListener(view -> {
            Toast.makeText(context, "请稍等", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, SpeedTestActivity.class);
            context.startActivity(intent);
        });
    }

    /**
     * Runs on the handler thread. A null file shows a failure toast; otherwise the file is shared
     * through a content URI, and exceptions while sharing are printed and show a failure toast.
     */
    class exportCsvTask implements Runnable {
        @Override
        public void run() {
            // Exports only this view's SIM slot. A null return means the service produced no file.
            File file = service.exportToCSV(slotSn);
            if (file == null) {
                Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = getFileProvider(context, file);
                try {
                    new Share2.Builder((Activity) context).setContentType("*/*")
                            .setShareFileUri(uri)
                            .setTitle("Share File").setOnActivityResult(REQUEST_SHARE_FILE_CODE)
                            .build()
                            .shareBySystem();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "导出失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The authority must equal the FileProvider authority declared for this app, that is, the
     * package name plus ".fileprovider". A read grant on the URI is given to one fixed package
     * name.
     */
    public static Uri getFileProvider(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

}
