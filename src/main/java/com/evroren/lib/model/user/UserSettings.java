/*
 * Holds the profile and matching preferences a user edits, as a Jackson-mapped bean that ignores
 * unknown JSON properties when reading. Most fields are empty strings behind plain accessors, but
 * getmWith, getDistance and getAge_to substitute defaults when the stored value is empty. clone
 * copies the object together with its push settings. equals compares the stored fields one by one.
 * toMapUpdate builds the key/value body for an update, and it reads through the defaulting
 * getters, so the map carries filled-in values rather than the raw fields.
 */
package com.evroren.lib.model.user;

import android.text.TextUtils;

import com.evroren.lib.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent whatever settings the user can control. (gender, age)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettings implements Cloneable {
	public static final String GENDER_MALE = "male";
	public static final String GENDER_FEMALE = "female";

	protected String gender = "";
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	protected String bio = "";
	public String getBio() {
		return bio;
	}
	public void setBio(String bio) {
		this.bio = bio;
	}
	
	protected String profile_pic_url = "";
	public String getProfile_pic_url() {
		return profile_pic_url;
	}
	public void setProfile_pic_url(String profile_pic_url) {
		this.profile_pic_url = profile_pic_url;
	}

	protected String prof01 = "";
	public String getProf01() {
		return prof01;
	}
	public void setProf01(String prof01) {
		this.prof01 = prof01;
	}

	protected String prof02 = "";
	public String getProf02() {
		return prof02;
	}
	public void setProf02(String prof02) {
		this.prof02 = prof02;
	}

	protected String prof03 = "";
	public String getProf03() {
		return prof03;
	}
	public void setProf03(String prof03) {
		this.prof03 = prof03;
	}

	protected String prof04 = "";
	public String getProf04() {
		return prof04;
	}
	public void setProf04(String prof04) {
		this.prof04 = prof04;
	}

	/**
	 * Empty until set, and getmWith derives a value from gender the first time it finds this field
	 * empty.
	 */
	protected String mWith = "";
	public String getmWith() {
		// When the field is empty, the opposite gender is written into it, so this getter changes
		// state: a gender of "male" stores and returns "female". Any other gender leaves the field
		// empty and "" is returned. equals compares the raw field, so two otherwise equal objects
		// differ if only one of them has had this getter called.
		if (mWith == null || TextUtils.isEmpty(mWith)) {
			if (getGender() != null && getGender().equals(GENDER_MALE)) {
				setmWith(GENDER_FEMALE);
			} else if (getGender() != null && getGender().equals(GENDER_FEMALE)) {
				setmWith(GENDER_MALE);
			}
		}
		return mWith == null ? "" : mWith;
	}
	public void setmWith(String mWith) {
		this.mWith = mWith;
	}
	
	@JsonProperty("push_settings")
	protected PushSettings push_settings = new PushSettings();
	public PushSettings getPush_settings() {
		return push_settings;
	}
	public void setPush_settings(PushSettings push_settings) {
		this.push_settings = push_settings;
	}
	
	/**
	 * Defaults to "400", and the getter reports an empty value as "off".
	 */
	public String distance_filter = "400";
	public void setDistance_filter(String distance_filter) {
		this.distance_filter = distance_filter;
	}
	public String getDistance_filter() {
		return TextUtils.isEmpty(distance_filter)?"off":distance_filter;
	}
	/**
	 * Takes precedence over distance_filter when non-empty; an empty value falls back to the
	 * filter.
	 */
	public String distance = "";
	public String getDistance() {
		// Example: distance "" with distance_filter "" gives getDistance_filter's "off", while
		// distance "25" gives "25" whatever the filter holds.
		return TextUtils.isEmpty(distance)?getDistance_filter():distance;
	}
	public int getDistanceInt() {
		// Falls back to 400 whenever AppUtils does not report getDistance() as numeric.
		return AppUtils.getInstance().isNumeric(getDistance()) ? Integer.parseInt(getDistance()) : 400;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * Reads the raw fields, not getDistance. A non-empty distance decides alone,
	 * case-insensitively, so "OFF" disables. Otherwise only a filter of "off" disables, so both
	 * fields empty gives true.
	 */
	public boolean isDistanceEnabled() {
		if (!TextUtils.isEmpty(distance)) {
			return !distance.equalsIgnoreCase("off");
		} else if (!TextUtils.isEmpty(distance_filter) && distance_filter.equalsIgnoreCase("off")) {
			return false;
		}
		return true;
	}
	
	public String age_to = "";
	public String getAge_to() {
		// "" and "0" both count as unset and become "60"; a value such as "45" is returned as is.
		if (!TextUtils.isEmpty(age_to) && !"0".equals(age_to)) {
			return age_to;
		} else {
			return "60";
		}
	}
	public void setAge_to(String age_to) {
		this.age_to = age_to;
	}
	public String age_from = "";
	public String getAge_from() {
		return age_from;
	}
	public int getAgeFromValue() {
		// Reads the raw field, so an empty age_from gives 18 here, while getAge_from itself
		// returns "".
		return AppUtils.getInstance().isNumeric(age_from) ? Integer.parseInt(age_from) : 18;
	}
	public int getAgeToValue() {
		// Goes through getAge_to, so an unset or "0" value parses as 60, and a stored value
		// AppUtils rejects as non-numeric also ends at 60.
		return AppUtils.getInstance().isNumeric(getAge_to()) ? Integer.parseInt(getAge_to()) : 60;
	}
	public void setAge_from(String age_from) {
		this.age_from = age_from;
	}
	
	protected String howJew = "";
	public String getHowJew() {
		return howJew;
	}

	public void setHowJew(String howJew) {
		this.howJew = howJew;
	}

	protected String height = "";

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	private String bodytype = "";

	public String getBodytype() {
		return bodytype;
	}

	public void setBodytype(String bodytype) {
		this.bodytype = bodytype;
	}

	protected String denomination = "";

	public String getDenomination() {
		return denomination;
	}

	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		UserSettings copy = (UserSettings) super.clone();
		// The push settings are switched in place, so a copy keeps its own.
		copy.push_settings = push_settings.clone();
		return copy;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if(object == null)
			return false;

		// Compares runtime class names, so a subclass instance and a plain UserSettings never
		// compare equal, even with matching fields.
		if (object.getClass().getName().equals(this.getClass().getName()) == false)
			return false;

		UserSettings userSettings = (UserSettings)object;

		if(!this.gender.equals(userSettings.gender))
			return false;
		if(!this.bio.equals(userSettings.bio))
			return false;
		if(!this.profile_pic_url.equals(userSettings.profile_pic_url))
			return false;
		if(!this.prof01.equals(userSettings.prof01))
			return false;
		if(!this.prof02.equals(userSettings.prof02))
			return false;
		if(!this.prof03.equals(userSettings.prof03))
			return false;
		if(!this.prof04.equals(userSettings.prof04))
			return false;
		if (!this.mWith.equals(userSettings.mWith))
			return false;
		// Both raw distance strings must match; the defaulting getters are not consulted.
		if (!isDistanceEqual(userSettings))
			return false;
		if (!this.push_settings.equals(userSettings.push_settings))
			return false;
		if (!this.howJew.equals(userSettings.getHowJew()))
			return false;
		if (!this.height.equals(userSettings.getHeight()))
			return false;
		if (this.allow_sharing != userSettings.getAllow_sharing())
			return false;
		if (!this.bodytype.equals(userSettings.getBodytype()))
			return false;
		if (!this.denomination.equals(userSettings.getDenomination()))
			return false;

		// Ages compare as raw strings: an age_to of "" and one of "0" both read as 60 through
		// getAge_to, yet they are unequal here.
		if (!this.age_from.equals(userSettings.getAge_from())) {
			return false;
		}

		if (!this.age_to.equals(userSettings.age_to)) {
			return false;
		}

		return true;
	}
	
	private boolean isDistanceEqual(UserSettings userSettings) {
        return distance.equals(userSettings.distance) && distance_filter.equals(userSettings.distance_filter);
	}
	
	/**
	 * Not part of equals or toMapUpdate; it is set and read only through setNew and isNew.
	 */
	private boolean isNew;
	
	public boolean isSharingAllowed() {
		// The default of 1 allows sharing, and 0 or any negative value turns it off.
		return allow_sharing > 0;
	}
	
	private int allow_sharing = 1;
	public int getAllow_sharing() {
		return allow_sharing;
	}
	public void setAllow_sharing(int allow_sharing) {
		this.allow_sharing = allow_sharing;
	}
	
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public Map<String, Object> toMapUpdate() {
		Map<String, Object> map = new HashMap<>();
		map.put("gender", getGender());
		// Going through getmWith may write a derived value into mWith as a side effect of building
		// the map.
		map.put("mWith", getmWith());
		// Only the picture URL is skipped when null; other null values are still put, since
		// HashMap accepts null values.
		if (getProfile_pic_url() != null) {
			map.put("profile_pic_url", getProfile_pic_url());
		}
		map.put("prof01", getProf01());
		map.put("prof02", getProf02());
		map.put("prof03", getProf03());
		map.put("prof04", getProf04());
		map.put("bio", getBio());
		// Sends the nested map from PushSettings rather than the object itself.
		map.put("push_settings", this.push_settings.getMap());
		// Sends the derived distance, for example "off" when both distance fields are empty;
		// distance_filter is never sent on its own.
		map.put("distance", getDistance());
		// Ages go out as ints rather than the stored strings: an empty age_from becomes 18 and an
		// empty age_to becomes 60.
		map.put("age_to", getAgeToValue());
		map.put("age_from", getAgeFromValue());
		map.put("howJew", getHowJew());
		map.put("height", getHeight());
		map.put("bodytype", getBodytype());
		map.put("allow_sharing", allow_sharing);
		map.put("denomination", getDenomination());
		return map;
	}
}
