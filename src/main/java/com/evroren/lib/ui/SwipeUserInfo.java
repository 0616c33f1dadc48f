/*
 * Shows another user's profile on top of the inherited profile screen, adding distance and
 * last-active text and wiring crush, oy ve, shalom and report buttons. The profile comes either
 * from a UserInfoRequest when userId is set or from SwipeFragmentProper.currentDisplayFeedUser,
 * and in both cases startView, which attaches the click listeners, runs only once data is in
 * place. Crush and oy ve either send a DecisionRequest here, when withSwipeControls is set, or set
 * the inherited crush/oyve flag and go back. currentUser is reread from SettingManager in onCreate
 * and onResume, and onResume also checks the shared static ChatScreen.sentShalomSucc flag.
 */
package com.evroren.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.ReportChatRequest;
import com.evroren.lib.net.UserInfoRequest;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.swipe.SwipeLimitControl;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SwipeUserInfo extends CurrentUserInfoActivity {

    private ImageView crush_image;							
    private ImageView ovey_image;							
    private JTextView feed_distance_textview;				
    private JTextView feed_activity;						
    private LinearLayout distance_activity_container;
    private FrameLayout shalom_container;
	/**
	 * Reread in onCreate and onResume so that swipe-limit and VIP checks see the latest stored
	 * user, for example after a purchase made on another screen.
	 */
	private CurrentUser currentUser;
	
	
	//-----------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser=SettingManager.getInstance().getCurrentUser();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currentUser=SettingManager.getInstance().getCurrentUser();
		checkUserInfoActions();
	}
	
	/**
	 * Inits the data.
	 */
	@Override
	protected void initData() {
		// With a userId the profile must be fetched first, so startView is deferred to
		// UserInfoListener; without one the feed user already on screen is used and the view
		// starts at once.
		if (userId != null) {
			progressbar_frame.setVisibility(View.VISIBLE);
			UserInfoRequest req = new UserInfoRequest(userId, this);
			getSpiceManager().execute(req, new UserInfoListener());
		} else {
			this.setUserData();
			startView();
		}
	}
	

	@Override
	protected void startView() {
		super.startView();
		reportUserAction();
		shalomAction();
		crushAction();
		oyVeAction();
	}

	@Override
	protected void setUserData() {
		data = SwipeFragmentProper.currentDisplayFeedUser;
	}

	@Override
	protected void initItems() {
		super.initItems();
		crush_image = (ImageView) findViewById(R.id.crush_image);
		ovey_image = (ImageView) findViewById(R.id.ovey_image);
		feed_distance_textview = (JTextView) findViewById(R.id.feed_distance);
		feed_activity = (JTextView) findViewById(R.id.feed_activity);
		distance_activity_container = (LinearLayout) findViewById(R.id.distance_activity_container);
		shalom_container = (FrameLayout) findViewById(R.id.shalom_container);
		JTextView tvShalom=(JTextView) findViewById(R.id.say_shalom_title);
		// Only the first space becomes a line separator, so a two-word title "A B" shows as "A"
		// over "B" and later spaces stay as they are.
		String title=tvShalom.getText().toString().replaceFirst(" ", System.getProperty("line.separator"));
		tvShalom.setText(title);
	}
	
	/**
	 * Adds the header info.
	 */
	@Override
	protected void addHeaderInfo() {
		super.addHeaderInfo();
		// For an ad nothing here changes the distance row; it is hidden only when data is null.
		if (data != null) {
			if (!data.isAd()) {
				distance_activity_container.setVisibility(View.VISIBLE);
				
				// Example: a distance of 10 with metric setting 1 becomes 16.2137, and the int
				// cast truncates it to 16, giving "16 <Km> <MilesAway>".
				double distance = data.getDistanceInt();
				int unitRes=R.string.Miles;
				int metrics=AppUtils.getInstance().getUserMetricSystem(getApplicationContext());
				if(metrics==1){ //metric system
					distance=distance*1.62137;
					unitRes=R.string.Km;
				}
				feed_distance_textview.setVisibility(View.VISIBLE);
				feed_distance_textview.setText( String.valueOf((int)distance) + 
												" " + getString(unitRes) + " " + 
												getString(R.string.MilesAway)  );
			}
		} else
			distance_activity_container.setVisibility(View.GONE);
	}

	@Override
	protected void createUi() {
		super.createUi();	
		// Runs after super.createUi so that feed_activity, found in initItems, can be filled with
		// the last-active text.
		setActive();
	}

	
	private void checkUserInfoActions(){
		// When a shalom was sent from the chat screen, this either replays a crush tap, clearing
		// the flag first so it fires once, or, when dataFrom is 5, only goes back and leaves the
		// flag set.
		if(ChatScreen.sentShalomSucc){
			if (crush_image != null) {
				if(dataFrom!=5){
					ChatScreen.sentShalomSucc = false;
					crush_image.callOnClick();
				}else{
					onBackPressed();
				}
		    }
		}
	}
	
	/**
	 * Control visibility of the shalom, crush, oy ve and share buttons
	 */
	@Override
	protected void controlVisibility() {				
		
		// The shalom button is only ever made visible here, never hidden, so it keeps whatever
		// visibility the layout gives it unless these conditions hold.
		if (data != null && !data.isAd()) {
			if (dataFrom == 5 || dataFrom == 4) {
				shalom_container.setVisibility(View.VISIBLE);
			} 	 		
		}				
				
		if (dataFrom == 4 || withSwipeControls) {
 			crush_image.setVisibility(View.VISIBLE);
			ovey_image.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the share button's space in the layout when sharing
			// is not allowed.
			btnShareProfile.setVisibility( (data != null && data.isSharingAllowed()) ? View.VISIBLE : View.INVISIBLE );
		}
	}
	
	
    private void crushAction(){
    	crush_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwipeLimitControl slControl = SwipeLimitControl.getInstance();
				// The swipe-limit check comes before any other work, so a limited user's tap sends
				// no request and sets no flag.
				if (slControl.isSwipeLimitActive(SwipeUserInfo.this, currentUser)) {
					return;
				}
				if (withSwipeControls) {
					swipeAction(false); // right
				}
				else {
					// Without swipe controls the decision is not sent from here; the crush flag is
					// set and the screen closes so the caller can act on it. Without a connection
					// the tap does nothing.
					if (hasInternetConnection(false)) {
						crush = true; 
						onBackPressed();
					}
				}
			}
			
		});
    }
    
    private void oyVeAction(){
    	ovey_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwipeLimitControl slControl = SwipeLimitControl.getInstance();
				// Same gate and flow as the crush button, but it sends the left-swipe decision or
				// sets oyve.
				if (slControl.isSwipeLimitActive(SwipeUserInfo.this, currentUser)) {
					return;
				}
				if (withSwipeControls) {
					swipeAction(true); // left
				}
				else {
					if (hasInternetConnection(false)) {
						oyve = true;
						onBackPressed();
					}
				}
			}
		});
    }
    
    /**
     * Builds a decision for the shown user, with OY_VEY_REQUEST for a left swipe and CRUSH_REQUEST
     * otherwise. The cache key is built from the user's object id. The cast in the listener
     * requires data to be a FeedUser at run time, or a ClassCastException is thrown.
     */
    private void swipeAction(boolean leftSwipe) {		
		SpiceManager spiceManager = getSpiceManager();
		DecisionRequest decisionRequest = new DecisionRequest(data.getObjectId(),
				 							   data.isAd(),
				 							   data.getDisplayName(),
				 							   data.getMessage(),
				 							   data.getProfile_pic_url(), 
				 							   leftSwipe ? DecisionRequest.OY_VEY_REQUEST : DecisionRequest.CRUSH_REQUEST, this);
		spiceManager.execute(decisionRequest, "decision_feed_user_" + data.getObjectId(), -1L, new
				DecisionRequestListener((FeedUser) data));
	}
    
    /**
     * Holds the user the decision was made on, so the result is processed against that user even
     * if data changes before the response arrives.
     */
    public class DecisionRequestListener implements
	RequestListener<DecisionResponse> {

		private FeedUser decidedOnUser;

		DecisionRequestListener(FeedUser decidedOnUser) {
			this.decidedOnUser = decidedOnUser;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failure is only logged; the screen stays open and the user can tap again.
			if (!isFinishing()) {
				spiceException.printStackTrace();
			}
		}

		@Override
		public void onRequestSuccess(DecisionResponse response) {
			if (!isFinishing() && response != null) {
				// Only an "ok" status hands the response to the swipe fragment's shared handler
				// and closes this screen; any other status leaves the screen open.
				if (response.getStatus().equals("ok")) {
					SwipeFragmentProper.processResponseFromDecision(SwipeUserInfo.this, decidedOnUser, response);
					finish();
				}
			}
		}
	}
		
    
    public class UserInfoListener implements RequestListener<UserResponse> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (!isFinishing()) {
				spiceException.printStackTrace();
				// The progress overlay is hidden on both failure and success, but the view is
				// started only for an "ok" response with a payload, so otherwise the screen stays
				// unpopulated.
				progressbar_frame.setVisibility(View.GONE);
			}
		}

		@Override
		public void onRequestSuccess(UserResponse response) {
			if (!isFinishing()) {
				progressbar_frame.setVisibility(View.GONE);
				if (response != null) {
					if (response.getStatus().equals("ok")) {
						if (response.getPayload() != null) {
							data = response.getPayload();
							startView();
						}
					}
				}
			}
		}
	}
       
    
    private void shalomAction(){
    	shalom_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( hasInternetConnection(false) ){
					// The else branch covers both a null profile and one already marked as loving;
					// both set crush and go back instead of opening a chat.
					if(data != null && !data.isIs_loving()){
						// A VIP user opens the chat directly with a paid MatchUser that has no
						// match id yet; any other value of getIs_vip sends the user to the VIP
						// purchase screen.
						if(currentUser.getIs_vip() == 1){
							MatchUser matchUser = new MatchUser();
							matchUser.setUserId(data.getObjectId());
							matchUser.setIsPaid(1);
							matchUser.setMatchId(null);
							matchUser.setUserDisplayName(data.getDisplayName());
							matchUser.setUserProfilePicUrl(data.getProfile_pic_url());
							matchUser.setGender(data.getGender());
							ChatScreen.openScreen(SwipeUserInfo.this, matchUser, true);
						}else{
							Intent i=new Intent(SwipeUserInfo.this, ProfileVip.class);
							startActivity(i);
						}
					}else{
						crush = true; 
						onBackPressed();
					}
				}
			}
		});
    }

    private void reportUserAction(){
    	// The report button is shown only once startView runs, which means only after profile data
    	// is present.
    	flReportProfile.setVisibility(View.VISIBLE);
    	flReportProfile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (hasInternetConnection(false)) {
							AlertDialog.Builder chatReportDialogBuilder = new AlertDialog.Builder(v.getContext())
									.setTitle(getString(R.string.ReportTitle))
									.setItems(R.array.items_chat_report_reasons, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The tapped index is looked up in the same string
											// array the dialog was built from, so the reason text
											// sent matches the label the user saw.
											String[] items = getResources().getStringArray(R.array.items_chat_report_reasons);
											String reportReason = items[which];
											executeReportRequest(reportReason);
										}
									});									
							chatReportDialogBuilder.show();
						}
					}
				});
    }
    
    private void executeReportRequest(String reportReason) {
		SpiceManager spiceManager = getSpiceManager();
		ReportChatRequest reportChatRequest = new ReportChatRequest(data.getObjectId(), reportReason,  ReportChatRequest.REPORT_USER, this);
		// Failure always shows an error dialog; success checks isFinishing first so no dialog is
		// shown on a closing activity.
		spiceManager.execute(reportChatRequest, new RequestListener<BasicStatusResponse>() {
							
				@Override
				public void onRequestFailure(SpiceException spiceException) {					
					spiceException.printStackTrace();
					new AlertDialog.Builder(SwipeUserInfo.this)
					.setMessage(R.string.ReportError)
					.setNeutralButton(R.string.OK, null)
					.show();
				}
				
				@Override
				public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {						
					if (isFinishing()) {
						return;
					}
					if (basicStatusResponse != null
							&& basicStatusResponse.getStatus().equals("ok")) {
						// The confirmation names the reported user and cannot be dismissed by a
						// back press or an outside touch; only OK closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(SwipeUserInfo.this);
						builder.setMessage(String.format(
								getString(R.string.ReportResponse),
								data.getDisplayName()))
								.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setCancelable(false);
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.show();
					} else {
						new AlertDialog.Builder(SwipeUserInfo.this)
						.setMessage(R.string.ReportError)
						.setNeutralButton(R.string.OK, null)
						.show();
					}
				}
			});
	}
    
    
	private void setActive(){
		
		// Needs both a value and a unit; otherwise the activity line is cleared so no stale text
		// remains.
		if (data != null && !TextUtils.isEmpty(data.getLast_active()) && !TextUtils.isEmpty(data.getLast_active_unit_type())) {
			
			int min = 0, 
				h   = 0, 
				day = 0,
				month = 0,
				year = 0;
			
			// At most one of these comparisons can match, so at most one unit variable is set; an
			// unknown unit leaves all at 0 and the unit text empty. Example: last_active "3" with
			// unit "hours" sets only h and yields the ProfileUserActive format filled with Active,
			// "3", the Hours text and Ago.
			if (data.getLast_active_unit_type().equals("minute"))  min = R.string.Minute;
			if (data.getLast_active_unit_type().equals("minutes")) min = R.string.Minutes;
			if (data.getLast_active_unit_type().equals("hour"))    h = R.string.Hour;
			if (data.getLast_active_unit_type().equals("hours"))   h = R.string.Hours;
			if (data.getLast_active_unit_type().equals("day"))     day = R.string.Day;
			if (data.getLast_active_unit_type().equals("days"))    day = R.string.Days;
			if (data.getLast_active_unit_type().equals("month"))   month = R.string.Month;
			if (data.getLast_active_unit_type().equals("months"))  month = R.string.Months;
			if (data.getLast_active_unit_type().equals("year"))    year = R.string.Year;
			if (data.getLast_active_unit_type().equals("years"))   year = R.string.Years;
							
			String activity = String.format(getString(R.string.ProfileUserActive), 
											getString(R.string.Active), 
											data.getLast_active(), 
											year > 0 ? getString(year) : (month > 0 ? getString(month) : (day > 0 ? getString(day) : (h > 0 ? getString(h) : (min > 0 ? getString(min) : "")))),											
											getString(R.string.Ago));
			feed_activity.setText(activity);
		}
		else{
			feed_activity.setText("");
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
