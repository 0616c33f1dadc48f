/*
 * Runs a phone-number sign-in from start to main screen. onSigInAction opens the Account Kit phone
 * screen for a result, and the host activity must pass its onActivityResult calls here. A good
 * result is sent to the backend through the activity's RoboSpice manager, and the token and login
 * type are kept in SettingManager. A new user goes to LoginStepsActv, whose edited profile comes
 * back through onActivityResult and is sent as an update; a known user is stored at once. Both
 * paths end in addRegisterDevice, which gets a GCM token on handlerThread, registers it, connects
 * Pusher, fetches update data and opens MainVelroTorActivity. After the Account Kit screen the
 * activity is cast to BaseActivity on every path; a failed sign-in, profile update or device
 * registration hides the loading screen and calls errorAndLogout, while a failed fetch of update
 * data still opens the main screen.
 */
package com.evroren.lib.ui.login.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.facebook.FBAccountKit;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.VelroTorAccountKitRequestProcessor;
import com.evroren.lib.net.VelroTorAccountKitUpdateRequestProcessor;
import com.evroren.lib.net.VelroTorRegisterDeviceForPushRequestProcessor;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.evroren.lib.ui.login.type.AppLoginType;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LoginPhoneCenter {
    /**
     * Request codes that tell onActivityResult which screen returned: 99 for the Account Kit phone
     * screen, 100 for the profile steps screen.
     */
    private static int ACCOUNT_KIT_REQUEST_CODE = 99;
    private static int ACCOUNT_KIT_STEPS_REQUEST_CODE = 100;
    /**
     * Background thread, started in the constructor and reused for every login, on which
     * addRegisterDevice calls InstanceID.getToken, a blocking call that must not run on the main
     * thread.
     */
    private HandlerThread handlerThread;

    /**
     * Starting the thread here means its looper is ready when addRegisterDevice builds a Handler
     * on it.
     */
    public LoginPhoneCenter() {
        handlerThread = new HandlerThread("getDeviceToken");
        handlerThread.start();
    }

    @SuppressWarnings("WeakerAccess")
    public void onSigInAction(@Nullable Activity activity) {
        if(activity != null){
            // Logout happens only when a token is held, so an existing Account Kit session is
            // cleared before the login screen opens.
            if(AccountKit.getCurrentAccessToken() != null)
                AccountKit.logOut();

            Intent intent = new Intent(activity, AccountKitActivity.class);

            AccountKitConfiguration.AccountKitConfigurationBuilder builder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                            LoginType.PHONE,
                            AccountKitActivity.ResponseType.TOKEN);

            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, builder.build());
            // The result is delivered to the host activity, not here, with request code 99.
            activity.startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
        }
    }

    private void addSignProcess(@Nullable final Activity activity, @Nullable final FBAccountKit fbAccountKit) {
        // Both arguments must be non-null, and the activity must be a BaseActivity or the cast
        // throws ClassCastException. The loading screen shown here stays up through the rest of
        // the chain until an error hides it or goToApp finishes the activity.
        if(activity != null && fbAccountKit != null) {
            final BaseActivity baseActivity = (BaseActivity)activity;
            baseActivity.showFullScreenLoading("Logging in...");

            baseActivity.getSpiceManager().execute(new VelroTorAccountKitRequestProcessor(fbAccountKit, activity), new RequestListener<CurrentUserResponse>() {
                @Override
                public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                    // A reply that arrives once the activity is finishing is dropped, so nothing
                    // is launched from a closing screen.
                    if (!activity.isFinishing()) {
                        if (currentUserResponse != null && currentUserResponse.getPayload() != null) {
                            CurrentUser currentUser = currentUserResponse.getPayload();
                            // The Account Kit id and token are copied onto the backend's user
                            // object, so the stored user, or the one passed to the steps screen,
                            // carries both sets of credentials.
                            currentUser.setAccount_kit_user_id(fbAccountKit.getAccount_kit_user_id());
                            currentUser.setAccount_kit_auth_token(fbAccountKit.getAccount_kit_auth_token());
                            currentUser.setAccess_token(currentUserResponse.getPayload().getAccess_token());
                            currentUser.set_id(currentUserResponse.getPayload().get_id());
                            currentUser.setObjectId(currentUserResponse.getPayload().getObjectId());

                            if("micrush".equals("jlcrush"))
                                if(currentUser.isNew())
                                    currentUser.setDistance("off");

                            // The token and login type are saved before the branch, so the steps
                            // screen and the later requests both run with this session's access
                            // token.
                            SettingManager.getInstance().setAccesToken(currentUser.getAccess_token());
                            SettingManager.getInstance().setLoginType(AppLoginType.ACCOUNT_KIT_PROVIDER.getStringType());

                            // The branch follows the response's isIs_new flag. A new user is
                            // passed to the steps screen as JSON under the key "CurrentUser", the
                            // class's simple name; onActivityResult reads the same key back when
                            // that screen returns with code 100.
                            if (currentUserResponse.isIs_new()) {
                                Intent intent = new Intent(activity, LoginStepsActv.class);
                                intent.putExtra(CurrentUser.class.getSimpleName(), AppGson.getInstance().objectToJson(currentUser));
                                activity.startActivityForResult(intent, ACCOUNT_KIT_STEPS_REQUEST_CODE);

                            } else {
                                SettingManager.getInstance().setAccesToken(currentUser.getAccess_token());
                                // A new user is stored only later, after the steps screen returns
                                // RESULT_OK and the update request succeeds.
                                SettingManager.getInstance().setCurrentUser(currentUser);
                                addRegisterDevice(activity);
                            }

                        } else {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    }
                }

                // Unlike the success path, this runs without checking isFinishing.
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    ((BaseActivity)activity).hideFullScreenLoading();
                    ((BaseActivity)activity).errorAndLogout(null);
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void addUpdateUserByStepsData(@Nullable final Activity activity, @Nullable final CurrentUser user){
        if(activity != null && user != null) {
            ((BaseActivity)activity).showFullScreenLoading("Logging in...");
            addUpdateProcess(activity, user);
        }
    }

    /**
     * Sends the profile edited in the steps screen to the backend. On success only the profile
     * fields from the reply are copied onto the local user, so its access token and Account Kit
     * fields from sign-in are kept when it is stored.
     */
    private void addUpdateProcess (@Nullable final Activity activity, @Nullable final CurrentUser user){
        if(activity != null && user != null) {
            ((BaseActivity) activity).getSpiceManager().execute(new VelroTorAccountKitUpdateRequestProcessor(user, activity), new RequestListener<CurrentUserResponse>() {
                @Override
                public void onRequestFailure(SpiceException e) {
                    if (!activity.isFinishing()) {
                        ((BaseActivity) activity).hideFullScreenLoading();
                        ((BaseActivity) activity).errorAndLogout(null);
                    }
                }

                @Override
                public void onRequestSuccess(CurrentUserResponse response) {
                    if (!activity.isFinishing()) {
                        if (response != null && response.getPayload() != null) {
                            user.setEmail(response.getPayload().getEmail());
                            user.setDisplayName(response.getPayload().getDisplayName());
                            user.setBirthday(response.getPayload().getBirthday());
                            user.setGender(response.getPayload().getGender());
                            user.setmWith(response.getPayload().getmWith());
                            user.setHowJew(response.getPayload().getHowJew());
                            user.setProfile_pic_url(response.getPayload().getProfile_pic_url());

                            // Stored under the access token saved at sign-in, then the device is
                            // registered.
                            SettingManager.getInstance().setAccesToken(user.getAccess_token());
                            SettingManager.getInstance().setCurrentUser(user);
                            addRegisterDevice(activity);
                        } else {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    }
                }
            });
        }
    }


    // --------------------------------------------------
    //  addRegisterDevice
    //
    // -------------------------------------------------
    private void addRegisterDevice(@Nullable final Activity activity){
        // Skips the whole chain when the activity is null or finishing.
        if(activity != null && !activity.isFinishing()) {
            // A new Handler on handlerThread's looper runs the body off the main thread; each call
            // posts one more task to that single thread, so tasks run one after another.
            new Handler(handlerThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // SDK level as a string, for example "28" on API 28.
                        String osVersion = "" + Build.VERSION.SDK_INT;
                        String versionPush = "4.50.360";
                        // The sender id passed to getToken comes from the google_project_id string
                        // resource.
                        String projectNumber = activity.getString(R.string.google_project_id);

                        InstanceID instanceID = InstanceID.getInstance(activity);
                        String scope = "GCM";
                        // Any exception here, including from getToken, is printed and ends in
                        // the error and logout on the main thread. The registration request
                        // below is then not sent.
                        String token = instanceID.getToken(projectNumber, scope, null);

                        ((BaseActivity) activity).getSpiceManager().execute(new VelroTorRegisterDeviceForPushRequestProcessor(versionPush, osVersion, token, activity), new RequestListener<BasicStatusResponse>() {
                            @Override
                            public void onRequestSuccess(BasicStatusResponse response) {
                                if (!activity.isFinishing()) {
                                    // Pusher is connected as soon as the device is registered,
                                    // before the update data is fetched.
                                    PusherServices.getInstance().connectPusher();
                                    ((BaseActivity) activity).getSpiceManager().execute(new VelrotorRequestUpdate(activity), new RequestListener<UpdateResponse>() {

                                        // Both outcomes of this request end in goToApp, so failing
                                        // to fetch update data does not block the login.
                                        @Override
                                        public void onRequestFailure(SpiceException e) {
                                            if (!activity.isFinishing())
                                                goToApp(activity);
                                        }

                                        @Override
                                        public void onRequestSuccess(UpdateResponse updateResponse) {
                                            if (!activity.isFinishing()) {
                                                // The update data is saved in SettingManager before
                                                // the main screen opens.
                                                SettingManager.getInstance().setUpdateResponse(updateResponse);
                                                goToApp(activity);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRequestFailure(SpiceException e) {
                                if (!activity.isFinishing()) {
                                    ((BaseActivity) activity).hideFullScreenLoading();
                                    ((BaseActivity) activity).errorAndLogout(null);
                                }
                            }
                        });
                    }catch (Exception exception){
                        exception.printStackTrace();
                        // The error is shown through runOnUiThread because this catch runs on
                        // handlerThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    ((BaseActivity) activity).hideFullScreenLoading();
                                    ((BaseActivity) activity).errorAndLogout(null);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Opens MainVelroTorActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the login activity; the
     * transition has no enter animation and uses activity_slide_left as the exit animation.
     */
    private void goToApp(@Nullable Activity activity){
        if(activity != null){
            Intent intent = new Intent(activity, MainVelroTorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(intent);
            activity.overridePendingTransition(0, R.anim.activity_slide_left);
            activity.finish();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; codes other than 99 and 100 are
     * ignored. For code 99 the outcome is read from the AccountKitLoginResult, not from
     * resultCode: an error logs out with the error type's message, a cancel does nothing, and a
     * result with an access token starts addSignProcess with its account id and token.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);

            if (loginResult.getError() != null) {
                ((BaseActivity)activity).errorAndLogout(loginResult.getError().getErrorType().getMessage());

            } else if (loginResult.wasCancelled()) {
                // do nothing

            } else {
                if (loginResult.getAccessToken() != null)
                    addSignProcess(activity, new FBAccountKit(loginResult.getAccessToken().getAccountId(), loginResult.getAccessToken().getToken()));
            }
        }

        // The steps screen's result is used only with RESULT_OK; the user JSON is read under the
        // key written when that screen was opened and parsed with Gson before the update is sent.
        if (requestCode == ACCOUNT_KIT_STEPS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String userJson = data.getStringExtra(CurrentUser.class.getSimpleName());
            addUpdateUserByStepsData(activity, AppGson.getInstance().getGson().fromJson(userJson, CurrentUser.class));
        }
    }
}
