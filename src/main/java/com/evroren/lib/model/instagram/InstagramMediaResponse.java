/*
 * Jackson binds a page's "pagination" and "data" keys and ignores every other key, here and in
 * Pagination alike; either field stays null when its key is missing.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the user's Instagram media; pagination.next_url is the address of the next page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramMediaResponse {
    @JsonProperty("pagination")
    private Pagination pagination;
    @JsonProperty("data")
    private List<InstagramPostData> data;

    public Pagination getPagination() {
        return pagination;
    }

    public List<InstagramPostData> getData() {
        return data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Pagination {
        /**
         * Stays null when the key is missing, so a caller must check it before requesting another
         * page.
         */
        @JsonProperty("next_url")
        private String next_url;

        public String getNext_url() {
            return next_url;
        }
    }
}
