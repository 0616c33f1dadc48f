/*
 * Asks the server whether the current user can be invisible and whether they are, via an
 * authenticated GET to /users/me/check_invisibility, and returns the parsed CurrentUserResponse.
 * IncognitoRequestListener in this package listens for this response type and copies the
 * can_be_invisible and invisible flags into the stored user.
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

public class CheckIncognitoRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    public CheckIncognitoRequest(Activity activity) {
        super(CurrentUserResponse.class, activity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        headers.setContentType(MediaType.APPLICATION_JSON);

        // A GET sends no body, so the entity carries only the Authorization and content-type
        // headers.
        HttpEntity<?> reqEntity = new HttpEntity<Object>(headers);

        ResponseEntity<CurrentUserResponse> responseEntity = restTemplate.exchange(NetworkConstants.BASE_URL +
                        "/users/me/check_invisibility",
                HttpMethod.GET, reqEntity, CurrentUserResponse.class);
        // getBody() is null when the response has no body, and the caller then receives null as
        // the result.
        return responseEntity.getBody();

    }
}
