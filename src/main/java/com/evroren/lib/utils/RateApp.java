/*
 * Counts app launches in private shared preferences and, at fixed launch counts, shows dialogs
 * that ask the user to rate the app or to invite friends by email. onStart must run before
 * showRateDialogIfNeeded on each launch, because it refreshes the static count that every dialog
 * check reads. Tapping the positive button of a rate dialog stores a rate flag, and tapping that
 * of an invite dialog stores a share flag. These flags hold back some later prompts. Launch counts
 * other than 4, 8, 15 and 20 show nothing.
 */
package com.evroren.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.velrotor.ui.R;

/**
 * Each edit() below is followed by commit(), which writes before returning, so a flag or count
 * read right afterwards sees the new value.
 */
@SuppressLint("CommitPrefEdits")
public class RateApp {
    private static final String PREF_NAME = "RateApp";
    /**
     * The launch count defaults to 0 when absent, and the rate and share flags default to false,
     * so a fresh install starts with no prompts answered.
     */
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_SHARE = "share";
    private static final String KEY_RATE = "rate";
    /**
     * Cached for the life of the process and 0 until onStart runs; 0 matches no threshold, so
     * calling showRateDialogIfNeeded first shows nothing.
     */
    private static int mLaunchTimes;
    /**
     * Thresholds are compared with ==, so each prompt can fire only on the launch whose count
     * equals it exactly; from launch 21 on, no dialog ever appears.
     */
    private static final int LAUNCH_4_TIMES = 4;
    private static final int LAUNCH_8_TIMES = 8;
    private static final int LAUNCH_15_TIMES = 15;
    private static final int LAUNCH_20_TIMES = 20;

    /**
     * Reads the stored count (0 if absent), stores it plus one and caches the stored value; on a
     * first launch, 0 becomes 1. Calling it twice in one launch counts two launches and can step
     * over a threshold.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes + 1);
        editor.commit();
        // Reading back after the commit keeps the cache equal to what was actually stored.
        mLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
    }

    /**
     * The four checks are separate ifs rather than else-ifs, but the counts and flags keep them
     * apart. At 4 the rate dialog shows whatever the flags say. At 8 it shows the rate dialog if
     * the app was not rated, otherwise the invite dialog. At 15 it shows the invite dialog if the
     * user has not shared, and at 20 it shows the last invite dialog under the same condition.
     */
    public static void showRateDialogIfNeeded(final Context context) {
        if (mLaunchTimes == LAUNCH_4_TIMES) {
            showRate_4_Dialog(context);
        }
        if (mLaunchTimes == LAUNCH_8_TIMES && !wasRate(context)) {
            showRate_8_Dialog(context);
        }
        // At launch 8 this branch and the one above are exclusive through the rate flag, so only
        // one dialog appears; this 8-launch branch does not look at the share flag.
        if (((mLaunchTimes == LAUNCH_15_TIMES) && !wasShared(context)) ||
                (mLaunchTimes == LAUNCH_8_TIMES && wasRate(context))) {
            showRate_15_Dialog(context);
        }
        if (mLaunchTimes == LAUNCH_20_TIMES && !wasShared(context)) {
            showRate_20_Dialog(context);
        }
    }

    private static boolean wasRate(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_RATE, false);
    }

    private static boolean wasShared(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SHARE, false);
    }

    /**
     * The positive button opens the app's store page and sets the rate flag. Remind-later and
     * no-thanks only dismiss, leaving the flags unchanged, so the rate prompt still appears at
     * launch 8.
     */
    private static void showRate_4_Dialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.RateItTitle);
        builder.setMessage(R.string.RateItDescription);
        builder.setPositiveButton(R.string.RateItTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds the store page address from this app's own package name, so the link
                // follows whatever package runs it.
                String myMarket = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myMarket));
                context.startActivity(intent);
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_RATE, true);
                // Committed at once, so a later wasRate check, such as the one at launch 8, sees
                // the rating.
                editor.commit();
            }
        });
        builder.setNeutralButton(R.string.RemindMeLater, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.NoThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        // With both cancel paths off, back and outside taps do nothing and the user must pick a
        // button.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Same as the 4-launch dialog but without remind-later; it appears only when the app has not
     * been rated yet.
     */
    private static void showRate_8_Dialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.RateItTitle);
        builder.setMessage(R.string.RateItDescription);
        builder.setPositiveButton(R.string.RateItTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String myMarket = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myMarket));
                context.startActivity(intent);
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_RATE, true);
                editor.commit();
            }
        });
        builder.setNegativeButton(R.string.NoThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The positive button sends an email through AppUtils, with a subject and body taken from
     * string resources and a null last argument, then sets the share flag, which stops the dialogs
     * at 15 and 20 from showing. The other buttons only dismiss.
     */
    private static void showRate_15_Dialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.InviteFriends);
        builder.setMessage(R.string.InviteTitle);
        builder.setPositiveButton(R.string.InviteFriends, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.getInstance().sendEmail(context,
                        context.getResources().getString(R.string.velrotor_on_android),
                        context.getResources().getString(R.string.velrotor_on_android_text), null);
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_SHARE, true);
                editor.commit();
            }
        });
        builder.setNeutralButton(R.string.RemindMeLater, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.NoThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The last invite prompt: same as the 15-launch dialog but without remind-later, and shown
     * only while the share flag is false.
     */
    private static void showRate_20_Dialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.InviteFriends);
        builder.setMessage(R.string.InviteTitle);
        builder.setPositiveButton(R.string.InviteFriends, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.getInstance().sendEmail(context,
                        context.getResources().getString(R.string.velrotor_on_android),
                        context.getResources().getString(R.string.velrotor_on_android_text), null);
                SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(KEY_SHARE, true);
                editor.commit();
            }
        });
        builder.setNegativeButton(R.string.NoThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

}
