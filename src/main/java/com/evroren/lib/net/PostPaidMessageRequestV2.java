/*
 * Sends one chat message in a paid match as a JSON POST to /v2/paid_message and returns the
 * server's ChatSingleResponse. Unlike the regular message request, the paid-match id is read from
 * the message itself via getMatch_id. The user id is supplied separately to the constructor.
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
 * Spring request for paid account message send
 */
public class PostPaidMessageRequestV2 extends CatchAuthErrorRequest<ChatSingleResponse> {

	private ChatMessage message;
    /**
     * Sent unchanged as the user_id body field; no check is made on it here.
     */
    private String user_id;

    public PostPaidMessageRequestV2(String user_id, ChatMessage message, Activity activity) {
        super(ChatSingleResponse.class, activity);

        this.message = message;
        this.user_id = user_id;
    }

    @Override
    public ChatSingleResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        Map<String, String> postData = new HashMap<String, String>();

        // Because paid_match_id is taken from the message, the caller must set the match id on the
        // ChatMessage before building this request.
        postData.put("paid_match_id", message.getMatch_id());
        postData.put("user_id", user_id);
        postData.put("text", message.getText());
        postData.put("type", message.getType());
        postData.put("metadata", message.getMetadata());
        HttpEntity<?> requestEntity = new HttpEntity<Object>(postData, requestHeaders);

        String url = NetworkConstants.BASE_URL + "/v2/paid_message";

        // The body is written as JSON because of the content type set above, and the deserialized
        // response is returned directly.
        return getRestTemplate().postForObject(url, requestEntity, ChatSingleResponse.class);
    }
}
