/*
 * Jackson binds only the post's "images" key and ignores the rest; getImages returns null when the
 * post has none.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One post of the user's Instagram media.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramPostData {
    @JsonProperty("images")
    private InstagramImageModel images;

    public InstagramImageModel getImages() {
        return images;
    }
}
