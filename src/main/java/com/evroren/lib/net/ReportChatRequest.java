/*
 * Files a complaint about a user or a message by POSTing a form-encoded reason to a report
 * endpoint built from the entity id, and returns the server's BasicStatusResponse. The report type
 * chosen at construction picks the path.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Report complaints request
 */
public class ReportChatRequest extends CatchAuthErrorRequest<BasicStatusResponse> {

	public static final int REPORT_USER = 1;
	public static final int REPORT_MESSAGE = 2;
	
    /**
     * Id of the reported user or message, depending on reportType; it is inserted into the URL
     * path with String.format.
     */
    private String entityId;
    private String reason;
    private int reportType;

    public ReportChatRequest(String entityId, String reason, int reportType, Activity activity) {
        super(BasicStatusResponse.class, activity);

        this.entityId = entityId;
        this.reason = reason;
        this.reportType = reportType;
    }

    @Override
    public BasicStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        MediaType mediaType = new MediaType("application", "x-www-form-urlencoded");
        requestHeaders.setContentType(mediaType);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

        // A MultiValueMap body lets the form converter write it as
        // application/x-www-form-urlencoded, matching the header set above. Because set replaces
        // any earlier value, reason is sent exactly once.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.set("reason", reason);

        HttpEntity<Object> requestEntity = new HttpEntity<Object>(form, requestHeaders);

        String url = null;
        // Only REPORT_USER selects the user path. REPORT_MESSAGE and any other code go to
        // /messages/{id}/report.
        if (reportType == REPORT_USER) {
        	url = NetworkConstants.BASE_URL + String.format("/user/%s/report", entityId);
        } else {
        	url = NetworkConstants.BASE_URL + String.format("/messages/%s/report", entityId);
        }

        return getRestTemplate().postForObject(url, requestEntity, BasicStatusResponse.class);
    }
}
