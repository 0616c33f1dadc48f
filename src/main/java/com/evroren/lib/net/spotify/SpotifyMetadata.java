/*
 * Jackson model of a featured song's title, artist and remote URL. The snake_case field and
 * accessor names give the JSON keys song_name, song_artist and remote_url.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown keys are ignored, so only these three keys are read, and any missing one stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyMetadata {
    private String song_name;
    private String song_artist;
    private String remote_url;

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public String getSong_artist() {
        return song_artist;
    }

    public void setSong_artist(String song_artist) {
        this.song_artist = song_artist;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }
}
