/*
 * Notification preferences for four push types, kept as strings and read as on or off by the isXOn
 * methods. Each starts as "1", and the switch methods write "1" or "0". getMap returns the raw
 * strings keyed by the JSON names, and equality compares only the on or off state.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushSettings implements Cloneable {
    public static final String PAID = "paid";
    public static final String MATCH = "match";
    public static final String NEW_MESSAGE = "new_message";
    public static final String SWIPE_LIMIT = "swipe_limit";

    @JsonProperty(PAID)
    private String paid = "1";
    @JsonProperty(MATCH)
    private String match = "1";
    @JsonProperty(NEW_MESSAGE)
    private String new_message = "1";
    @JsonProperty(SWIPE_LIMIT)
    private String swipe_limit = "1";

    /**
     * Lists only two of the four keys: paid and swipe_limit.
     */
    public static final String[] PUSH_SETTINGS_KEYS = new String[]{PAID, SWIPE_LIMIT};

    public String getPaid() {
        return paid;
    }

    public void setPaid(String s) {
        paid = s;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String s) {
        match = s;
    }

    public String getNewMessage() {
        return new_message;
    }

    public void setNewMessage(String s) {
        new_message = s;
    }

    public String getSwipeLimit() {
        return swipe_limit;
    }

    public void setSwipeLimit(String s) {
        swipe_limit = s;
    }

    /**
     * Only "0" and "false" mean off; any other string, such as "1", "true" or "", counts as on.
     */
    public Boolean isPaidOn() {
        return !paid.equals("0") && !paid.equals("false");
    }

    public Boolean isMatchOn() {
        return !match.equals("0") && !match.equals("false");
    }

    public Boolean isNewMessageOn() {
        return !new_message.equals("0") && !new_message.equals("false");
    }

    public Boolean isSwipeLimitOn(){
        return !swipe_limit.equals("0") && !swipe_limit.equals("false");
    }

    /**
     * Writes the canonical "1" or "0", so a value of "true" read from JSON becomes "1" after a
     * switch.
     */
    public void switchPaid(Boolean on) {
        setPaid(on ? "1" : "0");
    }

    public void switchMatch(Boolean on) {
        setMatch(on ? "1" : "0");
    }

    public void switchNewMessage(Boolean on) {
        setNewMessage(on ? "1" : "0");
    }

    public void switchLimit(Boolean on) {
        setSwipeLimit(on ? "1" : "0");
    }

    /**
     * Compares the derived on or off flags, not the stored strings, so an instance holding "true"
     * for paid equals one holding "1". The Boolean == comparison works because autoboxing yields
     * the cached Boolean.TRUE or Boolean.FALSE.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null || !(obj instanceof PushSettings)) {
            return false;
        }

        final PushSettings ps = (PushSettings) obj;

        return isPaidOn() == ps.isPaidOn()
                && isMatchOn() == ps.isMatchOn()
                && isNewMessageOn() == ps.isNewMessageOn()
                && isSwipeLimitOn() == ps.isSwipeLimitOn();
    }

    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();

        map.put(PAID, paid);
        map.put(MATCH, match);
        map.put(NEW_MESSAGE, new_message);
        map.put(SWIPE_LIMIT, swipe_limit);
        return map;
    }

    /**
     * Because the class implements Cloneable, Object.clone gives a field-by-field copy, and the
     * String fields are immutable, so setters on the copy leave the original unchanged.
     */
    @Override
    protected PushSettings clone() throws CloneNotSupportedException {
        return (PushSettings)super.clone();
    }
}
