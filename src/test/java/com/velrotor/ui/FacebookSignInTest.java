/*
 * Runs Facebook sign-in from the intro screen against the test server, reusing SignInTest's
 * helpers to capture the started sign-in activity, type an account name into it and return its
 * result to the intro screen. Dialogs are found by polling for the newest showing dialog whose
 * view tree contains an expected string, each step passing the previous dialog so it is not
 * matched again. One test walks a new account through the birthday, email and gender prompts into
 * religion choice; the other seeds an under-age account and checks sign-in stops before any user
 * is created.
 */
package com.velrotor.ui;

import static com.velrotor.ui.SignInTest.returnResult;
import static com.velrotor.ui.SignInTest.start;
import static com.velrotor.ui.SignInTest.started;
import static com.velrotor.ui.SignInTest.typeAndPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.VelroTorReligiousChooserActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Sign-in with Facebook from the intro screen: missing answers asked for, a taken email, the age limit. */
public class FacebookSignInTest extends AppTestBase {

    /** The Facebook stand-in's id for the account it is told to sign in as. */
    static String fbId(String name) {
        // Lower-cased first, so names differing only in case give one id; the mask keeps the low
        // 31 bits, so a hash of -1 becomes 2147483647 and the id is never negative.
        return String.valueOf(name.toLowerCase().hashCode() & 0x7fffffffL);
    }

    static IntroActivity signInWithFacebook(String name) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.facebook_signup_signin_button).performClick();
        // The activity the intro screen started is run, given the account name, and its result is
        // handed back as a real return would.
        Intent request = started(intro);
        Activity fb = start(request);
        typeAndPress(fb, name);
        returnResult(intro, request, fb);
        return intro;
    }

    static boolean shows(View root, String text) {
        // Searches the view tree depth first for a TextView whose text equals the given string
        // exactly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for a new dialog showing the text. */
    static Dialog dialogShowing(Dialog previous, String text) {
        // The one-element array lets the lambda keep the dialog it matched so it can be returned.
        final Dialog[] d = new Dialog[1];
        // The dialog must differ from the previous one, exist, be showing and contain the text.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != previous && d[0] != null && d[0].isShowing()
                && shows(d[0].getWindow().getDecorView(), text));
        return d[0];
    }

    static Dialog enterEmail(Dialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.email_edit_text)).setText(email);
        dialog.findViewById(R.id.ok_button).performClick();
        return dialog;
    }

    @Test
    public void newFacebookUserAnswersWhatIsMissingAndPicksReligion() {
        JsonObject other = server.createUser("female");
        // Another account already holds this email, so the first email entered below must be
        // refused.
        other.addProperty("email", "taken@example.com");
        IntroActivity intro = signInWithFacebook("Avi Levi");

        // The missing-field message is formatted with the same field name in both places, first
        // for the birthday.
        Dialog d = dialogShowing(null, intro.getString(R.string.NoGenderBirthdayEmail,
                intro.getString(R.string.Birthday), intro.getString(R.string.Birthday)));
        d.findViewById(R.id.ok_button).performClick();
        d = dialogShowing(d, intro.getString(R.string.NoGenderBirthdayEmail,
                intro.getString(R.string.Email), intro.getString(R.string.Email)));
        d = dialogShowing(enterEmail(d, "taken@example.com"), intro.getString(R.string.EmailExists));
        // A free email passes, and the gender prompt follows.
        d = dialogShowing(enterEmail(d, "avi@example.com"), intro.getString(R.string.you_need_to_pick_a_gender));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the prompts the intro screen starts the religion chooser.
        Intent next = started(intro);
        assertEquals(VelroTorReligiousChooserActivity.class.getName(), next.getComponent().getClassName());
        JsonObject u = server.userByToken(SettingManager.getInstance().getAccesToken());
        assertEquals(fbId("Avi Levi"), u.get("fb_id").getAsString());
        assertEquals("Avi Levi", u.get("displayName").getAsString());
        assertEquals("avi@example.com", u.get("email").getAsString());
        assertEquals("male", u.get("gender").getAsString());
        assertEquals("female", u.get("mWith").getAsString());
        // The account's birthday is expected 23 years back; it is stored as month/day/year, so
        // index 2 is the year.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -23);
        assertEquals(born.get(Calendar.YEAR), Integer.parseInt(u.get("birthday").getAsString().split("/")[2]));
        assertTrue(u.get("profile_pic_url").getAsString().startsWith(server.getBaseUrl()));
        boolean registered = false;
        // Some device registration must belong to the new user's id.
        for (JsonObject device : server.devices) {
            registered |= device.get("user").getAsString().equals(u.get("_id").getAsString());
        }
        assertTrue(registered);
        // The account that already held the email keeps it.
        assertEquals("taken@example.com", other.get("email").getAsString());
    }

    @Test
    public void underAgeFacebookUserIsRefused() {
        JsonObject young = server.createUser("female");
        young.addProperty("fb_id", fbId("Tal Young"));
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -17);
        // Calendar months start at 0, so one is added to write the month in month/day/year form;
        // the date is 17 years back.
        young.addProperty("birthday", (born.get(Calendar.MONTH) + 1) + "/" + born.get(Calendar.DAY_OF_MONTH) + "/" + born.get(Calendar.YEAR));
        young.addProperty("email", "tal@example.com");
        // The log's size now marks where this sign-in's requests begin.
        int logged = server.log.size();
        IntroActivity intro = signInWithFacebook("Tal Young");

        Dialog d = dialogShowing(null, intro.getString(R.string.too_young_error_message));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the refusal clears the Facebook access token.
        waitFor(() -> com.facebook.AccessToken.getCurrentAccessToken() == null);
        String requests = SignInTest.requestsSince(logged);
        // The profile was read from the graph, but no user was created; the trailing space keeps
        // longer paths from matching.
        assertTrue(requests, requests.contains("GET /graph/me"));
        assertFalse(requests, requests.contains("POST /user "));
        // No app token is stored and the intro screen stays open.
        assertNull(SettingManager.getInstance().getAccesToken());
        assertFalse(intro.isFinishing());
    }
}
