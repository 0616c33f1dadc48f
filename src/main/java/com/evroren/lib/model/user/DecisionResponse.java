/*
 * Holds the answer to a love, maybe or dislove: a status, an error text and a nested Payload
 * describing the outcome. Jackson fills both levels and skips unknown keys at each.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server answer to a love, maybe or dislove. On a mutual love the payload describes the new
 * match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DecisionResponse {

    private String status, error;
    /**
     * Stays null when the JSON has no payload object.
     */
    private Payload payload;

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

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * The nested class needs its own ignoreUnknown, because the outer annotation does not reach
     * nested types; without it an extra key inside payload would fail the whole parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Payload {
        /**
         * Both flags are primitives and read false when their keys are absent. ad_match has a
         * get-style accessor instead of an is-style one; Jackson accepts either for a boolean, so
         * it still maps to "ad_match".
         */
        private boolean is_match, ad_match;
        /**
         * Every match detail arrives as a string, matched_ago included, which travels as text
         * beside its separate unit rather than as a number.
         */
        private String to_user_id, match_id, profile_pic_url, matched_ago, matched_ago_unit, text;

        public boolean isIs_match() {
            return is_match;
        }

        public void setIs_match(boolean is_match) {
            this.is_match = is_match;
        }

        public boolean getAd_match() {
            return ad_match;
        }

        public void setAd_match(boolean ad_match) {
            this.ad_match = ad_match;
        }

        public String getTo_user_id() {
            return to_user_id;
        }

        public void setTo_user_id(String to_user_id) {
            this.to_user_id = to_user_id;
        }

        public String getMatch_id() {
            return match_id;
        }

        public void setMatch_id(String match_id) {
            this.match_id = match_id;
        }

        public String getProfile_pic_url() {
            return profile_pic_url;
        }

        public void setProfile_pic_url(String profile_pic_url) {
            this.profile_pic_url = profile_pic_url;
        }

        public String getMatched_ago() {
            return matched_ago;
        }

        public void setMatched_ago(String matched_ago) {
            this.matched_ago = matched_ago;
        }

        public String getMatched_ago_unit() {
            return matched_ago_unit;
        }

        public void setMatched_ago_unit(String matched_ago_unit) {
            this.matched_ago_unit = matched_ago_unit;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
