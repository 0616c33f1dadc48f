/*
 * Updates the current user's profile with a PUT to /users/me, sending a JSON body built from
 * selected CurrentUser fields, and returns the resulting CurrentUserResponse. The bearer token
 * comes from the passed user rather than from SettingManager, so the request authenticates as that
 * user whatever token is stored.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.model.user.CurrentUser;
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

public class VelroTorAccountKitUpdateRequestProcessor extends CatchAuthErrorRequest<CurrentUserResponse> {

    private CurrentUser user;

    public VelroTorAccountKitUpdateRequestProcessor(CurrentUser user, Activity activity) {
        super(CurrentUserResponse.class, activity);
        this.user = user;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();

        HttpHeaders headers = new HttpHeaders();
        // The same access token is also sent in the body under access_token.
        headers.set("Authorization", "Bearer " + user.getAccess_token());
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Only these ten fields are sent, so settings such as bio, distance or ages are not part
        // of this update. A getter that returns null still produces a null entry in the map.
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("access_token", user.getAccess_token());
        vars.put("account_kit_user_id", user.getAccount_kit_user_id());
        vars.put("account_kit_auth_token", user.getAccount_kit_auth_token());
        vars.put("email", user.getEmail());
        vars.put("displayName", user.getDisplayName());
        vars.put("birthday", user.getBirthday());
        vars.put("gender", user.getGender());
        vars.put("mWith", user.getmWith());
        vars.put("howJew", user.getHowJew());
        vars.put("profile_pic_url", user.getProfile_pic_url());

        HttpEntity<?> reqEntity = new HttpEntity<Object>(vars, headers);

        ResponseEntity<CurrentUserResponse> responseEntity = restTemplate.exchange(
                NetworkConstants.BASE_URL + "/users/me", HttpMethod.PUT, reqEntity,
                CurrentUserResponse.class);
        return responseEntity.getBody();
    }
}
