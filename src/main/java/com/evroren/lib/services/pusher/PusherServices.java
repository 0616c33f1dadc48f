/*
 * Keeps one process-wide Pusher connection for chat, authorised with the stored access token, and
 * relays incoming channel events onto the app's event bus. connectPusher builds the client, and on
 * every CONNECTED state it subscribes to the current user's private channel and re-subscribes to
 * the last match channel. The RECONNECTING and DISCONNECTED states drop both subscriptions. The
 * user channel turns "client-message" payloads into Message objects, and the match channel turns
 * typing and last-read payloads into their event objects, which are posted through AppBusProvider.
 * Outgoing typing and last-read signals are client events triggered on the match channel, so they
 * are sent only after subscribeToMatchChannel has set matchChannel.
 */
package com.evroren.lib.services.pusher;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.services.pusher.events.PusherLastRead;
import com.evroren.lib.services.pusher.events.PusherMatch;
import com.evroren.lib.services.pusher.events.PusherTriggerTyping;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.Date;
import java.util.HashMap;

public class PusherServices {

    /**
     * Prefix for both the user channel and match channels; the same prefix is stripped again to
     * recover a bare match id from matchChannel's name.
     */
    private static final String PRIVATE_USER_CHANNEL = "private-user_";

    /**
     * Holder class: the JVM initialises Loader, and so creates INSTANCE, only when getInstance
     * first touches it, which gives lazy creation without explicit locking.
     */
    private static class Loader {
        static volatile PusherServices INSTANCE = new PusherServices();
    }

    public static PusherServices getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Null until connectPusher first runs with a token, and replaced by a new client whenever the
     * old one reports DISCONNECTED.
     */
    private Pusher pusher;
    /**
     * Last match channel subscribed. Unsubscribing does not clear it, so the CONNECTED branch can
     * subscribe to the same match again after a reconnect.
     */
    private PrivateChannel matchChannel;
    private PrivateChannel userChannel;

    public void connectPusher() {
        final String accessToken = SettingManager.getInstance().getAccesToken();
        // With no token there is no Authorization header to send, so no client is built and
        // nothing connects.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        // A new client is built only when none exists or the old one is fully DISCONNECTED. While
        // it is connecting, connected or reconnecting, the call does nothing, so repeated calls
        // don't open parallel connections.
        if ((pusher == null || pusher.getConnection().getState() == ConnectionState.DISCONNECTED)) {
            final HashMap<String, String> headers = new HashMap<>();
            // HttpAuthorizer sends these headers when a private channel requests its auth
            // signature, so the auth endpoint receives the user's bearer token.
            headers.put("Authorization", "Bearer " + accessToken);

            final HttpAuthorizer authorizer = new HttpAuthorizer(NetworkConstants.PUSHER_AUTH_ENDPOINT);
            authorizer.setHeaders(headers);

            final PusherOptions options = new PusherOptions();
            options.setAuthorizer(authorizer);
            options.setHost(NetworkConstants.PUSHER_HOST).setWsPort(NetworkConstants.PUSHER_WS_PORT).setEncrypted(false);

            pusher = new Pusher(NetworkConstants.PUSHER_API_KEY, options);

            // ConnectionState.ALL registers the listener for every state change, which the three
            // branches below rely on.
            pusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {
                    if (change.getCurrentState() == ConnectionState.CONNECTED) {
                        Log.i("Pusher: CONNECTED");

                        // Subscriptions are made again on each CONNECTED event, because the
                        // RECONNECTING and DISCONNECTED branches remove them.
                        subscribeToUserChannel();

                        if (matchChannel != null) {
                            // the channel name carries the prefix, the subscribe method expects the bare match id
                            subscribeToMatchChannel(matchChannel.getName().replace(PRIVATE_USER_CHANNEL, ""));
                        }

                    } else if (change.getCurrentState() == ConnectionState.RECONNECTING) {
                        // Both channels are dropped while reconnecting, so the CONNECTED branch
                        // can subscribe to them again from scratch.
                        unSubscribeUserChannel();
                        unSubscribeToMatchChannel();

                    } else if (change.getCurrentState() == ConnectionState.DISCONNECTED) {
                        Log.i("Pusher: DISCONNECTED");

                        unSubscribeUserChannel();
                        unSubscribeToMatchChannel();
                    }
                }

                @Override
                public void onError(String message, String code, Exception e) {
                    Log.e("Pusher: onError: " + message);
                }
            }, ConnectionState.ALL);
        }
    }

    /**
     * Only closes the socket. The listener's DISCONNECTED branch unsubscribes the channels, and a
     * later connectPusher then builds a fresh client because the state check passes.
     */
    public void disconnectPusher() {
        if (pusher != null) {
            pusher.disconnect();
        }
    }

    private void subscribeToUserChannel() {
        final CurrentUser user = SettingManager.getInstance().getCurrentUser();
        // A stored user is needed for the channel name; for example, objectId 42 gives
        // private-user_42.
        if (pusher != null && user != null) {
            try {
                final String userChannel = PRIVATE_USER_CHANNEL + user.getObjectId();

                // Only the two event names listed at the end are bound, so no other event on this
                // channel reaches onEvent.
                this.userChannel = pusher.subscribePrivate(userChannel,
                        new PrivateChannelEventListener() {
                            @Override
                            public void onAuthenticationFailure(String message, Exception e) {
                                Log.i("Pusher: subscribeToUserChannel: " + e.getMessage());
                            }

                            @Override
                            public void onSubscriptionSucceeded(String channelName) {
                                Log.i("Pusher: subscribeToUserChannel: onSubscriptionSucceeded - " + channelName);
                            }

                            @Override
                            public void onEvent(String channel, String event, String data) {
                                Log.i("Pusher: onEvent: " + event);
                                Log.i("Pusher: onData: " + data);

                                switch (event) {
                                    case "client-message":
                                        try {
                                            final Message message = new Gson().fromJson(data, Message.class);
                                            // createdAt is set to the local arrival time and
                                            // overwrites any value parsed from the payload.
                                            message.setCreatedAt(new Date());

                                            AppBusProvider.getInstance().postObject(message);
                                        } catch (Exception e) {
                                            LogUtils.e(e.getMessage());
                                        }
                                        break;

                                    case "client-match":
                                        try {
                                            final PusherMatch pusherMatch = new Gson().fromJson(data, PusherMatch.class);
                                        } catch (Exception e) {
                                            Log.e(e.getMessage());
                                        }
                                        break;
                                }
                            }
                        }, "client-match", "client-message");

            } catch (Exception e) {
                Log.e("Pusher: subscribeToUserChannel: " + e.getMessage());
            }
        }
    }

    private void unSubscribeUserChannel() {
        if (pusher != null && this.userChannel != null) {
            Log.i("unSubscribe: " + userChannel.getName());

            pusher.unsubscribe(this.userChannel.getName());
        }
    }

    /**
     * Takes the bare match id; the channel name becomes the prefix plus the id, for example 7
     * gives private-user_7. Overwrites matchChannel, so the typing and last-read triggers then
     * target this match.
     */
    public void subscribeToMatchChannel(final String match_id) {
        // With no client or an empty id nothing is subscribed, and matchChannel keeps its earlier
        // value.
        if (pusher == null || TextUtils.isEmpty(match_id)) {
            return;
        }

        final String channelName = PRIVATE_USER_CHANNEL + match_id;

        try {
            matchChannel = pusher.subscribePrivate(channelName,
                    new PrivateChannelEventListener() {
                        @Override
                        public void onAuthenticationFailure(String message, Exception e) {
                            Log.i("Pusher: onAuthenticationFailure");
                        }

                        @Override
                        public void onSubscriptionSucceeded(String channelName) {
                            Log.i("Pusher: onSubscriptionSucceeded: " + channelName);
                        }

                        @Override
                        public void onEvent(String channel, String event, String data) {
                            Log.i("Pusher: onEvent: " + event);

                            // Typing and last-read payloads from the other side become their event
                            // objects and are posted on the bus; a parse error is logged and the
                            // event is dropped.
                            switch (event) {
                                case "client-typing":
                                    try {
                                        final PusherTriggerTyping typing = new Gson().fromJson(data, PusherTriggerTyping.class);
                                        AppBusProvider.getInstance().postObject(typing);
                                    } catch (Exception e) {
                                        Log.e(e.getMessage());
                                    }
                                    break;

                                case "client-last-read":
                                    try {
                                        final PusherLastRead pusherLastRead = new Gson().fromJson(data, PusherLastRead.class);
                                        AppBusProvider.getInstance().postObject(pusherLastRead);
                                    } catch (Exception e) {
                                        Log.e(e.getMessage());
                                    }
                                    break;
                            }
                        }
                    }, "client-typing", "client-last-read");

        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    public void unSubscribeToMatchChannel() {
        if (pusher != null && matchChannel != null) {
            Log.i("unSubscribe: " + matchChannel.getName());

            // The stop-typing signal goes out while the channel is still subscribed, so the last
            // typing state sent for the match is 0. Stripping the prefix recovers the id, for
            // example private-user_7 gives 7.
            stopTypingTrigger(matchChannel.getName().replace(PRIVATE_USER_CHANNEL, ""));

            pusher.unsubscribe(matchChannel.getName());
        }
    }

    public void startTypingTrigger(final String matchId) {
        if (matchChannel == null || TextUtils.isEmpty(matchId)) {
            return;
        }

        // A typing value of 1 marks "started", which isTyping reads back as true on the receiving
        // side.
        final PusherTriggerTyping pusherTriggerTyping = new PusherTriggerTyping(matchId, 1);

        try {
            // Client events go directly to the other subscribers of the match channel. Any
            // exception from trigger is logged, and that signal is not sent.
            matchChannel.trigger("client-typing", new Gson().toJson(pusherTriggerTyping, PusherTriggerTyping.class));
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    public void stopTypingTrigger(final String matchId) {
        if (matchChannel == null || TextUtils.isEmpty(matchId)) {
            return;
        }

        // A value of 0 marks "stopped", so isTyping on the receiver returns false.
        final PusherTriggerTyping pusherTriggerTyping = new PusherTriggerTyping(matchId, 0);

        try {
            matchChannel.trigger("client-typing", new Gson().toJson(pusherTriggerTyping, PusherTriggerTyping.class));
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

    public void sendLastRead(final String messageId) {
        if (matchChannel == null) {
            return;
        }

        // Carries the id of the newest message read, which the other side receives as a
        // client-last-read event on the same match channel.
        final PusherLastRead pusherLastRead = new PusherLastRead(messageId);

        try {
            matchChannel.trigger("client-last-read", new Gson().toJson(pusherLastRead, PusherLastRead.class));
        } catch (Exception e) {
            Log.e(e.getMessage());
        }
    }

}
