/*
 * Loads sponsored profile cards and decides when a full-screen interstitial ad is due, using
 * settings and the current user from SettingManager. loadNativeAd fetches one custom template ad,
 * copies its text assets onto a FeedUser flagged as an ad, and reports through NativeAdCallback.
 * checkShowInterstitialAd applies the ad settings, a VIP check, an app-open count and an hour
 * interval, then calls the tracking step and the subclass's showInterstitialAd. Both paths build
 * their request with getPublisherRequest, which adds the user's gender and age as targeting.
 */
package com.evroren.lib.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.ui.BuildConfig;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseAdManager {
    /**
     * Asset names looked up with getText on the loaded native template ad.
     */
    protected static final String NATIVE_AD_KEY_AGE = "age";
    protected static final String NATIVE_AD_KEY_LOCATION = "location";
    protected static final String NATIVE_AD_KEY_PROFILE_PIC = "profile_pic";
    protected static final String NATIVE_AD_KEY_USER_PROFILE_PIC = "user_profile_pic_url";

    protected static final String NATIVE_AD_KEY_NAME = "name";
    protected static final String NATIVE_AD_KEY_SUBTITLE = "subtitle";
    protected static final String NATIVE_AD_KEY_BIO = "bio";
    protected static final String NATIVE_AD_KEY_MESSAGE = "message";

    protected static final String NATIVE_AD_KEY_ID = "id";

    protected static final String NATIVE_AD_KEY_PIC1 = "pic1";
    protected static final String NATIVE_AD_KEY_PIC2 = "pic2";
    protected static final String NATIVE_AD_KEY_PIC3 = "pic3";
    protected static final String NATIVE_AD_KEY_PIC4 = "pic4";

    protected final Context context;
    /**
     * Device ids passed to addTestDevice, but only when a request is built with test devices
     * turned on.
     */
    private static final ArrayList<String> ADS_TEST_DEVICES = new ArrayList<String>() {{
        add("472BA9B9F4DEDF6D9CE3F1400EDE4BD3");
    }};

    BaseAdManager(Context context) {
        this.context = context;
    }

    /**
     * Receives the outcome of loadNativeAd; onNativeFailed gets the SDK error code, or -1 when the
     * ad was skipped because it is already matched.
     */
    public interface NativeAdCallback {
        void onNativeAdLoaded(FeedUser user);
        void onNativeFailed(int errorCode);
    }

    /**
     * Builds an AdLoader for the native unit and template id from resources, and requests without
     * test devices. A null template ad triggers neither callback method.
     */
    public void loadNativeAd(final NativeAdCallback callback) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.kNativeAd))
                .forCustomTemplateAd(context.getString(R.string.kNativeAdTemplateId), new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                        // Called when a native ad for the custom ad template is loaded.
                        if (nativeCustomTemplateAd != null) {
                            String id = nativeCustomTemplateAd.getText(NATIVE_AD_KEY_ID).toString();

                            // An ad whose id is already in the matched-ads list is not shown
                            // again; the caller sees failure code -1 instead.
                            if (SettingManager.getInstance().getAdsMatched().contains(id)) {
                                callback.onNativeFailed(-1);
                            } else {
                                FeedUser ad = new FeedUser();
                                ad.setIsAd(true);
                                ad.setObjectId(id);
                                ad.setBio(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_BIO).toString());
                                ad.setMessage(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_MESSAGE).toString());
                                ad.setDisplayName(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_NAME).toString());
                                ad.setCurrent_city(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_LOCATION).toString());

                                // search for pic in different keys
                                CharSequence text = nativeCustomTemplateAd.getText(NATIVE_AD_KEY_USER_PROFILE_PIC);
                                // The user_profile_pic_url asset wins; profile_pic is used only
                                // when that one is null or empty, and a null result becomes an
                                // empty string.
                                if (TextUtils.isEmpty(text)) {
                                    text = nativeCustomTemplateAd.getText(NATIVE_AD_KEY_PROFILE_PIC);
                                }
                                String pic = text != null ? text.toString() : "";
                                ad.setProfile_pic_url(pic);

                                ad.setProf01(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_PIC1).toString());
                                ad.setProf02(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_PIC2).toString());
                                ad.setProf03(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_PIC3).toString());
                                ad.setProf04(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_PIC4).toString());

                                ad.setHowJew(nativeCustomTemplateAd.getText(NATIVE_AD_KEY_SUBTITLE).toString());
                                // The impression is recorded only on this path, after the card is
                                // fully built and before it is handed to the caller.
                                nativeCustomTemplateAd.recordImpression();

                                callback.onNativeAdLoaded(ad);
                            }
                        }
                    }
                }, new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String assetName) {
                        // Called when the user clicks on one of the template's assets.
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Forwards SDK load failures so the caller is not left waiting for a card.
                        callback.onNativeFailed(errorCode);
                    }
                }).build();

        adLoader.loadAd(getPublisherRequest(false));
    }

    abstract protected void showInterstitialAd(Activity activity);

    /**
     * Uses the freshly received settings when given, otherwise the stored ones. The opens-count
     * rule takes priority: with count_opens 3, an ad shows on opens 3, 6 and 9, and the hour rule
     * is skipped for that call. Otherwise, with hour_interval 2, intervalMillis is 7,200,000, and
     * an ad shows only when more than that has passed since the stored last-shown time.
     */
    public void checkShowInterstitialAd(UpdateResponse updateResponse, Activity parentActivity) {
        UpdateResponse.Ads ads = null;

        UpdateResponse settingsResponse = SettingManager.getInstance().getUpdateResponse();

        if (updateResponse != null) {
            ads = updateResponse.getAds();
        } else {
            ads = settingsResponse.getAds();
        }

        if (ads == null) {
            return;
        }

        UpdateResponse.AdType interstitialSettings = ads.getInterstitial();

        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

        if (interstitialSettings == null) {
            return;
        }

        if (!interstitialSettings.getShow_ads()) {
            return;
        }

        // vip users never get interstitials
        if (currentUser.getIs_vip() > 0) {
            return;
        }

        boolean didShowByCount = false;

        Integer appCountOpens = interstitialSettings.getParams().getCount_opens();

        // A count of zero or less turns the opens rule off instead of dividing by zero.
        if (appCountOpens > 0) {
            if(SettingManager.getInstance().getAppCountOpens() % appCountOpens == 0) {
                didShowByCount = true;
                trackAndShowInterstitial(parentActivity);
            }
        }

        // An hour interval of -1 disables this rule; 0 passes this check but gives intervalMillis
        // 0, which the next check also treats as off.
        if (interstitialSettings.getParams().getHour_interval() > -1 && !didShowByCount) {
            Date now = new Date();
            long currentTime = now.getTime();

            long lastShown = SettingManager.getInstance().getInterstitialLastShown();

            int intervalMillis = interstitialSettings.getParams().getHour_interval() * 60 * 60 * 1000;

            if (intervalMillis > 0) {

                if (currentTime - lastShown > intervalMillis) {
                    trackAndShowInterstitial(parentActivity);
                }
            }
        }
    }

    /**
     * Calls the tracking step before showInterstitialAd, which in AdManager only starts a load, so
     * tracking happens whether or not the ad is later displayed.
     */
    private void trackAndShowInterstitial(Activity activity) {
        SettingManager.getInstance().trackInterstitialAdShown();
        showInterstitialAd(activity);
    }

    /**
     * Targets by the current user's gender and by the age derived from the birthday, plus an app
     * name tag that gets a _dev suffix in debug builds. Interstitial requests pass true to include
     * the test devices; native requests pass false.
     */
    public PublisherAdRequest getPublisherRequest(boolean withTestDevices) {
        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

        PublisherAdRequest.Builder builder = (withTestDevices ? getPublisherRequestBuilder() : new PublisherAdRequest.Builder())
                .addCustomTargeting("gender", currentUser.getGender())
                .addCustomTargeting("age", String.valueOf(AppUtils.getInstance().parseAge(currentUser.getBirthday())))
                .addCustomTargeting("app_name", "micrush" + (!BuildConfig.DEBUG ? "" : "_dev"));

        return builder.build();
    }

    private PublisherAdRequest.Builder getPublisherRequestBuilder() {
        final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        for (final String testDevice : ADS_TEST_DEVICES) {
            builder.addTestDevice(testDevice);
        }

        return builder;
    }
}
