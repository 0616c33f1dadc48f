/* Stand-in for Google Play's in-app billing service (API 3), which this machine lacks. It answers unpaid: billing is
 * supported, the store lists no product, nothing is owned, and every purchase flow ends as cancelled by the user. */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IInAppBillingService {
    public static final int RESULT_OK = 0;

    /**
     * Set only by tests: product id to {purchase JSON, signature}. A purchase flow for a product listed
     * here is paid with that purchase, which is owned from then on while it stays listed. Nothing else
     * fills it.
     */
    public static final Map<String, String[]> TEST_PURCHASES = new HashMap<>();

    private static final Set<String> bought = new HashSet<>();

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** JSON of each product the store lists among skus: none. */
    public List<String> getSkuDetails(int apiVersion, String packageName, String type, List<String> skus) {
        return new ArrayList<>();
    }

    /** {purchase JSON, signature} of each purchase owned. */
    public List<String[]> getPurchases(int apiVersion, String packageName, String type) {
        List<String[]> owned = new ArrayList<>();
        synchronized (bought) {
            for (String sku : bought) {
                if (TEST_PURCHASES.containsKey(sku)) owned.add(TEST_PURCHASES.get(sku));
            }
        }
        return owned;
    }

    /** The purchase that pays for sku, or null when the user does not pay. */
    public String[] buy(int apiVersion, String packageName, String sku, String type) {
        String[] purchase = TEST_PURCHASES.get(sku);
        if (purchase != null) {
            synchronized (bought) {
                bought.add(sku);
            }
        }
        return purchase;
    }
}
