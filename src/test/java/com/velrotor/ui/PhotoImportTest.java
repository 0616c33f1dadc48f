/*
 * Exercises the profile editor's photo import under Robolectric against the fake server. A picture
 * slot opens a source dialog. The Facebook path runs through a login, an album list, a photo grid
 * and a crop dialog whose select button uploads the picture. The Instagram path first passes a
 * sign-in page in a WebView, and that page's redirect opens the photo grid. The static helpers
 * pick the source, click list items once their adapters fill, wait for the crop picture, fetch a
 * page over HTTP and save the editor. Each test hands the picker's result back to the editor and
 * checks the saved URL on the server and in SettingManager.
 */
package com.velrotor.ui;

import static com.velrotor.ui.FacebookSignInTest.fbId;
import static com.velrotor.ui.SignInTest.find;
import static com.velrotor.ui.SignInTest.returnResult;
import static com.velrotor.ui.SignInTest.start;
import static com.velrotor.ui.SignInTest.started;
import static com.velrotor.ui.SignInTest.typeAndPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evroren.lib.manager.ManagerConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.facebook.FacebookAlbumActv;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.ui.instagram.InstragramPhotosActv;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The profile editor's photos imported from the Facebook albums and from Instagram, uploaded and handed back. */
public class PhotoImportTest extends AppTestBase {

    /** Taps the editor's picture and picks the source from its dialog; returns the request for the picker. */
    static Intent choose(UserProfileEditActivity editor, int pictureId, int source) {
        editor.findViewById(pictureId).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The source is picked by its position in the dialog's list, as a tap on that row would.
        Shadows.shadowOf(d.getListView()).performItemClick(source);
        waitFor(() -> true);
        // Only source 0 starts a picker activity straight away; for other sources null is
        // returned, and for source 1 the next step is a sign-in dialog instead.
        return source == 0 ? started(editor) : null;
    }

    static void clickItem(AbsListView list, int position) {
        // The adapter fills from the server asynchronously, so this waits until it holds an item
        // at position; for position 0 that means a count of at least 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // populateItems lays out the child views so getChildAt(position) returns a view to click
        // rather than null.
        Shadows.shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    /** The crop dialog: waits for the picture, then selects it (the upload). */
    static void cropAndSelect(Dialog before) {
        // A one-element array lets the lambda both store and test the latest dialog.
        final Dialog[] crop = new Dialog[1];
        // The crop dialog counts as ready only when it is newer than before, contains the crop
        // view, and that view has a drawable, meaning the picture has arrived.
        waitFor(() -> (crop[0] = ShadowDialog.getLatestDialog()) != before && crop[0].findViewById(R.id.crop_image_view) != null
                && ((ImageView) crop[0].findViewById(R.id.crop_image_view)).getDrawable() != null);
        crop[0].findViewById(R.id.crop_select_btn).performClick();
    }

    /**
     * Reads the whole response body as UTF-8 text; the Instagram test uses it to read the sign-in
     * page itself rather than through the WebView.
     */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static UserProfileEditActivity editor() {
        return Robolectric.buildActivity(UserProfileEditActivity.class).setup().get();
    }

    static void save(UserProfileEditActivity editor) {
        // The wait allows the editor to finish after its save round trip; it must then have set
        // RESULT_OK.
        editor.findViewById(R.id.done_button).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    }

    @Test
    public void photoFromFacebookAlbumGoesToTheEditor() {
        CurrentUser user = signIn("Maya Stern", "female");
        UserProfileEditActivity editor = editor();
        Intent request = choose(editor, R.id.edit_picture_2, 0);
        // Slot edit_picture_2 is passed as index 1, so the index the picker gets is one below the
        // slot number.
        assertEquals(1, request.getIntExtra("com.velrotor.profile.edit.current_picture_index", -1));
        FacebookAlbumActv albums = start(request);
        // The album screen first starts a Facebook login; that activity is built, the name typed
        // in, and its result fed back to the albums screen.
        Intent login = started(albums);
        Activity fb = start(login);
        typeAndPress(fb, "Maya Stern");
        returnResult(albums, login, fb);

        clickItem(albums.findViewById(R.id.listview), 0);
        // The latest dialog is recorded before the photo is clicked so cropAndSelect can tell the
        // new crop dialog from it.
        Dialog before = ShadowDialog.getLatestDialog();
        clickItem(albums.findViewById(R.id.gridview), 0);
        cropAndSelect(before);
        waitFor(albums::isFinishing);
        String url = Shadows.shadowOf(albums).getResultIntent().getStringExtra("extra_photo_url");
        // The returned URL must equal what the server stored as prof02 for this slot and lie under
        // the server's /pictures/ path, which shows the crop's select uploaded the photo.
        assertEquals(server.userByToken(user.getAccess_token()).get("prof02").getAsString(), url);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/pictures/"));
        // The log must show the photos of the profile album listed through the Graph path built
        // from the user's Facebook id.
        assertTrue(server.log.toString(), server.log.toString().contains("GET /graph/" + fbId("Maya Stern") + "_profile/photos"));

        // Handing the picker's result to the editor and saving puts the URL into the held user's
        // prof02.
        returnResult(editor, request, albums);
        save(editor);
        assertEquals(url, SettingManager.getInstance().getCurrentUser().getProf02());
    }

    @Test
    public void photoFromInstagramAfterSignInGoesToTheEditor() throws Exception {
        CurrentUser user = signIn("Lior", "male");
        JsonObject account = server.userByToken(user.getAccess_token());
        account.addProperty("prof03", server.getBaseUrl() + "/media/3366cc/300x300.png");
        UserProfileEditActivity editor = editor();
        choose(editor, R.id.edit_picture_main, 1);

        // The sign-in page in the dialog: the user picks their account; the page leads to the callback with a code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        // The WebView's last loaded URL already has a query string, so the account's _id is
        // appended with & as the username parameter.
        String page = get(Shadows.shadowOf(web).getLastLoadedUrl() + "&username=" + account.get("_id").getAsString());
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        // The client must claim the callback URL by returning true instead of letting the WebView
        // load it; that interception is what starts the photos screen requested next.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));

        Intent request = started(editor);
        assertEquals(InstragramPhotosActv.class.getName(), request.getComponent().getClassName());
        InstragramPhotosActv photos = start(request);
        Dialog before = ShadowDialog.getLatestDialog();
        clickItem(photos.findViewById(R.id.gridview), 0);
        cropAndSelect(before);
        waitFor(photos::isFinishing);
        String url = Shadows.shadowOf(photos).getResultIntent().getStringExtra("extra_photo_url");
        // This photo's URL must equal the account's profile_pic_url, and for the main picture slot
        // it is saved to the held user's profile_pic_url rather than a numbered field.
        assertEquals(account.get("profile_pic_url").getAsString(), url);

        returnResult(editor, request, photos);
        save(editor);
        assertEquals(url, SettingManager.getInstance().getCurrentUser().getProfile_pic_url());
    }

    /** The user refuses on the sign-in page: the callback carries the error, which is shown; no token is asked for. */
    @Test
    public void refusedInstagramSignInShowsTheError() {
        signIn("Lior", "male");
        UserProfileEditActivity editor = editor();
        choose(editor, R.id.edit_picture_main, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        // The redirect URI carries the error parameters a refusal sends instead of a code.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ManagerConstants.INSTAGRAM_REDIRECT_URI
                + "?error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request."));
        // The error appears as a new dialog that replaces the sign-in one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server log must hold no request to the token endpoint.
        assertFalse(server.log.toString(), server.log.toString().contains("/instagram/oauth/access_token"));
    }
}
