/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the Play Billing library is not
 * served here): hears how a purchase flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** The outcome of a purchase flow; purchases is null when none was made. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
