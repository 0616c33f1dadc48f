/*
 * Drives the chat screen and the screens around it end to end against the local test server and
 * its Pusher endpoint. Each test signs a user in, creates users and mutual matches through HTTP
 * helpers, then opens screens with Robolectric and polls with waitFor until asynchronous work
 * lands. openChat opens the newest match as the inbox lists it, so with several matches the chat
 * opened is the one made last. The app's shared Pusher client and the static shalom flag are reset
 * around every test, and a second Pusher client acts as the other user's device when events must
 * travel both ways.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.services.notifications.NotificationsGcmListenerService;
import com.evroren.lib.ui.ChatPreviewMap;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.UseShalomChat;
import com.evroren.lib.ui.VideoPlayerActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewGifScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewLocationScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewPhotoScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewVideoScreen;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.util.HttpAuthorizer;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/** Chat jobs around the conversation: live typing and read marks, push, shalom, the chat menu, previews. */
public class ChatMoreJobsTest extends AppTestBase {

    /**
     * The other user's Pusher client, set by otherEnd; held in a field so reset can disconnect it
     * and no connection outlives the test that made it.
     */
    private Pusher otherEnd;

    /**
     * The app's Pusher client is one per process: each test starts and ends without a connection. A sent shalom's static
     * flag is consumed by the screen that opened the chat when it resumes; these tests end before that.
     */
    @Before
    @After
    public void reset() throws Exception {
        // Cleared on both sides of a test so a true value left by the shalom test cannot satisfy a
        // later wait on the flag.
        ChatScreen.sentShalomSucc = false;
        if (otherEnd != null) {
            otherEnd.disconnect();
        }
        // The singleton's private pusher field is read by reflection; it is null until something
        // connects, and then the disconnect is skipped.
        Pusher app = (Pusher) field(PusherServices.getInstance(), "pusher");
        if (app != null) {
            PusherServices.getInstance().disconnectPusher();
            // Holds the next test back until the client's state really reads DISCONNECTED, so no
            // socket from this test is still live when it starts.
            waitFor(() -> app.getConnection().getState() == ConnectionState.DISCONNECTED);
        }
    }

    @Test
    public void typingAndReadMarksReachTheOtherUser() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        JsonObject bo = user("Bo", "male");
        String matchId = match(ana.getAccess_token(), ana.getObjectId(), bo);
        // Two messages, one from each side, so the open chat should list exactly two rows.
        send(token(bo), matchId, "hi");
        send(ana.getAccess_token(), matchId, "hello");
        // The app's client connects before the chat opens so the chat can subscribe to its match
        // and user channels.
        PusherServices.getInstance().connectPusher();
        // Synchronised because the listener adds events from the Pusher client's own thread while
        // the test thread reads and clears the list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The other user's device listens on the match's private user channel with that user's
        // token.
        PrivateChannel bosChannel = otherEnd(token(bo), "private-user_" + matchId, heard);

        ChatScreen chat = openChat(ana.getAccess_token());
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        // Both app channels must be subscribed before anything is typed or triggered; otherwise
        // the events below could be sent or arrive before anyone listens.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && subscribed("matchChannel")
                && subscribed("userChannel"));

        // Ana types: Bo hears it on the match channel.
        ((EditText) chat.findViewById(R.id.chat_input)).setText("I'm writ");
        // Setting the input text is enough to emit the typing event; the test waits for the exact
        // payload carrying typing 1 and this match id.
        waitFor(() -> heard.contains("client-typing {\"typing\":1,\"match_id\":\"" + matchId + "\"}"));

        // Bo reads and types: Ana's last message shows the read mark, then a typing row shows.
        View readMark = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_user_icon);
        assertEquals(View.INVISIBLE, readMark.getVisibility());
        bosChannel.trigger("client-last-read", "{\"match_id\":\"" + matchId + "\"}");
        // The row is looked up again on each poll because the adapter may rebind a new view when
        // the read mark arrives.
        waitFor(() -> rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_user_icon).getVisibility() == View.VISIBLE);
        bosChannel.trigger("client-typing", "{\"typing\":1,\"match_id\":\"" + matchId + "\"}");
        // A typing event adds a row at position 0, so the two messages become three rows with the
        // typing row first.
        waitFor(() -> rows.getAdapter().getItemCount() == 3
                && rows.getAdapter().getItemViewType(0) == AppMessageType.MESSAGE_TYPING.getType());

        // Bo's new message reaches the open chat, and Ana's read mark reaches Bo.
        heard.clear();
        send(token(bo), matchId, "are you there?");
        // With the chat open, the incoming message makes the app send client-last-read back on the
        // channel.
        waitFor(() -> heard.contains("client-last-read {\"match_id\":\"" + matchId + "\"}"));
        // The real message now takes position 0 in place of the typing row.
        assertEquals(AppMessageType.MESSAGE_TEXT.getType(), rows.getAdapter().getItemViewType(0));
    }

    @Test
    public void aChatWhoseFirstPageFailedStillShowsWhatIsSent() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        match(ana.getAccess_token(), ana.getObjectId(), user("Bo", "male"));
        // The first page's request fails (the server turns the stored sign-in down), then Ana sends.
        SettingManager.getInstance().setAccesToken("expired");
        ChatScreen chat = openChat(ana.getAccess_token());
        // The private isLoading flag turning false shows the failed first request has finished.
        waitFor(() -> !loading(chat));
        // The valid token is restored so the send below is accepted.
        SettingManager.getInstance().setAccesToken(ana.getAccess_token());
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Shalom Bo");
        chat.findViewById(R.id.chat_send_action).performClick();
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        // The sent message must be the only row even though no page was ever loaded.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && row(rows, 0) != null);
        assertEquals("Shalom Bo", text(row(rows, 0), R.id.chat_message));
    }

    @Test
    public void messagePushOpensThatChatAndMatchPushOpensMatchScreen() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        JsonObject bo = user("Bo", "male");
        String matchId = match(ana.getAccess_token(), ana.getObjectId(), bo);
        send(token(bo), matchId, "see you soon");
        // A bare host activity; next(host) reads whatever the notification's intent starts from
        // it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The push text carries sender and message joined by a colon; the notification shows them
        // apart as title and body.
        push("new_message", "Bo: see you soon", bo.get("_id").getAsString(), matchId);
        Notification n = Shadows.shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Bo", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("see you soon", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the content intent must open the chat of the match in the push.
        n.contentIntent.send();
        ChatScreen chat = (ChatScreen) next(host);
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("see you soon", text(row(rows, 0), R.id.chat_message));

        // The match screen shows the name from the push, then the one the server holds.
        push("new_match", "Bobo: ", bo.get("_id").getAsString(), matchId);
        Activity matchScreen = next(host);
        assertTrue(matchScreen instanceof MatchActivity);
        TextView matched = matchScreen.findViewById(R.id.activity_mazeltov_crushed_textview);
        assertTrue(matched.getText().toString().contains("Bobo"));
        // Because "Bobo" contains "Bo", the wait also demands that "Bobo" is gone before accepting
        // the server's name.
        waitFor(() -> !matched.getText().toString().contains("Bobo") && matched.getText().toString().contains("Bo"));
    }

    @Test
    public void vipSaysShalomToAFeedUser() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        // VIP is set both on the server record and in the locally stored user so the app and
        // server agree.
        server.user(ana.getObjectId()).addProperty("is_vip", 1);
        ana.setIs_vip(1);
        SettingManager.getInstance().setCurrentUser(ana);
        JsonObject bo = user("Bo", "male");
        // Another user's profile (SwipeUserInfo, the feed's profile view), with no match between them.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SwipeUserInfo.class).putExtra("user_id", bo.get("_id").getAsString());
        Activity profile = Robolectric.buildActivity(SwipeUserInfo.class, open).setup().get();
        View shalom = profile.findViewById(R.id.shalom_container);
        // The shalom button's click listener is set only once the profile has loaded.
        waitFor(shalom::hasOnClickListeners);
        shalom.performClick();
        ChatScreen chat = (ChatScreen) next(profile);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Shalom Bo");
        chat.findViewById(R.id.chat_send_action).performClick();

        // ChatScreen sets this static flag when the shalom message succeeds.
        waitFor(() -> ChatScreen.sentShalomSucc);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
        // Both users' newest match must be paid and hold the shalom text as its last message.
        for (String token : new String[]{ana.getAccess_token(), token(bo)}) {
            MatchUser paid = newestMatch(token);
            assertTrue(paid.isPaid());
            assertEquals("Shalom Bo", paid.getLastText());
        }
    }

    @Test
    public void blockReportAndUncrushFromTheChatMenu() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        JsonObject bo = user("Bo", "male");
        JsonObject cy = user("Cy", "male");
        match(ana.getAccess_token(), ana.getObjectId(), bo);
        match(ana.getAccess_token(), ana.getObjectId(), cy);

        // The match with Cy was made last, so this chat is with Cy.
        ChatScreen chat = openChat(ana.getAccess_token());
        // The update check that every start runs first (it also gives the shared REST template its form converter).
        boolean[] started = new boolean[1];
        chat.getSpiceManager().execute(new VelrotorRequestUpdate(chat), new RequestListener<UpdateResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
            }

            @Override
            public void onRequestSuccess(UpdateResponse r) {
                started[0] = true;
            }
        });
        // The report, uncrush and block requests below depend on the update check finishing first.
        waitFor(() -> started[0]);
        menu(chat, R.id.button_chat_report);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Count taken before the report so exactly one new report can be checked.
        int reported = server.reports.size();
        ((AlertDialog) reasons).getListView().performItemClick(null, 1, 1);
        waitFor(() -> server.reports.size() == reported + 1);
        JsonObject report = server.reports.get(reported);
        // The stored reason must be the same array entry as the list position tapped, and the
        // reported user must be the chat's user.
        assertEquals(chat.getResources().getStringArray(R.array.items_chat_report_reasons)[1], report.get("reason").getAsString());
        assertEquals(cy.get("_id").getAsString(), report.get("user").getAsString());
        answer(reasons);
        // Reporting alone leaves the chat open.
        assertFalse(chat.isFinishing());

        menu(chat, R.id.button_chat_uncrush);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
        // Uncrushing removes the match, so the next openChat finds the earlier match.
        assertTrue(SettingManager.getInstance().getUserWasUncrush());

        // With the newer match gone, the newest match is now with Bo.
        chat = openChat(ana.getAccess_token());
        assertEquals(bo.get("_id").getAsString(), chat.getMatchUser().getUserId());
        menu(chat, R.id.button_chat_block);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Block is confirmed, then the server's answer dialog is dismissed before the chat's state
        // is checked.
        answer(confirm);
        assertTrue(chat.isFinishing());
        assertTrue(SettingManager.getInstance().getUserWasBlock());

        // After uncrush and block no match is left in the inbox.
        assertEquals(null, newestMatch(ana.getAccess_token()));
        String feed = http("GET", "/users/me/feed", ana.getAccess_token(), null).toString();
        // Neither removed user may come back in the signed-in user's feed.
        assertFalse(feed.contains(bo.get("_id").getAsString()) || feed.contains(cy.get("_id").getAsString()));
        // Blocking also hides the signed-in user from the blocked user's feed.
        assertFalse(http("GET", "/users/me/feed", token(bo), null).toString().contains(ana.getObjectId()));
    }

    @Test
    public void aTapOnAMediaRowOpensItsPreview() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        JsonObject bo = user("Bo", "male");
        String matchId = match(ana.getAccess_token(), ana.getObjectId(), bo);
        String[] metadata = {"{\"file\":\"eA==\",\"extension\":\"png\"}", "{\"remoteUrl\":\"" + server.getBaseUrl() + "/v.mp4\",\"thumbnail\":{\"url\":\"t\"}}",
                "{\"thumbnail\":{\"url\":\"" + server.getBaseUrl() + "/g.gif\"}}", "{\"latitude\":32.08,\"longitude\":34.78,\"name\":\"Park\",\"address\":\"Main St\"}"};
        // Each type is posted with the metadata at the same index; rows list newest first, so the
        // last posted becomes row 0.
        int[] types = {2, 3, 5, 7};
        for (int i = 0; i < types.length; i++) {
            // Posted by the other user so all four land as incoming rows.
            http("POST", "/v2/message", token(bo), "{\"match_id\":\"" + matchId + "\",\"type\":" + types[i] + ",\"metadata\":" + metadata[i] + "}");
        }
        ChatScreen chat = openChat(ana.getAccess_token());
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        // Each entry pairs a row position with the view to tap in it and the screen that tap must
        // open.
        Object[][] taps = {{0, R.id.chat_map, ChatPreviewLocationScreen.class}, {1, R.id.chat_gif, ChatPreviewGifScreen.class},
                {2, R.id.chat_video_play, ChatPreviewVideoScreen.class}, {3, R.id.chat_photo, ChatPreviewPhotoScreen.class}};
        for (Object[] tap : taps) {
            // Rows off screen are not laid out, so each row is scrolled into view and the test
            // waits until it has a view.
            rows.scrollToPosition((Integer) tap[0]);
            waitFor(() -> row(rows, (Integer) tap[0]) != null);
            row(rows, (Integer) tap[0]).findViewById((Integer) tap[1]).performClick();
            assertEquals(tap[2], next(chat).getClass());
        }
    }

    @Test
    public void screensNothingStartsOpenFromAnIntent() {
        signIn("Ana", "female");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // createInstance builds the map screen's intent from coordinates and a place name.
        Activity map = Robolectric.buildActivity(ChatPreviewMap.class, ChatPreviewMap.createInstance(32.08, 34.78, "Park", host)).setup().get();
        assertFalse(map.isFinishing());

        Intent video = new Intent(host, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.KEY_VIDEO_URL, server.getBaseUrl() + "/v.mp4");
        assertFalse(Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get().isFinishing());

        Intent shalom = new Intent(host, UseShalomChat.class).putExtra("user_id", "u0").putExtra("match_id", "m0")
                .putExtra("user_first_name", "Bo").putExtra("user_gender", "male");
        Activity chat = Robolectric.buildActivity(UseShalomChat.class, shalom).setup().get();
        // The title must begin with the first name taken from the intent's extras.
        assertTrue(text(chat.getWindow().getDecorView(), R.id.text_chat_title).startsWith("Bo"));
    }

    // ---------------------------------------------------------------------------------------------------------------

    private static void push(String type, String message, String userId, String matchId) {
        // Builds the intent a GCM receive carries, with the push fields the listener service reads
        // as extras.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234").putExtra("type", type)
                .putExtra("message", message).putExtra("user_id", userId).putExtra("match_id", matchId);
        // Creating the service and starting it with this intent hands it the message as a
        // delivered push would.
        Robolectric.buildService(NotificationsGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static View row(RecyclerView rows, int position) {
        // Returns null while the position has no laid-out view, which callers poll on.
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void menu(ChatScreen chat, int item) {
        // The options button must open the menu before any of its items can be clicked.
        chat.findViewById(R.id.toolbar_options).performClick();
        chat.findViewById(item).performClick();
    }

    /** Waits for the server's answer dialog that follows the given one and presses its OK. */
    private static void answer(Dialog before) {
        // Waits for a dialog other than the given one, since the given one can stay the latest for
        // a while.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog answer = ShadowDialog.getLatestDialog();
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lets the dialog's click handling finish before the caller checks screen state.
        waitFor(() -> !answer.isShowing());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean loading(ChatScreen chat) {
        try {
            // A reflection failure becomes an AssertionError so it fails the test from inside
            // waitFor lambdas, which cannot throw checked exceptions.
            return (Boolean) field(chat, "isLoading");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean subscribed(String channel) {
        try {
            PrivateChannel c = (PrivateChannel) field(PusherServices.getInstance(), channel);
            // A channel not yet created counts as not subscribed.
            return c != null && c.isSubscribed();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The other user's device: a Pusher client subscribed to the channel with that user's token. */
    private PrivateChannel otherEnd(String token, String channel, List<String> heard) {
        // Channel authorisation goes to the test server with the other user's bearer token, so the
        // server decides which private channels that user may join.
        HttpAuthorizer authorizer = new HttpAuthorizer(server.getBaseUrl() + "/pusher/auth");
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + token));
        // Points the client at the local server's plain WebSocket port with encryption off.
        PusherOptions options = new PusherOptions().setAuthorizer(authorizer).setHost("127.0.0.1")
                .setWsPort(server.getPusherPort()).setEncrypted(false);
        otherEnd = new Pusher(stubserver.StubServer.PUSHER_KEY, options);
        otherEnd.connect();
        PrivateChannel c = otherEnd.subscribePrivate(channel, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                // An auth failure is recorded in the same list so it shows up next to any events
                // received.
                heard.add("auth failed " + message);
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String event, String data) {
                heard.add(event + " " + data);
            }
        }, "client-typing", "client-last-read");
        // Returns only after subscription so callers can trigger events straight away.
        waitFor(c::isSubscribed);
        return c;
    }

    private static JsonObject user(String name, String gender) {
        JsonObject u = server.createUser(gender);
        u.addProperty("displayName", name);
        return u;
    }

    /** Both love each other; returns the match id. */
    private static String match(String token, String id, JsonObject other) throws Exception {
        // The other user loves first; the second love makes the match mutual and its response
        // carries the match id.
        http("POST", "/love", token(other), "{\"user_id\":\"" + id + "\"}");
        JsonObject r = http("POST", "/love", token, "{\"user_id\":\"" + other.get("_id").getAsString() + "\"}");
        return r.getAsJsonObject("payload").get("match_id").getAsString();
    }

    private static void send(String token, String matchId, String text) throws Exception {
        // Posts a message of type 1 with the text; the text is placed in the JSON unescaped, so it
        // must hold no quotes.
        http("POST", "/v2/message", token, "{\"match_id\":\"" + matchId + "\",\"type\":1,\"text\":\"" + text + "\"}");
    }

    /** The user's newest match, as the inbox lists it. */
    private static MatchUser newestMatch(String token) throws Exception {
        // The first page of at most 20 matches; element 0 is taken as the newest.
        JsonArray list = http("GET", "/v2/user/me/matched_combined?page=0&limit=20", token, null).getAsJsonArray("payload");
        // An empty list gives null; unknown JSON fields are ignored so extra server fields do not
        // break reading.
        return list.size() == 0 ? null : new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(list.get(0).toString(), MatchUser.class);
    }

    /** Opens the chat of the newest match as the inbox does. */
    private static ChatScreen openChat(String token) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MatchUser match = newestMatch(token);
        // Opens the chat the way the inbox does, with the boolean argument false.
        ChatScreen.openScreen(host, match, false);
        // Stores the match as the current crush user, which the inbox also does when opening a
        // chat.
        SettingManager.getInstance().setCurrentCrushUser(match);
        return (ChatScreen) next(host);
    }
}
