/*
 * Holds the data array of a Giphy page as GiphyModel entries; every other top-level key is
 * ignored.
 */
package com.evroren.lib.net.giphy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiphyGetResponse {
    private List<GiphyModel> data;

    public List<GiphyModel> getData() {
        return data;
    }

    public void setData(List<GiphyModel> data) {
        this.data = data;
    }
}
