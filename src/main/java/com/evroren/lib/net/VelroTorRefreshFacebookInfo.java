/*
 * Asks the server to refresh the current user's data from the linked account at
 * /users/me/fb_refresh with an authorized GET. The reply is mapped to CurrentUserResponse, so the
 * caller receives the updated user as the server returns it.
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

public class VelroTorRefreshFacebookInfo extends CatchAuthErrorRequest<CurrentUserResponse> {

    public VelroTorRefreshFacebookInfo(Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        // The bearer token comes from SettingManager at call time, so a token stored after this
        // object was built is still used.
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);
        // The entity holds headers only; the GET carries no body.
        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);

        ResponseEntity<CurrentUserResponse> response =
                mRestTemplate.exchange(NetworkConstants.BASE_URL + "/users/me/fb_refresh", HttpMethod.GET, entity, CurrentUserResponse.class);
        // Only the body is returned; the status and response headers are dropped.
        return response.getBody();
    }

}
