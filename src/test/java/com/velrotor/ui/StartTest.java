/*
 * Checks how the splash screen routes a start. With no sign-in it leads to the intro. With a newer
 * version in the server config it shows a hard or a soft update dialog. A refused location
 * permission ends in a dialog that leads to the permission request and finishes the splash. A
 * token the server refuses clears the stored user and leads to the intro. The update test copies
 * the shared config first and puts the two keys back in a finally block, so later tests see the
 * original values even after a failed assertion.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The splash: it leads a signed-out user to the intro, and its update and permission rules (a signed-in start: SignedInStartTest). */
public class StartTest extends AppTestBase {

    @Test
    public void signedOutUserReachesIntro() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(next(splash) instanceof IntroActivity);
    }

    /** A newer build on the server: "hard" leaves only Update, "soft" also offers Remind later, which starts the app. */
    @Test
    public void splashUpdateRule() {
        signIn("Dana", "female");
        JsonObject saved = server.config.deepCopy();
        try {
            // The server now reports a build newer than the app's, so the splash shows an update
            // dialog.
            server.config.addProperty("lastVersion", "4.50.361");
            server.config.addProperty("update_type", "hard");
            Robolectric.buildActivity(SplashScreen.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog hard = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(hard.isShowing());
            // A hard update hides Remind later and cannot be cancelled, so only Update is left.
            assertEquals(View.GONE, hard.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertFalse(Shadows.shadowOf(hard).isCancelable());

            server.config.addProperty("update_type", "soft");
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The wait is for a dialog other than the hard one, which stays the latest until the
            // second splash shows its own.
            waitFor(() -> ShadowDialog.getLatestDialog() != hard);
            AlertDialog soft = (AlertDialog) ShadowDialog.getLatestDialog();
            // While the soft dialog is up, the splash starts nothing.
            assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
            assertTrue(soft.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
            // Remind later goes on to the main screen because the user is signed in.
            assertTrue(next(splash) instanceof MainVelroTorActivity);
        } finally {
            // Both keys are restored from the copy so later tests read the original config.
            server.config.add("lastVersion", saved.get("lastVersion"));
            server.config.add("update_type", saved.get("update_type"));
        }
    }

    /**
     * Refused location shows the no-permission dialog and goes no further; a failed user refresh still starts the app
     * (a token the server refuses signs the user out, so the start ends at the intro).
     */
    @Test
    public void splashWithoutPermissionOrRefresh() {
        Application app = RuntimeEnvironment.getApplication();
        // Denying fine location makes the splash ask for it at runtime.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashScreen> denied = Robolectric.buildActivity(SplashScreen.class).setup();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, SplashScreen.class);
        // The task list reports the splash as the top activity, as it would be on a device with
        // the splash in front.
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        ShadowActivity shadow = Shadows.shadowOf(denied.get());
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Robolectric records the request without answering it, so the test delivers a denial
        // using the request's own code and permissions.
        denied.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Advancing the clock by 2 seconds runs delayed tasks, after which the splash must be
        // finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(denied.get().isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // The permission request action is the only activity started.
        assertNull(shadow.getNextStartedActivity());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn("Dana", "female");
        // A token the server does not know makes the user refresh fail, which signs the user out.
        SettingManager.getInstance().setAccesToken("revoked");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(next(splash) instanceof IntroActivity);
        // The stored user is cleared as part of that sign-out.
        assertNull(SettingManager.getInstance().getCurrentUser());
    }
}
