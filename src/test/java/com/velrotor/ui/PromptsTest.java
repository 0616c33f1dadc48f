/*
 * Drives the app's launch-count prompts and its screen-open pop-up through a tutorial activity
 * built with Robolectric, and records which one appears at each step. The first test replays
 * twenty launches, answers each new dialog with a button chosen by launch number, and checks which
 * activity, if any, that click asked to start. The second test calls the pop-up check eleven times
 * and collects the short class names of the screens it started. It then shows that a user marked
 * VIP gets no pop-up.
 */
package com.velrotor.ui;

import static com.velrotor.ui.FacebookSignInTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.TutorialActivity;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.RateApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rate and invite prompts by launch count, and the VIP/referral pop-up by screen opens. */
public class PromptsTest extends AppTestBase {

    @Test
    public void rateThenInvitePromptsAtTheirLaunches() {
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        for (int launch = 1; launch <= 20; launch++) {
            // A new prompt is told apart from one left over from an earlier launch by comparing
            // the latest dialog before and after the launch; the same object means nothing was
            // shown this time.
            Dialog before = ShadowDialog.getLatestDialog();
            RateApp.onStart(a);
            RateApp.showRateDialogIfNeeded(a);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == before) {
                continue;
            }
            // A dialog counts as the rate prompt when its decor view contains the rate description
            // text; any other new dialog is recorded as the invite prompt.
            boolean rate = shows(d.getWindow().getDecorView(), a.getString(R.string.RateItDescription));
            shown.add(launch + (rate ? " rate" : " invite"));
            // Rate at the first ask, decline the first invite, accept the second.
            int button = launch == 4 || launch == 15 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            ((AlertDialog) d).getButton(button).performClick();
            // The started-activity check below only runs once the clicked dialog has closed.
            waitFor(() -> !d.isShowing());
            Intent opened = Shadows.shadowOf(a).getNextStartedActivity();
            if (launch == 4) {
                assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), opened.getDataString());
            } else if (launch == 15) {
                assertTrue(opened.toString(), opened.toString().contains("mailto:") || opened.getAction().equals(Intent.ACTION_CHOOSER));
            } else {
                // A declined prompt starts nothing, so every launch except the two accepted ones
                // must leave no pending intent.
                assertNull(opened);
            }
        }
        assertEquals("[4 rate, 8 invite, 15 invite]", shown.toString());
    }

    @Test
    public void vipPopupFirstThenEveryFifthOpenAlternatingWithReferral() {
        CurrentUser user = signIn("Gal", "male");
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        List<String> opened = new ArrayList<>();
        for (int open = 1; open <= 11; open++) {
            // Each call stands for one screen open with the same argument; the expected list shows
            // the first open and every fifth after it (1, 6, 11), with the third hit going to the
            // referral screen.
            a.checkShowVipPopupOrReferral(2);
            Intent i = Shadows.shadowOf(a).getNextStartedActivity();
            if (i != null) {
                // The regex strips everything up to the last dot, leaving the bare class name so
                // it compares with getSimpleName.
                opened.add(open + " " + i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            }
        }
        assertEquals("[1 " + ProfileVip.class.getSimpleName() + ", 6 " + ProfileVip.class.getSimpleName() + ", 11 "
                + ReferralScreen.class.getSimpleName() + "]", opened.toString());

        a.checkShowVipPopupOrReferral(1);
        assertEquals(ProfileVip.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Marking the stored user as VIP must silence the pop-up, even with the argument that just
        // opened ProfileVip.
        user.setIs_vip(1);
        SettingManager.getInstance().setCurrentUser(user);
        a.checkShowVipPopupOrReferral(1);
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }
}
