/*
 * Drives the lovers screen against the stub server. In the first test, a user who loved the
 * signed-in user is listed, and a tap on the row's say-shalom area starts MatchActivity with a
 * match that the server's inbox also lists first. In the second test, the network is taken away
 * through ConnectivityManager so that the first page fails. The list is then seeded through the
 * static InboxFragment.lovers, and once the network is back, a layout pass must cost exactly one
 * more GET /users/me/loves and a stop-restart cycle none. Both tests lean on MainScreenTest's
 * static helpers for people, started activities and the reflected isLoading flag.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.LocatingFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.swipe.AdSwipeLimitActv;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorentzos.flingswipe.FlingCardListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** 7. Lovers (who loves me): the list; a crush back makes a match. In a class (and so a JVM) of its own: the feed
 * tests before it leave decisions in flight that would reach the server under this test's user. */
public class LoversListTest extends AppTestBase {

    @Test
    public void loversListAndCrushBackMakesMatch() throws IOException {
        // The 1947 birth year narrows this user's feed to that year, so Leah (born 1990) reaches
        // her only through the love posted next, not through the feed.
        CurrentUser me = MainScreenTest.me("Lior", "female", 0, 1947);
        JsonObject lea = MainScreenTest.person("Leah", "male", 1990);
        // Leah loves Lior on the server with her own token, which gives Lior's lovers list exactly
        // one entry.
        http("POST", "/love", token(lea), "{\"user_id\":\"" + me.get_id() + "\"}");

        MainVelroTorActivity main = MainScreenTest.feed();
        // The left menu's shalom item opens the lovers screen; since the started intent is only
        // recorded, the screen is built from that intent on the next lines.
        main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView()
                .findViewById(R.id.layout_menu_shalom).performClick();
        Intent open = MainScreenTest.started(main, LoversList.class);
        LoversList lovers = Robolectric.buildActivity(LoversList.class, open).setup().get();
        ListView list = (ListView) lovers.findViewById(R.id.lovers_listview);
        // Rows must be laid out and no page fetch under way before row 0 is read, or the row could
        // belong to a list that is still filling.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && !MainScreenTest.loading(lovers));
        View row = list.getChildAt(0);
        // Only the prefix is checked because the name text goes on after the comma.
        assertTrue(((TextView) row.findViewById(R.id.lover_name_textview)).getText().toString().startsWith("Leah, "));

        // A crush back on someone who already loves this user completes a match, and MatchActivity
        // gets it as a Gson string extra.
        row.findViewById(R.id.lover_say_shalom_container).performClick();
        Intent match = MainScreenTest.started(lovers, MatchActivity.class);
        MatchUser shown = AppGson.getInstance().getGson().fromJson(match.getStringExtra("EXTRA_MATCH_USER"), MatchUser.class);
        // The inbox is read as Lior with her server token; its first entry must carry the same
        // match id as the match screen and Leah's id as the other user.
        JsonArray inbox = http("GET", "/v2/user/" + me.get_id() + "/matched_combined?page=0", token(server.user(me.get_id())), null)
                .getAsJsonArray("payload");
        assertEquals(shown.getMatchId(), inbox.get(0).getAsJsonObject().get("matchId").getAsString());
        assertEquals(MainScreenTest.id(lea), inbox.get(0).getAsJsonObject().get("userId").getAsString());
    }

    /** A failed first page says so; after a failed next page a scroll asks again; back from a profile, the list seeded
     * by the inbox is not counted as a page again. */
    @Test
    public void loversListGetsOverFailedFetchesAndKeepsItsPageOnReturn() {
        CurrentUser me = MainScreenTest.me("Lea", "female", 0, 1947);
        JsonObject dan = MainScreenTest.person("Dan", "male", 1990);
        http("POST", "/love", token(dan), "{\"user_id\":\"" + me.get_id() + "\"}");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);   // as Android does
        // The online NetworkInfo is kept so it can be put back later; clearing the active network
        // makes the screen's fetches fail as if offline.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);

        // With no list seeded by the inbox, everything hangs on the first page, so its failure
        // must hide the loading view and put the errOccured string in the no-data text.
        InboxFragment.lovers = null;
        ActivityController<LoversList> failed = Robolectric.buildActivity(LoversList.class).setup();
        waitFor(() -> !MainScreenTest.loading(failed.get()));
        assertEquals(View.GONE, failed.get().findViewById(R.id.load_lovers_view).getVisibility());
        assertEquals(failed.get().getString(R.string.errOccured),
                ((TextView) failed.get().findViewById(R.id.text_lovers_nodata)).getText().toString());
        // The failed screen is torn down fully before the second one is built.
        failed.pause().stop().destroy();

        // Seeding Dan gives the screen a row before any page arrives; its own page fetch still
        // fails, because the network is still missing.
        InboxFragment.lovers = new ArrayList<>(Collections.singletonList(AppGson.getInstance().getGson().fromJson(dan, FeedUser.class)));
        ActivityController<LoversList> ctl = Robolectric.buildActivity(LoversList.class).setup();
        ListView list = (ListView) ctl.get().findViewById(R.id.lovers_listview);
        waitFor(() -> list.getChildCount() > 0 && !MainScreenTest.loading(ctl.get()));   // page 1 failed
        // Log entries for this request end in a space, so the equality filter counts only bare GET
        // /users/me/loves lines; the count so far is the baseline.
        long asked = server.log.stream().filter("GET /users/me/loves "::equals).count();
        // Once the network is back, a layout pass lets the list ask for the failed page again, so
        // the count must reach exactly asked + 1.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        list.requestLayout();
        waitFor(() -> server.log.stream().filter("GET /users/me/loves "::equals).count() == asked + 1);
        settle();
        // A full stop and restart, with settle() on both sides so that any fetch it starts is
        // answered, must not raise the count past asked + 1.
        ctl.pause().stop().restart().start().resume();
        settle();
        assertEquals(asked + 1, server.log.stream().filter("GET /users/me/loves "::equals).count());
    }
}
