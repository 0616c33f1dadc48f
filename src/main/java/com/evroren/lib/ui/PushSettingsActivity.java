/*
 * Lists push notification options, one switch row per string in items_push_notification_options.
 * Each row is bound by index to a key in PushSettings.PUSH_SETTINGS_KEYS. Flipping a switch
 * changes only the in-memory push settings of the shared user object. The base class sends that
 * object to the server when the screen is left by Back.
 */
package com.evroren.lib.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.evroren.lib.model.user.PushSettings;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Used for PushSettings
 */

public class PushSettingsActivity extends SettingsOptionsActivity {



	@Override
	protected String getTitleText() {
		return getString(R.string.PushNotifications);
	}

	@Override
	protected void initItemWithData(ReligionHolder holder, int position) {
		// The row position indexes PUSH_SETTINGS_KEYS, so that array must hold at least as many
		// entries as the strings array, in the same order. Keys other than "paid" and
		// "swipe_limit" leave the switch unbound.
		String key = PushSettings.PUSH_SETTINGS_KEYS[position];
		switch (key) {
			case "paid":
				// The initial state is set before the listener is attached, so setting it does not
				// write back into the settings.
				holder.switchButton.setCheckedImmediately(user.getPush_settings().isPaidOn());
				holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						user.getPush_settings().switchPaid(isChecked);

					}
				});
				break;

			case "swipe_limit":
				holder.switchButton.setCheckedImmediately(user.getPush_settings().isSwipeLimitOn());
				holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						user.getPush_settings().switchLimit(isChecked);

					}
				});
				break;
		}

	}

	@Override
	protected void initData() {
		statuses = getResources().getStringArray(R.array.items_push_notification_options);
		englishStatuses = AppUtils.getInstance().getEnglishFor(this, R.array.religions);


		if (statuses != null && statuses.length > 0) {
			for (int i = 0; i < statuses.length; i++) {
				View v = LayoutInflater.from(this).inflate(R.layout.filter_row, container, false);
				ReligionHolder holder = new ReligionHolder();

				holder.name = (JTextView) v.findViewById(R.id.religion_name);
				holder.name.setText(statuses[i]);

				holder.switchButton = (SwitchButton) v.findViewById(R.id.switch_religion);
				holder.switchButton.setBackColorRes(R.drawable.switch_button_selector);

				// The thumb color list has a single entry, white, for the pressed state.
				ColorStateList list = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}
						, new int[]{Color.WHITE});
				holder.switchButton.setThumbColor(list);


				initItemWithData(holder, i);
				container.addView(v);
				// A divider follows every row, the last one included.
				addDivider(container);
			}
		}

	}

	@Override
	protected void saveAllSettings() {

	}

}
