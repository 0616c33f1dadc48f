/*
 * Parses one purchase's JSON into fixed fields and also keeps the raw string, which
 * getOriginalJson returns and toString prints with the item type. Missing keys do not throw:
 * optString gives "" and optInt gives 0, so a purchase without purchaseState reads as purchased.
 * Only malformed JSON throws, from the JSONObject constructor.
 */
package com.evroren.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its signed JSON ({"orderId", "packageName", "productId",
 * "purchaseTime", "purchaseState", "purchaseToken", ...}). A purchase state of 0 means purchased.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mSku;
    private final int mPurchaseState;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        // Uses "token" when present, otherwise "purchaseToken"; with neither it is "".
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
