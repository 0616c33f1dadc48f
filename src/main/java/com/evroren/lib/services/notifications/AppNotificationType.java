/*
 * Maps each kind of push to the exact string its type field carries, which getType returns for
 * comparison.
 */
package com.evroren.lib.services.notifications;

/**
 * The "type" value of a push.
 */
public enum AppNotificationType {
    NEW_MESSAGE("new_message"),
    NEW_PAID_MESSAGES("new_paid_message"),
    NEW_MATCH("new_match");

    private final String type;

    AppNotificationType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
