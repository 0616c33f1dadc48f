package com.evroren.lib.utils;

import android.os.AsyncTask;

/**
 * Stops background tasks that a closing screen started.
 */
public class AppTasksWrapper {

    private static class Loader {
        static volatile AppTasksWrapper INSTANCE = new AppTasksWrapper();
    }

    public static AppTasksWrapper getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Cancels the task unless it is null or already finished.
     */
    public void closeExecutedTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
