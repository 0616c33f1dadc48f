/*
 * Confirms a subscription purchase with the server by POSTing the receipt and order details as
 * JSON, and returns a PurchaseRegistrationStatusResponse. The subscription type given at
 * construction selects the endpoint. The body is the same for every type.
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
 * Purchase confirmation request
 */
public class RegisterSubscriptionRequest extends CatchAuthErrorRequest<PurchaseRegistrationStatusResponse> {

	/**
	 * Codes for the subscriptionType argument; only SUBSCRIPTION_INVISIBILITY is compared
	 * explicitly in the request.
	 */
	public static final int SUBSCRIPTION_INVISIBILITY = 1;
	public static final int SUBSCRIPTION_VIP = 2;
	
	private String receiptData;
	private String productId;
	private String orderId;
	private String orderRawData;
	private int subscriptionType;

    public RegisterSubscriptionRequest(String receiptData, String productId,
            String orderId, String orderRawData, int subscriptionType, Activity activity) {
        super(PurchaseRegistrationStatusResponse.class, activity);

        this.receiptData = receiptData;
        this.productId = productId;
        this.orderId = orderId;
        this.orderRawData = orderRawData;
        this.subscriptionType = subscriptionType;
    }

    @Override
    public PurchaseRegistrationStatusResponse _loadDataFromNetwork() throws Exception {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("receipt_data", receiptData);
        postData.put("product_id", productId);
        // Key names match the payment registration request: orderRawData goes under order_raw_date
        // and orderId under order_id.
        postData.put("order_raw_date", orderRawData);
        postData.put("order_id", orderId);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(postData, requestHeaders);

        String urlSuffix;
        // Any value other than SUBSCRIPTION_INVISIBILITY falls through to the VIP endpoint,
        // including SUBSCRIPTION_VIP or an unlisted code. Example: type 1 posts to
        // /users/me/invisible_subscribe, while type 2 or 7 posts to /v2/users/me/vip.
        if (subscriptionType == SUBSCRIPTION_INVISIBILITY) {
        	urlSuffix = "/users/me/invisible_subscribe";
        } else {
        	urlSuffix = "/v2/users/me/vip";
        }
        String url = NetworkConstants.BASE_URL + urlSuffix;

        // The deserialized status body is returned directly.
        return getRestTemplate().postForObject(url, requestEntity, PurchaseRegistrationStatusResponse.class);
    }
}
