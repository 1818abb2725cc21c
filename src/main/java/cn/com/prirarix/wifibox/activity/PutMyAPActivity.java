/*
 * Lets the user mark WiFi access point positions on a floor-plan image, counting the confirmed
 * markers and then saving or sharing the marked picture. onCreate loads the image either from the
 * app's own album, with its stored pins, or from any content URI, downsampled to the view size,
 * and then wires single taps on the pin view to place a tentative pin. The confirm and undo
 * buttons move pins between tentative and confirmed by adjusting ap_count against the pin list
 * size. Save and share show a progress dialog and post a delayed message to mHandler, which runs
 * savePic or saveAndshare on the main thread. Back navigation goes through goback, which asks
 * before discarding unsaved confirmed pins.
 */
package cn.com.prirarix.wifibox.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.FileOperationUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.MpPicCoord;
import cn.com.prirarix.wifibox.common.PutApData;
import cn.com.prirarix.wifibox.customview.BorderView;
import cn.com.prirarix.wifibox.customview.CustomDialog;
import cn.com.prirarix.wifibox.customview.MyPinView;
import cn.com.prirarix.wifibox.database.PutApCommit;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 功能：标记WiFi位置
 */

public class PutMyAPActivity extends PermissionMgrActivity {
	private final String TAG = "QQ";
	private LinearLayout llTotal;
	/**
	 * True right after a confirm; while false, a pin beyond ap_count is tentative and the next tap
	 * replaces it instead of adding another.
	 */
	private boolean isConfirm;
	/**
	 * Set by both save and share; goback skips its discard prompt once this is true.
	 */
	private boolean isSaved;
	public static final int PUT_AP_INTRO = 1;
	public static final int MY_ALBUM = 2;
	public static final String APCOUNT = "APCOUNT";

	public static final String FROMACT = "FromActivity";
	public static final String URI = "ImageUri";

	private PutApData data;
	private Button mBtnUndo;
	private Button buttonSave;
	private Button buttonconfi;

	private final int MSG_SHARE_BEGIN = 10;
	private final int MSG_SAVE_BEGIN = 11;
	private GestureDetector gestureDetector;

	private MyPinView myPinView;
	private PointF mCurPointf;
	private BorderView img_blue_ap;
	private BorderView img_green_ap;
	private RelativeLayout mApDraw_rllayout;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private TextView mTv_apCount;
	/**
	 * Decoded source image; savePic writes it as the "_Original" picture alongside the marked
	 * rendering.
	 */
	private Bitmap mBitmapOri;
	/**
	 * Pin colour passed to addPin: 3 for blue, 4 for green, switched by onBlueDragClick and
	 * onGreenDragClick.
	 */
	private int APType = 3; // 默认为蓝色AP
	/**
	 * Number of confirmed pins; pins in the list past this index are unconfirmed.
	 */
	private int ap_count = 0;

	/**
	 * 保存图像到SD卡
	 */
	private void savePic(MyPinView new_mMyPinView) {
		// Marks the work as saved before writing, so goback later finishes without prompting.
		isSaved = true;
		String date = CommonUtil.getFormatDate();
		Log.e(TAG, "LLL  save myPinView.getPinList().size()="
				+ myPinView.getPinList().size());
		// Each save gets its own folder named from the user-entered name plus the current
		// formatted date, so repeated saves with one name do not collide.
		String str_file = FileOperationUtil.getSdCardPath() + "/wifim/ap_album/"
				+ data.getPutapName() + "_" + date;
		String picPath = str_file + "/" + data.getPutapName() + "_" + date
		+ ".png";
		String oriPicPath = str_file + "/" + data.getPutapName()
		+ "_Original" + ".png";
		// Each string starts with one space and gets a "#" after every value, so two pins give
		// e.g. " 10.0#52.5#" for x, all in image source coordinates.
		String pintype = " ", pinx = " ", piny = " ";
		for (MyPinView.myPinClass mpc : myPinView.getPinList()) {
			pinx += mpc.getSpin().x + "#";
			piny += mpc.getSpin().y + "#";
			pintype += mpc.getAp_type() + "#";
		}
		Log.e(TAG, "POINT =" + pinx + " - " + piny + " - " + pintype + " - ");

		data.setPointType(pintype);
		data.setPointX(pinx);
		data.setPointY(piny);
		data.setPutapTime(date);
		data.setApCount(ap_count);
		data.setPutapFile(str_file);
		data.setPutapPicOri(oriPicPath);
		data.setPutapView(picPath);
		PutApCommit myPac = new PutApCommit(PutMyAPActivity.this);
		// The database row, with the folder and picture paths, is inserted before either picture
		// is written.
		myPac.insert(data);
		Log.e(TAG, "AP_Count= " + data.getApCount());
		// Resets zoom and pan so the drawing cache captures the whole image rather than the
		// current zoomed view.
		myPinView.resetScaleAndCenter();
		myPinView.setDrawingCacheEnabled(true);
		myPinView.buildDrawingCache();
		ShareUtil.saveSinglePic(new_mMyPinView, myPinView.getDrawingCache(),
				"ap_album/" + data.getPutapName() + "_" + date,
				data.getPutapName() + "_" + date);
		ShareUtil.saveSinglePic(new_mMyPinView, mBitmapOri,
				"ap_album/" + data.getPutapName() + "_" + date,
				data.getPutapName() + "_" + "Original");
		myPinView.setDrawingCacheEnabled(false);
		// Closes the dialog opened by onSaveClick, because this method runs as the handler's
		// MSG_SAVE_BEGIN work.
		mProgressDialog.dismiss();
	}

	/**
	 * 调用分享功能分享图片
	 */

	private void saveAndshare(MyPinView pin_image) {
		isSaved = true;
		// Same folder that cleanPhoto deletes on exit, so shared renderings are temporary.
		String str_file = Environment.getExternalStorageDirectory().toString()
				+ "/wifim/ap_album/share";
		File file = new File(str_file);
		if (!file.exists()) {
			file.mkdirs();
		}
		String imageName = getString(R.string.tool_putap)
				+ CommonUtil.getFormatDate();
		pin_image.setDrawingCacheEnabled(true);
		pin_image.resetScaleAndCenter();
		pin_image.buildDrawingCache();
		ShareUtil.saveSinglePic(pin_image, Bitmap.createBitmap(pin_image
				.getDrawingCache()), "ap_album/" + "share", imageName);
		pin_image.setDrawingCacheEnabled(false);
		mProgressDialog.dismiss();
		// Rebuilt from the folder and the name given to saveSinglePic plus ".png", so it must
		// match how that helper names files.
		String shareFilePath = str_file + "/" + imageName + ".png";
		ShareUtil.shareSingleFile(mContext, shareFilePath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_ap);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 初始化
		mContext = this;
		isSaved = false;
		mTv_apCount = (TextView) findViewById(R.id.tv_ap_count);
		myPinView = (MyPinView) findViewById(R.id.pin_view_draw);
		myPinView.setIsAP(true);
		mCurPointf = new PointF();
		mApDraw_rllayout = (RelativeLayout) findViewById(R.id.ap_draw_rllayout);

		img_blue_ap = (BorderView) findViewById(R.id.imgView_blue_ap);
		img_green_ap = (BorderView) findViewById(R.id.imgView_green_ap);

		ap_count = 0;
		data = new PutApData();
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// The URI extra is required here; with the MY_ALBUM source it is treated as a plain
			// file path rather than a content URI.
			Uri uriFromIntent = Uri.parse(bundle.getString(URI));
			// 打开自己图库,建立新的标记
			if (bundle.getInt(FROMACT) == MY_ALBUM) {
				//已对象文件路径方式判断是否存在文件
				File pic_file = new File(bundle.getString(URI));
				if (!pic_file.exists()) {
					Toast.makeText(
							getApplicationContext(),getString(R.string.file_not_exist1),Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Pins already stored for this picture count as confirmed, so ap_count starts
					// at the saved count.
					ap_count = bundle.getInt(APCOUNT);
					mBitmapOri = BitmapFactory
							.decodeFile(uriFromIntent.toString());
					myPinView.setImage(ImageSource.bitmap(mBitmapOri));
					myPinView.setStart_number(0);
					ArrayList<MpPicCoord> point_list = new ArrayList<MpPicCoord>();
					PutApCommit myPac = new PutApCommit(PutMyAPActivity.this);
					// Stored pins are looked up by the same path string that was used to open the
					// picture.
					point_list = myPac.getInfoByPicname(bundle.getString(URI));
					myPinView.drawPinList(point_list);
				}
			} else {// 打开其他图库
				Uri csPicUri = Uri.parse(bundle.getString(URI));
				try {
					BitmapFactory.Options optin1 = new BitmapFactory.Options();
					// First pass reads only the image dimensions, so a large photo is not fully
					// decoded just to size it.
					optin1.inJustDecodeBounds = true;
					InputStream boundsStream = getContentResolver()
							.openInputStream(csPicUri);
					BitmapFactory.decodeStream(boundsStream, null, optin1);
					// The bounds pass consumes the stream, so the URI is opened again for the real
					// decode.
					boundsStream.close();
					// The view is measured first so that its width and height are known when
					// choosing the sample size.
					CommonUtil.measureView(getApplicationContext(), myPinView);
					BitmapFactory.Options optin = new BitmapFactory.Options();
					optin.inJustDecodeBounds = false;
					// The sample size comes from the real image size and the measured view size,
					// which bounds the bitmap's memory to roughly what the view can show.
					optin.inSampleSize = CommonUtil.calculateInSampleSize2(
							optin1, myPinView.getMeasuredWidth(),
							myPinView.getMeasuredHeight());
					InputStream picStream = getContentResolver()
							.openInputStream(csPicUri);
					mBitmapOri = BitmapFactory.decodeStream(picStream, null, optin);
					picStream.close();
					myPinView.setImage(ImageSource.bitmap(mBitmapOri));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),getString(R.string.file_not_exist1),Toast.LENGTH_LONG).show();
					finish();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		mTv_apCount.setText( ap_count + "");
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.generating_pic));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		buttonSave = (Button) findViewById(R.id.button2);
		buttonconfi = (Button) findViewById(R.id.btn_confirm);
		mBtnUndo = (Button) findViewById(R.id.btn_undo);
		llTotal = (LinearLayout) findViewById(R.id.lnlayout_ap_count);
		// The AP total row is shown only for a Chinese locale.
		if (!LanguageUtil.isZh(getApplicationContext())) {
			llTotal.setVisibility(View.GONE);
		}
		// Save and confirm stay hidden until a tap adds a pin or undo runs.
		buttonSave.setVisibility(View.INVISIBLE);
		buttonconfi.setVisibility(View.INVISIBLE);
		isConfirm = false;
		// Blue starts selected, matching the default APType of 3.
		img_blue_ap.drawBorderRect();
		// 点击图片添加AP标记
		DrawAndCalculate();
	}

	public void onBlueDragClick(View V) {
		// Only the green border needs clearing; selecting blue twice just redraws its own border.
		if (APType == 4) {
			img_green_ap.cleanBorder();
		}
		img_blue_ap.drawBorderRect();
		APType = 3;
	}

	public void onGreenDragClick(View V) {
		if (APType == 3) {
			img_blue_ap.cleanBorder();
		}
		img_green_ap.drawBorderRect();
		APType = 4;
	}

	private void DrawAndCalculate() {
		// 监听图片点击布局
		gestureDetector = new GestureDetector(myPinView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				if (myPinView.isReady()) {
					if (APType != 0) {
						// Replaces the tentative pin: with ap_count 2 and 3 pins unconfirmed,
						// index 2 is deleted before the new pin is added, so the list stays at 3.
						if (!isConfirm
								&& myPinView.getPinList().size() - ap_count >= 1) {
							myPinView.deletePin(myPinView.getPinList()
									.size() - 1);
						}
						// Converts the tap from screen to image coordinates, so the pin keeps its
						// place on the picture when the view is zoomed or panned.
						mCurPointf.set(myPinView.viewToSourceCoord(event.getX(),
								event.getY()));
						myPinView.addPin(mCurPointf, APType);
						mBtnUndo.setVisibility(View.VISIBLE);
						buttonconfi.setVisibility(View.VISIBLE);
						buttonSave.setVisibility(View.INVISIBLE);
						// The new pin is tentative until onConfClick counts it.
						isConfirm = false;
					}
				}
				return false;
			}
		});

		myPinView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Whenever the detector returns false, the view's own touch handling, such as
				// panning and zooming, still receives the event.
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	public void onSaveClick(View ve) {

		// Counts only confirmed pins; a tentative pin alone is not enough to save.
		if (ap_count <= 0) {
			Snackbar.make(ve, getString(R.string.no_ap), Snackbar.LENGTH_SHORT)
					.show();
		} else {
			final EditText et_remark = new EditText(getApplicationContext());
			Resources res = getResources();
			et_remark.setTextColor(res.getColor(R.color.Dark5c));
			et_remark.setHint(getString(R.string.comment_hint));
			et_remark.setHintTextColor(res.getColor(R.color.Grayb8));
			et_remark.setBackgroundColor(res.getColor(R.color.gray245));
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.name_ap_map))
			.setView(et_remark)
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// The name is trimmed, so a name made only of spaces counts as empty and is
					// rejected by the notice dialog.
					String mWifiname = et_remark.getText()
							.toString().trim();
					if (TextUtils.isEmpty(mWifiname) == true) {
						new AlertDialog.Builder(
								PutMyAPActivity.this)
						.setTitle(
								getString(R.string.notify))
								.setMessage(
										getString(R.string.putapname_empty))
										.setPositiveButton(
												getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();

													}
												}).show();
					} else {
						data.setPutapName(mWifiname);
						mProgressDialog.show();

						// The one-second delay lets the progress dialog appear before savePic
						// blocks the main thread.
						mHandler.sendEmptyMessageDelayed(
								MSG_SAVE_BEGIN, 1000);
						dialog.dismiss();
					}

				}
			})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}

	}

	public void onUndoClick(View ve) {
		buttonconfi.setVisibility(View.INVISIBLE);
		buttonSave.setVisibility(View.VISIBLE);
		if (myPinView.getPinList().size() <= 0) {
		} else {
			// When the list size equals ap_count, the last pin is a confirmed one, so the count
			// drops with it: count 3 and size 3 become 2 and 2, while count 3 and size 4 only
			// drops the tentative pin.
			if (myPinView.getPinList().size() == ap_count) {
				ap_count = ap_count - 1;
				mTv_apCount.setText((ap_count) + "");
			}

			myPinView.deletePin(myPinView.getPinList().size() - 1);
			// With no pins left there is nothing to undo or save, so both buttons are hidden
			// again.
			if (myPinView.getPinList().size() == 0) {
				mBtnUndo.setVisibility(View.INVISIBLE);
				buttonSave.setVisibility(View.INVISIBLE);
			}
		}
		isConfirm = false;
	}

	public void onConfClick(View ve) {
		buttonconfi.setVisibility(View.INVISIBLE);
		buttonSave.setVisibility(View.VISIBLE);
		// Confirms only when a tentative pin exists; pressing again with no new pin changes
		// nothing.
		if (myPinView.getPinList().size() > ap_count) {
			isConfirm = true;
			ap_count = ap_count + 1;
			mTv_apCount.setText(ap_count + "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_manyou_share, menu);
		return true;
	}

	/**
	 * Built when the activity is constructed on the main thread, so its messages run on the UI
	 * thread where the view's drawing cache is read.
	 */
	private Handler mHandler = new mHandler();

	class mHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_BEGIN:

				savePic(myPinView);
				break;
			case MSG_SHARE_BEGIN:

				saveAndshare(myPinView);
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goback();
			break;

		case R.id.action_share:
			// Sharing also needs at least one confirmed pin.
			if (ap_count <= 0) {
				Snackbar.make(mApDraw_rllayout, getString(R.string.no_ap),
						Snackbar.LENGTH_SHORT).show();
			} else {
				mProgressDialog.show();
				mHandler.sendEmptyMessageDelayed(MSG_SHARE_BEGIN, 1000);
			}
		}
		// Returning false after handling lets the framework continue its own menu processing.
		return false;
	}

	private void goback() {
		// Prompts only when confirmed pins exist and neither save nor share has run; otherwise the
		// activity cleans up and closes at once.
		if (ap_count > 0 && !isSaved) {

			final CustomDialog mCustomDialog = new CustomDialog(this);
			mCustomDialog.setDialog_title(getString(R.string.tool_putap));
			TextView mTv = new TextView(mCustomDialog.getContext());
			mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTv.setTextColor(getResources().getColor(R.color.Dark2e));
			mTv.setGravity(Gravity.CENTER_VERTICAL);
			mTv.setText(getString(R.string.ap_back_dialog_text));
			mCustomDialog.addViewToContent(mTv);
			mCustomDialog.setCanceledOnTouchOutside(false);
			mCustomDialog.show();

			mCustomDialog.setPositive_button(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming discards the marks: the share folder is cleared and the view
					// released before finish.
					cleanPhoto();
					finish();
				}
			});
			mCustomDialog.setOnCancelClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCustomDialog.dismiss();
				}
			});
		} else {
			cleanPhoto();
			finish();
		}

	}

	/*监听返回按钮，执行返回动作*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key event, so holding back does not open
		// the dialog repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goback();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cleanPhoto() {
		String str_file = Environment.getExternalStorageDirectory()
				.toString() + "/wifim/ap_album/share";
		File file = new File(str_file);
		if (file.exists()) {
			File[] f1s = file.listFiles();
			// Deletes every file first, because File.delete cannot remove a directory that still
			// has entries.
			for (File f2 : f1s) {
				f2.delete();
			}
			file.delete();
		}
		// Frees the pin view's image and empties the layout before finishing, which lowers memory
		// held by the decoded bitmap.
		myPinView.releaseView();
		mApDraw_rllayout.removeAllViews();
		System.gc();// 释放资源
	}
	@Override
	public void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

}
