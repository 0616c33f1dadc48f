/*
 * Holds an account kit user id and auth token pair, which Jackson can read while ignoring unknown
 * keys, and turns it into a flat string map.
 */
package com.evroren.lib.model.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FBAccountKit {
    private String account_kit_user_id, account_kit_auth_token;

    public FBAccountKit(String account_kit_user_id, String account_kit_auth_token) {
        this.account_kit_user_id = account_kit_user_id;
        this.account_kit_auth_token = account_kit_auth_token;
    }

    public String getAccount_kit_user_id() {
        return account_kit_user_id;
    }

    public void setAccount_kit_user_id(String account_kit_user_id) {
        this.account_kit_user_id = account_kit_user_id;
    }

    public String getAccount_kit_auth_token() {
        return account_kit_auth_token;
    }

    public void setAccount_kit_auth_token(String account_kit_auth_token) {
        this.account_kit_auth_token = account_kit_auth_token;
    }

    /**
     * Keys match the field names; a null field is stored as a null value rather than left out of
     * the map.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("account_kit_user_id", getAccount_kit_user_id());
        map.put("account_kit_auth_token", getAccount_kit_auth_token());

        return map;
    }
}
