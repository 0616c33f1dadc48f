/*
 * Maps one GIF from the Giphy JSON and adds two accessors that never return null, so a GIF lacking
 * images or one rendition still yields an image object.
 */
package com.evroren.lib.net.giphy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One GIF: its id and, under "images", the fixed-height and the original renditions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiphyModel {
    private String id;
    private GiphyImages images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GiphyImages getImages() {
        return images;
    }

    public void setImages(GiphyImages images) {
        this.images = images;
    }

    /**
     * Returns a fresh empty GiphyImage, whose url is null, when images or fixed_height is missing;
     * that object is not stored back.
     */
    public GiphyImage getFixedHeight() {
        return images != null && images.fixedHeight != null ? images.fixedHeight : new GiphyImage();
    }

    public GiphyImage getOriginal() {
        return images != null && images.original != null ? images.original : new GiphyImage();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GiphyImages {
        @JsonProperty("fixed_height")
        public GiphyImage fixedHeight;
        /**
         * A public field bound directly; its JSON key already matches, so no annotation is needed.
         */
        public GiphyImage original;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GiphyImage {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
