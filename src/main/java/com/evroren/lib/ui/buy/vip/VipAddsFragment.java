/*
 * Shows one VIP promotion page made of an image, a title and a subtitle, chosen by an integer page
 * id. newInstance stores the id in the fragment's arguments, onCreate reads it back into
 * currentPage, and onCreateView fills the inflated layout from it. The id therefore has to be
 * supplied through newInstance before the fragment is created.
 */
package com.evroren.lib.ui.buy.vip;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.ui.R;

public class VipAddsFragment extends Fragment {
	private static final String VIP_FRAGMENT_PAGE = "vip_Fragment_page";
	/**
	 * Page ids passed to newInstance; the id, not the page's place in the pager, decides which
	 * image and texts appear.
	 */
	public static final int VIP_SWIPE_FREE = 0;
	public static final int VIP_POPUP_STAND_OUT = 1;
	public static final int VIP_POPUP_24 = 2;
	public static final int VIP_POPUP_ADS = 3;
	public static final int VIP_POPUP_UNDO = 4;
	public static final int VIP_SWIPE_LIMIT = 5;
	public static final int VIP_SWIPE_SHALOMS = 6;
	/**
	 * Stays VIP_SWIPE_FREE when the fragment has no arguments.
	 */
	private int currentPage = 0;

	public static VipAddsFragment newInstance(int page) {
		VipAddsFragment vipAddsFragment = new VipAddsFragment();

		// Keeping the id in the arguments bundle rather than only in a field lets it come back
		// when the platform recreates the fragment, since arguments are kept across recreation.
		Bundle args = new Bundle(1);
		args.putInt(VIP_FRAGMENT_PAGE, page);
		vipAddsFragment.setArguments(args);

		return vipAddsFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get parameters
		Bundle args = getArguments();
		if (args != null) {
			// A missing key also yields 0, so the page falls back to VIP_SWIPE_FREE.
			currentPage = args.getInt(VIP_FRAGMENT_PAGE, 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_vip, container, false);

		ImageView mainImageView = (ImageView) mainView.findViewById(R.id.ivMainImage);
		TextView tvTitle = (TextView) mainView.findViewById(R.id.tvTitle);
		TextView tvSubtitle = (TextView) mainView.findViewById(R.id.tvSubtitle);

		// Each id has its own drawable and string pair, and the numbers do not line up:
		// VIP_SWIPE_FREE (0) uses ic_vip_logo_7 with the VIP7 strings, while VIP_POPUP_STAND_OUT
		// (1) uses logo 1 with the VIP1 strings. An id outside 0 to 6 matches no case and leaves
		// the layout's own contents.
		switch (currentPage) {
			case VIP_SWIPE_FREE: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_7);
				tvTitle.setText(R.string.VIP7Title);
				tvSubtitle.setText(R.string.VIP7Detail);
				break;
			}

			case VIP_POPUP_STAND_OUT: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_1);
				tvTitle.setText(R.string.VIP1Title);
				tvSubtitle.setText(R.string.VIP1Detail);
				break;
			}

			case VIP_POPUP_24: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_2);
				tvTitle.setText(R.string.VIP2Title);
				tvSubtitle.setText(R.string.VIP2Detail);
				break;
			}

			case VIP_POPUP_ADS: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_3);
				tvTitle.setText(R.string.VIP3Title);
				tvSubtitle.setText(R.string.VIP3Detail);
				break;
			}

			case VIP_POPUP_UNDO: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_4);
				tvTitle.setText(R.string.VIP4Title);
				tvSubtitle.setText(R.string.VIP4Detail);
				break;
			}

			case VIP_SWIPE_LIMIT: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_5);
				tvTitle.setText(R.string.VIP5Title);
				tvSubtitle.setText(R.string.VIP5Detail);
				break;
			}

			case VIP_SWIPE_SHALOMS: {
				mainImageView.setImageResource(R.drawable.ic_vip_logo_6);
				tvTitle.setText(R.string.VIP6Title);
				tvSubtitle.setText(R.string.VIP6Detail);
				break;
			}
		}

		return mainView;
	}
}
