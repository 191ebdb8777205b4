/*
 * Parses one purchase's JSON into sku and token, keeping the signature alongside; only code in
 * IabHelper's package can construct one, and a missing productId or purchaseToken throws
 * JSONException.
 */
package com.dravevel.inAppBilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	private String 		_sku;
	private String 		_token;
	private String 		_originalJson;
	private String 		_signature;
	
	Purchase(String $itemType, String $json, String $signature) throws JSONException
	{
		JSONObject json = new JSONObject($json);
		_sku 			= json.getString("productId");
		_token 			= json.getString("purchaseToken");
		// put adds a boolean "type" and toString reserializes, so getOriginalJson differs from the
		// signed text; e.g. an in-app item gains "type":true. IabHelper verifies the raw data
		// before this point.
		_originalJson 	= json.put("type", $itemType.equals(IabHelper.ITEM_TYPE_INAPP)).toString();	// true = purchase, false = subscription
		_signature 		= $signature;
	}
	
	public String getSku()
	{
		return _sku;
	}
	
	String getToken()
	{
		return _token;
	}
	
	public String getOriginalJson()
	{
		return _originalJson;
	}
	
	public String getSignature()
	{
		return _signature;
	}
}
