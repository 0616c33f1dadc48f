/*
 * Maps crush ids to message dates in insertion order, keeping the first date for each id and
 * reading the newest-added entry as the most recent.
 */
package com.evroren.lib.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnreadMessagesMap extends LinkedHashMap<String, String> {

    /**
     * Returns the last inserted entry, or null when empty.
     */
    public synchronized Map.Entry<String, String> getRecent() {
        if (!isEmpty()) {
            ArrayList<Map.Entry<String, String>> entriesList = new ArrayList<>(this.entrySet());
            try {
                return entriesList.get(this.size() - 1);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null or already present ids are ignored, so an id keeps its first date.
     */
    public void addNewMessageCrushIdList(String crushID, String newDate) {
        if (crushID != null && !this.containsKey(crushID)){
            this.put(crushID,newDate);
        }
    }
}
