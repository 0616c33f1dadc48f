/*
 * Blocks the given user by POSTing an empty JSON request to /user/{userId}/block with the stored
 * bearer token, and returns the server's status response.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class BlockUserRequest extends CatchAuthErrorRequest<BasicStatusResponse> {
    private String userId;

    public BlockUserRequest(String userId, Activity activity) {
        super(BasicStatusResponse.class, activity);
        this.userId = userId;
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> reqEntity = new HttpEntity<>(headers);

        // String.format inserts userId verbatim with no URL encoding, and a null id becomes the
        // path segment "null". The prefix here is the singular "/user", unlike the "/users/me"
        // paths of the other requests.
        String url = NetworkConstants.BASE_URL + String.format("/user/%s/block", userId);
        return getRestTemplate().postForObject(url, reqEntity, BasicStatusResponse.class);
    }
}
