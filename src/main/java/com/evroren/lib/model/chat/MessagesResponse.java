/*
 * A holder without setters: status and payload are filled only by deserialization and stay null
 * when absent.
 */
package com.evroren.lib.model.chat;

import java.util.List;

/**
 * One page of a match's messages.
 */
public class MessagesResponse {

    private String status;
    private List<Message> payload;

    public String getStatus() {
        return status;
    }

    public List<Message> getPayload() {
        return payload;
    }
}
