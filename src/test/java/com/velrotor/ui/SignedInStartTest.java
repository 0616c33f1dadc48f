package com.velrotor.ui;

import static org.junit.Assert.assertTrue;

import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.MainVelroTorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start of a device that holds a sign-in: the app's process starts only after the test has stored it. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignedInStartTest extends AppTestBase {

    private CurrentUser user;

    @Override
    public void bindServices() {
        user = storeSignIn("Dana", "female");
        super.bindServices();
    }

    /**
     * The Application connects Pusher for the stored user; the splash refreshes the user and checks for updates, and
     * the main screen shows the feed; back in the foreground, the app refreshes the status, checks for updates and
     * refreshes the swipe limit.
     */
    @Test
    public void signedInUserReachesMainScreen() {
        // Android calls no onServiceDisconnected on an unbind; the device has a location fix.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        simulateLocationFix();
        waitFor(() -> server.log.contains("pusher private-user_" + user.getObjectId() + " subscribed"));
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        waitFor(() -> Shadows.shadowOf(splash.get()).peekNextStartedActivity() != null);
        splash.pause();
        ActivityController<MainVelroTorActivity> main = Robolectric.buildActivity(MainVelroTorActivity.class,
                Shadows.shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.stop().destroy();
        assertTrue(server.log.toString(), server.log.toString().contains("GET /users/me "));
        assertTrue(server.log.toString(), server.log.toString().contains("GET /v2/check_for_updates "));
        waitFor(() -> server.log.toString().contains("GET /users/me/feed"));

        main.pause().stop();
        server.log.clear();
        main.restart().resume();
        // The update check and, with the swipe screen shown to a user who is not VIP, the swipe-limit refresh.
        waitFor(() -> server.log.toString().contains("GET /users/me/check_invisibility")
                && server.log.toString().contains("GET /v2/users/me/check_vip")
                && server.log.stream().filter(l -> l.startsWith("GET /v2/check_for_updates")).count() == 2);
    }
}
