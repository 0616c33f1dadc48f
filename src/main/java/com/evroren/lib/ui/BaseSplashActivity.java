/*
 * Splash screen that decides where the app starts. Once the splash image has loaded,
 * hasInternetConnection(true) passes and fine location is granted, the profile of a logged-in user
 * is refreshed and then the server's update info is checked. Every request failure or non-ok reply
 * falls through to startApp, which waits one second and opens the main screen for a logged-in user
 * or the intro screen otherwise. A newer server version shows either a blocking update dialog or
 * one the user can postpone. A permission granted later resumes the chain at updateUserInfo.
 */
package com.evroren.lib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.GetUserInfoRequest;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.BuildConfig;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class BaseSplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Delay in milliseconds before startApp navigates.
     */
    private static final int START_TIME = 1000;

    private ImageView splash;

    private UpdateListener updateListener;

    private Handler handler;
    /**
     * Kept so that onDestroy can cancel a navigation that is still pending.
     */
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initItems();
        addBgImage();
        AppUtils.getInstance().printKeyHash(this);
    }

    protected void initItems() {
        splash = (ImageView) findViewById(R.id.splash_imageview);
        updateListener = new UpdateListener();
        handler = new Handler();
    }

    @SuppressLint("ResourceType")
    private void addBgImage() {
        AppLoadImage.getInstance().loadImage(R.raw.splash, splash, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // If the splash image fails to load, the activity closes without navigating
                // anywhere.
                finish();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // When permission is missing, addCheckPermission has already started the request,
                // and the chain resumes from onRequestPermissionsResult instead of here.
                if (hasInternetConnection(true) && addCheckPermission()) {
                    updateUserInfo();
                }
                // Returning false lets Glide still set the image on the view.
                return false;
            }
        });
    }

    private boolean addCheckPermission() {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Returns true only when fine location is already granted. Otherwise it starts a request
        // and returns false, so the caller waits for the permission callback.
        if (ActivityCompat.checkSelfPermission(BaseSplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is sent only after the user taps OK in the
            // explanation dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(String.format(getString(R.string.gps_ask_permission), getString(R.string.app_name)));
                alertDialog.setTitle(R.string.gps_not_granted_title);
                alertDialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(BaseSplashActivity.this, permissions, REQUEST_LOCATION_PERMISSION);
                    }
                });
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION);
            }

            return false;
        }
        return true;
    }

    private boolean isUserLogged() {
        // Logged in means the token and the stored user are both non-null.
        return SettingManager.getInstance().getAccesToken() != null && SettingManager.getInstance().getCurrentUser() != null;
    }

    protected void updateUserInfo() {
        // Only logged-in users get the profile refresh and the update check; everyone else goes
        // straight to startApp.
        if (isUserLogged()) {
            GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(this);
            getSpiceManager().execute(getUserInfoRequest, new GetUserInfoListener());
        } else {
            startApp();
        }
    }

    private void startApp() {
        runnable = new Runnable() {
            @Override
            public void run() {
                // isUserLogged is checked again when the runnable fires after the delay, so the
                // destination reflects the session as stored at that moment.
                if (isUserLogged()) {
                    final Intent intent = new Intent(BaseSplashActivity.this, MainVelroTorActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.activity_slide_down);
                } else {
                    final Intent intent = new Intent(BaseSplashActivity.this, IntroActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_scale_and_slide_enter, R.anim.activity_scale_and_slide_exit);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
        handler.postDelayed(runnable, START_TIME);
    }

    private void checkForUpdate() {
        // Reached only after a successful profile refresh; the update reply is handled by
        // UpdateListener.
        if (hasInternetConnection(true)) {
            VelrotorRequestUpdate updateRequest = new VelrotorRequestUpdate(this);
            getSpiceManager().execute(updateRequest, updateListener);
        }
    }

    private void updateSwitchType(String lastVersion, String updateType) {
        // BuildConfig.VERSION_CODE is the version code of this build
        if (BuildConfig.VERSION_CODE >= AppUtils.getInstance().getAppVersionCode(lastVersion)) {
            startApp();
        } else {
            // The update type is matched case-insensitively: "hard" blocks with forceForUpdate,
            // and "soft" offers askForUpdate.
            if ("hard".equalsIgnoreCase(updateType))
                forceForUpdate();
            else if ("soft".equalsIgnoreCase(updateType)) {
                askForUpdate();
            }
        }
    }

    private void forceForUpdate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(R.string.UpdateApp));

        alertDialogBuilder.setMessage(getResources().getString(R.string.NewVersionAvailable));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goUpdateApp();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // With both calls the dialog cannot be dismissed, so the only way out is the Update
        // button, which opens the store and finishes the splash.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    private void askForUpdate() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(R.string.UpdateApp));

        alertDialogBuilder.setMessage(getResources().getString(R.string.NewVersionAvailable));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goUpdateApp();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.RemindLater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // "Remind later" continues the normal start.
                startApp();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    private void goUpdateApp() {
        String appPackageName = getApplicationContext().getPackageName();
        try {
            // Tries the store app first; if no activity handles market: links, the web store page
            // opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // The splash closes in both cases, so the app does not continue its normal start.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array is treated the same as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                handleNoLocationPermission();
            } else {
                // On grant, the chain resumes where onResourceReady would have continued.
                updateUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a navigation still waiting in the handler, so a destroyed splash does not start
        // another screen.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Network Request Listener
    // ///////////////////////////////////////////////////////////////////////////

    public class UpdateListener implements com.octo.android.robospice.request.listener.RequestListener<UpdateResponse> {

        @Override
        public void onRequestSuccess(UpdateResponse updateResponse) {
            // Replies that arrive after the activity has started finishing are ignored, so no
            // dialog or navigation runs on a closing screen.
            if (isFinishing()) {
                return;
            }
            // Only a non-null reply with status "ok" is stored and compared; any other reply
            // starts the app.
            if (updateResponse != null && updateResponse.getStatus().equals("ok")) {
                SettingManager.getInstance().setUpdateResponse(updateResponse);
                updateSwitchType(updateResponse.getLastVersion(), updateResponse.getUpdateType());
            } else {
                startApp();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isFinishing()) {
                return;
            }
            startApp();
        }
    }


    public class GetUserInfoListener implements com.octo.android.robospice.request.listener.RequestListener<CurrentUserResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (isFinishing()) {
                return;
            }
            startApp();
        }

        @Override
        public void onRequestSuccess(CurrentUserResponse response) {
            if (isFinishing()) {
                return;
            }

            // The refreshed user is stored before the update check. A failed or non-ok refresh
            // skips the update check and starts the app with the user already stored.
            if (response != null && response.getStatus().equals("ok")) {
                SettingManager.getInstance().setCurrentUser(response.getPayload());
                checkForUpdate();
            } else {
                startApp();
            }
        }
    }
}
