/*
 * Searches Spotify for tracks by way of the app's server. The Spotify search URL is built from the
 * query, offset and limit, then wrapped as a single parameter of a server endpoint, which is
 * called with the app's bearer token. RoboSpice runs loadDataFromNetwork, and the RestTemplate
 * maps the reply to SpotifyResponse.
 */
package com.evroren.lib.net.spotify;

import android.net.Uri;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.spotify.search.SpotifyResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.net.URI;

public class SpotifyGetSearchRequest extends SpringAndroidSpiceRequest<SpotifyResponse> {
	
	/**
	 * Fixed at construction, so each request object stands for one page of one search.
	 */
	private int limit;
	private int offset;
	private String queryString;
	
	public SpotifyGetSearchRequest(int limit, int offset, String queryString ) {
		super(SpotifyResponse.class);
		this.limit = limit;
		this.offset = offset;
		this.queryString = queryString;
	}

	@Override
	public SpotifyResponse loadDataFromNetwork() {
        RestTemplate restTemplate = getRestTemplate();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // Uri.encode escapes the query so spaces or ampersands stay inside its value; query "hey
        // jude" with offset 20 and limit 10 gives query=hey%20jude&offset=20&limit=10.
        String fullUrl = String.format("https://api.spotify.com/v1/search?type=track&query=%s&offset=%s&limit=%s", Uri.encode(queryString), offset, limit);
        // The request goes to BASE_URL with the app's access token. The server makes the Spotify
        // call. The Spotify URL is encoded whole as the one full_url value.
        fullUrl = NetworkConstants.BASE_URL + "/v1/third_parties/spotify/search?full_url=" + Uri.encode(fullUrl);
        
        ResponseEntity<SpotifyResponse> responseEntity = restTemplate.exchange(
        		URI.create(fullUrl),
                HttpMethod.GET, 
                requestEntity,
                SpotifyResponse.class);
        return responseEntity.getBody();
	}
}
