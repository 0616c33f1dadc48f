/*
 * Reads only the status string from the server answer; Jackson drops every other key in the JSON.
 */
package com.evroren.lib.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VelroTorUpdateHiddenFieldsResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
