/*
 * Records a decision about another user or an ad. The constructor maps the request type to an
 * endpoint path. _loadDataFromNetwork then POSTs a JSON body to that path with the stored bearer
 * token and returns a DecisionResponse. Ad decisions use a path built from the target id and send
 * a message, a picture URL and a name. Ordinary decisions send the target id in the body. An
 * unrecognised type is not rejected until the request runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class DecisionRequest extends CatchAuthErrorRequest<DecisionResponse> {

    /**
     * These are the request types the constructor accepts. MAYBE_REQUEST is private, so outside
     * this class the value 2 can only be passed as a literal.
     */
    public static final int OY_VEY_REQUEST = 1;
    private static final int MAYBE_REQUEST = 2;
    public static final int CRUSH_REQUEST = 3;

    private String mTargetUserId;
    private boolean isAd;
    private final String displayName;
    private final String profilePicUrl;
    private final String message;
    /**
     * Stays null when the type matched no case, and _loadDataFromNetwork checks for this before
     * any network call.
     */
    private String urlEnding;

    public DecisionRequest(String targetUserId, boolean isAd, String displayName,
            String message, String profilePicUrl, int requestType, Activity activity) {
        super(DecisionResponse.class, activity);
        mTargetUserId = targetUserId;
        this.isAd = isAd;
        this.message = message;
        this.profilePicUrl = profilePicUrl;
        this.displayName = displayName;

        // Example: target "42" with isAd true and CRUSH_REQUEST gives "/v2/ad/42/love"; with isAd
        // false and OY_VEY_REQUEST it gives "/dislove".
        String preUri = "";
        if (isAd) {
            preUri = "/v2/ad/" + targetUserId;
        }

        // There is no default branch, so a type outside 1 to 3 leaves urlEnding null.
        switch (requestType) {
            case OY_VEY_REQUEST:
                urlEnding = preUri+"/dislove";
                break;
            case MAYBE_REQUEST:
                urlEnding = preUri+"/maybe";
                break;
            case CRUSH_REQUEST:
                urlEnding = preUri+"/love";
                break;
        }
    }

    @Override
    public DecisionResponse _loadDataFromNetwork() throws Exception {
        if (urlEnding == null) {
            throw new Exception("Not a valid decision type!");
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        headers.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        HttpEntity<?> reqEntity;
        Map<String, String> vars = new HashMap<>();

        // The body shape depends on isAd. Ads send message_text, profile_pic_url and name, with
        // the id already in the path, while other targets send only user_id. Null values are still
        // put into the map.
        if (isAd) {
            vars.put("message_text", message);
            vars.put("profile_pic_url", profilePicUrl);
            vars.put("name", displayName);
        } else {
            vars.put("user_id", mTargetUserId);
        }
        reqEntity = new HttpEntity<>(vars, headers);

        String url = NetworkConstants.BASE_URL + urlEnding;
        return getRestTemplate().postForObject(url,
                reqEntity, DecisionResponse.class );
    }
}
