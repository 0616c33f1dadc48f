/* Stand-in for Play services' ads AdLoader. Ads are not served here: each request loads a plain custom-template ad at once,
 * with no network, handed to the template's listener on the main thread after loadAd returns. Each text asset of the plain
 * ad is its asset name followed by the ad's own random id, so every loaded ad is a different one. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.UUID;

public final class AdLoader {
    private static final String TAG = "Ads";

    private final String adUnitId;
    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        templateId = builder.templateId;
        loadedListener = builder.loadedListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i(TAG, "native ad " + adUnitId + " template " + templateId + " requested: " + request);
        final NativeCustomTemplateAd ad = new PlainTemplateAd(templateId, UUID.randomUUID().toString().substring(0, 8));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedListener.onCustomTemplateAdLoaded(ad);
            }
        });
    }

    private static final class PlainTemplateAd implements NativeCustomTemplateAd {
        private final String templateId;
        private final String id;

        PlainTemplateAd(String templateId, String id) {
            this.templateId = templateId;
            this.id = id;
        }

        @Override
        public CharSequence getText(String assetName) {
            return assetName + " " + id;
        }

        @Override
        public void recordImpression() {
            Log.i(TAG, "native ad " + id + " of template " + templateId + " impression");
        }
    }

    public static final class Builder {
        private final String adUnitId;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forCustomTemplateAd(String templateId, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = loadedListener;
            return this;
        }

        /** The plain ad always loads, so this listener hears no failure. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
