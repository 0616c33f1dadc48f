package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A server answer that carries only its status ("ok" on success).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStatusResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
