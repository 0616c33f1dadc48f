package com.evroren.lib.model.referral;

/**
 * The server answer with the user's referral link as its payload.
 */
public class ReferralResponse {

    private String status;
    private String payload;

    public String getStatus() {
        return status;
    }

    public String getPayload() {
        return payload;
    }
}
