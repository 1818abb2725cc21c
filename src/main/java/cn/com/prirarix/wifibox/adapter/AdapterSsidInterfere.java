/*
 * Serves a caller-supplied list of fragments as the pages of a FragmentPagerAdapter and makes the
 * pager rebuild its pages whenever the data set changes.
 */
package cn.com.prirarix.wifibox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.prirarix.wifibox.utils.Log;

import java.util.List;

/**
 * Interference SSID List
 * Navigation Adapters
 */

public class AdapterSsidInterfere extends FragmentPagerAdapter {
    private List<Fragment> mList;
    private String TAG;

    public AdapterSsidInterfere(final FragmentManager fragmentManager, final List<Fragment> list) {
        super(fragmentManager);
        this.TAG = this.getClass().getName();
        this.mList = list;
    }

    /**
     * The page id comes from each fragment's "section_number" argument, so every fragment needs
     * arguments holding that key; FragmentPagerAdapter uses this id to find a fragment it has
     * already added.
     */
    public long getItemId(final int position) {
        final int n = this.mList.get(position).getArguments().getInt("section_number");
        Log.d(this.TAG, "getItemId " + n);
        return n;
    }

    public Fragment getItem(final int position) {
        Log.d(this.TAG, "getItem " + position);
        return this.mList.get(position);
    }

    public int getCount() {
        return this.mList.size();
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE, which tells the pager that every page has moved, so
     * notifyDataSetChanged recreates the pages.
     */
    public int getItemPosition(final Object o) {
        return -2;
    }
}
