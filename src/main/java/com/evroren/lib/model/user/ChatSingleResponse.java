/*
 * Wraps the answer to one sent message: a status, an error text and the message as the server
 * stored it, with unknown keys skipped.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server answer to a message sent by the older message requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSingleResponse {

    /**
     * Jackson leaves error null when the JSON carries no error key.
     */
    private String status, error;
    private ChatMessage payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ChatMessage getPayload() {
        return payload;
    }

    public void setPayload(ChatMessage payload) {
        this.payload = payload;
    }
}
