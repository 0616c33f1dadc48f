/*
 * Adapts a list of GeneralTabs to a FragmentPagerAdapter. A position indexes that list for both
 * the fragment and the title, and the page count is the list's size. The list is kept by
 * reference, so its order is the page order.
 */
package com.velrotor.ui.components.pager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velrotor.ui.components.pager.model.GeneralTabs;

import java.util.List;

/**
 * Pages the fragments of a list of GeneralTabs, in list order.
 */
public class GeneralPagerAdapter extends FragmentPagerAdapter {

    private final List<GeneralTabs> items;

    public GeneralPagerAdapter(FragmentManager fm, List<GeneralTabs> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment returned is the instance the tab holds, not a new one.
        return items.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
