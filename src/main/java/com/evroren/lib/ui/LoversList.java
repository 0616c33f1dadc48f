/*
 * Shows a paged list of users who sent likes, fetched with LoverListRequest through the spice
 * manager, or taken at first from the list InboxFragment already holds. Scrolling to the bottom
 * starts the next page's request. LoversListener hands each answer to processRequest, which merges
 * the batch into the static lovers list, manages the load-more footer and the adapter, and
 * advances page. Tapping a row either opens chat or the VIP screen, or sends a DecisionRequest
 * whose match result opens MatchActivity. onResume drops the last clicked user once ChatScreen
 * reports a successful send.
 */
package com.evroren.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoversList extends BaseActivity{
	
	/**
	 * Reused as the loop variable in checkUserActions, so after a scan it holds the last entry
	 * inspected.
	 */
	private FeedUser user = null;
	/**
	 * Set true in setupItems and false in onDestroy, so other code can read it while this screen
	 * exists.
	 */
	public static boolean isVisible;
	private ListView lovers_listview;
	private ImageView button_lovers_back;
	/**
	 * Static list shared across screens; after it is assigned from InboxFragment.lovers it is the
	 * same list object, so removals and additions here also change the inbox list.
	 */
	public static List<FeedUser> lovers;
	private LoversListener loverListener;
	/**
	 * Set to the objectId of the row last tapped; checkUserActions removes that user from the
	 * list.
	 */
	private String clickUserID;
	private LinearLayout load_view;	
	private CurrentUser currentUser;
	private JTextView textNoData;
	/**
	 * Set true once a send from ChatScreen has been noticed; this class never resets it.
	 */
	public static boolean shalomsWasSend;
	
	private LoversAdapter adapter;
	//paging
	private View footerView;
	/**
	 * Page size sent with each request, also used to decide whether the footer stays.
	 */
	private int itemsPerPage = 20;
	/**
	 * Index of the next page to request; starts at 0 and grows by one for each batch
	 * processRequest fully handles.
	 */
	private int page;
	private boolean footerShown;
	/**
	 * True while a list request is in flight, so scrolling cannot start a second one.
	 */
	private boolean isLoading;
	/**
	 * Set when the last batch was empty, which stops further scroll fetches.
	 */
	private boolean noMoreItems;
	/**
	 * Guards the scroll callback, which fires many times at the bottom, until an answer clears it.
	 */
	private boolean loadingMore;
	/**
	 * When true, processRequest builds a new adapter instead of notifying the current one.
	 */
	private boolean shouldRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovers);
		currentUser = SettingManager.getInstance().getCurrentUser();
		// setupItems must run before backButton, because it assigns button_lovers_back.
		setupItems();
		backButton();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered on each start; setting it again replaces the previous listener.
		listViewScrollAction();
		
		// Reuses users already loaded by the inbox screen, on the first start only. Processing them
		// advances page, so the next scroll fetch asks for the following page rather than page 0.
		if (page == 0 && InboxFragment.lovers != null && !InboxFragment.lovers.isEmpty()) {
			LoversList.lovers = InboxFragment.lovers;
			processRequest(LoversList.lovers);
		}
		// Reached with an empty list only, for example when the inbox had nothing; if the inbox
		// supplied 20 users, page is already 1 and this fetch is skipped.
		if(lovers == null || lovers.size() == 0) {
			// Activity starts only
			page = 0;
			isLoading = true;
			showLoad();
			getSpiceManager().removeDataFromCache(CrushResponse.class);
			getSpiceManager().execute(new LoverListRequest(page, itemsPerPage, this), loverListener);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so a VIP status changed on another screen is seen by the row
		// click handler.
		currentUser = SettingManager.getInstance().getCurrentUser();
		checkUserActions();
	}
	
	
	
	/**
	 * Runs at most once per successful send, because the ChatScreen flag is cleared afterwards;
	 * shows the no-data dialog when the removal empties the list.
	 */
	private void checkUserActions() {
		if(ChatScreen.sentShalomSucc){
			if(lovers != null){
				for (int i=0;i<lovers.size();i++) {
					user = lovers.get(i);
					if(user != null && user.getObjectId().equals(clickUserID)){
						lovers.remove(user);
						// Stops after the first match, since removing shifts the remaining
						// indexes.
						break;
					}
				}
				
				if(adapter != null){
					adapter.notifyDataSetChanged();
					if(lovers != null && lovers.isEmpty()){
						textNoData.setVisibility(View.VISIBLE);
						hideLoad();
						noDataDialog();
					}
				}
				
				
			}
			
			ChatScreen.sentShalomSucc = false;
			shalomsWasSend = true;
		}
	}
	
	private void setupItems() {
		isVisible = true;
		lovers_listview = findViewById(R.id.lovers_listview);
		button_lovers_back = findViewById(R.id.button_back);
		loverListener = new LoversListener();	
		textNoData = findViewById(R.id.text_lovers_nodata);
		
		// True because the footer is added a few lines below.
		footerShown = true;
		LayoutInflater inflater = (LayoutInflater)LoversList.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		if(inflater != null ){
			footerView = inflater.inflate(R.layout.listview_footer_loadmore,null,false);
		}
		// Added before processRequest sets any adapter, so the footer is part of the list from the
		// start.
		lovers_listview.addFooterView(footerView);
		load_view = findViewById(R.id.load_lovers_view);
		
	}

	private void backButton() {
		button_lovers_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is called after the default back handling.
		LoversList.this.finish();
	}
	
	private void listViewScrollAction(){
		lovers_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {

		    }

		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	// No paging until at least one user is listed.
		    	if (lovers!=null && lovers.size()>0){
		    		// totalItemCount counts the footer too; with 20 rows plus the footer (21),
		    		// first visible 12 and 9 visible gives 21, so the bottom is reached.
		    		if (firstVisibleItem + visibleItemCount == totalItemCount) { // we are at the bottom of the list
				        if (!loadingMore){
				        	// Set before the checks so repeated callbacks at the bottom start
				        	// nothing until an answer resets it.
				        	loadingMore = true;
				        	if (!isLoading && !noMoreItems){
				        		isLoading = true;
				        		noMoreItems = false;
								getSpiceManager().removeDataFromCache(CrushResponse.class);
								getSpiceManager().execute(new LoverListRequest(page, itemsPerPage, LoversList.this),loverListener);				        		
				        	}
				        }
		    		}
		    	}
			}
		});
	}
	
	private void showLoad() {
		// Only switches between GONE and VISIBLE; a view set INVISIBLE is left as it is.
		if (load_view != null && load_view.getVisibility() == View.GONE)
			load_view.setVisibility(View.VISIBLE);
	}

	private void hideLoad() {
		if (load_view != null && load_view.getVisibility() == View.VISIBLE)
			load_view.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isVisible = false;
		// Clearing the static list means the next launch starts again from the inbox list or page
		// 0.
		lovers = null;
		clickUserID = null;
		hideLoad();
	}
	
	private class LoversAdapter extends ArrayAdapter<FeedUser> {

		LoversAdapter(List<FeedUser> itemsToAdapt) {
			// Resource id 0 is unused, because getView inflates its own row layout.
			super(LoversList.this, 0, itemsToAdapt);
		}
		
		
		@NonNull
		@Override
		public View getView(final int position, View v, @NonNull ViewGroup parent) {
			if(v == null)
				v = getLayoutInflater().inflate(R.layout.lovers_list_row, parent, false);
			CrushHolder holder = new CrushHolder();
			
			final FeedUser user = getItem(position);
			setupHolder(holder,v);
			initHolder(holder,user);
			
			return v;
		}
		
		private void setupHolder(CrushHolder holder, View convertView) {
			if(holder != null){
				holder.userName = convertView.findViewById(R.id.lover_name_textview);
				holder.userReligion = convertView.findViewById(R.id.lover_religous_orientation_textview);
				holder.profilePic = convertView.findViewById(R.id.lover_prof_pic);
				holder.say_shalom_container = convertView.findViewById(R.id.lover_say_shalom_container);
				holder.imageLoad = convertView.findViewById(R.id.image_load_progress);
				holder.sayShalomTitle = convertView.findViewById(R.id.say_shalom_title);
				// Puts a line separator in place of the first space of the title, splitting it
				// over two lines.
				holder.sayShalomTitle.setText(holder.sayShalomTitle.getText().toString().replaceFirst(" ", System.getProperty("line.separator")));
			}
		}
		
		private void initHolder(CrushHolder holder , final FeedUser user) {
			if(holder != null){
				// Row title is the display name, a comma and the age that parseAge derives from
				// the birthday.
				holder.userName.setText(user.getDisplayName() + ", " + AppUtils.getInstance().parseAge(user.getBirthday()));
				// A null or empty value clears the label, so a recycled row does not keep a
				// previous user's text.
				if(user.getHowJew() != null && !user.getHowJew().equals("")){
					String status = PersistentData.getInstance()
							.getLocalizedStatus(LoversList.this, R.array.religions, user.getHowJew());
					// The prefix is added only when the Roots string is not empty.
					String prefix = !TextUtils.isEmpty(getString(R.string.Roots)) ? getString(R.string.Roots) + ": " : "" ;
					holder.userReligion.setText(prefix + status.trim());
				} else
					holder.userReligion.setText("");
				// The gender default image shows until Glide delivers the real picture.
				holder.profilePic.setImageResource(AppLoadImage.getInstance().getDefaultImageRes(user.getGender()));
				
				holder.imageLoad.setVisibility(View.VISIBLE);			
				AppLoadImage.getInstance().loadImageWithGender(user.getProfile_pic_url(),user.getGender(), holder.profilePic, new com.bumptech.glide.request.RequestListener() {
					
					@Override
					public boolean onResourceReady(Object resource,
													Object model, Target target,
													DataSource dataSource,
													boolean isFirstResource) {
						holder.imageLoad.setVisibility(View.GONE);
						// Returning false lets Glide set the image or error on the target as
						// usual; the spinner is hidden either way.
						return false;
					}
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model,
												Target target,
												boolean isFirstResource) {
						holder.imageLoad.setVisibility(View.GONE);
						return false;
					}
				});
				
				// Click handlers are rebound on each bind, so they always act on this row's user.
				shalomAction(holder.say_shalom_container, user);
				goProfile(holder.profilePic, user);
			}
		}
		
		private void shalomAction(FrameLayout say_shalom_container,
				final FeedUser user) {
			say_shalom_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When hasInternetConnection returns false, the click does nothing.
					if(hasInternetConnection(false)) {
						clickUserID = user.getObjectId();
						// A user not yet loved opens chat for VIP members (paid, no match id) or
						// the VIP screen for others; otherwise a crush decision is sent and its
						// answer goes to DecisionRequestListener.
						if(!user.isIs_loving()) {
							if(currentUser.getIs_vip()==1){
								MatchUser matchUser = new MatchUser();
								matchUser.setUserId(user.getObjectId());
								matchUser.setIsPaid(1);
								matchUser.setMatchId(null);								
								matchUser.setUserDisplayName(user.getDisplayName());
								matchUser.setUserProfilePicUrl(user.getProfile_pic_url());
								matchUser.setGender(user.getGender());
								ChatScreen.openScreen(LoversList.this,matchUser,true);
							}else{
								Intent buyVip = new Intent(LoversList.this,ProfileVip.class);
								startActivity(buyVip);
							}
						}
						else {
							getSpiceManager().execute(new DecisionRequest(user.get_id(), user.isAd() , user.getDisplayName(), user.getMessage(), user.getProfile_pic_url(), DecisionRequest.CRUSH_REQUEST, LoversList.this), new DecisionRequestListener(user));
						}
					}
				}
			});
		}

		private void goProfile(ImageView frontFeedProfilePic,
				final FeedUser user) {
			frontFeedProfilePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(hasInternetConnection(false)) {
						clickUserID = user.getObjectId();
						Intent userProfile = new Intent(LoversList.this,SwipeUserInfo.class);
						userProfile.putExtra("user_id", user.getObjectId());
						// The clicked id is stored here too, so checkUserActions can later remove
						// this user.
						userProfile.putExtra("feedType", 5);
						startActivity(userProfile);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
			});
		}

		class CrushHolder {
			public JTextView userName;
			public JTextView userReligion;
			public FrameLayout say_shalom_container;
			public ImageView profilePic;
			public ProgressBar imageLoad;
			public JTextView sayShalomTitle;
		}
		
	}
	
	
	//Likes  list
	public class LoversListener implements RequestListener<FeedResponse> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Answers arriving while the activity finishes are ignored.
			if (!isFinishing()){
				spiceException.printStackTrace();
				// Clearing both flags lets the next scroll to the bottom retry the same page.
				isLoading = false;
				loadingMore = false;
				hideLoad();
				// A failed first page leaves nothing listed, so the screen says so.
				if (page == 0) {
					textNoData.setText(getString(R.string.errOccured));
					textNoData.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onRequestSuccess(final FeedResponse crushresult) {
			if (!isFinishing()){
				// An answer with another status or no payload processes nothing, but the flags are
				// still reset and the loader hidden.
				isLoading = false;
				if(crushresult != null ){
					if(crushresult.getStatus().equals("ok")){
						if (crushresult.getPayload() != null &&  crushresult.getPayload() != null){
							// Copied into a new list because it may become the shared lovers list
							// itself and be appended to later.
							List<FeedUser> batch =  new ArrayList<>(crushresult.getPayload());
							processRequest(batch);
						}				
					}
				}
				loadingMore = false;
				hideLoad();
			}
		}
	}
	
	private void noDataDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.NoLovesTitle));
		ad.setMessage(getString(R.string.NoLovesDesc));
		ad.setPositiveButton(getString(R.string.GotoScroll), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		AlertDialog alert = ad.create();
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}
	
	private void processRequest(List<FeedUser> batch ){
		// An empty batch on any page stops further scroll fetches.
		noMoreItems = (batch == null || batch.size() == 0);
		// An empty first page shows the no-data state and dialog and returns before page is
		// advanced.
		if (page == 0 && (batch == null  || batch.size() == 0)) {
			lovers_listview.setVisibility(View.INVISIBLE);
			textNoData.setVisibility(View.VISIBLE);
			hideLoad();
			noDataDialog();
			return;
		}

		lovers_listview.setVisibility(View.VISIBLE);
		textNoData.setVisibility(View.INVISIBLE);

		if( LoversList.lovers != null && LoversList.lovers.size() > 0){
	    	if (batch != null) {
	    		for (FeedUser user : batch) {
	    			// Skips users already listed, by FeedUser equality, so a page overlapping
	    			// earlier data adds no duplicates.
	    			if (!LoversList.lovers.contains(user)) {
	    				LoversList.lovers.add(user);
	    			}
				}
			}
		}
		else {
			LoversList.lovers = batch;
		}

	    // When the list size is a whole number of pages, such as 40 after two full pages, the
	    // footer is removed and re-added so it stays last.
	    if (batch != null && lovers != null && lovers.size() % itemsPerPage == 0 && lovers.size() > 0 && batch.size() > 0) {
			lovers_listview.removeFooterView(footerView);
			lovers_listview.addFooterView(footerView);
			footerShown = true;
		}

		// A short batch, for example 7 of 20, means the last page arrived, so the footer goes; a
		// full batch of 20 keeps it.
		if (footerShown && (batch == null || batch.size() < itemsPerPage)) {
	        lovers_listview.removeFooterView(footerView);
	        footerShown = false;
	    }

	    // The first batch creates the adapter over lovers; later batches only notify it.
	    if (lovers_listview.getAdapter() == null || shouldRefresh) {
			adapter = new LoversAdapter(lovers);
			lovers_listview.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	    // loadingMore is cleared here and when a fetch ends without a batch to process, so the
	    // scroll listener starts at most one fetch per answer.
	    loadingMore = false;
		shouldRefresh = false;
		page += 1;
	
	}
	
	public class DecisionRequestListener implements RequestListener<DecisionResponse> {
		/**
		 * Kept so that a match can use this user's name and fall back to this user's picture.
		 */
		private FeedUser decidedOnUser;

		public DecisionRequestListener(FeedUser decidedOnUser) {
			super();
			this.decidedOnUser = decidedOnUser;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed decision is only logged; the row stays as it is.
			if (!isFinishing()){
				spiceException.printStackTrace();
			}
		}

		@Override
		public void onRequestSuccess(final DecisionResponse result) {
			if (!isFinishing()){
				if(result != null ){
					if(result.getStatus().equals("ok")){
								
						// Only a match opens MatchActivity; any other ok answer does nothing here.
						if (result.getPayload().isIs_match()) {
							MatchUser matchUser = new MatchUser();
							matchUser.setUserId(result.getPayload().getTo_user_id());

							matchUser.setMatchId(result.getPayload().getMatch_id());
							matchUser.setUserDisplayName(this.decidedOnUser.getDisplayName());
							// The picture from the answer is preferred; an empty one falls back to
							// the user's known picture.
							if (!TextUtils.isEmpty(result.getPayload().getProfile_pic_url())) {
								matchUser.setUserProfilePicUrl(result.getPayload().getProfile_pic_url());
							}
							else {
								matchUser.setUserProfilePicUrl(this.decidedOnUser.getProfile_pic_url());
							}

							matchUser.setAdMatch(result.getPayload().getAd_match());

							matchUser.setMatchedAgo(result.getPayload().getMatched_ago());
							matchUser.setMatchedAgoUnit(result.getPayload().getMatched_ago_unit());
							matchUser.setLastText(result.getPayload().getText());
							matchUser.setAdMatch(result.getPayload().getAd_match());

							// Match start time is the local time now, and the expiry fields are
							// filled with fixed local values rather than from the answer.
							matchUser.setMatchedOn(new Date());
							matchUser.setPercentageToExpire(100);
							matchUser.setTimeToExpire(String.valueOf(10));
							matchUser.setTimeToExpireUnit(getString(R.string.Days));

							MatchActivity.openScreen(LoversList.this, matchUser, false, false);
						}
					}
				}
			}
		}

	}
}
