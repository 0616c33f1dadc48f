/* Stand-in for the Branch SDK's Branch: links are made and read on the stub server, at
 * System.getProperty("stub.base.url", "http://127.0.0.1:8080") + "/branch". A session hands its listener, on the main
 * thread, the data of the link that opened the app (a link_click_id parameter, or a link on that server), else
 * referring params without a clicked link. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private static Branch instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    static String baseUrl() {
        return System.getProperty("stub.base.url", "http://127.0.0.1:8080") + "/branch";
    }

    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        String id = data == null ? null : data.getQueryParameter("link_click_id");
        if (id == null && data != null && data.toString().startsWith(baseUrl() + "/l/")) {
            id = data.getLastPathSegment();
        }
        if (id == null) {
            JSONObject none = new JSONObject();
            try {
                none.put("+clicked_branch_link", false);
            } catch (JSONException ignored) {
                // a constant key and value
            }
            main.post(() -> listener.onInitFinished(none, null));
            return true;
        }
        final String link = baseUrl() + "/l/" + id;
        new Thread(() -> {
            try {
                JSONObject params = new JSONObject(request("GET", link, null));
                params.put("+clicked_branch_link", true);
                params.put("~referring_link", link);
                main.post(() -> listener.onInitFinished(params, null));
            } catch (Exception e) {
                main.post(() -> listener.onInitFinished(new JSONObject(), new BranchError(String.valueOf(e))));
            }
        }).start();
        return true;
    }

    /** The app sets no identity, so there is none to clear. */
    public void logout() {
    }

    /** Stores the link data on the link server and hands the new link to the listener on the main thread. */
    public void createLink(final JSONObject linkData, final BranchLinkCreateListener listener) {
        new Thread(() -> {
            try {
                String url = new JSONObject(request("POST", baseUrl() + "/url", linkData.toString())).getString("url");
                main.post(() -> listener.onLinkCreate(url, null));
            } catch (Exception e) {
                main.post(() -> listener.onLinkCreate(null, new BranchError(String.valueOf(e))));
            }
        }).start();
    }

    private static String request(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new java.io.IOException("HTTP " + c.getResponseCode() + " for " + url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
