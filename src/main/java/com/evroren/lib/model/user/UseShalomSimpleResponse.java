package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server answer to a say-shalom message: status "ok", or an error text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseShalomSimpleResponse {

    private String status, error;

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
}
