/*
 * Bridges commands from the AIR side to an in-app billing helper, mostly reporting results as
 * asynchronous status events through MyExtension.AS3_CONTEXT. call reads a command name from
 * $args[0] and dispatches setup, payment, purchase queries, consumption, disposal, a demo dialog
 * or an installer lookup. Inventory queries finish in the listener fields, which build JSON and
 * dispatch events. Static _billing is set only after setup fully succeeds, so init must come
 * first; otherwise later commands only trace a NullPointerException. A purchase carries
 * _currBillingType and _currProductInfo from doPayment through getPurchaseInfo and consumption
 * until an outcome is dispatched and they are cleared.
 */
package com.dravevel.inAppBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.inAppBilling.utils.IabHelper;
import com.dravevel.inAppBilling.utils.IabHelper.IabAsyncInProgressException;
import com.dravevel.inAppBilling.utils.IabHelper.OnIabSetupFinishedListener;
import com.dravevel.inAppBilling.utils.IabResult;
import com.dravevel.inAppBilling.utils.Inventory;
import com.dravevel.inAppBilling.utils.MyPurchase;
import com.dravevel.inAppBilling.utils.Purchase;
import com.dravevel.inAppBilling.utils.SkuDetails;
import com.zalvolio.Conversions;

import java.util.ArrayList;
import java.util.List;

import nativeTestInAppBilling.ExConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCommand implements FREFunction
{	
	/**
	 * Set to the latest instance on every call, so the static getPurchaseInfo can reach that
	 * instance's toGetPurchasesInfo listener; null until call has run once.
	 */
	private static AirCommand 					_thisReference;
	/**
	 * Shared by all instances; null means setup has not succeeded yet or toDispose has run.
	 */
	private static IabHelper 					_billing;
	private Activity 							_flashActivity;
	private ArrayList<String> 					_productIDs;
	
	public  static Activity PURCHASE_ACTIVITY;
	
	/**
	 * Created lazily on the first call, aimed at MyPurchase, and reused for every doPayment with
	 * its extras replaced each time.
	 */
	private Intent 								_purchaseIntent;
	
	private String 								_currProductID;
	/**
	 * JSON of the purchase being completed; null means no purchase is pending, which lets the
	 * consume callbacks choose between onConsume* and onPurchase* events.
	 */
	private JSONObject 							_currProductInfo;
	/**
	 * Billing type from the last doPayment: 0 or 1 for a purchase, 2 for a subscription; 1 makes
	 * toGetPurchasesInfo consume right after buying.
	 */
	private int 								_currBillingType;
	
	private boolean 							isDialogCalled 	= false;
	private boolean 							isDialogClicked = false;
	
	/**
	 * Constants must match the command string exactly, because call looks them up with valueOf.
	 */
	private enum commands
	{
		isTestVersion,
		init,
		dispose,
		getPurchases,
		doPayment,
		consume,
		fromWhereTheAppHasBeenInstalled
	};
	
	public AirCommand(){}
	
	private void showTestVersionDialog()
	{
		// The second check runs only when no comparison has happened yet, so the dialog appears
		// only if the id was not compared and does not match.
		if (com.zalvolio.dependency.overrideAir.MyExtension.isAneLabIdAlreadyCompared() == false && com.zalvolio.dependency.overrideAir.MyExtension.doesAneLabIdMatch() == false)
		{
			AlertDialog.Builder alert_box = new AlertDialog.Builder(_flashActivity);
			alert_box.setTitle("This is a DEMO");
			alert_box.setMessage("You are using the demo license of DemoVendor.example Products.");
			// Not cancelable, so the dialog closes only through OK, which also sets
			// isDialogClicked.
			alert_box.setCancelable(false);
			alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					isDialogClicked = true;
				}
			});

			AlertDialog myAlert = alert_box.create();
			myAlert.show();
			isDialogCalled = true;
		}
	}
	
	/**
	 * Returns a Boolean true for doPayment, the installer name for
	 * fromWhereTheAppHasBeenInstalled, and null for every other command.
	 */
	public FREObject call(FREContext $context, FREObject[] $args) 
	{		
		_thisReference 				= this;
		FREObject 	 result 		= null;
		String 		 command 		= Conversions.AirToJava_String($args[0]);
		_flashActivity 				= $context.getActivity();
		
		if (_purchaseIntent == null)
		{
			_purchaseIntent 		= new Intent(_flashActivity.getApplicationContext(), MyPurchase.class);
		}
		
		toTrace("command: " + command);
		
		// A name outside commands makes valueOf throw IllegalArgumentException, which is not
		// caught here.
		switch (commands.valueOf(command))
        {
			case isTestVersion:				
				
				showTestVersionDialog();
				
			break;
			
			case init:
				
				// init expects $args[1] the key, $args[2] the product ids, $args[3] a boolean
				// copied into both IGNORE_SECURITY and DEBUGGING, and $args[4] the target market.
				ExConsts.IGNORE_SECURITY 	= Conversions.AirToJava_Boolean($args[3]);
				ExConsts.DEBUGGING 			= Conversions.AirToJava_Boolean($args[3]);
				ExConsts.THE_TARGET_MARKET 	= Conversions.AirToJava_Integer($args[4]);
				// Must be set before toInit, since the setup callback queries exactly these ids.
				_productIDs 				= Conversions.AirToJava_Array_Type_String($args[2]);
				
				// Returns before setup finishes; the outcome arrives later as onInitSuccess or
				// onInitFail.
				toInit(_flashActivity, Conversions.AirToJava_String($args[1]));
				
				toTrace("command init: IGNORE_SECURITY = " + ExConsts.IGNORE_SECURITY + " THE_TARGET_MARKET = " + ExConsts.THE_TARGET_MARKET + " _productIDs = " + _productIDs);
				
			break;
			
			case dispose:
				
				toDispose();
				
			break;
			
			case getPurchases:
				
				try 
				{
					// The NullPointerException catch covers _billing being null before init or
					// after dispose; either exception is only traced and no event reaches the AIR
					// side.
					_billing.queryInventoryAsync(true, toGetPurchases);
				} 
				catch (IabAsyncInProgressException | NullPointerException e) 
				{
					toTrace(e.getMessage());
				}
				
			break;
			
			case doPayment:
				
				// Clearing first keeps the TYPE, REQUEST_CODE, SKU or PAYLOAD of an earlier
				// payment from carrying over.
				_purchaseIntent.replaceExtras((Bundle) null);
				
				int billingType = Conversions.AirToJava_Integer($args[1]);
				
				// Example: type 1 gets TYPE true and code 10001 like type 0, while type 2 gets
				// TYPE false and 10002; any other value leaves both extras unset.
				switch (billingType)
	            {
					case 0:
					case 1:
					
						_purchaseIntent.putExtra("TYPE", true);				// true = purchase, false = subscription
						_purchaseIntent.putExtra("REQUEST_CODE", 10001);	// request code of this purchase processing
					
					break;
					
					case 2:
						
						_purchaseIntent.putExtra("TYPE", false);			// true = purchase, false = subscription
						_purchaseIntent.putExtra("REQUEST_CODE", 10002);	// request code of this purchase processing
									
					break;
	            }
				
				_purchaseIntent.putExtra("SKU", Conversions.AirToJava_String($args[2]));
				_purchaseIntent.putExtra("PAYLOAD", Conversions.AirToJava_String($args[3]));				
				_currProductID 			= Conversions.AirToJava_String($args[2]);
				_currBillingType 		= billingType;				
				// Returning true only reports that the activity was started, not that payment
				// succeeded.
				_flashActivity.startActivity(_purchaseIntent);
				
				result 					= Conversions.JavaToAir_Boolean(true);
				
			break;
			
			case consume:
				
				try 
				{
					// $args[1] is the sku; with no pending purchase the outcome arrives as
					// onConsumeSuccess or onConsumeFailed.
					_billing.queryInventoryAsync(true, toGetPurchasesThenConsumeOne, Conversions.AirToJava_String($args[1]));
				} 
				catch (IabAsyncInProgressException | NullPointerException e) 
				{
					toTrace(e.getMessage());
				}
				
			break;
			
			case fromWhereTheAppHasBeenInstalled:
				
				// Can be null when the package manager knows no installer.
				result 					= Conversions.JavaToAir_String(fromWhereTheAppHasBeenInstalled());
				
			break;
			
        }
		
		return result;
	}
	
	/**
	 * Argument evaluation sits inside the try, so a null _thisReference or _billing is caught and
	 * only traced.
	 */
	public static void getPurchaseInfo(String $sku)
	{
		try 
		{
			_billing.queryInventoryAsync(true, _thisReference.toGetPurchasesInfo, $sku);
		} 
		catch (IabAsyncInProgressException | NullPointerException e) 
		{
			toTrace(e.getMessage());
		}
	}
	
	private void toInit(Activity $activity, String $developer_api_key)
	{
		// A second init after success is ignored; _billing stays null until the setup callback
		// passes every check.
		if (_billing == null)
		{
			toTrace("toInit - Started");
			
			final IabHelper billing = new IabHelper($activity, $developer_api_key);
			
			// Turn on debug logging when debugging is enabled
			billing.enableDebugLogging(ExConsts.DEBUGGING, "IN_APP_BILLING");
			           
			// Initalizing in-app datas
			billing.startSetup(new OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result) 
				{
					toTrace("toInit - onIabSetupFinished");				
					if (result.isSuccess()) 
					{
						toTrace("toInit - onIabSetupFinished - isSuccess");
						if(isGooglePlayAvailable())
						{
							toTrace("toInit - onIabSetupFinished - isSuccess - isGooglePlayAvailable");					
							// Assigned only here, so _billing stays null on every failure path.
							_billing = billing;
							_billing.enableDebugLogging(ExConsts.DEBUGGING, "IN_APP_BILLING");
							
							// isSubscriptionsSupported reads _billing, so this check must follow
							// the assignment above.
							if (isSubscriptionsSupported())
							{
								toTrace("toInit - onIabSetupFinished - isSuccess - isGooglePlayAvailable - isSubscriptionsSupported");
								try 
								{
									// Fetches details for _productIDs;
									// mGotInventoryListenerForProductDetails turns them into
									// onInitSuccess or onInitFail.
									_billing.queryInventoryAsync(true, _productIDs, mGotInventoryListenerForProductDetails);
								} 
								catch (IabAsyncInProgressException | NullPointerException e) 
								{
									toTrace(e.getMessage());
								}
							}
							else
							{
								toTrace("toInit - onIabSetupFinished - isSuccess - isGooglePlayAvailable - !isSubscriptionsSupported");
								MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "User is not eligible for subscriptions or maybe she's not logged into the device with her gmail account!");
								// Releases the helper and nulls _billing so a later init can set
								// up again.
								toDispose();
							}
							
						}
						else
						{
							toTrace("toInit - onIabSetupFinished - isSuccess - !isGooglePlayAvailable");
							MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "Google Play App is not found!");
							// _billing is still null here, so toDispose only traces that it is
							// already null.
							toDispose();
						}						
									
					}
					else
					{
						toTrace("toInit - onIabSetupFinished - !isSuccess");
						toTrace("toInit - onIabSetupFinished - " + result.getMessage());
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", result.getMessage());
						toDispose();
					}
				}
			});
		}		
	}
	
	private void toDispose()
	{
		toTrace("toDispose...");
		
		if (_billing != null)
		{
			try 
			{
				_billing.dispose();
				toTrace("_billing.dispose();");
			} 
			catch (IabAsyncInProgressException e) 
			{
				toTrace(e.getMessage());
			}
			
			// Nulled even when dispose threw, so the next init builds a fresh helper.
			_billing = null;
		}
		else
		{
			toTrace("billing instance is already null");
		}
	}
	
	/**
	 * Keeps _productIDs order and drops ids the store does not know; for ids a, b, c with b
	 * unknown, onInitSuccess carries details of a and c, and all unknown gives onInitFail.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListenerForProductDetails = new IabHelper.QueryInventoryFinishedListener() 
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			if (result.isFailure()) 
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", result.getMessage());
	        }
	        else
	        {
	        	// 1- filter not available itemes
	        	JSONArray jsonArr = new JSONArray();
	        	for (int i = 0; i < _productIDs.size(); i++)
	        	{
	        		SkuDetails productDetails = inventory.getSkuDetails(_productIDs.get(i));
	        		
	        		if (productDetails != null)
	        		{
	        			jsonArr.put(productDetails.toJsonObj());
	        			toTrace("mGotInventoryListenerForProductDetails, productDetails" + productDetails.toString());
	        		}
	        		else
	        		{
	        			if (ExConsts.DEBUGGING)	Log.i("IN_APP_BILLING", "BAD PRODUCT ID!");
	        		}	        		
	        	}
	        	
	        	if (jsonArr.length() < 1)
	        	{
	        		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitFail", "No product match found on server!");
	        	}
	        	else
	        	{
	        		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInitSuccess", jsonArr.toString());
	        	}	        	
	        }
		}
	};
	
	/**
	 * A purchase whose JSON fails to parse or lacks a boolean "type" is traced and skipped, and
	 * the remaining ones are still dispatched.
	 */
	IabHelper.QueryInventoryFinishedListener toGetPurchases = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult $result, Inventory $inventory) 
		{
			toTrace("-------- toGetPurchases --------");
			toTrace("$result.isFailure() = " + $result.isFailure());
			
			if ($result.isFailure()) 
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseQueryFailed", $result.getMessage());
			}
			else
			{
				toTrace("toGetPurchases 01");
				List<Purchase> allPurchases = $inventory.getAllPurchases();
				toTrace("toGetPurchases 02, allPurchases.size() = " + allPurchases.size());
				
				JSONArray jsonArr = new JSONArray();
				for(int i=0; i<allPurchases.size(); i++)
				{
					Purchase currPurchase = allPurchases.get(i);
					
					try 
					{
						toTrace("/t toGetPurchases getOriginalJson() = " + currPurchase.getOriginalJson());
						JSONObject obj = new JSONObject(currPurchase.getOriginalJson());
						
						// Maps "type" true to 0 and false to 2, so billingType 1 never appears in
						// this list.
						if(obj.getBoolean("type"))
						{
							obj.put("billingType", 0);
						}
						else
						{
							obj.put("billingType", 2);
						}
						
						// An empty string stands in for a missing signature, so every entry has
						// the key.
						if (currPurchase.getSignature() != null)
						{
							obj.put("signature", currPurchase.getSignature());
						}
						else
						{
							obj.put("signature", "");
						}
						
						jsonArr.put(obj);
						
					} 
					catch (JSONException e) 
					{
						toTrace(e.getMessage());
					}					
				}
				
				toTrace("toGetPurchases 03, loop finished");
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseQuerySuccess", jsonArr.toString());
			}
			
			toTrace("-------------------------");
		}
   };
   
   /**
    * Reads the bought sku into _currProductInfo, taking billingType from _currBillingType rather
    * than the purchase; type 1 goes on to consumption, any other type dispatches onPurchaseSuccess
    * at once.
    */
   IabHelper.QueryInventoryFinishedListener2 toGetPurchasesInfo = new IabHelper.QueryInventoryFinishedListener2() 
   {
		public void onQueryInventoryFinished2(IabResult $result, Inventory $inventory, String $sku) 
		{
			toTrace("-------- toGetPurchasesInfo --------");
			toTrace("$result.isFailure() = " + $result.isFailure());			
			if($result.isFailure())
			{
				toTrace("$result.getMessage() = " + $result.getMessage());
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", $result.getMessage());
			}
			else
			{
				Purchase currPurchase = $inventory.getPurchase($sku);
				
				if (currPurchase != null)
				{
					try 
					{
						_currProductInfo 						= new JSONObject(currPurchase.getOriginalJson());
						_currProductInfo.put("billingType", 	_currBillingType);
						
						// Unlike toGetPurchases, the signature key is left out when absent.
						if (currPurchase.getSignature() != null)
						{
							_currProductInfo.put("signature", 	currPurchase.getSignature());
						}
						
						toTrace("purchase != null, getSignature() = " + currPurchase.getSignature() + "_currBillingType = " + _currBillingType);
						
						// billing type 1 is consumed right after the purchase
						if(_currBillingType == 1)
						{
							toTrace("toGetPurchasesThenConsumeOne $sku = " + $sku);
							try 
							{
								// _currProductInfo stays set, so the consume callbacks report
								// onPurchaseSuccess or onPurchaseSuccessPartially instead of
								// consume events.
								_billing.queryInventoryAsync(true, toGetPurchasesThenConsumeOne, $sku);
							} 
							catch (IabAsyncInProgressException | NullPointerException e) 
							{
								toTrace(e.getMessage());
							}
						}
						else
						{
							toTrace("_currProductInfo = " + _currProductInfo.toString());
							MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccess", _currProductInfo.toString());
							_currProductInfo 	= null;
							_currProductID 		= null;
						}
						
					} 
					catch (JSONException e) 
					{
						// Nothing is dispatched and the pending purchase fields stay set.
						toTrace("purchase != null BUT: " + e.getMessage());
						e.printStackTrace();
					}    						
				}
				else
				{
					toTrace("purchase == null");
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", "purchaseNotFound");
				}
				
			}
		}
  };
  
	/**
	 * Shared by the consume command and the post-purchase path; a fresh inventory query finds the
	 * sku, then consumeAsync reports to onConsumeFinished.
	 */
	IabHelper.QueryInventoryFinishedListener2 toGetPurchasesThenConsumeOne = new IabHelper.QueryInventoryFinishedListener2() 
	{
		public void onQueryInventoryFinished2(IabResult $result, Inventory $inventory, String $sku) 
		{
			toTrace("---------- toGetPurchasesThenConsumeOne --------");
			toTrace("isFailure = " + $result.isFailure());
			
			if ($result.isFailure()) 
			{
				if(_currProductInfo == null)
				{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeFailed", $result.getMessage());
				}
				else
				{
					// The purchase itself went through but could not be consumed, so the pending
					// purchase is reported as partial and cleared.
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccessPartially", _currProductInfo.toString());
					_currProductInfo = null;
					_currProductID 	 = null;
				}			
			}
			else
			{
				Purchase currPurchase = $inventory.getPurchase($sku);
				
				if (currPurchase != null)
				{
					toTrace("toGetPurchasesThenConsumeOne, purchase != null, now calling: _billing.consumeAsync");
					try 
					{
						// A busy helper is only traced here, so no event is dispatched for this
						// consume.
						_billing.consumeAsync(currPurchase, onConsumeFinished);
					} 
					catch (IabAsyncInProgressException  e) 
					{
						toTrace(e.getMessage());
					}
				}
				else
				{
					toTrace("toGetPurchasesThenConsumeOne, purchase == null");
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onRareErrorOccured", "purchaseNotFound");
				}				
			}		
		}
     };
     
   /**
    * Four outcomes: success gives onConsumeSuccess or, with a pending purchase, onPurchaseSuccess;
    * failure gives onConsumeFailed or onPurchaseSuccessPartially, and pending purchase fields are
    * cleared.
    */
   IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() 
   {
		public  void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			toTrace("------- onConsumeFinished... -----------");
			toTrace("isSuccess = " + result.isSuccess());
			
			if (result.isSuccess()) 
			{
				if(_currProductInfo == null)
				{
					toTrace("isSuccess, _currProductInfo == null");
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeSuccess", "");
				}
				else
				{
					toTrace("isSuccess, _currProductInfo = " + _currProductInfo.toString());
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccess", _currProductInfo.toString());
					_currProductInfo 	= null;
					_currProductID 	 	= null;
				}				
			}
			else
			{
				if(_currProductInfo == null)
				{
					toTrace("!isSuccess, _currProductInfo == null");
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onConsumeFailed", result.getMessage());
				}
				else
				{
					toTrace("!isSuccess, _currProductInfo = " + _currProductInfo.toString());
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onPurchaseSuccessPartially", _currProductInfo.toString());
					_currProductInfo 	= null;
					_currProductID 	 	= null;
				}				
			}
		}
     };
	
	/**
	 * Scans every installed package, including those flagged as uninstalled, for either store
	 * package name and stops at the first match.
	 */
	private boolean isGooglePlayAvailable()
	{
		PackageManager pm = _flashActivity.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		for (PackageInfo pi : packages) 
		{
			if(pi.packageName.equals("com.google.market") || pi.packageName.equals("com.android.vending"))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isSubscriptionsSupported()
	{
		// Needs a non-null _billing; toInit calls it only after the assignment.
		return _billing.subscriptionsSupported();
	}
	
	/**
	 * Routes through the MyExtension in the overrideAir package, not this package's MyExtension.
	 */
	private static void toTrace(String $text)
	{
		com.zalvolio.dependency.overrideAir.MyExtension.toTrace("IN_APP_BILLING", "AirCommand", $text);
	}
	
	private String fromWhereTheAppHasBeenInstalled()
	{
		PackageManager packageManager = _flashActivity.getPackageManager();
		String installer = packageManager.getInstallerPackageName(_flashActivity.getPackageName());
		
		return installer;
	}
	
	/**
	 * Null before a successful init or after toDispose.
	 */
	public static IabHelper billing()
	{
		return _billing;
	}
}
