/*
 * Shows the saved result of one walking test and exports it as a shareable spreadsheet. onCreate
 * loads the test set, its points and its lines from the database. It then fills the summary
 * counters, draws pass and fail pins on the floor-plan image, and builds one result block per
 * point with the line between that point and the next. The share menu item shows a spinner and
 * posts MSG_SHARE_BEGIN to mHandler. The image is tiled and stitched on the main thread, then a
 * background thread writes a three-sheet .xls file and reports success or failure back through
 * mHandler.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.application.App;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.customview.WalkingTestPinLinkedView;
import cn.com.prirarix.wifibox.entity.DaoSession;
import cn.com.prirarix.wifibox.entity.WalkingTestLine;
import cn.com.prirarix.wifibox.entity.WalkingTestLineDao;
import cn.com.prirarix.wifibox.entity.WalkingTestPoint;
import cn.com.prirarix.wifibox.entity.WalkingTestPointDao;
import cn.com.prirarix.wifibox.entity.WalkingTestSet;
import cn.com.prirarix.wifibox.entity.WalkingTestSetDao;
import cn.com.prirarix.wifibox.utils.ShareUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * 漫游测试结果activity
 */
public class WalkingTestResultActivity extends BaseActivity {

    /**
     * Keys for the map built by getLineStats. A key is present only when that line shows the
     * matching condition, so callers test for non-null rather than reading a value.
     */
    private final static String DISCONNECTION = "DISCONNECTION";
    private final static String ROAM = "ROAM";
    private final static String LOSS_OK = "LOSS_OK";
    private final static String LOSS_RATE = "LOSS_RATE";
    private final static String DELAY_OK = "DELAY_OK";
    private final static String RSSI_OK = "RSSI_OK";

    /**
     * Message codes handled by mHandler to move the share flow between the main thread and the
     * workbook-writing thread.
     */
    private final int MSG_SHARE_BEGIN = 1;
    private final int MSG_SHARE_SUCC = 2;
    private final int MSG_SHARE_FAILED = 3;
    private final int MSG_SET_CENTER = 4;

    /**
     * Down-sampled floor-plan bitmap decoded in initImage. It is shown in testImage and gives
     * savePic the bounds it tiles over, and saveAndShare treats null as "nothing to export".
     */
    private Bitmap mBitmap;
    /**
     * Stitched full-image result of savePic. It must be null before savePic runs, because savePic
     * appends to it, which is why mHandler clears it after every success or failure.
     */
    private Bitmap mFinalBitmap;
    /**
     * Path of the exported workbook, built from mDate so the same test set always maps to the same
     * file.
     */
    private String mXlsPath;

    private WalkingTestSet walkingTestSet;
    private List<WalkingTestPoint> walkingTestPointList;
    private List<WalkingTestLine> walkingTestLineList;
    private WalkingTestLineDao walkingTestLineDao;
    private WalkingTestPinLinkedView testImage;
    private TextView tvTotal;
    private TextView tvOk;
    private TextView tvRate;
    private RoundCornerProgressBar progressBar;
    private LinearLayout llTestInfo;

    /**
     * Time-of-day format used both for the on-screen point times and for the time columns in both
     * data sheets.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH : mm : ss");

    private ProgressDialog mProgressDialog;
    private float px; //图片导出时设置的图片中心横坐标
    private float py; //图片导出时设置的图片中心纵坐标
    private int orgWidth;// 记录初始大图大小
    private int orgHeight;
    private boolean setCenterOK;

    /**
     * Test date formatted with dashes, so it can be embedded in the picture and workbook file
     * names.
     */
    private String mDate;

    private String picPath; // 保存的图片路径

    /**
     * Formats loss percentages with one decimal place, e.g. 5.0.
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.0");

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_share) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getString(R.string.generating_excel));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
            mHandler.sendEmptyMessageDelayed(MSG_SHARE_BEGIN, 200);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walking_test_result);
        initActionBar();
        initData();
        initView();
    }

    /**
     * Reads the set id from the "setId" extra, defaulting to -1. Points are ordered by Seq so the
     * result list and the point sheet follow test order, and lines are ordered by EndSeq for the
     * line sheet. The line DAO is kept so addPointsLayout can look up one line per point.
     */
    private void initData() {
        long id = getIntent().getLongExtra("setId", -1);
        if (id < 0) {
            finish();
        }
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        walkingTestSet = daoSession.getWalkingTestSetDao().queryBuilder()
                .where(WalkingTestSetDao.Properties.Id.eq(id))
                .unique();
        walkingTestPointList = daoSession.getWalkingTestPointDao().queryBuilder()
                .where(WalkingTestPointDao.Properties.SetId.eq(walkingTestSet.getId()))
                .orderAsc(WalkingTestPointDao.Properties.Seq)
                .list();
        walkingTestLineDao = daoSession.getWalkingTestLineDao();
        walkingTestLineList = walkingTestLineDao.queryBuilder()
                .where(WalkingTestLineDao.Properties.SetId.eq(walkingTestSet.getId()))
                .orderAsc(WalkingTestLineDao.Properties.EndSeq)
                .list();
    }

    private void initView() {
        // The OK rate uses integer arithmetic and truncates, e.g. 7 OK of 9 total gives 700 / 9 =
        // 77. The totalPoints > 0 check avoids dividing by zero and shows "0" for an empty set.
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvRate = (TextView) findViewById(R.id.tv_ok_rate);
        tvTotal.setText(String.valueOf(walkingTestSet.getTotalPoints()));
        tvOk.setText(String.valueOf(walkingTestSet.getOkPoints()));
        String rate = walkingTestSet.getTotalPoints() > 0
                ? String.valueOf(walkingTestSet.getOkPoints() * 100 / walkingTestSet.getTotalPoints())
                : "0";
        tvRate.setText(rate);
        progressBar = (RoundCornerProgressBar) findViewById(R.id.progress_ok_rate);
        progressBar.setProgressColor(getResources().getColor(R.color.walkingTestGreen));
        progressBar.setProgressBackgroundColor(getResources().getColor(R.color.GrayEb));
        progressBar.setRadius(CommonUtil.dip2px(getApplicationContext(), 2));
        // The bar's max is the total count and its progress the OK count, so its fill matches the
        // rate text without further scaling.
        progressBar.setMax(walkingTestSet.getTotalPoints());
        progressBar.setProgress(walkingTestSet.getOkPoints());
        initImage();

        // mDate is derived once here and reused in savePic, saveToExcel and saveAndShare, so all
        // exported files share the same date tag.
        mDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(walkingTestSet.getTestDate());
        llTestInfo = (LinearLayout) findViewById(R.id.ll_test_info);
        // Only the last point gets no trailing link view, so the connector chain ends at the final
        // block.
        for (int i = 0; i < walkingTestPointList.size(); ++i) {
            WalkingTestPoint walkingTestPoint = walkingTestPointList.get(i);
            addPointsLayout(llTestInfo, walkingTestPoint, i == walkingTestPointList.size() - 1);
        }
    }

    private void initImage() {
        // The image view height is set to half the screen width before measuring, so the sample
        // size computed below targets that box.
        testImage = (WalkingTestPinLinkedView) findViewById(R.id.view_test_image);
        int widthPixels = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getWidth();
        ViewGroup.LayoutParams layoutParams = testImage.getLayoutParams();
        layoutParams.height = widthPixels / 2;
        testImage.setLayoutParams(layoutParams);
        // A set without a saved picture cannot be shown, so the activity closes and no pins are
        // added.
        if (TextUtils.isEmpty(walkingTestSet.getPicPath())) {
            finish();
            return;
        }

        mBitmap = null;
        // First decode pass: with inJustDecodeBounds set, BitmapFactory fills only outWidth and
        // outHeight in options and returns no pixels. Those bounds feed the sample-size
        // calculation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        mBitmap = BitmapFactory.decodeFile(walkingTestSet.getPicPath(), options);

        CommonUtil.measureView(getApplicationContext(), testImage);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        // Second decode pass uses a sample size derived from the original bounds and the measured
        // view size, so a large floor plan is decoded at reduced resolution.
        decodeOptions.inSampleSize = CommonUtil.calculateInSampleSize2(options, testImage.getMeasuredWidth(), testImage.getMeasuredHeight());
        mBitmap = BitmapFactory.decodeFile(walkingTestSet.getPicPath(), decodeOptions);
        if (null != mBitmap) {
            // PAN_LIMIT_CENTER lets any image point, including the corners, become the view
            // centre. savePic relies on this when it centres on (0, 0) and on other edge points.
            testImage.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
            testImage.setImage(ImageSource.bitmap(mBitmap));
        } else
            testImage.setVisibility(View.GONE);

        // Pins are placed at the stored image coordinates. Type 1 marks a passed point and type 2
        // a failed one.
        for (WalkingTestPoint walkingTestPoint : walkingTestPointList) {
            testImage.addPin(
                    new PointF(walkingTestPoint.getX(), walkingTestPoint.getY()),
                    walkingTestPoint.isPass() ? 1 : 2);
        }
    }

    /**
     * Builds one result block per point. Tapping the point opens its detail screen, keyed by the
     * id property name. The line from this point to the next is found by EndSeq equal to this
     * point's Seq + 1; for example, point 3 looks up the line ending at 4. When such a line
     * exists, its issues are listed under the point and its id is stored as the view tag, which
     * the click listener reads back to open the line detail.
     */
    private void addPointsLayout(ViewGroup viewGroup, final WalkingTestPoint walkingTestPoint, boolean isLastPoint) {
        View parentLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_walking_test_result_block, null);
        LinearLayout point = (LinearLayout) parentLayout.findViewById(R.id.ll_point);
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalkingTestResultActivity.this, WalkingTestPointDetailActivity.class);
                // The extra key is the DAO property's string form, so the detail activity must
                // read it with the same key.
                intent.putExtra(WalkingTestPointDao.Properties.Id.toString(), walkingTestPoint.getId());
                startActivity(intent);
            }
        });
        TextView tvTime = (TextView) parentLayout.findViewById(R.id.tv_time);
        ImageView ivResult = (ImageView) parentLayout.findViewById(R.id.iv_result);
        TextView tvName = (TextView) parentLayout.findViewById(R.id.tv_point_name);
        final LinearLayout roamDetail = (LinearLayout) parentLayout.findViewById(R.id.ll_roam_detail);
        tvTime.setText(simpleDateFormat.format(walkingTestPoint.getTestDate()));
        ivResult.setImageResource(walkingTestPoint.isPass() ? R.drawable.ic_pin_green : R.drawable.ic_pin_red);
        tvName.setText(String.valueOf(walkingTestPoint.getSeq()));
        WalkingTestLine walkingTestLine = walkingTestLineDao.queryBuilder()
                .where(WalkingTestLineDao.Properties.SetId.eq(walkingTestSet.getId()),
                        WalkingTestLineDao.Properties.EndSeq.eq(walkingTestPoint.getSeq() + 1))
                .unique();
        if (walkingTestLine != null) {
            addLineLayout(roamDetail, walkingTestLine);
            roamDetail.setTag(walkingTestLine.getId());
            roamDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WalkingTestResultActivity.this, WalkingTestLineDetailActivity.class);
                    intent.putExtra(WalkingTestLineDao.Properties.Id.toString(), (Long) view.getTag());
                    startActivity(intent);
                }
            });
        }
        if (!isLastPoint)
            addLink(roamDetail);
        viewGroup.addView(parentLayout);
    }

    /**
     * Builds the line's issue map from fixed limits: average delay above 80, minimum RSSI below
     * -80, and ping loss rate above 3%. Keys are added only for problems, so an empty map means a
     * clean line. For example, 5 lost of 100 pings gives 0.05, which is above 0.03, so LOSS_OK is
     * false and LOSS_RATE is "5.0%".
     */
    private Map<String, Object> getLineStats(WalkingTestLine walkingTestLine) {
        Map<String, Object> res = new HashMap<>();
        if (walkingTestLine.isDisconnectionHappened())
            res.put(DISCONNECTION, true);
        if (walkingTestLine.isRoamHappened())
            res.put(ROAM, true);
        if (walkingTestLine.getAvgDelay() > 80)
            res.put(DELAY_OK, false);
        if (walkingTestLine.getMinRssi() < -80)
            res.put(RSSI_OK, false);
        // The cast to float avoids integer division. With zero pings the result is NaN for zero
        // loss, which fails the check below, or Infinity for non-zero loss, which passes it.
        float lossRate = (float) walkingTestLine.getTotalLoss() / walkingTestLine.getTotalPing();
        if (lossRate > 0.03f) {
            res.put(LOSS_OK, false);
            res.put(LOSS_RATE, numberFormat.format(lossRate * 100) + "%");
        }
        return res;
    }

    /**
     * Adds one subject row per issue found by getLineStats. Disconnection and roam are mutually
     * exclusive here: disconnection wins, so a line flagged with both shows only the disconnection
     * subject.
     */
    private void addLineLayout(ViewGroup viewGroup, WalkingTestLine walkingTestLine) {
        Map<String, Object> lineStats = getLineStats(walkingTestLine);
        if (lineStats.get(DISCONNECTION) != null)
            addSubject(viewGroup, getString(R.string.walking_test_disconnection), R.color.wifiCheckRed);
        else if (lineStats.get(ROAM) != null)
            addSubject(viewGroup, getString(R.string.walking_test_roam), R.color.walkingTestBlue);
        if (lineStats.get(DELAY_OK) != null)
            addSubject(viewGroup, getString(R.string.walking_test_interval_too_high) +walkingTestLine.getAvgDelay()+ " ms", R.color.Dark2e);
        if (lineStats.get(RSSI_OK) != null)
            addSubject(viewGroup, getString(R.string.walking_test_rssi_weak), R.color.Dark2e);
        if (lineStats.get(LOSS_OK) != null)
            addSubject(viewGroup, getString(R.string.walking_test_loss_bad) + lineStats.get(LOSS_RATE), R.color.Dark2e);
    }

    /**
     * Inflates a connector view and appends it. It is used between point blocks and before every
     * subject row.
     */
    private void addLink(ViewGroup viewGroup) {
        View parentLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_walking_test_result_link, null);
        viewGroup.addView(parentLayout);
    }

    /**
     * Each subject row is preceded by a link so subjects chain visually under the point. The roam
     * subject gets a different circle background, chosen by comparing the text with the roam
     * string.
     */
    private void addSubject(ViewGroup viewGroup, String subject, int colorId) {
        addLink(viewGroup);
        View parentLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_walking_test_result_subject, null);
        ImageView ivSubject = (ImageView) parentLayout.findViewById(R.id.iv_subject);
        if (subject.equals(getString(R.string.walking_test_roam)))
            ivSubject.setBackgroundResource(R.drawable.custom_circle_walking_test_subject_red);
        TextView tvSubject = (TextView) parentLayout.findViewById(R.id.tv_subject);
        tvSubject.setText(subject);
        tvSubject.setTextColor(getResources().getColor(colorId));
        viewGroup.addView(parentLayout);
    }

    /**
     * Writes the point sheet with a two-row header and one data row per point. Columns 0–7 each
     * have a single title merged down rows 0 and 1. Columns 8–28 have sub-titles in row 1, under
     * six group titles in row 0 merged across 8–10, 11–16, 17–18, 19–21, 22–25 and 26–28. This
     * needs getPointExcelHead to return 35 entries: 0–28 for the columns in order, then 29–34 for
     * the groups.
     */
    private void initSheetPoint(WritableSheet writableSheet) throws WriteException {
        WritableFont writableFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
        // 定义格式 字体 下划线 斜体 粗体 颜色
        WritableCellFormat cellFormat = new WritableCellFormat(writableFont);
        cellFormat.setBackground(jxl.format.Colour.LIGHT_ORANGE); // 单元格的背景颜色
        cellFormat.setAlignment(Alignment.CENTRE); // 设置居中
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE); // 设置垂直居中
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, jxl.format.Colour.BLACK);
        List<String> excelHead = getPointExcelHead();
        for (int i = 0; i < 8; ++i) {
            writableSheet.setColumnView(i, 18);
            Label label = new Label(i, 0, excelHead.get(i));
            label.setCellFormat(cellFormat);
            writableSheet.addCell(label);
            writableSheet.mergeCells(i, 0, i, 1);
        }
        for (int i = 8; i < 29; ++i) {
            writableSheet.setColumnView(i, 18);
            Label label = new Label(i, 1, excelHead.get(i));
            label.setCellFormat(cellFormat);
            writableSheet.addCell(label);
        }
        List<Label> list = new ArrayList<>();
        // Group titles sit in row 0 at the first column of each group, and the matching mergeCells
        // calls below must use the same start columns.
        list.add(new Label(8, 0, excelHead.get(29)));
        list.add(new Label(11, 0, excelHead.get(30)));
        list.add(new Label(17, 0, excelHead.get(31)));
        list.add(new Label(19, 0, excelHead.get(32)));
        list.add(new Label(22, 0, excelHead.get(33)));
        list.add(new Label(26, 0, excelHead.get(34)));
        for (int i = 0; i < list.size(); ++i) {
            list.get(i).setCellFormat(cellFormat);
            writableSheet.addCell(list.get(i));
        }
        writableSheet.mergeCells(8, 0, 10, 0);
        writableSheet.mergeCells(11, 0, 16, 0);
        writableSheet.mergeCells(17, 0, 18, 0);
        writableSheet.mergeCells(19, 0, 21, 0);
        writableSheet.mergeCells(22, 0, 25, 0);
        writableSheet.mergeCells(26, 0, 28, 0);

        // Shared centred format and fixed row view for data rows. The header format is not reused
        // so that data cells get no orange fill or border.
        WritableCellFormat writableCellFormat = new WritableCellFormat();
        writableCellFormat.setAlignment(Alignment.CENTRE);
        writableCellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        CellView cell = new CellView();
        cell.setFormat(writableCellFormat);
        cell.setSize(500);

        // Data starts at row 2, below the two header rows, so row i holds point i - 2. The column
        // order must match the header order from getPointExcelHead.
        for (int i = 2; i < walkingTestPointList.size() + 2; ++i) {
            WalkingTestPoint walkingTestPoint = walkingTestPointList.get(i - 2);
            writableSheet.setRowView(i, cell);
            writableSheet.addCell(new Label(0, i, String.valueOf(walkingTestPoint.getSeq()), writableCellFormat));
            writableSheet.addCell(new Label(1, i, walkingTestPoint.getBssid(), writableCellFormat));
            writableSheet.addCell(new Label(2, i, walkingTestPoint.getSsid(), writableCellFormat));
            writableSheet.addCell(new Label(3, i, walkingTestPoint.getApManufacturer(), writableCellFormat));
            writableSheet.addCell(new Label(4, i, walkingTestPoint.getTerminalType(), writableCellFormat));
            writableSheet.addCell(new Label(5, i, walkingTestPoint.getTerminalMac(), writableCellFormat));
            writableSheet.addCell(new Label(6, i, simpleDateFormat.format(walkingTestPoint.getTestDate()), writableCellFormat));
            writableSheet.addCell(new Label(7, i, getString(walkingTestPoint.isPass() ? R.string.pass : R.string.failed), writableCellFormat));
            writableSheet.addCell(new Label(8, i, walkingTestPoint.getRssiAvg(), writableCellFormat));
            writableSheet.addCell(new Label(9, i, walkingTestPoint.getRssiStandard(), writableCellFormat));
            writableSheet.addCell(new Label(10, i, walkingTestPoint.getRssiResult(), writableCellFormat));
            writableSheet.addCell(new Label(11, i, walkingTestPoint.getPingNetAddr(), writableCellFormat));
            writableSheet.addCell(new Label(12, i, walkingTestPoint.getPingAvg(), writableCellFormat));
            writableSheet.addCell(new Label(13, i, walkingTestPoint.getPingLoss(), writableCellFormat));
            writableSheet.addCell(new Label(14, i, walkingTestPoint.getPingMax(), writableCellFormat));
            writableSheet.addCell(new Label(15, i, walkingTestPoint.getPingMin(), writableCellFormat));
            writableSheet.addCell(new Label(16, i, walkingTestPoint.getPingResult(), writableCellFormat));
            writableSheet.addCell(new Label(17, i, walkingTestPoint.getCoChannelNum(), writableCellFormat));
            writableSheet.addCell(new Label(18, i, walkingTestPoint.getCoChannelResult(), writableCellFormat));
            writableSheet.addCell(new Label(19, i, walkingTestPoint.getHttpVisitNet(), writableCellFormat));
            writableSheet.addCell(new Label(20, i, walkingTestPoint.getHttpTimeConsume(), writableCellFormat));
            writableSheet.addCell(new Label(21, i, walkingTestPoint.getHttpResult(), writableCellFormat));
            writableSheet.addCell(new Label(22, i, walkingTestPoint.getAssociatedBssid(), writableCellFormat));
            writableSheet.addCell(new Label(23, i, walkingTestPoint.getAssociatedAvgTime(), writableCellFormat));
            writableSheet.addCell(new Label(24, i, walkingTestPoint.getAssociatedTimeout(), writableCellFormat));
            writableSheet.addCell(new Label(25, i, walkingTestPoint.getAssociatedResult(), writableCellFormat));
            writableSheet.addCell(new Label(26, i, walkingTestPoint.getUploadAvg(), writableCellFormat));
            writableSheet.addCell(new Label(27, i, walkingTestPoint.getDownloadAvg(), writableCellFormat));
            writableSheet.addCell(new Label(28, i, walkingTestPoint.getSpeedResult(), writableCellFormat));
        }
    }

    /**
     * Writes the line sheet: one header per column, merged over rows 0 and 1 so data also starts
     * at row 2 as in the point sheet. Each line is shown as start and end point numbers: start is
     * EndSeq - 1, matching how addPointsLayout pairs a point with the line ending at Seq + 1.
     * Disconnection and roam become yes or no from getLineStats, and the raw counts and RSSI
     * values are written as text.
     */
    private void initSheetLine(WritableSheet writableSheet) throws WriteException {
        WritableFont writableFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
        // 定义格式 字体 下划线 斜体 粗体 颜色
        WritableCellFormat cellFormat = new WritableCellFormat(writableFont);
        cellFormat.setBackground(jxl.format.Colour.LIGHT_ORANGE); // 单元格的背景颜色
        cellFormat.setAlignment(Alignment.CENTRE); // 设置居中
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE); // 设置垂直居中
        cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, jxl.format.Colour.BLACK);
        List<String> excelHead = getLineExcelHead();
        // Column count comes from the header list, so getLineExcelHead must stay at ten entries to
        // match data columns 0–9.
        for (int i = 0; i < excelHead.size(); ++i) {
            writableSheet.setColumnView(i, 18);
            Label label = new Label(i, 0, excelHead.get(i));
            label.setCellFormat(cellFormat);
            writableSheet.addCell(label);
            writableSheet.mergeCells(i, 0, i, 1);
        }

        WritableCellFormat writableCellFormat = new WritableCellFormat();
        writableCellFormat.setAlignment(Alignment.CENTRE);
        writableCellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        CellView cell = new CellView();
        cell.setFormat(writableCellFormat);
        cell.setSize(500);

        for (int i = 2; i < walkingTestLineList.size() + 2; ++i) {
            WalkingTestLine walkingTestLine = walkingTestLineList.get(i - 2);
            writableSheet.setRowView(i, cell);
            writableSheet.addCell(new Label(0, i, String.valueOf(walkingTestLine.getEndSeq() - 1), writableCellFormat));
            writableSheet.addCell(new Label(1, i, String.valueOf(walkingTestLine.getEndSeq()), writableCellFormat));
            writableSheet.addCell(new Label(2, i, simpleDateFormat.format(walkingTestLine.getTestDate()), writableCellFormat));
            Map<String, Object> lineStats = getLineStats(walkingTestLine);
            if (lineStats.get(DISCONNECTION) != null)
                writableSheet.addCell(new Label(3, i, getString(R.string.yes), writableCellFormat));
            else
                writableSheet.addCell(new Label(3, i, getString(R.string.no), writableCellFormat));
            if (lineStats.get(ROAM) != null)
                writableSheet.addCell(new Label(4, i, getString(R.string.yes), writableCellFormat));
            else
                writableSheet.addCell(new Label(4, i, getString(R.string.no), writableCellFormat));
            writableSheet.addCell(new Label(5, i, String.valueOf(walkingTestLine.getTotalLoss()), writableCellFormat));
            writableSheet.addCell(new Label(6, i, String.valueOf(walkingTestLine.getAvgDelay()), writableCellFormat));
            writableSheet.addCell(new Label(7, i, String.valueOf(walkingTestLine.getTotalPing()), writableCellFormat));
            writableSheet.addCell(new Label(8, i, String.valueOf(walkingTestLine.getAvgRssi()), writableCellFormat));
            writableSheet.addCell(new Label(9, i, String.valueOf(walkingTestLine.getMinRssi()), writableCellFormat));
        }
    }

    // 逐块移动图片中心，截取绘图缓存后拼接成完整大图
    private void savePic() {
        // Tile bounds are the decoded bitmap's size, the same coordinate space the view centres on
        // at scale 1.
        orgWidth = mBitmap.getWidth();
        orgHeight = mBitmap.getHeight();
        Bitmap bitmap = testImage.getDrawingCache();
        // Each tile is half the view's cached size. Centring (px, py) at scale 1 puts that image
        // point at the view centre, so the quarter of the drawing cache to the right of and below
        // the centre shows the image area starting at (px, py).
        int width = bitmap.getWidth() / 2;
        int height = bitmap.getHeight() / 2;
        px = 0;
        int rowIndex = 1;
        for (py = 0; py < orgHeight; py += height, ++rowIndex) {
            Bitmap retBitmapH = null;
            int usedHeight;
            // The last row keeps only what remains of the image. For example, orgHeight 1000 with
            // height 300 gives rows at py 0, 300, 600 and 900; on rowIndex 4, 1000 > 1200 is
            // false, so usedHeight = 300 - (1200 - 1000) = 100.
            if (orgHeight > height * rowIndex)
                usedHeight = height;
            else
                usedHeight = height - (height * rowIndex - orgHeight);
            int columnIndex = 1;
            for (px = 0; px < orgWidth; px += width, ++columnIndex) {
                testImage.setScaleAndCenter(1, new PointF(px, py));
                int usedWidth;
                if (orgWidth > width * columnIndex)
                    usedWidth = width;
                else
                    usedWidth = width - (width * columnIndex - orgWidth);
                bitmap = testImage.getDrawingCache();
                // Crops from the cache's centre point (width, height), with the size clipped to
                // the image edge on the last column or row.
                bitmap = Bitmap.createBitmap(bitmap, width, height, usedWidth, usedHeight);
                // Tiles in a row share usedHeight, so horizontal stitching keeps a constant
                // height, and every stitched row ends up with the same total width for vertical
                // stitching.
                if (retBitmapH == null)
                    retBitmapH = bitmap;
                else
                    retBitmapH = BitmapHorizontal(retBitmapH, bitmap);
            }
            // Rows are appended below the running mFinalBitmap, which is why it must start as
            // null.
            if (mFinalBitmap == null)
                mFinalBitmap = retBitmapH;
            else
                mFinalBitmap = BitmapVertical(mFinalBitmap, retBitmapH);
        }
        // The picture is saved under a walking_test folder named by mDate. The returned path is
        // later embedded in the workbook's picture sheet.
        String name = getString(R.string.tool_walking_test) + "@" + mDate + "@" + "pin";
        picPath = ShareUtil.saveSinglePic(
                testImage.getRootView(),
                mFinalBitmap,
                "walking_test//" + mDate,
                name);
        // Turns off the cache enabled in saveToExcel and recycles the last cropped tile.
        testImage.setDrawingCacheEnabled(false);
        bitmap.recycle();
    }

    /**
     * Joins two bitmaps side by side. The result uses bm1's height, so both inputs are expected to
     * be equally tall.
     */
    private Bitmap BitmapHorizontal(Bitmap bm1, Bitmap bm2) {
        Bitmap newBm = Bitmap.createBitmap(bm1.getWidth() + bm2.getWidth(), bm1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBm);
        canvas.drawBitmap(bm1, 0, 0, null);
        canvas.drawBitmap(bm2, bm1.getWidth(), 0, null);
        return newBm;
    }

    /**
     * Stacks bm2 under bm1. The result uses bm1's width, so both inputs are expected to be equally
     * wide.
     */
    private Bitmap BitmapVertical(Bitmap bm1, Bitmap bm2) {
        Bitmap newBm = Bitmap.createBitmap(bm1.getWidth(), bm1.getHeight() + bm2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBm);
        canvas.drawBitmap(bm1, 0, 0, null);
        canvas.drawBitmap(bm2, 0, bm1.getHeight(), null);
        return newBm;
    }

    @SuppressWarnings("deprecation")
    private void saveToExcel() {
        testImage.resetScaleAndCenter();
        testImage.setDrawingCacheEnabled(true);
        testImage.buildDrawingCache();
        savePic();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stitched size is read here and passed on so addPictureToExcel can size the
                // embedded image.
                int width = mFinalBitmap.getWidth();
                int height = mFinalBitmap.getHeight();
                mXlsPath = FileOperationUtil.getExcelDirectoryWalkingTest() + "/"
                        + getString(R.string.tool_walking_test) + "@" + mDate + "@" + "stat.xls";
                File mXlsFile = new File(mXlsPath);

                // An old file at the same path is removed so the workbook is created fresh.
                if (mXlsFile.exists())
                    mXlsFile.delete();

                WritableWorkbook writableWorkbook = null;
                try {
                    writableWorkbook = Workbook.createWorkbook(mXlsFile);
                    // Sheets are created at indexes 0, 1 and 2: picture, points and lines.
                    WritableSheet picSheet = writableWorkbook.createSheet(getString(R.string.walking_test_pic), 0);
                    addPictureToExcel(picSheet, width, height, new File(picPath));

                    WritableSheet pointSheet = writableWorkbook.createSheet(getString(R.string.walking_test_point), 1);
                    initSheetPoint(pointSheet);

                    WritableSheet lineSheet = writableWorkbook.createSheet(getString(R.string.walking_test_line), 2);
                    initSheetLine(lineSheet);

                    writableWorkbook.write();
                    writableWorkbook.close();
                    mHandler.sendEmptyMessage(MSG_SHARE_SUCC);
                } catch (Exception e) {
                    // On any failure, the workbook is closed quietly and the partial file deleted,
                    // so saveAndShare will not later treat a broken file as an existing export.
                    if (writableWorkbook != null) {
                        try {
                            writableWorkbook.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (mXlsFile.exists()) {
                        mXlsFile.delete();
                    }
                    mHandler.sendEmptyMessage(MSG_SHARE_FAILED);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 按单元格尺寸换算图片所占的列数和行数后插入图片
    private void addPictureToExcel(WritableSheet sheet, int width, int height, File pic) {
        double picWidth;
        double picHeight;
        double temp;

        // For example, if each column reported a size of 4608, a width of 200 gives W = 6400. The
        // first column counts 1.0 and leaves 1792, and the second adds 1792 / 4608 ≈ 0.389, for
        // about 1.389 columns.
        int W = width * (10 * 3 + 2);
        double cellWidth = 0.0;
        double cellHeight = 0.0;
        for (int i = 0; i < 1234; ++i) {
            int column = (int) Math.floor(i);
            int cell = sheet.getColumnView(column).getSize();
            // With column equal to i, temp is (0 - 0) * cell = 0 on the first pass and 0 on later
            // passes, so each full cell contributes exactly its own size.
            if (i == 0)
                temp = (0 - column) * cell;
            else
                temp = 0;
            if (!(0 + temp + W > cell)) {
                // A zero-size cell adds no fraction, which avoids dividing by zero.
                if (cell != 0)
                    cellWidth += ((W + 0) / (double) cell);
                break;
            }
            if (i == 0)
                cellWidth += ((cell + 0 - temp) / (double) cell);
            else
                cellWidth += 1.0;
            W -= (int) (cell + 0 - temp);
        }
        // Same walk as for width, over row sizes. The loop variable named column here indexes
        // rows.
        int H = height * 15;
        for (int i = 0; i < 1234; ++i) {
            int column = (int) Math.floor(i);
            int row = sheet.getRowView(column).getSize();
            if (i == 0)
                temp = (0 - column) * row;
            else
                temp = 0;
            if (!(0 + temp + H > row)) {
                if (row != 0)
                    cellHeight += ((H + 0) / (double) row);
                break;
            }
            if (i == 0)
                cellHeight += ((row + 0 - temp) / (double) row);
            else
                cellHeight += 1.0;
            H -= (int) (row + 0 - temp);
        }

        picWidth = cellWidth;
        picHeight = cellHeight;

        // Spans are fractional column and row counts, so the image may end part-way into its last
        // cell.
        WritableImage image = new WritableImage(0, 0, picWidth, picHeight, pic);
        sheet.addImage(image);
    }

    /**
     * Reuses an existing workbook for this test date and shares it directly. If none exists, it
     * fails when there is no decoded image to tile, and otherwise generates a new one through
     * saveToExcel.
     */
    private void saveAndShare() {
        mXlsPath = FileOperationUtil.getExcelDirectoryWalkingTest() + "/"
                + getString(R.string.tool_walking_test) + "@" + mDate + "@" + "stat.xls";
        File xlsFile = new File(mXlsPath);
        if (xlsFile.exists()) {
            mHandler.sendEmptyMessage(MSG_SHARE_SUCC);
        } else if (mBitmap == null) {
            mHandler.sendEmptyMessage(MSG_SHARE_FAILED);
        } else {
            saveToExcel();
        }
        System.gc();
    }

    /**
     * Order matters. Entries 0–28 are the leaf titles for point-sheet columns 0–28 in data order,
     * and 29–34 are the six group titles placed by initSheetPoint.
     */
    private ArrayList<String> getPointExcelHead() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.serial_num));
        list.add(getString(R.string.bssid_name));
        list.add(getString(R.string.ssid_name));
        list.add(getString(R.string.ap_manufacturer));
        list.add(getString(R.string.device_type));
        list.add(getString(R.string.terminal_MAC_L));
        list.add(getString(R.string.test_time));
        list.add(getString(R.string.intergrated_test_result));
        list.add(getString(R.string.rssi_test_avg));
        list.add(getString(R.string.rssi_test_standard));
        list.add(getString(R.string.rssi_quota_result));
        list.add(getString(R.string.gateway_add_1));
        list.add(getString(R.string.ping_ave));
        list.add(getString(R.string.loss));
        list.add(getString(R.string.ping_max));
        list.add(getString(R.string.ping_min));
        list.add(getString(R.string.ping_test_result));
        list.add(getString(R.string.same_ap_num_1));
        list.add(getString(R.string.same_ap_result));
        list.add(getString(R.string.visit_net_1));
        list.add(getString(R.string.http_time_consume));
        list.add(getString(R.string.http_test_result));
        list.add(getString(R.string.associated_BSSID_1));
        list.add(getString(R.string.associated_ave));
        list.add(getString(R.string.associated_timeout));
        list.add(getString(R.string.associate_result));
        list.add(getString(R.string.upload_ave));
        list.add(getString(R.string.download_ave));
        list.add(getString(R.string.download_test_result));
        list.add(getString(R.string.rssi_quota));
        list.add(getString(R.string.ping_test_1));
        list.add(getString(R.string.samechannel_quota));
        list.add(getString(R.string.http_browse_test));
        list.add(getString(R.string.associate_quota));
        list.add(getString(R.string.throughput_test_1));
        return list;
    }

    /**
     * Ten titles for line-sheet columns 0–9, in the order initSheetLine writes the data.
     */
    private ArrayList<String> getLineExcelHead() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.walking_test_roam_start));
        list.add(getString(R.string.walking_test_roam_end));
        list.add(getString(R.string.test_time));
        list.add(getString(R.string.walking_test_roam_disconnection_happened));
        list.add(getString(R.string.walking_test_roam_roam_happened));
        list.add(getString(R.string.walking_test_roam_total_loss));
        list.add(getString(R.string.walking_test_roam_avg_delay));
        list.add(getString(R.string.walking_test_roam_total_ping));
        list.add(getString(R.string.walking_test_roam_avg_rssi));
        list.add(getString(R.string.walking_test_roam_min_rssi));
        return list;
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * activity. Every case therefore runs on the thread that owns the views and the dialog,
     * including results posted from the workbook thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Centres the image on the stored (px, py) at scale 1 and records that the move
                // was applied.
                case MSG_SET_CENTER:
                    testImage.setScaleAndCenter(1, new PointF(px, py));
                    setCenterOK = true;
                    break;
                case MSG_SHARE_FAILED:
                    // Clears the stitched bitmap so the next savePic starts from null, then shows
                    // the error on the view's root.
                    mFinalBitmap = null;
                    mProgressDialog.dismiss();
                    Snackbar.make(testImage.getRootView(), getString(R.string.save_to_excel_error), Snackbar.LENGTH_LONG).show();
                    break;
                case MSG_SHARE_SUCC:
                    // Restores the normal view, clears the stitched bitmap for the next export,
                    // and hands the workbook path to the share helper.
                    testImage.resetScaleAndCenter();
                    mFinalBitmap = null;
                    mProgressDialog.dismiss();
                    ShareUtil.shareSingleFile(WalkingTestResultActivity.this, mXlsPath);
                    break;
                case MSG_SHARE_BEGIN:
                    // Runs on the handler's thread after the delay set in onOptionsItemSelected.
                    saveAndShare();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Only the dialog is dismissed. A running workbook thread continues and still posts its
        // result to mHandler.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
