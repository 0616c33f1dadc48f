/*
 * Signs the user in or creates the account by posting the CurrentUser's toMap fields as JSON to
 * /user. It returns the CurrentUserResponse the server sends back.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class VelroTorSSORequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    private CurrentUser mToPost;

    public VelroTorSSORequestProcessor(CurrentUser saveObj, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.mToPost = saveObj;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);
        // No Authorization header is set here, unlike the other requests; the user map itself
        // forms the JSON body, and mToPost must be non-null because toMap is called on it.
        HttpEntity<?> entity = new HttpEntity<Object>(mToPost.toMap(),outgoingHeaders);
        return getRestTemplate().postForObject(NetworkConstants.BASE_URL + "/user", entity, CurrentUserResponse.class);
    }
}
