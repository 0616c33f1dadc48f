package com.evroren.lib.model.limit;

import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;

/**
 * The swipes a user made in the current limit window, kept in the preferences as Gson JSON. A
 * first swipe time of 0 means no swipe was counted yet.
 */
public class SwipeLimit {

    private long firstSwipeTime;
    private UpdateResponse.ResetRule rule;
    private int swipes;
    private CurrentUser currentUser;

    public SwipeLimit() {
    }

    public SwipeLimit(long firstSwipeTime, UpdateResponse.ResetRule rule, int swipes, CurrentUser currentUser) {
        this.firstSwipeTime = firstSwipeTime;
        this.rule = rule;
        this.swipes = swipes;
        this.currentUser = currentUser;
    }

    public long getFistSwipeTime() {
        return firstSwipeTime;
    }

    public UpdateResponse.ResetRule getRule() {
        return rule;
    }

    public int getSwipes() {
        return swipes;
    }

    public void setSwipes(int swipes) {
        this.swipes = swipes;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }
}
