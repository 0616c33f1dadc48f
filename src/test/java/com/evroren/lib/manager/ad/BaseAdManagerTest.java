/*
 * Tests AdManager.checkShowInterstitialAd against settings built from JSON. Each open() increments
 * the stored open count, runs the check and counts the "interstitial … requested" log lines under
 * the "Ads" tag. That count is a running total for the test, not per open. Setting count_opens to
 * 0 or hour_interval to -1 isolates one rule at a time.
 */
package com.evroren.lib.manager.ad;

import static org.junit.Assert.assertEquals;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.gson.AppGson;
import com.velrotor.ui.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** When an interstitial is asked for: every count_opens-th open, else once per hour_interval; never to a VIP. */
public class BaseAdManagerTest extends AppTestBase {

    private static UpdateResponse settings(boolean show, int countOpens, int hourInterval) {
        // The JSON keys must match the names the settings model is read from, since the settings
        // are built through AppGson rather than setters.
        return AppGson.getInstance().getGson().fromJson("{\"ads\":{\"interstitial\":{\"show_ads\":" + show
                + ",\"params\":{\"count_opens\":" + countOpens + ",\"hour_interval\":" + hourInterval + "}}}}",
                UpdateResponse.class);
    }

    /** Opens the app once more and lets the rule decide; the number of interstitials asked for so far. */
    private static long open(UpdateResponse settings) {
        SettingManager.getInstance().incrementCountOpen();
        AdManager.getInstance().checkShowInterstitialAd(settings, null);
        // ShadowLog keeps every log line of the test, so this count covers all opens so far.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.startsWith("interstitial ") && l.msg.contains(" requested")).count();
    }

    @Test
    public void everyCountOpensThOpen() {
        signIn("Ben", "male");
        // With count_opens 3 and hour_interval -1, the total rises only on the third and sixth
        // opens: 0, 0, 1, 1, 1, 2.
        UpdateResponse every3 = settings(true, 3, -1);
        assertEquals(0, open(every3));
        assertEquals(0, open(every3));
        assertEquals(1, open(every3));
        assertEquals(1, open(every3));
        assertEquals(1, open(every3));
        assertEquals(2, open(every3));
    }

    @Test
    public void otherwiseOncePerHourInterval() {
        signIn("Ben", "male");
        // Here count_opens 0 turns off the every-n rule. With a 2-hour interval, the first open
        // requests and the second, moments later, does not.
        UpdateResponse hourly = settings(true, 0, 2);
        assertEquals(1, open(hourly));
        assertEquals(1, open(hourly));
        long shown = SettingManager.getInstance().getInterstitialLastShown();
        // The first request stored its time as the last-shown time, which is less than a minute
        // old.
        assertEquals(true, System.currentTimeMillis() - shown < 60000);
        // A stored response stands in when the update failed (null).
        SettingManager.getInstance().setUpdateResponse(settings(true, 0, 0));
        // With null settings the stored response is used, and its zero count_opens and
        // hour_interval add no request, so the total stays 1.
        assertEquals(1, open(null));
    }

    @Test
    public void neverWhenSwitchedOffOrToVip() {
        CurrentUser vip = signIn("Ben", "male");
        // show_ads false blocks the request even with count_opens 1.
        assertEquals(0, open(settings(false, 1, 1)));
        // The same user saved with is_vip 1 gets no request even when ads are switched on.
        vip.setIs_vip(1);
        SettingManager.getInstance().setCurrentUser(vip);
        assertEquals(0, open(settings(true, 1, 1)));
    }
}
