/*
 * Wraps one other user's profile as a status and a FeedUser payload, the same user type the feed
 * pages use; Jackson skips unknown keys.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Another user, as shown on a profile or match screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {

    private String status;
    private FeedUser payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public FeedUser getPayload() {
        return payload;
    }

    public void setPayload(FeedUser payload) {
        this.payload = payload;
    }
}
