/*
 * Fetches one page of either the current user's crushes or dislikes feed, chosen by requestType,
 * with an authorized GET. Page and type are fixed at construction, the URL is logged, and the
 * mapped FeedResponse body is returned.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelroTorFetchOyVeysCrushesRequest extends CatchAuthErrorRequest<FeedResponse> {

    private int page;
    private int requestType;

    public VelroTorFetchOyVeysCrushesRequest(int page, int requestType, Activity mActivity) {
        super(FeedResponse.class, mActivity);
        this.page = page;
        this.requestType = requestType;
    }

    @Override
    public FeedResponse _loadDataFromNetwork() {
        RestTemplate mRestTemplate = getRestTemplate();
        mRestTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);

        // request type 2 lists the dislikes, anything else the crushes
        String url = NetworkConstants.BASE_URL + (requestType == 2 ? "/users/me/disloves" : "/users/me/crushes");
        // For example, page 1 with requestType 2 gives BASE_URL + /users/me/disloves?page=1, and
        // page 1 with requestType 0 gives /users/me/crushes?page=1.
        url = url + "?page=" + page;
        Log.d("Oye Feed url: " + url);
        // Only the mapped body is returned; a response with no body yields null.
        ResponseEntity<FeedResponse> response = mRestTemplate.exchange(url, HttpMethod.GET, entity, FeedResponse.class);
        return response.getBody();
    }
}
