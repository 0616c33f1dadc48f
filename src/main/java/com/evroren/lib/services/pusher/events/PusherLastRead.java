package com.evroren.lib.services.pusher.events;

import com.google.gson.annotations.SerializedName;

/**
 * The client-last-read event: the other side has read this match's messages.
 */
public class PusherLastRead {

    @SerializedName("match_id")
    private String matchId;

    public PusherLastRead(String id) {
        matchId = id;
    }

    public String getMatch_id() {
        return matchId;
    }
}
