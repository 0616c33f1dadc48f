/*
 * Exercises the main screen's jobs: locating, swiping and matching in the feed, undo, the crushes
 * and oy-vey feeds, the inbox and another user's profile. Activities are built with Robolectric
 * against the stub server, and both the screens and the server's log and data are checked. A test
 * signs in with me(), which pins the feed to one birth year, creates people with person(), and
 * usually opens the feed through feedController(), which marks the location as refreshed so the
 * locating step is skipped. Started activities are only recorded, so started() takes their intents
 * and tests build the next screen from them. Private state is read by reflection, and settle()
 * after each test lets its outstanding requests be answered.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.ui.LoversList;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.fragments.LocatingFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The main screen's jobs, each from the screen that starts it, against the stub server. */
public class MainScreenTest extends AppTestBase {

    /** Lets the requests this test started (decisions, page fetches) be answered here, not in the next test. */
    @After
    public void settleRequests() {
        settle();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 1. Locating before the first feed

    @Test
    public void locatingStoresTheDeviceLocationThenOpensFeed0() {
        // GPS is enabled with a last known fix of 31.5, 35.25, and the refreshed flag is cleared,
        // so the main screen has to start with LocatingFragment.
        CurrentUser me = me("Rina", "female", 0, 1940);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(35.25);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PersistentData.getInstance().setIsLocationRefreshed(false);

        MainVelroTorActivity main = Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
        assertTrue(content(main) instanceof LocatingFragment);
        // feedAsked needs both a feed request in the log and a location on the server user, so the
        // switch to the swipe fragment is checked together with the upload.
        waitFor(() -> content(main) instanceof SwipeFragmentProper && feedAsked(me));

        // The fix must land in local settings and on the server user, and the first feed opened is
        // type 0.
        assertEquals(31.5, SettingManager.getInstance().getLocation().lat, 1e-9);
        assertEquals(35.25, SettingManager.getInstance().getLocation().lng, 1e-9);
        JsonObject stored = server.user(me.get_id()).getAsJsonObject("location");
        assertEquals(31.5, stored.get("lat").getAsDouble(), 1e-9);
        assertEquals(0, SettingManager.getInstance().getCurrentFeedUsersType());
    }

    @Test
    public void locatingPollsOnceThroughAPauseThenFallsBackToTheStoredLocation() {
        me("Rivka", "female", 0, 1950);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PersistentData.getInstance().setIsLocationRefreshed(false);
        SettingManager.getInstance().setLocation(new com.evroren.lib.model.user.Location(31.5, 35.25));

        // No fix comes: the poll gives up after about 18 s and uses the stored location. A pause on the way (the
        // permission dialog) does not start a second poll that would halve that.
        ActivityController<MainVelroTorActivity> ctl = Robolectric.buildActivity(MainVelroTorActivity.class).setup();
        ctl.pause().resume();
        // About 18 s is the give-up point, so two polls would halve it to about 9 s; 13 s lies
        // between 9 and 18, so the flag still being false at 13 s shows that only one poll is
        // running.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(13, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(PersistentData.getInstance().isLocationRefreshed());
        waitFor(() -> content(ctl.get()) instanceof SwipeFragmentProper);
    }

    @Test
    public void signedOutMainScreenGoesToTheIntroAndItsMenuStillWorks() {
        SettingManager.getInstance().setCurrentUser(null);
        PersistentData.getInstance().setIsLocationRefreshed(false);
        MainVelroTorActivity main = Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
        started(main, IntroActivity.class);
        main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView().findViewById(R.id.layout_menu_oyvey).performClick();
        started(main, ProfileVip.class);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 2. Swipe the feed

    @Test
    public void feedShowsServerPicksAndSwipesDecideAndMatch() throws IOException {
        // Dana (female, not VIP, born 1941) should see only Avi and Ben; Carmel, also born 1941,
        // is the wrong gender. Ben's allow_sharing of 0 must hide the share button while his card
        // is on top. Avi's love makes a right swipe on him a match.
        CurrentUser me = me("Dana", "female", 0, 1941);
        JsonObject avi = person("Avi", "male", 1941);
        JsonObject ben = person("Ben", "male", 1941);
        ben.addProperty("allow_sharing", 0);
        person("Carmel", "female", 1941);   // not what Dana looks for
        http("POST", "/love", token(avi), "{\"user_id\":\"" + me.get_id() + "\"}");

        MainVelroTorActivity main = feed();
        SwipeFlingAdapterView cards = cards(main);
        // Two cards in the server's order, Avi first; item 1 is checked by id because Ben's name
        // only shows once his card reaches the top.
        waitFor(() -> cards.getAdapter().getCount() == 2);
        assertEquals("Avi", name(main));
        assertEquals(id(ben), ((FeedUser) cards.getAdapter().getItem(1)).getObjectId());

        // A right swipe on Avi, who already loves Dana, must start MatchActivity; the left swipe
        // that follows must send POST /dislove for Ben, while the love for Avi is already in the
        // log.
        swipe(cards, true);
        Intent match = started(main, MatchActivity.class);
        waitFor(() -> "Ben".equals(name(main)));
        assertEquals(View.GONE, content(main).getView().findViewById(R.id.btn_share_profile).getVisibility());
        swipe(cards, false);
        waitFor(() -> sent("POST /dislove", id(ben)));
        assertTrue(sent("POST /love", id(avi)));

        // The match extra names Avi, and his own inbox holds exactly one entry with the same match
        // id and Dana's display name.
        MatchUser shown = AppGson.getInstance().getGson().fromJson(match.getStringExtra("EXTRA_MATCH_USER"), MatchUser.class);
        assertEquals(id(avi), shown.getUserId());
        JsonArray avisInbox = http("GET", "/v2/user/" + id(avi) + "/matched_combined?page=0", token(avi), null).getAsJsonArray("payload");
        assertEquals(1, avisInbox.size());
        assertEquals(shown.getMatchId(), avisInbox.get(0).getAsJsonObject().get("matchId").getAsString());
        assertEquals("Dana", avisInbox.get(0).getAsJsonObject().get("userDisplayName").getAsString());

        // The right action button opens the inbox; its count must go above 1 because the adapter
        // also carries a footer row, and item 0 must be the new match.
        main.findViewById(R.id.right_action_button).performClick();
        ListView inbox = (ListView) main.findViewById(R.id.list_crushes);
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > 1);
        assertEquals(shown.getMatchId(), ((MatchUser) inbox.getAdapter().getItem(0)).getMatchId());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 3. Undo the last left swipe

    @Test
    public void vipUndoBringsTheCardBackAndRemovesTheDecision() throws IOException {
        // Yael is VIP (1), so undo after a left swipe must bring the card back rather than open
        // the VIP screen.
        CurrentUser me = me("Yael", "female", 1, 1942);
        JsonObject uri = person("Uri", "male", 1942);
        person("Vered", "male", 1942);
        MainVelroTorActivity main = feed();
        SwipeFlingAdapterView cards = cards(main);
        waitFor(() -> cards.getAdapter().getCount() == 2);

        swipe(cards, false);
        // The undo button sits on the card now on top, so the test waits for both the dislove and
        // a selected view.
        waitFor(() -> sent("POST /dislove", id(uri)) && cards.getSelectedView() != null);
        View undo = cards.getSelectedView().findViewById(R.id.undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();

        // After undo, both cards are back with Uri on top. The server saw DELETE /user/{id}/undo,
        // and Yael's disloves page 0 is empty again.
        waitFor(() -> cards.getAdapter().getCount() == 2 && "Uri".equals(name(main)));
        assertTrue(server.log.contains("DELETE /user/" + id(uri) + "/undo "));
        assertEquals(id(uri), ((FeedUser) cards.getAdapter().getItem(0)).getObjectId());
        assertEquals(0, http("GET", "/users/me/disloves?page=0", token(server.user(me.get_id())), null).getAsJsonArray("payload").size());
    }

    @Test
    public void nonVipUndoOpensTheVipScreen() {
        // Tova is not VIP (0): the undo button still shows, but its tap must open ProfileVip and
        // send no undo request.
        me("Tova", "female", 0, 1943);
        JsonObject sami = person("Sami", "male", 1943);
        person("Ron", "male", 1943);
        MainVelroTorActivity main = feed();
        SwipeFlingAdapterView cards = cards(main);
        waitFor(() -> cards.getAdapter().getCount() == 2);

        swipe(cards, false);
        waitFor(() -> cards.getSelectedView() != null && cards.getSelectedView().findViewById(R.id.undo).getVisibility() == View.VISIBLE);
        cards.getSelectedView().findViewById(R.id.undo).performClick();

        started(main, ProfileVip.class);
        assertFalse(server.log.contains("DELETE /user/" + id(sami) + "/undo "));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 5. Oy-vey and crushes feeds from the navigation menu, paged

    @Test
    public void crushesAndOyVeyFeedsFromTheMenuArePaged() throws IOException {
        // Hila is VIP and born 1945. Ora, born 1990, falls outside her feed, so he can only show
        // up through her love, in the crushes feed.
        CurrentUser me = me("Hila", "female", 1, 1945);
        JsonObject mine = server.user(me.get_id());
        JsonObject ora = person("Ora", "male", 1990);
        http("POST", "/love", token(mine), "{\"user_id\":\"" + id(ora) + "\"}");
        List<String> disloved = new ArrayList<>();
        // The list is built with add(0, …), so it ends up newest first: Nah21 down to Nah0, the
        // order the oy-vey feed is expected to show.
        for (int i = 0; i < 22; i++) {
            JsonObject u = person("Nah" + i, "male", 1990);
            http("POST", "/dislove", token(mine), "{\"user_id\":\"" + id(u) + "\"}");
            disloved.add(0, id(u));
        }
        MainVelroTorActivity main = feed();
        SwipeFlingAdapterView cards = cards(main);
        View menu = main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView();
        // Feed 0 has nobody born in 1945 left, so the no-results view shows. settled() waits out
        // the fetch, and a share tap with no card must simply do nothing.
        waitFor(() -> content(main).getView().findViewById(R.id.swipe_screen_noresults_container).getVisibility() == View.VISIBLE);
        settled(main);
        content(main).getView().findViewById(R.id.btn_share_profile).performClick();   // no card: nothing to share

        menu.findViewById(R.id.layout_menu_crushes).performClick();
        waitFor(() -> cards.getAdapter().getCount() == 1 && "Ora".equals(name(main)));
        // Two GET /users/me/crushes: page 0 with Ora and page 1, which comes back empty and ends
        // paging. The title then starts with the fourth menu title (index 3).
        waitFor(() -> server.log.stream().filter("GET /users/me/crushes "::equals).count() == 2);   // page 1: no more
        settled(main);
        String[] titles = main.getResources().getStringArray(R.array.navigation_menu_items_new);
        assertTrue(((TextView) main.findViewById(R.id.main_velrotor_title)).getText().toString().startsWith(titles[3]));

        menu.findViewById(R.id.layout_menu_oyvey).performClick();
        // The first oy-vey page holds 20 of the 22 disloves, with the newest, Nah21, on top.
        // Swiping left 22 times must fetch the last 2 on the way and show all 22 in the
        // newest-first order, ending on feed type 2.
        waitFor(() -> cards.getAdapter().getCount() == 20 && "Nah21".equals(name(main)));
        List<String> seen = new ArrayList<>();
        while (seen.size() < 22) {
            waitFor(() -> cards.getTopCardListener() != null);
            seen.add(((FeedUser) cards.getAdapter().getItem(0)).getObjectId());
            swipe(cards, false);
        }
        assertEquals(disloved, seen);
        assertEquals(2, SettingManager.getInstance().getCurrentFeedUsersType());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 6. Inbox

    @Test
    public void inboxListsMatchesOpensChatAndReloadsOnPull() throws IOException {
        // Gali is matched with Eli, and Eli sends a type 1 message, which must show as the row's
        // subtitle together with the received-message marker.
        CurrentUser me = me("Gali", "female", 0, 1946);
        JsonObject mine = server.user(me.get_id());
        JsonObject eli = person("Eli", "male", 1990);
        String matchId = match(mine, eli);
        http("POST", "/v2/message", token(eli), "{\"match_id\":\"" + matchId + "\",\"text\":\"Shalom Gali\",\"type\":1}");

        MainVelroTorActivity main = feed();
        ListView inbox = (ListView) main.findViewById(R.id.list_crushes);
        // A count of 2 is Eli's row plus the footer; rows are built through getView so they can be
        // read without layout.
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 2);   // the row and the footer
        View row = inbox.getAdapter().getView(0, null, inbox);
        assertEquals("Eli", ((TextView) row.findViewById(R.id.text_title_cell_crushes)).getText().toString());
        assertEquals("Shalom Gali", ((TextView) row.findViewById(R.id.text_subtitle_cell_crushes)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.crush_receive_msg).getVisibility());

        JsonObject ziv = person("Ziv", "male", 1990);
        // A second match, followed by a direct call to the refresh listener in place of a pull
        // gesture, must reload the inbox to 3 entries with Ziv, the newest, first.
        match(mine, ziv);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.getFragmentManager().findFragmentById(R.id.right_menu_content)
                .getView().findViewById(R.id.swipe_container);
        refreshListener(pull).onRefresh();
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 3);
        assertEquals("Ziv", ((MatchUser) inbox.getAdapter().getItem(0)).getUserDisplayName());

        // Position 1 is now Eli; clicking it must open ChatScreen and make Eli's match the current
        // crush user.
        inbox.performItemClick(inbox.getAdapter().getView(1, null, inbox), 1, 0);
        Intent chat = started(main, ChatScreen.class);
        assertNotNull(chat);
        assertEquals(matchId, SettingManager.getInstance().getCurrentCrushUser().getMatchId());
    }

    @Test
    public void inboxFooterIsNoConversationAndPagingResumesAfterARefresh() throws IOException {
        // Twenty matches fill page 0, so the inbox shows 21 entries: 20 rows plus the footer.
        CurrentUser me = me("Ilana", "female", 0, 1949);
        JsonObject mine = server.user(me.get_id());
        for (int i = 0; i < 20; i++) {
            match(mine, person("Gil" + i, "male", 1990));
        }
        MainVelroTorActivity main = feed();
        main.findViewById(R.id.right_action_button).performClick();
        ListView inbox = (ListView) main.findViewById(R.id.list_crushes);
        waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() == 21 && inbox.getChildCount() > 0);
        settle();
        // Reaching the end asks for page 1, which is empty, so no further pages are asked for.
        toEnd(inbox);   // page 1 is empty, so paging stops
        settle();

        toEnd(inbox);   // a tap on the footer row, the way to the next page, opens no conversation
        View footer = inbox.getChildAt(inbox.getChildCount() - 1);
        // A real down/up pair is sent through the list's touch dispatch at the footer's vertical
        // centre, so the list's own item-click path is used.
        long t = SystemClock.uptimeMillis();
        float y = footer.getTop() + footer.getHeight() / 2f;
        inbox.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        inbox.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        settle();

        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.getFragmentManager().findFragmentById(R.id.right_menu_content)
                .getView().findViewById(R.id.swipe_container);
        // After the refresh, a 21st match puts one user on page 1; scrolling to the end must fetch
        // him, giving 21 rows plus the footer, 22, which shows that paging resumed.
        refreshListener(pull).onRefresh();
        settle();
        match(mine, person("Gil20", "male", 1990));   // after the refresh, page 1 has him
        toEnd(inbox);
        waitFor(() -> inbox.getAdapter().getCount() == 22);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // 8. Another user's profile

    @Test
    public void profileFromTheFeedShowsInfoReportsAndCrushes() {
        // Dov has a bio and three picture fields, one of them default.png; the profile's pager
        // must come out with 2 pages.
        CurrentUser me = me("Keren", "female", 0, 1948);
        JsonObject dov = person("Dov", "male", 1948);
        dov.addProperty("bio", "Loves hiking");
        dov.addProperty("profile_pic_url", server.getBaseUrl() + "/pictures/a.png");
        dov.addProperty("prof01", server.getBaseUrl() + "/pictures/b.png");
        dov.addProperty("prof02", server.getBaseUrl() + "/pictures/default.png");
        ActivityController<MainVelroTorActivity> ctl = feedController();
        MainVelroTorActivity main = ctl.get();
        SwipeFlingAdapterView cards = cards(main);
        waitFor(() -> cards.getTopCardListener() != null && "Dov".equals(name(main)));

        // The card is tapped through its own touch listener. The main screen is paused by hand,
        // since the profile is built as a separate activity from the started intent.
        tap(cards.getSelectedView(), cards.getTopCardListener());
        Intent open = started(main, SwipeUserInfo.class);
        ctl.pause();
        SwipeUserInfo info = Robolectric.buildActivity(SwipeUserInfo.class, open).setup().get();
        assertTrue(((TextView) info.findViewById(R.id.feed_name_textview)).getText().toString().startsWith("Dov, "));
        assertEquals("Loves hiking", ((TextView) info.findViewById(R.id.describe_textview)).getText().toString());
        assertEquals(2, ((android.support.v4.view.ViewPager) info.findViewById(R.id.view_pager)).getAdapter().getCount());

        info.findViewById(R.id.flReportProfile).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking reason index 1 must post a report whose user, reason text (the same array entry)
        // and reporter match; afterwards a different dialog must be showing.
        reasons.getListView().performItemClick(null, 1, 1);
        String reason = info.getResources().getStringArray(R.array.items_chat_report_reasons)[1];
        waitFor(() -> !server.reports.isEmpty() && server.reports.get(server.reports.size() - 1).get("user").getAsString().equals(id(dov)));
        assertEquals(reason, server.reports.get(server.reports.size() - 1).get("reason").getAsString());
        assertEquals(me.get_id(), server.reports.get(server.reports.size() - 1).get("by").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog() != reasons && ShadowDialog.getLatestDialog().isShowing());

        // The crush button finishes the profile screen; once the main screen is resumed, a POST
        // /love for Dov must reach the server.
        info.findViewById(R.id.crush_image).performClick();
        assertTrue(info.isFinishing());
        ctl.resume();
        waitFor(() -> sent("POST /love", id(dov)));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helpers

    /** The signed-in user; the feed is narrowed to users born in `year`, so that each test sees its own people. */
    static CurrentUser me(String name, String gender, int vip, int year) {
        // Signs in, then sets age_from and age_to to the same value, the current year minus year,
        // as strings. For year 1941 that is a one-year window, into which person(..., 1941) falls.
        // The JSON is parsed back into a CurrentUser and stored as the app's current user, so the
        // app and the server work from the same fields.
        CurrentUser signed = signIn(name, gender);
        JsonObject u = server.user(signed.get_id());
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
        u.addProperty("age_from", age);
        u.addProperty("age_to", age);
        u.addProperty("is_vip", vip);
        CurrentUser user = AppGson.getInstance().getGson().fromJson(u, CurrentUser.class);
        SettingManager.getInstance().setCurrentUser(user);
        return user;
    }

    static JsonObject person(String name, String gender, int year) {
        // The birthday is 1/1/year, which reads the same whichever of day or month comes first.
        JsonObject u = server.createUser(gender);
        u.addProperty("displayName", name);
        u.addProperty("birthday", "1/1/" + year);
        return u;
    }

    static String id(JsonObject u) {
        return u.get("_id").getAsString();
    }

    /**
     * a loves b, then b loves a; the second response completes the match, and its payload.match_id
     * is returned.
     */
    static String match(JsonObject a, JsonObject b) throws IOException {
        http("POST", "/love", token(a), "{\"user_id\":\"" + id(b) + "\"}");
        return http("POST", "/love", token(b), "{\"user_id\":\"" + id(a) + "\"}").getAsJsonObject("payload").get("match_id").getAsString();
    }

    static ActivityController<MainVelroTorActivity> feedController() {
        // Marking the location as refreshed and storing one skips LocatingFragment, so setup goes
        // straight to the feed.
        PersistentData.getInstance().setIsLocationRefreshed(true);
        SettingManager.getInstance().setLocation(new com.evroren.lib.model.user.Location(32.08, 34.78));
        return Robolectric.buildActivity(MainVelroTorActivity.class).setup();
    }

    /** The main screen, located already, showing feed 0. */
    static MainVelroTorActivity feed() {
        return feedController().get();
    }

    static Fragment content(MainVelroTorActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_activity_content);
    }

    /**
     * Waits until the content slot holds a swipe fragment whose view exists, and only then looks
     * up the card frame.
     */
    static SwipeFlingAdapterView cards(MainVelroTorActivity main) {
        waitFor(() -> content(main) instanceof SwipeFragmentProper && content(main).getView() != null);
        return (SwipeFlingAdapterView) content(main).getView().findViewById(R.id.swipe_frame);
    }

    /**
     * Reads the shown name from the content fragment's view, which is the card on top.
     */
    static String name(MainVelroTorActivity main) {
        return ((TextView) content(main).getView().findViewById(R.id.feed_name_textview)).getText().toString();
    }

    static boolean feedAsked(CurrentUser me) {
        // The log is iterated under its own monitor so the loop does not run while entries are
        // being appended. The location check does not depend on the line, so any feed request
        // counts once the server user has a location.
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.startsWith("GET /users/me/feed") && server.user(me.get_id()).has("location")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the feed has no fetch of its own under way, as a user waits for the feed to load. */
    static void settled(MainVelroTorActivity main) {
        // Reads the private feedRequestInProgress flag of whatever fragment is in the content
        // slot, and turns a missing field into an AssertionError.
        waitFor(() -> {
            try {
                java.lang.reflect.Field f = SwipeFragmentProper.class.getDeclaredField("feedRequestInProgress");
                f.setAccessible(true);
                return !f.getBoolean(content(main));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Scrolls the list to its end, as a finger does. */
    static void toEnd(ListView list) {
        // Scrolls in 300 px steps while the list can still move down; rows added by a page fetch
        // on the way extend the loop.
        while (list.canScrollList(1)) {
            list.scrollListBy(300);
        }
    }

    /** Whether the lovers screen has a page fetch under way (the next page is asked for once the list shows). */
    static boolean loading(LoversList lovers) {
        // Reads the private isLoading flag directly, without waiting.
        try {
            java.lang.reflect.Field f = LoversList.class.getDeclaredField("isLoading");
            f.setAccessible(true);
            return f.getBoolean(lovers);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the server got a request starting with `request` that names the user id. */
    static boolean sent(String request, String id) {
        // The trailing space keeps "POST /love" from matching a longer path. The id must appear
        // quoted, as in a JSON body, or at the very end after "=", as in a query string.
        synchronized (server.log) {
            for (String line : server.log) {
                if (line.startsWith(request + " ") && (line.contains("\"" + id + "\"") || line.endsWith("=" + id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger down and up on the same spot of the card, as its touch listener gets them. */
    static void tap(View card, View.OnTouchListener touch) {
        // Both events are sent straight to the listener at (10, 10), 50 ms apart.
        long t = SystemClock.uptimeMillis();
        touch.onTouch(card, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.onTouch(card, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Waits until `from` starts an activity of the class c (others it starts meanwhile are passed over). */
    static Intent started(Activity from, Class<?> c) {
        // Each intent read here is taken out of the shadow's queue, including those for other
        // classes, so a later call cannot find them; the one-element array carries the match out
        // of the lambda.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The listener the pull gesture calls (SwipeRefreshLayout keeps it private). */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) {
        // Reads the private mListener field, so the refresh can be called without a pull gesture.
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
