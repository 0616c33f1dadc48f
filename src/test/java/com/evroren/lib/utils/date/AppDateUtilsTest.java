package com.evroren.lib.utils.date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat's date headers: ChatAdapter starts a new header where two messages are not of the same day. */
@RunWith(RobolectricTestRunner.class)
public class AppDateUtilsTest {

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void sameDayOnlyWithinOneCalendarDay() {
        assertTrue(AppDateUtils.hasSameDate(at(4, 0, 1), at(4, 23, 59)));
        assertFalse(AppDateUtils.hasSameDate(at(4, 23, 59), at(5, 0, 1)));
    }
}
