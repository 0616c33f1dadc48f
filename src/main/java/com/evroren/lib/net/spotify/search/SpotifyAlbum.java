/*
 * Jackson model of a search track's album that keeps only its images list. Other album keys are
 * ignored, and a missing list stays null.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyAlbum {
    private List<SpotifyImages> images;

    public List<SpotifyImages> getImages() {
        return images;
    }

    public void setImages(List<SpotifyImages> images) {
        this.images = images;
    }
}
