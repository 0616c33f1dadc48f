/*
 * Sends one chat message to a regular match as a JSON POST to /v2/message and returns the server's
 * ChatSingleResponse. The match id comes from the constructor rather than from the message. Text,
 * type and metadata are copied from the ChatMessage into a flat string map that becomes the
 * request body.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.ChatMessage;
import com.evroren.lib.model.user.ChatSingleResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Spring request for message send
 */
public class PostMessageRequestV2 extends CatchAuthErrorRequest<ChatSingleResponse> {

	private String matchId;
	private ChatMessage message;
    
    public PostMessageRequestV2(String matchId, ChatMessage message, Activity activity) {
        super(ChatSingleResponse.class, activity);
        
        this.matchId = matchId;
        this.message = message;
    }
        
    @Override
    public ChatSingleResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        // The map is written as a JSON object with string values. A null returned by any getter is
        // stored as a null value under its key rather than leaving the key out.
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("match_id", matchId);
        postData.put("text", message.getText());
        postData.put("type", message.getType());
        postData.put("metadata", message.getMetadata());
        HttpEntity<?> requestEntity = new HttpEntity<Object>(postData, requestHeaders);
        
        String url = NetworkConstants.BASE_URL + "/v2/message";
        
        // postForObject returns the deserialized body directly, with no access to status or
        // headers.
        return getRestTemplate().postForObject(url, requestEntity, ChatSingleResponse.class);
    }
}
