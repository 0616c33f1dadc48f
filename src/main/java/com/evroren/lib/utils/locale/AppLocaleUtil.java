/*
 * Turns an English time-unit word into the app's localized string, read through the application's
 * general context, by checking ten fixed words in turn.
 */
package com.evroren.lib.utils.locale;

import android.content.Context;
import android.text.TextUtils;

import com.velrotor.ui.R;
import com.velrotor.ui.VelrotorApplication;

public class AppLocaleUtil {

    /**
     * Localizes an English time unit, singular or plural, matched case-insensitively. An empty unit
     * gives ""; any other unit (one already localized, such as R.string.Days) is returned as given.
     */
    public static String getLocalizedMatchedAgo(String unit) {
        // Null or empty input returns before the context is fetched.
        if (TextUtils.isEmpty(unit)) return "";
        Context context = VelrotorApplication.getGeneralContext();
        // Input is trimmed first, so " Hours " matches; an unmatched unit comes back trimmed, e.g.
        // " weeks " gives "weeks".
        unit = unit.trim();
        // Singular and plural are separate checks, each case-insensitive: "MINUTES" skips the
        // first check and returns R.string.Minutes.
        if (unit.equalsIgnoreCase("minute")) { return context.getString(R.string.Minute); }
        if (unit.equalsIgnoreCase("minutes")) { return context.getString(R.string.Minutes); }
        if (unit.equalsIgnoreCase("hour")) { return context.getString(R.string.Hour); }
        if (unit.equalsIgnoreCase("hours")) { return context.getString(R.string.Hours); }
        if (unit.equalsIgnoreCase("day")) { return context.getString(R.string.Day); }
        if (unit.equalsIgnoreCase("days")) { return context.getString(R.string.Days); }
        if (unit.equalsIgnoreCase("month")) { return context.getString(R.string.Month); }
        if (unit.equalsIgnoreCase("months")) { return context.getString(R.string.Months); }
        if (unit.equalsIgnoreCase("year")) { return context.getString(R.string.Year); }
        if (unit.equalsIgnoreCase("years")) { return context.getString(R.string.Years); }
        return unit;
    }
}
