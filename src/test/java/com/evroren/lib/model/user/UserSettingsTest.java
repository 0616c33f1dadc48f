/*
 * Checks CurrentUser equality against a clone taken earlier. A changed distance, or a change to
 * the original's push settings, makes the two unequal. The second test shows the clone does not
 * share its push-settings object with the original.
 */
package com.evroren.lib.model.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings diff that decides whether logging out saves the user first. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    @Test
    public void snapshotDiffersOnlyWhenTheDistanceChanged() throws Exception {
        CurrentUser user = new CurrentUser();
        user.setDistance("50");
        // The clone is the snapshot, and equals compares it field by field with the later user.
        CurrentUser snapshot = (CurrentUser) user.clone();
        assertEquals(snapshot, user);
        user.setDistance("off");
        assertNotEquals(snapshot, user);

        // A fresh user with no distance and its clone with "100" also differ.
        CurrentUser byFilter = new CurrentUser();
        CurrentUser changed = (CurrentUser) byFilter.clone();
        changed.setDistance("100");
        assertNotEquals(byFilter, changed);
    }

    @Test
    public void snapshotKeepsItsOwnPushSettings() throws Exception {
        CurrentUser user = new CurrentUser();
        CurrentUser snapshot = (CurrentUser) user.clone();
        // If the snapshot shared this push-settings object, the switch would show on both and they
        // would stay equal.
        user.getPush_settings().switchPaid(false);
        assertNotEquals(snapshot, user);
    }
}
