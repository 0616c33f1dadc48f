/*
 * Drives sign-in from the intro screen under Robolectric. Helpers start each requested activity,
 * hand results back to its parent, find views inside fragments and the phone screen, and walk the
 * seven-page profile wizard. The new-user test types a number, returns the result to the intro and
 * fills the wizard. It then checks the server's user record, the device registration and the
 * stored access token. The returning-user test pre-creates an account with the matching phone id
 * and expects main with no profile update. The wizard test checks each page's validation, a
 * recreation midway, a cancelled camera and the result the wizard hands back.
 */
package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.evroren.lib.utils.FileUtils;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** Sign-in from the intro screen: by phone (new user through the wizard, returning user) and the wizard's checks. */
public class SignInTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** What the server was asked since the log had `logged` entries, one a line. */
    static String requestsSince(int logged) {
        // The log is copied before taking a sublist so the result does not track later changes to
        // the server's list; with 12 entries logged earlier and 15 now, entries 13 to 15 are
        // joined.
        java.util.List<String> all = new java.util.ArrayList<>(server.log);
        return String.join("\n", all.subList(logged, all.size()));
    }

    /** The next activity of this app that `from` asked for (waits for it). */
    static Intent started(Activity from) {
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; intents without a
        // component are consumed and skipped, so an implicit intent does not end the wait.
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The activity class named in the component is built with the intent attached, so its
            // extras arrive as they would on a device.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result back to the activity that started it for that request. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        // The child must have called finish, so that its result code and intent are final.
        assertTrue(child.isFinishing());
        // Passing the original request intent lets Robolectric match it to the request code the
        // parent used, so the parent's onActivityResult sees that code.
        Shadows.shadowOf(parent).receiveResult(request, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** Finds the first view of the type under the root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with children in index order; the root itself wins if it
        // matches, and null comes back when nothing in the tree does.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Types into the sign-in stand-in's only field and presses its only button. */
    static void typeAndPress(Activity standIn, String text) {
        // android.R.id.content holds the activity's layout, so the search covers every view it
        // set.
        View root = standIn.findViewById(android.R.id.content);
        find(root, EditText.class).setText(text);
        // The text is set before the first Button found is pressed, so the screen reads the typed
        // value.
        find(root, android.widget.Button.class).performClick();
    }

    static View page(FragmentActivity a, String fragmentClass) {
        // Fragments are matched by simple class name, so the test needs no import of the wizard's
        // fragment classes; the first match's view is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(fragmentClass)) {
                return f.getView();
            }
        }
        // A missing fragment fails with its name rather than returning null.
        throw new AssertionError("no " + fragmentClass);
    }

    static int step(Activity steps) {
        // The page index comes from the wizard's ViewPager and starts at 0, so the seventh page is
        // 6.
        return ((ViewPager) steps.findViewById(R.id.view_pager)).getCurrentItem();
    }

    static void click(View page, int id) {
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(page.findViewById(id).performClick());
        waitFor(() -> true);
    }

    /** A small picture the camera "took", where the wizard asked it to write. */
    static void takePicture(String path) throws IOException {
        // The parent folders are made first, since FileOutputStream cannot create a file in a
        // folder that does not exist.
        new File(path).getParentFile().mkdirs();
        // A small solid-colour bitmap gives the crop screen an image to load.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Goes through the seven steps with valid answers; returns the wizard when its result is set. */
    static LoginStepsActv fillWizard(LoginStepsActv steps) throws IOException {
        // Each page is fetched afresh by its fragment class, filled in, and advanced with its
        // action button, in the wizard's own order.
        View p = page(steps, "LoginStep1Fragment");
        ((EditText) p.findViewById(R.id.input)).setText("noa@example.com");
        click(p, R.id.action);
        p = page(steps, "LoginStep2Fragment");
        ((EditText) p.findViewById(R.id.input)).setText("Noa");
        click(p, R.id.action);
        p = page(steps, "LoginStep3Fragment");
        ((DatePicker) p.findViewById(R.id.date_picker)).updateDate(1990, 4, 17);
        // DatePicker months count from 0, so the month 4 set above is read back from the server as
        // 5.
        click(p, R.id.action);
        p = page(steps, "LoginStep4Fragment");
        ((CompoundButton) p.findViewById(R.id.woman_toggle)).setChecked(true);
        click(p, R.id.action);
        p = page(steps, "LoginStep5Fragment");
        ((CompoundButton) p.findViewById(R.id.man_toggle)).setChecked(true);
        click(p, R.id.action);
        // Page 6 needs no input; its action button alone advances.
        p = page(steps, "LoginStep6Fragment");
        click(p, R.id.action);
        // Six presses from page 0 must land on index 6, the photo page.
        assertEquals(6, step(steps));

        return pickPhoto(steps);
    }

    /** Step 7: a camera picture, cropped and uploaded; then Done. */
    static LoginStepsActv pickPhoto(LoginStepsActv steps) throws IOException {
        View p = page(steps, "LoginStep7Fragment");
        // Done starts disabled and only becomes usable after the crop, which is why the test waits
        // for it below.
        assertFalse(p.findViewById(R.id.action).isEnabled());
        click(p, R.id.add_action);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.camera_btn).performClick();
        final Intent[] camera = new Intent[1];
        // The camera intent is polled for, since it is started only after the chooser's click is
        // handled.
        waitFor(() -> (camera[0] = Shadows.shadowOf(steps).getNextStartedActivity()) != null);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera[0].getAction());
        // The picture is written where the wizard told the camera to write before the result
        // arrives, because the wizard reads that file once RESULT_OK comes.
        takePicture(FileUtils.createDirectoryForMedia() + "/temp_photo.jpg");
        // An empty intent is enough because the picture is found at that path, not in the result
        // data.
        Shadows.shadowOf(steps).receiveResult(camera[0], Activity.RESULT_OK, new Intent());
        final Dialog crop = ShadowDialog.getLatestDialog();
        // A new dialog, the crop, must have replaced the chooser.
        assertTrue(crop != choose);
        final View image = crop.findViewById(R.id.crop_image_view);
        // Selecting before the image has reached the crop view would leave nothing to crop, so its
        // drawable is awaited.
        waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null);
        crop.findViewById(R.id.crop_select_btn).performClick();
        final View next = p.findViewById(R.id.action);
        // Done is polled until enabled, after the cropped photo has been handled.
        waitFor(next::isEnabled);
        next.performClick();
        return steps;
    }

    /**
     * Static, so one folder serves every test in the run.
     */
    private static java.nio.file.Path storage;

    /**
     * As on a device, the public folders (DCIM) lie in external storage, where the FileProvider looks; one folder for
     * the whole run, since the FileProvider keeps the roots it first saw.
     */
    static void grantPhotoPermissions() throws IOException {
        // Only the first call creates the folder; later calls point the environment at the same
        // one.
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("external");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Granting camera and storage lets the wizard's camera path run without a runtime
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static JsonObject serverUser(String key, String value) {
        // Scans the ids u1 to u9999 in order and returns the first user whose field, read as a
        // string, equals value, or null when none does.
        for (int i = 1; i < 10000; i++) {
            JsonObject u = server.user("u" + i);
            if (u != null && u.has(key) && value.equals(u.get(key).getAsString())) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void newPhoneUserCompletesProfileAndReachesMain() throws IOException {
        grantPhotoPermissions();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.phone_sign_in_button).performClick();
        // The phone button's request is the first started activity; the test builds it and drives
        // it by hand.
        Intent akRequest = started(intro);
        Activity ak = start(akRequest);
        typeAndPress(ak, "+972 50 111 2233");
        returnResult(intro, akRequest, ak);

        // Because the number belongs to no account, the intro next starts the wizard.
        Intent stepsRequest = started(intro);
        LoginStepsActv steps = start(stepsRequest);
        fillWizard(steps);
        returnResult(intro, stepsRequest, steps);

        // The wizard's result leads the intro to ask for the main screen.
        Intent main = started(intro);
        assertEquals(MainVelroTorActivity.class.getName(), main.getComponent().getClassName());
        JsonObject u = serverUser("account_kit_user_id", "972501112233");
        assertNotNull(server.log.toString(), u);
        assertEquals("noa@example.com", u.get("email").getAsString());
        assertEquals("Noa", u.get("displayName").getAsString());
        assertEquals("5/17/1990", u.get("birthday").getAsString());
        assertEquals("female", u.get("gender").getAsString());
        assertEquals("male", u.get("mWith").getAsString());
        // The picture URL must point under the server's pictures path, showing the cropped photo
        // was uploaded.
        assertTrue(u.get("profile_pic_url").getAsString().startsWith(server.getBaseUrl() + "/pictures/"));
        // The token is fetched the same way the app would, with the project id and the GCM scope,
        // so it can be matched against registered devices.
        String deviceToken = com.google.android.gms.iid.InstanceID.getInstance(intro)
                .getToken(intro.getString(R.string.google_project_id), "GCM", null);
        boolean registered = false;
        // The OR-assignment keeps registered true once any device entry pairs this user's id with
        // the token.
        for (JsonObject d : server.devices) {
            registered |= d.get("user").getAsString().equals(u.get("_id").getAsString())
                    && deviceToken.equals(d.get("device_token").getAsString());
        }
        assertTrue(server.devices.toString(), registered);
        CurrentUser stored = SettingManager.getInstance().getCurrentUser();
        assertEquals("Noa", stored.getDisplayName());
        // The stored token must be the one the server issued to this account.
        assertEquals(u.get("access_token").getAsString(), SettingManager.getInstance().getAccesToken());
        // This authorization request may come later than the rest of sign-in, so it is awaited.
        waitFor(() -> server.log.toString().contains("POST /pusher/auth"));
        assertTrue(start(main) instanceof MainVelroTorActivity);
    }

    @Test
    public void returningPhoneUserGoesStraightToMain() {
        // The account's phone id matches the digits typed below, so sign-in finds an existing
        // user.
        JsonObject account = server.createUser("male");
        account.addProperty("account_kit_user_id", "15550001");
        account.addProperty("displayName", "Ori");
        account.addProperty("email", "ori@example.com");
        // The log size before sign-in marks where requestsSince begins.
        int logged = server.log.size();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.phone_sign_in_button).performClick();
        Intent akRequest = started(intro);
        Activity ak = start(akRequest);
        typeAndPress(ak, "1-555-0001");
        returnResult(intro, akRequest, ak);

        Intent main = started(intro);
        assertEquals(MainVelroTorActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Ori", SettingManager.getInstance().getCurrentUser().getDisplayName());
        assertEquals(account.get("access_token").getAsString(), SettingManager.getInstance().getAccesToken());
        String requests = SignInTest.requestsSince(logged);
        // A returning user still registers the device.
        assertTrue(requests, requests.contains("POST /v2/users/me/register_device"));
        // The trailing space matches only a request on /users/me itself, not longer paths that
        // start with it; a returning user must get no profile update.
        assertFalse(requests, requests.contains("PUT /users/me "));
    }

    @Test
    public void wizardRefusesNextUntilEachAnswerIsValid() throws IOException {
        grantPhotoPermissions();
        // Empty name and gender give the wizard a user with nothing filled in.
        CurrentUser user = signIn("", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginStepsActv.class)
                .putExtra(CurrentUser.class.getSimpleName(), AppGson.getInstance().objectToJson(user));
        ActivityController<LoginStepsActv> wizard = Robolectric.buildActivity(LoginStepsActv.class, intent).setup();
        LoginStepsActv steps = wizard.get();

        View p = page(steps, "LoginStep1Fragment");
        EditText input = p.findViewById(R.id.input);
        // This address is refused: the button is disabled and a click leaves the pager on page 0.
        input.setText("noa@example");
        assertFalse(p.findViewById(R.id.action).isEnabled());
        click(p, R.id.action);
        assertEquals(0, step(steps));
        input.setText("noa.b@example.com");
        assertTrue(p.findViewById(R.id.action).isEnabled());
        click(p, R.id.action);
        assertEquals(1, step(steps));

        p = page(steps, "LoginStep2Fragment");
        // An empty name keeps the wizard on page 1.
        click(p, R.id.action);
        assertEquals(1, step(steps));
        ((EditText) p.findViewById(R.id.input)).setText("Noa");
        click(p, R.id.action);
        assertEquals(2, step(steps));
        // Recreated here (a rotation), the wizard goes on from this page with the answers given so far. Android calls
        // no onServiceDisconnected on an unbind.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // recreate returns a new activity from the same controller, so steps and every page must
        // be fetched again from it.
        steps = wizard.recreate().get();

        p = page(steps, "LoginStep3Fragment");
        // The final result still shows an age of at least 18, so this date of exactly 17 years ago
        // does not reach the result as entered.
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        DatePicker date = p.findViewById(R.id.date_picker);
        date.updateDate(seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
        click(p, R.id.action);
        assertEquals(3, step(steps));

        for (String s : new String[]{"LoginStep4Fragment", "LoginStep5Fragment"}) {
            p = page(steps, s);
            CompoundButton man = p.findViewById(R.id.man_toggle), woman = p.findViewById(R.id.woman_toggle);
            assertFalse(p.findViewById(R.id.action).isEnabled());
            man.setChecked(true);
            woman.setChecked(true);
            // Checking woman after man leaves man unchecked, so the two toggles exclude each
            // other.
            assertFalse(man.isChecked());
            woman.setChecked(false);
            // With neither checked the page refuses again.
            assertFalse(p.findViewById(R.id.action).isEnabled());
            (s.endsWith("4Fragment") ? man : woman).setChecked(true);
            // Page 4 ends on man and page 5 on woman, which the result reports as gender male and
            // mWith female.
            click(p, R.id.action);
        }
        p = page(steps, "LoginStep6Fragment");
        click(p, R.id.action);
        assertEquals(6, step(steps));
        // A cancelled camera leads to no crop.
        click(page(steps, "LoginStep7Fragment"), R.id.add_action);
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.camera_btn).performClick();
        LoginStepsActv at7 = steps;
        Intent[] camera = new Intent[1];
        waitFor(() -> (camera[0] = Shadows.shadowOf(at7).getNextStartedActivity()) != null);
        // A cancelled result with no data must leave the chooser as the latest dialog, meaning no
        // crop opened.
        Shadows.shadowOf(steps).receiveResult(camera[0], Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() == choose);
        // After the cancel, the whole photo path is run again on the same wizard.
        pickPhoto(steps);

        assertTrue(steps.isFinishing());
        CurrentUser out = AppGson.getInstance().getGson().fromJson(
                Shadows.shadowOf(steps).getResultIntent().getStringExtra(CurrentUser.class.getSimpleName()), CurrentUser.class);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(steps).getResultCode());
        assertEquals("noa.b@example.com", out.getEmail());
        assertEquals("Noa", out.getDisplayName());
        // The birthday is turned back into an age, so the check holds whatever day the test runs.
        assertTrue(out.getBirthday(), com.evroren.lib.utils.AppUtils.getInstance().parseAge(out.getBirthday()) >= 18);
        assertEquals("male", out.getGender());
        assertEquals("female", out.getmWith());
        // With no religion chosen, the result holds the English text at index 0 of the religions
        // array.
        assertEquals(com.evroren.lib.manager.PersistentData.getInstance().getEnglishForStatus(steps, R.array.religions, 0),
                out.getHowJew());
        // The wizard must return the same picture URL the server stored for this user.
        assertEquals(server.userByToken(user.getAccess_token()).get("profile_pic_url").getAsString(), out.getProfile_pic_url());
        // The access token passes through the wizard unchanged.
        assertEquals(user.getAccess_token(), out.getAccess_token());
    }
}
