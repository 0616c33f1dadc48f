/*
 * Shared base for the app's activities. It ties a RoboSpice request manager to the start/stop
 * lifecycle and keeps one sliding menu in a static field that every subclass screen reads. It also
 * offers helpers for loading dialogs, no-network and permission alerts, error alerts, logout and
 * the VIP/referral prompt rotation. onCreate records the display's shorter side and reports the
 * screen to analytics, onStart starts the spice manager and re-sizes the menu after layout, and
 * onStop asks the manager to stop. The loading helpers share isLoading and pDialog, so one
 * progress dialog is tracked at a time, and error closes it before showing its alert.
 */
package com.evroren.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import br.com.dina.oauth.instagram.InstagramSession;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.NetworkUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.AppUtils;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.velrotor.ui.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import io.branch.referral.Branch;

import roboguice.util.temp.Ln;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Fraction of the menu's width given to the behind view; onStart gives the rest, here 1 - 1.0
     * = 0, to the touch margin.
     */
    private static final double DEFAULT_BEHIND_MENU_WIDTH_PERCENT = 1.0;

    /**
     * Static, so the menu built by whichever activity last ran slidingMenuSetup is the one that
     * every instance's onStart, getMenu and expand methods act on; it is null until then.
     */
    public static SlidingMenu menu;
    /**
     * Set by either show method and cleared only by hideFullScreenLoading; while set, a second
     * show call cannot replace pDialog.
     */
    private boolean isLoading;
    private SpiceManager mSpiceManager;
    private ProgressDialog pDialog;
    /**
     * Set in onCreate, so subclasses can read it once their own onCreate has called super.
     */
    protected int displayMinSide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMinSide = AppUtils.getInstance().getDisplayMinSide(BaseActivity.this);
        AnalyticsTrackers.getInstance().screen(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so requests run only while the activity is visible.
        shouldStartSpiceManager();
        if (menu != null) {
            // Posted so it runs after layout, when getWidth returns the measured size rather than
            // 0. For a width of 1080 the behind view gets 1080 and the touch margin gets 0, which
            // overrides the 140 set in slidingMenuSetup.
            menu.post(new Runnable() {
                @Override
                public void run() {
                    int width = (int) ((menu.getWidth() * DEFAULT_BEHIND_MENU_WIDTH_PERCENT));
                    menu.setBehindWidth(width);
                    int touchWidth = (int) ((menu.getWidth() * (1 - DEFAULT_BEHIND_MENU_WIDTH_PERCENT)));
                    menu.setTouchmodeMarginThreshold(touchWidth);
                    menu.requestLayout();
                }
            });
        }
    }

    /**
     * Acts only for users whose is_vip is below 1. The first visit to a screen opens the VIP page
     * and records that it was shown. After that, whenever the screen's open count is a multiple of
     * 5, the VIP page and the referral screen take turns, using a persisted flag. The count is
     * read before it is bumped, so a count of 5 shows a prompt and counts 6 to 9 show nothing.
     */
    public void checkShowVipPopupOrReferral(int screen) {
        if (SettingManager.getInstance().getCurrentUser().getIs_vip() < 1) {
            if (!SettingManager.getInstance().getShownFirstTimeVipPopup(screen)) {
                startActivity(ProfileVip.getIntent(this, 0));
                SettingManager.getInstance().setShowFirstTimeVipPopup(screen);
            } else if (SettingManager.getInstance().getScreenOpensForVip(screen) % 5 == 0) {
                if (!PersistentData.isTimeForReferralDialog()) {
                    startActivity(ProfileVip.getIntent(this, 0));
                    PersistentData.setTimeForReferralDialog(true);
                } else {
                    ReferralScreen.openScreen(this);
                    PersistentData.setTimeForReferralDialog(false);
                }
            }
            // Runs on every non-VIP call, including the first-time branch.
            SettingManager.getInstance().incrementScreenOpensForVipAndReferral(screen);
        }
    }

    public void shouldStartSpiceManager() {
        if (!getSpiceManager().isStarted()) {
            // An IllegalStateException from start is swallowed, so onStart continues.
            try {
                getSpiceManager().start(this);
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getSpiceManager().isStarted()) {
            getSpiceManager().shouldStop();
        }
    }

    /**
     * Network operations methods.
     */
    public SpiceManager getSpiceManager() {
        // Created lazily, so subclasses may call this before onStart; the same instance is reused
        // across start/stop cycles.
        if (mSpiceManager == null) {
            mSpiceManager = new CustomSpiceManager(
                    Jackson2SpringAndroidSpiceService.class);
        }

        return mSpiceManager;
    }

    /**
     * Spice manager that uses the Jackson/Spring service with 10 worker threads and limits
     * RoboGuice Ln logging to errors.
     */
    public class CustomSpiceManager extends SpiceManager {

        CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
            super(spiceServiceClass);
            // Ln's config is static, so each construction sets the level for all Ln logging in the
            // process.
            Ln.getConfig().setLoggingLevel(
                    Log.ERROR);
        }

        @Override
        protected int getThreadCount() {
            return 10;
        }
    }

    /**
     * check internet connection here for use in all activities. if there is none, we show the internet connection dialog error.
     */
    public boolean hasInternetConnection(boolean shouldFinish) {
        // Returns the raw connectivity result even when no dialog appears, since handleNoNetwork
        // does nothing unless this activity is in the foreground.
        boolean online = NetworkUtils.isOnline(this);
        if (!online) {
            handleNoNetwork(shouldFinish);
        }
        return online;
    }

    /**
     * menu method
     **/
    public SlidingMenu getMenu() {
        return menu;
    }


    /**
     * Replaces the static menu with a new one attached to this activity's window, with menus on
     * both sides; the 140 margin lasts until the next onStart re-sizes it.
     */
    protected void slidingMenuSetup() {
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFocusableInTouchMode(true);
        menu.setTouchmodeMarginThreshold(140);
        menu.setSlidingEnabled(true);
        menu.setBehindScrollScale(0.9f);
        menu.setFadeDegree(0.4f);
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    }

    public void expandLeftMenu(View view) {
        if (menu != null) {
            menu.showMenu(true);
        }
    }

    public void expandRightMenu(View view) {
        // Skips the call when the right menu is already open; the left side has no such check.
        if (menu != null && !menu.isSecondaryMenuShowing()) {
            menu.showSecondaryMenu(true);
        }
    }


    protected boolean isLoading() {
        return isLoading;
    }

    /**
     * Does nothing while isLoading is set. The user cannot cancel this dialog. If the activity is
     * finishing, the dialog is built but not shown, yet isLoading still stays true until
     * hideFullScreenLoading runs.
     */
    public void showFullScreenLoading(String message) {
        if (!isLoading()) {
            isLoading = true;
            pDialog = new ProgressDialog(BaseActivity.this, R.style.CustomProgressDialoggStyle);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);
            if (message != null) {
                pDialog.setMessage(message);
            }
            if (!isFinishing()) {
                pDialog.show();
                pDialog.setContentView(R.layout.dialog_simple_layout);
            }
        }
    }

    /**
     * Like showFullScreenLoading, but with the default style, no message, and a dialog the user
     * can cancel; isLoading is cleared only by hideFullScreenLoading, also after a user cancel.
     */
    public void showSimpleScreenLoading() {
        if (!isLoading) {
            isLoading = true;
            pDialog = new ProgressDialog(BaseActivity.this);
            pDialog.setCancelable(true);
            pDialog.setIndeterminate(true);
            if (!isFinishing()) {
                pDialog.show();
                pDialog.setContentView(R.layout.dialog_simple_layout);
            }
        }
    }

    public void hideFullScreenLoading() {
        if (isLoading()) {
            isLoading = false;
            // Both show methods assign pDialog whenever they set isLoading, so it is set here.
            pDialog.cancel();
            pDialog = null;
        }
    }


    protected void handleNoNetwork(final boolean finish) {
        // Only the foreground instance of this activity class shows the alert.
        if (!AppUtils.getInstance().isActivityInForeground(getApplicationContext(), this.getClass())) {
            return;
        }

        // The dialog cannot be cancelled, so the user must press OK; the activity then finishes
        // only if finish is true.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_internet_connection))
                .setMessage(getString(R.string.check_network_connection))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (finish) {
                            finish();
                        }
                    }
                }).setCancelable(false).show();
    }

    protected void handleNoLocationPermission() {
        if (!AppUtils.getInstance().isActivityInForeground(getApplicationContext(), this.getClass())) {
            return;
        }

        // OK always finishes the activity, but the dialog keeps the builder's default
        // cancelability, so Back dismisses it without finishing.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.gps_not_granted_title))
                .setMessage(getString(R.string.gps_not_granted))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).show();
    }


    /**
     * Signs out of Facebook login and Account Kit, resets the Instagram token, disconnects Pusher,
     * clears persisted data and preferences, and logs out of Branch. Synchronized so two calls on
     * one activity do not interleave.
     */
    public synchronized void logout(boolean removeUser) {
        LoginManager.getInstance().logOut();
        AccountKit.logOut();
        InstagramSession mInstagramSession = new InstagramSession(this);
        mInstagramSession.resetAccessToken();
        PusherServices.getInstance().disconnectPusher();
        PersistentData.getInstance().logout();
        PersistentData.getInstance().setIsLocationRefreshed(false);
        SettingManager.getInstance().clearPreferences();
        SettingManager.getInstance().setCurrentFeedUsersType(-1);
        SettingManager.getInstance().setSelectNavItemPos(-1);
        Branch.getInstance(getApplicationContext()).logout();

        // With false, the user stays on the current screen after the data is cleared. With true,
        // the intro replaces every screen of the task.
        if (removeUser) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Called right after startActivity so the custom transition applies to this switch.
            overridePendingTransition(R.anim.activity_scale_and_slide_enter, R.anim.activity_scale_and_slide_exit);
            finish();
        }
    }


    /**
     * helper methods
     */

    protected void error(String errorMsg, android.content.DialogInterface.OnClickListener onClickListener) {
        // Closes any progress dialog first and resets isLoading, so the alert is not shown under a
        // spinner.
        hideFullScreenLoading();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.error));
        alert.setPositiveButton(getString(R.string.OK), onClickListener);

        // A null or empty message falls back to the generic LoginError string.
        if (errorMsg != null && !errorMsg.equals("")) {
            alert.setMessage(errorMsg);
        } else {
            alert.setMessage(getString(R.string.LoginError));
        }
        AlertDialog alertDialog = alert.create();
        // Neither outside touches nor Back close the dialog, so its positive button is the only
        // way out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // A finishing activity cannot host a new dialog, so nothing is shown then.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    protected void error(String errorMsg) {
        error(errorMsg, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Pressing OK calls logout(false), which clears the session but keeps this screen open.
     */
    public void errorAndLogout(String errorMsg) {
        error(errorMsg, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                //force logout :
                logout(false);
            }
        });
    }


    protected void resetMediaPlayer() {
        MediaPlayer mp = PersistentData.getInstance().getMediaPlayer();
        try {
            // stop throws IllegalStateException in player states that do not allow it; the
            // exception is ignored so reset still returns the player to idle.
            mp.stop();
        } catch (IllegalStateException e) {

        }
        mp.reset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit with a slide to the right, with no enter animation.
        overridePendingTransition(0, R.anim.activity_slide_right);
    }


}
