/*
 * Stand-in for Google Play Billing's BillingClientStateListener (the Play Billing library is not
 * served here): hears the outcome of startConnection and later disconnects.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    /** The connection was set up (OK) or could not be. */
    void onBillingSetupFinished(BillingResult billingResult);

    /** The billing service went away; the client must connect again. */
    void onBillingServiceDisconnected();
}
