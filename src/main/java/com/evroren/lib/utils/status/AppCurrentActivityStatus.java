/*
 * One shared instance, registered as lifecycle callbacks, tracks the activity last created,
 * started or resumed and the number started but not stopped, and tells one listener when that
 * count leaves or returns to zero.
 */
package com.evroren.lib.utils.status;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the current activity (weakly) and counts started activities: the first start reports
 * onForeground, the last stop onBackground. The current activity is set before onForeground runs,
 * because the listener reads it.
 */
public class AppCurrentActivityStatus implements Application.ActivityLifecycleCallbacks {

    private static class Loader {
        static volatile AppCurrentActivityStatus INSTANCE = new AppCurrentActivityStatus();
    }

    public static AppCurrentActivityStatus getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Weak, so no activity is kept alive here; it is empty until the first callback, so
     * getCurrentActivity can return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private IAppForegroundStatus foregroundListener;
    private int startedActivities;

    public void onForegroundListener(IAppForegroundStatus listener) {
        foregroundListener = listener;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // E.g. A starts (1, onForeground), B starts (2), A stops (1), B stops (0, onBackground).
        if (++startedActivities == 1 && foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count stops at zero: a stop at zero changes nothing and reports nothing.
        if (startedActivities > 0 && --startedActivities == 0 && foregroundListener != null) {
            foregroundListener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one, so a newer one stays.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }
}
