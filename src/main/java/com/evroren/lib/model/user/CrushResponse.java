/*
 * Holds a page of matches as a status plus a list of MatchUser entries, parsed by Jackson with
 * unknown keys ignored.
 */
package com.evroren.lib.model.user;

import com.evroren.lib.model.match.MatchUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the current user's matches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrushResponse {

    private String status;
    /**
     * Null when the JSON has no payload key; an empty JSON array gives an empty list instead.
     */
    private List<MatchUser> payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MatchUser> getPayload() {
        return payload;
    }

    public void setPayload(List<MatchUser> payload) {
        this.payload = payload;
    }
}
