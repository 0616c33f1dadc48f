/*
 * Drives the signed-in screens under Robolectric against the fake server from AppTestBase. Each
 * test builds the main screen or another screen, clicks through it, then checks the server's
 * stored user, the server's request log and the user held in SettingManager. mainScreen clears the
 * log and fixes the location and feed type before building the main screen, so each test's log
 * checks see only what followed. Robolectric records started activities instead of launching them,
 * so tests take the started intent and build the next screen from it, or feed a result back with
 * receiveResult. openSettings, matchScreen, sharedText, feedNames, text and dragMinAge are the
 * shared steps the tests combine.
 */
package com.velrotor.ui;

import static com.velrotor.ui.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.ui.CurrentUserInfoActivity;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.PushSettingsActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.discovery.DiscoveryActv;
import com.evroren.lib.ui.facebook.FacebookAlbumActv;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** Own profile, match screen, settings, filters, push settings, referral and the missing-gender dialog. */
public class ProfileAndSettingsTest extends AppTestBase {

    /** Android tells a bound connection nothing when the activity itself unbinds. */
    @Before
    public void unbindAsAndroidDoes() {
        // Runs before every test; turning this off means unbinding does not call the connection's
        // onServiceDisconnected.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Test
    public void ownProfileEditSavesFieldsPhotoAndHiddenFields() {
        CurrentUser me = signIn("Noa", "female");
        // With the religion emptied the profile first opens without one, so the religion row being
        // visible at the end shows the edit's pick took effect.
        me.setHowJew("");
        SettingManager.getInstance().setCurrentUser(me);
        Activity main = mainScreen();
        main.findViewById(R.id.layout_menu_profile).performClick();
        // started(main, CurrentUserInfoActivity.class) is MainScreenTest's helper returning the
        // intent main started for that class; the profile is built from it.
        CurrentUserInfoActivity profile = Robolectric.buildActivity(CurrentUserInfoActivity.class,
                started(main, CurrentUserInfoActivity.class)).setup().get();
        // Shown with no religion, bio or workplace; the workplace comes meanwhile (as from Facebook).
        me.setWorking_at("Acme");
        // The workplace is stored only after the profile is shown, so the editor sees it while the
        // profile screen did not.
        SettingManager.getInstance().setCurrentUser(me);
        profile.findViewById(R.id.edit_button).performClick();
        // The editor is started for a result, so this same intent is later handed back to the
        // profile with receiveResult.
        Intent editIntent = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class, editIntent).setup().get();
        waitFor(() -> edit.findViewById(R.id.edit_bio) != null);

        ((EditText) edit.findViewById(R.id.edit_bio)).setText("Loves hiking");
        ((EditText) edit.findViewById(R.id.edit_height)).setText("170");
        // Hiding the workplace is what must put working_at into hidden_fields on the server.
        edit.findViewById(R.id.edit_hide_working_at).performClick();
        // Religion opens a list dialog, and its item 0 is picked.
        edit.findViewById(R.id.edit_religion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // A photo: the slot opens the source choice, Facebook opens its picker, whose result is the uploaded URL.
        edit.findViewById(R.id.edit_picture_1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the source dialog opens the Facebook album picker; only its intent is checked,
        // the picker itself is never built.
        Intent picker = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(FacebookAlbumActv.class.getName(), picker.getComponent().getClassName());
        String photo = server.getBaseUrl() + "/pictures/p-noa.png";
        // The picker's result is fed straight in with result code 2 and the URL, which the editor
        // must save as prof01 for slot 1.
        Shadows.shadowOf(edit).receiveResult(picker, 2, new Intent().putExtra("extra_photo_url", photo));
        edit.findViewById(R.id.done_button).performClick();

        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        JsonObject stored = server.user(me.get_id());
        assertEquals("Loves hiking", stored.get("bio").getAsString());
        assertEquals("170", stored.get("height").getAsString());
        assertEquals(photo, stored.get("prof01").getAsString());
        // hidden_fields is compared as JSON text: an array holding only working_at.
        assertEquals("[\"working_at\"]", stored.get("hidden_fields").toString());

        // Returning OK makes the profile redraw from the saved user: bio, religion and height now
        // show, and the hidden workplace stays visible but is drawn in chat_date_text_color.
        Shadows.shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals("Loves hiking", text(profile, R.id.describe_textview));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_description).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_religion).getVisibility());
        assertEquals("170", text(profile, R.id.height_textview));
        assertEquals(profile.getResources().getColor(R.color.chat_date_text_color),
                ((TextView) profile.findViewById(R.id.work_textview)).getCurrentTextColor());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_work).getVisibility());
    }

    @Test
    public void profileEditSavesAfterTheScreenIsRecreated() {
        CurrentUser me = signIn("Noa", "female");
        // recreate() rebuilds the editor, as on a configuration change, before any input, so the
        // save must work from the new instance.
        UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class).setup().recreate().get();
        waitFor(() -> edit.findViewById(R.id.edit_bio) != null);
        ((EditText) edit.findViewById(R.id.edit_bio)).setText("Turned the phone");
        edit.findViewById(R.id.done_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Turned the phone", server.user(me.get_id()).get("bio").getAsString());
    }

    @Test
    public void matchScreenOpensChatFeedOrProfile() {
        CurrentUser other = signIn("Avi", "male");
        CurrentUser me = signIn("Noa", "female");
        // Each user likes the other through the server; the second like's payload carries the
        // match id the match screen needs.
        http("POST", "/love", other.getAccess_token(), "{\"user_id\":\"" + me.getObjectId() + "\"}");
        JsonObject answer = http("POST", "/love", me.getAccess_token(), "{\"user_id\":\"" + other.getObjectId() + "\"}");
        MatchUser match = new MatchUser();
        match.setUserId(other.getObjectId());
        match.setMatchId(answer.getAsJsonObject("payload").get("match_id").getAsString());
        match.setUserDisplayName("Avi");
        match.setGender("male");

        // The match screen is built afresh for each of its three buttons, since each one leaves
        // it.
        Activity screen = matchScreen(match);
        assertTrue(text(screen, R.id.activity_mazeltov_crushed_textview).contains("Avi"));
        screen.findViewById(R.id.activity_mazeltov_send_message_button).performClick();
        Activity chat = next(screen);
        assertTrue(chat instanceof ChatScreen);
        // Opening the chat must fetch that match's messages and make the match the current crush
        // user.
        waitFor(() -> server.log.toString().contains("GET /v2/match/" + match.getMatchId() + "/messages"));
        assertEquals(match.getMatchId(), SettingManager.getInstance().getCurrentCrushUser().getMatchId());

        screen = matchScreen(match);
        screen.findViewById(R.id.activity_mazeltov_back_to_scroll_button).performClick();
        // Back to scrolling starts the main screen and finishes the match screen.
        Intent feed = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MainVelroTorActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = matchScreen(match);
        screen.findViewById(R.id.activity_mazeltov_crushes_crush_imageview).performClick();
        Activity profile = next(screen);
        assertTrue(profile instanceof SwipeUserInfo);
        // The name field only has to start with the name; more text may follow it.
        waitFor(() -> text(profile, R.id.feed_name_textview).startsWith("Avi"));
    }

    @Test
    public void incognitoIsToggledOnlyOnceBought() {
        CurrentUser me = signIn("Noa", "female");
        MainVelroTorActivity main = mainScreen();
        View incognito = openSettings(main).findViewById(R.id.settings_edit_incognito);
        // Before purchase a tap only opens the offer with IS_ALREADY_BOUGHT false; a cancelled
        // result must leave the switch off and send no toggle_invisible request.
        incognito.performClick();
        Intent offer = started(main, ProfileInvisibility.class);
        assertFalse(offer.getBooleanExtra(ProfileInvisibility.IS_ALREADY_BOUGHT, true));
        Shadows.shadowOf(main).receiveResult(offer, Activity.RESULT_CANCELED, null);
        assertFalse(((CompoundButton) incognito).isChecked());
        assertFalse(server.log.toString().contains("toggle_invisible"));

        // The purchase is recorded on both the server and the held user, and the main screen is
        // rebuilt so the settings read the new flag.
        server.user(me.get_id()).addProperty("can_be_invisible", 1);
        me.setCan_be_invisible(1);
        SettingManager.getInstance().setCurrentUser(me);
        main = mainScreen();
        incognito = openSettings(main).findViewById(R.id.settings_edit_incognito);
        incognito.performClick();
        Intent confirm = started(main, ProfileInvisibility.class);
        assertTrue(confirm.getBooleanExtra(ProfileInvisibility.IS_ALREADY_BOUGHT, false));
        Activity screen = Robolectric.buildActivity(ProfileInvisibility.class, confirm).setup().get();
        // The confirmation screen is built and whatever result code it set is relayed to main;
        // that result must switch invisibility on at the server and locally.
        Shadows.shadowOf(main).receiveResult(confirm, Shadows.shadowOf(screen).getResultCode(), null);
        waitFor(() -> server.user(me.get_id()).get("invisible").getAsInt() == 1);
        assertTrue(((CompoundButton) incognito).isChecked());
        waitFor(() -> SettingManager.getInstance().getCurrentUser().getInvisible() == 1);
    }

    @Test
    public void logoutDeactivateAndDeleteEndSignedOutAtIntro() {
        // Parallel arrays: each settings row is paired with the server call its confirmation must
        // make.
        int[] rows = {R.id.settings_logout_button, R.id.settings_deactivate_account_button, R.id.settings_delete_account_button};
        String[] calls = {"POST /users/me/logout", "POST /users/me/deactivate", "POST /users/me/destroy_account"};
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // A fresh sign-in each round, because the previous round ended signed out.
            CurrentUser me = signIn("Noa", "female");
            MainVelroTorActivity main = mainScreen();
            // Each row's options button opens a confirmation dialog whose positive button
            // confirms.
            openSettings(main).findViewById(row).findViewById(R.id.settings_options_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Every row must end at the intro screen with the task cleared, no held user, and the
            // old token no longer known to the server.
            Intent intro = started(main, IntroActivity.class);
            assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertNull(SettingManager.getInstance().getCurrentUser());
            assertNull(server.userByToken(me.getAccess_token()));
            assertTrue(server.log.toString().contains(calls[i]));
        }
    }

    @Test
    public void failedLogoutLeavesTheUserSignedInAndTheScreenFree() {
        signIn("Noa", "female");
        MainVelroTorActivity main = mainScreen();
        View settings = openSettings(main);
        SettingsFragment.currentUser.setAge_from("30");   // a filter changed on this visit: logout saves it first
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be put back; setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.settings_logout_button).findViewById(R.id.settings_options_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The logout fails, and the screen counts as free once the progress dialog it showed is
        // closed; the user must still be held.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(SettingManager.getInstance().getCurrentUser());
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void discoveryFiltersSavedOnLeavingSettingsAndFeedFollowsThem() {
        // Rows are name, gender, birthday and latitude, all at longitude 34.8. Against the main
        // screen's 32.08, 34.78, latitude 32.1 is about 2 km away and 40.7 roughly 950 km. Only
        // the first row should pass: the second fails on distance, the third on age (born 1995
        // against a minimum above 40), the fourth on gender.
        String[][] others = {{"Rina", "female", "1/1/1970", "32.1"}, {"Far", "female", "1/1/1970", "40.7"},
                {"Tali", "female", "1/1/1995", "32.1"}, {"Omer", "male", "1/1/1970", "32.1"}};
        for (String[] o : others) {
            // Each account is created by signing in, then its birthday and location are
            // overwritten on the server.
            JsonObject u = server.user(signIn(o[0], o[1]).get_id());
            u.addProperty("birthday", o[2]);
            u.add("location", new JsonParser().parse("{\"lat\":" + o[3] + ",\"lng\":34.8}"));
        }
        CurrentUser me = signIn("Dana", "female");
        MainVelroTorActivity main = mainScreen();
        openSettings(main).findViewById(R.id.settings_discovery_settings_button).performClick();
        Intent intent = started(main, DiscoveryActv.class);
        ActivityController<DiscoveryActv> discovery = Robolectric.buildActivity(DiscoveryActv.class, intent).setup();
        DiscoveryActv filters = discovery.get();
        filters.findViewById(R.id.settings_female_toggle_button).performClick();
        View distance = filters.findViewById(R.id.settings_distance_seekbar_switch);
        // The switch is clicked only when it is off, so it always ends on.
        if (!((CompoundButton) distance).isChecked()) {
            distance.performClick();
        }
        SeekBar bar = (SeekBar) filters.findViewById(R.id.settings_distance_seekbar);
        bar.setProgress(100);
        // The listener's onStopTrackingTouch is called by hand after setProgress, as at the end of
        // a drag; the saved distance must be 100.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Dragging the lower thumb past the middle must give an age_from above 40.
        dragMinAge((ViewGroup) filters.findViewById(R.id.settings_age_views_container));
        ((ViewGroup) filters.findViewById(R.id.denomination_filter_container)).getChildAt(0).findViewById(R.id.switch_religion).performClick();
        // The first denomination switch is turned off, so every religion but entry 0 must be
        // saved, and sharing is switched off, giving allow_sharing 0.
        filters.findViewById(R.id.settings_share_profile).performClick();
        filters.findViewById(R.id.button_back).performClick();
        // The filters screen is torn down through pause, stop and destroy, as a real close would.
        discovery.pause().stop().destroy();

        // Going from settings to the feed must send the preferences PUT and a second feed request;
        // two feed requests mean the feed reloaded after mainScreen's first one.
        main.findViewById(R.id.flGotoFeedFromSettings).performClick();
        waitFor(() -> server.log.toString().contains("PUT /users/me/preferences"));
        waitFor(() -> server.log.stream().filter(l -> l.startsWith("GET /users/me/feed")).count() >= 2);
        JsonObject saved = server.user(me.get_id());
        assertEquals("female", saved.get("mWith").getAsString());
        assertEquals("100", saved.get("distance").getAsString());
        assertTrue(Integer.parseInt(saved.get("age_from").getAsString()) > 40);
        // Denomination is compared as a set, since the server holds a comma-joined string whose
        // order is not asserted.
        java.util.Set<String> religions = new java.util.HashSet<>(java.util.Arrays.asList(filters.getResources().getStringArray(R.array.religions)));
        religions.remove(filters.getResources().getStringArray(R.array.religions)[0]);
        assertEquals(religions, new java.util.HashSet<>(java.util.Arrays.asList(saved.get("denomination").getAsString().split(","))));
        assertEquals(0, saved.get("allow_sharing").getAsInt());
        waitFor(() -> feedNames(main).contains("Rina"));
        assertFalse(feedNames(main).contains("Far") || feedNames(main).contains("Tali") || feedNames(main).contains("Omer"));

        // Distance off: the saved value says so.
        openSettings(main).findViewById(R.id.settings_discovery_settings_button).performClick();
        discovery = Robolectric.buildActivity(DiscoveryActv.class, started(main, DiscoveryActv.class)).setup();
        // One click turns the switch off, since the first visit left it on.
        discovery.get().findViewById(R.id.settings_distance_seekbar_switch).performClick();
        discovery.pause().stop().destroy();
        main.findViewById(R.id.flGotoFeedFromSettings).performClick();
        waitFor(() -> "off".equals(server.user(me.get_id()).get("distance").getAsString()));
    }

    @Test
    public void pushSwitchesAreSavedToTheServer() {
        CurrentUser me = signIn("Noa", "female");
        MainVelroTorActivity main = mainScreen();
        openSettings(main).findViewById(R.id.settings_push_notifications_button).performClick();
        Activity push = Robolectric.buildActivity(PushSettingsActivity.class, started(main, PushSettingsActivity.class)).setup().get();
        ViewGroup rows = (ViewGroup) push.findViewById(R.id.container);
        // Every row holding a switch is clicked once; rows without one are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(R.id.switch_religion);
            if (row != null) {
                row.performClick();
            }
        }
        // The swipe limit being off in SettingsFragment's static user shows the clicks were
        // applied before leaving.
        waitFor(() -> !SettingsFragment.currentUser.getPush_settings().isSwipeLimitOn());
        push.findViewById(R.id.button_back).performClick();
        // Leaving the screen sends the push settings, which the server stores as strings.
        waitFor(() -> server.user(me.get_id()).has("push_settings"));
        JsonObject settings = server.user(me.get_id()).getAsJsonObject("push_settings");
        assertEquals("0", settings.get("paid").getAsString());
        assertEquals("0", settings.get("swipe_limit").getAsString());
        assertEquals("1", settings.get("match").getAsString());
    }

    @Test
    public void referralLinkFromServerGoesIntoShareText() {
        CurrentUser me = signIn("Noa", "female");
        MainVelroTorActivity main = mainScreen();
        openSettings(main).findViewById(R.id.settings_referral_button).performClick();
        Activity referral = Robolectric.buildActivity(ReferralScreen.class, started(main, ReferralScreen.class)).setup().get();
        referral.findViewById(R.id.referral_share).performClick();
        String text = sharedText(referral);
        // The share text must contain the server's /r/ link built from the user's id.
        assertTrue(text, text.contains(server.getBaseUrl() + "/r/" + me.get_id()));
    }

    @Test
    public void sharedProfileLinkLeadsToTheShownUser() {
        signIn("Avi", "male");
        CurrentUser me = signIn("Noa", "female");
        MainVelroTorActivity main = mainScreen();
        waitFor(() -> !feedNames(main).isEmpty());
        // The id of the first card, the user the share button shares.
        String shown = ((CurrentUser) ((android.widget.AdapterView<?>) main.findViewById(R.id.swipe_frame)).getAdapter().getItem(0)).getObjectId();
        main.findViewById(R.id.btn_share_profile).performClick();
        String text = sharedText(main);
        // share_url with an empty argument is the text in front of the link, and the link runs
        // from its end to the next whitespace. E.g. text "prefix abc more" with prefix "prefix "
        // gives "abc".
        String prefix = main.getString(R.string.share_url, "");
        String link = text.substring(text.indexOf(prefix) + prefix.length()).split("\\s")[0];
        // The server's /branch/ path resolves the link, and its $object_id must be the shown user.
        JsonObject target = http("GET", "/branch/" + link, me.getAccess_token(), null);
        assertEquals(shown, target.get("$object_id").getAsString());
    }

    @Test
    public void missingGenderIsSavedAndFeedReloads() {
        signIn("Avi", "male");
        CurrentUser me = signIn("Noa", "");
        // Empty gender and mWith are stored for the held user before the main screen is built,
        // which must bring up the gender dialog.
        me.setGender("");
        me.setmWith("");
        SettingManager.getInstance().setCurrentUser(me);
        MainVelroTorActivity main = mainScreen();
        // The negative button must save gender female and mWith male, as the next assertions
        // check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "female".equals(server.user(me.get_id()).get("gender").getAsString()));
        assertEquals("male", server.user(me.get_id()).get("mWith").getAsString());
        waitFor(() -> server.log.stream().filter(l -> l.startsWith("GET /users/me/feed")).count() >= 2);
        // On timeout the error is rethrown with the feed names and the stored user attached, to
        // show why the name was absent.
        try { waitFor(() -> feedNames(main).contains("Avi")); } catch (AssertionError e) { throw new AssertionError(feedNames(main) + " " + server.user(me.get_id()), e); }
        assertEquals("female", SettingManager.getInstance().getCurrentUser().getGender());
    }

    // ---------------------------------------------------------------------------------------------------------------

    /** The main screen with the location already known, showing feed 0. */
    private static MainVelroTorActivity mainScreen() {
        // The log is cleared first, so later log checks see only requests from this screen on.
        server.log.clear();
        // The location flag and coordinates are set before the screen is built, so it starts with
        // a known location; feed type 0 is selected.
        PersistentData.getInstance().setIsLocationRefreshed(true);
        SettingManager.getInstance().setLocation(new Location(32.08, 34.78));
        SettingManager.getInstance().setCurrentFeedUsersType(0);
        MainVelroTorActivity main = Robolectric.buildActivity(MainVelroTorActivity.class).setup().get();
        // Returns only once the first feed request has been logged.
        waitFor(() -> server.log.toString().contains("GET /users/me/feed"));
        return main;
    }

    /** Taps Settings in the navigation menu and returns the settings view. */
    private static View openSettings(MainVelroTorActivity main) {
        main.findViewById(R.id.layout_menu_settings).performClick();
        // The logout row appearing means the settings view is in place; the content container
        // holding it is returned.
        waitFor(() -> main.findViewById(R.id.settings_logout_button) != null);
        return main.findViewById(R.id.main_activity_content);
    }

    private static MatchActivity matchScreen(MatchUser match) {
        // openScreen starts the match screen from the application context, so its intent is taken
        // from the application's shadow.
        MatchActivity.openScreen(RuntimeEnvironment.getApplication(), match, false, false);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MatchActivity.class, intent).setup().get();
    }

    /** The text of the share sheet that `from` opened. */
    private static String sharedText(Activity from) {
        final Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so started intents that are not a
        // chooser are used up until the chooser appears.
        waitFor(() -> (chooser[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // shared text.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The names on the feed's cards. */
    private static java.util.List<String> feedNames(Activity main) {
        java.util.List<String> names = new java.util.ArrayList<>();
        android.widget.Adapter cards = ((android.widget.AdapterView<?>) main.findViewById(R.id.swipe_frame)).getAdapter();
        // A null adapter gives an empty list instead of failing, so callers can poll before the
        // feed loads.
        for (int i = 0; cards != null && i < cards.getCount(); i++) {
            names.add(((com.evroren.lib.model.user.CurrentUser) cards.getItem(i)).getDisplayName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** Drags the lower thumb of the age range bar to the middle. */
    private static void dragMinAge(ViewGroup container) {
        // The range bar is the container's last child; a width above 0 means layout has run, so
        // touch coordinates fall on it.
        View bar = container.getChildAt(container.getChildCount() - 1);
        waitFor(() -> bar.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at x 1, at the left end where the lower thumb starts, then move and up at 60% of
        // the width. E.g. with width 500 the thumb goes from x 1 to x 300.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, y, 0));
    }
}
