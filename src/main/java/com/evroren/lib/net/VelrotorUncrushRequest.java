/*
 * Removes a match for the current user by sending an authorized DELETE to
 * /users/me/matches/{matchId}. The server's reply is mapped to BasicStatusResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelrotorUncrushRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    private String matchId;

    public VelrotorUncrushRequest(String matchId, Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
        // The id is placed in the URL path as given, with no encoding or checks.
        this.matchId = matchId;
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();
        mRestTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);
        // For example, matchId "42" gives BASE_URL + /users/me/matches/42; a null id is formatted
        // as the text null. The DELETE carries headers only, with no body.
        ResponseEntity<BasicStatusResponse> response = mRestTemplate.exchange(NetworkConstants.BASE_URL + String.format("/users/me/matches/%s", matchId), HttpMethod.DELETE, entity, BasicStatusResponse.class);
        return response.getBody();
    }

}
