/*
 * Static helpers used by the ad code, none holding state between calls. They format second counts
 * and date gaps into display strings, extract text with a regex, check orientation and
 * connectivity, and run AsyncTasks in parallel. addParams is the one chain: it calls the private
 * helpers for the device id, network type, carrier and app label, and appends each result as a
 * query parameter. Each helper reads the system services of the Context it is given.
 */
package com.torviren.ad.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * These have the same bit values as java.util.regex.Pattern's DOTALL and CASE_INSENSITIVE
     * flags, so scrapSingle can OR them into Pattern.compile.
     */
    public static final int DOTALL				= 0x00000020;
    public static final int CASE_INSENSITIVE	= 0x00000002;

    /**
     * A null string, or one made only of whitespace, counts as empty.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && !s.trim().equals("");
    }

    /**
     * Zero gives null. Otherwise the result is H:MM:SS from one hour up, M:SS from one minute up,
     * and 0:SS below that. For 3725 the hour branch gives "1" and minSec 2, so "1:02", and seconds
     * 5 appends ":05" for "1:02:05". 125 gives "2:05" and 7 gives "0:07".
     */
    public static String buildString(int totalSeconds) {
        String time = null;
        if (totalSeconds != 0) {
            String separator = ":";
            int hours = totalSeconds / 3600;
            int mins = totalSeconds / 60;
            int seconds = totalSeconds % 60; // get sec
            if (hours != 0) {
                String timeStringHH = String.valueOf(hours);
                // These are the minutes within the hour, unlike mins above: 3725 % 3600 / 60 = 2.
                int minSec = (totalSeconds % 3600 / 60);
                // Check if mins is not zero
                if (minSec != 0) {
                    String timeStringMM = minSec < 10 ? "0" + minSec : String.valueOf(minSec);
                    time = timeStringHH + separator + timeStringMM;
                } else {
                    time = timeStringHH + separator + "00";
                }
                if(seconds != 0){
                    if (seconds < 10) {
                        time = time + separator + "0" + seconds;
                    } else {
                        time = time + separator  + seconds;
                    }
                }else{
                    time = time + separator + "00";
                }
            } else if (mins != 0) {
                String timeStringMM = String.valueOf(mins);
                time = timeStringMM;
                if(seconds != 0){
                    if (seconds < 10) {
                        time = time + separator + "0" + seconds;
                    } else {
                        time = time + separator + seconds;
                    }
                }else{
                    time = time + separator + "00";
                }
            } else {
                if (totalSeconds < 10) {
                    time = "0" + separator + "0" + totalSeconds;
                } else {
                    time = "0" + separator + totalSeconds;
                }
            }
        }
        return time;
    }

    /**
     * An undefined orientation is reported as landscape too.
     */
    public static boolean isLandScape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * result is overwritten for every group of every match, so the last group of the last match is
     * returned. A regex with no groups, or no match at all, gives null. For data "a1b2" and regex
     * "(\\d)" the result is "2".
     */
    public static String scrapSingle(String data, String regex) {
        String result = null;
        Pattern pattern = Pattern.compile(regex, DOTALL | CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(data);
        while (matcher.find()) {
            int count = matcher.groupCount();
            for (int i = 1; i <= count; i++) {
                result = matcher.group(i);
            }
        }
        return result;
    }

    /**
     * From Honeycomb on, plain execute runs tasks one at a time on a single background thread.
     * THREAD_POOL_EXECUTOR lets requests run in parallel instead. NewApi is suppressed because
     * that call sits behind the SDK check.
     */
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T request,
                                                                 P... runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, runnable);
        } else {
            request.execute(runnable);
        }
    }

    /**
     * A network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Picks the largest unit with a nonzero count, using 30-day months (43200 minutes), and
     * singular wording for a count of 1. A 90-minute gap gives "1 Hour ago". A 45-second gap gives
     * "45 Seconds ago". If current is earlier than previous, the result is a negative seconds
     * count.
     */
    public static String getDatedifference(Date previous, Date current) {
        String dateDifference = null;
        long millis = current.getTime() - previous.getTime();
        long diffInMins = millis / 60000;

        long month = diffInMins / 43200;
        long day = diffInMins / 1440;
        long hour = diffInMins / 60;
        long second = millis / 1000;

        if (month > 0)
            dateDifference = month < 2 ?  month + " Month ago" :  month + " Months ago";
        else if (day > 0)
            dateDifference = day < 2 ?  day + " Day ago" :  day + " Days ago";
        else if (hour > 0)
            dateDifference = hour < 2 ?  hour + " Hour ago" :  hour + " Hours ago";
        else if (diffInMins > 0)
            dateDifference = diffInMins < 2 ?  diffInMins + " Minute ago" :  diffInMins + " Minutes ago";
        else
            dateDifference = second + " Seconds ago";

        return dateDifference;
    }


    /**
     * Formats as [Dd ]HH:MM:SS with each unit padded to two digits. The hour part is dropped when
     * it is zero, even when days are shown. 90061 gives "1d 01:01:01", 61 gives "01:01" and 86400
     * gives "1d 00:00".
     */
    public static String formatTime(long totalSeconds) {
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600 % 24;
        long days = totalSeconds / 86400;
        String secondsStr = String.valueOf(seconds);
        String minStr = String.valueOf(minutes);
        String hourStr = String.valueOf(hours);
        String daysStr = "";

        if (seconds < 10) {
            secondsStr = "0" + seconds;
        }
        if (minutes < 10) {
            minStr = "0" + minutes;
        }
        if (hours < 10) {
            hourStr = "0" + hours;
        }
        if (days > 0) {
            daysStr = days + "d ";
        }

        String time = daysStr;
        if (hours > 0) {
            time = time + hourStr + ":";
        }

        time = time + minStr + ":" + secondsStr;
        return time;
    }




    /**
     * Every parameter starts with "&", so url must already carry a query string. The carrier,
     * package and app label go through URLEncoder.encode, which uses the platform default charset.
     * The idfa, OS release and te are appended unencoded.
     */
    public static String addParams(String url, Context context, String idfa,
                                   boolean te) {
        url = url + "&idfa=" + getIdfa(idfa, context);
        url += "&osvers=" + android.os.Build.VERSION.RELEASE;
        url += "&network=" + getNetwork(context);
        url += "&carrier=" + URLEncoder.encode(getCarrier(context));
        url += "&package=" + URLEncoder.encode(context.getPackageName());
        url += "&native=" + "true";
        url += "&te=" + te;

        url += "&appname=" + URLEncoder.encode(getAppLabel(context));

        return url;
    }

    /**
     * The idfa argument is used when it is not blank; otherwise the device's ANDROID_ID is used.
     */
    private static String getIdfa(String idfa, Context context) {
        return isNotEmpty(idfa) ? idfa : Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gives "u" when no network is connected or connecting, or when its type is neither Wi-Fi nor
     * mobile.
     */
    private static String getNetwork(Context context) {
        String network = "u";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnectedOrConnecting()) {
            // No network available
        } else {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "wifi";
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                network = "cell";
            }
        }
        return network;
    }

    /**
     * A failed package lookup is swallowed and reported as "Unknown".
     */
    private static String getAppLabel(Context context) {
        PackageManager p = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = p.getApplicationInfo(context.getApplicationInfo().packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (String) (info != null ? p.getApplicationLabel(info) : "Unknown");
    }

    private static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

}
