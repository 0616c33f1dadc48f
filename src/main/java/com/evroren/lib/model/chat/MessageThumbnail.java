package com.evroren.lib.model.chat;

/**
 * The preview image of a GIF or song message.
 */
public class MessageThumbnail {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
