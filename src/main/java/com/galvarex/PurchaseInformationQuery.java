/*
 * Asks the Play Billing client for the user's current purchases of one product type and sorts them
 * into owned (PURCHASED) and pending (PENDING) groups. A single asynchronous queryPurchasesAsync
 * call does the work, and the caller's AsyncResult is told false on a non-OK billing response and
 * true otherwise. For each group it fills three index-aligned string lists: the original purchase
 * JSON, its signature and its first product id. The caller reads these lists through the getters
 * after the callback reports true.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class PurchaseInformationQuery 
{
    private static final String TAG = "PurchaseInformationQ";

    private boolean m_logEnabled = false;
    private String m_productType = "";
    
    BillingClient m_billingClient = null;
    
    private List<Purchase> m_purchasedItems = new ArrayList<Purchase>();
    private List<Purchase> m_pendingItems = new ArrayList<Purchase>();

    /**
     * The data, signature and item lists for owned purchases are filled in the same loop, so entry
     * i of each describes the same purchase; the pending lists follow the same rule.
     */
    private ArrayList<String> m_ownedPurchaseDataList = new ArrayList<>();
    private ArrayList<String> m_ownedPurchaseSignatureList = new ArrayList<>();
    private ArrayList<String> m_ownedPurchasedItemList = new ArrayList<>();

    private ArrayList<String> m_pendingPurchaseDataList = new ArrayList<>();
    private ArrayList<String> m_pendingPurchaseSignatureList = new ArrayList<>();
    private ArrayList<String> m_pendingPurchasedItemList = new ArrayList<>();
    
    /**
     * Keeps the product type and the billing client that RequestPurchaseInfo uses; no request is
     * made until that method is called.
     */
    PurchaseInformationQuery(String productType, BillingClient product_billing_client, boolean logEnabled)
    {
         m_logEnabled = logEnabled;
         m_productType = productType;
         m_billingClient = product_billing_client;
    }
    
    public void RequestPurchaseInfo(AsyncResult purchaseQueryCallback)
    {
        Log("Requesting " + m_productType + " owned and pending items"); 

        QueryPurchasesParams queryPurchasesParams =
        QueryPurchasesParams.newBuilder()
            .setProductType(m_productType)
            .build();

        m_billingClient.queryPurchasesAsync(queryPurchasesParams,
            (billingResult, purchases) -> 
            {
                // On any non-OK response the debug message is logged and no lists are filled.
                if ( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ) 
                {                    
                    Log(billingResult.getDebugMessage());

                    purchaseQueryCallback.OnResult(false);
                }
                else {
                    if(purchases != null && purchases.size() > 0)
                    {
                        for (int i = 0; i < purchases.size(); ++i) 
                        {
                            Purchase purchase = purchases.get(i);

                            // Null entries and purchases in any state other than PURCHASED or
                            // PENDING are skipped.
                            if(purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                m_purchasedItems.add(purchase);
                            }
                            else if(purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                            {
                                m_pendingItems.add(purchase);
                            }
                        }
                    }

                    if ( m_purchasedItems == null && m_pendingItems == null ) 
                    {
                        purchaseQueryCallback.OnResult(false);
                    } 
                    else 
                    {
                        for (int i = 0; i < m_purchasedItems.size(); ++i) 
                        {
                            Purchase purchase = m_purchasedItems.get(i);
                            m_ownedPurchaseDataList.add(purchase.getOriginalJson());
                            m_ownedPurchaseSignatureList.add(purchase.getSignature());
                            // Only the first product id of each purchase is recorded, even when a
                            // purchase covers several products.
                            m_ownedPurchasedItemList.add(purchase.getProducts().get(0));
                        }
                        
                        for (int i = 0; i < m_pendingItems.size(); ++i)
                        {
                            Purchase purchase = m_pendingItems.get(i);
                            m_pendingPurchaseDataList.add(purchase.getOriginalJson());
                            m_pendingPurchaseSignatureList.add(purchase.getSignature());
                            m_pendingPurchasedItemList.add(purchase.getProducts().get(0));
                        }
                        
                        // Reports true even when no purchases were found, leaving the lists empty.
                        purchaseQueryCallback.OnResult(true);
                    }
                }
            });
    }
    
    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<String> GetOwnedPurchasedDataArray()
    {
        return m_ownedPurchaseDataList;
    }
    
    public ArrayList<String> GetOwnedDataSignatureArray()
    {
        return m_ownedPurchaseSignatureList;
    }
    

    public ArrayList<String> GetOwnedPurchasedItemsArray()
    {
        return m_ownedPurchasedItemList;
    }

    public ArrayList<String> GetPendingPurchasedDataArray()
    {
        return m_pendingPurchaseDataList;
    }
    
    public ArrayList<String> GetPendingDataSignatureArray()
    {
        return m_pendingPurchaseSignatureList;
    }
    

    public ArrayList<String> GetPendingPurchasedItemsArray()
    {
        return m_pendingPurchasedItemList;
    }
    

    private void Log(String msg)
    {
        if ( m_logEnabled )
        {
            Log.d(TAG, msg);
        }        
    }
}
