/*
 * Switches incognito mode for the current user by posting a toggle value to
 * /users/me/toggle_invisible with the stored bearer token. The server's reply is mapped to
 * CurrentUserResponse, so the caller gets the user state after the change.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateIncognitoModeRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    private boolean isIncognito;

    public VelroTorUpdateIncognitoModeRequest(boolean isIncognito, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.isIncognito = isIncognito;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);

        Map<String, Object> body = new HashMap<>();
        // The boolean is sent as an integer: isIncognito true gives {"toggle_to":1}, and false
        // gives {"toggle_to":0}.
        body.put("toggle_to", isIncognito ? 1 : 0);

        HttpEntity<?> entity = new HttpEntity<>(body, outgoingHeaders);
        // A POST sent through exchange; only the mapped body is returned, and HTTP errors
        // propagate as RestTemplate exceptions.
        ResponseEntity<CurrentUserResponse> response =
                mRestTemplate.exchange(NetworkConstants.BASE_URL + "/users/me/toggle_invisible", HttpMethod.POST, entity, CurrentUserResponse.class);
        return response.getBody();
    }
}
