/*
 * A plain holder that Jackson fills from one message object of the JSON; keys beyond these four
 * are skipped rather than failing the parse.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A chat message of the older message requests; type and metadata travel as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage {

    /**
     * The underscore names mirror the JSON keys, so the match_id accessors bind to "match_id" with
     * no annotation.
     */
    private String match_id, text, type, metadata;

    public String getMatch_id() {
        return match_id;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
