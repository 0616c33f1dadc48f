/*
 * Runs a swipeable card feed. Pages of feed users are fetched through the host activity's
 * RoboSpice SpiceManager, held in the inner ScrollFeedAdapter, and shown by a
 * SwipeFlingAdapterView, which calls back through onFlingListener. Each left or right fling pops
 * the top card into lastSeenFeedUser and sends a decision request. When the stack runs low, the
 * next page is requested, with ids already held or still pending left out. Every
 * nativeAdCountSwipesParam swipes a preloaded native ad card is spliced in behind the top card.
 * The static fields currentDisplayFeedUser, currentUser, currentScrollFeedType and isVisible are
 * public and shared with other screens. A VIP user can undo the last left swipe, which cancels the
 * queued decision and puts the user back on top.
 */
package com.evroren.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.manager.ad.BaseAdManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.VelroTorFetchFeedRequestProcessor;
import com.evroren.lib.net.VelroTorFetchOyVeysCrushesRequest;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.net.UndoFeedUserRequest;
import com.evroren.lib.net.core.NetworkUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.swipe.SwipeLimitControl;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.CrushImageLoader;
import com.evroren.lib.utils.image.ImageLoadingListenerImpl;
import com.velrotor.ui.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment that acts as the fling listener of its own swipe view, so every card movement comes
 * back through the onFlingListener overrides below.
 */
public class SwipeFragmentProper extends BaseFragment implements SwipeFlingAdapterView.onFlingListener {
    /**
     * User whose name, age and roots are shown in the header above the cards. It is set from the
     * first fetched user, from the new top card after each pop, or restored on undo, and it is
     * nulled whenever the feed is reset.
     */
    public static FeedUser currentDisplayFeedUser;
    public static CurrentUser currentUser;
    /**
     * Selects the feed source. Value 0 is the location feed; any other value is sent to
     * VelroTorFetchOyVeysCrushesRequest with a page number. showInfoMessages has empty-state texts
     * for 0, 2 and 3 only.
     */
    public static int currentScrollFeedType = 0;
    /**
     * Set true in onResume and false in both onDestroyView and onDestroy.
     */
    public static boolean isVisible;

    /**
     * Remembers a showLoading call made before the progress view existed, so onCreateView can
     * apply it. Because it is static, it carries over to a new instance of this fragment.
     */
    private static boolean shouldShowLoading;
    /**
     * Set when the shalom container triggers a crush on a user who already loves the viewer.
     * processResponseFromDecision reads it for MatchActivity, and a successful decision response
     * clears it.
     */
    private static boolean lovesFromShalomButton;
    /**
     * Card most recently popped off the stack. Undo and getPreviousItem use it, and it is nulled
     * when re-inserted or when a left card re-enters.
     */
    private FeedUser lastSeenFeedUser;
    /**
     * True when the last fling went left. getView shows the undo thumbnail on the top card only
     * while this is true and lastSeenFeedUser is set.
     */
    private boolean lastSeenFeedUserSwipedLeft;
    /**
     * Ids of users whose decision request is still in flight. They are sent in the omit list so
     * the feed does not return them again, and they are removed on any response or on undo.
     */
    private List<String> pendingDecisionUserId;
    /**
     * Guards requestFeedItems against overlapping calls. If requestFeedItems returns early because
     * the device is offline, the flag stays true; onResume then clears it and retries.
     */
    private boolean feedRequestInProgress = false;
    /**
     * Set when a feed response has an empty payload, which stops onAdapterAboutToEmpty from
     * fetching. Only the distance-off button resets it.
     */
    private boolean noMoreResultsAvailable = false;
    /**
     * Set when updateCurrentUserDisplayName runs before the fragment is attached, so onCreateView
     * can replay the header update once views exist.
     */
    private boolean shouldUpdateCurrentUserDisplay = false;

    private SwipeFlingAdapterView swipeView;
    private JTextView nameTextView;
    private JTextView typeTextView;
    private JTextView ageTextView;
    private ScrollFeedAdapter scrollFeedAdapter;
    /**
     * Page index used only for non-zero feed types. It is post-incremented on each request and
     * reset to 0 when the feed type changes.
     */
    private int mCurrentPage;
    private ImageView btnShareProfile;
    private ImageView oyveyButton;
    private ImageView crushButton;
    private JTextView noResultsTextView;
    private JTextView noResultsTextViewLineTwo;
    private LinearLayout noResultsContainer;
    private LinearLayout containerLocationDisable;
    private LinearLayout swipeContainer;
    private View loadingProgress;
    /**
     * Most recently loaded native ad, wrapped as a FeedUser. It is consumed and nulled at each ad
     * insertion point, whether or not it was inserted.
     */
    private FeedUser feedAd;
    /**
     * Number of swipes between ad insertions, read from the feed ad settings. It stays -1, which
     * disables insertion, when feed ads are absent or turned off.
     */
    private int nativeAdCountSwipesParam = -1;

    /**
     * Last feed request sent, kept so it can be cancelled when the feed type changes.
     */
    private SpiceRequest<FeedResponse> mCurrentRequest;

    /**
     * Reads the stored current user into the shared static field. The list is created here because
     * the field has no initializer.
     */
    public SwipeFragmentProper() {
        currentUser = SettingManager.getInstance().getCurrentUser();
        if (pendingDecisionUserId == null) {
            pendingDecisionUserId = new ArrayList<>();
        }
    }

    /**
     * VIP users never get native ads. On success the ad is parked in feedAd for the next insertion
     * point. On failure the error is only logged, so feedAd stays null and that insertion point
     * adds nothing.
     */
    private void loadNativeAd(){
        if(SwipeFragmentProper.currentUser.getIs_vip() == 1) {
            return;
        }
        AdManager.getInstance().loadNativeAd(new BaseAdManager.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(FeedUser feedAd) {
                SwipeFragmentProper.this.feedAd = feedAd;
            }

            @Override
            public void onNativeFailed(int error) {
                Log.e("Err: " + error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad interval is read before inflating. getCount_swipes only applies when feed ads
        // exist and getShow_ads is true.
        UpdateResponse.AdType feedAds = SettingManager.getInstance().getUpdateResponse().getAds().getFeed();
        if (feedAds != null && feedAds.getShow_ads()) {
            nativeAdCountSwipesParam = feedAds.getParams().getCount_swipes();
        }
        // Preloads an ad early so one may be ready by the first insertion point.
        loadNativeAd();
        View layout = inflater.inflate(R.layout.fragment_scroll_proper, container, false);
        ageTextView = (JTextView) layout.findViewById(R.id.feed_age_textview);
        nameTextView = (JTextView) layout.findViewById(R.id.feed_name_textview);
        // The name is forced left-to-right regardless of the layout direction.
        nameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        typeTextView = (JTextView) layout.findViewById(R.id.feed_religous_orientation_textview);
        swipeView = (SwipeFlingAdapterView) layout.findViewById(R.id.swipe_frame);
        scrollFeedAdapter = new ScrollFeedAdapter();
        swipeView.setAdapter(scrollFeedAdapter);
        swipeView.setFlingListener(this);
        // Tapping the card opens SwipeUserInfo with feedType 4 and no user in the intent,
        // cross-fading between screens.
        swipeView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Intent intent = new Intent(getActivity(), SwipeUserInfo.class);
                intent.putExtra("feedType", 4);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        loadingProgress = layout.findViewById(R.id.swipe_screen_progressbar_frame);
        // Applies a loading state that was requested before the view existed.
        if (shouldShowLoading) {
            showLoading();
        } else {
            hideLoading();
        }

        // Button for a left fling, which exits through onLeftCardExit and sends decision value 1.
        oyveyButton = (ImageView) layout.findViewById(R.id.oy_vey_imageview);
        oyveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the swipe limit is active, the tap does nothing and no animation starts.
                if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)){
                    return;
                }
                View topCard = swipeView.getSelectedView();
                if (topCard != null) {
                    ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) topCard.getTag();
                    if (holder != null) {
                        // Dims the photo to 0.25 and shows the left indicator (holder.crush)
                        // fully, so the programmatic fling looks like a completed drag.
                        holder.feedUser.setAlpha(0.25f);
                        holder.crush.setAlpha(1.0f);
                    }
                    if (swipeView.getTopCardListener() != null) {
                        // Both buttons stay disabled until onScroll reports progress 0 or the next
                        // header update re-enables them, which blocks double flings.
                        changeButtonsState(false);
                        swipeView.getTopCardListener().selectLeft();
                    }
                }
            }
        });

        // Button for a right fling, which exits through onRightCardExit and sends decision value
        // 3. It is also clicked programmatically by the shalom container, checkUserInfoActions and
        // the "Stud" roots case.
        crushButton = (ImageView) layout.findViewById(R.id.crush_imageview);
        crushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)){
                    return;
                }
                View topCard = swipeView.getSelectedView();
                if (topCard != null) {
                    ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) topCard.getTag();
                    if (holder != null) {
                        // Mirrors the left button: it dims the photo and shows the right indicator
                        // (holder.oyvey) fully.
                        holder.feedUser.setAlpha(0.25f);
                        holder.oyvey.setAlpha(1.0f);
                    }
                    if (swipeView.getTopCardListener() != null) {
                        changeButtonsState(false);
                        swipeView.getTopCardListener().selectRight();
                    }
                }
            }
        });

        noResultsTextView = (JTextView) layout.findViewById(R.id.swipe_screen_noresults_textview);
        noResultsTextViewLineTwo = (JTextView) layout.findViewById(R.id.noresults_secondline_textview);
        noResultsContainer = (LinearLayout) layout.findViewById(R.id.swipe_screen_noresults_container);

        // Shown when the location feed is empty and distance is enabled. It switches the distance
        // filter off and starts over.
        Button btnTurnDistanceOff = (Button) layout.findViewById(R.id.turn_distance_off_button);
        btnTurnDistanceOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Distance set to "off", then the end-of-results flag cleared so fetching can
                // resume. The activity pushes the account update, and refreshFeed waits for any
                // pending update_user_info request before fetching.
                currentUser.setDistance("off");
                noMoreResultsAvailable = false;
                ((MainVelroTorActivity) getActivity()).updateUserAccount(currentUser);
                // Clearing the shown user lets the first user of the next page become the header
                // user in addFeedUsers.
                currentDisplayFeedUser = null;
                refreshFeed();
            }
        });

        containerLocationDisable = (LinearLayout) layout.findViewById(R.id.container_location_disable);
        swipeContainer = (LinearLayout) layout.findViewById(R.id.swipe_container);

        RelativeLayout shalomContainer = (RelativeLayout) layout.findViewById(R.id.say_shalom_container);
        JTextView shalomTitle = (JTextView) shalomContainer.findViewById(R.id.say_shalom_title);
        // Splits the title at its first space onto two lines; "Say Shalom", for example, becomes
        // "Say" and "Shalom".
        shalomTitle.setText(shalomTitle.getText().toString().replaceFirst(" ", System.getProperty("line.separator")));
        shalomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when offline, when no user is shown, or when the top card is an ad.
                if (!validateNetwork() || currentDisplayFeedUser == null) return;
                if (currentDisplayFeedUser.isAd()){
                    return;
                }
                // A user who does not love the viewer is reached by chat for VIPs, while non-VIPs
                // are sent to the ProfileVip screen. A user who already loves the viewer gets a
                // right fling instead, flagged as coming from this button.
                if (!currentDisplayFeedUser.isIs_loving()) {

                    if (currentUser.getIs_vip() == 1) {
                        // The chat target is built without a match id and marked paid. The final
                        // true argument to openScreen differs from the false used for real
                        // matches.
                        MatchUser shalomUser = new MatchUser();
                        shalomUser.setUserId(currentDisplayFeedUser.getObjectId());
                        shalomUser.setIsPaid(1);
                        shalomUser.setMatchId(null);
                        shalomUser.setUserDisplayName(currentDisplayFeedUser.getDisplayName());
                        shalomUser.setUserProfilePicUrl(currentDisplayFeedUser.getProfile_pic_url());
                        shalomUser.setGender(currentDisplayFeedUser.getGender());
                        ChatScreen.openScreen(getActivity(), shalomUser, true);
                    } else {
                        Intent intent = new Intent(getActivity(), ProfileVip.class);
                        startActivity(intent);

                    }
                } else {
                    lovesFromShalomButton = true;
                    if (crushButton != null){
                        crushButton.callOnClick();
                    }
                }
            }
        });


        btnShareProfile = (ImageView) layout.findViewById(R.id.btn_share_profile);
        btnShareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button is disabled for 2600 ms after a tap, so repeated taps within
                // that window cannot open several share flows.
                btnShareProfile.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnShareProfile.setEnabled(true);
                    }
                }, 2600);
                Activity activity = getActivity();
                // Sharing needs both an attached activity and a shown user. The link is built from
                // the user's id, name, birthday, roots and photo.
                if (activity != null && currentDisplayFeedUser != null) {
                    AnalyticsTrackers.getInstance().gaEvent("share", "open_share_user");
                    AppUtils.getInstance().profileShareUrl(currentDisplayFeedUser.getObjectId(),
                            currentDisplayFeedUser.getDisplayName(), currentDisplayFeedUser.getBirthday(), currentDisplayFeedUser.getHowJew(), currentDisplayFeedUser.getProfile_pic_url(), activity);
                }
            }
        });

        // Replays a header update that arrived before the views existed, then clears the flag.
        if (shouldUpdateCurrentUserDisplay) {
            updateCurrentUserDisplayName();
            shouldUpdateCurrentUserDisplay = false;
        }
        // Asks for a gender when the stored user has none. The dialog's answer rebuilds this
        // fragment.
        addCheckGenderDialog(currentUser);
        return layout;
    }

    @Override
    public Object getPreviousItem() {
        return lastSeenFeedUser;
    }

    /**
     * Reloads the shared current user, replays pending actions from other screens, and retries a
     * feed request left flagged as in progress, for example after an offline attempt.
     */
    public void onResume() {
        super.onResume();
        isVisible = true;
        currentUser = SettingManager.getInstance().getCurrentUser();
        checkUserInfoActions();
        if (feedRequestInProgress) {
            feedRequestInProgress = false;
            requestFeedItems();
        }

    }

    /**
     * Toggles tap handling on both fling buttons together.
     */
    private void changeButtonsState(boolean isClickable) {
        oyveyButton.setClickable(isClickable);
        crushButton.setClickable(isClickable);
    }

    // stack has changed
    @Override
    public void removeFirstObjectInAdapter() {
        // Pops the top card into lastSeenFeedUser and counts the swipe. When the next card exists,
        // the code may insert an ad and then make that card the header user. When no card is left,
        // it shows the empty-state message if the feed has ended, or loading otherwise.
        scrollFeedAdapter.popFirstItem();

        if (!scrollFeedAdapter.isEmpty()) {
            // Example: with an interval of 5, the fifth pop makes feedSwipes 5. The counter resets
            // to 0, and a ready ad goes to index 1, just behind the new top card. feedAd is then
            // nulled and reloaded even when it was null.
            if (nativeAdCountSwipesParam > -1 && scrollFeedAdapter.feedSwipes >= nativeAdCountSwipesParam){
                scrollFeedAdapter.feedSwipes = 0;
                if(feedAd != null) {
                    if (scrollFeedAdapter.feedUsers.size() > 0) {
                        scrollFeedAdapter.feedUsers.add(1, feedAd);
                    } else {
                        scrollFeedAdapter.feedUsers.add(feedAd);
                    }
                }
                feedAd = null;
                loadNativeAd();
            }
            // The card now on top becomes the header user. If an ad was just inserted, that is
            // still the card that was already next.
            currentDisplayFeedUser = scrollFeedAdapter.feedUsers.get(0);
            updateCurrentUserDisplayName();
        } else {
            if (noMoreResultsAvailable) {
                // Reached with an ended feed only when the last card was swiped away after the
                // final, empty page arrived.
                showInfoMessages();
            } else {
                showLoading();
            }
        }
    }

    @Override
    public void addPreviousObjectInAdapter() {
        currentDisplayFeedUser = lastSeenFeedUser;
        updateCurrentUserDisplayName();
        Collections.reverse(scrollFeedAdapter.feedUsers);
        scrollFeedAdapter.feedUsers.add(lastSeenFeedUser);
        Collections.reverse(scrollFeedAdapter.feedUsers);

        // Cleared so the same user cannot be restored twice.
        lastSeenFeedUser = null;

        ((BaseActivity) getActivity()).hideFullScreenLoading();
        scrollFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        decisionOnUserFling(dataObject, true);
    }

    @Override
    public void onLeftCardEnter(Object dataObject) {
        lastSeenFeedUserSwipedLeft = false;
        lastSeenFeedUser = null;
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        decisionOnUserFling(dataObject, false);
    }

    // stack is almost empty -> need to do a new request, if available
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        if (!feedRequestInProgress && !noMoreResultsAvailable) {
            requestFeedItems();
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        if (Math.abs(scrollProgressPercent) > 0.2 && SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)){
            scrollFeedAdapter.notifyDataSetChanged();
            changeButtonsState(true);
            return;
        }
        View topCard = swipeView.getSelectedView();
        if (topCard != null) {
            // Maps drag progress to overlays. For example, -0.6 gives a left indicator alpha of
            // 0.6, a right indicator alpha of 0, and a photo alpha of 1 - 0.6 * 0.75 = 0.55. At ±1
            // the photo bottoms out at 0.25.
            float crushAlpha = scrollProgressPercent < 0 ? -scrollProgressPercent : 0;
            float oyveyAlpha = scrollProgressPercent > 0 ? scrollProgressPercent : 0;
            float feedUserAlpha = 1.0f - (float) (Math.abs(scrollProgressPercent) * 0.75);
            ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) topCard.getTag();
            if (holder != null) {
                holder.crush.setAlpha(crushAlpha);
                holder.oyvey.setAlpha(oyveyAlpha);
                holder.feedUser.setAlpha(feedUserAlpha);
            }
            // The buttons are only clickable while the card rests at the center.
            if (scrollProgressPercent == 0) {
                changeButtonsState(true);
            } else {
                changeButtonsState(false);
            }
            // At a full swing, the button for that direction shows as selected: the left button at
            // full left, the right button at full right.
            oyveyButton.setSelected(crushAlpha == 1.0f);
            crushButton.setSelected(oyveyAlpha == 1.0f);
        }
    }

    @Override
    public void onRightEnterStart(Object dataObject) {
        View bottomCard = swipeView.getPreviousCard();
        if (bottomCard != null) {
            ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) bottomCard.getTag();
            if (holder != null) {
                holder.feedUser.setAlpha(1.0f);
                holder.crush.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the feed source, or reloads the current one when the list is empty. It resets
     * paging, the shown user and the undo target, empties the adapter, cancels the running feed
     * request, and refetches. It does nothing while the fragment is detached.
     */
    public void setCurrentScrollFeedType(int feedType) {
        if (isAdded() && (feedType != currentScrollFeedType || scrollFeedAdapter == null || scrollFeedAdapter.feedUsers.isEmpty())) {
            currentScrollFeedType = feedType;
            currentDisplayFeedUser = null;
            mCurrentPage = 0;
            lastSeenFeedUser = null;
            if (scrollFeedAdapter != null) {
                scrollFeedAdapter.clear();
                scrollFeedAdapter.notifyDataSetChanged();
            }
            if (noResultsContainer != null) {
                noResultsContainer.setVisibility(View.GONE);
            }
            // Cancels the in-flight request so a late page of the old type is not added to the new
            // feed.
            if (mCurrentRequest != null) {
                ((BaseActivity) getActivity()).getSpiceManager().cancel(mCurrentRequest);
            }
            refreshFeed();
        }
    }

    /**
     * Sends one feed request at a time. The progress flag is set before the connectivity check, so
     * an offline return leaves it set until onResume clears it.
     */
    public void requestFeedItems() {
        Log.d("Requesting feed items for: " + currentScrollFeedType);
        if (feedRequestInProgress || !isAdded()) {
            return;
        }
        feedRequestInProgress = true;

        if (!isConnectionOn()) {
            return;
        }

        // The location feed is not paged. It sends the stored location plus every id already held,
        // pending, or shown, so the server returns fresh users.
        if (currentScrollFeedType == 0) {
            Location location = SettingManager.getInstance().getLocation();
            mCurrentRequest = new VelroTorFetchFeedRequestProcessor(location, scrollFeedAdapter.computedOmitIds(), getActivity());
        } else {
            // Other feed types are paged. The first request asks for page 0, and each later one
            // asks for the next page.
            mCurrentRequest = new VelroTorFetchOyVeysCrushesRequest(mCurrentPage++, currentScrollFeedType, getActivity());
        }
        ((BaseActivity) getActivity()).getSpiceManager().removeDataFromCache(FeedResponse.class);
        ((BaseActivity) getActivity()).getSpiceManager().execute(mCurrentRequest, new RequestListener<FeedResponse>() {
            // On failure, loading is hidden and the activity is asked to switch its content to 0.
            // The end-of-results flag is left as it was.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (isAdded()) {
                    feedRequestInProgress = false;
                    hideLoading();
                    if (getActivity() != null) {
                        ((MainVelroTorActivity) getActivity()).changeContentData(0);
                    }
                }
            }

            @Override
            public void onRequestSuccess(FeedResponse feedResponse) {
                if (isAdded()) {
                    feedRequestInProgress = false;
                    hideLoading();
                    // A missing response, a non-"ok" status or a null payload is ignored. The end
                    // flag is unchanged, so the next about-to-empty call can fetch again.
                    if (feedResponse == null || !feedResponse.getStatus().equals("ok") || feedResponse.getPayload() == null) {
                        return;
                    }
                    // An empty page marks the end of the feed.
                    noMoreResultsAvailable = feedResponse.getPayload().isEmpty();
                    if (!noMoreResultsAvailable) {
                        scrollFeedAdapter.addFeedUsers(feedResponse.getPayload());
                        // New users are prefetched as soon as they arrive.
                        startImageCaching();
                    } else {
                        hideLoading();
                        // The empty state is shown only when no cards remain. Otherwise it appears
                        // later from removeFirstObjectInAdapter, after the last card is swiped.
                        if (scrollFeedAdapter.isEmpty()) {
                            showInfoMessages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the empty-state text for the current feed type. For type 0, the distance-off option is
     * offered only when the user's distance filter is enabled. Other types have no location
     * option, and types without a case keep the current text.
     */
    public void showInfoMessages() {
        if (getActivity() == null) {
            return;
        }
        hideLoading();
        switch (currentScrollFeedType) {
            case 0:
                if (noResultsTextView != null)
                    noResultsTextView.setText(getActivity().getString(R.string.NoData));
                containerLocationDisable.setVisibility(currentUser.isDistanceEnabled() ? View.VISIBLE : View.GONE);
                noResultsTextViewLineTwo.setVisibility(View.VISIBLE);
                break;
            case 2:
                containerLocationDisable.setVisibility(View.GONE);
                noResultsTextView.setText(getActivity().getString(R.string.NoDataOyVey));
                break;
            case 3:
                containerLocationDisable.setVisibility(View.GONE);
                noResultsTextView.setText(getActivity().getString(R.string.NoDataCrushes));
                break;
            default:
                break;
        }
        noResultsContainer.setVisibility(View.VISIBLE);
        if (scrollFeedAdapter != null) {
            scrollFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows loading and waits on any pending "update_user_info" request. Whether that request is
     * not found, fails or succeeds, requestFeedItems follows, so the feed is fetched against the
     * profile update just made, such as distance turned off.
     */
    public void refreshFeed() {
        showLoading();
        ((BaseActivity) getActivity()).getSpiceManager().addListenerIfPending(CurrentUserResponse.class, "update_user_info", new PendingRequestListener<CurrentUserResponse>() {
            @Override
            public void onRequestNotFound() {
                if (isAdded()) {
                    Log.i("update_user_info request not found");
                    requestFeedItems();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (isAdded()) {
                    Log.i("update_user_info is failed");
                    requestFeedItems();
                }
            }

            @Override
            public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                if (isAdded()) {
                    if (currentUserResponse.getPayload() != null) {
                        Log.i("update_user_info finished successfully");
                        // Only a non-null payload replaces the shared current user. Otherwise the
                        // old one is kept.
                        currentUser = currentUserResponse.getPayload();
                    }
                    requestFeedItems();
                }
            }
        });
    }

    /**
     * Warms the image cache for list indices 2 through 9. With 15 users that is indices 2 to 9
     * (eight loads); with 3 users only index 2 is loaded; with 2 or fewer nothing is loaded.
     */
    private void startImageCaching() {
        if (scrollFeedAdapter == null || scrollFeedAdapter.feedUsers == null) {
            return;
        }
        for (int i = 2; i < Math.min(scrollFeedAdapter.feedUsers.size(), 10); i++) {
            ImageLoader.getInstance().loadImage(scrollFeedAdapter.feedUsers.get(i).getProfile_pic_url(),
                    new SimpleImageLoadingListener());
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCurrentUserDisplayName() {
        if (isAdded() && currentDisplayFeedUser != null) {
            if (!TextUtils.isEmpty(currentDisplayFeedUser.getDisplayName())) {
                nameTextView.setText(currentDisplayFeedUser.getDisplayName().trim());
            }

            if (!TextUtils.isEmpty(currentDisplayFeedUser.getBirthday())) {
                // Age is prefixed with ", " so it reads after the name, as in "Name, 30". A
                // missing birthday clears the age text.
                ageTextView.setText(", " + AppUtils.getInstance().parseAge(currentDisplayFeedUser.getBirthday()));
            } else {
                ageTextView.setText("");
            }

            if (!TextUtils.isEmpty(currentDisplayFeedUser.getHowJew())) {
                String rootsPrefix = "";
                // The roots value is localized through the religions array, falling back to the
                // raw value when no translation is found. The "Roots: " prefix is added only when
                // that label is non-empty.
                String titleRootType = PersistentData.getInstance().getLocalizedStatus(getActivity(), R.array.religions, currentDisplayFeedUser.getHowJew());

                if (!TextUtils.isEmpty(getString(R.string.Roots))) {
                    rootsPrefix = getString(R.string.Roots) + ": ";
                }

                if (TextUtils.isEmpty(titleRootType)) {
                    titleRootType = currentDisplayFeedUser.getHowJew();
                }
                typeTextView.setText(rootsPrefix + titleRootType.trim());

                // When the roots value equals "Stud" ignoring case, the right button is clicked
                // 200 ms later, flinging the card right without user input.
                if (currentDisplayFeedUser.getHowJew().equalsIgnoreCase("Stud")) {
                    crushButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            crushButton.callOnClick();
                        }
                    }, 200);
                }

            } else {
                typeTextView.setText("");
            }

            // The share button is shown only when sharing is allowed, and it is always hidden on
            // ad cards.
            if (currentDisplayFeedUser.isSharingAllowed()) {
                btnShareProfile.setVisibility(View.VISIBLE);
            } else {
                btnShareProfile.setVisibility(View.GONE);
            }
            if (currentDisplayFeedUser.isAd()) {
                btnShareProfile.setVisibility(View.GONE);
            }
            // Each new header user starts with neither button selected and both clickable.
            crushButton.setSelected(false);
            oyveyButton.setSelected(false);
            changeButtonsState(true);
        } else {
            shouldUpdateCurrentUserDisplay = true;
        }
    }

    /**
     * Before the view exists, the request is stored in the static flag instead of being shown.
     */
    private void showLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            shouldShowLoading = true;
        }
    }

    /**
     * Always clears the pending flag, even without a view, so a later onCreateView will not show
     * loading.
     */
    private void hideLoading() {
        if(loadingProgress != null){
            loadingProgress.setVisibility(View.GONE);
        }
        shouldShowLoading = false;
    }

    /**
     * When offline, the network message replaces the empty-state text and the location option and
     * loading are hidden. When online, the empty-state container is hidden.
     */
    private boolean isConnectionOn() {
        boolean isOnline = NetworkUtils.isOnline(getActivity());
        if (!isOnline) {
            noResultsTextView.setText(getString(R.string.check_network_connection));
            noResultsContainer.setVisibility(View.VISIBLE);
            containerLocationDisable.setVisibility(View.GONE);
            hideLoading();
        } else {
            noResultsContainer.setVisibility(View.GONE);
        }
        return isOnline;
    }

    /**
     * Handles the result of one decision request. Any response removes the user from the pending
     * ids, so later feeds may return that user again. An "ok" status may open a match screen. A
     * "fail" status with "Swipes limit reached" tells SwipeLimitControl that the limit is hit,
     * using its maximum.
     */
    public class DecisionRequestListener implements RequestListener<DecisionResponse> {
        private FeedUser decidedOnUser;

        public DecisionRequestListener(FeedUser userWeDecidedOn) {
            decidedOnUser = userWeDecidedOn;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isAdded()) {
                pendingDecisionUserId.remove(decidedOnUser.getObjectId());
                spiceException.printStackTrace();
            }
        }

        @Override
        public void onRequestSuccess(DecisionResponse decisionResponse) {
            if (isAdded()) {
                pendingDecisionUserId.remove(decidedOnUser.getObjectId());
                if (getActivity() != null && isAdded()) {
                    if (decisionResponse != null && decisionResponse.getStatus().equals("ok")) {
                        processResponseFromDecision(getActivity(), decidedOnUser, decisionResponse);
                    } else if (decisionResponse != null && decisionResponse.getStatus().equals("fail") && decisionResponse.getError().equals("Swipes limit reached")) {
                        SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser, SwipeLimitControl.getInstance().getMaxLimit(currentUser));
                    }
                }
                // Cleared only on a response, so a failed decision leaves the shalom flag set for
                // the next one.
                lovesFromShalomButton = false;
            }
        }
    }

    /**
     * Replays actions taken on other screens. After 450 ms, crush or oyve flags set on
     * SwipeUserInfo are consumed and turned into a right or left button click. After 500 ms, a
     * successful shalom sent from chat is consumed as a right click.
     */
    private void checkUserInfoActions() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SwipeUserInfo.crush) {
                    SwipeUserInfo.crush = false;
                    crushButton.callOnClick();
                }
                if (SwipeUserInfo.oyve) {
                    SwipeUserInfo.oyve = false;
                    oyveyButton.callOnClick();
                }
            }
        }, 450);

        if (ChatScreen.sentShalomSucc) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatScreen.sentShalomSucc = false;
                    crushButton.callOnClick();
                }
            }, 500);
        }
    }

    /**
     * Checks the limit against the count after this swipe; for example, with 49 swipes used it
     * checks 50. At the limit no decision is sent.
     */
    private void decisionOnUserFling(Object dataObject, boolean lastSeenFeedUserSwipedLeft) {
        if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser, SwipeLimitControl.getInstance().getSwipes(currentUser)+1)) return;
        decisionProcess(dataObject, lastSeenFeedUserSwipedLeft);
    }

    /**
     * The direction is recorded before the id check, so the undo thumbnail follows even cards
     * without an id. Users without an id are skipped. Others are marked pending and sent as value
     * 1 for left or 3 for right.
     */
    private void decisionProcess(Object dataObject, boolean lastSeenFeedUserSwipedLeft) {
        if (dataObject == null) return;
        FeedUser dataObjectFeedUser = (FeedUser) dataObject;
        this.lastSeenFeedUserSwipedLeft = lastSeenFeedUserSwipedLeft;
        if (dataObjectFeedUser.get_id() == null) {
            return;
        }
        pendingDecisionUserId.add(dataObjectFeedUser.getObjectId());
        SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();
        DecisionRequest decisionRequest = new DecisionRequest(dataObjectFeedUser.getObjectId(),
                dataObjectFeedUser.isAd(),
                dataObjectFeedUser.getDisplayName(),
                dataObjectFeedUser.getMessage(),
                dataObjectFeedUser.getProfile_pic_url(),
                lastSeenFeedUserSwipedLeft ? 1 : 3, getActivity());
        // The cache key "decision_feed_user_<id>" lets undo cancel this exact request. The -1
        // cache duration and the key are passed straight to SpiceManager.
        spiceManager.execute(
                decisionRequest,
                "decision_feed_user_" + dataObjectFeedUser.getObjectId(),
                -1L,
                new DecisionRequestListener(dataObjectFeedUser));
    }

    /**
     * Non-VIP users are sent to ProfileVip with argument 4. For VIPs, the undone swipe is
     * uncounted, the queued decision for that user is cancelled, the id leaves the pending ids,
     * and an undo request is sent. Only success tells the fling view to bring the card back.
     */
    private void undoLastSwipedUser() {
        if (currentUser.getIs_vip() < 1) {
            startActivity(ProfileVip.getIntent(getActivity(), 4));
            return;
        }
        final String lastSeenUserId = lastSeenFeedUser.getObjectId();
        // Decremented so an undone swipe does not count toward the next ad insertion.
        scrollFeedAdapter.feedSwipes--;
        SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();
        spiceManager.cancel(DecisionResponse.class, "decision_feed_user_" + lastSeenUserId);

        pendingDecisionUserId.remove(lastSeenUserId);
        spiceManager.execute(new UndoFeedUserRequest(lastSeenUserId, getActivity()), new RequestListener<BasicStatusResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (isAdded()) {
                    Log.d("Could not undo user");
                    ((BaseActivity) getActivity()).hideFullScreenLoading();
                }
            }

            @Override
            public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                if (isAdded()) {
                    if (swipeView.getLastCardListener() != null) {
                        swipeView.getLastCardListener().madeUndo();
                    }
                    ((BaseActivity) getActivity()).hideFullScreenLoading();
                }
            }
        });
    }

    /**
     * Acts only on a match. It builds a MatchUser from the response, with the server photo
     * preferred over the feed photo and a fixed expiry of 100% and 10 days. Ad matches become the
     * current crush user, have their id added to the stored ad-match set, and open chat directly.
     * Other matches open MatchActivity with the shalom flag. Any exception is logged and
     * swallowed.
     */
    public static void processResponseFromDecision(Activity activity, FeedUser dataObjectFeedUser, DecisionResponse decisionResponse) {
        if (decisionResponse.getPayload().isIs_match()) {
            try {
                MatchUser match = new MatchUser();
                match.setUserId(decisionResponse.getPayload().getTo_user_id());
                match.setMatchId(decisionResponse.getPayload().getMatch_id());
                match.setUserDisplayName(dataObjectFeedUser.getDisplayName());
                if (!TextUtils.isEmpty(decisionResponse.getPayload().getProfile_pic_url())) {
                    match.setUserProfilePicUrl(decisionResponse.getPayload().getProfile_pic_url());
                } else {
                    match.setUserProfilePicUrl(dataObjectFeedUser.getProfile_pic_url());
                }
                match.setAdMatch(decisionResponse.getPayload().getAd_match());
                match.setMatchedAgo(decisionResponse.getPayload().getMatched_ago());
                match.setMatchedAgoUnit(decisionResponse.getPayload().getMatched_ago_unit());
                match.setLastText(decisionResponse.getPayload().getText());
                match.setAdMatch(decisionResponse.getPayload().getAd_match());
                match.setMatchedOn(new Date());
                match.setPercentageToExpire(100);
                match.setTimeToExpire(String.valueOf(10));
                match.setTimeToExpireUnit(activity.getString(R.string.Days));

                if(match.isAdMatch()) {
                    SettingManager.getInstance().setCurrentCrushUser(match);
                    Set<String> adsMatched = SettingManager.getInstance().getAdsMatched();
                    adsMatched.add(dataObjectFeedUser.getObjectId());
                    SettingManager.getInstance().setAdsMatched(adsMatched);
                    ChatScreen.openScreen(activity, match, false);
                } else {
                    MatchActivity.openScreen(activity, match, false, lovesFromShalomButton);
                }
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
    }

    /**
     * Shows a dialog only when the user's gender is null or empty. The dialog cannot be dismissed
     * by back or an outside tap, so one of the two buttons must be chosen.
     */
    private void addCheckGenderDialog(@Nullable final CurrentUser currentUser) {
        if (currentUser != null && (currentUser.getGender() == null || TextUtils.isEmpty(currentUser.getGender()))) {
            String dialogMessage = String.format(getActivity().getString(R.string.NoGenderBirthdayEmail),
                    getActivity().getString(R.string.Gender),
                    getActivity().getString(R.string.Gender));
            TextView tv = new TextView(getActivity());

            tv.setText(dialogMessage);
            tv.setTextSize(18.0f);
            tv.setTextColor(Color.BLACK);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setPadding(ConvertUtils.dp2px(24), ConvertUtils.dp2px(16), ConvertUtils.dp2px(24), ConvertUtils.dp2px(16));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCustomTitle(tv)
                    .setMessage(R.string.you_need_to_pick_a_gender)
                    .setPositiveButton(R.string.Man, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The gender is set to male just before the check, so the first branch
                            // always runs and the seeking value becomes female.
                            currentUser.setGender("male");
                            if (currentUser.getGender().equals("male")) {
                                currentUser.setmWith("female");
                            } else if (currentUser.getGender().equals("female")) {
                                currentUser.setmWith("male");
                            }
                            addUpdateUser(currentUser);
                        }
                    })
                    .setNegativeButton(R.string.Woman, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The gender is set to female, so the second branch runs and the
                            // seeking value becomes male.
                            currentUser.setGender("female");
                            if (currentUser.getGender().equals("male")) {
                                currentUser.setmWith("female");
                            } else if (currentUser.getGender().equals("female")) {
                                currentUser.setmWith("male");
                            }
                            addUpdateUser(currentUser);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * Sends the updated user only when a connection exists, showing full-screen loading meanwhile.
     * On "ok" it stores the returned user and replaces this fragment in main_activity_content with
     * a new instance, rebuilding the feed for the new profile.
     */
    private void addUpdateUser(@Nullable CurrentUser newUser) {

        if (AppConnection.hasConnection(false) && newUser != null) {
            SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();

            ((BaseActivity) getActivity()).showFullScreenLoading(getString(R.string.updating_message));

            spiceManager.execute(new VelroTorUpdateUserRequestProcessor(newUser, getActivity(), false), new RequestListener<CurrentUserResponse>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).hideFullScreenLoading();
                    }
                }

                @Override
                public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).hideFullScreenLoading();

                        if (currentUserResponse != null && currentUserResponse.getStatus().equals("ok")) {
                            SettingManager.getInstance().setCurrentUser(currentUserResponse.getPayload());
                            getFragmentManager().beginTransaction().replace(R.id.main_activity_content, new SwipeFragmentProper()).commit();
                        }
                    }
                }
            });
        }
    }

    /**
     * Backs the swipe view with a plain list whose index 0 is the top card. It also counts swipes
     * for ad spacing.
     */
    private class ScrollFeedAdapter extends BaseAdapter {
        /**
         * Number of pops since the last ad insertion or clear. Undo decrements it.
         */
        private int feedSwipes = 0;
        private List<FeedUser> feedUsers;

        public ScrollFeedAdapter() {
            feedUsers = new ArrayList<>();
            feedSwipes = 0;
        }

        /**
         * Appends a page. When no user is shown yet, the page's first user becomes the header
         * user. The caller only passes non-empty pages, so get(0) is safe.
         */
        public void addFeedUsers(List<FeedUser> otherFeedUsers) {
            feedUsers.addAll(otherFeedUsers);
            if (currentDisplayFeedUser == null) {
                currentDisplayFeedUser = otherFeedUsers.get(0);
                updateCurrentUserDisplayName();
            }
            notifyDataSetChanged();
        }

        /**
         * Does nothing on an empty list. Otherwise it counts the swipe and moves the removed card
         * into lastSeenFeedUser for undo.
         */
        public void popFirstItem() {
            if (feedUsers.size() > 0) {
                feedSwipes++;
                lastSeenFeedUser = feedUsers.remove(0);
                notifyDataSetChanged();
            }
        }

        /**
         * Union of listed ids, pending decision ids and the shown user's id. The HashSet drops
         * duplicates, so a user both listed and shown appears once.
         */
        public Set<String> computedOmitIds() {
            Set<String> omitIds = new HashSet<>();
            for (FeedUser feedUser : feedUsers) {
                omitIds.add(feedUser.getObjectId());
            }
            for (String objectId : pendingDecisionUserId) {
                omitIds.add(objectId);
            }
            if (currentDisplayFeedUser != null) {
                omitIds.add(currentDisplayFeedUser.getObjectId());
            }
            return omitIds;
        }

        /**
         * Resets the swipe count and empties the list. The shown user is also cleared, so the next
         * page picks a new header user.
         */
        public void clear() {
            feedSwipes = 0;
            feedUsers.clear();
            currentDisplayFeedUser = null;
        }

        @Override
        public void notifyDataSetChanged() {
            swipeView.removeAllViewsInLayout();
            super.notifyDataSetChanged();
            swipeContainer.setVisibility(feedUsers.isEmpty() && !feedRequestInProgress ? View.GONE : View.VISIBLE);
        }

        public int getCount() {
            return feedUsers.size();
        }

        public Object getItem(int position) {
            return feedUsers.get(position);
        }

        public long getItemId(int position) {
            // Items have no ids and no stable ids, which matches the list being rebuilt on every
            // change.
            return -1;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Inflates or reuses a card and binds the user at this position. The top card may also
         * show the undo thumbnail.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_scroll_proper_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The undo thumbnail shows only on the top card after a left swipe. A memory-cached
            // bitmap of the last user's photo is used directly with a 40 px corner. Otherwise the
            // photo is loaded with a spinner.
            if (position == 0 && lastSeenFeedUser != null && lastSeenFeedUserSwipedLeft) {
                List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(lastSeenFeedUser.getProfile_pic_url(),
                        ImageLoader.getInstance().getMemoryCache());
                Bitmap bitmap;
                if (!bitmaps.isEmpty() && (bitmap = bitmaps.get(0)) != null) {
                    holder.undo.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 40, 0));
                    holder.undoProgress.setVisibility(View.GONE);
                } else {
                    final ViewHolder finalHolder = holder;
                    ImageLoader.getInstance().displayImage(lastSeenFeedUser.getProfile_pic_url(), holder.undo,
                            CrushImageLoader.createDefaultDisplayOptions()
                                    .displayer(new RoundedBitmapDisplayer(40)).build(), new ImageLoadingListenerImpl() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    finalHolder.undoProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    finalHolder.undoProgress.setVisibility(View.GONE);
                                }
                            });
                }
                holder.undo.setVisibility(View.VISIBLE);
                holder.undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undoLastSwipedUser();
                    }
                });
            } else {
                holder.undo.setVisibility(View.GONE);
            }

            // The VIP badge sends non-VIP viewers to ProfileVip with argument 0. For VIP viewers,
            // tapping it does nothing.
            holder.feedUserVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentUser.getIs_vip() < 1){
                        startActivity(ProfileVip.getIntent(getActivity(), 0));
                    }
                }
            });

            FeedUser feedUser = (FeedUser) getItem(position);
            if (feedUser != null) {
                // The badge appears only for VIP feed users. The spinner is hidden whether the
                // photo load ends in success, failure or cancellation.
                holder.feedUserVip.setVisibility(feedUser.getIs_vip() > 0 ? View.VISIBLE : View.GONE);
                final ViewHolder finalHolder = holder;
                ImageLoader.getInstance().displayImage(feedUser.getProfile_pic_url(), holder.feedUser, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        finalHolder.progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        finalHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        finalHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        finalHolder.progress.setVisibility(View.GONE);
                    }
                });
            }

            // Cards below the top start at zero scale, so they stay invisible until something
            // scales them up.
            if (position > 0) {
                convertView.setScaleX(0);
                convertView.setScaleY(0);
            }

            return convertView;
        }

        /**
         * Holds the card's views. oyvey is the right-swipe indicator and crush is the left-swipe
         * indicator.
         */
        public class ViewHolder {
            RoundedImageView feedUser;
            ImageView feedUserVip;
            ImageView oyvey;
            ImageView crush;
            ImageView undo;
            ProgressBar progress;
            ProgressBar undoProgress;

            public ViewHolder(RoundedImageView feedUser, ImageView feedUserVip, ImageView oyvey, ImageView crush, ImageView undo, ProgressBar progress, ProgressBar undoProgress) {
                this.feedUser = feedUser;
                this.feedUserVip = feedUserVip;
                this.oyvey = oyvey;
                this.crush = crush;
                this.undo = undo;
                this.progress = progress;
                this.undoProgress = undoProgress;
            }

            public ViewHolder(View view) {
                feedUser = (RoundedImageView) view.findViewById(R.id.feed_user_image_view);
                feedUserVip = (ImageView) view.findViewById(R.id.feed_user_image_vip);
                oyvey = (ImageView) view.findViewById(R.id.item_swipe_right_indicator);
                crush = (ImageView) view.findViewById(R.id.item_swipe_left_indicator);
                undo = (ImageView) view.findViewById(R.id.undo);
                progress = (ProgressBar) view.findViewById(R.id.item_swipe_progress);
                undoProgress = (ProgressBar) view.findViewById(R.id.undo_progress);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Marks the feed as not visible once its views are torn down.
        super.onDestroyView();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }
}
