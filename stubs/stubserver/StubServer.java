/*
 * Stand-in for the app's backend, which is not part of this project: a small working server on this machine that
 * keeps users, decisions, matches and messages in memory and computes every answer from them. It also stands in for
 * the Pusher service (PusherStub, a Pusher-protocol WebSocket server) and for the third-party HTTP APIs the app calls
 * (ThirdParties). Start: see README.md. Tests start it in-process with start(0, 0).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String PUSHER_KEY = "stub-pusher-key";
    static final String PUSHER_SECRET = "stub-pusher-secret";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int PAGE = 20;

    /** Server settings that check_for_updates hands out; tests may change them. */
    public final JsonObject config = new JsonParser().parse("{"
            + "\"lastVersion\":\"4.50.360\",\"update_type\":\"none\","
            + "\"ads\":{\"interstitial\":{\"show_ads\":true,\"params\":{\"count_opens\":5,\"hour_interval\":24}},"
            + "\"feed\":{\"show_ads\":true,\"params\":{\"count_swipes\":10}}},"
            + "\"swipes_limit\":{\"male\":{\"reset01\":{\"limit\":50,\"time\":\"08:00\"},\"reset02\":{\"limit\":100,\"time\":\"20:00\"}},"
            + "\"female\":{\"reset01\":{\"limit\":100,\"time\":\"08:00\"},\"reset02\":{\"limit\":200,\"time\":\"20:00\"}}}}").getAsJsonObject();

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** decisions.get(a).get(b): a's last decision on b ("love", "dislove" or "maybe"), in order of making. */
    final Map<String, LinkedHashMap<String, String>> decisions = new HashMap<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> messages = new HashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    /** Branch links (the Branch stand-in's link server): id to the link's data. */
    final Map<String, JsonObject> branchLinks = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> devices = new ArrayList<>();
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    HttpServer http;
    PusherStub pusher;
    ThirdParties thirdParties;
    String baseUrl;

    static class Match {
        String id;
        String a, b;
        boolean paid;
        Date created = new Date();
        final Map<String, Date> lastRead = new HashMap<>();

        String other(String me) {
            return me.equals(a) ? b : a;
        }
    }

    static class Reply {
        int code = 200;
        String type = "application/json";
        byte[] body;

        Reply(Object json) {
            body = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
        }
    }

    static class Call {
        String method, path;
        Map<String, String> query = new HashMap<>();
        JsonObject body;
        String rawBody;
        String token;
        JsonObject me;
        Matcher matcher;

        String q(String name) {
            return query.get(name);
        }

        String b(String name) {
            JsonElement e = body == null ? null : body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int page() {
            try {
                return Integer.parseInt(q("page"));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private final List<Object[]> routes = new ArrayList<>();

    void on(String method, String regex, boolean auth, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(regex), auth, h});
    }

    /** Starts the REST server on httpPort and the Pusher stand-in on pusherPort (0: a free port). */
    public static StubServer start(int httpPort, int pusherPort) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.pusher = new PusherStub(s, new InetSocketAddress("127.0.0.1", pusherPort));
        s.pusher.startAndWait();
        s.thirdParties = new ThirdParties(s);
        s.routes();
        s.thirdParties.routes();
        s.http.createContext("/", s::serve);
        s.http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        s.http.start();
        return s;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPusherPort() {
        return pusher.getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            pusher.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port", "8080"));
        int pusherPort = Integer.parseInt(System.getProperty("stub.pusher.port", "8081"));
        StubServer s = start(port, pusherPort);
        System.out.println("stub server at " + s.baseUrl + ", pusher at ws://127.0.0.1:" + s.getPusherPort());
        for (String a : args) {
            // "user:<name>:<gender>" creates a signed-up account and prints its token.
            if (a.startsWith("user:")) {
                String[] p = a.split(":");
                JsonObject u = s.createUser(p.length > 2 ? p[2] : "male");
                u.addProperty("displayName", p[1]);
                System.out.println("token " + u.get("access_token").getAsString() + " for " + GSON.toJson(u));
            }
        }
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Users

    public synchronized JsonObject createUser(String gender) {
        String id = "u" + ids.incrementAndGet();
        JsonObject u = new JsonObject();
        u.addProperty("_id", id);
        u.addProperty("objectId", id);
        u.addProperty("access_token", UUID.randomUUID().toString());
        u.addProperty("active", true);
        u.addProperty("gender", gender);
        u.addProperty("mWith", "female".equals(gender) ? "male" : "female");
        u.addProperty("birthday", "1/1/1995");
        u.addProperty("displayName", "User " + id);
        u.addProperty("email", "");
        u.addProperty("howJew", "");
        u.addProperty("distance", "off");
        u.addProperty("age_from", "18");
        u.addProperty("age_to", "60");
        u.addProperty("is_vip", 0);
        u.addProperty("invisible", 0);
        u.addProperty("can_be_invisible", 0);
        u.add("hidden_fields", new JsonArray());
        users.put(id, u);
        tokens.put(u.get("access_token").getAsString(), id);
        return u;
    }

    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    public synchronized JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String name, int fallback) {
        try {
            return Integer.parseInt(str(o, name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Age in whole years from a "M/D/YYYY" birthday, or -1. */
    static int age(String birthday) {
        try {
            Date d = new SimpleDateFormat("M/d/yyyy", Locale.US).parse(birthday);
            Calendar b = Calendar.getInstance();
            b.setTime(d);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The user as another user (caller) sees it (FeedUser): the picture under its feed name, age, the distance between
     * the two in miles when both locations are known, no tokens.
     */
    JsonObject publicUser(JsonObject u, JsonObject caller) {
        JsonObject o = u.deepCopy();
        o.remove("access_token");
        o.remove("fb_token");
        o.remove("account_kit_auth_token");
        o.remove("location");
        o.remove("distance");
        if (u.has("location") && caller.has("location")) {
            long miles = Math.round(km(caller.getAsJsonObject("location"), u.getAsJsonObject("location")) / 1.609344);
            o.addProperty("distance", String.valueOf(miles));
        }
        o.addProperty("profilePictureMedium", str(u, "profile_pic_url"));
        o.addProperty("profilePictureSmall", str(u, "profile_pic_url"));
        int age = age(str(u, "birthday"));
        o.addProperty("age", age < 0 ? "" : String.valueOf(age));
        for (JsonElement hidden : u.getAsJsonArray("hidden_fields")) {
            o.remove(hidden.getAsString());
        }
        return o;
    }

    /** Message times go out as ISO-8601 (UTC), which both Gson and Jackson read as a Date. */
    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parseIso(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    static JsonObject ok(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        if (payload != null) {
            o.add("payload", payload);
        }
        return o;
    }

    static JsonObject error(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", error);
        o.addProperty("message", error);
        return o;
    }

    /** Copies the fields of a profile update onto the user; ids and tokens stay. */
    static void merge(JsonObject u, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("_id") || k.equals("objectId") || k.equals("access_token") || k.equals("is_vip")
                    || k.equals("invisible") || k.equals("can_be_invisible") || e.getValue().isJsonNull()) {
                continue;
            }
            JsonElement v = e.getValue();
            u.add(k, v.isJsonPrimitive() && !v.getAsJsonPrimitive().isString() && !k.equals("allow_sharing")
                    ? new com.google.gson.JsonPrimitive(v.getAsString()) : v);
        }
    }

    String storePicture(String base64) {
        // No extension: the app adds the one its message metadata names (e.g. a voice note's ".mp4").
        String name = "p" + ids.incrementAndGet();
        pictures.put(name, Base64.getMimeDecoder().decode(base64));
        return baseUrl + "/pictures/" + name;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Decisions, feed and matches

    LinkedHashMap<String, String> decisionsOf(String id) {
        return decisions.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    boolean blocked(String a, String b) {
        return str(users.get(a), "blocked").contains("\"" + b + "\"") || str(users.get(b), "blocked").contains("\"" + a + "\"");
    }

    static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Whether other fits what me looks for: gender sought, age range, religions (none listed: all), distance. */
    boolean fits(JsonObject me, JsonObject other) {
        String denomination = str(me, "denomination");
        if (!denomination.trim().isEmpty() && !java.util.Arrays.asList(denomination.split(",")).contains(str(other, "howJew"))) {
            return false;
        }
        String with = str(me, "mWith");
        if (!with.isEmpty() && !with.equals("both") && !with.equals(str(other, "gender"))) {
            return false;
        }
        int age = age(str(other, "birthday"));
        if (age >= 0 && (age < num(me, "age_from", 18) || age > num(me, "age_to", 60))) {
            return false;
        }
        String distance = str(me, "distance");
        if (!distance.isEmpty() && !distance.equalsIgnoreCase("off") && me.has("location") && other.has("location")) {
            // The app keeps the distance in miles.
            return km(me.getAsJsonObject("location"), other.getAsJsonObject("location")) <= num(me, "distance", 400) * 1.609344;
        }
        return true;
    }

    Match matchBetween(String a, String b, boolean paid) {
        for (Match m : matches.values()) {
            if (m.paid == paid && (m.a.equals(a) && m.b.equals(b) || m.a.equals(b) && m.b.equals(a))) {
                return m;
            }
        }
        return null;
    }

    Match newMatch(String a, String b, boolean paid) {
        Match m = new Match();
        m.id = (paid ? "pm" : "m") + ids.incrementAndGet();
        m.a = a;
        m.b = b;
        m.paid = paid;
        matches.put(m.id, m);
        return m;
    }

    /** The match as the user `me` sees it in the inbox (MatchUser). */
    JsonObject matchUser(Match m, String me) {
        JsonObject other = users.get(m.other(me));
        JsonObject o = new JsonObject();
        o.addProperty("userId", str(other, "_id"));
        o.addProperty("matchId", m.id);
        o.addProperty("userDisplayName", str(other, "displayName"));
        o.addProperty("userProfilePicUrl", str(other, "profile_pic_url"));
        o.addProperty("gender", str(other, "gender"));
        o.addProperty("isPaid", m.paid ? 1 : 0);
        o.addProperty("adMatch", other.has("ad_id"));
        o.addProperty("matchedOn", m.created.getTime());
        List<JsonObject> list = messages.getOrDefault(m.id, Collections.emptyList());
        JsonObject last = list.isEmpty() ? null : list.get(list.size() - 1);
        o.addProperty("lastText", last == null ? "" : str(last, "text"));
        Date read = m.lastRead.get(me);
        o.addProperty("unreadMessagesFlag", last != null && !str(last, "user_id").equals(me)
                && (read == null || read.getTime() < parseIso(str(last, "createdAt")).getTime()));
        return o;
    }

    JsonObject storeMessage(Match m, String from, Call c) {
        JsonObject msg = new JsonObject();
        msg.addProperty("messageId", "msg" + ids.incrementAndGet());
        msg.addProperty("send", true);
        msg.addProperty(m.paid ? "paid_match_id" : "match_id", m.id);
        msg.addProperty("match_id", m.id);
        msg.addProperty("user_id", from);
        msg.addProperty("userDisplayName", str(users.get(from), "displayName"));
        msg.addProperty("userProfilePicUrl", str(users.get(from), "profile_pic_url"));
        msg.addProperty("text", c.b("text"));
        msg.addProperty("type", num(c.body, "type", 1));
        JsonElement meta = c.body.get("metadata");
        if (meta != null && meta.isJsonPrimitive()) {
            try {
                meta = new JsonParser().parse(meta.getAsString());
            } catch (Exception e) {
                // plain text metadata is kept as it is
            }
        }
        msg.add("metadata", meta == null ? null : storeMessageFile(meta));
        msg.addProperty("createdAt", iso(new Date()));
        messages.computeIfAbsent(m.id, k -> new ArrayList<>()).add(msg);
        pusher.trigger("private-user_" + m.other(from), "client-message", GSON.toJson(msg));
        return msg;
    }

    /** A file sent in a message's metadata (base64) is kept, and the message carries its address instead. */
    private JsonElement storeMessageFile(JsonElement meta) {
        if (meta.isJsonObject() && meta.getAsJsonObject().has("file") && !meta.getAsJsonObject().get("file").isJsonNull()) {
            JsonObject o = meta.getAsJsonObject().deepCopy();
            String url = storePicture(o.remove("file").getAsString());
            if (!o.has("remoteUrl") || o.get("remoteUrl").isJsonNull()) {
                o.addProperty("remoteUrl", url);
            }
            return o;
        }
        return meta;
    }

    JsonArray page(List<JsonObject> all, Call c, int size) {
        JsonArray a = new JsonArray();
        int from = c.page() * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            a.add(all.get(i));
        }
        return a;
    }

    List<JsonObject> usersDecided(String me, String decision) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, String> e : decisionsOf(me).entrySet()) {
            JsonObject u = users.get(e.getKey());
            if (e.getValue().equals(decision) && u != null && !blocked(me, e.getKey())) {
                out.add(publicUser(u, users.get(me)));
            }
        }
        Collections.reverse(out);
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Routes

    private void routes() {
        on("POST", "/users/account_kit_signin", false, c -> signIn(c, "account_kit_user_id"));
        on("POST", "/user", false, c -> signIn(c, "fb_id"));
        on("GET", "/users/me", true, c -> ok(c.me));
        on("PUT", "/users/me(/preferences)?", true, c -> {
            merge(c.me, c.body);
            return ok(c.me);
        });
        on("PUT", "/users/me/update_pictures", true, c -> {
            for (String slot : new String[]{"profile_pic_url", "prof01", "prof02", "prof03", "prof04"}) {
                if (c.b(slot) != null) {
                    c.me.addProperty(slot, storePicture(c.b(slot)));
                }
            }
            return ok(c.me);
        });
        on("PUT", "/users/me/hide_fields", true, c -> {
            JsonArray hidden = new JsonArray();
            for (String f : (c.b("fields") == null ? "" : c.b("fields")).split(",")) {
                if (!f.trim().isEmpty()) {
                    hidden.add(f.trim());
                }
            }
            c.me.add("hidden_fields", hidden);
            return ok(c.me);
        });
        on("GET", "/users/me/fb_refresh", true, c -> ok(c.me));
        on("POST", "/users/me/logout", true, c -> {
            tokens.remove(c.token);
            return ok(null);
        });
        on("POST", "/users/me/deactivate", true, c -> {
            c.me.addProperty("active", false);
            tokens.remove(c.token);
            return ok(null);
        });
        on("POST", "/users/me/destroy_account", true, c -> {
            String id = str(c.me, "_id");
            users.remove(id);
            tokens.values().removeIf(id::equals);
            decisions.remove(id);
            decisions.values().forEach(d -> d.remove(id));
            matches.values().removeIf(m -> m.a.equals(id) || m.b.equals(id));
            return ok(null);
        });
        on("POST", "/v2/users/me/register_device", true, c -> {
            JsonObject d = c.body.deepCopy();
            d.addProperty("user", str(c.me, "_id"));
            devices.add(d);
            return ok(null);
        });
        on("GET", "/v2/check_for_updates", true, c -> {
            JsonObject o = config.deepCopy();
            o.addProperty("status", "ok");
            return o;
        });

        on("GET", "/users/me/feed", true, c -> {
            String me = str(c.me, "_id");
            if (c.q("lat") != null && c.q("lng") != null) {
                JsonObject loc = new JsonObject();
                loc.addProperty("lat", Double.parseDouble(c.q("lat")));
                loc.addProperty("lng", Double.parseDouble(c.q("lng")));
                c.me.add("location", loc);
            }
            List<String> omit = java.util.Arrays.asList((c.q("omit") == null ? "" : c.q("omit")).split(","));
            JsonArray feed = new JsonArray();
            for (JsonObject u : users.values()) {
                String id = str(u, "_id");
                if (!id.equals(me) && u.get("active").getAsBoolean() && num(u, "invisible", 0) == 0
                        && !decisionsOf(me).containsKey(id) && !omit.contains(id) && !blocked(me, id) && fits(c.me, u)) {
                    feed.add(publicUser(u, c.me));
                }
            }
            return ok(feed);
        });
        on("POST", "/(love|dislove|maybe)", true, c -> decide(c, c.b("user_id"), c.matcher.group(1)));
        on("POST", "/v2/ad/([^/]+)/(love|dislove|maybe)", true, c -> {
            String ad = c.matcher.group(1);
            log.add("ad " + ad + " " + c.matcher.group(2) + " by " + str(c.me, "_id"));
            return ok(c.matcher.group(2).equals("love") ? adMatch(c, ad) : decisionPayload(ad, null, ""));
        });
        on("DELETE", "/user/([^/]+)/undo", true, c -> {
            decisionsOf(str(c.me, "_id")).remove(c.matcher.group(1));
            return ok(null);
        });
        on("GET", "/users/me/crushes", true, c -> ok(page(usersDecided(str(c.me, "_id"), "love"), c, PAGE)));
        on("GET", "/users/me/disloves", true, c -> ok(page(usersDecided(str(c.me, "_id"), "dislove"), c, PAGE)));
        on("GET", "/users/me/loves", true, c -> {
            String me = str(c.me, "_id");
            List<JsonObject> lovers = new ArrayList<>();
            for (Map.Entry<String, LinkedHashMap<String, String>> e : decisions.entrySet()) {
                if ("love".equals(e.getValue().get(me)) && !decisionsOf(me).containsKey(e.getKey())
                        && users.containsKey(e.getKey()) && !blocked(me, e.getKey())) {
                    JsonObject lover = publicUser(users.get(e.getKey()), c.me);
                    lover.addProperty("is_loving", true);
                    lovers.add(lover);
                }
            }
            return ok(page(lovers, c, PAGE));
        });
        on("GET", "/users/([^/]+)", true, c -> {
            JsonObject u = users.get(c.matcher.group(1));
            return u == null ? error("not found") : ok(publicUser(u, c.me));
        });

        on("GET", "/v2/user/([^/]+)/matched_combined", true, c -> {
            String me = str(c.me, "_id");
            List<JsonObject> list = new ArrayList<>();
            for (Match m : matches.values()) {
                if ((m.a.equals(me) || m.b.equals(me)) && users.containsKey(m.other(me))) {
                    list.add(matchUser(m, me));
                }
            }
            Collections.reverse(list);
            int limit = c.q("limit") == null ? PAGE : Integer.parseInt(c.q("limit"));
            return ok(page(list, c, limit));
        });
        on("GET", "/v2/(match|paid_match)/([^/]+)/messages", true, c -> {
            Match m = matches.get(c.matcher.group(2));
            String me = str(c.me, "_id");
            if (m == null || !(m.a.equals(me) || m.b.equals(me))) {
                return error("no such match");
            }
            m.lastRead.put(me, new Date());
            List<JsonObject> list = new ArrayList<>(messages.getOrDefault(m.id, Collections.emptyList()));
            Collections.reverse(list);
            Date read = m.lastRead.get(m.other(me));
            list.replaceAll(x -> {
                JsonObject o = x.deepCopy();
                o.addProperty("isRead", read != null && !read.before(parseIso(str(x, "createdAt"))));
                return o;
            });
            int limit = c.q("limit") == null ? PAGE : Integer.parseInt(c.q("limit"));
            return ok(page(list, c, limit));
        });
        on("POST", "/v2/message", true, c -> {
            Match m = matches.get(c.b("match_id"));
            String me = str(c.me, "_id");
            if (m == null || !(m.a.equals(me) || m.b.equals(me))) {
                return error("no such match");
            }
            return ok(storeMessage(m, me, c));
        });
        on("POST", "/v2/paid_message", true, c -> {
            String me = str(c.me, "_id");
            Match m = c.b("paid_match_id") == null ? null : matches.get(c.b("paid_match_id"));
            if (m == null) {
                String to = c.b("user_id");
                if (to == null || !users.containsKey(to) || blocked(me, to)) {
                    return error("no such user");
                }
                if (num(c.me, "is_vip", 0) <= 0) {
                    return error("not vip");
                }
                m = matchBetween(me, to, true);
                if (m == null) {
                    m = newMatch(me, to, true);
                }
            }
            return ok(storeMessage(m, me, c));
        });
        on("DELETE", "/users/me/matches/([^/]+)", true, c -> {
            Match m = matches.get(c.matcher.group(1));
            String me = str(c.me, "_id");
            if (m == null || !(m.a.equals(me) || m.b.equals(me))) {
                return error("no such match");
            }
            matches.remove(m.id);
            decisionsOf(me).put(m.other(me), "dislove");
            return ok(null);
        });
        on("POST", "/user/([^/]+)/block", true, c -> {
            String me = str(c.me, "_id"), other = c.matcher.group(1);
            JsonArray blocked = c.me.has("blocked") ? c.me.getAsJsonArray("blocked") : new JsonArray();
            blocked.add(other);
            c.me.add("blocked", blocked);
            matches.values().removeIf(m -> m.a.equals(me) && m.b.equals(other) || m.a.equals(other) && m.b.equals(me));
            return ok(null);
        });
        on("POST", "/(user|messages)/([^/]+)/report", true, c -> {
            JsonObject r = new JsonObject();
            r.addProperty("by", str(c.me, "_id"));
            r.addProperty(c.matcher.group(1), c.matcher.group(2));
            r.addProperty("reason", c.b("reason") != null ? c.b("reason") : c.q("reason"));
            reports.add(r);
            return ok(null);
        });
        on("GET", "/users/me/referral_link", true, c -> {
            JsonObject o = ok(null);
            o.addProperty("payload", baseUrl + "/r/" + str(c.me, "_id"));
            return o;
        });

        on("GET", "/users/me/check_invisibility", true, c -> ok(c.me));
        on("GET", "/v2/users/me/check_vip", true, c -> ok(c.me));
        on("POST", "/users/me/toggle_invisible", true, c -> {
            // A user who may not be invisible gets the account as stored.
            if (num(c.me, "can_be_invisible", 0) == 1) {
                c.me.addProperty("invisible", num(c.body, "toggle_to", 0) == 1 ? 1 : 0);
            }
            return ok(c.me);
        });
        // No receipt can be verified here, so none is registered: VIP and invisibility come from the stored account.
        on("POST", "/(v2/users/me/vip|users/me/invisible_subscribe|users/me/paid_matches_tokens)", true,
                c -> error("receipt not verified"));
        on("POST", "/pusher/auth", true, c -> {
            String channel = c.q("channel_name"), socket = c.q("socket_id");
            String me = str(c.me, "_id");
            String id = channel == null ? "" : channel.replace("private-user_", "");
            Match m = matches.get(id);
            if (!id.equals(me) && (m == null || !(m.a.equals(me) || m.b.equals(me)))) {
                Reply r = new Reply(error("forbidden"));
                r.code = 403;
                return r;
            }
            JsonObject o = new JsonObject();
            o.addProperty("auth", PUSHER_KEY + ":" + PusherStub.sign(socket + ":" + channel));
            return o;
        });
        on("POST", "/branch/url", false, c -> {
            String id = "l" + ids.incrementAndGet();
            branchLinks.put(id, c.body);
            JsonObject o = new JsonObject();
            o.addProperty("url", baseUrl + "/branch/l/" + id);
            return o;
        });
        on("GET", "/branch/l/([^/]+)", false, c -> {
            JsonObject data = branchLinks.get(c.matcher.group(1));
            Reply r = new Reply(data == null ? error("no such link") : data);
            r.code = data == null ? 404 : 200;
            return r;
        });
        on("GET", "/pictures/([^/]+)", false, c -> {
            byte[] data = pictures.get(c.matcher.group(1).replaceFirst("\\..*", ""));
            Reply r = new Reply("");
            r.body = data == null ? new byte[0] : data;
            r.code = data == null ? 404 : 200;
            r.type = java.net.URLConnection.guessContentTypeFromName(c.matcher.group(1)) != null
                    ? java.net.URLConnection.guessContentTypeFromName(c.matcher.group(1)) : "image/png";
            return r;
        });
    }

    private Object signIn(Call c, String key) {
        String id = c.b(key);
        if (id == null || id.isEmpty()) {
            return error("missing " + key);
        }
        JsonObject u = null;
        for (JsonObject x : users.values()) {
            if (id.equals(str(x, key))) {
                u = x;
            }
        }
        boolean isNew = u == null;
        String email = c.b("email");
        if (email != null && !email.isEmpty()) {
            for (JsonObject x : users.values()) {
                if (x != u && email.equalsIgnoreCase(str(x, "email"))) {
                    return error("is already taken");
                }
            }
        }
        if (isNew) {
            u = createUser(c.b("gender") == null ? "" : c.b("gender"));
            u.addProperty("mWith", "");
            u.addProperty("birthday", "");
            u.addProperty("displayName", "");
        } else {
            // A value sent empty keeps the stored one.
            c.body.entrySet().removeIf(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty());
        }
        merge(u, c.body);
        u.addProperty("active", true);
        JsonObject o = ok(u);
        o.addProperty("is_new", isNew);
        return o;
    }

    private Object decide(Call c, String target, String decision) {
        String me = str(c.me, "_id");
        if (target == null || !users.containsKey(target)) {
            return error("no such user");
        }
        LinkedHashMap<String, String> mine = decisionsOf(me);
        mine.remove(target);
        mine.put(target, decision);
        JsonObject other = users.get(target);
        Match m = null;
        if (decision.equals("love") && "love".equals(decisionsOf(target).get(me)) && !blocked(me, target)) {
            m = matchBetween(me, target, false);
            if (m == null) {
                m = newMatch(me, target, false);
                JsonObject event = new JsonObject();
                event.addProperty("match_id", m.id);
                event.addProperty("user_id", me);
                pusher.trigger("private-user_" + target, "client-match", GSON.toJson(event));
                event.addProperty("user_id", target);
                pusher.trigger("private-user_" + me, "client-match", GSON.toJson(event));
            }
        }
        return ok(decisionPayload(target, m, m == null ? "" : str(other, "displayName")));
    }

    /** DecisionResponse's payload for a decision on target that made match m (or none). */
    private JsonObject decisionPayload(String target, Match m, String text) {
        JsonObject p = new JsonObject();
        p.addProperty("to_user_id", target);
        JsonObject other = users.get(target);
        p.addProperty("ad_match", m != null && other.has("ad_id"));
        p.addProperty("profile_pic_url", other == null ? "" : str(other, "profile_pic_url"));
        p.addProperty("is_match", m != null);
        p.addProperty("match_id", m == null ? null : m.id);
        p.addProperty("matched_ago", 0);
        p.addProperty("matched_ago_unit", "minutes");
        p.addProperty("text", text);
        return p;
    }

    /**
     * A love on an ad card: a match with the ad's sender, an account kept for the ad (no sign-in, not in the feed) with
     * the name and picture the app sends; a new match starts with the ad's message from the sender.
     */
    private JsonObject adMatch(Call c, String ad) {
        JsonObject sender = null;
        for (JsonObject u : users.values()) {
            if (ad.equals(str(u, "ad_id"))) {
                sender = u;
            }
        }
        if (sender == null) {
            sender = createUser("");
            tokens.remove(str(sender, "access_token"));
            sender.addProperty("active", false);
            sender.addProperty("ad_id", ad);
        }
        sender.addProperty("displayName", str(c.body, "name"));
        sender.addProperty("profile_pic_url", str(c.body, "profile_pic_url"));
        String me = str(c.me, "_id"), from = str(sender, "_id");
        Match m = matchBetween(me, from, false);
        if (m == null) {
            m = newMatch(me, from, false);
            Call first = new Call();
            first.body = new JsonObject();
            first.body.addProperty("text", str(c.body, "message_text"));
            storeMessage(m, from, first);
        }
        return decisionPayload(from, m, str(c.body, "message_text"));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // HTTP plumbing

    void on(String method, String regex, Handler h) {
        on(method, regex, false, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = new Reply(error(String.valueOf(e)));
            reply.code = 500;
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Call c = new Call();
        c.method = ex.getRequestMethod();
        c.path = ex.getRequestURI().getPath();
        parseQuery(ex.getRequestURI().getRawQuery(), c.query);
        c.rawBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("form")) {
            parseQuery(c.rawBody, c.query);
            c.body = new JsonObject();
            c.query.forEach(c.body::addProperty);
        } else {
            try {
                JsonElement e = c.rawBody.isEmpty() ? null : new JsonParser().parse(c.rawBody);
                c.body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                c.body = new JsonObject();
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        c.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        log.add(c.method + " " + c.path + (c.rawBody.length() > 300 ? "" : " " + c.rawBody));
        for (Object[] r : routes) {
            Matcher matcher = ((Pattern) r[1]).matcher(c.path);
            if (!r[0].equals(c.method) || !matcher.matches()) {
                continue;
            }
            c.matcher = matcher;
            synchronized (this) {
                if ((Boolean) r[2]) {
                    c.me = c.token == null ? null : userByToken(c.token);
                    if (c.me == null) {
                        Reply unauthorized = new Reply(error("unauthorized"));
                        unauthorized.code = 401;
                        return unauthorized;
                    }
                }
                Object out = ((Handler) r[3]).handle(c);
                return out instanceof Reply ? (Reply) out : new Reply(out);
            }
        }
        Reply notFound = new Reply(error("no route " + c.method + " " + c.path));
        notFound.code = 404;
        return notFound;
    }

    static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
