/*
 * Part of the backend stand-in StubServer: stands in for the third-party HTTP APIs the app calls (Spotify through
 * the backend, Giphy, Google Places and static maps, Instagram, the Facebook Graph, the video-ad server), over small
 * data lists read at start from the directory in system property stub.data.dir (songs, gifs, places, ads). The
 * images, GIFs and sounds these answers point at are made here on request, one solid colour or tone each.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static stubserver.StubServer.str;

/**
 * Registers handlers on the StubServer through routes(); they answer from the four data lists read
 * once in the constructor, from the server's users and chat messages, and from two per-instance
 * maps: Instagram codes and tokens, and ad request counts. Most generated URLs (thumbnails, icons,
 * previews, ad media) point back at the server's own /media routes, so those pictures and sounds
 * come from image() or tone(). Featured songs and trending GIFs are ordered by timesSent, which
 * scans every chat message on each request.
 */
class ThirdParties {

    private static final String[] PICTURE_SLOTS = {"profile_pic_url", "prof01", "prof02", "prof03", "prof04"};

    private final StubServer server;
    private final List<JsonObject> songs, gifs, places, ads;
    /** Instagram: authorization codes and access tokens, each to the server account it was given for. */
    private final Map<String, String> igCodes = new HashMap<>(), igTokens = new HashMap<>();
    /** Ad requests made so far by each ad unit, which picks the next ad in turn. */
    private final Map<String, Integer> adRequests = new HashMap<>();

    ThirdParties(StubServer server) {
        this.server = server;
        String dir = System.getProperty("stub.data.dir", "stubs/stubserver/data");
        songs = load(dir, "songs.json");
        gifs = load(dir, "gifs.json");
        places = load(dir, "places.json");
        ads = load(dir, "ads.json");
    }

    private static List<JsonObject> load(String dir, String name) {
        List<JsonObject> list = new ArrayList<>();
        try (Reader r = Files.newBufferedReader(Paths.get(dir, name), StandardCharsets.UTF_8)) {
            for (JsonElement e : new JsonParser().parse(r).getAsJsonArray()) {
                list.add(e.getAsJsonObject());
            }
        } catch (IOException e) {
            System.err.println("stub data " + name + " not read: " + e);
        }
        return list;
    }

    void routes() {
        media();
        spotify();
        giphy();
        places();
        instagram();
        graph();
        ads();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Generated media: /media/<rrggbb>/<w>x<h>.png|gif, /media/tone/<hz>/<seconds>.wav

    private void media() {
        server.on("GET", "/media/([0-9a-fA-F]{6})/(\\d{1,4})x(\\d{1,4})\\.(png|gif)", c -> image(
                Integer.parseInt(c.matcher.group(2)), Integer.parseInt(c.matcher.group(3)), c.matcher.group(1), c.matcher.group(4), false));
        server.on("GET", "/media/tone/(\\d{1,4})/(\\d{1,2})\\.wav", c -> tone(
                Integer.parseInt(c.matcher.group(1)), Integer.parseInt(c.matcher.group(2))));
    }

    String imageUrl(String color, int w, int h, String format) {
        return server.baseUrl + "/media/" + color + "/" + w + "x" + h + "." + format;
    }

    /** A solid-colour image (a red square in the middle when marked), at most 1000 pixels a side. */
    static StubServer.Reply image(int w, int h, String color, String format, boolean marked) throws IOException {
        w = Math.max(1, Math.min(w, 1000));
        h = Math.max(1, Math.min(h, 1000));
        int fill = Integer.parseInt(color, 16), red = 0xff0000, s = Math.max(4, Math.min(w, h) / 10);
        BufferedImage img;
        if (format.equals("gif")) {
            byte[] r = {(byte) (fill >> 16), (byte) 255}, g = {(byte) (fill >> 8), 0}, b = {(byte) fill, 0};
            img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, g, b));
        } else {
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean mark = marked && Math.abs(2 * x - w) < s && Math.abs(2 * y - h) < s;
                img.setRGB(x, y, mark ? red : fill);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return binary(out.toByteArray(), "image/" + format);
    }

    /** A WAV file (8 kHz, 8-bit mono) holding a sine tone of hz for the given seconds (at most 30). */
    static StubServer.Reply tone(int hz, int seconds) {
        int n = 8000 * Math.max(1, Math.min(seconds, 30));
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return binary(wav.array(), "audio/wav");
    }

    static StubServer.Reply binary(byte[] body, String type) {
        StubServer.Reply r = new StubServer.Reply("");
        r.body = body;
        r.type = type;
        return r;
    }

    static StubServer.Reply status(int code, Object json) {
        StubServer.Reply r = new StubServer.Reply(json);
        r.code = code;
        return r;
    }

    static StubServer.Reply html(String body) {
        StubServer.Reply r = new StubServer.Reply("<!DOCTYPE html><html><body>" + body + "</body></html>");
        r.type = "text/html; charset=utf-8";
        return r;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static int intOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Whether every word of the query is in one of the texts (no query: all match). */
    static boolean matches(String query, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        for (String word : (query == null ? "" : query).toLowerCase(Locale.ROOT).split("[\\s,+]+")) {
            if (!all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** How many chat messages so far carry this remote id (a song or GIF sent). */
    int timesSent(String remoteId) {
        int n = 0;
        for (List<JsonObject> list : server.messages.values()) {
            for (JsonObject msg : list) {
                if (str(msg, "metadata").contains("\"" + remoteId + "\"")) {
                    n++;
                }
            }
        }
        return n;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return all.subList(from, Math.max(from, Math.min(all.size(), from + Math.max(0, limit))));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Spotify through the backend. Featured: SpotifyFeaturedResponse {status, payload: [SpotifySong]}.
    // Search: SpotifyResponse {status, payload: {tracks: {items: [SpotifyItems], limit, offset, total}}}.

    private void spotify() {
        server.on("GET", "/v2/featured/spotify", true, c -> {
            List<JsonObject> featured = new ArrayList<>();
            for (JsonObject s : songs) {
                if (s.has("featured") && s.get("featured").getAsBoolean()) {
                    featured.add(s);
                }
            }
            featured.sort(Comparator.comparingInt(s -> -timesSent(str(s, "id"))));
            JsonArray payload = new JsonArray();
            for (JsonObject s : featured) {
                JsonObject metadata = new JsonObject();
                metadata.addProperty("song_name", str(s, "name"));
                metadata.addProperty("song_artist", str(s, "artist"));
                metadata.addProperty("remote_url", previewUrl(s));
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("url", imageUrl(str(s, "color"), 300, 300, "png"));
                JsonObject song = new JsonObject();
                song.addProperty("remote_id", str(s, "id"));
                song.add("metadata", metadata);
                song.add("thumbnail", thumbnail);
                payload.add(song);
            }
            return StubServer.ok(payload);
        });
        // The app sends full_url=<the encoded https://api.spotify.com/v1/search?type=track&query=..&offset=..&limit=..>;
        // the search's own parameters are those of that URL.
        server.on("GET", "/v1/third_parties/spotify/search", true, c -> {
            String url = c.q("full_url") == null ? "" : c.q("full_url");
            if (!url.startsWith("https://api.spotify.com/v1/search?")) {
                return StubServer.error("unsupported spotify call " + url);
            }
            Map<String, String> q = new HashMap<>();
            StubServer.parseQuery(url.substring(url.indexOf('?') + 1), q);
            // Spotify's Web API names the search text q; this stub also takes query and prefers
            // it. It treats the text as plain words to find in the name or artist, without the
            // field filters, such as artist:, that Spotify supports.
            String query = q.get("query") != null ? q.get("query") : q.get("q");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : songs) {
                // Only a type of exactly track finds anything here, whereas Spotify accepts a
                // comma-separated list of types.
                if ("track".equals(q.get("type")) && matches(query, str(s, "name"), str(s, "artist"))) {
                    found.add(s);
                }
            }
            // No upper bound is set on limit, unlike Spotify, which accepts at most 50.
            int offset = intOr(q.get("offset"), 0), limit = intOr(q.get("limit"), 20);
            JsonArray items = new JsonArray();
            for (JsonObject s : page(found, offset, limit)) {
                JsonObject artist = new JsonObject();
                artist.addProperty("name", str(s, "artist"));
                JsonArray artists = new JsonArray();
                artists.add(artist);
                JsonArray images = new JsonArray();
                for (int size : new int[]{640, 300, 64}) {
                    JsonObject image = new JsonObject();
                    image.addProperty("url", imageUrl(str(s, "color"), size, size, "png"));
                    image.addProperty("width", size);
                    image.addProperty("height", size);
                    images.add(image);
                }
                JsonObject album = new JsonObject();
                album.add("images", images);
                JsonObject item = new JsonObject();
                item.addProperty("id", str(s, "id"));
                item.addProperty("name", str(s, "name"));
                item.addProperty("type", "track");
                item.addProperty("preview_url", previewUrl(s));
                item.add("artists", artists);
                item.add("album", album);
                items.add(item);
            }
            JsonObject tracks = new JsonObject();
            tracks.add("items", items);
            tracks.addProperty("limit", limit);
            tracks.addProperty("offset", offset);
            tracks.addProperty("total", found.size());
            JsonObject payload = new JsonObject();
            payload.add("tracks", tracks);
            return StubServer.ok(payload);
        });
    }

    private String previewUrl(JsonObject song) {
        return server.baseUrl + "/media/tone/" + str(song, "hz") + "/5.wav";
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Giphy (stub.giphy.url, by default <server>/giphy): GiphyGetResponse {data: [GiphyModel {id, images:
    // {fixed_height: {url}, original: {url}}}], pagination, meta}. Trending puts the GIFs sent most in chats first.

    private void giphy() {
        server.on("GET", "/giphy/v1/gifs/(trending|search)", c -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : gifs) {
                // No api_key is checked, although Giphy requires one. A search with no q matches
                // every GIF here, because matches() treats a missing query as matching all texts.
                if (c.matcher.group(1).equals("trending") || matches(c.q("q"), str(g, "title"), str(g, "tags"))) {
                    found.add(g);
                }
            }
            if (c.matcher.group(1).equals("trending")) {
                found.sort(Comparator.comparingInt(g -> -timesSent(str(g, "id"))));
            }
            int offset = intOr(c.q("offset"), 0), limit = intOr(c.q("limit"), 25);
            JsonArray data = new JsonArray();
            for (JsonObject g : page(found, offset, limit)) {
                int w = g.get("width").getAsInt(), h = g.get("height").getAsInt();
                JsonObject images = new JsonObject();
                images.add("fixed_height", gifImage(str(g, "color"), w * 200 / h, 200));
                images.add("original", gifImage(str(g, "color"), w, h));
                JsonObject o = new JsonObject();
                o.addProperty("type", "gif");
                o.addProperty("id", str(g, "id"));
                o.addProperty("title", str(g, "title"));
                o.add("images", images);
                data.add(o);
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("total_count", found.size());
            pagination.addProperty("count", data.size());
            pagination.addProperty("offset", offset);
            JsonObject meta = new JsonObject();
            meta.addProperty("status", 200);
            meta.addProperty("msg", "OK");
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.add("pagination", pagination);
            o.add("meta", meta);
            return o;
        });
    }

    private JsonObject gifImage(String color, int w, int h) {
        JsonObject o = new JsonObject();
        o.addProperty("url", imageUrl(color, w, h, "gif"));
        o.addProperty("width", String.valueOf(w));
        o.addProperty("height", String.valueOf(h));
        return o;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Google Places (stub.places.url, by default <server>/maps/api/place): NearbyPlacesResponse {status, results:
    // [NearbyPlace {id, place_id, name, vicinity | formatted_address, rating, icon, types, geometry: {location:
    // {lat, lng}}, photos: [{photo_reference, width, height}]}]}, nearest first. Photos and static maps are images.

    private void places() {
        server.on("GET", "/maps/api/place/(nearbysearch|textsearch)/json", c -> {
            boolean nearby = c.matcher.group(1).equals("nearbysearch");
            String[] at = (c.q("location") == null ? "" : c.q("location")).split(",");
            // Text search is refused here without a location, though Google's Text Search needs
            // only a query. No key is checked on any of these routes, although Google requires
            // one.
            if (at.length != 2 || nearby && c.q("radius") == null) {
                JsonObject o = new JsonObject();
                o.addProperty("status", "INVALID_REQUEST");
                o.add("results", new JsonArray());
                return o;
            }
            JsonObject here = new JsonObject();
            here.addProperty("lat", Double.parseDouble(at[0]));
            here.addProperty("lng", Double.parseDouble(at[1]));
            double radiusKm = intOr(c.q("radius"), 50000) / 1000.0;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : places) {
                if (nearby ? StubServer.km(here, p) <= radiusKm
                        : matches(c.q("query"), str(p, "name"), str(p, "address"), str(p, "types"))) {
                    found.add(p);
                }
            }
            // Results always come nearest first and are cut at 20 with no next_page_token.
            // Google's Nearby Search ranks by prominence unless rankby=distance is sent, and pages
            // on with next_page_token.
            found.sort(Comparator.comparingDouble(p -> StubServer.km(here, p)));
            JsonArray results = new JsonArray();
            for (JsonObject p : page(found, 0, 20)) {
                JsonObject location = new JsonObject();
                location.add("lat", p.get("lat"));
                location.add("lng", p.get("lng"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_reference", str(p, "id"));
                photo.addProperty("width", 400);
                photo.addProperty("height", 300);
                JsonArray photos = new JsonArray();
                photos.add(photo);
                JsonObject o = new JsonObject();
                o.addProperty("id", str(p, "id"));
                o.addProperty("place_id", str(p, "id"));
                o.addProperty("name", str(p, "name"));
                o.addProperty(nearby ? "vicinity" : "formatted_address", str(p, "address"));
                o.add("rating", p.get("rating"));
                o.addProperty("icon", imageUrl(str(p, "color"), 71, 71, "png"));
                o.add("types", p.get("types"));
                o.add("geometry", geometry);
                o.add("photos", photos);
                results.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            o.add("results", results);
            return o;
        });
        server.on("GET", "/maps/api/place/photo", c -> {
            for (JsonObject p : places) {
                if (str(p, "id").equals(c.q("photoreference"))) {
                    // The image is sent directly at exactly maxwidth by maxheight. Google's photo
                    // service answers with a redirect and treats the two values only as upper
                    // bounds that keep the photo's aspect ratio.
                    return image(intOr(c.q("maxwidth"), 400), intOr(c.q("maxheight"), 300), str(p, "color"), "png", false);
                }
            }
            return status(400, StubServer.error("INVALID_REQUEST"));
        });
        // StaticMap and NetworkConstants.getGoogleStaticMap: size=<w>x<h>, a marker drawn in the middle.
        server.on("GET", "/maps/api/staticmap", c -> {
            String[] size = (c.q("size") == null ? "" : c.q("size")).split("x");
            if (size.length != 2) {
                return status(400, StubServer.error("size missing"));
            }
            return image(Math.min(intOr(size[0], 0), 640), Math.min(intOr(size[1], 0), 640), "dfe8d0", "png",
                    c.q("markers") != null);
        });
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Instagram (stub.instagram.url, by default <server>/instagram). The authorize page lists the server's accounts;
    // choosing one (username=<account id>) leads to redirect_uri?code=..; the code is exchanged for a token at
    // oauth/access_token ({access_token, user: {id, username, full_name, profile_picture}}). Recent media:
    // InstagramMediaResponse {pagination: {next_url}, data: [InstagramPostData {id, type, images: {thumbnail,
    // low_resolution, standard_resolution: {url}}}]}, the account's pictures on the server.

    private void instagram() {
        server.on("GET", "/instagram/oauth/authorize", c -> {
            String redirect = c.q("redirect_uri");
            if (redirect == null || c.q("client_id") == null || !"code".equals(c.q("response_type"))) {
                return status(400, igError("Invalid request"));
            }
            JsonObject account = c.q("username") == null ? null : server.user(c.q("username"));
            if (account != null) {
                String code = UUID.randomUUID().toString().replace("-", "");
                igCodes.put(code, str(account, "_id") + " " + redirect);
                String to = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
                return html("<meta http-equiv=\"refresh\" content=\"0; url=" + to + "\"><a id=\"callback\" href=\""
                        + to + "\">Continue</a>");
            }
            StringBuilder page = new StringBuilder("<h3>Log in to connect your photos</h3>");
            for (JsonObject u : server.users.values()) {
                if (u.get("active").getAsBoolean()) {
                    String name = str(u, "displayName").isEmpty() ? str(u, "_id") : str(u, "displayName");
                    page.append("<p><a href=\"authorize?client_id=").append(enc(c.q("client_id")))
                            .append("&redirect_uri=").append(enc(redirect)).append("&response_type=code&username=")
                            .append(enc(str(u, "_id"))).append("\">").append(name).append("</a></p>");
                }
            }
            return html(page.toString());
        });
        server.on("POST", "/instagram/oauth/access_token", c -> {
            String grant = c.q("code") == null ? null : igCodes.remove(c.q("code"));
            // The code is checked only against redirect_uri and grant_type; the client_id and
            // client_secret that Instagram's token exchange requires are ignored.
            if (grant == null || !grant.endsWith(" " + c.q("redirect_uri")) || !"authorization_code".equals(c.q("grant_type"))) {
                return status(400, igError("No matching code found."));
            }
            JsonObject u = server.user(grant.substring(0, grant.indexOf(' ')));
            if (u == null) {
                return status(400, igError("No matching code found."));
            }
            String token = str(u, "_id") + "." + UUID.randomUUID().toString().replace("-", "");
            igTokens.put(token, str(u, "_id"));
            JsonObject user = new JsonObject();
            user.addProperty("id", str(u, "_id"));
            user.addProperty("username", str(u, "_id"));
            user.addProperty("full_name", str(u, "displayName"));
            user.addProperty("profile_picture", str(u, "profile_pic_url"));
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.add("user", user);
            return o;
        });
        server.on("GET", "/instagram/v1/users/self/media/recent", c -> {
            String id = c.q("access_token") == null ? null : igTokens.get(c.q("access_token"));
            JsonObject u = id == null ? null : server.user(id);
            if (u == null) {
                JsonObject meta = igError("The access_token provided is invalid.");
                JsonObject o = new JsonObject();
                o.add("meta", meta);
                return status(400, o);
            }
            List<String[]> media = new ArrayList<>();
            for (String slot : PICTURE_SLOTS) {
                if (!str(u, slot).isEmpty()) {
                    media.add(new String[]{id + "_" + slot, str(u, slot)});
                }
            }
            int from = 0;
            for (int i = 0; i < media.size(); i++) {
                if (media.get(i)[0].equals(c.q("max_id"))) {
                    from = i + 1;
                }
            }
            int count = intOr(c.q("count"), 20);
            List<String[]> shown = page(media, from, count);
            JsonArray data = new JsonArray();
            for (String[] m : shown) {
                JsonObject images = new JsonObject();
                for (String size : new String[]{"thumbnail", "low_resolution", "standard_resolution"}) {
                    JsonObject image = new JsonObject();
                    image.addProperty("url", m[1]);
                    images.add(size, image);
                }
                JsonObject post = new JsonObject();
                post.addProperty("id", m[0]);
                post.addProperty("type", "image");
                post.add("images", images);
                data.add(post);
            }
            JsonObject pagination = new JsonObject();
            if (from + shown.size() < media.size()) {
                String next = shown.get(shown.size() - 1)[0];
                pagination.addProperty("next_max_id", next);
                pagination.addProperty("next_url", server.baseUrl + "/instagram/v1/users/self/media/recent?access_token="
                        + enc(c.q("access_token")) + "&count=" + count + "&max_id=" + enc(next));
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("code", 200);
            JsonObject o = new JsonObject();
            o.add("pagination", pagination);
            o.add("data", data);
            o.add("meta", meta);
            return o;
        });
    }

    private static JsonObject igError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_type", "OAuthException");
        o.addProperty("code", 400);
        o.addProperty("error_message", message);
        return o;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Facebook Graph (stub.graph.url, by default <server>/graph). The token is fb.<id>.<name in URL-safe Base64>
    // (stubs/com/facebook/FacebookActivity). me: {id, name, first_name, last_name, picture: {data: {url}}} and,
    // when a server account has that fb_id, its birthday, email and gender. <id>/albums: a "Profile Pictures" album
    // (FBAlbum {id, name, count, cover_photo: {id}}); <album>/photos: {data: [{id, images: [{source}]}]};
    // <photo or user>/picture?redirect=false: {data: {url}}. The pictures are the account's on the server, or, when
    // the server knows no account or no picture for it, one picture made from the id.

    private void graph() {
        server.on("GET", "/graph/(me|[^/]+)(/albums|/photos|/picture)?", c -> {
            // The token is parsed here for the user's id and name, whereas real Graph access
            // tokens are opaque and the user is resolved on Facebook's side.
            String[] token = (c.q("access_token") == null ? "" : c.q("access_token")).split("\\.");
            if (token.length != 3 || !token[0].equals("fb")) {
                return status(400, graphError("Invalid OAuth access token.", 190));
            }
            String fbId = token[1];
            String name = new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8).trim();
            JsonObject account = null;
            for (JsonObject u : server.users.values()) {
                if (fbId.equals(str(u, "fb_id"))) {
                    account = u;
                }
            }
            List<String> pictures = new ArrayList<>();
            for (String slot : PICTURE_SLOTS) {
                if (account != null && !str(account, slot).isEmpty()) {
                    pictures.add(str(account, slot));
                }
            }
            if (pictures.isEmpty()) {
                pictures.add(imageUrl(String.format("%06x", fbId.hashCode() & 0x7f7f7f), 500, 500, "png"));
            }
            String node = c.matcher.group(1).equals("me") ? fbId : c.matcher.group(1), edge = c.matcher.group(2);
            String albumId = fbId + "_profile", photo = fbId + "_photo_";
            if (edge == null && node.equals(fbId)) {
                JsonObject me = new JsonObject();
                me.addProperty("id", fbId);
                me.addProperty("name", name);
                int space = name.indexOf(' ');
                me.addProperty("first_name", space < 0 ? name : name.substring(0, space));
                me.addProperty("last_name", space < 0 ? "" : name.substring(space + 1));
                for (String field : new String[]{"birthday", "email", "gender"}) {
                    if (account != null && !str(account, field).isEmpty()) {
                        me.addProperty(field, str(account, field));
                    }
                }
                java.util.regex.Matcher width = java.util.regex.Pattern.compile("picture\\.width\\((\\d+)\\)")
                        .matcher(c.q("fields") == null ? "" : c.q("fields"));
                me.add("picture", pictureData(pictures.get(0), width.find() ? intOr(width.group(1), 50) : 50));
                return fields(me, c.q("fields"));
            }
            if ("/albums".equals(edge) && node.equals(fbId)) {
                JsonObject album = new JsonObject();
                album.addProperty("id", albumId);
                album.addProperty("name", "Profile Pictures");
                album.addProperty("count", pictures.size());
                if (!pictures.isEmpty()) {
                    JsonObject cover = new JsonObject();
                    cover.addProperty("id", photo + 0);
                    album.add("cover_photo", cover);
                }
                return list(fields(album, c.q("fields")));
            }
            if ("/photos".equals(edge) && node.equals(albumId)) {
                JsonArray data = new JsonArray();
                for (int i = 0; i < Math.min(pictures.size(), intOr(c.q("limit"), 25)); i++) {
                    JsonObject image = new JsonObject();
                    image.addProperty("source", pictures.get(i));
                    JsonArray images = new JsonArray();
                    images.add(image);
                    JsonObject p = new JsonObject();
                    p.addProperty("id", photo + i);
                    p.add("images", images);
                    data.add(fields(p, c.q("fields")));
                }
                JsonObject o = new JsonObject();
                o.add("data", data);
                return o;
            }
            // A picture request without redirect=false gets a 400 here, whereas the Graph API
            // answers it by redirecting to the image.
            if ("/picture".equals(edge) && "false".equals(c.q("redirect"))) {
                int i = node.equals(fbId) ? 0 : node.startsWith(photo) ? intOr(node.substring(photo.length()), -1) : -1;
                if (i >= 0 && i < pictures.size()) {
                    // Size 0 leaves width and height out of this answer, though the Graph API's
                    // picture data carries both.
                    return pictureData(pictures.get(i), 0);
                }
            }
            return status(400, graphError("Unsupported get request: " + c.path, 100));
        });
    }

    private static JsonObject pictureData(String url, int size) {
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        if (size > 0) {
            data.addProperty("width", size);
            data.addProperty("height", size);
        }
        data.addProperty("is_silhouette", false);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Only the id and the fields asked for ("a, b.width(5), c": a, b, c); the name when none are named. */
    private static JsonObject fields(JsonObject all, String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            fields = "name";
        }
        JsonObject o = new JsonObject();
        o.add("id", all.get("id"));
        for (String f : fields.split(",")) {
            String name = f.trim().split("[.({]")[0];
            if (all.has(name)) {
                o.add(name, all.get(name));
            }
        }
        return o;
    }

    private static JsonObject list(JsonObject item) {
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject graphError(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return o;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // The ad server of com.torviren.ad (stub.ads.url, by default <server>/ads), the shape ParseUtils reads:
    // {result, mediaFiles, clickThrough, delay, interactive, interactiveElements, backgroundPortrait,
    // backgroundLandscape, tracking: {impression, start, firstQuartile, midPoint, thirdQuartile, complete,
    // clickTracking}}. Each ad unit gets the ads of the list in turn; the media is a tone (the video's sound).
    // Tracking pings land in the server log.

    private void ads() {
        server.on("GET", "/ads/getAd", c -> {
            if (ads.isEmpty() || c.q("aid") == null || c.q("uid") == null) {
                JsonObject o = new JsonObject();
                o.addProperty("result", "FAIL");
                return o;
            }
            String unit = c.q("aid") + "/" + c.q("uid");
            int n = adRequests.merge(unit, 1, Integer::sum);
            JsonObject ad = ads.get((n - 1) % ads.size());
            String id = str(ad, "id"), color = str(ad, "color");
            String ping = server.baseUrl + "/ads/track/%s?ad=" + id + "&uid=" + enc(c.q("uid"))
                    + "&idfa={idfa}&te={te}&dpi={dpi}";
            String landing = server.baseUrl + "/ads/landing/" + id;
            JsonObject o = new JsonObject();
            o.addProperty("result", "OK");
            o.add("mediaFiles", strings(server.baseUrl + "/media/tone/330/" + str(ad, "seconds") + ".wav"));
            o.add("clickThrough", strings(landing));
            o.add("delay", ad.get("delay"));
            o.addProperty("interactive", false);
            JsonObject element = new JsonObject();
            element.addProperty("type", "url");
            element.addProperty("actionUrl", landing);
            element.addProperty("iconUrl", imageUrl(color, 96, 96, "png"));
            element.addProperty("text", str(ad, "action"));
            element.add("tracking", strings(String.format(ping, "actionClick")));
            JsonArray elements = new JsonArray();
            elements.add(element);
            o.add("interactiveElements", elements);
            JsonObject portrait = new JsonObject(), landscape = new JsonObject();
            portrait.addProperty("src", imageUrl(color, 360, 640, "png"));
            landscape.addProperty("src", imageUrl(color, 640, 360, "png"));
            o.add("backgroundPortrait", portrait);
            o.add("backgroundLandscape", landscape);
            JsonObject tracking = new JsonObject();
            for (String event : new String[]{"impression", "start", "firstQuartile", "midPoint", "thirdQuartile",
                    "complete", "clickTracking"}) {
                tracking.add(event, strings(String.format(ping, event)));
            }
            o.add("tracking", tracking);
            return o;
        });
        server.on("GET", "/ads/track/(\\w+)", c -> {
            server.log.add("ad tracking " + c.matcher.group(1) + " ad=" + c.q("ad") + " uid=" + c.q("uid") + " idfa="
                    + c.q("idfa") + " te=" + c.q("te") + " dpi=" + c.q("dpi"));
            return image(1, 1, "ffffff", "gif", false);
        });
        server.on("GET", "/ads/landing/(\\w+)", c -> {
            for (JsonObject ad : ads) {
                if (str(ad, "id").equals(c.matcher.group(1))) {
                    return html("<h1>" + str(ad, "title") + "</h1><p>" + str(ad, "action") + "</p>");
                }
            }
            return status(404, StubServer.error("no such ad"));
        });
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
