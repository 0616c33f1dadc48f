package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A chat message, as the server, Pusher and the chat screens exchange it (Gson JSON).
 * The keys of the older requests (user_id, match_id, paid_match_id) keep their names. On a send,
 * user_id holds the recipient. send and mine are kept on this side: send is false while
 * the message waits for the server, mine marks messages of the current user.
 */
public class Message {

    private String messageId;

    @SerializedName("user_id")
    private String userId;

    private String userDisplayName;

    private String userProfilePicUrl;

    @SerializedName("match_id")
    private String matchId;

    @SerializedName("paid_match_id")
    private String paidMatchId;

    private String text;

    private int type;

    private Date createdAt;

    private MessageMetadata metadata;

    private boolean send;

    private boolean mine;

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
