/*
 * Wraps the signed-in user's record with a status, an error text and the is_new flag; Jackson
 * fills it and skips keys it does not know.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user as the server returns it. is_new is true right after an account was
 * created.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUserResponse {

    private String status, error;
    private CurrentUser payload;
    /**
     * A primitive, so a missing is_new key leaves it false; isIs_new and setIs_new both resolve to
     * the bean property is_new.
     */
    private boolean is_new;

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

    public CurrentUser getPayload() {
        return payload;
    }

    public void setPayload(CurrentUser payload) {
        this.payload = payload;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }
}
