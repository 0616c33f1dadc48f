package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

/**
 * The preview image of a GIF or song message.
 */
public class MessageThumbnail {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
