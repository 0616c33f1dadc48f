/*
 * Uploads one base64-encoded picture for the current user with an authorized JSON PUT to
 * /users/me/update_pictures. The picture index picks the JSON key the image is sent under, and the
 * reply is mapped to CurrentUserResponse.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VelroTorUpdatePicturesRequest extends CatchAuthErrorRequest<CurrentUserResponse> {

    private String base64Image;
    /**
     * Slot number of the picture; 0 to 3 select a profile slot, and any other value selects the
     * main profile picture key.
     */
    private int pictureIndex;
    private CurrentUser currentUser;


    public VelroTorUpdatePicturesRequest(String base64Image, int pictureIndex, Activity mActivity) {
        super(CurrentUserResponse.class, mActivity);
        this.base64Image = base64Image;
        this.pictureIndex = pictureIndex;
    }

    @Override
    public CurrentUserResponse _loadDataFromNetwork() throws Exception {
        RestTemplate mRestTemplate = getRestTemplate();

        HttpHeaders outgoingHeaders = new HttpHeaders();
        outgoingHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        outgoingHeaders.setContentType(MediaType.APPLICATION_JSON);

        String key;
        // Maps the slot index to its key: for example, index 2 gives prof03.
        switch (pictureIndex) {
            case 0:
                key = "prof01";
                break;
            case 1:
                key = "prof02";
                break;
            case 2:
                key = "prof03";
                break;
            case 3:
                key = "prof04";
                break;
            // Any index outside 0 to 3, such as -1 or 4, falls here and sends the image as
            // profile_pic_url.
            default:
                key = "profile_pic_url";
        }

        Map<String, String> body = new HashMap<>();
        // Only one picture is sent per request, so the body has a single key with the whole base64
        // string as its value.
        body.put(key, base64Image);

        HttpEntity<?> entity = new HttpEntity<Object>(body, outgoingHeaders);
        ResponseEntity<CurrentUserResponse> response =
                mRestTemplate.exchange(NetworkConstants.BASE_URL + "/users/me/update_pictures", HttpMethod.PUT, entity, CurrentUserResponse.class);
        return response.getBody();
    }
}
