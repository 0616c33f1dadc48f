/*
 * Runs a Facebook sign-in and carries it through the app's own server login to the next screen.
 * onSigInAction starts the Facebook login. On success, a Graph "me" request fills a CurrentUser.
 * When photo permission is reported, the profile-pictures album adds up to four extra photo URLs.
 * onVelroTorLoginCenter then checks the birthday and age, sends the server login, and opens
 * dialogs for a missing email, birthday or gender, each of which re-enters that check. A
 * successful login saves the session, registers the device for push on a background HandlerThread,
 * runs an update request, and goToApp picks the next activity. The host activity is cast to
 * BaseActivity everywhere and must forward onActivityResult so the Facebook result reaches the
 * callback.
 */
package com.evroren.lib.ui.login.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.VelroTorRegisterDeviceForPushRequestProcessor;
import com.evroren.lib.net.VelroTorSSORequestProcessor;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.facebook.FacebookService;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.VelroTorReligiousChooserActivity;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.type.AppLoginType;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebookCenter {
    /**
     * NO_EMAIL, WRONG_FORMAT_EMAIL, EMPTY_EMAIL and EMAIL_TAKEN are the caseError codes for
     * addEnterEmailDialog, where they only choose the dialog's title text.
     */
    private final static int                            NO_EMAIL = 0;
    private final static int                            WRONG_FORMAT_EMAIL = 1;
    private final static int                            EMPTY_EMAIL = 2;
    private final static int                            EMAIL_TAKEN = 3;
    /**
     * Used twice: as the age gate in addLoginToVelroTor, and to set the latest date the birthday
     * picker allows, so the picker cannot produce an age the gate rejects.
     */
    private final static int                            MINIMUM_AGE = 18;
    private Activity                                    activity;
    /**
     * Its looper runs the blocking push-token fetch in addRegisterDevice, which keeps that work
     * off the main thread.
     */
    private HandlerThread                               handlerThread;

    public LoginFacebookCenter(Activity activity) {
        this.activity = activity;
        handlerThread = new HandlerThread("getDeviceToken");
        // The thread is started here so that getLooper() returns a live looper later;
        // HandlerThread.getLooper() returns null for a thread that was never started.
        handlerThread.start();
    }

    /**
     * Each sign-in begins from a new, empty CurrentUser, which only Facebook data and the dialogs
     * below fill in; nothing happens when activity is null.
     */
    public void onSigInAction() {
        if (activity != null) {
            CurrentUser user = new CurrentUser();
            addOnFBLogin(user);
        }
    }

    /**
     * Returns quietly when hasInternetConnection(false) reports no connection. The callback below
     * receives its result only through the shared callback manager from FacebookService, which
     * onActivityResult feeds.
     */
    private void addOnFBLogin(@Nullable final CurrentUser user) {
        if (user == null) {
            return;
        }
        if(!((BaseActivity) activity).hasInternetConnection(false)) {
            return;
        }

        // Clears any stored Facebook session first, so the login that follows asks for a fresh
        // token and permissions instead of reusing the previous ones.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList(
                        "public_profile",
                        "email",
                        "user_birthday",
                        "email",
                        "user_photos",
                        "user_location",
                        "user_hometown",
                        "user_friends",
                        "user_likes",
                        "user_gender"
                )
        );
        // Registering after the login starts is enough, because the result arrives later through
        // onActivityResult, by which time the callback is in place.
        LoginManager.getInstance().registerCallback(
                FacebookService.getInstance().getCallbackFBManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        ((BaseActivity) activity).showFullScreenLoading(activity.getString(R.string.loading));
                        user.setFb_token(loginResult.getAccessToken().getToken());
                        user.setFb_id(loginResult.getAccessToken().getUserId());

                        addGetFBProfileInfo(user, loginResult);
                    }

                    // A user cancel leaves the login screen as it was; no loading overlay has been
                    // shown yet, so there is nothing to hide.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The same message is sent to GA as {"fb_connect_error": message} and then
                        // passed to errorAndLogout.
                        String errorMessage = exception.getMessage();

                        // Register the error results with GA
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("fb_connect_error", errorMessage);
                            AnalyticsTrackers.getInstance().gaEvent("fb_connect_error", errorJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ((BaseActivity) activity).hideFullScreenLoading();
                        ((BaseActivity) activity).errorAndLogout(errorMessage);
                    }
                });
    }

    /**
     * The callback fills the same user object and then branches. With photo permission it fetches
     * albums; otherwise it goes straight to the login check. Any exception while parsing, such as
     * a missing required profile field, hides the loading overlay and logs out.
     */
    private void addGetFBProfileInfo(@Nullable final CurrentUser user, final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // With a null response the chain stops here and no later step runs.
                if (response == null) {
                    return;
                }

                try {
                    CurrentUser user_ = getFbUserInfo(user, response);
                    boolean hasPhotoPermission = FacebookService.getInstance().hasFBPhotoPermission();
                    if(hasPhotoPermission){
                       onGetFbAlbums(loginResult, user_);
                    }else{
                        onVelroTorLoginCenter(user_);
                    }

                } catch (Exception ex) {
                    ((BaseActivity) activity).hideFullScreenLoading();
                    ((BaseActivity) activity).errorAndLogout(null);
                }
            }
        });
        Bundle parameters = new Bundle();
        // picture.width(500) makes Graph return a picture object whose nested data.url
        // getFbUserInfo reads as the profile picture URL.
        parameters.putString("fields", "id, name, first_name, last_name, birthday, email, gender, picture.width(500)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * first_name, last_name and picture.data.url are read with getString and getJSONObject, which
     * throw JSONException when the key is absent. That exception reaches the catch in
     * addGetFBProfileInfo. Gender, birthday, email and bio are optional and guarded with has(). A
     * null user or response is returned unchanged.
     */
    private CurrentUser getFbUserInfo(@Nullable CurrentUser user, @Nullable GraphResponse response) throws Exception {
        if (user == null || response == null) {
            return user;
        }

        // The display name joins first and last name with one space, for example first_name "X"
        // and last_name "Y" give "X Y".
        user.setDisplayName(response.getJSONObject().getString("first_name") + " " + response.getJSONObject().getString("last_name"));
        user.setLast_name(response.getJSONObject().getString("last_name"));
        user.setProfile_pic_url(response.getJSONObject().getJSONObject("picture").getJSONObject("data").getString("url"));
        if (response.getJSONObject().has("gender")) {
            user.setGender(response.getJSONObject().getString("gender"));
            // mWith is set only when a gender came back, as whatever AppUtils.getOppositeGender
            // returns for it; otherwise it stays unset until addGenderDialog.
            user.setmWith(AppUtils.getInstance().getOppositeGender(user.getGender()));
        }
        if (response.getJSONObject().has("birthday")) {
            // Kept as the raw Graph string; addLoginToVelroTor later turns it into an age through
            // AppUtils.parseAge.
            user.setBirthday(response.getJSONObject().getString("birthday"));
        }
        if (response.getJSONObject().has("email")) {
            user.setEmail(response.getJSONObject().getString("email"));
        }
        if (response.getJSONObject().has("bio")) {
            user.setBio(response.getJSONObject().getString("bio"));
        }else{
            // bio falls back to an empty string rather than staying null when Graph sends none.
            user.setBio("");
        }

        return user;
    }

    /**
     * Lists the user's albums by user id, asking only for name, count and cover_photo. A null
     * loginResult or user ends the chain without hiding the loading overlay or navigating.
     */
    private void onGetFbAlbums(@Nullable final LoginResult loginResult, @Nullable final CurrentUser user) {
        if (loginResult == null || user == null) {
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, count, cover_photo");
        GraphRequest request = new GraphRequest(loginResult.getAccessToken(), "/" + loginResult.getAccessToken().getUserId() + "/albums", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    List<FBAlbum> fbAlbums = new ArrayList<>();
                    JSONObject jsonObject = response.getJSONObject();
                    // A response without a data key gives an empty list, which still moves on to
                    // onGetFbAlbumImages.
                    if(jsonObject != null && jsonObject.has("data") ) {
                        JSONArray jsonArr = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                JSONObject json = jsonArr.getJSONObject(i);
                                if (json != null) {
                                    // Each album is mapped into FBAlbum with the shared Gson
                                    // instance; an entry that fails to parse is skipped by the
                                    // empty catch and the others are kept.
                                    FBAlbum album = AppGson.getInstance().getGson().fromJson(json.toString(), FBAlbum.class);
                                    fbAlbums.add(album);
                                }
                            } catch (Exception e) { }
                        }
                    }
                    // Runs even with an empty album list; onGetFbAlbumImages then finds no profile
                    // album and continues to the login check.
                    onGetFbAlbumImages(fbAlbums, user);

                } else {
                    // The Graph error is reported to GA the same way as a login error, then
                    // errorAndLogout runs; the loading overlay is not hidden on this path.
                    String errorMessage = response.getError().getErrorMessage();

                    // Register the error results with GA
                    try {
                        JSONObject errorJson = new JSONObject();
                        errorJson.put("fb_connect_error", errorMessage);
                        AnalyticsTrackers.getInstance().gaEvent("fb_connect_error", errorJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((BaseActivity) activity).errorAndLogout(errorMessage);
                }
            }
        }
        );
        request.executeAsync();
    }

    /**
     * Takes the first album whose name equals "Profile Pictures" exactly, with case-sensitive
     * matching. It reads up to five of its photos and keeps the first entry of each photo's images
     * array as a source URL. A null list or user skips straight to the login check.
     */
    private void onGetFbAlbumImages(@Nullable List<FBAlbum> albums, @Nullable final CurrentUser user) {
        if (albums == null || user == null) {
            onVelroTorLoginCenter(user);
            return;
        }

        FBAlbum profileAlbum = null;
        for (int i = 0; i < albums.size(); i++) {
            FBAlbum album = albums.get(i);
            if(album != null) {
                if (album.getName().equals("Profile Pictures")) {
                    profileAlbum = album;
                    break;
                }
            }
        }

        if (profileAlbum != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "images");
            // The limit of 5 caps photoSources at indices 0 to 4, which is the range the prof01 to
            // prof04 assignments below read.
            parameters.putInt("limit", 5);
            // This request uses the token held by FacebookService rather than the one from
            // loginResult.
            GraphRequest request = new GraphRequest(FacebookService.getInstance().getAccessToken(), "/" + profileAlbum.getId() + "/photos", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response.getError() == null) {
                        List<String> photoSources = new ArrayList<>();

                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            if(jsonObject!=null && jsonObject.has("data")) {
                                JSONArray jsonArr = jsonObject.optJSONArray("data");
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject json = jsonArr.getJSONObject(i);
                                    // getJSONArray throws when a photo has no images key. The
                                    // catch below then ends the loop, but the sources collected
                                    // before that photo are kept and still used.
                                    JSONArray imagesArray = json.getJSONArray("images");
                                    if (imagesArray.length() > 0) {
                                        JSONObject imagesObject = imagesArray.getJSONObject(0);
                                        String source = imagesObject.getString("source");
                                        photoSources.add(source);
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Index 0 is never assigned, and sources 1 to 4 go to prof01 to prof04, so
                        // at least two sources are needed for any assignment. For example, three
                        // sources set prof01 from sources[1] and prof02 from sources[2], and leave
                        // prof03 and prof04 untouched.
                        if (!photoSources.isEmpty() && photoSources.size() > 1) {
                            if(photoSources.get(1) != null) {
                                user.setProf01(photoSources.get(1));
                            }
                            if (photoSources.size() > 2) {
                                if (photoSources.get(2) != null) {
                                    user.setProf02(photoSources.get(2));
                                }
                            }
                            if (photoSources.size() > 3) {
                                if (photoSources.get(3) != null) {
                                    user.setProf03(photoSources.get(3));
                                }
                            }
                            if (photoSources.size() > 4) {
                                if (photoSources.get(4) != null) {
                                    user.setProf04(photoSources.get(4));
                                }
                            }
                        }
                        // The login check runs whatever the number of photos found, including
                        // none.
                        onVelroTorLoginCenter(user);

                    } else {
                        // The error is reported to GA and then errorAndLogout runs, without hiding
                        // the loading overlay.
                        String errorMessage = response.getError().getErrorMessage();

                        // Register the error results with GA
                        try {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("fb_connect_error", errorMessage);
                            AnalyticsTrackers.getInstance().gaEvent("fb_connect_error", errorJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ((BaseActivity) activity).errorAndLogout(errorMessage);
                    }
                }
            }
            );
            request.executeAsync();
        } else {
            onVelroTorLoginCenter(user);
        }
    }

    /**
     * Every dialog calls back in here after filling a field, so the whole check runs again.
     * Birthday is checked locally first because addLoginToVelroTor computes the age from it.
     */
    private void onVelroTorLoginCenter(@Nullable final CurrentUser user) {
        // hasBirthDay(null) is false, so a null user goes to addBirthDayDialog, which returns at
        // its own null check and ends the chain.
        if(!hasBirthDay(user)){
            addBirthDayDialog(user);
        }else{
            addLoginToVelroTor(user);
        }
    }

    /**
     * parseAge turns the stored birthday into whole years. Under MINIMUM_AGE, for example 17, the
     * under-age dialog opens and no server request is sent. Otherwise the SSO request goes through
     * the activity's spice manager, and both callbacks do nothing once the activity is finishing.
     */
    private void addLoginToVelroTor(@Nullable final CurrentUser user) {
        if(user==null){
            return;
        }
        int age = AppUtils.getInstance().parseAge(user.getBirthday());
        if (age < MINIMUM_AGE) {
            addUnderAgeDialog();
        } else {
            ((BaseActivity) activity).getSpiceManager().execute(new VelroTorSSORequestProcessor(user, activity), new RequestListener<CurrentUserResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    ((BaseActivity) activity).hideFullScreenLoading();
                    ((BaseActivity) activity).errorAndLogout(null);
                }

                @Override
                public void onRequestSuccess(final CurrentUserResponse currentUserResponse) {
                    if (activity.isFinishing()) {
                        return;
                    }

                    // The status must equal "ok" exactly, in lowercase; goToApp compares its own
                    // status ignoring case.
                    if (currentUserResponse.getStatus() != null && currentUserResponse.getStatus().equals("ok")) {
                        if (currentUserResponse.getPayload() != null) {
                            // The server payload is checked in order: email, then birthday, then
                            // gender. Only one dialog opens at a time, and each one re-enters
                            // onVelroTorLoginCenter, which sends the server login again with the
                            // updated user.
                            if (!hasEmail(currentUserResponse.getPayload())) {
                                // The checks read the server payload, but the dialogs write to the
                                // local user, which is the object the next SSO request sends.
                                addEnterEmailDialog(user, NO_EMAIL);
                            } else if (!hasBirthDay(currentUserResponse.getPayload())) {
                                addBirthDayDialog(user);
                            } else if (!hasGender(currentUserResponse.getPayload())) {
                                addGenderDialog(user);
                            } else {

                                // Server-assigned values are copied onto the local user here.
                                // goToApp later reads isNew from this object to choose the next
                                // screen.
                                user.setNew(currentUserResponse.isIs_new());
                                user.setPush_settings(currentUserResponse.getPayload().getPush_settings());
                                user.set_id(currentUserResponse.getPayload().get_id());
                                user.setObjectId(currentUserResponse.getPayload().getObjectId());

                                // Login type, access token and the payload user are saved before
                                // device registration. goToApp reads getCurrentUser().getHowJew()
                                // from SettingManager, so this must happen first.
                                SettingManager.getInstance().setLoginType(AppLoginType.FACEBOOK_PROVIDER.getStringType());
                                SettingManager.getInstance().setAccesToken(currentUserResponse.getPayload().getAccess_token());
                                SettingManager.getInstance().setCurrentUser(currentUserResponse.getPayload());
                                addRegisterDevice(user);
                            }
                        } else {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    } else {
                        ((BaseActivity) activity).hideFullScreenLoading();
                        // Only the exact error text "is already taken" reopens the email dialog
                        // with EMAIL_TAKEN; any other failure logs out.
                        if (currentUserResponse.getError() != null && currentUserResponse.getError().equals("is already taken")) {
                            addEnterEmailDialog(user, EMAIL_TAKEN);
                        } else {
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Order is: token fetch, then device registration, then connectPusher, then the update
     * request, then goToApp. A failed update request still leads to goToApp, while a failed
     * registration or token fetch logs out.
     */
    private void addRegisterDevice(@Nullable final CurrentUser user){
        // Everything in this Runnable runs on handlerThread, not on the main thread; its error path
        // goes back to the main thread.
        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The SDK level goes out as a string, for example "23" on API level 23.
                    String version = "" + Build.VERSION.SDK_INT;
                    InstanceID instanceID = InstanceID.getInstance(activity);
                    // InstanceID.getToken blocks on network I/O, which is why this runs on
                    // handlerThread. Any exception it throws lands in the catch below.
                    String token = instanceID.getToken(activity.getString(R.string.google_project_id), "GCM", null);

                    ((BaseActivity) activity).getSpiceManager().execute(new VelroTorRegisterDeviceForPushRequestProcessor("4.50.360", version, token, activity), new RequestListener<BasicStatusResponse>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }

                        @Override
                        public void onRequestSuccess(final BasicStatusResponse basicStatusResponse) {
                            if (activity.isFinishing()) {
                                return;
                            }
                            // Pusher is connected only after registration succeeds and before the
                            // update request, so goToApp runs with the connection already started.
                            PusherServices.getInstance().connectPusher();

                            ((BaseActivity)activity).getSpiceManager().execute(new VelrotorRequestUpdate(activity), new RequestListener<UpdateResponse>() {
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    // A failed update request does not stop the login; the app
                                    // opens without storing an UpdateResponse.
                                    goToApp(user, basicStatusResponse);
                                }

                                @Override
                                public void onRequestSuccess(UpdateResponse updateResponse) {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    // The update response is stored before navigating, so it is
                                    // saved by the time the next activity starts.
                                    SettingManager.getInstance().setUpdateResponse(updateResponse);
                                    goToApp(user,basicStatusResponse);
                                }
                            });
                        }
                    });
                }catch (Exception e){
                    // The error UI is posted back with runOnUiThread because this catch runs on
                    // handlerThread, and the overlay and logout touch views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity)activity).hideFullScreenLoading();
                            ((BaseActivity)activity).errorAndLogout(null);
                        }
                    });
                }

            }
        });
    }
    /**
     * Logs out unless user and response are present and the status equals "OK" in any letter case.
     * New users go to VelroTorReligiousChooserActivity. Returning users go to MainVelroTorActivity
     * only when the saved current user has a non-empty howJew; for example, a returning user with
     * howJew "" gets the chooser.
     */
    private void goToApp(@Nullable final CurrentUser user, @Nullable BasicStatusResponse basicStatusResponse){
        if(user==null || basicStatusResponse==null || !basicStatusResponse.getStatus().equalsIgnoreCase("OK")){
            ((BaseActivity)activity).hideFullScreenLoading();
            ((BaseActivity)activity).errorAndLogout(null);
            return;
        }


        Intent intent;
        if( user.isNew()){
            intent = new Intent(activity, VelroTorReligiousChooserActivity.class);
        }else {
            String howJew= null;
            if(SettingManager.getInstance().getCurrentUser()!=null) {
                howJew = SettingManager.getInstance().getCurrentUser().getHowJew();
            }
            if(howJew!=null && !howJew.equals("")){
                intent = new Intent(activity, MainVelroTorActivity.class);
            }else {
                intent = new Intent(activity, VelroTorReligiousChooserActivity.class);
            }
        }

        // CLEAR_TOP together with finish() removes the login screen from the back stack. The enter
        // animation of 0 means the new screen appears without one while this one slides out.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, R.anim.activity_slide_left);
        activity.finish();
        ((BaseActivity) activity).hideFullScreenLoading();
    }
    /**
     * The dialog cannot be cancelled or dismissed by touching outside it, so the user must pick a
     * button. Man sets "male" with mWith "female", and Woman sets "female" with mWith "male". Each
     * then re-enters onVelroTorLoginCenter. A null user opens nothing.
     */
    private void addGenderDialog(@Nullable final CurrentUser user) {
        if (user == null) {
            return;
        }
        // NoGenderBirthdayEmail is filled with the Gender label for both of its placeholders; the
        // birthday and email dialogs reuse it with their own labels.
        String text = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Gender), activity.getString(R.string.Gender));

        TextView title = new TextView(activity);

        title.setText(text);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        // Padding is 24dp left and right and 16dp top and bottom, converted to pixels for
        // setPadding.
        title.setPadding(ConvertUtils.dp2px(24), ConvertUtils.dp2px(16), ConvertUtils.dp2px(24), ConvertUtils.dp2px(16));


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(title).setMessage(R.string.you_need_to_pick_a_gender).
                setPositiveButton(R.string.Man, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        user.setGender("male");
                        if (user.getGender().equals("male")) {
                            user.setmWith("female");
                        } else if (user.getGender().equals("female")) {
                            user.setmWith("male");
                        }
                        onVelroTorLoginCenter(user);
                    }
                }).setNegativeButton(R.string.Woman, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                user.setGender("female");
                if (user.getGender().equals("male")) {
                    user.setmWith("female");
                } else if (user.getGender().equals("female")) {
                    user.setmWith("male");
                }
                onVelroTorLoginCenter(user);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The dialog has no cancel path, so the OK button is the only way to close it. A null user
     * opens nothing.
     */
    private void addBirthDayDialog(@Nullable final CurrentUser user) {
        if (user == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogBirthdayView = inflater.inflate(R.layout.dialog_date_select, null);
        TextView info = (TextView) dialogBirthdayView.findViewById(R.id.info);
        final DatePicker datePicker = (DatePicker)dialogBirthdayView.findViewById(R.id.date_picker);
        Button okButton = (Button)dialogBirthdayView.findViewById(R.id.ok_button);

        String text = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Birthday), activity.getString(R.string.Birthday));
        info.setText(text);

        Calendar calendar = Calendar.getInstance();
        // If today is day D of month M in year Y, the latest selectable birthday is D/M/(Y−18), so
        // the picker cannot give an age under MINIMUM_AGE. The default shown is in year Y−23.
        int year = calendar.get(Calendar.YEAR)-MINIMUM_AGE;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final Calendar latestBirthday = Calendar.getInstance();
        latestBirthday.set(Calendar.YEAR, year);
        latestBirthday.set(Calendar.MONTH, month);
        latestBirthday.set(Calendar.DATE, day);

        datePicker.setMaxDate(latestBirthday.getTimeInMillis());
        //default value: five years above the minimum age
        datePicker.updateDate(year-5, month, day);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogBirthdayView);


        final AlertDialog dialogBithday = builder.create();
        dialogBithday.setCanceledOnTouchOutside(false);
        dialogBithday.setCancelable(false);
        dialogBithday.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBithday.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                // DatePicker months are zero-based, hence +1. The value is stored as M/D/YYYY
                // without zero padding; for example, picker month 2 (March) and day 5 become
                // "3/5/" followed by the year.
                month = month+1;
                user.setBirthday(month+"/"+day+"/"+year);
                dialogBithday.dismiss();
                // With the birthday now set, the re-entry goes on to the age check and the server
                // login.
                onVelroTorLoginCenter(user);

            }
        });
    }
    /**
     * The OK button logs out through logout(false); the dialog is not wired into the rest of the
     * login chain.
     */
    private void addUnderAgeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sorry");
        builder.setMessage(activity.getResources().getString(R.string.too_young_error_message));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ((BaseActivity) activity).logout(false);
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * caseError only chooses the title text, and an unknown code leaves it empty. On OK the
     * current dialog is dismissed first, so only one is ever shown. An empty entry reopens with
     * EMPTY_EMAIL, a value failing Patterns.EMAIL_ADDRESS reopens with WRONG_FORMAT_EMAIL, and a
     * valid address is stored before the login check runs again.
     */
    private void addEnterEmailDialog(@Nullable final CurrentUser user, int caseError) {
        if (user == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View viewEmailDialog = inflater.inflate(R.layout.dialog_enter_email, null);
        Button okButton = (Button) viewEmailDialog.findViewById(R.id.ok_button);
        final EditText email = (EditText) viewEmailDialog.findViewById(R.id.email_edit_text);

        String text = "";
        if (caseError == NO_EMAIL) {
            text = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Email), activity.getString(R.string.Email));
        } else if (caseError == WRONG_FORMAT_EMAIL) {
            text = activity.getString(R.string.InvalidEmail);
        } else if (caseError == EMPTY_EMAIL) {
            text = activity.getString(R.string.MissingEmail);
        } else if (caseError == EMAIL_TAKEN) {
            text = activity.getString(R.string.EmailExists);
        }

        okButton.setText(R.string.OK);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(viewEmailDialog);

        TextView title = new TextView(activity);

        title.setText(text);
        // The pixel dimension is divided by display density, for example 32px at density 2.0 gives
        // 16, and setPadding then applies that number as pixels.
        int padding = (int) (activity.getResources().getDimension(R.dimen.padding_medium) / activity.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setTextColor(activity.getResources().getColor(R.color.dialog_title));
        // Same division for the text size, for example 36px at density 2.0 gives 18, which
        // setTextSize(float) applies in sp units.
        title.setTextSize((int) (activity.getResources().getDimension(R.dimen.fsLarge) / activity.getResources().getDisplayMetrics().density));

        builder.setCustomTitle(title);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String emailString = email.getText().toString();
                if (TextUtils.isEmpty(emailString)) {
                    addEnterEmailDialog(user, EMPTY_EMAIL);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                    addEnterEmailDialog(user, WRONG_FORMAT_EMAIL);
                } else {
                    user.setEmail(emailString);
                    onVelroTorLoginCenter(user);
                }
            }
        });
    }

    /**
     * hasEmail, hasBirthDay and hasGender all return false for a null user and for a null or empty
     * value, so all three gates treat "" the same as missing.
     */
    private boolean hasEmail(CurrentUser user) {
        return (user != null) && (user.getEmail() != null) && !TextUtils.isEmpty(user.getEmail());
    }

    private boolean hasBirthDay(CurrentUser user) {
        return (user != null) && (user.getBirthday() != null) && !TextUtils.isEmpty(user.getBirthday());
    }
    private boolean hasGender(CurrentUser user) {
        return (user != null) && (user.getGender() != null) && !TextUtils.isEmpty(user.getGender());
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the shared callback
     * manager never passes the Facebook login result to the callback registered in addOnFBLogin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookService.getInstance().getCallbackFBManager().onActivityResult(requestCode, resultCode, data);
    }
}
