/*
 * Holds app-wide constants for paging, network timing, chat timestamp formats and flavor and
 * build-type names. It also builds media file locations inside an app-named folder in the public
 * DCIM directory. Those helpers read the app name through VelrotorApplication's static context.
 */
package com.velrotor.ui;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;

public class AppConfig {

    public static final int PAGE_ITEMS = 25;
    public static final int SOCKET_TIMEOUT_MS = 5000;
    public static final int MAX_RETRIES = 2;
    public static final int PAGE_THRESH_HOLD = 3;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat CHAT_CELL_TIME_FORMAT = new SimpleDateFormat("h:mm aa");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat CHAT_CELL_DATE_FORMAT = new SimpleDateFormat("EEE, MMM, dd, yyyy");

    //product flavor
    public static final String VELROTOR = "velrotor";
    public static final String FITCRUSH = "fitcrush";
    public static final String VOOF = "voof";
    public static final String MICRUSH = "micrush";
    public static final String SECONDCRUSH = "secondcrush";
    public static final String JOINTLOVERSCRUSH = "jlcrush";

    public static final String URBANCRUSH = "urbancrush";
    //build type


    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";

    @Nullable
    public static File getMainDirectory() {
        // Returns null when no storage state is reported, so every caller must handle a null
        // directory.
        if (Environment.getExternalStorageState() == null) {
            return null;
        }
        // Reads the app name through the application context, so this needs
        // VelrotorApplication.onCreate to have run first.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), VelrotorApplication.getGeneralContext().getString(R.string.app_name));

        if (!mediaStorageDir.exists()) {
            // Creates the folder and any missing parents on first use; if that fails, null is
            // returned rather than a path that does not exist.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        return mediaStorageDir;

    }

    public static File getTempAudioFile() {
        // Joins the directory's path string with a fixed name, so every call points at the same
        // file and overwrites the previous note.
        return new File(getMainDirectory() + "//voice_note.mp4");
    }

    public static File getTempVideoFile() {
        return new File(getMainDirectory() + "//video_note.mp4");
    }

}
