package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server answer to a purchase registration; status "ok" means it was accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseRegistrationStatusResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
