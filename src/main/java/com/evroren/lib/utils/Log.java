/*
 * Debug output is written only when isLoggable reports DEBUG enabled for the tag, while info and
 * error messages are always passed on.
 */
package com.evroren.lib.utils;

/**
 * Logs to logcat under a shared tag, prefixed with the current thread name.
 */
public class Log {
    private final static String TAG = "micrush";

    /**
     * Android's default level for a tag is INFO, so this is false unless the level is raised, for
     * example with a log.tag system property.
     */
    public static boolean isLoggable() {
        return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    }

    public static void d(String msg) {
        if(isLoggable()) {
            d(msg, null);
        }
    }
    private  static void d(String msg, Throwable tr) {
        android.util.Log.d(TAG, Thread.currentThread().getName() + "| " + msg, tr);
    }

    public static void i(String msg) {
        i(msg, null);
    }
    private  static void i(String msg, Throwable tr) {
        android.util.Log.i(TAG, Thread.currentThread().getName() + "| " + msg, tr);
    }

     public static void e(String msg) {
         e(msg, null);
    }
    private  static void e(String msg, Throwable tr) {
         android.util.Log.e(TAG, Thread.currentThread().getName() + "| " + msg, tr);
    }
}
