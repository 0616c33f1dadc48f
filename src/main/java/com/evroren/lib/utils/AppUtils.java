/*
 * Gathers app-wide helpers behind one lazily created singleton: start-up wiring of image loading,
 * ads and Branch links, parsing of birthdays, push texts and version strings, screen and
 * navigation bar sizes, email and share intents, and country-based unit choice. Most methods read
 * only their arguments and the platform; the two static arrays behind getEnglishFor are the shared
 * state, filled on first use and kept for the process. profileShareUrl ties several helpers
 * together, using parseAge for the link title and shareAction once Branch returns a link.
 */
package com.evroren.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.utils.image.CrushImageLoader;
import com.velrotor.ui.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AppUtils {

    /**
     * getUserMetricSystem returns one of these two values.
     */
    public final static int UNIT_METRIC = 1;
    private final static int UNIT_IMPERIAL = 2;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and the JVM
     * makes that creation happen once even across threads.
     */
    public static AppUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each service gets the application context, so no Activity is kept alive; the two stored
     * settings are reset to -1 on every start.
     */
    public void initApp(Application appCtx) {
        CrushImageLoader.initImageLoader(appCtx.getApplicationContext());
        AdManager.init(appCtx.getApplicationContext());
        Branch.getAutoInstance(appCtx);

        initDefaultShared();
    }

    private void initDefaultShared() {
        SettingManager.getInstance().setCurrentFeedUsersType(-1);
        SettingManager.getInstance().setSelectNavItemPos(-1);
    }

    /**
     * Anything Double.parseDouble accepts counts, so "1e3", " 7 " (outer whitespace is trimmed),
     * "NaN" and "Infinity" return true; null and "" return false before parsing.
     */
    public boolean isNumeric(String str) {
        try{
            if (str == null || str.equals("")) {
                return false;
            }
            Double.parseDouble(str);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Get the default locale language string
     * @return language
     */
    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads the locale of the context's resource configuration, which can differ from the
     * Locale.getDefault value that getLocale uses.
     */
    public Locale getLocaleNotString(Context context) {
        //noinspection deprecation
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Expects "month/day/year" and counts whole years up to today; a missing part falls back to 1,
     * 1 or 1900, null gives 0, and a non-numeric part throws NumberFormatException.
     */
    public int parseAge(String birthDate) {
        int currentAge = 0;
        int bdMonth = 1;
        int bdDay = 1;
        int bdYear = 1900;

        if (birthDate != null) {
            StringTokenizer tok = new StringTokenizer(birthDate, "/");
            if (tok.hasMoreElements()) {
                bdMonth = Integer.parseInt(tok.nextToken());
            }
            if (tok.hasMoreElements()) {
                bdDay = Integer.parseInt(tok.nextToken());
            }
            if (tok.hasMoreElements()) {
                bdYear = Integer.parseInt(tok.nextToken());
            }

            Calendar cal = Calendar.getInstance();
            int now_year = cal.get(Calendar.YEAR);
            int now_month = cal.get(Calendar.MONTH) + 1; // Note: zero based!
            int now_day = cal.get(Calendar.DAY_OF_MONTH);
            // Example: with today in month 6 of year Y, "12/25/X" first gives Y-X, and since 12 >
            // 6 the birthday has not come yet, so one is taken off; "6/10/X" loses one only if
            // today is before the 10th.
            currentAge = now_year - bdYear;
            if (bdMonth > now_month) {
                currentAge--;
            } else if (bdMonth == now_month) {
                if (bdDay > now_day) {
                    currentAge--;
                }
            }
        }
        return currentAge;
    }

    /**
     * Pixel size of the area the app can use, which leaves out system decorations such as a soft
     * navigation bar; taking the smaller side makes the result independent of orientation.
     */
    public int getDisplayMinSide(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.min(size.x, size.y);
    }

    public void sendEmail(Context context, String subject, String body, String supportEmail) {
        try {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; any failure,
            // such as no app to handle it, is logged and dropped.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

            if (!TextUtils.isEmpty(supportEmail)) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.Contact)));
        } catch (final Exception e) {
            Log.e(e.getMessage());
        }
    }

    public void shareAction(Context context, String body) {
        try {
            // The chooser makes the user pick an app each time even if a default is set; failures
            // are only logged.
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            intent.setType("text/plain");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.ShareWithFriends)));
        } catch (final Exception e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Only "male" in any case maps to "female"; every other input, null included, maps to "male".
     */
    public String getOppositeGender(String currentGender) {
        if ("male".equalsIgnoreCase(currentGender)) {
            return "female";
        } else {
            return "male";
        }
    }

    /**
     * Returns the text after the first colon up to the next one, or the input unchanged. Example:
     * "Sam: hi" gives " hi" with its space; "a:b:c" gives "b"; ":hi" stays ":hi" because
     * StringTokenizer skips the empty leading token, leaving no second token.
     */
    public String getMessageFromPush(String alert) {
        String message = alert;
        if ((alert != null) && (alert.contains(":"))) {

            StringTokenizer tok = new StringTokenizer(alert, ":");
            if (tok.hasMoreElements()) {
                tok.nextToken();
            }
            if (tok.hasMoreElements()) {
                message = tok.nextToken();
            }
        }
        return message;
    }

    public String getUserNameFromPush(String alert) {
        if (alert == null) {
            return "";
        }
        int index = alert.indexOf(":");
        String userName = "";
        // index > 0 means a colon at the start, or none at all, gives ""; "Sam : hi" gives "Sam".
        if (index > 0) {
            userName = alert.substring(0, index).trim();
        }
        return userName;
    }

    public boolean isAppInForeground(Context context) {
        // Compares the package of the top activity in the first, most recent task with this app's
        // package, ignoring case; a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
            if (componentName.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isActivityInForeground(Context context, Class clazz) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
            ComponentName componentName = runningTaskInfo.get(0).topActivity;
            // Same check as isAppInForeground, but against the activity's full class name.
            if (componentName.getClassName().equalsIgnoreCase(clazz.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static caches shared by every caller: once filled they are returned as is, and the Context
     * passed later is not consulted.
     */
    private static String[] howJewEnglishStatuses;
    private static String[] bodyTypeEnglishStatuses;

    /**
     * Reads a string array from the unqualified resources by building a Resources object with
     * Locale.ROOT, so the result does not follow the device language. R.array.religions has its
     * own cache; every other id shares the second one, so after the first such id is loaded the
     * same array comes back for any other id.
     */
    public String[] getEnglishFor(Context ctx, int idArray) {
        if (idArray == R.array.religions) {
            if (howJewEnglishStatuses == null || howJewEnglishStatuses.length <= 0) {
                Resources res = ctx.getResources();
                AssetManager am = res.getAssets();
                DisplayMetrics dm = res.getDisplayMetrics();
                // getConfiguration hands back the context's own Configuration, which is why its
                // locale is saved here and set back after the read.
                Configuration cfg = ctx.getResources().getConfiguration();
                Locale defaultLocale = cfg.locale;

                cfg.locale = Locale.ROOT;
                Resources resEn = new Resources(am, dm, cfg);
                howJewEnglishStatuses = resEn.getStringArray(idArray);

                // puts the original locale back on the shared assets
                cfg.locale = defaultLocale;
                Resources r = new Resources(am, dm, cfg);
            }
            return howJewEnglishStatuses;
        } else {
            if (bodyTypeEnglishStatuses == null || bodyTypeEnglishStatuses.length <= 0) {
                Resources res = ctx.getResources();
                AssetManager am = res.getAssets();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration cfg = ctx.getResources().getConfiguration();
                Locale defaultLocale = cfg.locale;

                cfg.locale = Locale.ROOT;
                Resources resEn = new Resources(am, dm, cfg);
                bodyTypeEnglishStatuses = resEn.getStringArray(idArray);

                // puts the original locale back on the shared assets
                cfg.locale = defaultLocale;
                Resources r = new Resources(am, dm, cfg);
            }
            return bodyTypeEnglishStatuses;
        }
    }

    /**
     * Takes the part after the last dot as the build number: "1.2.45" gives 45, "45" with no dot
     * gives 45, and "1.2.x" logs and gives -1. Null is not caught and throws NullPointerException.
     */
    public long getAppVersionCode(String versionNameServer) {
        long versionServer = -1l;
        try {
            String serverBuildString = versionNameServer.substring(versionNameServer.lastIndexOf(".") + 1);
            versionServer = Long.parseLong(serverBuildString);
        } catch (NumberFormatException e) {
            Log.d("Error parsing version from server: " + versionNameServer);
        }
        return versionServer;
    }

    /**
     * Returns the keys of checked buttons in HashMap iteration order, which is not the insertion
     * order.
     */
    public ArrayList<String> getCheckedOptions(final HashMap<String, CompoundButton> buttonsHashMap) {
        final ArrayList<String> selectedOptions = new ArrayList<String>();
        final Set set = buttonsHashMap.entrySet();
        final Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) iterator.next();
            final String key = (String) entry.getKey();
            final CompoundButton button = (CompoundButton) entry.getValue();
            if (button.isChecked()) {
                selectedOptions.add(key);
            }
        }
        return selectedOptions;
    }

    /**
     * A missing "type" gives null and so false; matching ignores case, as in the two checks below.
     */
    public boolean isTypeNewMessage(Bundle extras) {
        String type = extras.getString("type");
        return "new_message".equalsIgnoreCase(type);
    }

    public boolean isTypeNewPaidMessage(Bundle extras) {
        String type = extras.getString("type");
        return "new_paid_message".equalsIgnoreCase(type);
    }

    public boolean isTypeNewMatch(Bundle extras) {
        String type = extras.getString("type");
        return "new_match".equalsIgnoreCase(type);
    }

    /**
     * Tries the SIM country, then the network country on non-CDMA phones, each only if it has
     * exactly two letters, and returns it lower-case; otherwise, or if the telephony calls throw,
     * it falls back to the resource locale's country, which may be upper-case or empty.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            Log.d("Could not determine user country based on SIM");
        }
        //noinspection deprecation
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public int getUserMetricSystem(Context context) {
        String countryCode = AppUtils.getInstance().getUserCountry(context);

        // equalsIgnoreCase covers both the lower-case telephony result and the locale fallback:
        // "us" or "US" give UNIT_IMPERIAL (2), "mx" or "" give UNIT_METRIC (1).
        return countryCode.equalsIgnoreCase("US") ? UNIT_IMPERIAL : UNIT_METRIC;
    }

    public boolean isDevelopmentBuild() {
        return "release".equalsIgnoreCase("debug");
    }

    public void profileShareUrl(String profileId, String username, String profileBirthday, String profileStatus, String imageUrl, final Activity activity) {
        final String locStatus = PersistentData.getInstance().getLocalizedStatus(activity, R.array.religions, profileStatus);

        Calendar now = Calendar.getInstance();
        // The shared content expires two days from now, or two minutes when isDevelopmentBuild
        // returns true.
        now.add(this.isDevelopmentBuild() ? Calendar.MINUTE : Calendar.DAY_OF_YEAR, 2);

        // The title reads as the user name followed by the age that parseAge computes from
        // profileBirthday.
        final BranchUniversalObject shareMessageObject = new BranchUniversalObject()
                .setTitle(username + ", " + parseAge(profileBirthday))
                .setContentImageUrl(imageUrl)
                .setCanonicalIdentifier(profileId)
                .setContentDescription(locStatus)
                .setContentExpiration(now.getTime())
                .addContentMetadata("user_id", profileId)
                .addContentMetadata("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));


        LinkProperties linkProperties = new LinkProperties()
                .addControlParameter("$object_id", profileId);

        // generateShortUrl works asynchronously; the share sheet opens only from this callback,
        // once a link exists.
        shareMessageObject.generateShortUrl(activity.getApplicationContext(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                Log.i("Branch.io url: " + url);
                // No link was made (the error says why), so there is nothing to share.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                List<String> linkParts = Uri.parse(url).getPathSegments();
                String linkPartsStr = "";
                // Keeps the last two path segments: a link path "/a/b/c" gives "b/c", a single
                // segment "/xyz" gives "xyz".
                if (linkParts.size() > 1) {
                    linkPartsStr = linkParts.get(linkParts.size() - 2) + "/" + linkParts.get(linkParts.size() - 1);
                } else {
                    linkPartsStr = linkParts.get(linkParts.size() - 1);
                }
                // ShareMessage receives the user name, share_url filled with the path part, the
                // app name, then two characters whose code points lie above 0xFFFF, so
                // Character.toChars returns surrogate pairs.
                String shortLink = String.format(activity.getString(R.string.ShareMessage), username,
                        String.format(activity.getString(R.string.share_url), linkPartsStr),
                        activity.getString(R.string.app_name),
                        new String(Character.toChars(0x1F609)),
                        new String(Character.toChars(0x1F60E)));
                AppUtils.getInstance().shareAction(activity, shortLink);
            }
        });
    }

    @SuppressLint("ObsoleteSdkInt")
    public boolean hasSoftNavigationBar(Activity activity) {
        boolean hasSoftwareKeys = true;
        // Before API 17 there is no real-size query, so soft keys are assumed only when the device
        // has neither a permanent menu key nor a back key.
        if (Build.VERSION.SDK_INT < 17) {
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                hasSoftwareKeys = true;
            } else {
                hasSoftwareKeys = false;
            }
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The real size includes the area a navigation bar takes and the plain metrics do not;
            // e.g. real 1080x1920 against usable 1080x1794 gives true.
            hasSoftwareKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return hasSoftwareKeys;
    }

    public int getSoftNavigationBarHeight(Activity activity) {
        int result = 0;
        Resources resources = activity.getResources();

        // Reads the platform's navigation_bar_height dimension in pixels whether or not a bar is
        // shown; 0 when the resource is not found.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Height of the usable area in the current orientation, without the part a navigation bar
     * takes.
     */
    public int getDisplayHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public int getDisplayWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public String millisecondsToDate(long milliseconds, String dateFormat) {
        // Formats in the default time zone and locale; an invalid pattern makes SimpleDateFormat
        // throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(new Date(milliseconds));
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String htmlStr) {
        // FROM_HTML_MODE_LEGACY matches what the one-argument call does on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlStr);
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    public String printKeyHash(Activity context) {
        return "";
    }

    private static class SingletonHolder {
        private static final AppUtils INSTANCE = new AppUtils();
    }
}
