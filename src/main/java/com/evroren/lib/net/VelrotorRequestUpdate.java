/*
 * Asks the server whether an app update is available, sending the client type and advertising id
 * as query parameters on an authorized GET to /v2/check_for_updates. _loadDataFromNetwork first
 * fills userAdId, then builds the URL, and returns the reply mapped to UpdateResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelrotorRequestUpdate extends CatchAuthErrorRequest<UpdateResponse> {

    /**
     * Filled only by getUserAdId; it stays null if Play services cannot supply an id.
     */
    private String userAdId;

    public VelrotorRequestUpdate(Activity activity) {
        super(UpdateResponse.class, activity);
    }

    /**
     * AdvertisingIdClient blocks and refuses the main thread, so this is reached only from
     * _loadDataFromNetwork.
     */
    private void getUserAdId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
            userAdId = adInfo.getId();
        } catch (IOException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            // the advertising id stays unset
        }
    }

    @Override
    public UpdateResponse _loadDataFromNetwork() throws Exception {
        // This must come before the URL is built, since the id is concatenated into the query
        // string.
        getUserAdId();

        RestTemplate mRestTemplate = getRestTemplate();
        // The form converter is appended to the converter list that getRestTemplate returns.
        mRestTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> entity = new HttpEntity<Object>(outgoingHeaders);

        // The id is appended without encoding; when lookup failed, string concatenation puts the
        // text null after user_ad_id=.
        String url = NetworkConstants.BASE_URL + "/v2/check_for_updates?client_type=android&user_ad_id=" + userAdId;
        ResponseEntity<UpdateResponse> response = mRestTemplate.exchange(url, HttpMethod.GET, entity, UpdateResponse.class);
        // Only the mapped body is returned; the status and response headers are dropped.
        return response.getBody();
    }
}
