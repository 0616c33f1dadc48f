/*
 * Jackson model for an image's three renditions, each an ImageLinkModel, with a helper that picks
 * one of them by display width.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramImageModel {
    @JsonProperty("thumbnail")
    private ImageLinkModel thumbnail;
    @JsonProperty("low_resolution")
    private ImageLinkModel low_resolution;
    @JsonProperty("standard_resolution")
    private ImageLinkModel standard_resolution;

    public ImageLinkModel getLow_resolution() {
        return low_resolution;
    }

    public void setLow_resolution(ImageLinkModel low_resolution) {
        this.low_resolution = low_resolution;
    }

    public ImageLinkModel getStandard_resolution() {
        return standard_resolution;
    }

    public void setStandard_resolution(ImageLinkModel standard_resolution) {
        this.standard_resolution = standard_resolution;
    }

    public ImageLinkModel getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageLinkModel thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Widths up to 180 get the thumbnail, and anything wider gets the low resolution link; for
     * example, 150 yields thumbnail and 320 yields low_resolution. standard_resolution is never
     * returned here, and the result is null when the chosen rendition was absent from the JSON.
     */
    public ImageLinkModel getBestFitResolution(int width) {
        if (width <= 180) {
            return thumbnail;
        }

        return low_resolution;
    }
}
