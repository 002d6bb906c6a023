/*
 * Serves a fixed list of fragments to a ViewPager by position and remembers the fragment the pager
 * last made primary.
 */
package com.smart.community.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of MainActivity's tabs. getCurrentFragment is null until the pager shows a page.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;
    private Fragment currentFragment;

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The caller's list is stored as is, not copied, so its size at each call is the page
        // count.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded on every call, so after a swipe it points at the fragment of the newly shown
        // page.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
