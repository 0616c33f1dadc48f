/*
 * Exercises the BFIO interstitial, the pre-roll and the UnityBFIO bridge end to end against the
 * test base's server, whose log records ad fetches and tracking pings. The test requests an ad,
 * then drives the started BFIOActivity or a VideoViewIO by calling the shadow player's prepared,
 * completion and error listeners by hand. Pings and callbacks come from other threads, so waitFor
 * polls for them. Listener callbacks are appended to events in order, so each test can check the
 * exact sequence. Unity messages are read from the log tag Unity, and a Before step clears the
 * bridge's static session between tests.
 */
package com.torviren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.unitysdk.UnityBFIO;
import com.unity3d.player.UnityPlayerActivity;
import com.velrotor.ui.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The BFIO ad module against the ad-server stand-in: interstitial, pre-roll, and the bridge a Unity game calls. */
public class BFIOTest extends AppTestBase {

    /**
     * Filled by both the interstitial and the pre-roll listeners; JUnit makes a new instance per
     * test, so it starts empty.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by onReceiveInterstitial; tests wait for it to be non-null before showing the ad.
     */
    private BFIOInterstitalAd received;

    private final BFIOInterstitial.InterstitialListener listener = new BFIOInterstitial.InterstitialListener() {
        public void onReceiveInterstitial(BFIOInterstitalAd ad) { received = ad; }
        public void onInterstitialFailed(BFIOErrorCode errorCode) { events.add("failed " + errorCode); }
        public void onInterstitialStarted() { events.add("started"); }
        public void onInterstitialCompleted() { events.add("completed"); }
        public void onInterstitialDismissed() { events.add("dismissed"); }
        public void onInterstitialClicked() { events.add("clicked"); }
    };

    private static boolean pinged(String event, String unit) {
        synchronized (server.log) {
            // The log is locked because server threads append while the test reads. A line counts
            // when it starts with ad tracking, the event and a space, and contains " uid=unit "
            // with a space on both sides, so unit1 does not match unit10.
            return server.log.stream().anyMatch(l -> l.startsWith("ad tracking " + event + " ") && l.contains(" uid=" + unit + " "));
        }
    }

    private static VideoView video(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        // Depth-first search; the loop condition ends at once for a view that is not a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView found = video(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the BFIOActivity the host asked for and plays its video to the end, as the media player reports it. */
    private static Activity play(Activity host, String unit) {
        Intent shown = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(BFIOActivity.class.getName(), shown.getComponent().getClassName());
        Activity ad = Robolectric.buildActivity(BFIOActivity.class, shown).setup().get();
        ShadowVideoView player = Shadows.shadowOf(video(ad.getWindow().getDecorView()));
        // The player must have been given the server's media, whose path contains /media/tone/.
        assertTrue(player.getVideoURIString().contains("/media/tone/"));
        // The listener is called by hand with no player; impression and start pings are expected
        // to follow.
        player.getOnPreparedListener().onPrepared(null);
        waitFor(() -> pinged("impression", unit) && pinged("start", unit));
        // Completion must send the complete ping and finish the ad activity.
        player.getOnCompletionListener().onCompletion(null);
        waitFor(() -> pinged("complete", unit));
        assertTrue(ad.isFinishing());
        return ad;
    }

    @Test
    public void interstitialIsFetchedShownAndTracked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BFIOInterstitial interstitial = new BFIOInterstitial(host, listener);
        interstitial.requestInterstitial("app1", "unit1");
        waitFor(() -> received != null);
        // Checked after the ad has arrived, so the fetch is already in the log.
        assertTrue(server.log.toString().contains("GET /ads/getAd "));
        interstitial.showInterstitial(received);
        play(host, "unit1");
        waitFor(() -> events.contains("completed"));
        // No dismissed event follows a normal completion; the list holds exactly these two, in
        // order.
        assertEquals("[started, completed]", events.toString());
    }

    /** An error before the video is ready dismisses the ad; the player, told it was handled, reports no completion. */
    @Test
    public void playbackErrorDismissesTheAd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BFIOInterstitial interstitial = new BFIOInterstitial(host, listener);
        interstitial.requestInterstitial("app1", "unit4");
        waitFor(() -> received != null);
        interstitial.showInterstitial(received);
        Activity ad = Robolectric.buildActivity(BFIOActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowVideoView player = Shadows.shadowOf(video(ad.getWindow().getDecorView()));
        // As with a real VideoView, a false return would lead to a completion call, so the test
        // makes one. A completed event would then appear in the list checked below.
        if (!player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            player.getOnCompletionListener().onCompletion(null);
        }
        waitFor(() -> events.contains("dismissed"));
        assertTrue(ad.isFinishing());
        assertEquals("[dismissed]", events.toString());
    }

    @Test
    public void preRollIsFetchedPlayedAndTracked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoViewIO view = new VideoViewIO(host);
        new BFIOPreRoll(host, new BFIOPreRoll.PreRollAdListener() {
            public void onPreRollStarted() { events.add("started"); }
            public void onPreRollCompleted() { events.add("completed"); }
            public void onPreRollClicked() { events.add("clicked"); }
            public void onFailed(BFIOErrorCode errorCode) { events.add("failed " + errorCode); }
        }).playWithPreRoll("app1", "unit2", view);
        ShadowVideoView player = Shadows.shadowOf(view);
        // The pre-roll sets the view's URI itself once the ad arrives; the player is driven only
        // after that.
        waitFor(() -> player.getVideoURIString() != null);
        player.getOnPreparedListener().onPrepared(null);
        waitFor(() -> pinged("impression", "unit2") && pinged("start", "unit2"));
        player.getOnCompletionListener().onCompletion(null);
        waitFor(() -> pinged("complete", "unit2"));
        assertEquals("[started, completed]", events.toString());
    }

    /** Each test is a new game's process, with no bridge session yet (an earlier one stops hearing its ads). */
    @Before
    public void noUnitySession() throws Exception {
        // unitySession is read as a static field of UnityBFIO; interstitial is read from that
        // session object.
        Field session = UnityBFIO.class.getDeclaredField("unitySession"), ads = UnityBFIO.class.getDeclaredField("interstitial");
        session.setAccessible(true);
        ads.setAccessible(true);
        // The previous session's interstitial is destroyed before the static is cleared.
        if (session.get(null) != null) {
            ((BFIOInterstitial) ads.get(session.get(null))).onDestroy();
        }
        session.set(null, null);
    }

    /** A Unity game's part: it makes the bridge, requests an ad, and shows it once Unity heard it arrive. */
    @Test
    public void unityGameRequestsAndShowsAnAdAndHearsBack() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityBFIO bridge = new UnityBFIO();
        // A bridge made without arguments reports to the game object named UnityBFIO, as the waits
        // below expect.
        bridge.requestAD(game, "app1", "unit3");
        waitFor(() -> unityHeard("UnityBFIO", "onReceiveInterstitial"));
        bridge.showAD();
        play(game, "unit3");
        waitFor(() -> unityHeard("UnityBFIO", "onInterstitialCompleted"));
        // Started must have been reported as well as completed.
        assertTrue(unityHeard("UnityBFIO", "onInterstitialStarted"));
    }

    /** A bridge made with its own game object's name and ids: Unity hears back on that object. */
    @Test
    public void unityBridgeWithItsGameObjectHearsBackThere() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Arcade replaces the default UnityBFIO as the game object that receives the callbacks.
        UnityBFIO bridge = new UnityBFIO(game, "Arcade", "app1", "unit5");
        bridge.requestAD(game, "app1", "unit5");
        waitFor(() -> unityHeard("Arcade", "onReceiveInterstitial"));
        bridge.showAD();
        play(game, "unit5");
        waitFor(() -> unityHeard("Arcade", "onInterstitialCompleted"));
    }

    private static boolean unityHeard(String gameObject, String method) {
        // Each message to Unity is logged as gameObject.method() under tag Unity, and an exact
        // match is required.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(gameObject + "." + method + "()"));
    }
}
