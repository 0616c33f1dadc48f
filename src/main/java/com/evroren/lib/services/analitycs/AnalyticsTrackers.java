/*
 * Sends app analytics to Google Analytics, Firebase Analytics and the Facebook app events logger.
 * A lazily created singleton holds one Google Analytics tracker, built from the production or
 * development key that BuildConfig.PRODUCTION selects. gaEvent sends a Google Analytics hit when
 * the tracker is ready, and then always passes the same pair on to event, which logs it to
 * Firebase and Facebook. The screen methods log the class name of an activity or fragment to those
 * two services. Exceptions from the SDK calls are caught and logged.
 */
package com.evroren.lib.services.analitycs;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.evroren.lib.utils.Log;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velrotor.ui.BuildConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

public final class AnalyticsTrackers {

    /**
     * The GA_ strings are the categories and labels that callers pass to gaEvent.
     */
    public static final String GA_ACTION_PLAY_SONG       = "plays a song";

    public static final String GA_ACTION_TAP_DATE        = "taps send a date";
    public static final String GA_ACTION_TAP_SONG        = "taps send a song";
    public static final String GA_ACTION_TAP_VOICE_NOTE  = "taps send a voice note";
    public static final String GA_ACTION_TAP_VIDEO       = "taps send a video";
    public static final String GA_ACTION_TAP_IMAGE       = "taps send a photo";

    public static final String GA_ACTION_SEARCH_SONG     = "search song";
    public static final String GA_ACTION_SEARCH_PLACE    = "search place";
    public static final String GA_ACTION_SEARCH_GIF      = "search giphy";

    public static final String GA_ACTION_SEND_DATE       = "sends a date";
    public static final String GA_ACTION_SEND_SONG       = "sends a song";
    public static final String GA_ACTION_SEND_VOICE_NOTE = "sends a voice note";
    public static final String GA_ACTION_SEND_VIDEO      = "sends a video";
    public static final String GA_ACTION_SEND_IMAGE      = "sends an image";
    public static final String GA_ACTION_SEND_GIF        = "sends a giphy";

    public static final String GA_ACTION_OPEN_SHARE_USER = "open_share_user";

    public static final String GA_ACTION_TAP_MENU        = "menu tap";
    public static final String GA_CATEGORY_MENU          = "menu";
    public static final String GA_CATEGORY_CHAT          = "chat";
    public static final String GA_CATEGORY_USER          = "user";
    public static final String GA_CATEGORY_SHARE         = "share";

    public static final String GA_ACTION_SHARE_PROFILE_OFF = "user turned off share profile";
    public static final String GA_ACTION_SHARE_PROFILE_ON  = "user turned on share profile";

    
    /**
     * Created on the first getInstance call; getInstance is synchronized, so threads racing on
     * that first call still share one instance.
     */
    private static AnalyticsTrackers current;
    /**
     * Stays null if the constructor failed, for example on a missing key resource; gaEvent then
     * skips Google Analytics but still logs to Firebase and Facebook.
     */
    private Tracker gaTracker;

    public static synchronized AnalyticsTrackers getInstance() {
        if (current == null) {
        	current = new AnalyticsTrackers();
        }
        return current;
    }

    private AnalyticsTrackers() {
        try {
            String key = BuildConfig.PRODUCTION ? VelrotorApplication.getGeneralContext().getString(R.string.ga_key_production) : VelrotorApplication.getGeneralContext().getString(R.string.ga_key_development);
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(VelrotorApplication.getGeneralContext());
            gaTracker = analytics.newTracker(key);
            // Turns on advertising id collection for every hit this tracker sends.
            gaTracker.enableAdvertisingIdCollection(true);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    public void gaEvent(String category, String label) {
        if (gaTracker != null && gaTracker.isInitialized()) {
            try {
                // The label fills both action and label, so gaEvent(GA_CATEGORY_CHAT,
                // GA_ACTION_SEND_SONG) sends category "chat" with action and label "sends a song".
                gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setLabel(label).setAction(label).build());
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
        // Runs whether or not the hit above was sent, so Firebase and Facebook get every event.
        this.event(category,label);
    }

    public void screen(Activity activity){
        // A null activity logs nothing.
        if (activity == null) {
            return;
        }
        try{
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getName());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext());
            // Firebase records each screen as a view-item event with category "Screen"; the
            // Facebook logger gets an event named "Screen" with the same parameters.
            firebaseAnalytics.logEvent (FirebaseAnalytics.Event.VIEW_ITEM, params);
            AppEventsLogger logger = AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext());
            logger.logEvent("Screen", params);
        }catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Same as the activity version, for a framework Fragment.
     */
    public void screen(Fragment fragment){
        if (fragment == null) {
            return;
        }
        try{
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, fragment.getClass().getName());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext());
            firebaseAnalytics.logEvent (FirebaseAnalytics.Event.VIEW_ITEM, params);
            AppEventsLogger logger = AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext());
            logger.logEvent("Screen", params);
        }catch (Exception e) {
            Log.e(e.getMessage());
        }
    }
    
    /**
     * The second argument becomes the item name. The Firebase event type is always view item,
     * while the Facebook event is named after the category.
     */
    public void event (String category, String classname){
        try{
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, classname);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext());
            firebaseAnalytics.logEvent (FirebaseAnalytics.Event.VIEW_ITEM, params);
            AppEventsLogger logger = AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext());
            logger.logEvent(category, params);
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }
    
}
