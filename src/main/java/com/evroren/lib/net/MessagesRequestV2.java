/*
 * Loads the message history of one match with an authenticated GET, choosing between the regular
 * and the paid-match endpoint by a flag given at construction. The request always asks for page 0
 * with a caller-chosen limit and returns the parsed ChatResponse body.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.ChatResponse;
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
 * Spring request for Messages feed
 */
public class MessagesRequestV2 extends CatchAuthErrorRequest<ChatResponse> {

	private String matchId;
    /**
     * When true, matchId is used in the /v2/paid_match path instead of the /v2/match path.
     */
    private boolean paidMessages;
    private long limit;

    public MessagesRequestV2(String matchId, Activity activity, boolean paidMessages, long limit) {
        super(ChatResponse.class, activity);

        this.matchId = matchId;
        this.paidMessages = paidMessages;
        this.limit = limit;
    }


    @Override
    public ChatResponse _loadDataFromNetwork() throws Exception {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "x-www-form-urlencoded");
        requestHeaders.setContentType(mediaType);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        String url;
        // Both branches share the same headers and query string; only the path segment differs.
        if(!paidMessages){
            url =  NetworkConstants.BASE_URL + String.format("/v2/match/%s/messages", matchId);
        }else {
            url = NetworkConstants.BASE_URL + String.format("/v2/paid_match/%s/messages", matchId);
        }

        // The logged URL is the path alone, before limit and page are appended.
        Log.d("Message request: " + url);

        // Example: limit 50 gives ".../messages?limit=50&page=0". The page is fixed at 0, so this
        // request only ever reads the first page.
        String finalURL = url + "?limit="+limit+"&page=0";

        ResponseEntity<ChatResponse> response = restTemplate.exchange(finalURL, HttpMethod.GET,
                requestEntity, ChatResponse.class);
        // Only the deserialized body is returned; status and headers are dropped.
        return response.getBody();
    }
}
