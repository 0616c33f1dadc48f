/*
 * Jackson reads the "url" key of an image entry and skips any other key; url stays null when
 * absent.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageLinkModel {
    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
