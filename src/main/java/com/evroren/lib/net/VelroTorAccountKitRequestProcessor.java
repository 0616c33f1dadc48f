/*
 * Signs in through Account Kit by POSTing the FBAccountKit's toMap() as a JSON body to
 * /users/account_kit_signin, and returns the CurrentUserResponse. No Authorization header is set,
 * so the credentials travel only in the body.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.facebook.FBAccountKit;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class VelroTorAccountKitRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {
    private FBAccountKit fbAccountKit;

    public VelroTorAccountKitRequestProcessor(FBAccountKit fbAccountKit, Activity activity) {
        super(CurrentUserResponse.class, activity);
        this.fbAccountKit = fbAccountKit;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String url = NetworkConstants.BASE_URL + "/users/account_kit_signin";
        // toMap() is called when the request runs, so changes made to fbAccountKit after
        // construction are the ones sent.
        HttpEntity<?> reqEntity = new HttpEntity<Object>(fbAccountKit.toMap(), headers);
        return getRestTemplate().postForObject(url, reqEntity, CurrentUserResponse.class);
    }
}
