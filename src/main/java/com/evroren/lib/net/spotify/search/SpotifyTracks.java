/*
 * Jackson model of the tracks block of a search reply, holding the list of SpotifyItems tracks
 * under the items key.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyTracks {
    private List<SpotifyItems> items;

    public List<SpotifyItems> getItems() {
        return items;
    }

    public void setItems(List<SpotifyItems> items) {
        this.items = items;
    }
}
