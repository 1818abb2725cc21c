/*
 * Builds a version history screen by inflating one header view per year and one row per release,
 * and appends each to a single container in the order onCreate calls them. addYearView and
 * addLogView both need mLL to be looked up first. addLogView picks a row style from either the
 * isLast flag or colorIndex. Resume and pause forward to UmengUtils.
 */
package cn.com.prirarix.wifibox.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.utils.UmengUtils;

public class EvolutionActivity extends AppCompatActivity {
    /**
     * Receives every header and row; children appear in the order they are added, so the sequence
     * of add calls in onCreate is the display order.
     */
    private LinearLayout mLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evolution);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must run before any addYearView or addLogView call, since both append to mLL and would
        // throw a NullPointerException on a null field.
        mLL = findViewById(R.id.linearLayout);

        // Each year header is followed by that year's rows, newest first; a new release must be
        // placed between the right header and its neighbours.
        addYearView("2019");
        addLogView("03-03",getString(R.string.log_0303),"v 3.11",0);
        addYearView("2018");
        addLogView("09-13",getString(R.string.log_0913),"v 3.10",1);
        addLogView("01-29",getString(R.string.log_0129),"v 3.9",2);
        addYearView("2017");
        addLogView("12-17",getString(R.string.log_1217),"v 3.8",3);
        addLogView("10-24",getString(R.string.log_1024),"v 3.7",4);

        // Passing true switches this row to the red style with the extra drawable, so its
        // colorIndex of 5 has no effect.
        addLogView("05-25",getString(R.string.log_0525),"v 3.6",5, true);

        addLogView("04-07",getString(R.string.log_0407),"v 3.5",6);
        addLogView("01-25",getString(R.string.log_0125),"v 3.4",7);
        addYearView("2016");
        addLogView("12-09",getString(R.string.log_1209),"v 3.3",8);
        addLogView("11-11",getString(R.string.log_1111),"v 3.2",9);
        addLogView("09-23",getString(R.string.log_0923),"v 3.1",10);
        addLogView("08-29",getString(R.string.log_0829),"v 3.0",11);
        addLogView("08-02",getString(R.string.log_0802),"v 2.4",12);
        addLogView("07-18",getString(R.string.log_0718),"v 2.3",13);
        addLogView("06-24",getString(R.string.log_0624),"v 2.2",14);
        addLogView("06-08",getString(R.string.log_0608),"v 2.1",15);
        addLogView("05-26",getString(R.string.log_0526),"v 2.0",16);
        // The last header uses a string resource instead of a year, still wrapped by the
        // evolution_year format in addYearView.
        addYearView(getString(R.string.ancient));
        addLogView("00-00",getString(R.string.log_0000),"v 1.*",17);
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
    protected void onResume() {
        super.onResume();
        // Paired with the UmengUtils.onPause call below so each visible period is reported.
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    private void addYearView(String year) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with a null parent, so layout_ attributes on the layout's root are dropped and
        // mLL.addView applies default layout params instead.
        View view = inflater.inflate(R.layout.custom_view_evolution_year, null);
        TextView tvYear = view.findViewById(R.id.tv_ev_year);
        // The year goes in as a format argument to the evolution_year string, so "2019" is
        // substituted into that template.
        tvYear.setText(getString(R.string.evolution_year, year));
        mLL.addView(view);
    }

    /**
     * @param colorIndex 0, 1 and 2 get a green highlight style, any other value the plain style
     */
    private void addLogView(String date, String content, String versionCode, int colorIndex) {
        addLogView(date, content, versionCode, colorIndex, false);
    }

    private void addLogView(String date, String content, String versionCode, int colorIndex, boolean isLast) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.custom_view_evolution, null);
        TextView tvDate = view.findViewById(R.id.textView_date);
        ImageView ivClock = view.findViewById(R.id.imageView_clock);
        LinearLayout linLayout = view.findViewById(R.id.linearLayout_date);
        TextView tvVersion = view.findViewById(R.id.textView_version);
        TextView tvLog = view.findViewById(R.id.textView_log);

        tvDate.setText(date);
        tvVersion.setText(versionCode);
        tvLog.setText(content);
        // isLast takes priority: when true, colorIndex is ignored and the row gets the red
        // background, white clock, white date and red version text.
        if(isLast){
            linLayout.setBackgroundResource(R.drawable.custom_corner_one_side_app_red);
            ivClock.setImageResource(R.drawable.icon_history_white_small);
            tvDate.setTextColor(getResources().getColor(R.color.white));
            tvVersion.setTextColor(getResources().getColor(R.color.appRed));
            Drawable drawable = getResources().getDrawable(R.drawable.bg_his_birthday);
            // setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
            // its minimum width and height; it then sits to the right of the log text.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvLog.setCompoundDrawables(null,null,drawable,null);
        }else{
            // Indices 0 to 2 each get their own background and version colour with a white clock
            // and date; colorIndex 1, for example, picks the green_half background and color two.
            switch (colorIndex){
                case 0:
                    linLayout.setBackgroundResource(R.drawable.custom_corner_one_side_app_green);
                    ivClock.setImageResource(R.drawable.icon_history_white_small);
                    tvDate.setTextColor(getResources().getColor(R.color.white));
                    tvVersion.setTextColor(getResources().getColor(R.color.one));
                    break;
                case 1:
                    linLayout.setBackgroundResource(R.drawable.custom_corner_one_side_app_green_half);
                    ivClock.setImageResource(R.drawable.icon_history_white_small);
                    tvDate.setTextColor(getResources().getColor(R.color.white));
                    tvVersion.setTextColor(getResources().getColor(R.color.two));
                    break;
                case 2:
                    linLayout.setBackgroundResource(R.drawable.custom_corner_one_side_app_green_qual);
                    ivClock.setImageResource(R.drawable.icon_history_white_small);
                    tvDate.setTextColor(getResources().getColor(R.color.white));
                    tvVersion.setTextColor(getResources().getColor(R.color.three));
                    break;
                // Every other index, including each row from 3 onward in onCreate, uses the plain
                // background, the clock icon and grey text.
                default:
                    linLayout.setBackgroundResource(R.drawable.custom_corner_one_side);
                    ivClock.setImageResource(R.drawable.clock);
                    tvDate.setTextColor(getResources().getColor(R.color.DarkGray));
                    tvVersion.setTextColor(getResources().getColor(R.color.Grayb8));
                    break;

            }
        }
        mLL.addView(view);
    }
}
