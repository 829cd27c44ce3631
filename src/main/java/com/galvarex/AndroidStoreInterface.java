package com.galvarex;

import com.unity3d.player.UnityPlayer;

/**
 * Bridges billing callbacks to Unity. Each callback queues its payload first and then sends Unity
 * a message that names the event but carries no data. The Unity handler is expected to call the
 * matching Get method, which dequeues the payload. Queues are FIFO, so repeated events are read
 * back in arrival order.
 */
public class AndroidStoreInterface
{
	private AndroidStore m_store;
	private String m_gameObjectName;
	
	/**
	 * Pairs the IAP and subscription product lists delivered by one product info result.
	 */
	public class ProductInfoHolder
	{
		private ArrayHolder m_iap;
		private ArrayHolder m_subs;
		
		public ProductInfoHolder(ArrayHolder iap, ArrayHolder subs)
		{
			m_iap = iap;
			m_subs = subs;
		}
		
		public ArrayHolder GetIap()
		{
			return m_iap;
		}
		
		public ArrayHolder GetSubs()
		{
			return m_subs;
		}
	}
	
	/**
	 * One purchase's data string and its signature. Used for both completed and pending purchases.
	 */
	public class SinglePurchaseDataHolder
	{
		private String m_purchaseData;
		private String m_dataSignature;
		
		public SinglePurchaseDataHolder(String purchaseData, String dataSignature)
		{
			m_purchaseData = purchaseData;
			m_dataSignature = dataSignature;
		}
		
		public String GetPurchaseData()
		{
			return m_purchaseData;
		}
		
		public String GetDataSignature()
		{
			return m_dataSignature;
		}
	}
	
	/**
	 * Three lists describing the same set of purchases. Used for both owned and pending purchases.
	 */
	public class PurchasesInfoHolder
	{
		private ArrayHolder m_purchaseItemList;
		private ArrayHolder m_purchaseDataList;
		private ArrayHolder m_purchaseSignatureList;
		
		public PurchasesInfoHolder(ArrayHolder purchaseItemList, ArrayHolder purchaseDataList, ArrayHolder purchaseSignatureList)
		{
			m_purchaseItemList = purchaseItemList;
			m_purchaseDataList = purchaseDataList;
			m_purchaseSignatureList = purchaseSignatureList;
		}
		
		public ArrayHolder GetPurchaseDataList()
		{
			return m_purchaseDataList;
		}
		
		public ArrayHolder GetPurchaseItemList()
		{
			return m_purchaseItemList;
		}
		
		public ArrayHolder GetPurchaseSignatureList()
		{
			return m_purchaseSignatureList;
		}
	}
	
	/**
	 * Used for both consume and acknowledge results.
	 */
	public class ConsumeHolder 
	{
		private String m_purchaseToken;
		private String m_productId;
		private String m_transactionId;
		
		public ConsumeHolder(String purchaseToken, String productId, String transactionId)
		{
			m_purchaseToken = purchaseToken;
			m_productId = productId;
			m_transactionId = transactionId;
		}
		
		public String GetPurchaseToken()
		{
			return m_purchaseToken;
		}
		
		public String GetProductId()
		{
			return m_productId;
		}
		
		public String GetTransactionId()
		{
			return m_transactionId;
		}
	}
	
	/**
	 * Each event kind has its own queue, so payloads of different events never mix. Get on an
	 * empty queue returns null.
	 */
	private LockedQueue<ProductInfoHolder> m_productInfo;
	private LockedQueue<PurchasesInfoHolder> m_purchasesInfo;
	private LockedQueue<PurchasesInfoHolder> m_pendingInfo;
	private LockedQueue<String> m_productInfoFailedMessages;
	private LockedQueue<String> m_purchaseFailedMessages;
	private LockedQueue<SinglePurchaseDataHolder> m_singlePurchases;
	private LockedQueue<SinglePurchaseDataHolder> m_pendingPurchases;
	private LockedQueue<String> m_purchaseInfoFailedMessages;
	private LockedQueue<String> m_consumeFailedMessages;
	private LockedQueue<String> m_acknowledgeFailedMessages;
	private LockedQueue<ConsumeHolder> m_consumeData;
	private LockedQueue<ConsumeHolder> m_ackknowledgeData;
	
	public AndroidStoreInterface(String gameObjectName, AndroidStore store)
	{
		m_gameObjectName = gameObjectName;
		m_store = store;
		m_purchasesInfo = new LockedQueue<>();
		m_pendingInfo = new LockedQueue<>();
		m_productInfo = new LockedQueue<>();
		m_productInfoFailedMessages = new LockedQueue<>();
		m_purchaseFailedMessages = new LockedQueue<>();
		m_singlePurchases = new LockedQueue<>();
		m_pendingPurchases = new LockedQueue<>();
		m_purchaseInfoFailedMessages = new LockedQueue<>();
		m_consumeFailedMessages = new LockedQueue<>();
		m_acknowledgeFailedMessages = new LockedQueue<>();
		m_consumeData = new LockedQueue<>();
		m_ackknowledgeData = new LockedQueue<>();
	}
	
	private void SendRequest(String message)
	{
		// The message argument is always empty because the payload travels through the queues
		// instead.
		UnityPlayer.UnitySendMessage(m_gameObjectName, message, "");
		m_store.Log("Sent Unity Message \"" + message + "\" to game object \"" + m_gameObjectName);
	}
	
	///
	/// Registers a failed Acknowledge.
	///
	/// @param message Error message.
	///
	public void AcknowledgeFailed(String message)
	{
		// Queued before the message is sent, so the payload is already present when Unity's
		// handler calls the getter.
		m_acknowledgeFailedMessages.Put(message);
		SendRequest("RequestAcknowledgeFailed");
	}
	
	///
	/// Registers a successful Acknowledge.
	/// 
	/// @param purchaseToken Purchase Token.
	/// @param productId Product ID of acknowledged item.
	/// @param transactionId Transaction ID of acknowledged item.
	/// 
	public void AcknowledgeSuccess(String purchaseToken, String productId, String transactionId)
	{
		ConsumeHolder data = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_ackknowledgeData.Put(data);
		SendRequest("RequestAcknowledgeSuccess");
	}
	
	///
	/// Registers a failed Consume.
	///
	/// @param message Error message.
	///
	public void ConsumeFailed(String message)
	{
		m_consumeFailedMessages.Put(message);
		SendRequest("RequestConsumeFailed");
	}
	
	///
	/// Registers a successful Consume.
	/// 
	/// @param purchaseToken Purchase Token.
	/// @param productId Product ID of consumed item.
	/// @param transactionId Transaction ID of consumed item.
	/// 
	public void ConsumeSuccess(String purchaseToken, String productId, String transactionId)
	{
		ConsumeHolder data = new ConsumeHolder(purchaseToken, productId, transactionId);
		m_consumeData.Put(data);
		SendRequest("RequestConsumeSuccess");
	}
	
	///
	/// Returns the currently acknowledged purchase
	/// 
	/// @return Product Data
	/// 
	public ConsumeHolder GetAcknowledgeData()
	{
		// Despite "last fetched" in these getter comments, each one dequeues the oldest queued
		// item. It returns null when the queue is empty.
		return m_ackknowledgeData.Get();
	}
	
	///
	/// Returns the last fetched acknowledge failed message
	/// 
	/// @return	Acknowledge Failed message
	/// 
	public String GetAcknowledgeFailedMessage()
	{
		return m_acknowledgeFailedMessages.Get();
	}
	
	///
	/// Returns the currently consumed purchase
	/// 
	/// @return Product Data
	/// 
	public ConsumeHolder GetConsumeData()
	{
		return m_consumeData.Get();
	}
	
	///
	/// Returns the last fetched consume failed message
	/// 
	/// @return Failed error message
	/// 
	public String GetConsumeFailedMessage()
	{
		return m_consumeFailedMessages.Get();
	}
	
	///
	/// Returns the last fetched PendingInfo holder
	/// 
	/// @return Pending info
	/// 
	public PurchasesInfoHolder GetPendingInfo()
	{
		return m_pendingInfo.Get();
	}
	
	///
	/// Returns the last fetched SinglePurchaseDataHolder
	/// 
	/// @return Single pending purchase data
	/// 
	public SinglePurchaseDataHolder GetPendingPurchaseData()
	{
		return m_pendingPurchases.Get();
	}
	
	///
	/// Returns the last fetched ProductInfoHolder
	/// 
	/// @return Product info holder
	/// 
	public ProductInfoHolder GetProductInfo()
	{
		return m_productInfo.Get();
	}
	
	///
	/// Returns the last fetched product info failed message
	/// 
	/// @return	Fetch product info failed message
	/// 
	public String GetProductInfoFailedMessage()
	{
		return m_productInfoFailedMessages.Get();
	}
	
	///
	/// Returns the last fetched purchase failed message
	/// 
	/// @return Purchase failed message
	/// 
	public String GetPurchaseFailedMessage()
	{
		return m_purchaseFailedMessages.Get();
	}
	
	///
	/// Returns the last fetched purchase information failed message
	/// 
	/// @return Purchase information failed message
	/// 
	public String GetPurchaseInfoFailedMessage()
	{
		return m_purchaseInfoFailedMessages.Get();
	}
	
	///
	/// Returns the last fetched PurchasesInfoHolder
	/// 
	/// @return Successful purchase information holder
	/// 
	public PurchasesInfoHolder GetPurchasesInfo()
	{
		return m_purchasesInfo.Get();
	}
	
	///
	/// Returns the last fetched SinglePurchaseDataHolder
	/// 
	/// @return Single purchase data
	/// 
	public SinglePurchaseDataHolder GetSinglePurchaseData()
	{
		return m_singlePurchases.Get();
	}
	
	///
	/// Registers the IAP is not supported.
	///
	public void OnIAPNotSupported()
	{
		// Support notifications carry no payload, so nothing is queued.
		SendRequest("RequestOnIAPNotSupported");
	}
	
	///
	/// Registers the IAP is supported.
	///
	public void OnIAPSupported()
	{
		SendRequest("RequestOnIAPSupported");
	}
	
	///
	/// Registers the Subscriptions are not supported.
	///
	public void OnSubsNotSupported()
	{
		SendRequest("RequestOnSubsNotSupported");
	}
	
	///
	/// Registers the Subscriptions are supported.
	///
	public void OnSubsSupported()
	{
		SendRequest("RequestOnSubsSupported");
	}
	
	///
	/// Registers a failure of Product Info Request.
	///
	/// @param message Product Info Failure Message.
	///
	public void ProductInfoFailed(String message)
	{
		m_productInfoFailedMessages.Put(message);
		SendRequest("RequestProductInfoFailed");
	}
	
	///
	/// Registers a successful Product Info Request.
	/// 
	/// @param iap Iap Product Info
	/// @param subs Subscriptions Product Info
	/// 
	public void ProductInfoReceived(ArrayHolder iap, ArrayHolder subs)
	{
		ProductInfoHolder info = new ProductInfoHolder(iap, subs);
		m_productInfo.Put(info);
		SendRequest("RequestProductInfoReceived");
	}
	
	///
	/// Registers a failed Purchase.
	///
	/// @param message Failure Message.
	///
	public void PurchaseFailed(String message)
	{
		m_purchaseFailedMessages.Put(message);
		SendRequest("RequestPurchaseFailed");
	}
	
	///
	/// Registers a failed Purchase Info Request.
	///
	/// @param message Failure message.
	///
	public void PurchaseInfoFailed(String message)
	{
		m_purchaseInfoFailedMessages.Put(message);
		SendRequest("RequestPurchaseInfoFailed");
	}
	
	///
	/// Registers a successful Purchase Info.
	/// 
	/// @param purchaseItemList Purchased Item List.
	/// @param purchaseDataList Purchase Data List.
	/// @param purchaseSignatureList Purchase Signature Information.
	/// @param pendingItemList Pending Item List.
	/// @param pendingPurchaseDataList Pending Purchase Data List.
	/// @param pendingSignatureList Pending Signature Information.
	/// 
	public void PurchaseInfoReceived(	ArrayHolder purchaseItemList,
										ArrayHolder purchaseDataList,
										ArrayHolder purchaseSignatureList,
										ArrayHolder pendingItemList,
										ArrayHolder pendingPurchaseDataList,
										ArrayHolder pendingSignatureList)
	{
		// Both holders are queued before a single message. One RequestPurchaseInfoReceived
		// therefore means one new item in both m_purchasesInfo and m_pendingInfo, and the handler
		// should drain both.
		PurchasesInfoHolder purchasesData = new PurchasesInfoHolder(purchaseItemList, purchaseDataList, purchaseSignatureList);
		PurchasesInfoHolder pendingData = new PurchasesInfoHolder(pendingItemList, pendingPurchaseDataList, pendingSignatureList);
		
		m_purchasesInfo.Put(purchasesData);
		m_pendingInfo.Put(pendingData);
		SendRequest("RequestPurchaseInfoReceived");
	}
	
	///
	/// Registers a pending purchase.
	///
	/// @param purchaseData Data of the pending purchase.
	/// @param dataSignature Signature information for the purchase.
	///
	public void PurchasePending(String purchaseData, String dataSignature)
	{
		SinglePurchaseDataHolder data = new SinglePurchaseDataHolder(purchaseData, dataSignature);
		m_pendingPurchases.Put(data);
		SendRequest("RequestPurchasePending");
	}
	
	///
	/// Registers a successful purchase.
	///
	/// @param purchaseData Data of the successful purchase.
	/// @param dataSignature Signature information for the purchase.
	///
	public void PurchaseSuccess(String purchaseData, String dataSignature)
	{
		SinglePurchaseDataHolder data = new SinglePurchaseDataHolder(purchaseData, dataSignature);
		m_singlePurchases.Put(data);
		SendRequest("RequestPurchaseSuccess");
	}
}
