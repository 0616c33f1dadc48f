/*
 * Runs the app's main screen against the test base's server to check the paid-status refresh,
 * native ads in the swipe feed, the swipe-limit screen's three buttons and analytics logging.
 * server.config holds the server's settings and tests edit it, so it is deep-copied first and its
 * top-level entries are put back afterwards. A return to the foreground is made by zeroing
 * AppCurrentActivityStatus's static started-activity counter and then building
 * MainVelroTorActivity. Results arrive asynchronously and are awaited with waitFor.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.ui.swipe.AdSwipeLimitActv;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.gson.AppGson;
import com.evroren.lib.utils.status.AppCurrentActivityStatus;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.Map;

/** Paid status on each return to the foreground, the feed ads, the swipe-limit upsell, analytics. */
public class AdsTest extends AppTestBase {

    private JsonObject savedConfig;

    @Before
    public void saveConfig() throws Exception {
        // A deep copy, so edits to nested objects such as the ads params do not reach the saved
        // one.
        savedConfig = server.config.deepCopy();
        background();
    }

    /** Lets the requests this test started be answered here, not in the next test; then restores the settings. */
    @After
    public void restoreConfig() {
        settle();
        for (Map.Entry<String, com.google.gson.JsonElement> e : savedConfig.entrySet()) {
            // Each saved top-level entry replaces the current one.
            server.config.add(e.getKey(), e.getValue());
        }
    }

    /** The app goes to the background as Android reports it (the activity counter is static and outlives a test). */
    private static void background() throws Exception {
        java.lang.reflect.Field f = AppCurrentActivityStatus.class.getDeclaredField("startedActivities");
        f.setAccessible(true);
        // Zero started activities means the app counts as in the background, so the next activity
        // start is a return.
        f.setInt(AppCurrentActivityStatus.getInstance(), 0);
    }

    /** The app comes back to the foreground on its main screen. */
    private static Activity foreground() {
        try {
            background();
        } catch (Exception e) {
            // A reflection failure becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
    }

    private static CurrentUser me() {
        return SettingManager.getInstance().getCurrentUser();
    }

    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static JsonObject adParams(String type) {
        return server.config.getAsJsonObject("ads").getAsJsonObject(type).getAsJsonObject("params");
    }

    @Test
    public void storedPaidFlagsFollowTheServerOnEachReturnToForeground() {
        // The server's record of this user is edited directly; the stored user must follow it
        // after a return.
        JsonObject u = server.user(signIn("Dov", "male").get_id());
        u.addProperty("is_vip", 1);
        u.addProperty("can_be_invisible", 1);
        u.addProperty("invisible", 1);
        foreground();
        // Waits until all three stored flags have followed the server to 1.
        waitFor(() -> me().getIs_vip() == 1 && me().getCan_be_invisible() == 1 && me().getInvisible() == 1);
        u.addProperty("is_vip", 0);
        u.addProperty("can_be_invisible", 0);
        u.addProperty("invisible", 0);
        foreground();
        // Setting them back to 0 shows the refresh clears paid status as well as granting it.
        waitFor(() -> me().getIs_vip() == 0 && me().getCan_be_invisible() == 0 && me().getInvisible() == 0);
    }

    @Test
    public void feedShowsNativeAdEveryCountSwipesAndSwipingItReachesTheServer() {
        // With count_swipes 2, a native ad is expected after every two people swiped.
        adParams("feed").addProperty("count_swipes", 2);
        CurrentUser me = signIn("Eli", "male");
        SwipeFlingAdapterView cards = feed(me, 70, 4);
        waitFor(() -> cards.getAdapter().getCount() == 4);
        swipe(cards, true);
        swipe(cards, true);
        // After two swipes out of four people, the card at index 1 is the ad.
        assertTrue(((FeedUser) cards.getAdapter().getItem(1)).isAd());
        swipe(cards, true);
        // One more swipe brings the ad to the top card. Swiping it must be logged by the server as
        // love by this user on the ad's id.
        FeedUser ad = (FeedUser) cards.getAdapter().getItem(0);
        assertTrue(ad.isAd());
        swipe(cards, true);
        waitFor(() -> server.log.toString().contains("ad " + ad.getObjectId() + " love by " + me.get_id()));
    }

    /**
     * The main screen back in the foreground, located already, showing the feed: `count` new people aged `age`,
     * whom alone this user looks for; an earlier return has fetched the server's settings and paid status.
     */
    private static SwipeFlingAdapterView feed(CurrentUser signed, int age, int count) {
        JsonObject u = server.user(signed.get_id());
        u.addProperty("age_from", String.valueOf(age));
        u.addProperty("age_to", String.valueOf(age));
        SettingManager.getInstance().setCurrentUser(AppGson.getInstance().getGson().fromJson(u, CurrentUser.class));
        for (int i = 0; i < count; i++) {
            // A birthday of January 1 of the current year minus age gives each created person that
            // age for the rest of the year.
            server.createUser("female").addProperty("birthday", "1/1/" + (Calendar.getInstance().get(Calendar.YEAR) - age));
        }
        // Read before the return, so the wait below can tell when the server's feed settings have
        // been fetched.
        int swipes = adParams("feed").get("count_swipes").getAsInt();
        foreground();
        // Waits for the first return's refresh: the feed ad settings with this count, and the
        // server's VIP flag stored.
        waitFor(() -> SettingManager.getInstance().getUpdateResponse().getAds() != null
                && SettingManager.getInstance().getUpdateResponse().getAds().getFeed() != null
                && SettingManager.getInstance().getUpdateResponse().getAds().getFeed().getParams().getCount_swipes() == swipes
                && me().getIs_vip() == u.get("is_vip").getAsInt());
        // Location is set before the second return, which must then show SwipeFragmentProper with
        // its view.
        PersistentData.getInstance().setIsLocationRefreshed(true);
        SettingManager.getInstance().setLocation(new Location(32.08, 34.78));
        // The cast holds because foreground always builds MainVelroTorActivity.
        MainVelroTorActivity main = (MainVelroTorActivity) foreground();
        waitFor(() -> content(main) instanceof SwipeFragmentProper && content(main).getView() != null);
        return (SwipeFlingAdapterView) content(main).getView().findViewById(R.id.swipe_frame);
    }

    private static Fragment content(MainVelroTorActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_activity_content);
    }

    @Test
    public void swipeLimitUpsellLeadsToVipEditAndShare() {
        signIn("Gil", "male");
        Activity limit = Robolectric.buildActivity(AdSwipeLimitActv.class).setup().get();
        // Each button must start its screen and finish the upsell, so a new activity is built for
        // each click.
        limit.findViewById(R.id.go_vip).performClick();
        assertEquals(ProfileVip.class.getName(), Shadows.shadowOf(limit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(limit.isFinishing());

        limit = Robolectric.buildActivity(AdSwipeLimitActv.class).setup().get();
        limit.findViewById(R.id.edit).performClick();
        assertEquals(UserProfileEditActivity.class.getName(),
                Shadows.shadowOf(limit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(limit.isFinishing());

        limit = Robolectric.buildActivity(AdSwipeLimitActv.class).setup().get();
        limit.findViewById(R.id.share).performClick();
        Intent share = Shadows.shadowOf(limit).getNextStartedActivity();
        // The share may be wrapped in a chooser that keeps the inner intent under EXTRA_INTENT;
        // the text is read from whichever intent holds it.
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (inner != null ? inner : share).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(limit.getString(R.string.velrotor_on_android_text)));
    }

    @Test
    public void screensAndEventsReachAnalytics() {
        signIn("Yael", "female");
        Activity main = foreground();
        // Each analytics library writes to its own log tag, and the test counts messages
        // containing a marker. A screen view must appear under FirebaseAnalytics with the
        // activity's class name and under AppEventsLogger.
        assertTrue(logged("FirebaseAnalytics", "item_name=" + MainVelroTorActivity.class.getName()) > 0);
        assertTrue(logged("AppEventsLogger", " Screen ") > 0);
        main.findViewById(R.id.layout_menu_crushes).performClick();
        // The menu tap must be logged under all three tags.
        assertTrue(logged("GoogleAnalytics", "menu tap") > 0);
        assertTrue(logged("FirebaseAnalytics", "item_category=menu") > 0);
        assertTrue(logged("AppEventsLogger", " menu ") > 0);
    }
}
