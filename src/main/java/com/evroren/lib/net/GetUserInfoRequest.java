/*
 * Fetches the signed-in user's record with an authenticated GET to /users/me and returns the
 * parsed CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetUserInfoRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    public GetUserInfoRequest(Activity activity) {
        super(CurrentUserResponse.class, activity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> reqEntity = new HttpEntity<Object>(headers);

        // exchange is used instead of getForObject so the headers can be sent, and the body is
        // then unwrapped from the ResponseEntity.
        ResponseEntity<CurrentUserResponse> responseEntity = restTemplate.exchange(NetworkConstants.BASE_URL +
                        "/users/me", HttpMethod.GET, reqEntity,
                CurrentUserResponse.class);

        // A response without a body makes this return null.
        return responseEntity.getBody();
    }
}
