/*
 * Jackson model of the featured-songs reply: a status string and a "payload" array mapped onto a
 * list of SpotifySong. Unknown keys are skipped, so extra server fields don't fail the parse.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The featured songs of the app server, under "payload".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyFeaturedResponse {
    /**
     * Holds whatever status text the server sent. Nothing here checks it.
     */
    private String status;
    @JsonProperty("payload")
    private List<SpotifySong> spotifySongs;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<SpotifySong> getSpotifySongs() {
        return spotifySongs;
    }

    public void setSpotifySongs(List<SpotifySong> spotifySongs) {
        this.spotifySongs = spotifySongs;
    }
}
