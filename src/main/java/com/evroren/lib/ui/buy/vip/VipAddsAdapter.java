/*
 * Supplies a pager with one VipAddsFragment per VIP page id, with the list of ids chosen once at
 * construction from the current user. getItem turns a pager position into an id from that list and
 * getCount reports its length, so both rely on the constructor having run first.
 */
package com.evroren.lib.ui.buy.vip;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evroren.lib.model.user.CurrentUser;

public class VipAddsAdapter extends FragmentPagerAdapter {
	/**
	 * Static, so every adapter instance shares one array and the most recent construction decides
	 * the pages for all of them.
	 */
	private static int[] VIP_POPUPS;

	public VipAddsAdapter(FragmentManager fm, CurrentUser currentUser) {
		super(fm);

		// When getCan_be_invisible() is above zero, VIP_POPUP_24 is left out, giving six pages
		// instead of seven.
		if (currentUser.getCan_be_invisible() > 0) {
			VIP_POPUPS = new int[] {
					VipAddsFragment.VIP_SWIPE_FREE, VipAddsFragment.VIP_POPUP_STAND_OUT, VipAddsFragment.VIP_POPUP_ADS,
					VipAddsFragment.VIP_POPUP_UNDO, VipAddsFragment.VIP_SWIPE_LIMIT,
					VipAddsFragment.VIP_SWIPE_SHALOMS
			};
		} else {
			VIP_POPUPS = new int[] {
					VipAddsFragment.VIP_SWIPE_FREE, VipAddsFragment.VIP_POPUP_STAND_OUT, VipAddsFragment.VIP_POPUP_24,
					VipAddsFragment.VIP_POPUP_ADS, VipAddsFragment.VIP_POPUP_UNDO,
					VipAddsFragment.VIP_SWIPE_LIMIT, VipAddsFragment.VIP_SWIPE_SHALOMS
			};
		}
	}

	@Override
	public Fragment getItem(int position) {
		return VipAddsFragment.newInstance(VIP_POPUPS[position]);
	}

	@Override
	public int getCount() {
		return VIP_POPUPS.length;
	}
}
