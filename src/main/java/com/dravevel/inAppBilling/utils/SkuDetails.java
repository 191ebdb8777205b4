/*
 * Wraps one parsed product-details JSON; getSku uses optString so a missing productId doesn't
 * throw, and toJsonObj hands out the wrapped object itself.
 */
package com.dravevel.inAppBilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private JSONObject 	_json;
	
	SkuDetails(String $json) throws JSONException
	{
		_json = new JSONObject($json);
	}
	
	String getSku()
	{
		return _json.optString("productId");
	}
	
	public JSONObject toJsonObj()
	{
		return _json;
	}
	
	@Override
	public String toString()
	{
		return _json.toString();
	}
}
