/*
 * Stand-in for Google Play Billing's Purchase (the Play Billing library is not served here): a
 * purchase receipt (JSON) with its signature. The stand-in never makes one; only tests in this
 * package can (the constructor is package-private).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    /** The state of a purchase. */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The receipt's purchaseState value for a pending purchase. */
    private static final int JSON_STATE_PENDING = 4;

    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsedJson = new JSONObject(originalJson);
    }

    /** The receipt as the store sent it. */
    public String getOriginalJson() {
        return originalJson;
    }

    /** The store's signature of the receipt. */
    public String getSignature() {
        return signature;
    }

    /** One of PurchaseState. */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState") == JSON_STATE_PENDING ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /** The product ids bought. */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++)
                products.add(ids.optString(i));
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    /** The token that identifies this purchase to consume and acknowledge. */
    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }
}
