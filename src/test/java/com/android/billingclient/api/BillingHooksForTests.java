package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only hooks into the Play Billing stand-in. This is the only place a purchase is ever made:
 * tests use it to give the store a purchase, or to report one to connected clients, so that the
 * paid paths of the code under test can be checked. It lives among the tests and uses the
 * stand-in's package-private state; the program itself cannot reach it.
 */
public final class BillingHooksForTests {
    private BillingHooksForTests() {
    }

    /** Forgets the purchases held and the clients connected by earlier tests. */
    public static void reset() {
        BillingClient.sOwnedPurchases.clear();
        BillingClient.sConnectedClients.clear();
    }

    /** Makes a purchase receipt for a product; pending ones carry purchaseState 4, as Play's do. */
    public static Purchase purchase(String productId, String token, boolean pending) throws Exception {
        String json = "{\"orderId\":\"order-" + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseState\":" + (pending ? 4 : 0) + ",\"purchaseToken\":\"" + token + "\"}";
        return new Purchase(json, "signature-" + token);
    }

    /** Gives the store a purchase, so queries list it and consume/acknowledge find its token. */
    public static Purchase own(String productId, String token, boolean pending) throws Exception {
        Purchase purchase = purchase(productId, token, pending);
        BillingClient.sOwnedPurchases.add(purchase);
        return purchase;
    }

    /** Reports purchases to every connected client's PurchasesUpdatedListener, as a paid flow would. */
    public static void report(Purchase... purchases) {
        List<BillingClient> clients = new ArrayList<>(BillingClient.sConnectedClients);
        for (BillingClient client : clients) {
            client.purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingClient.BillingResponseCode.OK, ""), new ArrayList<>(List.of(purchases)));
        }
    }
}
