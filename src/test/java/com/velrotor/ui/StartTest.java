package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the splash leads a signed-out user to the intro, a signed-in one to the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void signedOutUserReachesIntro() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(next(splash) instanceof IntroActivity);
    }

    @Test
    public void signedInUserReachesMainScreen() {
        signIn("Dana", "female");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity main = next(splash);
        assertTrue(main instanceof MainVelroTorActivity);
        assertTrue(server.log.toString(), server.log.toString().contains("GET /users/me "));
    }
}
