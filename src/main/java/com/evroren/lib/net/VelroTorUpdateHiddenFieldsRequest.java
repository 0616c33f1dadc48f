/*
 * Sends the current user's hidden-field setting to /users/me/hide_fields as an authorized JSON
 * PUT. It returns the server's reply mapped to VelroTorUpdateHiddenFieldsResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdateHiddenFieldsRequest extends CatchAuthErrorRequest<VelroTorUpdateHiddenFieldsResponse> {

    /**
     * Sent exactly as given; this class neither checks nor splits the string.
     */
    private String fields;

    public VelroTorUpdateHiddenFieldsRequest(String fields, Activity mActivity) {
        super(VelroTorUpdateHiddenFieldsResponse.class, mActivity);
        this.fields = fields;
    }

    @Override
    public VelroTorUpdateHiddenFieldsResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);

        Map<String, String> body = new HashMap<String, String>();
        // The body holds one key, so for example fields "age" is sent as {"fields":"age"}; a null
        // string is sent as a null value.
        body.put("fields", fields);

        HttpEntity<?> entity = new HttpEntity<Object>(body,outgoingHeaders);
        // Uses exchange because PUT has no mapped-response shortcut on RestTemplate; only the body
        // is returned.
        ResponseEntity<VelroTorUpdateHiddenFieldsResponse> response  = mRestTemplate.exchange(NetworkConstants.BASE_URL + "/users/me/hide_fields", HttpMethod.PUT, entity, VelroTorUpdateHiddenFieldsResponse.class);
        return response.getBody();
    }
}
