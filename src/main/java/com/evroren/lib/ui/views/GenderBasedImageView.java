/*
 * Shows the woman body-type drawable when the current user's gender equals "female" ignoring case,
 * and the man drawable for any other value. The choice is made once, at construction.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evroren.lib.manager.SettingManager;
import com.velrotor.ui.R;

public class GenderBasedImageView extends ImageView {
	public GenderBasedImageView(Context context) {
		super(context);
		init();
	}

	public GenderBasedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GenderBasedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		boolean isFemale = SettingManager.getInstance().getCurrentUser().getGender().equalsIgnoreCase("female");
        setImageResource(isFemale ? R.drawable.ic_profile_bodytype_woman : R.drawable.ic_profile_bodytype_man);
	}

}
