/*
 * Shows a compose screen for sending a first message to one user, and posts that message through
 * the spice manager as a UseShalomPostRequest. The user is identified by intent extras. onCreate
 * reads the extras, binds the views, fills the title, loads the picture, wires the click handlers
 * and opens the soft keyboard. The send button posts non-empty text when
 * hasInternetConnection(false) passes. SendMessageListener then reports the result in a dialog
 * whose OK button closes the screen, and a success also sets the static sentShalomSucc flag. The
 * age in the title comes from SwipeFragmentProper.currentDisplayFeedUser or from
 * LoversList.lovers, depending on LoversList.isVisible.
 */
package com.evroren.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UseShalomSimpleResponse;
import com.evroren.lib.net.UseShalomPostRequest;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class UseShalomChat extends BaseActivity {


	private EditText editText;
	private String userDisplayName;
	private ImageView userPicture;
	private String userUrlPic;
	private String userGender;
	protected String matchedAgo;
	protected String matchedAgoUnit;
	private String userId;
	private String matchId;

	private JTextView headerText;
	private JTextView bottomInfo;

	/**
	 * Set to true on a successful send. Because it is static, it outlives this activity instance
	 * and can be read anywhere in the app.
	 */
	public static boolean sentShalomSucc;

	/**
	 * The feed user whose id matches userId, found in loadUserCrushImage. It stays null when the
	 * feed list is null or has no match, and initInfoMessages reads it to add an age.
	 */
	private CurrentUser user = null;

	private SendMessageListener messageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_use_shalom_chat);

		// Order matters here. getBundleExtra fills the fields the later calls read, and setupItems
		// binds editText, userPicture, headerText and bottomInfo before the click handlers, the
		// keyboard call and the layout listener use them.
		getBundleExtra();
		setupItems();
		setupTitle();
		loadUserCrushImage();
		goToUserProfile();
		backButton();
		sendButton();

		KeyboardUtils.showSoftKeyboard(this,
				editText);
		isKeyboardOn();

	}

	private void getBundleExtra() {
		// The launching intent must carry an extras bundle. Any key that is absent leaves its
		// field null.
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("user_id");
		matchId = extras.getString("match_id");
		userDisplayName = extras.getString("user_first_name");
		userUrlPic = extras.getString("user_profile_pic_url");
		userGender = extras.getString("user_gender");
		matchedAgo = extras.getString("matched_ago");
		matchedAgoUnit = extras.getString("matched_ago_unit");
	}

	private void setupItems() {
		editText = (EditText) findViewById(R.id.text_chat_text);
		userPicture = (ImageView) findViewById(R.id.user_picture);
		headerText = (JTextView) findViewById(R.id.chat_header_text);
		bottomInfo = (JTextView) findViewById(R.id.chat_bottom_text);
		
		// A single listener instance serves every send made from this screen.
		messageListener = new SendMessageListener();
	}



	private void loadUserCrushImage() {
		if (PersistentData.getCurrentFeedUsers() != null) {
			// Linear search of the cached feed users by id, where the first match wins. The
			// picture below is loaded whether or not a match is found, using the URL and gender
			// from the extras.
			for (int i = 0; i < PersistentData.getCurrentFeedUsers().size(); i++) {
				if (PersistentData.getCurrentFeedUsers().get(i).get_id().equals(userId)) {
					user = PersistentData.getCurrentFeedUsers().get(i);
					break;
				}	
			}
		}
		AppLoadImage.getInstance()
				.loadImageWithGender(userUrlPic, userGender, userPicture, true);
	}


	private void setupTitle()
	{
		JTextView userName = (JTextView) findViewById(R.id.text_chat_title);
		userName.setText(userDisplayName);
		// Outside the lovers list, the age comes from the card currently shown in the swipe
		// fragment, and only when its birthday is non-empty. That card is not checked against
		// userId. In every other case the bare name from the line above stays.
		if (!LoversList.isVisible) {
			if (SwipeFragmentProper.currentDisplayFeedUser != null)
			if (SwipeFragmentProper.currentDisplayFeedUser.getBirthday() != null
					&& !SwipeFragmentProper.currentDisplayFeedUser
							.getBirthday().equals("")) {
				userName.setText(userDisplayName
						+ ", "
						+ AppUtils
								.getInstance()
								.parseAge(
										SwipeFragmentProper.currentDisplayFeedUser
												.getBirthday()));		
				}
		}else {
			// If lovers is null, the title keeps the bare name set above.
			if (LoversList.lovers != null) {
				FeedUser user = null;
				for (int i = 0; i < LoversList.lovers.size(); i++) {
					if (LoversList.lovers.get(i).getObjectId().equals(userId)) {
						user = LoversList.lovers.get(i);
						break;
					}
				}	
				// user is null here when no lover has this userId.
				if (user != null) {
					userName.setText(userDisplayName
							+ ", "
							+ AppUtils.getInstance().parseAge(
									user.getBirthday()));
				}else {
					userName.setText(userDisplayName);
				}
			}
		}
	}
	private void initInfoMessages() {
        // MessageAlready receives the display name as its format argument.
        String bottomLine = String.format(getString(R.string.MessageAlready), userDisplayName);

        String headerLine;
        // With a name, the header is the name plus an age when a feed user was found. The else
        // branch runs only when the name is null or empty, so displayName always ends up "" there.
        if (!TextUtils.isEmpty(userDisplayName)) {
            headerLine = userDisplayName;
            if (user != null) headerLine += ", " + AppUtils.getInstance().parseAge(user.getBirthday());
        }
        else {
            String matched = null, unit = null, displayName = null;
            matched = (matchedAgo != null && !TextUtils.isEmpty(matchedAgo)) ? matchedAgo : "";
            unit = (matchedAgoUnit != null && !TextUtils.isEmpty(matchedAgoUnit)) ? matchedAgoUnit : "";
            displayName = (userDisplayName != null && !TextUtils.isEmpty(userDisplayName)) ? userDisplayName : "";
            // Example: matchedAgo "3" and matchedAgoUnit " days " give the unit "days" after
            // trimming, which maps to R.string.Days. These are passed with R.string.Ago as the
            // format arguments of MatchedWith.
            headerLine = String.format(getString(R.string.MatchedWith), displayName, matched, getLocalizedMatchedAgo(unit.trim()), getString(R.string.Ago));
        }
		bottomInfo.setText(bottomLine);
		headerText.setText(headerLine);

	}

    /**
     * Matches case-insensitively, so "Hours" and "hours" both give R.string.Hours. An empty unit
     * or any unit not listed, such as "weeks", gives "".
     */
    private String getLocalizedMatchedAgo(String unit) {
        if (TextUtils.isEmpty(unit)) return "";
        if (unit.equalsIgnoreCase("minute")) { return getString(R.string.Minute); }
        if (unit.equalsIgnoreCase("minutes")) { return getString(R.string.Minutes); }
        if (unit.equalsIgnoreCase("hour")) { return getString(R.string.Hour); }
        if (unit.equalsIgnoreCase("hours")) { return getString(R.string.Hours); }
        if (unit.equalsIgnoreCase("day")) { return getString(R.string.Day); }
        if (unit.equalsIgnoreCase("days")) { return getString(R.string.Days); }
        if (unit.equalsIgnoreCase("month")) { return getString(R.string.Month); }
        if (unit.equalsIgnoreCase("months")) { return getString(R.string.Months); }
        if (unit.equalsIgnoreCase("year")) { return getString(R.string.Year); }
        if (unit.equalsIgnoreCase("years")) { return getString(R.string.Years); }
        return "";
    }

    private void isKeyboardOn() {
		final View activityRootView = findViewById(R.id.chat_container);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The container shrinks when the soft keyboard takes screen space, so this
						// difference grows. For example, a root height of 1920 and a container
						// height of 1200 give 720, which is above the 300-pixel threshold, so the
						// keyboard is treated as shown. The listener stays registered and runs on
						// every layout pass.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// Only bottomInfo is hidden while the keyboard is shown. The header is
						// only ever set visible, in the else branch.
						if (heightDiff > 300) {
							
							// keyboard is on
							bottomInfo.setVisibility(View.GONE);

						} else {
							// keyboard is off
							headerText.setVisibility(View.VISIBLE);
							bottomInfo.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	private void goToUserProfile()
	{
		userPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The profile opens only when hasInternetConnection(false) returns true. Otherwise
				// the tap does nothing here.
				if (hasInternetConnection(false)) {
					Intent intent = new Intent(UseShalomChat.this,
							SwipeUserInfo.class);
					// Only the user id is forwarded, so SwipeUserInfo has to resolve the rest from
					// it.
					intent.putExtra("user_id", userId);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}

		});
	}

	private void backButton() {
		ImageView close = (ImageView) findViewById(R.id.button_back);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay open over the previous
				// screen.
				if (editText != null) {
					KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
				}
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	private void sendButton()
	{
		 Button send = (Button) findViewById(R.id.button_chat_send);
		 send.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View view) {
			    if (hasInternetConnection(false)) {
					// The text is not trimmed. TextUtils.isEmpty checks only for zero length, so
					// whitespace-only text is still sent.
					String text = editText.getText().toString();
						    
					if (!TextUtils.isEmpty(text)) {
						getSpiceManager().execute(new UseShalomPostRequest(userId, "", text, UseShalomChat.this), messageListener);
						// The field is cleared as soon as the request is queued, not when its
						// result arrives.
						editText.setText("");
					}
			    }
			}
		 });
	 }
	
	/**
	 * Receives the outcome of each send request and shows a dialog for it, unless the activity is
	 * already finishing.
	 */
	public class SendMessageListener implements RequestListener<UseShalomSimpleResponse>  {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Skips the dialog once the activity is finishing, because a dialog needs a live
            // window to attach to.
            if (!isFinishing()) {
                e.printStackTrace();

                // The OK button has a null listener, so it only dismisses the dialog and the user
                // stays on this screen.
                new AlertDialog.Builder(UseShalomChat.this)
                        .setTitle(getString(R.string.SendShalomFailedTitle))
                        .setMessage(getString(R.string.SendShalomFailedDescription))
                        .setNeutralButton(R.string.OK, null)
                        .show();
            }
        }

        @Override
        public void onRequestSuccess(UseShalomSimpleResponse response) {
            if (!isFinishing()) {
                // Success requires a non-null response whose status is exactly "ok", compared
                // case-sensitively. Any other status, such as "OK", goes to the error branch.
                if (response != null && "ok".equals(response.getStatus())) {
                    sentShalomSucc = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(UseShalomChat.this);
                    builder.setTitle(getString(R.string.ShalomSentTitle))
                            .setMessage(getString(R.string.ShalomSentDescription))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (editText != null) {
                                        KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
                                    }
                                    onBackPressed();
                                }
                            });

                    final AlertDialog dialog = builder.create();
                    // Both cancel paths are disabled, so the dialog can only be closed with OK,
                    // which hides the keyboard and leaves the screen.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.show();
                } else {
                    // Uses the error text from the server when there is one. For a null response
                    // or a null error, it falls back to the generic failure text.
                    String error = (response != null && response.getError() != null) ? response.getError() : getString(R.string.SendShalomFailedDescription);

                    AlertDialog.Builder builder = new AlertDialog.Builder(UseShalomChat.this);
                                builder.setTitle(getString(R.string.SendShalomFailedTitle))
                                    .setMessage(error)
                                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (editText != null) {
                                        KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
                                    }
                                    onBackPressed();
                                }
                            });

                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.show();
                }
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard again in case the activity is destroyed without going through the
		// back handlers.
		if (editText != null) {
			KeyboardUtils.hideSoftKeyboard(UseShalomChat.this);
		}
	}
	 
	 
}
