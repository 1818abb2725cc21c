/*
 * Runs the About screen: it shows the installed version, asks a server whether a newer build
 * exists, and offers contact, disclaimer and introduction actions. onCreate wires the views,
 * applies a stored beta flag, fills in the version name and calls checkUpdate. In Chinese locales
 * checkUpdate either opens the update dialog from the last server answer kept in mHashMap, or
 * builds a JSON request and runs an IsUpdateAsyTask whose callbacks show or hide the "new" marker.
 * Tapping the logo seven times within three seconds stores the beta flag and checks again, and
 * finish cancels any pending check.
 */
package cn.com.prirarix.wifibox.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.LanguageUtil;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.datakeep.CheckVersionData;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.fragment.DisclaimerFragment;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.UpdateManager;
import cn.com.prirarix.wifibox.version.asytask.IsUpdateAsyTask;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Executors;

public class AboutUsActivity extends AppCompatActivity {

	private LinearLayout mLOfficeQQ;
	private TextView mTVAppName;
	private TextView mTVVersion;
	private TextView mTVNew;
	private ImageView mIVBeta;
	/**
	 * Message codes read by mHandler; NEED_UPDATE reveals the new-version marker, while
	 * NONEED_UPDATE and any other code leave the view unchanged.
	 */
	public static final int NONEED_UPDATE = 1;
	public static final int NEED_UPDATE = 0;
	/**
	 * Version fields from the last successful server answer; it stays null until dealSuccess runs,
	 * and checkUpdate hands it to the update dialog.
	 */
	private HashMap<String, String> mHashMap;
	private final int CLICK_TIMES = 7;
	private final String TAG = "QQ";
	/**
	 * Timestamps of the last CLICK_TIMES logo taps, oldest first; unused slots hold 0.
	 */
	private long[] mHints = new long[CLICK_TIMES];
	private boolean mIsBeta = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mTVAppName = (TextView) findViewById(R.id.textView_app_name);
		mLOfficeQQ = (LinearLayout) findViewById(R.id.ll_office_qq);
		mIVBeta = (ImageView) findViewById(R.id.iv_beta);
		// A beta flag stored by an earlier visit restores the blue title and the beta badge, and
		// makes onLogoClick ignore further taps.
		mIsBeta = CheckVersionData.readData(getApplicationContext());
        if (mIsBeta) {
			mTVAppName.setTextColor(getResources().getColor(R.color.buttonblue));
			mIVBeta.setVisibility(View.VISIBLE);
        }
		CommonUtil.setImage(getApplicationContext(), (ImageView) findViewById(R.id.imageView_background),
				getResources(), R.drawable.bg_about_header);
        // The QQ contact row is offered only for Chinese locales.
        if (!LanguageUtil.isZh(getApplicationContext())) {
			mLOfficeQQ.setVisibility(View.GONE);
        }
		mTVVersion = (TextView) findViewById(R.id.textView_version);
		mTVNew = (TextView) findViewById(R.id.textView_new);

        setCurrentVersion();

        checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Asks the pending version check to stop so its callbacks do not keep working on a closed
		// screen.
		if (mTask != null) {
			Log.d(TAG, "about cancel task");
			mTask.cancel(true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	private void setCurrentVersion() {
		PackageInfo info = null;
		try {
			// Besides the first display, this call replaces the "checking update" text once a
			// check ends, whichever callback runs.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
			mTVVersion.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEED_UPDATE:
				mTVNew.setVisibility(View.VISIBLE);
			case NONEED_UPDATE:
				break;
			default:
				break;
			}
		};
	};

    private void checkUpdate() {
        if (!LanguageUtil.isZh(getApplicationContext())) {
            return;
        }
		// A visible marker means an earlier check found a newer build, so this tap opens the
		// dialog with the stored answer instead of sending another request.
		if (mTVNew.getVisibility() == View.VISIBLE) {
			UpdateManager updateManager = new UpdateManager(this, getFragmentManager());
			updateManager.mHashMap = mHashMap;
			updateManager.showNoticeDialog();
		} else {
            // While the label still reads "checking update" a request is pending, so a repeated
            // tap returns without starting a second one.
            if (mTVVersion.getText().toString().equals(getString(R.string.checking_update))) {
                return;
            }
		    mTVVersion.setText(getResources().getString(R.string.checking_update));
			OldUserNameData oldUserOldUserNameData = new OldUserNameData().readUserName(this);
			WifiAdmin wifiAdmin = new WifiAdmin(this);
			JSONObject obj = new JSONObject();
			obj.put("username", oldUserOldUserNameData.getUsername());
			// When the stored username equals the converted MAC address, an empty username is sent
			// in its place.
			if (oldUserOldUserNameData.getUsername().equals(ClassPathResource.phone2web(wifiAdmin.getMacAddress()))) {
				obj.put("username", "");
			}
			obj.put("mac", ClassPathResource.phone2web(wifiAdmin.getMacAddress()));
			PackageInfo info = null;
			String version = "";
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			obj.put("appVersion", version);
			JSONObject jo = new JSONObject();
			jo.put("mac", ClassPathResource.phone2web(wifiAdmin.getMacAddress()));
			jo.put("mobileType", Build.MODEL);
			jo.put("operatingSystem", Build.VERSION.RELEASE);
			obj.put("mobileInfo", jo);
			// All three callbacks end with setCurrentVersion, so the version label never stays on
			// "checking update"; an empty response or a failure hides the marker.
			mTask = new IsUpdateAsyTask(this, false) {
				@Override
				protected void dealSuccess(JSONObject object) {
					super.dealSuccess(object);
					UpdateManager updateManager = new UpdateManager(AboutUsActivity.this,
							AboutUsActivity.this.getFragmentManager());
					HashMap<String, String> versionInfo = new HashMap<String, String>();
					versionInfo.put("version", object.getString("version"));
					versionInfo.put("name", object.getString("name"));
					versionInfo.put("versionName", object.getString("versionName"));
					versionInfo.put("url", object.getString("url"));
					versionInfo.put("change_log", object.getString("change_log"));
					mHashMap = versionInfo;
					// The marker is shown only when UpdateManager finds the server version newer;
					// otherwise it is set to INVISIBLE, so the layout keeps its space.
					boolean isAvailable = updateManager.isUpdateAvaliable(versionInfo);
					if (isAvailable) {
						mTVNew.setVisibility(View.VISIBLE);
					} else {
						mTVNew.setVisibility(View.INVISIBLE);
					}
					setCurrentVersion();
				}

				@Override
				protected void dealwithResposeNull() {
					mTVNew.setVisibility(View.INVISIBLE);
					setCurrentVersion();
				}

				@Override
				protected void dealFailure() {
					mTVNew.setVisibility(View.INVISIBLE);
					setCurrentVersion();
				}
			};
			// Each check runs on a newly created cached thread pool, with the JSON request passed
			// as its single string argument.
			mTask.executeOnExecutor(Executors.newCachedThreadPool(), obj.toString());
		}
    }
	private IsUpdateAsyTask mTask = null;

	public void onCheckVerClick(View view) {
        checkUpdate();
	}

    public void onServicePhoneClick(View view) {
        if (LanguageUtil.isZh(getApplicationContext())) {
            // In Chinese locales the service number is opened in the dialer; elsewhere the same
            // string resource is used as a mailto address, and a missing mail app is only logged.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_phone_number)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.service_phone_number)));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
	}

	public void onLogoClick(View view) {
        if (mIsBeta) {
            return;
        }
		// Shifts the window left by one and stores the newest tap at the end. For example, if the
		// first of seven taps came at 1000 ms and the seventh at 3500 ms, the gap is 2500 ≤ 3000,
		// so beta turns on. With fewer than seven taps, mHints[0] is still 0, so the gap equals
		// the current epoch time and never passes.
		System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
		mHints[mHints.length - 1] = System.currentTimeMillis();
		if (mHints[mHints.length - 1] - mHints[0] <= 3000) {
			mIsBeta = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.clicked), Toast.LENGTH_LONG).show();
			CheckVersionData.writeData(getApplicationContext(), true);
			mTVAppName.setTextColor(getResources().getColor(R.color.buttonblue));
			mIVBeta.setVisibility(View.VISIBLE);
			// Clears the stored taps so that old timestamps cannot count toward a later run of
			// seven.
			mHints = new long[CLICK_TIMES];
			checkUpdate();
        }
	}

    public void onOfficeQQClick(View view) {
		try {
			// Opens a QQ chat through the mqqwpa scheme; any exception, for example when no app
			// handles it, is logged and otherwise ignored.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + getString(R.string.office_qq_number);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
            Log.e(TAG, "start qq error " + e.getMessage());
		}
    }

    public void onFarmerClick(View view) {
        startActivity(new Intent(this, FarmersIntroductionActivity.class));
    }

	public void onDisclaimerClick(View view) {
		// TAG is reused as the fragment tag for the disclaimer dialog.
		DisclaimerFragment.newInstance().show(getFragmentManager(), TAG);
	}
}
