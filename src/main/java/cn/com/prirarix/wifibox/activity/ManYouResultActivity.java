/*
 * Shows the result of one stored roaming test. onCreate loads a ManyouCheckInfo by the id in the
 * intent, and when one is found, uiInit fills the header, the totals and a list of per-roam rows
 * built from the record's JSON summary. Each pair of consecutive summary entries is drawn by
 * prelayoutAdd (the access point left) and nowlayoutAdd (the gap and the access point joined). All
 * rows go into mLLHead, which is also the view drawn into a bitmap for sharing. When the screen is
 * opened from the history list (type 2), a saved text result is read from external storage at a
 * path built from the check time.
 */
package cn.com.prirarix.wifibox.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.common.ManyouCheckInfo;
import cn.com.prirarix.wifibox.database.ManyouCheckInfoCommit;
import cn.com.prirarix.wifibox.utils.Log;
import cn.com.prirarix.wifibox.utils.ShareUtil;
import cn.com.prirarix.wifibox.utils.UmengUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManYouResultActivity extends AppCompatActivity{

    /**
     * Formats the current time for the name of a shared image, with hyphens in the time part, so
     * 14:05:09 becomes 14-05-09.
     */
    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mSs = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    /**
     * Container for every roam row, the QR code block and the shared bitmap; it stays null until
     * uiInit runs.
     */
    private LinearLayout mLLHead;
    private TextView mTVManyouNum;
    private TextView mTVLossNum;
    private TextView mTVLossTotalNum;
    private TextView mTVDate;
    private LinearLayout mLLSummary;
    private LinearLayout mLLDetail;


    /**
     * Defaults to 1; the history list passes 2, which enables loading the saved text result.
     */
    private int mType;
    private Button mBTSw;

    private JSONArray manyouArray;
    /**
     * One-based label of the next roam; it is the start index of the detail loop in uiInit and
     * rises by one in each prelayoutAdd call.
     */
    private int theNumberOfRoaming=1;
    /**
     * Ends as one past the last summary index the detail loop rendered.
     */
    private int NowRoamingArraySize=1;
    /**
     * Row id of the record to show, taken from the intent; 0 when the extra is absent.
     */
    private int historyId;
    private ManyouCheckInfo mci;
    private ManYouResultActivity mContext;
    private LinearLayout mLLButtons;
    private TextView mTVRet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manyou_result);

        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        historyId = this.getIntent().getIntExtra("historyId", 0);
        mType = this.getIntent().getIntExtra("type", 1);
        Log.e("QQ", "id = "+historyId);
        // If no row matches historyId, mci is null and uiInit is skipped, which leaves the layout
        // unfilled and mLLHead null, the case that share() checks for.
        mci = new ManyouCheckInfoCommit(mContext).getInfoById(historyId);

        if(mci != null) {
            uiInit(mci);
        }
    }

    private void uiInit(ManyouCheckInfo mci) {
        mLLHead = (LinearLayout)findViewById(R.id.linearLayout_head);
        mTVManyouNum = (TextView)findViewById(R.id.tv_roam_num);
        mTVLossNum = (TextView)findViewById(R.id.tv_loss_num);
        mTVLossTotalNum = (TextView)findViewById(R.id.tv_loss_total_num);
        mTVDate = (TextView)findViewById(R.id.tv_date);
        mLLSummary = (LinearLayout)findViewById(R.id.linearLayout_summary);
        mLLDetail = (LinearLayout)findViewById(R.id.linearLayout_detail);
        mTVRet = (TextView)findViewById(R.id.tv_testres);

        mLLButtons = (LinearLayout)findViewById(R.id.ll_buttons);
        mBTSw = (Button)findViewById(R.id.btn_sw);

        // The summary holds one JSON object per access point in visit order, with fields such as
        // bssid, channel, loss, interval, preRssi, nowRssi, offLine and time.
        manyouArray = JSONArray.parseArray(mci.getJsonSummary());
        // Roams are transitions between consecutive entries, so 4 entries give 3 roams, and an
        // empty array shows 0 rather than -1.
        if (manyouArray.size() > 0) {
            mTVManyouNum.setText(String.valueOf(manyouArray.size()-1));            
        } else {
        	mTVManyouNum.setText(String.valueOf(0));
        }
        
        int loss = 0;
        // Packet loss is summed over every entry, the first one included.
        for (int i=0; i<manyouArray.size(); i++) {
            JSONObject js = manyouArray.getJSONObject(i);
            loss += js.getIntValue("loss");
        }
        mTVLossTotalNum.setText(String.valueOf(loss));

        mTVDate.setText(mci.getCheckTime());
        // Only views opened from history look for the saved text; otherwise, and when the file is
        // missing or reading it throws, the button row is hidden.
        if (mType == 2) {
        	String path = this.getResultFilePath();
        	File file = new File(path);
        	// 判断文件是否存在
        	if (file.exists()) {
        		try {
        			FileInputStream f = new FileInputStream(file);
        			// The buffer is sized from the stream's available byte count, filled by one
        			// read and decoded as UTF-8.
        			byte[] buffer = new byte[f.available()];
        			f.read(buffer);
        			StringBuilder sb = new StringBuilder();
        		    sb.setLength(0);
        		    sb.append(new String(buffer, "UTF-8"));
        		    mTVRet.setText(sb.toString());

                    
        		    f.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        			mLLButtons.setVisibility(View.GONE);
        		}
        	} else {
        		mLLButtons.setVisibility(View.GONE);
        	}
        	
        } else {
        	mLLButtons.setVisibility(View.GONE);
        }



        // 获得需要显示的玩游的详细信息
        for (int i = theNumberOfRoaming; i< manyouArray.size(); ) {
            // Each pass pairs entry i-1 (the access point left) with entry i (the one joined), so
            // with 4 entries i runs 1, 2, 3. The index is advanced at the end of the body rather
            // than in the for header.
            JSONObject jsArray = manyouArray.getJSONObject(i - 1);
            JSONObject min = manyouArray.getJSONObject(i);

            // The departed row takes bssid and channel from the earlier entry but preRssi and time
            // from the later one, so it shows the signal measured just before the roam and the
            // moment it happened.
            prelayoutAdd(CommonUtil.getApName(mContext, jsArray.getString("bssid")),
                    jsArray.getIntValue("interval"), jsArray.getIntValue("channel"), jsArray.getIntValue("loss"),
                    min.getIntValue("preRssi"), jsArray.getIntValue("nowRssi"),jsArray.getString("offLine"),min.getString("time"));//上一个BSSID的布局内容


            // The joined row takes all its values from the later entry, and it is added after the
            // departed row, so the rows read in visit order.
            nowlayoutAdd(CommonUtil.getApName(mContext, min.getString("bssid")), min.getIntValue("interval"), min.getIntValue("channel"), min.getIntValue("loss"),
                    min.getIntValue("preRssi"), min.getIntValue("nowRssi"),min.getString("offLine"));//当前BSSID的布局内容
            i++;
            NowRoamingArraySize = i;

        }

        // This block is appended after all roam rows, so the QR code sits at the bottom of mLLHead
        // and appears in the shared image; the report and trouble links are hidden here.
        LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_qr_code, null);
        View tvFillForm = view.findViewById(R.id.tv_report);
        tvFillForm.setVisibility(View.GONE);
        View tvTrouble = view.findViewById(R.id.tv_trouble);
        tvTrouble.setVisibility(View.GONE);
        View tvQRCode = view.findViewById(R.id.iv_qr_code);
        tvQRCode.setVisibility(View.VISIBLE);
        View tvRoamTitle = view.findViewById(R.id.tv_test_roam);
        tvRoamTitle.setVisibility(View.VISIBLE);
        mLLHead.addView(view);
    }
    // prelayoutAdd(上一个包的BSSID,总延时，信道，丢包次数，漫游前Rssi,漫游后Rssi)
    // 上一个BSSID的布局内容的设置
    private void prelayoutAdd(String preBSSID, int interval, int channel, int loss, int preRssi, int nowRssi,String bssidMove,String time) {
        LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_pre_bssid, null);
        // A channel of 0 or less is shown as the channel-lost text instead of CH.n.
        if(channel>0) {
            ((TextView)view.findViewById(R.id.tv_pre_channel)).setText("CH." + channel);
        } else {
            ((TextView)view.findViewById(R.id.tv_pre_channel)).setText(getString(R.string.channel_lost));
        }
        ((TextView)view.findViewById(R.id.tv_time)).setText(time);
        ((TextView)view.findViewById(R.id.tv_pre_rssi)).setText(preRssi + "dBm");
        ((TextView)view.findViewById(R.id.tv_pre_bssid)).setText(preBSSID);


        // The current counter labels this roam, so the first call shows 1; the increment below
        // keeps the labels in step with the loop in uiInit.
        String s = String.valueOf(theNumberOfRoaming);
        ((TextView)view.findViewById(R.id.gettime)).setText(getString(R.string.number)+
                s+getString(R.string.roaming_time));
        ((TextView)view.findViewById(R.id.number)).setText(s);
        this.theNumberOfRoaming++;
        mLLHead.addView(view);

    }

    /**
     * Appends two rows for one roam: an interval row, which shows the lost-packet count only when
     * loss is positive, then the row for the access point joined. An offLine value equal to YES
     * shows the R.id.loss marker in both branches; null leaves the marker as inflated.
     */
    private void nowlayoutAdd(String nowBSSID, int interval, int channel, int loss, int preRssi, int nowRssi,String bssidMove) {
        if(loss > 0) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_manyou_result_interval, null);
            if(bssidMove!=null) {
                if(bssidMove.equals("YES")) {
                    TextView gintTime = (TextView) view.findViewById(R.id.loss);
                    gintTime.setVisibility(View.VISIBLE);
                }
            }
            ((TextView) view.findViewById(R.id.tv_roam_loss)).setText(getString(R.string.packet_loss)+loss);

            ((TextView) view.findViewById(R.id.tv_roam_interval)).setText(getString(R.string.time_consume1)+ interval + "ms");
            mLLHead.addView(view);
        } else {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_manyou_result_interval, null);
            TextView lossText = (TextView) view.findViewById(R.id.tv_roam_loss);
            lossText.setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.tv_roam_interval)).setText(getString(R.string.time_consume1)+interval + "ms");
            if(bssidMove!=null) {
                if(bssidMove.equals("YES")) {
                    TextView gintTime = (TextView) view.findViewById(R.id.loss);
                    gintTime.setVisibility(View.VISIBLE);
                }
            }
            mLLHead.addView(view);
        }

        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_now_bssid, null);
        ((TextView)view.findViewById(R.id.tv_now_bssid)).setText(nowBSSID);
        if(channel>0) {
            ((TextView) view.findViewById(R.id.tv_now_channel)).setText("CH." + channel);
        }else{
            ((TextView) view.findViewById(R.id.tv_now_channel)).setText(getString(R.string.channel_lost));
        }
        ((TextView)view.findViewById(R.id.tv_now_rssi)).setText(nowRssi + "dBm");
        mLLHead.addView(view);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manyou_share, menu);

        return true;
    }

    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home closes the screen and share draws mLLHead to an image; both cases still reach
            // the superclass below.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                share();
                break;

        }


        return super.onOptionsItemSelected(item);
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
    
    /**
     * Builds wifim/my_data/manyou@<check time>.txt under external storage, with colons in the
     * check time turned into hyphens, so 12:05:09 becomes 12-05-09. With no record, the name part
     * is empty.
     */
    private String getResultFilePath() {
		String name = "";
		if (mci != null) {
			name = mci.getCheckTime().replaceAll(":", "-");
		}
		Log.e("QQ", name);
		String path = Environment.getExternalStorageDirectory() + "/wifim";
		String dataPath = path + "/my_data";
		String resPath = dataPath + "/manyou@" + name + ".txt";
		return resPath;
	}
    
	/**
	 * mLLHead is null only when uiInit never ran, so a missing record shows a message instead of
	 * attempting a drawing.
	 */
	private void share() {
		if (mLLHead == null) {
			Snackbar.make(findViewById(android.R.id.content), getString(R.string.nothing_to_share),
					Snackbar.LENGTH_SHORT).show();
			return;
		}
		share_pic();
	}
    
	private void share_pic() {
		Bitmap shareBitmap = getBitmapByView(this.getApplicationContext());
		if (shareBitmap != null) {
			// The name is the roam tool title, an underscore and the current time formatted by
			// mSs.
			String name = this.getString(R.string.tool_roam) + "_"
					+ mSs.format(new Date());
			ShareUtil.picSaveAndShare(this, this.mLLHead, shareBitmap, name);
		} else {
			Snackbar.make(this.mLLHead, getString(R.string.nothing_to_share),
					Snackbar.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Draws mLLHead at its current laid-out size. RGB_565 has no alpha, so the white fill gives an
	 * opaque background before the view paints over it. Bitmap.createBitmap throws when the width
	 * or height is 0, as it is before the layout pass.
	 */
	private Bitmap getBitmapByView(Context context) {
	    int height = mLLHead.getHeight();
	    int width = mLLHead.getWidth();
	     
	    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bmp);
	    canvas.drawColor(context.getResources().getColor(R.color.white)); /** 背景色 */
	    mLLHead.draw(canvas);
	    return bmp;
	}
	 
	/**
	 * Hides the summary block and the button row; mLLDetail is left as it is.
	 */
	public void onSwitchClick(View v) {
		this.mLLSummary.setVisibility(View.GONE);
		this.mLLButtons.setVisibility(View.GONE);
	}
}
