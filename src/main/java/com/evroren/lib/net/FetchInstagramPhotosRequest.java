package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.model.instagram.InstagramMediaResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.URI;

/**
 * Loads one page of the user's Instagram posts from a complete URL (the first page, or the
 * pagination's next_url). It carries the Instagram token in the URL, not the app's, so an auth
 * error here does not end the app session.
 */
public class FetchInstagramPhotosRequest extends SpringAndroidSpiceRequest<InstagramMediaResponse> {

    private String url;

    public FetchInstagramPhotosRequest(Activity mActivity, String url) {
        super(InstagramMediaResponse.class);
        this.url = url;
    }

    @Override
    public InstagramMediaResponse loadDataFromNetwork() throws Exception {
        // The URL is already encoded, so it is passed as a URI and not expanded again.
        return getRestTemplate().getForObject(URI.create(url), InstagramMediaResponse.class);
    }
}
