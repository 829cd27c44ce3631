package com.galvarex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingHooksForTests;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidStoreTest {
    private AndroidStore store;

    @Before
    public void setUp() {
        // The billing client's owned purchases and connected clients are static, so they are
        // cleared before each test.
        BillingHooksForTests.reset();
        BillingClient.registerProduct("coins_100", BillingClient.ProductType.INAPP, "100 coins", "$0.99", 990000, "USD");
        BillingClient.registerProduct("vip_monthly", BillingClient.ProductType.SUBS, "VIP", "$4.99", 4990000, "USD");
        // Builds the Unity activity the store runs in; any messages sent while it starts are
        // cleared on the next line.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.sentMessages.clear();
        store = new AndroidStore();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; billing results arrive there, so most
        // assertions follow an idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inits the store as Unity does and lets it connect; the support messages are dropped. */
    private AndroidStoreInterface connect() {
        store.Init(false, "Store");
        idle();
        UnityPlayer.sentMessages.clear();
        return store.GetInterface();
    }

    /**
     * Consume and Acknowledge need a product the store has queried (see
     * consumeNeedsATokenAndAQueriedProduct), so this also queries both catalog products and reads
     * the info back before clearing the messages.
     */
    private AndroidStoreInterface connectWithProducts() {
        AndroidStoreInterface unity = connect();
        store.RequestProductInfo(new String[] {"coins_100"}, new String[] {"vip_monthly"});
        idle();
        unity.GetProductInfo();
        UnityPlayer.sentMessages.clear();
        return unity;
    }

    /**
     * Compares the whole message list, so an extra or reordered message fails the test.
     */
    private static void assertSent(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.sentMessages);
    }

    @Test
    public void initConnectsAndReportsSupport() {
        store.Init(true, "Store");
        idle();
        assertSent("Store.RequestOnIAPSupported()", "Store.RequestOnSubsSupported()");
    }

    @Test
    public void productInfoHoldsTheKnownProducts() throws Exception {
        AndroidStoreInterface unity = connect();
        store.RequestProductInfo(new String[] {"coins_100", "not_in_catalog"}, new String[] {"vip_monthly"});
        idle();
        assertSent("Store.RequestProductInfoReceived()");
        AndroidStoreInterface.ProductInfoHolder info = unity.GetProductInfo();
        // "not_in_catalog" is dropped, leaving one in-app entry.
        assertEquals(1, info.GetIap().Size());
        JSONObject coins = new JSONObject(info.GetIap().Get(0));
        assertEquals("coins_100", coins.getString("productId"));
        assertEquals("$0.99", coins.getString("price"));
        // 990000 micros is the registered $0.99.
        assertEquals(990000, coins.getLong("price_amount_micros"));
        JSONObject vip = new JSONObject(info.GetSubs().Get(0));
        assertEquals("$4.99", vip.getString("price"));
        // A SUBS product carries its period as an ISO 8601 duration; P1M is one month.
        assertEquals("P1M", vip.getString("subscriptionPeriod"));
    }

    @Test
    public void purchaseFlowEndsUnpaid() {
        AndroidStoreInterface unity = connectWithProducts();
        store.Purchase("coins_100", false);
        store.Purchase("vip_monthly", true);
        idle();
        assertSent("Store.RequestPurchaseFailed()", "Store.RequestPurchaseFailed()");
        assertEquals("Purchase updated code is 1. Data Does not Exist", unity.GetPurchaseFailedMessage());
        assertEquals("Purchase updated code is 1. Data Does not Exist", unity.GetPurchaseFailedMessage());
        assertNull(unity.GetSinglePurchaseData());
    }

    @Test
    public void noPurchasesAreOwned() {
        AndroidStoreInterface unity = connect();
        store.QueryPurchases();
        idle();
        assertSent("Store.RequestPurchaseInfoReceived()");
        assertEquals(0, unity.GetPurchasesInfo().GetPurchaseItemList().Size());
        assertEquals(0, unity.GetPendingInfo().GetPurchaseItemList().Size());
    }

    @Test
    public void consumeAndAcknowledgeOfATokenTheStoreNeverIssuedFail() {
        AndroidStoreInterface unity = connectWithProducts();
        store.Consume("made-up-token", "coins_100", "order-1");
        store.Acknowledge("made-up-token", "vip_monthly", "order-2");
        idle();
        assertSent("Store.RequestConsumeFailed()", "Store.RequestAcknowledgeFailed()");
        assertTrue(unity.GetConsumeFailedMessage().startsWith("Consume failed Error response code: "));
        assertTrue(unity.GetAcknowledgeFailedMessage().startsWith("Acknowledge failed Error response code: "));
    }

    @Test
    public void reconnectsAfterTheServiceDisconnects() throws Exception {
        connect();
        BillingClient.simulateServiceDisconnect();
        // The retry timer posts the reconnect from its own thread.
        for (int i = 0; i < 500 && UnityPlayer.sentMessages.size() < 2; i++) {
            idle();
            Thread.sleep(10);
        }
        assertSent("Store.RequestOnIAPSupported()", "Store.RequestOnSubsSupported()");
        // EndRetry gives false here because the reconnect has already ended the retry.
        assertFalse("retry stops once connected", store.EndRetry());
    }

    @Test
    public void paidPurchasesAreListedConsumedAndAcknowledged() throws Exception {
        Purchase coins = BillingHooksForTests.own("coins_100", "tok-1", false);
        BillingHooksForTests.own("vip_monthly", "tok-2", false);
        BillingHooksForTests.own("coins_100", "tok-3", true);
        AndroidStoreInterface unity = connectWithProducts();
        store.QueryPurchases();
        idle();
        AndroidStoreInterface.PurchasesInfoHolder owned = unity.GetPurchasesInfo();
        // tok-3 is pending (purchaseState 4), so it goes to the pending list instead of the owned
        // one; owned items keep the order they were added in.
        assertArrayEquals(new String[] {"coins_100", "vip_monthly"}, owned.GetPurchaseItemList().GetArray());
        assertEquals(coins.getOriginalJson(), owned.GetPurchaseDataList().Get(0));
        assertEquals("signature-tok-1", owned.GetPurchaseSignatureList().Get(0));
        assertArrayEquals(new String[] {"coins_100"}, unity.GetPendingInfo().GetPurchaseItemList().GetArray());

        store.Consume("tok-1", "coins_100", "order-1");
        store.Acknowledge("tok-2", "vip_monthly", "order-2");
        idle();
        // The query's message is still listed because the messages were not cleared before
        // consuming.
        assertSent("Store.RequestPurchaseInfoReceived()", "Store.RequestConsumeSuccess()", "Store.RequestAcknowledgeSuccess()");
        AndroidStoreInterface.ConsumeHolder consumed = unity.GetConsumeData();
        assertEquals("tok-1", consumed.GetPurchaseToken());
        assertEquals("coins_100", consumed.GetProductId());
        assertEquals("order-1", consumed.GetTransactionId());
        assertEquals("tok-2", unity.GetAcknowledgeData().GetPurchaseToken());
    }

    @Test
    public void purchasesReportedByTheStoreReachUnity() throws Exception {
        AndroidStoreInterface unity = connect();
        Purchase paid = BillingHooksForTests.purchase("coins_100", "tok-1", false);
        Purchase pending = BillingHooksForTests.purchase("coins_100", "tok-2", true);
        // report calls the listeners on the calling thread, so the messages are present without
        // idling.
        BillingHooksForTests.report(paid, pending);
        assertSent("Store.RequestPurchaseSuccess()", "Store.RequestPurchasePending()");
        assertEquals(paid.getOriginalJson(), unity.GetSinglePurchaseData().GetPurchaseData());
        assertEquals("signature-tok-2", unity.GetPendingPurchaseData().GetDataSignature());
    }

    @Test
    public void purchaseOfAnUnknownProductFails() {
        AndroidStoreInterface unity = connect();
        store.Purchase("not_in_catalog", false);
        idle();
        assertSent("Store.RequestPurchaseFailed()");
        // The product was never queried and the re-query finds nothing; the message joins its text
        // and the id with no space between them.
        assertEquals("Null sku details for product id, re-query failednot_in_catalog", unity.GetPurchaseFailedMessage());
    }

    @Test
    public void productInfoFailsWhenNoProductIsKnown() {
        AndroidStoreInterface unity = connect();
        store.RequestProductInfo(new String[] {"not_in_catalog"}, new String[0]);
        idle();
        assertSent("Store.RequestProductInfoFailed()");
        assertEquals("Failed Iap", unity.GetProductInfoFailedMessage());
    }

    @Test
    public void consumeNeedsATokenAndAQueriedProduct() {
        AndroidStoreInterface unity = connect();
        // An empty token fails before any billing call, and the acknowledge fails because no
        // product info was requested on this connection.
        store.Consume("", "coins_100", "order-1");
        store.Acknowledge("tok-1", "coins_100", "order-1");
        idle();
        assertSent("Store.RequestConsumeFailed()", "Store.RequestAcknowledgeFailed()");
        assertEquals("Consume failed No or empty purchase token", unity.GetConsumeFailedMessage());
        assertEquals("Acknowledge failed Unknown product coins_100", unity.GetAcknowledgeFailedMessage());
    }

    @Test
    public void callsBeforeTheStoreHasConnectedFail() {
        // No idle follows Init, so the connection has not completed, and each call below fails at
        // once with its own failure message.
        store.Init(false, "Store");
        AndroidStoreInterface unity = store.GetInterface();
        store.Purchase("coins_100", false);
        store.RequestProductInfo(new String[] {"coins_100"}, new String[0]);
        store.QueryPurchases();
        assertSent("Store.RequestPurchaseFailed()", "Store.RequestProductInfoFailed()", "Store.RequestPurchaseInfoFailed()");
        assertNotNull(unity.GetPurchaseFailedMessage());
        assertEquals("Failed Iap billing client not ready", unity.GetProductInfoFailedMessage());
    }
}
