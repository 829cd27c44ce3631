/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the Play Billing library
 * is not served here): hears the outcome of acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    /** The outcome of acknowledging a purchase. */
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
