package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * The start-up settings from the server: the latest app version, the ad rules and the swipe
 * limits. It is also kept in the preferences as Gson JSON. A new instance has empty ad settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateResponse {

    private String status;
    private String lastVersion;
    @SerializedName("update_type")
    @JsonProperty("update_type")
    private String updateType;
    private Ads ads = new Ads();
    private SwipesLimit swipes_limit;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    /**
     * "hard" or "soft".
     */
    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public Ads getAds() {
        return ads;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }

    public SwipesLimit getSwipes_limit() {
        return swipes_limit;
    }

    public void setSwipes_limit(SwipesLimit swipes_limit) {
        this.swipes_limit = swipes_limit;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ads {
        private AdType interstitial, feed;

        public AdType getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(AdType interstitial) {
            this.interstitial = interstitial;
        }

        public AdType getFeed() {
            return feed;
        }

        public void setFeed(AdType feed) {
            this.feed = feed;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AdType {
        private boolean show_ads;
        private Params params;

        public boolean getShow_ads() {
            return show_ads;
        }

        public void setShow_ads(boolean show_ads) {
            this.show_ads = show_ads;
        }

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }
    }

    /**
     * count_opens: every how many app opens an interstitial shows (0 or less: never by count).
     * hour_interval: hours between interstitials (-1: no time rule). count_swipes: every how many
     * swipes a feed ad is inserted.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Params {
        private Integer count_opens = 0;
        private int hour_interval = -1, count_swipes;

        public Integer getCount_opens() {
            return count_opens;
        }

        public void setCount_opens(Integer count_opens) {
            this.count_opens = count_opens;
        }

        public int getHour_interval() {
            return hour_interval;
        }

        public void setHour_interval(int hour_interval) {
            this.hour_interval = hour_interval;
        }

        public int getCount_swipes() {
            return count_swipes;
        }

        public void setCount_swipes(int count_swipes) {
            this.count_swipes = count_swipes;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SwipesLimit {
        private GenderRules male, female;

        public GenderRules getMale() {
            return male;
        }

        public void setMale(GenderRules male) {
            this.male = male;
        }

        public GenderRules getFemale() {
            return female;
        }

        public void setFemale(GenderRules female) {
            this.female = female;
        }
    }

    /**
     * The two daily windows: reset01 applies from its hour until reset02's hour, reset02 the rest
     * of the day.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GenderRules {
        private ResetRule reset01, reset02;

        public ResetRule getReset01() {
            return reset01;
        }

        public void setReset01(ResetRule reset01) {
            this.reset01 = reset01;
        }

        public ResetRule getReset02() {
            return reset02;
        }

        public void setReset02(ResetRule reset02) {
            this.reset02 = reset02;
        }
    }

    /**
     * time is "HH:mm"; limit is the number of swipes allowed in the window.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResetRule {
        private String time;
        private int limit;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }
}
