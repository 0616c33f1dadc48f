/*
 * Shows the screen for a new match: a message naming the matched user and two pictures, one of the
 * current user and one of the match. The match arrives as a JSON string extra, which is parsed in
 * onCreate before the views are filled. onStart either loads the pictures straight from that data
 * or, when the execute_request extra is true, requests the user's details and fills the text and
 * pictures from the reply. Buttons lead back to the home screen, into a chat with the match, or to
 * the match's profile, and each one finishes this screen.
 */
package com.evroren.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.font.TypefaceCache;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.UserInfoRequest;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class MatchActivity extends BaseActivity {

	private ImageView crushImageView;
	private ImageView userImageView;
	/**
	 * Parsed from the intent extra and may be null. Every step that reads it is skipped when it is
	 * null, except the send-message button.
	 */
	private MatchUser matchUser;
	private UserInfoRequestListener mListener;
	/**
	 * When true, onStart asks the server for the match's details instead of using the picture URL
	 * and gender carried in the intent.
	 */
	private boolean executeRequest;
	private JTextView crushedTextView;

	/**
	 * Does nothing when ctx is null or there is no connection. NEW_TASK lets a non-Activity
	 * context start this screen. matchUser may be null and is still put in the intent.
	 */
	public static void openScreen(@Nullable Context ctx, @Nullable MatchUser matchUser,
								  boolean executeRequest, boolean isShalomMatch) {
		if (ctx != null && AppConnection.hasConnection(false)) {
			Intent intent = new Intent(ctx, MatchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			// The match object goes through the intent as a JSON string, and getBundleExtra parses
			// it back with the same Gson wrapper.
			intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
			intent.putExtra("execute_request", executeRequest);
			intent.putExtra("lovers_from_shalom_btn", isShalomMatch);
			ctx.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mazel_tov);

		// Must run before setupItems, because setupItems reads matchUser to build the message
		// text.
		getBundleExtra();
		setupItems();


		FrameLayout backToScrollButton = (FrameLayout) findViewById(R.id.activity_mazeltov_back_to_scroll_button);
		backToScrollButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//go to home screen
				Intent intent = new Intent(MatchActivity.this, MainVelroTorActivity.class);
				// CLEAR_TOP reuses an existing MainVelroTorActivity in the task and drops the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MatchActivity.this.startActivity(intent);
				MatchActivity.this.finish();
			}
		});

		FrameLayout sendMessageBtn = (FrameLayout) findViewById(R.id.activity_mazeltov_send_message_button);
		sendMessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores the match as the current crush so that code reading SettingManager sees
				// this user once the chat opens.
				SettingManager.getInstance().setCurrentCrushUser(matchUser);

				ChatScreen.openScreen(MatchActivity.this, matchUser, false);
				finish();
			}
		});

		userImageView = (ImageView) findViewById(R.id.activity_mazeltov_crushes_you_imageview);
		crushImageView = (ImageView) findViewById(R.id.activity_mazeltov_crushes_crush_imageview);

		// Must come after crushImageView is looked up on the line above, or the listener would be
		// set on a null view.
		goUserProfile();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, not only the first, so with executeRequest true a new request is
		// sent each time the screen comes back to the foreground.
		fetchMatchData();
	}

	private void getBundleExtra() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			String matchUserJson = extras.getString("EXTRA_MATCH_USER");
			this.matchUser = AppGson.getInstance().getGson().fromJson(matchUserJson, MatchUser.class);
			// Defaults to false when the extra is absent.
			executeRequest = extras.getBoolean("execute_request", false);
		}
	}

	private void setupItems() {
		mListener = new UserInfoRequestListener();

		JTextView mazelTovTextView = (JTextView) findViewById(R.id.mazel_tov_textview);
		mazelTovTextView.setTypeface(TypefaceCache.get(getAssets(), "ImpregnablePU.ttf"));

		crushedTextView = (JTextView) findViewById(R.id.activity_mazeltov_crushed_textview);
		if (matchUser != null) {

			// The shalom flag picks the ShalomMazelTov format string and otherwise MatchMessage.
			// Both get the display name as their argument. With a null matchUser the text keeps
			// its layout default.
			boolean isShalomMatch = getIntent().getBooleanExtra("lovers_from_shalom_btn",false);
			if(isShalomMatch){
				String message = String.format(getResources().
                        getString(R.string.ShalomMazelTov), matchUser.getUserDisplayName());
				crushedTextView.setText(message);

			}else {

				String message = String.format(getResources().
						getString(R.string.MatchMessage), matchUser.getUserDisplayName());
				crushedTextView.setText(message);
			}




		}
	}

	private void goUserProfile() {
		crushImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (matchUser != null) {
					Intent i = new Intent(MatchActivity.this, SwipeUserInfo.class);
					i.putExtra("user_id", matchUser.getUserId());
					//here special animation
					startActivity(i);

					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					// Finishing here means Back from the profile does not return to this screen.
					finish();
				}
			}
		});
	}

	private void fetchMatchData() {

		if (matchUser != null) {
			if (executeRequest) {
				// Drops cached UserResponse data so the reply reflects the server's current
				// values.
				getSpiceManager().removeDataFromCache(UserResponse.class);
				getSpiceManager().execute(new UserInfoRequest(matchUser.getUserId(), this), mListener);
			} else {
				loadImages(matchUser.getUserProfilePicUrl(), matchUser.getGender());
			}

		}
	}

	private void loadImages(String crushImage, String gender) {
		// The current user's picture goes to userImageView and the match's picture to
		// crushImageView. Each URL is passed with its gender to loadImageWithGender.
		CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();
		AppLoadImage.getInstance().loadImageWithGender(currentUser.getProfile_pic_url(), currentUser.getGender(), userImageView, true);
		AppLoadImage.getInstance().loadImageWithGender(crushImage, gender, crushImageView, true);
	}

	class UserInfoRequestListener implements RequestListener<UserResponse> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Failures are only logged, and only while the screen is still open.
			if (!isFinishing()) {
				spiceException.printStackTrace();
			}
		}

		@Override
		public void onRequestSuccess(UserResponse response) {

			// The reply is used only if the screen is not finishing and the status equals "OK"
			// ignoring case. It then updates matchUser's name, so a later chat gets the fresh
			// name, and rebuilds the text with MatchMessage whatever the shalom flag was.
			if (!isFinishing() && response != null && response.getStatus().equalsIgnoreCase("OK")) {

				String displayName = response.getPayload().getDisplayName();
				matchUser.setUserDisplayName(displayName);

				crushedTextView.setText(String.format(getResources().
						getString(R.string.MatchMessage), displayName));


				loadImages(response.getPayload().getProfile_pic_url(), response.getPayload().getGender());

			}


		}


	}
}
