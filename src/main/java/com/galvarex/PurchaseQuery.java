/*
 * Sends one purchase request out to up to two per-type PurchaseInformationQuery objects, then
 * joins their answers. BeginQuery counts the queries it is about to start. Each query's callback
 * records its type's success flag and decrements a shared counter, and the callback that brings
 * the counter to zero reports the combined result. The Get methods read only those flags and the
 * finished queries, so they should be called after BeginQuery's callback has run. Before that,
 * they hold only what has answered so far.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;

/**
 * Collects owned and pending purchases of every supported product type by running one
 * PurchaseInformationQuery per type (inapp, subs) and joining their lists, inapp first.
 */
public class PurchaseQuery
{
    private static final String TAG = "PurchaseQuery";

    private boolean m_logEnabled = false;
    private PurchaseInformationQuery m_iapQuery = null;
    private PurchaseInformationQuery m_subsQuery = null;
    /**
     * Written only by the query callbacks. A type whose query is null or failed stays false, which
     * keeps the Get methods away from a null query.
     */
    private boolean m_gotIap = false;
    private boolean m_gotSubs = false;

    PurchaseQuery(BillingClient billingClient, boolean iapSupported, boolean subsSupported, boolean logEnabled)
    {
        m_logEnabled = logEnabled;
        // A type that is not supported gets no query and counts as not returned.
        if(iapSupported)
            m_iapQuery = new PurchaseInformationQuery(BillingClient.ProductType.INAPP, billingClient, logEnabled);
        if(subsSupported)
            m_subsQuery = new PurchaseInformationQuery(BillingClient.ProductType.SUBS, billingClient, logEnabled);
    }

    /**
     * Starts both queries. The callback runs once, after the last one answers, with true when
     * either type returned data. With no supported type it runs at once with false.
     */
    public void BeginQuery(final AsyncResult callback)
    {
        // A one-element array, so that both anonymous callbacks can decrement the same counter
        // through a final variable. Example: with both types supported it starts at 2, the first
        // answer drops it to 1, and the second drops it to 0 and fires the callback.
        final int [] waitingCount = {0};
        if(m_iapQuery != null)
            ++waitingCount[0];
        if(m_subsQuery != null)
            ++waitingCount[0];
        if(waitingCount[0] == 0)
        {
            Log("No supported product type to query");
            callback.OnResult(false);
            return;
        }
        // Both queries are counted before either starts. An inapp answer that comes back at once
        // therefore leaves the count at 1, not 0, and cannot report before subs has been asked.
        if(m_iapQuery != null)
        {
            m_iapQuery.RequestPurchaseInfo(new AsyncResult()
            {
                public void OnResult(boolean bSuccess)
                {
                    m_gotIap = bSuccess;
                    // The result is the OR of both flags, so a failed inapp query with a
                    // successful subs query still reports true.
                    if(--waitingCount[0] == 0)
                        callback.OnResult(m_gotIap || m_gotSubs);
                }
            });
        }
        if(m_subsQuery != null)
        {
            m_subsQuery.RequestPurchaseInfo(new AsyncResult()
            {
                public void OnResult(boolean bSuccess)
                {
                    m_gotSubs = bSuccess;
                    if(--waitingCount[0] == 0)
                        callback.OnResult(m_gotIap || m_gotSubs);
                }
            });
        }
    }

    /**
     * @return True when the inapp query answered.
     */
    public boolean GotIap()
    {
        return m_gotIap;
    }

    /**
     * @return True when the subs query answered.
     */
    public boolean GotSubs()
    {
        return m_gotSubs;
    }

    public ArrayList<String> GetPurchasedItems()
    {
        ArrayList<String> list = new ArrayList<>();
        // An unsupported or failed type adds nothing. Every Get method uses the same
        // inapp-then-subs order.
        if(m_gotIap)
            list.addAll(m_iapQuery.GetOwnedPurchasedItemsArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetOwnedPurchasedItemsArray());
        return list;
    }

    public ArrayList<String> GetPurchasedData()
    {
        ArrayList<String> list = new ArrayList<>();
        if(m_gotIap)
            list.addAll(m_iapQuery.GetOwnedPurchasedDataArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetOwnedPurchasedDataArray());
        return list;
    }

    public ArrayList<String> GetPurchasedSignatures()
    {
        ArrayList<String> list = new ArrayList<>();
        if(m_gotIap)
            list.addAll(m_iapQuery.GetOwnedDataSignatureArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetOwnedDataSignatureArray());
        return list;
    }

    public ArrayList<String> GetPendingItems()
    {
        ArrayList<String> list = new ArrayList<>();
        if(m_gotIap)
            list.addAll(m_iapQuery.GetPendingPurchasedItemsArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetPendingPurchasedItemsArray());
        return list;
    }

    public ArrayList<String> GetPendingData()
    {
        ArrayList<String> list = new ArrayList<>();
        if(m_gotIap)
            list.addAll(m_iapQuery.GetPendingPurchasedDataArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetPendingPurchasedDataArray());
        return list;
    }

    public ArrayList<String> GetPendingSignatures()
    {
        ArrayList<String> list = new ArrayList<>();
        if(m_gotIap)
            list.addAll(m_iapQuery.GetPendingDataSignatureArray());
        if(m_gotSubs)
            list.addAll(m_subsQuery.GetPendingDataSignatureArray());
        return list;
    }

    /**
     * Writes debug output only when logging was enabled in the constructor.
     */
    private void Log(String msg)
    {
        if ( m_logEnabled )
        {
            Log.d(TAG, msg);
        }
    }
}
