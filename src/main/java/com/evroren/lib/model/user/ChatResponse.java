package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a match's messages, as the older message request reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatResponse {

    private String status;
    private List<ChatMessage> payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<ChatMessage> getPayload() {
        return payload;
    }

    public void setPayload(List<ChatMessage> payload) {
        this.payload = payload;
    }
}
