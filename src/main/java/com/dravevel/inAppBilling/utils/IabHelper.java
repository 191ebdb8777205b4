/*
 * Wraps the Play in-app billing service, version 3, behind callbacks. startSetup binds the service
 * and reports v3 support; launchPurchaseFlow sends the buy intent from an activity, and
 * handleActivityResult turns the returned extras into a verified Purchase; queryInventoryAsync and
 * consumeAsync work on a new thread and call their listener on the main looper. _asyncOperation is
 * the shared guard: set by startAsync or a launched purchase, cleared by endAsync or
 * handleActivityResult, and while it is set any new operation or dispose throws
 * IabAsyncInProgressException. Purchase, query and consume use _service, which is set only once
 * setup connects.
 */
package com.dravevel.inAppBilling.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import nativeTestInAppBilling.ExConsts;

import org.json.JSONException;

public class IabHelper
{
	public static final String 				ITEM_TYPE_INAPP 							= "inapp";
	public static final String 				ITEM_TYPE_SUBS 								= "subs";
	
	/**
	 * Codes 0 and 3 come from the service; the negative ones below mark failures found here, and
	 * IabResult treats every code but 0 as a failure.
	 */
	private static final int 				BILLING_RESPONSE_RESULT_OK 					= 0;
	private static final int 				BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int 				IABHELPER_REMOTE_EXCEPTION 					= -1001;
	private static final int 				IABHELPER_BAD_RESPONSE 						= -1002;
	private static final int 				IABHELPER_VERIFICATION_FAILED 				= -1003;
	private static final int 				IABHELPER_SEND_INTENT_FAILED 				= -1004;
	private static final int 				IABHELPER_USER_CANCELLED 					= -1005;
	
	private Context 						_context;
	private String 							_packageName;
	private String 							_publicKey;
	/**
	 * Bound to the main looper whatever thread builds the helper; endAsync posts here so listeners
	 * run on the main thread.
	 */
	private Handler 						_mainHandler 		= new Handler(Looper.getMainLooper());
	private IInAppBillingService 			_service;
	private ServiceConnection 				_serviceConn;
	private boolean 						_subscriptionsSupported;
	private boolean 						_debugLog;
	private String 							_debugTag 			= "IabHelper";
	/**
	 * Name of the operation in progress, or null when idle.
	 */
	private String 							_asyncOperation;
	/**
	 * The next three are kept by launchPurchaseFlow for handleActivityResult.
	 */
	private int 							_requestCode;
	private String 							_purchaseItemType;
	private OnIabPurchaseFinishedListener 	_purchaseListener;
	
	public static class IabAsyncInProgressException extends Exception
	{
		public IabAsyncInProgressException(String $message)
		{
			super($message);
		}
	}
	
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult $result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult $result, Inventory $inventory);
	}
	
	public interface QueryInventoryFinishedListener2
	{
		void onQueryInventoryFinished2(IabResult $result, Inventory $inventory, String $sku);
	}
	
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase $purchase, IabResult $result);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult $result, Purchase $purchase);
	}
	
	public IabHelper(Context $context, String $base64PublicKey)
	{
		// The connection is bound through the application context, not the caller's.
		_context 		= $context.getApplicationContext();
		_packageName 	= $context.getPackageName();
		_publicKey 		= $base64PublicKey;
	}
	
	public void enableDebugLogging(boolean $enable, String $tag)
	{
		_debugLog 		= $enable;
		_debugTag 		= $tag;
	}
	
	public void startSetup(final OnIabSetupFinishedListener $listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		
		// The listener is called from onServiceConnected, so a successful setup is reported only
		// once the binding connects, not from startSetup itself.
		_serviceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName $name, IBinder $binder)
			{
				toLog("Billing service connected.");
				_service = IInAppBillingService.Stub.asInterface($binder);
				
				try
				{
					// Only the in-app check decides the setup result; the subscription check just
					// sets _subscriptionsSupported.
					int response 				= _service.isBillingSupported(3, _packageName, ITEM_TYPE_INAPP);
					_subscriptionsSupported 	= _service.isBillingSupported(3, _packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					toLog("In-app billing v3 response: " + response + ", subscriptions supported: " + _subscriptionsSupported);
					$listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				}
				catch (RemoteException e)
				{
					$listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}
			
			public void onServiceDisconnected(ComponentName $name)
			{
				toLog("Billing service disconnected.");
				_service = null;
			}
		};
		
		// The bind is tried only when some service resolves the intent; otherwise, or if binding
		// fails, the listener is called synchronously with code 3 and _serviceConn is cleared so
		// dispose won't unbind it.
		if (_context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty() || !_context.bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE))
		{
			_serviceConn = null;
			$listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	public boolean subscriptionsSupported()
	{
		return _subscriptionsSupported;
	}
	
	public void dispose() throws IabAsyncInProgressException
	{
		// Throws while a query, consume or launched purchase is pending, so callers must wait for
		// its listener first.
		checkNotAsync("dispose");
		toLog("Disposing.");
		
		// Null before setup, after a failed setup or after an earlier dispose, and then nothing is
		// unbound.
		if (_serviceConn != null)
		{
			_context.unbindService(_serviceConn);
		}
		
		_serviceConn 		= null;
		_service 			= null;
	}
	
	public void launchPurchaseFlow(Activity $activity, String $sku, String $itemType, int $requestCode, OnIabPurchaseFinishedListener $listener, String $payload) throws IabAsyncInProgressException
	{
		checkNotAsync("launchPurchaseFlow");
		toLog("Constructing buy intent for " + $sku + ", item type: " + $itemType);
		IabResult failure;
		
		try
		{
			// If setup never connected, _service is null and the NullPointerException is not
			// caught here; MyPurchase catches it.
			Bundle buyIntentBundle 	= _service.getBuyIntent(3, _packageName, $sku, $itemType, $payload);
			int response 			= buyIntentBundle.getInt("RESPONSE_CODE");
			// Prepared first so that a non-OK response falls through to the listener call below.
			failure 				= new IabResult(response, "Unable to buy item " + $sku + ".");
			
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Saved before the intent is sent: handleActivityResult matches this request code,
				// uses the item type for the Purchase and keeps _asyncOperation set until the
				// result comes back.
				_requestCode 		= $requestCode;
				_purchaseItemType 	= $itemType;
				_purchaseListener 	= $listener;
				_asyncOperation 	= "launchPurchaseFlow";
				$activity.startIntentSenderForResult(pendingIntent.getIntentSender(), $requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (RemoteException | SendIntentException e)
		{
			// Clears the guard in case startIntentSenderForResult threw after it was set.
			_asyncOperation 		= null;
			failure 				= new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent for " + $sku + ": " + e);
		}
		
		// Every failure path ends here, calling the listener synchronously with a null purchase.
		$listener.onIabPurchaseFinished(failure, null);
	}
	
	public void handleActivityResult(int $requestCode, int $resultCode, Intent $data)
	{
		// A result for another request code is ignored and the operation stays pending.
		if ($requestCode != _requestCode)
		{
			return;
		}
		
		_asyncOperation 	= null;
		// Default outcome: any result code other than RESULT_OK counts as a user cancel (-1005).
		IabResult result 	= new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		Purchase purchase 	= null;
		
		if ($resultCode == Activity.RESULT_OK)
		{
			// A missing RESPONSE_CODE extra reads as 0. Traced: RESULT_OK with code 0 and a good
			// signature gives "Success."; a failed check gives -1003; unparsable JSON gives -1002;
			// a non-zero code is passed on as is with "Problem purchasing item."
			int response 	= $data.getIntExtra("RESPONSE_CODE", 0);
			result 			= new IabResult(response, "Problem purchasing item.");
			
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				try
				{
					purchase 	= toPurchase(_purchaseItemType, $data.getStringExtra("INAPP_PURCHASE_DATA"), $data.getStringExtra("INAPP_DATA_SIGNATURE"));
					result 		= purchase == null ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.") : new IabResult(response, "Success.");
				}
				catch (JSONException e)
				{
					result 		= new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data: " + e.getMessage());
				}
			}
		}
		
		toLog("Purchase finished: " + result.getMessage());
		_purchaseListener.onIabPurchaseFinished(result, purchase);
	}
	
	public void queryInventoryAsync(boolean $querySkuDetails, QueryInventoryFinishedListener $listener) throws IabAsyncInProgressException
	{
		queryInventoryAsync($querySkuDetails, null, $listener);
	}
	
	/**
	 * Adapts a QueryInventoryFinishedListener2 by carrying $sku through to its callback; no extra
	 * skus are queried.
	 */
	public void queryInventoryAsync(final boolean $querySkuDetails, final QueryInventoryFinishedListener2 $listener, final String $sku) throws IabAsyncInProgressException
	{
		queryInventoryAsync($querySkuDetails, null, ($result, $inventory) -> $listener.onQueryInventoryFinished2($result, $inventory, $sku));
	}
	
	public void queryInventoryAsync(final boolean $querySkuDetails, final List<String> $moreSkus, final QueryInventoryFinishedListener $listener) throws IabAsyncInProgressException
	{
		// The query runs on a new thread; endAsync hands result and inventory to the listener on
		// the main looper.
		startAsync("refresh inventory", () ->
		{
			Inventory inventory = new Inventory();
			IabResult result 	= queryInventory(inventory, $querySkuDetails, $moreSkus);
			endAsync(() -> $listener.onQueryInventoryFinished(result, inventory));
		});
	}
	
	private IabResult queryInventory(Inventory $inventory, boolean $querySkuDetails, List<String> $moreSkus)
	{
		// Collects $moreSkus plus the sku of every verified owned purchase, and is shared across
		// both item types, so the subscription detail query also lists in-app skus.
		ArrayList<String> skus = new ArrayList<String>();
		
		if ($moreSkus != null)
		{
			skus.addAll($moreSkus);
		}
		
		try
		{
			for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS })
			{
				String continuationToken = null;
				
				// Pages through owned items until the service stops returning a continuation
				// token.
				do
				{
					Bundle owned 					= _service.getPurchases(3, _packageName, itemType, continuationToken);
					int response 					= owned.getInt("RESPONSE_CODE");
					
					// Any error response ends the whole query, leaving the inventory with what was
					// gathered so far.
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						return new IabResult(response, "Error refreshing inventory (querying owned items).");
					}
					
					ArrayList<String> dataList 		= owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					
					for (int i = 0; i < dataList.size(); i++)
					{
						// Purchases failing signature verification are skipped silently; a later
						// purchase with the same sku replaces the earlier one in the map.
						Purchase purchase = toPurchase(itemType, dataList.get(i), signatureList.get(i));
						
						if (purchase != null)
						{
							$inventory._purchases.put(purchase.getSku(), purchase);
							skus.add(purchase.getSku());
						}
					}
					
					continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
				}
				while (continuationToken != null);
				
				// Details are requested only when asked for and when at least one sku is known.
				if ($querySkuDetails && !skus.isEmpty())
				{
					Bundle query = new Bundle();
					query.putStringArrayList("ITEM_ID_LIST", skus);
					Bundle details 		= _service.getSkuDetails(3, _packageName, itemType, query);
					int response 		= details.getInt("RESPONSE_CODE");
					
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						return new IabResult(response, "Error refreshing inventory (querying prices of items).");
					}
					
					for (String json : details.getStringArrayList("DETAILS_LIST"))
					{
						SkuDetails skuDetails = new SkuDetails(json);
						$inventory._skuDetails.put(skuDetails.getSku(), skuDetails);
					}
				}
			}
		}
		catch (RemoteException | JSONException e)
		{
			// Service and JSON errors are both reported with code -1001.
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
		
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}
	
	public void consumeAsync(final Purchase $purchase, final OnConsumeFinishedListener $listener) throws IabAsyncInProgressException
	{
		startAsync("consume", () ->
		{
			IabResult result;
			
			try
			{
				// Consumption goes by the purchase token, not the sku.
				int response 	= _service.consumePurchase(3, _packageName, $purchase.getToken());
				result 			= new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + $purchase.getSku());
			}
			catch (RemoteException e)
			{
				result 			= new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + $purchase.getSku() + ": " + e);
			}
			
			// A lambda can only capture an effectively final local, and result is assigned on two
			// paths.
			final IabResult consumeResult = result;
			endAsync(() -> $listener.onConsumeFinished($purchase, consumeResult));
		});
	}
	
	/**
	 * Returns null when the signature doesn't verify, and skips verification when
	 * ExConsts.IGNORE_SECURITY is set; a malformed payload throws JSONException from the Purchase
	 * constructor.
	 */
	private Purchase toPurchase(String $itemType, String $data, String $signature) throws JSONException
	{
		if (ExConsts.IGNORE_SECURITY || verify($data, $signature))
		{
			return new Purchase($itemType, $data, $signature);
		}
		
		toLog("Purchase signature verification FAILED: " + $data);
		return null;
	}
	
	/**
	 * Checks a SHA1withRSA signature over the data's bytes in the platform default charset,
	 * against the Base64 X.509 public key given to the constructor; any exception, such as a
	 * malformed key or a null signature, yields false.
	 */
	private boolean verify(String $data, String $signature)
	{
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(_publicKey, Base64.DEFAULT))));
			signature.update($data.getBytes());
			return signature.verify(Base64.decode($signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			toLog("Signature check failed: " + e);
			return false;
		}
	}
	
	private void checkNotAsync(String $operation) throws IabAsyncInProgressException
	{
		if (_asyncOperation != null)
		{
			throw new IabAsyncInProgressException("Can't start async operation (" + $operation + ") because another async operation (" + _asyncOperation + ") is in progress.");
		}
	}
	
	private void startAsync(String $operation, Runnable $work) throws IabAsyncInProgressException
	{
		checkNotAsync($operation);
		toLog("Starting async operation: " + $operation);
		// Set on the caller's thread before the worker starts, so a second start from that thread
		// throws.
		_asyncOperation = $operation;
		new Thread($work).start();
	}
	
	private void endAsync(final Runnable $listenerCall)
	{
		// Runs on the main looper; the guard is cleared before the listener runs, so the listener
		// may start another operation.
		_mainHandler.post(() ->
		{
			toLog("Ending async operation: " + _asyncOperation);
			_asyncOperation = null;
			$listenerCall.run();
		});
	}
	
	private void toLog(String $message)
	{
		if (_debugLog)
		{
			Log.d(_debugTag, $message);
		}
	}
}
