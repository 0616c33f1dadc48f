/*
 * Holds one match as a bean whose fields map one-to-one to getters and setters. There are two
 * exceptions to plain field access: isPaid turns an int into a boolean, and setNewMessages writes
 * the same field as setUnreadMessagesFlag. The Jackson annotation skips unknown keys, so extra
 * server fields do not break reading.
 */
package com.evroren.lib.model.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A match of the current user (or a paid chat, when isPaid). It comes from the server as JSON and
 * is kept in the preferences and in intent extras as Gson JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchUser {

    private String userId;

    private String matchId;

    private String userDisplayName;

    private String userProfilePicUrl;

    private String gender;

    /**
     * Stored as an int. isPaid is true only for exactly 1, so any other value, such as 2 or -1,
     * counts as not paid.
     */
    private int isPaid;

    private boolean adMatch;

    /**
     * The age is kept as two texts, an amount and a unit, and nothing here converts or compares
     * them; timeToExpire and its unit work the same way.
     */
    private String matchedAgo;

    private String matchedAgoUnit;

    private String lastText;

    /**
     * The Date is returned and stored as the same object, so a caller that changes it changes this
     * match.
     */
    private Date matchedOn;

    /**
     * A plain int with no range check here.
     */
    private int percentageToExpire;

    private String timeToExpire;

    private String timeToExpireUnit;

    private boolean unreadMessagesFlag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserProfilePicUrl() {
        return userProfilePicUrl;
    }

    public void setUserProfilePicUrl(String userProfilePicUrl) {
        this.userProfilePicUrl = userProfilePicUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Derived on each call from the int field, so setIsPaid(1) is the only way to make it true.
     */
    public boolean isPaid() {
        return isPaid == 1;
    }

    /**
     * 1 for a paid chat, 0 otherwise.
     */
    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public boolean isAdMatch() {
        return adMatch;
    }

    public void setAdMatch(boolean adMatch) {
        this.adMatch = adMatch;
    }

    public String getMatchedAgo() {
        return matchedAgo;
    }

    public void setMatchedAgo(String matchedAgo) {
        this.matchedAgo = matchedAgo;
    }

    public String getMatchedAgoUnit() {
        return matchedAgoUnit;
    }

    public void setMatchedAgoUnit(String matchedAgoUnit) {
        this.matchedAgoUnit = matchedAgoUnit;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public Date getMatchedOn() {
        return matchedOn;
    }

    public void setMatchedOn(Date matchedOn) {
        this.matchedOn = matchedOn;
    }

    public int getPercentageToExpire() {
        return percentageToExpire;
    }

    public void setPercentageToExpire(int percentageToExpire) {
        this.percentageToExpire = percentageToExpire;
    }

    public String getTimeToExpire() {
        return timeToExpire;
    }

    public void setTimeToExpire(String timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    public String getTimeToExpireUnit() {
        return timeToExpireUnit;
    }

    public void setTimeToExpireUnit(String timeToExpireUnit) {
        this.timeToExpireUnit = timeToExpireUnit;
    }

    public boolean isUnreadMessagesFlag() {
        return unreadMessagesFlag;
    }

    public void setUnreadMessagesFlag(boolean unreadMessagesFlag) {
        this.unreadMessagesFlag = unreadMessagesFlag;
    }

    /**
     * Marks the match as having unread messages, the same flag the list shows.
     */
    public void setNewMessages(boolean newMessages) {
        // Same field as setUnreadMessagesFlag, so the last call to either wins and
        // isUnreadMessagesFlag reflects it.
        this.unreadMessagesFlag = newMessages;
    }
}
