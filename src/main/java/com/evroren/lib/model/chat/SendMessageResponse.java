package com.evroren.lib.model.chat;

/**
 * The server answer to a sent message: status "ok" with the stored message, or an error text.
 */
public class SendMessageResponse {

    private String status, error;
    private Message payload;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Message getPayload() {
        return payload;
    }
}
