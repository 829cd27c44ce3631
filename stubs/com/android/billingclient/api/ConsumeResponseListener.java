/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (the Play Billing library is not
 * served here): hears the outcome of consumeAsync.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    /** The outcome of consuming the purchase with the given token. */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
