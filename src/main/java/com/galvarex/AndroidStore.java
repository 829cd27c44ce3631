/*
 * Connects Google Play Billing to Unity. Init builds the BillingClient on the UI thread and
 * connects it, after which queryBillingSupported records and reports whether one-time and
 * subscription purchases are available. The Unity-facing calls RequestProductInfo, Purchase,
 * QueryPurchases, Consume and Acknowledge hop onto the UI thread, check that the client exists and
 * is ready, and report outcomes through AndroidStoreInterface callbacks. Product details from
 * queries are cached by product id, and purchase, consume and acknowledge look products up in that
 * cache. Purchase results arrive later in onPurchasesUpdated, and a timer retries the connection
 * until setup succeeds. Init must run first, because the UI-thread hops use the activity it
 * stores.
 */
package com.galvarex;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//Bridges Google Play Billing to Unity through AndroidStoreInterface
public class AndroidStore implements PurchasesUpdatedListener 
{
    private static final String TAG="AndroidStore";
	private static final int REQUEST_CODE_IAP = 1001;
	/**
	 * Taken from UnityPlayer in Init; used for every runOnUiThread hop and as the host activity of
	 * the billing flow.
	 */
	private Activity m_unityActivity;
	/**
	 * Null until the UI task posted by Init runs, which is why each billing path checks for null
	 * before using it.
	 */
	private BillingClient m_billingClient;
	private Timer m_retryInitTimer = null;
    private boolean m_logEnabled = false;
    /**
     * Both support flags stay false until billing setup finishes; PurchaseUIThread refuses a
     * purchase whose type flag is false, and QueryPurchasesUIThread passes both flags to
     * PurchaseQuery.
     */
    private boolean m_iapSupported = false;
    private boolean m_subsSupported = false;
    private static final int ANDROID_BILLING_ERROR = 0;
    private static final int GALVAREX_ERROR = 0;
    /**
     * Created in Init; every reporting helper below only logs when it is still null.
     */
    private AndroidStoreInterface m_storeInterface = null;
    /**
     * Synchronized because it is filled from query callbacks and read from UI-thread code; a later
     * put for the same product id replaces the earlier details.
     */
    private Map<String, ProductDetails> m_productDetailsList = 
        Collections.synchronizedMap(new HashMap<String, ProductDetails>()); 
    /**
     * Kept so that timer retries reconnect with the same listener that Init registered.
     */
    private GalvaRexBillingClientStateListener m_billingListener;


    private static final long RETRY_PERIOD_MS = 15000;
    private static final long RETRY_DELAY_MS = 0;

    AndroidStore()
    {
    }

    /**
     * Stores the interface and settings on the calling thread, then leaves client creation to the
     * UI thread, so Init returns before the client exists.
     */
    public void Init(boolean logEnabled, String inBaseName)
    {
        m_storeInterface = new AndroidStoreInterface(inBaseName, this);
        m_logEnabled = logEnabled;
        m_unityActivity = 
            UnityPlayer.currentActivity;
        // Until InitUIThread runs, calls that check the client see null and report failure instead
        // of waiting.
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                InitUIThread();
            }
        });
    }

    public void Log(String msg)
    {
        if(m_logEnabled)
            Log.d(TAG, msg);
    }

    /**
     * Decodes base64 into X.509 SubjectPublicKeyInfo bytes and builds an RSA public key from them;
     * either checked exception gives null, which Verify treats as a failed check.
     */
    public PublicKey GetPublicKey(String base64Key)
    {
        byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
        KeyFactory keyFactory = null;
        X509EncodedKeySpec x509Key = new X509EncodedKeySpec(decodedKey);
        PublicKey key = null;

        try 
        {
            keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(x509Key);
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
            key = null;
        } 
        catch (InvalidKeySpecException ex) 
        {
            ex.printStackTrace();
            key = null;
        }
        return key;
    }

    //Checks the base64 signature of the signed data against the base64 public key
    public boolean Verify(String signedData, String signature, String publicKeyBase64)
    {
        // getBytes uses the platform default charset, so signedData must be the exact receipt text
        // that was signed.
        byte[] dataBytes = signedData.getBytes();
        byte[] signatureBytes = Base64.decode(signature.getBytes(), Base64.DEFAULT);
        try
        {
            PublicKey key = GetPublicKey(publicKeyBase64);
            if(key == null)
                return false;
            // SHA1withRSA is RSA PKCS#1 v1.5 over a SHA-1 digest; verify returns false on a
            // mismatch, and each checked exception below also maps to false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(dataBytes);
            return verifier.verify(signatureBytes);
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
            return false;
        }
        catch (InvalidKeyException ex)
        {
            ex.printStackTrace();
            return false;
        }
        catch (SignatureException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs after a successful setup and reports both flags in every case, so Unity always hears
     * about support, even if only as not supported.
     */
    private void queryBillingSupported()
    {
        //Without a ready billing client report no subs and no iap
        if(m_billingClient == null)
        {
            Log("queryBillingSupported failed billing client null");
            OnIAPSupported(false);
            OnSubsSupported(false);
            return;
        }
        else if(!m_billingClient.isReady())
        {
            Log("queryBillingSupported failed billing client not ready");
            OnIAPSupported(false);
            OnSubsSupported(false);
            return; 
        }
        BillingResult billingResult = 
            m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        // One-time purchases are taken as supported whenever the client is ready; only
        // subscriptions are checked with isFeatureSupported.
        OnIAPSupported(true);
        OnSubsSupported(billingResult.getResponseCode() == BillingResponseCode.OK);
        Log("Subs support error code : " + billingResult);
    }

    /**
     * Copies every ProductDetails a finished query returned into the cache, keyed by product id.
     */
    private void AddProducts(ProductInformationQuery pQuery)
    {
        List<ProductDetails> details = pQuery.GetProductDetails();
        for(ProductDetails detail: details) 
            m_productDetailsList.put(detail.getProductId(), detail);
    }

    /**
     * Builds a single-product billing flow; one-time products need no offer token, while
     * subscriptions need the token of an offer.
     */
    private void LaunchBillingflow(ProductDetails productDetails, String productID)
    {
        if (productDetails == null)
        {
            PurchaseFailed("Null product details for product id in LaunchBillingflow " + productID);
            return;
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP))
        {
            Log("LaunchBillingflow for " + productID);
            productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
            );
        }
        else
        {
            //Subscriptions are bought through their first offer
            String offerToken = 
                productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            Log("LaunchBillingflow for " + productID + " - " + offerToken);
            productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
            );
        }
        BillingFlowParams flowParams = 
            BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();
        // OK here only means the Play purchase screen was started; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult billingResult = 
            m_billingClient.launchBillingFlow(m_unityActivity, flowParams);
        if(billingResult.getResponseCode() != BillingResponseCode.OK)
        {
            PurchaseFailed("Error " + billingResult.getResponseCode() + 
                " for product id" + productID
            );
            Log(billingResult.getDebugMessage());
        }
    }
     
    /**
     * Entry point from Unity; the work is posted to the UI thread, where the billing flow is
     * launched.
     */
    public void Purchase(final String productID, final boolean bSubscription)
    {
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                PurchaseUIThread(productID, bSubscription);
            }
        });
    }

    /**
     * Checks run in order (client, readiness, type support); on a cache miss the product is
     * queried first, so a purchase can start before product info was ever requested.
     */
    private void PurchaseUIThread(String productID, boolean bSubscription)
    {
        if(m_billingClient == null)
            PurchaseFailed("No billing client");
        else if(!m_billingClient.isReady())
            PurchaseFailed("Iap type not supported");
        else if((!m_iapSupported && !bSubscription) || (!m_subsSupported && bSubscription))
            PurchaseFailed("Null sku details for product id" + productID);
        else
        {
            ProductDetails productDetails = m_productDetailsList.get(productID);
            if(productDetails == null)
                ReQuerySingle(productID, bSubscription);
            else
                LaunchBillingflow(productDetails, productID);
        }
    }

    /**
     * Queries one product with the type chosen by bSubscription, then buys it if the cache holds
     * it afterwards.
     */
    private void ReQuerySingle(final String productID, boolean bSubscription)
    {
        Log("Doing re-query for single product " + productID);
        final String productQueryArray [] = {productID};
        final ProductInformationQuery reQuery 
            = new ProductInformationQuery(
            bSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP,
            m_billingClient, productQueryArray, m_logEnabled);
        reQuery.RequestProductInfo(new AsyncResult()
        {
            public void OnResult(boolean bSuccess)
            {
                // Runs even when the query failed; the cache lookup that follows decides between
                // launching and reporting failure.
                AddProducts(reQuery);
                final ProductDetails productDetails = m_productDetailsList.get(productID);
                if(productDetails == null)
                    PurchaseFailed("Null sku details for product id, re-query failed" 
                        + productID);
                else
                {
                    // The launch is posted to the UI thread, matching the direct launch in
                    // PurchaseUIThread.
                    m_unityActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            LaunchBillingflow(productDetails, productID);
                        } 
                    });
                }
            }	
        });
    }

	private void ProductInfoFailed(String msg)
	{
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Product info failed: " + msg);
        m_storeInterface.ProductInfoFailed(msg);
	}

    /**
     * Each array goes to Unity wrapped in an ArrayHolder; either may be empty when only one query
     * type succeeded.
     */
    private void ProductInfoReceived(String [] iapItemStrings, String []subsItemStrings)
    {

        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Sending product info to Unity");
        m_storeInterface.ProductInfoReceived(
            new ArrayHolder(iapItemStrings),
            new ArrayHolder(subsItemStrings)
        );

    }

    /**
     * Passes the purchased and pending arrays to the interface in the same order as the
     * parameters.
     */
    private void PurchaseInfoReceived(
        String [] purchasedItems, 
        String [] purchasedData, 
        String[] purchasedSignatures,
        String [] pendingItems, 
        String [] pendingData, 
        String[] pendingSignatures)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        m_storeInterface.PurchaseInfoReceived(
            new ArrayHolder(purchasedItems), 
            new ArrayHolder(purchasedData), 
            new ArrayHolder(purchasedSignatures),
            new ArrayHolder(pendingItems), 
            new ArrayHolder(pendingData),
            new ArrayHolder(pendingSignatures)
        );
    }


    /**
     * Entry point from Unity; owned purchases are read on the UI thread and reported through
     * PurchaseInfoReceived or PurchaseInfoFailed.
     */
    public void QueryPurchases()
    {
        m_unityActivity.runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                QueryPurchasesUIThread();
            }
        });
    }
    private void QueryPurchasesUIThread()
    {
        if(m_billingClient == null)
        {
            Log("No billing service");
            PurchaseInfoFailed("Could not get any purchase information");
            return;
        }
        else if(!m_billingClient.isReady())
        {
            Log("Billing service not ready");
            PurchaseInfoFailed("Billing service not ready Could not get any purchase information");
            return;
        }
        // The support flags go to PurchaseQuery along with the client and logging setting.
        final PurchaseQuery query 
            = new PurchaseQuery(m_billingClient, m_iapSupported, m_subsSupported, m_logEnabled);
        query.BeginQuery(new AsyncResult()
        {
            //Sorry but we have no error code or message
            public void OnResult(boolean bSuccess)
            {
                boolean bGotSubs = query.GotSubs();
                boolean bGotIap = query.GotIap();
                // Fails when the query reported failure or when neither type came back; a
                // successful query that returned only subscriptions still goes on to report.
                if(!( bGotIap || bGotSubs ) || !bSuccess)
                {
                    PurchaseInfoFailed("Could not get any purchase information");
                    return;
                }
                ArrayList<String> purchasedItems = query.GetPurchasedItems();
                ArrayList<String> purchasedData = query.GetPurchasedData();
                ArrayList<String> purchasedSignatures = query.GetPurchasedSignatures();
                ArrayList<String> pendingItems = query.GetPendingItems();
                ArrayList<String> pendingData = query.GetPendingData();
                ArrayList<String> pendingSignatures = query.GetPendingSignatures();
                // Each list becomes a correctly sized String array, as PurchaseInfoReceived
                // expects.
                PurchaseInfoReceived(
                    (String[])purchasedItems.toArray(new String[purchasedItems.size()]),  
                    (String[])purchasedData.toArray(new String[purchasedData.size()]),
                    (String[])purchasedSignatures.toArray(new String[purchasedSignatures.size()]),  
                    (String[])pendingItems.toArray(new String[pendingItems.size()]),  
                    (String[])pendingData.toArray(new String[pendingData.size()]),
                    (String[])pendingSignatures.toArray(new String[pendingSignatures.size()])
                );
            }
        });
    }

    /**
     * The flag is stored before the interface check, so purchase gating works even when no
     * interface is set.
     */
    private void OnIAPSupported(boolean bIAPSupported)
    {
        m_iapSupported = bIAPSupported;
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        if(bIAPSupported)
            m_storeInterface.OnIAPSupported();
        else 
            m_storeInterface.OnIAPNotSupported();
    }

    /**
     * Stores the subscription flag before the interface check, for the same reason as
     * OnIAPSupported.
     */
    private void OnSubsSupported(boolean bSubsSupported)
    {
        m_subsSupported = bSubsSupported;
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        if(bSubsSupported)
            m_storeInterface.OnSubsSupported();
        else 
            m_storeInterface.OnSubsNotSupported();
    }

    private void PurchaseFailed(String msg)
    {
        if(m_storeInterface == null)
        {
            Log("Purchase failed, null store interface");
            return;
        }
        Log("Purchase failed: " + msg);
        m_storeInterface.PurchaseFailed(msg);
    }

    private void PurchaseInfoFailed(String msg)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase info failed" + msg);
        m_storeInterface.PurchaseInfoFailed(msg);
    }

    private void PurchasePending(String jsonReceipt, String signature)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase pending");
        m_storeInterface.PurchasePending(jsonReceipt, signature);
    }

    private void PurchaseSuccess(final String jsonReceipt, final String signature)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        Log("Purchase success");
        m_storeInterface.PurchaseSuccess(jsonReceipt, signature);
    }

    /**
     * Sends back the token, product id and order id it was given, so Unity can match the result to
     * its request.
     */
    private void AcknowledgeSuccess(final String purchaseToken, final String productId, final String orderId)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        m_storeInterface.AcknowledgeSuccess(purchaseToken, productId, orderId);
    }

    /**
     * Prefixes the message so Unity can tell acknowledge failures from consume failures.
     */
    private void AcknowledgeFailed(final String msg)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        m_storeInterface.AcknowledgeFailed("Acknowledge failed " + msg);
    }

    private void ConsumeSuccess(final String purchaseToken, final String productId, final String orderId)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        m_storeInterface.ConsumeSuccess(purchaseToken, productId, orderId);
    }

    private void ConsumeFailed(final String msg)
    {
        if(m_storeInterface == null)
        {
            Log("Null store interface");
            return;
        }
        m_storeInterface.ConsumeFailed("Consume failed " + msg);
    }

    public AndroidStoreInterface GetInterface()
    {
        return m_storeInterface;
    }

	/**
	 * The client checks run on the caller's thread, so these failures are reported there before
	 * any UI-thread work is posted.
	 */
	public void RequestProductInfo(final String[] iapProducts, final String [] subsProducts)
	{
        Log("Requesting Iap info not ui thread");
        if( m_billingClient == null)
        {
            ProductInfoFailed("Failed Iap Null billing client");
            return;
        }

        if(!m_billingClient.isReady())
        {
            ProductInfoFailed("Failed Iap billing client not ready");
            return;
        }
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                RequestProductInfoUIThread(iapProducts, subsProducts);
            }
        });
	}

    /**
     * Reports whatever succeeded, and fails only when both queries failed. For example, one-time
     * success with 3 entries and subscription failure reports 3 strings plus an empty array.
     */
    private void CompleteProductInfo(
        boolean bSuccessIap, 
        boolean bSuccessSubs, 
        final ProductInformationQuery iapQuery,
        final ProductInformationQuery subsQuery
    )
    {
        String [] finalIaps = {};
        String [] finalSubs = {};
        if(bSuccessIap)
        {
            // toArray with a zero-length array makes a new String array of the list's size; the
            // details are cached only for successful queries.
            finalIaps = iapQuery.GetProductInfoArrayList().toArray(finalIaps);
            //Add the returned ProductDetails to a map for future use
            AddProducts(iapQuery);
        }
        if(bSuccessSubs)
        {
            finalSubs = subsQuery.GetProductInfoArrayList().toArray(finalSubs);
            AddProducts(subsQuery);
        }
        if(!bSuccessIap && !bSuccessSubs)
            ProductInfoFailed("Failed Iap");
        else
            ProductInfoReceived(finalIaps, finalSubs);
    }

	/**
	 * Starts the one-time and subscription queries together, and CompleteProductInfo runs once,
	 * from whichever callback arrives second.
	 */
	private void RequestProductInfoUIThread(final String[] iapProducts, final String [] subsProducts)
	{
		Log("Requesting Iap info");
        //We require the inapp and subs results separately. Here we handle whether BOTH
        //queries returned data
		final ProductInformationQuery iapQuery
            = new ProductInformationQuery(
            	BillingClient.ProductType.INAPP, m_billingClient, iapProducts, m_logEnabled
        	);
		final ProductInformationQuery subsQuery 
            = new ProductInformationQuery(
                BillingClient.ProductType.SUBS, m_billingClient, subsProducts, m_logEnabled
            );
        // One-element arrays act as mutable holders, because the anonymous callbacks can only
        // capture final locals.
        final boolean[] 
            bGotIap = {false}, 
            bGotSubs = {false};
        final int [] waitingCount = {2};
        iapQuery.RequestProductInfo(new AsyncResult()
        {
            public void OnResult(boolean bSuccess)
            {
                // The order of arrival does not matter. If subs answers first, the count drops to
                // 1 and its flag is stored; when iap answers, the count hits 0 and it completes
                // with its own result and the stored subs flag.
                --waitingCount[0];
                bGotIap[0] = bSuccess;
                //Complete once both responses are in
                if(waitingCount[0] == 0)
                    CompleteProductInfo(bSuccess, bGotSubs[0], iapQuery, subsQuery);
            }	
        });
        subsQuery.RequestProductInfo(new AsyncResult()
        {
            public void OnResult(boolean bSuccess)
            {
                --waitingCount[0];
                bGotSubs[0] = bSuccess;
                //Complete once both responses are in
                if(waitingCount[0] == 0)
                    CompleteProductInfo(bGotIap[0], bSuccess, iapQuery, subsQuery);
            }	
        });
	}

    /**
     * Registered as the client's listener in InitUIThread; receives the results of billing flows
     * started by LaunchBillingflow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) 
    {
        String jsonReceipt;
        String signature;
        int purchaseState;
        //First we need to check the list is not only not null... it's got data!
        if(billingResult.getResponseCode() == BillingResponseCode.OK
            && purchases != null && purchases.size() > 0)
        {
            //Two possible results (ignoring invalid state), might contain
            //more than one result
            for(int x=0; x<purchases.size(); ++x)
            {
                // One update can hold several purchases, and each one is reported separately with
                // its JSON receipt and signature.
                final Purchase thisPurchase = purchases.get(x);
                jsonReceipt = thisPurchase.getOriginalJson();
                signature = thisPurchase.getSignature();  
                purchaseState = thisPurchase.getPurchaseState();
                // Purchases in any state other than purchased or pending are skipped with no
                // callback to Unity.
                if(purchaseState == Purchase.PurchaseState.PURCHASED)
                    PurchaseSuccess(jsonReceipt, signature);
                else if(purchaseState == Purchase.PurchaseState.PENDING)
                    PurchasePending(jsonReceipt, signature);
            }

        }
        else
            {
            // Builds a message from the response code and list state; for example, an OK code with
            // an empty list gives "Purchase updated code is 0. Empty list".
            String errorMsg = "Purchase updated code is " + billingResult.getResponseCode() + ". ";
            String listState = "Data Exists";
            if(purchases == null)
                listState = "Data Does not Exist";
            if(purchases != null && purchases.size() == 0)
                listState = "Empty list";
            errorMsg += listState;
            PurchaseFailed(errorMsg);
        }
    }

    //Starts the retry process. Will retry periodically with the given interval
    //until EndRetry is called.
    public synchronized boolean BeginRetry()
    {
    	//This might get called from many things. If it doesn't exist - create it!
    	if(m_retryInitTimer ==null )
    	{
	    	// Timer(true) runs its task on a daemon thread that doesn't keep the process alive;
	    	// synchronized with EndRetry, so the null test and the assignment of the field can't
	    	// interleave.
	    	m_retryInitTimer = new Timer(true);
			Log("Beginning retry init");
	        // The first attempt runs after RETRY_DELAY_MS (0, so immediately), then every
	        // RETRY_PERIOD_MS (15000 ms, 15 s) until EndRetry cancels the timer.
	        m_retryInitTimer.scheduleAtFixedRate(
	        	new TimerTask() 
	        	{
	            	public void run() 
	            	{
						RetryInitUIThread();
	            	}
	            }, RETRY_DELAY_MS, RETRY_PERIOD_MS
	        );
	        // True only when this call started the timer; calls made while retrying return false
	        // and change nothing.
	        return true;  
	    }
	    else
	    {
	    	Log("Retry init already happening");
	    }
	    return false;
    }   

    //Stops the current RetryInit, allowing a new BeginRetry to be called
    public synchronized boolean EndRetry()
    {
    	if(m_retryInitTimer !=null )
    	{
    		Log("Retry stopping");
    		// Cancel stops future runs; a run already in progress still finishes and may post one
    		// more reconnect.
    		m_retryInitTimer.cancel();
    		m_retryInitTimer = null;
    		return true;
    	}
    	else
    	{
	    	Log("Retry already stopped, or not started. This is not a problem");
    	}
    	return false;
    }

    //Called from the timer thread, reconnects on the UI thread
    private void RetryInitUIThread()
    {
    	// Reuses m_billingListener, so each retry's outcome reaches onBillingSetupFinished, which
    	// ends the retries or keeps them going.
    	m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
        			m_billingClient.startConnection(m_billingListener);
            }
        });

    }

    /**
     * Stops the retry timer first, so that it does not start new connections after the connection
     * is ended.
     */
    public void Cleanup()
    {
    	EndRetry();
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
    			CleanupUIThread();
            }
        });
    }

    private void CleanupUIThread()
    {
        if (m_billingClient != null) 
        {
            Log("Unbinding service");
            m_billingClient.endConnection();
        }
    }

    /**
     * enableOneTimeProducts lets one-time purchases come back in the pending state; this object is
     * the purchase listener, so flow results reach onPurchasesUpdated.
     */
    private void InitUIThread()
    {
        PendingPurchasesParams params = 
             PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
    	m_billingClient = 
            BillingClient.newBuilder(m_unityActivity)
            .setListener(this)
            .enablePendingPurchases(params)
            .build();
        m_billingListener = new GalvaRexBillingClientStateListener(this);
    	m_billingClient.startConnection(m_billingListener);
    	Log("Initialising store");
    }

    /**
     * Drives the connection lifecycle: a disconnect or failed setup starts timed retries, and a
     * successful setup stops them and queries feature support.
     */
    public class GalvaRexBillingClientStateListener implements BillingClientStateListener
    {
        private AndroidStore m_androidStore = null;
        public GalvaRexBillingClientStateListener(AndroidStore androidStore)
        {
            m_androidStore = androidStore;
        }
        /**
         * BeginRetry does nothing if a retry timer is already running, so repeated disconnects
         * don't stack timers.
         */
        @Override
        public void onBillingServiceDisconnected() 
        {
            Log("Billing service disconnected");
            //Begin retrying the connection
            BeginRetry();
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) 
        {
            Log("Billing service connected");
            // On success, retries stop before the support query; any other code keeps or starts
            // the retry timer.
            if (billingResult.getResponseCode() ==  BillingResponseCode.OK) 
            {
                // Query iap and subs product support
                EndRetry();
                m_androidStore.queryBillingSupported();
            }
            else
                BeginRetry();
        }
    }

    /**
     * Entry point from Unity; the consume runs on the UI thread and its result comes back through
     * ConsumeSuccess or ConsumeFailed.
     */
    public void Consume(final String purchaseToken, final String productId, final String orderId)
    {
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                ConsumeUIThread(purchaseToken, productId, orderId);
            }
        });
    }

    /**
     * Checks, in order, a non-empty token, a ready client and a cached product, then consumes the
     * purchase asynchronously.
     */
    private void ConsumeUIThread(final String purchaseToken, final String productId, final String orderId)
    {
        if(purchaseToken == null || purchaseToken.isEmpty())
        {
            ConsumeFailed("No or empty purchase token");
            return;
        }
        if(m_billingClient == null)
        {
            ConsumeFailed("Billing client null");
            return;
        }
        if(!m_billingClient.isReady())
        {
            ConsumeFailed("Billing Client not ready");
            return;
        }
        // The product must already be cached, from a product info request or a purchase re-query,
        // or the consume is refused.
        ProductDetails productDetails = m_productDetailsList.get(productId);
        if(productDetails == null)        
        {
            ConsumeFailed("Unknown product " + productId);
            return;
        }
        ConsumeParams consumeParams = 
            ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
        m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() 
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumeToken) 
            {
                // Success is reported with the caller's token, product id and order id, not with
                // the token the callback returns.
                if(billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    Log("ConsumeSuccess");
                    ConsumeSuccess(purchaseToken, productId, orderId);
                }
                else
                    ConsumeFailed("Error response code: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Entry point from Unity; the acknowledgement runs on the UI thread and its result comes back
     * through AcknowledgeSuccess or AcknowledgeFailed.
     */
    public void Acknowledge(final String purchaseToken, final String productId, final String orderId)
    {
        m_unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                AcknowledgeUIThread(purchaseToken, productId, orderId);
            }
        });
    }


    /**
     * Uses the same checks as ConsumeUIThread, then acknowledges the purchase token without
     * consuming it.
     */
    private void AcknowledgeUIThread(final String purchaseToken, final String productId, final String orderId)
    {
        if(purchaseToken == null || purchaseToken.isEmpty())
        {
            AcknowledgeFailed("No or empty purchase token");
            return;
        }
        if(m_billingClient == null)
        {
            AcknowledgeFailed("Billing client null");
            return;
        }
        if(!m_billingClient.isReady())
        {
            AcknowledgeFailed("Billing Client not ready");
            return;
        }
        // As with consume, a product missing from the cache fails before any billing call is made.
        ProductDetails productDetails = m_productDetailsList.get(productId);
        if(productDetails == null)        
        {
            AcknowledgeFailed("Unknown product " + productId);
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
        m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() 
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) 
            {
                if(billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    Log("AcknowledgeSuccess");
                    AcknowledgeSuccess(purchaseToken, productId, orderId);
                }
                else
                    AcknowledgeFailed("Error response code: " + billingResult.getDebugMessage());
            }
        });
    }
}
