/*
 * Loads the feed for a location with an authenticated GET to /users/me/feed, passing the latitude,
 * the longitude and a comma-separated list of ids to leave out, and returns the FeedResponse body.
 * The query string is built by hand and logged before the call.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import java.util.Set;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VelroTorFetchFeedRequestProcessor extends CatchAuthErrorRequest<FeedResponse> {

    private Location location;
    private Set<String> omitIds;

    public VelroTorFetchFeedRequestProcessor(Location location, Set<String> omitIds, Activity activity) {
        super(FeedResponse.class, activity);
        this.location = location;
        this.omitIds = omitIds;
    }

    @Override
    public FeedResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        // A form converter is added to the template's converter list on each call, though the GET
        // itself carries no body.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpHeaders headers = new HttpHeaders();
        // The content type here is form-urlencoded, unlike the JSON type the other requests set.
        headers.setContentType(new MediaType("application", "x-www-form-urlencoded"));
        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> reqEntity = new HttpEntity<Object>(headers);

        // Example: lat 31.7, lng 35.2 and omitIds {"a","b"} give
        // "/users/me/feed?&lat=31.7&lng=35.2&omit=a,b", with the ids in the set's iteration order.
        // An empty set gives "omit=" with nothing after it. The values are joined here without
        // encoding.
        String feedUrl = NetworkConstants.BASE_URL + "/users/me/feed?&lat="
                + location.lat + "&lng=" + location.lng+"&omit=" + TextUtils.join(",", omitIds);

        // The full URL, including the coordinates and the omitted ids, goes to the log.
        Log.d("Fetch Feed Url:" + feedUrl);

        ResponseEntity<FeedResponse> responseEntity = restTemplate.exchange(feedUrl,
                HttpMethod.GET, reqEntity, FeedResponse.class);
        return responseEntity.getBody();
    }
}
