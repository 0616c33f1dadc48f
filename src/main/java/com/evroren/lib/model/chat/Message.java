package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A chat message, as the server, Pusher and the chat screens exchange it (Gson JSON).
 * On a send, user_id holds the recipient. send and mine are kept on this side: send is false while
 * the message waits for the server, mine marks messages of the current user.
 */
public class Message {

    @SerializedName("message_id")
    private String messageId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_display_name")
    private String userDisplayName;

    @SerializedName("user_profile_pic_url")
    private String userProfilePicUrl;

    @SerializedName("match_id")
    private String matchId;

    @SerializedName("paid_match_id")
    private String paidMatchId;

    @SerializedName("text")
    private String text;

    @SerializedName("type")
    private int type;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("metadata")
    private MessageMetadata metadata;

    @SerializedName("send")
    private boolean send;

    @SerializedName("mine")
    private boolean mine;

    @SerializedName("is_read")
    private boolean isRead;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setPaidMatchId(String paidMatchId) {
        this.paidMatchId = paidMatchId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public MessageMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MessageMetadata metadata) {
        this.metadata = metadata;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
