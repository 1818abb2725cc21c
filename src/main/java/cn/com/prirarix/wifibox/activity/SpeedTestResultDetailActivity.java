/*
 * Shows one stored speed-test result, which arrives as a JSON string in the "json" intent extra,
 * and lets the user share it as an image. onCreate reads the record by key, fills in the network
 * description according to its "type" field, strips the units from the speed and ping strings, and
 * rates the connection by converting the speeds to Mbps and comparing them with CommonUtil
 * thresholds. The share menu item calls save2Pic, which draws the root layout with a footer bitmap
 * scaled to its width into one bitmap and passes it to ShareUtil. save2Pic names the file from
 * mTime, which onCreate sets. The typeface lives in a static field that onCreate sets and finish
 * clears.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.OUILookup;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SpeedTestResultDetailActivity extends AppCompatActivity {
	private static final String MBPS = "Mbps";
	private static final String MBS = "MB/s";
	private static final String KBS = "kB/s";
	/**
	 * Static, so it is shared by every instance of this activity; it is loaded in onCreate and set
	 * back to null in finish.
	 */
	private static Typeface mTextFont = null;
	private long mId;
	private TextView mTVDownLoadResult;
	private TextView mTVUpLoadResult;

	private ImageView mIVLogo;
	private ImageView mIVEvaluate;
	private TextView mTVEvaluate;
	private TextView mType;
	private String mTime;
	private String mLocation;

	/**
	 * Numeric text of the stored download and upload speeds once the unit is removed; it is both
	 * displayed and parsed for the rating.
	 */
	private String down;
	private String up;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_speed_result_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Every field below is read by key and cast, so the record must hold "time", "type", the
		// speed, ping and "isp_name" strings, and "ssid" and "bssid" for Wi-Fi rows; a missing one
		// fails on unboxing or on contains.
		JSONObject resultObj = JSON.parseObject(getIntent().getStringExtra("json"));
		mId = resultObj.getLong("_id");
		getSupportActionBar().setTitle((String) (resultObj.get("time")));
		mTime = (String) resultObj.get("time");
		mTVDownLoadResult = (TextView) findViewById(R.id.tv_download_result);
		mTVUpLoadResult = (TextView) findViewById(R.id.tv_upload_result);

		mIVLogo = (ImageView) findViewById(R.id.imageView_logo);
		mIVEvaluate = (ImageView) findViewById(R.id.imageView_evaluate);
		mTVEvaluate = (TextView) findViewById(R.id.textView_evaluate);

		mType = (TextView) findViewById(R.id.textView_ssid_name);

		// Type 2 shows a cellular label and the ISP. Type 4 shows a cellular label and hides the
		// network-type row. Any other type shows "ssid (bssid)" with a manufacturer logo. Type 3
		// also hides the ISP and network-type rows; the rest show the ISP.
		int type = (int) (resultObj.get("type"));
		if (type == 2) {
			mType.setText(getString(R.string.cell_network));
			mIVLogo.setVisibility(View.GONE);
			// An ISP name that contains one of three known operator names is replaced by the
			// matching localized string resource; any other name is shown as stored.
			if (((String) (resultObj.get("isp_name"))).contains("China Mobile")) {
				((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Mobile);
			} else if (((String) (resultObj.get("isp_name"))).contains("China Unicom")) {
				((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Unicom);
			} else if (((String) (resultObj.get("isp_name"))).contains("China Telecom")) {
				((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Telecom);
			} else {
				((TextView) findViewById(R.id.textView_isp_name)).setText((String) (resultObj.get("isp_name")));
			}
		} else if (type == 4) {
			mType.setText(getString(R.string.cell_network));
			mIVLogo.setVisibility(View.GONE);
			findViewById(R.id.linearLayout_network_type).setVisibility(View.GONE);
		} else {
			String bssid = (String) (resultObj.get("bssid"));
			mType.setText(resultObj.get("ssid") + " (" + bssid + ")");
			// The logo is chosen from an OUI lookup of the BSSID, which identifies the access
			// point's hardware maker.
			CommonUtil.setManuImage(OUILookup.getInstance().ouiLookup(getApplicationContext(), bssid, false), mIVLogo);
			if (type == 3) {
				findViewById(R.id.textView_isp_name).setVisibility(View.GONE);
				findViewById(R.id.linearLayout_network_type).setVisibility(View.GONE);
			} else {
				if (((String) (resultObj.get("isp_name"))).contains("China Mobile")) {
					((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Mobile);
				} else if (((String) (resultObj.get("isp_name"))).contains("China Unicom")) {
					((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Unicom);
				} else if (((String) (resultObj.get("isp_name"))).contains("China Telecom")) {
					((TextView) findViewById(R.id.textView_isp_name)).setText(R.string.China_Telecom);
				} else {
					((TextView) findViewById(R.id.textView_isp_name)).setText((String) (resultObj.get("isp_name")));
				}
			}
		}

		// The unit is taken from download_speed only; upload_speed is assumed to carry the same
		// unit. If none of the three units matches, down and up stay null. The ratings compare in
		// Mbps, so toMbps converts the stored unit.
		double toMbps = 1;
		if (((String) (resultObj.get("download_speed"))).contains(MBPS)) {
			down = ((String) (resultObj.get("download_speed"))).replaceAll(CommonUtil.speedUnitMbps, "");
			up = ((String) (resultObj.get("upload_speed"))).replaceAll(CommonUtil.speedUnitMbps, "");
			mTVDownLoadResult.setText(MBPS);
			mTVUpLoadResult.setText(MBPS);
		} else if (((String) (resultObj.get("download_speed"))).contains(MBS)) {
			down = ((String) (resultObj.get("download_speed"))).replaceAll(CommonUtil.speedUnitMBS, "");
			up = ((String) (resultObj.get("upload_speed"))).replaceAll(CommonUtil.speedUnitMBS, "");
			mTVDownLoadResult.setText(MBS);
			toMbps = 8;
			mTVUpLoadResult.setText(MBS);
		} else if (((String) (resultObj.get("download_speed"))).contains(KBS)) {
			down = ((String) (resultObj.get("download_speed"))).replaceAll(CommonUtil.speedUnitKBS, "");
			up = ((String) (resultObj.get("upload_speed"))).replaceAll(CommonUtil.speedUnitKBS, "");
			mTVDownLoadResult.setText(KBS);
			toMbps = 1.0 / 128;
			mTVUpLoadResult.setText(KBS);
		}
		// Latency only has its unit stripped; it is shown as stored, with no conversion.
		String ping = ((String) (resultObj.get("ping"))).replaceAll(CommonUtil.latencyUnit, "");

		mTextFont = Typeface.createFromAsset(getAssets(), "Robot_Light.ttf");
		((TextView) findViewById(R.id.textView_download)).setText(down);
		((TextView) findViewById(R.id.textView_download)).setTypeface(mTextFont);
		((TextView) findViewById(R.id.textView_upload)).setText(up);
		((TextView) findViewById(R.id.textView_upload)).setTypeface(mTextFont);
		((TextView) findViewById(R.id.textView_latency)).setText(ping);
		((TextView) findViewById(R.id.textView_latency)).setTypeface(mTextFont);

		((TextView) findViewById(R.id.textView_phone_type)).setText((String) resultObj.get("phone_type"));
		String internalIp = (String) (resultObj.get("internal_ip"));
		// A missing or empty address hides its row rather than showing only the label.
		if (TextUtils.isEmpty(internalIp)) {
			findViewById(R.id.textView_internal_ip).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.textView_internal_ip)).setText(getString(R.string.intranet_ip) + internalIp);
		}

		String externalIp = (String) (resultObj.get("external_ip"));
		if (TextUtils.isEmpty(externalIp)) {
			findViewById(R.id.textView_external_ip).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.textView_external_ip)).setText(getString(R.string.external_ip) + externalIp);
		}

		Double downSpeed = 0.0;
		Double upSpeed = 0.0;
		// If down is null because no unit matched, or is not numeric, both speeds stay 0 and the
		// result falls to the lowest rating. If only up fails, downSpeed keeps its value and
		// upSpeed stays 0.
		try {
			downSpeed = Double.parseDouble(down) * toMbps;
			upSpeed = Double.parseDouble(up) * toMbps;
		} catch (Exception e) {
		}
		// The top two tiers need both download and upload to reach their thresholds; the third
		// tier checks download only. Example: a stored "256 kB/s" becomes 256 × 1/128 = 2 Mbps
		// before it is compared.
		if ((downSpeed >= CommonUtil.SPEED_ROCKET) && (upSpeed >= CommonUtil.SPEED_ROCKET_UP)) {
			mIVEvaluate.setImageResource(R.drawable.speedrocket);
			mTVEvaluate.setText(getString(R.string.speedtest_excellent));
		} else if ((downSpeed >= CommonUtil.SPEED_PLANE) && (upSpeed >= CommonUtil.SPEED_PLANE_UP)) {
			mIVEvaluate.setImageResource(R.drawable.speedplane);
			mTVEvaluate.setText(getString(R.string.speedtest_good));
		} else if (downSpeed >= CommonUtil.SPEED_CAR) {
			mIVEvaluate.setImageResource(R.drawable.speedcar);
			mTVEvaluate.setText(getString(R.string.speedtest_avg));
		} else {
			mIVEvaluate.setImageResource(R.drawable.speedbike);
			mTVEvaluate.setText(getString(R.string.speedtest_terrible));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share_delete, menu);
		// Returning true makes the share/delete menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_share:
				save2Pic();
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Returns false even when an item was handled.
		return false;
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

	@Override
	public void finish() {
		super.finish();
		// Clears the shared typeface once this screen finishes.
		mTextFont = null;
	}

	/**
	 * The view must already be laid out, because its width and height size the output bitmap.
	 */
	private void save2Pic() {
		View v = findViewById(R.id.linearLayout_root);
		int footer = CommonUtil.getFooterRes(getApplicationContext());
		Bitmap b_footer = BitmapFactory.decodeResource(getResources(), footer);
		int footer_width = b_footer.getWidth();
		int ws_width = v.getWidth();
		// Scale that stretches the footer to the view's width. Example: a 1080-pixel view and a
		// 540-pixel footer give 2.0, so the footer's height also doubles.
		float h_width = ws_width / (float) footer_width;

		Matrix matrix = new Matrix();
		matrix.postScale(h_width, h_width);
		Bitmap resizedBitmap = Bitmap.createBitmap(b_footer, 0, 0, b_footer.getWidth(), b_footer.getHeight(), matrix, true);

		int ws_height = v.getHeight();
		int fh = resizedBitmap.getHeight();
		// The image is the view's height plus the scaled footer's height. RGB_565 has no alpha
		// channel, so the canvas is painted white first and transparent parts of the view come out
		// white.
		Bitmap ws_bitmap = Bitmap.createBitmap(ws_width, ws_height + fh, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(ws_bitmap);

		canvas.drawColor(getResources().getColor(R.color.white));

		v.draw(canvas);

		// The footer is drawn at y = view height, directly below the captured view.
		canvas.drawBitmap(resizedBitmap, 0, ws_height, null);

		// Colons in the time become dashes and slashes are removed so the text can be a file name;
		// "10:05:30" gives "SpeedTest_10-05-30".
		ShareUtil.picSaveAndShare(this, v, ws_bitmap, "SpeedTest_" + mTime.replaceAll(":", "-").replaceAll("/", ""));
	}
}
