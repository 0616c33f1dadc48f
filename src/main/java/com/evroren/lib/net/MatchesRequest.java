/*
 * Fetches one page of the current user's matches feed with an authenticated GET and returns the
 * parsed CrushResponse. The constructor only stores the paging values. All network work happens in
 * _loadDataFromNetwork, which builds a bearer-token header from SettingManager, puts the current
 * user's id into the path and appends page and limit as query parameters.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.utils.Log;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Spring request for Matches feed
 */
public class MatchesRequest extends CatchAuthErrorRequest<CrushResponse> {

	/**
	 * Page index and page size are copied as written into the query string with no range check, so
	 * zero or negative values reach the server unchanged.
	 */
	private int page;
    private int limit;

    public MatchesRequest(int page, int limit, Activity activity) {
        super(CrushResponse.class, activity);

        this.page = page;
        this.limit = limit;
    }


    @Override
    public CrushResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        // A form converter is registered on the template before the exchange, the same step the
        // messages and user info requests take.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "x-www-form-urlencoded");
        requestHeaders.setContentType(mediaType);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // The current user must already be stored in SettingManager, since its id is read here to
        // build the path.
        String url = NetworkConstants.BASE_URL + String.format("/v2/user/%s/matched_combined", SettingManager.getInstance().getCurrentUser().get_id());

        // Example: page 2 and limit 20 give ".../matched_combined?page=2&limit=20".
        String tmpUrl = url + "?page=" + page + "&limit=" + limit;

        Log.d("Matches Url: " + tmpUrl);
        

        ResponseEntity<CrushResponse> response = restTemplate.exchange(tmpUrl, HttpMethod.GET,
                requestEntity, CrushResponse.class);
        // Only the deserialized body is returned; the status code and headers of the exchange are
        // dropped.
        return response.getBody();
    }
}
