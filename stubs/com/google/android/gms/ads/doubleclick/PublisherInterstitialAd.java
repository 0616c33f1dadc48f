/* Stand-in for Play services' Ad Manager PublisherInterstitialAd. Ads are not served here: a request loads a plain ad at
 * once, with no network (the listener hears onAdLoaded on the main thread, after loadAd returns), and show() logs it. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private static final String TAG = "Ads";

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i(TAG, "interstitial " + adUnitId + " requested: " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** An interstitial shows once per load. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "interstitial " + adUnitId + " not loaded yet");
            return;
        }
        loaded = false;
        Log.i(TAG, "interstitial " + adUnitId + " shown");
    }
}
