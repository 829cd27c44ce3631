/*
 * Stand-in for Google Play Billing's UnfetchedProduct (the Play Billing library is not served
 * here): a queried product id the catalog could not answer, with the reason.
 */
package com.android.billingclient.api;

public final class UnfetchedProduct {
    /** Why a product could not be fetched. */
    public @interface StatusCode {
        int PRODUCT_NOT_FOUND = 3;
    }

    private final String productId;
    private final String productType;
    private final int statusCode;

    UnfetchedProduct(String productId, String productType, int statusCode) {
        this.productId = productId;
        this.productType = productType;
        this.statusCode = statusCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** One of StatusCode. */
    public int getStatusCode() {
        return statusCode;
    }
}
