/*
 * Jackson model of the search reply's payload object, which carries only the tracks block. Other
 * keys are ignored.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyPayload {
    private SpotifyTracks tracks;

    public SpotifyTracks getTracks() {
        return tracks;
    }

    public void setTracks(SpotifyTracks tracks) {
        this.tracks = tracks;
    }
}
