/*
 * Posts a paid message of fixed type 1 as JSON to /v2/paid_message, naming the target user and
 * optionally a paid match, and returns a UseShalomSimpleResponse. The user id, match id and text
 * are captured at construction and sent as given.
 */
package com.evroren.lib.net;

import android.app.Activity;
import android.text.TextUtils;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UseShalomSimpleResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Shalom request
 */
public class UseShalomPostRequest extends CatchAuthErrorRequest<UseShalomSimpleResponse>{

	private String userId;
	private String text;
    private String matchId;
	
	/**
	 * Parameter order is userId, matchId, text, which differs from the order the fields are
	 * assigned.
	 */
	public UseShalomPostRequest(String userId, String matchId, String text, Activity activity) {
        super(UseShalomSimpleResponse.class, activity);
        
        this.text = text;
        this.userId = userId;
        this.matchId = matchId;
    }

    @Override
    public UseShalomSimpleResponse _loadDataFromNetwork() throws Exception {

    	HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        Map<String, String> postData = new HashMap<String, String>();

        postData.put("user_id", userId);
        // the match id is only sent when one is known
        if(!TextUtils.isEmpty(matchId)){
            postData.put("paid_match_id", matchId);
        }
        postData.put("text", text);
        // The type is always the string "1", whatever text is sent.
        postData.put("type", String.valueOf(1));
    	HttpEntity<?> requestEntity = new HttpEntity<Object>(postData, requestHeaders);
        
    	String url = NetworkConstants.BASE_URL + "/v2/paid_message";
        
        return getRestTemplate().postForObject(url, requestEntity, UseShalomSimpleResponse.class);
    }
}
