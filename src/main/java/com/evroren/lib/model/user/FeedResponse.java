package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of users: the swipe feed, or the lists of loves, crushes and disloves.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedResponse {

    private String status;
    private List<FeedUser> payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<FeedUser> getPayload() {
        return payload;
    }

    public void setPayload(List<FeedUser> payload) {
        this.payload = payload;
    }
}
