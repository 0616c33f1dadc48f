package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.util.HttpAuthorizer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Chat jobs around the conversation: live typing and read marks, push, shalom, the chat menu, previews. */
public class ChatMoreJobsTest extends AppTestBase {

    private Pusher otherEnd;

    @After
    public void disconnect() throws Exception {
        if (otherEnd != null) {
            otherEnd.disconnect();
        }
        Pusher app = (Pusher) field(PusherServices.getInstance(), "pusher");
        if (app != null) {
            PusherServices.getInstance().disconnectPusher();
            waitFor(() -> app.getConnection().getState() == ConnectionState.DISCONNECTED);
        }
    }

    @Test
    public void typingAndReadMarksReachTheOtherUser() throws Exception {
        CurrentUser ana = signIn("Ana", "female");
        JsonObject bo = user("Bo", "male");
        String matchId = match(ana.getAccess_token(), ana.getObjectId(), bo);
        send(token(bo), matchId, "hi");
        send(ana.getAccess_token(), matchId, "hello");
        PusherServices.getInstance().connectPusher();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        PrivateChannel bosChannel = otherEnd(token(bo), "private-user_" + matchId, heard);

        ChatScreen chat = openChat(ana.getAccess_token());
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && subscribed("matchChannel")
                && subscribed("userChannel"));

        // Ana types: Bo hears it on the match channel.
        ((EditText) chat.findViewById(R.id.chat_input)).setText("I'm writ");
        waitFor(() -> heard.contains("client-typing {\"typing\":1,\"match_id\":\"" + matchId + "\"}"));

        // Bo reads and types: Ana's last message shows the read mark, then a typing row shows.
        View readMark = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_user_icon);
        assertEquals(View.INVISIBLE, readMark.getVisibility());
        bosChannel.trigger("client-last-read", "{\"match_id\":\"" + matchId + "\"}");
        waitFor(() -> rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_user_icon).getVisibility() == View.VISIBLE);
        bosChannel.trigger("client-typing", "{\"typing\":1,\"match_id\":\"" + matchId + "\"}");
        waitFor(() -> rows.getAdapter().getItemCount() == 3
                && rows.getAdapter().getItemViewType(0) == AppMessageType.MESSAGE_TYPING.getType());

        // Bo's new message reaches the open chat, and Ana's read mark reaches Bo.
        heard.clear();
        send(token(bo), matchId, "are you there?");
        waitFor(() -> heard.contains("client-last-read {\"match_id\":\"" + matchId + "\"}"));
        assertEquals(AppMessageType.MESSAGE_TEXT.getType(), rows.getAdapter().getItemViewType(0));
    }

    // ---------------------------------------------------------------------------------------------------------------

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean subscribed(String channel) {
        try {
            PrivateChannel c = (PrivateChannel) field(PusherServices.getInstance(), channel);
            return c != null && c.isSubscribed();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The other user's device: a Pusher client subscribed to the channel with that user's token. */
    private PrivateChannel otherEnd(String token, String channel, List<String> heard) {
        HttpAuthorizer authorizer = new HttpAuthorizer(server.getBaseUrl() + "/pusher/auth");
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + token));
        PusherOptions options = new PusherOptions().setAuthorizer(authorizer).setHost("127.0.0.1")
                .setWsPort(server.getPusherPort()).setEncrypted(false);
        otherEnd = new Pusher(stubserver.StubServer.PUSHER_KEY, options);
        otherEnd.connect();
        PrivateChannel c = otherEnd.subscribePrivate(channel, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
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
        waitFor(c::isSubscribed);
        return c;
    }

    private static String token(JsonObject user) {
        return user.get("access_token").getAsString();
    }

    private static JsonObject user(String name, String gender) {
        JsonObject u = server.createUser(gender);
        u.addProperty("displayName", name);
        return u;
    }

    /** Both love each other; returns the match id. */
    private static String match(String token, String id, JsonObject other) throws Exception {
        http("POST", "/love", token(other), "{\"user_id\":\"" + id + "\"}");
        JsonObject r = http("POST", "/love", token, "{\"user_id\":\"" + other.get("_id").getAsString() + "\"}");
        return r.getAsJsonObject("payload").get("match_id").getAsString();
    }

    private static void send(String token, String matchId, String text) throws Exception {
        http("POST", "/v2/message", token, "{\"match_id\":\"" + matchId + "\",\"type\":1,\"text\":\"" + text + "\"}");
    }

    /** The user's newest match, as the inbox lists it. */
    private static MatchUser newestMatch(String token) throws Exception {
        JsonArray list = http("GET", "/v2/user/me/matched_combined?page=0&limit=20", token, null).getAsJsonArray("payload");
        return list.size() == 0 ? null : new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(list.get(0).toString(), MatchUser.class);
    }

    private static ChatScreen openChat(String token) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatScreen.openScreen(host, newestMatch(token), false);
        return (ChatScreen) next(host);
    }

    static JsonObject http(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
