/*
 * Starts crash reporting, analytics, the photo editor SDK, utility libraries and the realtime
 * pusher connection when the process starts. It keeps the application context in a static field
 * for code without a context of its own. It registers a lifecycle tracker that reports the current
 * activity and calls onForeground. On each return to the foreground, three refresh steps run
 * against the current activity, using that activity's SpiceManager. The results go into the
 * SettingManager singleton, and an interstitial ad may be shown.
 */
package com.velrotor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.evroren.lib.ActivityWithoutAds;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.CheckVipRequest;
import com.evroren.lib.net.IncognitoRequestListener;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.net.VipCheckRequestListener;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.ui.swipe.AdSwipeLimitActv;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.status.AppCurrentActivityStatus;
import com.evroren.lib.utils.status.IAppForegroundStatus;
import com.facebook.appevents.AppEventsLogger;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.fabric.sdk.android.Fabric;

import ly.img.android.PESDK;

/**
 * The static field holds only the application context, which lives as long as the process.
 */
@SuppressLint("StaticFieldLeak")
public class VelrotorApplication extends Application implements IAppForegroundStatus {

  /**
   * Null until onCreate runs, so getGeneralContext returns null before that.
   */
  private static Context generalContext;

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before the SDK setup so code reached from those init calls can already read the
    // context.
    generalContext = getApplicationContext();
    Fabric.with(this, new Crashlytics());
    AppUtils.getInstance().initApp(this);
    AppEventsLogger.activateApp(this);
    PESDK.init(this);
    // Without this registration getActivity has nothing to report and onForeground is never
    // called.
    registerAppActivity();
    Utils.init(this);

    PusherServices.getInstance().connectPusher();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // attachBaseContext runs before onCreate, so secondary dex classes are loadable before any SDK
    // init touches them.
    MultiDex.install(this);
  }

  // refresh update data and show interstitial ads
  private void updateAds() {
    // Screens with no ads or still in the login flow skip the refresh; if getActivity returns
    // null, every instanceof check is false and nothing happens.
    if (getActivity() instanceof SplashScreen || getActivity() instanceof IntroActivity
        || getActivity() instanceof LoginStepsActv || getActivity() instanceof ProfileVip
         || getActivity() instanceof ReferralScreen  || getActivity() instanceof ActivityWithoutAds) {
      return;
    }

    final String accesToken = SettingManager.getInstance().getAccesToken();

    // Only logged-in sessions count an app open and send the update request.
    if (getActivity() instanceof BaseActivity && !TextUtils.isEmpty(accesToken)) {
      SettingManager.getInstance().incrementCountOpen();
      final BaseActivity activity = (BaseActivity) getActivity();
      activity.shouldStartSpiceManager();
      activity.getSpiceManager().execute(new VelrotorRequestUpdate
          (getActivity()), new RequestListener<UpdateResponse>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
          // The callback arrives later, so the ad is offered only if the app is still in front, to
          // whatever activity is current then.
          if (com.blankj.utilcode.util.AppUtils.isAppForeground()) {
            // On failure the ad check runs with a null response instead of fresh update data.
            AdManager.getInstance().checkShowInterstitialAd(null, getActivity());
          }
        }

        @Override
        public void onRequestSuccess(UpdateResponse updateResponse) {
          if (com.blankj.utilcode.util.AppUtils.isAppForeground()) {
            AdManager.getInstance().checkShowInterstitialAd(updateResponse, getActivity());
            // The response is stored only when the app is still in the foreground.
            SettingManager.getInstance().setUpdateResponse(updateResponse);
          }
        }
      });
    }

  }

  private void updateFeatures() {
    // This skip list differs from updateAds: AdSwipeLimitActv is skipped here, while ProfileVip
    // and ReferralScreen still get feature checks.
    if (getActivity() instanceof SplashScreen || getActivity() instanceof IntroActivity
        || getActivity() instanceof LoginStepsActv || getActivity() instanceof ActivityWithoutAds
        || getActivity() instanceof AdSwipeLimitActv) {
      return;
    }

    if (getActivity() instanceof BaseActivity) {
      final BaseActivity activity = (BaseActivity) getActivity();
      activity.shouldStartSpiceManager();
      final SpiceManager spiceManager = activity.getSpiceManager();
      // Both checks are sent only when the manager exists and has started, there is a connection,
      // and the user holds an access token.
      if (spiceManager != null && spiceManager.isStarted() && activity.hasInternetConnection(true) &&
          !TextUtils.isEmpty(SettingManager.getInstance().getAccesToken())) {
        spiceManager.execute(new CheckIncognitoRequest(activity), new IncognitoRequestListener(activity));
        spiceManager.execute(new CheckVipRequest(activity), new VipCheckRequestListener(activity));
      }
    }
  }

  private void updateSwipeLimit() {
    final CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

    // Runs only for a non-VIP user (is_vip other than 1) while the swipe screen is visible.
    if (getActivity() instanceof BaseActivity && currentUser != null
        && currentUser.getIs_vip() != 1 && SwipeFragmentProper.isVisible) {
      final BaseActivity activity = (BaseActivity) getActivity();
      activity.shouldStartSpiceManager();

      final SpiceManager spiceManager = activity.getSpiceManager();
      if (spiceManager != null && spiceManager.isStarted() && activity.hasInternetConnection(true)) {
        // A failure is ignored and leaves the previously stored update response in place.
        spiceManager.execute(new VelrotorRequestUpdate(getActivity()), new RequestListener<UpdateResponse>() {
          @Override
          public void onRequestFailure(SpiceException spiceException) {
          }

          @Override
          public void onRequestSuccess(UpdateResponse updateResponse) {
            SettingManager.getInstance().setUpdateResponse(updateResponse);
          }
        });
      }
    }
  }

  // app activity status
  private void registerAppActivity() {
    this.registerActivityLifecycleCallbacks(AppCurrentActivityStatus.getInstance());
    // Registers this application as the tracker's listener so its foreground callbacks reach
    // onForeground.
    AppCurrentActivityStatus.getInstance().onForegroundListener(this);
  }


  public static Activity getActivity() {
    return AppCurrentActivityStatus.getInstance().getCurrentActivity();
  }

  public static Context getGeneralContext() {
    return generalContext;
  }

  /**
   * Each step checks the current activity on its own. The swipe-limit refresh and the ad refresh
   * may both send a VelrotorRequestUpdate.
   */
  @Override
  public void onForeground() {
    // Order: features, then the swipe limit, then ads.
    updateFeatures();
    updateSwipeLimit();
    updateAds();
  }

  @Override
  public void onBackground() {
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Closes the pusher connection opened in onCreate.
    PusherServices.getInstance().disconnectPusher();
  }
}
