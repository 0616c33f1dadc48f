package com.evroren.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to Google Play billing (API 3) for subscriptions: setup, inventory query and purchase flow.
 * Every purchase the store reports must carry a valid signature by the app's public key.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    public static final String ITEM_TYPE_SUBS = "subs";
    private static final int API_VERSION = 3;

    private final Context mContext;
    private final String mSignatureBase64;
    private IInAppBillingService mService;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        IInAppBillingService service = new IInAppBillingService();
        int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        mService = service;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Queries the owned subscriptions and, if querySkuDetails, the details of moreSkus (subscription
     * products). The service answers at once, so the listener is called before this returns.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        checkSetupDone();
        String packageName = mContext.getPackageName();
        Inventory inv = new Inventory();
        try {
            for (String[] p : mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_SUBS)) {
                if (verifyPurchase(p[0], p[1])) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, p[0]));
                }
            }
            if (querySkuDetails && moreSkus != null) {
                for (String json : mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_SUBS, moreSkus)) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    /**
     * Buys the subscription sku. The service answers at once, so the listener is called before this
     * returns. Throws IllegalStateException when setup has not succeeded or the helper is disposed.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone();
        String[] bought = mService.buy(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_SUBS);
        if (bought == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else if (!verifyPurchase(bought[0], bought[1])) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(ITEM_TYPE_SUBS, bought[0]));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
    }

    /**
     * The purchase flow reports to its listener directly, so no activity result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mService = null;
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (mService == null) throw new IllegalStateException("IAB helper is not set up.");
    }

    /** True only when signature is a valid SHA1withRSA signature of signedData by the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
