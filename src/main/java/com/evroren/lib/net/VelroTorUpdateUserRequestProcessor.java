/*
 * Saves the current user's editable fields with an authorized JSON PUT. It sends either to
 * /users/me or, when saveOnlyPreferences is set, to /users/me/preferences. The body comes from
 * CurrentUser.toMapUpdate, and the reply is mapped to CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateUserRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    private CurrentUser mToPost;
    /**
     * Chooses the endpoint only; the same toMapUpdate body is sent either way.
     */
    private boolean saveOnlyPreferences;

    public VelroTorUpdateUserRequestProcessor(CurrentUser saveObj, Activity mActivity, boolean saveOnlyPreferences) {
        super(CurrentUserResponse.class, mActivity);
        this.mToPost = saveObj;
        this.saveOnlyPreferences = saveOnlyPreferences;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        String accessToken = SettingManager.getInstance().getAccesToken();
        outgoingHeaders.set("Authorization", "Bearer " + accessToken);
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);

        // mToPost must be non-null; the map it returns is sent unchanged as the JSON body.
        Map<String, Object> body = mToPost.toMapUpdate();

        HttpEntity<?> entity = new HttpEntity<Object>(body, outgoingHeaders);
        // For example, saveOnlyPreferences true gives BASE_URL + /users/me/preferences, and false
        // gives BASE_URL + /users/me.
        ResponseEntity<CurrentUserResponse> response =
                mRestTemplate.exchange(NetworkConstants.BASE_URL + (saveOnlyPreferences ? "/users/me/preferences" : "/users/me"), HttpMethod.PUT, entity, CurrentUserResponse.class);
        return response.getBody();
    }
}
