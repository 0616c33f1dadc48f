/*
 * Deactivates the signed-in account by POSTing an empty JSON request to /users/me/deactivate with
 * the stored bearer token, and returns the status response.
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

public class DeactivateAccountRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    public DeactivateAccountRequest(Activity activity) {
        super(BasicStatusResponse.class, activity);
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        // No user id is sent, so the bearer token is the only thing identifying the account.
        HttpEntity<?> reqEntity = new HttpEntity<>(headers);

        String url = NetworkConstants.BASE_URL + "/users/me/deactivate";
        return getRestTemplate().postForObject(url, reqEntity,
                BasicStatusResponse.class);
    }
}
