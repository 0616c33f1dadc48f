package com.evroren.lib.ui;

import android.app.Fragment;

/**
 * Implemented by the main screen: the menus ask it to show another fragment or another feed in its centre.
 */
public interface ContentChanger {

    void changeContentFragment(Fragment fragment, int feedType);

    void changeContentData(int scrollFeedType);
}
