/*
 * Top of the search reply model: a status string plus the payload. The payload leads through
 * tracks and items to each SpotifyItems track. Unknown keys are ignored at every level.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyResponse {
    private String status;
    private SpotifyPayload payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SpotifyPayload getPayload() {
        return payload;
    }

    public void setPayload(SpotifyPayload payload) {
        this.payload = payload;
    }
}
