// Stand-in for Google Play billing: a purchase answers unpaid unless a test's own call has set
// the product as bought.
package com.android.billingclient;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PlayBilling {

    private static final Set<String> bought = new HashSet<>();

    /** A test's own call: purchases of this product are paid from now on. */
    public static void setBought(String productId) {
        bought.add(productId);
    }

    /** Buys the product for the order: its purchase data and purchase code, or null when unpaid. */
    public static String[] purchase(Activity activity, String productId, String orderId) throws JSONException {
        if (!bought.contains(productId)) {
            return null;
        }
        JSONObject data = new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseTime", System.currentTimeMillis());
        return new String[]{data.toString(), UUID.randomUUID().toString()};
    }
}
