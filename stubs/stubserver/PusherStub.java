/*
 * Stand-in for the Pusher service (part of the backend stand-in StubServer): a WebSocket server that speaks the
 * Pusher protocol 7 as the served Pusher Java client uses it. It establishes connections, subscribes private
 * channels whose auth signature the server's auth endpoint made, relays client events (client-typing,
 * client-last-read) to the channel's other subscribers, and sends the events the REST side triggers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class PusherStub extends WebSocketServer {

    private final StubServer server;
    private final AtomicInteger sockets = new AtomicInteger();
    private final Map<WebSocket, String> socketIds = new ConcurrentHashMap<>();
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();

    PusherStub(StubServer server, InetSocketAddress address) {
        super(address.getPort() != 0 ? address : new InetSocketAddress(address.getAddress(), freePort()));
        this.server = server;
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server thread and returns once it accepts connections. */
    void startAndWait() {
        start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(getAddress().getAddress(), getPort())) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(StubServer.PUSHER_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String event(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) {
            o.addProperty("channel", channel);
        }
        o.addProperty("data", data);
        return o.toString();
    }

    /** Sends an event to every subscriber of the channel (a server event: nobody is left out). */
    void trigger(String channel, String name, String data) {
        server.log.add("pusher " + channel + " " + name);
        for (WebSocket ws : channels.getOrDefault(channel, Set.of())) {
            ws.send(event(name, channel, data));
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Only the app key in the path is checked here, and any protocol version in the query is
        // accepted; Pusher closes a connection with an unsupported protocol version (code 4007).
        if (!handshake.getResourceDescriptor().startsWith("/app/" + StubServer.PUSHER_KEY)) {
            conn.send(event("pusher:error", null, "{\"code\":4001,\"message\":\"unknown app key\"}"));
            conn.close(4001, "unknown app key");
            return;
        }
        String socketId = sockets.incrementAndGet() + "." + System.nanoTime() % 1000000;
        socketIds.put(conn, socketId);
        conn.send(event("pusher:connection_established", null,
                "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
        String name = msg.get("event").getAsString();
        JsonElement dataElement = msg.get("data");
        JsonObject data = dataElement != null && dataElement.isJsonObject() ? dataElement.getAsJsonObject() : null;
        if (name.equals("pusher:ping")) {
            conn.send(event("pusher:pong", null, "{}"));
        } else if (name.equals("pusher:subscribe") && data != null) {
            String channel = data.get("channel").getAsString();
            String auth = data.has("auth") ? data.get("auth").getAsString() : "";
            // Only private- channels are checked here, so a presence- channel subscribes with no
            // auth at all; Pusher requires a signed auth, with channel data, for presence
            // channels.
            if (channel.startsWith("private-")
                    && !auth.equals(StubServer.PUSHER_KEY + ":" + sign(socketIds.get(conn) + ":" + channel))) {
                conn.send(event("pusher:error", null, "{\"code\":4009,\"message\":\"invalid signature\"}"));
                return;
            }
            channels.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet()).add(conn);
            server.log.add("pusher " + channel + " subscribed");
            conn.send(event("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if (name.equals("pusher:unsubscribe") && data != null) {
            channels.getOrDefault(data.get("channel").getAsString(), Set.of()).remove(conn);
        } else if (name.startsWith("client-") && msg.has("channel")) {
            String channel = msg.get("channel").getAsString();
            Set<WebSocket> subscribers = channels.getOrDefault(channel, Set.of());
            if (!subscribers.contains(conn)) {
                return;
            }
            String payload = dataElement == null ? "" : dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
            server.log.add("pusher " + channel + " " + name);
            for (WebSocket ws : subscribers) {
                if (ws != conn) {
                    ws.send(event(name, channel, payload));
                }
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        socketIds.remove(conn);
        channels.values().forEach(s -> s.remove(conn));
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        server.log.add("pusher error " + ex);
    }
}
