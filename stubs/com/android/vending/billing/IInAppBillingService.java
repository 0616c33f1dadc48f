/* Stand-in for Google Play's in-app billing service (API 3), which this machine lacks. It answers unpaid: billing is
 * supported, the store lists the products asked for with their prices from PRICES, nothing is owned, and every purchase
 * flow ends as cancelled by the user. */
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

    /** The store's products (the app's product ids) and their prices. */
    private static final String[][] PRICES = {
            {"vip_1_month_men_above_35", "$29.99"}, {"vip_1_month_men_below_35", "$24.99"},
            {"vip_1_month_men_reduced_above_35", "$19.99"}, {"vip_1_month_men_reduced_below_35", "$14.99"},
            {"vip_1_month_women_above_35", "$19.99"}, {"vip_1_month_women_below_35", "$14.99"},
            {"vip_1_month_women_reduced_above_35", "$9.99"}, {"vip_1_month_women_reduced_below_35", "$7.99"},
            {"invisibility_1_month", "$4.99"}};

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** JSON of each product the store lists among skus. */
    public List<String> getSkuDetails(int apiVersion, String packageName, String type, List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String[] product : PRICES) {
            if (skus.contains(product[0])) {
                details.add("{\"productId\":\"" + product[0] + "\",\"type\":\"" + type + "\",\"price\":\"" + product[1] + "\"}");
            }
        }
        return details;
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
