package com.evroren.lib.model.chat;

/**
 * A draft left in a chat's input, kept per match until the chat is opened again.
 */
public class UnSendMessage {

    private String matchId;
    private String message;

    public UnSendMessage(String matchId, String message) {
        this.matchId = matchId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
