/*
 * Collects a feedback message, an optional contact entry and a one-to-five star rating, then posts
 * them through FeedbackAsyTask and closes the screen when that task reports success. OnStarClick
 * keeps mRate and the star images in step. OnSubmit reads mRate, the two text fields, the device
 * MAC from WifiAdmin and the stored user name into one parameter map. Submission is blocked with a
 * Snackbar while the content field is empty. Touches that reach the activity hide the soft
 * keyboard.
 */
package cn.com.prirarix.wifibox.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.ClassPathResource;
import cn.com.prirarix.wifibox.common.WifiAdmin;
import cn.com.prirarix.wifibox.datakeep.OldUserNameData;
import cn.com.prirarix.wifibox.utils.UmengUtils;
import cn.com.prirarix.wifibox.version.asytask.FeedbackAsyTask;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity_bak extends AppCompatActivity {
    private final String TAG = "QQ";
    /**
     * Starts at 5, so a submission with no star tapped reports the top rating; only OnStarClick
     * changes it, always to a value from 1 to 5.
     */
    private int mRate = 5;
    private EditText etContent, etPhone;
    private TextView mTVRate;
    private ImageView mIVStar1, mIVStar2, mIVStar3, mIVStar4, mIVStar5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etContent = findViewById(R.id.et_content);
        etPhone = findViewById(R.id.et_phone);
        mTVRate = this.findViewById(R.id.textView_rate_bb);
        mIVStar1 = this.findViewById(R.id.imageView_star_1);
        mIVStar2 = this.findViewById(R.id.imageView_star_2);
        mIVStar3 = this.findViewById(R.id.imageView_star_3);
        mIVStar4 = this.findViewById(R.id.imageView_star_4);
        mIVStar5 = this.findViewById(R.id.imageView_star_5);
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
     * An empty field yields "", which TextUtils.isEmpty treats as empty.
     */
    private String getEtString(EditText et) {
        return et.getText().toString();
    }
    public void OnSubmit(View view) {
        // Only the content field is required; an empty phone field is still sent, as an empty
        // contactWay.
        if (TextUtils.isEmpty(getEtString(etContent))) {
            Snackbar.make(getWindow().getDecorView(), getString(R.string.feedback1), Snackbar.LENGTH_LONG).show();
        } else {
            Map<String, String> parmas = new HashMap<>();
            WifiAdmin wifiAdmin = new WifiAdmin(FeedbackActivity_bak.this);
            // The MAC from WifiAdmin is converted by ClassPathResource.phone2web before being sent
            // as sta_mac.
            final String finalS = ClassPathResource.phone2web(wifiAdmin.getMacAddress());
            parmas.put("sta_mac", finalS);
            parmas.put("content", getEtString(etContent));
            // The server score is twice the star count: three stars gives mRate 3 and the string
            // "6", and the untouched default sends "10".
            parmas.put("score", mRate * 2 + "");
            OldUserNameData oldUserNameData = new OldUserNameData().readUserName(FeedbackActivity_bak.this);
            // A missing or empty stored user name is sent as an empty name rather than leaving the
            // key out.
            if (!TextUtils.isEmpty(oldUserNameData.getUsername())) {
                parmas.put("name", oldUserNameData.getUsername());
            } else {
                parmas.put("name", "");
            }
            parmas.put("contactWay", getEtString(etPhone));
            System.out.println();
            // Anonymous subclass so the task can close this activity once it reports success.
            FeedbackAsyTask feedbackAsyTask = new FeedbackAsyTask(FeedbackActivity_bak.this) {

                @Override
                protected void dealSuccess() {
                    FeedbackActivity_bak.this.finish();
                }
            };
            feedbackAsyTask.execute(parmas);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    /**
     * Updates the star images, the rating text and the rating for the clicked star.
     */
    public void OnStarClick(View v) {
        // Identity comparison with the five star views; a view that matches none leaves the
        // images, text and mRate unchanged. Each branch fills the stars up to the clicked one with
        // that level's drawable and empties the rest, so star 3 shows three rate_3 images and two
        // empty ones.
        if (v == mIVStar1) {
            mIVStar1.setImageResource(R.drawable.rate_1);
            mIVStar2.setImageResource(R.drawable.rate_empty);
            mIVStar3.setImageResource(R.drawable.rate_empty);
            mIVStar4.setImageResource(R.drawable.rate_empty);
            mIVStar5.setImageResource(R.drawable.rate_empty);
            mTVRate.setText(R.string.rate_bb_terrible);
            mTVRate.setTextColor(getResources().getColor(R.color.rate_1));
            mRate = 1;
        } else if (v == mIVStar2) {
            mIVStar1.setImageResource(R.drawable.rate_2);
            mIVStar2.setImageResource(R.drawable.rate_2);
            mIVStar3.setImageResource(R.drawable.rate_empty);
            mIVStar4.setImageResource(R.drawable.rate_empty);
            mIVStar5.setImageResource(R.drawable.rate_empty);
            mTVRate.setText(R.string.rate_bb_bad);
            mTVRate.setTextColor(getResources().getColor(R.color.rate_2));
            mRate = 2;
        } else if (v == mIVStar3) {
            mIVStar1.setImageResource(R.drawable.rate_3);
            mIVStar2.setImageResource(R.drawable.rate_3);
            mIVStar3.setImageResource(R.drawable.rate_3);
            mIVStar4.setImageResource(R.drawable.rate_empty);
            mIVStar5.setImageResource(R.drawable.rate_empty);
            mTVRate.setText(R.string.rate_bb_average);
            mTVRate.setTextColor(getResources().getColor(R.color.rate_3));
            mRate = 3;
        } else if (v == mIVStar4) {
            mIVStar1.setImageResource(R.drawable.rate_4);
            mIVStar2.setImageResource(R.drawable.rate_4);
            mIVStar3.setImageResource(R.drawable.rate_4);
            mIVStar4.setImageResource(R.drawable.rate_4);
            mIVStar5.setImageResource(R.drawable.rate_empty);
            mTVRate.setText(R.string.rate_bb_ok);
            mTVRate.setTextColor(getResources().getColor(R.color.rate_4));
            mRate = 4;
        } else if (v == mIVStar5) {
            mIVStar1.setImageResource(R.drawable.rate_5);
            mIVStar2.setImageResource(R.drawable.rate_5);
            mIVStar3.setImageResource(R.drawable.rate_5);
            mIVStar4.setImageResource(R.drawable.rate_5);
            mIVStar5.setImageResource(R.drawable.rate_5);
            mTVRate.setText(R.string.rate_bb_good);
            mTVRate.setTextColor(getResources().getColor(R.color.rate_5));
            mRate = 5;
        }
    }

}
