/*
 * Gson payload for typing client events: a match_id plus a typing flag, where 1 means typing and
 * any other value means not typing.
 */
package com.evroren.lib.services.pusher.events;

import com.google.gson.annotations.SerializedName;

public class PusherTriggerTyping {

    @SerializedName("typing")
    private int typing;

    @SerializedName("match_id")
    private String matchId;

    public PusherTriggerTyping(String id, int type) {
        matchId = id;
        typing = type;
    }

    public String getMatch_id() {
        return matchId;
    }

    public boolean isTyping() {
        return (typing == 1);
    }
}
