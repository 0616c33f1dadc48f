/*
 * Holds shared preference file names, storage keys and a network timeout as static fields, so the
 * code that writes a value and the code that reads it use the same key text. A value stored under
 * one key, or in one preference file, is found only by a lookup that uses that same key and that
 * same file.
 */
package com.evroren.lib.manager;

public class ManagerConstants {

    /**
     * Three separate preference file names; a value written to one file is not visible when read
     * from another.
     */
    public static final String PREFS_NAME = "VelroTorPrefs";
    public static final String PREFS_NAME_GLOBAL = "VelroTorPrefsGLOBAL";
    public static final String PREFS_RELIGIONS_NAME = "VelroTorSettingPrefs";

    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String ACCESS_TOKEN_KEY = "access_token_key";

    /**
     * Connection timeout in milliseconds: 15_000 is 15 seconds.
     */
    public static final int CONN_TIMEOUT = 15_000;

    /**
     * Unlike the other keys, these four are not final, so they can be reassigned at runtime, and
     * every reader and writer then uses the new text.
     */
    public static String NAV_ITEM_POS = "nav_item_pos";
    public static String NOTIFICATION_ID = "notification_id";
    public static String COUNT_SHALOMS = "countShaloms";
    public static String CURREN_FEED_USER_TYPE = "curent_feed_user_type";

    public static final String FILTERDATA_DISTANCE_ENABLED_PREFERENCE = "filter_data_distance_enabled";
    public static final String FILTERDATA_AGE_FROM_PREFERENCE = "filter_data_age_from";
    public static final String FILTERDATA_AGE_TO_PREFERENCE = "filter_data_age_to";
    public static final String FILTERDATA_MAX_DISTANCE_PREFERENCE = "filter_data_max_distance";
    public static final String FILTERDATA_LOCATION = "location";
    public static final String FILTERDATA_CURENT_USER = "curent_user";
    public static final String FILTERDATA_CURENT_CRUSH_USER = "curent_crush_user";

    public static final String MATCH_ID_KEY = "match_id";
    public static final String NOTIFICATION_MATCH_ID_KEY = "notification_match_id";

    public static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static final String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * Derived from the client id as "ig" + id + "://authorize", so changing the id also changes
     * this URI.
     */
    public static final String INSTAGRAM_REDIRECT_URI = "ig" + INSTAGRAM_CLIENT_ID + "://authorize";

    public static final String HAS_NEW_MESSAGES_KEY = "has_new_messages";
    public static final String HAS_NEW_PAID_MESSAGES_KEY = "has_paid_new_messages";

    public static final String USER_WAS_BLOCK = "user_was_block";
    public static final String USER_SHALOM_WAS_BLOCK = "user_shalom_blocked";
    public static final String USER_WAS_UNCRUSH = "user_was_uncrush";

    public static final String CURRENT_SWIPES_MADE = "CURRENT_SWIPES_MADE";

    public static final String UPDATE_RESPONSE = "key_update_response";

    /**
     * The first-time and recurrent keys are separate, so each popup state is stored independently
     * for settings and for messages.
     */
    public static final String POPUP_VIP_SETTINGS_FIRST_TIME = "key_POPUP_VIP_SETTINGS_FIRST_TIME";
    public static final String POPUP_VIP_MESSAGES_FIRST_TIME = "key_POPUP_VIP_MESSAGES_FIRST_TIME";
    public static final String POPUP_VIP_SETTINGS_RECURRENT = "key_POPUP_VIP_SETTINGS_RECURRENT";
    public static final String POPUP_VIP_MESSAGES_RECURRENT = "key_POPUP_VIP_MESSAGES_RECURRENT";

    public static final String ADS_COUNT_OPENS = "key_count_opens";
    public static final String ADS_MATCHED_ADS = "key_native_ads_matched";
    public static final String ADS_INTERSTIAL_TIME = "key_interstial_date_shown";

    public static final String CHAT_TUTORIAL_SEEN = "chat_tutorial_seen";
}
