/*
 * Logs the current user out by posting to the logout endpoint with the stored bearer token and
 * mapping the reply to BasicStatusResponse. Like the other requests here, it extends
 * CatchAuthErrorRequest and supplies only the network call.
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

public class LogoutRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

    public LogoutRequest(Activity mActivity) {
        super(BasicStatusResponse.class, mActivity);
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        // The entity carries headers only, so the POST has no body. The token is read from
        // SettingManager when the call runs, not when the request object is built.
        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + "/users/me/logout", entity, BasicStatusResponse.class);
    }

}
