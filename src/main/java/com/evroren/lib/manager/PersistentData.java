/*
 * Keeps in-memory, process-wide session state: cached chat message lists per key for regular and
 * paid chats, the current feed list, the picked GIF, place and song, postponed outgoing messages,
 * the country code and a shared MediaPlayer. Some fields are static and reachable through static
 * accessors, while others belong to the single instance returned by getInstance. The constructor
 * creates the two chat caches, and logout empties them and drops the feed list. The status helpers
 * map between English status strings and a localized string array by matching index.
 */
package com.evroren.lib.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evroren.lib.model.user.ChatMessage;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.giphy.GiphyModel;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.spotify.SpotifySong;
import com.evroren.lib.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class PersistentData {
    private static PersistentData current;
    public UnreadMessagesMap unreadCrushesList = new UnreadMessagesMap();
    public UnreadMessagesMap unreadShalomsList = new UnreadMessagesMap();

    public static List<FeedUser> currentFeedUsers;
    private MediaPlayer mediaPlayer;
    private static HashMap<String, List<ChatMessage>> mCachedChatMessages;
    private String countryCode = "";
    private boolean isLocationRefreshed = false;

    private static HashMap<String, List<ChatMessage>> mCachedPaidChatMessages;
    private static GiphyModel selectedGiphy;
    private Pair<String, String> postponedCrushMessage;
    private Pair<String, String> postponedShalomMessage;
    private static NearbyPlace selectedLocation;
    private static SpotifySong selectedSong;
    private static boolean timeForReferralDialog;

    public static synchronized PersistentData getInstance() {
        if (current == null) {
            current = new PersistentData();
        }
        return current;
    }

    /**
     * The caches are static but created only here, so getCachedChatMessages returns null until
     * getInstance has been called once; the null checks keep a paid cache already set through
     * setCachedPaidChatMessages from being replaced.
     */
    private PersistentData() {
        if (mCachedChatMessages == null) {
            mCachedChatMessages = new HashMap<String, List<ChatMessage>>();
        }
        if(mCachedPaidChatMessages == null) {
            mCachedPaidChatMessages = new HashMap<String, List<ChatMessage>>();
        }
    }

    public static HashMap<String, List<ChatMessage>> getCachedChatMessages() {
        return mCachedChatMessages;
    }

    public static List<FeedUser> getCurrentFeedUsers() {
        return currentFeedUsers;
    }

    public static void setCurrentFeedUsers(List<FeedUser> currentFeedUsers) {
        PersistentData.currentFeedUsers = currentFeedUsers;
    }

    public static HashMap<String, List<ChatMessage>> getCachedPaidChatMessages() {
        return mCachedPaidChatMessages;
    }

    /**
     * Replaces the whole paid cache; after a null is set, getCachedPaidChatMessages returns null
     * and logout skips clearing it.
     */
    public static void setCachedPaidChatMessages(HashMap<String, List<ChatMessage>> cachedPaidChatMessages) {
        PersistentData.mCachedPaidChatMessages = cachedPaidChatMessages;
    }

    public static void setSelectedGiphy(GiphyModel giphy) {
        selectedGiphy = giphy;
    }

    public static GiphyModel getSelectedGiphy() {
        return selectedGiphy;
    }

    public static void setSelectedSong(SpotifySong song) {
        selectedSong = song;
    }

    public static NearbyPlace getSelectedLocation() {
        return selectedLocation;
    }

    public static void setSelectedLocation(NearbyPlace location) {
        selectedLocation = location;
    }

    public static SpotifySong getSelectedSong() {
        return selectedSong;
    }

    /**
     * Finds the status among the English strings, ignoring case, and returns the localized entry
     * at the same index: a status equal to English entry 2 returns localized entry 2. If the
     * localized array is too short to have that index, the English text is returned. An empty
     * status, or one with no match, yields an empty string.
     */
    public String getLocalizedStatus(Context context, int idArray, final String status) {
        if (TextUtils.isEmpty(status))
            return "";

        String[] englishStatuses = getEnglishStatuses(context, idArray);
        String[] localizedStatuses = context.getResources().getStringArray(idArray);
        for (int i = 0; i<englishStatuses.length; i++) {
            if (status.equalsIgnoreCase(englishStatuses[i])) {
                if (i < localizedStatuses.length) {
                    return localizedStatuses[i];
                }
                else {
                    return englishStatuses[i];
                }
            }
        }
        return "";
    }

    /**
     * Returns the English entry at indexData, or an empty string when the index is at or past the
     * end of the array.
     */
    public String getEnglishForStatus(Context context, int idArray, int indexData) {
        String[] englishStatuses = getEnglishStatuses(context, idArray);
        if (indexData >= englishStatuses.length) {
            return "";
        }
        else {
            return englishStatuses[indexData];
        }
    }

    /**
     * Synchronized on this instance, so concurrent lookups go through AppUtils one at a time.
     */
    public synchronized String[] getEnglishStatuses(Context context, int resId) {
        return AppUtils.getInstance().getEnglishFor(context, resId);
    }

    /**
     * Empties the chat caches in place rather than replacing them, so maps already handed out
     * become empty too; the picked GIF, place and song, the postponed messages and the country
     * code are left unchanged.
     */
    public void logout() {
        setCurrentFeedUsers(null);
        if (getCachedChatMessages() != null) {
            getCachedChatMessages().clear();
        }

        if (getCachedPaidChatMessages() != null) {
            getCachedPaidChatMessages().clear();
        }
    }

    public void setPostponedMessage(String userId, String message) {
        // A null userId clears the postponed message; otherwise the pair holds the user id and the
        // text, replacing any earlier pair.
        postponedCrushMessage = userId==null ? null : new Pair<>(userId, message);
    }

    public void setPostponedPaidMessage(String userId, String message) {
        // Same rule as setPostponedMessage, applied to the separate paid slot read by
        // getPostponedShalomMessage.
        postponedShalomMessage = userId==null ? null : new Pair<>(userId, message);
    }

    public Pair<String,String> getPostponedCrushMessage() {
        return postponedCrushMessage;
    }

    public Pair<String,String> getPostponedShalomMessage() {
        return postponedShalomMessage;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Created on the first request, set to the music stream and then reused, so every caller
     * shares this one player.
     */
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        return mediaPlayer;
    }

    public boolean isLocationRefreshed() {
        return isLocationRefreshed;
    }

    public void setIsLocationRefreshed(boolean isLocationRefreshed) {
        this.isLocationRefreshed = isLocationRefreshed;
    }

    public static boolean isTimeForReferralDialog() {
        return timeForReferralDialog;
    }

    public static void setTimeForReferralDialog(boolean timeForReferralDialog) {
        PersistentData.timeForReferralDialog = timeForReferralDialog;
    }
}
