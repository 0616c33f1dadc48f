/*
 * Profile and account state for a user, read from JSON by Jackson or Gson and extended by FeedUser
 * for feed entries and ad cards. Most string fields start as empty strings rather than null. VIP
 * status is an int, and only positive values count. toMap flattens the identity and profile
 * fields, including ones inherited from UserSettings, into a string map, logging several of them
 * on the way.
 */
package com.evroren.lib.model.user;

import com.evroren.lib.utils.Log;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUser extends UserSettings{

    /**
     * Empty-string defaults keep these fields non-null when a JSON payload omits them, until a
     * setter or the JSON sets one to null.
     */
    private String _id = "";
    private String  access_token = "", account_kit_user_id = "", account_kit_auth_token = "", fb_id = "", fb_token = "", displayName = "", last_name = "", birthday = "",
            email = "", objectId = "", last_active_unit_type = "", last_active = "", home_town = "",
            working_at = "", graduated_from = "";
    private String  paid_matches_quota = "";

    /**
     * Both annotations map the JSON key is_vip onto isVip, so Gson and Jackson read the same
     * field; BaseAdManager skips interstitials for any value above 0.
     */
    @SerializedName("is_vip")
    @JsonProperty("is_vip")
    private int isVip = -1;  // -1 or 0 means not vip, otherwise its vip

    /**
     * Starts as an empty list, so callers can iterate it before any data arrives.
     */
    private List<String> hidden_fields = new ArrayList<>();

    /**
     * These plain ints default to 0 when absent from the JSON.
     */
    private int invisible, can_be_invisible;

    /**
     * current_city has no empty-string default, so it is null until set; native ad cards fill it
     * from the location asset.
     */
    private String current_city;
    private boolean is_loving;
    /**
     * Set to true by BaseAdManager for cards built from native ad assets.
     */
    private boolean isAd = false;

    /**
     * Widened to public so callers outside the package can copy a user; Object.clone throws
     * CloneNotSupportedException unless the class implements Cloneable.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    public String getWorking_at() {
        return working_at;
    }

    public void setWorking_at(String working_at) {
        this.working_at = working_at;
    }

    public String getGraduated_from() {
        return graduated_from;
    }

    public void setGraduated_from(String graduated_from) {
        this.graduated_from = graduated_from;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getFb_token() {
        return fb_token;
    }

    public void setFb_token(String fb_token) {
        this.fb_token = fb_token;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isIs_loving() {
        return is_loving;
    }

    public void setIs_loving(boolean is_loving) {
        this.is_loving = is_loving;
    }

    public String getLast_active_unit_type() {
        return last_active_unit_type;
    }

    public void setLast_active_unit_type(String last_active_unit_type) {
        this.last_active_unit_type = last_active_unit_type;
    }

    public String getLast_active() {
        return last_active;
    }

    public void setLast_active(String last_active) {
        this.last_active = last_active;
    }


    /**
     * fb_id, fb_token, both account kit values, displayName, last_name, gender and birthday are
     * always put, even when null. The later profile fields are added only when non-null, so an
     * empty string still goes in but a null one is left out.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();

        Log.d("fb_id: " + getFb_id());
        Log.d("account_kit_user_id: " + getAccount_kit_user_id());
        Log.d("displayName: " + getDisplayName());
        Log.d("last_name: " + getLast_name());
        Log.d("gender: " + getGender());
        Log.d("birthday: " + getBirthday());
        map.put("fb_id", getFb_id());
        map.put("fb_token", getFb_token());
        map.put("account_kit_user_id", getAccount_kit_user_id());
        map.put("account_kit_auth_token", getAccount_kit_auth_token());
        map.put("displayName", getDisplayName());
        map.put("last_name", getLast_name());
        map.put("gender", getGender());
        map.put("birthday", getBirthday());

        // mWith, the picture URLs, howJew and height come from superclass getters.
        if (getmWith() != null) {
            map.put("mWith", getmWith());
        }

        if (getProfile_pic_url() != null) {
            map.put("profile_pic_url", getProfile_pic_url());
        }

        if (getProf01() != null) {
            map.put("prof01", getProf01());
        }

        if (getProf02() != null) {
            map.put("prof02", getProf02());
        }

        if (getProf03() != null) {
            map.put("prof03", getProf03());
        }

        if (getProf04() != null) {
            map.put("prof04", getProf04());
        }

        if (getHowJew() != null) {
            map.put("howJew", getHowJew());
        }

        if (getHeight() != null) {
            map.put("height", getHeight());
        }

        // email defaults to an empty string, so it is left out only if a setter or the JSON set it
        // to null.
        if (getEmail() != null) {
            map.put("email", getEmail());
        }

        return map;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPaid_matches_quota() {
        return paid_matches_quota;
    }

    public void setPaid_matches_quota(String paid_matches_quota) {
        this.paid_matches_quota = paid_matches_quota;
    }

    public String getHome_town() {
        return home_town;
    }

    public void setHome_town(String home_town) {
        this.home_town = home_town;
    }

    public String getCurrent_city() {
        return current_city;
    }

    public void setCurrent_city(String current_city) {
        this.current_city = current_city;
    }

    public int getIs_vip() {
        return isVip;
    }

    public void setIs_vip(int is_vip) {
        this.isVip = is_vip;
    }

    public List<String> getHidden_fields() {
        return hidden_fields;
    }

    public void setHidden_fields(List<String> hidden_fields) {
        this.hidden_fields = hidden_fields;
    }

    public int getInvisible() {
        return invisible;
    }

    public void setInvisible(int invisible) {
        this.invisible = invisible;
    }

    public int getCan_be_invisible() {
        return can_be_invisible;
    }

    public void setCan_be_invisible(int can_be_invisible) {
        this.can_be_invisible = can_be_invisible;
    }

    public boolean isAd() { return  isAd; }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    /**
     * For native ad cards, BaseAdManager fills this from the message asset.
     */
    protected String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * toMap also sends this account kit pair, under the same key names FBAccountKit.toMap uses.
     */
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
}
