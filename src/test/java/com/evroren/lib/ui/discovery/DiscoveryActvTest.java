package com.evroren.lib.ui.discovery;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.velrotor.ui.AppTestBase;
import com.velrotor.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

/** Distance conversion: a user in a metric country (by the SIM) moves the bar in km, the user keeps miles. */
public class DiscoveryActvTest extends AppTestBase {

    @Test
    public void kilometresOnTheBarMilesInTheUser() {
        CurrentUser user = new CurrentUser();
        user.setGender("female");
        user.setDistance("50");
        SettingsFragment.currentUser = user;
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        Shadows.shadowOf(phone).setSimCountryIso("de");
        DiscoveryActv screen = Robolectric.buildActivity(DiscoveryActv.class).setup().get();
        SeekBar bar = (SeekBar) screen.findViewById(R.id.settings_distance_seekbar);
        assertEquals(640, bar.getMax());
        assertEquals(80, bar.getProgress());

        bar.setProgress(160);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("100", user.getDistance());
        assertEquals("100", user.getDistance_filter());

        screen.findViewById(R.id.settings_distance_seekbar_switch).performClick();
        assertEquals("off", user.getDistance());
        screen.findViewById(R.id.settings_distance_seekbar_switch).performClick();
        assertEquals("100", user.getDistance());
    }
}
