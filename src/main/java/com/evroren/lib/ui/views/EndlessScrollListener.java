/*
 * A scroll listener that calls onAboutToBeEmpty once each time the last item comes into view, and
 * rearms only after the list is scrolled away from its end.
 */
package com.evroren.lib.ui.views;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * Starts true, so nothing fires until the list is first seen away from its end.
     */
    private boolean loading = true;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        //required by interface, nothing useful to do here
    }

    @Override
    public void onScroll(final AbsListView absListView, final int first, final int count, final int total) {
        if (first + count == total  && !loading && (total > 0)) {
            onAboutToBeEmpty();
            loading = true;
        } else if (first + count != total) {
            loading = false;
        }
    }

    public abstract void onAboutToBeEmpty();

}
