/*
 * Stand-in for Google Play Billing's BillingClient (the Play Billing library is not served here).
 * It does the client's work locally, with no store behind it, and answers unpaid: it connects
 * (asynchronously, on the main looper), knows the product catalog the host registers with
 * registerProduct (Play Console does this for a real app), answers product queries from it,
 * owns no purchases, ends every purchase flow with USER_CANCELED and no purchase, and answers
 * ITEM_NOT_OWNED to consume/acknowledge of a token it does not hold. simulateServiceDisconnect
 * drops the connection the way Play does when its service goes away. Only tests in this package
 * can give it a purchase (package-private state).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Response codes of BillingResult. */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Features isFeatureSupported answers for. */
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The products the host registered, by id. */
    private static final Map<String, ProductDetails> sCatalog =
            Collections.synchronizedMap(new LinkedHashMap<String, ProductDetails>());
    /** Purchases the store holds: always empty here; only tests in this package add to it. */
    static final List<Purchase> sOwnedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Clients whose connection is set up. */
    static final List<BillingClient> sConnectedClients = Collections.synchronizedList(new ArrayList<BillingClient>());

    final PurchasesUpdatedListener purchasesUpdatedListener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Adds a product to the catalog, as Play Console does for a real app. A subscription gets one
     * base-plan offer that renews monthly at the given price.
     */
    public static void registerProduct(String productId, String productType, String title,
            String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        sCatalog.put(productId, new ProductDetails(productId, productType, title, formattedPrice,
                priceAmountMicros, priceCurrencyCode));
    }

    /** Drops every connection, as when Play's billing service goes away; each listener hears it. */
    public static void simulateServiceDisconnect() {
        List<BillingClient> clients;
        synchronized (sConnectedClients) {
            clients = new ArrayList<>(sConnectedClients);
            sConnectedClients.clear();
        }
        for (final BillingClient client : clients) {
            client.ready = false;
            final BillingClientStateListener listener = client.stateListener;
            client.mainHandler.post(new Runnable() {
                public void run() {
                    listener.onBillingServiceDisconnected();
                }
            });
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a client; it connects on startConnection. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /** The listener that hears how purchase flows end. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepts pending purchases; the stand-in never makes any. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Connects; the listener hears OK on the main looper. */
    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                ready = true;
                if (!sConnectedClients.contains(BillingClient.this))
                    sConnectedClients.add(BillingClient.this);
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /** Ends the connection; the client is no longer ready. */
    public void endConnection() {
        ready = false;
        sConnectedClients.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    /** Subscriptions are supported once connected. */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        if (FeatureType.SUBSCRIPTIONS.equals(feature))
            return result(BillingResponseCode.OK, "");
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /** Answers the details of registered products of the asked type; other ids come back unfetched. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        final List<UnfetchedProduct> unfetched = new ArrayList<>();
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = sCatalog.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType))
                    found.add(details);
                else
                    unfetched.add(new UnfetchedProduct(product.productId, product.productType,
                            UnfetchedProduct.StatusCode.PRODUCT_NOT_FOUND));
            }
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found, unfetched));
            }
        });
    }

    /** Answers the purchases held for the asked product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (sOwnedPurchases) {
                for (Purchase purchase : sOwnedPurchases) {
                    ProductDetails details = sCatalog.get(purchase.getProducts().get(0));
                    if (details != null && details.getProductType().equals(params.productType))
                        purchases.add(purchase);
                }
            }
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(billingResult, purchases);
            }
        });
    }

    /**
     * Checks the flow's products against the catalog and launches it. No payment can be made here,
     * so the flow ends with USER_CANCELED and no purchase, reported to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        if (params.productDetailsParamsList.isEmpty())
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product in the flow");
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            ProductDetails details = item.productDetails;
            if (details == null || !sCatalog.containsKey(details.getProductId()))
                return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown product details");
            if (ProductType.SUBS.equals(details.getProductType())
                    && !details.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.offerToken))
                return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token " + item.offerToken);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "Purchase flow ended without payment"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes a held purchase; a token the store does not hold gives ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult billingResult = settle(token, true);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeResponse(billingResult, token);
            }
        });
    }

    /** Acknowledges a held purchase; a token the store does not hold gives ITEM_NOT_OWNED. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult = settle(params.purchaseToken, false);
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    /** Finds the held purchase with this token (removing it when consumed). */
    private BillingResult settle(String token, boolean consume) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        synchronized (sOwnedPurchases) {
            for (Purchase purchase : sOwnedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    if (consume)
                        sOwnedPurchases.remove(purchase);
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with token " + token);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
