/*
 * Fetches store product details for a fixed list of product ids of one type through the Play
 * Billing client. It splits the ids into batches of at most MAX_ITEMS_PER_REQUEST and sends them
 * one at a time: each batch's asynchronous result triggers the next request until the queue is
 * empty. Each returned ProductDetails is kept together with a flat JSON string holding id, type,
 * title and price fields, including free-trial and introductory prices for subscriptions. The
 * caller's AsyncResult is called once at the end with true if at least one product was described.
 */
package com.galvarex;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInformationQuery 
{
    private static final String TAG = "ProductInformationQuery";
    
    public static final String DETAILS_LIST_KEY = "DETAILS_LIST";
    public static final String RESPONSE_CODE_KEY = "RESPONSE_CODE";
    
    /**
     * Upper bound on ids sent in a single queryProductDetailsAsync call.
     */
    private static final int MAX_ITEMS_PER_REQUEST = 20;

    private boolean m_logEnabled = false;
    private String m_productType = "";
    
    BillingClient m_billingClient = null;
    
    private String m_inappIds [] = null;
    
    /**
     * Queue of batches still to be sent; DoRequest consumes it from the front.
     */
    private ArrayList<ArrayList<String>> m_idsListToCheck = new ArrayList<ArrayList<String>>();

    /**
     * Filled together with the JSON list, so index i in both lists describes the same product.
     */
    private ArrayList<ProductDetails> m_productDetailsList = new ArrayList<ProductDetails>();
    private ArrayList<String> m_productInfoJsonArrayList = new ArrayList<>();

    ProductInformationQuery(String productType, BillingClient product_billing_client, String[] products_to_query, boolean logEnabled)
    {
         m_logEnabled = logEnabled;
         m_productType = productType;
         m_billingClient = product_billing_client;
         m_inappIds = products_to_query;
    }
    
    /**
     * A null or empty id array reports false at once without contacting the billing client.
     * Otherwise earlier results are cleared and the batch queue is rebuilt.
     */
    public void RequestProductInfo(AsyncResult productQueryCallback)
    {
        if(m_inappIds == null)
        {
            productQueryCallback.OnResult(false);
            return;
        }
        
        if(m_inappIds.length < 1)
        {
            productQueryCallback.OnResult(false);
            return;
        }
        
        Log("Requesting " + m_productType + " info for " + m_inappIds.length + " items");
        
        m_productDetailsList.clear();
        m_productInfoJsonArrayList.clear();
        
        ArrayList<String> batchOfIdsToCheck = new ArrayList<String>();

        m_idsListToCheck.clear();

        for( int i = 0; i < m_inappIds.length; ++i )
        {
        	// Example: 45 ids close batches at i=19 and i=39 on the size limit and at i=44 on the
        	// last index, giving batches of 20, 20 and 5.
        	batchOfIdsToCheck.add(m_inappIds[i]);
            // Batch up the request into groups of at most MAX_ITEMS_PER_REQUEST ids
            if ( batchOfIdsToCheck.size() >= MAX_ITEMS_PER_REQUEST ||
                 i >= m_inappIds.length - 1 )
            {
                // Create a query and queue it
                if ( batchOfIdsToCheck.size() > 0 )
                {
                	// The copy is queued and a fresh list started, so later additions cannot
                	// change a batch already queued.
                	ArrayList<String> batchCopy = new ArrayList<String>();
                    batchCopy.addAll(batchOfIdsToCheck);
                    m_idsListToCheck.add( batchCopy );
                    batchOfIdsToCheck = new ArrayList<String>();

                }
            }
        }

        Log("Request split into " + m_idsListToCheck.size() + " requests");
        DoRequest( productQueryCallback );
    }
    
    /**
     * Sends the front batch and continues from its callback. Reaching here with an empty queue
     * reports false, which RequestProductInfo avoids for a non-empty id array.
     */
    private void DoRequest(AsyncResult callback)
    {
        // Base case: no more batches
        if(m_idsListToCheck.size() < 1)
        {
            callback.OnResult(false);
            return;
        }

        // Grab and remove first batch
        ArrayList<String> currentProductsList = m_idsListToCheck.get(0);
        // Removed before the query so the callback's size check sees only the batches still
        // waiting.
        m_idsListToCheck.remove(0);

        // Fetch product details of ONLY those products
        Query(m_productType, currentProductsList, new AsyncResultType<List<ProductDetails>>()
        {

		    @Override
		    public void OnResult(List<ProductDetails> productDetails) 
            {
		    	boolean success = false;
	        	// A null result skips this batch's products but does not stop the remaining
	        	// batches.
	        	if(productDetails != null)
	        	{
	                for (int i = 0; i < productDetails.size(); ++i) 
	                {
	                    ProductDetails detail = productDetails.get(i);
	                    m_productDetailsList.add(detail);
	                    m_productInfoJsonArrayList.add(ConvertProductDetailsToJson(detail));
	                }        		
	        	}

	        	
	            // The next batch is only requested once this one has completed
	            if ( m_idsListToCheck.size() == 0 )
	            {
	            	LogProductInfoList(m_productInfoJsonArrayList);
	                
	            	// Success means at least one product was returned across all batches, not that
	            	// every id was found.
	            	success = (m_productInfoJsonArrayList.size() > 0);
	                callback.OnResult(success);
	            }
	            else
	            {
	                DoRequest(callback);
	            }
		    }
		});
    }
    
    /**
     * Returns the live list, which the next RequestProductInfo clears and refills.
     */
    public List<ProductDetails> GetProductDetails()
    {
        return m_productDetailsList;
    }

    public ArrayList<String> GetProductInfoArrayList()
    {
        return m_productInfoJsonArrayList;
    }

    /**
     * Builds one JSON string per product. For subscriptions it reads only the first offer's
     * pricing phases. A JSONException stops adding fields, and the fields written so far are still
     * returned.
     */
    private static String ConvertProductDetailsToJson(ProductDetails productDetails)
    {
        JSONObject productInfoJsonObject = new JSONObject();
        
        try 
        {
        	String productType = productDetails.getProductType();
        	
            productInfoJsonObject.put("productId", productDetails.getProductId());
            productInfoJsonObject.put("type", productType);
            productInfoJsonObject.put("title", productDetails.getTitle());

            if (productType.equals(BillingClient.ProductType.INAPP))
            {
            	ProductDetails.OneTimePurchaseOfferDetails price = productDetails.getOneTimePurchaseOfferDetails();
            	
            	if(price != null)
            	{
                    productInfoJsonObject.put("price", price.getFormattedPrice());
                    // Micros are millionths of the currency unit, so 0.99 is stored as 990000.
                    productInfoJsonObject.put("price_amount_micros", price.getPriceAmountMicros());
                    productInfoJsonObject.put("price_currency_code", price.getPriceCurrencyCode());
            	}
            	else
            	{
                	Log.e(TAG, productDetails.getProductId() + ": no one time purchase offer details, cannot price product");
            	}
            }
            else
            {
            	List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            	if(subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty())
            	{
            		// With a single offer, its first pricing phase is reported as the regular
            		// price and billing period.
            		if(subscriptionOfferDetailsList.size()==1)
            		{
        		    	List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList();
            			
        		    	ProductDetails.PricingPhase regularPhase = pricingPhaseList.get(0);
                    	
                        productInfoJsonObject.put("price", regularPhase.getFormattedPrice());
                        productInfoJsonObject.put("price_amount_micros", regularPhase.getPriceAmountMicros());
                        productInfoJsonObject.put("price_currency_code", regularPhase.getPriceCurrencyCode());
                        productInfoJsonObject.put("subscriptionPeriod", regularPhase.getBillingPeriod());
            		}
            		else if(subscriptionOfferDetailsList.size()==2)
            		{
            			// Index of the phase following the introductory phase
            			int nextIndex = 2;
            			
        		    	List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetailsList.get(0).getPricingPhases().getPricingPhaseList();
        		    	
        		    	ProductDetails.PricingPhase phase = pricingPhaseList.get(0);
        		    	
        		    	if(phase.getPriceAmountMicros() == 0)
        		    	{
                            productInfoJsonObject.put("freeTrialPeriod", phase.getBillingPeriod());
                            
            				phase = pricingPhaseList.get(1);
        		    	}
        		    	else
        		    	{
        		    		// Without a free trial, any introductory phase is at index 0, so the
        		    		// regular phase is at index 1.
        		    		nextIndex = 1;
        		    	}
        		    	
        		    	if(phase.getRecurrenceMode() != ProductDetails.RecurrenceMode.INFINITE_RECURRING)
        		    	{
                            productInfoJsonObject.put("introductoryPrice", phase.getFormattedPrice());
                            productInfoJsonObject.put("introductoryPriceAmountMicros", phase.getPriceAmountMicros());
                            productInfoJsonObject.put("introductoryPricePeriod", phase.getBillingPeriod());
                            productInfoJsonObject.put("introductoryPriceCycles", phase.getBillingCycleCount());
        		    		
                            phase = pricingPhaseList.get(nextIndex);
        		    	}
        		    	
            		    if(phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING)
                		{
                            productInfoJsonObject.put("price", phase.getFormattedPrice());
                            productInfoJsonObject.put("price_amount_micros", phase.getPriceAmountMicros());
                            productInfoJsonObject.put("price_currency_code", phase.getPriceCurrencyCode());
                            productInfoJsonObject.put("subscriptionPeriod", phase.getBillingPeriod());
                		}
            			else
            			{
                        	Log.e(TAG, productDetails.getProductId() + ": Invalid subscription setup! Too many pricing phase! Not backwards compatible!");            				
            			}
            		}
            		else
            		{
                    	Log.e(TAG, productDetails.getProductId() + ": Invalid subscription setup! Not backwards compatible!");
            		}
            	}
            	else
            	{
                	Log.e(TAG, productDetails.getProductId() + ": no subscription offer details, cannot price product");
            	}
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }  

        return productInfoJsonObject.toString();
    }
    
    private static final String ENUM_UNKNOWN = "UNKNOWN";

    /**
     * Turns an unfetched-product status code into readable text for logging. Codes other than
     * those listed map to UNKNOWN.
     */
    private static String DescribeUnfetchedStatus(int status) 
    {
        switch (status) 
        {
            case 2:
                return "INVALID_PRODUCT_ID_FORMAT - malformed product id in the catalogue";
            case 4:
                return "NO_ELIGIBLE_OFFER - no backwards compatible purchase option/offer";
            case 3:
                return "PRODUCT_NOT_FOUND - not published, or not available in this store listing";
        	default:
        		return ENUM_UNKNOWN;
        }  
    }

    
    /**
     * Logs one error line for each id the store could not return, with its type and status, so
     * missing catalogue entries show up even when logging is disabled.
     */
    private void LogUnfetchedProducts(QueryProductDetailsResult productDetailsResult)
    {
		List<UnfetchedProduct> unfetchedProducts = productDetailsResult.getUnfetchedProductList();

		if (unfetchedProducts != null && !unfetchedProducts.isEmpty())
    	{
        	for(UnfetchedProduct product: unfetchedProducts)
        	{
            	Log.e(TAG, "Product could not be fetched: id=" 
            			+ product.getProductId() 
            			+ " type=" + product.getProductType() 
            			+ " status=" + DescribeUnfetchedStatus(product.getStatusCode()) 
            			+ " (" + product.getStatusCode() + ")" );
        	}	    		
    	}
    }
    
    /**
     * Dumps every JSON string, but only when logging is enabled.
     */
    private void LogProductInfoList(ArrayList<String> info)
    {
        if ( m_logEnabled )
        {
        	Log("productDetails contents: ");
            if(info == null)
            {
            	Log("Null productDetails");
            	return;
            }
            
            for(String s: info)
            {
            	Log(s);
            }
        }
    }
    
    private void Log(String msg)
    {
        if ( m_logEnabled )
        {
            Log.d(TAG, msg);
        }        
    }

    /**
     * Builds one product entry per id, all of the given type, and sends them in a single
     * asynchronous request. The callback gets the details list, or null when the store returned no
     * result object.
     */
    private void Query(String productType, ArrayList<String> productIds, AsyncResultType<List<ProductDetails>> productQueryCallback) 
    {
		if (productIds != null)
		{
			Log("Initiating Query for products:");
			ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			for (String productId : productIds ) 
			{
				Log(productId);

				productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
			}
			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
							.build();

			m_billingClient.queryProductDetailsAsync(
					queryProductDetailsParams,
					(billingResult, productDetailsResult) -> {

						// The billing result code is not checked here; only the presence of the
						// result object decides between null and the details list.
						if(productDetailsResult == null)
						{
		                    productQueryCallback.OnResult(null);
						}
						else
						{
							LogUnfetchedProducts(productDetailsResult);

		                    List<ProductDetails> details = productDetailsResult.getProductDetailsList();

		                    productQueryCallback.OnResult(details);
						}
					}
				);
		}
    }
}
