package com.evroren.lib.services.pusher.events;

import com.google.gson.annotations.SerializedName;

/**
 * The client-match event: a new match was made with the current user.
 */
public class PusherMatch {

    @SerializedName("match_id")
    private String matchId;

    @SerializedName("user_id")
    private String userId;

    public String getMatch_id() {
        return matchId;
    }

    public String getUser_id() {
        return userId;
    }
}
