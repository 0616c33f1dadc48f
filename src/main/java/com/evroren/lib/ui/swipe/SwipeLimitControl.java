/*
 * Limits how many swipes a non-VIP user may make in the current reset window and opens
 * AdSwipeLimitActv once the limit is reached. Each gender has two reset rules in SettingManager's
 * UpdateResponse, each holding a time string and a limit. The first rule is in force when the
 * current hour lies from its hour up to, but not including, the second rule's hour; otherwise the
 * second rule is. The running count lives in a SwipeLimit record kept by SettingManager.
 * getRealSwipesBaseOnRule restarts that count at 1 after 24 hours or on a rule change and saves
 * it, and the limit checks compare the result with the active rule's limit.
 */
package com.evroren.lib.ui.swipe;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SwipeLimitControl {
    /**
     * Milliseconds in a day: 1000 × 60 × 60 × 24 = 86,400,000. This fits in int arithmetic before
     * it is widened to long.
     */
    public static final long DAY_24 = 1000* 60* 60* 24;

    /**
     * Returns the one shared instance. The JVM initialises the holder class on the first call, so
     * creation is lazy and thread-safe.
     */
    public static SwipeLimitControl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads the stored count and normalises it against the active rule, which also writes the
     * record back even for VIPs or a null activity. The limit screen is launched only for a
     * non-VIP user whose count is at or above the limit. Any exception, such as missing limit
     * settings, yields false and opens nothing.
     */
    public boolean isSwipeLimitActive(@Nullable Activity activity, @Nullable CurrentUser user){
        try {
            int swipesSaved = getSwipes(user);

            UpdateResponse.ResetRule currentRule = getCurrentRule(user);
            int currentSwipes = getRealSwipesBaseOnRule(user, swipesSaved, currentRule);

            // A null user, or one with getIs_vip() == 1, is never limited here.
            if (activity != null && user != null && user.getIs_vip() != 1) {
                if (isMaleGender(user) && isMaleSwipeLimited(currentSwipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                } else if (!isMaleGender(user) && isFemaleSwipeLimit(currentSwipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Does the same check as the two-argument form, but the caller supplies the count instead of
     * it being read from storage. That count is what gets saved, unless a 24-hour or rule reset
     * replaces it with 1.
     */
    public boolean isSwipeLimitActive(@Nullable Activity activity, @Nullable CurrentUser user, int swipesSaved){
        try {
            UpdateResponse.ResetRule currentRule = getCurrentRule(user);
            int currentSwipes = getRealSwipesBaseOnRule(user, swipesSaved, currentRule);

            if (activity != null && user != null && user.getIs_vip() != 1) {
                if (isMaleGender(user) && isMaleSwipeLimited(currentSwipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                } else if (!isMaleGender(user) && isFemaleSwipeLimit(currentSwipes)) {
                    Intent intent = new Intent(activity, AdSwipeLimitActv.class);
                    activity.startActivity(intent);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when swipes reach the male limit of the active window. Example: rule times "09:00" and
     * "21:00" with limits 20 and 10; at hour 22 the second rule applies, so 10 swipes give true
     * and 9 give false.
     */
    private boolean isMaleSwipeLimited(int swipes){
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getMale().getReset01();
        UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getMale().getReset02();

        int currentHour = Integer.parseInt(getCurrentHour());
        int rule1Hour = Integer.parseInt(getResetHour(rule1));
        int rule2Hour = Integer.parseInt(getResetHour(rule2));

        // The first rule applies only when rule1Hour <= hour < rule2Hour. If rule1Hour is not
        // below rule2Hour this never holds, so the second rule always applies. Only hours are
        // compared, so the minutes in a rule time have no effect.
        if (currentHour >= rule1Hour && currentHour < rule2Hour) {
            if (swipes >= rule1.getLimit()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (swipes >= rule2.getLimit()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Female counterpart of isMaleSwipeLimited: it reads the female rules and uses the same window
     * test and >= comparison.
     */
    private boolean isFemaleSwipeLimit(int swipes){
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getFemale().getReset01();
        UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getFemale().getReset02();

        int currentHour = Integer.parseInt(getCurrentHour());
        int rule1Hour = Integer.parseInt(getResetHour(rule1));
        int rule2Hour = Integer.parseInt(getResetHour(rule2));

        if (currentHour >= rule1Hour && currentHour < rule2Hour) {
            if (swipes >= rule1.getLimit()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (swipes >= rule2.getLimit()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the count to use for the current window and persists it; swipesLimit holds a count,
     * not a limit. A record whose first swipe time is 0 starts now with the given count. A record
     * 24 hours old or more, or one whose rule time differs from the active rule's, is replaced by
     * one starting now at 1. Example: a record started at 09:30 yesterday, checked at 09:30 today,
     * differs by 86,400,000, which meets DAY_24, so the count becomes 1.
     */
    private int getRealSwipesBaseOnRule(CurrentUser user, int swipesLimit, UpdateResponse.ResetRule currentRule) {

        long currentTime = System.currentTimeMillis();
        SwipeLimit currentSwipes = SettingManager.getInstance().getCurrentSwipes(user);
        if (currentSwipes.getFistSwipeTime() == 0L){
            currentSwipes = new SwipeLimit(currentTime, currentRule, swipesLimit, user);
        }
        else{
            if (currentTime - currentSwipes.getFistSwipeTime() >= DAY_24){
                swipesLimit = 1;
                currentSwipes = new SwipeLimit(currentTime, currentRule, 1, user);
            }
        }
        // Rules are matched by their time strings only. After a 24-hour reset the new record
        // already carries currentRule, so this check keeps it.
        if (currentSwipes.getRule() != null){
            if (!currentSwipes.getRule().getTime().equals(currentRule.getTime())){
                swipesLimit = 1;
                currentSwipes = new SwipeLimit(currentTime, currentRule, 1, user);
            }
        }
        // Writes the chosen count into whichever record survived and saves it, so the next call
        // and getSwipes see it.
        currentSwipes.setSwipes(swipesLimit);

        SettingManager.getInstance().setCurrentSwipes(currentSwipes);

        return swipesLimit;
    }

    /**
     * Returns the first reset rule's limit for the user's gender; a null user reads the male
     * rules. If the settings lack it, the error is logged and 0 is returned.
     */
    public int getRule01Limit(CurrentUser user){
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();

        try {
            if (isMaleGender(user)) {
                return updateResponse.getSwipes_limit().getMale().getReset01().getLimit();
            } else {
                return updateResponse.getSwipes_limit().getFemale().getReset01().getLimit();
            }
        } catch (Exception ex){
            Log.e(ex.getMessage());
            return 0;
        }

    }

    /**
     * Same as getRule01Limit, but for the second reset rule.
     */
    public int getRule02Limit(CurrentUser user){
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();

        try {
            if (isMaleGender(user)) {
                return updateResponse.getSwipes_limit().getMale().getReset02().getLimit();
            } else {
                return updateResponse.getSwipes_limit().getFemale().getReset02().getLimit();
            }
        } catch (Exception ex){
            Log.e(ex.getMessage());
            return 0;
        }

    }

    /**
     * Returns the time at which the other window starts, formatted through AppUtils with "hh:mm
     * a". A stored record on the first rule yields the second rule's time, and vice versa. If the
     * time fails to parse, the raw rule time string is returned. A null user, a stored rule
     * matching neither rule, or any other exception gives "".
     */
    public String getComeBackTime(@Nullable CurrentUser user){
        if (user != null) {
        try {
            SwipeLimit currentSwipeLimit = SettingManager.getInstance().getCurrentSwipes(user);
            UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
                if (isMaleGender(user)) {
                    UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getMale().getReset01();
                    UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getMale().getReset02();
                    if (currentSwipeLimit.getRule().getTime().equals(rule1.getTime())) {
                        try {
                            // Parses the rule time with pattern "hh:mm" in Locale.US; the Calendar
                            // only turns the parsed Date into milliseconds for AppUtils.
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm", Locale.US);
                            Date currentTime = formatter.parse(rule2.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentTime);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception e){
                            e.printStackTrace();
                            return rule2.getTime();
                        }
                    } else if (currentSwipeLimit.getRule().getTime().equals(rule2.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm", Locale.US);
                            Date currentTime = formatter.parse(rule1.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentTime);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception e){
                            e.printStackTrace();
                            return rule1.getTime();
                        }
                    }
                }else {
                    UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getFemale().getReset01();
                    UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getFemale().getReset02();

                    if (currentSwipeLimit.getRule().getTime().equals(rule1.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm", Locale.US);
                            Date currentTime = formatter.parse(rule2.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentTime);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");

                        } catch (Exception e){
                            e.printStackTrace();
                            return rule2.getTime();
                        }
                    } else if (currentSwipeLimit.getRule().getTime().equals(rule2.getTime())) {
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm", Locale.US);
                            Date currentTime = formatter.parse(rule1.getTime());
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentTime);
                            return AppUtils.getInstance().millisecondsToDate(calendar.getTimeInMillis(), "hh:mm a");
                        } catch (Exception e){
                            e.printStackTrace();
                            return rule1.getTime();
                        }
                    }
                }
            } catch (Exception e){
                Log.e(e.getMessage());
            }
        }
        return "";
    }

    /**
     * Returns the limit of the window in force now for the user's gender, using the same hour test
     * as getCurrentRule. Gives 0 for a null user, for missing settings or for a time that fails to
     * parse.
     */
    public int getMaxLimit(@Nullable CurrentUser user){
        if (user != null) {
            try {
                UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
                if (isMaleGender(user)) {
                    UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getMale().getReset01();
                    UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getMale().getReset02();
                    int currentHour = Integer.parseInt(getCurrentHour());
                    int rule1Hour = Integer.parseInt(getResetHour(rule1));
                    int rule2Hour = Integer.parseInt(getResetHour(rule2));
                    if (currentHour >= rule1Hour && currentHour < rule2Hour) {
                        return rule1.getLimit();
                    }else{
                        return rule2.getLimit();
                    }
                } else {
                    UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getFemale().getReset01();
                    UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getFemale().getReset02();
                    int currentHour = Integer.parseInt(getCurrentHour());
                    int rule1Hour = Integer.parseInt(getResetHour(rule1));
                    int rule2Hour = Integer.parseInt(getResetHour(rule2));
                    if (currentHour >= rule1Hour && currentHour < rule2Hour) {
                        return rule1.getLimit();
                    }else{
                        return rule2.getLimit();
                    }
                }
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Picks the active reset rule by the hour test, and a null user gets the male rules. Unlike
     * getMaxLimit it catches nothing, so missing settings or an unparsable time throw to the
     * caller.
     */
    public UpdateResponse.ResetRule getCurrentRule(@Nullable CurrentUser user){
        UpdateResponse updateResponse = SettingManager.getInstance().getUpdateResponse();
        if (isMaleGender(user)) {
            UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getMale().getReset01();
            UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getMale().getReset02();
            int currentHour = Integer.parseInt(getCurrentHour());
            int rule1Hour = Integer.parseInt(getResetHour(rule1));
            int rule2Hour = Integer.parseInt(getResetHour(rule2));
            if (currentHour >= rule1Hour && currentHour < rule2Hour) {
                return rule1;
            }else{
                return rule2;
            }
        } else {
            UpdateResponse.ResetRule rule1 = updateResponse.getSwipes_limit().getFemale().getReset01();
            UpdateResponse.ResetRule rule2 = updateResponse.getSwipes_limit().getFemale().getReset02();
            int currentHour = Integer.parseInt(getCurrentHour());
            int rule1Hour = Integer.parseInt(getResetHour(rule1));
            int rule2Hour = Integer.parseInt(getResetHour(rule2));
            if (currentHour >= rule1Hour && currentHour < rule2Hour) {
                return rule1;
            }else{
                return rule2;
            }
        }
    }

    /**
     * Asks AppUtils to format the current time with the "HH" pattern; callers parse the result as
     * an int hour.
     */
    private String getCurrentHour(){
        long currentTime = System.currentTimeMillis();
        String currentHour = AppUtils.getInstance().millisecondsToDate(currentTime, "HH");
        return currentHour;
    }

    /**
     * Takes the text before the first colon, e.g. "21:00" gives "21". A time without a colon is
     * returned whole and parsed as the hour by callers.
     */
    private String getResetHour(UpdateResponse.ResetRule rule){
        String time = rule.getTime();
        String[] parts = time.split(":");
        String hour = parts[0];
        return hour;
    }

    /**
     * A null user counts as male. Otherwise only a gender exactly equal to "male", case-sensitive,
     * is male, and any other value, including "Male", counts as female.
     */
    private boolean isMaleGender(CurrentUser user){
        if (user!= null){
            if (user.getGender().equals("male")) {
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Returns the stored swipe count for the user, or 0 when SettingManager has no record.
     */
    public int getSwipes(CurrentUser user){
        SwipeLimit currentSwipes = SettingManager.getInstance().getCurrentSwipes(user);
        if (currentSwipes != null){
            return currentSwipes.getSwipes();
        }else{
            return 0;
        }
    }

    /**
     * Replaces the stored record with a new empty SwipeLimit, discarding the count and its rule.
     */
    public void resetSwipes(){
        SettingManager.getInstance().setCurrentSwipes(new SwipeLimit());
    }

    private static class SingletonHolder {
        private static final SwipeLimitControl INSTANCE = new SwipeLimitControl();
    }
}
