/*
 * Fetches one page of the current user's loves feed with an authorized GET and returns it as a
 * FeedResponse. The constructor keeps the page number, and _loadDataFromNetwork builds the URL,
 * headers and entity on each call.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class LoverListRequest extends CatchAuthErrorRequest<FeedResponse> {

    public LoverListRequest(int page, int requestType, Activity mActivity) {
        super(FeedResponse.class, mActivity);
        this.page = page;
    }

    private int page;

    @Override
    public FeedResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();
        // The form converter is appended to whatever converter list getRestTemplate hands back
        // before the exchange runs.
        mRestTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders outgoingHeaders = new HttpHeaders();
        // Declares a form-encoded content type even though the entity sent below has no body.
        outgoingHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);

        String url = NetworkConstants.BASE_URL + "/users/me/loves";
        // The page goes in as a raw query parameter; for example, page 3 gives BASE_URL +
        // /users/me/loves?page=3.
        url = url + "?page=" + page;
        // The JSON reply is mapped to FeedResponse, and only the body is returned, so the status
        // and response headers are not passed on.
        ResponseEntity<FeedResponse> response = mRestTemplate.exchange(url, HttpMethod.GET, entity, FeedResponse.class);
        return response.getBody();
    }
}
