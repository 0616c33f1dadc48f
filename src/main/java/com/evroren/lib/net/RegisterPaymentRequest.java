/*
 * Registers a store purchase with the server by POSTing its receipt and order details as JSON to
 * /users/me/paid_matches_tokens, and returns the server's PurchaseRegistrationStatusResponse. All
 * four purchase strings are captured at construction and copied unchanged into the body when the
 * request runs.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.PurchaseRegistrationStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Receipt registration request
 */
public class RegisterPaymentRequest extends CatchAuthErrorRequest<PurchaseRegistrationStatusResponse> {

	private String receipt_data;
	private String product_id;
	private String orderRawData;
	private String transaction_id;


    /**
     * Argument order differs from field order: transaction_id comes third and orderRawData fourth,
     * so callers must pass them in that order.
     */
    public RegisterPaymentRequest(String receipt_data, String product_id, String transaction_id, String orderRawData,
            Activity activity) {
        super(PurchaseRegistrationStatusResponse.class, activity);

        this.receipt_data = receipt_data;
        this.product_id = product_id;
        this.orderRawData = orderRawData;
        this.transaction_id = transaction_id;
    }


    @Override
    public PurchaseRegistrationStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("receipt_data", receipt_data);
        postData.put("product_id", product_id);
        // The transaction id is sent under the key order_id.
        postData.put("order_id", transaction_id);
        // orderRawData is sent under the key order_raw_date; these key names are what the server
        // receives.
        postData.put("order_raw_date", orderRawData);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(postData, requestHeaders);

        
        String url = NetworkConstants.BASE_URL + "/users/me/paid_matches_tokens";

        // postForObject returns the deserialized status body directly.
        return getRestTemplate().postForObject(url, requestEntity, PurchaseRegistrationStatusResponse.class);
    }
}
