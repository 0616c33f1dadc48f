package com.evroren.lib.net.giphy;

import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * One page of GIFs from Giphy: the trending list without a query, else the search for it. The
 * Giphy address is a setting ("stub.giphy.url", by default the app server + "/giphy").
 */
public class GiphyGetRequest extends SpringAndroidSpiceRequest<GiphyGetResponse> {

    private int limit;
    private int offset;
    private String queryString;

    public GiphyGetRequest(int limit, int offset, String queryString) {
        super(GiphyGetResponse.class);
        this.limit = limit;
        this.offset = offset;
        this.queryString = queryString;
    }

    @Override
    public GiphyGetResponse loadDataFromNetwork() {
        String url = System.getProperty("stub.giphy.url", NetworkConstants.BASE_URL + "/giphy")
                + "/v1/gifs/" + (TextUtils.isEmpty(queryString) ? "trending?" : "search?q={q}&")
                + "api_key={key}&limit={limit}&offset={offset}";
        String key = System.getProperty("stub.giphy.key", "");
        if (TextUtils.isEmpty(queryString)) {
            return getRestTemplate().getForObject(url, GiphyGetResponse.class, key, limit, offset);
        }
        return getRestTemplate().getForObject(url, GiphyGetResponse.class, queryString, key, limit, offset);
    }
}
