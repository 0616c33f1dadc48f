package com.velrotor.ui.components.pager.util;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * A lazily created singleton that keeps every ViewPager page alive by setting the offscreen limit
 * to the page count. The nested holder creates the instance on the first getInstance call.
 */
public class AppViewPagerUtil {

    private static class Loader {
        static volatile AppViewPagerUtil INSTANCE = new AppViewPagerUtil();
    }

    public static AppViewPagerUtil getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Keeps every page of the list alive.
     */
    public void setOffscreenPageLimit(ViewPager viewPager, List<?> items) {
        // A null pager, or a null or empty list, leaves the limit unchanged.
        if (viewPager != null && items != null && !items.isEmpty()) {
            viewPager.setOffscreenPageLimit(items.size());
        }
    }
}
