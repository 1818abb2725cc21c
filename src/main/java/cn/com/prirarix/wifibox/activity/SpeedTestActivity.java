/*
 * Builds both test fragments once in onCreate and serves them from a list to a
 * FragmentPagerAdapter, which the TabLayout reads for its tabs. Each fragment reports whether it
 * is testing through its own callback interface. This activity passes each report on to a separate
 * CustomViewPager setter.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.common.CustomViewPager;
import cn.com.prirarix.wifibox.fragment.SpeedTestInternalFragment;
import cn.com.prirarix.wifibox.fragment.SpeedTestStandardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed test: the Internet test (SpeedTestStandardFragment) and the internal network test
 * (SpeedTestInternalFragment) on two tabs. While one of them is testing, the pager does not switch
 * to the other. The menu opens the history.
 */
public class SpeedTestActivity extends BaseActivity implements SpeedTestStandardFragment.OnUpdateTestStatus,
        SpeedTestInternalFragment.OnUpdateTestStatusInternal {

    private CustomViewPager mViewPager;
    /**
     * Index 0 must stay the Internet fragment, because getPageTitle gives the external title only
     * to position 0 and the internal title to every other position.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        initActionBar();

        // The adapter's getItem returns these same instances rather than creating new ones.
        mFragmentList.add(SpeedTestStandardFragment.newInstance());
        mFragmentList.add(SpeedTestInternalFragment.newInstance());

        mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.speedtest_external : R.string.speedtest_internal);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Called after setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // page count and titles.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Reports from the Internet fragment go to setTestEx. Reports from the internal fragment go
     * through updateTestStatusInternal to setTextIn.
     */
    @Override
    public void updateTestStatus(boolean testing) {
        mViewPager.setTestEx(testing);
    }

    @Override
    public void updateTestStatusInternal(boolean testing) {
        mViewPager.setTextIn(testing);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the history item is handled here. The up arrow falls through to BaseActivity, which
        // closes the screen.
        if (item.getItemId() == R.id.action_history) {
            startActivity(new Intent(this, SpeedTestHistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
