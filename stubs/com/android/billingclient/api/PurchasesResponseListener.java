/*
 * Stand-in for Google Play Billing's PurchasesResponseListener (the Play Billing library is not
 * served here): hears the purchases owned for a product type.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    /** The purchases owned for the queried product type. */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
