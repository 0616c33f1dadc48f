/*
 * Main screen that hosts a sliding menu: a navigation drawer on the left, an inbox drawer on the
 * right and a swappable content area in the middle. Until a location has been stored it shows a
 * locating screen and polls the LocationManager, falling back to a saved location after repeated
 * misses. It then stores the result through SettingManager and PersistentData and opens the swipe
 * feed after a delay. Feed changes go through changeContentData, which picks the content fragment,
 * the header and the saved feed type. While the activity is resumed, new-message broadcasts update
 * the unread lists, the right action button badge and the inbox.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.services.notifications.GcmCenter;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.LocatingFragment;
import com.evroren.lib.ui.fragments.NavigationFragment;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.fragments.UserProfileEditFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.RateApp;
import com.velrotor.ui.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ContentChanger that fragments call to swap the middle content, and as its own
 * LocationListener for the updates requested in checkLocation.
 */
public class MainVelroTorActivity extends BaseActivity implements ContentChanger, LocationListener {

   /**
    * Notification bar container; switchToFragmentNotificationsBar reads its tag as a Boolean
    * meaning the bar is currently shown.
    */
   public FrameLayout containerNotifyBar;
   @SuppressLint("StaticFieldLeak")
   public static Button editButton;
   /**
    * Kept so the right action button can ask the inbox to refresh when clicked.
    */
   private InboxFragment mInboxFragment;
   /**
    * Whatever fragment sits in main_activity_content; changeContentData and
    * changeRightActionButton branch on its type.
    */
   private Fragment mCurrentContentFragment;
   private CurrentUser currentUser;

   private RelativeLayout mRightActionButton;
   /**
    * Id of the last system notification for a new message, -1 when none is known; the right
    * button's click cancels it.
    */
   private int currentNotificationId = -1;

   private static final int PERMISSION_REQUEST_LOCATION = 255;

   private Location mCurrentLocation;
   private ImageView imgMainLogo;
   private JTextView txtMainHeader;
   private boolean hasLocation = false;
   /**
    * Poll timing for getLocation in milliseconds: one check every WAITING_TIME until
    * TOTAL_WAITING_TIME has been added up, repeated for MAX_RETRIES rounds.
    */
   private int WAITING_TIME = 2000;
   private int waitedTime = 0;
   private int TOTAL_WAITING_TIME = 6000;
   private int MAX_RETRIES = 3;
   private int retries = 0;
   /**
    * Runs getLocation again on the main thread for each poll step; removed in onPause and
    * onDestroy.
    */
   private Handler locationHandler = new Handler();
   private Runnable locationRunnable = new Runnable() {
      @Override
      public void run()
      {
         getLocation();
      }
   };
   /**
    * Last location-settings dialog, kept so goEnableService does not stack a second one while it
    * is showing.
    */
   private AlertDialog alert;
   private LocationManager locationManager;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_main);
      GcmCenter.getInstance().initGCM(this);

      // Without a stored user the activity logs out and finishes; finish only ends it after
      // onCreate returns, so the setup below still runs.
      if (SettingManager.getInstance().getCurrentUser() == null) {
         logout(true);
         finish();
      }
      setupItems();
      slidingMenuSetup();
      Bundle extras = getIntent().getExtras();

      mRightActionButton = (RelativeLayout) findViewById(R.id.right_action_button);

      // Left drawer holds navigation and right drawer the inbox; these layouts must be set before
      // the transactions below target their containers.
      menu.setMenu(R.layout.left_menu_content);
      menu.setSecondaryMenu(R.layout.right_menu_content);

      SlidingMenu.OnClosedListener mOnClosedListener = new SlidingMenu.OnClosedListener() {
         @Override
         public void onClosed() {
         }
      };

      menu.setOnClosedListener(mOnClosedListener);

      SlidingMenu.OnOpenListener mOnOpenListener = new SlidingMenu.OnOpenListener() {
         @Override
         public void onOpen() {
            switchToFragmentNotificationsBar();
         }
      };
      // Opening the right drawer hides the notification bar.
      menu.setSecondaryOnOpenListner(mOnOpenListener);

      mInboxFragment = new InboxFragment();
      getFragmentManager().beginTransaction().replace(R.id.right_menu_content, mInboxFragment).commit();

      Fragment navigationFragment = new NavigationFragment();
      getFragmentManager().beginTransaction().replace(R.id.left_menu_content, navigationFragment).commit();

      // Until a location is stored the middle shows the locating screen;
      // executePendingTransactions attaches it at once, before onPostResume starts polling.
      if ( !PersistentData.getInstance().isLocationRefreshed() ){
         mCurrentContentFragment = new LocatingFragment();
         getFragmentManager().beginTransaction().replace(R.id.main_activity_content, mCurrentContentFragment).commit();
         getFragmentManager().executePendingTransactions();
      }
      else{
         // A saved feed type of -1 means none was chosen, so the default feed 0 is used.
         if ( SettingManager.getInstance().getCurrentFeedUsersType() != -1 )
            changeContentData(SettingManager.getInstance().getCurrentFeedUsersType());
         else
            changeContentData(0);
      }

      changeRightActionButton(currentNotificationId);

      goCrushListPaid();

      if (extras != null && extras.getBoolean("user_is_new", false))
         startActivity(new Intent(this, TutorialActivity.class));

      // Obtained only here, after the content is chosen; checkPermission and onPostResume tolerate
      // it being null.
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

      // Keep the drawer children above the soft navigation bar.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         if (AppUtils.getInstance().hasSoftNavigationBar(this)) {
            try {
               menu.getMenu().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
               menu.getSecondaryMenu().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
               menu.getContent().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
            }
            catch(Exception ex) {
               Log.e(ex.getMessage());
            }
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();

      if (SettingManager.getInstance().getCurrentUser() != null) {
         Branch branch = Branch.getInstance();

         // Branch resolves the deep link in the current intent data. When the link carries
         // $object_id, that user's profile opens with swipe controls; a link without the key
         // throws JSONException, which is ignored, so nothing opens.
         branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {

               if (error == null) {
                  try {
                     String userId = referringParams.getString("$object_id");
                     Intent i = new Intent(MainVelroTorActivity.this, SwipeUserInfo.class);
                     i.putExtra("user_id", userId);
                     i.putExtra("with_swipe_controls", true);
                     startActivity(i);
                  } catch (JSONException ex) {

                  }
               }
            }
         }, this.getIntent().getData(), this);
      }
   }

   @Override
   public void onNewIntent(Intent intent) {
      // Replacing the intent lets the next onStart hand the new link data to Branch.
      this.setIntent(intent);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Read by rOpenSwipeFragmentOnLocationSuccess so the feed only opens while the activity is
      // in front.
      isMainActivityVisible = true;
      currentUser = SettingManager.getInstance().getCurrentUser();

      Map.Entry<String, String> recentCrush = PersistentData.getInstance().unreadCrushesList.getRecent();
      Map.Entry<String, String> recentShalom = PersistentData.getInstance().unreadShalomsList.getRecent();
      // With no recent unread crush or paid message, the new-message flag is cleared and the
      // button redrawn without a notification id.
      if (recentCrush == null && recentShalom == null) {
         SettingManager.getInstance().setHasNewMessages(false);
         changeRightActionButton(-1);
      }
      // API 33 and above take an export flag; RECEIVER_NOT_EXPORTED limits the receiver to
      // broadcasts from this app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(mMessageReceiver, new IntentFilter("ICON_INTENT"), Context.RECEIVER_NOT_EXPORTED);
      }
      else {
         registerReceiver(mMessageReceiver, new IntentFilter("ICON_INTENT"));
      }

      // Messages that arrived while the activity was away are replayed through the receiver
      // registered just above. Only one is sent: the paid one when the inbox is on the paid tab
      // and one exists, otherwise the crush one.
      Pair<String, String> latestPostponedCrushMessage = PersistentData.getInstance().getPostponedCrushMessage();
      Pair<String, String> latestPostponedShalomMessage = PersistentData.getInstance().getPostponedShalomMessage();

      if (InboxFragment.typeCrush == InboxFragment.PAID_CRUSHES && latestPostponedShalomMessage != null) {
         Intent iconIntent = new Intent("ICON_INTENT");
         iconIntent.putExtra("user_id", latestPostponedShalomMessage.first);
         iconIntent.putExtra("alert", latestPostponedShalomMessage.second);
         iconIntent.putExtra("type", "new_paid_message");
         sendBroadcast(iconIntent);
      }
      else {
         if (latestPostponedCrushMessage != null) {
            Intent iconIntent = new Intent("ICON_INTENT");
            iconIntent.putExtra("user_id", latestPostponedCrushMessage.first);
            iconIntent.putExtra("alert", latestPostponedCrushMessage.second);
            iconIntent.putExtra("type", "new_message");
            sendBroadcast(iconIntent);
         }
      }

      // Both slots are cleared afterwards, so a postponed message that was not replayed is
      // dropped.
      PersistentData.getInstance().setPostponedMessage(null, null);
      PersistentData.getInstance().setPostponedPaidMessage(null, null);
   }

   private boolean isMainActivityVisible = false;

   @Override
   protected void onPause() {
      super.onPause();
      isMainActivityVisible = false;
      // Cancels a pending feed opening; once the location is stored, onPostResume moves on from
      // the locating screen by itself.
      mainThreadHandler.removeCallbacks(rOpenSwipeFragmentOnLocationSuccess);
      // onPostResume starts the location poll again, so one left pending would run beside it.
      locationHandler.removeCallbacks(locationRunnable);
      // Unregistering throws IllegalArgumentException when the receiver is not registered; any
      // exception here is ignored.
      try{
         unregisterReceiver(mMessageReceiver);
      }catch (Exception e){

      }
   }

   /**
    * Finds all views.
    */
   private void setupItems() {

      containerNotifyBar = (FrameLayout) findViewById(R.id.container_notif_bar);
      imgMainLogo = (ImageView) findViewById(R.id.main_velrotor_logo);
      txtMainHeader = (JTextView) findViewById(R.id.main_velrotor_title);

      // The go-to-feed frame is shown only on the settings screen; clicking it opens the default
      // feed 0.
      flGotoFeedFromSettings = (FrameLayout) findViewById(R.id.flGotoFeedFromSettings);
      flGotoFeedFromSettings.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            changeContentData(0);
         }
      });
   }

   private FrameLayout flGotoFeedFromSettings;

   /**
    * Hides the bar only when its tag is Boolean true, and stores false so later calls do nothing;
    * a null tag leaves the bar alone.
    */
   public void switchToFragmentNotificationsBar() {
      Object notificationsBarTag = containerNotifyBar.getTag();

      if (notificationsBarTag != null) {
         if ((boolean) notificationsBarTag) {
            containerNotifyBar.setVisibility(View.GONE);
            containerNotifyBar.setTag(false);
         }
      }

   }

   /**
    * Replaces the middle content, refreshes the right button except on the profile editor, updates
    * the header for the feed type and closes any open drawer.
    */
   @Override
   public void changeContentFragment(Fragment fragment, int feedType) {
      getFragmentManager().beginTransaction().replace(R.id.main_activity_content, fragment).commit();
      mCurrentContentFragment = fragment;
      if (!(mCurrentContentFragment instanceof UserProfileEditFragment))
         changeRightActionButton(currentNotificationId);

      changeTitleOfMainWindow(feedType);
      menu.showContent(true);
   }

   @Override
   public void changeContentData(int scrollFeedType) {

      // force location first time you launch app, unless there is already information from before
      if (scrollFeedType == 0 && !PersistentData.getInstance().isLocationRefreshed()) {

         // An existing locating screen is reused, so the transaction replaces it with itself
         // instead of building a new one.
         if (!(mCurrentContentFragment instanceof LocatingFragment)) {
            mCurrentContentFragment = new LocatingFragment();
         }
         changeContentFragment(mCurrentContentFragment, scrollFeedType);
      }
      else{
         // Switching feed types while the swipe fragment is shown keeps that fragment and only
         // updates the header.
         if (!(mCurrentContentFragment instanceof SwipeFragmentProper))
            changeContentFragment(new SwipeFragmentProper(), scrollFeedType);
         else {
            changeTitleOfMainWindow(scrollFeedType);
         }
      }
      // A changed feed type drops the cached feed users and saves the new type; the same type
      // keeps the cache.
      if (SettingManager.getInstance().getCurrentFeedUsersType() != scrollFeedType) {
         PersistentData.setCurrentFeedUsers(null);
         SettingManager.getInstance().setCurrentFeedUsersType(scrollFeedType);
      }
      // Runs the replace right away so a new swipe fragment is attached before it is given the
      // feed type.
      getFragmentManager().executePendingTransactions();
      if (mCurrentContentFragment instanceof SwipeFragmentProper) {
         SwipeFragmentProper f = (SwipeFragmentProper) mCurrentContentFragment;
         f.setCurrentScrollFeedType(scrollFeedType);
      }
      menu.showContent(true);
   }

   /**
    * Types 2 and 3 show a text header from navigation_menu_items_new, entry 5 for type 2 and entry
    * 3 for type 3. Type 4 uses entry 4, and every other type shows the logo instead.
    */
   private void changeTitleOfMainWindow(int scrollFeedType) {
      ArrayList<String> menuItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.navigation_menu_items_new)));

      switch (scrollFeedType) {
         case 2:
         case 3:
            imgMainLogo.setVisibility(View.GONE);

            String headerText = menuItems.get(scrollFeedType == 3 ? 3 : 5);

            // Example: an entry reading OY VEY becomes OY VEYs, and one reading NO becomes NO's.
            if (headerText.equalsIgnoreCase("OY VEY"))
               headerText += "s";
            if (headerText.equalsIgnoreCase("NAH") || headerText.equalsIgnoreCase("NO"))
               headerText += "'s";
            txtMainHeader.setText(headerText);
            txtMainHeader.setVisibility(View.VISIBLE);
            break;

         case 4:
            imgMainLogo.setVisibility(View.GONE);

            String headerTextAlaMazel = menuItems.get(4);

            txtMainHeader.setText(headerTextAlaMazel);
            txtMainHeader.setVisibility(View.VISIBLE);
            break;

         default:
            imgMainLogo.setVisibility(View.VISIBLE);
            txtMainHeader.setVisibility(View.GONE);
            break;
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      // Only the first result is checked, which is fine location given the order used in
      // checkPermission. A grant rescans providers but does not restart the poll.
      if (requestCode != PERMISSION_REQUEST_LOCATION || grantResults.length <= 0) {
         return;
      }

      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         checkLocation();
      }
   }

   /**
    * On the settings screen the button is emptied and the go-to-feed frame shown instead.
    * Elsewhere the default icon is rebuilt, with a new-message badge when SettingManager reports
    * unread messages.
    */
   public void changeRightActionButton(int newNotificationID) {

      if(mCurrentContentFragment != null && mCurrentContentFragment instanceof SettingsFragment){
         mRightActionButton.removeAllViews();
         flGotoFeedFromSettings.setVisibility(View.VISIBLE);
         return;
      }

      initDefaultRightButton(newNotificationID);

      flGotoFeedFromSettings.setVisibility(View.GONE);

      // Added after the icon, so it is drawn above it in the same top-right corner.
      if (SettingManager.getInstance().getHasNewMessages()) {
         ImageView img = new ImageView(MainVelroTorActivity.this);
         img.setImageResource(R.drawable.ic_new_message);
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         img.setLayoutParams(rlp);
         img.setClickable(false);
         mRightActionButton.addView(img);
      }
   }

   /**
    * Rebuilds the inbox icon from scratch, so repeated calls do not pile up views. The margin is 3
    * dp in pixels: at density 2.0 that is 6 px, at 1.5 it is (int) 4.5 = 4 px.
    */
   public void initDefaultRightButton(
         final int notificationID)
   {
      mRightActionButton.removeAllViews();
      ImageView icon = new ImageView(MainVelroTorActivity.this);
      icon.setId(R.id.btn_notification_message_icon);
      icon.setImageResource(R.drawable.crushes_menu_icon);
      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      int margin = (int) (3 * getResources().getDisplayMetrics().density);
      rlp.setMargins(0, margin, margin, 0);
      icon.setLayoutParams(rlp);
      icon.setClickable(false);
      mRightActionButton.addView(icon);

      // Each call installs a new listener capturing notificationID, so a click cancels the id from
      // the latest redraw.
      mRightActionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            expandRightMenu(view);
            // The crush tab refreshes only crushes; any other tab refreshes both lists.
            if (InboxFragment.typeCrush == InboxFragment.CRUSHES) {
               mInboxFragment.refreshCrush();
            } else {
               mInboxFragment.refreshBothTypeCrushes();
            }
            if (SettingManager.getInstance().getHasNewMessages()) {
               // -1 means no notification id was received, so nothing is cancelled.
               if (notificationID != -1) {
                  NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                  notificationManager.cancel(notificationID);
               }
            }
            checkShowVipPopupOrReferral(SettingManager.POPUP_VIP_MESSAGES);
         }
      });
   }

   /**
    * Handles ICON_INTENT broadcasts while the activity is resumed, including the replays sent from
    * onResume.
    */
   public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Get extra data included in the Intent
         SettingManager.getInstance().setHasNewMessages(true);
         // Falls back to -1 when the sender attached no id.
         currentNotificationId = intent.getIntExtra("com.evroren.lib.notificationId", -1);

         // Update VelroTorList
         String messageSender = intent.getStringExtra("user_id");
         String alert = intent.getStringExtra("alert");
         // Paid messages go to the shalom unread list and the rest to the crush list, each keyed
         // by sender with the alert text.
         boolean isShalom = AppUtils.getInstance().isTypeNewPaidMessage(intent.getExtras());

         if (isShalom) {
            PersistentData.getInstance().unreadShalomsList.addNewMessageCrushIdList(messageSender, alert);
         }
         else {
            PersistentData.getInstance().unreadCrushesList.addNewMessageCrushIdList(messageSender, alert);
         }
         changeRightActionButton(currentNotificationId);

         Intent reloadIntent = new Intent("reloadCrushList");
         // requireNonNull throws when the broadcast has no extras, so ICON_INTENT senders must
         // attach them. The inbox gets the original type and alert in a reloadCrushList broadcast.
         reloadIntent.putExtra("type", Objects.requireNonNull(intent.getExtras()).getString("type"));
         reloadIntent.putExtra("alert", alert);
         context.sendBroadcast(reloadIntent);
      }
   };

   /**
    * Click handler for the notification bar. It opens the right drawer and, through a
    * reloadCrushList broadcast, asks the inbox to reload and show the paid tab.
    */
   public static class OnNotificationCloseListener implements View.OnClickListener {
      private MainVelroTorActivity activity;

      OnNotificationCloseListener(MainVelroTorActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         activity.expandRightMenu(view);
         Intent reloadIntent = new Intent("reloadCrushList");
         reloadIntent.putExtra("tab", "tabShalom");
         reloadIntent.putExtra("reloadCrushList", "reload_paid");
         reloadIntent.putExtra("type", "new_paid_message");
         activity.sendBroadcast(reloadIntent);
      }
   }

   private void goCrushListPaid() {
      containerNotifyBar.setOnClickListener(new OnNotificationCloseListener(this));
   }

   /**
    * Posted four seconds after a location is stored; opens the feed only if the activity is still
    * visible.
    */
   private Runnable rOpenSwipeFragmentOnLocationSuccess = new Runnable() {
      @Override
      public void run() {
         if (isMainActivityVisible)
            openSwipeFragment();
      }
   };

   private Handler mainThreadHandler = new Handler();

   @Override
   public void onBackPressed() {
      Log.d("Back pressed");
      // 3 options:
      // - If no menu is showing, show the left menu.
      // - If secondary menu is showing, return to the main window. (Don't close app)
      // - Otherwise, exit the activity.
      if (!menu.isMenuShowing() && !menu.isSecondaryMenuShowing()) {
         menu.showMenu();
      } else if (menu.isSecondaryMenuShowing()) {
         menu.showContent();
      } else {
         super.onBackPressed();		//Exit activity
         overridePendingTransition(0,0); //Don't animate.
      }
   }

   @Override
   protected void onDestroy()
   {
      // Stops the poll first so no getLocation step runs during teardown, then ends the location
      // updates requested in checkLocation.
      locationHandler.removeCallbacks(locationRunnable);
      checkPermission();
      locationManager.removeUpdates(this);
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The menu key opens the left drawer and back goes through onBackPressed; both are consumed,
      // so default key handling does not run.
      if(keyCode == KeyEvent.KEYCODE_MENU)
      {
         if (!menu.isMenuShowing())
            menu.showMenu();

         return true;

      }
      else if(keyCode == KeyEvent.KEYCODE_BACK)
      {
         onBackPressed();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   public CurrentUser getCurrentUser() {
      return currentUser;
   }

   /**
    * Sends the user to the server through the spice manager under the cache key update_user_info.
    * On success the returned payload replaces both the field and the stored user; a null payload
    * or a finishing activity leaves them untouched.
    */
   public void updateUserAccount(CurrentUser user) {
      // The failure toast uses this application context, captured before the request starts.
      final Context appContext = this.getApplicationContext();
      final VelroTorUpdateUserRequestProcessor processor = new VelroTorUpdateUserRequestProcessor(user, this, true);
      getSpiceManager().execute(processor, "update_user_info", -1L, new RequestListener<CurrentUserResponse>() {
         @Override
         public void onRequestFailure(SpiceException e) {
            if (!isFinishing()) {
               Toast.makeText(appContext, "Failed to update your settings", Toast.LENGTH_LONG).show();
               Log.i("Failed to update user's settings");
            }
         }

         @Override
         public void onRequestSuccess(CurrentUserResponse result) {
            if (!isFinishing() && result.getPayload() != null) {
               currentUser = result.getPayload();
               SettingManager.getInstance().setCurrentUser(currentUser);
            }
         }
      });
   }

   @Override
   protected void onPostResume(){
      // Runs after every resume. Without a stored location the poll starts. With one, leftover
      // updates are removed and a locating screen still on show gives way to the saved feed type,
      // or to 0 when that type is not above 0.
      super.onPostResume();

      if ( !PersistentData.getInstance().isLocationRefreshed() ){
         getLocation();
      }
      else {
         if (locationManager != null) {
            checkPermission();
            locationManager.removeUpdates(this);
         }

         if (mCurrentContentFragment instanceof LocatingFragment)
            changeContentData(SettingManager.getInstance().getCurrentFeedUsersType() > 0 ? SettingManager.getInstance().getCurrentFeedUsersType() : 0);
      }
   }

   /**
    * One poll step. Disabled services lead to the settings dialog. Otherwise a miss adds
    * WAITING_TIME and schedules the next step until TOTAL_WAITING_TIME is reached, then a new
    * round starts. After MAX_RETRIES rounds it falls back to the stored location. With these
    * values, checks run at 0, 2, 4 and 6 s in round one, round two starts at once at 6 s, and the
    * fallback comes at 18 s.
    */
   private void getLocation()
   {
      if(!isLocationEnabled())
      {
         goEnableService();
      }
      else if(!hasLocation) { // check location
         if (checkLocation()) {
            waitedTime = 0;
            onLocationSuccessful();
         }
         else {
            if(waitedTime < TOTAL_WAITING_TIME) {
               waitedTime += WAITING_TIME;
               locationHandler.postDelayed(locationRunnable, WAITING_TIME);
            }
            else {
               waitedTime = 0;
               retries++;
               // The counter resets before the fallback, so a later poll gets full rounds again.
               if(retries == MAX_RETRIES) {
                  retries = 0;
                  noLocationFallback();
               }
               else
                  getLocation();
            }
         }
      } else { // has location ( on resume case )
         // Reached when onLocationChanged or an earlier step already set hasLocation, so no new
         // lookup is needed.
         onLocationSuccessful();
      }
   }

   private boolean isLocationEnabled()
   {
      // Either GPS or network being enabled counts.
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
   }

   private void goEnableService()
   {
      if ( alert != null && alert.isShowing() )
         return;

      // The dialog cannot be dismissed by back. OK opens the system location settings, and
      // returning passes through onPostResume, which starts the poll again; Cancel closes the
      // activity.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.NeedLocation1))
              .setCancelable(false)
              .setPositiveButton(getString(R.string.OK),
                      new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                         }
                      });
      builder.setNegativeButton(getString(R.string.Cancel),
              new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                    finish();
                 }
              });
      alert = builder.create();
      alert.show();
   }

   private boolean checkLocation()
   {
      // Clears hasLocation, then takes the first non-null last known location from the enabled
      // providers, overwriting mCurrentLocation.
      hasLocation = false;
      checkPermission();

      try{
      List<String> providers = locationManager.getProviders(true);
      for (String provider : providers) {
         mCurrentLocation = locationManager.getLastKnownLocation(provider);
         if (mCurrentLocation != null) {
            hasLocation = true;
            break;
         }
      }
         // With nothing found, live updates come from GPS if enabled, else network, at most every
         // 1000 ms and 20 m, and arrive in onLocationChanged.
         if(!hasLocation) // don't wait for nothing
         {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
               locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 20, this);
            } else {
               locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 20, this);
            }
         }
      }catch (SecurityException e){
         // Without permission the lookup throws SecurityException; the permission is requested
         // again and the method returns whatever it found before the throw.
         checkPermission();
      }
      return hasLocation;
   }

   private void onLocationSuccessful()
   {
      // Callers reach here only when mCurrentLocation holds a location.
      com.evroren.lib.model.user.Location currentLocation = new com.evroren.lib.model.user.Location(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
      SettingManager.getInstance().setLocation(currentLocation);
      // Marks the location refreshed, so changeContentData and onPostResume stop showing the
      // locating screen.
      PersistentData.getInstance().setIsLocationRefreshed(true);
      checkPermission();
      locationManager.removeUpdates(this);


      // Updates are already removed, so the only pending work is the delayed feed opening, which
      // onPause can cancel.
      mainThreadHandler.postDelayed(rOpenSwipeFragmentOnLocationSuccess, 4000);
   }

   private void openSwipeFragment()
   {
      // Opens the default feed and lets RateApp count the start and show its dialog when needed.
      changeContentData(0); // open feed
      RateApp.onStart(this);
      RateApp.showRateDialogIfNeeded(this);
   }

   private void checkPermission()
   {
      // Requests both location permissions when either is missing and a LocationManager exists. It
      // does not wait for the answer, so callers continue and rely on the SecurityException
      // handling or onRequestPermissionsResult.
      if ( locationManager != null && (ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

         String[] permissions = { android.Manifest.permission.ACCESS_FINE_LOCATION , android.Manifest.permission.ACCESS_COARSE_LOCATION };
         ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_LOCATION);
      }
   }

   @Override
   public void onLocationChanged(Location location)
   {
      // Only records the location; the next getLocation step sees hasLocation and completes.
      if (location != null) {
         hasLocation = true;
         mCurrentLocation = location;
      }
   }

   @Override
   public void onProviderDisabled(String provider)
   {
      // When the provider is disabled
   }

   @Override
   public void onProviderEnabled(String provider)
   {
      // When the provider is enabled
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras)
   {
      // When the provider status is changed
   }

   private void noLocationFallback()
   {
      // Uses the location stored by an earlier success when one exists; without it the poll starts
      // over from its first round.
      com.evroren.lib.model.user.Location lastlocation = SettingManager.getInstance().getLocation();
      if (lastlocation != null) {
         mCurrentLocation = new Location("gps");
         mCurrentLocation.setLatitude(lastlocation.lat);
         mCurrentLocation.setLongitude(lastlocation.lng);
         hasLocation = true;
         onLocationSuccessful();
      }
      else
         getLocation();
   }
}
