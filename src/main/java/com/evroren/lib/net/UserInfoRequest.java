/*
 * Fetches one user's profile with an authenticated GET on /users/{id} and returns the parsed
 * UserResponse. It follows the same header and exchange steps as the matches and messages
 * requests, without query parameters.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Spring request for User information
 */
public class UserInfoRequest extends CatchAuthErrorRequest<UserResponse> {

	private String userId;

    public UserInfoRequest(String userId, Activity activity) {
        super(UserResponse.class, activity);

        this.userId = userId;
    }


    @Override
    public UserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        HttpHeaders requestHeaders = new HttpHeaders();

        MediaType mediaType = new MediaType("application", "x-www-form-urlencoded");
        requestHeaders.setContentType(mediaType);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // Example: userId "abc" gives BASE_URL + "/users/abc". A null id becomes the literal text
        // "null" in the path through String.format.
        String url = NetworkConstants.BASE_URL + String.format("/users/%s", userId);

        Log.d("User Info: " + url);
        
        ResponseEntity<UserResponse> response = restTemplate.exchange(url, HttpMethod.GET,
                requestEntity, UserResponse.class);
        // Only the deserialized body is returned; status and headers are dropped.
        return response.getBody();
    }
}
