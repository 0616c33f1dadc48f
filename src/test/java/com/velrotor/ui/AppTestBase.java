package com.velrotor.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.internal.util.XmlUtils;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorentzos.flingswipe.FlingCardListener;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part for the app's tests: the backend stand-in runs in-process on free ports (the settings point the app
 * at it), Android binds the app's RoboSpice service, and the main looper runs while answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server != null) {
            return;
        }
        server = StubServer.start(Integer.getInteger("stub.port", 0), Integer.getInteger("stub.pusher.port", 0));
        String base = server.getBaseUrl();
        System.setProperty("stub.base.url", base);
        System.setProperty("stub.pusher.port", String.valueOf(server.getPusherPort()));
        String[][] paths = {{"graph", "/graph"}, {"staticmap", "/maps/api/staticmap"}, {"instagram", "/instagram"},
                {"giphy", "/giphy"}, {"places", "/maps/api/place"}, {"ads", "/ads"}};
        for (String[] p : paths) {
            System.setProperty("stub." + p[0] + ".url", base + p[1]);
        }
    }

    @Before
    public void bindServices() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends Service> spice = Jackson2SpringAndroidSpiceService.class;
        Service service = Robolectric.setupService(spice);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, spice),
                service.onBind(new Intent(app, spice)));
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper until no request has reached the server for a while. */
    protected static void settle() {
        int[] seen = {-1, 0};
        waitFor(() -> {
            seen[1] = server.log.size() == seen[0] ? seen[1] + 1 : 0;
            seen[0] = server.log.size();
            return seen[1] >= 10;
        });
    }

    /** An account on the server, signed in on this device as the app stores a sign-in. */
    protected static CurrentUser signIn(String name, String gender) {
        CurrentUser user = account(name, gender);
        SettingManager.getInstance().setAccesToken(user.getAccess_token());
        SettingManager.getInstance().setCurrentUser(user);
        return user;
    }

    /**
     * An account on the server whose sign-in the device holds before the app's process starts (with
     * {@code @LazyApplication(ON)}, before the first getApplication()): SettingManager's preferences file in the
     * app's data directory, as the app leaves it.
     */
    protected static CurrentUser storeSignIn(String name, String gender) {
        CurrentUser user = account(name, gender);
        Map<String, String> prefs = new HashMap<>();
        prefs.put("access_token_key", user.getAccess_token());
        prefs.put("curent_user", AppGson.getInstance().getGson().toJson(user));
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.latinocrush.ui-dataDir").resolve("shared_prefs");
        try {
            Files.createDirectories(dir);
            try (OutputStream out = Files.newOutputStream(dir.resolve("VelroTorPrefs.xml"))) {
                XmlUtils.writeMapXml(prefs, out);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return user;
    }

    /** The device's location fix (New York). */
    protected static void simulateLocationFix() {
        simulateLocationFix(40.7128, -74.006);
    }

    /** The device's location fix, taken now. */
    protected static void simulateLocationFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static CurrentUser account(String name, String gender) {
        JsonObject u = server.createUser(gender);
        u.addProperty("displayName", name);
        u.addProperty("howJew", "Jewish");
        return AppGson.getInstance().getGson().fromJson(u, CurrentUser.class);
    }

    /** Runs the main looper (and its clock) until the condition holds, while other threads do their work. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out; server log: " + server.log);
    }

    /** A request to the server as the user with this token, as that user's other device would send it. */
    protected static JsonObject http(String method, String path, String token, String body) {
        try {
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
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String token(JsonObject user) {
        return user.get("access_token").getAsString();
    }

    /** Flings the top card as a user's swipe does, and waits until it has left. */
    protected static void swipe(SwipeFlingAdapterView cards, boolean right) {
        waitFor(() -> cards.getTopCardListener() != null);
        FlingCardListener top = cards.getTopCardListener();
        if (right) {
            top.selectRight();
        } else {
            top.selectLeft();
        }
        waitFor(() -> cards.getTopCardListener() != top);
    }

    /** Waits for the activity to start another one, then starts that one as Android would. */
    protected static Activity next(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(c, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
