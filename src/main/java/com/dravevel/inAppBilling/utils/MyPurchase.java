/*
 * Runs one purchase as its own activity. onCreate records itself in AirCommand.PURCHASE_ACTIVITY,
 * takes the shared IabHelper from AirCommand.billing() and launches the flow from the SKU, TYPE,
 * REQUEST_CODE and PAYLOAD extras. The buy screen's result reaches IabHelper through
 * onActivityResult, and the purchase listener then either asks AirCommand for the purchase info or
 * dispatches onPurchaseFailed, finishing the activity in both cases.
 */
package com.dravevel.inAppBilling.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravevel.inAppBilling.AirCommand;
import com.dravevel.inAppBilling.MyExtension;
import com.dravevel.inAppBilling.utils.IabHelper.IabAsyncInProgressException;

public class MyPurchase extends Activity
{
	private IabHelper 		_billing;
	
	@Override
	protected void onCreate(Bundle $savedInstanceState)
	{
		super.onCreate($savedInstanceState);
		
		AirCommand.PURCHASE_ACTIVITY 	= this;
		_billing 						= AirCommand.billing();
		Intent intent 					= getIntent();
		String itemType 				= intent.getBooleanExtra("TYPE", true) ? IabHelper.ITEM_TYPE_INAPP : IabHelper.ITEM_TYPE_SUBS;	// true = purchase, false = subscription
		
		toTrace("onCreate: SKU = " + intent.getStringExtra("SKU") + ", itemType = " + itemType);
		
		try
		{
			// REQUEST_CODE defaults to 10001; a NullPointerException from a null helper or an
			// unconnected service becomes onPurchaseFailed, just like a busy helper.
			_billing.launchPurchaseFlow(this, intent.getStringExtra("SKU"), itemType, intent.getIntExtra("REQUEST_CODE", 10001), _purchaseFinished, intent.getStringExtra("PAYLOAD"));
		}
		catch (IabAsyncInProgressException | NullPointerException e)
		{
			toFail(e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int $requestCode, int $resultCode, Intent $data)
	{
		toTrace("onActivityResult: requestCode = " + $requestCode + ", resultCode = " + $resultCode);
		// handleActivityResult ignores any request code other than the one the flow was launched
		// with.
		_billing.handleActivityResult($requestCode, $resultCode, $data);
	}
	
	private IabHelper.OnIabPurchaseFinishedListener _purchaseFinished = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult $result, Purchase $purchase)
		{
			toTrace("onIabPurchaseFinished: " + $result.getMessage());
			
			if ($result.isSuccess())
			{
				AirCommand.getPurchaseInfo($purchase.getSku());
				finish();
			}
			else
			{
				toFail($result.getMessage());
			}
		}
	};
	
	private void toFail(String $reason)
	{
		// The failure reason is sent as the event level.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseFailed", $reason);
		finish();
	}
	
	private static void toTrace(String $text)
	{
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace("IN_APP_BILLING", "MyPurchase", $text);
	}
}
