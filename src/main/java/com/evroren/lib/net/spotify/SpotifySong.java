/*
 * Jackson model of one featured song. Its id sits under remote_id, and it nests SpotifyMetadata
 * for its text and SpotifyThumbnail for its picture, under the keys metadata and thumbnail.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Extra keys are skipped. A nested object that is absent leaves its field null, so callers must
 * check it before reading from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifySong {
    private String remote_id;
    private SpotifyMetadata metadata;
    private SpotifyThumbnail thumbnail;

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public SpotifyMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SpotifyMetadata metadata) {
        this.metadata = metadata;
    }

    public SpotifyThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(SpotifyThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
}
