/*
 * Checks AppUtils' age and version parsing, and that a profile link that fails to be made starts
 * no activity. Birthdays are built relative to today, so the age results hold on any run date. The
 * link test points the link server at a closed port and idles the main looper before checking.
 */
package com.evroren.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.util.Calendar;

/** The rules sign-in and the update check rest on: age from a "M/D/YYYY" birthday, the build number of a version. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static String birthday(int yearsAgo, int dayShift) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.DAY_OF_MONTH, dayShift);
        // Calendar months start at 0, so 1 is added; month and day are not zero-padded.
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR);
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthday() {
        AppUtils u = AppUtils.getInstance();
        assertEquals(18, u.parseAge(birthday(18, 0)));
        // A birthday one day earlier is already past this year and keeps 18. One day later it is
        // still ahead, so the age is 17.
        assertEquals(18, u.parseAge(birthday(18, -1)));
        assertEquals(17, u.parseAge(birthday(18, 1)));
        assertEquals(17, u.parseAge(birthday(18, 40)));
        assertEquals(30, u.parseAge(birthday(30, -40)));
    }

    @Test
    public void versionCodeIsTheNumberAfterTheLastDot() {
        AppUtils u = AppUtils.getInstance();
        assertEquals(360, u.getAppVersionCode("4.50.360"));
        assertEquals(1001, u.getAppVersionCode("5.0.1001"));
        // A string with no dot is taken whole; a non-numeric last part gives -1.
        assertEquals(361, u.getAppVersionCode("361"));
        assertEquals(-1, u.getAppVersionCode("4.50.beta"));
    }

    @Test
    public void aProfileLinkThatCannotBeMadeSharesNothing() throws Exception {
        // Port 0 picks a free port, and the socket is closed at once, so nothing listens there and
        // the link request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("stub.base.url", "http://127.0.0.1:" + closed.getLocalPort());   // no link server
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.getInstance().profileShareUrl("u1", "Dana", "1/1/1990", "Jewish", "", activity);
        // 100 rounds of 20 ms give a late callback about two seconds to start an activity before
        // the assertion.
        for (int i = 0; i < 100; i++) {   // the link's answer comes from another thread
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
