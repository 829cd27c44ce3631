/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener (the Play Billing library is
 * not served here): hears the details found for a product query.
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    /** The details of the known products and the ids that could not be fetched. */
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
