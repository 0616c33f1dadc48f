package com.evroren.lib.constants;

import java.util.Locale;

/**
 * Server addresses. Each one is a setting (a system property) that points at this machine by
 * default; the others derive from BASE_URL.
 */
public class NetworkConstants {

    /**
     * The app server root, without a trailing slash: every path starts with "/".
     */
    public static String BASE_URL = System.getProperty("stub.base.url", "http://127.0.0.1:8080");

    public static String PUSHER_API_KEY = System.getProperty("stub.pusher.key", "stub-pusher-key");
    public static String PUSHER_AUTH_ENDPOINT = BASE_URL + "/pusher/auth";
    public static String PUSHER_HOST = System.getProperty("stub.pusher.host", "127.0.0.1");
    public static int PUSHER_WS_PORT = Integer.getInteger("stub.pusher.port", 8081);

    private static String GOOGLE_STATIC_MAP_URL = BASE_URL + "/maps/api/staticmap";

    /**
     * A square static map of the given size in pixels, centred on and marking the point.
     */
    public static String getGoogleStaticMap(double lat, double lng, int size, String apiKey) {
        return String.format(Locale.US, "%s?center=%f,%f&zoom=15&size=%dx%d&markers=%f,%f&key=%s",
                GOOGLE_STATIC_MAP_URL, lat, lng, size, size, lat, lng, apiKey);
    }
}
