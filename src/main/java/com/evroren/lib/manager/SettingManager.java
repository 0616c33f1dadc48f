/*
 * Persists session and settings state in three SharedPreferences files opened from the application
 * context: a main file for the user, token, flags, counters, ads and unsent messages, a religions
 * file for per-religion switches and a notification id, and a global file holding only per-user
 * swipe limits. Objects are stored as JSON through the shared Gson instance and parsed again on
 * every read, so nothing is cached here and each getter sees the last applied write. All access
 * goes through the lazily created singleton. clearPreferences empties the main and religions files
 * but not the global one, so swipe limits outlive it.
 */
package com.evroren.lib.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evroren.lib.model.chat.UnSendMessage;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonSyntaxException;
import com.velrotor.ui.VelrotorApplication;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
public class SettingManager {

    //region Local Vars
    private static SettingManager manager;
    //endregion

    //region Vars
    public static final int POPUP_VIP_SETTINGS = 1;
    // Type codes for the VIP popup methods; only POPUP_VIP_SETTINGS is compared, so every other
    // int selects the messages keys.
    public static final int POPUP_VIP_MESSAGES = 2;
    //endregion

    //region Class Functions
    public static synchronized SettingManager getInstance() {

        // Created on the first call; the method is synchronized so two threads cannot each build
        // an instance.
        if (manager == null) {
            manager = new SettingManager();
        }
        return manager;
    }
    //endregion

    //region Auxiliary Methods
    private SharedPreferences getGlobalPreferences() {

        // Holds only the swipe limits keyed by user id and is never emptied by clearPreferences.
        return VelrotorApplication.getGeneralContext().getSharedPreferences(ManagerConstants.PREFS_NAME_GLOBAL, Context.MODE_PRIVATE);
    }

    private SharedPreferences getSharedPreferences() {

        return VelrotorApplication.getGeneralContext().getSharedPreferences(ManagerConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Besides the religion switches this file also holds the notification id read by
    // loadNotificationId, and it is cleared together with the main file.
    private SharedPreferences getSharedPreferencesReligions() {

        return VelrotorApplication.getGeneralContext().getSharedPreferences(ManagerConstants.PREFS_RELIGIONS_NAME, Context.MODE_PRIVATE);
    }
    //endregion

    //region Methods
    public synchronized void setCurrentUser(CurrentUser user) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        // The whole object is written as one JSON string, so each save replaces the previous user
        // completely.
        String userStr = AppGson.getInstance().getGson().toJson(user);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ManagerConstants.FILTERDATA_CURENT_USER, userStr);
        editor.apply();
    }

    public synchronized CurrentUser getCurrentUser() {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = sharedPreferences.getString(ManagerConstants.FILTERDATA_CURENT_USER, "");
        // Returns null both when nothing was stored and when the stored JSON fails to parse, since
        // any exception is swallowed here.
        if (!TextUtils.isEmpty(userStr)) {
            try {
                return AppGson.getInstance().getGson().fromJson(userStr, CurrentUser.class);

            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    public synchronized MatchUser getCurrentCrushUser() {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = sharedPreferences.getString(ManagerConstants.FILTERDATA_CURENT_CRUSH_USER, "");
        // Unlike getCurrentUser there is no empty check and only JsonSyntaxException is caught, so
        // other parse failures reach the caller.
        try {
            return AppGson.getInstance().getGson().fromJson(userStr, MatchUser.class);
        } catch (JsonSyntaxException e) {
            return null;
        }

    }

    public void setCurrentCrushUser(MatchUser crush) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = AppGson.getInstance().getGson().toJson(crush);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ManagerConstants.FILTERDATA_CURENT_CRUSH_USER, userStr);
        editor.apply();
    }

    // Alias of the crush user: both names read and write the same key.
    public MatchUser getCurrentShalomUser() {

        return getCurrentCrushUser();
    }

    public void setCurrentShalomUser(MatchUser shalomUser) {

        setCurrentCrushUser(shalomUser);
    }

    public String getAccesToken() {

        String acces_token = null;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // Null, not an empty string, when no token was ever saved.
            acces_token = sharedPreferences.getString(ManagerConstants.ACCESS_TOKEN_KEY, null);

        }
        return acces_token;
    }

    public void setAccesToken(String acces_token) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ManagerConstants.ACCESS_TOKEN_KEY, acces_token);
        editor.apply();

    }

    public boolean getHasNewMessages() {

        boolean result = false;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(ManagerConstants.HAS_NEW_MESSAGES_KEY, false);
        }
        return result;
    }

    public void setHasNewMessages(boolean value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ManagerConstants.HAS_NEW_MESSAGES_KEY, value);
        editor.apply();


    }

    public boolean getUserWasUncrush() {

        boolean result = false;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(ManagerConstants.USER_WAS_UNCRUSH, false);
        }
        return result;
    }

    public void setUserWasUncrush(boolean value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ManagerConstants.USER_WAS_UNCRUSH, value);
        editor.apply();
    }

    public boolean getUserWasBlock() {

        boolean result = false;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            result = sharedPreferences.getBoolean(ManagerConstants.USER_WAS_BLOCK, false);

        }
        return result;
    }

    public void setUserWasBlock(boolean value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ManagerConstants.USER_WAS_BLOCK, value);
        editor.apply();

    }

    public void setCurrentFeedUsersType(int type) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read back by getCurrentFeedUsersType, which gives -1 until this has been called.
        editor.putInt(ManagerConstants.CURREN_FEED_USER_TYPE, type);
        editor.apply();
    }

    public void setSelectNavItemPos(int value) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ManagerConstants.NAV_ITEM_POS, value);
        editor.apply();
    }

    public void setLocation(Location location) {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = AppGson.getInstance().getGson().toJson(location);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ManagerConstants.FILTERDATA_LOCATION, userStr);
        editor.apply();
    }

    public Location getLocation() {

        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = sharedPreferences.getString(ManagerConstants.FILTERDATA_LOCATION, "");
        // There is no try block: a stored string that fails to parse throws to the caller, and an
        // absent key passes an empty string to Gson.
        return AppGson.getInstance().getGson().fromJson(userStr, Location.class);

    }

    public void setUpdateResponse(UpdateResponse updateResponse) {
        // Only a response carrying ads is saved; otherwise the previously stored response stays,
        // so later reads keep returning it.
        if (updateResponse.getAds() != null) {
            SharedPreferences sharedPreferences = getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();

                String userStr = AppGson.getInstance().getGson().toJson(updateResponse);
            editor.putString(ManagerConstants.UPDATE_RESPONSE, userStr);
                editor.apply();
        }
    }

    public UpdateResponse getUpdateResponse() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            String updateStt = sharedPreferences.getString(ManagerConstants.UPDATE_RESPONSE, null);
            // When nothing is stored an empty UpdateResponse is built instead of returning null; a
            // stored but malformed string throws from Gson.
            if(!TextUtils.isEmpty(updateStt)) {
                return AppGson.getInstance().getGson().fromJson(updateStt, UpdateResponse.class);
            }
        }
        return new UpdateResponse();
    }

    public void incrementCountOpen() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Read-then-write: with 4 stored this writes 5, and with no key yet it starts from 0 and
        // writes 1.
        int timesOpen = getAppCountOpens() + 1;
        editor.putInt(ManagerConstants.ADS_COUNT_OPENS, timesOpen);
        editor.apply();
    }

    public int getAppCountOpens() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(ManagerConstants.ADS_COUNT_OPENS, 0);
        }
        return 0;
    }

    public long getInterstitialLastShown() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(ManagerConstants.ADS_INTERSTIAL_TIME, 0);
        }
        return 0;
    }

    public void trackInterstitialAdShown() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Milliseconds since the epoch, to be compared with getInterstitialLastShown, which
        // returns 0 before the first recorded show.
        long timeStamp = new Date().getTime();
        editor.putLong(ManagerConstants.ADS_INTERSTIAL_TIME, timeStamp);
        editor.apply();
    }

    public Set<String> getAdsMatched() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // The set handed back by SharedPreferences must not be modified in place; build a new
            // set and store it through setAdsMatched.
            return sharedPreferences.getStringSet(ManagerConstants.ADS_MATCHED_ADS, new HashSet<String>());
        }
        return new HashSet<>();
    }

    public void setAdsMatched(Set<String> set) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(ManagerConstants.ADS_MATCHED_ADS, set);
        editor.apply();
    }
    //endregion

    //region VIP popup
    public void setShowFirstTimeVipPopup(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Type 1 selects the settings key and any other value, including 2, the messages key; only
        // true is ever written, so the flag cannot be reset here.
        String key = (type == POPUP_VIP_SETTINGS) ? ManagerConstants.POPUP_VIP_SETTINGS_FIRST_TIME : ManagerConstants.POPUP_VIP_MESSAGES_FIRST_TIME;
        editor.putBoolean(key, true);
        editor.apply();
    }

    public boolean getShownFirstTimeVipPopup(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String key = (type == POPUP_VIP_SETTINGS) ? ManagerConstants.POPUP_VIP_SETTINGS_FIRST_TIME : ManagerConstants.POPUP_VIP_MESSAGES_FIRST_TIME;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    public long getScreenOpensForVip(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Same type mapping as the first-time flag but with the recurrent keys; returns 0 before
        // any increment.
        String key = (type == POPUP_VIP_SETTINGS) ? ManagerConstants.POPUP_VIP_SETTINGS_RECURRENT : ManagerConstants.POPUP_VIP_MESSAGES_RECURRENT;
        if (sharedPreferences != null) {
            return sharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    public void incrementScreenOpensForVipAndReferral(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Kept as a long; with 7 stored for type 2 this writes 8 under the messages recurrent key.
        long timesOpen = getScreenOpensForVip(type) + 1L;
        String key = (type == POPUP_VIP_SETTINGS) ? ManagerConstants.POPUP_VIP_SETTINGS_RECURRENT : ManagerConstants.POPUP_VIP_MESSAGES_RECURRENT;
        editor.putLong(key, timesOpen);
        editor.apply();
    }

    public int getCurrentFeedUsersType() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // -1 marks a feed type that was never set.
            return sharedPreferences.getInt(ManagerConstants.CURREN_FEED_USER_TYPE, -1);
        }
        return -1;
    }
    //endregion

    //region Current Swipe Management
    public void setCurrentSwipes(SwipeLimit swipeLimit) {
        try {
            SharedPreferences sharedPreferences = getGlobalPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String userStr = AppGson.getInstance().getGson().toJson(swipeLimit);
            // The key is the fixed prefix plus the user id, so each user on the device keeps a
            // separate limit; a null limit or user throws here and is only logged, leaving the
            // stored value unchanged.
            editor.putString("CURRENT_SWIPES_MADE_" + swipeLimit.getCurrentUser().get_id(), userStr);
            editor.apply();

        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    public SwipeLimit getCurrentSwipes(CurrentUser currentUser) {
        // Starts from a fresh SwipeLimit, which is returned when nothing is stored for this user
        // or reading fails, including when currentUser is null.
        SwipeLimit swipeLimit = new SwipeLimit();
        SharedPreferences sharedPreferences = getGlobalPreferences();
        if (sharedPreferences != null) {
            try {
                String userStr = sharedPreferences.getString("CURRENT_SWIPES_MADE_" + currentUser.get_id(), "");
                if (!TextUtils.isEmpty(userStr)) {
                    swipeLimit = AppGson.getInstance().getGson().fromJson(userStr, SwipeLimit.class);
                }
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }

        return swipeLimit;
    }
    //endregion

    //region Religions Manager
    public void setStatus(boolean value, String religion) {
        SharedPreferences sharedPreferences = getSharedPreferencesReligions();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(religion, value);
        editor.apply();
    }

    public boolean getStatus(String religion) {
        boolean status;
        SharedPreferences sharedPreferences = getSharedPreferencesReligions();
        if (sharedPreferences != null) {
            // A religion never written counts as enabled, so the result is true by default; false
            // comes only from an explicit setStatus with false.
            if (!sharedPreferences.contains(religion)) {
                status = true;
            } else {
                status = sharedPreferences.getBoolean(religion, true);
            }
            return status;
        }
        return false;
    }
    //endregion

    //region Notification Manager
    public int loadNotificationId() {
        int result = 0;
        SharedPreferences sharedPreferences = getSharedPreferencesReligions();
        if (sharedPreferences != null) {
            // Read from the religions file rather than the main one, and 0 when absent.
            result = sharedPreferences.getInt(ManagerConstants.NOTIFICATION_ID, 0);
        }

        return result;
    }
    //endregion

    //region Login_TYPe
    public String getLoginType() {
        String result;
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // Empty string, never null, when no login type was saved.
            result = sharedPreferences.getString(ManagerConstants.LOGIN_TYPE, "");
            return result;
        }
        return "";
    }

    public void setLoginType(String type) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ManagerConstants.LOGIN_TYPE, type);
        editor.apply();


    }
    //endregion

    public void setUnSendMessage(String key, UnSendMessage unSendMessage) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String userStr = AppGson.getInstance().getGson().toJson(unSendMessage);
        // The caller's key is used as is in the main file, so it must be the same id later passed
        // to getUnSendMessage and removeEntry, and must not match any fixed key stored there.
        editor.putString(key, userStr);
        editor.apply();
    }

    public UnSendMessage getUnSendMessage(String crushId) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        String userStr = sharedPreferences.getString(crushId, "");
        try {
            // A missing key gives an empty string to Gson; only JsonSyntaxException is turned into
            // null.
            return AppGson.getInstance().getGson().fromJson(userStr, UnSendMessage.class);
        } catch (JsonSyntaxException e) {
            return null;
        }

    }

    public void removeEntry(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes a key from the main file only, such as an unsent message; religion and global
        // entries are unaffected.
        editor.remove(key);
        editor.apply();
    }

    public void clearPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // apply writes to disk in the background but empties the in-memory values at once, so
        // getters return their defaults right after this call.
        sharedPreferences.edit().clear().apply();
        SharedPreferences sharedPreferencesOther = getSharedPreferencesReligions();
        sharedPreferencesOther.edit().clear().apply();
    }
}
