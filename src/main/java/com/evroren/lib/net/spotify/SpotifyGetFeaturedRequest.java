/*
 * Loads the featured Spotify list from the app's own server with a GET that carries the stored
 * access token as a bearer header. The RestTemplate maps the reply body to
 * SpotifyFeaturedResponse. The work sits in _loadDataFromNetwork, which the CatchAuthErrorRequest
 * base runs. The activity passed to the constructor goes only to that base.
 */
package com.evroren.lib.net.spotify;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class SpotifyGetFeaturedRequest extends CatchAuthErrorRequest<SpotifyFeaturedResponse> {

    public SpotifyGetFeaturedRequest(Activity activity) {
        super(SpotifyFeaturedResponse.class, activity);
    }

    @Override
    public SpotifyFeaturedResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // The entity carries headers and no body, as a GET needs.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        
        String fullFeaturedUrl = NetworkConstants.BASE_URL + "/v2/featured/spotify";
                
        // The URL is a plain string with no template variables, so it is used as written.
        ResponseEntity<SpotifyFeaturedResponse> response = getRestTemplate().exchange(
        		fullFeaturedUrl,
                HttpMethod.GET, 
                requestEntity,
                SpotifyFeaturedResponse.class);
        return response.getBody();

        
    }
}
