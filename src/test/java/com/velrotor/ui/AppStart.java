package com.velrotor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README start command (not a test: surefire's name patterns leave it out). It plays the host's part only: the
 * stub server on this machine (-Dstub.port, -Dstub.pusher.port), the device (with -Dstart.user=Name an account made
 * on the server and its sign-in stored as the app stores one, before the app's process starts; with
 * -Dstart.others=Ben,Sam more accounts the user may meet; a location fix), and
 * Android: the Application from the manifest, then the manifest's launcher activity, then each activity the app asks
 * for. It prints each activity and saves a PNG of each screen under target/start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart extends AppTestBase {

    private int screens;

    /** The device's stored sign-in comes before the app's process, which the first getApplication() starts. */
    @Override
    public void bindServices() {
        String user = System.getProperty("start.user", ""), gender = System.getProperty("start.gender", "female");
        if (!user.isEmpty()) {
            storeSignIn(user, gender);
            System.out.println("account " + user + " made on the stub server, its sign-in stored on the device");
        }
        for (String other : System.getProperty("start.others", "").split(",")) {
            if (!other.isEmpty()) {
                server.createUser(gender.equals("female") ? "male" : "female")
                        .addProperty("displayName", other);
                System.out.println("account " + other + " made on the stub server, to be met in the feed");
            }
        }
        super.bindServices();
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        // Android calls no onServiceDisconnected on an unbind.
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The user allows location (the main screen asks for coarse as well), and the device has a fix.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        simulateLocationFix();

        ActivityController<? extends Activity> shown = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        while (shown != null) {
            final Intent[] next = new Intent[1];
            Activity activity = shown.get();
            save(activity);
            for (int i = 0; i < 300 && next[0] == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            save(activity);
            shown = next[0] == null ? null : show(next[0], shown);
        }
        System.out.println("server log: " + server.log);
    }

    /** Starts the activity the intent names as Android would; the one before is paused, stopped, and destroyed if it finished. */
    private static ActivityController<? extends Activity> show(Intent intent, ActivityController<? extends Activity> from) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("intent outside the app: " + intent);
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        if (from != null) {
            from.pause();
        }
        System.out.println("activity " + c.getName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
        if (from != null) {
            from.stop();
            if (from.get().isFinishing()) {
                from.destroy();
            }
        }
        return next;
    }

    /** Draws the activity's window into target/start/NN-Activity.png. */
    private void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }
}
