/*
 * Extends CurrentUser with common likes and friends, their counts, a small picture, an age string
 * and a match date. BaseAdManager also builds instances from native ad assets. compareTo orders
 * instances by objectId.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedUser extends CurrentUser implements Comparable<FeedUser> {
    /**
     * The lists have no default and stay null when the JSON lacks them, unlike the empty-string
     * fields.
     */
    private List<String> common_likes, common_friends;
    private int count_common_likes, count_common_friends;
    private String profilePictureSmall = "", age = "";
    private Date matchedOn;

    public int getCount_common_friends() {
        return count_common_friends;
    }

    public void setCount_common_friends(int count_common_friends) {
        this.count_common_friends = count_common_friends;
    }

    public int getCount_common_likes() {
        return count_common_likes;
    }

    public void setCount_common_likes(int count_common_likes) {
        this.count_common_likes = count_common_likes;
    }

    public List<String> getCommon_friends() {
        return common_friends;
    }

    public void setCommon_friends(List<String> common_friends) {
        this.common_friends = common_friends;
    }

    public List<String> getCommon_likes() {
        return common_likes;
    }

    public void setCommon_likes(List<String> common_likes) {
        this.common_likes = common_likes;
    }


    /**
     * Overridden only to rename the JSON key: for this class, Jackson reads and writes the
     * inherited profile picture as profilePictureMedium.
     */
    @Override
    @JsonProperty("profilePictureMedium")
    public String getProfile_pic_url() {
        return super.getProfile_pic_url();
    }


    @Override
    @JsonProperty("profilePictureMedium")
    public void setProfile_pic_url(String profile_pic_url) {
        super.setProfile_pic_url(profile_pic_url);
    }

    public String getProfilePictureSmall() {
        return profilePictureSmall;
    }

    public void setProfilePictureSmall(String profilePictureSmall) {
        this.profilePictureSmall = profilePictureSmall;
    }

    public Date getMatchedOn() {
        return matchedOn;
    }

    public void setMatchedOn(Date matchedOn) {
        this.matchedOn = matchedOn;
    }


    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Lexicographic order on objectId: "a1" sorts before "b0", and two cards with the same id
     * compare as 0, which a sorted set treats as duplicates.
     */
    @Override
    public int compareTo(FeedUser another) {
        return this.getObjectId().compareTo(another.getObjectId());
    }


}
