/*
 * Drives DiscoveryActv through Robolectric and checks what its distance bar and gender toggles
 * write into the user. The first test passes the user in through the static
 * SettingsFragment.currentUser field and sets the SIM country. The second clears that field, so
 * the activity is expected to use the user held by SettingManager and store the edit by the time
 * it is destroyed.
 */
package com.evroren.lib.ui.discovery;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.velrotor.ui.AppTestBase;
import com.velrotor.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Distance conversion: a user in a metric country (by the SIM) moves the bar in km, the user keeps miles. */
public class DiscoveryActvTest extends AppTestBase {

    @Test
    public void kilometresOnTheBarMilesInTheUser() {
        CurrentUser user = new CurrentUser();
        user.setGender("female");
        user.setDistance("50");
        SettingsFragment.currentUser = user;
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Country de is one where the bar is expected to work in kilometres.
        Shadows.shadowOf(phone).setSimCountryIso("de");
        DiscoveryActv screen = Robolectric.buildActivity(DiscoveryActv.class).setup().get();
        SeekBar bar = (SeekBar) screen.findViewById(R.id.settings_distance_seekbar);
        // The stored 50 miles shows as 80 on the bar, i.e. 1.6 km per mile (50 × 1.6 = 80). At the
        // same rate the maximum of 640 is 400 miles.
        assertEquals(640, bar.getMax());
        assertEquals(80, bar.getProgress());

        bar.setProgress(160);
        // Setting the progress alone saves nothing; the stop-tracking call writes the value back.
        // 160 km / 1.6 = 100 miles, and both distance and distance_filter receive it.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("100", user.getDistance());
        assertEquals("100", user.getDistance_filter());

        // The switch stores the word off, and a second click restores the last value, 100.
        screen.findViewById(R.id.settings_distance_seekbar_switch).performClick();
        assertEquals("off", user.getDistance());
        screen.findViewById(R.id.settings_distance_seekbar_switch).performClick();
        assertEquals("100", user.getDistance());
    }

    /** Opened again with no settings screen behind it (the process was restarted): the stored user is edited. */
    @Test
    public void withoutTheSettingsUserTheStoredUserIsEdited() {
        CurrentUser user = new CurrentUser();
        user.setGender("female");
        user.setmWith("male");
        SettingManager.getInstance().setCurrentUser(user);
        SettingsFragment.currentUser = null;
        // Robolectric otherwise calls onServiceDisconnected on unbind; turning that off keeps
        // destroy from producing a callback Android would not send.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);   // as Android does
        ActivityController<DiscoveryActv> screen = Robolectric.buildActivity(DiscoveryActv.class).setup();
        screen.get().findViewById(R.id.settings_female_toggle_button).performClick();
        // The stored user is expected to be written during teardown, so the check comes after
        // destroy.
        screen.pause().stop().destroy();
        // The user was looking for male; after the female toggle, mWith must read female.
        assertEquals("female", SettingManager.getInstance().getCurrentUser().getmWith());
    }
}
