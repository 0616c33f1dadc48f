/*
 * Holds a Places answer as its status string and the list of places in results; both the nearby
 * and the text search requests parse into it.
 */
package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyPlacesResponse {
    private String status;
    private List<NearbyPlace> results;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<NearbyPlace> getResults() {
        return results;
    }

    public void setResults(List<NearbyPlace> results) {
        this.results = results;
    }
}
