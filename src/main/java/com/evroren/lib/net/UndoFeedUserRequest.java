/*
 * Reverses an earlier feed action on one user by sending an authenticated DELETE to
 * /user/{id}/undo, and returns the server's BasicStatusResponse.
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

/**
 * Undo request
 */
public class UndoFeedUserRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    private String userId;
    
    public UndoFeedUserRequest(String userId, Activity activity) {
        super(BasicStatusResponse.class, activity);

        this.userId = userId;
    }
    
    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception{
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // The entity carries headers only, so the DELETE has no body even though a JSON content
        // type is set.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        String url = NetworkConstants.BASE_URL + String.format("/user/%s/undo", userId);
        // exchange is used because it lets a DELETE carry these headers and still return a typed
        // body; only that body is returned.
        ResponseEntity<BasicStatusResponse> response = getRestTemplate().exchange(url, HttpMethod.DELETE, requestEntity, BasicStatusResponse.class);
        return response.getBody();
    }
}
