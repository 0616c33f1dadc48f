/*
 * Checks the current user's VIP status with an authenticated GET to /v2/users/me/check_vip and
 * returns the CurrentUserResponse body. This path sits under /v2, while GetUserInfoRequest and
 * CheckIncognitoRequest use unversioned paths.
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

public class CheckVipRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    public CheckVipRequest(Activity activity) {
        super(CurrentUserResponse.class, activity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        HttpHeaders headers = new HttpHeaders();
        // The token is read from SettingManager when the request runs, not when it is built, so a
        // token stored after construction is the one sent.
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> reqEntity = new HttpEntity<Object>(headers);

        ResponseEntity<CurrentUserResponse> responseEntity = restTemplate.exchange(NetworkConstants.BASE_URL +
                        "/v2/users/me/check_vip",
                HttpMethod.GET, reqEntity, CurrentUserResponse.class);

        // A response without a body makes this return null.
        return responseEntity.getBody();
    }
}
