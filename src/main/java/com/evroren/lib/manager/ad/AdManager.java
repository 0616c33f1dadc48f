/*
 * Singleton ad manager that supplies the interstitial step used by the base class's display rules.
 * init must run once before getInstance, which returns null until then. Each interstitial request
 * builds a new ad with the unit id from resources, and shows it as soon as it loads.
 */
package com.evroren.lib.manager.ad;

import android.app.Activity;
import android.content.Context;

import com.torviren.ad.BFIOInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.velrotor.ui.R;

public class AdManager extends BaseAdManager {

    private static AdManager _instance;
    private static BFIOInterstitial interstitial;

    private AdManager(Context context) {
        super(context);
    }

    /**
     * Later calls are ignored, so the first context passed stays in use.
     */
    public static void init(Context context) {
        if (_instance == null) {
            _instance = new AdManager(context);
        }
    }

    static public AdManager getInstance() {
        return _instance;
    }

    @Override
    protected void showInterstitialAd(Activity activity) {
        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.key_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        interstitialAd.loadAd(getPublisherRequest(true));
    }
}
