/*
 * Drives the two screens a freshly signed-up user meets, under Robolectric. The religion chooser
 * must save the first listed religion both to the fake server and to the user held in
 * SettingManager, then open the main screen flagged as new. That flag makes the main screen start
 * the tutorial, whose pager must show every tutorial text before its back button closes it alone.
 * Each test signs in through the shared base class, builds the activity from an intent, clicks
 * through it, and checks started intents, server records and view contents.
 */
package com.velrotor.ui;

import static com.velrotor.ui.SignInTest.start;
import static com.velrotor.ui.SignInTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.TutorialActivity;
import com.evroren.lib.ui.VelroTorReligiousChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** After sign-up: the religion chooser, the tutorial. */
public class OnboardingTest extends AppTestBase {

    @Test
    public void pickedReligionIsSavedThenMainOpensWithTutorial() {
        CurrentUser user = signIn("Rivka", "female");
        // The emptied religion is stored back in SettingManager so the chooser built next sees a
        // user without one.
        user.setHowJew("");
        SettingManager.getInstance().setCurrentUser(user);
        VelroTorReligiousChooserActivity chooser = Robolectric.buildActivity(VelroTorReligiousChooserActivity.class).setup().get();
        // Next is pressed without touching the list, so the assertions below expect entry 0 of
        // R.array.religions to be what was saved.
        chooser.findViewById(R.id.activity_religous_selector_next_button).performClick();

        Intent main = started(chooser);
        assertEquals(MainVelroTorActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("user_is_new", false));
        // The expected value comes from index 0 through the same PersistentData lookup, so the
        // check follows whatever that lookup returns rather than a fixed string.
        String religion = PersistentData.getInstance().getEnglishForStatus(chooser, R.array.religions, 0);
        assertEquals(religion, server.userByToken(user.getAccess_token()).get("howJew").getAsString());
        assertEquals(religion, SettingManager.getInstance().getCurrentUser().getHowJew());
    }

    @Test
    public void tutorialPagesThroughItsTextsThenBackToMain() {
        signIn("Dan", "male");
        // The user_is_new extra is what leads the main screen to start the tutorial; started(main)
        // returns that intent and start builds the tutorial from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class).putExtra("user_is_new", true);
        MainVelroTorActivity main = Robolectric.buildActivity(MainVelroTorActivity.class, intent).setup().get();
        TutorialActivity tutorial = start(started(main));
        String[] texts = tutorial.getResources().getStringArray(R.array.tutorial_texts);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(texts.length, pager.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            pager.setCurrentItem(i, false);
            waitFor(() -> true);
            boolean found = false;
            // A pager keeps neighbouring pages as children too, so every child's hint is checked
            // and one match for the current text is enough.
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView t = pager.getChildAt(c).findViewById(R.id.txt_tutorial_hint);
                found |= t.getText().toString().equals(texts[i]);
            }
            assertTrue(texts[i], found);
        }
        // Back must finish only the tutorial; the main screen beneath it stays open.
        tutorial.findViewById(R.id.button_lovers_back).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(!main.isFinishing());
    }
}
