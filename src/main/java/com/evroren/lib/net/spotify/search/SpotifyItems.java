/*
 * Jackson model of one search-result track: its id, name, preview URL, album and list of artists.
 * The artists list is filled through the annotated field and is only read back as the single
 * string that getArtists builds.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A track of a Spotify search. getArtists gives the artists' names as one text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyItems {
    private String id;
    private String name;
    private String preview_url;
    /**
     * With no setter for artists, Jackson writes the list straight into this annotated field.
     */
    @JsonProperty("artists")
    private List<SpotifyArtists> artists;
    private SpotifyAlbum album;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    /**
     * Joins the names with ", " and puts no separator before the first. For example, artists A and
     * B give "A, B". A null list gives an empty string, and a null name is appended as the text
     * null.
     */
    public String getArtists() {
        StringBuilder names = new StringBuilder();
        if (artists != null) {
            for (SpotifyArtists artist : artists) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(artist.getName());
            }
        }
        return names.toString();
    }

    public SpotifyAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SpotifyAlbum album) {
        this.album = album;
    }
}
