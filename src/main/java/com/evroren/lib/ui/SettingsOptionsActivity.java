/*
 * A base screen for settings lists, with a title, a row container and a back button. Subclasses
 * supply the title, build the rows through initData and initItemWithData, and may save in
 * saveAllSettings, which runs on each pause. Rows edit user, which points to the same object as
 * SettingsFragment.currentUser. Leaving by either back path queues an update request with that
 * user and finishes at once. A successful reply copies the returned push settings onto
 * SettingsFragment.currentUser.
 */
package com.evroren.lib.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class SettingsOptionsActivity extends BaseActivity {

	/**
	 * Holds the label and switch of one row so initItemWithData can bind them.
	 */
	public static class ReligionHolder {
		public JTextView name;
		public SwitchButton switchButton;
	}

	private AppCompatImageView back;
	protected LinearLayout container;

	protected String[] statuses;
	protected String[] englishStatuses;
	protected CurrentUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		// A reference to the shared object, not a copy, so changes made by subclasses show in
		// SettingsFragment.currentUser at once.
		user = SettingsFragment.currentUser;

		back = (AppCompatImageView) findViewById(R.id.button_back);
		container = (LinearLayout) findViewById(R.id.container);

		JTextView title = (JTextView) findViewById(R.id.options_screen_title);
		// Called before initData, so a subclass's title cannot depend on state set up there.
		title.setText(getTitleText());

		// Runs after container is looked up, because subclasses add their rows to it.
		initData();
		goBack();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the one caused by finish.
		saveAllSettings();
	}

	protected abstract void saveAllSettings();

	protected abstract String getTitleText();

	private void goBack() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


	}

	@Override
	public void onBackPressed() {
		// The whole user object is sent, not only the changed fields. The third constructor
		// argument is passed as false.
		getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(user, SettingsOptionsActivity.this, false),
				new RequestListener<CurrentUserResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {

					}

					@Override
					public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
						// The status is compared case-sensitively with lowercase "ok". Exceptions
						// from the payload are caught so the callback cannot crash. The screen has
						// already finished by now, so that is not checked.
						if (currentUserResponse != null && currentUserResponse.getStatus().equals("ok")) {
							try {
								SettingsFragment.currentUser.setPush_settings(currentUserResponse.getPayload().getPush_settings());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
		// Finishes right after queueing the request without waiting for its result.
		finish();
	}


	protected abstract void initData();

	protected abstract void initItemWithData(ReligionHolder holder, int position);

	protected void addDivider(LinearLayout container) {
		View divider = new View(this);
		// Each divider is full width and 1 pixel high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params);
		divider.setBackgroundResource(R.drawable.filter_list_divider);
		container.addView(divider);
	}
}
