package com.velrotor.ui.components.pager.model;

import android.support.v4.app.Fragment;

/**
 * One page of a pager: its fragment and its title.
 */
public class GeneralTabs {

    private final Fragment fragment;
    private final String title;

    public GeneralTabs(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
