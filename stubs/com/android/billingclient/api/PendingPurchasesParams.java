/*
 * Stand-in for Google Play Billing's PendingPurchasesParams (the Play Billing library is not
 * served here): says that the app accepts pending one-time purchases.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /** Accepts pending purchases of one-time products. */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
